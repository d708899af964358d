/*
 * Mode for no GPS and no network. The option only disables GPS, and both flags are false, so
 * either event leads out of it.
 */
package com.alrolix.android.trace.state;

import com.baidu.location.LocationClientOption;

public class StateOffline extends StateChangeStrategy {

    public StateOffline() {
        mOptionHolder = new OptionHolder();

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);

        mOptionHolder.setOption(option);

        mOptionHolder.setGpsOpened(false);
        mOptionHolder.setNetworkConnected(false);
    }

}
