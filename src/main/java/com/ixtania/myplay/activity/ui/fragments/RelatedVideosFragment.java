/*
 * Builds a MediaItem for the playing track, or failing that for the argument details, and asks
 * DataManager for its related videos with this as the listener. onStart shows loading, onSuccess
 * marks each returned item as a video, keeps them in items and shows them, and onFailure shows the
 * error text. Taps and the option list go through ActionButtonFragment's hooks.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.AppUtils;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The videos related to the playing track (arguments "fragment_argument_track_details" and
 * "fragment_argument_track_title"), fetched through DataManager.getTrackDetails. A tap opens the
 * video through the listener's show-details option; the player reads items to queue them all.
 */
public class RelatedVideosFragment extends ActionButtonFragment implements ResponseListener {

    /** The videos as listed. */
    public List<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * Decides whether the row options include save offline.
     */
    private boolean showInPlayer;

    /** Whether the panel lies over the full player (videos then open from the player). */
    public void setShowInPlayer(boolean showInPlayer) {
        this.showInPlayer = showInPlayer;
    }

    @Override
    protected String getPanelTitle() {
        String title = getArguments() != null ? getArguments().getString("fragment_argument_track_title") : null;
        // Example: a title "Song" gives the panel title followed by " - Song"; no title gives the
        // panel title alone.
        return title == null ? getString(R.string.player_panel_title_videos)
                : getString(R.string.player_panel_title_videos) + " - " + title;
    }

    @Override
    protected void loadContent() {
        MediaTrackDetails details = getArguments() != null
                ? (MediaTrackDetails) getArguments().getSerializable("fragment_argument_track_details") : null;
        // The player's current track wins over the argument details. The details are still sent to
        // getTrackDetails, and may be null.
        Track track = PlayerService.instance != null ? PlayerService.instance.getCurrentTrack() : null;
        MediaItem item = track != null ? AppUtils.toMediaItem(track) : AppUtils.toMediaItem(details);
        if (item == null) {
            // With nothing to ask about, the panel is shown empty instead of waiting.
            showItems(null);
            return;
        }
        // The request is made as for a music item whose parent is its album.
        item.setMediaContentType(MediaContentType.MUSIC);
        item.setParentId(item.getAlbumId());
        DataManager.getInstance(getActivity()).getTrackDetails(details, item, this);
    }

    @Override
    protected void onItemClicked(MediaItem item, int position) {
        if (optionListener != null) {
            optionListener.onMediaItemOptionShowDetailsSelected(item, position);
        }
    }

    @Override
    protected int[] getItemOptions() {
        // Save offline is offered only over the player; elsewhere the only option is play now.
        return showInPlayer ? new int[]{R.string.player_panel_option_play_now, R.string.player_panel_option_save_offline}
                : new int[]{R.string.player_panel_option_play_now};
    }

    @Override
    public void onStart(int operationId) {
        setLoading(true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int operationId, Map<String, Object> responseObjects) {
        // An answer that arrives after the fragment left its activity is dropped, since showing it
        // needs the views and resources.
        if (!isAdded()) {
            return;
        }
        List<MediaItem> videos = (List<MediaItem>) responseObjects.get("response_key_related_video");
        // Each answer makes a new list, so a list taken from items earlier is not changed; a
        // missing list shows no videos.
        items = new ArrayList<MediaItem>();
        if (videos != null) {
            for (MediaItem video : videos) {
                // Every returned item is typed as video, whatever it came as.
                video.setMediaContentType(MediaContentType.VIDEO);
                items.add(video);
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
