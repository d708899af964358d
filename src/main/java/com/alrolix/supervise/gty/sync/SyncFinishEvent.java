package com.alrolix.supervise.gty.sync;

/**
 * 描述：一个表同步结束的事件，由 DataSyncManager 在 EventBus 上发送；订阅者只关心它的到来。
 */
public class SyncFinishEvent {

	public SyncFinishEvent(String tableName, boolean success) {
	}
}
