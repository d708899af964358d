/*
 * Variant of the base row whose content is an EditText. The overridden inflateContentView loads
 * rich_text_edit during the base constructor, and this constructor then applies rtv_edit_lines as
 * the minimum line count.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.alrolix.supervise.gty.R;

/**
 * 此类提供富文本编辑组件{@link EditText}
 * 自定义属性{@code R.styleable.RichTextView}
 */

public class RichEditView extends RichTextView {

    public RichEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
        // A missing attribute yields 0 minimum lines. The cast below requires tv_content in the
        // inflated layout, including layouts of subclasses, to be an EditText.
        int editLines = attributes.getInteger(R.styleable.RichTextView_rtv_edit_lines, 0);

        // 释放资源
        attributes.recycle();

        ((EditText) contentView).setMinLines(editLines);
    }

    @Override
    protected void inflateContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.rich_text_edit, this);
    }

    @Override
    public EditText getContentView() {
        return (EditText) contentView;
    }
}
