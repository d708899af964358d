package com.alrolix.supervise.gty.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenrito.android.platform.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * 描述：同步数据的存储类，把一个表的同步数据按主键写入（插入或替换）本地同名表<br>
 * saveData only collects the rows; end() writes them all in one transaction, so a document that
 * fails to parse leaves the table as it was. Only keys that name a column of the local table are
 * written (matched ignoring case), and a table that does not exist locally receives nothing.
 */
public class SyncDaoAdapter {

	private static final String TAG = "SyncDaoAdapter";

	private String tableName;
	private final List<JSONObject> rows = new ArrayList<JSONObject>();

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName == null ? null : tableName.trim();
	}

	/**
	 * 描述：保存一行数据，键为列名，值为文本
	 * @param data
	 */
	public void saveData(JSONObject data) {
		if (data != null && data.length() > 0) {
			rows.add(data);
		}
	}

	/**
	 * 描述：写入全部数据
	 * @throws DbException when the database cannot be opened; nothing is written then
	 */
	public void end() throws DbException {
		try {
			if (TextUtils.isEmpty(tableName) || rows.isEmpty()) {
				return;
			}
			if (!DbHelper.isTableExist(tableName)) {
				Log.w(TAG, "no local table " + tableName + ", " + rows.size() + " rows dropped");
				return;
			}
			SQLiteDatabase db = DbHelper.getDao().getDatabase();
			Map<String, String> columns = readColumns(db);
			db.beginTransaction();
			try {
				for (JSONObject row : rows) {
					insertOrReplace(db, columns, row);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			rows.clear();
		}
	}

	private void insertOrReplace(SQLiteDatabase db, Map<String, String> columns, JSONObject row) {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		Iterator<String> keys = row.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			String column = columns.get(key.toUpperCase(Locale.US));
			if (column != null) {
				names.append(names.length() == 0 ? "" : ",").append(quote(column));
				marks.append(marks.length() == 0 ? "?" : ",?");
				args.add(row.optString(key));
			}
		}
		if (!args.isEmpty()) {
			db.execSQL("INSERT OR REPLACE INTO " + quote(tableName) + " (" + names + ") VALUES (" + marks + ")",
					args.toArray());
		}
	}

	/**
	 * The table's columns, by upper-case name.
	 */
	private Map<String, String> readColumns(SQLiteDatabase db) {
		Map<String, String> columns = new HashMap<String, String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(tableName) + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				String name = cursor.getString(nameIndex);
				columns.put(name.toUpperCase(Locale.US), name);
			}
		} finally {
			cursor.close();
		}
		return columns;
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
