/*
 * Holds one enforcement officer's user id, name and department as Gson maps them from the YHID, XM
 * and BMMC keys, and carries the officer between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor handle the three strings in one fixed order.
 */
package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description:执法人员，执法人员查询（QUERY_ZFRY_DATA）返回的一项<br/>
 */
public class Person implements Parcelable {

    /**
     * 用户ID
     */
    @SerializedName("YHID")
    private String yhid;

    /**
     * 姓名
     */
    @SerializedName("XM")
    private String xm;

    /**
     * 部门名称
     */
    @SerializedName("BMMC")
    private String bmmc;

    public Person() {
    }

    /**
     * Reads in the same order writeToParcel writes; a Parcel carries no field names, so a mismatch
     * would shift values between fields.
     */
    protected Person(Parcel in) {
        this.yhid = in.readString();
        this.xm = in.readString();
        this.bmmc = in.readString();
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getBmmc() {
        return bmmc;
    }

    public void setBmmc(String bmmc) {
        this.bmmc = bmmc;
    }

    /**
     * Android looks up this static CREATOR to rebuild Person objects from a Parcel.
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel source) {
            return new Person(source);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.yhid);
        dest.writeString(this.xm);
        dest.writeString(this.bmmc);
    }
}
