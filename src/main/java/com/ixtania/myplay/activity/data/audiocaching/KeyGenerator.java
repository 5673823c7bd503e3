/*
 * Expands an int seed into 255 bytes: the seed is XOR-folded to one byte, which then steps through
 * a shift register once per output byte.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import com.ixtania.myplay.activity.util.Logger;

/**
 * Generate a key that can be used to encrypt/decrypt data.
 */
public class KeyGenerator {

    /**
     * Return how long the key is
     * @return length of the key
     */
    public static int getKeyLength() {
        return 255;
    }

    /**
     * Generate key based on seed
     * @param keyString seed for the key
     * @return the key
     */
    public static byte[] generateKey(int keyString) {
        // The low byte ends up as the XOR of all four seed bytes, so 0x01020304 folds to 0x04
        // after the mask below.
        keyString   = (keyString >>> 24)^(keyString >>> 16)^(keyString >>> 8)^(keyString);
        keyString   = (keyString) & (0xFF);
        Logger.logMessage("generateKey");
        final byte[] key = new byte[getKeyLength()];
        int algorithmSeed = keyString;
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte)algorithmSeed;
            // Each step shifts right by one and sets bit 7 to the XOR of old bits 7, 2, 1 and 0,
            // so one seed always yields the same bytes.
            algorithmSeed = (algorithmSeed >>> 1 | ((algorithmSeed & 0x80)^((algorithmSeed&4)<<5)^((algorithmSeed&2)<<6)^((algorithmSeed&1)<<7))) & 0xFF;
        }
        return key;
    }
}
