package com.fenrito.android.platform.http;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenrito.android.platform.dialog.CustomProgressDialog;

import org.xutils.x;

import java.io.File;

/**
 * Runs one HTTP request on a background thread and delivers its callbacks on the main thread.
 * With a context and a tip message it shows a progress dialog while the request runs (only when
 * the call asks for one); with a context the default ResponseProcessor.onError also tells the
 * user about connection failures. Call it from the main thread.
 */
public class HttpTask {

    private final Context mContext;
    private final String mTipMsg;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** No dialog and no error UI. */
    public HttpTask() {
        this(null, null);
    }

    /** Error UI on this context, no progress dialog. */
    public HttpTask(Context context) {
        this(context, null);
    }

    /**
     * @param tipMsg the progress dialog's text; null or empty shows no dialog
     */
    public HttpTask(Context context, String tipMsg) {
        mContext = context;
        mTipMsg = tipMsg;
    }

    /** POST, showing the progress dialog. */
    public <T> void executePost(ParamsWrapper params, ResponseProcessor<T> processor) {
        executePost(params, true, processor);
    }

    public <T> void executePost(ParamsWrapper params, boolean showDialog, ResponseProcessor<T> processor) {
        execute(true, params, showDialog, processor);
    }

    public <T> void executeGet(ParamsWrapper params, boolean showDialog, ResponseProcessor<T> processor) {
        execute(false, params, showDialog, processor);
    }

    private <T> void execute(final boolean post, final ParamsWrapper params, boolean showDialog,
            final ResponseProcessor<T> processor) {
        final Dialog dialog = showDialog(showDialog);
        processor.attach(mContext, dialog);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Request() {
            @Override
            Object send() throws Throwable {
                return post ? x.http().postSync(params, String.class) : x.http().getSync(params, String.class);
            }

            @Override
            void deliver(Object outcome) {
                if (outcome instanceof Throwable) {
                    processor.onError((Throwable) outcome, false);
                } else {
                    processor.onSuccess((String) outcome);
                }
                processor.onFinished();
                dismiss(dialog);
            }
        });
    }

    /**
     * GETs the file to savePath, creating its folders, with the progress dialog shown. A failure
     * goes to onDownloadFailure only, with no other UI.
     */
    public void downloadFile(String savePath, final ParamsWrapper params, final DownloadResponseProcessor processor) {
        final Dialog dialog = showDialog(true);
        params.setSaveFilePath(savePath);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Request() {
            @Override
            Object send() throws Throwable {
                return x.http().getSync(params, File.class);
            }

            @Override
            void deliver(Object outcome) {
                dismiss(dialog);
                if (outcome instanceof Throwable) {
                    processor.onDownloadFailure((Throwable) outcome);
                } else {
                    processor.onDownloadSuccess((File) outcome);
                }
            }
        });
    }

    /** Sends on the background thread, then delivers the result or the Throwable on the main thread. */
    private abstract class Request implements Runnable {

        abstract Object send() throws Throwable;

        abstract void deliver(Object outcome);

        @Override
        public void run() {
            Object result;
            try {
                result = send();
            } catch (Throwable ex) {
                result = ex;
            }
            final Object outcome = result;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(outcome);
                }
            });
        }
    }

    /** Shows and returns a progress dialog when asked and a context and tip message are set, else null. */
    private Dialog showDialog(boolean showDialog) {
        if (!showDialog || mContext == null || TextUtils.isEmpty(mTipMsg)) {
            return null;
        }
        Dialog dialog = new CustomProgressDialog(mContext, mTipMsg);
        dialog.show();
        return dialog;
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
