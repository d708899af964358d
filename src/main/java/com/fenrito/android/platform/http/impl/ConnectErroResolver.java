/*
 * Handles a ConnectException by showing a MessageDialog only while isForeground() is true. If
 * NetworkUtils reports the network open, the dialog shows a plain service-unavailable message.
 * Otherwise it shows a network-off message with a button that opens the data roaming settings
 * screen and a cancel button. resolve returns true whether or not a dialog was shown.
 */
package com.fenrito.android.platform.http.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fenrito.android.platform.dialog.BaseDialog;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.util.NetworkUtils;

import java.net.ConnectException;

/**
 * 网络异常处理
 */
public class ConnectErroResolver extends AbsErroResolver<ConnectException>{

    private final String MSG_DISCONNECT = "检测到您的网络未打开";
    private final String MSG_UNAVAILABLE = "服务不可用，请稍后再试";
    
    public ConnectErroResolver(Context context, Throwable ex) {
        super(context, ex);
    }

    @Override
    public boolean resolve() {
        if (isForeground()) {
            MessageDialog tipDialog;
            // With the network already open there is nothing to switch on, so no settings button
            // is offered.
            if (NetworkUtils.isNetworkOpened(getContext())) {
                tipDialog = new MessageDialog(getContext(),MSG_UNAVAILABLE);
            }else{
                tipDialog = new MessageDialog(getContext(),MSG_DISCONNECT)
                .setPositiveButton("打开网络", new BaseDialog.OnDialogButtonClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View view) {
                        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);  
                        getContext().startActivity(intent);    
                    }
                })
                .setNegativeButton("取消", new BaseDialog.OnDialogButtonClickListener() {

                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                });
            }
            tipDialog.show();
        }
        return true;
    }
}
