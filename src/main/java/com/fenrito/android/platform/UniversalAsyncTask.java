package com.fenrito.android.platform;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrito.android.platform.dialog.CustomProgressDialog;

/**
 * AsyncTask that shows a progress dialog while it runs when given an activity (a dialog cannot
 * be shown on the application context, e.g. SystemConfig.sync's) and a non-empty tip message.
 * Subclasses that override onPostExecute call super.onPostExecute to dismiss it. The params
 * and the result (null included) are passed on unchanged.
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
     * @param tipMsg the dialog's text; null or empty shows no dialog, nor does a non-activity context
     */
    public UniversalAsyncTask(Context context, String tipMsg) {
        mContext = context;
        mTipMsg = tipMsg;
    }

    @Override
    protected void onPreExecute() {
        if (mContext instanceof Activity && !TextUtils.isEmpty(mTipMsg)) {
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
