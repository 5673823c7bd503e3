/*
 * Fills the panel with label and value rows built from a MediaTrackDetails object, clearing and
 * rebuilding them on each show. The details come from an earlier onDetailsLoaded call, else from
 * the details argument, else from the track argument's own details; with none, a no-items message
 * takes the place of the rows. The album, singers, music director, lyricist and cast rows are
 * tappable and report their text and label to the InfoListener. The searchStarted flag, set from
 * outside, blocks further reports while it is true.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.view.View;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.vvproduction.jiosaavn.R;

/**
 * The credits of the playing track (arguments "fragment_argument_media_track_details" and
 * "fragment_argument_track"): album, singers, music director, lyricist, cast, label and year. A
 * tapped name is handed to the InfoListener, which searches for it.
 */
public class InfoFragment extends ActionButtonFragment {

    /** Hears the taps on a credit. */
    public interface InfoListener {
        /** A credit was tapped: its text and the kind of credit (its label). */
        void onSearchRequested(String text, String kind);
    }

    private InfoListener infoListener;
    /**
     * Read at tap time, so setting it also affects rows already shown.
     */
    private boolean searchStarted;
    /**
     * Set by onDetailsLoaded or loadContent; once set, loadContent no longer reads the arguments.
     */
    private MediaTrackDetails details;
    private View backButton;

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /** While a search started from a credit runs, further taps are ignored. */
    public void setSearchStarted(boolean searchStarted) {
        this.searchStarted = searchStarted;
    }

    /** A further view that closes the panel when tapped (none with null). */
    public void setBackButton(View backButton) {
        this.backButton = backButton;
        // A null view only clears the field; a listener set on an earlier view stays on that view.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
    }

    /** Shows the details loaded after the panel opened. */
    public void onDetailsLoaded(MediaTrackDetails details) {
        this.details = details;
        // Before the panel's view exists the details are only stored, and loadContent shows them
        // later.
        if (rootView != null) {
            showDetails();
        }
    }

    @Override
    protected String getPanelTitle() {
        return getString(R.string.player_panel_title_info);
    }

    @Override
    protected void loadContent() {
        // Details handed in through onDetailsLoaded take precedence over the arguments.
        if (details == null && getArguments() != null) {
            details = (MediaTrackDetails) getArguments().getSerializable("fragment_argument_media_track_details");
            Track track = (Track) getArguments().getSerializable("fragment_argument_track");
            // The track's own details are used only when there is no details argument.
            if (details == null && track != null) {
                details = track.details;
            }
        }
        showDetails();
    }

    private void showDetails() {
        // Rows are cleared first so repeated calls do not stack rows.
        clearRows();
        if (details == null) {
            showMessage(getString(R.string.player_panel_no_items));
            return;
        }
        // The empty message clears a no-items message left by an earlier show.
        showMessage("");
        // Title, label and year are shown but cannot be tapped to search.
        addCredit(R.string.player_panel_info_title, details.getTitle(), false);
        addCredit(R.string.player_panel_info_album, details.getAlbumName(), true);
        addCredit(R.string.player_panel_info_singers, details.getSingers(), true);
        addCredit(R.string.player_panel_info_music_director, details.getMusicDirector(), true);
        addCredit(R.string.player_panel_info_lyricist, details.getLyricist(), true);
        addCredit(R.string.player_panel_info_cast, details.getCast(), true);
        addCredit(R.string.player_panel_info_label, details.getLabel(), false);
        addCredit(R.string.player_panel_info_year, details.getReleaseYear(), false);
    }

    private void addCredit(int labelRes, final String value, boolean searchable) {
        // The label is resolved once and captured, so the listener gets the same text the row
        // shows.
        final String label = getString(labelRes);
        // Non-searchable credits get a null click listener.
        addRow(label, value, !searchable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value was captured when the row was built: tapping the singers row reports
                // the singers text with the singers label.
                if (infoListener != null && !searchStarted) {
                    infoListener.onSearchRequested(value, label);
                }
            }
        });
    }
}
