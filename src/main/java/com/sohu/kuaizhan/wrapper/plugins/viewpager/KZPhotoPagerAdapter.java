/*
 * Supplies a ViewPager with one KZPhotoView page per URL in the given array, loading each image
 * through Picasso with the memory cache neither read nor written. Each page gets a long-click
 * listener. When the shown drawable is a bitmap, the listener offers a two-item dialog. Choosing
 * the first item writes the bitmap to a file on a background thread, asks the media scanner to
 * index it and posts a success toast to the main thread. The same URL array is read by page
 * position both when pages are built and when they are saved.
 */
package com.sohu.kuaizhan.wrapper.plugins.viewpager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 快站图片滑动浏览页Adapter, viewPager采取默认缓存策略
 */
public class KZPhotoPagerAdapter extends PagerAdapter {

    /**
     * Held as passed and indexed by page position, both here and in the save thread; its length is
     * the page count.
     */
    private String mPicUrlArray[];

    public KZPhotoPagerAdapter(String[] urlArray) {
        mPicUrlArray = urlArray;
    }


    @Override
    public int getCount() {
        return mPicUrlArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        // A fresh view is built for every instantiated position and is only detached in
        // destroyItem, never reused.
        final KZPhotoView photoView = new KZPhotoView(context, position);
        // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the decoded bitmap out of it,
        // so returning to a page that was destroyed loads the image again.
        Picasso.with(context).load(mPicUrlArray[position]).memoryPolicy(MemoryPolicy.NO_CACHE,
                MemoryPolicy.NO_STORE).into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The position is captured so the save step can pass this page's source URL to the save
        // helper.
        photoView.setOnLongClickListener(new PhotoViewLongClickListener(context, position));
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object, so identity comparison is
        // enough.
        return view == object;
    }

    class PhotoViewLongClickListener implements View.OnLongClickListener {
        private Context mContext;
        private int mPosition;

        public PhotoViewLongClickListener(Context context, int position) {
            this.mContext = context;
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            KZPhotoView photoView = (KZPhotoView) v;
            final Drawable drawable = photoView.getDrawable();
            // Before Picasso has set a bitmap, or when the drawable is of another type, there is
            // nothing to save, so the long press is left unconsumed.
            if (drawable == null || !(drawable instanceof BitmapDrawable)) {
                return false;
            }
            String[] items = new String[]{mContext.getString(R.string.save_pic),
                    mContext.getString(R.string.cancel)};
            DialogUtils.showDoubleSelectButtonDialog(mContext, items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the first item, the save label; any other index does
                            // nothing here.
                            if (which == 0) {
                                //保存图片
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs off the main thread because it writes a file. It
                                        // uses the drawable captured when the long press happened.
                                        BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                                        Bitmap bitmap = bmpDrawable.getBitmap();
                                        final File savedFile = BitmapUtils
                                                .saveNewWorkBitmapToFile(mContext,
                                                        mPicUrlArray[mPosition], bitmap);
                                        //写入结束后流水线提交扫描，更新图库中的文件到系统媒体库
                                        if (savedFile != null) {
                                            // A null result ends the save with no scan and no
                                            // toast. The scan receives the application context and
                                            // a single absolute path.
                                            MediaScannerConnection.scanFile(mContext.getApplicationContext(),
                                                    new String[]{savedFile.getAbsolutePath()},
                                                    new String[]{"image/*"}, null);
                                            // The toast is shown from the main thread, so it is
                                            // posted to a Handler bound to the main looper.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showMessage(mContext,
                                                            mContext.getString(R.string.save_success));
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
            // Returns false even after the dialog is shown.
            return false;
        }
    }
}
