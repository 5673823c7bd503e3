// Stands in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: playback goes through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Local files and content as they are, http through the given factory. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    final Context context;
    /**
     * The listener is only held. ExoPlayer's factory passes it to each data source it makes.
     */
    final TransferListener listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public String getUserAgent() {
        return baseDataSourceFactory != null ? baseDataSourceFactory.getUserAgent() : null;
    }
}
