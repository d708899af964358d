/*
 * Holds the strings a WheelView draws and the pixel text size it draws them with; a null list
 * becomes an empty one, and getItemText returns null outside the list, which WheelView skips when
 * drawing.
 */
package com.fenrito.android.platform.view.wheel;

import android.content.Context;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮的数据适配器，文字字号按上下文的屏幕密度取18sp
 */
public class StringWheelAdapter {

	private static final int TEXT_SIZE_SP = 18;

	private List<String> mItems;
	private final float mTextSize;

	public StringWheelAdapter(Context context, List<String> items) {
		this.mItems = items == null ? new ArrayList<String>() : items;
		// Converted once, at construction, with the context's display metrics.
		this.mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 替换数据，之后需调用{@link WheelView#invalidateWheel(boolean)}
	 */
	public void setItemsData(List<String> items) {
		this.mItems = items == null ? new ArrayList<String>() : items;
	}

	public int getItemsCount() {
		return mItems.size();
	}

	/**
	 * @return 下标处的文字，越界时为null
	 */
	public CharSequence getItemText(int index) {
		return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
	}

	/**
	 * @return 文字字号，单位像素
	 */
	float getTextSize() {
		return mTextSize;
	}
}
