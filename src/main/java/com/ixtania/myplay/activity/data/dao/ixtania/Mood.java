/*
 * Holds a mood as Gson reads it: id and name have getters, while the two image URLs are set only
 * by Gson or the four-argument constructor and have no getters here.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mood {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Expose
    @SerializedName("image")
    private String imageUrl;

    @Expose
    @SerializedName("big_image")
    private String bigImageUrl;

    /**
     * Lets Gson create an empty mood before it fills the fields.
     */
    public Mood() {
    }

    /** A mood with its id, name and image URLs. */
    public Mood(int id, String name, String imageUrl, String bigImageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.bigImageUrl = bigImageUrl;
    }
}
