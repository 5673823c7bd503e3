// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** The media a player plays: its Uri, the factory whose user agent requests it, and a load-error listener. */
public abstract class MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final MediaSourceEventListener eventListener;

    /**
     * ExoPlayer's MediaSource is an interface whose sources load their own media. Here it is a
     * class that only carries what MediaPlayer needs.
     */
    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public Uri getUri() {
        return uri;
    }

    /** Null when the factory has no user agent. */
    public String getUserAgent() {
        return dataSourceFactory != null ? dataSourceFactory.getUserAgent() : null;
    }

    /** Posts the error to the listener, if both a handler and a listener were given. */
    public void reportLoadError(final IOException error) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(error);
                }
            });
        }
    }
}
