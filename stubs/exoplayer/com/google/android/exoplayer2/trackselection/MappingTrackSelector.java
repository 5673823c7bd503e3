// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.trackselection;

/** Picks tracks for a player; MediaPlayer picks its own, so a plain holder. */
public abstract class MappingTrackSelector {
}
