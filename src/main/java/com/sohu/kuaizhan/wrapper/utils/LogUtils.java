/*
 * Debug logging under one tag. String.valueOf turns a null message into "null".
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
    private static final String TAG = "KZ";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
