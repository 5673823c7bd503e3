package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

    public ContinueListeningItem(long mediaId, String mediaType, String query, Map<String, List<String>> options) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.query = query;
        this.options = options;
    }
}
