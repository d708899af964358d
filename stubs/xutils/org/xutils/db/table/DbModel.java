// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db.table;

import java.util.HashMap;

/**
 * One result row of a free query, as column name to text value.
 */
public final class DbModel {

    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    public void add(String columnName, String value) {
        dataMap.put(columnName, value);
    }

    public String getString(String columnName) {
        return dataMap.get(columnName);
    }
}
