/*
 * Base class for input pop-ups anchored at the bottom of the screen. The constructor builds the
 * content frame and the button bar. Subclasses supply the input view and getContent, and may push
 * live text to mContentChangeListener. Either button reports to the confirm listener, confirm with
 * getContent() and clear with clearContent(), and the window is then always dismissed.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alrolix.supervise.gty.R;

/**
 * 屏幕底部弹出的输入窗口：上方“清空”“确定”按钮栏，下方为子类提供的输入视图。
 * 子类在自己的构造方法中调用 {@code addInflateView(onCreateInflateView())}；点击窗口外部关闭窗口。
 *
 * @param <T> 输入内容的类型
 */
public abstract class InputPopWindow<T> extends PopupWindow implements View.OnClickListener {
    /**
     * PopupWindow does not expose its context, so it is kept here for subclasses through
     * getContext.
     */
    private final Context mContext;
    private final ViewGroup mContentFrame;
    /** 输入内容实时变化的监听器，由子类调用 */
    protected OnContentChangeListener mContentChangeListener;
    private OnConfirmClickListener<T> mConfirmClickListener;

    public InputPopWindow(Context context) {
        super(context);
        mContext = context;
        // Inflated without a parent, because the window itself becomes the container.
        View root = LayoutInflater.from(context).inflate(R.layout.pop_input_window_views, null);
        mContentFrame = (ViewGroup) root.findViewById(R.id.input_pop_content);
        root.findViewById(R.id.input_pop_clear).setOnClickListener(this);
        root.findViewById(R.id.input_pop_confirm).setOnClickListener(this);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets views inside the window take keyboard input. With outside touches
        // enabled, a tap outside the window dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 把输入视图放入窗口
     */
    public void addInflateView(View view) {
        // Views are appended, so calling this twice stacks two input views.
        mContentFrame.addView(view);
    }

    /**
     * @return 窗口中的输入视图
     */
    public abstract View onCreateInflateView();

    /**
     * @return 当前输入的内容
     */
    public abstract T getContent();

    public void setOnContentChangeListener(OnContentChangeListener listener) {
        mContentChangeListener = listener;
    }

    public OnConfirmClickListener<?> getConfirmClickListener() {
        return mConfirmClickListener;
    }

    /**
     * @param listener 其内容类型须与本窗口的 T 一致（或为 Object）
     */
    @SuppressWarnings("unchecked")
    public void setConfirmClickListener(OnConfirmClickListener<?> listener) {
        // The cast is erased at runtime, so a listener of the wrong type fails only when
        // onConfirmClick receives the content.
        mConfirmClickListener = (OnConfirmClickListener<T>) listener;
    }

    @Override
    public void onClick(View v) {
        if (mConfirmClickListener != null) {
            // Only the confirm id is checked. The clear button, and any other view using this
            // handler, counts as clear.
            if (v.getId() == R.id.input_pop_confirm) {
                mConfirmClickListener.onConfirmClick(getContent());
            } else {
                mConfirmClickListener.clearContent();
            }
        }
        // The window is dismissed even when no listener is set.
        dismiss();
    }

    public interface OnContentChangeListener {
        void onContentChange(String content);
    }

    public interface OnConfirmClickListener<T> {
        void onConfirmClick(T content);

        void clearContent();
    }
}
