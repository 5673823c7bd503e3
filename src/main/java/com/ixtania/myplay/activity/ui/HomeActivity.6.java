package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.callbacks.ResponseListener;
import com.ixtania.myplay.activity.data.AdHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.ixtania.myplay.activity.ui.inappprompts.FirstRunPrompt;
import com.ixtania.myplay.activity.ui.inappprompts.RatingPrompt;
import com.ixtania.myplay.activity.ui.inappprompts.SecondRunPrompt;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main home screen. Includes a bottom tab bar for primary navigation.
 */
public class HomeActivity extends MainActivity implements ResponseListener, AdHelper.AdListener, ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener, BaseFragment2.FragmentListener, ConnectivityCallbacks.Listener {
    /**
     * Both fragment tag and back stack name for the music home fragment.
     */
    private static final String TAG_MUSIC = "tab_music";
    public static boolean deepLinkOpened;
    public static boolean sIsVisible;
    public static HomeActivity instance = null;
    public int selectedIndex;
    ViewPager viewPager;
    float scrollOffset;
    public BaseFragment2 currentFragment2;
    private Fragment currentFragment;
    public MediaItem currentItem2;
    private PromoUnit promoUnit2;
    public Video currentVideo;
    private HomeBottomTabBar bottomTabBar;
    private Bundle savedState;
    private boolean isFirstLaunch;
    private int orientationAngle = 0;
    private Context appContext;
    private int openedTabPosition;
    private boolean dataLoaded = false;
    Runnable pendingRunnable;
    private boolean hasPendingUpdate = false;
    private AppPreferences preferences;
    private ResumeReceiver resumeReceiver;
    private android.support.v4.content.c_2 broadcastManager;
    private List<ContinueListeningItem> continueListeningItems;
    private List<ContinueListeningItem> cachedContinueItems;
    private int currentTabId;
    private boolean isContentLoaded = false;
    /**
     * Used for all delayed deep link and check callbacks in this class.
     */
    private final Handler handler;
    private boolean fromAlert = false;
    private boolean alertHandled = false;
    private boolean isCastActive = false;
    private MediaContentType contentType;
    private String subSectionDescription;
    private boolean awaitingQueueAdd = false;
    private boolean contentChanged = false;
    String alertCode;

    /**
     * Resets the UI to the primary home page.
     */
    private void resetHome() {
        fromAlert = false;
        if (bottomTabBar != null && bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_download) {
            updateToolbarDividerAndShadow(false, true);
        } else {
            updateToolbarDividerAndShadow(false, true);
        }
        AppUtils.resetScreenState(this);
        updateContainerLayout();
        MOOD_PAGE.findView(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        refreshToolbar();
        refreshTabs();
        // Goes through the static instance, so the call is skipped when it is null.
        if (instance != null) {
            instance.onMiniPlayerToggled(true);
        }
        // Cleared before updateTitleBar so the title reflects the home page rather than the last
        // sub-fragment.
        currentFragment2 = null;
        updateTitleBar();
        scheduleMenuRefresh(true);

        refreshHome(this);
        IxtaniaApplication.refreshState();

        // Runs 700 ms after the reset. Exceptions are caught so the delayed check cannot crash the
        // activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.runDelayedChecks(HomeActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 700);

    }

    private void showInAppPrompts() {
        // Prompts are skipped entirely when the launch intent carries skip_ad or show_toast.
        boolean showToast = getIntent().getBooleanExtra("skip_ad", false) || getIntent().getBooleanExtra("show_toast", false);
        if (showToast) {
            return;
        }
        FirstRunPrompt firstRunPrompt = new FirstRunPrompt(HomeActivity.this);
        boolean firstPromptShown = firstRunPrompt.showIfNeeded(true);
        // At most one prompt is shown. Each later prompt is tried only when the earlier call
        // returned false.
        if (!firstPromptShown) {
            SecondRunPrompt secondRunPrompt = new SecondRunPrompt(HomeActivity.this);
            firstPromptShown = secondRunPrompt.showIfNeeded(true);
        }
        if(!firstPromptShown){
            RatingPrompt ratingPrompt = new RatingPrompt(HomeActivity.this);
            ratingPrompt.showIfNeeded(true, false);
        }
    }

    /**
     * Returns a reference to the current Chromecast Mini-player fragment
     */
    private Fragment getMiniControllerFragment() {
        // The lookup result is cached. A null result is not cached, so the lookup repeats on the
        // next call.
        if (currentFragment != null) {
            return currentFragment;
        } else {
            // The cast throws if the fragment with this id is of another type.
            currentFragment = (MiniControllerFragment) getSupportFragmentManager().findFragmentById(R.id.miniVideo);
            return currentFragment;
        }

    }

    /**
     * Displays the Favorites page.
     */
    private void showFavorites() {
        FavoritesFragment favActivityFragment = new FavoritesFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Four animations: enter and exit for this transaction, and the two slide-right ones when
        // it is popped.
        fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);

        fragmentTransaction.a(R.id.home_browse_by_fragmant_container, favActivityFragment, "FavoritesActivity");
        // Added to the back stack so Back returns to the previous page. The same tag is used by
        // the favourites deep link path.
        fragmentTransaction.addToBackStack("FavoritesActivity");
        fragmentTransaction.e();
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

        updateContainerLayout();

        HomeActivity.notifyAllTabsRefresh();
    }

