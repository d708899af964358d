/*
 * Reads and writes text on an NFC tag through the Ndef technology of mTagFromIntent, a field
 * inherited from NfcBaseOperation. write stores the content as one MIME record whose payload is
 * the Base64 form of its UTF-8 bytes. read reverses this on the first record: it Base64-decodes
 * the payload, then decodes it as UTF-8. Each call connects, performs one operation and closes the
 * connection in finally. Failures are logged and reported as an empty string or false rather than
 * thrown.
 */
package com.fenrito.android.platform.nfc;

import android.app.Activity;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;
import android.support.annotation.RequiresPermission;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 使用 get NdefTag 读取。
 * 
 *
 */
public class NdefOperation extends NfcBaseOperation {
    public static final String TAG = "NdefOperation";

    public NdefOperation(Activity activity) {
        super(activity);
    }

    @Override
    @RequiresPermission(android.Manifest.permission.NFC)
    public String read() {
        // The empty string is returned for no tag, a tag without NDEF support, an empty tag and
        // every caught failure, so callers cannot tell these cases apart.
        String result = "";
        if (mTagFromIntent == null) {
            return result;
        }
        Ndef ndef = Ndef.get(mTagFromIntent);
        if (ndef == null) return result; // the tag does not support NDEF
        try {
            ndef.connect();
            NdefMessage ndefMessage = ndef.getNdefMessage();
            if (ndefMessage == null) return result; // an empty tag has no message
            // Only the first record is read; any further records are ignored.
            byte[] payload = ndefMessage.getRecords()[0].getPayload();
            result = new String(Base64.decode(payload, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "IOException while read Ndef message...", e);
        } catch (FormatException e) {
            Log.e(TAG, "FormatException while read Ndef message...", e);
        } catch (IllegalArgumentException e) {
            // The payload is not Base64 text, e.g. a record written by another app.
            Log.e(TAG, "Payload is not Base64 while read Ndef message...", e);
        } finally {
            // close runs even after a failed connect. Its own IOException is only logged, so it
            // cannot replace the result.
            try {
                ndef.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing tag...", e);
            }
        }
        return result;
    }

    @Override
    @RequiresPermission(android.Manifest.permission.NFC)
    public boolean write(String content) {
        // Stays false unless writeNdefMessage returns normally.
        boolean written = false;

        if (mTagFromIntent != null) {
            NdefRecord[] ndefRecord = { createMimeRecord(content) }; // 创建消息
            NdefMessage msg = new NdefMessage(ndefRecord);
            Ndef ndef = Ndef.get(mTagFromIntent);
            if (ndef == null) return written; // the tag does not support NDEF
            try {
                ndef.connect();
                ndef.writeNdefMessage(msg);
                written = true;
            } catch (IOException e) {
                Log.e(TAG, "IOException while write Ndef message...", e);
            } catch (FormatException e) {
                Log.e(TAG, "FormatException while write Ndef message...", e);
            } finally {
                try {
                    ndef.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing tag...", e);
                }
            }
        }
        return written;
    }

    private NdefRecord createMimeRecord(String content) {
        // 将要写的内容转换为 base64 码
        byte[] base64Content = Base64.encode(content.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        // The record carries Base64 text under a fixed MIME type, which is the encoding read()
        // decodes from the first record.
        return NdefRecord.createMime("boandaapp/com.alrolix.android.beam", base64Content);
    }
}
