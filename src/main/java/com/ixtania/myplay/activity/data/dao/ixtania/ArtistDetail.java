/*
 * Serializable holder of an artist's name, image URL lists keyed by size, and follower count, with
 * getters only.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * An artist's header data: name, images by size and follower count.
 */
public class ArtistDetail implements Serializable {

    private String name;
    private Map<String, List<String>> images;
    private int followerCount;

    public String getName() {
        return name;
    }

    /**
     * Image URLs by size key, e.g. "image_500x500".
     */
    public Map<String, List<String>> getImageUrls() {
        // Returns the map itself, so changes made through it reach this object; the map is null
        // when never set.
        return images;
    }

    public int getFollowerCount() {
        return followerCount;
    }
}