    /**
     * Switches UI to primary home page.
     */
    private void selectHomePage() {
        // Page 1 is the home page. setCurrentItem is called only when the pager is on another
        // page.
        if (viewPager != null && viewPager.getCurrentItem() != 1)
            viewPager.setCurrentItem(1);
    }

    /**
     * Open Category playlist listing
     */
    private void showCategoryPlaylist() {
        PlaylistListingFragment categoryPlaylistFragment = new PlaylistListingFragment();
        categoryPlaylistFragment.setListener(this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.a(R.id.home_browse_by_fragmant_container, categoryPlaylistFragment, "CategoryPlaylistFragment");
        fragmentTransaction.addToBackStack("CategoryPlaylistFragment");
        fragmentTransaction.e();

        // The progress bar is hidden once the listing fragment has been queued.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        HomeActivity.notifyAllTabsRefresh();

    }

    /**
     * Handles the deep link extras of the launching intent.
     */
    private boolean handleIntentExtras() {
        // Each flag is checked on its own, not as else-if. An intent carrying several flags calls
        // handleDeepLinkContent once per matching flag.
        boolean isOpened = false;
        if (getIntent().getBooleanExtra("video_featured", false)) {
            // video_featured
            handleDeepLinkContent();
            Logger.logWarning("Failure", "video featured should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("video_latest", false)) {
            // video_latest

            handleDeepLinkContent();
            Logger.logWarning("Failure", "Video latest should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("audio_featured", false)) {
            // audio_featured

            handleDeepLinkContent();
            Logger.logWarning("Failure", "Audio featured should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("audio_latest", false)) {
            // audio_latest

            handleDeepLinkContent();
            Logger.logWarning("Failure", "Audio latest should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("Video_Playlist", false)) {
            // Video_Playlist

            handleDeepLinkContent();
            Logger.logWarning("Failure", "Video Playlist more should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("Video_Playlist_Detail", false)) {
            handleDeepLinkContent();
            Logger.logWarning("Failure", "Video Playlist detail should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        // Any one favourites flag selects the download tab first. The Favorites page is added 100
        // ms later, once the tab switch has been posted.
        if (getIntent().getBooleanExtra("fav_songs", false) || getIntent().getBooleanExtra("fav_albums", false) || getIntent().getBooleanExtra("fav_playlists", false)
                || getIntent().getBooleanExtra("fav_videos", false) || getIntent().getBooleanExtra("fav_artists", false) || getIntent().getBooleanExtra("fav_video_playlist", false)) {
            openedTabPosition = R.id.home_bottom_tab_download;
            selectBottomTab(openedTabPosition);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FavoritesFragment favoritesFragment = new FavoritesFragment();

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit);
                    // The whole extras bundle is passed as arguments, so the fragment can read
                    // which fav_* flag was set.
                    favoritesFragment.setArguments(getIntent().getExtras());
                    fragmentTransaction.a(R.id.home_browse_by_fragmant_container, favoritesFragment, "FavoritesActivity");
                    fragmentTransaction.addToBackStack("FavoritesActivity");
                    fragmentTransaction.e();
                    findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

                    updateContainerLayout();

                    HomeActivity.notifyAllTabsRefresh();
                    deepLinkOpened = true;
                    alertHandled = false;
                }
            }, 100);
            isOpened = true;

        }
        // When none of the five id extras is present, alert code "76" opens live TV with id -1.
        // That path leaves the return value false.
        if (getIntent().getStringExtra("video_content_id") != null || getIntent().getStringExtra("audio_content_id") != null || getIntent().getStringExtra("video_in_audio_content_id") != null
                || getIntent().getStringExtra("video_album_content_id") != null || getIntent().getStringExtra("live_tv_content_id") != null) {
            handleDeepLinkContent();
            deepLinkOpened = true;
            isOpened = true;
        }else if(alertCode.equals("76")) {
            openLiveTvDeeplink(-1L);
        }

        // True when any branch above opened or scheduled content.
        return isOpened;

    }

    private void openMusicTab() {
        AppUtils.updateSectionFlag(false);
        String screenCode = null;
        subSectionDescription = "No sub section description";
        currentTabId = R.id.home_bottom_tab_music;
        contentType = MediaContentType.MUSIC;
        updateToolbarDividerAndShadow(false, true);
        updateHeaderState(false);
        if (contentType == MediaContentType.VIDEO) {
            try {
                screenCode = AnalyticsKeys.AnalyticsEvent.VideoSection.toString();
            } catch (Exception e) {

            }
        } else {
            // If an analytics key throws, the exception is swallowed. screenCode then stays null
            // and is still passed to logEventData.
            try {
                subSectionDescription = AnalyticsKeys.PlayerSection.MusicNew.toString();
                screenCode = AnalyticsKeys.AnalyticsEvent.MusicSection.toString();
            } catch (Exception e) {

            }
        }
        clearPlaceholderB();
        HomeContentFragment fragment = new HomeContentFragment();
        // The cached continue-listening list is handed over before the fragment is attached.
        fragment.setContinueListening(cachedContinueItems);
        fragment.setSliderListener(this);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // On first launch the home fragment is added without a back stack entry, so it stays as
        // the base screen. Later openings are pushed under TAG_MUSIC.
        if (isFirstLaunch) {
            fragmentTransaction.a(R.id.home_browse_by_fragmant_container, fragment, TAG_MUSIC);
            isFirstLaunch = false;
        } else {
            fragmentTransaction.a(R.id.home_browse_by_fragmant_container, fragment, TAG_MUSIC);
            fragmentTransaction.addToBackStack(TAG_MUSIC);
        }
        fragmentTransaction.e();

        applyPromoUnitToTabs();
        onHomeContentShown();
        // The pending download prompt is cleared only when its state is 2.
        if (preferences.getDownloadPromptState() == 2) {
            if (preferences.isDownloadPromptPending()) {
                preferences.clearDownloadPrompt();
            }
        }

        // Analytics
        String tab = MediaCategoryType.NEW.toString();

        Map<String, String> dataMap = new HashMap<String, String>();
        Logger.logWarning("HomeActivity", "TabSelected: " + tab);
        dataMap.put(AnalyticsKeys.AnalyticsKey2.TabSelected.toString(), tab);

        AnalyticsTracker.logEventData(screenCode, dataMap);

        handleHomeMoreIntent();

    }

    private void updateTabForBackStack() {
        // A single entry is treated as the home content.
        int bakcStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (bakcStackCount == 1) {
            onHomeContentShown();
        } else {
            String name = getSupportFragmentManager().getBackStackEntryAt(bakcStackCount - 1).getName();
            Logger.logWarning("HomeActivity", "back stack name " + name);
            // This lookup relies on each transaction using the same string as fragment tag and
            // back stack name, as every transaction in this class does.
            if (getSupportFragmentManager().findFragmentByTag(name) instanceof HomeContentFragment)
                onHomeContentShown();
        }
    }


    /**
     * Does nothing until data has loaded. No retry is scheduled here.
     */
    private void handleDeepLinkDelayed() {
        if (dataLoaded) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleDeepLinkContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * Same as handleDeepLinkDelayed but runs at once.
     */
    private void handleDeepLink() {
        if (dataLoaded) {
            handleDeepLinkContent();
        }
    }

    /**
     * Opens the content named by the launch intent's extras. Content id 0 means nothing is opened,
     * whether no id extra is present or parsing fails.
     */
    private void handleDeepLinkContent() {

        MediaType media_type = null;
        if (getIntent().getStringExtra("content_type") != null) {
            if (getIntent().getStringExtra("content_type").equals("0"))
                media_type = MediaType.TRACK;
            else if (getIntent().getStringExtra("content_type").equals("1"))
                media_type = MediaType.ALBUM;
            else if (getIntent().getStringExtra("content_type").equals("2"))
                media_type = MediaType.PLAYLIST;
            Logger.logMessage(" :::::: content_type :::::::::::::: " + getIntent().getStringExtra("content_type"));
        }
        // "Category" is read after "content_type", so when both hold "0", "1" or "2", "Category"
        // decides the type. Any other value leaves the type unchanged, which is null if neither
        // set it.
        if (getIntent().getStringExtra("Category") != null) {
            if (getIntent().getStringExtra("Category").equals("0"))
                media_type = MediaType.TRACK;
            else if (getIntent().getStringExtra("Category").equals("1"))
                media_type = MediaType.ALBUM;
            else if (getIntent().getStringExtra("Category").equals("2"))
                media_type = MediaType.PLAYLIST;
        }
        long content_id = 0;
        // The id comes from the first present extra in this order, even when a later branch below
        // is the one that runs. A non-numeric value is logged and leaves the id at 0.
        try {
            if (getIntent().getStringExtra("video_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("video_content_id"));
            } else if (getIntent().getStringExtra("audio_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("audio_content_id"));
            } else if (getIntent().getStringExtra("video_in_audio_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("video_in_audio_content_id"));
            } else if (getIntent().getStringExtra("video_album_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("video_album_content_id"));
            } else if (getIntent().getStringExtra("live_tv_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("live_tv_content_id"));
            } else if (getIntent().getStringExtra("activity_extra_default_media_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("activity_extra_default_media_content_id"));
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        if (content_id != 0) {
            selectHomePage();
            if (getIntent().getStringExtra("video_content_id") != null) {

                final long mediaId = content_id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            MediaItem mediaItem = new MediaItem(mediaId, "", "", "", "", "", "video", 0, 0, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                            mediaItem.setMediaContentType(MediaContentType.VIDEO);

                            onMediaItemOptionShowDetailsSelected(mediaItem, -1);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, 200);
            } else if (getIntent().getStringExtra("audio_content_id") != null && AlertActivity.pendingDeepLink) {
                MediaType mediaType = media_type;
                // With no recognised content type, the item is opened as a track.
                if (mediaType == null) {
                    mediaType = MediaType.TRACK;
                }
                // Copied into finals so the anonymous Runnable can capture them.
                final MediaType finalType = mediaType;
                final long mediaId = content_id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The flag is checked again when the Runnable runs because it may have
                            // been cleared during the 200 ms wait. It is cleared afterwards
                            // whether or not opening succeeded, so one link opens at most once.
                            if (AlertActivity.pendingDeepLink) {
                                MediaItem mediaItem = new MediaItem(mediaId, "", "", "", "", "", finalType.toString(), 0, 0, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                                mediaItem.setMediaContentType(MediaContentType.MUSIC);
                                onMediaItemOptionShowDetailsSelected(mediaItem, -1);
                            }
                        } catch (Exception exception) {
                        }
                        AlertActivity.pendingDeepLink = false;
                    }
                }, 200);
            } else if (getIntent().getStringExtra("live_tv_content_id") != null && AlertActivity.pendingDeepLink) {
                final long mediaId = content_id;
                // Waits 500 ms here, against 200 ms for the other media branches.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AlertActivity.pendingDeepLink) {
                                openLiveTvDeeplink(mediaId);
                            }
                        } catch (Exception exception) {
                        }
                        AlertActivity.pendingDeepLink = false;
                    }
                }, 500);
            } else if (getIntent().getStringExtra("video_in_audio_content_id") != null && !sIsVisible) {
                MediaType mediaType = media_type;
                if (mediaType == null) {
                    mediaType = MediaType.TRACK;
                }
                final MediaType finalType = mediaType;
                final long mediaId = content_id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaItem mediaItem = new MediaItem(mediaId, "", "", "", "", "", finalType.toString(), -1, 0, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                            mediaItem.setMediaContentType(MediaContentType.MUSIC);
                            onMediaItemOptionShowDetailsSelected(mediaItem, -1);

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, 200);
            } else if (getIntent().getStringExtra("video_album_content_id") != null) {
                final long mediaId = content_id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The id is passed both as the item id and as the ninth argument, and
                            // the item is opened through the album view rather than the details
                            // view.
                            MediaItem mediaItem = new MediaItem(mediaId, "", "", "", "", "", "video", 0, mediaId, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                            mediaItem.setMediaContentType(MediaContentType.VIDEO);

                            onMediaItemOptionViewAlubmSelected(mediaItem, -1);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, 200);
            } else if (alertCode.equals("62")) {
                try {
                    String mediaId = getIntent().getExtras().getString("activity_extra_default_media_content_id");
                    if (!TextUtils.isEmpty(mediaId)) {
                        final HomeListingData homeListingData = new HomeListingData();
                        homeListingData.setId(mediaId);
                        homeListingData.setTitle("");
                        homeListingData.setType("video_pl");

                        // A 1000 ms delay, longer than the media branches, before the bucket
                        // opens.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMoreBucket(homeListingData, "video");
                            }
                        }, 1000);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Only the "62" path resets alertHandled here.
                alertHandled = false;
            } else if (alertCode.equals("63")) {
                try {
                    String mediaId = getIntent().getExtras().getString("activity_extra_default_media_content_id");
                    if (!TextUtils.isEmpty(mediaId)) {
                        final HomeListingContent category = new HomeListingContent();
                        category.setId(content_id);
                        category.setTitle("");
                        category.setScreenSource(AnalyticsKeys.ScreenSource.notification.toString());
                        category.setSource("notification");
                        category.setType("video_pl");

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPlaylistDetails(category, null,false);
                            }
                        }, 1000);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Show upgrade application dialog.
     */
    private void showUpgradeDialog() {
        try {
            // Not shown once the activity is finishing.
            if (!isFinishing()) {
                CustomAlertDialog adb = new CustomAlertDialog(HomeActivity.this);
                adb.setTitle(AppUtils.getLocalizedText(HomeActivity.this.appContext, HomeActivity.this.getResources().getString(R.string.new_version_title)));
                // Cancelable, and "remind me later" only cancels, so the dialog can return on a
                // later launch.
                adb.setMessage(AppUtils.getLocalizedText(HomeActivity.this.appContext, HomeActivity.this.getResources().getString(R.string.new_version_message))).setCancelable(true).setPositiveButton(AppUtils.getLocalizedText(HomeActivity.this.appContext, getResources().getString(R.string.upgrade_now_button)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The Play Store link comes from a string resource.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HomeActivity.this.getResources().getString(R.string.google_play_url)));
                        HomeActivity.this.startActivity(intent);
                    }

                }).setNegativeButton(AppUtils.getLocalizedText(HomeActivity.this.appContext, HomeActivity.this.getResources().getString(R.string.remind_me_later_button)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                adb.show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback is released and the login, session and profile flags are cleared before the
            // activity and the others it tracks are closed.
            playerBar.releasePlayer();
            preferences.setUserLoggedIn(false);
            preferences.setSessionActive(false);
            preferences.setProfileSynced(false);
            HomeActivity.super.onBackPressed();
            finish();
            finishAll();

        }
    }

    private class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Only records the change. The flag is read elsewhere.
            contentChanged = true;
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every cached listing is cleared before the reload service starts, so the relaunched
            // screen cannot show stale data.
            preferences.setCachedHomeData(null);
            preferences.setCachedMusicData(null);
            preferences.setCachedVideoData(null);
            preferences.setCachedPlaylistData(null);
            preferences.setCachedAlbumData(null);
            preferences.setCachedTrackData(null);

            Intent intentValue = new Intent(HomeActivity.this, ReloadTracksDataService.class);
            startService(intentValue);

            intentValue = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP with finish_restart relaunches this activity on top of a cleared task.
            intentValue.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentValue.putExtra("finish_restart", true);
            startActivity(intentValue);
            finishAll();
        }
    }

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD, WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    public interface HomeCallback {
        public void onActionStarted();

        public void onActionFinished();
    }

}
