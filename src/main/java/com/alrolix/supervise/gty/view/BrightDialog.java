/*
 * A BaseDialog with a content frame and two buttons, laid out from dialog_bright_views. Callers
 * and subclasses fill the frame with addContent, adjust the buttons with setPositiveView and
 * setNegativeView, and register a listener. Both buttons route to onClick, which consults the
 * listener and dismisses the dialog unless the listener returns false.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;
import com.fenrito.android.platform.dialog.BaseDialog;

/**
 * 带内容框和“取消”“确定”两个按钮的对话框。内容由 {@link #addContent(int)} 放入内容框，
 * 按钮点击交给 {@link OnDialogViewClickListener}，其返回 true（或没有监听器）时关闭对话框。
 */
public class BrightDialog extends BaseDialog implements View.OnClickListener {
    private final ViewGroup mContentFrame;
    private final TextView mPositiveView;
    private final TextView mNegativeView;
    private OnDialogViewClickListener mViewClickListener;

    public BrightDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_bright_views);
        mContentFrame = (ViewGroup) findViewById(R.id.bright_dialog_content);
        mPositiveView = (TextView) findViewById(R.id.bright_dialog_positive);
        mNegativeView = (TextView) findViewById(R.id.bright_dialog_negative);
        // Both buttons share one click handler, which tells them apart by identity.
        mPositiveView.setOnClickListener(this);
        mNegativeView.setOnClickListener(this);
    }

    /**
     * 把布局填充到内容框
     *
     * @return 填充出的视图
     */
    public View addContent(int layoutRes) {
        // With attachToRoot set to true, inflate returns the frame rather than the new view, so
        // the new view is read back as the frame's last child. For a merge layout with several
        // children, only the last child is returned.
        inflater.inflate(layoutRes, mContentFrame, true);
        return mContentFrame.getChildAt(mContentFrame.getChildCount() - 1);
    }

    /**
     * 查找对话框中的视图
     */
    public View getView(int id) {
        return findViewById(id);
    }

    /**
     * 设置确定按钮，text 为 null 时保留原文字
     */
    public void setPositiveView(String text, boolean visible) {
        setButton(mPositiveView, text, visible);
    }

    /**
     * 设置取消按钮，text 为 null 时保留原文字
     */
    public void setNegativeView(String text, boolean visible) {
        setButton(mNegativeView, text, visible);
    }

    private void setButton(TextView button, String text, boolean visible) {
        if (text != null) button.setText(text);
        // GONE is used rather than INVISIBLE, so a hidden button frees its space.
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * @param listener 可为 null，此时按钮只关闭对话框
     */
    public void setOnDialogViewClickListener(OnDialogViewClickListener listener) {
        mViewClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes by default when no listener is set.
        boolean close = true;
        if (mViewClickListener != null) {
            // Any view other than the positive button counts as negative. A callback that returns
            // false keeps the dialog open, for example while input is being validated.
            close = v == mPositiveView ? mViewClickListener.onPositiveViewClick()
                    : mViewClickListener.onNegativeViewClick();
        }
        if (close) dismiss();
    }

    public interface OnDialogViewClickListener {
        /**
         * @return true 关闭对话框
         */
        boolean onNegativeViewClick();

        /**
         * @return true 关闭对话框
         */
        boolean onPositiveViewClick();
    }
}
