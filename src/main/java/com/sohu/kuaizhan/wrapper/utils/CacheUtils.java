/*
 * Reports and clears the combined contents of the internal and external cache directories, walking
 * them recursively. A null or missing directory counts as empty.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 应用缓存 (内部及外部缓存目录) 的大小与清理, 在工作线程调用
 */
public class CacheUtils {

    /**
     * 空缓存为 "0KB"
     */
    public static String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        if (size < 1024 * 1024) {
            // Below 1 MB, rounds up to whole KB: 1 byte gives 1KB and 0 bytes gives 0KB.
            return (size + 1023) / 1024 + "KB";
        }
        // From 1 MB up, two decimals in MB, e.g. 1572864 bytes gives 1.50MB. Locale.US keeps the
        // dot as the decimal separator.
        return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
    }

    public static void cleanApplicationCache(Context context) {
        clean(context.getCacheDir());
        clean(context.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void clean(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty directory. The
            // two cache roots themselves are kept.
            clean(child);
            child.delete();
        }
    }
}
