/*
 * Builds an album MediaItem from the track passed in the arguments and asks DataManager for its
 * details, with this fragment as the listener. The returned tracks become music MediaItems that
 * are shown as the panel's rows. loadContent starts the request, and onStart, onSuccess and
 * onFailure arrive through ResponseListener to set the loading state, the rows or a message. Each
 * success replaces mediaItems with a new list rather than clearing the old one, so a list handed
 * out earlier keeps its contents.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The songs of the playing track's album (argument "fragment_argument_track"), fetched through
 * DataManager.getMediaDetails. The player reads mediaItems and albumDetails when a row is played,
 * to queue the whole album from the tapped song.
 */
public class AlbumFragment extends ActionButtonFragment implements ResponseListener {

    /** The album's songs as listed, in album order. */
    public List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    /** The album's details, once loaded. */
    public MediaSetDetails albumDetails;

    @Override
    protected String getPanelTitle() {
        return getString(R.string.player_panel_title_album);
    }

    @Override
    protected void loadContent() {
        // The arguments bundle may be missing; a null bundle and a missing track both lead to the
        // empty list below.
        Track track = getArguments() != null ? (Track) getArguments().getSerializable("fragment_argument_track") : null;
        // An album id of 0 counts as no album, so no request is made and the panel shows no rows.
        if (track == null || track.getAlbumId() == 0) {
            showItems(null);
            return;
        }
        // The album item is built only from the track's own fields; the media type string is the
        // lower-cased enum name, "album".
        MediaItem album = new MediaItem(track.getAlbumId(), track.getAlbumName(), track.getAlbumName(),
                track.getSingers(), track.getArtworkUrl(), track.getArtworkUrl(),
                MediaType.ALBUM.name().toLowerCase(Locale.ENGLISH), 0, track.getAlbumId(),
                getArguments().getString("flurry_sub_section_description"));
        album.setMediaContentType(MediaContentType.MUSIC);
        // This fragment is the listener, so the results come back to onStart, onSuccess and
        // onFailure below.
        DataManager.getInstance(getActivity()).getMediaDetails(album, null, this);
    }

    @Override
    public void onStart(int operationId) {
        setLoading(true);
    }

    @Override
    public void onSuccess(int operationId, Map<String, Object> responseObjects) {
        // The response can arrive after the fragment is detached; getArguments and showItems below
        // need it attached, so a late result is dropped.
        if (!isAdded()) {
            return;
        }
        Object details = responseObjects.get("response_key_media_details");
        // A fresh list is made on every success, so a details object of another type, or a null
        // track list, shows an empty list and not the previous rows.
        mediaItems = new ArrayList<MediaItem>();
        if (details instanceof MediaSetDetails) {
            albumDetails = (MediaSetDetails) details;
            String section = getArguments().getString("flurry_sub_section_description");
            // getTracks gets the same sub-section text that was passed into the album item.
            List<Track> tracks = albumDetails.getTracks(section);
            if (tracks != null) {
                for (Track track : tracks) {
                    MediaItem item = AppUtils.toMediaItem(track);
                    item.setMediaContentType(MediaContentType.MUSIC);
                    mediaItems.add(item);
                }
            }
        }
        // Runs even when nothing was parsed, so the panel then shows an empty list.
        showItems(mediaItems);
    }

    @Override
    public void onFailure(int operationId, ApiClient.ErrorType errorType, String errorMessage) {
        // A detached fragment shows no message, as in onSuccess.
        if (isAdded()) {
            showMessage(errorMessage);
        }
    }
}
