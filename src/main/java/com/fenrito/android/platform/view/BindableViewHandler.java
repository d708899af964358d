/*
 * Holds one view's bind field and required-field message and moves values between that view and a
 * JSONObject. initWithTypedArray fills both from layout attributes. bindValue writes data into the
 * view and sets its enabled state; appendValue reads the view into data and reports the required
 * message when the value is empty. A blank field name skips only the JSON step: the enabled state
 * is still set and the required check still runs.
 */
package com.fenrito.android.platform.view;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenrito.android.platform.R;
import com.fenrito.android.platform.util.JsonUtils;

import org.json.JSONObject;

/**
 * 可绑定控件的数据绑定句柄：保存绑定字段和非空提示，在JSON与控件之间读写值。
 * 控件的值通过{@link IBindableView#getBindValue()}与{@link IBindableView#setBindValue(String)}存取；
 * 取值方式特殊的控件可重写{@link #bindValue(JSONObject, boolean)}与{@link #appendValue(JSONObject)}。
 */
public class BindableViewHandler<V extends View & IBindableView> {

	protected V mHostView;

	/** 绑定的字段名 */
	private String mField;

	/** 值为空时的提示信息，为空表示该字段可不填 */
	private String mEmptyMsg;

	public BindableViewHandler(V hostView) {
		this.mHostView = hostView;
	}

	/**
	 * 从布局属性读取绑定字段（pv_bind_name）和非空提示（pv_not_empty_msg）
	 */
	public void initWithTypedArray(Resources res, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray ta = res.obtainAttributes(attrs, R.styleable.BindableView);
		mField = ta.getString(R.styleable.BindableView_pv_bind_name);
		mEmptyMsg = ta.getString(R.styleable.BindableView_pv_not_empty_msg);
		// Recycled only after both strings have been read, since the TypedArray must not be used
		// afterwards.
		ta.recycle();
	}

	public void setField(String field) {
		this.mField = field;
	}

	public String getField() {
		return mField;
	}

	/**
	 * @param msg 非空提示，null表示取消必填
	 */
	public void setNotEmptyMsg(String msg) {
		this.mEmptyMsg = msg;
	}

	public String getEmptyMsg() {
		return mEmptyMsg;
	}

	/**
	 * 将data中绑定字段的值设置到控件。data中没有该字段时保留控件原值，字段为null时清空控件。
	 *
	 * @param enable 控件是否可用
	 */
	public void bindValue(JSONObject data, boolean enable) {
		if (!TextUtils.isEmpty(mField) && data.has(mField)) {
			// isNull is checked first because optString would turn a JSON null into the text
			// "null": {"name":null} clears the view, while a missing key leaves it as it is.
			mHostView.setBindValue(data.isNull(mField) ? "" : data.optString(mField));
		}
		// The enabled state is applied even when the field is unnamed or absent from data.
		mHostView.setEnabled(enable);
	}

	/**
	 * 将控件的值以绑定字段为键写入data
	 *
	 * @return 值为空且设置了非空提示时返回该提示，否则返回""
	 */
	public String appendValue(JSONObject data) {
		String value = mHostView.getBindValue();
		if (!TextUtils.isEmpty(mField)) {
			// JsonUtils.put keeps the key even for a null value, storing "" instead.
			JsonUtils.put(data, mField, value);
		}
		// The required check does not depend on the field name, so an unnamed view that has a
		// message still reports it when empty.
		if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(mEmptyMsg)) {
			return mEmptyMsg;
		}
		return "";
	}
}
