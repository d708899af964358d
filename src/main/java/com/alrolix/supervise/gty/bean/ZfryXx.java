/*
 * Holds one user record that xUtils maps to the local table T_ZFRYXX, keyed by YHID, and that Gson
 * fills from the JSON keys named in @SerializedName. It can also be passed between Android
 * components as a Parcelable. Most fields carry both mappings, but xgsj has only a column and zzjg
 * has only a JSON key, so zzjg is never read from or written to the table. The parcel methods copy
 * the twelve String fields in one fixed order. isChecked is neither stored in the table nor
 * parceled.
 */
package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * description:本地库表T_ZFRYXX的映射类，用户类<br/>
 */
@Table(name = "T_ZFRYXX")
public class ZfryXx implements Parcelable {

    /**
     * 用户ID
     */
    @SerializedName("YHID")
    @Column(name = "YHID", isId = true)
    private String yhid;

    /**
     * 登录ID
     */
    @SerializedName("DLID")
    @Column(name = "DLID")
    private String dlid;

    /**
     * 姓名
     */
    @SerializedName("XM")
    @Column(name = "XM")
    private String xm;

    /**
     * 所属机关标识
     */
    @SerializedName("SSJGID")
    @Column(name = "SSJGID")
    private String ssjgid;

    @SerializedName("ZFZHSD")
    @Column(name = "ZFZHSD")
    private String zfzhsd;

    @SerializedName("ZFZHHBB")
    @Column(name = "ZFZHHBB")
    private String zfzhhbb;

    /**
     * 入库时间
     */
    @SerializedName("RKSJ")
    @Column(name = "RKSJ")
    private String rksj;

    /**
     * 更新时间
     */
    @SerializedName("GXSJ")
    @Column(name = "GXSJ")
    private String gxsj;

    /**
     * 手机号码
     */
    @SerializedName("SJHM")
    @Column(name = "SJHM")
    private String sjhm;

    /**
     * The field and its accessors are named sfxz while the column and JSON key are SFZX. The
     * annotations, not the field name, decide the mapping, so keep them intact when renaming.
     */
    @SerializedName("SFZX")
    @Column(name = "SFZX")
    private String sfxz;

    /**
     * 修改时间
     */
    @Column(name = "XGSJ")
    private String xgsj;
    /**
     * 组织机构名称
     */
    @SerializedName("ZZJGMC")
    private String zzjg;

    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getYhid() {
        return yhid;
    }

    public void setYhid(String yhid) {
        this.yhid = yhid;
    }

    public String getDlid() {
        return dlid;
    }

    public void setDlid(String dlid) {
        this.dlid = dlid;
    }

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getSsjgid() {
        return ssjgid;
    }

    public void setSsjgid(String ssjgid) {
        this.ssjgid = ssjgid;
    }

    public String getZfzhsd() {
        return zfzhsd;
    }

    public void setZfzhsd(String zfzhsd) {
        this.zfzhsd = zfzhsd;
    }

    public String getZfzhhbb() {
        return zfzhhbb;
    }

    public void setZfzhhbb(String zfzhhbb) {
        this.zfzhhbb = zfzhhbb;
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

    public String getSjhm() {
        return sjhm;
    }

    public void setSjhm(String sjhm) {
        this.sjhm = sjhm;
    }

    public String getSfxz() {
        return sfxz;
    }

    public void setSfxz(String sfxz) {
        this.sfxz = sfxz;
    }

    public String getXgsj() {
        return xgsj;
    }

    public void setXgsj(String xgsj) {
        this.xgsj = xgsj;
    }

    public String getZzjg() {
        return zzjg;
    }

    public void setZzjg(String zzjg) {
        this.zzjg = zzjg;
    }

    /**
     * Lets Android rebuild instances from a parcel through the Parcel constructor; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ZfryXx> CREATOR = new Parcelable.Creator<ZfryXx>() {
        @Override
        public ZfryXx createFromParcel(Parcel source) {
            return new ZfryXx(source);
        }

        @Override
        public ZfryXx[] newArray(int size) {
            return new ZfryXx[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reads in ZfryXx(Parcel) must follow this write order exactly, because a parcel keeps
        // values by position only. sfxz goes seventh, between zfzhhbb and rksj, not in declaration
        // order.
        dest.writeString(this.yhid);
        dest.writeString(this.dlid);
        dest.writeString(this.xm);
        dest.writeString(this.ssjgid);
        dest.writeString(this.zfzhsd);
        dest.writeString(this.zfzhhbb);
        dest.writeString(this.sfxz);
        dest.writeString(this.rksj);
        dest.writeString(this.gxsj);
        dest.writeString(this.sjhm);
        dest.writeString(this.xgsj);
        dest.writeString(this.zzjg);
    }

    /**
     * Declared explicitly because adding the Parcel constructor removes the implicit no-argument
     * one, which xUtils needs to create objects for the rows it reads.
     */
    public ZfryXx() {
    }

    public ZfryXx(Parcel in) {
        // Reads the strings back in the order writeToParcel wrote them; one missing or extra read
        // would shift every later field into the wrong member.
        this.yhid = in.readString();
        this.dlid = in.readString();
        this.xm = in.readString();
        this.ssjgid = in.readString();
        this.zfzhsd = in.readString();
        this.zfzhhbb = in.readString();
        this.sfxz = in.readString();
        this.rksj = in.readString();
        this.gxsj = in.readString();
        this.sjhm = in.readString();
        this.xgsj = in.readString();
        this.zzjg = in.readString();
    }

    @Override
    public String toString() {
        // Lists every stored field but leaves out isChecked.
        return "ZfryXx{" +
                "yhid='" + yhid + '\'' +
                ", dlid='" + dlid + '\'' +
                ", xm='" + xm + '\'' +
                ", ssjgid='" + ssjgid + '\'' +
                ", zfzhsd='" + zfzhsd + '\'' +
                ", zfzhhbb='" + zfzhhbb + '\'' +
                ", rksj='" + rksj + '\'' +
                ", gxsj='" + gxsj + '\'' +
                ", sjhm='" + sjhm + '\'' +
                ", sfxz='" + sfxz + '\'' +
                ", xgsj='" + xgsj + '\'' +
                ", zzjg='" + zzjg + '\'' +
                '}';
    }
}
