// Stand-in for the Pgyer crash-report SDK, which can't be had here: registration is accepted and
// nothing is reported (no network).
package com.pgyersdk.crash;

import android.content.Context;

public final class PgyCrashManager {

    private PgyCrashManager() {
    }

    /** Registers the application for crash reporting. */
    public static void register(Context context) {
    }
}
