// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

/** Reads media data over http. */
public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
