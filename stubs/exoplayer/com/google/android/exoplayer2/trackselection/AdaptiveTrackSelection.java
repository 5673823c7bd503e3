// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Adaptive bitrate selection settings; plain holders. */
public final class AdaptiveTrackSelection {

    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

    private AdaptiveTrackSelection() {
    }

    /** Durations in ms, the initial bitrate cap in bit/s. */
    public static final class Factory {

        /**
         * These settings are only stored. ExoPlayer's factory builds selections that switch
         * bitrate by them.
         */
        final BandwidthMeter bandwidthMeter;
        final int maxInitialBitrate;
        final int minDurationForQualityIncreaseMs;
        final int maxDurationForQualityDecreaseMs;
        final int minDurationToRetainAfterDiscardMs;
        final float bandwidthFraction;

        public Factory(BandwidthMeter bandwidthMeter, int maxInitialBitrate,
                int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs,
                int minDurationToRetainAfterDiscardMs, float bandwidthFraction) {
            this.bandwidthMeter = bandwidthMeter;
            this.maxInitialBitrate = maxInitialBitrate;
            this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
            this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
            this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
            this.bandwidthFraction = bandwidthFraction;
        }
    }
}
