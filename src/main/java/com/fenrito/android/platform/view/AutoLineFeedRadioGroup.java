/*
 * Keeps at most one CompoundButton checked among the direct children of a wrapping layout. Each
 * button added through addView gets an id if it has none, plus the group's own checked listener.
 * That listener sends every check change to setCheckedId, which unchecks the other buttons while a
 * guard flag turns their callbacks into no-ops. It then records the id and tells the external
 * listener only when the id changed.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * 自动换行的单选组：子视图按{@link AutoLineFeedLayout}换行排列，其中的{@link CompoundButton}同一时间只能选中一个。
 */
public class AutoLineFeedRadioGroup extends AutoLineFeedLayout {

	/**
	 * 选中项变化的监听
	 */
	public interface OnCheckedChangeListener {
		/**
		 * Called after the selection changes; checkedId is -1 when no button is checked.
		 */
		void onCheckedChanged(AutoLineFeedRadioGroup group, int checkedId);
	}

	/** 当前选中按钮的id，-1表示没有选中 */
	private int mCheckedId = -1;

	/** 取消其他按钮的选中状态时，忽略它们发出的变化 */
	private boolean mProtectFromCheckedChange = false;

	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mProtectFromCheckedChange) {
				return;
			}
			// Checking a button makes it the selection. Unchecking matters only for the current
			// selection, which leaves the group at -1.
			if (isChecked) {
				setCheckedId(buttonView.getId());
			} else if (buttonView.getId() == mCheckedId) {
				setCheckedId(-1);
			}
		}
	};

	public AutoLineFeedRadioGroup(Context context) {
		super(context);
	}

	public AutoLineFeedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof CompoundButton) {
			CompoundButton button = (CompoundButton) child;
			if (button.getId() == View.NO_ID) {
				// View.NO_ID is -1, the same value this group uses for no selection, so a button
				// without an id is given a unique generated one.
				button.setId(View.generateViewId());
			}
			button.setOnCheckedChangeListener(mChildListener);
			// A button that is already checked when it is added becomes the selection and unchecks
			// any button checked before it.
			if (button.isChecked()) {
				setCheckedId(button.getId());
			}
		}
		super.addView(child, index, params);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.mOnCheckedChangeListener = listener;
	}

	/**
	 * @return 选中按钮的id，没有选中时为-1
	 */
	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	/**
	 * 记录新的选中项，取消其余按钮的选中，并在选中项改变时通知监听
	 */
	private void setCheckedId(int id) {
		// setChecked(false) below fires mChildListener; without the guard, that call would
		// re-enter setCheckedId with -1 and wipe the new selection.
		mProtectFromCheckedChange = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only direct children are visited, so buttons nested inside another layout are not
			// kept exclusive.
			if (child instanceof CompoundButton && child.getId() != id) {
				((CompoundButton) child).setChecked(false);
			}
		}
		mProtectFromCheckedChange = false;
		// The listener fires only on a real change, so checking the button that is already
		// selected gives no callback.
		if (id != mCheckedId) {
			mCheckedId = id;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(this, id);
			}
		}
	}
}
