/*
 * Shows a progress dialog while a WebView page loads. The dialog is built on the first page start
 * with the current message and the theme colour, shown on every page start and closed when a page
 * finishes. setTipMsg discards the dialog so the next start rebuilds it.
 */
package com.alrolix.supervise.gty.web;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrolix.supervise.gty.R;
import com.alrolix.supervise.gty.view.AmbiguousProgress;

public class ProgressWebClient extends WebViewClient {
    private Dialog mProgress = null;
    private String mProgressMsg = null;

    public ProgressWebClient() {

    }

    public ProgressWebClient(String progressMsg) {
        mProgressMsg = progressMsg;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mProgress == null) {
            // 创建进度弹出对话框,并显示
            mProgress = new AmbiguousProgress(view.getContext()).setStickColor(view.getContext().getResources().getColor(R.color.theme_color)).
                    setMessage(mProgressMsg).build(160, 100);
        }
        // Reached on every page start, so the same dialog instance is shown again for each load
        // until setTipMsg drops it.
        mProgress.show();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // 加载结束后,关闭进度弹出对话框
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    public void setTipMsg(String msg) {
        mProgressMsg = msg;
        // Dropping the dialog (closed first, if a page is still loading) makes the next page start
        // build a new one with this message.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = null;
    }
}
