// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as a table column.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** The column name. */
    String name();

    /** Extra column constraint appended to the column definition, e.g. "NOT NULL". */
    String property() default "";

    /** Whether this is the primary key. */
    boolean isId() default false;

    /** For an int/long id: whether the database generates it (AUTOINCREMENT). */
    boolean autoGen() default true;
}
