/*
 * Listens to a SimpleExoPlayer's events and builds the parts it plays through; the public player
 * field is read here but never created. The constructor builds an HTTP-backed data source factory
 * and an adaptive track selector that share one BandwidthEstimator, and wraps the selector in a
 * PlayerEventLogger. State changes drive the rest. The first READY with playWhenReady fires the
 * ready listener and starts a once-a-second buffer poll on PlayerService's handler; ENDED fires
 * the end listener and releases the player; errors stop polling and go to the error listener. The
 * poll also keeps the static cookie manager installed as the process-wide default CookieHandler.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.ixtania.myplay.activity.player.PlayerEventLogger;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.vvproduction.jiosaavn.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class ExoVideoPlayer implements ExoPlayer.EventListener {

    /**
     * Accepts cookies only from the server that set them; it becomes the default CookieHandler
     * only when bufferProgressTask runs, not when the class loads.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public SimpleExoPlayer player;
    String tag = "ExoVideoPlayer";
    long savedPosition = 0;
    private String playerId = "1";
    private Context context;
    long lastSeekPosition = 0;
    /**
     * Makes readyListener fire once per preparation; reset to false when playback ends.
     */
    boolean isPrepared = false;
    private boolean hasError;
    String userAgent;
    String currentUrl;
    private MappingTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private BandwidthEstimator transferStats;
    private Handler handler;
    PlayerEventLogger playerWrapper;

    /**
     * Fired from the player events below; each is checked for null before use, so any of them may
     * be left unset.
     */
    private Callbacks.ResultCallback readyListener;
    private Callbacks.ProgressCallback bufferListener;
    private Callbacks.ResultCallback endListener;
    private Callbacks.ItemCheckCallback errorListener;

    public ExoVideoPlayer(Context context){
        try {
            this.context = context;
            Logger.logWarning("MediaPlayer", "Selected MediaPlayer:" + "ExoMusicPlayer");
            // Needs PlayerService.instance to exist. If it does not, the exception is caught and
            // logged, and the fields after this line stay unset.
            handler = PlayerService.instance.handler;
            userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
            // The data source and the adaptive track selector share one BandwidthEstimator instance
            // through getTransferStats.
            dataSourceFactory = buildDataSourceFactory(true);
            trackSelector = createTrackSelector();
             playerWrapper = new PlayerEventLogger(trackSelector);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return createDataSourceFactory(useBandwidthMeter ? getTransferStats() : null);
    }

    /**
     * Created lazily and reused, so both calls from the constructor get the same instance; release
     * sets it to null, but factories already built keep the old instance.
     */
    private BandwidthEstimator getTransferStats() {
        if (transferStats == null) {
            transferStats = new BandwidthEstimator();
        }
        return transferStats;
    }

    private DefaultTrackSelector createTrackSelector() {
        // In ExoPlayer's AdaptiveTrackSelection.Factory order, these are the maximum initial
        // bitrate (30000 bps), then in milliseconds the minimum time before raising quality, the
        // maximum before lowering it, and the minimum media kept after discarding.
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(getTransferStats(), 30000, 10000, 25000, 25000, AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION);
        return new DefaultTrackSelector(trackSelectionFactory);
    }

     /**
      * Removes any queued poll first, so repeated calls never leave two polling chains running;
      * polling starts only while PlayerService exists and is in MUSIC mode.
      */
     private void startBufferTracking() {
        stopBufferTracking();
        if (PlayerService.instance != null && PlayerService.instance.getPlayMode() == PlayerMode.MUSIC) {
            if (handler != null) {
                handler.post(bufferProgressTask);
            }
        }

    }


    private void stopBufferTracking() {
        if (handler != null) {
            handler.removeCallbacks(bufferProgressTask);
        }
    }

    // Reports buffering progress every second until fully buffered.
    Runnable bufferProgressTask = new Runnable() {
        @Override
        public void run() {
            // Example: at 40% the listener gets 40 and the task reposts itself after 1000 ms; once
            // 100 is reported the chain ends, and a null player or listener also ends it.
            if (player != null && bufferListener != null) {
                int percentage = player.getBufferedPercentage();
                bufferListener.onProgress(ExoVideoPlayer.this, percentage);
                // Reinstalls the static cookie manager on every tick whenever another default
                // CookieHandler has replaced it.
                boolean requiredSet = CookieHandler.getDefault() == cookieManager;
                if (!requiredSet) {
                    CookieHandler.setDefault(cookieManager);
                }
                if (percentage == 100) {
                    stopBufferTracking();
                } else {
                    handler.postDelayed(bufferProgressTask, 1000);
                }
            } else {
                stopBufferTracking();
            }
        }
    };



    DataSource.Factory createDataSourceFactory(BandwidthEstimator transferStats) {
        return new DefaultDataSourceFactory(context, transferStats, createHttpDataSourceFactory(transferStats));

    }

    /**
     * Stores the last position in savedPosition before freeing the player and cancels any pending
     * buffer poll; a second call with player already null only clears transferStats and the poll.
     */
    public void release() {
        if (player != null) {
            savedPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
        transferStats = null;
        if (handler != null) {
            handler.removeCallbacks(bufferProgressTask);
        }
    }


    HttpDataSource.Factory createHttpDataSourceFactory(BandwidthEstimator transferStats) {
        return new DefaultHttpDataSourceFactory(userAgent, transferStats);
    }




    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onSeekProcessed() {

    }


    /**
     * errorString is filled only for renderer failures caused by decoder initialisation; every
     * error stops polling, sets hasError and passes the player, the exception type and 0 to
     * errorListener.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = context.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = context.getString(R.string.error_querying_decoders);
                    } else {
                        errorString = context.getString(R.string.error_querying_decoders);
                    }
                } else {
                    errorString = context.getString(R.string.error_querying_decoders);
                }
            }
        }
        Logger.logWarning("ExoVideoPlayer", "ExoVideoPlayer Error:" + e.toString());

        stopBufferTracking();
        hasError = true;
        if (errorListener != null)
            errorListener.check(player, e.type, 0);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 4 is ExoPlayer.STATE_ENDED; isPrepared is reset so the next READY fires readyListener
        // again, and release runs before the switch below, so player is already null there.
        if (playbackState == 4) {
            isPrepared = false;
            AppUtils.setPlaybackEnded(true);
            if (endListener != null)
                endListener.onResult(this);
            currentUrl = null;
            release();
        }
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                stateString += "buffering";
                break;
            case ExoPlayer.STATE_ENDED:
                stateString += "ended";
                stopBufferTracking();
                break;
            case ExoPlayer.STATE_IDLE:
                stateString += "idle";
                stopBufferTracking();
                break;
            case ExoPlayer.STATE_READY:
                stateString += "ready";
                if (playWhenReady) {
                    // Fires only on the first READY after preparation, not when playback returns
                    // to READY after rebuffering.
                    if (readyListener != null && !isPrepared) {
                        boolean isVideoPlaying = false;
                        // Wrapped in try because PlayerService.instance may be null here; any
                        // exception leaves isVideoPlaying false.
                        try {
                            isVideoPlaying = PlayerService.instance.isVideoPlaying();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.logWarning("ExoPlayer", " ::::::::::::::; Time2:");
                        readyListener.onResult(this);
                        startBufferTracking();
                        isPrepared = true;
                        Logger.logWarning("IsVideo", "Is VideoPlaying:" + isVideoPlaying);
                        // When the service reports a video playing, the service is paused as soon
                        // as this player becomes ready.
                        if (isVideoPlaying && PlayerService.instance != null) {
                            Logger.logWarning("IsVideo", "Is VideoPlaying: Audio Paused");
                            PlayerService.instance.pause();


                        }
                    }

                }
                break;
            default:
                stateString += "unknown";
                break;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object o) {

    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }


}
