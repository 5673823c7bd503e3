/*
 * Carries a playlist's id and title as server JSON, with the content type always "playlist". Only
 * the Playlist constructor keeps the Playlist object for getPlaylist.
 */
package com.ixtania.myplay.activity.data.dao.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixtania.myplay.activity.playlist.Playlist;

/**
 * A playlist offered to continue listening, as sent to the server.
 */
public class ContentQuery {

    @Expose
    @SerializedName("content_id")
    private long contentId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("content_type")
    private String contentType;

    /**
     * Keeps the Playlist itself as well, so getPlaylist returns it.
     */
    public ContentQuery(Playlist playlist) {
        this.contentId = playlist.getId();
        this.title = playlist.getName();
        this.contentType = "playlist";
        this.playlist = playlist;
    }

    /** The title of the content, e.g. the playlist's name. */
    public String getName() {
        return title;
    }

    /** A playlist given by its id and title. */
    public ContentQuery(long contentId, String title) {
        // Leaves playlist null, so getPlaylist returns null for queries built this way, e.g. by
        // ContinueListeningItem.getContentQuery.
        this.contentId = contentId;
        this.title = title;
        this.contentType = "playlist";
    }

    /** The playlist the query was made from; not sent to the server. */
    private transient Playlist playlist;

    public Playlist getPlaylist() {
        return playlist;
    }
}
