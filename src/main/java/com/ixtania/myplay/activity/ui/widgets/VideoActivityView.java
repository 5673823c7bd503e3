/*
 * Shows the home screen's video in a panel that moves between closed, minimised and open. It
 * drives one ExoPlayer and keeps a running record of the current play in AppPreferences.
 * initialize must run first: it puts the panel in the container, wires the close, full-screen and
 * expand clicks and builds the player. Every state change goes through setState, and its updateUI
 * sets the container's visibility, the video's size and parent, and the bottom margin. The class
 * listens to its own player: onPlayerStateChanged stamps a play's start and rewrites its record on
 * each change, while playVideo and closeDraggablePanal end a play. The activity's pause, resume
 * and destroy must be passed on here so playback and release stay in step.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.gson.JsonObject;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen's video panel: a video player in a panel that is closed, minimised (a strip
 * above the bottom tabs and the mini player) or open over the screen. It plays through an
 * ExoPlayer shown in the panel, pauses and resumes with the activity and keeps the player's
 * state for the home screen.
 */
public class VideoActivityView implements Player.EventListener {

    /**
     * Besides tagging log lines, this is the user agent string given to the HTTP data source in
     * playVideo.
     */
    private static final String TAG = "VideoActivityView";

    /**
     * CLOSED hides the whole container, MINIMIZED shrinks the video to the strip with a bottom
     * margin, and OPEN shows it 16:9 across the screen, or over the whole window in landscape.
     */
    private enum PanelState {
        CLOSED, MINIMIZED, OPEN
    }

    /**
     * Whether a video ad plays in the panel (none is served, so none does).
     */
    public static class AdHandler {
        public boolean isAdPlaying;
    }

    public final AdHandler adHandler = new AdHandler();
    /** The video was paused because a download needed the connection. */
    public boolean isPausedForDownload;

    /**
     * Bound to the main looper, so the delayed minimise runs on the UI thread; it is also handed
     * to each media source for its events.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can cancel a pending minimise before a new one is
     * posted or the player is released.
     */
    private final Runnable minimizeRunnable = new Runnable() {
        @Override
        public void run() {
            minimizeDragabblePanel();
        }
    };

    /**
     * Set to null by onDestroy; the resize and margin methods then return early instead of
     * touching a finished screen.
     */
    private Activity activity;
    private ViewGroup container;
    private View panel;
    /** The panel's place in its container, kept while it lies over the whole window. */
    private ViewGroup.LayoutParams containerParams;
    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Only setState assigns this, so every change of state is followed by updateUI.
     */
    private PanelState state = PanelState.CLOSED;
    /** Start of the current video's play (ms since the epoch, as text), or null before one. */
    private String eventStartTimestamp;
    /** The video playing (the home's current item as its stream came). */
    private MediaItem video;
    /** The activity paused the video; onResume plays it again. */
    private boolean pausedByActivity;

