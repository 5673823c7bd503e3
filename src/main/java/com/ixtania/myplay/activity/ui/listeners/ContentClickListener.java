package com.ixtania.myplay.activity.ui.listeners;

import android.support.v4.app.Fragment;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;

/**
 * Taps on home and list tiles, handed to the screen that routes them (HomeActivity).
 */
public interface ContentClickListener {

    /**
     * A tile was tapped; content is a HomeListingContent (or the item the tile shows).
     */
    void handleContentClick(Object content);

    /**
     * A child tile of a grouped card was tapped: content is the child, parentContent the card,
     * row the child's index in the card.
     */
    void onContentClicked(HomeListingContent content, HomeListingContent parentContent, int row, int position);

    /**
     * The "more" link of a bucket was tapped.
     */
    void onListingClicked(HomeListingData data);

    /**
     * Opens the full list of a bucket for the given section and returns the screen shown.
     */
    Fragment showMoreBucket(HomeListingData data, String section);

}
