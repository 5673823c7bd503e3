/*
 * Parses a music category's id, name and genre names for read-only use.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A music category and its genres.
 */
public class Category {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Genres are plain names, not objects; the list is null when the reply omits it.
     */
    @Expose
    @SerializedName("genres")
    private List<String> genres;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getGenres() {
        return genres;
    }
}
