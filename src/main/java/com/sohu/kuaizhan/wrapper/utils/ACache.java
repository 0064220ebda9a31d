/*
 * Disk cache in which each key names a file inside one directory and the value is that file's
 * whole UTF-8 text. Writes create the directory on demand and overwrite any earlier value;
 * failures are logged, never thrown. Reads give null for a missing file or a read error, and
 * getAsJSONObject also gives null for text that isn't a JSON object.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * 磁盘缓存: 目录下每个key一个文件
 */
public class ACache {
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(File dir) {
        return new ACache(dir);
    }

    public static ACache get(Context context, String cacheName) {
        return get(new File(context.getCacheDir(), cacheName));
    }

    public void put(String key, String value) {
        // Called on every put, so the directory is recreated if something deleted it, e.g. a cache
        // cleanup.
        mDir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(mDir, key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.d("ACache put " + key + ": " + e);
        } finally {
            close(out);
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    /**
     * 没有或读取失败时为null
     */
    public String getAsString(String key) {
        File file = new File(mDir, key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // has no token and yields an empty string.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String value = getAsString(key);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Accepts null and swallows close errors, so the finally blocks never throw.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
