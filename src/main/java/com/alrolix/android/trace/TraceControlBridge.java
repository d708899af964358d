/*
 * Lets an activity drive TraceService through a TraceControlor that works whether or not the
 * service is bound. Calls on the returned controlor run at once while a binder is connected.
 * Otherwise they are queued and replayed in call order on the next connection. After a disconnect,
 * new calls are queued again until the service reconnects.
 */
package com.alrolix.android.trace;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects an activity to {@link TraceService}. Its controlor can be used before the service is
 * connected: calls made meanwhile are run, in order, once it is.
 */
public class TraceControlBridge implements ServiceConnection {

    private TraceControlor mControlor;
    private final List<Runnable> mPending = new ArrayList<>();

    private final TraceControlor mDeferred = new TraceControlor() {
        @Override
        public void start() {
            call(() -> mControlor.start());
        }

        @Override
        public void stop() {
            call(() -> mControlor.stop());
        }

        @Override
        public void runForeground() {
            call(() -> mControlor.runForeground());
        }
    };

    private void call(Runnable command) {
        if (mControlor != null) {
            command.run();
        } else {
            mPending.add(command);
        }
    }

    public TraceControlor getTraceControlor() {
        return mDeferred;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The queued lambdas call mControlor directly, so it must be set before they run.
        mControlor = (TraceControlor) service;
        for (Runnable command : mPending) {
            command.run();
        }
        mPending.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mControlor = null;
    }
}
