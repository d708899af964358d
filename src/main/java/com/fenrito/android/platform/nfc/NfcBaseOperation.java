/*
 * Shared NFC plumbing for one activity. It switches tag delivery on and off in either
 * foreground-dispatch mode, where tags arrive as intents passed to onNewIntent, or reader mode,
 * where they arrive through a callback. Each received tag goes to onTagReceived, which stores it
 * for the subclass's read and write and can auto-read it. For dispatch mode, call
 * prepareForegroundDispatch before enableForegroundDispatch. onPrepareForegroundDispatch selects
 * reader mode and enables it at once. mReaderFlags decides which mode both enable and disable act
 * on.
 */
package com.fenrito.android.platform.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;

/**
 * NFC 操作的公共部分：前台分发（或读卡器模式）的开关、标签的接收与自动读取。子类只实现 {@link #read()} 与
 * {@link #write(String)}，两者都针对 {@link #mTagFromIntent}。
 */
public abstract class NfcBaseOperation implements INfcOperation {

    protected Activity mActivity;
    /** 设备不支持 NFC 时为 null，此时各开关方法不做任何事 */
    protected NfcAdapter mNfcAdapter;
    /** 最近一次发现的标签 */
    protected Tag mTagFromIntent;

    private INfcListener mListener;
    private boolean mAutoRead;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    /** 读卡器模式的标志，小于 0 表示使用前台分发 */
    private int mReaderFlags = -1;

    public NfcBaseOperation(Activity activity) {
        mActivity = activity;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    @Override
    public void setNfcListener(INfcListener listener) {
        mListener = listener;
    }

    @Override
    public void enableAutoRead(boolean autoRead) {
        mAutoRead = autoRead;
    }

    @Override
    public void prepareForegroundDispatch() {
        // SINGLE_TOP returns the tag intent to the running activity through onNewIntent instead of
        // starting a new instance.
        Intent intent = new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The system adds the tag extras to this intent, so it must stay mutable on API 31+.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        mPendingIntent = PendingIntent.getActivity(mActivity, 0, intent, flags);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        // Only NDEF tags are dispatched, the kind that NdefOperation reads and writes.
        mFilters = new IntentFilter[]{ndef, new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
        // Inner arrays AND their techs and the outer array ORs them, so TECH_DISCOVERED matches
        // only tags that support Ndef.
        mTechLists = new String[][]{{Ndef.class.getName()}};
        // Resetting to -1 switches back to foreground dispatch even after reader mode was chosen.
        mReaderFlags = -1;
    }

    @Override
    public void enableForegroundDispatch() {
        if (mNfcAdapter == null) return;
        // In reader mode, tags go straight to onTagReceived without an intent.
        if (mReaderFlags >= 0) {
            mNfcAdapter.enableReaderMode(mActivity, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    onTagReceived(tag);
                }
            }, mReaderFlags, null);
        } else if (mPendingIntent != null) {
            mNfcAdapter.enableForegroundDispatch(mActivity, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    public void disableForegroundDispatch() {
        if (mNfcAdapter == null) return;
        // Uses the same mReaderFlags test as enableForegroundDispatch, so it turns off the mode
        // that the current flags select.
        if (mReaderFlags >= 0) {
            mNfcAdapter.disableReaderMode(mActivity);
        } else {
            mNfcAdapter.disableForegroundDispatch(mActivity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Intents without EXTRA_TAG are ignored, and the previously stored tag stays.
        Tag tag = intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            onTagReceived(tag);
        }
    }

    /**
     * 使用读卡器模式（标签直接交给本对象，不经过 onNewIntent）并立即开启
     *
     * @param enableStrategy NfcAdapter.FLAG_READER_* 的组合，如 {@link NfcAdapter#FLAG_READER_NFC_A}
     */
    @Override
    public void onPrepareForegroundDispatch(int enableStrategy) {
        // Any value of 0 or more selects reader mode, including 0. Negative values leave dispatch
        // mode in force.
        mReaderFlags = enableStrategy;
        enableForegroundDispatch();
    }

    /**
     * 记录标签；开启自动读取时在当前线程读取，并在主线程通知监听器
     */
    private void onTagReceived(Tag tag) {
        mTagFromIntent = tag;
        if (mAutoRead && mListener != null) {
            // read() runs on whichever thread delivered the tag. Only the listener call is moved
            // to the main thread.
            final String content = read();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rechecked because the listener may be cleared between posting and running.
                    if (mListener != null) mListener.onNfcRead(content);
                }
            });
        }
    }
}
