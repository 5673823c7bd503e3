// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/** Builds players. */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** Call on a thread with a Looper (events arrive there) or the main thread. */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            DefaultLoadControl loadControl) {
        // ExoPlayer's method takes any TrackSelector and LoadControl; this one takes only these
        // two classes.
        return new SimpleExoPlayer(context, trackSelector, loadControl);
    }
}
