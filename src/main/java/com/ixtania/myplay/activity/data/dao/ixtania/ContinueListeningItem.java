/*
 * Sends a continue-listening entry as media id, media type name, query and options, and reads it
 * back for the home tile. The query serves as the title and the options map as the images.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;

import java.util.List;
import java.util.Map;

/**
 * An item the user can continue listening to, sent to the server.
 */
public class ContinueListeningItem {

    @Expose
    @SerializedName("media_id")
    private long mediaId;

    @Expose
    @SerializedName("media_type")
    private String mediaType;

    @Expose
    @SerializedName("query")
    private String query;

    @Expose
    @SerializedName("options")
    private Map<String, List<String>> options;

    /**
     * mediaType is stored as the name that MediaType looks up in getMediaType.
     */
    public ContinueListeningItem(long mediaId, String mediaType, String query, Map<String, List<String>> options) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.query = query;
        this.options = options;
    }

    /** The id of the item to continue. */
    public long getId() {
        return mediaId;
    }

    /** The type of the item to continue, or null for a type the app does not know. */
    public MediaType getMediaType() {
        return MediaType.getMediaItemByName(mediaType);
    }

    /** The title shown on the tile: the item's query. */
    public String getTitle() {
        return query;
    }

    /** The item's images by size, its options. */
    public Map<String, List<String>> getImages() {
        // The same map as options, not a copy.
        return options;
    }

    /** The playlist artwork saved with the item ("playlist_artwork" option); null when none. */
    public String getImageUrl() {
        // A null options map, a missing key or an empty list each give null; otherwise the first
        // URL is returned.
        List<String> urls = options == null ? null : options.get("playlist_artwork");
        return urls == null || urls.isEmpty() ? null : urls.get(0);
    }

    /** The playlist the item names, to open it again. */
    public ContentQuery getContentQuery() {
        // Built from the id and query without a Playlist, so its getPlaylist returns null.
        return new ContentQuery(mediaId, query);
    }
}
