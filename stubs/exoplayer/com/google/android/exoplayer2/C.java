// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2;

/** Content types returned by Util.inferContentType, and the time that stands for an unknown one. */
public final class C {

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** What SimpleExoPlayer.getDuration returns while the duration is unknown. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
