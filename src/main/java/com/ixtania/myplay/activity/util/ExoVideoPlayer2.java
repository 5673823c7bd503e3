/*
 * Plays a linear TV channel's video inside LinearTvActivity by wrapping an ExoPlayer
 * SimpleExoPlayer behind the VideoPlayerControls interface. init must run first: it stores the
 * activity, track selector, user agent, data source factory and views that preparePlayer later
 * relies on. preparePlayer releases any old player and builds a new one with its own load control.
 * It then seeks to the saved or default position and prepares an HLS or progressive source from
 * the URL. Player state callbacks drive the activity's progress, controls and play/pause UI, and
 * the position field carries the playhead across release and re-creation.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerEventLogger;
import com.ixtania.myplay.activity.ui.LinearTvActivity;
import com.vvproduction.jiosaavn.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;

public class ExoVideoPlayer2 implements SurfaceHolder.Callback, ExoPlayer.EventListener,VideoPlayerControls {


    /**
     * Tag string kept on the object; the logging calls below pass their own literal tags instead.
     */
    String logTag = "ExoVideoPlayer";

    public SimpleExoPlayer player;

    /**
     * Both names end up pointing at the same view: init assigns the passed view, then initViews
     * replaces both with the view found in the root layout.
     */
    public SimpleExoPlayerView playerView, surfaceView;

    LinearTvActivity tvActivity;

    String videoPath;

    /**
     * Last known playhead in milliseconds. It is saved on release and pause, cleared by a reset
     * prepare, and returned by getCurrentPosition while no player exists.
     */
    long position = 0;

    private MappingTrackSelector trackSelector;
    private DefaultBandwidthMeter bandwidthMeter;
    private DataSource.Factory dataSourceFactory;
    private MediaController mediaController;

    /**
     * Shared by every instance and installed as the process-wide cookie handler, so HTTP requests
     * made through the default stack keep cookies only from the server that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Set before preparing and again after any player error; preparePlayer clears it once a source
     * has been handed to the player.
     */
    private boolean needsPrepare;

    Handler handler = new Handler();

    /**
     * Debounce flag for the touch listener: cleared on a handled touch and restored by
     * enableToggleRunnable 100 ms later, so a burst of touch events toggles the controls only
     * once.
     */
    boolean controlsToggleEnabled = true;

    Runnable enableToggleRunnable = new Runnable() {
        @Override
        public void run() {
            controlsToggleEnabled = true;
        }
    };

    private TextView debugTextView;

    boolean wasPaused = false;

    LinearTvActivity activity;

    PlayerEventLogger trackSelectionHelper;

    float cachedWidth = 0, cachedHeight = 0;

    String userAgent;

    /**
     * Returns the live duration and fills cachedDuration only the first time it is zero. When
     * player is null the call throws a NullPointerException, which is swallowed so the cached
     * value is returned instead, e.g. 0 before any duration was read.
     */
    @Override
    public int getDuration() {
        try {
            if (cachedDuration == 0)
                cachedDuration = (int) player.getDuration();
            return (int) player.getDuration();
        } catch (Exception e) {
        }
        return cachedDuration;
    }

    /**
     * Both handlers bind to the looper of the thread that constructs this object; mainHandler is
     * the one given to media sources for their event callbacks.
     */
    private Handler mainHandler = new Handler();

    private int cachedDuration = 0;

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * With an empty extension the type is inferred from the last path segment, otherwise from "."
     * plus the extension. A path ending in .m3u8 becomes an HlsMediaSource and a plain file
     * becomes an ExtractorMediaSource. DASH or SmoothStreaming types fall to the default branch
     * and throw, which preparePlayer does not catch.
     */
    private MediaSource createMediaSource(Uri uri, String extension) {
        int type = TextUtils.isEmpty(extension) ? Util.inferContentType(uri
                .getLastPathSegment()) : Util.inferContentType(("." + extension));
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource(uri, dataSourceFactory, mainHandler,
                        trackSelectionHelper);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(uri, dataSourceFactory,
                        new DefaultExtractorsFactory(), mainHandler,
                        trackSelectionHelper);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }

        return mediaSource;
    }

    /**
     * Called from init once activity is set, since the MediaController needs it as its context.
     * The cookie check installs the shared manager only if another handler is currently the
     * default.
     */
    private void initViews(View rootView) {
        View root = rootView.findViewById(R.id.root);
        surfaceView = (SimpleExoPlayerView) rootView.findViewById(R.id.videoview_video_surface_view);
        playerView = surfaceView;
        debugTextView = (TextView) rootView.findViewById(R.id.debug_text_view);

        setupPlayerView();
        mediaController = new MediaController(activity);
        mediaController.setAnchorView(root);

        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * Passing true makes the data sources report transfers to the shared bandwidth meter, the same
     * meter the adaptive track selection reads.
     */
    private DataSource.Factory createDataSourceFactory(boolean shouldUse) {
        return buildDataSourceFactory(shouldUse ? getBandwidthMeter() : null);
    }

    /**
     * Created lazily and shared; onPlayerStateChanged nulls it when playback ends so the next
     * track selector built gets a fresh meter.
     */
    private DefaultBandwidthMeter getBandwidthMeter() {
        if (bandwidthMeter == null) {
            bandwidthMeter = new DefaultBandwidthMeter();
        }

        return bandwidthMeter;
    }

    /**
     * The adaptive factory uses the shared bandwidth meter to choose video quality; the numeric
     * arguments are passed straight to the library's tuning parameters.
     */
    private DefaultTrackSelector createTrackSelector() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(getBandwidthMeter(), 30000,
                        10000, 25000,
                        25000, 0.75F);
        return new DefaultTrackSelector(videoTrackSelectionFactory);
    }

    /**
     * A player is attached here only if one already exists; otherwise preparePlayer attaches it
     * later. The built-in controller is disabled because the activity draws its own controls.
     */
    private void setupPlayerView() {
        if (player != null) {
            playerView.setPlayer(player);
            player.setVideoSurfaceView((SurfaceView) playerView.getVideoSurfaceView());
        }

        playerView.setUseController(false);
        playerView.invalidate();
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Read before updateControls runs, so it reflects whether progress was showing at
                // the moment of the touch.
                boolean wasEnabled = !tvActivity.isProgressHidden();
                if (controlsToggleEnabled) {
                    if (tvActivity.playPauseButton.getVisibility() == View.VISIBLE) {

                        tvActivity.updateControls(false);
                        controlsToggleEnabled = false;
                        handler.postDelayed(enableToggleRunnable, 100);

                    } else {
                        controlsToggleEnabled = false;
                        handler.postDelayed(enableToggleRunnable, 100);
                        tvActivity.updateControls(true);
                        tvActivity.startHideTimer();
                    }

                    if (wasEnabled && tvActivity.playPauseButton != null) {
                        tvActivity.setPlayPauseVisibility(View.INVISIBLE);
                    }
                }

                // Returning false leaves the event unconsumed, so other handlers on the view still
                // receive it.
                return false;
            }
        });
    }

    /**
     * Collects user, network, source and hub details into an options map, then registers this
     * object as the player's event listener. If anything earlier in the try block throws, the
     * exception is logged and the listener is never added, so state and error callbacks would not
     * reach this object.
     */
    private void setupCmsdkListener() {
          try {
            Logger.logMessage("CMSDK :::::::::::::::: setupCMSDKListener ::: video");

            String mId = String.valueOf(tvActivity.getCurrentItem().getId());
            ContentType mContentType = ContentType.video;
            HashMap<String, String> options = new HashMap<>();
            if (AudioCacheHelper.isProUser(activity.getApplicationContext())) {
                options.put("user_type", "subscribed");
            } else {
                options.put("user_type", "free");
            }
            String source = null;
            if(!TextUtils.isEmpty(tvActivity.getCurrentItem().getSource())){
                source = tvActivity.getCurrentItem().getSource();
            }
            // Falls back to the music TV screen source when the current item carries none.
            if(TextUtils.isEmpty(source)){
                source = AnalyticsKeys.ScreenSource.musicTv.toString();
            }

            String netType = AppUtils.getNetworkType(activity.getApplicationContext());
            if (!TextUtils.isEmpty(netType))
                options.put("network_type", netType);

            if (!TextUtils.isEmpty(source))
                options.put("source", source);

            AppPreferences appPreferences = AppPreferences.getInstance(activity.getApplicationContext());
            if (!TextUtils.isEmpty(appPreferences.getHubMean())) {
                options.put("hub_mean", appPreferences.getHubMean());
            }

            //Set based on key
            if (appPreferences.getHubType() != null && appPreferences.getHubType().equals("free")) {
                options.put("hub_type_active", "fta");
            } else if (appPreferences.getHubType() != null && (appPreferences.getHubType().equals("renew") || appPreferences.getHubType().equals("new"))) {
                options.put("hub_type_active", "r");
            }

            String prefName = appPreferences.getPhone();
            if (!TextUtils.isEmpty(prefName))
                options.put("hun_phone", prefName);

            // Removing before adding keeps this object from being registered twice on the same
            // player.
            player.removeListener(this);
            player.addListener(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The HTTP factory reads userAgent, so init sets that field before building the data source
     * factory.
     */
    DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(activity, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    @Override
    public void seekTo(long time) {
        if (player != null)
            player.seekTo(time);
    }

    public void playIfNotPlaying(Boolean playWhenReady) {
        try {
            if (!isPlaying()) {
                // The channel id is used as the URL, and playWhenReady is passed as the reset
                // flag, so true restarts from the default position.
                preparePlayer(tvActivity.getChannelId(), playWhenReady);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The interface's primitive overload boxes its argument and defers to the Boolean version,
     * which catches any failure of preparePlayer.
     */
    @Override
    public void playIfNotPlaying(boolean playWhenReady) {
       playIfNotPlaying(Boolean.valueOf(playWhenReady));
    }

    /**
     * The order matters: the logger wraps the track selector just created, the user agent must
     * exist before the data source factory is built, and initViews needs activity for the
     * MediaController.
     */
    @Override
    public void init(Object playerView, Activity activity, View rootView) {
        this.playerView = (SimpleExoPlayerView) playerView;
        this.activity = (LinearTvActivity) activity;
        tvActivity = this.activity;
        trackSelector = createTrackSelector();
        trackSelectionHelper = new PlayerEventLogger(trackSelector);
        userAgent = Util.getUserAgent(activity, "ExoPlayerDemo");
        dataSourceFactory = createDataSourceFactory(true);
        initViews(rootView);
    }

    /**
     * Cancels any pending error retry first so it cannot replace the player being built now.
     * Releasing the old player saves its position, which a non-reset call then restores.
     */
    public void preparePlayer(String urlLink, boolean reset) {
        handler.removeCallbacks(errorRetryRunnable);
        videoPath = urlLink;
        Logger.logWarning("exoPreparePlayer","exoPreparePlayer: VideoPath:"+urlLink);
        releasePlayer();
        if (reset)
            position = 0;
        wasPaused = false;
        // A fresh selector per player, since the old one belonged to the released instance.
        trackSelector = createTrackSelector();

        // The allocator hands out 64 KiB (65536-byte) buffer segments; the load control's
        // millisecond arguments set how much media is buffered before and during playback.
        DefaultAllocator allocator = new DefaultAllocator(true, 64 * 1024);
        DefaultLoadControl loadControl = new DefaultLoadControl(allocator, 60000, 120000, 2500, 5000);
        player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector,loadControl);
        setupCmsdkListener();
        // Seeking before prepare makes the new source start at the saved position, or at the
        // default position when reset.
        if (reset)
            player.seekToDefaultPosition();
        else
            player.seekTo(position);
        playerView.setPlayer(player);

        // Set and then checked right away, so a source is prepared whenever videoPath is
        // non-empty. With an empty path the player exists but has nothing to play.
        needsPrepare = true;

        playerView.setUseController(false);
        // Playback starts as soon as the source is ready; onPlayerStateChanged pauses it again if
        // the activity is paused by then.
        player.setPlayWhenReady(true);
        if (needsPrepare && !TextUtils.isEmpty(videoPath)) {
            MediaSource mediaSource = createMediaSource(Uri.parse(videoPath), null);
            player.prepare(mediaSource);
            needsPrepare = false;
        }
    }

    @Override
    public long getCurrentPosition() {
        if (player == null)
            return position;
        return player.getCurrentPosition();
    }

    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    @Override
    public void onPause() {
        pausePlayback();
    }

    /**
     * Records the playhead and flips playWhenReady to false only if it was true, leaving an
     * already paused player untouched.
     */
    public void pausePlayback() {
        if (player != null) {
            wasPaused = true;
            position = player.getCurrentPosition();
            if (player.getPlayWhenReady())
                player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    /**
     * Saving the position before release lets getCurrentPosition keep answering and lets a later
     * non-reset prepare resume from there.
     */
    @Override
    public void releasePlayer() {
        if (player != null) {
            position = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    public void invalidateView() {
        playerView.invalidate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Retries the same URL from the default position.
     */
    Runnable errorRetryRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.logWarning("ExoTvVideoPlayer","RunnableWhenSourceError Called");
            preparePlayer(videoPath, true);
        }
    };

    @Override
    public void onLoadingChanged(boolean b) {

    }

    public void noop() {

    }

    /**
     * On STATE_ENDED it clears cached sizes and the bandwidth meter, sets both layout dimensions
     * to -1 (match parent), and reports to the activity. It then falls through to the state switch
     * for logging.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            bandwidthMeter = null;
            cachedWidth = 0;
            cachedHeight = 0;
            playerView.getLayoutParams().height = -1;
            playerView.getLayoutParams().width = -1;
            tvActivity.onPlaybackStarted((MediaPlayer) null);

        }
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";
        Logger.logWarning("ExoPlayerState","ExoPlayerState1:"+stateString);
        switch (playbackState) {
            case Player.STATE_IDLE:
                stateString += "idle";
                break;
            case Player.STATE_BUFFERING:
                tvActivity.setProgressVisibility(View.VISIBLE);
                tvActivity.updateControls(false);
                stateString += "buffering";
                break;
            case Player.STATE_READY:
                // When the activity is paused, a ready player that wants to play is paused at
                // once, but the UI is still updated as prepared.
                if (activity != null ? activity.paused : false) {
                    if (playWhenReady)
                        pausePlayback();
                    tvActivity.onPlaybackIdle();
                    tvActivity.setVideoVisible(true);
                    tvActivity.setRepeatTag(false);
                    tvActivity.setProgressVisibility(View.GONE);
                    tvActivity.onVideoPrepared();
                    tvActivity.setPlayPauseIcon(false, false);
                } else {
                    tvActivity.onPlaybackIdle();
                    tvActivity.setVideoVisible(true);
                    tvActivity.setRepeatTag(false);
                    tvActivity.setProgressVisibility(View.GONE);
                    tvActivity.onVideoPrepared();
                    tvActivity.setPlayPauseIcon(false, false);
                    if (player != null) {
                        // Despite the name, this is milliseconds remaining: with duration 60000
                        // and position 59500 it is 500, below 1000, so a playing stream near its
                        // end reports to the activity.
                        long seconds = getDuration() - player.getCurrentPosition();
                        // Checking for C.TIME_UNSET skips live streams of unknown length, whose
                        // duration would make the subtraction meaningless.
                        if (player.getDuration() != C.TIME_UNSET && seconds < 1000 && isPlaying()) {
                            tvActivity.onPlaybackStarted((MediaPlayer) null);
                        }
                    }
                    if (isPlaying()) {
                        tvActivity.onPlaybackResumed();
                    }
                    tvActivity.onStateReset();
                }

                stateString += "ready";
                break;
            case Player.STATE_ENDED:
                stateString += "ended";
                break;
            default:
                stateString += "unknown";
                break;
        }

        Logger.logWarning("ExoPlayerState","ExoPlayerState:"+ (player != null ? stateString +" :: "+player.getCurrentPosition()+" ::: "+isPlaying() : stateString));
    }


    public boolean isPlayerCreated() {
        return player != null;
    }

    /**
     * Buffering counts as playing when playWhenReady is set, so a stalled stream the user has not
     * paused still reads as playing.
     */
    @Override
    public boolean isPlaying() {
        return player != null && (player.getPlaybackState() == ExoPlayer.STATE_READY
                || player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) && player.getPlayWhenReady();
    }

    @Override
    public void restartPlayback() {
        // Always restarts the last URL from the default position; preparePlayer already clears
        // wasPaused as well.
        preparePlayer(videoPath, true);
        wasPaused = false;
    }

    /**
     * Renderer decoder failures only look up a message string. Only a source error caused by
     * BehindLiveWindowException schedules a retry, one second later, and only when a URL is known.
     * Clearing the pending retry first keeps a single retry queued however many errors arrive.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        activity.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        activity.getString(R.string.error_querying_decoders);
                    } else {
                        activity.getString(R.string.error_querying_decoders);
                    }
                } else {
                    activity.getString(R.string.error_querying_decoders);
                }
            }
        } else if (e.type == ExoPlaybackException.TYPE_SOURCE) {
            if (e.getSourceException() instanceof BehindLiveWindowException) {
               if(!TextUtils.isEmpty(videoPath)) {
                   handler.removeCallbacks(errorRetryRunnable);
                   handler.postDelayed(errorRetryRunnable, 1000);
               }
            }
        }
        // Marks that the player must be prepared again after any error.
        needsPrepare = true;

    }


    /**
     * The remaining listener callbacks are required by the event listener interface and do nothing
     * here.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object o) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

    }

    @Override
    public void onPositionDiscontinuity(int i) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    @Override
    public void onSeekProcessed() {

    }



}
