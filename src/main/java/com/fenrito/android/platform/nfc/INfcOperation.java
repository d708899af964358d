package com.fenrito.android.platform.nfc;

import android.content.Intent;

/**
 * Contract for reading and writing NFC tag content. Foreground dispatch must be switched on and
 * off with the host activity's lifecycle, and onNewIntent must be forwarded, as the method docs
 * describe.
 */
public interface INfcOperation {
    /**
     * read nfc content.
     * 
     * @return
     */
    String read();

    /**
     * write content to nfc
     * 
     * @param content
     * @return if write successful return true,otherwise return false;
     */
    boolean write(String content);

    /**
     * set nfc listener. {@link INfcListener}
     * 
     * @param listener
     */
    void setNfcListener(INfcListener listener);

    /**
     * 
     * @param autoRead
     */
    void enableAutoRead(boolean autoRead);

    /**
     * prepare {@link NfcAdapter} for foreground adapters.please use it method
     * in {@link FragmentActivity#onCreate()}.and invoke {@link #onNewIntent}
     * when {@link FragmentActivity#onNewIntent()}.
     */
    void prepareForegroundDispatch();

    /**
     * prepare {@link NfcAdapter} for foreground adapters.please use it method
     * in {@link FragmentActivity#onCreate()}.and invoke {@link #onNewIntent}
     * when {@link FragmentActivity#onNewIntent()}.
     * <p>
     * 
     * there get nfc popup window every time until {@link #disableForegroundDispatch()}.
     */
    void enableForegroundDispatch();

    /**
     * notify disable {@link NfcAdapter#enableForegroundDispatch}.please use it
     * method in {@link FragmentActivity#onPause()}.
     */
    void disableForegroundDispatch();

    /**
     * please use at {@link FragmentActivity#onNewIntent()}.
     * 
     * @param intent
     */
    void onNewIntent(Intent intent);

    /**
     * same as {@link NfcAdapter#enableForegroundDispatch()}.
     * 
     * same as {@link #enableForegroundDispatch()}.
     * 
     * @param enableStrategy {@link NfcAdapter#FLAG_READER_SKIP_NDEF_CHECK}
     *            ... only on {@link Build.VERSION#SDK_INT} >= {@link Build.VERSION_CODES#KITKAT}
     */
    void onPrepareForegroundDispatch(int enableStrategy);
}
