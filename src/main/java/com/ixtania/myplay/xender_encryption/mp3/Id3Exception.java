/*
 * Carries mp3agic's unsupported-tag error out of Mp3File, keeping the original as cause.
 */
package com.ixtania.myplay.xender_encryption.mp3;

/**
 * The file holds an ID3 tag of a kind that can't be read.
 */
public class Id3Exception extends Exception {

    public Id3Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
