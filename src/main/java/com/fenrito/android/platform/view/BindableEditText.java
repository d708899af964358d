/*
 * An EditText that takes part in form binding. Its constructor creates a BindableViewHandler and
 * loads the bind field and required message from layout attributes. The IBindableView methods pass
 * through to that handler or read and write the editable text.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可绑定数据的输入框，绑定字段与非空提示可由布局属性pv_bind_name、pv_not_empty_msg设置
 */
public class BindableEditText extends EditText implements IBindableView {

	private BindableViewHandler<BindableEditText> mBindHandler;

	public BindableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBindHandler = new BindableViewHandler<BindableEditText>(this);
		mBindHandler.initWithTypedArray(getResources(), attrs);
	}

	@Override
	public void setField(String field) {
		mBindHandler.setField(field);
	}

	@Override
	public String getBindValue() {
		// toString takes a copy of the current Editable content, which is "" when the box is
		// empty.
		return getText().toString();
	}

	@Override
	public void setBindValue(String value) {
		setText(value);
	}

	@Override
	public BindableViewHandler getBindHandler() {
		return mBindHandler;
	}

	@Override
	public void setEmptyMsg(String msg) {
		mBindHandler.setNotEmptyMsg(msg);
	}
}
