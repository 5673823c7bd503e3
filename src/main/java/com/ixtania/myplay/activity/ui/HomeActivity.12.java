package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Trace;
import android.support.v4.app.n;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import com.ixtania.myplay.activity.core.CacheCallbacks;
import com.ixtania.myplay.activity.ui.fragments.SearchItemListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.config.AppPreferences;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.player.AudioFocusManager;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.ContinueListeningFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.data.AdListener;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsParam;
import com.ixtania.myplay.activity.util.AnalyticsKeys.PlayerSection;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen that hosts the bottom tab bar (music, search, download, profile drawer) and swaps
 * tab fragments into home_browse_by_fragmant_container.
 */
public class HomeActivity extends MainActivity implements SearchItemListener, AdManager.ResponseListener,
        AdListener, ContentClickListener, MediaItemOptionListener,
        ContinueListeningFragment.ContinueListeningActionListener, BaseFragment2.FragmentListener,
        ConnectivityCallbacks.ConnectivityListener {
    /**
     * Static handle to the latest instance; initializeHome overwrites it each time it runs.
     */
    public static HomeActivity instance = null;
    public int selectedIndex;
    public static boolean deepLinkOpened;
    public MediaItem currentItem2;
    public Video currentVideo;
    public BaseFragment2 currentFragment2;
    public static com.github.a.a.a_2 imageLoader;
    @SuppressLint("InlinedApi")
    private static final int LAYOUT_FLAGS = Build.VERSION.SDK_INT < 9 ? 1 : 7;
    private boolean castButtonTouched;
    private int currentTabId;
    private AppPreferences preferences;
    private boolean isFirstLaunch;
    ViewPager viewPager;
    private AdManager adManager;
    private CacheStore dataManager2;
    private MyMusicFragment contentFragment;
    private boolean isLoading;
    float castButtonCenterY;
    public static DisplayMetrics displayMetrics;
    private int openedTabPosition;
    private boolean fromAlert;
    private boolean alertHandled;
    private boolean adPending;
    private android.support.v4.content.c_2 broadcastManager;
    private PlayerBarFragment playerBar;
    private MediaContentType contentType;
    private RadialButtonLayout radialButtonLayout;
    private boolean hasPendingUpdate;
    private boolean dataLoaded;
    private boolean contentChanged;
    private boolean hasPendingSync;
    private BroadcastReceiver registeredReceiver;
    private HomeBottomTabBar bottomTabBar;
    private View overlayView;
    private ResumeReceiver resumeReceiver;
    private final Handler handler;
    Runnable pendingRunnable;
    Runnable longPressRunnable;
    private int lastTabId;
    private int lastSubTabId;
    private Bundle savedState;
    private boolean isCastActive;
    private List<ContinueListeningItem> cachedContinueItems;
    private String subSectionDescription;
    private Context appContext;

    private VideoActivityView videoView;


    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    public interface HomeCallback {
        void onShow();

        void onHide();
    }

    /**
     * Only raises hasPendingUpdate; initializeHome registers it for the ualink action, and only
     * when it is not already registered.
     */
    private class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            hasPendingUpdate = true;
        }
    }

    /**
     * Same shutdown as the finish_app extra in initializeHome: queue updates stop and the login,
     * sync and restore flags are cleared before the screen closes.
     */
    private class FinishAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            playerBar.stopQueueUpdates();
            preferences.setLoginRequired(false);
            preferences.setSyncRequired(false);
            preferences.setPlayerRestored(false);
            HomeActivity.super.onBackPressed();
            finish();
            releaseResources();
        }
    }

    /**
     * Clears all six section caches and reloads tracks, then relaunches this activity with
     * CLEAR_TOP and finish_restart, so initializeHome takes the restartWithSkipAd branch instead
     * of building the home screen again.
     */
    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            preferences.setHomeCache(null);
            preferences.setMusicCache(null);
            preferences.setVideoCache(null);
            preferences.setRadioCache(null);
            preferences.setDiscoverCache(null);
            preferences.setPlaylistCache(null);
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.putExtra("finish_restart", true);
            startActivity(restartIntent);
            releaseResources();
        }
    }

    /**
     * Only the two playlist actions refresh the home fragments; other actions are only logged. A
     * null fragment list is skipped.
     */
    private class CacheStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logTagged("========================= cachestateupdatereceived ========"
                    + intent.getAction());
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> fragments = getHomeFragments();
                if (fragments != null) {
                    for (HomeContentFragment fragment : fragments) {
                        fragment.refreshData();
                    }
                }
            }
        }
    }

    /**
     * The launch extras are checked in a fixed order (finish_all, finish_restart, finish_app), and
     * only the first one set is honoured. Full view setup runs only when none of them is set.
     */
    public void initializeHome() {
        int flags = 6 << 0;
        setupCastPlayerBar();
        AppUtils.setupStatusBar(this);
        loadThemeBackground();
        dataManager2 = new CacheStore(this);
        initNavigation();
        setupHomeContent();

        Logger.logTagged("Track HomeActivity onCreate");
        Logger.logTagged("1 HomeTime:" + String.valueOf(System.currentTimeMillis()));
        HomeActivity.this.instance = null;
        HomeActivity.this.instance = this;
        Bundle extras = getIntent().getExtras();

        // fromAlert keeps its prior value unless the extra is present.
        if (extras != null && extras.containsKey("from_alert")) {
            fromAlert = extras.getBoolean("from_alert");
        }

        alertHandled = fromAlert;

        if (this.getIntent().getBooleanExtra("finish_all", false)) {
            super.finish();
        } else if (this.getIntent().getBooleanExtra("finish_restart", false)) {
            restartWithSkipAd();
        } else if (this.getIntent().getBooleanExtra("finish_app", false)) {
            playerBar.stopQueueUpdates();
            preferences.setLoginRequired(false);
            preferences.setSyncRequired(false);
            preferences.setPlayerRestored(false);
            super.onBackPressed();
            finish();
        } else {

            Logger.logTagged("2 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            android.support.v4.app.i.a(false);

            Logger.logTagged("3 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // initialize views.
            initHomeViews();
            Logger.logTagged("4 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // initialize display metrics.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Logger.logTagged("6 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // skip_ad is read when the posted task runs, not when it is posted.
            CacheCallbacks.getInstance().postAd(new Runnable() {
                @Override
                public void run() {
                    if (!getIntent().getBooleanExtra("skip_ad", false))
                        preferences.showAdIfNeeded();
                }
            });

            Logger.logTagged("7 HomeTime:" + String.valueOf(System.currentTimeMillis()));


            Logger.logTagged("8 HomeTime:" + String.valueOf(System.currentTimeMillis()));

            // The feature switch is a string resource; Boolean.parseBoolean treats anything but
            // "true" (any case) as off.
            if (Boolean.parseBoolean(appContext.getResources().getString(R.string.rate_app_on_off))) {
                rateAppHelper.showIfEligible(true);
            }

            Logger.logTagged("9 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // initialize player bar.
            playerBar = createPlayerBarFragment();

            Logger.logTagged("10 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            Logger.logWarning("AudioFocusHelper", "AudioFocusManager Instance"
                    + (AudioFocusManager.getInstance() != null));

            overlayView = findViewById(R.id.toolbar_shadow);

            // A failed lookup leaves bottomTabBar null, and the tab listener setup below is then
            // skipped.
            try {
                bottomTabBar = (HomeBottomTabBar) viewFinder.findView(R.id.home_bottom_tab_bar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (preferences.isNightMode()) {
                // ColorStateList uses the first row whose states match, so the row order decides
                // the color; each row pairs with the color at the same index.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                };
                int[] colors = new int[]{getResources().getColor(R.color.white),
                        getResources().getColor(R.color.home_bottom_tab_color_gray),
                        getResources().getColor(R.color.home_bottom_tab_color_gray),
                        getResources().getColor(R.color.white)
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                bottomTabBar.setItemIconTintList(colorStateList);
                bottomTabBar.setItemTextColor(colorStateList);
            }
            if (bottomTabBar != null) {
                bottomTabBar.setOnTabChangeListener(new HomeBottomTabBar.OnTabChangeListener() {

                    @Override
                    public void onTabSelected(int id) {
                        // Each selection hides the status bar and resets subSectionDescription to
                        // its default before the tab sets its own.
                        Logger.logTagged("showNoDataDialog ::::::::::::::::: onTabSelected " + id);
                        AppUtils.setStatusBarVisible(false);
                        String eventName = null;
                        subSectionDescription = "No sub section description";
                        switch (id) {
                            case R.id.home_bottom_tab_music:
                                currentTabId = R.id.home_bottom_tab_music;
                                contentType = MediaContentType.MUSIC;
                                setBackStackTabSelected(false, true);
                                setBottomBarEnabled(false);
                                if (contentType == MediaContentType.VIDEO) {
                                    try {
                                        eventName = AnalyticsEvent.VideoSection.toString();
                                    } catch (Exception e) {
                                    }

                                } else {
                                    try {
                                        subSectionDescription = PlayerSection.MusicNew.toString();
                                        eventName = AnalyticsEvent.MusicSection.toString();
                                    } catch (Exception e) {
                                    }

                                }
                                if (drawerLayout != null) {
                                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                        drawerLayout.closeDrawers();
                                    }
                                }

                                resetTabContent();


                                HomeContentFragment fragment = new HomeContentFragment();
                                fragment.appendToQueue(cachedContinueItems);
                                fragment.setListener(HomeActivity.this);

                                // begins a fragment transaction
                                n ft = getSupportFragmentManager().a();

                                // On the first launch the music fragment is added without a back
                                // stack entry and without a page view. Every later selection
                                // records a tab_music entry and tracks music_home.
                                if (isFirstLaunch) {
                                    ft.a(R.id.home_browse_by_fragmant_container, fragment, "tab_music");
                                    isFirstLaunch = false;
                                } else {
                                    CommonAnalytics.trackPageView(HomeActivity.this, "music_home");
                                    ft.a(R.id.home_browse_by_fragmant_container, fragment, "tab_music");
                                    // adds the transaction to the back stack
                                    ft.a("tab_music");
                                }

                                ft.e();
                                applyPromoUnitToTabs();
                                selectBottomTab(R.id.home_bottom_tab_music);
                                resetHomeScreen();
                                refreshMusicTab();

                                // The ad shows only when the music tab state is 2 and the tab
                                // reports ready.
                                if (preferences.getMusicTabState() == 2
                                        && preferences.isMusicTabReady())
                                    preferences.showAdIfNeeded();

                                String tabName = MediaCategoryType.NEW.toString();
                                Map<String, String> eventMap2 = new HashMap<String, String>();
                                Logger.logWarning("HomeActivity", "TabSelected: " + tabName);
                                eventMap2.put(AnalyticsParam.TabSelected.toString(), tabName);
                                // eventName stays null if building the name threw above.
                                AnalyticsTracker.logEventData(eventName, eventMap2);

                                handleHomeMoreIntent();
                                syncTabState();

                                break;
                            // Unlike music, search neither changes contentType nor closes the
                            // drawer.
                            case R.id.home_bottom_tab_search:
                                currentTabId = R.id.home_bottom_tab_search;
                                setBackStackTabSelected(false, true);
                                resetTabContent();
                                setBottomBarEnabled(false);
                                CommonAnalytics.trackPageView(HomeActivity.this, "search");
                                showSearchTab(false, false);
                                selectBottomTab(R.id.home_bottom_tab_search);
                                break;
                            // openedTabPosition is updated only by this tab, and initializeHome
                            // passes it to selectHomeSection.
                            case R.id.home_bottom_tab_download:
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Offline.toString(), AnalyticsKeys.AnalyticsAction.open.toString(), "", 0);
                                currentTabId = R.id.home_bottom_tab_download;
                                setBackStackTabSelected(false, true);
                                resetTabContent();
                                contentFragment = new MyMusicFragment();
                                openedTabPosition = R.id.home_bottom_tab_download;
                                n ft2 = getSupportFragmentManager().a();
                                ft2.a(R.id.home_browse_by_fragmant_container, contentFragment, "tab_download");
                                ft2.a("tab_download");
                                ft2.e();
                                selectBottomTab(R.id.home_bottom_tab_download);
                                CommonAnalytics.trackPageView(HomeActivity.this, "my music");
                                if (preferences.isOfflineEnabled()) {
                                }
                                syncTabState();
                                break;
                            // The profile tab only toggles the end drawer. currentTabId and the
                            // fragment container stay as they were.
                            case R.id.home_bottom_tab_profile:
                                if (drawerLayout != null) {
                                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                        drawerLayout.closeDrawers();
                                    } else {
                                        CommonAnalytics.trackPageView(HomeActivity.this, "profile");
                                        drawerLayout.openDrawer(Gravity.END);
                                    }
                                }
                                break;
                        }
                    }

                    @Override
                    public void onTabReselected(int id) {
                        if (id == R.id.home_bottom_tab_music) {
                            try {
                                if (getSupportFragmentManager().e() > 1) {
                                    // name of the top back stack entry
                                    String tag = getSupportFragmentManager().b(getSupportFragmentManager().e() - 1).j();
                                    Logger.logWarning("HomeActivity", "back stack name " + tag);
                                    if (!(getSupportFragmentManager().a(tag) instanceof HomeContentFragment)) {
                                        // Music reopens through openMusicTab and resetHomeScreen
                                        // instead of onTabSelected.
                                        openMusicTab();
                                        resetHomeScreen();
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        } else if (id == R.id.home_bottom_tab_search) {
                            try {
                                if (getSupportFragmentManager().e() > 1) {
                                    String tag = getSupportFragmentManager().b(getSupportFragmentManager().e() - 1).j();
                                    Logger.logWarning("HomeActivity", "back stack name " + tag);
                                    if (!(getSupportFragmentManager().a(tag) instanceof SearchFragment)) {
                                        onTabSelected(R.id.home_bottom_tab_search);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        } else if (id == R.id.home_bottom_tab_download) {
                            try {
                                if (getSupportFragmentManager().e() > 1) {
                                    String tag = getSupportFragmentManager().b(getSupportFragmentManager().e() - 1).j();
                                    Logger.logWarning("HomeActivity", "back stack name " + tag);
                                    if (!(getSupportFragmentManager().a(tag) instanceof MyMusicFragment)) {
                                        onTabSelected(R.id.home_bottom_tab_download);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        } else if (id == R.id.home_bottom_tab_profile) {
                            if (drawerLayout != null) {
                                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                    drawerLayout.closeDrawers();
                                } else {
                                    drawerLayout.openDrawer(Gravity.END);
                                }
                            }
                        }
                        else {
                            resetTabContent();
                            ScreenTracker.trackCurrentScreen();

                        }
                    }

                });
            }

            Logger.logTagged("14 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // The launch intent is routed through onNewIntent only when no deep link was opened,
            // and dataLoaded is set only in that case.
            if (!deepLinkOpened) {
                onNewIntent(getIntent());
                dataLoaded = true;
            }

            Logger.logTagged("15 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // pendingRunnable runs 3 seconds after setup.
            handler.postDelayed(pendingRunnable, 3000);

            Logger.logTagged("16 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // The null check keeps the receiver from being registered twice on the same instance.
            if (resumeReceiver == null) {
                resumeReceiver = new ResumeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.ixtania.myplay.activity.intent.action.ualink");
                registerReceiver(resumeReceiver, filter);
            }
            Logger.logTagged("Track HomeActivity onCreate finish");

            preferences.setFirstRunDone(false);
            preferences.setSplashShown(true);
            preferences.setHomeReady(true);
            registerReceivers();
            setLaunchState(true);

            // Only users who are not logged in get this listener.
            if (!preferences.isLoggedInUser()) {
                notificationRegistrar.registerListener((SearchItemListener) this);

            }

            String deviceToken = preferences.getPushToken();

            // The session is refreshed before the guest check. Device registration needs a
            // non-guest user and a non-empty push token.
            preferences.refreshSession();
            if (!preferences.isGuestUser() && !TextUtils.isEmpty(deviceToken)) {
                hasPendingSync = preferences.isSyncPending();
                String deviceID = AppUtils.getDeviceId(getApplicationContext());

                notificationRegistrar.registerDevice(this, deviceID);
            }

            selectHomeSection(openedTabPosition);

            // The back stack listener is added after the first tab selection, so
            // handleBackStackChange sees only later changes.
            getSupportFragmentManager().a(
                    new android.support.v4.app.i.c_2() {
                        @Override
                        public void a() {
                            Logger.logTagged(" ::::::::::::::::::: addOnBackStackChangedListener");
                            handleBackStackChange(false);
                        }
                    });
            setCastCurrentIndex();

            if (AppUtils.shouldShowLoginPrompt()) {
                // The delayed UI tasks catch their own exceptions, so a failure after a delay does
                // not crash the screen. The login prompt runs after 2 seconds and the tab state
                // check after 4.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showMiLoginDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkTabState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 4000);

            // When state was saved, every back stack entry above the first is popped from the top
            // down by its id with flag 1. For example, a count of 4 pops the entries at indices 3,
            // 2 and 1 and keeps index 0. The saved tabs are then rebuilt.
            if (savedState != null) {
                try {
                    int backCount = getSupportFragmentManager().e();
                    final int count = backCount;
                    // pops the back stack entries above the first one
                    for (int i = backCount; i > 1; i--) {
                        Logger.logInfo("backCount", count + "");
                        int id = getSupportFragmentManager().b(i - 1).a();
                        getSupportFragmentManager().b(id, 1);
                    }
                    clearBackStackTabs();
                    restoreSavedTabs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshMiniPlayer();


            adManager = AdManager.getInstance((Context) this);

            videoView = new VideoActivityView();
            try {
                videoView.initialize(this, viewFinder.findView(R.id.rlVideoViewMain));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // android.os.Trace exists only from API 18, so the call is guarded.
            if (Build.VERSION.SDK_INT >= 18) {
                Trace.endSection();
            }
            Logger.logWarning("Time Diff Test", "End Time ::::::::::::::::" + AppUtils.getTimestamp());

            setupStickyBanner();
        }
    }
}
