package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a live station plays now.
 */
public class LiveStationDetails implements Serializable {

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * The title of the song on air.
     */
    public String getTitle() {
        return title;
    }

    /** The artist line of the song on air. */
    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    /** What the station plays next, when known. */
    @Expose
    @SerializedName("next")
    private LiveStationDetails nextDetails;

    /** The artist line of the song on air. */
    public String getSubtitle() {
        return subtitle;
    }

    /** What the station plays next, or null. */
    public LiveStationDetails getNextDetails() {
        return nextDetails;
    }
}
