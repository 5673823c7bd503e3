package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.cast.CastEventTracker;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity to Manage the Home.
 * 
 */
public class HomeActivity extends MainActivity implements ResponseListener , AdListener , ContentClickListener , MediaItemOptionListener , ContinueListeningActionListener,MainSearchResultsFragment.SearchItemListener,BaseFragment2.FragmentListener,ConnectivityCallbacks.Listener {
    private Context appContext;
    private MyMusicFragment contentFragment;
    private HomeCallback homeListener;
    public MediaItem currentMediaItem;
    private int mediaMode;
    private String ixtaniaSource;
    private String listingId;
    private String mediaLanguage;
    private String subSectionDescription;
    private LogoutReceiver logoutReceiver;
    private ResumeReceiver resumeReceiver;
    private List<ContinueListeningItem> continueListeningItems;

    public interface HomeCallback {
        public void onActionStarted();

        public void onActionFinished();
    }

    ViewPager viewPager;
    public int selectedIndex;

    private boolean isBackStackReset;
    private boolean isCastActive;

    private class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets contentChanged; the flag is acted on elsewhere.
            contentChanged = true;
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the stored session and profile before reloading track data and restarting
            // this activity on top of the stack.
            preferences.setAuthToken(null);
            preferences.setUserId(null);
            preferences.setSessionKey(null);
            preferences.setEmail(null);
            preferences.setPlaylistCache(null);
            preferences.setProfile(null);

            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));

            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The "finish_restart" extra marks this start as a restart.
            restartIntent.putExtra("finish_restart", true);
            startActivity(restartIntent);
            notifyLogout();
        }
    };

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            playerBar.clearPlayerBar();
            preferences.setLoggedIn(false);
            preferences.setFirstLaunch(false);
            preferences.setPremium(false);
            // Calls MainActivity's onBackPressed directly, bypassing any override in this class,
            // and then finishes.
            HomeActivity.super.onBackPressed();
            finish();
            notifyLogout();
        }
    };

    private VideoActivityView videoView;
    public List<MediaItem> mediaQueue;
    public int backStackCount;

    public int loadedCount;
    public int currentVideoPosition;
    public boolean isPaused;
    public boolean playRequested;
    public MediaItem currentMediaItem2;
    private final int initialTab;
    public MediaItem currentItem;
    public Video currentVideo;
    public Object currentItemHolder;
    public BaseFragment2 currentFragment2;
    CastEventTracker adHelper;
    float lastOffset;


    /**
     * Replaces the queue contents with tracks. Playback starts only when position is in [0,
     * tracks.size()) and the player is active. Otherwise only the queue changes.
     */
    public void playTrackList(List<MediaItem> tracks, int position) {
        if (mediaQueue != null) {
            mediaQueue.clear();
        } else {
            mediaQueue = new ArrayList<MediaItem>();
        }
        mediaQueue.addAll(tracks);
        if (position > -1 && tracks.size() > position) {
            final MediaItem mediaItem = tracks.get(position);
            if (isPlayerActive()) {
                if (!isItemPlaying(mediaItem)) {
                    AppUtils.makeToast(this, "Please wait..", 0).show();
                    // The current player is prepared and released before new video details are
                    // requested, so two videos never play at once.
                    if (PlayerService.service != null) {
                        removeNextVideoItems();
                        PlayerService.service.prepareForVideoPlayback();
                        PlayerService.service.releasePlayer();
                    }
                    // The audio queue is paused only if it is actually playing. The broadcast lets
                    // play/pause controls and the notification pick up the new state.
                    if (PlayerService.service != null && PlayerService.service.isQueueActive() && PlayerService.service.getState() == PlayerService.PlaybackState.PLAYING) {
                        PlayerService.service.pause();
                        PlayerService.service.updateNotification();
                        PlayerService.service.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    }
                    isPaused = true;
                    playRequested = true;
                    // indexOf finds the first equal item, so duplicates resolve to the earliest
                    // copy. For tracks [A, B, A] and position 2, both values become 0.
                    currentVideoPosition = mediaQueue.indexOf(mediaItem);
                    loadedCount = mediaQueue.indexOf(mediaItem);
                    currentMediaItem = mediaItem;
                    showMiniPlayer();
                    onPlaybackReset();
                    // Playback continues when the details arrive through this listener, so the
                    // state above must be set before the request.
                    apiClient.requestVideoDetails(mediaItem, mediaMode, listingId, mediaLanguage, this, ixtaniaSource);
                } else {
                    AppUtils.makeToast(this, "Video already playing", 0).show();
                }
            }
        }
    }
    /**
     * The banner is shown only when it is asked for and the network can be used. Any failure, such
     * as a missing view, is logged, not thrown.
     */
    public void setAdBannerVisible(boolean isVisible) {
        try {
            RelativeLayout rlAd = (RelativeLayout) rootLayout.findView(R.id.rl_ad_banner_sticky);
            if (isVisible && Logger.canUseNetwork(this)) {
                rlAd.setVisibility(View.VISIBLE);
            } else {
                rlAd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void updateToolbarDividerAndShadow(boolean showDevider , boolean showShadow) {
        Logger.logWarning("HomeActivity","updateToolbarDeviderAndShadow::: showDevider:"+showDevider+" :: showShadow:"+showShadow);
        if(toolbar!=null) {
            // On Lollipop and later, the shadow comes from toolbar elevation. Below that, the
            // shadow request overrides showDevider, so the divider stands in for it. With no
            // toolbar, showDevider is used as passed.
            if (showShadow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setElevation(8.0F);
                } else {
                    showDevider = true;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setElevation(0);
                } else {
                    showDevider = false;
                }
            }
        }
        View devider = findViewById(R.id.toolbar_shadow);
        if (devider != null) {
            if (showDevider) {
                devider.setBackgroundColor(getResources().getColor(R.color.toolbar_devider_back));
            } else {
                devider.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }
    }

    public VideoActivityView getVideoView() {
        return videoView;
    }

    @Override
    public void onCollectionItemClick(ContentQuery query, int position) {
    }

    /**
     * Only MUSIC items are queued. A track is built locally from the item, while other media types
     * are fetched first with OPTION_ADD_TO_QUEUE. Failures are dropped silently.
     */
    @Override
    public void addToQueue(MediaItem item) {
        try {
            if (item.getMediaContentType() == MediaContentType.MUSIC) {

                if (item.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(item.getId(),
                            item.getTitle(),
                            item.getAlbumName(),
                            item.getArtistName(),
                            item.getImageUrl(),
                            item.getBigImageUrl(),
                            item.getImages(),
                            item.getAlbumId(),
                            item.getSourceSection());
                    List<Track> tracks = new ArrayList<Track>();
                    tracks.add(track);
                    playlistClient.addTracksToQueue(tracks, null, subSectionDescription);
                } else {
                    apiClient.requestMediaDetails(item, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only artist radio and live stations are handled; other category types do nothing.
     */
    public void openCategoryItem(MediaItem mediaItem, MediaCategoryType mCategoryType) {
        try {
            if (mCategoryType == MediaCategoryType.TOP_ARTISTS_RADIO) {
                apiClient.requestArtistRadio(mediaItem, this);
            } else if (mCategoryType == MediaCategoryType.LIVE_STATIONS) {
                playLiveStation(mediaItem);
            }
        } catch (Exception e) {
            //try to play the item
            if (mediaItem instanceof LiveStation) {
                playLiveStation(mediaItem);
            } else {
                if (mCategoryType == MediaCategoryType.LIVE_STATIONS) {
                    apiClient.requestLiveStation("" + mediaItem.getId(), mediaItem.getSourceSection(), mediaItem.getStreamingUrl(), this);
                }
            }
        }
    }

    @Override
    public void openAlbum(MediaItem item, boolean b) {

    }


    /**
     * Headphones being unplugged pause a visible title and any video that is playing, loading the
     * next item or showing an ad, unless the draggable player is closed. isCastActive is set even
     * if this throws.
     */
    public void handleBroadcastAction(String action) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            try {
                if (titleText != null && isTitleVisible()) {
                    handlePlaybackInterruption();
                }
                if (videoView != null) {
                    Logger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                }
                if (videoView != null && (videoView.isVideoPlaying() ||  videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                    Logger.logMessage("onPause HomeScreen ::::::::::::: 1");
                    videoView.onPause();
                    isBackStackReset = true;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            isCastActive = true;
        }
    }

    /**
     * Compares fragmentCount with backStackCount, the value stored by the previous call. The
     * stored value is updated only outside the first branch. For example, stored 2 and now 0 runs
     * setUpNavigationFragment and leaves backStackCount at 2.
     */
    public void handleBackStackChange(boolean isProcessResume) {
        try {
            int fragmentCount = getSupportFragmentManager().e();
            Logger.logWarning("HomeActivity", "back stack changed " + fragmentCount);
            Logger.logWarning("HomeActivity", "back stack fragmentCount " + backStackCount);
            if (fragmentCount == 0 && backStackCount > 0) {
                setUpNavigationFragment();
                Logger.logWarning("HomeActivity", "back stack setUpNavigationFragment");
            } else {

            // When one fragment is left after a previous non-zero count, the home screen and all
            // tabs are refreshed in addition to the comparison below.
            if(fragmentCount == 1 && backStackCount > 0){
                resetHomeScreen();
                refreshTabs();
            }

            // A smaller count (stored 3, now 2) or a resume restores the current fragment by name
            // and refreshes its tab. A larger count (stored 1, now 2) only resets the home screen,
            // and only when the current fragment is a MyMusicFragment.
            if (backStackCount > fragmentCount || isProcessResume) {
                String name = getSupportFragmentManager().b(getSupportFragmentManager().e() - 1).j();
                Logger.logWarning("HomeActivity", "back stack name " + name);
                setCurrentFragment(getSupportFragmentManager().a(name));
                refreshCurrentTab();
            } else if (backStackCount < fragmentCount) {
                if (currentFragment2 != null && currentFragment2 instanceof MyMusicFragment) {
                    resetHomeScreen();
                }
            }
            backStackCount = fragmentCount;
            // Sent on every non-zero back-stack change so receivers can update tab state.
            sendBroadcast(new Intent("com.ixtania.myplay.activity.HOME_TAB_CHANGE"));
  }
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    public BaseFragment2 getCurrentFragment() {
        return currentFragment2;
    }

    public void handleAudioFocusChange(int focusChange) {
        try {
            Logger.logMessage(" ::::::::::::: onAudioFocusChange ::::::::::::::::::: " + focusChange);
            // Full and transient focus loss run the same pause as the noisy broadcast. Gain and
            // ducking leave playback as it is.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pause playback
                    try {
                        if (titleText != null && isTitleVisible()) {
                            handlePlaybackInterruption();
                        }
                        if (videoView != null) {
                            Logger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                        }
                        if (videoView != null && (videoView.isVideoPlaying() ||  videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                            Logger.logMessage("onPause HomeScreen ::::::::::::: 1");
                            videoView.onPause();
                            isBackStackReset = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    isCastActive = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Pause playback
                    try {
                        if (titleText != null && isTitleVisible()) {
                            handlePlaybackInterruption();
                        }
                        if (videoView != null) {
                            Logger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                        }
                        if (videoView != null && (videoView.isVideoPlaying() ||  videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                            Logger.logMessage("onPause HomeScreen ::::::::::::: 1");
                            videoView.onPause();
                            isBackStackReset = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    isCastActive = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        } catch (Exception e) {
            Logger.logInfo(getClass().getName() + ":605", e.toString());
        }

    }

    @Override
    public void onPlaylistOpened(ContentQuery query, int itemIndex) {
        // Without a connection this returns before the query or playlist is touched.
        if (!AppUtils.isConnected()) {
            AppUtils.showConnectionError(this);
            return;
        }
        Playlist playlist = query.getPlaylist();
        Map<String, List<String>> images = null;
        // The images map is built only when images exist, so the item gets null rather than an
        // empty list.
        if (playlist.getImages(6).size() > 0) {
            images = new HashMap<String, List<String>>();
            images.put("image_500x500", playlist.getImages(6));
        }
        MediaItem mediaItem = new MediaItem(playlist.getId(), playlist.getName(), null, null, null, playlist.getImageUrl(),
                MediaType.PLAYLIST.toString().toLowerCase(), 0, 0L, AnalyticsKeys.ScreenSource.myplaylist.toString());
        mediaItem.setScreenSource("my_playlist");
        mediaItem.setMediaType(MediaType.PLAYLIST);
        mediaItem.setImages(images);
        // The track count is narrowed to int.
        mediaItem.setMusicTrackCount((int) playlist.getTrackCount());
        mediaItem.setMediaContentType(MediaContentType.MUSIC);

        FragmentTransaction transaction = getSupportFragmentManager().a();
        MediaDetailsFragment mediaDetailsFragment = new MediaDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        args.putString("flurry_source_section", AnalyticsKeys.ScreenSource.recently_played.toString());
        args.putBoolean("isfrom_user_playlist", true);
        mediaDetailsFragment.setArguments(args);
        // Added under the tag and back-stack name "MediaDetailsActivity", which
        // handleBackStackChange uses to restore the current fragment.
        transaction.a(R.id.home_browse_by_fragmant_container, mediaDetailsFragment, "MediaDetailsActivity");
        transaction.a("MediaDetailsActivity");
        transaction.e();
        prepareBrowseContainer();
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        notifyAllTabsRefresh();
    }

    @Override
    public void onMediaSelected(MediaItem item) {
    }


    public void onMiniPlayerToggled(boolean isVisible) {
    }

    public void clearContinueListening() {
        if (continueListeningItems != null) {
            continueListeningItems.clear();
        }
    }

    public void openPlaylistFragment(int index) {
        HomeActivity.refreshHome(HomeActivity.this);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        HomeActivity.notifyAllTabsRefresh();
        FragmentTransaction transaction = getSupportFragmentManager().a();
        PlaylistsFragment playlistFragment = new PlaylistsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("flurry_source_section", AnalyticsKeys.ScreenSource.myplaylist.toString());
        arguments.putInt(PlaylistsFragment.REDIRECT_KEY, index);
        playlistFragment.setArguments(arguments);
        transaction.a(R.id.home_browse_by_fragmant_container, playlistFragment, "PlayListActivity");
        transaction.a("PlayListActivity");
        // The current fragment is set before the transaction commits, so back-stack handling sees
        // the playlist screen.
        setCurrentFragment(playlistFragment);
        transaction.e();
    }


    /**
     * Called by any of the components which need to add item to save offline list.
     * 
     * @param mediaItem
     */
    @Override
    public void saveOffline(MediaItem mediaItem) {
        Logger.logWarning("HomeActivity","Save Offline: "+mediaItem.getId());
        if(mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            if(mediaItem.getMediaType() == MediaType.TRACK) {
                AudioCacheHelper.cacheMedia(this,mediaItem,
                        new Track(mediaItem.getId(),
                                mediaItem.getTitle(),
                                mediaItem.getAlbumName(),
                                mediaItem.getArtistName(),
                                mediaItem.getImageUrl(),
                                mediaItem.getBigImageUrl(),
                                mediaItem.getImages(),
                                mediaItem.getAlbumId(),
                                mediaItem.getSourceSection()));
                AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuSong.toString(), mediaItem);
            }
            else if(mediaItem.getMediaType() == MediaType.ALBUM
                    || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                apiClient.requestMediaDetails(mediaItem, PlayerOption.OPTION_SAVE_OFFLINE,this);
                if(mediaItem.getMediaType() == MediaType.ALBUM) {
                    AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), mediaItem);
                }
                else {
                    AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), mediaItem);
                }
            }
        }
        else {
            AudioCacheHelper.cacheMedia(this,mediaItem, null);
            AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), mediaItem);
        }
    }

    /**
     * Runs only while adHelper is set. Afterwards it always clears cachedPosition and adHelper, so
     * each tracker reports at most once, even after a failure.
     */
    public void saveListeningProgress(boolean force) {
        if (adHelper != null) {
            try {
                String mediaId  = ""+currentItem.getId();
                if(!TextUtils.isEmpty(mediaId)) {
                    CastEventTracker.VideoPlayInfo trakingInfo = adHelper.trackingDetails.get(mediaId);
                    // Fallback position taken before the live player is asked, so it is still
                    // there if that call throws.
                    int  repeatedCurrentPos = (int) cachedPosition;
                    if(!TextUtils.isEmpty(trakingInfo.mediaId) && mediaId.equals(trakingInfo.mediaId)) {
                        try {
                                if(force) {
                                  // The live player position is preferred, and cachedPosition is
                                  // used only when the live value reads 0. For example, live 0 and
                                  // cached 45000 reports 45000. Nothing is reported when neither
                                  // is positive.
                                  long  pempliryRepeatedPostion = currentPlaybackInfo().getCurrentPosition();
                                        if (pempliryRepeatedPostion == 0L) {
                                            pempliryRepeatedPostion = repeatedCurrentPos;
                                        }
                                        if (pempliryRepeatedPostion > 0) {
                                            // The long position is narrowed to int here, and force
                                            // is passed through unchanged.
                                            adHelper.stopTracking(force, (int) pempliryRepeatedPostion, mediaId);
                                        }
                                }else {
                                    long  pempliryRepeatedPostion =  currentPlaybackInfo().getCurrentPosition();
                                        if (pempliryRepeatedPostion == 0L) {
                                            pempliryRepeatedPostion = repeatedCurrentPos;
                                        }
                                        if (pempliryRepeatedPostion > 0) {
                                            adHelper.stopTracking(force, (int) pempliryRepeatedPostion, mediaId);
                                        }
                                }
                        } catch (Exception e) {
                            // If reading the player position fails, the cached position is
                            // reported instead, but only when it is positive.
                            if (repeatedCurrentPos > 0) {
                                adHelper.stopTracking(force, repeatedCurrentPos, mediaId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            cachedPosition = 0L;
            adHelper = null;
        }
    }

    /**
     * On ACTION_UP in the search screen, the touch is dispatched first and then the soft keyboard
     * is hidden. This is skipped when the touch lands inside the search bar or the focused view,
     * or when focus moved to another EditText or SearchView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        try {
            if(event.getAction() == MotionEvent.ACTION_UP){
                if (currentFragment2 != null &&currentFragment2 instanceof SearchFragment) {
                    View v = getCurrentFocus();
                    if (v != null) {
                        // Each early return hands back this result, so super.dispatchTouchEvent is
                        // called only once per event.
                        handled = super.dispatchTouchEvent(event);
                        View newV = getCurrentFocus();
                        // If the touch cleared focus, the previously focused view stands in so the
                        // bounds check and keyboard hiding still have a view.
                        if(newV == null) {
                            newV = v;
                        }
                        if (newV.equals(v)) {
                            Rect outRect = new Rect();
                            int[] location = new int[2];
                            View view = ((SearchFragment) currentFragment2).getSearchBarView() ;
                            if(view!=null) {
                                view.getLocationOnScreen(location);
                                outRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                                if(outRect.contains((int) event.getX(), (int) event.getY()))
                                    return handled;
                            }

                            v.getLocationOnScreen(location);

                            outRect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());

                            if (outRect.contains((int)event.getX(), (int)event.getY()))
                                return handled;
                        }else {
                            if (newV instanceof EditText||newV instanceof SearchView) {
                                return handled;
                            }
                        }
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(newV .getWindowToken(), 0);
                        newV .clearFocus();
                        return handled;
                    }

                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Every other event, and any path that did not return above, is dispatched here. An
        // exception is logged and reported as not handled.
        try {
            handled = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Logger.logException(e);
            handled = false;
        }
        return handled;
    }

}
