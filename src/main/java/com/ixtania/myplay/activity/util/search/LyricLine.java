/*
 * Holds one timed lyric line; both fields are public and mutable.
 */
package com.ixtania.myplay.activity.util.search;

/**
 * One line of timed lyrics: the moment (ms into the track) it is sung and its text.
 */
public class LyricLine {

    public long timestamp;
    public String text;

    public LyricLine(long timestamp, String text) {
        this.timestamp = timestamp;
        this.text = text;
    }
}
