/*
 * Reacts to connectivity change broadcasts. On each one it checks whether a mobile or Wi-Fi
 * network is connected, passes that to the shared mode holder from TraceProxy so the mode can
 * switch, and prints the resulting state. register creates, subscribes and returns a receiver.
 */
package com.alrolix.android.trace.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alrolix.android.trace.TraceProxy;
import com.alrolix.android.trace.util.StateUtils;

public class NetStateListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An active connection of any other type counts as disconnected.
        boolean connected = StateUtils.isNetworkOpened(context);
        ModeStateHolder mh = TraceProxy.getInstance().getModeHolder();
        mh.toggleConnect(connected);
        System.out.println("net_state@"+mh.getState().toString());
    }


    public static BroadcastReceiver register(Context host){

        BroadcastReceiver br = new NetStateListener();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        host.registerReceiver(br, filter);

        return br;
    }
}
