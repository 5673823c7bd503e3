/*
 * Holds one page of a playlist's tracks. The reply wraps a code and a "data" object with the
 * page's TrackItems and the playlist's total count. Comparing the tracks loaded so far with the
 * total tells the caller whether more pages remain.
 */
package com.ixtania.myplay.activity.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a playlist's tracks: a code (200 done) and the tracks with the playlist's total.
 */
public class TrackListResponse {

    @Expose
    @SerializedName("code")
    private Integer code;

    @Expose
    @SerializedName("data")
    private Data data;

    public Integer getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * The "data" part: the page's tracks and the number of tracks in the whole playlist.
     */
    public static class Data {

        /**
         * Boxed, so it is null when the JSON has no "total_count".
         */
        @Expose
        @SerializedName("total_count")
        private Integer totalCount;

        /**
         * Null when the JSON has no "tracks" array.
         */
        @Expose
        @SerializedName("tracks")
        private List<TrackItem> tracks;

        public Integer getTotalCount() {
            return totalCount;
        }

        public List<TrackItem> getTracks() {
            return tracks;
        }
    }
}
