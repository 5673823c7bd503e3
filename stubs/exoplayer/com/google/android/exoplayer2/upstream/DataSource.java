// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

/** Reads media data. */
public interface DataSource {

    /** Makes data sources; here it only carries the User-Agent sent with http requests. */
    interface Factory {

        /** Null for none. */
        String getUserAgent();
    }
}
