/*
 * Decodes a drawable resource in two passes: the first reads only its size, the second decodes a
 * subsampled bitmap sized for the screen.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.sohu.kuaizhan.wrapper.community.ImageLoader;

public class WrapperBitmapUtil {

    /**
     * 按屏幕大小采样解码资源图片
     */
    public static Bitmap decodeSampledBitmapFromRes(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight without allocating pixels;
        // ImageLoader.sampleSize uses them with the screen size to pick inSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        options.inJustDecodeBounds = false;
        options.inSampleSize = ImageLoader.sampleSize(options, metrics.widthPixels, metrics.heightPixels);
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
