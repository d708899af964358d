/*
 * Battery-saving option, flagged GPS off and network connected, so opening GPS from here leads to
 * high accuracy.
 */
package com.alrolix.android.trace.state;

import com.baidu.location.LocationClientOption;

/**
 * 省电模式
 */
public class StateBatterySave extends StateChangeStrategy {

    public StateBatterySave() {
        mOptionHolder = new OptionHolder();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

        mOptionHolder.setOption(option);

        mOptionHolder.setGpsOpened(false);
        mOptionHolder.setNetworkConnected(true);
    }
}
