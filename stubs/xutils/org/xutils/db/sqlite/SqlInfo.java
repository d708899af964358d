// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db.sqlite;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.table.ColumnEntity;

/**
 * An SQL statement with its "?" bind arguments (kept in database form: Boolean as 1/0, Date as millis).
 */
public final class SqlInfo {

    private final String sql;
    private final List<Object> bindArgs = new ArrayList<Object>();

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public SqlInfo addBindArg(Object value) {
        bindArgs.add(ColumnEntity.toDbValue(value));
        return this;
    }

    public SqlInfo addBindArgs(List<?> values) {
        for (Object value : values) {
            addBindArg(value);
        }
        return this;
    }

    public Object[] getBindArgs() {
        return bindArgs.toArray();
    }

    /** Binds the arguments, keeping their types, to a compiled statement or query. */
    public void bindTo(SQLiteProgram program) {
        for (int i = 0; i < bindArgs.size(); i++) {
            DatabaseUtils.bindObjectToProgram(program, i + 1, bindArgs.get(i));
        }
    }

    public SQLiteStatement buildStatement(SQLiteDatabase database) {
        SQLiteStatement statement = database.compileStatement(sql);
        bindTo(statement);
        return statement;
    }

    @Override
    public String toString() {
        return sql + " " + bindArgs;
    }
}
