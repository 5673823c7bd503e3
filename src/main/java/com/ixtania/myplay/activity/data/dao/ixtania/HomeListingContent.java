package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of a home bucket.
 */
public class HomeListingContent {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("content_title")
    private String contentTitle;

    @Expose
    @SerializedName("typeid")
    private String typeId;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("p_id")
    private long parentId;

    @Expose
    @SerializedName("p_name")
    private String parentName;

    @Expose
    @SerializedName("lang")
    private String language;

    @Expose
    @SerializedName("image_300")
    private String image300;

    @Expose
    @SerializedName("children")
    private List<HomeListingContent> children;

    public long getContentId() {
        return id;
    }

    public List<HomeListingContent> getChildren() {
        return children;
    }

    /** The entry's name (AppUtils.toMediaItem, getSourceName). */
    public String getName() {
        return name;
    }

    /** The entry's display title, "content_title" (AppUtils.getSourceName). */
    public String getContentTitle() {
        return contentTitle;
    }

    /** The entry's media type as the server names it, "typeid" (AppUtils.toMediaItem). */
    public String getTypeId() {
        return typeId;
    }

    /** The entry's image URL (AppUtils.toMediaItem). */
    public String getImageUrl() {
        return image;
    }

    /** The 300px image URL, "image_300" (AppUtils.toMediaItem). */
    public String getImage300() {
        return image300;
    }

    /** Id of the album or playlist holding the entry, "p_id" (AppUtils.toMediaItem). */
    public long getParentId() {
        return parentId;
    }

    /** Name of the album or playlist holding the entry, "p_name" (AppUtils.toMediaItem). */
    public String getParentName() {
        return parentName;
    }

    /** Kind of section the entry opens, e.g. "playlist", "live_radio", "tp_link", "section_videos". */
    @Expose
    @SerializedName("section_id")
    private String sectionId;

    /** The web link of a "tp_link" entry. */
    @Expose
    @SerializedName("link_url")
    private String linkUrl;

    /** Title of the bucket holding the entry. */
    private String bucketTitle;

    /** The entries of the bucket holding this one (this one included). */
    private List<HomeListingContent> bucketItems;

    public String getSectionId() {
        return sectionId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getBucketTitle() {
        return bucketTitle;
    }

    public List<HomeListingContent> getBucketItems() {
        return bucketItems;
    }
}
