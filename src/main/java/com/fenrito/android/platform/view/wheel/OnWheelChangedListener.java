package com.fenrito.android.platform.view.wheel;

/**
 * 滚轮当前项变化的监听
 */
public interface OnWheelChangedListener {

	/**
	 * 当前项改变时调用
	 *
	 * @param wheel    滚轮
	 * @param oldValue 原来的下标
	 * @param newValue 新的下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
