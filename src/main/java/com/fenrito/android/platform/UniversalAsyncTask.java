package com.fenrito.android.platform;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrito.android.platform.dialog.CustomProgressDialog;

/**
 * AsyncTask that shows a progress dialog while it runs when given a context and a non-empty tip
 * message. Subclasses that override onPostExecute call super.onPostExecute to dismiss it. The
 * params and the result (null included) are passed on unchanged.
 */
public abstract class UniversalAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context mContext;
    private final String mTipMsg;
    private CustomProgressDialog mDialog;

    /** No dialog. */
    public UniversalAsyncTask(Context context) {
        this(context, null);
    }

    /**
     * @param tipMsg the dialog's text; null or empty shows no dialog
     */
    public UniversalAsyncTask(Context context, String tipMsg) {
        mContext = context;
        mTipMsg = tipMsg;
    }

    @Override
    protected void onPreExecute() {
        if (mContext != null && !TextUtils.isEmpty(mTipMsg)) {
            mDialog = new CustomProgressDialog(mContext, mTipMsg);
            mDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
