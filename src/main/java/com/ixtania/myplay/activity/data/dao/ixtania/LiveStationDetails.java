/*
 * Holds what a live station is playing now: the song's title and artist line, the station name,
 * and optionally a nested object of the same type for what plays next. copy returns a new
 * top-level object with the same values, so one can be kept while the other is replaced.
 */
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

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("station_name")
    private String stationName;

    /** What the station plays next, when the server sends it. */
    @Expose
    @SerializedName("next")
    private LiveStationDetails nextDetails;

    /** The artist line of the song on air. */
    public String getSubtitle() {
        return subtitle;
    }

    /** The name of the station. */
    public String getStationName() {
        return stationName;
    }

    /** What the station plays next, or null. */
    public LiveStationDetails getNextDetails() {
        // Returns the nested object itself, which may hold next details of its own, as deep as the
        // reply nests them.
        return nextDetails;
    }

    /** A new details object with the same values (the next details are shared). */
    public LiveStationDetails copy() {
        // Fields are assigned directly because the class has no setters.
        LiveStationDetails copy = new LiveStationDetails();
        copy.title = title;
        copy.subtitle = subtitle;
        copy.stationName = stationName;
        copy.nextDetails = nextDetails;
        return copy;
    }
}
