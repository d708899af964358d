// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db.table;

/**
 * One result row of a free query; no caller reads its columns.
 */
public final class DbModel {
}
