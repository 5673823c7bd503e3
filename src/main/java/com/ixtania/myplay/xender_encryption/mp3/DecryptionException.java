/*
 * AudioCipher throws it when encryption, decryption or the stored frames fail.
 */
package com.ixtania.myplay.xender_encryption.mp3;

/**
 * The cipher gave no result for the audio data.
 */
public class DecryptionException extends Exception {

    public DecryptionException(String message) {
        super(message);
    }
}
