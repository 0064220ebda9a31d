/*
 * A ViewPager subclass that adds no behaviour; KZPhotoView decides when the pager may take a
 * swipe.
 */
package com.sohu.kuaizhan.wrapper.plugins.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览ViewPager
 */
public class KZPhotoViewPager extends ViewPager {

    public KZPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
