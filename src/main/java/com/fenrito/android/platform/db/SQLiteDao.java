/*
 * Wraps an xUtils DbManager built from a DaoConfig in a process-wide singleton and forwards the
 * DbManager methods to it. It also adds helpers that run raw SQL and return rows as JSON.
 * getListValue runs a query, turns the cursor into a JSONArray through convertCursor2Array and
 * closes the cursor. getSingleValue and getEntitysBySql build on getListValue.
 * createTableIfNotExist and isTableExist work through the wrapped manager's TableEntity. The
 * helper methods print and swallow errors, so callers get null, empty or partial results rather
 * than exceptions.
 */
package com.fenrito.android.platform.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenrito.android.platform.util.BeanUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.DbManagerImpl;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.DbModel;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

/**
 * <P>
 * 封装的DAO，类似于实体bean对其属性值的各种操作
 */
public class SQLiteDao implements DbManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile SQLiteDao DAO = null;// 单例
    private static Object mLock = new Object(); // 线程锁
    /**
     * The wrapped manager that every override and helper delegates to.
     */
    protected DbManager m3tdPartyDao;

    private SQLiteDao(DaoConfig daoConfig) {
        this.m3tdPartyDao = DbManagerImpl.getInstance(daoConfig);
    }

    /**
     * 获得单例
     */
    public static SQLiteDao getInstance(DaoConfig config) {

        // Only the first call's config is used; once DAO is set, configs passed on later calls are
        // ignored.
        if (DAO == null) {
            synchronized (mLock) {
                if (DAO == null) {
                    DAO = new SQLiteDao(config);
                }
            }
        }
        return DAO;
    }

    /**
     * 获取单个值
     */
    public JSONObject getSingleValue(String sql) {
        // Returns the first row, or null when the query has no rows or fails.
        JSONArray jsonArray = getListValue(sql);
        if (jsonArray != null && jsonArray.length() > 0) {
            return jsonArray.optJSONObject(0);
        }
        return null;
    }

    /**
     * 根据SQL获取列表值
     */
    public synchronized JSONArray getListValue(final String sql) {
        // Synchronized on the singleton, so raw queries through this method run one at a time.
        // Returns null if execQuery or the conversion throws, and an empty array when there are no
        // rows.
        Cursor cursor = null;
        JSONArray jsonArray = null;
        try {
            cursor = m3tdPartyDao.execQuery(sql);
            jsonArray = convertCursor2Array(cursor);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor even on failure; every row has already been
            // copied into JSON by this point.
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonArray;
    }

    /**
     * 将游标转成数组
     */
    public static JSONArray convertCursor2Array(Cursor cursor) {
        JSONArray jsonArray = new JSONArray();
        // A null cursor or a cursor with zero rows gives an empty array, not null.
        if (cursor != null && cursor.getCount() > 0) {
            // 获取游标中所有的列名
            String[] columns = cursor.getColumnNames();

            // Positions the cursor on the first row before the loop walks forward with moveToNext.
            cursor.moveToFirst(); // 重置游标
            while (!cursor.isAfterLast() && columns != null && columns.length != 0) {
                JSONObject jsonObject = new JSONObject();

                for (String columnName : columns) {
                    try {
                        // Every column is read as a string, whatever its SQLite type.
                        String value = cursor.getString(cursor
                                .getColumnIndex(columnName));
                        // SQL NULL, an empty value and the literal text "null" all become "". For
                        // example, column name with the value "null" gives {"NAME":""}.
                        if (TextUtils.isEmpty(value) || "null".equals(value)) {
                            jsonObject.put(columnName.toUpperCase(Locale.getDefault()),
                                    "");
                        } else {
                            jsonObject.put(columnName.toUpperCase(Locale.getDefault()),
                                    value);
                        }
                    } catch (Exception e) {
                        // A column that fails to read is left out, but its row is still added.
                        e.printStackTrace();
                    }

                }
                jsonArray.put(jsonObject);
                cursor.moveToNext();
            }

        }
        return jsonArray;

    }


    /**
     * 执行Sql
     */
    public void exeSql(final String sql) {
        // Errors are printed and swallowed, so the caller cannot tell whether the statement ran.
        try {
            m3tdPartyDao.execNonQuery(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据列表，按各属性与值相等作为查询条件
     */
    public <T> List<T> getDataList(final List<T> dataList,
                                   final String[] propertys, final String[] values, Class entityType) {
        // An empty list is returned when a DbException occurs. values must be at least as long as
        // propertys, because only DbException is caught here.
        List<T> result = new ArrayList<T>();
        try {

            // For propertys {"a","b"} and values {"1","2"}, this builds where a = 1 and b = 2. An
            // empty propertys array adds no condition, so every row is returned.
            Selector selector = m3tdPartyDao.selector(entityType);
            // where starts the condition and each further property is joined with and
            for (int i = 0; i < propertys.length; i++)
                if (i == 0) selector.where(propertys[i], "=", values[i]);
                else selector.and(propertys[i], "=", values[i]);
            result = selector.findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This override and those below pass straight through to the wrapped manager, exceptions
     * included.
     */
    @Override
    public DaoConfig getDaoConfig() {
        return this.m3tdPartyDao.getDaoConfig();
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return this.m3tdPartyDao.getDatabase();
    }

    @Override
    public boolean saveBindingId(Object entity) throws DbException {
        return this.m3tdPartyDao.saveBindingId(entity);
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        this.m3tdPartyDao.saveOrUpdate(entity);
    }

    @Override
    public void save(Object entity) throws DbException {
        this.m3tdPartyDao.save(entity);
    }

    @Override
    public void replace(Object entity) throws DbException {
        this.m3tdPartyDao.replace(entity);
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue)
            throws DbException {
        this.m3tdPartyDao.deleteById(entityType, idValue);
    }

    @Override
    public void delete(Object entity) throws DbException {
        this.m3tdPartyDao.delete(entity);
    }

    @Override
    public void delete(Class<?> entityType) throws DbException {
        this.m3tdPartyDao.delete(entityType);
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder whereBuilder)
            throws DbException {
        return this.m3tdPartyDao.delete(entityType, whereBuilder);
    }

    @Override
    public void update(Object entity, String... updateColumnNames)
            throws DbException {
        this.m3tdPartyDao.update(entity, updateColumnNames);
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder whereBuilder,
                      KeyValue... nameValuePairs) throws DbException {
        return this.m3tdPartyDao.update(entityType, whereBuilder,
                nameValuePairs);
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue)
            throws DbException {
        return this.m3tdPartyDao.findById(entityType, idValue);
    }

    @Override
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return this.m3tdPartyDao.findFirst(entityType);
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return this.m3tdPartyDao.findAll(entityType);
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return this.m3tdPartyDao.selector(entityType);
    }

    @Override
    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        return this.m3tdPartyDao.findDbModelFirst(sqlInfo);
    }

    @Override
    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        return this.m3tdPartyDao.findDbModelAll(sqlInfo);
    }

    @Override
    public <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        return this.m3tdPartyDao.getTable(entityType);
    }

    @Override
    public void dropTable(Class<?> entityType) throws DbException {
        this.m3tdPartyDao.dropTable(entityType);
    }

    @Override
    public void addColumn(Class<?> entityType, String column)
            throws DbException {
        this.m3tdPartyDao.addColumn(entityType, column);
    }

    @Override
    public void dropDb() throws DbException {
        this.m3tdPartyDao.dropDb();
    }

    /**
     * Closes the wrapped manager, but DAO is not cleared, so getInstance keeps returning this
     * wrapper afterwards.
     */
    @Override
    public void close() throws IOException {
        this.m3tdPartyDao.close();
    }

    @Override
    public int executeUpdateDelete(SqlInfo sqlInfo) throws DbException {
        return this.m3tdPartyDao.executeUpdateDelete(sqlInfo);
    }

    @Override
    public int executeUpdateDelete(String sqlStr) throws DbException {
        return this.m3tdPartyDao.executeUpdateDelete(sqlStr);
    }

    @Override
    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        this.m3tdPartyDao.execNonQuery(sqlInfo);
    }

    @Override
    public void execNonQuery(String sqlStr) throws DbException {
        this.m3tdPartyDao.execNonQuery(sqlStr);
    }

    @Override
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        return this.m3tdPartyDao.execQuery(sqlInfo);
    }

    @Override
    public Cursor execQuery(String sqlStr) throws DbException {
        return this.m3tdPartyDao.execQuery(sqlStr);
    }

    /**
     * 如果表不存在则自动创建
     */
    public void createTableIfNotExist(Class<?> entityType) {
        // Any failure, including in the reflection step, is printed, and the method returns
        // normally.
        try {
            //---start 如果表不存在时自建表
            TableEntity<?> table = this.getTable(entityType);
            // Checked once before locking and again inside, so a table created by another thread
            // meanwhile is not created twice.
            if (!table.tableIsExist()) {
                // Locks on the TableEntity class object, which every table shares, so table
                // creation through this method is serialized across all tables.
                synchronized (table.getClass()) {
                    if (!table.tableIsExist()) {
                        // Builds CREATE TABLE SQL from the entity's column metadata.
                        SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(table);
                        this.execNonQuery(sqlInfo);

                        // execute on created sql after table created.
                        String execAfterTableCreated = table.getOnCreated();
                        if (!TextUtils.isEmpty(execAfterTableCreated)) {
                            this.execNonQuery(execAfterTableCreated);
                        }

                        // Sets the table's checked-database flag through reflection, with access
                        // forced because the setter is not reached directly.
                        Method m = TableEntity.class.getDeclaredMethod("setCheckedDatabase", boolean.class);
                        m.setAccessible(true);
                        if (m != null) {
                            m.invoke(table, true);
                        }

                        // The config's create listener runs only after the table and its
                        // on-created SQL exist.
                        DbManager.TableCreateListener tableCreateListener = this.getDaoConfig().getTableCreateListener();
                        if (tableCreateListener != null) {
                            tableCreateListener.onTableCreated(this, table);
                        }
                    }
                }
            }

            //---end 如果表不存在时自建表

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false both when the table is missing and when the lookup throws.
     */
    public boolean isTableExist(Class<?> entityType) {
        boolean isExist = false;
        try {
            TableEntity<?> table = this.getTable(entityType);
            isExist = table.tableIsExist();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isExist;
    }

    /**
     * 根据SQL转换成Entity对象
     */
    public <E> List<E> getEntitysBySql(String sql, Type clazz) {
        // Null is returned when the query fails or has no rows. The JSON handed to BeanUtil has
        // upper-cased keys and string values only.
        List<E> entityList = null;
        JSONArray jsonArray = this.getListValue(sql);
        if (jsonArray != null && jsonArray.length() > 0) {
            entityList = BeanUtil.convertArrayStr2Entitys(jsonArray.toString(),
                    clazz);
        }

        return entityList;
    }
}
