package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.m;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.ixtania.myplay.activity.ActivityTracker;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.ForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeScreenFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class HomeActivity extends MainActivity implements ResponseListener, AdManager.AdListener,
        ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener,
        MainSearchResultsFragment.SearchItemListener, BaseFragment2.FragmentListener,
        ConnectivityCallbacks.ConnectivityListener {

    public static HomeActivity instance = null;
    /**
     * Sensor portrait on Gingerbread and later lets the screen flip between both portrait
     * directions; older versions get fixed portrait.
     */
    @SuppressLint("InlinedApi")
    private static final int LAYOUT_FLAGS = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    /**
     * Sensor landscape likewise allows both landscape directions where available.
     */
    @SuppressLint("InlinedApi")
    private static final int SENSOR_LANDSCAPE_ORIENTATION = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    public MediaItem currentMediaItem;
    public MediaItem currentItem;
    public int currentVideoPosition;
    String currentTag;
    OrientationEventListener orientationListener;
    public int currentPosition;
    private HomeActivity.LogoutReceiver logoutReceiver;
    private VideoActivityView videoView;
    private Context appContext;
    private AppPreferences preferences;

    /**
     * The player bar that's presented at the bottom of the screen, playing and pausing music.
     */
    private PlayerBarFragment playerBar;
    public MediaItem selectedMediaItem;
    private String source;
    private String lastSource;
    private int selectedIndex;
    private HomeActivity.HomeCallback homeListener;
    private HomeActivity.OrientationState orientationState;
    private HomeActivity.ResumeReceiver resumeReceiver;

    /**
     * The main bottom tab bar that will host the main sections of the app.
     */
    private HomeBottomTabBar bottomTabBar;
    public Video currentVideo;
    public Object currentItemHolder;
    public BaseFragment2 currentFragment2;
    public float dragOffset;
    ViewPager viewPager;
    HomeActivity.HomePagerAdapter pagerAdapter;
    LinearLayout miniCastPlayerBar;
    private boolean fromAlert;
    private final Handler handler;
    private List<ContinueListeningItem> continueListeningItems;
    public int backStackCount;
    Runnable delayedRunnable;
    public int mediaMode;
    private boolean castMessageShown;
    private boolean contentChanged;
    private boolean cacheChecked;
    public boolean playRequested;
    public boolean isPaused;
    public List<MediaItem> mediaQueue;
    public int loadedCount;
    private PublisherInterstitialAd interstitialAd;

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.logInfo("onTrimMemory", "onTrimMemory" + level);
        // Low memory is flagged for every trim level except TRIM_MEMORY_RUNNING_MODERATE and
        // TRIM_MEMORY_MODERATE; it is never cleared here.
        if (level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE && level != ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            AppUtils.setLowMemory(true);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        // Any exception in this callback is logged and swallowed, so a bad cast update never
        // propagates.
        try {
            if (AppUtils.isCastAvailable(this)) {
                // The status read here is only logged and falls back to 0 if the read throws; the
                // mini player is hidden either way.
                if (!isCastPlayingCurrent() && !castMessageShown) {
                    int status;
                    try {
                        status = getRemoteClient().m();
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 0;
                    }
                    Logger.logSevere("HomeActivity", "onRemoteMediaPlayerStatusUpdated isRealUserCasting ::::::::::: " + status);
                    hideMiniPlayer();
                }
                boolean videoPlaying = isVideoPlaying();
                boolean isTvPlaying = isLinearTvPlaying();
                // When local PlayerService audio is playing or buffering and no video or linear TV
                // is active, the cast status is ignored entirely.
                if (PlayerService.instance != null && (PlayerService.instance.isPlaying() || PlayerService.instance.isBuffering()) && !videoPlaying && !isTvPlaying) {
                    return;
                }
                // The mini player is shown only if it is hidden and video or TV is playing.
                // Resetting castMessageShown lets the hide step above run again on a later update.
                if ((miniCastPlayerBar != null && miniCastPlayerBar.getVisibility() != View.VISIBLE) && (videoPlaying || isTvPlaying)) {
                    showMiniPlayer();
                    castMessageShown = false;
                } else {
                    // While a play request is pending, cast status updates are dropped.
                    if (playRequested) {
                        return;
                    }
                    long status = getRemoteClient().m();
                    int idleReason = getRemoteClient().n();

                    Logger.logSevere("HomeActivity", "onRemoteMediaPlayerStatusUpdated ::::::::::: " + status);
                    Logger.logWarning("HomeActivity", "updatePlaybackState PLAYER_STATE_IDLE :::::::: " + currentVideoPosition);
                    if (status == MediaStatus.PLAYER_STATE_IDLE) {

                        // Only a finished or interrupted idle that was not a user pause moves on
                        // by one item. A cast position of 3 gives currentVideoPosition 4,
                        // loadedCount 4, and PlayerManager position 4.
                        if (idleReason == MediaStatus.IDLE_REASON_FINISHED || idleReason == MediaStatus.IDLE_REASON_INTERRUPTED) {
                            if (!isPaused) {
                                currentVideoPosition = getCurrentVideoCastPos();
                                currentVideoPosition++;
                                loadedCount = currentVideoPosition;
                                PlayerManager.getInstance().setCurrentPosition(currentVideoPosition);
                            }
                        }
                        onPlaybackIdle();
                        // Progress is saved with true only for IDLE_REASON_FINISHED; every other
                        // idle reason saves with false.
                        if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                            saveListeningProgress(true);
                        } else {

                            saveListeningProgress(false);
                        }

                    } else if (status == 16L) {
                        Logger.logWarning("status", "SKIP Forward");
                    } else if (status == MediaStatus.PLAYER_STATE_BUFFERING) {
                        // By operator precedence this reads (!video && !tv) ||
                        // !castPlayingCurrent, so during buffering the mini player shows only when
                        // the cast plays the current item and video or TV is active.
                        if (!isVideoPlaying() && !isLinearTvPlaying() || !isCastPlayingCurrent()) {
                            hideMiniPlayer();
                        } else {
                            showMiniPlayer();
                        }
                    } else if (status == MediaStatus.PLAYER_STATE_PLAYING) {

                        try {
                            String msg = "VideoPosition ::: ";
                            Logger.logWarning("", msg + "mCurruntVideoPosition:" + currentVideoPosition);
                            Logger.logWarning("", msg + "loadedCount:" + loadedCount);
                            Logger.logWarning("", msg + "isRealUserCasting:" + isCastPlayingCurrent());
                            Logger.logWarning("", msg + "isVideoPlaying:" + isVideoPlaying());
                            Logger.logWarning("", msg + "isLinearTvPlaying:" + isLinearTvPlaying());
                            isPaused = false;

                            // While the cast device plays the current video, the local position is
                            // synced from the cast side. The queue is rebuilt unless the next item
                            // is already loaded and the cast queue is active. For example,
                            // position 2 with loadedCount 3 leaves the queue alone, but
                            // loadedCount 2 drops the items after the current one, reloads it and
                            // queues the next.
                            if (isCastPlayingCurrent() && isVideoPlaying() && !isLinearTvPlaying()) {
                                currentVideoPosition = getCurrentVideoCastPos();

                                PlayerManager.getInstance().setCurrentPosition(currentVideoPosition);
                                if (!(currentVideoPosition + 1 == loadedCount && PlayerManager.isCastQueueActive())) {
                                    removeNextVideoItems();
                                    Logger.logWarning("", "VideoPosition :::1 mCurruntVideoPosition:" + currentVideoPosition);
                                    Logger.logWarning("", "VideoPosition :::1 loadedCount:" + loadedCount);

                                    currentItem = getItemFromCastInfo();
                                    // The type is forced to VIDEO because this branch runs only
                                    // while a video is playing.
                                    currentItem.setMediaContentType(MediaContentType.VIDEO);
                                    setCastItemId();
                                    onPlaybackIdle();
                                    loadDeliveryTracker();

                                    MediaInfo mediaInfo = getRemoteClient().l();
                                    if (mediaInfo != null) {
                                        castNextFromQueue(mediaInfo);
                                    }
                                }
                            }
                            // An open queue page is closed once playback is playing.
                            if (QUEUE_PAGE != null && QUEUE_PAGE.isOpened()) {
                                onBackPressed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == MediaStatus.PLAYER_STATE_PAUSED) {
                        updateCastItemId();
                    } else {
                        Logger.logSevere("HomeActivity", "State default : " + status);
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * This runs only when cast is connected and mediaQueue already holds items; an empty queue is
     * never refilled here. The contents are replaced wholesale in PlayerManager's order.
     */
    public void syncQueueFromPlayer() {
        if (isCastConnected() && mediaQueue.size() > 0) {
            mediaQueue.clear();
            mediaQueue.addAll(PlayerManager.getInstance().getPlayingQueue());
        }
    }

    /**
     * This runs only when cast is connected and the local queue is non-empty. loadedCount is reset
     * to the current position, so the delayed check casts the next item unless a status callback
     * has set loadedCount to position + 1 in the meantime. For example, position 5 with
     * loadedCount still 5 after 500 ms casts the next item.
     */
    public void reloadPlayerQueue() {
        if (isCastConnected() && mediaQueue.size() > 0) {
            mediaQueue.clear();
            mediaQueue.addAll(PlayerManager.getInstance().getPlayingQueue());
            if (PlayerManager.getQueueController() != null) {
                currentVideoPosition = PlayerManager.getInstance().getCurrentPosition();
                loadedCount = currentVideoPosition;
                removeNextVideoItems();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cast queue still differs from the local one after the removal.
                        if (loadedCount != (currentVideoPosition + 1)) {
                            castNextFromQueue(null);
                        }
                    }
                }, 500);
            }
        }
    }

    public void onPlaybackIdle() {

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    public void onPlaybackReset() {

    }

    public void removeNextVideoItems() {
        if (AppUtils.isCastAvailable(this) && isCastConnected()) {
            try {
                MediaStatus mediaStatus = getRemoteClient().k();
                List<MediaQueueItem> mediaQueueItems = mediaStatus == null ? null : mediaStatus.getQueueItems();

                // The walk starts one past the index of getRemoteClient().t() in the list. If that
                // item is absent, indexOf gives -1 and the walk starts at 0, covering the whole
                // queue.
                for (int i = mediaQueueItems.indexOf(getRemoteClient().t()) + 1; i < mediaQueueItems.size(); i++) {
                    MediaQueueItem queueItem = mediaQueueItems.get(i);
                    MediaInfo mediaInfo = queueItem.getMedia();

                    if (mediaInfo != null) {
                        JSONObject customData = mediaInfo.h();

                        customData.get("itemId").toString();
                        // Only items whose customData has a non-empty "isVideo" value are removed
                        // from the cast queue.
                        if (!TextUtils.isEmpty(customData.get("isVideo").toString())) {
                            getRemoteClient().a(queueItem.getItemId(), queueItem.h());
                            Logger.logWarning("removeNextSongs", "removeNextSongs: Removed Track:::");
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public void onVideoCleared() {

    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    protected void onHomeReady() {

    }

    /**
     * The screen is locked to sensor landscape, and the orientation listener is created on first
     * use and re-enabled afterwards.
     */
    public void watchLandscapeChanges() {
        setRequestedOrientation(SENSOR_LANDSCAPE_ORIENTATION);
        orientationState = OrientationState.WATCH_FOR_LANDSCAPE_CHANGES;
        if (orientationListener == null) {
            initOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    /**
     * The screen is locked to portrait, and the same listener is created lazily or re-enabled.
     */
    public void watchPortraitChanges() {
        setRequestedOrientation(LAYOUT_FLAGS);
        orientationState = OrientationState.WATCH_FOR_POTRAIT_CHANGES;
        if (orientationListener == null) {
            initOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    /**
     * The view pager adapter holding the "For you" and "Home" pages.
     */
    private class HomePagerAdapter extends m {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public HomePagerAdapter(android.support.v4.app.i fragmentManager) {
            super(fragmentManager);
            titles.add("For you");
            titles.add("Home");
        }

        @Override
        public Fragment a(int position) {
            // Position 0 builds a ForYouFragment and any other position a new HomeScreenFragment,
            // which replaces the homeScreenFragment field. Each call appends to fragments.
            if (position == 0) {
                ForYouFragment forYouFragment = new ForYouFragment();
                forYouFragment.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // The back item only closes an open drawer, but it consumes the click
                            // either way.
                            case R.id.menu_item_for_you_back:
                                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                                    drawerLayout.closeDrawers();
                                }
                                return true;
                        }
                        return false;
                    }
                });
                addFragment(forYouFragment, "");
                return forYouFragment;
            } else {
                homeScreenFragment = new HomeScreenFragment();
                addFragment(homeScreenFragment, "");
                return homeScreenFragment;
            }

        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            // Both callers pass an empty title, so titles keeps just the two from the constructor.
            if (!TextUtils.isEmpty(title)) {
                titles.add(title);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is "For you" and position 1 is "Home".
            return titles.get(position);
        }

    }

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    public interface HomeCallback {

        void onActionStarted();

        void onActionFinished();
    }

    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // With stream-on-Wi-Fi-only set, being online over a non-Wi-Fi network turns the
                // cast state off.
                if (preferences.isStreamOnWifiOnly() && !AppUtils.isWifiConnected(context) && AppUtils.isOnline()) {
                    updateCastState(false);
                }
                if (!AppUtils.isOnline()) {
                    preferences.setOfflineMode(true);
                    preferences.setOnlineMode(false);

                    // The offline dialog is skipped while the download tab is selected, since
                    // downloads stay usable offline.
                    if (bottomTabBar.getSelectedTabId() != (R.id.home_bottom_tab_download)) {
                        Activity activity = ActivityTracker.getCurrentActivity();
                        if (activity != null)
                            AppUtils.showOfflineDialog(activity, false);

                    }
                    if (LinearTvActivity.sInstance != null) {
                        LinearTvActivity.sInstance.togglePlayPauseIfPlaying();
                    }
                } else {
                    String connectionName = AppUtils.getConnectionName(context);

                    if (!TextUtils.isEmpty(connectionName)) {
                        CommonAnalytics.setAttribute(context, AppboyTracker.CurrentConnectivity, connectionName);
                    }

                    preferences.setOfflineMode(false);
                    preferences.setOnlineMode(true);
                    AppUtils.tagConnectivity();

                    // Check the cached songs once the connection is back.
                    try {
                        // The sticky broadcast delivered at registration does not start the cache
                        // check; only later connectivity changes do.
                        if (!isInitialStickyBroadcast())
                            BackgroundExecutor.execute(new CacheCheckTask(HomeActivity.this));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    if (LinearTvActivity.sInstance != null) {
                        LinearTvActivity.sInstance.clickPlayPause();
                    }
                    try {
                        if (connectivity != null && !connectivity.connected) {
                            connectivity.reconnect();
                        }
                    } catch (Exception e) {

                    }
                }
                // The player bar is told about the change on both the offline and the online path.
                if (playerBar != null) {
                    playerBar.onConnectivityChanged();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private class ResumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            contentChanged = true;

        }
    }

    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            playerBar.stopLocalPlayback();
            preferences.setUserLoggedIn(false);
            preferences.setUserSessionActive(false);
            preferences.setUserSignedUp(false);
            // This calls the superclass onBackPressed directly, and only after playback has
            // stopped and the login flags are cleared.
            HomeActivity.super.onBackPressed();
            finish();
            finishCleanup();

        }
    }

    private class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the stored login parameters.
            preferences.setSessionId(null);
            preferences.setPasskey(null);
            preferences.setUserId(null);
            preferences.setConsumerId(null);
            preferences.setLoginUsername(null);
            preferences.setLoginPassword(null);
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent intent2 = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP finishes any activities above an existing HomeActivity. The finish_restart
            // extra marks the relaunch.
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("finish_restart", true);
            startActivity(intent2);
            finishCleanup();
        }
    }

    private class AlertReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing happens unless the preferences ask to open downloads.
            if (AppPreferences.getInstance(getApplicationContext()).shouldOpenDownloads()) {
                try {
                    // The progress bar is shown only when the activity was not launched from a
                    // notification; a failure here is ignored.
                    if (!getIntent().getBooleanExtra("from_notification", false))
                        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                if (mediaCallback != null && isCastConnected())
                    try {
                        getRemoteClient().c();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // An expanded player bar is collapsed through onBackPressed before the relaunch.
                if (playerBar.isExpanded()) {
                    onBackPressed();
                }
                Intent startIntent = new Intent(HomeActivity.this, HomeActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // from_alert carries this activity's own from_notification extra, defaulting to
                // false.
                startIntent.putExtra("from_alert", getIntent().getBooleanExtra("from_notification", false));
                startIntent.putExtra("activity_extra_media_content_type", MediaContentType.MUSIC);
                startIntent.putExtra("activity_extra_default_opened_tab_position", R.id.home_bottom_tab_download);
                startIntent.putExtra("activity_extra_default_media_category_type", 1000001);
                startActivity(startIntent);
                playerBar.resetPlayerBar();
                finishCleanup();
            }
        }

    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            // Only the two playlist actions refresh the fragments; the list from
            // getPlaylistFragments may be null.
            if (intent.getAction().equals("action_user_playlist_update") || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> homeContentFragmentList = getPlaylistFragments();
                if (homeContentFragmentList != null) {
                    for (HomeContentFragment homeContentFragment : homeContentFragmentList) {
                        homeContentFragment.refreshPlaylist();
                    }

                }
            }
        }
    }

    private class CacheStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.cache_state_updated") || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached") || intent.getAction().equals("action_local_song_deleted")) {
                try {
                    playerBar.refreshCacheState();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                    List<HomeContentFragment> homeContentFragmentList = getPlaylistFragments();
                    if (homeContentFragmentList != null) {
                        for (HomeContentFragment homeContentFragment : homeContentFragmentList) {
                            homeContentFragment.refreshCacheState();
                        }

                    }
                }
                if (intent.getAction().equals("action_local_song_deleted")) {

                    List<HomeContentFragment> homeContentFragmentList = getPlaylistFragments();
                    if (homeContentFragmentList != null) {
                        for (HomeContentFragment homeContentFragment : homeContentFragmentList) {
                            homeContentFragment.refreshCacheState();
                        }

                    }
                }

                try {
                    // The prompt appears only when both the cached-track count and the stored
                    // free-cached count equal the free limit exactly. With a limit of 20, both at
                    // 20 prompts, while 21 does not. The tracking event is sent once and the flag
                    // blocks repeats, but the prompt shows every time the condition holds.
                    if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached") && AudioCacheManager.getCachedTracks(appContext).size() == AudioCacheHelper.getFreeCacheLimit(appContext) && preferences.getFreeCachedSongsCount() == AudioCacheHelper.getFreeCacheLimit(appContext)) {
                        if (!preferences.isFreeDownloadsEventSent()) {

                            AppsFlyerTracker.trackEvent(getApplicationContext(), "completed_20_free_downloads");
                            preferences.setFreeDownloadsEventSent(true);
                        }

                        AppUtils.showInAppPrompt(context, getString(R.string.inapp_prompt_action_apppromptofflinecaching3rdsong));

                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        }
    }

    /**
     * This runs off the main thread. Audio availability is checked before video, then the
     * downloader is started if idle. The count is refreshed before the cache_state_updated
     * broadcast so receivers see the new count.
     */
    private class CacheCheckTask implements Runnable {
        private Context context;

        public CacheCheckTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        public void run() {
            try {
                IxtaniaApplication.ensureInitialized();
                Logger.logMessage("CM ---------- 2");

                Logger.logMessage(" :::::::::::::checkTracksAvailability:::::::::::::::  started");
                AudioCacheManager.checkTracksAvailability(context);
                Logger.logMessage(" :::::::::::::checkVideoTracksAvailability:::::::::::::::  started");
                AudioCacheManager.checkVideoTracksAvailability(context);
                startDownloaderIfIdle();

                AudioCacheHelper.refreshCacheCount(context);
                Intent audioIntent = new Intent("com.ixtania.myplay.activity.intent.action.cache_state_updated");
                IxtaniaApplication.getContext().sendBroadcast(audioIntent);

                cacheTasks.refreshTracks();
                cacheTasks.refreshVideos();
                cacheTasks.refreshDownloads();
                cacheTasks.refreshLocal();
                Logger.logMessage("CM ---------- 3");
            } catch (Exception e) {
                Logger.logException(e);
            } catch (Error e) {
                e.printStackTrace();
            }

        }
    }

}
