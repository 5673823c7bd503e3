package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A promotion banner.
 */
public class PromoUnit {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Expose
    @SerializedName("images")
    private Map<String, List<String>> images;

    @Expose
    @SerializedName("link")
    private String linkUrl;

    /** The banner's images by size. */
    public Map<String, List<String>> getImages() {
        return images;
    }

    /** The link the banner opens. */
    public String getLinkUrl() {
        return linkUrl;
    }
}
