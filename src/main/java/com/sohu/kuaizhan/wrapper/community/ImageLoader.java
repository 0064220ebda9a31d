/*
 * Decodes local images, or builds video thumbnails, on a fixed thread pool and shows them in
 * ImageViews on the main thread. The bitmaps are kept in an LRU memory cache keyed by path and
 * target size. loadImage and loadBigImage only pick the target size; load checks the cache, queues
 * a decode task and posts the result back. The deque's offer override makes the newest request run
 * first. A view tag is compared with the path before setting, so recycled list rows keep the right
 * picture.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.KZApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本地图片及视频缩略图的异步加载，按ImageView大小采样，内存缓存
 */
public class ImageLoader {

    private static final int DEFAULT_THREAD_COUNT = 3;

    private static ImageLoader mInstance;

    private LruCache<String, Bitmap> mCache;
    private ExecutorService mThreadPool;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public enum Type {
        LIFO
    }

    public enum PhotoType {
        IMAGE, VIDEO
    }

    public enum BigPhotoType {
        VIDEO, IMAGE
    }

    private ImageLoader(int threadCount) {
        // One eighth of the max heap in bytes; sizeOf also counts bytes, so, for example, a 256 MB
        // heap gives a 32 MB cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // LIFO时后提交的任务先执行，滑动时先加载当前可见的图片
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                // ThreadPoolExecutor queues tasks through offer() once all threads are busy, so
                // pushing to the front makes the latest request run next.
                return offerFirst(runnable);
            }
        };
        mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
    }

    public static ImageLoader getInstance() {
        return getInstance(DEFAULT_THREAD_COUNT, Type.LIFO);
    }

    /**
     * Only the first call's threadCount takes effect; later calls get the existing instance
     * whatever they pass.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount);
        }
        return mInstance;
    }

    public void loadImage(String path, ImageView imageView, PhotoType type) {
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A view that is not laid out yet falls back to its layout params, which may be negative
        // match/wrap constants and then fail the next check.
        if (width <= 0 && params != null) {
            width = params.width;
            height = params.height;
        }
        if (width <= 0 || height <= 0) {
            // Fallback is a square of a third of the screen width, e.g. 360x360 on a
            // 1080-pixel-wide screen.
            width = KZApplication.getInstance().mScreenWidth / 3;
            height = width;
        }
        load(path, imageView, type == PhotoType.VIDEO, width, height);
    }

    public void loadBigImage(String path, ImageView imageView, BigPhotoType type) {
        load(path, imageView, type == BigPhotoType.VIDEO, KZApplication.getInstance().mScreenWidth,
                KZApplication.getInstance().mScreenHeight);
    }

    private void load(final String path, final ImageView imageView, final boolean video, final int width,
                      final int height) {
        // The size is part of the key, so the same file loaded as a thumbnail and as a full-screen
        // image is cached twice.
        final String key = path + "@" + width + "x" + height;
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            // A cache hit is shown synchronously on the caller's thread, with no tag check.
            imageView.setImageBitmap(cached);
            return;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Video thumbnails use the mini kind and ignore width and height.
                final Bitmap bitmap = video ? ThumbnailUtils.createVideoThumbnail(path,
                        MediaStore.Images.Thumbnails.MINI_KIND) : decodeSampled(path, width, height);
                if (bitmap == null) {
                    // Failures are neither cached nor shown, so a later call tries again.
                    return;
                }
                mCache.put(key, bitmap);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表复用时标签已指向其他图片则不再设置
                        Object tag = imageView.getTag();
                        if (tag == null || path.equals(tag)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds into options, so no pixels are allocated
        // before the sample size is chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options, width, height);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 采样后宽高仍不小于width和height的最大2的幂
     */
    public static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        // Example: a 4000x3000 image for 360x360 doubles to 2, 4 and 8 (500x375); 16 would give
        // 250, below 360, so 8 is returned.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
