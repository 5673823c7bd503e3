/*
 * Lists facts about one track passed in the arguments, as label and value rows. loadContent uses
 * the track's own details when it has them, and otherwise asks DataManager for them with this
 * fragment as the listener. Both routes end in showFacts, which clears the panel and then fills
 * it. A missing track or missing details gives the "no items" message instead of rows.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.Map;

/**
 * Facts about the playing track (argument "fragment_argument_track"): language, genre, mood,
 * tempo, release date and label, from its details (fetched through DataManager.getMediaDetails
 * when the track has none yet).
 */
public class TriviaFragment extends ActionButtonFragment implements ResponseListener {

    @Override
    protected String getPanelTitle() {
        return getString(R.string.player_panel_title_trivia);
    }

    @Override
    protected void loadContent() {
        Track track = getArguments() != null ? (Track) getArguments().getSerializable("fragment_argument_track") : null;
        // There are three cases: no track shows the empty message, cached details show at once,
        // and otherwise a request is made whose reply comes to onSuccess or onFailure.
        if (track == null) {
            showFacts(null);
        } else if (track.details != null) {
            showFacts(track.details);
        } else {
            MediaItem item = AppUtils.toMediaItem(track);
            item.setMediaContentType(MediaContentType.MUSIC);
            // Passing null as the second argument leaves the request to DataManager's handling of
            // that parameter; only this fragment receives the reply.
            DataManager.getInstance(getActivity()).getMediaDetails(item, null, this);
        }
    }

    private void showFacts(MediaTrackDetails details) {
        // The rows are cleared first, so showing the facts again replaces the old rows instead of
        // adding to them.
        clearRows();
        if (details == null) {
            showMessage(getString(R.string.player_panel_no_items));
            return;
        }
        showMessage("");
        addRow(getString(R.string.player_panel_trivia_language), details.getLanguage(), null);
        addRow(getString(R.string.player_panel_trivia_genre), details.getGenre(), null);
        addRow(getString(R.string.player_panel_trivia_mood), details.getMood(), null);
        addRow(getString(R.string.player_panel_trivia_tempo), details.getTempo(), null);
        addRow(getString(R.string.player_panel_trivia_released), details.getReleaseDate(), null);
        // Six rows always follow, one for each field, in this fixed order, whatever the values
        // are.
        addRow(getString(R.string.player_panel_info_label), details.getLabel(), null);
    }

    @Override
    public void onStart(int operationId) {
        setLoading(true);
    }

    @Override
    public void onSuccess(int operationId, Map<String, Object> responseObjects) {
        // The reply is ignored once the fragment is detached, because getString and the rows need
        // an attached fragment.
        if (!isAdded()) {
            return;
        }
        Object details = responseObjects.get("response_key_media_details");
        // A missing value, or one of another type, is treated like no details and shows the empty
        // message.
        showFacts(details instanceof MediaTrackDetails ? (MediaTrackDetails) details : null);
    }

    @Override
    public void onFailure(int operationId, ApiClient.ErrorType errorType, String errorMessage) {
        if (isAdded()) {
            showMessage(errorMessage);
        }
    }
}
