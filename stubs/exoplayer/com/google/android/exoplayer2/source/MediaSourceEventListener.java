// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Told when a source fails to load; called on the handler given to the source. */
public interface MediaSourceEventListener {

    /**
     * ExoPlayer's onLoadError takes many load details besides the error.
     */
    void onLoadError(IOException error);
}
