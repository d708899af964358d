/*
 * Lays out children left to right and wraps to a new row when the space left before the right
 * padding cannot hold the next child. onMeasure runs layoutChildren in a measuring pass that
 * measures each visible child and stores each row's tallest child height in lineHeightCache.
 * onLayout repeats the same walk in a placing pass that reads those heights to centre each child
 * vertically within its row, so placement depends on the latest measure. The measured height adds
 * up the row heights, verticalMargin between rows, and the top and bottom padding.
 */
package com.fenrito.android.platform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public class AutoLineFeedLayout extends ViewGroup {

	/**
	 * Maps row index to its tallest child height; cleared and refilled on each measuring pass,
	 * then only read during layout and by the getters.
	 */
	private SparseIntArray lineHeightCache = null;

	// 元素水平间隔
	private int horizontalMargin = 10;

	// 行间隔
	private int verticalMargin = 10;

	/**
	 *  用来存放当前行除去全部子view后所留下的残余宽度
	 */
	private int lastLineResidualWidth = 0;

	/***
	 * 存放MeasureSpec供测量子View时使用
	 */
	int mWidthMeasureSpec;
	int mHeightMeasureSpec;

	public AutoLineFeedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoLineFeedLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (getBackground() == null) {
			setBackgroundColor(Color.TRANSPARENT);
		}
		lineHeightCache = new SparseIntArray();
	}

	/**
	 * -1 means unset; when set, only the placing pass shifts every row down by this amount, and
	 * the measured height does not include it.
	 */
	private int mLayoutStartY = -1;

	public void setLayoutStartY(int startY) {
		mLayoutStartY = startY;
	}

	public void setHorizontalMargin(int horizontalMargin) {
		this.horizontalMargin = horizontalMargin;
	}

	public int getHorizontalMargin() {
		return horizontalMargin;
	}

	public void setVerticalMargin(int verticalMargin) {
		this.verticalMargin = verticalMargin;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure sets the measured width from the spec, and layoutChildren reads it
		// through getMeasuredWidth to decide wrapping; the height is replaced afterwards.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mWidthMeasureSpec = widthMeasureSpec;
		mHeightMeasureSpec = heightMeasureSpec;

		int viewHeight = layoutChildren(true);
		setMeasuredDimension(getMeasuredWidth(), viewHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		layoutChildren(false);
	}

	@SuppressLint("WrongCall")
	private int layoutChildren(boolean isMock) {
		if (isMock) {
			// Only the measuring pass resets the row heights; the placing pass must reuse them
			// unchanged.
			lineHeightCache.clear();
		}
		int measureHeight = 0;
		if (!isMock && mLayoutStartY != -1) {
			measureHeight = mLayoutStartY;
		}
		int sumWidth = 0;
		measureHeight += getPaddingTop();
		// 已经施行过对左内边距的补偿了
		sumWidth += getPaddingLeft();

		int lineNum = 0;
		SparseIntArray childLineNumCache = new SparseIntArray(getChildCount());
		int i, len = getChildCount();
		for (i = 0; i < len; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				if (isMock) {
					// Children are measured only in the measuring pass; the placing pass relies on
					// those sizes.
					measureChild(child, mWidthMeasureSpec, mHeightMeasureSpec);
				}

				int curChildWidth = child.getMeasuredWidth();
				// 盘点本行是否还有空间容得下新的子view
				if (isEnoughWidth(sumWidth, curChildWidth)) {
					childLineNumCache.put(i, lineNum);
				} else {
					// 否则另开一行,要重新对sumWidth进行初始化
					sumWidth = 0;
					sumWidth += getPaddingLeft();
					// A new row starts below the previous row's tallest child plus verticalMargin;
					// that row's height is already final because all of its children came earlier.
					measureHeight += verticalMargin + lineHeightCache.get(lineNum);
					lineNum++;
					childLineNumCache.put(i, lineNum);
				}

				if (isMock) {
					changeLineHeightCache(childLineNumCache.get(i),
							child.getMeasuredHeight());
				} else {
					int curChildHeight = child.getMeasuredHeight();
					int lineHeight = lineHeightCache.get(lineNum);
					int curChildHalfHeight = curChildHeight / 2;
					// Centres the child within the row height, e.g. a row height of 40, a child
					// height of 20 and measureHeight 100 give t = 20 + 100 - 10 = 110 and b = 130.
					int t = lineHeight / 2 + measureHeight - curChildHalfHeight;
					int b = lineHeight / 2 + measureHeight + curChildHalfHeight;
					child.layout(
							sumWidth, t,
							sumWidth + curChildWidth, b);
				}
				// The gap is added after every child, including the last one on a row.
				sumWidth += horizontalMargin + curChildWidth;
			}
		}
		// sumWidth here includes the left padding and a trailing horizontalMargin, so both reduce
		// the residual width.
		lastLineResidualWidth = getMeasuredWidth() - sumWidth;
		// Adds the last row's height and the bottom padding to the top of the last row.
		return measureHeight + (lineHeightCache.get(lineNum) + getPaddingBottom());
	}

	/***
	 * 判断行余下的长度能否再容下新的子View
	 */
	private boolean isEnoughWidth(int sumWidth, int viewWidth) {
		// The available width excludes the right padding; sumWidth already includes the left
		// padding.
		if ((getMeasuredWidth() - getPaddingRight()) - sumWidth >= viewWidth) {
			return true;
		}
		return false;
	}

	private void changeLineHeightCache(int lineNum, int childHeight) {
		// SparseIntArray returns 0 for a missing row, so the first child sets the height and later
		// ones keep the maximum.
		if (lineHeightCache.get(lineNum) == 0) {
			lineHeightCache.put(lineNum, childHeight);
		} else {
			int existingHeight = lineHeightCache.get(lineNum);
			lineHeightCache.put(lineNum,
					existingHeight > childHeight ? existingHeight : childHeight);
		}
	}

	public int getLineNum() {
		// Counts rows recorded by the latest measuring pass.
		return lineHeightCache.size();
	}

	public int getLastLineResidualWidth() {
		return lastLineResidualWidth;
	}

	/***
	 * 获取布局中最高的一行的高度
	 */
	public int getLineHeight() {
		int i, len = lineHeightCache.size();
		int height = 0;
		for (i = 0; i < len; i++) {
			// Rows are keyed 0 to n-1 without gaps, so the loop reads each row by its index.
			int h = lineHeightCache.get(i);
			height = Math.max(height, h);
		}
		return height;
	}

	public int getVerticalMargin() {
		return verticalMargin;
	}
}
