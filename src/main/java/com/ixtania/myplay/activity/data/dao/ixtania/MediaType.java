/*
 * Links each media kind's JSON name, constant and analytics label: Gson uses the serialized names,
 * getMediaItemByName parses text against the constant names, and getMediaItemName returns the
 * label each constant stores.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of a media item. On the wire it is the lower-case constant name ("track", "video_playlist").
 */
public enum MediaType {
    @SerializedName("track") TRACK("Song"),
    @SerializedName("album") ALBUM("Album"),
    @SerializedName("playlist") PLAYLIST("Playlist"),
    @SerializedName("video") VIDEO("Video"),
    @SerializedName("video_playlist") VIDEO_PLAYLIST("Video Playlist"),
    @SerializedName("artist") ARTIST("On Demand Radio"),
    @SerializedName("artist_old") ARTIST_OLD("Artist Radio"),
    @SerializedName("live") LIVE("Live Radio"),
    @SerializedName("my_playlist") MY_PLAYLIST("My Playlist"),
    @SerializedName("discover") DISCOVER("Discover");

    /**
     * Fixed per constant and not derived from the name: ARTIST is labelled "On Demand Radio" and
     * ARTIST_OLD "Artist Radio".
     */
    private final String itemName;

    MediaType(String itemName) {
        this.itemName = itemName;
    }

    /**
     * The type whose constant name equals the text ignoring case ("track", "TRACK"); the server's
     * "song" is a track. Null for any other text.
     */
    public static MediaType getMediaItemByName(String name) {
        if (name == null) {
            return null;
        }
        // Checked before the loop because no constant is named SONG; "Song" also gives TRACK.
        if (name.equalsIgnoreCase("song")) {
            return TRACK;
        }
        // Compares constant names, not labels, so "Live Radio" gives null while "live" gives LIVE.
        for (MediaType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The label analytics use for the type, e.g. "Song" or "On Demand Radio"; "" for null.
     */
    public static String getMediaItemName(MediaType type) {
        return type == null ? "" : type.itemName;
    }
}
