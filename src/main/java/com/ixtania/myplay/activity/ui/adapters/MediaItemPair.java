/*
 * Holds two media items side by side in public, mutable fields set by the constructor.
 */
package com.ixtania.myplay.activity.ui.adapters;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

public class MediaItemPair {

    public MediaItem first;
    public MediaItem second;

    public MediaItemPair(MediaItem first, MediaItem second) {
        this.first = first;
        this.second = second;
    }
}