    /**
     * Puts the panel in the container (the home screen's video area) and builds its player.
     */
    public void initialize(Activity activity, View containerView) {
        this.activity = activity;
        this.container = (ViewGroup) containerView;
        // Inflated with attachToRoot false, so the view gets layout params of the container's type
        // that can be adjusted before it is added.
        panel = LayoutInflater.from(activity).inflate(R.layout.view_video_activity, container, false);
        // Only a RelativeLayout container takes this rule; it pins the panel, and so the minimised
        // strip, to the container's bottom.
        if (panel.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) panel.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        container.addView(panel);
        // This is the same params object the panel carries in the container, kept so
        // updateVideoPlayerResize can put the panel back with it after full screen.
        containerParams = panel.getLayoutParams();
        playerView = (SimpleExoPlayerView) panel.findViewById(R.id.video_panel_player);
        panel.findViewById(R.id.video_panel_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDraggablePanal();
            }
        });
        panel.findViewById(R.id.video_panel_full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full screen turns the screen sideways until the device is turned there and back; from
                // landscape it goes back to portrait.
                if (isLandScapeModeOpen()) {
                    ((HomeActivity) activity).lockPortraitOrientation();
                } else {
                    ((HomeActivity) activity).watchLandscapeChanges();
                }
            }
        });
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap expands only a minimised panel; taps on an open panel do nothing here.
                if (state == PanelState.MINIMIZED) {
                    setState(PanelState.OPEN);
                }
            }
        });

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The factory arguments after the meter are the initial bitrate cap, the durations that
        // govern switching quality up and down and retaining buffer, and the 0.75 share of
        // measured bandwidth the selector may use.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter,
                30000, 10000, 25000, 25000, 0.75F));
        // Buffers in 64 KiB segments, keeps between 60 and 120 seconds buffered, and starts
        // playing after 2.5 seconds of buffer, or after 5 seconds following a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(true, 64 * 1024),
                60000, 120000, 2500, 5000);
        player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector, loadControl);
        // Registered before any prepare, so the first READY of the first video already reaches
        // onPlayerStateChanged and stamps its start.
        player.addListener(this);
        // The built-in transport controls stay hidden; the panel's own close and full-screen
        // buttons are the only controls.
        playerView.setUseController(false);
        playerView.setPlayer(player);
        // Starting CLOSED hides the container until playVideo opens it.
        setState(PanelState.CLOSED);
    }

    /**
     * Plays the stream at the URL in the open panel, which may then turn with the device.
     */
    public void playVideo(String url) {
        // A play still running is recorded one last time, and its start is cleared so the next
        // READY begins a new play with a new event id. This runs before video is replaced because
        // recordPlay reads the current video's fields.
        if (eventStartTimestamp != null) {
            recordPlay();
            eventStartTimestamp = null;
        }
        // The record's content fields come from this item, so it must be set before playback
        // reaches READY.
        video = ((HomeActivity) activity).currentMediaItem;
        // A progressive extractor source; the default data source factory reads local URIs itself
        // and fetches http(s) URLs through the HTTP factory.
        player.prepare(new ExtractorMediaSource(Uri.parse(url), new DefaultDataSourceFactory(activity, null,
                new DefaultHttpDataSourceFactory(TAG, null)), new DefaultExtractorsFactory(), handler, null));
        // Playback begins once enough is buffered; the READY it then reports is what stamps the
        // play's start.
        player.setPlayWhenReady(true);
        setState(PanelState.OPEN);
        ((HomeActivity) activity).unlockOrientationForPanel();
    }

    // ---------------------------------------------------------------- activity life

    /**
     * Pauses a playing video.
     */
    public void onPause() {
        // Only a playing video is flagged, so onResume never starts a video the user had paused.
        if (isVideoPlaying()) {
            player.setPlayWhenReady(false);
            pausedByActivity = true;
        }
    }

    /**
     * Plays again the video the activity (or a download) paused.
     */
    public void onResume() {
        // Resumes only when a pause was flagged and the panel is still showing; player is null
        // after onDestroy.
        if (player != null && (pausedByActivity || isPausedForDownload) && state != PanelState.CLOSED) {
            player.setPlayWhenReady(true);
        }
        // Both flags are cleared every time, so a later resume cannot restart a video on a stale
        // pause.
        pausedByActivity = false;
        isPausedForDownload = false;
    }

    /**
     * Releases the player; the panel is gone with the activity.
     */
    public void onDestroy() {
        // Cancelled first so a pending minimise cannot run against a released player.
        handler.removeCallbacks(minimizeRunnable);
        if (player != null) {
            // The listener is removed before release, so no state change from the released player
            // reaches onPlayerStateChanged and recordPlay.
            player.removeListener(this);
            player.release();
            player = null;
        }
        // With the activity gone, updateVideoPlayerResize and updateDragableViewBottomMargin
        // return without work.
        activity = null;
    }

    /**
     * An upgrade (request 1001) may have changed what the panel shows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The panel is redrawn whatever the request and result codes are.
        updateUI();
    }

    // ---------------------------------------------------------------- panel

    /**
     * The panel shows (open or minimised).
     */
    public boolean isDraggableOpened() {
        return state != PanelState.CLOSED;
    }

    public boolean isDraggableClosed() {
        return state == PanelState.CLOSED;
    }

    /**
     * The panel is open over the screen.
     */
    public boolean isDraggablePanelOpen() {
        return state == PanelState.OPEN;
    }

    /**
     * Shrinks the open panel to the strip above the bottom bars.
     */
    public void minimizeDragabblePanel() {
        // Any pending delayed minimise is cancelled in every case; a closed or already minimised
        // panel stays as it is.
        handler.removeCallbacks(minimizeRunnable);
        if (state == PanelState.OPEN) {
            setState(PanelState.MINIMIZED);
        }
    }

    /**
     * Each call restarts the timer: a call with 3000 ms followed by one with 5000 ms leaves only
     * the 5000 ms minimise pending.
     */
    public void minimizeDragabblePanelWithDelay(long delayMs) {
        handler.removeCallbacks(minimizeRunnable);
        handler.postDelayed(minimizeRunnable, delayMs);
    }

    /**
     * Stops the video and closes the panel.
     */
    public void closeDraggablePanal() {
        handler.removeCallbacks(minimizeRunnable);
        // The player is null once onDestroy has run, so only an existing one is stopped.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // Clearing the pause flags keeps onResume from restarting a video whose panel was closed.
        pausedByActivity = false;
        isPausedForDownload = false;
        // The play is recorded with its last position before its start is cleared, so the stored
        // record ends where the user stopped.
        if (eventStartTimestamp != null) {
            recordPlay();
        }
        eventStartTimestamp = null;
        setState(PanelState.CLOSED);
    }

    /**
     * Keeps the minimised panel above the bottom tabs, the mini player and the sticky banner.
     */
    public void updateDragableViewBottomMargin() {
        if (panel == null || activity == null) {
            return;
        }
        // The panel's params come from its container or from the FrameLayout params set for full
        // screen, and both are margin params.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
        int margin = 0;
        if (state == PanelState.MINIMIZED) {
            // The margin is the bottom tabs' height plus the player bar's, plus the sticky
            // banner's height while it shows. With tabs of 56 px, a bar of 64 px and a 50 px
            // banner it is 170 px; in other states it is 0.
            margin = AppUtils.getBottomPadding(activity);
            View banner = activity.findViewById(R.id.rl_ad_banner_sticky);
            if (banner != null && banner.getVisibility() == View.VISIBLE) {
                margin += banner.getHeight();
            }
        }
        // New params are set only on a change, so repeated calls do not request a layout pass each
        // time.
        if (params.bottomMargin != margin) {
            params.bottomMargin = margin;
            panel.setLayoutParams(params);
        }
    }

    // ---------------------------------------------------------------- playback state

    public boolean isVideoPlaying() {
        // True while buffering as well, as long as play is wanted; an idle or ended player counts
        // as not playing.
        return player != null && player.getPlayWhenReady()
                && (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING);
    }

    /**
     * A video is loaded and paused.
     */
    public boolean isPaused() {
        // The same states as isVideoPlaying with play not wanted, so a finished or idle video is
        // neither playing nor paused.
        return player != null && !player.getPlayWhenReady()
                && (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING);
    }

    /**
     * The player fills its buffer before the video goes on.
     */
    public boolean isLoadingNextVideo() {
        // Buffering is reported whether or not play is wanted.
        return player != null && player.getPlaybackState() == Player.STATE_BUFFERING;
    }

    /**
     * Null between plays: before the first READY, after the end, after an error, and after the
     * panel closes.
     */
    public String getEventStartTimestamp() {
        return eventStartTimestamp;
    }

    // ---------------------------------------------------------------- display

    /**
     * The open panel has gone full screen (updateVideoPlayerResize sized it to the screen turned sideways).
     */
    public boolean isLandScapeModeOpen() {
        // Only the landscape branch of updateVideoPlayerResize sets the player's height to
        // MATCH_PARENT, so this height test stands for full screen.
        return playerView != null && state == PanelState.OPEN
                && playerView.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Sizes the video for the orientation: the whole screen in landscape (the panel then lies over the
     * whole window, toolbar and bottom bars too), 16:9 across it otherwise.
     */
    public void updateVideoPlayerResize() {
        if (playerView == null || activity == null) {
            return;
        }
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        // The panel stays in its container unless the open panel is in landscape.
        ViewGroup parent = container;
        if (state == PanelState.OPEN
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Moving the panel to the activity's content root lets it cover the toolbar and the
            // bottom bars, not just the video area.
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (state == PanelState.MINIMIZED) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = activity.getResources().getDimensionPixelSize(R.dimen.video_panel_minimized_height);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Integer arithmetic: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, since the .5
            // is dropped.
            params.height = activity.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        }
        playerView.setLayoutParams(params);
        // The panel is moved only when its parent must change, and it is taken from the old parent
        // first because a view may have only one parent.
        if (panel.getParent() != parent) {
            ((ViewGroup) panel.getParent()).removeView(panel);
            // Going back to the container reuses the kept params, so its bottom rule and margin
            // stay; the content root gets new full-window params.
            parent.addView(panel, parent == container ? containerParams
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows the panel again as its state and the video have it.
     */
    public void updateUI() {
        if (panel == null) {
            return;
        }
        // A closed panel hides its container entirely, which also hides the space reserved for it.
        container.setVisibility(state == PanelState.CLOSED ? View.GONE : View.VISIBLE);
        // The resize runs first because it may move the panel to another parent; the params read
        // next then belong to the panel's current parent.
        updateVideoPlayerResize();
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // A minimised panel wraps to the video's strip; open and closed panels fill their parent.
        params.height = state == PanelState.MINIMIZED ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT;
        panel.setLayoutParams(params);
        // The margin is set last, once the height for the new state is in place.
        updateDragableViewBottomMargin();
    }

    /**
     * Pauses the video and offers to share the item.
     */
    public void openShareDialog(MediaItem item) {
        // The dialog needs the support fragment manager, so other activities and a null item show
        // nothing.
        if (item == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        // Pausing through onPause flags a playing video, so the next onResume plays it again after
        // the dialog.
        onPause();
        // The share data goes as a map keyed by name; the media type is always VIDEO and the
        // section is the video player screen's name.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("title_data", item.getTitle());
        data.put("sub_title_data", item.getSubtitle());
        data.put("thumb_url_data", item.getImageUrl());
        data.put("media_type_data", MediaType.VIDEO);
        data.put("content_id_data", item.getId());
        data.put("flurry_source_section", AnalyticsKeys.AnalyticsScreen.VideoPlayer.toString());
        ShareDialog dialog = ShareDialog.newInstance(data, AnalyticsKeys.AnalyticsScreen.VideoPlayer.toString());
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "ShareDialogFragment");
    }

    /**
     * Every change of state redraws the panel at once, keeping visibility, size and margin in step
     * with the state.
     */
    private void setState(PanelState newState) {
        state = newState;
        updateUI();
    }

    // ---------------------------------------------------------------- Player.EventListener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The start is stamped only at a READY with play wanted and no play running; a READY while
        // paused stamps nothing, and a pause and resume keep the same start.
        if (playbackState == Player.STATE_READY && playWhenReady && eventStartTimestamp == null) {
            eventStartTimestamp = String.valueOf(System.currentTimeMillis());
        }
        if (eventStartTimestamp != null) {
            // While a play runs, every state change rewrites the stored record with the current
            // position, so the store always has the latest one.
            recordPlay();
        }
        // Cleared after that last record, so the ended play keeps its final position and a replay
        // starts a new play.
        if (playbackState == Player.STATE_ENDED) {
            eventStartTimestamp = null;
        }
    }

    /**
     * Keeps the play of the playing video as the last played video (AppPreferences), with the
     * seconds played, as PlayerService keeps a song's. A play kept from another start (another video,
     * or this one again) is sent first by sendLastVideoPlayedEvent, which the home screen's start
     * also calls for an earlier run's play.
     */
    private void recordPlay() {
        AppPreferences preferences = AppPreferences.getInstance(activity);
        ContentPingIxtania last = preferences.getLastPlayedVideo();
        // A stored record with another start belongs to an earlier play, so it is sent before
        // being replaced; a record of this same play is simply overwritten.
        if (last != null && !eventStartTimestamp.equals(last.getEventStartTimestamp())) {
            DataManager.getInstance(activity).sendLastVideoPlayedEvent();
        }
        JsonObject play = new JsonObject();
        // The event id is the start time in milliseconds as a number, so one play keeps one id
        // across all its rewrites.
        play.addProperty("event_id", Long.parseLong(eventStartTimestamp));
        play.addProperty("event_start_timestamp", eventStartTimestamp);
        play.addProperty("content_id", String.valueOf(video.getId()));
        play.addProperty("content_type", "video");
        play.addProperty("stream_type", "stream");
        play.addProperty("title", video.getTitle());
        play.addProperty("source_screen", video.getScreenSource());
        // Seconds played, rounded down: a position of 95500 ms is stored as 95.
        play.addProperty("duration", player.getCurrentPosition() / 1000);
        // While the length is still unknown the player reports a negative duration, which is
        // stored as 0.
        play.addProperty("total_duration", Math.max(player.getDuration(), 0) / 1000);
        // The item is turned into a Track and serialized with the default Gson, so the record
        // carries the full track as a JSON object.
        play.add("track", GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJsonTree(AppUtils.toTrack(video)));
        preferences.setLastPlayedVideo(play.toString());
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Clearing the start makes the next READY count as a new play; the failed play's last
        // record stays stored until another play replaces it.
        Logger.logWarning(TAG, "video error: " + error);
        eventStartTimestamp = null;
    }

    /**
     * These callbacks are empty: the listener interface needs them, and no panel behaviour depends
     * on them.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }
}
