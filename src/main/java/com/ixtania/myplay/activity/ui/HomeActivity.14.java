package com.ixtania.myplay.activity.ui;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.ForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeScreenFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppStateManager;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.SessionTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.ixtania.myplay.activity.util.cast.CastEventTracker;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends MainActivity implements ResponseListener, AdManager.AdListener, ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener, SearchFragment.SearchItemListener, BaseFragment2.FragmentListener, ConnectivityCallbacks.ConnectivityListener {

    private static boolean isActive;
    public static com.github.a.a.a_2 backPressHandler;
    private AppPreferences preferences;
    private MyMusicFragment contentFragment;
    private LocalBroadcastManager broadcastManager;
    private CacheStateReceiver cacheStateReceiver;
    private PlaylistUpdateReceiver playlistUpdateReceiver;
    private AlertReceiver connectionReceiver;
    private RestartReceiver restartReceiver;
    private LogoutReceiver logoutReceiver;
    private PlayerBarFragment.TrackReloadReceiver trackReloadReceiver;
    private WifiReceiver wifiReceiver;
    private VideoActivityView videoView;
    private List<Integer> failedCodes;
    private boolean isLoading;

    private boolean fromAlert;
    private AdManager dataManager;
    private Context appContext;
    private boolean hasPendingSync;
    private ResumeReceiver resumeReceiver;
    private Bundle savedState;
    public int openedTabPosition;
    public boolean playRequested;
    public static HomeActivity instance = null;

    public interface HomeCallback {
        void onShow();

        void onHide();
    }

    /**
     * Only sets a flag; the resume work is left for later rather than done inside the broadcast
     * callback.
     */
    private class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity.this.resumePending = true;
        }

    }
    public static boolean deepLinkOpened;
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback is stopped and every playing flag cleared before the activity finishes and
            // the home screen restarts.
            HomeActivity.this.playerBar.stopPlayerService();
            HomeActivity.this.preferences.setMusicPlaying(false);
            HomeActivity.this.preferences.setRadioPlaying(false);
            HomeActivity.this.preferences.setLivePlaying(false);
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            HomeActivity.this.restartHome();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All cached listings are cleared before the restart so the new home screen fetches
            // them again.
            HomeActivity.this.preferences.setHomeListingCache(null);
            HomeActivity.this.preferences.setVideoListingCache(null);
            HomeActivity.this.preferences.setRadioListingCache(null);
            HomeActivity.this.preferences.setDiscoverListingCache(null);
            HomeActivity.this.preferences.setPlaylistListingCache(null);
            HomeActivity.this.preferences.setGenreListingCache(null);
            HomeActivity.this.startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            // CLEAR_TOP with the finish_restart extra delivers the restart to the existing home
            // instance instead of stacking a new one.
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.putExtra("finish_restart", true);
            HomeActivity.this.startActivity(restartIntent);
            HomeActivity.this.restartHome();
        }
    }
    public MediaItem currentItem2;
    public Video currentVideo;
    private Fragment currentFragment;
    private PromoUnit promoUnit2;
    private Runnable pendingAction;
    private MediaContentType contentType;
    private PlayerBarFragment playerBar;
    OrientationEventListener orientationListener;
    private HomeBottomTabBar bottomTabBar;
    private RadialButtonLayout radialMenu;
    private MyMusicFragment unusedPlaceholderGuard;
    public BaseFragment2 currentFragment2;
    ViewPager viewPager;
    HomePagerAdapter pagerAdapter;
    private final Handler handler;
    private int selectedTabIndex;
    private List<ContinueListeningItem> continueListeningItems;
    Runnable delayedRunnable;
    boolean isRestarting;
    private BroadcastReceiver networkStateReceiver;
    private BroadcastReceiver updateReceiver;
    private BroadcastReceiver adapterNotifyReceiver;
    private BroadcastReceiver browseByReceiver;
    private BroadcastReceiver continueListeningReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch needs RESULT_OK and non-null data; any other result for request 101 is
        // ignored.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            // A changed preference relaunches this activity with CLEAR_TOP, so the existing
            // instance is reused and reloads with the new settings.
            if (extras.getBoolean("my_preferences_is_changed")) {
                String lang = preferences.getSelectedLanguage();
                // The language is reported to analytics only when one is set; the relaunch happens
                // either way.
                if (!TextUtils.isEmpty(lang)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(AnalyticsKeys.AnalyticsKey2.LanguageSelected.toString(), lang);
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.BrowseBy.toString(), map);
                }
                Intent languageChangeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                languageChangeIntent.putExtra("activity_extra_media_content_type", MediaContentType.MUSIC);
                languageChangeIntent.putExtra("activity_extra_default_opened_tab_position", 1000001);
                languageChangeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(languageChangeIntent);
            }
        } else if (requestCode == 102) {
            try {
                // No dialog is shown while the activity is finishing, since it would have no live
                // window.
                if (!this.isFinishing()) {
                    CustomAlertDialog alertDailog = new CustomAlertDialog(HomeActivity.this);
                    // The dialog cannot be cancelled, so it closes only through its button.
                    alertDailog.setCancelable(false);
                    alertDailog.setTitle(AppUtils.localize(appContext, getResources().getString(R.string.on_boarding_title)));
                    alertDailog.setMessage(AppUtils.localize(appContext, getResources().getString(R.string.on_boarding_message)));
                    alertDailog.setNegativeButton(AppUtils.localize(appContext, getResources().getString(R.string.on_boarding_button_text)), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (HomeActivity.this.preferences.isOnBoardingPending())
                                HomeActivity.this.preferences.setOnBoardingComplete(false);

                        }
                    });
                    alertDailog.show();
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            String login_token = dataStore.getPreferences().getUserToken();
            Boolean is_Profile_Completed = dataStore.getPreferences().isProfileComplete();
            // Without a user token a centred toast is shown and the login id is not updated.
            if (!TextUtils.isEmpty(login_token)) {
                if (!is_Profile_Completed) {

                }
                String deviceId = AppUtils.getDeviceId(getApplicationContext());
                dataStore.setLoginId(this, deviceId);
            } else {
                Toast toast = AppUtils.makeToast(this, getResources().getString(R.string.before_upgrade_login), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("isChangeGenre")) {

            }

        } else if (requestCode != 1003) {
            if (requestCode == 1001) {
                if (getVideoView() != null) {
                    getVideoView().onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 3000 && resultCode == RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The recogniser returns its guesses ordered by confidence, so the first is used
                // as the query; an empty list does nothing.
                if (!results.isEmpty()) {
                    // An open video panel is minimised first so the search results are not hidden
                    // behind it.
                    if (videoView != null && videoView.isDraggablePanelOpen()) {
                        videoView.minimizeDragabblePanel();
                    }
                    String query = results.get(0);
                    Bundle arguments = new Bundle();
                    arguments.putString("fragment_argument_query", query);
                    arguments.putString("fragment_argument_type", "");
                    arguments.putString("fragment_argument_type_id", "0");
                    showSearchFragment(arguments, 0);
                }
            }
        }
    }


    @Override
    public void onAttachedToWindow() {
        Logger.logMessage("onAttachedToWindow HomeScreen");
        super.onAttachedToWindow();
    }

    @Override
    @TargetApi(16)
    public void onBackPressed() {
        AppUtils.clearPendingActions();
        try {
            // Back is handled in a fixed order: the first pager page returns to page 1, then the
            // one-shot handler, then drawers, the expanded player, the video panel, a visible
            // progress bar, and only then the fragment back stack or leaving the app.
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The handler runs at most once: it is cleared after use, so the next back press falls
            // through to the normal chain.
            if (backPressHandler != null) {
                backPressHandler.a();
                backPressHandler = null;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (leftDrawer != null && leftDrawer.isDrawerOpen(Gravity.START)) {
            leftDrawer.closeDrawers();
        } else if (rightDrawer != null && rightDrawer.isDrawerOpen(Gravity.END)) {
            rightDrawer.closeDrawers();
        } else if (playerBar != null && playerBar.isPlayerExpanded()) {
            if (!playerBar.isPlayerBusy()) {
                if (playerBar.isSecondaryViewOpen()) {
                    playerBar.closeSecondaryView();
                } else {
                    playerBar.collapsePlayer();
                    super.onBackPressed();
                    Intent drawerIntent = new Intent();
                    drawerIntent.setAction("playerdraweropen");
                    drawerIntent.putExtra("isDrawerOpen", false);
                    drawerToggle.syncState();
                }
            }
        } else if (videoView != null && videoView.isDraggablePanelOpen()) {
            if (videoView.isLandScapeModeOpen()) {
                exitLandscapeVideo();
            } else {
                videoView.minimizeDragabblePanel();
                onVideoMinimized();
            }
        } else {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            Logger.logInfo("count:*", "count**" + backStackCount);
            if (rightDrawer != null && rightDrawer.isDrawerOpen(Gravity.END)) {
                rightDrawer.closeDrawers();
            } else {
                try {
                    // A visible progress bar is hidden and consumes the back press; the empty
                    // catch lets back carry on normally if the view lookup throws.
                    if (findViewById(R.id.progressbar) != null
                            && findViewById(R.id.progressbar).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        return;
                    }
                } catch (Exception e) {
                }
                deepLinkOpened = false;
                // A back stack of one entry or fewer with no sub-screen open counts as the root
                // screen, so back leaves the app instead of popping a fragment.
                if (!isSubScreenOpen() && backStackCount <= 1) {
                    if (videoView != null && !videoView.isDraggableClosed()) {
                        videoView.closeDraggablePanal();
                    }
                    // With an active player session, back only asks the session to end and keeps
                    // the activity; a session already ending is left alone so it is not ended
                    // twice.
                    if (playerBar != null && playerBar.hasActiveSession()) {
                        if (!playerBar.isSessionEnding()) {
                            playerBar.endSession();
                        }
                    } else if (playerBar != null && !playerBar.isPlaying()) {
                        Logger.logDebug("HomeActivity",
                                "################# explicit stopping the service, Ahhhhhhhhhhhhhhhhhhh #################");
                        // The service is stopped before the playing flags are cleared, so the
                        // saved state matches a stopped player.
                        playerBar.stopPlayerService();
                        preferences.setMusicPlaying(false);
                        preferences.setRadioPlaying(false);
                        preferences.setLivePlaying(false);
                        preferences.setSessionActive(false);
                        if (dataManager != null) {
                            dataManager.destroy();
                        }
                        playerBar.onAppExit();
                        AudioCacheManager.stopCaching();
                        // A failure while releasing data resources is logged and does not stop the
                        // rest of the shutdown.
                        try {
                            DataManager.getInstance(getApplicationContext()).releaseResources();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        AudioCacheManager.release(this);
                        AppStateManager.getInstance(getBaseContext()).onAppClosed();
                        // Sends SIGQUIT (3) to this process
                        android.os.Process.sendSignal(android.os.Process.myPid(), 3);
                        try {
                            if (isServiceRunning() && playerSession != null) {
                                getPlayerManager().getSession().stop(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {
                        // Playback keeps running here; the app is only moved behind other tasks
                        // and marked as being in the background.
                        AppStateManager.getInstance(getBaseContext()).onAppMinimized(true, this);
                        if (playerBar != null) {
                            playerBar.onAppExit();
                        }
                        moveTaskToBack(true);
                        SessionTracker.onAppBackground();
                        AppUtils.setAppInBackground(true);
                    }
                } else if (currentFragment2 == null || !currentFragment2.handleBackPressed()) {
                    // Leaving search results also resets the search state, so the next search does
                    // not start from the old one.
                    if (currentFragment2 != null && currentFragment2 instanceof MainSearchResultsFragment) {
                        resetSearchState();
                    }
                    super.onBackPressed();
                }
            }
        }
    }

    private boolean awaitingQueueAdd;
    private CastEventTracker adHelper;
    Runnable pendingRunnable;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logMessage("onConfigurationChanged :::::::::::::::::::::: " + newConfig.orientation);
        // In landscape the player is resized only if it is not already in full landscape mode; in
        // portrait it is always resized.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (videoView != null) {
                if (!videoView.isLandScapeModeOpen()) {
                    videoView.updateVideoPlayerResize();
                }
            }
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {

            }
            if (videoView != null) {
                videoView.updateVideoPlayerResize();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection("HomeActivity.onCreate");
        }
        Logger.logWarning("Time Diff Test", "Time Diff Test2:" + AppUtils.elapsedTime());
        Logger.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup::::::::::::: " + this.getClass().getName());
        setupDrawers();
        Logger.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup::::::::::::: 21 " + this.getClass().getName());
        Logger.logMessage(System.currentTimeMillis() + " :::::::::::::SetContentView::::::::::::: " + "Start");
        // A failure in the parent onCreate is logged and setup continues.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Logger.logException(e);

        }
        // If the activity is already finishing, all setup is skipped and no fields are
        // initialised.
        if (!this.isFinishing()) {
            savedState = savedInstanceState;
        /* Initialize the Application Context and util */
            appContext = getApplicationContext();
            dataStore = DataManager.getInstance(appContext);

            Logger.logMessage("5 HomeTime:" + System.currentTimeMillis());

            preferences = dataStore.getPreferences();
            // After recreation the fragment manager has already restored the fragments, so the
            // existing home and for-you fragments are reused rather than created again.
            if (savedInstanceState != null) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                Logger.logInfo("Fragment_size", fragments.size() + "");
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof HomeScreenFragment) {
                        homeScreenFragment = (HomeScreenFragment) fragments.get(i);
                    } else if (fragments.get(i) instanceof ForYouFragment) {
                        forYouFragment = (ForYouFragment) fragments.get(i);
                    }
                }
            }
            broadcastManager = LocalBroadcastManager.getInstance(this);

            setContentView(R.layout.activity_home);
            setupCastPlayerBar();

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            viewPager = (ViewPager) findViewById(R.id.home_viewpager);
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Page 1 is the start page; page 0 is only reached by swiping, and back returns from
            // it to page 1.
            viewPager.setCurrentItem(1, true);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Page 0 starts the for-you refresh and every other page stops it, so the
                    // refresh runs only while that page is shown.
                    if (position == 0) {
                        CommonAnalytics.trackPageView(HomeActivity.this, "for you");
                        HomeActivity.this.selectFirstTab();
                        HomeActivity.this.startForYouRefresh();
                        HomeActivity.this.trackForYouView();
                    } else {
                        HomeActivity.this.stopForYouRefresh();
                        HomeActivity.this.onOtherTabSelected();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (GsonProvider.peekInstance() != null) {
            GsonProvider.peekInstance().reset();
        }

        try {
            // Pending callbacks are removed first so none runs on this activity after its fields
            // are cleared below.
            handler.removeCallbacks(delayedRunnable);
            delayedRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isServiceRunning()) {
                if (playerSession != null) {
                    // The player session is stopped on destroy unless skipPlayerStop is set; the
                    // flag is reset at the end so it applies to one destroy only.
                    if (!skipPlayerStop) {
                        getPlayerManager().getSession().stop(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("::::::::::::::::: onDestroy ::::::::::::;; home");
        AppUtils.releaseBackground((RelativeLayout) findViewById(R.id.homeScreenMain));
        // The static references are cleared so nothing keeps reaching this destroyed instance.
        isActive = false;
        instance = null;
        // An open video panel is closed before the video view is destroyed and dropped.
        if (videoView != null && !videoView.isDraggableClosed()) {
            videoView.closeDraggablePanal();
        }
        if (null != videoView) {
            videoView.onDestroy();
            videoView = null;
        }
        // Each receiver is unregistered in its own try block, so one that was never registered
        // cannot stop the others from being removed.
        try {
            if (cacheStateReceiver != null)
                unregisterReceiver(cacheStateReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        cacheStateReceiver = null;
        try {
            if (networkStateReceiver != null)
                unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        networkStateReceiver = null;
        try {
            if (playlistUpdateReceiver != null)
                unregisterReceiver(playlistUpdateReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        playlistUpdateReceiver = null;
        try {
            if (connectionReceiver != null)
                unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        connectionReceiver = null;
        try {
            if (restartReceiver != null)
                unregisterReceiver(restartReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        restartReceiver = null;
        try {
            if (logoutReceiver != null)
                unregisterReceiver(logoutReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        logoutReceiver = null;
        try {
            if (resumeReceiver != null)
                unregisterReceiver(resumeReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (browseByReceiver != null) {
                unregisterReceiver(browseByReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (continueListeningReceiver != null) {
                unregisterReceiver(continueListeningReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (adapterNotifyReceiver != null) {
                unregisterReceiver(adapterNotifyReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        releaseListeners();

        try {
            if (trackReloadReceiver != null) {
                unregisterReceiver(trackReloadReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        trackReloadReceiver = null;
        try {
            if (wifiReceiver != null)
                unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        resumeReceiver = null;
        hideMiniPlayerIfShown();
        if (playbackSession != null) {
            // The playback manager is released only while video or cast playback is active.
            if (isVideoPlaying() || isCastPlaying()) {
                try {
                    getPlaybackManager().release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Views, fragments and managers are dropped so the finished activity does not keep them
        // alive.
        bottomTabBar = null;
        mainFragment = null;
        dataStore = null;
        queueFragment = null;
        homeContentFragment = null;
        mediaListFragment = null;
        rightDrawer = null;
        contentFragment = null;
        secondaryFragment = null;
        playerBar = null;
        currentFragment = null;
        playbackSession = null;
        pendingMediaCallback = null;
        wifiReceiver = null;
        appContext = null;
        dataManager = null;
        currentFragment2 = null;
        skipPlayerStop = false;
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.logMessage("onDetachedFromWindow HomeScreen");
        super.onDetachedFromWindow();
    }

    @Override
    public void onFailure(int request_status, ApiClient.ErrorType errorType, String message) {
        try {
            // The empty catch keeps a missing progress bar from stopping the failure handling
            // below.
            findViewById(R.id.progressbar).setVisibility(View.GONE);
        } catch (Exception e) {
        }
        Logger.logInfo("HomeActivity", "Failed to load media content " + message);
        if (request_status == 200015
                || request_status == 200063
                || request_status == 200064) {
            Logger.logWarning("HomeActivity", "Failed loading media details");
            // Only the first of these three codes clears the pending track and the queue-add flag;
            // the second only shows its message when one is non-empty.
            if (request_status == 200015) {
                playerBar.pendingTrack = null;
                awaitingQueueAdd = false;
            } else if (request_status == 200063
                    && !TextUtils.isEmpty(message)) {
                Toast toast = AppUtils.makeToast(this, message,
                        Toast.LENGTH_SHORT);
                toast.show();
            }
            showMiniPlayer(new ActivityCallback() {
            });
        }
        if (request_status == 200019) {
            try {
                isRestarting = true;
                showMiniPlayerIfShown(promoUnit2);
            } catch (Exception e) {
            }
        }
        // Integer.valueOf makes this remove the matching code by value; a plain int would remove
        // by list index instead.
        failedCodes.remove(Integer.valueOf(request_status));
        // The home screen is restarted only when no load is in progress, so a failure arriving
        // mid-load does not restart it.
        if (!isLoading) {
            restartHome();
        }
    }




}
