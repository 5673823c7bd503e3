/*
 * Parses a bucket page's id, name, content type, tiles and page count; only the name and the tiles
 * have getters.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a bucket.
 */
public class BucketViewItem {

    @Expose
    @SerializedName("bucket_id")
    private String bucketId;

    @Expose
    @SerializedName("bucket_name")
    private String title;

    @Expose
    @SerializedName("content_type")
    private String contentType;

    /**
     * The tiles of this page; the list is null when the reply has no content key.
     */
    @Expose
    @SerializedName("content")
    private List<HomeListingContent> contents;

    @Expose
    @SerializedName("total_page")
    private int totalPages;

    public String getTitle() {
        return title;
    }

    public List<HomeListingContent> getContents() {
        return contents;
    }
}
