/*
 * Saves a report for each uncaught exception and then chains to the handler that was the default
 * before. The report text is built in memory first and written in one call under the configured
 * file root. Any failure while saving is swallowed, so the crash still reaches the previous
 * handler, or the process is killed when there was none.
 */
package com.alrolix.supervise.gty;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.fenrito.android.platform.util.AppInfoHelper;
import com.fenrito.android.platform.util.DateUtils;
import com.fenrito.android.platform.util.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 未捕获异常处理：把设备、版本信息和异常堆栈写入 {文件根目录}/crash/crash-yyyyMMdd-HHmmss.log，
 * 再交给之前注册的处理器（崩溃上报），没有时结束进程。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 记下当前的默认处理器并把自己设为默认处理器
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This check stops a second init from storing this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler, the process is killed directly, and System.exit follows in
            // case the kill has not ended it yet.
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        // One Date feeds both the time line and the file name, so the two match to the second.
        Date now = new Date();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("time: " + DateUtils.formatDate(now, "yyyy-MM-dd HH:mm:ss"));
        pw.println("app: " + mContext.getPackageName() + " " + AppInfoHelper.getVersionName(mContext)
                + " (" + AppInfoHelper.getVersionCode(mContext) + ")");
        pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")");
        pw.println("thread: " + thread.getName());
        pw.println();
        ex.printStackTrace(pw);
        pw.flush();
        String dir = SystemConfig.getInstance().getFileRootPath() + "crash/";
        FileUtils.createFileByContent(dir, "crash-" + DateUtils.formatDate(now, "yyyyMMdd-HHmmss") + ".log", sw.toString());
    }
}
