package com.alrolix.android.trace;

import android.content.Context;

import com.alrolix.android.trace.state.GpsStateListener;
import com.alrolix.android.trace.state.ModeStateHolder;
import com.alrolix.android.trace.state.NetStateListener;

/**
 * Owns the application context and the location mode state of the trace package.
 */
public class TraceProxy {

    private static final TraceProxy INSTANCE = new TraceProxy();

    private Context mContext;
    private ModeStateHolder mModeHolder;

    public static TraceProxy getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        // The context comes first: the holder's initial state reads the device through it.
        mContext = context.getApplicationContext();
        mModeHolder = new ModeStateHolder();
        // The holder exists before the receivers, whose first (sticky) broadcast uses it.
        GpsStateListener.register(mContext);
        NetStateListener.register(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public ModeStateHolder getModeHolder() {
        return mModeHolder;
    }
}
