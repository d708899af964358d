// Plain stand-in for the crash-report SDK's update service, which can't be had; it always reports
// no newer build.
package com.pgyersdk.update;

import android.content.Context;

/**
 * Asks the distribution service which build of this app is the newest published one.
 */
public final class PgyUpdateManager {

    /** What a check reports, on the calling thread. */
    public interface UpdateListener {
        /** A published build, with the page or file to get it from. */
        void onUpdateAvailable(int versionCode, String versionName, String downloadUrl, String releaseNote);

        void onNoUpdateAvailable();
    }

    private PgyUpdateManager() {
    }

    public static void checkUpdate(Context context, UpdateListener listener) {
        listener.onNoUpdateAvailable();
    }
}
