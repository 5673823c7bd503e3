/*
 * Gson fills one category name and its keyword entries of type keywordlist; both stay null when
 * their keys are missing, and getKeywords returns the stored list itself.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The suggested keywords of one category ("Songs", "Albums", ...).
 */
public class SearchSuggestion {

    @Expose
    @SerializedName("category")
    private String category;

    @Expose
    @SerializedName("keywords")
    private List<keywordlist> keywords;

    public String getCategory() {
        return category;
    }

    public List<keywordlist> getKeywords() {
        return keywords;
    }
}
