package com.fenrito.android.platform.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrito.android.platform.R;

/**
 * A message under the title "提示". With no button set it offers one "确定" button that closes it;
 * each button runs its handler and then closes the dialog.
 */
public class MessageDialog extends BaseDialog {

    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public MessageDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.dialog_message_http);
        titleView = (TextView) findViewById(R.id.message_http_title);
        ((TextView) findViewById(R.id.message_http_text)).setText(message);
        mPositiveButton = (Button) findViewById(R.id.message_http_positive);
        mNegativeButton = (Button) findViewById(R.id.message_http_negative);
        mPositiveButton.setOnClickListener(mListener);
        mNegativeButton.setOnClickListener(mListener);
    }

    public MessageDialog setPositiveButton(String text, OnDialogButtonClickListener listener) {
        return setButton(mPositiveButton, text, listener);
    }

    public MessageDialog setNegativeButton(String text, OnDialogButtonClickListener listener) {
        return setButton(mNegativeButton, text, listener);
    }

    private MessageDialog setButton(Button button, String text, OnDialogButtonClickListener listener) {
        button.setText(text);
        // BaseDialog's shared click listener runs the handler kept in the tag.
        button.setTag(listener);
        button.setVisibility(View.VISIBLE);
        return this;
    }
}
