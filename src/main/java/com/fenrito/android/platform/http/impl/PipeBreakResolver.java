/*
 * Handles an xUtils HttpException by showing a fixed network-error MessageDialog only when
 * isForeground() is true. resolve returns true either way, so the error counts as handled.
 */
package com.fenrito.android.platform.http.impl;

import android.content.Context;

import com.fenrito.android.platform.dialog.MessageDialog;

import org.xutils.ex.HttpException;

/**
 * 管道中断异常信息处理程序
 */
public class PipeBreakResolver extends AbsErroResolver<HttpException> {

    public PipeBreakResolver(Context context, Throwable ex) {
        super(context, ex);
    }

    @Override
    public boolean resolve() {
        if (isForeground()) {
            MessageDialog tipDialog = new MessageDialog(getContext(), "网络异常，请重连后再试");
            tipDialog.show();
        }
        return true;
    }
}
