/*
 * Unwraps the bucket page sent under the reply's response key.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the bucket view: {"response": bucket}.
 */
public class BucketViewResponse {

    @Expose
    @SerializedName("response")
    private BucketViewItem bucket;

    /**
     * Null when the reply has no response key.
     */
    public BucketViewItem getBucket() {
        return bucket;
    }
}
