package com.alrolix.android.trace;

/**
 * Controls the route tracing of {@link TraceService}.
 */
public interface TraceControlor {
    void start();

    void stop();

    void runForeground();
}
