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

    @Expose
    @SerializedName("banner")
    private String bannerUrl;

    @Expose
    @SerializedName("video_url")
    private String videoUrl;

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("subtitle_prefix")
    private String subtitlePrefix;

    @Expose
    @SerializedName("subtitle_suffix")
    private String subtitleSuffix;

    @Expose
    @SerializedName("track_count")
    private int trackCount;

    @Expose
    @SerializedName("video_count")
    private String videoCount;

    private int followState;

    private String bucketTitle;

    private List<HomeListingContent> bucketItems;

    private String listingId;

    private String screenSource;

    private String sourceSection;

    private String sourceType;

    private String source;

    private String subSource;

    /** Sets the entry's media type (see getTypeId); the home shortcuts use "section_*" values. */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    private int position;

    /** The wide banner image URL, "banner" (the carousel prefers it to the image). */
    public String getBannerUrl() {
        return bannerUrl;
    }

    /** URL of the entry's preview video, "video_url" (the carousel plays it once cached). */
    public String getVideoUrl() {
        return videoUrl;
    }

    /** The entry's subtitle (e.g. a video's artist). */
    public String getSubtitle() {
        return subtitle;
    }

    /** First part of a two-part subtitle. */
    public String getSubtitlePrefix() {
        return subtitlePrefix;
    }

    /** Second part of a two-part subtitle. */
    public String getSubtitleSuffix() {
        return subtitleSuffix;
    }

    /** Number of tracks of an album or playlist entry. */
    public int getTrackCount() {
        return trackCount;
    }

    /** Number of videos of a video playlist, "video_count", as the server writes it. */
    public String getVideoCount() {
        return videoCount;
    }


    /** Title of the bucket the entry is shown in. */
    public String getBucketTitle() {
        return bucketTitle;
    }

    /** Sets the title of the bucket the entry is shown in. */
    public void setBucketTitle(String bucketTitle) {
        this.bucketTitle = bucketTitle;
    }

    /** The entries played or opened together with this one (its bucket, or part of it). */
    public List<HomeListingContent> getBucketItems() {
        return bucketItems;
    }

    /** Sets the entries played or opened together with this one. */
    public void setBucketItems(List<HomeListingContent> bucketItems) {
        this.bucketItems = bucketItems;
    }

    /** Sets the id of the listing the entry is shown in. */
    public void setListingId(String listingId) {
        this.listingId = listingId;
    }

    /** Sets the screen the entry is opened from (analytics). */
    public void setScreenSource(String screenSource) {
        this.screenSource = screenSource;
    }

    /** Sets the section the entry is opened from (analytics). */
    public void setSourceSection(String sourceSection) {
        this.sourceSection = sourceSection;
    }

    /** Sets the kind of listing the entry is opened from (analytics). */
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /** Sets the page the entry is opened from (analytics). */
    public void setSource(String source) {
        this.source = source;
    }

    /** Sets the sub-page the entry is opened from (analytics). */
    public void setSubSource(String subSource) {
        this.subSource = subSource;
    }

    /** 1 when the artist of the entry is followed, 0 when not. */
    public int getFollowState() {
        return followState;
    }

    /** Sets whether the artist of the entry is followed (1) or not (0). */
    public void setFollowState(int followState) {
        this.followState = followState;
    }

    /** 1-based place of the entry in its bucket. */
    public int getPosition() {
        return position;
    }

    /** Sets the 1-based place of the entry in its bucket. */
    public void setPosition(int position) {
        this.position = position;
    }
}
