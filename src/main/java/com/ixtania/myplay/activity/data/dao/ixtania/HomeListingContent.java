/*
 * Carries one entry of a home bucket in two layers. The first layer is fields that Gson fills from
 * the server's keys. The second is fields with no Gson annotation that screens set afterwards for
 * display and analytics, such as the bucket title, the entries handed along, the position and the
 * follow and favourite marks. The accessors only store and return values; the one method with
 * logic, merge, fills a missing name and image from a second entry sent as the first one's
 * details. Because the class is Serializable, serializing an entry also writes the entries held in
 * its bucketItems and children lists.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of a home bucket.
 */
public class HomeListingContent implements Serializable {

    /**
     * Read through getContentId; since it is a long primitive, it stays 0 when the reply has no
     * "id".
     */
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

    /**
     * Nested entries of the same type, so one entry can hold a sub-list of its own; null when the
     * reply sends no "children".
     */
    @Expose
    @SerializedName("children")
    private List<HomeListingContent> children;

    /**
     * Returns the "id" field, which setId writes.
     */
    public long getContentId() {
        return id;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes show up in this
     * entry; may be null.
     */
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
        // Writes the "image" field, the same one getImageUrl returns and merge fills.
        this.image = imageUrl;
    }

    @Expose
    @SerializedName("thumbnail")
    private String thumbnailUrl;

    @Expose
    @SerializedName("banner")
    private String bannerUrl;

    @Expose
    @SerializedName("video_url")
    private String videoUrl;

    /**
     * A subtitle comes either whole here or split into the prefix and suffix below; nothing in
     * this class joins the two parts.
     */
    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("subtitle_prefix")
    private String subtitlePrefix;

    @Expose
    @SerializedName("subtitle_suffix")
    private String subtitleSuffix;

    /**
     * An int, so a missing "track_count" reads as 0 rather than null.
     */
    @Expose
    @SerializedName("track_count")
    private int trackCount;

    /**
     * Kept as a String, unlike trackCount, so the server's text is passed on unparsed; a missing
     * key gives null rather than 0.
     */
    @Expose
    @SerializedName("video_count")
    private String videoCount;

    /**
     * Carries no Gson annotation; it stays 0 until setFollowState is called.
     */
    private int followState;

    private String bucketTitle;

    /**
     * Holds references to other entries, not copies; serializing this entry writes those entries
     * as well.
     */
    private List<HomeListingContent> bucketItems;

    private String listingId;

    private String screenSource;

    private String sourceSection;

    private String sourceType;

    private String source;

    private String subSource;

    /**
     * Set by the screen that lists the entry; the default 0 cannot be told apart from the first
     * position.
     */
    private int position;

    /** The wide banner image URL, "banner" (the carousel prefers it to the image). */
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("genre_id")
    private String genreId;

    @Expose
    @SerializedName("browse_id")
    private String browseId;

    /**
     * Unlike the screen-set fields above, this one comes from "source_id" in the reply, and
     * setSourceId can overwrite it later.
     */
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

    /**
     * These three are filled only through setPlayType, setCategory and setParentTitle; none of
     * them carries a Gson annotation.
     */
    private String playType;
    private String category;
    private String parentTitle;
    /** The follow (favourite) state shown on an artist tile: 1 followed, 0 not. */
    public int getFollowState() {
        return followState;
    }

    /** Sets the follow (favourite) state shown on an artist tile: 1 followed, 0 not. */
    public void setFollowState(int followState) {
        this.followState = followState;
    }

    /** The web link of a "tp_link" entry. */
    @Expose
    @SerializedName("link_url")
    private String linkUrl;

    /**
     * The "link_url" value, or null when the reply has none.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * The title that setBucketTitle stored; null until a screen sets it.
     */
    public String getBucketTitle() {
        return bucketTitle;
    }

    /** Sets the title of the bucket the entry is shown in. */
    public void setBucketTitle(String bucketTitle) {
        this.bucketTitle = bucketTitle;
    }

    /** The entries played or opened together with this one (its bucket, or part of it). */
    public List<HomeListingContent> getBucketItems() {
        // Returns the stored list itself, so a caller's edits change what this entry holds.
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

    /** The screen source reported when the entry is played. */
    public String getScreenSource() {
        return screenSource;
    }

    /** Sets the screen source reported when the entry is played. */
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

    /** Sets the genre a genre bucket card opens. */
    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    /** Sets the browse category a browse bucket card opens. */
    public void setBrowseId(String browseId) {
        this.browseId = browseId;
    }

    /**
     * Fills the name and image the content lacks from the details the server sent for it, and
     * returns the content.
     */
    public HomeListingContent merge(HomeListingContent content, HomeListingContent details) {
        // merge reads and writes only its two arguments, never this object's fields. It changes
        // content in place and returns that same object. details is never modified, and when
        // details is null, content comes back unchanged. content must not be null whenever details
        // is non-null, because its fields are read directly.
        if (details != null) {
            // TextUtils.isEmpty treats both null and zero-length text as missing, so either kind
            // of name is replaced; a name that is already present is kept.
            if (TextUtils.isEmpty(content.name)) {
                // Example: a content with a null name and details named "Hits" ends up named
                // "Hits"; a content already named "Top" stays "Top".
                content.name = details.name;
            }
            // The image is checked separately from the name, so one can be filled while the other
            // is kept.
            if (TextUtils.isEmpty(content.image)) {
                content.image = details.image;
            }
        }
        // The returned value is the argument itself, so callers can chain the call or ignore the
        // result.
        return content;
    }

    /** 1 when the content is already among the user's favourites (its tile's mark starts on), else 0. */
    private int favoriteState;

    /** Whether the content is known to be a favourite: 1 yes, 0 not known. */
    public int getFavoriteState() {
        return favoriteState;
    }

    /** Marks the content as a favourite (1) or not (0), as the list that shows it found. */
    public void setFavoriteState(int favoriteState) {
        this.favoriteState = favoriteState;
    }

    /** How far the content's download has got, in percent, as the list showing it last knew. */
    private int progress;

    /** Sets how far the content's download has got, in percent (0 starts it over). */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
