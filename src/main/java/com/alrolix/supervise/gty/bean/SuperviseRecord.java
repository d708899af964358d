/*
 * On-site inspection record that moves through three forms: Gson JSON via @SerializedName keys,
 * rows of T_ZFPT_XCJC via xUtils @Column with XH as primary key, and Android Parcels passed
 * between components. Every field is a String except isSubmitted, which has a column but no
 * @SerializedName, so in JSON it appears under its Java field name. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. CREATOR is the entry point Android
 * uses to rebuild an instance.
 */
package com.alrolix.supervise.gty.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * <p>
 * description: 现场检查记录实体类
 * </p>
 */
@Table(name = "T_ZFPT_XCJC")
public class SuperviseRecord implements Cloneable,Parcelable {
	/**
	 * Primary key for the stored row and the first value written to a Parcel.
	 */
	@SerializedName("XH")
	@Column(name = "XH", isId = true)
	private String xh;

	/** 污染源id */
	@SerializedName("WRYID")
	@Column(name = "WRYID")
	private String wryId;

	/** 污染源编号 */
	@SerializedName("WRYBH")
	@Column(name = "WRYBH")
	private String wrybh;

	/** 统一信用代码 */
	@SerializedName("TYSHXYDM")
	@Column(name = "TYSHXYDM")
	private String tyshxydm;

	/** 组织机构代码 */
	@SerializedName("ZZJGDM")
	@Column(name = "ZZJGDM")
	private String zzjgdm;

	/** 污染源名称 */
	@SerializedName("WRYMC")
	@Column(name = "WRYMC")
	private String wrymc;

	/** 污染源地址 */
	@SerializedName("WRYDZ")
	@Column(name = "WRYDZ")
	private String wrydz;

	/** 所属区县 */
	@SerializedName("SSQX")
	@Column(name = "SSQX")
	private String ssqx;

	/** 行业类别 */
	@SerializedName("HYLB")
	@Column(name = "HYLB")
	private String hylb;
	/**
	 * Written to and read from a Parcel right after hylb, matching its place among the fields.
	 */
	@SerializedName("PWYZ")
	@Column(name = "PWYZ")
	private String pwyz;

	/** 是否存在问题 */
	@SerializedName("SFFXWT")
	@Column(name = "SFFXWT")
	private String isExistProblem;

	/** 问题类型 */
	@SerializedName("WTLX")
	@Column(name = "WTLX")
	private String illegalType;

	/** 现场情况 */
	@SerializedName("XCQK")
	@Column(name = "XCQK")
	private String situation;

	/** 处理方式 */
	@SerializedName("CLFS")
	@Column(name = "CLFS")
	private String solution;

	/** 纬度 */
	@SerializedName("WD")
	@Column(name = "WD")
	private String latitude;

	/** 经度 */
	@SerializedName("JD")
	@Column(name = "JD")
	private String longitude;

	/** 创建人 */
	@SerializedName("CJR")
	@Column(name = "CJR")
	private String cjr;

	/** 创建时间 */
	@SerializedName("CJSJ")
	@Column(name = "CJSJ")
	private String cjsj;

	/** 修改人 */
	@SerializedName("XGR")
	@Column(name = "XGR")
	private String xgr;

	/** 修改时间 */
	@SerializedName("XGSJ")
	@Column(name = "XGSJ")
	private String xgsj;

	/**
	 * Maps to YHID in both JSON and the table while the Java name is actor, so code reads and
	 * writes it through getActor and setActor.
	 */
	@SerializedName("YHID")
	@Column(name = "YHID")
	private String actor;

	/** 是否已经提交 */
	@Column(name = "IS_SUBMIT")
	private boolean isSubmitted;

	/** 时间记录ID */
	@SerializedName("TR_ID")
	@Column(name = "TR_ID")
	private String timeRecordId;

	/** 开始时间 */
	@SerializedName("KSSJ")
	@Column(name = "KSSJ")
	private String kssj;

	/** 结束时间 */
	@SerializedName("JSSJ")
	@Column(name = "JSSJ")
	private String jssj;

	/** 执法人员 */
	@SerializedName("ZFRY")
	@Column(name = "ZFRY")
	private String zfry;

	/**
	 * Besides the protected Parcel constructor this is the only constructor, so records are built
	 * empty and filled through setters.
	 */
	public SuperviseRecord() {
	}

	public String getXh() {
		return xh;
	}

	public String getWryId() {
		return wryId;
	}

	public String getTyshxydm() {
		return tyshxydm;
	}

	public String getZzjgdm() {
		return zzjgdm;
	}

	public String getWrymc() {
		return wrymc;
	}

	public String getWrydz() {
		return wrydz;
	}

	public String getSsqx() {
		return ssqx;
	}

	public String getHylb() {
		return hylb;
	}

	public String getIsExistProblem() {
		return isExistProblem;
	}

	public String getIllegalType() {
		return illegalType;
	}

	public String getSituation() {
		return situation;
	}

