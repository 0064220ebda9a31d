/*
 * A popup window shown beside an anchor view: its right edge lines up with the anchor's, above or
 * below it. margins {left, top, right, bottom} keep it off the screen edges; the margin on the
 * side named by the window relation (bottom for ABOVE_OF, top for BELOW_OF) is the gap to the
 * anchor. The window colour and radius draw its background, and a touch outside closes it.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class KZPopupMenuWindow extends PopupWindow {

    public static final int ABOVE_OF = 1;

    public static final int BELOW_OF = 2;

    private int[] mMargins;

    private int mRelation;

    private int mScreenHeight;

    private KZPopupMenuWindow(Builder builder) {
        super(builder.mContentView, builder.mWidth, builder.mHeight);
        mMargins = builder.mMargins;
        mRelation = builder.mRelation;
        mScreenHeight = builder.mContext.getResources().getDisplayMetrics().heightPixels;
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.mColor);
        background.setCornerRadius(builder.mRadius);
        setBackgroundDrawable(background);
        setOutsideTouchable(true);
    }

    public void showBelow(View anchor) {
        show(anchor, false);
    }

    public void showAbove(View anchor) {
        show(anchor, true);
    }

    private void show(View anchor, boolean above) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int gap = mRelation == ABOVE_OF ? mMargins[3] : mMargins[1];
        int edge = mRelation == ABOVE_OF ? mMargins[1] : mMargins[3];

        // 内容高度超出可用空间时限制窗口高度
        View content = getContentView();
        int widthSpec = getWidth() > 0
            ? View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY)
            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int space = above ? location[1] - gap - edge : mScreenHeight - location[1] - anchor.getHeight() - gap - edge;
        int height = Math.min(content.getMeasuredHeight(), Math.max(space, 0));
        setHeight(height < content.getMeasuredHeight() ? height : ViewGroup.LayoutParams.WRAP_CONTENT);

        int x = Math.max(location[0] + anchor.getWidth() - width - mMargins[2], mMargins[0]);
        int y = above ? location[1] - gap - height : location[1] + anchor.getHeight() + gap;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public static class Builder {
        private Context mContext;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int[] mMargins = new int[4];
        private View mContentView;
        private int mColor;
        private int mRadius;
        private int mRelation = BELOW_OF;

        public Builder with(Context context) {
            mContext = context;
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        public Builder margins(int[] margins) {
            mMargins = margins;
            return this;
        }

        public Builder contentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public Builder windowColor(int color) {
            mColor = color;
            return this;
        }

        public Builder windowRadius(int radius) {
            mRadius = radius;
            return this;
        }

        public Builder windowRelation(int relation) {
            mRelation = relation;
            return this;
        }

        public KZPopupMenuWindow build() {
            return new KZPopupMenuWindow(this);
        }
    }
}
