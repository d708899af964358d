// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

/**
 * A query on one table. Each call changes this selector and returns it, so calls may be chained
 * or made one by one. When the table does not exist, findFirst and findAll give null and count 0.
 */
public final class Selector<T> {

    private final TableEntity<T> table;
    private WhereBuilder whereBuilder;
    private final List<String> orderBys = new ArrayList<String>();

    private Selector(TableEntity<T> table) {
        this.table = table;
    }

    public static <T> Selector<T> from(TableEntity<T> table) {
        return new Selector<T>(table);
    }

    public TableEntity<T> getTable() {
        return table;
    }

    /** Replaces the condition with a copy of the given one. */
    public Selector<T> where(WhereBuilder where) {
        whereBuilder = WhereBuilder.b().and(where);
        return this;
    }

    /** Replaces the condition. */
    public Selector<T> where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> and(String columnName, String op, Object value) {
        if (whereBuilder == null) whereBuilder = WhereBuilder.b();
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector<T> and(WhereBuilder where) {
        if (whereBuilder == null) whereBuilder = WhereBuilder.b();
        whereBuilder.and(where);
        return this;
    }

    /** Adds a sort column after those already given. */
    public Selector<T> orderBy(String columnName, boolean desc) {
        orderBys.add("\"" + columnName + "\"" + (desc ? " DESC" : " ASC"));
        return this;
    }

    public T findFirst() throws DbException {
        List<T> list = query(" LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The matching entities (possibly empty), or null when the table does not exist. */
    public List<T> findAll() throws DbException {
        return query("");
    }

    public long count() throws DbException {
        if (!table.tableIsExist()) return 0;
        Cursor cursor = table.getDb().execQuery(build("COUNT(*)", ""));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<T> query(String limit) throws DbException {
        if (!table.tableIsExist()) return null;
        Cursor cursor = table.getDb().execQuery(build("*", limit));
        try {
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                result.add(table.createEntity(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    private SqlInfo build(String what, String limit) {
        StringBuilder sb = new StringBuilder("SELECT ").append(what).append(" FROM \"").append(table.getName())
                .append('"').append(SqlInfoBuilder.whereClause(whereBuilder));
        if (!orderBys.isEmpty()) sb.append(" ORDER BY ").append(TextUtils.join(", ", orderBys));
        SqlInfo sqlInfo = new SqlInfo(sb.append(limit).toString());
        return whereBuilder == null ? sqlInfo : sqlInfo.addBindArgs(whereBuilder.getBindArgs());
    }

    @Override
    public String toString() {
        return build("*", "").toString();
    }
}
