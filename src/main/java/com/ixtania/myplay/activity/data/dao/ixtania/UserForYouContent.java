/*
 * Holds one grid row of up to three HomeListingContent tiles in fixed first, second and third
 * slots, each read and written on its own. Slots start null, so a row built with fewer tiles
 * leaves its later slots null.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * One row of the "recommended for you" grid: up to three tiles of one bucket.
 */
public class UserForYouContent {

    /**
     * The slots are independent: nothing requires first to be set before second or third, and a
     * null tile is never rejected.
     */
    private HomeListingContent first;
    private HomeListingContent second;
    private HomeListingContent third;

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

    public HomeListingContent getThird() {
        return third;
    }

    public void setThird(HomeListingContent third) {
        this.third = third;
    }
}
