/*
 * Holds the single xUtils DaoConfig for the app database and hands out the shared SQLiteDao built
 * from it. Call initContext first: getDao passes sDaoConfig, which stays null until then. The open
 * listener registered under the database name stores the DbManager once the database opens.
 * isTableExist queries sqlite_master through that stored manager, and through getDao before any
 * open.
 */
package com.fenrito.android.platform.db;

import android.content.Context;
import android.database.Cursor;

import com.fenrito.android.platform.util.AppInfoHelper;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfo;

/**
 * 数据库入口：保存应用上下文与库名，提供共享的{@link SQLiteDao}
 */
public final class DbHelper {

    private static DbManager.DaoConfig sDaoConfig;
    /** 打开数据库时由监听取得，升级过程中用它查表，避免重入SQLiteDao.getInstance */
    private static volatile DbManager sOpenedDb;

    private DbHelper() {
    }

    /**
     * 初始化数据库配置，在Application.onCreate中调用。
     * 库版本取应用版本号，与升级配置资源(库名_upgrade_*_版本号)对应
     */
    public static void initContext(Context context, String dbName) {
        Context appContext = context.getApplicationContext();
        // The listener is registered with the wrapper under dbName, and the same wrapper is set as
        // the config's open listener below.
        DbOpenedListenerWrapper.getInstance().registerListener(dbName, new DbManager.DbOpenListener() {
            @Override
            public void onDbOpened(DbManager db) {
                sOpenedDb = db;
            }
        });
        sDaoConfig = new DbManager.DaoConfig()
                .setDbName(dbName)
                .setDbDir(appContext.getDatabasePath(dbName).getParentFile())
                .setDbVersion(AppInfoHelper.getVersionCode(appContext))
                .setAllowTransaction(true)
                .setDbOpenListener(DbOpenedListenerWrapper.getInstance())
                .setDbUpgradeListener(new SQLiteUpgradeListener(appContext, dbName));
    }

    /**
     * 获得DAO，首次调用时打开数据库并按版本升级
     */
    public static SQLiteDao getDao() {
        return SQLiteDao.getInstance(sDaoConfig);
    }

    /**
     * 如果表不存在则自动创建
     */
    public static void createTableIfNotExist(Class<?> entityType) {
        getDao().createTableIfNotExist(entityType);
    }

    /**
     * 按表名（不区分大小写）判断表是否存在，出错时返回false
     */
    public static boolean isTableExist(String tableName) {
        Cursor cursor = null;
        try {
            // Before any open, sOpenedDb is null, and getDao opens the database, upgrading it if
            // needed.
            DbManager db = sOpenedDb != null ? sOpenedDb : getDao();
            cursor = db.execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table'"
                    + " AND name = ? COLLATE NOCASE").addBindArg(tableName));
            // COUNT(*) always yields one row. For example, 'User' matches a table named 'user'
            // through COLLATE NOCASE, giving 1 and therefore true.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a failed open, reads as "table absent".
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
