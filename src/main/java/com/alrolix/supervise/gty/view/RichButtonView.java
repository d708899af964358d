/*
 * Row with a label, an editable content field and an extra button. The parent constructors inflate
 * rich_text_button through the overridden inflateContentView and set up label, hint and edit
 * lines. This constructor then finds the button, captions it with rtv_button_text and lets callers
 * attach a click handler.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;

/**
 * <p>
 * Description: 按钮组件：组件内包含一个显示文本组件和按钮
 * 自定义属性：{@code R.styleable.RichTextView}
 * <p/>
 */

public class RichButtonView extends RichEditView {
    protected View button;

    public RichButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        String buttonText = attributes.getString(R.styleable.RichTextView_rtv_button_text);

        // 释放资源
        attributes.recycle();

        // The button is looked up only after super returns, because the layout is inflated inside
        // the base constructor. A button that is not a TextView keeps its own text.
        button = findViewAutoConvert(R.id.button);
        if (button instanceof TextView) {
            TextView textView = (TextView) button;
            textView.setText(buttonText);
        }
    }

    @Override
    protected void inflateContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rich_text_button, this);
    }

    /**
     * 添加按钮单击事件
     *
     * @param listener 监听器
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        // Without a view with id button in the layout, the listener is silently dropped.
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }
}
