/*
 * Error handler contract: exception, Context, foreground check and a resolve action.
 */
package com.fenrito.android.platform.http;

import android.content.Context;

/**
 * 错误处理程序
 */
public interface IErroResolver {

    Throwable getException();
    
    boolean resolve();
    
    boolean isForeground();
    
    Context getContext();
}
