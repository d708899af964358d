// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.DbModel;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

/**
 * {@link DbManager} over one SQLite file (DaoConfig's directory and name), one instance per config.
 * Tables are created on the first save, replace or saveOrUpdate; reads and deletes on a missing
 * table find nothing. After {@link #close()} the next use opens the file again.
 */
public final class DbManagerImpl implements DbManager {

    private static final HashMap<DaoConfig, DbManagerImpl> INSTANCES = new HashMap<DaoConfig, DbManagerImpl>();

    /** Table entities by bean class. Private as in the library; SQLiteUpgradeListener evicts dropped tables through reflection. */
    private final HashMap<Class<?>, TableEntity<?>> tableMap = new HashMap<Class<?>, TableEntity<?>>();

    private final DaoConfig daoConfig;
    private SQLiteDatabase database;

    private DbManagerImpl(DaoConfig config) {
        this.daoConfig = config;
    }

    /**
     * The instance for this config, opened on first use. The open listener runs once, after the
     * file is opened; then, when the stored version differs from the configured one, the upgrade
     * listener runs (or, without one, every table is dropped) before the new version is stored.
     * A new database (version 0) only gets the version.
     */
    public static synchronized DbManager getInstance(DaoConfig config) {
        // A null config throws NullPointerException once the file is opened, whereas the library
        // falls back to a default config; for an equal config already cached, this stub keeps the
        // first config object, while the library puts the new one into the instance.
        DbManagerImpl dao = INSTANCES.get(config);
        if (dao == null) {
            dao = new DbManagerImpl(config);
            INSTANCES.put(config, dao);
            dao.db();
            if (config.getDbOpenListener() != null) config.getDbOpenListener().onDbOpened(dao);
        }
        SQLiteDatabase db = dao.db();
        int oldVersion = db.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            if (oldVersion != 0) {
                if (config.getDbUpgradeListener() != null) {
                    config.getDbUpgradeListener().onUpgrade(dao, oldVersion, newVersion);
                } else {
                    try {
                        dao.dropDb();
                    } catch (DbException e) {
                        // A failed drop escapes here as IllegalStateException; the library logs it
                        // and still stores the new version.
                        throw new IllegalStateException(e);
                    }
                }
            }
            db.setVersion(newVersion);
        }
        return dao;
    }

    private synchronized SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            File dir = daoConfig.getDbDir();
            if (dir != null) dir.mkdirs();
            // With no directory the bare name is opened as a relative path, whereas the library
            // opens it in the app's own database directory.
            database = SQLiteDatabase.openOrCreateDatabase(new File(dir, daoConfig.getDbName()), null);
        }
        return database;
    }

    @Override
    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return db();
    }

    /** One entity or each entity of a list; inside a transaction when the config allows it. */
    private interface EntityOp {
        void run(Object entity) throws DbException;
    }

    private void forEach(Object entity, EntityOp op) throws DbException {
        List<?> entities = entity instanceof List ? (List<?>) entity : Collections.singletonList(entity);
        boolean transaction = daoConfig.isAllowTransaction();
        SQLiteDatabase db = db();
        if (transaction) db.beginTransaction();
        try {
            for (Object e : entities) {
                op.run(e);
            }
            if (transaction) db.setTransactionSuccessful();
        } finally {
            if (transaction) db.endTransaction();
        }
    }

    private void createTableIfNotExist(TableEntity<?> table) throws DbException {
        synchronized (table) {
            if (table.tableIsExist()) return;
            execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(table));
            if (!TextUtils.isEmpty(table.getOnCreated())) execNonQuery(table.getOnCreated());
            table.setCheckedDatabase(true);
            if (daoConfig.getTableCreateListener() != null) {
                daoConfig.getTableCreateListener().onTableCreated(this, table);
            }
        }
    }

    /** Inserts (or replaces) the entity and writes a generated id back into it. */
    private void insert(Object entity, boolean replace) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        createTableIfNotExist(table);
        SqlInfo sqlInfo = replace ? SqlInfoBuilder.buildReplaceSqlInfo(table, entity)
                : SqlInfoBuilder.buildInsertSqlInfo(table, entity);
        SQLiteStatement statement = null;
        try {
            statement = sqlInfo.buildStatement(db());
            long rowId = statement.executeInsert();
            if (rowId == -1) throw new DbException("Insert failed: " + sqlInfo);
            if (table.getId().isAutoId()) table.getId().setAutoIncrementId(entity, rowId);
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (statement != null) statement.close();
        }
    }

    @Override
    public boolean saveBindingId(Object entity) throws DbException {
        save(entity);
        // Always true here, because a failed insert throws; for a single entity the library
        // returns false instead.
        return true;
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        forEach(entity, new EntityOp() {
            @Override
            public void run(Object e) throws DbException {
                ColumnEntity id = getTable(e.getClass()).getId();
                // An auto id that is already set goes through replace here, so a missing row gets
                // inserted; the library runs an UPDATE in that case.
                insert(e, !id.isAutoId() || id.getColumnValue(e) != null);
            }
        });
    }

    @Override
    public void save(Object entity) throws DbException {
        forEach(entity, new EntityOp() {
            @Override
            public void run(Object e) throws DbException {
                // Unlike the library's save, which leaves the entity as it is, this writes a
                // generated auto id back into the entity, as saveBindingId does.
                insert(e, false);
            }
        });
    }

    @Override
    public void replace(Object entity) throws DbException {
        forEach(entity, new EntityOp() {
            @Override
            public void run(Object e) throws DbException {
                insert(e, true);
            }
        });
    }

    @Override
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableEntity<?> table = getTable(entityType);
        if (idValue == null) throw new DbException("The id value is null");
        delete(entityType, WhereBuilder.b(table.getId().getName(), "=", idValue));
    }

    @Override
    public void delete(Object entity) throws DbException {
        forEach(entity, new EntityOp() {
            @Override
            public void run(Object e) throws DbException {
                deleteById(e.getClass(), getTable(e.getClass()).getId().getColumnValue(e));
            }
        });
    }

    @Override
    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableEntity<?> table = getTable(entityType);
        if (!table.tableIsExist()) return 0;
        return executeUpdateDelete(SqlInfoBuilder.buildDeleteSqlInfo(table, whereBuilder));
    }

    @Override
    public void update(Object entity, final String... updateColumnNames) throws DbException {
        forEach(entity, new EntityOp() {
            @Override
            public void run(Object e) throws DbException {
                TableEntity<?> table = getTable(e.getClass());
                if (!table.tableIsExist()) return;
                SqlInfo sqlInfo = SqlInfoBuilder.buildUpdateSqlInfo(table, e, updateColumnNames);
                if (sqlInfo != null) execNonQuery(sqlInfo);
            }
        });
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException {
        TableEntity<?> table = getTable(entityType);
        if (nameValuePairs.length == 0 || !table.tableIsExist()) return 0;
        return executeUpdateDelete(SqlInfoBuilder.buildUpdateSqlInfo(table, whereBuilder, nameValuePairs));
    }

    @Override
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Selector<T> selector = selector(entityType);
        return selector.where(selector.getTable().getId().getName(), "=", idValue).findFirst();
    }

    @Override
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return selector(entityType).findFirst();
    }

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return Selector.from(getTable(entityType));
    }

    @Override
    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        List<DbModel> models = findDbModels(sqlInfo, true);
        return models.isEmpty() ? null : models.get(0);
    }

    @Override
    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        return findDbModels(sqlInfo, false);
    }

    private List<DbModel> findDbModels(SqlInfo sqlInfo, boolean firstOnly) throws DbException {
        List<DbModel> models = new ArrayList<DbModel>();
        Cursor cursor = execQuery(sqlInfo);
        try {
            while (cursor.moveToNext() && !(firstOnly && models.size() == 1)) {
                // Each row yields an empty DbModel with no column values, whereas the library
                // fills it from the row's columns.
                models.add(new DbModel());
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        synchronized (tableMap) {
            TableEntity<T> table = (TableEntity<T>) tableMap.get(entityType);
            if (table == null) {
                table = new TableEntity<T>(this, entityType);
                tableMap.put(entityType, table);
            }
            return table;
        }
    }

    @Override
    public void dropTable(Class<?> entityType) throws DbException {
        TableEntity<?> table = getTable(entityType);
        if (table.tableIsExist()) execNonQuery("DROP TABLE \"" + table.getName() + "\"");
        table.setCheckedDatabase(false);
        synchronized (tableMap) {
            tableMap.remove(entityType);
        }
    }

    @Override
    public void addColumn(Class<?> entityType, String column) throws DbException {
        TableEntity<?> table = getTable(entityType);
        ColumnEntity col = table.findColumn(column);
        // An unknown column throws here; the library silently skips it.
        if (col == null) throw new DbException(entityType.getName() + " has no column " + column);
        if (table.tableIsExist()) execNonQuery(SqlInfoBuilder.buildAddColumnSqlInfo(table, col));
    }

    @Override
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = execQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata'");
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            // A failing DROP throws here, leaving the later tables and the cached table entities
            // untouched; the library logs each failure and goes on.
            execNonQuery("DROP TABLE \"" + name + "\"");
        }
        synchronized (tableMap) {
            for (TableEntity<?> table : tableMap.values()) {
                table.setCheckedDatabase(false);
            }
            tableMap.clear();
        }
    }

    /** Closes the database file; it is opened again on next use. */
    @Override
    public synchronized void close() {
        // This stub keeps the instance in INSTANCES, whereas the library removes it on close, so
        // the library's next getInstance builds a fresh manager.
        if (database != null) database.close();
    }

    @Override
    public int executeUpdateDelete(SqlInfo sqlInfo) throws DbException {
        SQLiteStatement statement = null;
        try {
            statement = sqlInfo.buildStatement(db());
            return statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (statement != null) statement.close();
        }
    }

    @Override
    public int executeUpdateDelete(String sql) throws DbException {
        return executeUpdateDelete(new SqlInfo(sql));
    }

    @Override
    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            db().execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    /** Runs the query with its arguments bound by type (not as strings). */
    @Override
    public Cursor execQuery(final SqlInfo sqlInfo) throws DbException {
        try {
            return db().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                        SQLiteQuery query) {
                    sqlInfo.bindTo(query);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sqlInfo.getSql(), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }
}
