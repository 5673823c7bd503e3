/*
 * Models one bucket of the home listing. Gson fills its id, title, kinds, entries and
 * recommendation keys from the reply, and the home screen adds its own flags for recommended
 * blocks, visibility and the row kind. getViewType turns the screen's view type, or failing that
 * the bucket's type, into an integer row type. The setters let a screen build a bucket locally,
 * for instance from a "more" link's extras.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One bucket of the home listing.
 */
public class HomeListingData implements Serializable {

    @Expose
    @SerializedName("bucket_id")
    private String bucketId;

    @Expose
    @SerializedName("bucket_name")
    private String title;

    @Expose
    @SerializedName("content_type")
    private String contentType;

    @Expose
    @SerializedName("content_label")
    private String contentLabel;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("content")
    private List<HomeListingContent> content;

    /**
     * The "bucket_name" value, which setTitle can replace.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself; it is null when the reply sends no "content" and setContent
     * has not been called.
     */
    public List<HomeListingContent> getContent() {
        return content;
    }

    /** Kind of bucket, e.g. "rec_user" for the user's recommendations; "" when the reply has none. */
    public String getType() {
        // Mapping null to "" lets getViewType switch on the result, because a switch on a null
        // String throws NullPointerException.
        return type == null ? "" : type;
    }

    /**
     * A missing "hide_view_all" leaves this false, so the "more" link shows unless the reply turns
     * it off.
     */
    @Expose
    @SerializedName("hide_view_all")
    private boolean moreHidden;

    @Expose
    @SerializedName("image")
    private String imageUrl;

    /** Row kind the home feed gives a bucket of its own ("promo_unit", "recently_played", "banner_ad"). */
    private String viewType;

    /**
     * Set only by the screen, never from the reply; together with firstItem it decides
     * isRecommendedWithTitle.
     */
    private boolean recommended;

    private boolean firstItem;

    /**
     * The initialiser runs for parsed buckets too, because the class has only the implicit no-arg
     * constructor and Gson calls it. So every bucket starts visible.
     */
    private boolean visible = true;

    /** The bucket's id ("ad_unit_N" for the home feed's ad rows). */
    public String getId() {
        // Reads the same field as getBucketId; setId and setBucketId both write to it.
        return bucketId;
    }

    /** Sets the bucket's id. */
    public void setId(String id) {
        this.bucketId = id;
    }

    /**
     * The home feed's row type: 1 carousel, 2 promo, 3 recently played, 4 banner ad, 9 video bucket
     * ("22"), 10 my downloads, 11 my playlists, 0 any other bucket. Read from the view type when one
     * is set, else from the bucket's type.
     */
    public int getViewType() {
        // A view type set by the screen takes priority over the reply's type. A bucket with
        // neither gets "" from getType and therefore row type 0.
        String kind = viewType != null ? viewType : getType();
        // Example: a reply bucket of type "carousel" with no view type gives 1, and after
        // setViewType("banner_ad") the same bucket gives 4. Matching is exact and case-sensitive,
        // so "Carousel" gives 0.
        switch (kind) {
            case "carousel":
                return 1;
            case "promo_unit":
                return 2;
            case "recently_played":
                return 3;
            case "banner_ad":
                return 4;
            // Matched as the literal text "22"; any other number falls through to 0.
            case "22":
                return 9;
            case "userMydownload":
                return 10;
            case "userMyplaylist":
                return 11;
            default:
                return 0;
        }
    }

    /** Sets the row kind (see getViewType). */
    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /** Whether the bucket comes from the user's recommendations. */
    public boolean isRecommended() {
        return recommended;
    }

    /** Marks the bucket as one of the user's recommendations. */
    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    /** The bucket's id, "bucket_id". */
    public String getBucketId() {
        return bucketId;
    }

    /** Replaces the bucket's entries (the home screen fills its own buckets locally). */
    public void setContent(List<HomeListingContent> content) {
        this.content = content;
    }

    /** Sets the kind of bucket (e.g. "carousel", "promo_unit"). */
    public void setType(String type) {
        this.type = type;
    }

    /** Marks the first bucket of a recommended block. */
    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    /** The first recommended bucket, which shows the recommendations' heading. */
    public boolean isRecommendedWithTitle() {
        // True only when both flags are set, so a bucket marked first but not recommended shows no
        // heading.
        return recommended && firstItem;
    }

    /** Whether the row is shown (true unless hidden). */
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides the row. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Whether the bucket hides its "more" link. */
    public boolean isMoreHidden() {
        return moreHidden;
    }

    /** The bucket's background image URL. */
    public String getImageUrl() {
        return imageUrl;
    }

    @Expose
    @SerializedName("rec_id")
    private String recommendedId;

    @Expose
    @SerializedName("rec_type")
    private String recommendedType;

    /** The id a recommended bucket's further pages are asked for with. */
    public String getRecommendedId() {
        return recommendedId;
    }

    /** The item type a recommended bucket's further pages are asked for with. */
    public String getRecommendedType() {
        return recommendedType;
    }

    /** Sets the bucket the listing shows (the home screen's "more" links build one from extras). */
    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    /** Sets the listing's title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the listing's content type ("music", "video", …). */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
