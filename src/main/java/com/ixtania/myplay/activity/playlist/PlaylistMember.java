/*
 * Holds one entry of a PlaylistData's "members": the id of the track, as a string.
 */
package com.ixtania.myplay.activity.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One track of a user playlist, by id, as the server lists it.
 */
public class PlaylistMember {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
