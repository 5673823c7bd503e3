// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

/** A plain holder (see BandwidthMeter). */
public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
