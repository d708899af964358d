// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE condition built from (column, operator, value) items. Values stay bind arguments;
 * "!=" is written as "<>", and a null value with "=" / "!=" becomes IS NULL / IS NOT NULL.
 */
public final class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> bindArgs = new ArrayList<Object>();
    private int itemSize;

    private WhereBuilder() {
    }

    /** An empty condition. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    /** Appends the other condition in brackets; an empty one adds nothing. */
    public WhereBuilder and(WhereBuilder where) {
        return append("AND", where);
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (itemSize > 0) sql.append(' ').append(conj).append(' ');
        sql.append('"').append(columnName).append('"');
        String o = op.trim();
        if ("!=".equals(o)) o = "<>";
        if (value == null && ("=".equals(o) || "<>".equals(o))) {
            sql.append("=".equals(o) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(o).append(" ?");
            bindArgs.add(value);
        }
        itemSize++;
        return this;
    }

    private WhereBuilder append(String conj, WhereBuilder where) {
        if (where == null || where.itemSize == 0) return this;
        if (itemSize > 0) sql.append(' ').append(conj).append(' ');
        sql.append('(').append(where.sql).append(')');
        bindArgs.addAll(where.bindArgs);
        itemSize++;
        return this;
    }

    public int getWhereItemSize() {
        return itemSize;
    }

    /** The values for the "?" placeholders of {@link #toString()}, in order. */
    public List<Object> getBindArgs() {
        return bindArgs;
    }

    /** The condition's SQL with "?" placeholders. */
    @Override
    public String toString() {
        return sql.toString();
    }
}
