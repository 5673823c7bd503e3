/*
 * Checks that a tapped credit in the track info panel asks for a search once: the details are
 * parsed from JSON with Gson, passed to InfoFragment as an argument, and every search request goes
 * into a list.
 */
package com.ixtania.myplay.activity.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoPanelTest {

    /**
     * Finds the row whose value text equals value by scanning the rows container's children.
     */
    private static TextView valueRow(View root, String value) {
        ViewGroup rows = (ViewGroup) root.findViewById(R.id.player_panel_rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.player_panel_text_value);
            if (value.equals(text.getText().toString())) {
                return text;
            }
        }
        // An unknown value fails the test here.
        throw new AssertionError("no row " + value);
    }

    @Test
    public void aTappedCreditIsSearchedOnceUntilTheSearchEnds() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The JSON gives a title, a singer and a release year, and InfoFragment shows each as a
        // row.
        MediaTrackDetails details = new Gson().fromJson(
                "{\"title\":\"Song (Live)\",\"singers\":\"Some Singer\",\"release_year\":\"1999\"}",
                MediaTrackDetails.class);
        InfoFragment info = new InfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("fragment_argument_media_track_details", details);
        info.setArguments(args);
        final List<String> searches = new ArrayList<>();
        // Each request is recorded as kind and text, joined by a colon, so the assertion checks
        // both.
        info.setInfoListener(new InfoFragment.InfoListener() {
            @Override
            public void onSearchRequested(String text, String kind) {
                searches.add(kind + ":" + text);
            }
        });
        // The fragment's view must exist before its rows can be found.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, info).commitNow();

        // A tap on the release year row asks for no search.
        valueRow(info.getView(), "1999").performClick();
        valueRow(info.getView(), "Some Singer").performClick();
        // With the search marked as started, later taps are ignored.
        info.setSearchStarted(true);
        valueRow(info.getView(), "Some Singer").performClick();

        // Only the first singer tap asked for a search, with the kind "Singers".
        assertEquals(1, searches.size());
        assertEquals("Singers:Some Singer", searches.get(0));
    }
}
