/*
 * Saves bitmaps as JPEG files and prepares photos before use. saveRightBitmap decodes a photo with
 * a power-of-two sample size that brings its long side down to about 1280 pixels, rotates it by
 * the EXIF angle from readDegree, and writes it at quality 80. changePhotoDegree sends that output
 * to a compress folder in the cache directory. saveNewWorkBitmapToFile writes a given bitmap at
 * quality 100 into the pictures directory, and writeJpeg is the writer both use.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片保存与压缩
 */
public class BitmapUtils {
    //压缩后长边的最大像素
    private static final int MAX_SIDE = 1280;

    /**
     * 把网络图片保存到相册目录, 失败时为null
     */
    public static File saveNewWorkBitmapToFile(Context context, String url, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Falls back to the app-specific pictures directory when the public one is missing and
        // cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // Name is the url's last path segment, or else the current time in ms. ".jpg" is appended
        // when absent, e.g. "a.png" becomes "a.png.jpg".
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        if (!name.endsWith(".jpg")) {
            name = name + ".jpg";
        }
        File file = new File(dir, name);
        return writeJpeg(bitmap, file, 100) ? file : null;
    }

    /**
     * 按EXIF方向转正并压缩拍摄/选择的照片, 写到缓存目录; 失败时返回原文件
     */
    public static File changePhotoDegree(Context context, String path) {
        File dir = new File(context.getCacheDir(), "compress");
        dir.mkdirs();
        File dst = new File(dir, new File(path).getName());
        // 已是转正压缩后的文件 (拍照上传时先转正, 上传任务再调用一次): 不再重新编码
        if (dst.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            return dst;
        }
        return saveRightBitmap(path, dst.getPath());
    }

    /**
     * 把srcPath的照片转正, 长边缩到1280以内, 以JPEG写到dstPath; 失败时返回原文件
     */
    public static File saveRightBitmap(String srcPath, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // Doubles until the long side fits. For 4000 px: 4000/1 and 4000/2=2000 are too big,
        // 4000/4=1000 fits, so sampleSize is 4.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // An undecodable file is returned as is, with no output written.
        if (bitmap == null) {
            return new File(srcPath);
        }
        int degree = readDegree(srcPath);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Rotation builds a new bitmap; filter true smooths the resampling.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File dst = new File(dstPath);
        return writeJpeg(bitmap, dst, 80) ? dst : new File(srcPath);
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall to default, so those photos are not
            // rotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress's own false result is passed through, so callers see a failed write either
            // way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtils.d("write " + file + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
