/*
 * Holds one organization row that xUtils maps to the local table T_ZZJGB, keyed by SSJGID, and
 * that can be passed between Android components as a Parcelable. All seven String fields go
 * through the parcel in one fixed order, xgsj included, though no accessor here exposes xgsj.
 */
package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * description:本地库表T_ZZJGB的映射类<br/>
 */
@Table(name = "T_ZZJGB")
public class Zzjgb implements Parcelable {

    /**
     * 所属机关标识
     */
    @Column(name = "SSJGID", isId = true)
    private String ssjgid;

    /**
     * 部门父ID
     */
    @Column(name = "BMFID")
    private String bmfid;

    /**
     * 部门名称
     */
    @Column(name = "BMMC")
    private String bmmc;


    /**
     * 备注
     */
    @Column(name = "BZ")
    private String bz;


    /**
     * 入库时间
     */
    @Column(name = "RKSJ")
    private String rksj;

    /**
     * 更新时间
     */
    @Column(name = "GXSJ")
    private String gxsj;

    /**
     * 修改时间
     */
    @Column(name = "XGSJ")
    private String xgsj;

    /**
     * SSJGID is the table's id column, so two objects saved with the same value refer to one row.
     */
    public String getSsjgid() {
        return ssjgid;
    }

    public void setSsjgid(String ssjgid) {
        this.ssjgid = ssjgid;
    }

    public String getBmfid() {
        return bmfid;
    }

    public void setBmfid(String bmfid) {
        this.bmfid = bmfid;
    }

    public String getBmmc() {
        return bmmc;
    }

    public void setBmmc(String bmmc) {
        this.bmmc = bmmc;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getRksj() {
        return rksj;
    }

    public void setRksj(String rksj) {
        this.rksj = rksj;
    }

    public String getGxsj() {
        return gxsj;
    }

    public void setGxsj(String gxsj) {
        this.gxsj = gxsj;
    }

    /**
     * Android calls createFromParcel to rebuild an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<Zzjgb> CREATOR = new Parcelable.Creator<Zzjgb>() {
        @Override
        public Zzjgb createFromParcel(Parcel source) {
            return new Zzjgb(source);
        }

        @Override
        public Zzjgb[] newArray(int size) {
            return new Zzjgb[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reads in Zzjgb(Parcel) must match these writes one to one, because the parcel stores
        // values by position only.
        dest.writeString(this.ssjgid);
        dest.writeString(this.bmfid);
        dest.writeString(this.bmmc);
        dest.writeString(this.bz);
        dest.writeString(this.rksj);
        dest.writeString(this.gxsj);
        dest.writeString(this.xgsj);
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument constructor
     * that xUtils uses to instantiate rows.
     */
    public Zzjgb() {
    }

    public Zzjgb(Parcel in) {
        // Reads in the same order writeToParcel wrote.
        this.ssjgid = in.readString();
        this.bmfid = in.readString();
        this.bmmc = in.readString();
        this.bz = in.readString();
        this.rksj = in.readString();
        this.gxsj = in.readString();
        this.xgsj = in.readString();
    }
}
