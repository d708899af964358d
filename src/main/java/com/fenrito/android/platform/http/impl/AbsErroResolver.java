package com.fenrito.android.platform.http.impl;

import android.app.Activity;
import android.content.Context;

import com.fenrito.android.platform.http.IErroResolver;

/**
 * Base of the error resolvers: keeps the context and the exception to be resolved.
 *
 * @param <E> the exception type the resolver is meant for
 */
public abstract class AbsErroResolver<E extends Throwable> implements IErroResolver {

    private final Context context;
    private final Throwable exception;

    public AbsErroResolver(Context context, Throwable ex) {
        this.context = context;
        this.exception = ex;
    }

    @SuppressWarnings("unchecked")
    @Override
    public E getException() {
        return (E) exception;
    }

    /**
     * True only when the context is an Activity that is not finishing, i.e. a dialog can be shown.
     */
    @Override
    public boolean isForeground() {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    @Override
    public Context getContext() {
        return context;
    }
}
