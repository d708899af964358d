/*
 * A BrightDialog whose content frame holds a single message text view. Callers set the message
 * here and configure buttons and clicks through the inherited methods.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.widget.TextView;

import com.alrolix.supervise.gty.R;

/**
 * 消息提示对话框，默认显示“取消”和“确定”两个按钮。
 * 按钮的文字和可见性在 show() 之后也可修改。
 */
public class AlertDialog extends BrightDialog {
    private final TextView mMessageView;

    public AlertDialog(Context context) {
        super(context);
        // addContent returns the frame's last child, so the root of dialog_alert_views must be a
        // TextView for this cast to succeed.
        mMessageView = (TextView) addContent(R.layout.dialog_alert_views);
    }

    public AlertDialog(Context context, String message) {
        this(context);
        setMessage(message);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }
}
