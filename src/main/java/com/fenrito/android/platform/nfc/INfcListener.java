package com.fenrito.android.platform.nfc;

/**
 * NFC 自动读取的回调，见 {@link INfcOperation#enableAutoRead(boolean)}。在主线程回调。
 */
public interface INfcListener {

    /**
     * 发现标签并自动读取后回调
     *
     * @param content {@link INfcOperation#read()} 读到的内容，读取失败时为空字符串
     */
    void onNfcRead(String content);
}
