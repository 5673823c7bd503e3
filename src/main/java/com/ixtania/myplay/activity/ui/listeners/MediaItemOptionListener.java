/*
 * One callback for each entry in a media item's popup menu. Each gets the chosen item and its list
 * position, so the implementer can act on the item or on its row, for example when removing it.
 */
package com.ixtania.myplay.activity.ui.listeners;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

/**
 * The options a media item's popup menu offers; position is the item's place in its list.
 */
public interface MediaItemOptionListener {

    void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionShareSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position);

}
