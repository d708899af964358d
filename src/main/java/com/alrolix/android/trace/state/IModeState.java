/*
 * Contract for one location mode. Each event method receives the holder and may replace its
 * current state, while getOptionHolder exposes the mode's client option and its GPS and network
 * flags.
 */
package com.alrolix.android.trace.state;

/**
 * 
 * 模式切换
 * 
 *         1、工作模式，指根据设备实际情况来工作，如用户没有打开GPS，而网络正常，则定位工作方式为“网络定位”。
 *         
 *         2、工作模式枚举：
 *         （1）“高精度模式”，GPS打开+网络连接状态；
 *         （2）“设备传感器模式”，GPS打开+网络不通状态；
 *         （3）“省电模式” ，GPS关闭+网络连接状态；
 *         （4）“离线模式”，GPS关闭+网络不通状态；
 */
public interface IModeState {


    void openGps(ModeStateHolder mh);

    void closeGps(ModeStateHolder mh);

    void connected(ModeStateHolder mh);

    void disconnect(ModeStateHolder mh);

    OptionHolder getOptionHolder();

}
