/*
 * Row whose content opens a list-selection dialog when clicked and shows the chosen items as
 * comma-joined text. A DataSource, created by reflection from rtv_data_source, feeds the dialog
 * and translates between bound and shown text. setBindValue passes the bound parts to getItems
 * before display, and getBindValue passes the shown parts to getItemValues. Without a data source,
 * both methods pass text through unchanged.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alrolix.supervise.gty.ListSelectDialog;
import com.alrolix.supervise.gty.R;
import com.fenrito.android.platform.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Description: 列表选择组件。
 * 自定义属性：{@code R.styleable.RichTextView}
 * <p/>
 */
public class RichListDialogView extends RichTextView {
    private ListSelectDialog selectDialog;

    private DataSource dataSource;

    public RichListDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        String dataSourceClass = attributes.getString(R.styleable.RichTextView_rtv_data_source);

        attributes.recycle();

        // The class named in rtv_data_source needs an accessible no-argument constructor. Any
        // failure is only printed, which leaves dataSource null.
        if (!TextUtils.isEmpty(dataSourceClass)) {
            try {
                dataSource = (DataSource) Class.forName(dataSourceClass).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        contentView.setOnClickListener(new ListSelectListener());
    }

    class ListSelectListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog is created on the first click and reused afterwards, so its finish
            // listener is registered only once.
            if (selectDialog == null) {
                selectDialog = new ListSelectDialog(dataSource);
                selectDialog.setOnSelectedFinishListener(new ListSelectDialog.OnSelectedFinishListener() {
                    @Override
                    public void selectedFinish(List<String> selectedItems) {
                        TextView textView = (TextView) contentView;
                        if (selectedItems != null) {
                            // Several items show as one comma-joined string, a single item shows
                            // as itself, and a null result clears the text.
                            if (selectedItems.size() > 1) {
                                textView.setText(StringUtils.joinStringItem(selectedItems, ","));
                            } else {
                                textView.setText(selectedItems.get(0));
                            }
                        } else {
                            textView.setText(null);
                        }
                    }
                });
            }

            selectDialog.show(getContext());
        }
    }

    @Override
    public void setBindValue(String value) {
        if (contentView instanceof TextView) {
            if (dataSource != null) {
                // Example: value "1,3" splits into [1, 3]; if getItems returns [A, C], the text
                // becomes "A,C". A null result shows the raw value.
                List<String> dicTxt = dataSource.getItems(Arrays.asList(value.split(",")));
                if (dicTxt != null) {
                    if (dicTxt.size() > 1) {
                        value = StringUtils.joinStringItem(dicTxt, ",");
                    } else {
                        value = dicTxt.get(0);
                    }
                }
            }
            ((TextView) contentView).setText(value);
        }
    }

    @Override
    public String getBindValue() {
        String value = "";
        if (contentView instanceof TextView) {
            value = ((TextView) contentView).getText().toString();
            if (dataSource != null) {
                // Reverse of setBindValue: shown text "A,C" splits into [A, C]; if getItemValues
                // returns [1, 3], the result is "1,3". A null result yields an empty string rather
                // than the shown text.
                List<String> dicValues = dataSource.getItemValues(Arrays.asList(value.split(",")));
                if (dicValues != null) {
                    if (dicValues.size() > 1) {
                        value = StringUtils.joinStringItem(dicValues, ",");
                    } else {
                        value = dicValues.get(0);
                    }
                } else {
                    value = "";
                }
            }
        }
        return value;
    }

    @Override
    public TextView getContentView() {
        return (TextView) contentView;
    }
}
