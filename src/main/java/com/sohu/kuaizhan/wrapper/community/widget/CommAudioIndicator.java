/*
 * Draws a thin horizontal progress bar that fills over a set time. A grey track of fixed size sits
 * under a coloured bar, and a ValueAnimator grows the bar's width from zero to the track's width.
 * Callers may set the duration, then start and stop the fill. Stopping leaves the bar at its
 * current width, and reset shrinks it back to zero.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

public class CommAudioIndicator extends FrameLayout {
    /**
     * Default fill time of 60,000 ms. setMaxDuration replaces it.
     */
    private long mMaxDuration = 60 * 1000;
    private int mWidth;
    private static final int WIDTH_DP = 70;
    private int mHeight;
    private static final int HEIGHT_DP = 2;

    private ValueAnimator mAnimator;
    private View mLoadingView;

    private boolean mStarted = false;    // 防止start方法被调用两次

    public CommAudioIndicator(Context context) {
        this(context, null);
    }

    public CommAudioIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommAudioIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mWidth = DisplayUtil.dip2px(context, WIDTH_DP);
        mHeight = DisplayUtil.dip2px(context, HEIGHT_DP);

        View bottomView = new View(context);
        bottomView.setBackgroundResource(R.drawable.audio_loading_grey);
        addView(bottomView, new LayoutParams(mWidth, mHeight));

        mLoadingView = new View(context);
        mLoadingView.setBackgroundResource(R.drawable.audio_loading_main);
        addView(mLoadingView, new LayoutParams(0, mHeight));

        // Animates pixel widths from 0 to mWidth. If the 70 dp track comes out as 140 px, the bar
        // is 70 px wide halfway through the duration.
        mAnimator = ValueAnimator.ofInt(0, mWidth);
        mAnimator.setDuration(mMaxDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentWidth = (int) animation.getAnimatedValue();
                // A new LayoutParams on every frame makes the view lay out again, so the bar's
                // width follows the animated value.
                mLoadingView.setLayoutParams(new LayoutParams(currentWidth, mHeight));
            }
        });
    }

    /**
     * Changes the animator's duration, so the same 0-to-full width is covered in maxDuration ms.
     */
    public void setMaxDuration(long maxDuration) {
        mMaxDuration = maxDuration;
        mAnimator.setDuration(mMaxDuration);
    }

    public void startAnimation() {
        if (!mStarted) {
            mStarted = true;
            mAnimator.start();
        }
    }

    /**
     * cancel stops at the current width instead of jumping to the end, so the bar stays partly
     * filled until reset is called.
     */
    public void stopAnimation() {
        if (mStarted) {
            mStarted = false;
            mAnimator.cancel();
        }
    }

    /**
     * Only shrinks the bar and leaves the animator alone. Call stopAnimation first, or the next
     * animation frame overrides this width.
     */
    public void reset() {
        mLoadingView.setLayoutParams(new LayoutParams(0, mHeight));
    }
}
