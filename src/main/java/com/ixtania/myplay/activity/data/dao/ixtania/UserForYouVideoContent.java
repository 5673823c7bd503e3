/*
 * Holds one video grid row of up to two HomeListingContent tiles in first and second slots; both
 * start null, so a single-tile row leaves second null.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * One row of videos in the "recommended for you" grid: up to two tiles of one bucket.
 */
public class UserForYouVideoContent {

    private HomeListingContent first;
    private HomeListingContent second;

    public HomeListingContent getFirst() {
        return first;
    }

    public void setFirst(HomeListingContent first) {
        this.first = first;
    }

    public HomeListingContent getSecond() {
        return second;
    }

    public void setSecond(HomeListingContent second) {
        this.second = second;
    }
}
