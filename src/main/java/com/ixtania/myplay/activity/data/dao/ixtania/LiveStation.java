/*
 * Extends MediaItem with a live station's three stream URLs, one for each quality level, read from
 * the reply. The constructor passes everything to MediaItem's, so the content type and parent id
 * are derived there. The station's name is simply its title, so setTitle also renames it.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A live radio station: an item whose stream plays without end.
 */
public class LiveStation extends MediaItem {

    public LiveStation(long id, String title, String albumName, String artistName, String imageUrl,
                       String bigImageUrl, String type, int trackCount, long albumId, String screenSource) {
        // All ten values go straight to MediaItem; the quality URLs have no setters, so a station
        // built here keeps them null.
        super(id, title, albumName, artistName, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
    }

    /**
     * The station's name, which is its title.
     */
    public String getName() {
        return getTitle();
    }

    @Expose
    @SerializedName("extreme_quality_url")
    private String extremeQualityUrl;

    @Expose
    @SerializedName("high_quality_url")
    private String highQualityUrl;

    @Expose
    @SerializedName("medium_quality_url")
    private String mediumQualityUrl;

    /** Stream URL in extreme quality. */
    public String getExtremeQualityUrl() {
        return extremeQualityUrl;
    }

    /** Stream URL in high quality. */
    public String getHighQualityUrl() {
        return highQualityUrl;
    }

    /** Stream URL in medium quality. */
    public String getMediumQualityUrl() {
        return mediumQualityUrl;
    }
}
