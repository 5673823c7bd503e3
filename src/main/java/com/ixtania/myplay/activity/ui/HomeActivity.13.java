package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.ixtania.myplay.activity.ActivityTracker;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.prefs.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MenuFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends MainActivity implements ResponseListener,
        AdManager.AdListener, ContentClickListener, MediaItemOptionListener,
        ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener,
        BaseFragment2.FragmentListener, ConnectivityCallbacks.ConnectivityListener {

    public static com.github.a.a.a_2 imageLoader;
    public static boolean deepLinkOpened;
    public static HomeActivity instance = null;
    private final int initialTab;
    private boolean castMessageShown;
    public boolean isPaused;
    public boolean playRequested;
    HomePagerAdapter pagerAdapter;
    ViewPager viewPager;
    private HomeBottomTabBar bottomTabBar;
    public int selectedIndex;
    private int lastTabId;
    private PlayerBarFragment playerBar;
    private VideoActivityView videoView;
    private String ixtaniaSource;
    private String mediaLanguage;
    private int mediaMode;
    public boolean dataLoaded;
    private RadialButtonLayout radialButtonLayout;
    public Object currentItemHolder;
    public BaseFragment2 currentFragment2;
    private AdManager dataManager;
    private String listingId;
    /**
     * Tab history kept in step with the fragment back stack: one entry per back stack entry, as
     * padded in addBackStackTab.
     */
    private ArrayList<Integer> selectedPositions;
    public Video currentVideo;
    public MediaItem currentItem2;
    public MediaItem currentMediaItem;
    public List<MediaItem> mediaQueue;
    public int currentVideoPosition;
    public int loadedCount;
    private BroadcastReceiver adapterNotifyReceiver;
    private BroadcastReceiver browseByReceiver;
    private BroadcastReceiver continueListeningReceiver;
    int playerType;
    private Fragment currentFragment;
    LinearLayout miniCastPlayerBar;
    /**
     * The only pending player tab update. A new one replaces it, so rapid visibility changes apply
     * just the last state.
     */
    private Runnable pendingAction;
    private RefreshReceiver refreshReceiver;
    private LogoutReceiver logoutReceiver;
    private ResumeReceiver resumeReceiver;
    private Context appContext;
    private AppPreferences preferences;
    private HomeCallback homeListener;
    private android.support.v4.content.c_2 broadcastManager;
    private Bundle stateBundle;
    public float scrollOffset;
    float touchStartX;
    private float touchStartY;
    private boolean alertHandled;
    private final Handler handler;
    private int openedTabPosition;
    private boolean hasPendingUpdate;
    /**
     * Set once the queue reload in handleIntentExtras2 has run, so the reload is not repeated.
     */
    private boolean isContentLoaded;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    public interface HomeCallback {
        void onActionStarted();
        void onActionFinished();
    }

    private class ResumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only marks content as changed; nothing reloads here.
            contentChanged = true;
        }

    }


    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Queue updates are stopped and the stored login, sync and offline flags are turned
            // off before the activity finishes and the app restarts.
            playerBar.stopQueueUpdates();

            preferences.setAutoLoginEnabled(false);

            preferences.setSyncEnabled(false);

            preferences.setOfflineModeEnabled(false);

            HomeActivity.super.onBackPressed();

            finish();
            restartApp();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stored account fields are cleared before the reload service and the restart run.
            preferences.setAuthToken(null);
            preferences.setUserId(null);
            preferences.setSessionKey(null);
            preferences.setEmail(null);
            preferences.setPhoneNumber(null);
            preferences.setProfileImage(null);

            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));

            Intent intent1 = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP brings back an existing HomeActivity, with the restart extra, instead of
            // stacking a new one.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("finish_restart", true);
            startActivity(intent1);

            restartApp();
        }
    }


    private class PlaylistUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());

            // Only these two actions reload playlist content; other actions sent here are only
            // logged.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {

                final List<HomeContentFragment> fragments = getPlaylistFragments();
                if (fragments != null) {
                    for (HomeContentFragment fragment : fragments) {
                        fragment.loadPlaylistContent();
                    }
                }
            }
        }
    }

    void addBackStackTab(int selectedId) {

        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        Logger.logMessage("BottomNavigation Add ::::::: 0 " + stackCount);
        // Pad the tab history so it lines up with the back stack entries
        if (stackCount > selectedPositions.size() && selectedPositions.size() > 0) {
            int tabIndex = selectedPositions.get(selectedPositions.size() - 1);
            for (int i = selectedPositions.size(); i < stackCount; i++) {
                selectedPositions.add(tabIndex);
            }
        }

        selectedPositions.add(selectedId);

        Logger.logMessage("BottomNavigation Add ::::::: 1 " + selectedPositions.size());
    }

    public void openArtistDetail(MediaItem ai) {
        // Offline with login required, the detail page is not opened and the callback path runs
        // instead.
        if (!AppUtils.isOnline() && preferences.isLoginRequired()) {
            try {
                startWithCallback(new ActivityCallback() {});
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            ArtistDetailFragment fragment = new ArtistDetailFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIAITEM_DATA", ai);
            bundle.putString("flurry_source_section", ai.getFlurrySection());
            bundle.putBoolean("isnotification", alertHandled);
            // Playback is requested when "artistpage" is set, or when "artistpagemore" comes with
            // a "content_type" extra, which is also passed on.
            boolean isNeedToPlaySong = getIntent().getBooleanExtra("artistpage", false);
            if (getIntent().getBooleanExtra("artistpagemore", false)) {
                if (getIntent().getExtras().containsKey("content_type")) {
                    bundle.putString("moreContnetType", getIntent().getStringExtra("content_type"));
                    isNeedToPlaySong = true;
                }
            }
            bundle.putBoolean("isneedtoplay", isNeedToPlaySong);

            fragment.setArguments(bundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add(R.id.home_browse_by_fragmant_container, fragment, "ArtistDetailFragment");

            ft.addToBackStack("ArtistDetailFragment");

            ft.commit();

            findViewById(R.id.progressbar).setVisibility(View.GONE);
            findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            refreshLayout();
            notifyAllTabsRefresh();

            // The notification flag applies to one detail page only; it is reset after being
            // passed on.
            alertHandled = false;
        }
    }

    public void hideCastMenuItem(boolean flag) {
        // Runs after 500 ms. If the options menu has not been created or has no route item,
        // nothing happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (optionsMenu != null) {
                    MenuItem item = optionsMenu.findItem(R.id.media_route_menu_item);
                    if (item != null) {
                        refreshCastState();
                        item.setVisible(false);
                        onVideoCleared();
                    }
                }
            }
        }, 500);
    }

    public void playVideo(MediaItem item) {
        // The item started below is the queue entry at the player's current index, not the
        // argument. The argument is only compared against what the cast session reports. The
        // current index must fall inside the player's queue, or get(pos) throws.
        int pos = PlayerManager.getInstance().getCurrentIndex();
        resetPlaybackUi();
        if (mediaQueue != null) {
            mediaQueue.clear();
        } else {
            mediaQueue = new ArrayList<>();
        }
        mediaQueue.addAll(PlayerManager.getInstance().getQueue());
        if (!isItemPlaying(item)) {
            if (isVideoPlaying()) {
                // Progress is saved here, while the service still holds its current item; the next
                // block clears it.
                saveListeningProgress(false);
            }
            if (PlayerService.instance != null) {
                removeNextVideoItems();
                PlayerService.instance.clearCurrentItem();
                PlayerService.instance.resetPlaybackState();
            }
            // Only an active service that is currently PLAYING gets paused and reset. An idle or
            // paused service is left as the block above put it.
            if (PlayerService.instance != null && PlayerService.instance.isActive()
                    && PlayerService.instance.getPlaybackState() == PlayerService.PlaybackState.PLAYING) {
                PlayerService.instance.pausePlayback();
                PlayerService.instance.resetPlayer();
                // Updating UI elements of audio players.
                Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed");
                PlayerService.instance.sendBroadcast(intent);
            }
            AppUtils.makeToast(this, "Please wait..", Toast.LENGTH_SHORT).show();
            // Both flags are raised before the mini player and the load call below run, so code
            // reading them sees a request in progress.
            isPaused = true;
            playRequested = true;
            currentVideoPosition = pos;
            loadedCount = pos;
            currentMediaItem = mediaQueue.get(pos);
            onPlaybackReset();
            showMiniPlayer();
            isScrollingBack.a(currentMediaItem, mediaMode, listingId, mediaLanguage, this, ixtaniaSource);
        } else {
            AppUtils.makeToast(this, "Video already playing", Toast.LENGTH_SHORT).show();
        }

    }

    public void setLoadingState(boolean isLoading) {

    }

    public boolean hasAdBanner() {
        boolean hasAdBanner = false;
        try {
            // True only when the network check passes and the sticky ad container holds a child
            // view. Any exception, such as a missing view, gives false.
            if (Logger.canUseNetwork(this)) {
                RelativeLayout adLayout = (RelativeLayout) MOOD_PAGE.getViewById(R.id.rl_ad_banner_sticky);
                hasAdBanner = adLayout.getChildCount() > 0;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return hasAdBanner;
    }

    @Override
    public void clearAdListener() {
        if (dataManager != null) {
            dataManager.setAdListener((AdManager.AdListener) null);
        }
    }

    @Override
    public void finish() {
        Logger.logMessage("::::::::::::::::: finish ::::::::::::;; home");
        // The cast session is disconnected before the activity finishes. A failing disconnect is
        // printed and finishing still goes ahead.
        if (titleText != null && isServiceAttached()) {
            onPlaybackIdle();
            try {
                getCastManager().disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    public void playItemNow(MediaItem item) {
        resetPlaybackUi();
        // Replaces the whole player queue with the single item before any playback checks. This
        // happens even when the item turns out to be playing already.
        PlayerManager.getInstance().clearQueue();
        if (mediaQueue != null) {
            mediaQueue.clear();
        } else {
            mediaQueue = new ArrayList<>();
        }
        mediaQueue.add(item);
        PlayerManager.addToQueue(item);
        if (!isItemPlaying(item)) {
            if (isVideoPlaying()) {
                saveListeningProgress(false);
            }
            if (PlayerService.instance != null) {
                removeNextVideoItems();
                PlayerService.instance.clearCurrentItem();
                PlayerService.instance.resetPlaybackState();
            }
            if (PlayerService.instance != null && PlayerService.instance.isActive()
                    && PlayerService.instance.getPlaybackState() == PlayerService.PlaybackState.PLAYING) {
                PlayerService.instance.pausePlayback();
                PlayerService.instance.resetPlayer();
                // Updating UI elements of audio players.
                Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed");
                PlayerService.instance.sendBroadcast(intent);
                PlayerService.instance.releaseMedia();
            }

            AppUtils.makeToast(this, "Please wait..", Toast.LENGTH_SHORT).show();
            isPaused = true;
            playRequested = true;
            // The queue was just reduced to this one item, so both indexes come out as 0.
            currentVideoPosition = mediaQueue.indexOf(item);
            loadedCount = mediaQueue.indexOf(item);
            currentMediaItem = item;
            onPlaybackReset();
            showMiniPlayer();
            isScrollingBack.a(item, mediaMode, listingId, mediaLanguage, this, ixtaniaSource);
        } else {
            AppUtils.makeToast(this, "Video already playing", Toast.LENGTH_SHORT).show();
        }
    }

    public void setPendingFlag(boolean pending) {
        adShown = pending;
    }

    boolean adShown;

    public void showMiniPlayer() {
        // The bar view is looked up lazily on first use and then kept.
        if (miniCastPlayerBar == null) {
            miniCastPlayerBar = (LinearLayout)findViewById(R.id.llMiniCastPlayerBar);
        }
        // The mini player is shown only when the title view exists and the player reports ready.
        if (titleText != null && isPlayerReady()) {
            castMessageShown = true;
            onPlaybackIdle();

            currentFragment = getMiniControllerFragment();
            // Artwork is loaded only for the cast player type, and only when the current item has
            // a non-empty artwork URL.
            if (currentFragment instanceof MiniControllerFragment && playerType == AppConstants.PLAYER_TYPE_CAST) {
                try {
                    ImageView iconView = (ImageView) ((MiniControllerFragment) currentFragment).getView()
                            .findViewById(com.facebook.accountkit.R.id.icon_view);
                    if (iconView != null) {
                        Logger.logWarning("MiniPlayerArtwork", "Image not already available");
                        if (instance != null && instance.currentItem2 != null) {

                            String imageUrl = instance.currentItem2.getArtworkUrl();
                            Logger.logWarning("MiniPlayerArtwork", "Image not already available :: " + imageUrl);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                ImageLoader.getInstance(this).load(null, imageUrl,
                                        iconView, R.drawable.ic_default_blur_music, null);
                            }
                        }
                    } else {
                        Logger.logWarning("MiniPlayerArtwork", "Image already available");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // The visibility check avoids redundant layout changes when the bar is already shown.
            if (miniCastPlayerBar.getVisibility() != LinearLayout.VISIBLE) {
                miniCastPlayerBar.setVisibility(View.VISIBLE);
            }
            if (homeListener != null) {
                homeListener.onActionStarted();
            }
        }

    }

    public void restoreBottomTab() {
        try {
            // Returns to the first recorded tab and then drops the whole history. On an empty
            // history get(0) throws, the catch logs it, and no tab is selected.
            bottomTabBar
                    .selectTab(selectedPositions.get(0));
            selectedPositions.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBottomViewVisible(boolean isVisible) {
        try {
            final View touchViewHandler = findViewById(R.id.rlTouchView);
            if (isVisible) {
                collapseRadialMenu();
                touchViewHandler.setVisibility(View.VISIBLE);
                radialButtonLayout.setVisibility(View.VISIBLE);
                MOOD_PAGE.getViewById(R.id.view_mini_music_player_back).setVisibility(View.VISIBLE);
                if (lastTabId <= 0) {
                    captureCastButtonPosition();
                }
            } else {
                collapseRadialMenu();
                touchViewHandler.setVisibility(View.GONE);
                radialButtonLayout.setVisibility(View.GONE);
                MOOD_PAGE.getViewById(R.id.view_mini_music_player_back).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // PlayerService.instance may be null here. This separate catch keeps that from skipping
        // the tab update below.
        try {
            Logger.logWarning("BottomView", "BottomView isVisible : " + isVisible + " ::Loading " + PlayerService.instance.isLoading());
            Logger.logWarning("BottomView", "BottomView isVisible : " + isVisible + " ::Size " + PlayerService.instance.getQueueSize());
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            boolean isQueueOrPlayerVisible = isVisible;
            // When the bottom views are hidden but the player bar still has queued items, the
            // player tab stays visible.
            if (playerBar != null && !isVisible && playerBar.getQueueSize() > 0) {
                isQueueOrPlayerVisible = true;
            }

            if (bottomTabBar != null) {
                Menu menu = bottomTabBar.getMenu();
                if (menu != null) {
                    final MenuItem playerItem = menu.findItem(R.id.home_bottom_tab_player);
                    if (playerItem != null) {
                        // Cancels the previous pending update, so only the most recent call
                        // changes the player tab after the 1500 ms delay. The item is always
                        // disabled, whether shown or hidden.
                        if (pendingAction != null) {
                            handler.removeCallbacks(pendingAction);
                        }
                        final boolean shown = isQueueOrPlayerVisible;
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    playerItem.setVisible(shown);
                                    playerItem.setEnabled(false);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        };
                        handler.postDelayed(pendingAction, 1500);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean isItemPlaying(MediaItem m) {
        boolean playing = false;
        try {
            // Any failure, such as no cast session, no media info or no "itemId" in the custom
            // data, leaves the result false. Ids are compared as strings.
            MediaInfo mediaInfo = getCastManager().getRemoteClient().getMediaInfo();
            if (mediaInfo != null) {
                String itemId = mediaInfo.getCustomData().get("itemId").toString();
                if (!TextUtils.isEmpty(itemId)) {
                    playing = itemId.equals(m.getItemId() + "");
                }
            }
        } catch (Exception e) {
        }
        return playing;
    }

    public void refreshMiniPlayer() {
        currentFragment = getMiniControllerFragment();
        if (titleText != null) {
            onPlaybackIdle();
        }
    }

    public void hideMiniPlayer() {
        // Hiding needs both the title view and a bar that was looked up earlier. Listeners are
        // told the action finished only in that case.
        if (titleText != null && miniCastPlayerBar != null) {
            onPlaybackIdle();
            currentFragment = getMiniControllerFragment();

            if (miniCastPlayerBar.getVisibility() != LinearLayout.GONE) {
                miniCastPlayerBar.setVisibility(View.GONE);
            }
            if(homeListener!=null){
                homeListener.onActionFinished();
            }
        }
    }

    public void hideMiniPlayerIfShown() {
        try {
            // currentFragment marks that the mini player was set up before. Without it, or without
            // the bar, nothing is hidden. Exceptions here are ignored.
            if (currentFragment != null && miniCastPlayerBar != null) {
                onPlaybackIdle();
                currentFragment = getMiniControllerFragment();
                miniCastPlayerBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public void showDownloadTab() {
        openedTabPosition = R.id.home_bottom_tab_download;
        // The tab is selected immediately. The offline fragment is shown 200 ms later, from the
        // handler.
        bottomTabBar.selectTab(openedTabPosition, false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOfflineFragment();
            }
        }, 200);
    }

    public boolean isSuspended() {
        return hasPendingUpdate;
    }

    @Override
    public void restartApp() {
        super.restartApp();
    }

    public void handleIntentExtras2() {
        Logger.logMessage("isOnCreate ::::::::::::::: " + dataLoaded);
        // The flag is cleared first, so the delayed block runs once per time dataLoaded is set,
        // however often this method is called.
        if (dataLoaded) {
            dataLoaded = false;
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger.logMessage("isOnCreate ::::::::::::::: " + getIntent().getStringExtra("global_menu_id"));
                        if (getIntent().getStringExtra("global_menu_link_type") != null) {
                            MenuFragment menuFragment = HomeActivity.this.menuFragment == null ? createMenuFragment() : HomeActivity.this.menuFragment;
                            MenuFragment.GlobalMenuItem item = menuFragment.new GlobalMenuItem("",
                                    null, "", getIntent().getStringExtra("global_menu_id"),
                                    getIntent().getStringExtra("global_menu_link_type"),
                                    getIntent().getStringExtra("global_menu_html_url")
                                    , getIntent().getStringExtra("global_menu_popup_msg"), null);
                            openGlobalMenu(item, null);
                            // The global menu extras are removed after opening, so a later call
                            // with the same intent does not open the menu again.
                            getIntent().removeExtra("global_menu_id");
                            getIntent().removeExtra("global_menu_html_url");
                            getIntent().removeExtra("global_menu_popup_msg");
                            getIntent().removeExtra("global_menu_link_type");
                        }
                        if (getIntent().getBooleanExtra("selected_search_option", false)) {
                            openSearch(true, true);
                        }
                        if (getIntent().getBooleanExtra("from_player_queqe", false)) {
                            // The extra is removed before acting, so the queue action runs once.
                            // Action 0 skips to "play_from_position" (default 0); any other value
                            // calls onQueueItemChanged(0) and ignores the action id.
                            getIntent().removeExtra("from_player_queqe");
                            int actionId = getIntent().getIntExtra("player_queue_action", 0);
                            if (actionId == 0) {
                                playerBar.skipToIndex(getIntent().getIntExtra("play_from_position", 0));
                            } else {
                                playerBar.onQueueItemChanged(0);
                            }
                        }
                        if (getIntent().getBooleanExtra("from_player_bar", false)) {
                            getIntent().removeExtra("from_player_bar");
                            int actionId = getIntent().getIntExtra("player_bar_action", 0);
                            playerBar.onQueueItemChanged(actionId);
                        }

                        showInAppPrompts();
                        isScrollingBack.f(HomeActivity.this);
                        loadCachedItems();
                        initPlaceholderB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This runs after the try block, so the offline settings are applied even when
                    // one of the steps above throws.
                    if (!AppUtils.isOnline()) {
                        preferences.setShowSplash(true);
                        preferences.setNotificationsEnabled(false);
                        if (bottomTabBar != null && bottomTabBar.getSelectedTabId() != R.id.home_bottom_tab_download) {
                            Activity activity = ActivityTracker
                                    .getCurrentActivity();
                            if (activity != null) {
                                AppUtils.setLoadingVisible(activity, false);
                            }
                        }
                    }
                }
            }, 100);
        }

        // These search extras are not removed, so every call with this intent opens search again.
        if (getIntent().getBooleanExtra("search", false)) {
            openSearch(true, true);
            deepLinkOpened = true;
        }

        if (getIntent().getBooleanExtra("song_catcher", false)) {
            openSearch(true, true);
            deepLinkOpened = true;
        }

        // isContentLoaded limits the queue reload to once per activity instance, and only when
        // cached audio exists and a sync is pending.
        if (!isContentLoaded && AudioCacheHelper.isCacheAvailable(appContext) && preferences.hasPendingSync()) {
            isContentLoaded = true;
            playerBar.reloadQueue();
        }

        showProRedirectDialog();
    }

}
