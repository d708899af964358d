// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db.table;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

/**
 * The table of a {@link Table}-annotated bean class: its name, id and columns (fields of the class
 * and its superclasses annotated with {@link Column}).
 */
public final class TableEntity<T> {

    private final DbManager db;
    private final Class<T> entityType;
    private final Constructor<T> constructor;
    private final String name;
    private final String onCreated;
    private ColumnEntity id;
    private final LinkedHashMap<String, ColumnEntity> columnMap = new LinkedHashMap<String, ColumnEntity>();
    private final TreeMap<String, ColumnEntity> columnsByName = new TreeMap<String, ColumnEntity>(String.CASE_INSENSITIVE_ORDER);
    /** Set once the table is known to exist, so later checks skip the query. */
    private volatile boolean checkedDatabase;

    public TableEntity(DbManager db, Class<T> entityType) throws DbException {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) throw new DbException(entityType.getName() + " has no @Table");
        this.db = db;
        this.entityType = entityType;
        this.name = table.name();
        this.onCreated = table.onCreated();
        try {
            constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new DbException(entityType.getName() + " has no no-argument constructor", e);
        }
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())
                        || columnMap.containsKey(column.name())) continue;
                ColumnEntity entity = new ColumnEntity(field, column);
                columnMap.put(entity.getName(), entity);
                if (!columnsByName.containsKey(entity.getName())) columnsByName.put(entity.getName(), entity);
                if (entity.isId() && id == null) id = entity;
            }
        }
        if (id == null) throw new DbException(entityType.getName() + " has no @Column(isId = true)");
    }

    public DbManager getDb() {
        return db;
    }

    public String getName() {
        return name;
    }

    public String getOnCreated() {
        return onCreated;
    }

    public ColumnEntity getId() {
        return id;
    }

    /** Columns keyed by their exact {@link Column#name()}. */
    public LinkedHashMap<String, ColumnEntity> getColumnMap() {
        return columnMap;
    }

    /** The column of that name, ignoring case, or null. */
    public ColumnEntity findColumn(String columnName) {
        return columnsByName.get(columnName);
    }

    /** Whether the table exists in the database; a found table is remembered. */
    public boolean tableIsExist() throws DbException {
        if (checkedDatabase) return true;
        Cursor cursor = db.execQuery(new SqlInfo(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE").addBindArg(name));
        try {
            checkedDatabase = cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
        return checkedDatabase;
    }

    /** Records whether the table is known to exist (set after creating it, cleared after dropping it). */
    public void setCheckedDatabase(boolean checkedDatabase) {
        this.checkedDatabase = checkedDatabase;
    }

    /** A new entity filled from the cursor's current row; columns of other names are skipped. */
    public T createEntity(Cursor cursor) throws DbException {
        T entity;
        try {
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new DbException("Cannot create " + entityType.getName(), e);
        }
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            ColumnEntity column = findColumn(cursor.getColumnName(i));
            if (column != null) column.setValueFromCursor(entity, cursor, i);
        }
        return entity;
    }
}
