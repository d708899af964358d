/*
 * GPS-only mode using Device_Sensors with GPS on and product name "gps". It is flagged GPS on and
 * network down, so a reconnect moves it to high accuracy.
 */
package com.alrolix.android.trace.state;

import com.baidu.location.LocationClientOption;

/**
 * 设备传感器模式，网络异常，GPS正常
 */
public class StateDeviceSensors extends StateChangeStrategy {

    public StateDeviceSensors() {
        mOptionHolder = new OptionHolder();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        option.setProdName("gps");
        option.setOpenGps(true);

        mOptionHolder.setOption(option);

        mOptionHolder.setGpsOpened(true);
        mOptionHolder.setNetworkConnected(false);
    }
}
