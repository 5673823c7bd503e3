/*
 * Holds up to two tiles of one recommended row and passes one source to every tile present.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

/**
 * One row of the playlist page's recommended playlists: up to two of them side by side.
 */
public class BrowseRecommendedPlaylist {

    /**
     * Either slot may be null, and setSource skips the null ones.
     */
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

    /** Sets the page the row's tiles are opened from (analytics). */
    public void setSource(String source) {
        // For example, a row with only first set tags just that tile.
        for (HomeListingContent tile : new HomeListingContent[]{first, second}) {
            if (tile != null) {
                tile.setSource(source);
            }
        }
    }
}
