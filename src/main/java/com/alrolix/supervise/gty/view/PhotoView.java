/*
 * A zoomable image view built on two matrices. mBaseMatrix fits the drawable, centred, into the
 * view and is recomputed whenever the image or the view size changes. mSuppMatrix holds the user's
 * zoom and pan on top of that fit. The gesture handlers post changes to mSuppMatrix, and
 * applyMatrix then clamps the pan, combines both matrices into mDrawMatrix and sets the result as
 * the image matrix. getScale reads only the user part, so a scale of 1 means fitted.
 */
package com.alrolix.supervise.gty.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片页：图片先居中适配视图，双指缩放（1～4 倍）、双击在 1 倍与 2.5 倍间切换、放大后拖动平移。
 * 图片已拖到左右边缘时 {@link #canScrollHorizontally(int)} 返回 false，外层 ViewPager 便可接手翻页。
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /** 居中适配的基础矩阵 */
    private final Matrix mBaseMatrix = new Matrix();
    /** 用户缩放、平移 */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused to hold base × user, which avoids an allocation on every gesture step.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is required for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps each step so the total user scale stays between 1 and 4. At scale 3, a
                // detector factor of 2 becomes min(2, 4/3) and lands exactly on 4. At 1.2, a
                // factor of 0.5 becomes 1/1.2 and lands on 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the scroll and tap events that
                // follow.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 1.01 margin over fitted absorbs float drift. Above it, a double tap returns
                // to 1; otherwise it zooms to 2.5 around the tap. At scale 2 the factor is 0.5,
                // and at scale 1 it is 2.5.
                float factor = (getScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE) / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the last position minus the current one, so negating them
                // moves the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image must not inherit the previous image's zoom or fit.
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first layout the width is 0 and the base matrix stays identity, so the fit is
        // recomputed here once the view has a size.
        resetMatrix();
    }

    /**
     * 按当前图片和视图尺寸重算基础矩阵，并清除用户缩放
     */
    private void resetMatrix() {
        // 父类构造方法设置图片时字段尚未初始化
        if (mSuppMatrix == null) return;
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        Drawable d = getDrawable();
        // Without a valid intrinsic size or a view width, the base matrix stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Every zoom in this class scales X and Y equally, so the X scale alone represents the
        // user zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * @return 当前显示的图片区域，无图片时为 null
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        mDrawMatrix.set(mBaseMatrix);
        // The base matrix is applied first and the user matrix second, so user zoom and pan work
        // in view coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mRect);
        // Returns the shared mRect, which the next call overwrites.
        return mRect;
    }

    /**
     * 修正平移：比视图小的方向居中，比视图大的方向不留空边，然后应用矩阵
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = fix(rect.left, rect.right, getWidth());
            float dy = fix(rect.top, rect.bottom, getHeight());
            mSuppMatrix.postTranslate(dx, dy);
            // Recomputes mDrawMatrix with the corrected translation before it is applied.
            getDisplayRect();
        }
        setImageMatrix(mDrawMatrix);
    }

    private static float fix(float start, float end, int size) {
        // Examples for a view 400 wide: a 200-wide image starting at 50 gets +50 and sits at
        // 100..300. A 700-wide image starting at 20 gets -20, which closes the left gap. An image
        // spanning -300..350 gets +50, which closes the right gap.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null) return false;
        // A positive direction asks whether more image lies past the right edge. The 0.5 px slack
        // ignores rounding, so an image resting exactly at an edge reports false.
        return direction > 0 ? rect.right > getWidth() + 0.5f : rect.left < -0.5f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, so it can notice a second finger going down.
        mScaleDetector.onTouchEvent(event);
        if (mScaleDetector.isInProgress()) {
            // 双指缩放期间不让 ViewPager 拦截
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            // Single-finger gestures are skipped while a pinch is in progress, so the image does
            // not pan during a zoom.
            mGestureDetector.onTouchEvent(event);
        }
        // Always returns true so the view receives the whole gesture.
        return true;
    }
}
