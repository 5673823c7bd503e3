package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.appboy.Appboy;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeListFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.BuildFlags;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.ContentHelper;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomeActivity extends MainActivity
        implements ResponseListener, AdManager.AdListener, ContentClickListener,
        MediaItemOptionListener, ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener, BaseFragment2.FragmentListener, ConnectivityCallbacks.ConnectivityListener {

    public static HomeActivity instance = null;
    public static boolean appInForeground = false;
    public int selectedIndex;
    private String subSectionDescription;
    private Context appContext;
    private AppPreferences preferences;
    public MediaItem currentItem2;
    private DiscoverSearchResultIndexer searchResultIndexer;
    private OrientationState orientationState;
    private int currentTabId;
    private RadialButtonLayout radialButtonLayout;
    private ResumeReceiver resumeReceiver;
    private HomeBottomTabBar bottomTabBar;
    private View overlayView;
    private CacheStore cacheStore;
    private PromoUnit promoUnit;
    public Video currentVideo;
    private int lastTabId;
    private int lastSubTabId;
    public Object currentItemHolder;
    public BaseFragment2 currentFragment2;
    ViewPager viewPager;
    private final Handler handler;
    private MediaContentType contentType;
    Runnable pendingRunnable;
    private boolean contentChanged;
    private BroadcastReceiver networkStateReceiver;
    private boolean cacheChecked;
    boolean isDragging;
    private boolean isBackStackReset;
    float scrollOffset;
    private float lastTouchX;
    private float lastTouchY;
    private boolean adPending;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    public interface TaskCallback {
        void onStarted();

        void onCompleted();
    }

    private class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This only raises a flag. Whatever reads contentChanged later does the actual refresh
            // work.
            contentChanged = true;
        }
    }

    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The order matters. The player bar is released and the three running flags are
            // cleared before the screen closes, so a later launch does not see the app, player or
            // service as still running.
            playerBarFragment.release();
            preferences.setAppRunning(false);
            preferences.setPlayerRunning(false);
            preferences.setServiceRunning(false);
            // This calls MainActivity's back handling directly and skips any back handling this
            // class adds, then finishes the activity outright.
            HomeActivity.super.onBackPressed();
            finish();
            releaseResources();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All six cached content sets are cleared so that the relaunched screen has to fetch
            // fresh home, video, radio, discover, playlist and category data.
            preferences.setCachedHomeContent(null);
            preferences.setCachedVideoContent(null);
            preferences.setCachedRadioContent(null);
            preferences.setCachedDiscoverContent(null);
            preferences.setCachedPlaylists(null);
            preferences.setCachedCategories(null);
            // The track reload service is started before the relaunch. FLAG_ACTIVITY_CLEAR_TOP
            // brings the existing HomeActivity to the top and clears whatever sits above it, and
            // the extra marks the launch as a restart.
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.putExtra("finish_restart", true);
            startActivity(restartIntent);
            releaseResources();
        }
    }

    private class CacheStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========"
                    + intent.getAction());
            // Only the two playlist actions trigger a refresh. Any other action is logged and then
            // ignored.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> fragments = getPlaylistFragments();
                if (fragments != null) {
                    for (HomeContentFragment fragment : fragments) {
                        fragment.refreshContent();
                    }
                }
            }
        }
    }

    /**
     * Playlist fragments always receive the current promo unit. List and radio fragments receive
     * it only while cacheChecked is still false.
     */
    private void applyPromoUnitToTabs() {
        List<HomeContentFragment> fragments = getPlaylistFragments();
        if (fragments != null) {
            for (HomeContentFragment fragment : fragments) {
                fragment.setPromoUnit(promoUnit);
            }
        }
        if (!cacheChecked) {
            List<HomeListFragment> fragments1 = getHomeListFragments();
            if (fragments1 != null) {
                for (HomeListFragment f : fragments1) {
                    f.setPromoUnit(promoUnit);
                }
            }

            // A failure while looking up the radio fragments is printed and swallowed, so it does
            // not stop the caller.
            try {
                List<RadioListingFragment> fragments2 = getRadioListingFragments();
                if (fragments2 != null) {
                    for (RadioListingFragment f : fragments2) {
                        f.setPromoUnit(promoUnit);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchServerMessage() {
        HomeActivity activity = this;
        // The request runs on the background executor because OkHttp's execute() blocks until the
        // response arrives. The toast is then sent back to the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    DeviceInfo deviceInfo = dataManager.getDeviceInfo();
                    AppPreferences appPreferences = AppPreferences
                            .getInstance(getBaseContext());
                    String deviceModel = deviceInfo.getUserAgent(
                            HomeActivity.this, handler);
                    String mac_add = deviceInfo.getMacAddress(HomeActivity.this);
                    Logger.logWarning("", "SecuredThread");
                    String deviceToken = Appboy.getInstance((Context) HomeActivity.this).h();
                    // A null token becomes "". Without this, string concatenation would put the
                    // literal "null" into the dt parameter.
                    deviceToken = TextUtils.isEmpty(deviceToken) ? "" : deviceToken;
                    String url = BuildFlags.isOemDevice() ? getString(R.string.ixtania_server_url_oem_device_offer_dev)
                            : getString(R.string.ixtania_server_url_device_offer_dev);
                    String params = BuildFlags.getPackageParams(getPackageName());
                    // The optional parameters are appended only when they are non-empty. For
                    // example, source "abc" and language "hi" add "&source=abc&dlang=hi" after the
                    // package parameters.
                    if (!TextUtils.isEmpty(preferences.getInstallSource())) {
                        params = params + "&source=" + preferences.getInstallSource();
                    }
                    if (!TextUtils.isEmpty(preferences.getDisplayLanguage())) {
                        params = params + "&dlang=" + preferences.getDisplayLanguage();
                    }
                    URL serverURL = new URL(url + DeviceInfo.getDeviceQuery(getApplicationContext())
                            + "&mac=" + IxtaniaApplication.encode(mac_add)
                            + "&user_agent=" + IxtaniaApplication.encode(deviceModel)
                            + "&login=" + (appPreferences.isUserLoggedIn() ? "1" : "0")
                            + "&app=music&os=android&dt="
                            + deviceToken + "&dtype="
                            + (AppUtils.isTablet((Activity) HomeActivity.this) ? "tab" : "phone") + params);

                    Logger.logWarning("HomeActivity", "URL fetched-" + serverURL.toString());

                    OkHttpClient client = ApiClient.getClient();
                    Request.Builder builder = ApiClient.newRequestBuilder(HomeActivity.this, serverURL);
                    // These two headers are sent only on this one device model.
                    if (BuildFlags.getDeviceModel() == BuildFlags.DeviceModel.MOTOE4PLUS) {
                        /*Affiliate ID*/
                        builder.addHeader("aff_id", "1198");
                        builder.addHeader("pre_burn", "1");
                    }
                    Response response = client.newCall(builder.build()).execute();
                    // Only an HTTP 200 response is parsed. Any other status is dropped without a
                    // message.
                    if (response.code() == 200) {
                        String msg = AppConfig.getInstance(HomeActivity.this)
                                .parseServerMessage(response.body().string(), HomeActivity.this);
                        final String finalMsg = msg;
                        // A null message is passed along unchanged, and showToast ignores it.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showToast(finalMsg);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Logger.logWarning("Error-response-", "" + e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logWarning("Error-response-", "" + e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logWarning("Error-response-", "" + e);
                } catch (Error e) {
                    System.gc();

                    System.runFinalization();
                    System.gc();
                }
            }
        });
    }

    /**
     * Each item is copied into a new Track through the nine-field constructor, plus its source and
     * category. An empty list gives an empty list, and the order of items is kept.
     */
    private List<Track> convertToTracks(List<MediaItem> items) {
        List<Track> tracks = new ArrayList<Track>();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            Track track = new Track(
                    item.getId(),
                    item.getTitle(),
                    item.getAlbumName(),
                    item.getArtistName(),
                    item.getImageUrl(),
                    item.getBigImageUrl(),
                    item.getImages(),
                    item.getAlbumId(),
                    item.getDetails()
            );
            track.setSource(item.getSource());
            track.setCategory(item.getCategory());
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * This runs only while an ad is pending. Because toggle() flips the state, the isExpanded()
     * check stops a second call from closing the menu again. The reveal is prepared before the
     * toggle.
     */
    private void expandRadialMenu() {
        if (adPending) {
            if (!radialButtonLayout.isExpanded()) {
                prepareRadialReveal();
                radialButtonLayout.toggle();
                viewFinder.find(R.id.viewMiniPlayerShadow)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This is the reverse of expandRadialMenu: toggle first, then finish the reveal, then hide the
     * shadow. Nothing happens when the menu is already collapsed.
     */
    private void collapseRadialMenu() {
        if (radialButtonLayout.isExpanded()) {
            radialButtonLayout.toggle();
            finishRadialReveal();
            viewFinder.find(R.id.viewMiniPlayerShadow)
                    .setVisibility(View.GONE);
        }
    }

    private void checkTabState() {
        if (appInForeground) {
        }
    }

    /**
     * A null message shows nothing. The toast stays up for 5000 ms, which ContentHelper applies
     * instead of the LENGTH_LONG duration.
     */
    private void showToast(String msg) {
        if (msg != null) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            ContentHelper.showForDuration(toast, 5000L);

        }

    }

    /**
     * openTabFragment handles only the radio and video tabs. For any other id it returns false,
     * and the tab bar then selects the tab itself. Nothing happens while isBusy() is true.
     */
    private void selectBottomTab(int tabId) {
        try {
            if (!isBusy()) {
                if (!openTabFragment(tabId)) {
                    bottomTabBar.selectTab(tabId);

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The token is registered off the UI thread. This is skipped when a token is already
     * registered, or when the given token is null or empty. dataManager is created from appContext
     * when it is still null.
     */
    private void registerGcmToken(final String token) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!preferences.isGcmTokenRegistered()) {
                        if (token != null && !TextUtils.isEmpty(token)) {
                            if (dataManager == null) {
                                dataManager = DataManager
                                        .getInstance(appContext);
                            }
                            dataManager.registerPushToken(token);
                        }
                    }
                } catch (Exception e1) {
                    Logger.logMessage("gcmtoken::2");
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Select tab fragment
     *
     * @param tabId
     */
    private void selectHomeSection(int tabId) {
        // This has the same flow as selectBottomTab, except that it falls back to selectHomeTab
        // for tabs that openTabFragment does not handle.
        try {
            if (!isBusy()) {

                if (!openTabFragment(tabId)) {

                    bottomTabBar.selectHomeTab(tabId);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Opens a fragment that represents a tab.
     *
     * @param tabId ID for the tab to open.
     */
    private boolean openTabFragment(int tabId) {

        // This returns true only for the radio and video tabs. The default description is reset on
        // every call, and only the video case replaces it.
        Logger.logMessage("showNoDataDialog ::::::::::::::::: onTabSelected " + tabId);
        boolean openedTabFragment = false;
        String currentFragmentTag = null;
        AppUtils.setFlag(false);
        subSectionDescription = "No sub section description";
        switch (tabId) {

            case R.id.home_bottom_tab_radio: {
                updateToolbarDividerAndShadow(false, true);

                clearPlaceholderB();
                setProgressVisible(false);
                RadioListingFragment radioFragment = new RadioListingFragment();
                radioFragment.setListener(HomeActivity.this);
                // The fragment tag and the back-stack name are both "tab_radio".
                FragmentTransaction transaction2 = getSupportFragmentManager().a();
                transaction2.a(R.id.home_browse_by_fragmant_container,
                        radioFragment, "tab_radio");
                transaction2.a("tab_radio");
                transaction2.e();
                findViewById(R.id.home_browse_by_fragmant_container)
                        .setVisibility(View.VISIBLE);
                notifyAllTabsRefresh();
                if (!cacheChecked) {
                    radioFragment.setPromoUnit(promoUnit);
                }
                // Handles deep links that open a radio station, mood or era
                bottomTabBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getIntent().getBooleanExtra("live_radio", false) ||
                                    getIntent().getStringExtra("radio_id") != null ||
                                    getIntent().getStringExtra("mood_id") != null ||
                                    getIntent().getStringExtra("era_id") != null) {
                                try {
                                    if (getIntent().getStringExtra("radio_id") != null
                                    ) {
                                        // A non-numeric id throws NumberFormatException. The inner
                                        // catch absorbs it, so the extras are still removed below.
                                        // An id of 0 starts nothing.
                                        long radioId = Long.parseLong(getIntent().getStringExtra("radio_id"));
                                        if (radioId != 0) {
                                            MediaItem mediaItem = new MediaItem(radioId, "Live Radio", "", "", "", "", MediaType.LIVE.toString(), 0, 0L,
                                                    AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                                            mediaItem.setMediaContentType(MediaContentType.RADIO);
                                            MediaCategoryType categoryType = MediaCategoryType.LIVE_STATIONS;
                                            startRadio(mediaItem, categoryType);
                                        }

                                    } else if (getIntent().getStringExtra("mood_id") != null
                                    ) {
                                        long moodId = Long.parseLong(getIntent().getStringExtra("mood_id"));
                                        if (moodId != 0) {
                                            MediaItem moodMediaItem = new MediaItem(moodId, "",
                                                    "", "", "",
                                                    "", MediaType.DISCOVER.toString(), 0, 0L, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                                            //Opening Mood using Deeplink
                                            openDiscoverMood(moodMediaItem);
                                        }
                                    } else if (getIntent().getStringExtra("era_id") != null) {
                                        long eraId = Long.parseLong(getIntent().getStringExtra("era_id"));
                                        if (eraId != 0) {
                                            // An era link is played as an artist-type radio item
                                            // under the top-artists radio category.
                                            MediaItem mediaItem = new MediaItem(eraId, "",
                                                    "", "", "",
                                                    "", MediaType.ARTIST.toString(), 0, 0L, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                                            mediaItem.setIsRadio(true);
                                            MediaCategoryType categoryType = MediaCategoryType.TOP_ARTISTS_RADIO;
                                            startRadio(mediaItem, categoryType);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // All four extras are removed, even when nothing was started, so
                                // that reopening the tab does not replay the deep link. A bare
                                // live_radio flag with no id only reaches this cleanup.
                                getIntent().removeExtra("radio_id");
                                getIntent().removeExtra("mood_id");
                                getIntent().removeExtra("era_id");
                                getIntent().removeExtra("live_radio");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
                openedTabFragment = true;

            }
            break;
            case R.id.home_bottom_tab_video: {
                // The video tab opens a list of the LATEST video category, and the description is
                // passed in its arguments.
                contentType = MediaContentType.VIDEO;
                updateToolbarDividerAndShadow(false, true);
                setProgressVisible(false);
                try {
                    subSectionDescription = AnalyticsKeys.PlayerSection.Video.toString();
                    currentFragmentTag = AnalyticsKeys.AnalyticsEvent.VideoSection.toString();
                } catch (Exception ex) {
                    // ignore
                }
                clearPlaceholderB();
                HomeListFragment homeContentTabMusicVideo = new HomeListFragment();
                homeContentTabMusicVideo.setListener(HomeActivity.this);
                Bundle bundle = new Bundle();
                bundle.putSerializable(
                        "fragment_argument_media_content_type",
                        MediaContentType.VIDEO);
                bundle.putSerializable(
                        "fragment_argument_media_category_type",
                        MediaCategoryType.LATEST);
                bundle.putString("flurry_sub_section_description", subSectionDescription);
                homeContentTabMusicVideo.setArguments(bundle);
                homeContentTabMusicVideo.setPromoUnit(promoUnit);
                FragmentTransaction transaction = getSupportFragmentManager().a();
                transaction.a(R.id.home_browse_by_fragmant_container,
                        homeContentTabMusicVideo, "tab_video");
                transaction.a("tab_video");
                transaction.e();
                findViewById(R.id.home_browse_by_fragmant_container)
                        .setVisibility(View.VISIBLE);
                notifyAllTabsRefresh();
                if (!cacheChecked) {
                    homeContentTabMusicVideo.setPromoUnit(promoUnit);
                }
                // The hint is marked as shown only when the open count is exactly 2 and the hint
                // is still due.
                if (preferences.getVideoTabOpenCount() == 2 && preferences.shouldShowVideoHint()) {
                    preferences.markVideoHintShown();
                }
                String tabName = MediaCategoryType.NEW.toString();
                Map<String, String> flurryKeys_HomeMusic = new HashMap<String, String>();
                Logger.logWarning("HomeActivity", "TabSelected: " + tabName);
                flurryKeys_HomeMusic
                        .put(AnalyticsKeys.AnalyticsKey2.TabSelected.toString(),
                                tabName);
                AnalyticsTracker.logEvent(currentFragmentTag, flurryKeys_HomeMusic);
                handleVideoMoreIntent();
                openedTabFragment = true;
            }
            break;
            default:
                openedTabFragment = false;
                break;
        }
        return openedTabFragment;
    }


    private void setTranslationOffset(int distance) {

        // While a search fragment is current, only distance 0 is applied, which resets the offset.
        // Any non-zero distance is ignored.
        if (currentFragment2 != null && currentFragment2 instanceof SearchFragment) {
            if (distance != 0) {
                return;
            }
        }
        View content = contentView;
        Logger.logWarning("Distance", "Distance:::" + distance);
        if (content != null) {
            // The content moves up by the distance. For example, a distance of 120 gives a
            // translationY of -120. The overlay follows only while it is visible.
            content.setTranslationY(-distance);
            if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setTranslationY(-distance);
            }
        }
        if (distance == 0) {
            isDragging = false;
        } else {
            isDragging = false;
        }
    }

    private void openDiscoverMood(MediaItem item) {
        MusicCategoriesResponse response = cacheStore.getMusicCategories();
        Mood mood = new Mood((int) item.getId(), item.getTitle(), "", "");
        Discover discover = Discover.newInstance();
        discover.setMood(mood);
        discover.setTitle(getResources().getString(R.string.editore_categories_title));
        // Results are loaded only when the device is online or offline mode is off. Otherwise the
        // offline dialog is shown with an empty callback.
        if (!AppUtils.isOnline() && preferences.isOfflineModeOn()) {
            try {
                showOfflineDialog(new MainActivity.OfflineCallback() {});
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        } else {
            dataManager.loadDiscoverResults(String.valueOf(item.getId()), searchResultIndexer, this, discover);
            // Music categories are requested only when none are cached. The cache is read before
            // the discover request is made.
            if (response == null) {
                dataManager.loadMusicCategories((ResponseListener) this);
            }
        }
    }

    private void playLiveStation(MediaItem item) {
        // Any pending item is dropped before live playback starts.
        if (playerState != null) {
            playerState.pendingItem = null;
        }
        // The item must be a LiveStation, otherwise this cast throws ClassCastException.
        LiveStation liveStation = (LiveStation) item;
        // The artist is null, and the station's image URL fills both the image and the big image
        // fields.
        Track track = new Track(
                liveStation.getId(),
                liveStation.getTitle(),
                liveStation.getDescription(),
                null,
                liveStation.getImageUrl(),
                liveStation.getImageUrl(),
                item.getImages(),
                item.getAlbumId(),
                item.getDetails()
        );
        track.setSource(item.getSource());

        track.setArtworkUrl(liveStation.getArtworkUrl());
        // Extreme quality is used first, then high quality, and both only when high bandwidth is
        // available. Medium quality is the fallback, which also covers high bandwidth when both
        // higher URLs are empty.
        if (AudioCacheHelper.isHighBandwidthAvailable(appContext)
                && !TextUtils.isEmpty(liveStation.getExtremeQualityUrl())) {
            track.setMediaHandle(liveStation.getExtremeQualityUrl());
        } else if (AudioCacheHelper.isHighBandwidthAvailable(appContext)
                && !TextUtils.isEmpty(liveStation.getHighQualityUrl())) {
            track.setMediaHandle(liveStation.getHighQualityUrl());
        } else {
            /* by default medium quality */
            track.setMediaHandle(liveStation.getMediumQualityUrl());
        }

        List<Track> tracks = new ArrayList<Track>();
        tracks.add(track);
        for (Track i : tracks) {
            i.setLiveStation(liveStation);
        }
        // Playback starts first. The station is then stored in the audio cache, keyed by its id as
        // a string and the LIVE media type.
        getPlayerManager().play(tracks, PlayerMode.LIVE_STATION_RADIO);
        AudioCacheManager.saveMediaDetails(
                HomeActivity.this,
                "" + liveStation.getId(),
                MediaType.LIVE.toString(),
                GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(liveStation));
        AudioCacheManager.updateCachedMedia(HomeActivity.this,
                "" + liveStation.getId(), MediaType.LIVE.toString(),
                liveStation.getTitle(),
                liveStation.getImages(),
                null, null);
    }

}
