/*
 * Callbacks from the results fragment set this activity's title and action bar offset; the
 * activity keeps no state of its own.
 */
package com.ixtania.myplay.activity.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * An activity that may host MainSearchResultsFragment on its own (outside HomeActivity). The
 * results tell it the query they show and how far their list has scrolled.
 */
public class ActivityMainSearchResult extends AppCompatActivity {

    /** A query was searched in the results: the title shows it. */
    public void onSearchSubmitted(String query) {
        setTitle(query);
    }

    /** The results' search field closed on this query: the title shows it again. */
    public void onSearchCollapsed(String query) {
        // Goes through the submit path, so both events set the title the same way.
        onSearchSubmitted(query);
    }

    /** The results list scrolled by offset pixels: the action bar slides up with it. */
    public void onResultsScrolled(int offset) {
        // Looked up by the support library's action_bar id on each call; if there is no such view,
        // the scroll is ignored.
        View actionBar = findViewById(android.support.v7.appcompat.R.id.action_bar);
        if (actionBar != null) {
            // Negated, so a scroll of 30 pixels moves the bar 30 pixels up; the offset replaces
            // the last one rather than adding to it.
            actionBar.setTranslationY(-offset);
        }
    }
}
