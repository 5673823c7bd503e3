/*
 * Maps the home listing reply: its buckets under "data", the page total, and, for listings that
 * page by key, the next page's key and an announced count. The getters return the parsed values
 * unchanged, with 0 or null for any missing key.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home listing: its buckets and the number of pages.
 */
public class HomeListingResponse {

    @Expose
    @SerializedName("data")
    private List<HomeListingData> listings;

    @Expose
    @SerializedName("total_page")
    private int totalCount;

    public List<HomeListingData> getListings() {
        return listings;
    }

    /**
     * Despite its name, this holds "total_page", the number of pages, and is 0 when the key is
     * absent.
     */
    public int getTotalCount() {
        return totalCount;
    }

    @Expose
    @SerializedName("next_page_key")
    private String nextPageKey;

    /** The section a listing's further bucket pages are asked for with (radio listing). */
    public String getNextPageKey() {
        return nextPageKey;
    }

    @Expose
    @SerializedName("count")
    private int count;

    /** The count the listing announces (the radio listing's notification count). */
    public int getCount() {
        return count;
    }
}
