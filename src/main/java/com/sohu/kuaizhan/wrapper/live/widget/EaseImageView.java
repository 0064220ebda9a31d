/*
 * Avatar image view of the live screen, clipped to a circle.
 */
package com.sohu.kuaizhan.wrapper.live.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sohu.kuaizhan.wrapper.navi.drawer.CircleImageView;

public class EaseImageView extends CircleImageView {

    public EaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
