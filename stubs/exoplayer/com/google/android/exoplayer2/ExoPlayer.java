// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2;

/** A player that plays a MediaSource. */
public interface ExoPlayer extends Player {

    /** The older name of Player.EventListener. */
    interface EventListener extends Player.EventListener {
    }
}