	public String getSolution() {
		return solution;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getCjr() {
		return cjr;
	}

	public String getCjsj() {
		return cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public String getXgsj() {
		return xgsj;
	}

	public String getActor() {
		return actor;
	}

	public String getZfry() {
		return zfry;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public void setWryId(String wryId) {
		this.wryId = wryId;
	}

	public void setWrymc(String wrymc) {
		this.wrymc = wrymc;
	}

	public void setTyshxydm(String tyshxydm) {
		this.tyshxydm = tyshxydm;
	}

	public void setZzjgdm(String zzjgdm) {
		this.zzjgdm = zzjgdm;
	}

	public void setWrydz(String wrydz) {
		this.wrydz = wrydz;
	}

	public void setSsqx(String ssqx) {
		this.ssqx = ssqx;
	}

	public void setHylb(String hylb) {
		this.hylb = hylb;
	}

	public void setIsExistProblem(String isExistProblem) {
		this.isExistProblem = isExistProblem;
	}

	public void setIllegalType(String illegalType) {
		this.illegalType = illegalType;
	}

	public void setSituation(String situation) {
		this.situation = situation;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public void setCjsj(String cjsj) {
		this.cjsj = cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public void setXgsj(String xgsj) {
		this.xgsj = xgsj;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public boolean isSubmitted() {
		return isSubmitted;
	}

	public void setSubmitted(boolean submitted) {
		isSubmitted = submitted;
	}

	public String getTimeRecordId() {
		return timeRecordId;
	}

	/**
	 * Holds an id as a string; this class does not load or check the record it names.
	 */
	public void setTimeRecordId(String timeRecordId) {
		this.timeRecordId = timeRecordId;
	}

	public String getKssj() {
		return kssj;
	}

	public String getJssj() {
		return jssj;
	}

	/**
	 * kssj and jssj are strings here, while TimeRecord keeps its start and end as Date objects.
	 */
	public void setKssj(String kssj) {
		this.kssj = kssj;
	}

	public void setJssj(String jssj) {
		this.jssj = jssj;
	}

	public String getWrybh() {
		return wrybh;
	}

	public void setWrybh(String wrybh) {
		this.wrybh = wrybh;
	}

	public String getPwyz() {
		return pwyz;
	}

	public void setPwyz(String pwyz) {
		this.pwyz = pwyz;
	}

	public void setZfry(String zfry) {
		this.zfry = zfry;
	}

	/**
	 * Returns 0 because the Parcel holds only strings and one byte, no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire format. The Parcel keeps no names, so each value must be
		// read back at the same position in the Parcel constructor, and a new field needs a line
		// at the same place in both methods.
		dest.writeString(this.xh);
		dest.writeString(this.wryId);
		dest.writeString(this.wrybh);
		dest.writeString(this.tyshxydm);
		dest.writeString(this.zzjgdm);
		dest.writeString(this.wrymc);
		dest.writeString(this.wrydz);
		dest.writeString(this.ssqx);
		dest.writeString(this.hylb);
		dest.writeString(this.pwyz);
		dest.writeString(this.isExistProblem);
		dest.writeString(this.illegalType);
		dest.writeString(this.situation);
		dest.writeString(this.solution);
		dest.writeString(this.latitude);
		dest.writeString(this.longitude);
		dest.writeString(this.cjr);
		dest.writeString(this.cjsj);
		dest.writeString(this.xgr);
		dest.writeString(this.xgsj);
		dest.writeString(this.actor);
		// The flag travels as one byte, 1 for true and 0 for false, and is decoded at the matching
		// position in the Parcel constructor.
		dest.writeByte(this.isSubmitted ? (byte) 1 : (byte) 0);
		dest.writeString(this.timeRecordId);
		dest.writeString(this.kssj);
		dest.writeString(this.jssj);
		// zfry is the last value written, so the Parcel constructor must also read it last.
		dest.writeString(this.zfry);
	}

	/**
	 * CREATOR calls this to read the values back in exactly the order writeToParcel wrote them.
	 * Any mismatch shifts every later field into the wrong member.
	 */
	protected SuperviseRecord(Parcel in) {
		this.xh = in.readString();
		this.wryId = in.readString();
		this.wrybh = in.readString();
		this.tyshxydm = in.readString();
		this.zzjgdm = in.readString();
		this.wrymc = in.readString();
		this.wrydz = in.readString();
		this.ssqx = in.readString();
		this.hylb = in.readString();
		this.pwyz = in.readString();
		this.isExistProblem = in.readString();
		this.illegalType = in.readString();
		this.situation = in.readString();
		this.solution = in.readString();
		this.latitude = in.readString();
		this.longitude = in.readString();
		this.cjr = in.readString();
		this.cjsj = in.readString();
		this.xgr = in.readString();
		this.xgsj = in.readString();
		this.actor = in.readString();
		// Any nonzero byte reads as true, so a record written with isSubmitted true (byte 1) comes
		// back true.
		this.isSubmitted = in.readByte() != 0;
		this.timeRecordId = in.readString();
		this.kssj = in.readString();
		this.jssj = in.readString();
		this.zfry = in.readString();
	}

	/**
	 * Android looks up this static field by the name CREATOR to unparcel the class.
	 * createFromParcel delegates to the Parcel constructor, and newArray supplies typed arrays.
	 */
	public static final Creator<SuperviseRecord> CREATOR = new Creator<SuperviseRecord>() {
		@Override
		public SuperviseRecord createFromParcel(Parcel source) {
			return new SuperviseRecord(source);
		}

		@Override
		public SuperviseRecord[] newArray(int size) {
			return new SuperviseRecord[size];
		}
	};
}
