/*
 * Fixed at construction; tableName is null when syncWithParams got no stored table from the
 * answer.
 */
package com.alrolix.supervise.gty.sync;

/**
 * 描述：一个表同步结束的事件，由 DataSyncManager 在 EventBus 上发送：表名及同步是否成功。
 */
public class SyncFinishEvent {

	private final String tableName;
	private final boolean success;

	public SyncFinishEvent(String tableName, boolean success) {
		this.tableName = tableName;
		this.success = success;
	}
}
