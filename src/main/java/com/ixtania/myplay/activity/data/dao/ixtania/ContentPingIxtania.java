/*
 * Holds one playback event as JSON for the play ping: the track, what it was played from, how it
 * was played, and the timings. Everything is read through getters. Only the timestamp and the
 * played duration can be set, and the duration is converted from milliseconds.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One playback, kept until the play ping for it is sent.
 */
public class ContentPingIxtania {

    @Expose
    @SerializedName("event_id")
    private long eventId;

    /**
     * The whole track is embedded as a nested JSON object.
     */
    @Expose
    @SerializedName("track")
    private Track track;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("content_id")
    private String contentId;

    @Expose
    @SerializedName("content_type")
    private String contentType;

    @Expose
    @SerializedName("stream_type")
    private String streamType;

    @Expose
    @SerializedName("playback_type")
    private String playbackType;

    @Expose
    @SerializedName("playlist_id")
    private String playlistId;

    @Expose
    @SerializedName("pid")
    private String pid;

    @Expose
    @SerializedName("fallback_pid")
    private String fallbackPid;

    @Expose
    @SerializedName("fallback_source")
    private String fallbackSource;

    @Expose
    @SerializedName("source_screen")
    private String sourceScreen;

    /**
     * Played time in whole seconds, as set by setPlayDurationMillis.
     */
    @Expose
    @SerializedName("duration")
    private int duration;

    /**
     * Unlike duration, total_duration has no setter and is only read back.
     */
    @Expose
    @SerializedName("total_duration")
    private int totalDuration;

    @Expose
    @SerializedName("buffer_position")
    private long bufferPosition;

    /**
     * The start time is kept as a string, while timestamp is a number.
     */
    @Expose
    @SerializedName("event_start_timestamp")
    private String eventStartTimestamp;

    /**
     * Set only through setTimestamp after the event is built.
     */
    @Expose
    @SerializedName("timestamp")
    private long timestamp;

    public long getEventId() {
        return eventId;
    }

    public Track getTrack() {
        return track;
    }

    public String getTitle() {
        return title;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getStreamType() {
        return streamType;
    }

    public String getPlaybackType() {
        return playbackType;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getPid() {
        return pid;
    }

    public String getFallbackPid() {
        return fallbackPid;
    }

    public String getFallbackSource() {
        return fallbackSource;
    }

    public String getSourceScreen() {
        return sourceScreen;
    }

    public int getDuration() {
        return duration;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public long getBufferPosition() {
        return bufferPosition;
    }

    public String getEventStartTimestamp() {
        return eventStartTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Sets the played duration, kept in whole seconds. */
    public void setPlayDurationMillis(long millis) {
        // Integer division drops the remainder: 2999 ms gives 2 s and 999 ms gives 0. The int cast
        // keeps only the low 32 bits for spans above Integer.MAX_VALUE seconds.
        this.duration = (int) (millis / 1000L);
    }
}
