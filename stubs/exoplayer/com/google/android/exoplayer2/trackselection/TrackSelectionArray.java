// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.trackselection;

/** Passed to onTracksChanged; the stand-in never reports tracks. */
public class TrackSelectionArray {
}
