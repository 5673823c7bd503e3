/*
 * Maps one language entry of a reply field by field and exposes each value through a getter, with
 * no setters and no logic. It keeps two image URLs, one for the selected state and one for the
 * unselected state. The gradient colours arrive as a list of strings in the order the reply gives
 * them.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A language the app offers: its id and name, the name in the language itself and its locale
 * code, and the images and colours of its tile on the language screen.
 */
public class Language {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("language")
    private String language;

    @SerializedName("locale")
    private String locale;

    @SerializedName("selected_image")
    private String selectedImageUrl;

    @SerializedName("unselected_image")
    private String unselectedImageUrl;

    /**
     * Kept as raw strings; nothing here parses them into colours, and the list is null when the
     * key is absent.
     */
    @SerializedName("gradient_colors")
    private List<String> gradientColors;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocale() {
        return locale;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public String getUnselectedImageUrl() {
        return unselectedImageUrl;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getGradientColors() {
        return gradientColors;
    }
}
