package com.alrolix.supervise.gty.sync;

/**
 * 描述：同步XML中一个表字段的定义（field 元素）。SyncXmlParser 只设置它，不读取，故不保存这些值。
 */
public class DataSyncField {

	public void setName(String name) {
	}

	public void setType(String type) {
	}

	public void setPrimaryKey(boolean primaryKey) {
	}
}
