/*
 * Timing record stored in T_TIMER_RECORD and mapped to JSON with the same uppercase keys, with XH
 * as primary key. Start and end are Date objects, unlike the String timestamps in the other beans,
 * so converting them to and from JSON or the column is left to Gson and xUtils.
 */
package com.alrolix.supervise.gty.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * <p>description: 时间记录</p>
 */
@Table(name = "T_TIMER_RECORD")
public class TimeRecord {
	@SerializedName("XH")
	@Column(name = "XH", isId = true)
	private String id;
	@SerializedName("START_TIME")
	@Column(name = "START_TIME")
	private Date start;
	@SerializedName("END_TIME")
	@Column(name = "END_TIME")
	private Date end;
	@SerializedName("INSPECTOR")
	@Column(name = "INSPECTOR")
	private String inspector;
	/**
	 * Nothing here ties this flag to end being set; callers keep the two consistent.
	 */
	@SerializedName("IS_FINISH")
	@Column(name = "IS_FINISH")
	private boolean isFinish;

	public String getId() {
		return id;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public String getInspector() {
		return inspector;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public void setInspector(String inspector) {
		this.inspector = inspector;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public void setFinish(boolean finish) {
		isFinish = finish;
	}
}
