/*
 * Photo record for a problem ledger. Each field is annotated for both Gson and xUtils with the
 * same uppercase key, so a JSON object and a database row share one naming. XH is the primary key
 * for storage, but the class has no @Table annotation, so the table name is not fixed here. The
 * accessors only store and return strings.
 */
package com.alrolix.supervise.gty.bean;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;

/**
 * <p>
 * description: 问题台帐照片对象
 * </p>
 */
public class Evidence {
	/**
	 * 照片ID
	 */
	@SerializedName("XH")
	@Column(isId = true, name = "XH")
	private String eid;
	/**
	 * 记录标识
	 */
	@SerializedName("RECORDID")
	@Column(name = "RECORDID")
	private String recordId;
	/**
	 * 文件名称
	 */
	@SerializedName("NAME")
	@Column(name = "NAME")
	private String name;
	/**
	 * 本地路径
	 */
	@SerializedName("LOCALPATH")
	@Column(name = "LOCALPATH")
	private String localPath;
	/**
	 * 远程路径
	 */
	@SerializedName("REMOTEPATH")
	@Column(name = "REMOTEPATH")
	private String remotePath;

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

	public String getEid() {
		return eid;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getName() {
		return name;
	}

	/**
	 * Local and remote paths are separate fields; nothing here keeps them consistent or requires
	 * either to be set.
	 */
	public String getLocalPath() {
		return localPath;
	}

	public String getRemotePath() {
		return remotePath;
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

	/**
	 * Replaces the primary key, which is the value a stored row is addressed by.
	 */
	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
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
}
