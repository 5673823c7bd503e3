/*
 * Groups the lists of an artist page as parsed from songs, playlists, albums and similar_artists,
 * each held as a list of MediaItem.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An artist's page content: top songs, playlists and albums, and similar artists.
 */
public class ArtistBucket {

    @SerializedName("songs")
    private List<MediaItem> songs;

    @SerializedName("playlists")
    private List<MediaItem> playlists;

    @SerializedName("albums")
    private List<MediaItem> albums;

    @SerializedName("similar_artists")
    private List<MediaItem> similarArtists;

    public List<MediaItem> getSongs() {
        return songs;
    }

    public List<MediaItem> getPlaylists() {
        return playlists;
    }

    public List<MediaItem> getAlbums() {
        return albums;
    }

    public List<MediaItem> getSimilarArtists() {
        return similarArtists;
    }
}
