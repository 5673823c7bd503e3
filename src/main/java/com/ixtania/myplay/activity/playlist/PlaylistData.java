/*
 * Holds a user playlist as the server sends it in "playlist". The id is a string, count is a boxed
 * number that is null when absent, and members lists the tracks by id.
 */
package com.ixtania.myplay.activity.playlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user playlist as the server gives it: id, name, track count and its tracks' ids.
 */
public class PlaylistData {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Null when the JSON has no "count", so unboxing it without a check can throw.
     */
    @Expose
    @SerializedName("count")
    private Integer count;

    /**
     * Null when the JSON has no "members" array.
     */
    @Expose
    @SerializedName("members")
    private List<PlaylistMember> members;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public List<PlaylistMember> getMembers() {
        return members;
    }
}
