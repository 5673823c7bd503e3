/*
 * Lets AudioCipher encrypt and decrypt with any algorithm; it treats a null result as failure.
 */
package com.ixtania.myplay.xender_encryption;

/**
 * A cipher that encrypts and decrypts whole byte arrays with a key.
 */
public interface BlockCipher {

    byte[] encrypt(byte[] key, byte[] data);

    byte[] decrypt(byte[] key, byte[] data);
}
