// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.mediacodec;

/** Holds the exception for a decoder that failed to start. */
public abstract class MediaCodecRenderer {

    /** decoderName is null when no decoder was found for the format. */
    public static class DecoderInitializationException extends Exception {

        /**
         * ExoPlayer's exception also has mimeType and diagnosticInfo fields.
         */
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, boolean secureDecoderRequired,
                String decoderName) {
            super(message, cause);
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
