/*
 * Shared transition table for the modes shown. Each event keeps the other condition from the
 * current state's flags and picks one of the four singleton modes. The next mode therefore depends
 * only on GPS on or off and network up or down, not on which subclass is running.
 */
package com.alrolix.android.trace.state;

public abstract class StateChangeStrategy implements IModeState {

    protected OptionHolder mOptionHolder;

    @Override
    public void openGps(ModeStateHolder mh) {
        // For example, in battery mode the network flag is true, so opening GPS gives high
        // accuracy.
        IModeState ms = mh.getState();
        boolean connected = ms.getOptionHolder().isNetworkConnected();
        mh.setState(connected ? ModeStateHolder.STATE_HIGH : ModeStateHolder.STATE_DEVICE);
    }

    @Override
    public void closeGps(ModeStateHolder mh) {
        IModeState ms = mh.getState();
        boolean connected = ms.getOptionHolder().isNetworkConnected();
        mh.setState(connected ? ModeStateHolder.STATE_BATTERY : ModeStateHolder.STATE_OFFLINE);
    }

    @Override
    public void connected(ModeStateHolder mh) {
        IModeState ms = mh.getState();
        boolean opened = ms.getOptionHolder().isGpsOpened();
        mh.setState(opened ? ModeStateHolder.STATE_HIGH : ModeStateHolder.STATE_BATTERY);
    }

    @Override
    public void disconnect(ModeStateHolder mh) {
        // For example, in high accuracy the GPS flag is true, so a disconnect gives device-sensor
        // mode.
        IModeState ms = mh.getState();
        boolean opened = ms.getOptionHolder().isGpsOpened();
        mh.setState(opened ? ModeStateHolder.STATE_DEVICE : ModeStateHolder.STATE_OFFLINE);
    }

    @Override
    public OptionHolder getOptionHolder() {
        return mOptionHolder;
    }

}
