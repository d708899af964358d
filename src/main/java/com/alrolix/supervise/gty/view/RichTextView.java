/*
 * Base labeled row for the other Rich views: a FrameLayout that reads label, hint, bind field and
 * not-empty message from R.styleable.RichTextView, inflates its layout and exposes the content
 * text through IBindableView. Subclasses swap the layout by overriding inflateContentView, which
 * runs inside this constructor before initViews looks up tv_label and tv_content. They override
 * the bind methods when the content is not plain text. A BindableViewHandler holds the field name
 * and empty message used for data binding.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.fenrito.android.platform.view.BindableViewHandler;
import com.fenrito.android.platform.view.IBindableView;

/**
 * 此类提供富文本普通显示组件
 * 自定义属性{@code R.styleable.RichTextView}
 */

public class RichTextView extends FrameLayout implements IBindableView {

    protected TextView labelView;
    protected View contentView;

    /**
     * 此组件辅助数据绑定
     */
    protected BindableViewHandler viewHandler;

    public RichTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        String dbField = attributes.getString(R.styleable.RichTextView_rtv_bind_name);
        String notEmptyMsg = attributes.getString(R.styleable.RichTextView_rtv_not_empty_msg);
        String hint = attributes.getString(R.styleable.RichTextView_rtv_hint);
        String label = attributes.getString(R.styleable.RichTextView_rtv_label);

        // 释放资源
        attributes.recycle();

        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initializers and constructor body. Overrides must not depend on them.
        inflateContentView();
        initViews(label, hint);

        viewHandler = new BindableViewHandler<>(this);
        viewHandler.setField(dbField);
        viewHandler.setNotEmptyMsg(notEmptyMsg);
    }

    /**
     * Unchecked cast: the type comes from the assignment target, and a mismatch surfaces as a
     * ClassCastException at the caller, not here.
     */
    protected <E extends View> E findViewAutoConvert(int resId) {
        return (E) findViewById(resId);
    }

    protected void inflateContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rich_text_normal, this);
    }

    /**
     * 初始化布局的视图
     *
     * @param label 标题
     * @param hint  提示文字
     */
    protected void initViews(String label, String hint) {
        labelView = findViewAutoConvert(R.id.tv_label);
        contentView = findViewAutoConvert(R.id.tv_content);
        labelView.setText(label);
        if (contentView instanceof TextView) {
            ((TextView) contentView).setHint(hint);
        }
    }

    @Override
    public void setField(String field) {
        viewHandler.setField(field);
    }

    @Override
    public void setEmptyMsg(String notEmptyTipMsg) {
        viewHandler.setNotEmptyMsg(notEmptyTipMsg);
    }

    @Override
    public void setBindValue(String value) {
        if (contentView instanceof TextView) {
            ((TextView) contentView).setText(value);
        }
    }

    @Override
    public String getBindValue() {
        String value = "";
        // Non-text content yields an empty string unless a subclass overrides this method.
        if (contentView instanceof TextView) {
            value = ((TextView) contentView).getText().toString();
        }
        return value;
    }

    @Override
    public BindableViewHandler getBindHandler() {
        return viewHandler;
    }

    /**
     * 获取内容显示组件
     */
    public View getContentView() {
        return contentView;
    }
}
