/*
 * Names media categories: latest, popular, new, live stations and top-artist radio.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

public enum MediaCategoryType {
    LATEST, POPULAR, NEW, LIVE_STATIONS, TOP_ARTISTS_RADIO
}
