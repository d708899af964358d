/*
 * Walks a view tree from one root, either collecting form values into a JSONObject or pushing
 * values from one into the views. fetch and bind recurse through ViewGroups in child order and
 * stop at the first IBindableView on each branch, handing work to its BindableViewHandler.
 * recursiveFetchJson clears the stored message before each walk, so getNotEmptyMsg reflects only
 * the latest collection.
 */
package com.fenrito.android.platform.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * 表单数据绑定器：深度优先遍历根视图下的{@link IBindableView}（不进入可绑定控件自身的子视图），
 * 收集或回填以绑定字段为键的JSON数据。
 */
public class CustomViewBinder {

	private View mRootView;

	/** 最近一次收集数据时第一个未通过非空校验的提示 */
	private String mNotEmptyMsg;

	public CustomViewBinder(View rootView) {
		this.mRootView = rootView;
	}

	/**
	 * 收集各可绑定控件的值到out，同时做非空校验，结果由{@link #getNotEmptyMsg()}获取
	 */
	public void recursiveFetchJson(JSONObject out) {
		// Cleared first so that a message from an earlier call does not survive once the form is
		// complete.
		mNotEmptyMsg = null;
		fetch(mRootView, out);
	}

	/**
	 * 将data中的值绑定到各可绑定控件
	 *
	 * @param enable 控件是否可用
	 */
	public void recursiveBindData(JSONObject data, boolean enable) {
		bind(mRootView, data, enable);
	}

	/**
	 * @return 第一个未填写的必填项的提示，全部填写时为null
	 */
	public String getNotEmptyMsg() {
		return mNotEmptyMsg;
	}

	private void fetch(View view, JSONObject out) {
		if (view instanceof IBindableView) {
			String msg = ((IBindableView) view).getBindHandler().appendValue(out);
			// Only the first message in traversal order is kept. Later empty required fields are
			// still written to out.
			if (mNotEmptyMsg == null && !TextUtils.isEmpty(msg)) {
				mNotEmptyMsg = msg;
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				fetch(group.getChildAt(i), out);
			}
		}
	}

	private void bind(View view, JSONObject data, boolean enable) {
		if (view instanceof IBindableView) {
			((IBindableView) view).getBindHandler().bindValue(data, enable);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bind(group.getChildAt(i), data, enable);
			}
		}
	}
}
