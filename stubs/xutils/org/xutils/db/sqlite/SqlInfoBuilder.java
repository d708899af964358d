// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db.sqlite;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.table.ColumnEntity;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

/**
 * Builds the statements for a table; every value goes in as a bind argument.
 */
public final class SqlInfoBuilder {

    private SqlInfoBuilder() {
    }

    public static SqlInfo buildCreateTableSqlInfo(TableEntity<?> table) throws DbException {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.getName()).append("\" (");
        String sep = "";
        for (ColumnEntity column : table.getColumnMap().values()) {
            sb.append(sep).append(columnDefinition(column));
            sep = ", ";
        }
        return new SqlInfo(sb.append(')').toString());
    }

    public static SqlInfo buildAddColumnSqlInfo(TableEntity<?> table, ColumnEntity column) {
        return new SqlInfo("ALTER TABLE \"" + table.getName() + "\" ADD COLUMN " + columnDefinition(column));
    }

    private static String columnDefinition(ColumnEntity column) {
        String def = "\"" + column.getName() + "\" " + column.getColumnDbType();
        if (column.isAutoId()) def += " PRIMARY KEY AUTOINCREMENT";
        else if (column.isId()) def += " PRIMARY KEY";
        return TextUtils.isEmpty(column.getProperty()) ? def : def + " " + column.getProperty();
    }

    /** INSERT of every column; an unset auto id is left to the database. */
    public static SqlInfo buildInsertSqlInfo(TableEntity<?> table, Object entity) {
        return buildInsert("INSERT", table, entity);
    }

    /** INSERT OR REPLACE by the entity's id. */
    public static SqlInfo buildReplaceSqlInfo(TableEntity<?> table, Object entity) {
        return buildInsert("REPLACE", table, entity);
    }

    private static SqlInfo buildInsert(String verb, TableEntity<?> table, Object entity) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (ColumnEntity column : table.getColumnMap().values()) {
            Object value = column.getColumnValue(entity);
            if (column.isAutoId() && value == null) continue;
            if (values.size() > 0) {
                names.append(',');
                marks.append(',');
            }
            names.append('"').append(column.getName()).append('"');
            marks.append('?');
            values.add(value);
        }
        return new SqlInfo(verb + " INTO \"" + table.getName() + "\" (" + names + ") VALUES (" + marks + ")")
                .addBindArgs(values);
    }

    /**
     * UPDATE of the row with the entity's id: the named columns (matched ignoring case), or all
     * when none are named. Null when no column is left to set.
     */
    public static SqlInfo buildUpdateSqlInfo(TableEntity<?> table, Object entity, String... updateColumnNames)
            throws DbException {
        ColumnEntity id = table.getId();
        Object idValue = id.getColumnValue(entity);
        if (idValue == null) throw new DbException("The id of " + entity + " is null");
        StringBuilder set = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (ColumnEntity column : table.getColumnMap().values()) {
            if (column.isId() || !isNamed(column.getName(), updateColumnNames)) continue;
            if (values.size() > 0) set.append(',');
            set.append('"').append(column.getName()).append("\"=?");
            values.add(column.getColumnValue(entity));
        }
        if (values.isEmpty()) return null;
        WhereBuilder where = WhereBuilder.b(id.getName(), "=", idValue);
        return new SqlInfo("UPDATE \"" + table.getName() + "\" SET " + set + " WHERE " + where)
                .addBindArgs(values).addBindArgs(where.getBindArgs());
    }

    private static boolean isNamed(String columnName, String[] names) {
        if (names == null || names.length == 0) return true;
        for (String name : names) {
            if (columnName.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** UPDATE of the matching rows (all when the condition is null or empty). */
    public static SqlInfo buildUpdateSqlInfo(TableEntity<?> table, WhereBuilder where, KeyValue... nameValuePairs) {
        StringBuilder set = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (KeyValue kv : nameValuePairs) {
            if (values.size() > 0) set.append(',');
            set.append('"').append(kv.key).append("\"=?");
            values.add(kv.value);
        }
        SqlInfo sqlInfo = new SqlInfo("UPDATE \"" + table.getName() + "\" SET " + set + whereClause(where));
        sqlInfo.addBindArgs(values);
        return where == null ? sqlInfo : sqlInfo.addBindArgs(where.getBindArgs());
    }

    /** DELETE of the matching rows (all when the condition is null or empty). */
    public static SqlInfo buildDeleteSqlInfo(TableEntity<?> table, WhereBuilder where) {
        SqlInfo sqlInfo = new SqlInfo("DELETE FROM \"" + table.getName() + "\"" + whereClause(where));
        return where == null ? sqlInfo : sqlInfo.addBindArgs(where.getBindArgs());
    }

    /** " WHERE ..." or "" for a null or empty condition. */
    public static String whereClause(WhereBuilder where) {
        return where == null || where.getWhereItemSize() == 0 ? "" : " WHERE " + where;
    }
}
