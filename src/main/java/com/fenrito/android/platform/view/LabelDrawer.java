/*
 * Draws a text label inside a host view's left padding and sizes that padding. measureLabel works
 * out the label column width, either a percentage of the measured width or the text width. It sets
 * the host's left padding to label padding plus column plus margin, and returns a height tall
 * enough for the text. drawLabel relies on the host and column width stored by measureLabel, so it
 * draws nothing before the first measure. Clearing the label puts the left padding back to
 * mLabelPaddingLeft on the next measure.
 */
package com.fenrito.android.platform.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

/**
 * 在宿主视图左侧绘制一行标签文字。测量时把宿主的左内边距扩大为标签列的宽度，使子视图排在标签右侧。
 */
public class LabelDrawer {

	private static final int DEFAULT_TEXT_COLOR = 0xFF666666;

	private String mLabel;
	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	/** 标签列占宿主宽度的百分比，不大于0时按文字宽度 */
	private int mLabelWeight = -1;
	private boolean mHorizontalAlignRight = false;
	private int mLabelPaddingLeft = 0;
	private int mLabelMarginRight = 0;

	/** 最近一次测量得到的标签列宽度 */
	private int mColumnWidth = 0;
	/** 是否已为标签调整过宿主的左内边距 */
	private boolean mPaddingAdjusted = false;
	private View mHost;

	public LabelDrawer() {
		this(null);
	}

	public LabelDrawer(String label) {
		this.mLabel = label;
		mPaint.setColor(DEFAULT_TEXT_COLOR);
		// The default size of 15 is in pixels, not sp; setLabelSize also takes pixels.
		mPaint.setTextSize(15);
	}

	public void setLabel(String label) {
		this.mLabel = label;
		// A new label can change the column width, so the host is measured and drawn again. There
		// is no host until the first measure.
		if (mHost != null) {
			mHost.requestLayout();
			mHost.invalidate();
		}
	}

	public void setLabelWeight(int weight) {
		this.mLabelWeight = weight;
	}

	public void setHorizontalAlignRight(boolean alignRight) {
		this.mHorizontalAlignRight = alignRight;
	}

	/**
	 * @param size 字号，单位像素
	 */
	public void setLabelSize(float size) {
		mPaint.setTextSize(size);
	}

	/**
	 * @return 字号，单位像素
	 */
	public float getLabelTextSize() {
		return mPaint.getTextSize();
	}

	public void setLabelPaddingLeft(int paddingLeft) {
		this.mLabelPaddingLeft = paddingLeft;
	}

	public void setLabelMarginRight(int marginRight) {
		this.mLabelMarginRight = marginRight;
	}

	public void setLableTextColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * 计算标签列并设置宿主的左内边距，在宿主的onMeasure中于super.onMeasure之后调用
	 *
	 * @return 宿主应使用的高度，不小于标签文字所需的高度
	 */
	public int measureLabel(final View host, int measuredWidth, int measuredHeight) {
		mHost = host;
		boolean hasLabel = !TextUtils.isEmpty(mLabel);
		if (!hasLabel) {
			mColumnWidth = 0;
		} else if (mLabelWeight > 0) {
			// With a measured width of 600 and a weight of 30, the column is 180px whatever the
			// text width.
			mColumnWidth = measuredWidth * mLabelWeight / 100;
		} else {
			// Rounded up so the column never cuts off the last fractional pixel of the text.
			mColumnWidth = (int) Math.ceil(mPaint.measureText(mLabel));
		}
		// Padding is touched only while a label exists or when it was set for an earlier label, so
		// a host that never had a label keeps its own left padding.
		if (hasLabel || mPaddingAdjusted) {
			// With label padding 8, column 180 and margin 12, the left padding becomes 200. With
			// the label gone, it falls back to 8.
			int paddingLeft = hasLabel ? mLabelPaddingLeft + mColumnWidth + mLabelMarginRight : mLabelPaddingLeft;
			mPaddingAdjusted = hasLabel;
			// Only a changed padding triggers setPadding and the posted relayout, so repeated
			// measures with the same label settle.
			if (host.getPaddingLeft() != paddingLeft) {
				host.setPadding(paddingLeft, host.getPaddingTop(), host.getPaddingRight(), host.getPaddingBottom());
				// 子视图已按旧内边距测量，本次布局结束后再测量一次
				host.post(new Runnable() {
					@Override
					public void run() {
						host.requestLayout();
					}
				});
			}
			// Hosts such as ViewGroups skip onDraw by default; clearing the flag lets the host's
			// onDraw, and with it drawLabel, run.
			host.setWillNotDraw(false);
		}
		if (!hasLabel) {
			return measuredHeight;
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full text height.
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		return Math.max(measuredHeight, textHeight + host.getPaddingTop() + host.getPaddingBottom());
	}

	/**
	 * 在宿主的onDraw中调用，标签在标签列中垂直居中
	 */
	public void drawLabel(Canvas canvas) {
		if (TextUtils.isEmpty(mLabel) || mHost == null) {
			return;
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Centres the text box in the host's full height: with height 100, ascent -14 and descent
		// 4, the box is 18 tall, its top is at 41 and the baseline at 55.
		float baseline = (mHost.getHeight() - (fm.descent - fm.ascent)) / 2 - fm.ascent;
		float x = mLabelPaddingLeft;
		if (mHorizontalAlignRight) {
			// Right alignment puts the end of the text at the column's edge: padding 8, column 180
			// and text width 60 give x = 128.
			x = mLabelPaddingLeft + mColumnWidth - mPaint.measureText(mLabel);
		}
		canvas.drawText(mLabel, x, baseline, mPaint);
	}
}
