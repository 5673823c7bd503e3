/*
 * Encrypts downloaded bytes in place and gives a decrypting view of a cached file. The constructor
 * fixes the key and the direction. With continuous set, encrypt keeps one cipher across calls,
 * while decryptStream always starts a fresh cipher at the beginning of the keystream.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CTR over the bytes of a cached file. The key is the first 16 bytes of the SHA-256 of the
 * key string and the counter starts at zero, so encrypting and decrypting are the same operation.
 */
public class StreamEncryptor {

    private final SecretKeySpec key;
    private final boolean continuous;
    private final int mode;
    private Cipher cipher;

    /**
     * With continuous set, each encrypt call carries on the keystream where the last one stopped,
     * so a file encrypted chunk by chunk reads back as one stream. Without it every call starts
     * the keystream afresh.
     */
    public StreamEncryptor(String key, boolean continuous, boolean decrypt) {
        try {
            // SHA-256 gives 32 bytes; keeping the first 16 makes an AES-128 key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        this.continuous = continuous;
        this.mode = decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
    }

    private Cipher newCipher() throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
        // The counter block starts at zero for every new cipher, so each cipher produces the
        // keystream from its beginning.
        c.init(mode, key, new IvParameterSpec(new byte[16]));
        return c;
    }

    /**
     * Encrypts (or decrypts) len bytes of data from off in place.
     */
    public void encrypt(byte[] data, int off, int len) throws GeneralSecurityException {
        // For example, with two 4096-byte chunks: when continuous, the second chunk uses keystream
        // bytes 4096 to 8191; otherwise both chunks use bytes 0 to 4095.
        if (cipher == null || !continuous) {
            cipher = newCipher();
        }
        // CTR needs no padding, so the output is exactly len bytes and overwrites the input where
        // it lies.
        cipher.update(data, off, len, data, off);
    }

    /**
     * The plain bytes of a cached file, read from its start.
     */
    public InputStream decryptStream(InputStream in) throws GeneralSecurityException {
        // Uses its own cipher, independent of any encrypt state, so the stream given must begin at
        // the file's first byte.
        return new CipherInputStream(in, newCipher());
    }
}
