/*
 * Supplies AES-128 key material and AES/CBC/PKCS5 encryption for the package. deriveKey builds a
 * fixed key string from two Base64 constants, caches it under a lock, hashes it with SHA-1 and
 * keeps the first 16 bytes. encrypt and decrypt take that key explicitly and report any failure by
 * returning null.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesEncryptor implements BlockCipher {

    /**
     * Guards the one-time construction of cachedKey in getCombinedKey.
     */
    private static final Object lock = new Object();

    private static String cachedKey;

    private static String x = "NjMwMjg3MDI1";
    private static String y = "SHVOZ0FtQSRAIUA=";

    /**
     * The 20-byte SHA-1 digest is cut to 16 bytes, the AES-128 key length that SecretKeySpec
     * expects. Every call yields the same bytes because the input string never changes, and the
     * context argument is only passed through.
     */
    static byte[] deriveKey(Context context) throws Exception {
        String sk = getCombinedKey(context);
        byte[] skey = null;
        skey = sk.getBytes("UTF-8");
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            skey = digest.digest(skey);
            DebugLog.debug("generateKey lengh", skey.length + "");
            skey = Arrays.copyOf(skey, 16);
        } catch (Exception e) {
            DebugLog.debug("generateKey", "AES secret key spec error");
        }
        return skey;
    }

    private static String getCombinedKey(Context context) {
        if (cachedKey != null) {
            return cachedKey;
        } else {
            synchronized (lock) {
                if (cachedKey != null) {
                    return cachedKey;
                } else {
                    // Every step here feeds the key, including the default charsets and the
                    // Base64.DEFAULT flags. Changing any of them changes the key, and data
                    // encrypted earlier no longer decrypts.
                    String first = new String(Base64.decode(x, Base64.DEFAULT));
                    String second = new String(Base64.decode(y, Base64.DEFAULT));

                    String keyIn = first + second;
                    cachedKey = Base64.encodeToString(keyIn.getBytes(), Base64.DEFAULT);
                    return cachedKey;
                }
            }
        }
    }

    @Override
    public byte[] encrypt(byte[] key, byte[] clear) {
        byte[] encryped = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // decrypt builds the same block-length IV in the same way, so the two methods must
            // stay in step. Nothing about the IV is stored with the data.
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), ivParams);
            encryped = cipher.doFinal(clear);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return encryped;
    }

    @Override
    public byte[] decrypt(byte[] key, byte[] encrypted) {
        // Returns null on any failure, such as a key that is not 16, 24 or 32 bytes long or, when
        // decrypting, bad padding. Callers must check for null.
        byte[] decrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            byte[] iv = new byte[cipher.getBlockSize()];
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), ivParams);
            decrypted = cipher.doFinal(encrypted);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return decrypted;
    }
}
