/*
 * Helpers that read and set a view's visibility as a boolean; a hidden view is set to GONE, so it
 * takes no layout space.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.view.View;

public class ViewUtils {

    public static boolean getVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 不可见时为GONE
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
