package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * A live radio station: an item whose stream plays without end.
 */
public class LiveStation extends MediaItem {

    public LiveStation(long id, String title, String albumName, String artistName, String imageUrl,
                       String bigImageUrl, String type, int trackCount, long albumId, String screenSource) {
        super(id, title, albumName, artistName, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
    }

    /**
     * The station's name, which is its title.
     */
    public String getName() {
        return getTitle();
    }
}
