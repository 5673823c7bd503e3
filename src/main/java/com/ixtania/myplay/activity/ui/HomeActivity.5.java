package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import com.ixtania.myplay.activity.data.AdLoader;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuItem;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.ResponseListener;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MenuFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.vvproduction.jiosaavn.R;
import java.util.List;

/**
 * The home screen. It handles push and deep-link launches in handleLaunchIntent and reacts to
 * logout, restart and playlist-update broadcasts.
 */
public class HomeActivity extends MainActivity implements ResponseListener, AdLoader.AdListener, ContentClickListener,
        MediaItemOptionListener, ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener,
        BaseFragment2.FragmentListener, ConnectivityCallbacks.ConnectivityListener {

    /**
     * Static, so it outlives a single activity instance. While it is true, handleLaunchIntent
     * opens no further deep link.
     */
    public static boolean deepLinkOpened;
    private HomeActivity.ResumeReceiver resumeReceiver;
    private HomeBottomTabBar bottomTabBar;
    private CacheStore cacheStore;
    private Fragment currentFragment;
    public int currentPosition;
    public BaseFragment2 currentFragment2;
    public Object currentItemHolder;
    public static com.github.a.a.a_2 imageLoader;
    public static HomeActivity instance = null;
    private PromoUnit promoUnit2;
    public Video currentVideo;
    public MediaItem currentItem2;
    public int backStackCount;
    public int selectedIndex;
    private MediaContentType contentType;
    public boolean playRequested;
    private boolean alertHandled;
    ViewPager viewPager;
    private static boolean isActive;
    private boolean isBackStackReset;
    private boolean isTabRestored;
    private boolean isDataLoaded;
    private int openedTabPosition;
    private final Handler handler;
    Runnable longPressRunnable;
    Runnable pendingRunnable;
    private boolean isCastActive;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD, WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    private AppPreferences appPreferences;

    public interface HomeCallback {

        public void onActionStarted();

        public void onActionFinished();
    }

    private class ResumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets the flag; nothing is reloaded here.
            isContentLoaded = true;
        }
    }

    /**
     * On logout, stops playback, clears the session flags and closes this activity.
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback is stopped before the login, session and subscription flags are cleared.
            playerController.stopPlayback();

            appPreferences.setUserLoggedIn(false);
            appPreferences.setSessionActive(false);
            appPreferences.setSubscriptionActive(false);

            // Calls MainActivity's onBackPressed directly, bypassing any override in HomeActivity.
            // finish() then closes this activity even if that call did not.
            HomeActivity.super.onBackPressed();
            finish();

            releaseResources();
        }
    }

    /**
     * On restart, clears the cached listings, reloads track data and relaunches HomeActivity on
     * top of the task.
     */
    private class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // All six caches are cleared, so the relaunched activity finds none of them.
            appPreferences.setHomeCache(null);
            appPreferences.setVideoCache(null);
            appPreferences.setRadioCache(null);
            appPreferences.setLatestCache(null);
            appPreferences.setFeaturedCache(null);
            appPreferences.setPlaylistCache(null);

            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));

            Intent mIntent = new Intent(HomeActivity.this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomeActivity in
            // the task. The "finish_restart" extra marks this launch as a restart.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("finish_restart", true);
            startActivity(mIntent);

            // Resources are released after the relaunch intent has been sent.
            releaseResources();
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.ixtania.myplay.activity.util.Logger.logMessage(
                    "========================= cachestateupdatereceived ========" + intent.getAction());
            // Only these two actions trigger a refresh. Any other action is logged and ignored.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> lstPlaylistFrag = getPlaylistFragments();
                // A null list means there is nothing to refresh. Every playlist fragment returned
                // is refreshed.
                if (lstPlaylistFrag != null)
                    for (HomeContentFragment playlistFrag : lstPlaylistFrag) {
                        playlistFrag.refreshList();
                    }
            }
        }
    }

    /**
     * Routes a launch that came from an alert to the screen named by its boolean or string extras.
     * Each handled extra is removed so the same intent does not open it twice.
     */
    private void handleLaunchIntent() {
        // A new Handler binds to the calling thread's looper, so the whole body runs 500 ms later
        // on that thread. It is not the `handler` field, so removing callbacks from `handler` does
        // not cancel it. Nested 200 ms tasks therefore run about 700 ms after this call, and the
        // 400 ms ones about 900 ms after.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int backCount = getSupportFragmentManager().e();
                    if (getIntent().getBooleanExtra("from_alert", false)) {
                        // The loop counts down from backCount and stops above 1. For a backCount
                        // of 4 it passes 3, 2 and 1 to b, and never passes 0. Each pass has its
                        // own try, so one failing entry does not stop the remaining ones.
                        for (int index = backCount; index > 1; --index) {
                            com.ixtania.myplay.activity.util.Logger.logInfo("backCount", backCount + "");
                            try {
                                int id = getSupportFragmentManager().b(index - 1).a();
                                // flag 1 pops the entry with this id as well
                                getSupportFragmentManager().b(id, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only the first matching extra in this else-if chain is handled per launch,
                    // so branch order decides priority when several extras are present. Once
                    // deepLinkOpened is true, the whole chain is skipped. Because the flag is
                    // static, it is shared by every HomeActivity instance in the process.
                    if (!deepLinkOpened && getIntent().getBooleanExtra("from_alert", false)) {
                        if (getIntent().getBooleanExtra("rate", false)) {
                            rateDialog.show(HomeActivity.this);
                            deepLinkOpened = true;
                            getIntent().removeExtra("rate");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("faq", false)) {
                            Intent intent = new Intent(getApplicationContext(), HelpAndFAQActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("faq");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("container1", false)
                                || getIntent().getBooleanExtra("container2", false)) {
                            Intent intent = new Intent(getApplicationContext(), WebviewNativeActivity.class);
                            intent.putExtra("is_inapp", false);
                            intent.putExtra("title_menu", "Melodia");
                            // weburl is forwarded as-is, so it may be null if the extra is
                            // missing.
                            intent.putExtra("url", getIntent().getStringExtra("weburl"));
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("container1");
                            getIntent().removeExtra("container2");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("feedback", false)) {
                            Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("feedback");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("about", false)) {
                            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("about");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("Promo_Code", false)) {
                            Intent intent = new Intent(getApplicationContext(), PromoCodeActivity.class);
                            intent.putExtra("coupon_code",
                                    getIntent().getExtras().getString("coupon_code", ""));
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("Promo_Code");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("invite", false)) {
                            // Only marks the link as handled and consumes the extra; no screen is
                            // opened.
                            deepLinkOpened = true;
                            getIntent().removeExtra("invite");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("rewards", false)) {
                            Intent intent = new Intent(getApplicationContext(), RedeemActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("rewards");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_profile", false)) {
                            selectHomePage();
                            refreshProfile(false);
                            deepLinkOpened = true;
                            getIntent().removeExtra("my_profile");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_stream", false)) {
                            deepLinkOpened = true;
                            getIntent().removeExtra("my_stream");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("login", false)) {
                            selectHomePage();
                            // The login screen opens only for a logged-out user. Either way the
                            // extra is consumed.
                            if (!appPreferences.isUserLoggedIn()) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.putExtra("login_source", "Notification");
                                intent.putExtra("argument_home_activity", "home_activity");
                                intent.putExtra("flurry_source",
                                        AnalyticsKeys.FlurrySection.Home.toString());
                                intent.putExtra("activity_extra_openned_from_push", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // The result comes back to this activity with request code 1002.
                                startActivityForResult(intent, 1002);
                            }
                            deepLinkOpened = true;
                            getIntent().removeExtra("login");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_collection", false)) {
                            deepLinkOpened = true;
                            getIntent().removeExtra("my_collection");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_favourites", false)) {
                            selectHomePage();
                            showFavorites();
                            deepLinkOpened = true;
                            getIntent().removeExtra("my_favourites");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_playlists", false)) {
                            selectHomePage();
                            openedTabPosition = R.id.home_bottom_tab_download;
                            bottomTabBar.selectTab(openedTabPosition, false);
                            // deepLinkOpened and the extra are only updated inside this delayed
                            // task. For those 200 ms the extra is still present and the flag is
                            // still false.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The default is ALL_TAB. A missing, empty or unrecognised
                                    // content_type keeps it.
                                    int selectedTabPos = PlaylistsFragment.ALL_TAB;
                                    if (getIntent().getExtras().containsKey("content_type")) {
                                        String contentType = getIntent().getExtras().getString(
                                                "content_type");
                                        if (!TextUtils.isEmpty(contentType)) {
                                            if (contentType.equals("all")) {
                                                selectedTabPos = PlaylistsFragment.ALL_TAB;
                                            }
                                            else if (contentType.equals("byme")) {
                                                selectedTabPos = PlaylistsFragment.BY_ME_TAB;
                                            }
                                            else if (contentType.equals("favorite")) {
                                                selectedTabPos = PlaylistsFragment.FAVORITES_TAB;
                                            }
                                            else if (contentType.equals("download")) {
                                                selectedTabPos = PlaylistsFragment.DOWNLOADS_TAB;
                                            }
                                        }
                                    }
                                    openPlaylistFragment(selectedTabPos);
                                    deepLinkOpened = true;
                                    getIntent().removeExtra("my_playlists");
                                    alertHandled = false;
                                }
                            }, 200);
                        }
                        else if (getIntent().getBooleanExtra("audio_latest", false)) {
                            selectHomePage();
                            openedTabPosition = R.id.home_bottom_tab_music;
                            deepLinkOpened = true;
                            getIntent().removeExtra("audio_latest");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("discover", false)) {
                            // handleDeepLinkDelayed runs only when data is already loaded. The
                            // extra is removed either way.
                            if (!deepLinkOpened) {
                                if (isDataLoaded) {
                                    handleDeepLinkDelayed();
                                }
                                deepLinkOpened = true;
                                getIntent().removeExtra("discover");
                                alertHandled = false;
                            }
                        }
                        else if (getIntent().getBooleanExtra("discover_hash", false)) {
                            if (!deepLinkOpened) {
                                if (isDataLoaded) {
                                    handleDeepLinkDelayed();
                                }
                                deepLinkOpened = true;
                                getIntent().removeExtra("discover_hash");
                                alertHandled = false;
                            }
                        }
                        else if (getIntent().getBooleanExtra("live_radio", false)
                                || getIntent().getStringExtra("radio_id") != null
                                || getIntent().getStringExtra("mood_id") != null
                                || getIntent().getStringExtra("era_id") != null) {
                            selectHomePage();
                            // No extra is removed in this branch, so radio_id, mood_id, era_id and
                            // live_radio stay on the intent.
                            if (!deepLinkOpened) {
                                if (isDataLoaded) {
                                    handleDeepLinkDelayed();
                                }
                                openedTabPosition = R.id.home_bottom_tab_radio;
                                selectBottomTab(openedTabPosition);
                                deepLinkOpened = true;
                                alertHandled = false;
                            }
                        }
                        else if (getIntent().getStringExtra("artist_id") != null
                                || getIntent().getBooleanExtra("top_celebs", false)
                                || getIntent().getStringExtra("Station_ID") != null ) {
                            selectHomePage();
                            openedTabPosition = R.id.home_bottom_tab_radio;
                            selectBottomTab(openedTabPosition);
                            deepLinkOpened = true;
                            // If parsing fails, or only top_celebs is present, the item keeps id 0
                            // with ARTIST_OLD.
                            long mediaId = 0;
                            MediaType mediaType = MediaType.ARTIST_OLD;
                            // artist_id takes precedence over Station_ID when both are present.
                            // Each one maps to a different MediaType.
                            if (getIntent().getStringExtra("artist_id") != null) {

                                try {
                                    mediaId = Long.parseLong(getIntent().getStringExtra("artist_id"));
                                    mediaType = MediaType.ARTIST_OLD;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            else if (getIntent().getStringExtra("Station_ID") != null) {

                                try {
                                    mediaId = Long.parseLong(getIntent().getStringExtra("Station_ID"));
                                    mediaType = MediaType.ARTIST;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Only the id, type and screen source are meaningful. The text fields
                            // are empty and the numeric fields are 0.
                            MediaItem item = new MediaItem(mediaId, "", "", "", "", "",
                                    mediaType.toString(), 0, 0,
                                    AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                            item.setMediaContentType(MediaContentType.RADIO);
                            openArtistDetail(item);
                            // All three triggering extras are removed, whichever one matched.
                            getIntent().removeExtra("top_celebs");
                            getIntent().removeExtra("artist_id");
                            getIntent().removeExtra("Station_ID");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("download_songs", false)
                                || getIntent().getBooleanExtra("download_videos", false)
                                || getIntent().getBooleanExtra("download_playlist", false)
                                || getIntent().getBooleanExtra("download_album", false)) {
                            selectHomePage();
                            if (!deepLinkOpened) {
                                openedTabPosition = R.id.home_bottom_tab_download;
                                bottomTabBar.selectTab(openedTabPosition, false);
                                // The extras are removed only when the 200 ms task runs, not when
                                // this branch is entered.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showOfflineFragment();
                                        deepLinkOpened = true;
                                        alertHandled = false;
                                        getIntent().removeExtra("download_songs");
                                        getIntent().removeExtra("download_videos");
                                        getIntent().removeExtra("download_playlist");
                                        getIntent().removeExtra("download_album");
                                    }
                                }, 200);
                            }
                        }
                        else if (getIntent().getBooleanExtra("download_ondevice", false)) {
                            selectHomePage();
                            if (!deepLinkOpened) {
                                openedTabPosition = R.id.home_bottom_tab_download;
                                bottomTabBar.selectTab(openedTabPosition, false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showOfflineMusicOrRequestPermission();
                                        deepLinkOpened = true;
                                        alertHandled = false;
                                        getIntent().removeExtra("download_ondevice");
                                    }
                                }, 200);
                            }
                        }
                        else if (getIntent().getBooleanExtra("home_more", false)) {
                            selectHomePage();
                            // When the music tab is already selected, the link is handled
                            // immediately. Otherwise the tab is switched and the delayed handler
                            // is used only if data is loaded.
                            if (bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_music) {
                                handleHomeMoreIntent();
                            }
                            else {
                                if (!deepLinkOpened) {
                                    if (isDataLoaded) {
                                        handleDeepLinkDelayed();
                                    }
                                    openedTabPosition = R.id.home_bottom_tab_music;
                                    selectBottomTab(openedTabPosition);
                                    deepLinkOpened = true;
                                    alertHandled = false;
                                }
                            }
                        }
                        else if (getIntent().getBooleanExtra("video_more", false)) {
                            selectHomePage();
                            // Same split as the music branch, but for the video tab.
                            if (bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_video) {
                                handleVideoMoreIntent();
                            }
                            else {
                                if (!deepLinkOpened) {
                                    if (isDataLoaded) {
                                        handleDeepLinkDelayed();
                                    }
                                    openedTabPosition = R.id.home_bottom_tab_video;
                                    selectBottomTab(openedTabPosition);
                                    deepLinkOpened = true;
                                    alertHandled = false;
                                }
                            }
                        }
                        else if (getIntent().getBooleanExtra("settings", false)) {
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("settings");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("app_tour", false)) {
                            deepLinkOpened = true;
                            getIntent().removeExtra("app_tour");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("search", false)
                                || getIntent().getBooleanExtra("song_catcher", false)) {
                            selectHomePage();
                            if (isDataLoaded) {
                                handleDeepLinkDelayed();
                            }
                            updateNavigation(false, false);
                            deepLinkOpened = true;
                            getIntent().removeExtra("search");
                            getIntent().removeExtra("song_catcher");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("show_languages", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("show_languages", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("show_languages");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("show_membership", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("show_membership", true);
                            intent.putExtra("deeplink", true);
                            intent.putExtra("weburl", getIntent().getStringExtra("weburl"));
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("show_membership");
                            getIntent().removeExtra("weburl");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("audio_download_quality", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("audio_download_quality", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("audio_download_quality");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("lang_selection", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("lang_selection", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("lang_selection");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("video_download_quality", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("video_download_quality", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("video_download_quality");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("download_setting", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("download_setting", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("download_setting");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("audio_quality", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("isAudioSetting", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("audio_quality");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("video_latest", false)) {
                            selectHomePage();
                            if (!deepLinkOpened) {
                                if (isDataLoaded) {
                                    handleDeepLinkDelayed();
                                }
                                openedTabPosition = R.id.home_bottom_tab_video;
                                selectBottomTab(openedTabPosition);
                                deepLinkOpened = true;
                                getIntent().removeExtra("video_latest");
                            }
                        }
                        else if (getIntent().getBooleanExtra("audio_featured", false)) {
                            // nothing to open for featured audio
                        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("Subscription_Plans"))) {
                            selectHomePage();
                            String pendingSubscriptionPlan = getIntent().getStringExtra("Subscription_Plans");
                            com.ixtania.myplay.activity.util.Logger.logMessage(pendingSubscriptionPlan + " key ::::::::::::::::::::::: "+pendingSubscriptionPlan);
                            try {
                                CacheStore cache = new CacheStore(HomeActivity.this);
                                String sMenuCacheData = cache.getLeftMenuCache();
                                LeftMenuResponse cachedData = GsonProvider
                                        .getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                                        .fromJson(sMenuCacheData, LeftMenuResponse.class);

                                // A null cache or a failed parse leaves the loop unrun. In that
                                // case deepLinkOpened stays false and Subscription_Plans is kept
                                // on the intent.
                                if (cachedData != null) {
                                    // open the first cached menu entry whose title matches the requested plan
                                    for(LeftMenuItem subScriptionItem : cachedData.getItems()){
                                        // Title and name are compared ignoring case. The first
                                        // entry that matches on either one wins because of the
                                        // break.
                                        if ((!TextUtils.isEmpty(subScriptionItem.getTitle()) && subScriptionItem.getTitle().equalsIgnoreCase(pendingSubscriptionPlan)) || (!TextUtils.isEmpty(subScriptionItem.getName()) && subScriptionItem.getName().equalsIgnoreCase(pendingSubscriptionPlan))) {
                                            MenuFragment menu;
                                            // The existing menuFragment is reused when present;
                                            // otherwise one is created only to build the item
                                            // data.
                                            if(menuFragment == null)
                                                menu = createMenuFragment();
                                            else
                                                menu = menuFragment;
                                            MenuFragment.MenuItemData menuData = null;
                                            // Title is preferred over name for the label. If both
                                            // are null or empty, menuData stays null and no item
                                            // is selected, but the link still counts as opened.
                                            if (subScriptionItem.getTitle() != null && !subScriptionItem.getTitle().equals("")) {
                                                menuData = menu.new MenuItemData(subScriptionItem.getTitle(), "",
                                                        subScriptionItem.getIcon(), subScriptionItem.getActiveIcon(),
                                                        subScriptionItem.getNavigation(), subScriptionItem.getWebUrl(),
                                                        subScriptionItem.getGroupType());
                                            }
                                            else if (subScriptionItem.getName() != null && !subScriptionItem.getName().equals("")) {
                                                menuData = menu.new MenuItemData(subScriptionItem.getName(), "",
                                                        subScriptionItem.getIcon(), subScriptionItem.getActiveIcon(),
                                                        subScriptionItem.getNavigation(), subScriptionItem.getWebUrl(),
                                                        subScriptionItem.getGroupType());
                                            }

                                            if(menuData != null)
                                                onMenuItemSelected(menuData, null);

                                            deepLinkOpened = true;
                                            getIntent().removeExtra("Subscription_Plans");
                                            break;
                                        }

                                    }
                                }
                            } catch (Exception exception) {
                                // subscriptionPlan is cleared on failure.
                                subscriptionPlan = null;
                                com.ixtania.myplay.activity.util.Logger.logException(exception);
                            }
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("playlist_page", false)) {
                            selectHomePage();
                            showCategoryPlaylist();
                            deepLinkOpened = true;
                            getIntent().removeExtra("playlist_page");
                            alertHandled = false;
                        }
                        else if(getIntent().getBooleanExtra("playlist_genre_page", false)){
                            selectHomePage();
                            showCategoryPlaylist();
                            String title = getIntent().getStringExtra("playlist_title");
                            String key = getIntent().getStringExtra("playlist_value");
                            // Both title and value are required. Without them only the category
                            // playlist page is shown, and the link still counts as opened.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
                                HomeListingContent genreItem = new HomeListingContent();
                                genreItem.setTitle(title);
                                genreItem.setGenreValue(key);
                                // The genre link sets genreValue and "genreBucketList". The browse
                                // branch below sets browseValue and "browseBucketList" instead.
                                genreItem.setListType("genreBucketList");

                                openHomeListing(genreItem);
                            }
                            deepLinkOpened = true;
                            getIntent().removeExtra("playlist_genre_page");
                            alertHandled = false;
                        }

                        else if(getIntent().getBooleanExtra("playlist_browse_page", false)){
                            selectHomePage();
                            showCategoryPlaylist();
                            String title = getIntent().getStringExtra("playlist_title");
                            String key = getIntent().getStringExtra("playlist_value");
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
                                HomeListingContent genreItem = new HomeListingContent();
                                genreItem.setTitle(title);
                                genreItem.setBrowseValue(key);
                                genreItem.setListType("browseBucketList");

                                openHomeListing(genreItem);
                            }
                            deepLinkOpened = true;
                            getIntent().removeExtra("playlist_browse_page");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("mymusic", false)) {
                            selectHomePage();
                            // deepLinkOpened is set right away, but the tab switch only happens
                            // 400 ms later.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openedTabPosition = R.id.home_bottom_tab_download;
                                    bottomTabBar.selectTab(openedTabPosition, false);
                                }
                            }, 400);
                            deepLinkOpened = true;
                            getIntent().removeExtra("mymusic");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("foryou", false)) {
                            selectHomePage();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // viewPager may be null here, in which case the 400 ms task
                                    // does nothing.
                                    if (viewPager != null)
                                        viewPager.setCurrentItem(0, true);
                                }
                            }, 400);
                            deepLinkOpened = true;
                            getIntent().removeExtra("foryou");
                            alertHandled = false;
                        }
                        // This runs after whichever branch matched, including when none did.
                        // alertHandled ends up false whenever "code" is missing or empty.
                        if (!getIntent().hasExtra("code")
                                || TextUtils.isEmpty(getIntent().getStringExtra("code"))) {
                            alertHandled = false;
                        }
                        com.ixtania.myplay.activity.util.Logger.logMessage(String.valueOf(contentType)
                                + " wasInBackground ::::::::::::::::::::::: " + isActive);
                        // Coming from an alert while not in the foreground counts as a resume from
                        // background. isActive is static, so the flag is shared across instances.
                        if (!isInForeground()) {
                            isActive = true;
                            onResumedFromBackground();
                        }
                    }
                    // This runs outside the from_alert check, so the flag is always cleared and a
                    // later call does not process the same alert again.
                    getIntent().removeExtra("from_alert");
                    // drawerToggle may not exist yet. State is synced only when it does.
                    if (drawerToggle != null) {
                        drawerToggle.syncState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);


    }
}
