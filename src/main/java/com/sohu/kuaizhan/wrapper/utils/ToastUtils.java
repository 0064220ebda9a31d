/*
 * Shows toasts from any thread by posting them to a Handler on the main looper. Uses the
 * application context, so the pending toast keeps no reference to the caller's context.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast, 可在任意线程调用 (在主线程显示)
 */
public class ToastUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showMessage(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration 0 短, 1 长
     */
    public static void showMessage(Context context, int resId, int duration) {
        // Any duration other than LENGTH_LONG becomes LENGTH_SHORT.
        show(context, context.getString(resId), duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void show(Context context, final String message, final int duration) {
        // The application context stays valid even if an activity finishes before the posted toast
        // runs.
        final Context appContext = context.getApplicationContext();
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, duration).show();
            }
        });
    }
}
