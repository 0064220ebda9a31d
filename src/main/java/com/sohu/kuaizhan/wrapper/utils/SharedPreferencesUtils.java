/*
 * Reads and writes values in one private preference file. Writes use apply, which updates memory
 * at once and saves to disk in the background.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写
 */
public class SharedPreferencesUtils {
    private static final String NAME = "kz_wrapper";

    /**
     * Every call asks for the same named file; the framework returns the cached instance for that
     * name.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存过的值为true (如公告标记: 首次进入首页时请求公告)
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, true);
    }

    /**
     * defValue is returned when the key has never been stored.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return get(context).getString(key, defValue);
    }

    /**
     * value为null时删除该值
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}
