package com.alrolix.supervise.gty.login;

import java.util.Date;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The user who logged in on this device, one row per user id. The row with the newest LOGIN_TIME
 * is the current user.
 */
@Table(name = "T_LOGIN_USER")
public class LoginUser {
	/** 用户ID */
	@Column(name = "YHID", isId = true)
	private String userId;
	/** 用户名 */
	@Column(name = "YHM")
	private String name;
	/** 手机号 */
	@Column(name = "YHSJH")
	private String phoneNum;
	/** 所属组织机构ID */
	@Column(name = "ZZJG")
	private String zzjg;
	/** 登录时间 */
	@Column(name = "LOGIN_TIME")
	private Date loginTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getZzjg() {
		return zzjg;
	}

	public void setZzjg(String zzjg) {
		this.zzjg = zzjg;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}
}
