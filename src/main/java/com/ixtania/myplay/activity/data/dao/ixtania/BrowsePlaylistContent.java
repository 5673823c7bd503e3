/*
 * Holds up to three HomeListingContent tiles of one browse row, each set separately, and passes
 * one source to all tiles present.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * One row of the playlist page's browse bucket: up to three of its entries side by side.
 */
public class BrowsePlaylistContent {

    /**
     * Any slot may be null, e.g. in a last row that the entries do not fill.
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

    /** Sets the page the row's tiles are opened from (analytics). */
    public void setSource(String source) {
        // Null slots are skipped, so a row with two tiles sets the source on those two only.
        for (HomeListingContent tile : new HomeListingContent[]{first, second, third}) {
            if (tile != null) {
                tile.setSource(source);
            }
        }
    }
}
