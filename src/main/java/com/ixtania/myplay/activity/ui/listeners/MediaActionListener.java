/*
 * Callbacks that an artist's pages use to hand item actions to the host. Each carries the
 * MediaItem involved, and openMediaList also carries a list of items.
 */
package com.ixtania.myplay.activity.ui.listeners;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import java.util.ArrayList;

/**
 * Actions on the items of an artist's pages (songs, albums, videos, similar artists).
 * isActionOptionClick tells that the action came from an item's options rather than a tap.
 */
public interface MediaActionListener {

    void onMediaItemClick(MediaItem item);

    void openMediaOrVideo(MediaItem item, boolean isActionOptionClick);

    void openMediaList(MediaItem item, boolean isActionOptionClick, ArrayList<MediaItem> items);

    void onOfflineSaveRequested(MediaItem item);

    void playArtistSongs(MediaItem item);

    void openSimilarArtist(MediaItem item);

    void addToQueue(MediaItem item);
}
