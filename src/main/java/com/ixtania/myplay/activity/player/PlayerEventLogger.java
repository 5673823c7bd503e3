/*
 * Receives load errors from the media sources the players build and writes each one as a warning
 * through Logger.
 */
package com.ixtania.myplay.activity.player;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.ixtania.myplay.activity.util.Logger;

import java.io.IOException;

/**
 * Listens to the media sources the players build and logs their load errors. The track selector
 * is the one of the player the sources are played by.
 */
public class PlayerEventLogger implements MediaSourceEventListener {

    private static final String TAG = "PlayerEventLogger";

    private final MappingTrackSelector trackSelector;

    public PlayerEventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onLoadError(IOException error) {
        // The IOException's string form goes into the warning, keeping both its class and its
        // message.
        Logger.logWarning(TAG, "loadError: " + error);
    }
}
