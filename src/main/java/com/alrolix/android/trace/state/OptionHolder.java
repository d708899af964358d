/*
 * Bundles a mode's location client option with the GPS and network conditions that mode stands
 * for. Transitions read the flags of the current mode to choose the next one, and the setters
 * return this so construction can chain.
 */
package com.alrolix.android.trace.state;

import com.baidu.location.LocationClientOption;

public class OptionHolder {

    /**
     * Left null by the initial mode, which sets only the flags.
     */
    private LocationClientOption option;

    private boolean isGpsOpened;

    private boolean isNetworkConnected;


    public LocationClientOption getOption() {
        return option;
    }

    public OptionHolder setOption(LocationClientOption option) {
        this.option = option;
        return this;
    }

    public boolean isGpsOpened() {
        return isGpsOpened;
    }

    public OptionHolder setGpsOpened(boolean gpsOpened) {
        isGpsOpened = gpsOpened;
        return this;
    }

    public boolean isNetworkConnected() {
        return isNetworkConnected;
    }

    public OptionHolder setNetworkConnected(boolean networkConnected) {
        isNetworkConnected = networkConnected;
        return this;
    }

}
