/*
 * Turns reports of playing or not playing into focus requests on the AudioFocusManager singleton.
 * setup() must run before getInstance() returns a helper, and focus calls are skipped while
 * AudioFocusManager.getInstance(Context) has not run yet.
 */
package com.ixtania.myplay.activity.player;

/**
 * Keeps audio focus in step with playback: the player that starts playing asks for focus through
 * the AudioFocusManager, and a pause gives it back.
 */
public class MediaSessionHelper {

    private static MediaSessionHelper instance;

    private MediaSessionHelper() {
    }

    /**
     * Creates the one helper; later calls keep the existing one.
     */
    public static void setup() {
        if (instance == null) {
            instance = new MediaSessionHelper();
        }
    }

    /**
     * The helper made by setup(), or null before it has run.
     */
    public static MediaSessionHelper getInstance() {
        return instance;
    }

    /**
     * The player of the given type (AppConstants player type) plays or stops: playing asks for
     * audio focus, not playing gives it back.
     */
    public void updatePlaybackState(int playerType, boolean playing) {
        // The no-argument getInstance is used, so until some caller has created the focus manager
        // these calls return without doing anything.
        AudioFocusManager focusManager = AudioFocusManager.getInstance();
        if (focusManager == null) {
            return;
        }
        if (playing) {
            focusManager.requestFocus();
        } else {
            focusManager.abandonFocus();
        }
    }

    /**
     * Playback paused: audio focus is given back.
     */
    public void clearSession() {
        AudioFocusManager focusManager = AudioFocusManager.getInstance();
        if (focusManager != null) {
            focusManager.abandonFocus();
        }
    }
}
