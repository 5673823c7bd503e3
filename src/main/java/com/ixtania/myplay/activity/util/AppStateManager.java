/*
 * Holds one process-wide record of how the app was last left. getInstance creates the single
 * instance lazily under a lock, and the two callbacks overwrite the state and the
 * background-playing flag.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.content.Context;

/**
 * How the user left the app from the home screen: closed it (back at the root with nothing
 * playing) or sent it to the background (back at the root while playing, or nothing to stop).
 */
public class AppStateManager {

    public static final int STATE_RUNNING = 0;
    public static final int STATE_MINIMIZED = 1;
    public static final int STATE_CLOSED = 2;

    private static AppStateManager instance;

    /**
     * Starts as RUNNING; nothing in this class sets it back to RUNNING.
     */
    private int state = STATE_RUNNING;

    /** Whether playback went on when the app was sent to the background. */
    private boolean playingInBackground;

    private AppStateManager() {
    }

    public static synchronized AppStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    /** The app is being closed: the home screen finishes and the player has stopped. */
    public void onAppClosed() {
        state = STATE_CLOSED;
        // A closed app is never marked as playing in the background.
        playingInBackground = false;
    }

    /** The app was moved behind other tasks from the given activity, still playing or not. */
    public void onAppMinimized(boolean playing, Activity activity) {
        state = STATE_MINIMIZED;
        // The flag records whether playback went on after the app left the front.
        playingInBackground = playing;
    }
}
