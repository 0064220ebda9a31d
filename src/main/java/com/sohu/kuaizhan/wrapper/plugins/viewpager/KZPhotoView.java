/*
 * A zoomable ImageView for a photo pager, drawn with three matrices: mBaseMatrix fits the image
 * centred in the view, mSuppMatrix holds the user's zoom and pan, and mDrawMatrix is the two
 * combined and clamped by applyMatrix. Every touch goes to a scale detector, for pinch, and a
 * gesture detector, for double tap and drag, and both change only mSuppMatrix. While zoomed in, or
 * while more than one finger is down, the parent is told not to intercept, so swipes pan the image
 * and do not turn the page. A new drawable or a size change recomputes the fit and drops the zoom.
 */
package com.sohu.kuaizhan.wrapper.plugins.viewpager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: 双指缩放, 双击放大/还原, 放大后拖动; 未放大时左右滑动交给ViewPager
 */
public class KZPhotoView extends ImageView {

    /**
     * Every zoom is clamped to the range 1 to 3 of the fitted size; a double tap toggles between 1
     * and 2.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    // 图片适应控件的基础矩阵, 用户缩放拖动的矩阵
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * mDrawMatrix and mValues are reused scratch storage, so no allocation happens while drawing
     * or reading the scale.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public KZPhotoView(Context context, int position) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The detector's factor is relative to the last event, so a scale of 1.5
                        // times a factor of 1.2 asks for 1.8, which zoomTo then clamps.
                        zoomTo(getScale() * detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale above 1 goes back to 1; at 1 the image zooms to 2 around the tapped
                // point.
                zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 drags are ignored, so the pager can page instead.
                if (getScale() > 1f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image must not inherit the old image's fit or zoom.
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // 放大时自己处理拖动, 不让ViewPager翻页
        if (getParent() != null) {
            // Two fingers also keep the pager out, so a pinch can start at scale 1.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // The superclass still sees the event, and returning true keeps the rest of the gesture
        // coming to this view.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Zoom scales both axes by the same factor, so the x scale alone is the zoom level.
     */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // The factor is relative to the current zoom: at 2 asking for 3 gives 1.5, and asking for
        // 5 is first clamped to 3.
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    // 图片居中适应控件大小, 清除缩放
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // 父类构造时会先调用setImageDrawable, 此时矩阵尚未创建
        if (mBaseMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales the whole image to fit inside the view and centres it on the shorter axis.
        mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        mSuppMatrix.reset();
        applyMatrix();
    }

    // 拖动不超出图片边界: 图片比控件小的方向居中
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mDrawMatrix.set(mBaseMatrix);
        // The fit is applied first and the user's zoom and pan after it.
        mDrawMatrix.postConcat(mSuppMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(rect);
        float dx = fit(rect.left, rect.right, getWidth());
        float dy = fit(rect.top, rect.bottom, getHeight());
        // The correction is added to mSuppMatrix as well; otherwise the next gesture would start
        // from the unclamped position.
        mSuppMatrix.postTranslate(dx, dy);
        mDrawMatrix.postTranslate(dx, dy);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * If the image is narrower than the view it is centred: width 500 in 1000 at left 100 gives
     * 150. If it is wider, a gap on either side is closed: left 50 gives -50, and left -500 with
     * right 800 in 1000 gives 200.
     */
    private static float fit(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
