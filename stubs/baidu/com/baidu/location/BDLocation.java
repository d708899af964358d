// Stand-in for the Baidu location SDK, which can't be had here: a fix with its address, as this
// project's callers read it.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    /** A fix from GPS. */
    public static final int TypeGpsLocation = 61;
    /** No provider could give a fix. */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    /**
     * The Baidu SDK's BDLocation also carries altitude, speed, satellite count and more. This stub
     * holds and parcels only these eight fields.
     */
    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private float radius;
    private String time;
    private String city;
    private String district;
    private String addrStr;

    public BDLocation() {
    }

    protected BDLocation(Parcel in) {
        locType = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        time = in.readString();
        city = in.readString();
        district = in.readString();
        addrStr = in.readString();
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in);
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locType);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeString(time);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(addrStr);
    }

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
}
