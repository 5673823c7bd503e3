/*
 * Gson fills two lists, the categories and the genres grouped per language as MusicCategoryGenre
 * entries; each stays null when its key is missing from the JSON.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The music categories and genres to choose from.
 */
public class MusicCategoriesResponse {

    @Expose
    @SerializedName("categories")
    private List<Category> categories;

    @Expose
    @SerializedName("genres")
    private List<MusicCategoryGenre> genres;

    public List<Category> getCategories() {
        return categories;
    }

    public List<MusicCategoryGenre> getGenres() {
        return genres;
    }
}
