/*
 * Reacts to location-provider change broadcasts. On each one it reads whether GPS is enabled and
 * feeds that into the mode holder taken from TraceProxy's singleton, so the current mode can
 * switch, then prints the resulting state. register builds an instance, subscribes it to
 * PROVIDERS_CHANGED and returns it to the caller.
 */
package com.alrolix.android.trace.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alrolix.android.trace.TraceProxy;
import com.alrolix.android.trace.util.StateUtils;

public class GpsStateListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean opened = StateUtils.isGpsOpened(context);
        ModeStateHolder mh = TraceProxy.getInstance().getModeHolder();
        // The current mode decides the next one, using its own network flag.
        mh.toggleGps(opened);
        System.out.println("gps_state@"+mh.getState().toString());
    }

    public static BroadcastReceiver register(Context host){

        BroadcastReceiver br = new GpsStateListener();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.location.PROVIDERS_CHANGED");
        host.registerReceiver(br, filter);

        return br;
    }

}
