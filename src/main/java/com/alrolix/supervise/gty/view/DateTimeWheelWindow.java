/*
 * An InputPopWindow whose input view is a DateTimePicker. Its content is the picker's formatted
 * string, and every picker change is forwarded to the content-change listener.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.view.View;

import com.fenrito.android.platform.view.DateTimePicker;

/**
 * 日期时间滚轮输入窗口。selectType：0 日期时间（yyyy-MM-dd HH:mm），1 日期（yyyy-MM-dd），2 时间（HH:mm）。
 */
public class DateTimeWheelWindow extends InputPopWindow<String> {
    private final DateTimePicker.PickType mPickType;
    private DateTimePicker mPicker;

    public DateTimeWheelWindow(Context context, int selectType) {
        super(context);
        // 1 selects date only, 2 selects time only, and any other value, 0 included, selects date
        // and time.
        mPickType = selectType == 1 ? DateTimePicker.PickType.DATE
                : selectType == 2 ? DateTimePicker.PickType.TIME : DateTimePicker.PickType.DATE_TIME;
        // This call comes after mPickType is assigned because onCreateInflateView reads that
        // field, and the base constructor runs too early for it.
        addInflateView(onCreateInflateView());
    }

    @Override
    public View onCreateInflateView() {
        mPicker = new DateTimePicker(getContext(), mPickType);
        mPicker.setOnCalenderChangeListener(new DateTimePicker.OnCalenderChangeListener() {
            @Override
            public void onCalenderChange(String result) {
                if (mContentChangeListener != null) mContentChangeListener.onContentChange(result);
            }
        });
        return mPicker;
    }

    @Override
    public String getContent() {
        // This works only after the constructor has created the picker.
        return mPicker.getFormatValue();
    }
}
