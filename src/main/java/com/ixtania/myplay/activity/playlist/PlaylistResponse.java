/*
 * Holds the server's reply to a user-playlist action. The reply wraps a code and a "data" object,
 * and that object holds a PlaylistData. Either part is null when its key is missing.
 */
package com.ixtania.myplay.activity.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a user-playlist create, update or delete: a code (200 done, 404 no
 * such playlist, 409 nothing new to add) and the playlist.
 */
public class PlaylistResponse {

    /**
     * Boxed, so it is null when the reply has no "code". Compare it with equals rather than ==.
     */
    @Expose
    @SerializedName("code")
    private Integer code;

    @Expose
    @SerializedName("data")
    private Data data;

    public Integer getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * The "data" part: the playlist.
     */
    public static class Data {

        @Expose
        @SerializedName("playlist")
        private PlaylistData playlistData;

        public PlaylistData getPlaylistData() {
            return playlistData;
        }
    }
}
