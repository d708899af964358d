package com.fenrito.android.platform.http;

import java.io.File;

/**
 * Result of HttpTask.downloadFile, delivered on the main thread.
 */
public abstract class DownloadResponseProcessor {

    /**
     * @param downloadFile the saved file, at the path given to downloadFile
     */
    public abstract void onDownloadSuccess(File downloadFile);

    /**
     * Connection failures and non-2xx statuses (HttpException) alike; nothing else is shown to the user.
     */
    public abstract void onDownloadFailure(Throwable ex);
}
