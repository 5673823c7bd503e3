package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activity.data.AdDataManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.listeners.ResponseListener;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.callbacks.ContentClickListener;
import com.ixtania.myplay.activity.ui.callbacks.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.callbacks.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.ResultFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.cast.CastEventTracker;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends MainActivity implements ResponseListener,
        AdDataManager.AdListener, ContentClickListener, MediaItemOptionListener,
        ContinueListeningActionListener, ResultFragment.ResultListener,
        BaseFragment2.FragmentListener, ConnectivityCallbacks.ConnectionListener {

    public static boolean deepLinkOpened;
    public static HomeActivity instance = null;

    // sensor based orientations are only available from API 9
    @SuppressLint("InlinedApi")
    private static final int SENSOR_PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < 9 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    @SuppressLint("InlinedApi")
    private static final int SENSOR_LANDSCAPE_ORIENTATION = Build.VERSION.SDK_INT < 9 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    public MediaItem currentMediaItem;
    public MediaItem currentItem;
    public int currentVideoPosition;
    String sourceTag;
    OrientationEventListener orientationListener;
    public int selectedIndex;
    private String trackSourceSection;
    private AlertReceiver connectionReceiver;
    private RestartReceiver restartReceiver;
    private LogoutReceiver logoutReceiver;
    private PlayerBarFragment.TrackReloadReceiver trackReloadReceiver;
    private WifiReceiver wifiReceiver;
    private VideoActivityView videoView;
    private Context appContext;
    private AppPreferences preferences;
    private PlayerBarFragment playerBar;
    public MediaItem currentItem2;
    private DiscoverSearchResultIndexer searchResultIndexer;
    private String listingId;
    private String mediaLanguage;
    private String ixtaniaSource;
    private int mediaMode;
    private HomeCallback homeListener;
    private OrientationState orientationState;
    private int currentTabId;
    private ResumeReceiver resumeReceiver;
    public Video currentVideo;
    public Object currentItemHolder;
    public BaseFragment2 currentFragment2;
    ViewPager viewPager;
    private final int initialTab;
    private boolean launchedFromNotification;
    private final Handler handler;
    Runnable pendingRunnable;
    private BroadcastReceiver networkStateReceiver;
    private BroadcastReceiver listenerReceiver;
    private boolean cacheChecked;
    private boolean alertHandled;
    private boolean videoStateSaved;
    private BroadcastReceiver browseByReceiver;
    private BroadcastReceiver adapterNotifyReceiver;
    public boolean isPaused;
    public boolean playRequested;
    public List<MediaItem> mediaQueue;
    CastEventTracker adHelper;
    public int loadedCount;
    boolean castActive;
    private PublisherInterstitialAd interstitialAd;
    private boolean castReady;
    private BroadcastReceiver continueListeningReceiver;
    int playerType;
    private ArrayList<Integer> selectedPositions;
    float lastOffset;

    public interface HomeCallback {
        void onActionStarted();

        void onActionFinished();
    }

    private class ResumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets the flag here. Nothing is reloaded in this receiver.
            contentChanged = true;
        }

    }

    /**
     * Stops queue updates and clears the app, player and home open flags before finishing.
     * HomeActivity.super.onBackPressed() calls MainActivity's version and skips any override in
     * this class.
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            playerBar.stopQueueUpdates();
            preferences.setAppOpen(false);
            preferences.setPlayerOpen(false);
            preferences.setHomeOpen(false);
            HomeActivity.super.onBackPressed();
            finish();

            closeActivity();
        }

    }

    /**
     * Clears all six cached responses before relaunching, so the new instance finds no cached
     * data. CLEAR_TOP reuses the stack, and "finish_restart" marks the relaunch.
     */
    private class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            preferences.setCachedMusicResponse(null);
            preferences.setCachedVideoResponse(null);
            preferences.setCachedRadioResponse(null);
            preferences.setCachedDiscoverResponse(null);
            preferences.setCachedPlaylistResponse(null);
            preferences.setCachedSearchResponse(null);
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent intent1 = new Intent(HomeActivity.this, HomeActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("finish_restart", true);
            startActivity(intent1);

            closeActivity();
        }

    }

    /**
     * Opens a music item as a details fragment or hands a video to playback. A position of -1 adds
     * the fragment after a delay, and -2 with a TRACK plays the track straight away. Both
     * Exception and Error are caught at the end, so nothing thrown here reaches the caller.
     */
    private void openMediaItem(MediaItem mediaItem, int position) {
        try {
            // Preferences can still be null when this is called, so they are fetched from
            // DataManager first.
            if (preferences == null) {
                dataManager = DataManager.getInstance((Context) this);
                preferences = dataManager.getAppPreferences();
            }

            // Terms are checked before the zip code, and only one prompt is shown per call. When a
            // prompt is shown, the item is not opened and the progress bar is left as it is.
            if (!AppUtils.shouldSkipPrompts() && !preferences.isTermsAccepted()) {
                try {
                    showPreconditionDialog(new MainActivity.ActivityCallback() {});
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (!AppUtils.shouldSkipPrompts() && !preferences.isZipCodeEntered()) {
                try {
                    showPreconditionDialog(new MainActivity.ActivityCallback() {});
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                MediaDetailsFragment detailsFragment;
                if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                    detailsFragment = new MediaDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
                    // The notification source is used for the first open only. The flag is then
                    // cleared so later opens report the item's own source.
                    if (launchedFromNotification) {
                        bundle.putString("flurry_source_section", AnalyticsKeys.SourceSection.notification.toString());
                        launchedFromNotification = false;
                    } else {
                        bundle.putString("flurry_source_section", mediaItem.getScreenSource());
                    }
                    if (getIntent().getStringExtra("video_in_audio_content_id") != null) {
                        bundle.putString("video_in_audio_content_id",
                                getIntent().getStringExtra("video_in_audio_content_id"));
                        // The extra is removed once it is used, so a later open from the same
                        // intent does not add the video again.
                        getIntent().removeExtra("video_in_audio_content_id");
                        bundle.putBoolean("add_to_queue", true);
                        detailsFragment.setArguments(bundle);
                    } else if (!AlertActivity.isAlertShown && position != -1) {
                        if (position == -2 && mediaItem.getMediaType() == MediaType.TRACK) {
                            Logger.logWarning("HomeActivity",
                                    "Show Details MediaType.TRACK: " + mediaItem.getId());
                            Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                                    mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                    mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
                            List<Track> list = new ArrayList<>();
                            list.add(track);
                            playerBar.playTracks(list, null, trackSourceSection);
                        } else {
                            detailsFragment.setArguments(bundle);
                        }
                    } else {
                        bundle.putBoolean("add_to_queue", true);
                        String defaultCode = getIntent().getStringExtra("activity_extra_default_code");
                        String extra = getIntent().getStringExtra("extra");
                        if (defaultCode != null) {
                            bundle.putString("code", defaultCode);
                        }
                        if (extra != null) {
                            bundle.putString("extra", extra);
                        }
                        detailsFragment.setArguments(bundle);
                    }
                } else {
                    ArrayList list = new ArrayList<>();
                    if (isCastConnected()) {
                        prepareCastSession();
                        if (mediaQueue != null) {
                            mediaQueue.clear();
                        } else {
                            mediaQueue = new ArrayList<>();
                        }
                        mediaQueue.addAll(list);
                        if (!isVideoPlaying(mediaItem)) {
                            if (isFullPlayerOpen()) {
                                setFullPlayerVisible(false);
                            }
                            if (PlayerService.service != null) {
                                stopMusicPlayback();
                                PlayerService.service.prepareForVideoPlayback();
                                PlayerService.service.cancelPendingPlayback();
                            }
                            // The position is saved before pause(), and only when the queue is
                            // active and actually playing.
                            if (PlayerService.service != null && PlayerService.service.isQueueActive()
                                    && PlayerService.service.getState() == PlayerService.State.PLAYING) {
                                PlayerService.service.savePlaybackPosition();
                                PlayerService.service.pause();
                                PlayerService.service.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                            }
                            AppUtils.makeToast(this, "Please wait..", 0).show();
                            playRequested = true;
                            isPaused = true;
                            currentVideoPosition = mediaQueue.indexOf(mediaItem);
                            loadedCount = mediaQueue.indexOf(mediaItem);
                            currentMediaItem = mediaItem;
                            openVideoPlayer();
                            showVideoProgress();
                            dataManager.requestVideoDetails(mediaItem, mediaMode, mediaLanguage, ixtaniaSource, this, listingId);
                            detailsFragment = null;
                        } else {
                            AppUtils.makeToast(this, "Video already playing", 0).show();
                            detailsFragment = null;
                        }
                    } else {
                        boolean fromNotification = false;
                        try {
                            // getExtras() can be null. The exception is swallowed and
                            // fromNotification stays false.
                            fromNotification = getIntent().getExtras().getBoolean("from_notification", false);
                        } catch (Exception e) {}
                        final Intent intent = new Intent();
                        intent.putExtra("extra_media_item_video", mediaItem);
                        intent.putExtra("extra_media_list_video", (Serializable) list);
                        intent.putExtra("extra_media_pos_video", position);
                        if (launchedFromNotification) {
                            intent.putExtra("ixtania_source_section", AnalyticsKeys.SourceSection.notification.toString());
                            intent.putExtra("flurry_source_section", AnalyticsKeys.SourceSection.notification.toString());
                            launchedFromNotification = false;
                        } else {
                            intent.putExtra("flurry_source_section", AnalyticsKeys.SourceSection.video.toString());
                            intent.putExtra("ixtania_source_section", AnalyticsKeys.SourceSection.video.toString());
                        }
                        // Both extras are consumed here, so reopening from the same intent is not
                        // treated as a notification launch again.
                        getIntent().removeExtra("video_content_id");
                        getIntent().removeExtra("from_notification");
                        if (fromNotification) {
                            // When launched from a notification, playback starts one second later.
                            // Errors there are only printed, not sent to Logger.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        PlayerService.startVideo(HomeActivity.this, intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000L);
                            detailsFragment = null;
                        } else {
                            PlayerService.startVideo(this, intent);
                            detailsFragment = null;
                        }
                    }
                }
                if (detailsFragment != null) {
                    // For -1 the transaction runs 500 ms later, so isFinishing() is checked again
                    // at run time. The "from_alert" extra is removed at once, not after the delay.
                    if (position == -1) {
                        final MediaDetailsFragment fragment = detailsFragment;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!HomeActivity.this.isFinishing() && this != null) {
                                        FragmentTransaction transaction = HomeActivity.this.getSupportFragmentManager().a();
                                        transaction.a(com.vvproduction.jiosaavn.R.id.home_browse_by_fragmant_container, fragment,
                                                "MediaDetailsActivity");
                                        transaction.addToBackStack("MediaDetailsActivity");
                                        transaction.e();
                                        HomeActivity.this.onDetailsShown();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);
                        getIntent().removeExtra("from_alert");
                    } else {
                        try {
                            if (!isFinishing() && this != null) {
                                FragmentTransaction transaction = getSupportFragmentManager().a();
                                transaction.setCustomAnimations(com.vvproduction.jiosaavn.R.anim.fadein_long_full_player,
                                        com.vvproduction.jiosaavn.R.anim.fadeout_long_full_player,
                                        com.vvproduction.jiosaavn.R.anim.fadein_long_full_player,
                                        com.vvproduction.jiosaavn.R.anim.fadeout_long_full_player);
                                transaction.a(com.vvproduction.jiosaavn.R.id.home_browse_by_fragmant_container, detailsFragment,
                                        "MediaDetailsActivity");
                                transaction.addToBackStack("MediaDetailsActivity");
                                transaction.e();
                                onDetailsShown();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The progress bar is hidden and onHomeContentReady() is called on every path that
                // got past the prompts, including the video paths that add no fragment.
                findViewById(com.vvproduction.jiosaavn.R.id.progressbar).setVisibility(View.GONE);
                onHomeContentReady();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {
            Logger.logException(e);
        }
    }

    private void restartWithSkipAd() {
        // Cleared so the restarted launch does not start with the deep-link flag still set.
        deepLinkOpened = false;
        Intent restartIntent = new Intent(this, OnApplicationStartsActivity.class);
        restartIntent.putExtra("skip_ad", true);

        // The fixed request code and FLAG_CANCEL_CURRENT replace any earlier restart PendingIntent
        // with code 123456. The alarm fires 300 ms after this activity finishes. RTC does not wake
        // a sleeping device.
        PendingIntent intent = PendingIntent.getActivity(this, 123456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300L, intent);
        super.finish();
    }

    /**
     * Starts the audio downloader only if no service with this package and DownloaderService class
     * name is running. A failure to start is logged, not thrown.
     */
    private void startDownloaderIfIdle() {
        boolean downloaderRunning = false;
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < services.size(); i++) {
            if ("com.ixtania.myplay.activity".equals(services.get(i).service.getPackageName())
                    && "com.ixtania.myplay.activity.data.audiocaching.DownloaderService"
                    .equals(services.get(i).service.getClassName())) {
                downloaderRunning = true;
                break;
            }
        }
        if (!downloaderRunning) {
            try {
                AudioCacheHelper.startDownloader(this);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The restart and logout receivers are created and registered only once, guarded by null
     * checks. Every other receiver is registered again on each call, and the track-reload and wifi
     * receivers get new instances each time. playerBar must be non-null before this runs.
     */
    private void registerReceivers() {
        Logger.logMessage(" ::::::::::::::::::- - registerReceivers");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("preference_change");
        registerReceiver(adapterNotifyReceiver, intentFilter);

        IntentFilter adapterFilter = new IntentFilter();
        adapterFilter.addAction("notify_adapter");
        registerReceiver(browseByReceiver, adapterFilter);

        IntentFilter themeFilter = new IntentFilter();
        themeFilter.addAction("notify_theme_change");
        registerReceiver(networkStateReceiver, themeFilter);

        registerReceiver(continueListeningReceiver, new IntentFilter("action_continue_listening_updated"));

        IntentFilter listenerFilter = new IntentFilter();
        listenerFilter.addAction("listener");
        registerReceiver(listenerReceiver, listenerFilter);

        // Listens for the language-changed action.
        if (restartReceiver == null) {
            restartReceiver = new RestartReceiver();
            IntentFilter restartFilter = new IntentFilter();
            restartFilter.addAction("com.ixtania.myplay.activity.intent.action.language_changed");
            registerReceiver(restartReceiver, restartFilter);
        }

        // Listens for "action_close_app".
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver();
            IntentFilter logoutFilter = new IntentFilter();
            logoutFilter.addAction("action_close_app");
            registerReceiver(logoutReceiver, logoutFilter);
        }

        trackReloadReceiver = playerBar.new TrackReloadReceiver();
        IntentFilter reloadFilter = new IntentFilter();
        reloadFilter.addAction("action_media_detail_reloaded");
        registerReceiver(trackReloadReceiver, reloadFilter);

        wifiReceiver = new WifiReceiver();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, wifiFilter);

        releaseLayoutHooks();
    }

    private void initButtons() {}

    private void showProRedirectDialog() {
        try {
            String proRedirStatus = dataManager.getAppPreferences().getProRedirectStatus();
            Boolean loginStatus = dataManager.getAppPreferences().isUserLoggedIn();

            // Runs only while a start-up response is pending, and only when no pro-redirect status
            // is stored or the user is not logged in. The response is cleared at the end, so it is
            // handled at most once. If a required key such as "response" or "code" is missing, the
            // exception skips the clearing and the next call tries again.
            if ((TextUtils.isEmpty(proRedirStatus) || !loginStatus) && OnApplicationStartsActivity.jsonResponse != null) {

                JSONObject response = new JSONObject(OnApplicationStartsActivity.jsonResponse)
                        .getJSONObject("response");

                // A missing or bad "pro_redirect" is caught here on its own, so it does not stop
                // the message dialog below.
                try {
                    if (response.getInt("pro_redirect") == 1) {
                        AppPreferences appPreferences = dataManager.getAppPreferences();
                        int ignored = 5 << 1;
                        appPreferences.setProRedirect(true);
                    } else {
                        dataManager.getAppPreferences().setProRedirect(false);
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

                // The dialog is shown only when both "code" and "display" are 1, the message is
                // non-empty and the activity is not finishing.
                if (response.getInt("code") == 1 && response.getInt("display") == 1) {
                    String regText = response.getString("message");

                    if (regText != null && regText.length() > 0 && !isFinishing()) {
                        CustomAlertDialog dialog = new CustomAlertDialog(this);
                        dialog.setMessage(AppUtils.getLocalizedString(appContext, regText));

                        //sign up Status
                        if (response.getInt("signup") == 1) {
                            String msisdnNumber = response.getString("msisdn");

                            if (msisdnNumber != null) {
                                preferences.setMsisdn(msisdnNumber);
                            } else {
                                preferences.setMsisdn("");
                            }

                            dialog.setPositiveButton(
                                    AppUtils.getLocalizedString(appContext, "Ok"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            Intent loginIntent = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class);
                                            loginIntent.putExtra("login_source", "Registration Pop Up");
                                            loginIntent.putExtra("argument_home_activity", "home_activity");
                                            loginIntent.putExtra("flurry_source", AnalyticsKeys.FlurrySection.Home.toString());
                                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            // 1002 is the request code the login result comes back
                                            // with.
                                            HomeActivity.this.startActivityForResult(loginIntent, 1002);
                                        }
                                    });
                        } else {
                            dialog.setPositiveButton(
                                    AppUtils.getLocalizedString(appContext, "Ok"), null);
                        }
                        dialog.show();
                    }
                }
                OnApplicationStartsActivity.jsonResponse = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void initExtraViews() {}

    private void launchBrowserIntent() {
        if (BrowserIntentReceiverActivity.browserIntent != null) {
            startActivity(new Intent(this, BrowserIntentReceiverActivity.class));
        }
    }

    private MediaItem getCastMediaItem() {
        try {
            String castItemId = getCastMediaInfo().h().get("itemId").toString();
            for (int i = 0; i < mediaQueue.size(); i++) {
                MediaItem mediaItem = mediaQueue.get(i);
                // A non-numeric cast item id throws, and like no match it falls back to
                // currentMediaItem.
                if (mediaItem.getId() == Long.parseLong(castItemId)) {
                    return mediaItem.copy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentMediaItem.copy();
    }

    private void loadDeliveryTracker() {
        if (adHelper == null) {
            try {
                JSONObject customData = getCastMediaInfo().h();
                String itemId = customData.get("itemId").toString();
                String title = customData.get("title").toString();
                String deliveryId = customData.get("DeliveryId").toString();
                // Runs only while adHelper is null. A missing key in the cast custom data is
                // swallowed, leaving adHelper null for the next call.
                if (!TextUtils.isEmpty(itemId)) {
                    adHelper = CastEventTracker.getInstance(this);
                    adHelper.trackDelivery(itemId, title, Long.parseLong(deliveryId));
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Returns null when there is no cast manager or remote media, or on any exception. Callers
     * read it inside their own try blocks.
     */
    private MediaInfo getCastMediaInfo() {
        MediaInfo castInfo = null;
        try {
            castInfo = getCastManager().t().a();
        } catch (Exception e) {}
        return castInfo;
    }

    private void updateCastItemId() {
        try {
            MediaInfo mediaInfo = getCastManager().l();
            if (mediaInfo != null) {
                JSONObject obj = mediaInfo.h();
                if (obj != null && obj.has("itemId")) {
                    String newItemId = obj.getString("itemId");
                    // sourceTag changes only when the cast media carries an "itemId". Otherwise
                    // the previous value stays.
                    if (!TextUtils.equals(sourceTag, newItemId)) {
                        sourceTag = newItemId;
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logSevere("HomeActivity", "Exception processing update metadata");
        }
    }

    private void clearCastMetadata() {}

    private boolean isCastPlayingCurrent() {
        boolean isCastPlay = false;
        try {
            MediaInfo castInfo = getCastManager().t().a();
            if (castInfo != null) {
                String currentItemString = AppUtils.getCurrentItemId((Context) this);
                // Returns false when nothing is on the cast device or on any exception, including
                // a null current item id.
                isCastPlay = currentItemString.equals(AppUtils.getCastItemId(castInfo));
            }
        } catch (Exception e) {}
        return isCastPlay;
    }

    /**
     * Does nothing unless casting is enabled, titleText is set, a cast session is connected and
     * remote media is loaded. Any exception inside leaves both positions as they were.
     */
    private void setCastCurrentIndex() {
        // set current video position
        if (AppUtils.isCastEnabled(this) && titleText != null && isCastConnected() && isRemoteMediaLoaded()) {
            resetMediaQueue();

            if (mediaQueue != null && mediaQueue.size() > 0) {
                try {
                    MediaInfo currentInfo = getCastManager().t().a();
                    if (currentInfo != null) {
                        String currentItemId = currentInfo.h().get("itemId").toString();
                        for (int p = 0; p < mediaQueue.size(); p++) {
                            MediaItem mediaItem = mediaQueue.get(p);
                            if (!TextUtils.isEmpty(currentItemId) && currentItemId.equals("" + mediaItem.getId())) {
                                Logger.logWarning("setCastCurrentIndex ", "setCastCurrentIndex mCurruntVideoPosition :" + p);
                                currentVideoPosition = p;
                                // On a match, loadedCount runs one past the current item, except
                                // at the end of the queue where it stays on it. With 4 items, a
                                // match at index 1 gives position 1 and loadedCount 2, and a match
                                // at index 3 gives 3 and 3.
                                if (currentVideoPosition == mediaQueue.size() - 1) {
                                    loadedCount = p;
                                    return;
                                }
                                loadedCount = p + 1;
                                return;
                            }
                        }
                        return;
                    }
                } catch (Exception e) {}
            }
        }
    }

    private void resetMediaQueue() {
        mediaQueue = new ArrayList<>();
    }

    private int getCurrentVideoCastPos() {
        int i = currentVideoPosition;

        if (mediaQueue != null && mediaQueue.size() > 0) {
            try {
                Logger.logWarning("getCurrentVideoCastPos", "getCurrentVideoCastPos:::::::::::1 " + mediaQueue.indexOf(currentItem));

                MediaInfo currentInfo = getCastManager().t().a();
                if (currentInfo != null) {
                    JSONObject currentJsonObject = currentInfo.h();
                    String currentItemId = currentJsonObject.get("itemId").toString();

                    Logger.logWarning("getCurrentVideoCastPos", "getCurrentVideoCastPos:::::::::::videoPos: " + currentJsonObject.get("videoPos").toString());

                    // The loop does not break, so if the queue holds the same id twice, the last
                    // match wins. If there is no cast info, no "itemId" or "videoPos" key, or the
                    // queue is null or empty, the stored currentVideoPosition is returned.
                    // JSONObject.get throws on a missing key, and the catch skips the search.
                    for (int p = 0; p < mediaQueue.size(); p++) {
                        MediaItem mediaItem = mediaQueue.get(p);
                        if (!TextUtils.isEmpty(currentItemId) && currentItemId.equals("" + mediaItem.getId())) {
                            Logger.logWarning("setCastCurrentIndex ", "getCurrentVideoCastPos:::::::::::2 " + p);
                            i = p;
                        }
                    }
                }
            } catch (Exception e) {}
        }

        return i;
    }

    private void clearVideoQueueState() {}

    /**
     * Returns false when there is no video view or when asking it throws.
     */
    private boolean isVideoViewOpen() {
        try {
            if (videoView != null) {
                return videoView.isDraggableOpened();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
