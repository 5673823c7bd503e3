// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2;

/** Passed to onPlaybackParametersChanged; the stand-in plays at normal speed only. */
public class PlaybackParameters {
}
