// Stand-in for the Baidu location SDK, which can't be had here: the request settings that this
// project's trace states and LocationHelper set.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network (the SDK's own spelling). */
        Hight_Accuracy,
        /** Network only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String prodName;
    private boolean openGps;
    private int scanSpan;
    private boolean isNeedAddress;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        locationMode = other.locationMode;
        prodName = other.prodName;
        openGps = other.openGps;
        scanSpan = other.scanSpan;
        isNeedAddress = other.isNeedAddress;
    }

    public void setLocationMode(LocationMode mode) { this.locationMode = mode; }
    public LocationMode getLocationMode() { return locationMode; }
    public void setProdName(String prodName) { this.prodName = prodName; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public boolean isOpenGps() { return openGps; }
    /** Below 1000 ms the client gives one fix and stops, as the real SDK does. */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public int getScanSpan() { return scanSpan; }
    public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }
    public boolean isNeedAddress() { return isNeedAddress; }
}
