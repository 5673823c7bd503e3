/*
 * Builds the image rule names sent in requests and picks URLs from the image maps of responses,
 * which map a size key to a list of URLs. The largest size is chosen by parsing the first WxH
 * number pair out of each key and comparing pixel counts. The first size is whatever the map
 * iterates first. The primary and fallback helpers are the largest and first pickers under other
 * names, so callers try the largest picture and then fall back to any.
 */
package com.ixtania.myplay.activity.data;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The image rules sent to the server, which name the image sizes a response should carry.
 */
public class ImageUrlHelper {

    /**
     * Rule names by index: 0 tile, 1 video tile, 2 large artwork, 3 small artwork, 4 medium artwork,
     * 5 search result row (DataManager's searches).
     */
    public static final String[] RULES = {"tile", "video_tile", "artwork_large", "artwork_small", "artwork_medium", "search_result"};

    /**
     * The rule at the index, followed by "_" and the density when there is one.
     */
    public static String buildImageRule(int index, String density) {
        // Null or empty density gives the bare name; buildImageRule(0, "xhdpi") gives
        // "tile_xhdpi". An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        if (TextUtils.isEmpty(density)) {
            return RULES[index];
        }
        return RULES[index] + "_" + density;
    }

    /** The first URL of the first size in the image map; null when there is none. */
    public static String getImageUrl(Map<String, List<String>> images) {
        if (images != null) {
            // Which size is first depends on the map's iteration order, which a HashMap does not
            // fix; sizes with no URLs are skipped.
            for (List<String> urls : images.values()) {
                if (urls != null && !urls.isEmpty()) {
                    return urls.get(0);
                }
            }
        }
        return null;
    }

    /**
     * The first URL of the largest size ("image_WxH" keys, by pixel count) in the image map; null
     * when there is none.
     */
    public static String getLargeImageUrl(Map<String, List<String>> images) {
        String url = null;
        // Starts below zero so that a key with no WxH part, counted as 0 pixels, can still win
        // when it is the only size with URLs.
        long largest = -1;
        if (images != null) {
            for (Map.Entry<String, List<String>> entry : images.entrySet()) {
                List<String> urls = entry.getValue();
                if (urls == null || urls.isEmpty()) {
                    continue;
                }
                long pixels = 0;
                // The first number pair anywhere in the key is used: "image_300x200" gives 60000
                // pixels and loses to "image_640x480" with 307200. Because the comparison is
                // strict, the first of two equal sizes in iteration order is kept.
                Matcher size = Pattern.compile("(\\d+)x(\\d+)").matcher(entry.getKey());
                if (size.find()) {
                    pixels = Long.parseLong(size.group(1)) * Long.parseLong(size.group(2));
                }
                if (pixels > largest) {
                    largest = pixels;
                    url = urls.get(0);
                }
            }
        }
        return url;
    }

    /** The picture to show first: the largest one of the map. */
    public static String getPrimaryImageUrl(Map<String, List<String>> images) {
        return getLargeImageUrl(images);
    }

    /** The picture to show when there is no primary one: the first one of the map. */
    public static String getFallbackImageUrl(Map<String, List<String>> images) {
        return getImageUrl(images);
    }

    /**
     * The URLs of the largest size in the image map, empty when there is none. The kind and
     * density chose the sizes the request asked the server for, so the map holds only those.
     */
    public static String[] getImageUrls(Map<String, List<String>> images, int kind, String density) {
        // The same choice as getLargeImageUrl, but every URL of the winning size is returned, as a
        // new array.
        List<String> urls = null;
        long largest = -1;
        if (images != null) {
            for (Map.Entry<String, List<String>> entry : images.entrySet()) {
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    continue;
                }
                long pixels = 0;
                Matcher size = Pattern.compile("(\\d+)x(\\d+)").matcher(entry.getKey());
                if (size.find()) {
                    pixels = Long.parseLong(size.group(1)) * Long.parseLong(size.group(2));
                }
                if (pixels > largest) {
                    largest = pixels;
                    urls = entry.getValue();
                }
            }
        }
        return urls == null ? new String[0] : urls.toArray(new String[0]);
    }

    /** The URL of the image with the id (the server sends image ids as URLs); null when there is none. */
    public static String buildImageUrl(String imageId) {
        if (TextUtils.isEmpty(imageId)) {
            return null;
        }
        // The id is handed back unchanged; only null and empty ids become null.
        return imageId;
    }

    /** The URLs to show when the requested size gave none: the first picture of the map, or none. */
    public static String[] getFallbackImageUrls(Map<String, List<String>> images, int kind, String density) {
        // At most one URL: the map's first, with the same ordering caveat as getImageUrl.
        String url = getFallbackImageUrl(images);
        return url == null ? new String[0] : new String[]{url};
    }
}
