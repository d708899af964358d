/*
 * Maps one xUtils row of T_SUBMIT_ITEMS that marks something still to be submitted: either a
 * record, named by its entity class and primary-key value, or a file, with table "file" and its
 * path as pkValue. The submited flag records whether the item has been sent.
 */
package com.alrolix.supervise.gty.sync;

import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 描述：待提交的同步项，一行对应一条本地新增/修改的记录或一个文件<br>
 * The column names are lower case because SyncSubmitManager names them so in update(...).
 */
@Table(name = "T_SUBMIT_ITEMS")
public class SyncSubmitItem {
	/**
	 * autoGen lets the database choose the id when a new row is inserted.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private long id;
	/** 实体类名，文件为"file" */
	@Column(name = "tab_name")
	private String table;
	/** 记录主键值，或文件路径 */
	@Column(name = "pk_value")
	private String pkValue;
	/** 是否已提交 */
	@Column(name = "submited")
	private boolean submited;
	/**
	 * cjr, cjsj, xgr and xgsj have setters only; this class never reads them back.
	 */
	@Column(name = "cjr")
	private String cjr;
	@Column(name = "cjsj")
	private Date cjsj;
	@Column(name = "xgr")
	private String xgr;
	@Column(name = "xgsj")
	private Date xgsj;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getPkValue() {
		return pkValue;
	}

	public void setPkValue(String pkValue) {
		this.pkValue = pkValue;
	}

	public void setSubmited(boolean submited) {
		this.submited = submited;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}
}
