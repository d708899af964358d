/*
 * Caps a view's height at a share of the screen height. It watches every global layout pass and,
 * whenever the view is taller than the cap, sets its layout height to the cap.
 */
package com.alrolix.supervise.gty.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fenrito.android.platform.util.DimensionUtils;

/**
 * 限制视图最大高度（屏幕高度的 60%），使长列表在对话框或弹出窗内滚动
 */
public class ViewMaxHeight {
	private static final int MAX_HEIGHT_PERCENT = 60;

	/**
	 * 每次布局后检查，视图高于上限时把布局高度设为上限
	 */
	public static void setMaxHeight(final View view) {
		// The cap is computed once, when the listener is installed, and is not updated afterwards.
		final int maxHeight = DimensionUtils.getScreenHeight(view.getContext(), MAX_HEIGHT_PERCENT);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				// Layout params stay null until the view has a parent, so capping waits for a
				// later pass. Once the cap is set, the height stays there, because the listener
				// never restores the original height.
				if (lp != null && view.getHeight() > maxHeight) {
					lp.height = maxHeight;
					view.setLayoutParams(lp);
				}
			}
		});
	}
}
