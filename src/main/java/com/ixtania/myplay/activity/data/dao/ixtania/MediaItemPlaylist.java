/*
 * Adds no state or behaviour to MediaItem; its one constructor forwards all ten arguments
 * unchanged and in the same order, and MediaSetDetails.getPlaylistItems hands out lists of this
 * type.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * One entry of a playlist item's list (MediaItem.getPlaylistItems), played as the media item it is.
 */
public class MediaItemPlaylist extends MediaItem {

    public MediaItemPlaylist(long id, String title, String albumName, String artistName, String imageUrl,
                             String bigImageUrl, String type, int trackCount, long albumId, String screenSource) {
        super(id, title, albumName, artistName, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
    }
}
