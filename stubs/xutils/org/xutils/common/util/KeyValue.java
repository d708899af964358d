// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.common.util;

/**
 * A column name (or parameter name) and its value.
 */
public class KeyValue {

    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
