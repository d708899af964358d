/*
 * Callbacks for a progress view: set the maximum, receive total, current and progress updates, and
 * finish.
 */
package com.fenrito.android.platform.http.impl;

public interface IProgressChangeView {

    // 初始化最大进度
    public void initProgressMax(long max);

    public void onProgressChanged(long total, long current, int progress);

    public void onFinish();
}
