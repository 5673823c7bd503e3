/*
 * Carries one row of the details list in plain mutable fields with no checks, so any mix may be
 * set; the kind of row follows from which of track, the item pair or adSlot is filled.
 * MediaSetDetails.fillMediaItemDetails builds track rows by setting the track, a position counted
 * from 0 and the track's own media type.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.ixtania.myplay.activity.data.dao.ads.AdUnits;

/**
 * One row of the details page list: a track, a pair of items (similar albums or playlists,
 * videos) or an ad slot.
 */
public class MediaItemDetail {

    /**
     * Public and also reached through getTrack and setTrack; all of them read and write this same
     * field, so a direct assignment is seen by the getter.
     */
    public Track track;
    private MediaItem firstItem;
    private MediaItem secondItem;
    private String headerTitle;
    /**
     * Read back through hasMore, which returns this flag unchanged.
     */
    private boolean showHeader;
    private boolean expanded;
    /**
     * Filled from 0 by fillMediaItemDetails for each set, so the third track of a set holds 2.
     */
    private int position;
    /**
     * For track rows this is copied from the track's own media type, not from the set's.
     */
    private MediaType mediaType;
    private AdUnits.AdSlot adSlot;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    /**
     * The left item of a two-item row.
     */
    public MediaItem getFirstItem() {
        return firstItem;
    }

    public void setFirstItem(MediaItem firstItem) {
        this.firstItem = firstItem;
    }

    /**
     * The right item of a two-item row, or null.
     */
    public MediaItem getSecondItem() {
        return secondItem;
    }

    public void setSecondItem(MediaItem secondItem) {
        this.secondItem = secondItem;
    }

    /**
     * The section title shown above the row, or null.
     */
    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * Marks the first row of a section that offers a "more" link.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * True when the row's section offers a "more" link (set through setShowHeader).
     */
    public boolean hasMore() {
        return showHeader;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The track's index in the set.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * The ad slot of an ad row, null for other rows.
     */
    public AdUnits.AdSlot getAdSlot() {
        return adSlot;
    }

    public void setAdSlot(AdUnits.AdSlot adSlot) {
        this.adSlot = adSlot;
    }
}
