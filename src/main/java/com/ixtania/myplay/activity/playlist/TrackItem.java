/*
 * Holds one track of a playlist's track list: its id, title, album name, artist name and image
 * URL. Gson fills it through the public no-argument constructor. PlaylistTrack fills it through
 * the protected constructor that takes all five values.
 */
package com.ixtania.myplay.activity.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One track of a playlist's track list.
 */
public class TrackItem {

    /**
     * Stays 0 when the JSON has no "id"; the string fields stay null when their keys are missing.
     */
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("album_name")
    private String albumName;

    @Expose
    @SerializedName("artist_name")
    private String artistName;

    @Expose
    @SerializedName("image")
    private String imageUrl;

    /**
     * Gson needs this constructor to build the object before it sets the fields.
     */
    public TrackItem() {
    }

    /** A track with the given values (a user playlist's track, PlaylistTrack). */
    protected TrackItem(long id, String title, String albumName, String artistName, String imageUrl) {
        this.id = id;
        this.title = title;
        this.albumName = albumName;
        this.artistName = artistName;
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
