package com.alrolix.supervise.gty.sync;

/**
 * 描述：一个表同步结束的事件，由 DataSyncManager 在 EventBus 上发送
 */
public class SyncFinishEvent {
	private final String tableName;
	private final boolean success;

	public SyncFinishEvent(String tableName, boolean success) {
		this.tableName = tableName;
		this.success = success;
	}

	/**
	 * The DB table synced; null when a failed request named none.
	 */
	public String getTableName() {
		return tableName;
	}

	public boolean isSuccess() {
		return success;
	}
}
