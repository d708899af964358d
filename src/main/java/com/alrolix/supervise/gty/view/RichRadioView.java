/*
 * Row whose content is a RadioGroup filled with one RadioButton per DataSource item, each tagged
 * with that item's value. When a check changes, the view named by rtv_radio_relevant is shown if
 * the first button is checked and hidden otherwise. The first button's state is then passed to
 * listeners added through addOnCheckedChangeListener. The bound value is the checked button's
 * value, matched by position between the group's RadioButtons and the data source.
 */
package com.alrolix.supervise.gty.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alrolix.supervise.gty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类提供富文本单选组件
 * 自定义属性{@code R.styleable.RichTextView}
 */

public class RichRadioView extends RichTextView {

    /**
     * Built by reflection from rtv_data_source. It stays null if the name is missing or loading
     * fails, and then no buttons are created.
     */
    private DataSource dataSource;

    /**
     * Button for item 0. Its checked state alone decides the related view's visibility and the
     * flag sent to listeners.
     */
    private RadioButton firstButton;

    private List<CompoundButton.OnCheckedChangeListener> onCheckedChangeListenerList = new ArrayList<>();

    public RichRadioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        String dataSourceClass = attributes.getString(R.styleable.RichTextView_rtv_data_source);
        int radioRelevant = attributes.getResourceId(R.styleable.RichTextView_rtv_radio_relevant, 0);

        // 释放资源
        attributes.recycle();

        if (!TextUtils.isEmpty(dataSourceClass)) {
            try {
                dataSource = (DataSource) Class.forName(dataSourceClass).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Replaces whatever the base initViews stored from tv_content, so the later casts and
        // binding work on the RadioGroup.
        contentView = findViewAutoConvert(R.id.radio_content);
        ((RadioGroup) contentView).setOnCheckedChangeListener(new OnCheckedChangeListenerImpl(radioRelevant));
        if (dataSource != null) {
            List<String> items = dataSource.getItems();

            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    RadioButton button = new RadioButton(context);
                    button.setText(items.get(i));
                    button.setTag(dataSource.getItemValue(i));
                    ((RadioGroup) contentView).addView(button);

                    if (i == 0) {
                        firstButton = button;
                    }

                }
            }
        }

    }

    class OnCheckedChangeListenerImpl implements RadioGroup.OnCheckedChangeListener {
        private final int resId;

        OnCheckedChangeListenerImpl(int resId) {
            this.resId = resId;
        }

        // 沿父视图逐级向上查找关联视图
        private View findView(View v) {
            // Each step searches the whole subtree of the next ancestor, so the nearest ancestor
            // containing the id wins. The walk returns null once a parent is no longer a
            // ViewGroup.
            if (v.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                View relevant = viewGroup.findViewById(resId);
                if (relevant != null) {
                    return relevant;
                } else {
                    return findView(viewGroup);
                }
            }

            return null;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            View relevant = null;

            // Inside an Activity the search covers the whole window; otherwise it climbs from the
            // group through its ancestors.
            if (group.getContext() instanceof Activity) {
                Activity activity = (Activity) group.getContext();
                relevant = activity.findViewById(resId);
            } else {
                relevant = findView(group);
            }
            if (relevant != null) {
                if (firstButton.isChecked()) {
                    relevant.setVisibility(View.VISIBLE);
                } else {
                    relevant.setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < onCheckedChangeListenerList.size(); i++) {
                // Listeners receive a null button and the first button's checked state, not the id
                // that changed.
                onCheckedChangeListenerList.get(i).onCheckedChanged(null, firstButton.isChecked());
            }

        }
    }

    @Override
    protected void inflateContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rich_text_radio, this);
    }

    @Override
    public void setBindValue(String value) {
        RadioGroup radioGroup = ((RadioGroup) contentView);
        // j counts only RadioButton children, so the n-th button is compared with getItemValue(n).
        // Example: with values [1, 2] and value "2", the second button is checked and the first
        // unchecked.
        for (int i = 0, j = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                radioButton.setChecked(dataSource.getItemValue(j++).equals(value));
            }
        }
    }

    @Override
    public String getBindValue() {
        RadioGroup radioGroup = ((RadioGroup) contentView);
        for (int i = 0, j = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                if (radioButton.isChecked()) {
                    // Returns the value of the first checked button by the same position rule.
                    // With nothing checked, the result is an empty string.
                    return dataSource.getItemValue(j);
                } else {
                    j++;
                }
            }
        }

        return "";
    }

    @Override
    public RadioGroup getContentView() {
        return (RadioGroup) contentView;
    }

    public void addOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Null and already-added listeners are ignored, so each listener is called once per
        // change.
        if (listener != null && !onCheckedChangeListenerList.contains(listener)) {
            onCheckedChangeListenerList.add(listener);
        }
    }
}
