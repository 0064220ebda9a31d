/*
 * Colors the status bar on Lollipop and later, darkening the given color by an alpha of black.
 * Earlier versions are left untouched.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class StatusBarUtil {

    /**
     * @param statusBarAlpha 叠加在颜色上的黑色透明度 0-255, 0为原色
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Scales each channel by 1 - alpha/255 with rounding: alpha 51 gives factor 0.8, so red
        // 200 becomes 160. The color's own alpha is dropped.
        float a = 1 - statusBarAlpha / 255f;
        int dark = Color.rgb((int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5));
        Window window = activity.getWindow();
        // The bar background flag set and translucent status cleared are both needed for
        // setStatusBarColor to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(dark);
    }
}
