/*
 * Deprecated plain holder of three enterprise identifiers and a unit name. It carries no Gson or
 * xUtils annotations, so any serialization of it uses the Java field names as written.
 */
package com.alrolix.supervise.gty.bean;

/** 企业信息 */
@Deprecated
public class EnterpriseInfo {

	/** 企业ID */
	private String wryid;
	/** 企业编号 */
	private String wrybh;
	/** 社会统一信用代码 */
	private String tyshxydm;
	/** 污染源单位名称 */
	private String wrymc;

	public String getWryid() {
		return wryid;
	}

	public void setWryid(String wryid) {
		this.wryid = wryid;
	}

	public String getWrybh() {
		return wrybh;
	}

	public void setWrybh(String wrybh) {
		this.wrybh = wrybh;
	}

	public String getTyshxydm() {
		return tyshxydm;
	}

	public void setTyshxydm(String tyshxydm) {
		this.tyshxydm = tyshxydm;
	}

	public String getWrymc() {
		return wrymc;
	}

	public void setWrymc(String wrymc) {
		this.wrymc = wrymc;
	}
}
