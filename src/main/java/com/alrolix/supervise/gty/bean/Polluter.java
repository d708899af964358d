/*
 * Holds one pollution source, as Gson reads it from the WRYID, WRYBH, WRYMC, WRYDZ, TYSHXYDM and
 * DISTANCE keys, and carries it between Android components as a Parcelable. The distance is kept
 * as ready-made display text, not as a number. Only the id and number have setters; the name,
 * address, credit code and distance are filled by Gson or by the Parcel constructor.
 */
package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description:污染源（企业），污染源查询（QUERY_WRY_LIST_DATA）返回的一项或新增污染源的表单数据<br/>
 */
public class Polluter implements Parcelable {

    /**
     * 污染源ID
     */
    @SerializedName("WRYID")
    private String wryId;

    /**
     * 污染源编号
     */
    @SerializedName("WRYBH")
    private String wrybh;

    /**
     * 污染源名称
     */
    @SerializedName("WRYMC")
    private String wrymc;

    /**
     * 污染源地址
     */
    @SerializedName("WRYDZ")
    private String wrydz;

    /**
     * 统一社会信用代码
     */
    @SerializedName("TYSHXYDM")
    private String tyshxydm;

    /**
     * 与当前位置的距离（显示文本，如"1.2km"）
     */
    @SerializedName("DISTANCE")
    private String distance;

    /**
     * The empty constructor gives Gson and callers an instance whose fields all start as null.
     */
    public Polluter() {
    }

    /**
     * Reads the six strings in the order writeToParcel writes them, so a new field must go at the
     * same position in both.
     */
    protected Polluter(Parcel in) {
        this.wryId = in.readString();
        this.wrybh = in.readString();
        this.wrymc = in.readString();
        this.wrydz = in.readString();
        this.tyshxydm = in.readString();
        this.distance = in.readString();
    }

    public String getWryId() {
        return wryId;
    }

    public void setWryId(String wryId) {
        this.wryId = wryId;
    }

    public String getWrybh() {
        return wrybh;
    }

    public void setWrybh(String wrybh) {
        this.wrybh = wrybh;
    }

    public String getWrymc() {
        return wrymc;
    }

    public String getWrydz() {
        return wrydz;
    }

    public String getTyshxydm() {
        return tyshxydm;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Android looks up this static CREATOR to unmarshal Polluter objects and arrays.
     */
    public static final Parcelable.Creator<Polluter> CREATOR = new Parcelable.Creator<Polluter>() {
        @Override
        public Polluter createFromParcel(Parcel source) {
            return new Polluter(source);
        }

        @Override
        public Polluter[] newArray(int size) {
            return new Polluter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wryId);
        dest.writeString(this.wrybh);
        dest.writeString(this.wrymc);
        dest.writeString(this.wrydz);
        dest.writeString(this.tyshxydm);
        dest.writeString(this.distance);
    }
}
