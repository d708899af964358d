/*
 * An ImageView that turns horizontal flings into a flip animation and a direction callback. Touch
 * events first go to a GestureDetector, and a mostly horizontal fling triggers flip. flip rotates
 * the view edge-on, lets the OnFlingListener swap the content at that moment, and then rotates the
 * view back in from the opposite side. Taps still reach the normal ImageView click handling.
 */
package com.alrolix.supervise.gty.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可左右滑动翻页的图片：水平快速滑动时翻转一次并报告方向（向左滑 +1 下一项，向右滑 -1 上一项），
 * 轻点仍交给 OnClickListener。
 */
public class FlipableImageView extends ImageView {
    private final GestureDetector mGestureDetector;
    private OnFlingListener mFlingListener;

    public FlipableImageView(Context context) {
        this(context, null);
    }

    public FlipableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the down event was not seen. Flings that are mostly vertical
                // are left unhandled.
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                // A finger moving left means next (+1); moving right means previous (-1).
                flip(e2.getX() < e1.getX() ? 1 : -1);
                return true;
            }
        });
    }

    public void setFlingListener(OnFlingListener listener) {
        mFlingListener = listener;
    }

    /**
     * 转到侧面时通知监听器换内容，再从另一侧转回
     */
    private void flip(final int distance) {
        // Cancelling first means a fling during a running flip restarts from the current angle.
        animate().cancel();
        // Example for +1: the view turns from 0° to -90° over 150 ms, the content changes while it
        // is edge-on, it jumps to +90°, and it returns to 0° over another 150 ms.
        animate().rotationY(-90 * distance).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (mFlingListener != null) mFlingListener.onFling(distance);
                setRotationY(90 * distance);
                animate().rotationY(0).setDuration(150);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is rewritten in place, so this must happen before super.onTouchEvent below
        // sees the event.
        if (mGestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP) {
            // 已作为滑动处理，不再触发点击
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        super.onTouchEvent(event);
        // Always returns true so the view keeps receiving the rest of each gesture.
        return true;
    }

    public interface OnFlingListener {
        /**
         * @param distance +1 下一项，-1 上一项
         */
        void onFling(int distance);
    }
}
