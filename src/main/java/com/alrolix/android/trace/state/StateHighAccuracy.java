/*
 * Mode set to Hight_Accuracy with GPS on and product name "gps". Both flags are true, so losing
 * either condition moves to device or battery mode.
 */
package com.alrolix.android.trace.state;

import com.baidu.location.LocationClientOption;

/**
 * 高精度模式
 */
public class StateHighAccuracy extends StateChangeStrategy {

    public StateHighAccuracy() {
        mOptionHolder = new OptionHolder();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setProdName("gps");
        option.setOpenGps(true);

        mOptionHolder.setOption(option);

        mOptionHolder.setGpsOpened(true);
        mOptionHolder.setNetworkConnected(true);
    }
}
