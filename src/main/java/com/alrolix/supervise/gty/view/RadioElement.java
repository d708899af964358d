/*
 * A two-choice radio group with a drawn label that binds its selection to a JSON field through a
 * BindableViewHandler. The attribute constructor reads the choice texts, optional alias values and
 * label styling, and addChild then creates one button per choice, with ids 1 and 2. On each check
 * change every button updates its optional comment view, and the checked one notifies the
 * IOnCheckChangeListener. RadioBindHandler sends bindValue to setRadioBindValue, which selects the
 * button with a matching value. It sends appendValue to appendRadioValue, which writes the
 * selected value and returns the empty message when nothing is selected.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.alrolix.supervise.gty.R;
import com.fenrito.android.platform.util.JsonUtils;
import com.fenrito.android.platform.view.AutoLineFeedRadioGroup;
import com.fenrito.android.platform.view.BindableViewHandler;
import com.fenrito.android.platform.view.IBindableView;
import com.fenrito.android.platform.view.LabelDrawer;

import org.json.JSONObject;

/**
 * <p>
 * Description: 单选组合控件
 * </p>
 * 
 */
public class RadioElement extends AutoLineFeedRadioGroup implements IBindableView,
		AutoLineFeedRadioGroup.OnCheckedChangeListener {
	/**
	 * 标签画笔
	 */
	private LabelDrawer mLabelDrawer = null;
	/**
	 * Display texts of the two buttons, read from attributes.
	 */
	private String mPositiveText = null;
	private String mNegativeText = null;
	/**
	 * Optional alias values, used as button values only when both are non-empty.
	 */
	private String mPositiveValue = null;
	private String mNegativeValue = null;
	private static final int DEFAULT_LABEL_COLOR = 0xFF666666;

	private BindableViewHandler mBindHandler;
	private IOnCheckChangeListener mChangeListener = null;

	/**
	 * Forwards the handler's bind and collect calls to this group's radio-specific methods.
	 */
	class RadioBindHandler extends BindableViewHandler {
		public RadioBindHandler(RadioElement hostView) {
			super(hostView);
		}

		@Override
		public void bindValue(JSONObject data, boolean enable) {
			// Selects a button before applying the enabled state, which then covers all children.
			RadioElement.this.setRadioBindValue(data);
			RadioElement.this.setEnabled(enable);
		}

		@Override
		public String appendValue(JSONObject data) {
			return RadioElement.this.appendRadioValue(data);
		}
	}

	/**
	 * This constructor adds no buttons and sets no background; after addChild, both buttons would
	 * have null texts.
	 */
	public RadioElement(Context context) {
		super(context);
		mLabelDrawer = new LabelDrawer();
		mBindHandler = new RadioBindHandler(this);
		setOnCheckedChangeListener(this);
	}

	public RadioElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes must be read before addChild, because the buttons use the texts, aliases and
		// label size set there.
		this.initWithAttributeSet(attrs);
		this.addChild();
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * 读取布局属性，初始化标签和绑定处理器
	 * 
	 * @param attrs
	 */
	private void initWithAttributeSet(AttributeSet attrs) {
		mBindHandler = new RadioBindHandler(this);
		mBindHandler.initWithTypedArray(getResources(), attrs);
		// Resources.obtainAttributes does not resolve theme or style values.
		final TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.RadioElement);
		mPositiveText = ta.getString(R.styleable.RadioElement_re_positive_text);
		mNegativeText = ta.getString(R.styleable.RadioElement_re_negative_text);
		mPositiveValue = ta.getString(R.styleable.RadioElement_re_positive_value);
		mNegativeValue = ta.getString(R.styleable.RadioElement_re_negative_value);

		final String labelText = ta.getString(R.styleable.RadioElement_el_label);
		// Default of 15 px; this size also becomes the button text size in addChild.
		final int textSize = ta.getDimensionPixelSize(R.styleable.RadioElement_el_text_size, 15);
		final int labelTextColor = ta.getColor(R.styleable.RadioElement_el_label_color, DEFAULT_LABEL_COLOR);
		final int labelWeight = ta.getInt(R.styleable.RadioElement_el_label_weight, -1);
		final int labelPaddingLeft = (int) ta.getDimension(R.styleable.RadioElement_el_label_padding_left, 0);
		final int labelMarginRight = (int) ta.getDimension(R.styleable.RadioElement_el_label_margin_right, 0);
		final boolean isLabelAlignRight = ta.getBoolean(R.styleable.RadioElement_el_label_align_right,
				false);
		ta.recycle();

		String text = labelText;
		if (!TextUtils.isEmpty(labelText)) {
			text = labelText.concat("：");
		}

		mLabelDrawer = new LabelDrawer(text);
		mLabelDrawer.setLabelSize(textSize);
		mLabelDrawer.setLableTextColor(labelTextColor);
		mLabelDrawer.setLabelWeight(labelWeight);
		mLabelDrawer.setLabelPaddingLeft(labelPaddingLeft);
		mLabelDrawer.setLabelMarginRight(labelMarginRight);
		mLabelDrawer.setHorizontalAlignRight(isLabelAlignRight);
		this.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int height = mLabelDrawer.measureLabel(this, getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mLabelDrawer.drawLabel(canvas);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Also applies the state to every direct child, so each radio button is enabled or
		// disabled with the group.
		super.setEnabled(enabled);
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			child.setEnabled(enabled);
		}
	}

	/**
	 * 添加正、反两个单选按钮
	 */
	public void addChild() {
		// Always two entries, positive first and negative second.
		String[] items = { this.mPositiveText, this.mNegativeText };
		String[] values = { this.mPositiveValue, this.mNegativeValue };
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				// 给每一个单选按钮设置ID
				RadioElementBtn btn = new RadioElementBtn(getContext());
				// Ids start at 1, so getCheckedRadioButtonId returning -1 always means that no
				// button is checked.
				btn.setId(i + 1);
				btn.setText(items[i]);
				// For example, texts A/B with aliases x/y give values x/y; if either alias is
				// empty, the values are A/B.
				btn.setValue(bindAliasValue() ? values[i] : items[i]);
				// Uses pixels because the label text size is held in pixels.
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLabelDrawer.getLabelTextSize());
				// 描绘完单选按钮后，将其添加到AutoLineFeedRadioGroup中
				addView(btn);
			}
		}
	}

	/**
	 * RadioElement里面每一个Radio按钮,对应的事件处理
	 */
	@Override
	public void onCheckedChanged(AutoLineFeedRadioGroup group, int checkedId) {
		// Every button is notified, so the unchecked ones also hide their comment views.
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child instanceof RadioElementBtn) {
				((RadioElementBtn) child).onCheckChanged();
			}
		}
	}

	/**
	 * 单选按钮，可关联一个备注输入框
	 */
	class RadioElementBtn extends AppCompatRadioButton {
		/**
		 * Optional view shown only while this button is checked; getComment and getCommentView
		 * treat it as an EditText.
		 */
		private View commentView;
		private String value;

		public RadioElementBtn(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public RadioElementBtn(Context context) {
			super(context);
		}

		public void setCommentView(View v) {
			this.commentView = v;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public EditText getCommentView() {
			return (EditText) this.commentView;
		}

		public String getValue() {
			return this.value;
		}

		public String getComment() {
			// Returns the text only while the comment view is shown, and otherwise "".
			if (commentView != null && commentView.isShown()) {
				return ((EditText) commentView).getText().toString();
			}

			return "";
		}

		void onCheckChanged() {
			if (this.commentView != null) {
				this.commentView.setVisibility(isChecked() ? View.VISIBLE : View.GONE);
			}

			// Only the newly checked button calls the listener, so each change gives one callback.
			if (this.isChecked() && mChangeListener != null) {
				mChangeListener.onCheck(this);
			}
		}
	}

	@Override
	public void setField(String field) {
		mBindHandler.setField(field);
	}

	@Override
	public void setEmptyMsg(String notEmptyTipMsg) {
		mBindHandler.setNotEmptyMsg(notEmptyTipMsg);
	}

	@Override
	public void setBindValue(String value) {
	}

	@Override
	public String getBindValue() {
		return null;
	}

	/**
	 * 根据绑定字段的值选中对应的单选按钮
	 */
	public void setRadioBindValue(JSONObject data) {
		// org.json's optString returns "" for a missing field, and the empty case leaves the
		// current selection unchanged.
		String radioValue = data.optString(mBindHandler.getField());
		if (!TextUtils.isEmpty(radioValue)) {
			for (int i = 0; i < this.getChildCount(); i++) {
				final View child = this.getChildAt(i);
				// Compares against the stored value, meaning the alias when aliases are bound and
				// the text otherwise.
				if (child instanceof RadioElementBtn
						&& ((RadioElementBtn) child).getValue().equals(radioValue)) {
					((RadioElementBtn) child).setChecked(true);
				}
			}
		}
	}

	public String appendRadioValue(JSONObject data) {
		String tipMsg = "";
		// -1 means that no button is checked, in which case nothing is written to data.
		int checkId = this.getCheckedRadioButtonId();
		String value = "";
		if (checkId != -1) {
			RadioElementBtn view = (RadioElementBtn) this.findViewById(checkId);
			value = view.getValue();
			JsonUtils.put(data, mBindHandler.getField(), value);
		}

		// An empty value, whether from no selection or from a checked button with an empty value,
		// returns the configured empty message; "" means either valid or no message configured.
		if (TextUtils.isEmpty(value)) {
			// 必须选择
			if (TextUtils.isEmpty(mBindHandler.getEmptyMsg())) {
				tipMsg = "";
			}
			else {
				tipMsg = mBindHandler.getEmptyMsg();
			}
		}

		return tipMsg;
	}

	/**
	 * 是否绑定别名值
	 * 
	 * @return 当别名均有值时返回true，否则为false
	 */
	private boolean bindAliasValue() {
		// Both aliases must be non-empty; with only one set, both buttons fall back to their
		// texts.
		return !TextUtils.isEmpty(mPositiveValue) && !TextUtils.isEmpty(mNegativeValue);
	}

	@Override
	public BindableViewHandler getBindHandler() {
		return mBindHandler;
	}

	/**
	 * 事件处理接口
	 */
	public interface IOnCheckChangeListener {
		/**
		 * Receives the RadioElementBtn that has just become checked.
		 */
		void onCheck(View v);
	}

	/**
	 * 设置事件处理监听器
	 * 
	 * @param l 事件监听器
	 */
	public void setChangeListener(IOnCheckChangeListener l) {
		this.mChangeListener = l;
	}
}
