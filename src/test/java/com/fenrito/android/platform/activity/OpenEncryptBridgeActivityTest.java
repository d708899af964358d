/*
 * Checks that OpenEncryptBridgeActivity, given a path whose only copy on disk is that path plus
 * ".aes", writes the decrypted text at the path, opens it through a FileProvider view intent for
 * result, and deletes it once the viewer returns. The test builds the encrypted copy itself in the
 * layout the activity reads, then polls for the started viewer because decryption and start happen
 * asynchronously.
 */
package com.fenrito.android.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alrolix.supervise.gty.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OpenEncryptBridgeActivityTest extends AppTestBase {

    @Test
    public void encryptedCopyIsDecryptedShownAndDeletedAfterViewing() throws Exception {
        // Only the encrypted copy exists: a 16-byte IV, then AES/CBC/PKCS5 data under the built-in key.
        File plain = new File(RuntimeEnvironment.getApplication().getFilesDir(), "manual/law.txt");
        plain.getParentFile().mkdirs();
        // The IV is written in front of the ciphertext, so the reader takes the first 16 bytes as
        // IV and decrypts the rest.
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // These key bytes must match the activity's built-in key, or the viewer would never start.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("fenrito@platform".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        try (OutputStream out = new FileOutputStream(plain.getPath() + ".aes")) {
            out.write(iv);
            out.write(cipher.doFinal("第一条 为保护和改善环境".getBytes(StandardCharsets.UTF_8)));
        }

        Intent start = new Intent(RuntimeEnvironment.getApplication(), OpenEncryptBridgeActivity.class)
                .putExtra(OpenEncryptBridgeActivity.P_REQUIRE_PATH, plain.getPath());
        Activity bridge = Robolectric.buildActivity(OpenEncryptBridgeActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(bridge);
        // The viewer starts asynchronously, so the test polls rather than checking right after
        // setup.
        waitUntil("viewer started", () -> shadow.peekNextStartedActivityForResult() != null);
        Intent view = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider exposes the files directory under "files", so manual/law.txt keeps its
        // relative path in the content URI.
        assertEquals("content://com.alrolix.supervise.gty.fileprovider/files/manual/law.txt", view.getData().toString());
        // The decrypted text now sits at the requested plain path, next to the .aes copy.
        assertEquals("第一条 为保护和改善环境", new String(Files.readAllBytes(plain.toPath()), StandardCharsets.UTF_8));

        // Delivering the viewer's result makes the activity delete the plain copy and finish.
        shadow.receiveResult(view, Activity.RESULT_OK, null);
        assertFalse(plain.exists());
        assertTrue(bridge.isFinishing());
    }
}
