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

    public String getTitle() {
        return title;
    }

    public List<HomeListingContent> getContent() {
        return content;
    }

    /** Kind of bucket, e.g. "rec_user" for the user's recommendations; "" when the reply has none. */
    public String getType() {
        return type == null ? "" : type;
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

    private boolean firstItem;
    private boolean recommended;

    /** Marks the first bucket of a recommended block. */
    public void setFirstItem(boolean firstItem) {
        this.firstItem = firstItem;
    }

    /** Marks a bucket added from the user's recommendations. */
    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    /** Whether the bucket came from the user's recommendations. */
    public boolean isRecommended() {
        return recommended;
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

    /** The row layout: 1 for the carousel, 2 for a promo unit, 0 for any other bucket. */
    public int getLayoutType() {
        if ("carousel".equals(type)) {
            return 1;
        }
        return "promo_unit".equals(type) ? 2 : 0;
    }
}
