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
}
