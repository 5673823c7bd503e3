package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One bucket of the home listing.
 */
public class HomeListingData {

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
