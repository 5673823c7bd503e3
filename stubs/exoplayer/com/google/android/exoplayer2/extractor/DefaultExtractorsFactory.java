// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.extractor;

/** Container formats are read by MediaPlayer; a plain marker. */
public final class DefaultExtractorsFactory {
}
