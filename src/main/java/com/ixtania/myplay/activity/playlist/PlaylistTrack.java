package com.ixtania.myplay.activity.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One track of a user playlist, as the playlist's track list gives it.
 */
public class PlaylistTrack {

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

    public PlaylistTrack(TrackItem item) {
        this.id = item.getId();
        this.title = item.getTitle();
        this.albumName = item.getAlbumName();
        this.artistName = item.getArtistName();
        this.imageUrl = item.getImageUrl();
    }

    /** A track as a user-playlist track (a cached user playlist's tracks are read back as Track). */
    public PlaylistTrack(com.ixtania.myplay.activity.data.dao.ixtania.Track track) {
        this.id = track.getId();
        this.title = track.getTitle();
        this.albumName = track.getAlbumName();
        this.artistName = track.getArtistName();
        this.imageUrl = track.getImageUrl();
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
