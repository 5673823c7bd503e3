/*
 * Gson fills the language and its genre names; both stay null when their keys are missing, and
 * getGenres returns the stored list itself.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The genres offered for one language.
 */
public class MusicCategoryGenre {

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("genres")
    private List<String> genres;

    public String getLanguage() {
        return language;
    }

    public List<String> getGenres() {
        return genres;
    }
}
