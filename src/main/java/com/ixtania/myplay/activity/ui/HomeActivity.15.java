package com.ixtania.myplay.activity.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.api.exceptions.ApiException;
import com.ixtania.myplay.activity.api.exceptions.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exceptions.NetworkException;
import com.ixtania.myplay.activity.api.exceptions.NetworkRequestException;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemPlaylist;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.HomeTabFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoAlbumFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen activity. It receives long-press media option callbacks and sends music items either
 * to the player bar or to DataManager. It also listens for search, tab and connectivity events.
 */
public class HomeActivity extends MainActivity implements ResponseListener, AdManager.AdListener, ContentClickListener, MediaItemOptionListener,
        ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener, HomeTabFragment.FragmentListener,
        ConnectivityCallbacks.ConnectivityListener {

    public static HomeActivity instance = null;
    public int selectedIndex;
    int playerType;
    ViewPager viewPager;
    public MediaItem currentItem2;
    OrientationEventListener orientationListener;
    private AppPreferences preferences;
    /**
     * Set to true only by the delayed play-now runnable, and only when the player service is
     * already playing when that runnable executes.
     */
    private boolean awaitingQueueAdd;
    private final Handler handler;
    private PlayerBarFragment playerBar;
    private Context appContext;
    private HomeActivity.ResumeReceiver resumeReceiver;
    private android.support.v4.content.c_2 broadcastManager;
    private VideoActivityView videoView;
    public MediaItem selectedItem;
    String sourceSection;
    public int tabIndex;
    public MediaItem currentItem;
    public Video currentVideo;
    public int itemPosition;
    public boolean needsRefresh;
    public boolean restartPending;
    float slideOffset;

    @Override
    public void onMediaItemOptionAddToQueueSelected(final MediaItem item, int position) {
        Logger.logWarning("HomeActivity", "Add to queue: " + item.getId());
        // login is required while online
        if ((!AppUtils.isOffline()) && preferences.isLoginRequired()) {
            // Any exception from the login prompt is logged, and the method still returns without
            // queueing anything.
            try {
                requireLogin(new ActivityCallback() {
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
            return;
        }

        if (item.getContentType() == MediaContentType.MUSIC) {
            if (item.getType() == MediaType.TRACK) {
                final Track track = new Track(item.getId(), item.getTitle(), item.getSubtitle(), item.getArtist(), item.getAlbum(), item.getImageUrl(),
                        item.getSource(), item.getPosition(), item.getScreenSource());
                List<Track> tracks = new ArrayList<>();
                tracks.add(track);
                playerBar.playListAndSource(tracks, null, item.getScreenSource());
            } else {
                // check cache
                String id = null;
                // The id stays null for types other than ALBUM and PLAYLIST, so those types skip
                // the cache branch and go to DataManager.
                if (item.getType() == MediaType.ALBUM) {
                    id = AudioCacheManager.getAlbumCacheId(appContext, item.getId() + "");
                } else if (item.getType() == MediaType.PLAYLIST) {
                    id = AudioCacheManager.getPlaylistCacheId(appContext, item.getId() + "");
                }

                boolean cacheMatched = false;
                // A non-empty cache id is wrapped in a fake 200 response and parsed locally.
                // onSuccess then gets the same request code and result shape as a network reply,
                // without any network call.
                if (id != null && id.length() > 0) {
                    MediaDetailsParser parser = new MediaDetailsParser("", "", "", item, PlayerOption.OPTION_ADD_TO_QUEUE, null);
                    try {
                        ApiClient.ApiResponse cacheResponse = new ApiClient.ApiResponse();
                        cacheResponse.data = id;
                        cacheResponse.statusCode = 200;
                        onSuccess(parser.getRequestCode(), parser.parseResponse(cacheResponse));
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } catch (ApiTimeoutException e) {
                        e.printStackTrace();
                    } catch (NetworkRequestException e) {
                        e.printStackTrace();
                    }
                    // Once a cache id exists, the network request is skipped, even if parsing
                    // threw one of the exceptions above.
                    cacheMatched = true;
                }
                if (!cacheMatched) {
                    dataManager.handleMediaOption(item, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem item, int position) {
        Logger.logWarning("HomeActivity", "Play Next: " + item.getId());
        if (item.getContentType() == MediaContentType.MUSIC) {
            if (item.getType() == MediaType.TRACK) {
                Track track = new Track(item.getId(), item.getTitle(), item.getSubtitle(), item.getArtist(), item.getAlbum(), item.getImageUrl(),
                        item.getSource(), item.getPosition(), item.getScreenSource());
                List<Track> tracks = new ArrayList<>();
                tracks.add(track);
                playerBar.playNextTracks(tracks, item.getScreenSource());
            } else {
                // check cache
                String id = null;
                if (item.getType() == MediaType.ALBUM) {
                    id = AudioCacheManager.getAlbumCacheId(appContext, item.getId() + "");
                } else if (item.getType() == MediaType.PLAYLIST) {
                    id = AudioCacheManager.getPlaylistCacheId(appContext, item.getId() + "");
                }

                boolean cacheMatched = false;
                if (id != null && id.length() > 0) {
                    MediaDetailsParser parser = new MediaDetailsParser("", "", "", item, PlayerOption.OPTION_PLAY_NEXT, null);
                    try {
                        ApiClient.ApiResponse cacheResponse = new ApiClient.ApiResponse();
                        cacheResponse.data = id;
                        cacheResponse.statusCode = 200;
                        onSuccess(parser.getRequestCode(), parser.parseResponse(cacheResponse));
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } catch (ApiTimeoutException e) {
                        e.printStackTrace();
                    } catch (NetworkRequestException e) {
                        e.printStackTrace();
                    }
                    cacheMatched = true;
                }
                if (!cacheMatched) {
                    dataManager.handleMediaOption(item, PlayerOption.OPTION_PLAY_NEXT, this);
                }
            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(final MediaItem item, final int position) {
        Logger.logWarning("HomeActivity", "Play Now: " + item.getId());

        // Play now is blocked only when the service is actually playing in one of these two modes.
        // A paused radio session does not block it.
        if (playerBar != null && playerBar.playerService != null && playerBar.playerService.isPlaying()) {
            if (playerBar.playerService.getPlayerMode() == PlayerMode.TOP_ARTISTS_RADIO
                    || playerBar.playerService.getPlayerMode() == PlayerMode.DISCOVERY_MUSIC) {
                AppUtils.makeToast(this, "You are playing On Demand Radio/Discovery Songs.", 0).show();
                return;
            }
        }
        // login is required while online
        if ((!AppUtils.isOffline()) && preferences.isLoginRequired()) {
            requireLogin(new ActivityCallback() {
            });
            // findViewById can return null when the layout has no progress bar, so any failure
            // while toggling it is ignored.
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            return;
        }

        if (item.getContentType() == MediaContentType.MUSIC) {
            if (item.getType() == MediaType.TRACK) {
                try {
                    findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                Track track = new Track(item.getId(), item.getTitle(), item.getSubtitle(), item.getArtist(), item.getAlbum(), item.getImageUrl(), item.getSource(), item.getPosition(), item.getScreenSource());
                List<Track> tracks = new ArrayList<>();
                tracks.add(track);
                playerBar.playTracksWithSource(tracks, null, item.getScreenSource());
            } else { // If file is album / playlist
                Logger.logWarning("MediaTilesAdapter", "Play button click: Media detail OnSuccess 2");
                // This stays true unless the first playlist entry converts to a non-null track and
                // is started below. The delayed lookup receives it as its last argument.
                boolean isEmptyListForSongId = true;
                if (item.getPlaylistItems() != null && item.getPlaylistItems().size() > 0) {

                    Logger.logMessage("Song ids ::::: " + item.getSongIds().size());

                    List<Track> tracks = new ArrayList<>();

                    // Only the first playlist entry is started right away. The cast assumes
                    // playlist items are MediaItemPlaylist instances.
                    Track track = AppUtils.toTrack((MediaItemPlaylist) item.getPlaylistItems().get(0));
                    if (track != null) {
                        isEmptyListForSongId = false;
                        Logger.logMessage("SongIds ::: Play " + track.getId());
                        String imgUrlLocal = "";
                        // Image URL order: the details image is used when the track has no own
                        // URL, then the track's own URL is tried.
                        if (track.details != null && track.getImageUrl() == null) {
                            imgUrlLocal = ImageUrlHelper.getImageUrl(track.details.getImageUrl());
                        }
                        if (TextUtils.isEmpty(imgUrlLocal)) {
                            imgUrlLocal = ImageUrlHelper.getImageUrl(track.getImageUrl());
                        }

                        Logger.logMessage("Cast Image :::::::::::::::::::::::: Home :: " + imgUrlLocal);

                        // When no image URL was found anywhere, the item's source is copied onto
                        // the track before it is played.
                        if (TextUtils.isEmpty(imgUrlLocal) && (track.details == null || track.details.getImageUrl() == null)) {
                            track.setSource(item.getSource());
                            imgUrlLocal = TextUtils.isEmpty(imgUrlLocal) ? ImageUrlHelper.getImageUrl(track.getImageUrl()) : imgUrlLocal;
                            Logger.logMessage("Cast Image :::::::::::::::::::::::: Home1 :: " + imgUrlLocal);
                        }

                        tracks.add(track);

                        playerBar.playTracksWithSource(tracks, null, item.getScreenSource());
                    }
                }

                final boolean finalIsEmptyListForSingleTrack = isEmptyListForSongId;
                // look up the cached list and start playing it after a short delay
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String listId = null;
                            if (item.getType() == MediaType.ALBUM) {
                                listId = AudioCacheManager.getAlbumCacheId(appContext, item.getId() + "");
                            } else if (item.getType() == MediaType.PLAYLIST) {
                                listId = AudioCacheManager.getPlaylistCacheId(appContext, item.getId() + "");
                            }

                            // This is checked when the runnable executes, not when the option was
                            // picked, so it reflects playback started by the first track above.
                            if (PlayerService.instance != null && PlayerService.instance.isPlaying())
                                awaitingQueueAdd = true;

                            playMediaItem(listId, item, false, finalIsEmptyListForSingleTrack);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 500L);
            }
        }
    }


    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem item, int position) {
        Logger.logWarning("HomeActivity", "Remove item: " + item.getId());
    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem item, int position) {
        Logger.logWarning("HomeActivity", "Save Offline: " + item.getId());
        if (item.getContentType() == MediaContentType.MUSIC) {
            if (item.getType() == MediaType.TRACK) {
                Track track = new Track(item.getId(), item.getTitle(), item.getSubtitle(), item.getArtist(), item.getAlbum(), item.getImageUrl(),
                        item.getSource(), item.getPosition(), item.getScreenSource());
                AudioCacheHelper.saveOffline(this, item, track);
                AppUtils.logEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuSong.toString(), item);
            } else if (item.getType() == MediaType.ALBUM || item.getType() == MediaType.PLAYLIST) {
                dataManager.handleMediaOption(item, PlayerOption.OPTION_SAVE_OFFLINE, this);

                if (item.getType() == MediaType.ALBUM) {
                    AppUtils.logEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), item);
                } else {
                    AppUtils.logEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), item);
                }
            }
        } else {
            // The long-press video event is not logged when the item comes from the similar-videos
            // list of the video player. A null screen source still logs.
            if (item.getScreenSource() == null || !item.getScreenSource().equals(AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar.toString())) {
                AppUtils.logEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), item);
            }
            // A null or empty screen source defaults to the video source before saving.
            if (TextUtils.isEmpty(item.screensource))
                item.screensource = AnalyticsKeys.ScreenSource.video.toString();
            AudioCacheHelper.saveOffline(this, item, null);
        }
    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem item, int position) {
        if (item != null && item.getType() == MediaType.VIDEO) {
            // While the video panel is open, sharing goes through the video view instead of a new
            // ShareDialog.
            if (videoView != null && videoView.isDraggablePanelOpen()) {
                videoView.openShareDialog(item);
            } else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("title_data", item.getTitle());
                data.put("sub_title_data", item.getSubtitle());
                data.put("thumb_url_data", item.getImageUrl());
                data.put("media_type_data", MediaType.VIDEO);
                data.put("content_id_data", item.getId());
                data.put("flurry_source_section", AnalyticsKeys.AnalyticsScreen.VideoPlayer.toString());
                ShareDialog dialog = ShareDialog.newInstance(data, AnalyticsKeys.AnalyticsScreen.VideoPlayer.toString());
                FragmentManager fm = getSupportFragmentManager();
                dialog.show(fm, "ShareDialogFragment");
            }
        } else if (item != null && item.getType() == MediaType.VIDEO_PLAYLIST) {
            // For video playlists the share dialog is shown only while offline. Online, the
            // upgrade dialog is shown instead.
            if (!AppUtils.isOffline()) {
                AppUtils.showUpgradeDialog(this);
            } else {

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("title_data", item.getTitle());
                data.put("sub_title_data", item.getSubtitle());
                String[] imageUrls = ImageUrlHelper.getImageUrls(item.getTrackIds(), 0, dataManager.getLanguageCode());
                // The thumbnail is the first URL built from the track ids, and is added only when
                // at least one URL comes back.
                if (imageUrls != null && imageUrls.length > 0)
                    data.put("thumb_url_data", imageUrls[0]);
                data.put("media_type_data", item.getType());
                data.put("track_number_data", item.getTrackNumber());
                data.put("content_id_data", item.getId());
                FragmentManager fm = getSupportFragmentManager();
                ShareDialog dialog = ShareDialog.newInstance(data, "");
                dialog.show(fm, "ShareDialogFragment");
            }
        }
    }

    @Override
    public void onMediaItemOptionShowDetailsSelected(final MediaItem item, final int position) {
        Logger.logWarning("HomeActivity", "Show Details first: " + (item != null ? "" + item.getId() : ""));
        AlertActivity.isActive = false;
        if (preferences == null) {
            appContext = getApplicationContext();
            if (dataManager == null) {
                dataManager = DataManager.getInstance(appContext);
            }
            preferences = dataManager.getPreferences();
        }
        if (!AppUtils.isOffline() && !preferences.isLoggedIn()) {
            requireLogin(new ActivityCallback() {
            });
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else {
            if ((!AppUtils.isOffline()) && preferences.isLoginRequired()) {
                requireLogin(new ActivityCallback() {
                });
                try {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            } else {
                try {
                    findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                openMediaItem(item, position);
            }
        }
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem item, int position) {
    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem item, int position) {
        VideoAlbumFragment fragment = new VideoAlbumFragment();
        // This is a placeholder item with id 0 and empty strings, typed TRACK but with VIDEO
        // content type. It carries only the source item's position and screen source, and the
        // title comes from the source item's subtitle.
        MediaItem videoAlbumItem = new MediaItem(0, "", "", "", "", "", MediaType.TRACK.toString(), 0, item.getPosition(), item.getScreenSource());
        videoAlbumItem.setPosition(item.getPosition());
        videoAlbumItem.setContentType(MediaContentType.VIDEO);
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putSerializable("EXTRA_MEDIA_ITEM", videoAlbumItem);
        fragmentArguments.putString("title", item.getSubtitle());
        fragmentArguments.putString("flurry_source_section", "");
        try {
            fragment.setArguments(fragmentArguments);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.a(R.id.home_browse_by_fragmant_container, fragment, "VideoAlbumFragment");
            fragmentTransaction.a("VideoAlbumFragment");
            fragmentTransaction.e();
            // The container is made visible after the transaction, then the layout and tabs are
            // refreshed. Any failure along the way is only logged.
            findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

            updateHomeLayout();
            notifyAllTabsRefresh();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Start and finish notifications for an action run from the home screen.
     */
    public static interface HomeCallback {
        public void onActionStarted();

        public void onActionFinished();
    }

    /**
     * On logout, queue updates stop before the login flags are cleared. Then the superclass back
     * action runs, the activity finishes and the session is cleared.
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            playerBar.stopQueueUpdates();

            preferences.setLoggedIn(false);
            preferences.setSubscribed(false);
            preferences.setRegistered(false);

            HomeActivity.super.onBackPressed();
            finish();
            clearSession();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {

        /**
         * Clears the stored identity, starts the track reload service and relaunches this activity
         * with the "finish_restart" extra. FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked
         * above an existing HomeActivity in the task.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // clear the current data
            preferences.setAuthToken(null);
            preferences.setUserId(null);
            preferences.setSessionKey(null);
            preferences.setEmail(null);
            preferences.setDeviceId(null);
            preferences.setProfileImage(null);

            // reload the tracks data and restart this activity
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));

            Intent homeActivityIntent = new Intent(HomeActivity.this, HomeActivity.class);
            homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeActivityIntent.putExtra("finish_restart", true);

            startActivity(homeActivityIntent);
            clearSession();
        }
    }

    private class ResumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only marks content as changed; nothing is reloaded here.
            contentChanged = true;
        }
    }
}
