/*
 * Wraps mp3agic's Mp3File so callers see only this package's exception types and a small set of
 * properties. The whole file is read in the constructor, and each getter forwards to the wrapped
 * object.
 */
package com.ixtania.myplay.xender_encryption.mp3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.IOException;

/**
 * An MP3 file read by mp3agic: its MPEG frames and its ID3 tags.
 */
public class Mp3File {

    private final com.mpatric.mp3agic.Mp3File file;

    /**
     * All reading and parsing happen here, so a missing or unreadable path fails at construction
     * with IOException.
     */
    public Mp3File(String path) throws IOException, Mp3Exception, Id3Exception {
        try {
            file = new com.mpatric.mp3agic.Mp3File(path);
        } catch (InvalidDataException e) {
            // Invalid frame data becomes Mp3Exception and an unsupported tag becomes Id3Exception,
            // so callers need not import mp3agic types.
            throw new Mp3Exception(e.getMessage(), e);
        } catch (UnsupportedTagException e) {
            throw new Id3Exception(e.getMessage(), e);
        }
    }

    public long getLengthInSeconds() {
        return file.getLengthInSeconds();
    }

    public int getBitrate() {
        return file.getBitrate();
    }

    /**
     * Only the name differs from mp3agic's isVbr.
     */
    public boolean isVariableBitrate() {
        return file.isVbr();
    }

    public int getSampleRate() {
        return file.getSampleRate();
    }

    public boolean hasId3v1Tag() {
        return file.hasId3v1Tag();
    }

    public boolean hasId3v2Tag() {
        return file.hasId3v2Tag();
    }

    public boolean hasCustomTag() {
        return file.hasCustomTag();
    }

    public ID3v1 getId3v1Tag() {
        return file.getId3v1Tag();
    }

    public ID3v2 getId3v2Tag() {
        return file.getId3v2Tag();
    }

    /**
     * Total file length in bytes, which mp3agic calls getLength.
     */
    public long getFileSize() {
        return file.getLength();
    }

    /** Offset of the last byte of the last MPEG frame. */
    public int getEndOffset() {
        // AudioCipher adds one to this to get the exclusive end of the audio.
        return file.getEndOffset();
    }
}
