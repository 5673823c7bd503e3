/*
 * Holds a video's stream URL and MIME type with its favourite count and the user's favourite flag,
 * all read-only here. With no setters and no constructor arguments, values only arrive by filling
 * the fields directly; unset ones read as null, 0 or false.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/**
 * A video's stream and the user's favourite state, as the video details answer gives them.
 */
public class Video implements Serializable {

    private String url;
    private String contentType;
    private int favoriteCount;
    private boolean favorite;

    /**
     * The stream URL.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The stream's MIME type, e.g. "video/mp4".
     */
    public String getContentType() {
        return contentType;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
