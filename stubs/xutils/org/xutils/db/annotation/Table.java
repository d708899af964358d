// Part of the project's stand-in replacement for the xUtils library, written from the project's callers.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean class as a table.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /** The table name. */
    String name();

    /** SQL run once right after the table is created. */
    String onCreated() default "";
}
