/*
 * Draws icon characters with the community icon font from assets. The typeface is loaded once and
 * shared by all instances.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 社区图标字体的TextView，图标以字符（如\ue90b）设置
 */
public class CommTextView extends TextView {

    private static final String FONT_PATH = "fonts/comm_iconfont.ttf";

    private static Typeface sIconTypeface;

    public CommTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor, where loading the asset font is not done.
        if (!isInEditMode()) {
            setTypeface(getIconTypeface(context));
        }
    }

    // 字体只加载一次
    private static synchronized Typeface getIconTypeface(Context context) {
        if (sIconTypeface == null) {
            // The application context's assets are used, so the static typeface holds no reference
            // to an activity.
            sIconTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
        }
        return sIconTypeface;
    }
}
