/*
 * Reads only the code of the server's reply to a follow or unfollow.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to following or unfollowing an artist: code 200 when the server made the change.
 */
public class ArtistFollow {

    @SerializedName("code")
    private int code;

    public int getCode() {
        return code;
    }
}
