package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a home bucket.
 */
public class HomeListingContent implements Serializable {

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

    /** Sets the entry's id. */
    public void setId(long id) {
        this.id = id;
    }

    /** Sets the entry's name. */
    public void setName(String name) {
        this.name = name;
    }

    /** Sets the entry's media type as the server names it. */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /** Sets the entry's image URL. */
    public void setImageUrl(String imageUrl) {
        this.image = imageUrl;
    }

    @Expose
    @SerializedName("thumbnail")
    private String thumbnailUrl;

    @Expose
    @SerializedName("banner")
    private String bannerUrl;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("genre_id")
    private String genreId;

    @Expose
    @SerializedName("browse_id")
    private String browseId;

    @Expose
    @SerializedName("source_id")
    private String sourceId;

    /** The thumbnail URL. */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /** Sets the thumbnail URL. */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** The banner URL. */
    public String getBannerUrl() {
        return bannerUrl;
    }

    /** Sets the banner URL. */
    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /** The entry's description. */
    public String getDescription() {
        return description;
    }

    /** Sets the entry's description. */
    public void setDescription(String description) {
        this.description = description;
    }

    /** The genre a genre bucket card opens ("genre_id"). */
    public String getGenreId() {
        return genreId;
    }

    /** The browse category a browse bucket card opens ("browse_id"). */
    public String getBrowseId() {
        return browseId;
    }

    /** The id of the listing the entry was opened from. */
    public String getSourceId() {
        return sourceId;
    }

    /** Sets the id of the listing the entry was opened from. */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    private int followState;
    private String bucketTitle;
    private String screenSource;
    private String playType;
    private String category;
    private String parentTitle;
    private int position;

    /** The follow (favourite) state shown on an artist tile: 1 followed, 0 not. */
    public int getFollowState() {
        return followState;
    }

    /** Sets the follow (favourite) state shown on an artist tile: 1 followed, 0 not. */
    public void setFollowState(int followState) {
        this.followState = followState;
    }

    /** The title of the bucket the entry is shown in. */
    public String getBucketTitle() {
        return bucketTitle;
    }

    /** Sets the title of the bucket the entry is shown in. */
    public void setBucketTitle(String bucketTitle) {
        this.bucketTitle = bucketTitle;
    }

    /** The screen source reported when the entry is played. */
    public String getScreenSource() {
        return screenSource;
    }

    /** Sets the screen source reported when the entry is played. */
    public void setScreenSource(String screenSource) {
        this.screenSource = screenSource;
    }

    /** Sets how the entry is played (e.g. "video_playlist", "video_more"). */
    public void setPlayType(String playType) {
        this.playType = playType;
    }

    /** The analytics category of the entry (e.g. "radio"). */
    public String getCategory() {
        return category;
    }

    /** Sets the analytics category of the entry. */
    public void setCategory(String category) {
        this.category = category;
    }

    /** Sets the title of the bucket holding the entry on the playlist page. */
    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    /** The entry's position in its bucket. */
    public int getPosition() {
        return position;
    }

    /** Sets the entry's position in its bucket. */
    public void setPosition(int position) {
        this.position = position;
    }
}
