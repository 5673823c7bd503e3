package com.ixtania.myplay.activity.data;

import android.text.TextUtils;

/**
 * The image rules sent to the server, which name the image sizes a response should carry.
 */
public class ImageUrlHelper {

    /**
     * Rule names by index: 0 tile, 1 video tile, 2 large artwork, 3 small artwork.
     */
    public static final String[] RULES = {"tile", "video_tile", "artwork_large", "artwork_small"};

    /**
     * The rule at the index, followed by "_" and the density when there is one.
     */
    public static String buildImageRule(int index, String density) {
        if (TextUtils.isEmpty(density)) {
            return RULES[index];
        }
        return RULES[index] + "_" + density;
    }
}
