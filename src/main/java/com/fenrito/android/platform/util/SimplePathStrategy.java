package com.fenrito.android.platform.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 文件与对外共享的 Uri 的转换。API 24 起必须通过 FileProvider 共享文件，应用启动时调用 {@link #init} 设置其 authority，
 * 该 authority 须与清单中声明的 provider 一致。
 */
public class SimplePathStrategy {

    private static Context sContext;
    private static String sAuthority;

    public static void init(Context context, String authority) {
        sContext = context.getApplicationContext();
        sAuthority = authority;
    }

    /**
     * @return API 24 及以上且已 {@link #init} 时为 FileProvider 的 content:// Uri，否则为 file:// Uri
     */
    public static Uri getUriForFile(File file) {
        if (sContext != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(sContext, sAuthority, file);
        }
        return Uri.fromFile(file);
    }
}
