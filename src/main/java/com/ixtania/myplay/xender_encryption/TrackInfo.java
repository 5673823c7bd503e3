/*
 * Carries a track's metadata, duration, file size, key bytes and track id between the file reader
 * and TrackStore. fileSize and encryptionKey can be set but have no getter.
 */
package com.ixtania.myplay.xender_encryption;

import android.text.TextUtils;

public class TrackInfo {

    private String title;
    private String artist;
    private String album;
    private long duration;
    private long fileSize;
    private byte[] encryptionKey;
    private String trackId;

    public String getArtist() {
        return artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArtist(String v) {
        this.artist = v;
    }

    public void setEncryptionKey(byte[] v) {
        this.encryptionKey = v;
    }

    public String getTitle() {
        return title;
    }

    public void setFileSize(long v) {
        this.fileSize = v;
    }

    public void setTitle(String v) {
        this.title = v;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setAlbum(String v) {
        this.album = v;
    }

    public String getAlbum() {
        return this.album;
    }

    void setTrackId(String mid){
        this.trackId=mid;
    }

    /**
     * Null or empty ids read as "0", the same value the track_id column defaults to, so TrackStore
     * always stores and logs a non-empty id.
     */
    String getTrackId(){
        return TextUtils.isEmpty(trackId)?"0":trackId;
    }

}
