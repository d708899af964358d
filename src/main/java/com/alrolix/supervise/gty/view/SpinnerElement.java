/*
 * Spinner that draws a label beside its selection and takes part in data binding. Items come from
 * bindAdapterData and optional bound values from setItemValues. When a placeholder is set, both
 * lists get an extra entry at index 0, so one position indexes both. setBindValue and getBindValue
 * match the bound values or, when there are none, the shown items, and the placeholder position
 * reads as empty. LabelDrawer adjusts the measured height in onMeasure and paints the label in
 * onDraw.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alrolix.supervise.gty.R;
import com.fenrito.android.platform.view.BindableViewHandler;
import com.fenrito.android.platform.view.IBindableView;
import com.fenrito.android.platform.view.LabelDrawer;

import java.util.ArrayList;
import java.util.List;

public class SpinnerElement extends Spinner implements IBindableView{

	/** 默认的文本颜色值 */
	private static final int DEFAULT_LABEL_COLOR = 0xFF666666;

	/** 组件数据绑定控制句柄 */
	private BindableViewHandler mBindHandler;
	/** 标题文本绘制工具 */
	private LabelDrawer mLabelDrawer = null;
	/** 下拉列表元素内容值，与<item>元素顺序对应 */
	private List<String> mItemValues = null;
	/** 下拉列表占位元素的显示值，非空表示有占位元素 */
	private String mPlaceholdItem = null;

	public SpinnerElement(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initWithAttributeSet(attrs);
	}

	private void initWithAttributeSet(AttributeSet attrs) {

		mBindHandler = new BindableViewHandler<SpinnerElement>(this);
		mBindHandler.initWithTypedArray(getResources(), attrs);

		// Resources.obtainAttributes reads only the values written in attrs, without theme or
		// style defaults. Missing values fall back to the defaults given here, such as 15 px text
		// and label weight -1.
		TypedArray a = getResources().obtainAttributes(attrs, R.styleable.SpinnerElement);
		String label = a.getString(R.styleable.SpinnerElement_el_label);
		int textSize = a.getDimensionPixelSize(R.styleable.SpinnerElement_el_text_size, 15);
		int labelTextColor = a.getColor(R.styleable.SpinnerElement_el_label_color, DEFAULT_LABEL_COLOR);
		int labelWeight = a.getInt(R.styleable.SpinnerElement_el_label_weight, -1);
		int labelPaddingLeft = (int) a.getDimension(R.styleable.SpinnerElement_el_label_padding_left, 0);
		int labelMarginRight = (int) a.getDimension(R.styleable.SpinnerElement_el_label_margin_right, 0);
		boolean isLabelAlignRight = a.getBoolean(R.styleable.SpinnerElement_el_label_align_right, false);
        mPlaceholdItem = a.getString(R.styleable.SpinnerElement_se_placeholder);
		a.recycle();

		if (!TextUtils.isEmpty(label)) {
			// A non-empty label gets a full-width colon appended, so "Name" is drawn as "Name：".
			label += "：";
		}
		mLabelDrawer = new LabelDrawer(label);
		mLabelDrawer.setLabelSize(textSize);
		mLabelDrawer.setLableTextColor(labelTextColor);
		mLabelDrawer.setLabelWeight(labelWeight);
		mLabelDrawer.setLabelPaddingLeft(labelPaddingLeft);
		mLabelDrawer.setLabelMarginRight(labelMarginRight);
		mLabelDrawer.setHorizontalAlignRight(isLabelAlignRight);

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
        if (!TextUtils.isEmpty(value)) {
            // An empty or null value leaves the current selection untouched. With alias values,
            // position i is compared with mItemValues.get(i), so that list must be at least as
            // long as the adapter.
            for (int i = 0; i < getAdapter().getCount(); i++) {
				Object item ;
				if (bindAliasValue()) {
					item = mItemValues.get(i);
				} else {
					item = getAdapter().getItem(i);
				}
                if (value.equals(item.toString())) {
                    setSelection(i, true);
                    break;
                }
            }
        }
    }

    @Override
    public String getBindValue() {
	    String value;
	    int position = getSelectedItemPosition();
	    // Position 0 is the placeholder when one exists, and INVALID_POSITION means nothing is
	    // selected; both read as an empty string.
	    if ((hasPlacehold() && position == 0) || position == INVALID_POSITION) {
	        value = "";
        } else {
        	String selectItem;
        	if (bindAliasValue()) {
        		selectItem = mItemValues.get(position);
			} else {
        		// Without alias values the shown item itself is the bound value, so the adapter
        		// must hold Strings.
        		selectItem = (String)getSelectedItem();
			}
        	value = selectItem != null ? selectItem.toString() : "";
        }
	    return value;
    }

	@Override
	public BindableViewHandler getBindHandler() {
		return mBindHandler;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The base measure runs first. LabelDrawer then returns the height to use, and the width
		// is kept.
		int height = mLabelDrawer.measureLabel(this, getMeasuredWidth(),
				getMeasuredHeight());
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	private boolean hasPlacehold() {
	    return !TextUtils.isEmpty(mPlaceholdItem);
    }

	public String getPlacehold() {
		return mPlaceholdItem;
	}

    public void bindAdapterData(List<String> data) {
        if (hasPlacehold()) {
            // Copies the list before inserting the placeholder, so the caller's list is not
            // modified; data [A, B] with placeholder P becomes [P, A, B].
            data = new ArrayList<>(data);
            data.add(0, mPlaceholdItem);
        }
	    ArrayAdapter adapter = new ArrayAdapter<String>(getContext(), R.layout.simple_textview, data);
        setAdapter(adapter);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mLabelDrawer.drawLabel(canvas);
	}

	/**
	 * 设置下拉列表项内容值
	 * @param values 列表值
	 */
	public void setItemValues(List<String> values) {
		// The copy gets an empty entry at index 0 when a placeholder exists, so [a, b] becomes
		// ["", a, b] and stays aligned with [P, A, B].
		mItemValues = new ArrayList<>(values);
		if (hasPlacehold()) {
			mItemValues.add(0, "");
		}
	}

	/**
	 * 是否启用下拉列表别名值
	 *
	 * @return true-有下拉列表值(即：别名)
	 */
	private boolean bindAliasValue() {
		return mItemValues != null && mItemValues.size() > 0;
	}
}
