package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class WrapperBitmapUtil {

    /**
     * 按屏幕大小采样解码资源图片
     */
    public static Bitmap decodeSampledBitmapFromRes(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
