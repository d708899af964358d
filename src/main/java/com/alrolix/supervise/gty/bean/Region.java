/*
 * Maps one row of the local T_XZQH table through xUtils, with AREA_CODE as the primary key, and
 * carries it between components as a Parcelable. The fields have getters only, so their values
 * arrive from a database read or from a Parcel.
 */
package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * description:本地库表T_XZQH的映射类，行政区域（省、地市、区县）<br/>
 * AREA_PARENT holds the AREA_CODE of the region above, so districts point at their city.
 */
@Table(name = "T_XZQH")
public class Region implements Parcelable {

    /**
     * 区域代码
     */
    @Column(name = "AREA_CODE", isId = true)
    private String areaCode;

    /**
     * 区域名称
     */
    @Column(name = "AREA_NAME")
    private String areaName;

    /**
     * 上级区域代码
     */
    @Column(name = "AREA_PARENT")
    private String areaParent;

    /**
     * xUtils creates each row object through this empty constructor before filling in the columns.
     */
    public Region() {
    }

    /**
     * Must read areaCode, areaName and areaParent in the same order that writeToParcel writes
     * them.
     */
    protected Region(Parcel in) {
        this.areaCode = in.readString();
        this.areaName = in.readString();
        this.areaParent = in.readString();
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAreaParent() {
        return areaParent;
    }

    /**
     * Android unmarshals Region objects and arrays through this static CREATOR.
     */
    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.areaCode);
        dest.writeString(this.areaName);
        dest.writeString(this.areaParent);
    }
}
