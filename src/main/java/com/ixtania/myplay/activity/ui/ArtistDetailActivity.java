/*
 * Hosts one ArtistDetailFragment, built from the launch extras, in its container, with the player
 * bar from MainActivity; pages opened from it stack on the fragment back stack in the same
 * container. onBackPressed works in layers: first the expanded player panel, then the top
 * fragment's own back handling, then the back stack, and only after that does the screen close.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.vvproduction.jiosaavn.R;

/**
 * Shows an artist's page on its own, outside the home screen (a similar artist opened from an
 * artist page shown here). Extras: "EXTRA_MEDIAITEM_DATA" (the artist MediaItem),
 * "flurry_source_section", "flurry_sub_source_section"; they become ArtistDetailFragment's
 * arguments.
 */
public class ArtistDetailActivity extends MainActivity {

    private static final String TAG_ARTIST = "ArtistDetailFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_detail);
        // Created on every onCreate, while the fragment is added only on the first.
        createPlayerBarFragment();
        // On recreation the fragment manager restores the artist fragment itself, so adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            ArtistDetailFragment fragment = new ArtistDetailFragment();
            // The extras are copied into a new Bundle for the fragment's arguments; with no extras
            // the fragment gets an empty Bundle.
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_browse_by_fragmant_container, fragment, TAG_ARTIST)
                    .commit();
        }
    }

    /**
     * Back goes to the page under the top one (album, "more" list); on the artist page itself the
     * screen closes. An expanded player panel is collapsed first.
     */
    @Override
    public void onBackPressed() {
        // While the panel is animating, back is consumed without collapsing, so a press
        // mid-animation does nothing.
        if (playerBar != null && playerBar.isExpanded()) {
            if (!playerBar.isAnimating()) {
                playerBar.collapse();
            }
            return;
        }
        // The artist fragment is added without addToBackStack, so a count of zero means it is the
        // page on top.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment top = getSupportFragmentManager().findFragmentById(R.id.home_browse_by_fragmant_container);
            // A BaseFragment2 that handles back itself stays in place; any other fragment, or one
            // that declines, is popped.
            if (!(top instanceof BaseFragment2) || !((BaseFragment2) top).handleBackPress()) {
                getSupportFragmentManager().popBackStack();
            }
            return;
        }
        finish();
    }
}
