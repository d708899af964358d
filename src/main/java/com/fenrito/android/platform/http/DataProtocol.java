/*
 * Runtime-retained annotation placed on a class to name its IDataProtocol implementation, an
 * optional key that defaults to empty, and a result type that defaults to String.
 */
package com.fenrito.android.platform.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * data protocol
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DataProtocol {

    Class<? extends IDataProtocol> protocl();

    String optKey() default "";

    /**
     * 返回类型
     */
    Class<?> type() default String.class;
}
