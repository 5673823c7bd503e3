/*
 * Carries mp3agic's invalid-data error out of Mp3File, keeping the original as its cause.
 */
package com.ixtania.myplay.xender_encryption.mp3;

/**
 * The data is not a valid MP3 (no MPEG frames where they should be).
 */
public class Mp3Exception extends Exception {

    public Mp3Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
