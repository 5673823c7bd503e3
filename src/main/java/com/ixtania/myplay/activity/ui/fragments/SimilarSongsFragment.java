/*
 * Lists the tracks similar to a track passed in the arguments. loadContent turns that track into a
 * MUSIC media item and asks DataManager for similar tracks, with this fragment as the listener.
 * The answer arrives through onStart, onSuccess and onFailure, which drive the loading state, the
 * item list and the error message of ActionButtonFragment.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.List;
import java.util.Map;

/**
 * The songs like the playing one (argument "fragment_argument_track"), fetched through
 * DataManager.getSimilarTracks. A tap plays the song from its album (the player's listener).
 */
public class SimilarSongsFragment extends ActionButtonFragment implements ResponseListener {

    @Override
    protected String getPanelTitle() {
        return getString(R.string.player_panel_title_similar);
    }

    @Override
    protected void loadContent() {
        // A missing argument bundle or track gives null here, and the code goes to the empty
        // branch below.
        Track track = getArguments() != null ? (Track) getArguments().getSerializable("fragment_argument_track") : null;
        MediaItem item = AppUtils.toMediaItem(track);
        // When there is nothing to ask about, showItems(null) is called and no request is made.
        if (item == null) {
            showItems(null);
            return;
        }
        item.setMediaContentType(MediaContentType.MUSIC);
        DataManager.getInstance(getActivity()).getSimilarTracks(item, this);
    }

    @Override
    public void onStart(int operationId) {
        setLoading(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int operationId, Map<String, Object> responseObjects) {
        // The reply can come after the fragment is detached, and getArguments and the views must
        // not be used then.
        if (!isAdded()) {
            return;
        }
        List<MediaItem> items = (List<MediaItem>) responseObjects.get("result_key_object_media_items");
        if (items != null) {
            // Each result is tagged with the MUSIC type and the section label from the arguments,
            // so later actions on the item carry both.
            String section = getArguments().getString("flurry_sub_section_description");
            for (MediaItem item : items) {
                item.setMediaContentType(MediaContentType.MUSIC);
                item.screensource = section;
            }
        }
        showItems(items);
    }

    @Override
    public void onFailure(int operationId, ApiClient.ErrorType errorType, String errorMessage) {
        if (isAdded()) {
            showMessage(errorMessage);
        }
    }
}
