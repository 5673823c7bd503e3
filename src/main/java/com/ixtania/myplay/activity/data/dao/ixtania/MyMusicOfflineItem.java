/*
 * The constructor fixes the media item, title and subtitle, which have getters only; the subscribe
 * flag is the one mutable part, set through setShowSubscribe or by writing the public field.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * A downloaded item shown on the My Music list, with the section title above it and the text
 * below it (the download limit message). No media item stands for the row shown while nothing is
 * downloaded.
 */
public class MyMusicOfflineItem {

    private MediaItem mediaItem;
    private String title;
    private String subtitle;
    /** The subtitle holds "Subscribe now!", shown as a link to the payment page. */
    public boolean needToShowSubscribeButton;

    public MyMusicOfflineItem(MediaItem mediaItem, String title, String subtitle) {
        this.mediaItem = mediaItem;
        this.title = title;
        this.subtitle = subtitle;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setShowSubscribe(boolean show) {
        // The flag starts false, so nothing marks the subtitle as a link until this runs with
        // true.
        needToShowSubscribeButton = show;
    }
}
