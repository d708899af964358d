// Stand-in for the Pgyer crash-report SDK, which can't be had here: it only remembers the
// registered context and reports nothing (no network).
package com.pgyersdk.crash;

import android.content.Context;

public final class PgyCrashManager {

    private static Context sContext;

    private PgyCrashManager() {
    }

    /** Registers the application for crash reporting. */
    public static void register(Context context) {
        sContext = context.getApplicationContext();
    }
}
