// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

/** Buffer allocation settings; a plain holder. */
public final class DefaultAllocator {

    /**
     * These values are only stored, and no buffers are allocated.
     */
    final boolean trimOnReset;
    final int individualAllocationSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }
}
