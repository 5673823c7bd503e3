// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.mediacodec;

/** Holds the exception for a failed decoder query. */
public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /** The device's decoders could not be queried. */
    public static class DecoderQueryException extends Exception {
    }
}
