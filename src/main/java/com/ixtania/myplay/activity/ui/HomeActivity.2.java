package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.communication.RestRequest;
import com.ixtania.myplay.activity.communication.exceptions.ApiException;
import com.ixtania.myplay.activity.communication.exceptions.ApiTimeoutException;
import com.ixtania.myplay.activity.communication.exceptions.NetworkException;
import com.ixtania.myplay.activity.communication.exceptions.NetworkRequestException;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.PlayerService.PlaybackState;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeGestureListener.SwipeDirection;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * The activity of the application. It controls all the UI flow between its
 * fragments.
 */
public class HomeActivity extends MainActivity implements ResponseListener, AdManager.AdListener,
        ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener,
        MainSearchResultsFragment.SearchItemListener, BaseFragment2.FragmentListener,
        ConnectivityCallbacks.ConnectivityListener {
    
    public static DisplayMetrics displayMetrics;
    public static HomeActivity instance = null;
    public MediaItem currentMediaItem;
    public MediaItem currentItem;
    public int currentVideoPosition;
    String sourceTag;
    OrientationEventListener orientationListener;
    public int selectedIndex;
    private LogoutReceiver logoutReceiver;
    private Context appContext;
    private AppPreferences preferences;
    public MediaItem currentItem2;
    private String ixtaniaSource;
    private String listingId;
    private String mediaLanguage;
    private int mediaMode;
    private RadialButtonLayout radialButtonLayout;
    private ResumeReceiver resumeReceiver;
    private PromoUnit promoUnit;
    public Video currentVideo;
    public Object currentItemHolder;
    public BaseFragment2 currentFragment2;
    ViewPager viewPager;
    private final Handler handler;
    boolean isRestarting;
    private boolean hasPendingUpdate;
    private boolean contentChanged;
    private boolean cacheChecked;
    private boolean flagC;
    private boolean flagD;
    public List<MediaItem> mediaQueue;
    public int loadedCount;
    boolean castActive;
    int playerType;
    float swipeOffset;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    public interface ToggleListener {
        void onEnabled();

        void onDisabled();
    }
    
    /**
     * Only marks content as changed; nothing is reloaded here.
     */
    private class ResumeReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            contentChanged = true;
        }
        
    }
    
    /**
     * Logout clears the player and the login and sync flags, then goes through the parent back
     * handling and finishes.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            playerBar.clearPlayer();
            preferences.setLoginCompleted(false);
            preferences.setProfileSynced(false);
            preferences.setFavoritesSynced(false);
            HomeActivity.super.onBackPressed();
            finish();
            refreshHomeContent();
        }
    }
    
    /**
     * All listing, playlist and track caches are cleared before the reload service starts, so the
     * relaunched activity starts without cached listings.
     */
    private class RestartReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            preferences.setHomeListingCache(null);
            preferences.setVideoListingCache(null);
            preferences.setRadioListingCache(null);
            preferences.setMusicListingCache(null);
            preferences.setPlaylistCache(null);
            preferences.setTracksCache(null);
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent i = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP removes activities above an existing HomeActivity in the task; the
            // finish_restart extra marks this launch as a restart.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("finish_restart", true);
            startActivity(i);
            refreshHomeContent();
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========"
                    + intent.getAction());
            // Only user playlist updates and playlist edits reload content; other actions are
            // logged and ignored. A null fragment list is skipped.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> list = getPlaylistFragments();
                if (list != null) {
                    for (HomeContentFragment fragment : list) {
                        fragment.loadPlaylistContent();
                    }
                }
            }
        }
    }
    
    /**
     * Music that is playing is paused, and a play-state change is broadcast, before the video is
     * sent to the cast device.
     */
    private void playVideoCast(int position, boolean fromQueue, MediaInfo item) {
        if (PlayerService.service != null && PlayerService.service.isMusicActive()
                && PlayerService.service.getState() == PlaybackState.PLAYING) {
            PlayerService.service.pause();
            PlayerService.service.sendBroadcast(new Intent(
                    "com.ixtania.myplay.activity.intent.action.play_state_changed"));
        }
        // The custom data sent with the cast load marks the item as a video. Any exception from
        // building it or from loading is only printed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemId", 1);
            jsonObject.put("isVideo", "1");
            if (item != null) {
                jsonObject.put("videoPos", mediaQueue.indexOf(item));
            }
            // setCurrentPlayerType does nothing when no HomeActivity instance is set.
            setCurrentPlayerType(AppConstants.PLAYER_TYPE_CAST);
            getCastManager().loadMedia(item, fromQueue, 0L, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * An id of -1 opens live TV without a content_id extra.
     */
    private void openLiveTvDeeplink(long id) {
        Logger.logMessage("Live TV Deeplink :::::::::::::::::: 0");
        Logger.logMessage("Live TV Deeplink :::::::::::::::::: 2");
        Intent detailsActivityIntent = new Intent(this, LinearTvActivity.class);
        if (id != -1) {
            detailsActivityIntent.putExtra("content_id", id);
        }
        HomeActivity.this.startActivity(detailsActivityIntent);
    }

    /**
     * Metrics are first read from the default display of the window service. For an Activity they
     * are overwritten from its own window manager's display, so any Context is accepted.
     */
    public static void loadDisplayMetrics(Context context) {
    	Logger.logMessage("4 HomeTime:" + System.currentTimeMillis());
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        if (context instanceof Activity) {
            Display display2 = ((Activity) context).getWindowManager().getDefaultDisplay();
            display2.getMetrics(displayMetrics);
        }
    }

    /**
     * Does nothing unless the context is a HomeActivity.
     */
    public static void updateIndex(Context context, int range) {
        if (context != null && context instanceof HomeActivity) {
            ((HomeActivity) context).setTranslationOffset(range);
        }
    }
    
    private void castNextVideo(MediaInfo item) {
        Logger.logWarning("NextVideoAdd", "NextVideoCast::::::::" + castActive);
        // castActive stops a second related-video request from starting while one is in flight; it
        // is cleared on failure and at the end of onSuccess.
        if (!castActive) {
            castActive = true;
            Logger.logWarning("NextVideoAdd", "NextVideoCast::::::::" + castActive + " ::: mCurruntVideoPosition:"
                    + currentVideoPosition + " :: loadedCount:" + loadedCount);
            dataManager.getRelatedVideos(null, currentItem, new ResponseListener() {

                        @Override
                        public void onFailure(int requestId, RestRequest.ErrorType errorType, String message) {
                            castActive = false;
                        }

                        @Override
                        public void onStart(int requestId) {
                            castActive = true;
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(int requestId, Map<String, Object> responseObjects) {
                            List<MediaItem> data = (List<MediaItem>) responseObjects
                                    .get("response_key_related_video");
                            if (data != null && data.size() > 0) {
                                // Only the first related video whose id differs from the current
                                // item is queued. The local mediaQueue is then rebuilt from the
                                // PlayerManager video queue so the two lists match.
                                for (int i = 0; i < data.size(); i++) {
                                    MediaItem item = (MediaItem) data.get(i);
                                    item.setScreenSource("video_similar");
                                    if (item.getId() == currentItem.getId()) {
                                        continue;
                                    }
                                    Logger.logWarning("NextVideoAdd", "NextVideoCast::::::::" + castActive + " ::: mCurruntVideoPosition:"
                                            + currentVideoPosition + " :: New Added :" + item.getTitle());
                                    PlayerManager.addVideoToQueue(item);
                                    mediaQueue.clear();
                                    mediaQueue.addAll(PlayerManager.getInstance().getVideoQueue());
                                    break;
                                }
                                // The next item sits one past the current position. For example,
                                // at position 2 details for index 3 are requested, or for index 4
                                // when index 3 is unplayable.
                                loadedCount = currentVideoPosition + 1;
                                if (loadedCount < mediaQueue.size()) {
                                    currentMediaItem = mediaQueue.get(loadedCount);
                                    // Skip an unplayable item and take the one after it
                                    if(AppUtils.isUnplayable(currentMediaItem)){
                                    	currentVideoPosition++;
                                    	loadedCount = currentVideoPosition + 1;
                                    	currentMediaItem = mediaQueue.get(loadedCount);
                                    }
                                    Logger.logWarning("NextVideoAdd", "NextVideoCast::" + currentMediaItem.getTitle());
                                    if (!AppUtils.isUnplayable(currentMediaItem) && currentMediaItem != null)
                                        dataManager.getVideoDetails(currentMediaItem, mediaMode, listingId, mediaLanguage, HomeActivity.this, ixtaniaSource);
                                }
                            }
                            castActive = false;
                        }

                    }, 1, "");
        }
    }
    
    /**
     * Opens the bucket for the given listing in the browse container with this activity as
     * callback, under a tag that is also passed as the transaction name. The progress bar is then
     * hidden and the container shown.
     */
    private void showCategoryBucket(HomeListingContent mHomeListingContent) {
        MoreBucketFragment2 newFragment = new MoreBucketFragment2();
        newFragment.setCallback(this);
        Bundle bundl = new Bundle();
        bundl.putSerializable("EXTRA_HOME_LISTING_DATA", (HomeListingContent) mHomeListingContent);
        newFragment.setArguments(bundl);
        FragmentTransaction trans = getSupportFragmentManager().a();
        trans.a(R.id.home_browse_by_fragmant_container, newFragment, "CategoryPlaylistBucketFragment");
        trans.a("CategoryPlaylistBucketFragment");
        trans.e();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
    }

    /**
     * A mandatory update makes the dialog non-cancelable, omits the "remind me later" button and
     * finishes the activity after the upgrade tap.
     */
    private void showNewVersionDialog(final NewVersionCheckResponse response) {
        // Any Exception or Error while building or showing the dialog is swallowed; the button
        // handlers run later, outside this try.
        try {
            if (!isFinishing()) {
                CustomAlertDialog dialog = new CustomAlertDialog(this);
                dialog.setTitle(AppUtils.getMultilanguageText(appContext,
                        getResources().getString(R.string.new_version_title)));
                dialog.setMessage(AppUtils.getMultilanguageText(appContext,
                        getResources().getString(R.string.new_version_message)));
                if (response.isMandatory()) {
                    dialog.setCancelable(false);
                } else {
                    dialog.setCancelable(true);
                }
                dialog.setPositiveButton(AppUtils.getMultilanguageText(appContext,
                        getResources().getString(R.string.upgrade_now_button)),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A URL that does not start with "http" falls back to the store URL from
                        // resources.
                        if (!response.getUrl().startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getResources().getString(R.string.google_play_url)));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl()));
                            startActivity(intent);
                        }
                        if (response.isMandatory()) {
                            finish();
                        }
                    }
                });
                if (!response.isMandatory()) {
                    dialog.setNegativeButton(AppUtils.getMultilanguageText(appContext,
                            getResources().getString(R.string.remind_me_later_button)),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();
                        }
                    });
                }
                dialog.show();
            }
        } catch (Exception | Error e) {
        }
    }

    private void applyPromoUnit(final PromoUnit promo) {
    	try {
    		// Cleared first so that a null promo, or an exception while matching, counts as no
    		// match.
    		hasPendingUpdate = false;
    		if (promo != null){
    			try {
    				boolean isApplyForPlan = false, isApplyForLanguage = false;
    				
    				// Audience matching: "All Users" matches anyone. A logged-in user needs
    				// "Logged in User" plus the entry for their tier, checked as Pro, then trial,
    				// then free. A logged-out user needs "Non Logged Users", and a Pro user who is
    				// logged out also needs "Pro User".
    				if (promo.getTargetUsers().contains("All Users")) {
    					isApplyForPlan = true;
    				} else if (preferences.isUserLoggedIn()) {
    					if (promo.getTargetUsers().contains("Logged in User")) {
    						if(AudioCacheHelper.isProUser(this)){
    							if (promo.getTargetUsers().contains("Pro User")) {
    								isApplyForPlan = true;
    							} else {
    								isApplyForPlan = false;
    							}
    						}else if(AudioCacheHelper.isTrialUser(this)){
    							if (promo.getTargetUsers().contains("Free Trial Users")) {
    								isApplyForPlan = true;
    							} else {
    								isApplyForPlan = false;
    							}
    						}else{
    							if (promo.getTargetUsers().contains("FREE Users")) {
    								isApplyForPlan = true;
    							} else {
    								isApplyForPlan = false;
    							}
    						}
    					}
    				} else {
    					if (promo.getTargetUsers().contains("Non Logged Users")){
    						if (!AudioCacheHelper.isProUser(this)) {
    							isApplyForPlan = true;
    						} else {
    							if (promo.getTargetUsers().contains("Pro User")) {
    								isApplyForPlan = true;
    							} else {
    								isApplyForPlan = false;
    							}
    						}
    					}else{
    						isApplyForPlan = false;
    					}
    				}
    				
    				// Audience, language and segment must all match before the promo counts; a
    				// miss at any stage leaves hasPendingUpdate false.
    				if (isApplyForPlan && promo.getTargetLanguages().contains(preferences.getUserLanguage())) {
    					isApplyForLanguage = true;
    				} else {
    					isApplyForLanguage = false;
    				}
    				if(isApplyForLanguage && promo.getTargetSegments().contains(preferences.getUserSegment())){
    					hasPendingUpdate = true;
    				}else{
    					hasPendingUpdate = false;
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		// The && binds before ||, so when Logger.canUseNetwork reports no network this branch
    		// is taken even for a null or unmatched promo, and the stored placeholder is kept.
    		if (promo != null && hasPendingUpdate || !Logger.canUseNetwork(this)) {
    			// A matched promo replaces the stored one only while a placeholder with id -1 is
    			// stored, so the first matched promo stays until the placeholder is set again
    			// below.
    			if(this.promoUnit != null && promo != null && this.promoUnit.getId() == -1 && hasPendingUpdate){
    				this.promoUnit = promo;
    			}
    		} else {
    			// Id -1 marks that no promo applies; the stored unit is this placeholder rather
    			// than null.
    			this.promoUnit = new PromoUnit(-1, null, null, null, null, null, null);
    			// With no promo, the tabs are still refreshed when flagC, isRestarting or flagD is
    			// set.
    			if(flagC || isRestarting || flagD){
    				hasPendingUpdate = true;
    			}else{
    				hasPendingUpdate = false;
    			}
    		}
    		// A refresh clears flagC and isRestarting but leaves flagD set. When nothing is
    		// pending, the tabs are still refreshed once cacheChecked is true.
    		if(hasPendingUpdate){
    			Logger.logWarning("Refresh Content::", "1");
    			applyPromoUnitToTabs();
    			flagC = false;
    			isRestarting = false;
    		}else if(cacheChecked){
    			applyPromoUnitToTabs();
    		}
    		Logger.logWarning("Refresh Content::", "2");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Actions run 300 ms after the swipe, on the activity handler. The left and right actions run
     * only while the radial layout reports that button active.
     */
    private void handleGooeyAction(final SwipeDirection action){
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(action == SwipeDirection.up){
                    CommonAnalytics.trackMiniPlayerLongPress("play_pause");
                    playerController.togglePlayPause();
                }
                else if(action == SwipeDirection.up_left && radialButtonLayout != null
                        && radialButtonLayout.isLeftButtonActive()){
                    // The favourite is added only when showLoginIfNeeded returns false and the
                    // player service exists.
                    if(!playerController.showLoginIfNeeded(1010) && PlayerService.service != null){
                        PlayerService.service.addToFavorites();
                        CommonAnalytics.trackMiniPlayerLongPress("favorite");
                    }
                }
                else if(action == SwipeDirection.up_right && radialButtonLayout != null
                        && radialButtonLayout.isRightButtonActive() && playerController != null){
                    playerController.playNext();
                    CommonAnalytics.trackMiniPlayerLongPress("next");
                }
            }
        }, 300);
    }
    
    /**
     * Offline without offline mode, or offline with offline playback blocked, defers to
     * funcRunOnAvailableNetwork instead of playing.
     */
    private void playMediaItem(String otherData, final MediaItem item, boolean isOpen, boolean playNow) {
        boolean isPlayerStarted = false;
        if (!AppUtils.isOnline() && !preferences.isOfflineModeEnabled()) {
            funcRunOnAvailableNetwork(new ActivityCallback() {});
        } else if (!AppUtils.isOnline() && preferences.isOfflinePlaybackBlocked()) {
            try {
                funcRunOnAvailableNetwork(new ActivityCallback() {});
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Non-empty otherData is parsed locally as a 200 response and passed to onSuccess, so
            // no details request is made. isPlayerStarted is set even when parsing throws, so the
            // network request below is skipped in that case too.
            if (otherData != null && otherData.length() > 0) {
                MediaDetailsParser mediaParser1 = null;
                // isOpen selects the opening form of play-now; when playNow is false the item is
                // only added to the queue either way.
                if (isOpen) {
                    mediaParser1 = new MediaDetailsParser("", "", "", item,
                            playNow ? PlayerOption.OPTION_PLAY_NOW_AND_OPEN
                                    : PlayerOption.OPTION_ADD_TO_QUEUE, null);
                } else {
                    mediaParser1 = new MediaDetailsParser("", "", "", item,
                            playNow ? PlayerOption.OPTION_PLAY_NOW
                                    : PlayerOption.OPTION_ADD_TO_QUEUE, null);
                }
                try {
                    RestRequest.ApiResponse resp = new RestRequest.ApiResponse();
                    resp.response = otherData;
                    resp.responseCode = 200;
                    onSuccess(mediaParser1.getOperationId(), mediaParser1.parseResponse(resp));
                } catch (NetworkException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                } catch (ApiTimeoutException e) {
                    e.printStackTrace();
                } catch (NetworkRequestException e) {
                    e.printStackTrace();
                }
                isPlayerStarted = true;
            }
            Logger.logWarning("MediaTilesAdapter", "Play button click: showMediaDetails OnSuccess 3");
            if (!isPlayerStarted) {
                if (isOpen) {
                    dataManager.getMediaDetails(item, playNow ? PlayerOption.OPTION_PLAY_NOW_AND_OPEN
                            : PlayerOption.OPTION_ADD_TO_QUEUE, this);
                } else {
                    dataManager.getMediaDetails(item, playNow ? PlayerOption.OPTION_PLAY_NOW
                            : PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        }
    }

    // Shifts the touch point into screen coordinates before testing it against the view's bounds
    private boolean isTouchInsideView(View view, MotionEvent event, View parent) {
        float x = event.getX() + parent.getLeft();
        float y = event.getY() + parent.getTop() + AppUtils.getStatusBarHeight(this);
        return getViewScreenRect(view).contains((int) x, (int) y);
    }

    /**
     * Returns null, not an empty list, when AppUtils.isEmpty reports the input empty. Every track
     * is tagged with the mood_radio screen source.
     */
    public static List<Track> toTracks(List<MediaItem> mediaItems) {
        List<Track> tracks = null;
        if (!AppUtils.isEmpty(mediaItems)) {
            tracks = new ArrayList<Track>();
            for (MediaItem mediaItem : mediaItems) {
                // An item is dropped only when title, album and artist are all "no", ignoring
                // case; one other value in any field keeps it.
                if ((!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equalsIgnoreCase("no"))
                        && (!TextUtils.isEmpty(mediaItem.getAlbumName()) && mediaItem.getAlbumName().equalsIgnoreCase("no"))
                        && (!TextUtils.isEmpty(mediaItem.getArtistName()) && mediaItem.getArtistName().equalsIgnoreCase("no"))) {
                    continue;
                }
                Track track = new Track(mediaItem.getId(), mediaItem.getTitle(),
                        mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(),
                        mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getMediaContentType(),
                        AnalyticsKeys.ScreenSource.mood_radio.toString());
                tracks.add(track);
            }
        }
        return tracks;
    }

    /**
     * Ignored when no HomeActivity instance is set.
     */
    public static void setCurrentPlayerType(int type) {
        if (instance != null) {
            instance.playerType = type;
            Logger.logMessage("CurrentPlayerType :::::::::: " + instance.playerType);
        }
    }

    /**
     * Only a HomeActivity context is refreshed; player state is refreshed before the views.
     */
    public static void refreshPlayer(Context context) {
        if (context != null && context instanceof HomeActivity) {
            ((HomeActivity) context).refreshPlayerState();
            ((HomeActivity) context).refreshPlayerViews();
        }
    }

    private void castNextFromQueue(MediaInfo item) {
        Logger.logWarning("NextVideoAdd", "FromQueueNextVideoCast::::::::" + castActive);
        MediaItem mediaItem = null;
        try {
            mediaItem = PlayerManager.getNextVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When PlayerManager has no next video, related videos are fetched to extend the queue
        // instead.
        if (mediaItem == null) {
            castNextVideo(item);
        } else {
            // Here castActive is set and cleared within the same call, so it only blocks this path
            // while a castNextVideo request is pending.
            if (!castActive) {
                Logger.logWarning("NextVideoAdd", "NextVideoCast::::::::" + castActive + " ::: mCurruntVideoPosition:"
                        + currentVideoPosition + " :: New Added1 :" + mediaItem.getTitle());
                castActive = true;
                Logger.logWarning("NextVideoAdd",
                        "FromQueueNextVideoCast::::::::" + castActive + " ::: mCurruntVideoPosition:"
                                + currentVideoPosition + " :: loadedCount:" + loadedCount);
                loadedCount = currentVideoPosition + 1;
                // Unlike castNextVideo, this path does not skip ahead past an unplayable next
                // item; no details request is made for it.
                if (loadedCount < mediaQueue.size()) {
                    currentMediaItem = mediaQueue.get(loadedCount);
                    Logger.logWarning("NextVideoAdd", "FromQueueNextVideoCast::" + currentMediaItem.getTitle());
                    if (!AppUtils.isUnplayable(currentMediaItem) && currentMediaItem != null)
                        dataManager.getVideoDetails(currentMediaItem, mediaMode, listingId, mediaLanguage, HomeActivity.this, ixtaniaSource);
                }
                castActive = false;
            }
        }
    }
}
