/*
 * Holds a playlist's id, name, cover image, collage images, track count and loaded tracks. Gson
 * fills it from JSON using the serialized names. The create and details screens build it
 * themselves through the constructors and setters and later add the tracks with setTracks.
 */
package com.ixtania.myplay.activity.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist of the user's.
 */
public class Playlist {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Expose
    @SerializedName("image")
    private String imageUrl;

    /** Artwork URLs of the playlist's tracks, shown as its collage. */
    @Expose
    @SerializedName("images")
    private List<String> images;

    /** "count" where a saved user playlist's row keeps it (the playlist as the server's PlaylistData). */
    @Expose
    @SerializedName(value = "track_count", alternate = {"count"})
    private long trackCount;

    public String getImageUrl() {
        return imageUrl;
    }

    /** The first count collage images (fewer when the playlist has fewer; empty when none). */
    public List<String> getImages(int count) {
        // A fresh empty list is returned when the JSON had no images.
        if (images == null) {
            return new ArrayList<String>();
        }
        // Example: with 5 images, count 4 returns the first 4, and with 2 images it returns both.
        // The result is a copy, so the caller can change it without touching the stored list. A
        // negative count throws IndexOutOfBoundsException.
        return new ArrayList<String>(images.subList(0, Math.min(count, images.size())));
    }

    public long getTrackCount() {
        return trackCount;
    }

    @Expose
    @SerializedName("tracks")
    private List<PlaylistTrack> tracks;

    /** An empty playlist (Gson and the create-playlist screens fill it). */
    public Playlist() {
    }

    /** A playlist known by id and name only (details pages build it before its tracks arrive). */
    public Playlist(long id, String name, com.ixtania.myplay.activity.model.ContentType type) {
        // Only the id and the name are kept. The track count stays 0 and the tracks stay null
        // until they are set.
        this.id = id;
        this.name = name;
    }

    /** The tracks loaded so far, or null. */
    public List<PlaylistTrack> getTracks() {
        // Null until setTracks runs or Gson finds a "tracks" array.
        return tracks;
    }

    /** Replaces the loaded tracks. */
    public void setTracks(List<PlaylistTrack> tracks) {
        this.tracks = tracks;
    }

    /** Renames the playlist. */
    public void setName(String name) {
        this.name = name;
    }

    /** Sets the playlist's number of tracks. */
    public void setTrackCount(long trackCount) {
        this.trackCount = trackCount;
    }

    /** Sets the playlist's id (the server's, once it is created). */
    public void setId(long id) {
        this.id = id;
    }
}
