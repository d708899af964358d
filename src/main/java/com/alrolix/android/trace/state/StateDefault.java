/*
 * Initial mode whose flags are read from the device at construction; it sets no location client
 * option.
 */
package com.alrolix.android.trace.state;

import com.alrolix.android.trace.util.StateUtils;

public class StateDefault extends StateChangeStrategy{

    public StateDefault() {
        mOptionHolder = new OptionHolder();

        mOptionHolder.setGpsOpened(StateUtils.isGpsOpened());
        mOptionHolder.setNetworkConnected(StateUtils.isNetworkOpened());
    }
}
