/*
 * Sets up process-wide services once when the application starts: crash reporting, the
 * supervise.db database, the bitmap loader, SystemConfig, tracing and the app's CrashHandler, in
 * that order.
 */
package com.alrolix.supervise.gty;

import android.app.Application;
import android.os.Build;

import com.alrolix.android.graphic.BitmapEngine;
import com.alrolix.android.graphic.adaptee.XUtilsLoader;
import com.alrolix.android.trace.TraceProxy;
import com.pgyersdk.crash.PgyCrashManager;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.util.SimplePathStrategy;

public class SuperviseApplication extends Application
{
    /**
     * File name passed to DbHelper.initContext.
     */
    public static final String APP_DB_NAME = "supervise.db";
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // 集成蒲公英
        PgyCrashManager.register(this);
        DbHelper.initContext(this, APP_DB_NAME);
        BitmapEngine.init(this, XUtilsLoader.class);
        SystemConfig.getInstance().initWithContext(this);
        TraceProxy.getInstance().initialize(this);
        CrashHandler.getInstance().init(this);
        
        // The file-provider path strategy is set up only on Android 7.0 (API 24) and later, with
        // the package name plus ".fileprovider" as its authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            SimplePathStrategy.init(this, getPackageName() + ".fileprovider");
        }
    }
}
