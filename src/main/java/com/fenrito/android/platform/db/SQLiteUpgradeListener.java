/*
 * Upgrades a database step by step from resource arrays whose names are built from the database
 * name without ".db", a marker and a version number. For each version after the old one, up to the
 * new one, it drops the tables listed for that version, then adds columns from per-table arrays,
 * then runs that version's SQL statements, in that order. onUpgrade stores the DbManager that
 * every step executes against, so calling upgradeDbByConfig directly needs it set first. A failed
 * statement is logged and the next one still runs.
 */
package com.fenrito.android.platform.db;

import android.content.Context;
import android.util.Log;

import com.fenrito.android.platform.util.ResourceUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;
import org.xutils.db.table.TableEntity;

/**
 * 数据库升级接口实现
 */
public class SQLiteUpgradeListener implements DbManager.DbUpgradeListener {

    private static final String SYMBOL_ADD_COLUMN = "_upgrade_add_col_"; //升级添加字段配置标识
    private static final String SYMBOL_DROP_TABLE = "_upgrade_drop_table_"; //升级删除表配置标识
    private static final String SYMBOL_SQL = "_upgrade_sql_"; //升级语句
    private static final String TAG = "SQLiteUpgradeListener";

    private DbManager mDbManager;
    private Context mContext;
    private String mDbName;

    public SQLiteUpgradeListener(Context context, String dbName) {
        mContext = context;
        mDbName = dbName;
    }

    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
        mDbManager = db;
        upgradeDbByConfig(oldVersion, newVersion);
    }

    /**
     * 数据库升级
     */
    public void upgradeDbByConfig(int oldVersion, int newVersion) {

        // With oldVersion 2 and newVersion 4, versions 3 and then 4 are applied. If newVersion is
        // not above oldVersion, nothing runs.
        int start = oldVersion + 1; //从老版本号的下一个版本号开始升级
        //逐版本升级
        for (int i = start; i <= newVersion; i++) {
            //删除表
            dropTable(i);
            //修改字段
            addColumn(i);
            //升级SQL
            exeUpgradeSqls(i);
        }
    }

    /**
     * 给表添加字段
     */
    private void addColumn(int versionCode) {
        // With mDbName "app.db" and version 3, the prefix is "app_upgrade_add_col_3_". An array
        // named "app_upgrade_add_col_3_USER" then targets table USER.
        String prefix = mDbName.replace(".db", "") + SYMBOL_ADD_COLUMN + versionCode + "_";
        List<Integer> ids = ResourceUtils.findResIdsByNamePrefix(mContext, prefix, ResourceUtils.ResoureType.ARRAY);

        String packName = mContext.getPackageName();
        for (Integer id : ids) {
            String[] columns = mContext.getResources().getStringArray(id);
            String name = mContext.getResources().getResourceName(id);
            // Strips the package and type part, then the prefix, from a name such as
            // "pkg:array/app_upgrade_add_col_3_USER", leaving "USER".
            String tableName = name.replace(packName + ":array/", "").replace(prefix, "");
            // Tables that DbHelper does not report as existing are skipped.
            if (DbHelper.isTableExist(tableName)) {
                for (String value : columns) {
                    // A plain entry is upper-cased and added as TEXT. An entry with '#' keeps its
                    // case and uses the part after it as the type, so "age#INTEGER" gives "ALTER
                    // TABLE USER ADD age INTEGER".
                    String colName = value.toUpperCase(Locale.getDefault());
                    String type = "TEXT";

                    //支持配置数据类型，格式为字段#类型
                    if (value.contains("#")) {
                        colName = value.split("#")[0];
                        type = value.split("#")[1];
                    }

                    String sql = "ALTER TABLE " + tableName + " ADD " + colName + " " + type;
                    try{
                        // Each column gets its own statement, so one failure does not stop the
                        // others.
                        mDbManager.execNonQuery(sql);
                    }catch (Exception ex){
                        Log.e(TAG, "Execute add column sql '" + sql + "' error");
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 执行升级SQL
     */
    private void exeUpgradeSqls(int versionCode) {
        // No trailing underscore here: one array per version, such as "app_upgrade_sql_3". An id
        // of 0 means no array was found.
        String prefix = mDbName.replace(".db", "") + SYMBOL_SQL + versionCode;

        int id = ResourceUtils.findResId(mContext, prefix, ResourceUtils.ResoureType.ARRAY);
        if (id != 0) {
            String[] sqls = mContext.getResources().getStringArray(id);

            //事务执行数据更新
            mDbManager.getDaoConfig().setAllowTransaction(true);

            for (String sql : sqls) {
                try{
                    mDbManager.execNonQuery(sql);
                }catch (Exception ex){
                    Log.e(TAG, "Execute upgrade sql '" + sql + "' error");
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * 删除表
     */
    @SuppressWarnings("unchecked")
    private void dropTable(int versionCode) {
        int configId = findDropTable(versionCode);
        if (configId != 0) {
            String[] tables = mContext.getResources().getStringArray(configId);
            for (String name : tables) {
                if (DbHelper.isTableExist(name)) {
                    try {
                        // The name from the resource is put straight into the SQL text.
                        mDbManager.execNonQuery("DROP TABLE " + name);
                        //通过反射删除DB缓存中的数据表(防止DB中的数据表已被删除，但org.xutils.db.DbManagerImpl中的数据管理实例持有对其的引用)
                        Field tablesField = DbManagerImpl.class.getDeclaredField("tableMap");
                        tablesField.setAccessible(true);
                        // The cast and field read assume mDbManager is a DbManagerImpl; otherwise
                        // the exception is caught below after the DROP has already run.
                        HashMap<Class<?>, TableEntity<?>> tablesCache = (HashMap<Class<?>, TableEntity<?>>) tablesField.get(mDbManager);
                        if (tablesCache != null) {
                            Iterator<Class<?>> tes = tablesCache.keySet().iterator();
                            while (tes.hasNext()) {
                                TableEntity<?> te = tablesCache.get(tes.next());
                                if (name.equalsIgnoreCase(te.getName())) {
                                    // Entries match the dropped name case-insensitively. Removing
                                    // through the iterator avoids a concurrent-modification error
                                    // while walking the key set.
                                    tes.remove();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 查找删除表配置的资源ID
     */
    private int findDropTable(int versionCode) {

        // For "app.db" and version 3, this looks up the array "app_upgrade_drop_table_3".
        String name = mDbName.replace(".db", "") + SYMBOL_DROP_TABLE + versionCode;
        return ResourceUtils.findResId(mContext, name, ResourceUtils.ResoureType.ARRAY);
    }
}
