package com.ixtania.myplay.activity.util.cast;

/**
 * Playback on a cast device; events are reported through {@link Callback}.
 */
public interface CastPlayback {

    /**
     * Sent states are PlaybackStateCompat STATE_ values.
     */
    interface Callback {
        void onStateChanged(int state);
        void onPlaybackCompleted();
        void onError(String error);
        void onMediaIdChanged(String mediaId);
    }
}
