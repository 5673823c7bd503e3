/*
 * Mutable holder of track metadata whose fields start as empty strings or zero, so a getter
 * returns null only after a setter stored null. Only title, album, artist, track id, local path
 * and download path have accessors.
 */
package com.ixtania.myplay.xender_encryption;

class TrackDetails {

    private String title = "";
    private String album = "";
    private String subtitle = "";
    private String artist = "";
    private String genre = "";
    private String trackId = "";

    private int year = 0;
    private int trackNumber = 0;
    private String artwork = "";
    private String lyrics = "";
    private String composer = "";
    private String publisher = "";
    private String copyright = "";
    private long lastModified = 0;
    private String localPath = "";
    private String url = "";
    private int bitrate = 0;
    private String downloadPath = "";

    /**
     * Nothing is initialised here; all defaults come from the field initialisers.
     */
    public TrackDetails() {


    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
