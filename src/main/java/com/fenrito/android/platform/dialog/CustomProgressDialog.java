package com.fenrito.android.platform.dialog;

import android.content.Context;
import android.widget.TextView;

import com.fenrito.android.platform.R;

/**
 * Modal wait dialog: an indeterminate spinner beside the tip message.
 */
public class CustomProgressDialog extends BaseDialog {

    public CustomProgressDialog(Context context, String tipMsg) {
        super(context);
        setContentView(R.layout.dialog_progress_http);
        ((TextView) findViewById(R.id.progress_http_msg)).setText(tipMsg);
    }
}
