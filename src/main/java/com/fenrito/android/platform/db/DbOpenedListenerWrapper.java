/*
 * Fans one xUtils database-opened callback out to listeners registered under database names. The
 * single shared instance is handed to xUtils, and callers register listeners under a name. When a
 * database opens, onDbOpened looks up the listener set for that database's configured name and
 * calls each non-null listener in turn. The listener map is static, so all registrations share it.
 */
package com.fenrito.android.platform.db;

import com.fenrito.android.platform.util.MultiMap;

import java.util.Set;

import org.xutils.DbManager;

/**
 * 基于xUtils的数据库打开监听，做封装处理
 */
public class DbOpenedListenerWrapper implements DbManager.DbOpenListener {

    private static DbOpenedListenerWrapper instance = new DbOpenedListenerWrapper();

    private static final MultiMap<String, DbManager.DbOpenListener> listeners = new MultiMap<>();

    private DbOpenedListenerWrapper() {
    }

    /**
     * 获得实例
     */
    public static DbOpenedListenerWrapper getInstance() {
        return instance;
    }

    /**
     * 注册数据库监听
     */
    public void registerListener(String dbName, DbManager.DbOpenListener listener) {
        listeners.put(dbName, listener);
    }

    /**
     * 注销数据库监听
     */
    public void unregisterListener(String dbName, DbManager.DbOpenListener listener) {
        Set<DbManager.DbOpenListener> set = listeners.getAll(dbName);
        if (set != null) {
            set.remove(listener);
        }
    }

    @Override
    public void onDbOpened(DbManager dbManager) {
        // An exception from the name lookup or from any listener is printed, and the remaining
        // listeners in the set are not called.
        try {
            String name = dbManager.getDaoConfig().getDbName();
            Set<DbManager.DbOpenListener> set = listeners.getAll(name);
            if (set != null) {
                for (DbManager.DbOpenListener listener : set) {
                    if (listener != null) {
                        listener.onDbOpened(dbManager);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
