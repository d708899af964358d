package com.alrolix.supervise.gty.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrolix.supervise.gty.SystemConfig;
import com.alrolix.supervise.gty.net.InvokeParams;
import com.alrolix.supervise.gty.net.ServiceType;
import com.fenrito.android.platform.db.DbHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

/**
 * 描述：服务器数据同步到本地库<br>
 * Each table is asked for with DATASYNC_REQUEST, sending the table name and the response time of
 * its last sync (0 while the local table is empty), so the server returns only rows changed since. The XML answer
 * is saved to a file and stored by {@link SyncXmlParser}. Both sync methods block until the rows
 * are written, so call them off the main thread. A {@link SyncFinishEvent} is posted on the default
 * EventBus after each table.
 */
public class DataSyncManager {

	private static final String PREFS_NAME = "data_sync";
	private static final String KEY_RESPONSE_TIME = "responseTime_";
	/** Download folder under the app file root; each answer is deleted once stored. */
	private static final String RELATIVE_DIR = "datasync/download/";

	private static volatile DataSyncManager INSTANCE;

	/** Tables being synced, with the number of syncs running for each. */
	private final Map<String, Integer> mSyncingTables = new HashMap<String, Integer>();

	private DataSyncManager() {
	}

	/**
	 * 描述：获取单例对象
	 * @return
	 */
	public static DataSyncManager getInstance() {
		if (INSTANCE == null) {
			synchronized (DataSyncManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new DataSyncManager();
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * 描述：同步实体类对应的表，null 项被跳过
	 * @param entityClasses
	 * @return false when an entry was null or a table was not stored
	 */
	public boolean syncTable(Class<?>... entityClasses) {
		if (entityClasses == null) {
			return true;
		}
		boolean synced = true;
		for (Class<?> cls : entityClasses) {
			if (cls == null) {
				synced = false;
				continue;
			}
			String tableName;
			long since;
			try {
				DbHelper.createTableIfNotExist(cls);
				tableName = DbHelper.getDao().getTable(cls).getName();
				// An empty table (new, or dropped by an upgrade) is fetched whole.
				since = DbHelper.getDao().selector(cls).count() == 0 ? 0 : getResponseTime(tableName);
			} catch (Exception e) {
				e.printStackTrace();
				synced = false;
				continue;
			}
			InvokeParams params = new InvokeParams(ServiceType.DATASYNC_REQUEST);
			params.addQueryStringParameter("table", tableName);
			params.addQueryStringParameter("responseTime", String.valueOf(since));

			setSyncing(tableName, true);
			String syncedTable = null;
			try {
				syncedTable = download(params);
			} finally {
				setSyncing(tableName, false);
			}
			synced &= syncedTable != null;
			EventBus.getDefault().post(new SyncFinishEvent(tableName, syncedTable != null));
		}
		return synced;
	}

	/**
	 * 描述：按给定的请求参数同步，表名取自服务器返回的数据
	 * @param params
	 */
	public void syncWithParams(InvokeParams params) {
		String syncedTable = download(params);
		EventBus.getDefault().post(new SyncFinishEvent(syncedTable, syncedTable != null));
	}

	/**
	 * 描述：判断表是否正在同步
	 * @param tableName 库表名，如"T_ZFRYXX"
	 * @return
	 */
	public boolean isTableSyncing(String tableName) {
		synchronized (mSyncingTables) {
			return mSyncingTables.containsKey(tableName);
		}
	}

	private void setSyncing(String tableName, boolean syncing) {
		synchronized (mSyncingTables) {
			Integer count = mSyncingTables.get(tableName);
			int n = (count == null ? 0 : count) + (syncing ? 1 : -1);
			if (n > 0) {
				mSyncingTables.put(tableName, n);
			} else {
				mSyncingTables.remove(tableName);
			}
		}
	}

	/**
	 * Requests the XML into a file and stores its rows.
	 * @return the table stored, or null when the request, the parse or the storing failed
	 */
	private String download(InvokeParams params) {
		File file = new File(SystemConfig.getInstance().getFileRootPath() + RELATIVE_DIR, UUID.randomUUID() + ".xml");
		String tableName = null;
		try {
			file.getParentFile().mkdirs();
			params.setSaveFilePath(file.getAbsolutePath());
			File xml = x.http().postSync(params, File.class);
			SyncXmlParser parser = new SyncXmlParser();
			// Rows for a table that does not exist locally are dropped, so that counts as a failure.
			if (parser.parseXml(xml) && parser.getTableName() != null && DbHelper.isTableExist(parser.getTableName())) {
				tableName = parser.getTableName();
				if (parser.getResponseTime() > 0) {
					getPreferences().edit().putLong(KEY_RESPONSE_TIME + tableName, parser.getResponseTime()).apply();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			file.delete();
		}
		return tableName;
	}

	private long getResponseTime(String tableName) {
		return getPreferences().getLong(KEY_RESPONSE_TIME + tableName, 0);
	}

	private SharedPreferences getPreferences() {
		return SystemConfig.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
