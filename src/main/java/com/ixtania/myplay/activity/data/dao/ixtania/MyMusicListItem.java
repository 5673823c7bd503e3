/*
 * Holds one row's values, set once by the constructor with no setters; fields the row's type does
 * not use hold whatever the caller passed, such as null.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * One row of the My Music list. The type picks the row: 1 the four shortcut buttons, 2 the artists
 * strip, 3 a downloaded item (its offline item), 4 the listing strip, 5 an ad slot (its ad unit id).
 */
public class MyMusicListItem {

    private MyMusicOfflineItem offlineItem;
    private int type;
    private String adUnitId;

    public MyMusicListItem(MyMusicOfflineItem offlineItem, int type, String adUnitId) {
        this.offlineItem = offlineItem;
        this.type = type;
        this.adUnitId = adUnitId;
    }

    public int getType() {
        return type;
    }

    public MyMusicOfflineItem getOfflineItem() {
        return offlineItem;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
