/*
 * Declares the operations a video screen performs on its player, from set-up with the player's
 * views through seeking, starting and position queries to pausing and releasing, all in
 * milliseconds.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.view.View;

/**
 * What a video screen drives its player through. Times are in ms.
 */
public interface VideoPlayerControls {

    /** playerView is the view that shows the video, rootView the screen's layout holding it. */
    void init(Object playerView, Activity activity, View rootView);

    void seekTo(long time);

    /** Starts playback unless it is running; true plays from the start. */
    void playIfNotPlaying(boolean playWhenReady);

    /**
     * The duration comes back as an int while the position is a long, so code comparing the two
     * widens the duration.
     */
    int getDuration();

    long getCurrentPosition();

    void onPause();

    void releasePlayer();

    boolean isPlaying();

    void restartPlayback();
}
