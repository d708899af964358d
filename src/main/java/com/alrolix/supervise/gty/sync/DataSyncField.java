/*
 * Holds a field element's name, type and primary-key flag; the class exposes setters only, with no
 * getters.
 */
package com.alrolix.supervise.gty.sync;

/**
 * 描述：同步XML中一个表字段的定义（field 元素）：字段名、类型及是否主键。
 */
public class DataSyncField {

	private String name;
	private String type;
	private boolean primaryKey;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
}
