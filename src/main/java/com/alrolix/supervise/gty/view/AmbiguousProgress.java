/*
 * Builds an indeterminate progress dialog entirely in code. The setters store the message and
 * stick colour and return this, so calls can be chained. build creates a fresh rounded dark panel
 * holding a StickView spinner and an optional white caption. It wraps the panel in a BaseDialog
 * sized in dp and returns the dialog without showing it. The spinner animates itself by redrawing
 * every 80 ms while it is visible.
 */
package com.alrolix.supervise.gty.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrito.android.platform.dialog.BaseDialog;
import com.fenrito.android.platform.util.DimensionUtils;

/**
 * 不确定进度对话框的构建器：一圈逐个变淡的短棒旋转，下方显示提示文字。
 * 对话框点击外部不会关闭。
 */
public class AmbiguousProgress {
    private final Context mContext;
    private String mMessage;
    private int mStickColor = Color.WHITE;

    public AmbiguousProgress(Context context) {
        mContext = context;
    }

    /**
     * @param message 提示文字，为空时不显示
     */
    public AmbiguousProgress setMessage(String message) {
        mMessage = message;
        return this;
    }

    public AmbiguousProgress setStickColor(int argb) {
        mStickColor = argb;
        return this;
    }

    /**
     * @param width  对话框宽度（dp）
     * @param height 对话框高度（dp）
     */
    public Dialog build(int width, int height) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(8));
        root.setBackgroundDrawable(bg);
        // The spinner is square, with a side of the smaller dimension divided by 2.5. For example,
        // a 100×80 dp dialog gives a 32 dp spinner.
        int stickSize = dp(Math.min(width, height) / 2.5f);
        root.addView(new StickView(mContext, mStickColor), new LinearLayout.LayoutParams(stickSize, stickSize));
        // A null or empty message adds no text view, leaving the spinner alone in the centre.
        if (!TextUtils.isEmpty(mMessage)) {
            TextView text = new TextView(mContext);
            text.setText(mMessage);
            text.setTextColor(Color.WHITE);
            text.setTextSize(14);
            text.setGravity(Gravity.CENTER);
            text.setPadding(dp(4), dp(6), dp(4), 0);
            root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Dialog dialog = new BaseDialog(mContext);
        // width and height arrive in dp and are converted here. These params fix the panel's size
        // inside the dialog window.
        dialog.setContentView(root, new ViewGroup.LayoutParams(dp(width), dp(height)));
        return dialog;
    }

    private int dp(float value) {
        return DimensionUtils.dip2Px(mContext, value);
    }

    /**
     * 12 根短棒围成一圈，最亮的一根每 80ms 前进一格
     */
    private static class StickView extends View {
        private static final int COUNT = 12;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Index of the brightest stick. It moves forward one position each time a frame is drawn.
         */
        private int mHead;

        StickView(Context context, int color) {
            super(context);
            mPaint.setColor(color);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the smaller side. Each stick runs from 45% to 90% of the radius,
            // with a stroke width of r/6.
            float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
            mPaint.setStrokeWidth(r / 6);
            // The base alpha comes from the paint's colour, so a translucent stick colour stays
            // translucent. It is restored after the loop so the fading does not build up across
            // frames.
            int alpha = mPaint.getAlpha();
            for (int i = 0; i < COUNT; i++) {
                // 离最亮的一根越远越淡
                int age = (mHead - i + COUNT) % COUNT;
                // Multiplying before dividing keeps integer precision. With alpha 255, age 0 gives
                // 255, age 3 gives 255*9/12 = 191, and age 11 gives 21.
                mPaint.setAlpha(alpha * (COUNT - age) / COUNT);
                canvas.save();
                // Each stick is drawn pointing straight up and then rotated 30° per index around
                // the centre.
                canvas.rotate(360f * i / COUNT, cx, cy);
                canvas.drawLine(cx, cy - r * 0.9f, cx, cy - r * 0.45f, mPaint);
                canvas.restore();
            }
            mPaint.setAlpha(alpha);
            mHead = (mHead + 1) % COUNT;
            // The next frame is scheduled only while the view is shown, so the loop stops once the
            // dialog is hidden.
            if (isShown()) postInvalidateDelayed(80);
        }
    }
}
