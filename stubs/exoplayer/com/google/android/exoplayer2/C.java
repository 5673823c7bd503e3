// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2;

/** Content types returned by Util.inferContentType. */
public final class C {

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
