/*
 * Lays out adapter-supplied child views left to right and wraps to a new line when the next child
 * would pass the available width, with 10 dp between items and between lines. setAdapter creates
 * all item views at once and wires item clicks and single-item refresh. onMeasure and onLayout
 * walk the children with the same wrap rule, so positions match the measured size.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行
 */
public class CommFlowLayout extends ViewGroup {

    private static final int SPACING_DP = 10;

    private OnItemClickListener mListener;
    private int mSpacing;

    public CommFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp converted to pixels, used both between items on a line and between lines.
        mSpacing = DisplayUtil.dip2px(context, SPACING_DP);
    }

    public void setAdapter(final CommFlowAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item view is created up front with no recycling, so this suits short lists.
            addItemView(adapter.getView(null, i, this), i);
        }
        adapter.setOnDataChangedListener(new CommFlowAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged(int position) {
                // The existing child is passed as convertView and the returned view is ignored, so
                // the adapter must update convertView in place.
                adapter.getView(getChildAt(position), position, CommFlowLayout.this);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The position is captured when the view is added, so clicks report the index the item had at
     * setAdapter time.
     */
    private void addItemView(View view, final int position) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        addView(view, position, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width nothing wraps and all children stay on one line.
        boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // Example: content width 300, spacing 30 px, children 100 wide: widths grow 100, 230,
            // then 230+30+100=360 exceeds 300, so the third child starts a new line; the lineWidth
            // > 0 check puts a too-wide child on its own line instead of an empty one.
            if (lineWidth > 0 && !unlimited && lineWidth + mSpacing + childWidth > maxWidth) {
                // 换行
                height += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mSpacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            width = Math.max(width, lineWidth);
        }
        // Adds the last line, which the loop never closes.
        height += lineHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            // Left already includes the trailing spacing, so this test matches the measure pass:
            // lineWidth + spacing + childWidth against the content width.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
            left += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
