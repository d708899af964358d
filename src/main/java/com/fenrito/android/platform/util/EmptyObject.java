/*
 * Instantiates the raw class captured by this type token through its no-argument constructor.
 */
package com.fenrito.android.platform.util;

import com.google.gson.reflect.TypeToken;

public final class EmptyObject<T> extends TypeToken<T>{
    @SuppressWarnings("unchecked")
    public T get() throws Exception {
        return (T) getRawType().newInstance();
    }
}
