/*
 * Robolectric tests for NdefOperation. A fake NDEF tag answers its NFC service calls through a
 * dynamic proxy that keeps one message in memory, so text written through NdefOperation can be
 * read back. The first test enables foreground dispatch with auto-read and feeds the same tag
 * twice, once by intent and once through reader mode, checking that the listener gets each read in
 * order. The second test checks two cases that must give empty results: a tag without NDEF, and an
 * NDEF tag holding a text record written straight through the platform Ndef API.
 */
package com.fenrito.android.platform.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NdefOperationTest {

    /** An NDEF tag whose NFC service keeps the last message written; it starts empty. */
    private static Tag emptyNdefTag() {
        // A one-element array, so the proxy lambda can replace the stored message while the local
        // itself stays effectively final.
        NdefMessage[] memory = {null};
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefRead": return memory[0];
                        // The message is the second argument after the tag handle; status 0 is
                        // returned so the platform write call completes without throwing.
                        case "ndefWrite": memory[0] = (NdefMessage) args[1]; return 0;
                        default: return true; // isNdef, isPresent, isTagUpToDate
                    }
                });
        // The tag lists only the NDEF technology, with service handle 1 and the proxy as its NFC
        // service, so Ndef.get on it reaches the proxy.
        Tag tag = new Tag(new byte[]{1}, new int[]{TagTechnology.NDEF}, new Bundle[]{new Bundle()}, 1, 0L, service);
        // Robolectric's connect() only sets a flag, so the tag is marked connected here.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    @Test
    public void tagFromDispatchIsAutoReadAndWrittenBack() {
        // Both the hardware flag and the package manager feature are set so that NdefOperation and
        // the test can get a default NfcAdapter.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NdefOperation nfc = new NdefOperation(activity);
        List<String> read = new ArrayList<>();
        nfc.setNfcListener(read::add);
        // With auto-read on, each tag that arrives is read at once and the text is passed to the
        // listener registered just above.
        nfc.enableAutoRead(true);
        nfc.prepareForegroundDispatch();
        nfc.enableForegroundDispatch();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        assertSame(activity, adapter.getEnabledActivity());

        Tag tag = emptyNdefTag();
        // The tag is still empty here, so the auto-read reports "" to the listener. The write and
        // read below then round-trip through the proxy's memory.
        nfc.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertTrue(nfc.write("巡查点A"));
        assertEquals("巡查点A", nfc.read());

        // Reader mode hands the tag over directly; the empty first read gave "".
        nfc.onPrepareForegroundDispatch(NfcAdapter.FLAG_READER_NFC_A);
        adapter.dispatchTagDiscovered(tag);
        // The tag read in reader mode reaches the listener only after the main looper runs, so the
        // list is checked after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("", "巡查点A"), read);
        nfc.disableForegroundDispatch();
        // Disabling dispatch must also leave reader mode, not just turn off the intent dispatch.
        assertFalse(adapter.isInReaderMode());
    }

    @Test
    public void tagWithoutNdefOrWithAnotherAppsTextGivesEmptyResults() throws Exception {
        NdefOperation nfc = new NdefOperation(Robolectric.buildActivity(Activity.class).setup().get());
        // A plain NFC-A tag with no NDEF technology and no service. Reading it gives "" and
        // writing to it fails, so neither call throws.
        Tag plain = new Tag(new byte[]{2}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 2, 0L, null);
        nfc.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, plain));
        assertEquals("", nfc.read());
        assertFalse(nfc.write("巡查点A"));

        Tag text = emptyNdefTag();
        // The text record is written with the platform API rather than NdefOperation. The read
        // below still gives "", so NdefOperation does not return every text record it finds.
        Ndef.get(text).writeNdefMessage(new NdefMessage(NdefRecord.createTextRecord("en", "Tag")));
        nfc.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, text));
        assertEquals("", nfc.read());
    }
}
