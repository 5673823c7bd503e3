/*
 * Reads the start position from a discover reply so that the next page request can ask from there.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Position within the results of a discover search, handed back with the next request.
 */
public class DiscoverSearchResultIndexer {

    /**
     * Stays 0 when the reply omits it.
     */
    @Expose
    @SerializedName("start")
    private int start;

    /** The position of the first result the next discover request asks for. */
    public int getStart() {
        return start;
    }
}
