package com.alrolix.supervise.gty.sync;

/**
 * 描述：同步XML中一个表字段的定义（field 元素）
 */
public class DataSyncField {
	private String name;
	private String type;
	private boolean primaryKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
}
