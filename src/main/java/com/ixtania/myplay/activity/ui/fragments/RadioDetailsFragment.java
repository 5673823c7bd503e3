/*
 * Fills four views from PlayerService's static instance: a title, a subtitle, the art and a
 * playing or paused label. refreshDetails reads everything again and runs when the view is made
 * and when an ad or a track ends. The start and pause calls only change the label.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.vvproduction.jiosaavn.R;

/**
 * What a radio (live station or top-artist radio) is playing, shown in the full player: the song
 * on air, its artist and art, and whether it plays or is paused.
 */
public class RadioDetailsFragment extends Fragment {

    private TextView titleText;
    private TextView subtitleText;
    private TextView stateText;
    private ImageView artImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio_details, container, false);
        titleText = (TextView) rootView.findViewById(R.id.radio_details_title);
        subtitleText = (TextView) rootView.findViewById(R.id.radio_details_subtitle);
        stateText = (TextView) rootView.findViewById(R.id.radio_details_state);
        artImage = (ImageView) rootView.findViewById(R.id.radio_details_image);
        refreshDetails();
        return rootView;
    }

    /** Shows the song on air now. */
    public void refreshDetails() {
        PlayerService service = PlayerService.instance;
        // Does nothing before onCreateView has found the views or while no player service instance
        // exists.
        if (titleText == null || service == null) {
            return;
        }
        Track track = service.getCurrentTrack();
        LiveStationDetails onAir = service.getLiveRadioSong();
        // On a live station with on-air details, the on-air title leads and the current track's
        // title goes under it; otherwise the track's title and singers are shown. With neither,
        // the texts keep what they showed before.
        if (service.getPlayMode() == PlayerMode.LIVE_STATION_RADIO && onAir != null) {
            titleText.setText(onAir.getTitle());
            subtitleText.setText(track != null ? track.getTitle() : "");
        } else if (track != null) {
            titleText.setText(track.getTitle());
            subtitleText.setText(track.getSingers());
        }
        // The art comes from the track only; with no track, the old image stays.
        if (track != null) {
            ImageLoader.getInstance(getActivity()).loadImage(track.getArtworkUrl(), artImage,
                    R.drawable.background_home_tile_album_default);
        }
        showState(service.isPlaying());
    }

    private void showState(boolean playing) {
        // Null until the view is made, so a playback call before then is ignored.
        if (stateText != null) {
            stateText.setText(playing ? R.string.radio_details_state_playing : R.string.radio_details_state_paused);
        }
    }

    public void onPlaybackStarted() {
        showState(true);
    }

    public void onPlaybackPaused() {
        showState(false);
    }

    /** The ad before the song ended: the song is shown again. */
    public void onAdFinished() {
        refreshDetails();
    }

    /** The song ended: the next one is shown. */
    public void onTrackFinished() {
        refreshDetails();
    }
}
