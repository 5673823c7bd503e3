/*
 * Maps one page of a profile's favourite MediaItem entries from "items" and the overall count from
 * "total_count".
 */
package com.ixtania.myplay.activity.data.dao.ixtania.social;

import com.google.gson.annotations.SerializedName;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import java.util.List;

/**
 * A page of the favourites of a profile, and how many favourites of that type it has in all.
 */
public class ProfileFavoriteMediaItems {

    @SerializedName("items")
    public List<MediaItem> mediaItems;

    /**
     * Counts every favourite of the type, not just this page, so it can exceed mediaItems.size();
     * 0 when the key is absent.
     */
    @SerializedName("total_count")
    public int totalCount;
}
