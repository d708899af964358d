/*
 * Draws a vertical picker whose state is mCurrentItem plus mScrollOffset, a pixel shift of the
 * content. Drags reported by the GestureDetector go straight to doScroll, which turns whole rows
 * of offset into item changes. Flings and snaps run the Scroller, and computeScroll passes each
 * frame's movement to doScroll. Releasing without a fling calls justify at once, a finished fling
 * calls it from computeScroll, and a finished snap zeroes the offset. changeCurrentItem is the one
 * place mCurrentItem changes, and it notifies the listeners.
 */
package com.fenrito.android.platform.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的滚轮选择器：当前项显示在中间，拖动或快速滑动后停在最近的一项上。
 * 当前项改变时（手势或{@link #setCurrentItem(int)}）通知所有监听。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 200;
	private static final int SELECTED_TEXT_COLOR = 0xFF333333;
	private static final int TEXT_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private StringWheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	/** 内容相对当前项的偏移，向下为正，绝对值小于一项的高度 */
	private float mScrollOffset = 0;
	private final Scroller mScroller;
	/**
	 * Each fling and snap starts the Scroller at y 0, so this holds the last y passed on, and
	 * computeScroll hands doScroll only the step since the previous frame.
	 */
	private int mLastScrollY;
	/** 滚动器正在把滚轮对齐到某一项 */
	private boolean mJustifying = false;
	private final GestureDetector mGestureDetector;

	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final float mDefaultTextSize;

	public WheelView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		mDefaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(LINE_COLOR);
		mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A finger down stops a running fling or snap; returning true lets the detector go
				// on to report scrolls and flings.
				mScroller.forceFinished(true);
				mJustifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous minus the current y, hence the sign: a finger moving
				// down 10px gives -10 here and doScroll(10).
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mJustifying = false;
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(StringWheelAdapter adapter) {
		mAdapter = adapter;
		invalidateWheel(true);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 设置当前项，下标越界时忽略
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return;
		}
		mScroller.forceFinished(true);
		mScrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	/**
	 * 适配器数据变化后重新读取，当前项超出新的范围时移到最后一项
	 *
	 * @param clearCaches 是否重新测量
	 */
	public void invalidateWheel(boolean clearCaches) {
		int count = getItemsCount();
		if (count > 0 && mCurrentItem >= count) {
			changeCurrentItem(count - 1);
		}
		mScrollOffset = 0;
		if (clearCaches) {
			requestLayout();
		}
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		// Iterates over a copy, so a listener may add listeners during its callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private float getTextSize() {
		return mAdapter == null ? mDefaultTextSize : mAdapter.getTextSize();
	}

	private int getItemHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// 0 before layout, which the callers treat as nothing to do; otherwise at least 1, so
		// 250px of content and 5 rows give 50, and 3px still gives 1.
		return height <= 0 ? 0 : Math.max(1, height / mVisibleItems);
	}

	/**
	 * 内容移动delta像素，越过整项时改变当前项，到达首尾项后不再移动
	 */
	private void doScroll(float delta) {
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		mScrollOffset += delta;
		// With itemHeight 50, item 4 and offset 0, a delta of 120 gives offset 120, target 2 and a
		// remaining offset of 20; truncation keeps the remainder below one row. With item 0, a
		// delta of -70 gives target 1 and offset -20.
		int target = mCurrentItem - (int) (mScrollOffset / itemHeight);
		target = Math.max(0, Math.min(count - 1, target));
		mScrollOffset -= (mCurrentItem - target) * itemHeight;
		// At the first item the content cannot move further down, and at the last it cannot move
		// up, so the leftover offset is dropped there.
		if ((target == 0 && mScrollOffset > 0) || (target == count - 1 && mScrollOffset < 0)) {
			mScrollOffset = 0;
		}
		changeCurrentItem(target);
		invalidate();
	}

	/**
	 * 滚动到最近的一项
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		if (Math.abs(mScrollOffset) < 1 || itemHeight == 0) {
			mScrollOffset = 0;
			invalidate();
			return;
		}
		float delta = -mScrollOffset;
		// Snaps to the nearer row: with itemHeight 50, an offset of 30 scrolls 20 on to the
		// neighbouring item, and an offset of 20 scrolls -20 back.
		if (Math.abs(mScrollOffset) > itemHeight / 2f) {
			delta = mScrollOffset > 0 ? itemHeight - mScrollOffset : -itemHeight - mScrollOffset;
		}
		mJustifying = true;
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, Math.round(delta), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A fling started by this up event leaves the Scroller running, and computeScroll then
		// snaps once the fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (mScroller.isFinished()) {
				if (mJustifying) {
					mJustifying = false;
					mScrollOffset = 0;
					invalidate();
				} else {
					justify();
				}
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textSize = getTextSize();
		mTextPaint.setTextSize(textSize);
		float maxWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			CharSequence text = mAdapter.getItemText(i);
			maxWidth = Math.max(maxWidth, mTextPaint.measureText(text == null ? "" : text.toString()));
		}
		int width = (int) (maxWidth + textSize * 2) + getPaddingLeft() + getPaddingRight();
		// Rows are 2.2 text sizes tall, truncated: a 54px text size gives 118px rows and 590px for
		// five, plus padding.
		int height = (int) (textSize * 2.2f) * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		if (itemHeight == 0) {
			return;
		}
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);

		// 行高较小时缩小字号
		mTextPaint.setTextSize(Math.min(getTextSize(), itemHeight * 0.6f));
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative and descent positive, so this shift centres the glyphs vertically on
		// each row's y.
		float baselineOffset = -(fm.ascent + fm.descent) / 2;
		// One extra row beyond each edge, so rows sliding in with the offset are drawn: 5 visible
		// rows give indices -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			CharSequence text = mAdapter.getItemText(mCurrentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + mScrollOffset;
			float distance = Math.abs(y - centerY) / itemHeight;
			mTextPaint.setColor(distance < 0.5f ? SELECTED_TEXT_COLOR : TEXT_COLOR);
			// Alpha fades with distance down to a floor of 0.2: with half 3, distance 1 gives 170
			// and distance 3 gives 51.
			mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / half)));
			canvas.drawText(text.toString(), centerX, y + baselineOffset, mTextPaint);
		}
	}
}
