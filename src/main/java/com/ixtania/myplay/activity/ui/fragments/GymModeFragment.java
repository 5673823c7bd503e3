/*
 * Wires the four buttons of the gym mode layout. Previous, next and play/pause act on the static
 * PlayerService.instance first and then tell the optional callback; exit only tells the listener.
 * Every player call is skipped when no service instance exists. reset reads the player state to
 * pick the play or pause icon, and runs after the view is built and after each play/pause tap; it
 * is public, so the icon can also be updated without a tap.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtania.myplay.activity.player.PlayerService;
import com.vvproduction.jiosaavn.R;

/**
 * Gym mode: large previous, play/pause and next buttons laid over the full player, and an exit
 * button. The buttons drive PlayerService and then tell the GymModeCallback; the exit button
 * tells the GymModeListener.
 */
public class GymModeFragment extends Fragment {

    /** Hears the transport buttons after they acted on the player. */
    public interface GymModeCallback {
        void onPrevious();

        void onNext();

        void onPause();

        void onPlay();
    }

    /** Hears the exit button. */
    public interface GymModeListener {
        void onGymModeExit();
    }

    /**
     * Both are optional and can be set before or after the view exists, because the click handlers
     * read them at tap time.
     */
    private GymModeCallback callback;
    private GymModeListener listener;
    /**
     * Kept so reset can change the icon; null until onCreateView.
     */
    private ImageView playButton;

    public void setCallback(GymModeCallback callback) {
        this.callback = callback;
    }

    public void setListener(GymModeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gym_mode, container, false);
        playButton = (ImageView) rootView.findViewById(R.id.gym_mode_button_play);
        rootView.findViewById(R.id.gym_mode_button_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a service the callback is still told, so the owner hears the tap even
                // though the player did nothing.
                if (PlayerService.instance != null) {
                    PlayerService.instance.skipToPrevious();
                }
                if (callback != null) {
                    callback.onPrevious();
                }
            }
        });
        rootView.findViewById(R.id.gym_mode_button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayerService.instance != null) {
                    PlayerService.instance.skipToNext();
                }
                if (callback != null) {
                    callback.onNext();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike previous and next, no callback fires without a service, because play or
                // pause cannot be chosen.
                if (PlayerService.instance == null) {
                    return;
                }
                // The action follows the player's own state and not the icon, so a stale icon
                // cannot send the wrong command.
                if (PlayerService.instance.isPlaying()) {
                    PlayerService.instance.pause();
                    if (callback != null) {
                        callback.onPause();
                    }
                } else {
                    PlayerService.instance.play();
                    if (callback != null) {
                        callback.onPlay();
                    }
                }
                // Reads the player state again after the command to set the icon.
                reset();
            }
        });
        rootView.findViewById(R.id.gym_mode_button_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGymModeExit();
                }
            }
        });
        // Shows the icon for the current state before the view is displayed.
        reset();
        return rootView;
    }

    /** Shows the play/pause button as the player stands now. */
    public void reset() {
        // Null before onCreateView, so reset does nothing then.
        if (playButton != null) {
            // Without a service the play icon is shown.
            boolean playing = PlayerService.instance != null && PlayerService.instance.isPlaying();
            playButton.setImageResource(playing ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
        }
    }
}
