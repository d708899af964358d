/*
 * Encrypts and decrypts files with AES through one streaming routine, aesFile. aesFile puts or
 * reads a 16-byte IV ahead of the ciphertext and deletes its output whenever a step throws.
 * defaultAesDecrypt maps a plaintext path to its suffixed encrypted file and runs aesFile with the
 * built-in key. readFully and close support IV reading and stream cleanup.
 */
package com.fenrito.android.platform.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 文件加解密。
 * <p>
 * 加密文件与明文文件在同一目录，名为明文文件名加 {@link #ENCRYPT_SUFFIX}。内容为 16 字节随机 IV，其后是
 * AES/CBC/PKCS5Padding 密文。
 */
public class AESUtils {

    /** 加密文件的后缀 */
    public static final String ENCRYPT_SUFFIX = ".aes";

    /** 内置默认密钥（AES-128，16 字节） */
    static final byte[] DEFAULT_KEY = "fenrito@platform".getBytes(Charset.forName("UTF-8"));

    /**
     * Encryption and decryption must both use this transformation together with the IV stored at
     * the file's start.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LEN = 16;

    /**
     * 用默认密钥把 filePath + {@link #ENCRYPT_SUFFIX} 解密为 filePath（覆盖）
     *
     * @param context  调用方上下文
     * @param filePath 解密后明文文件的路径
     * @return 解密成功返回 true；加密文件不存在或解密失败返回 false，且不留下明文文件
     */
    public boolean defaultAesDecrypt(Context context, String filePath) {
        // For example, filePath /data/x.db reads /data/x.db.aes and writes /data/x.db.
        File src = new File(filePath + ENCRYPT_SUFFIX);
        // Checking exists() first returns false before dest is opened, so an existing plaintext
        // file is left untouched.
        return src.exists() && aesFile(Cipher.DECRYPT_MODE, DEFAULT_KEY, src, new File(filePath));
    }

    /**
     * 加密（写入随机 IV 与密文）或解密（读取 IV 后解密）src 到 dest，失败时删除 dest
     *
     * @param mode {@link Cipher#ENCRYPT_MODE} 或 {@link Cipher#DECRYPT_MODE}
     */
    static boolean aesFile(int mode, byte[] key, File src, File dest) {
        boolean ok = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // Opening dest truncates it. If a later step fails, the finally block deletes it.
            out = new FileOutputStream(dest);
            byte[] iv = new byte[IV_LEN];
            if (mode == Cipher.ENCRYPT_MODE) {
                // Each encryption gets a fresh random IV. Decryption takes it from the file's
                // first 16 bytes instead.
                new SecureRandom().nextBytes(iv);
                out.write(iv);
            } else if (readFully(in, iv) < IV_LEN) {
                throw new IOException("Encrypted file too short: " + src);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // The cipher stream wraps `in` after the IV bytes were consumed, so only the
            // ciphertext passes through the cipher.
            InputStream cin = new CipherInputStream(in, cipher);
            byte[] buf = new byte[8192];
            int n;
            while ((n = cin.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Reached only after the whole stream is copied, so any earlier exception leaves ok
            // false.
            ok = true;
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
            // dest is deleted only after both streams are closed.
            if (!ok) dest.delete();
        }
        return ok;
    }

    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0, n;
        // read may return fewer bytes than asked, so the loop runs until the buffer is full or
        // EOF. The result is below buf.length only at EOF.
        while (off < buf.length && (n = in.read(buf, off, buf.length - off)) != -1) {
            off += n;
        }
        return off;
    }

    private static void close(java.io.Closeable c) {
        try {
            // Close failures are swallowed so that the rest of aesFile's cleanup still runs.
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
