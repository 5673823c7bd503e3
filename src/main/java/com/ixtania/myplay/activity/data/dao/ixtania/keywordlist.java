/*
 * Pairs a suggested keyword with its type id and image URL, built either through the constructor
 * or from the JSON keys keyword, type and image_url. The type stays a string, so callers compare
 * it as text, not as a number.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A suggested keyword: its text, the type id of what it names ("21" song, "1" album, "22" video,
 * "55555" playlist) and an image URL.
 */
public class keywordlist {

    @Expose
    @SerializedName("keyword")
    private String keyword;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Stores its arguments as given, with no null or format checks.
     */
    public keywordlist(String keyword, String type, String imageUrl) {
        this.keyword = keyword;
        this.type = type;
        this.imageUrl = imageUrl;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
