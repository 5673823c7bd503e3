/*
 * Holds a promotion banner read by Gson, or built by hand through the full constructor, e.g. the
 * placeholder with id -1. Fields Gson does not find stay null or 0, and every getter returns the
 * stored map or list itself rather than a copy.
 */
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

    /**
     * Each size key maps to a list of URLs; a size that is absent gives null from get.
     */
    @Expose
    @SerializedName("images")
    private Map<String, List<String>> images;

    @Expose
    @SerializedName("link")
    private String linkUrl;

    /**
     * The three targeting lists are plain strings with no matching logic in this class.
     */
    @Expose
    @SerializedName("target_users")
    private List<String> targetUsers;

    @Expose
    @SerializedName("target_languages")
    private List<String> targetLanguages;

    @Expose
    @SerializedName("target_segments")
    private List<String> targetSegments;

    /**
     * Lets Gson create an empty promo before it fills the exposed fields.
     */
    public PromoUnit() {
    }

    /** A promo with all its fields (id -1 marks the placeholder shown when none is served). */
    public PromoUnit(long id, String name, Map<String, List<String>> images, String linkUrl,
                     List<String> targetUsers, List<String> targetLanguages, List<String> targetSegments) {
        // Stores every argument as given, nulls included, without copying the map or the lists.
        this.id = id;
        this.name = name;
        this.images = images;
        this.linkUrl = linkUrl;
        this.targetUsers = targetUsers;
        this.targetLanguages = targetLanguages;
        this.targetSegments = targetSegments;
    }

    /** The banner's image URLs by size. */
    public Map<String, List<String>> getImages() {
        return images;
    }

    /** The page the banner opens. */
    public String getLinkUrl() {
        return linkUrl;
    }

    /** The user groups the promo is meant for, e.g. "All Users", "Pro User". */
    public List<String> getTargetUsers() {
        return targetUsers;
    }

    /** The languages the promo is meant for. */
    public List<String> getTargetLanguages() {
        return targetLanguages;
    }

    /** The user segments the promo is meant for. */
    public List<String> getTargetSegments() {
        return targetSegments;
    }
}
