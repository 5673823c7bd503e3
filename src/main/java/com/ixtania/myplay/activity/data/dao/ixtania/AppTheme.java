/*
 * Holds the dark and light background image URLs read from the server's dark_image and light_image
 * keys.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The background art of the home, radio and playlist screens, one image for the dark theme and
 * one for the light theme.
 */
public class AppTheme {

    /**
     * Either URL stays null when the reply lacks its key.
     */
    @Expose
    @SerializedName("dark_image")
    private String darkImageUrl;

    @Expose
    @SerializedName("light_image")
    private String lightImageUrl;

    public String getDarkImageUrl() {
        return darkImageUrl;
    }

    public String getLightImageUrl() {
        return lightImageUrl;
    }
}
