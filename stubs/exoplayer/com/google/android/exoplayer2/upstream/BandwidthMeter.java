// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

/** Estimates bandwidth for adaptive selection; MediaPlayer adapts on its own, so a marker. */
public interface BandwidthMeter {
}
