package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.operations.BackgroundExecutor;
import com.ixtania.myplay.activity.operations.OperationManager;
import com.ixtania.myplay.activity.operations.ResponseListener;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlists.Playlist;
import com.ixtania.myplay.activity.playlists.PlaylistTrack;
import com.ixtania.myplay.activity.playlists.TrackItem;
import com.ixtania.myplay.activity.playlists.TrackListResponse;
import com.ixtania.myplay.activity.requests.methods.RequestMethod;
import com.ixtania.myplay.activity.ui.DetailsHostFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.TrackOptionsPopup;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Details page for an album, playlist, track or other media item. It also listens for player
 * responses and playback changes to keep the track rows in step.
 */
public class MediaDetailsFragment extends BaseFragment implements
		ResponseListener, PlayerService.PlaybackListener {

    /**
     * Redraws the list when the player's queue is cleared.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            boolean isClearQueue;
            // Redraws only when the broadcast carries clearQueue=true. A missing extra or false is
            // ignored.
            if (intent != null && intent.hasExtra("clearQueue")) {
                isClearQueue = intent.getBooleanExtra("clearQueue", false);
                if (isClearQueue && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Redraws the list when the player's play state changes.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reacts only while the player is in music mode. Other states, such as buffering, do
            // not refresh the list.
            if (null != PlayerService.instance && PlayerService.instance.getPlayerMode() == PlayerMode.MUSIC) {
                if (intent.getAction().equals(
                        "com.ixtania.myplay.activity.intent.action.play_state_changed")) {

                    // Playing, paused and stopped all just redraw the rows.
                    if (PlayerService.instance.getPlaybackState() == PlayerService.PlaybackState.PLAYING) {

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else if (PlayerService.instance.getPlaybackState() == PlayerService.PlaybackState.PAUSED
                            || PlayerService.instance.getPlaybackState() == PlayerService.PlaybackState.STOPPED) {

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        }
    }

    private LinearLayout detailsContainer;
    private DataManager dataManager;
    private Video video;
    private ClearQueueReceiver clearQueueReceiver;
    private Drawable backgroundDrawable;
    private Drawable artworkDrawable;
    private String headerTitle;
    private TextView titleView;
    private LinearLayout favoriteButton;
    private LinearLayout addToPlaylistButton;
    private ImageView favoriteIcon;
    private ImageView topFavoriteIcon;
    private ImageView artworkView;
    private Context appContext;
    private LocalBroadcastManager broadcastManager;
    private CacheBroadcastReceiver cacheReceiver;
    private String contentLabel;
    public MediaItem mediaItem;
    private BlurArtworkTask blurredBackgroundEvent;
    private Drawable blurredDrawable;
    private String blurImageKey;
    private android.support.v4.app.i hostActivity;
    private BroadcastHandler broadcastHandler;
    private View backgroundView;
    private TextView headerSubtitleView;
    private TextView headerTitleView;
    private String sourceName;
    private String eventName;
    private String source;
    private View contentView;
    private View headerView;
    private View bottomContainer;
    private String sectionName;
    private String itemTitle;
    private TrackOptionsPopup.OptionListener artworkCallback;
    private View topContainer;
    private Playlist detailsListener;
    private ViewGroup headerContainer;
    private ViewGroup listContainer;
    private MediaItemOptionListener detailListener;
    private ColorDrawable placeholderDrawable;
    private ImageLoader imageLoader;
    private boolean isViewCreated;
    private MediaDetailsAdapter adapter;
    public MediaSetDetails mediaSetDetails;
    public int position;
    public int albumPosition;
    public DetailsHostFragment listener;
    public boolean isDetailsLoaded;
    public boolean isLoadingMore;
    View footerContainer;
    RecyclerView detailsRecyclerView;
    long startTime;
    int pageIndex;
    long lastUpdateTime;
    org.a.a.k dataSource;
    List<Track> trackList;
    public MediaTrackDetails trackDetails;
    String itemId;
    String defaultSubtitle;
    private final int MIN_ALPHA;
    private final int TAB_COUNT;
    private final int MAX_ALPHA;
    public int currentIndex;
    boolean isPageLoading;
    private List<MediaItem> mediaItems;
    int scrollOffset;
    Runnable showLoadingRunnable;
    Drawable actionBarBackground;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private List<MediaItemDetail> mediaItemDetails;
    private boolean isFavoriteChanged;
    private boolean isLocalMode;
    private int currentTab;
    private int maxTrackCount;
    private String sourceSection;
    private String subSection;
    String currentSource;
    private PlayStateReceiver playStateReceiver;
    private boolean isEditable;
    private Handler handler;
    private int parentTabIndex;
    private int loadedTrackCount;
    private ResponseListener trackListListener;
    private String albumId;
    private ImageLoader.BitmapCallback blurImageCallback;
    private boolean isWhiteIconMode;
    private boolean hasLoaded;
    private Track currentTrack;
    boolean noContentShown;
    boolean isVisible;
    private Runnable hideRunnable;

	/**
	 * Sets up the fixed alpha limits (0 to 255), the stateful runnables and the listeners used by
	 * this page.
	 */
	public MediaDetailsFragment() {
        MIN_ALPHA = 0;
        TAB_COUNT = 3;
        MAX_ALPHA = 255;
        currentIndex = 255;
        isPageLoading = false;
        mediaItems = new ArrayList<>();
        scrollOffset = 0;
        showLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingBar();
            }
        };
        actionBarBackground = null;
        // Keeps the bottom view clear of the bar at the bottom of the screen.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout pass always applies the padding.
            private int lastPadding = -1;

            @Override
            public void onGlobalLayout() {
                int padding = AppUtils.getNavigationBarHeight(getActivity());
                // setPadding requests a new layout, which fires this listener again. Comparing
                // with the last value stops that loop.
                if (bottomContainer != null && padding != lastPadding) {
                    bottomContainer.setPadding(0, 0, 0, padding);
                    lastPadding = padding;
                }
            }
        };
        mediaItemDetails = new ArrayList<>();
        isFavoriteChanged = false;
        isLocalMode = false;
        currentTab = 1;
        maxTrackCount = 0;
        sourceSection = "";
        subSection = "";
        // Both start as the empty string.
        currentSource = sourceSection;
        playStateReceiver = null;
        isEditable = false;
        handler = new Handler();
        parentTabIndex = -1;
        loadedTrackCount = 0;
        // Loads the playlist's tracks page by page until all of them are in.
        trackListListener = new ResponseListener() {
            @Override
            public void onFailure(int operationId, OperationManager.ErrorType errorType, String errorMessage) {
                hideLoadingDialog();
            }

            @Override
            public void onStart(int operationId) {
                showLoadingDialog(0);
            }

            @Override
            public void onSuccess(int operationId, Map<String, Object> responseObjects) {
                // Pages in a playlist's tracks, 10 at a time. Each page is appended to trackList
                // and counted in loadedTrackCount, and the next page starts at loadedTrackCount +
                // 1. For a total of 25 the requests start at 11 and 21, and the chain stops once
                // 25 are counted. Responses with a code other than 200 end the chain quietly.
                RequestMethod method = (RequestMethod) responseObjects.get("method");
                // The dialog is hidden before any check, so it never stays up on a response that
                // is ignored or throws.
                hideLoadingDialog();
                if (method == RequestMethod.TRACKLIST) {
                    Playlist playlist = (Playlist) responseObjects.get("response_key_playist");
                    TrackListResponse response = (TrackListResponse) responseObjects.get("response_key_track_list");
                    int action = (Integer) responseObjects.get("response_key_action");
                    if (response.getCode().intValue() == 200) {
                        try {
                            if (response.getData() != null) {
                                ArrayList<PlaylistTrack> playlistTracks = new ArrayList<>();
                                if (response.getData().getTracks() != null) {
                                    for (TrackItem trackItem : response.getData().getTracks()) {
                                        PlaylistTrack playlistTrack = new PlaylistTrack(trackItem);
                                        trackList.add(new Track(playlistTrack, playlist));
                                        playlistTracks.add(playlistTrack);
                                    }
                                    playlist.setTracks(playlistTracks);
                                    // Only counts tracks from a page that actually carried a track
                                    // list.
                                    loadedTrackCount = loadedTrackCount + response.getData().getTracks().size();
                                }
                                // Playback waits until the last page is in, and happens only when
                                // the action is 3. Earlier pages only pass the action on.
                                if (response.getData().getTotal().intValue() > loadedTrackCount) {
                                    dataManager.loadPlaylistTracks(trackListListener, playlist, action, loadedTrackCount + 1, 10);
                                } else if (action == 3) {
                                    playPlaylist(playlist);
                                }
                            }
                        } catch (Exception e) {
                            // An exception while parsing is logged and ends the paging chain.
                            Logger.logException(e);
                        }
                    }
                }
            }
        };
        albumId = "";
        // The blur runs on BackgroundExecutor, off the UI thread. blurImageKey is read when the
        // bitmap arrives, not when the load starts.
        blurImageCallback = new ImageLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                Logger.logWarning("Bitmap", "BlurImgBitmap:" + bitmap);
                blurredBackgroundEvent = new BlurArtworkTask(bitmap, blurImageKey);
                BackgroundExecutor.execute(blurredBackgroundEvent);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                // On failure the background stays as it is.
                Logger.logWarning("Bitmap", "Error BlurImgBitmap");
            }
        };
        isWhiteIconMode = false;
        hasLoaded = false;
        currentTrack = null;
        noContentShown = false;
        isVisible = true;
        // Alternates the header subtitle between play/favorite counts and the default subtitle.
        hideRunnable = new Runnable() {
            // Runs every 3000 ms and switches the subtitle each time. One run shows the play and
            // favorite counts, the next shows defaultSubtitle.
            @Override
            public void run() {
                try {
                    String label = "";

                    if (isVisible) {
                        isVisible = false;

                        // Only tracks show a play count. Other types can show only favorites.
                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                            int playCount = AudioCacheManager.getPlayCount(String.valueOf(mediaItem.getId()), mediaItem.getMediaType().toString().toLowerCase());
                            if (playCount > 0) {
                                label = AppUtils.formatCount(String.valueOf(playCount), 0) + " Plays";
                            }
                        }

                        int favCount = AudioCacheManager.getFavoriteCount(String.valueOf(mediaItem.getId()), mediaItem.getMediaType().toString().toLowerCase());
                        if (favCount > 0) {
                            // Builds "<plays> Plays | <favorites> Favorites" when both counts are
                            // positive, or one half when only one is. When both are zero it falls
                            // back to defaultSubtitle, so the text stays the same in both halves.
                            if (!TextUtils.isEmpty(label)) {
                                label = label + " | ";
                            }

                            label = label + AppUtils.formatCount(String.valueOf(favCount), 0) + " Favorites";
                        }

                        if (TextUtils.isEmpty(label)) {
                            label = defaultSubtitle;
                        }
                    } else {
                        isVisible = true;
                        label = defaultSubtitle;
                    }

                    if (headerSubtitleView != null) {
                        headerSubtitleView.setText(label);

                        // An empty label hides the view, so an empty defaultSubtitle leaves no
                        // blank gap under the title.
                        if (!TextUtils.isEmpty(label)) {
                            if (headerSubtitleView.getVisibility() != View.VISIBLE) {
                                headerSubtitleView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (headerSubtitleView.getVisibility() != View.GONE) {
                                headerSubtitleView.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Rescheduling sits inside the try, so any exception here, for example a null
                    // mediaItem, stops the cycle until scheduleStatsUpdate is called again.
                    scheduleStatsUpdate();
                }catch (Exception e){
                    Logger.logException(e);
                }
            }
        };
	}

    /**
     * Does nothing when defaultSubtitle is empty or the view is not bound yet.
     */
    private void showDefaultSubtitle() {
        if (!TextUtils.isEmpty(defaultSubtitle) && headerSubtitleView != null) {
            headerSubtitleView.setText(defaultSubtitle);
            headerSubtitleView.setVisibility(View.VISIBLE);
            headerSubtitleView.requestLayout();

            // At currentIndex 0 the text is forced to white. Otherwise it uses the theme's toolbar
            // title color.
            if (currentIndex == 0) {
                headerSubtitleView.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                headerSubtitleView.setTextColor(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white));
            }
        }
    }

    /**
     * Sets noContentShown, then refreshes the adapter.
     */
    private void showNoContent() {
        String[] contentArray = {"No Content"};

		if (detailsListener != null) {
            contentArray[0] = getString(R.string.track_result_no_content);
        }

        noContentShown = true;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Albums and playlists share one panel, and every other type gets the song info panel. The two
     * year-and-genre rows are always hidden. headerView and mediaItem must already be set.
     */
    private void updateDetailsPanels() {
        RelativeLayout albumAndPlaylistLayout = (RelativeLayout) headerView.findViewById(R.id.relativelayout_panel_for_album_and_playlist);
        RelativeLayout songDetailsInfo = (RelativeLayout) headerView.findViewById(R.id.media_details_mid_right_song_details);
        LinearLayout albumDetails = (LinearLayout) headerView.findViewById(R.id.linearlayout_media_details_album_details_year_and_genre);
        LinearLayout songDetails = (LinearLayout) headerView.findViewById(R.id.linearlayout_media_details_song_details_year_and_genre);

        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            albumDetails.setVisibility(View.GONE);
            songDetails.setVisibility(View.GONE);
            songDetailsInfo.setVisibility(View.GONE);
            albumAndPlaylistLayout.setVisibility(View.VISIBLE);
        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            albumDetails.setVisibility(View.GONE);
            songDetails.setVisibility(View.GONE);
            songDetailsInfo.setVisibility(View.GONE);
            albumAndPlaylistLayout.setVisibility(View.VISIBLE);
        } else {
            albumDetails.setVisibility(View.GONE);
            songDetails.setVisibility(View.GONE);
            songDetailsInfo.setVisibility(View.VISIBLE);
            albumAndPlaylistLayout.setVisibility(View.GONE);
        }
    }

    /**
     * May run from showLoadingRunnable before the header exists. Any failure is only printed.
     */
    private void showLoadingBar() {
        try {
            View headerLoader = headerView
                    .findViewById(R.id.search_results_loading_bar_progress);
            headerLoader.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds nothing until headerView exists. The two top controls come from contentView, so
     * contentView must be set too.
     */
    private void initFavoriteViews() {
        if (headerView != null) {
            artworkView = (ImageView) headerView.findViewById(R.id.iv_fav_gray);
            titleView = (TextView) headerView.findViewById(R.id.button_media_details_heart);
            favoriteIcon = (ImageView) headerView.findViewById(R.id.iv_media_fav);
            favoriteButton = (LinearLayout) headerView.findViewById(R.id.button_media_fav);

            // These two come from contentView, not the header.
            topFavoriteIcon = (ImageView) contentView.findViewById(R.id.iv_media_fav_top);
            addToPlaylistButton = (LinearLayout) contentView.findViewById(R.id.button_media_favTop);
        }
    }

    private void buildSongCountText() {
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            String songCountText;

            if (isEditable) {
                int songCount = mediaItem.getTrackCount();
                songCountText = mediaItem.getTrackCount() + " " + AppUtils.formatCountText(appContext, songCount < 2 ? getString(R.string.search_results_layout_bottom_text_for_track)
                        : getString(R.string.home_music_tile_playlist_decription_songs_amount));
            } else {
                int songCount = mediaSetDetails.getSongCount();
                songCountText = mediaSetDetails.getSongCount() + " " + AppUtils.formatCountText(appContext, songCount < 2 ? getString(R.string.search_results_layout_bottom_text_for_track)
                        : getString(R.string.home_music_tile_playlist_decription_songs_amount));
            }
        }
    }

    /**
     * Hosted in a DetailsHostFragment, it takes that fragment's arguments. Otherwise it takes the
     * activity's intent extras, which may be null.
     */
    private Bundle getDetailsArguments() {
        return listener != null ? listener.getArguments() : getActivity().getIntent().getExtras();
    }

    /**
     * Acts only when the arguments carry a video_in_audio_content_id and HomeActivity is not
     * visible. The work is delayed by 200 ms.
     */
    private void playVideoInAudioIfRequested() {
        try {
            String videoInAudioPlay = getDetailsArguments().getString("video_in_audio_content_id");
            boolean isVideoMode = videoInAudioPlay != null && !HomeActivity.sIsVisible;

            if (isVideoMode) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Set first, so a second call cannot post the same request again.
                            HomeActivity.sIsVisible = true;
                            Map<String, String> optionalAttributes = new HashMap<String, String>();
                            optionalAttributes.put(
                                    AnalyticsKeys.EventProperty.SourceSection.toString(), sourceSection);
                            optionalAttributes.put(
                                    AnalyticsKeys.ActionProperty.ActionTaken.toString(),
                                    AnalyticsKeys.ActionProperty.Videos.toString());
                            AnalyticsTracker.logEventData(eventName,
                                    optionalAttributes);

                            // Precedence groups this as (trackDetails loaded) OR (mediaSetDetails
                            // loaded). Nothing happens until one of them has loaded.
                            if (trackDetails != null
                                    && trackDetails.isLoaded()
                                    || (mediaSetDetails != null && mediaSetDetails
                                    .isLoaded())) {
                                if (mediaItem.getMediaType() == MediaType.ALBUM
                                        || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    showRelatedVideos(mediaSetDetails);
                                } else if (mediaItem.getMediaType() == MediaType.TRACK){
                                    dataManager.requestTrackSource(trackDetails, mediaItem, MediaDetailsFragment.this);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips details that hold no track. Returns an empty list, never null.
     */
    private ArrayList<Track> getTracks() {
        ArrayList<Track> trackArray = new ArrayList<>();

        if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
            for (int i = 0; i < mediaItemDetails.size(); i++) {
                Track track = mediaItemDetails.get(i).getTrack();
                if (track != null) {
                    trackArray.add(track);
                }
            }
        }

        return trackArray;
    }

    /**
     * contentView must be set, since the share and menu lookups use it directly. The header views
     * are looked up once and kept, but the click listeners are set again on every call.
     */
    private void initHeaderViews() {
        if (backgroundView == null && contentView != null) {
            backgroundView = contentView.findViewById(R.id.ll_detail_page_header);
        }

        if (headerSubtitleView == null) {
            headerSubtitleView = (TextView) backgroundView.findViewById(R.id.header_sub);
        }

        if (headerTitleView == null) {
            headerTitleView = (TextView) backgroundView.findViewById(R.id.header);
        }

        // Share and menu both sit in contentView.
        View share = contentView.findViewById(R.id.iv_item_main_actionbar_share);
        View menu = contentView.findViewById(R.id.iv_item_main_actionbar_menu);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });


        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMoreMenu();
            }
        });

    }

    /**
     * Cancels first so there is never more than one pending post. Repeated calls restart the 3000
     * ms delay instead of stacking runs.
     */
    private void scheduleStatsUpdate() {
        cancelPendingHide();
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Icons turn white when currentIndex drops below 160 and black at 160 or above.
     * isWhiteIconMode makes each switch happen once per crossing. For example, 200 to 120 sets
     * white, 100 changes nothing, and 170 sets black.
     */
    private void updateMediaRouteButtonColor() {
        boolean updateIcons = false;
        int iconColor = -1;

        // currentIndex starts at 255, so nothing changes until it first falls below 160.
        if (!isWhiteIconMode && (currentIndex == 0 || currentIndex < 160)) {
            updateIcons = true;
            isWhiteIconMode = true;
            iconColor = R.color.white;
        } else if (isWhiteIconMode && currentIndex >= 160) {
            updateIcons = true;
            isWhiteIconMode = false;
            iconColor = R.color.black;
        }

        if (updateIcons) {
            MenuItem mediaRouteMenuItem = null;
            try {
                // Inside MediaDetailsActivity the route item comes from that activity's menu.
                // Otherwise it comes from HomeActivity.instance. A failed lookup is only logged
                // and leaves the button color as it was.
                if (getActivity() instanceof MediaDetailsActivity){
                    Menu menu = ((MediaDetailsActivity)getActivity()).getMenu();
                    mediaRouteMenuItem= menu.findItem(R.id.media_route_menu_item);
                }
                else{
                    Menu menu = HomeActivity.instance.getMenu();
                    mediaRouteMenuItem= menu.findItem(R.id.media_route_menu_item);
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            if (mediaRouteMenuItem != null) {
                MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
                if (mediaRouteActionProvider != null && mediaRouteActionProvider.getMediaRouteButton() != null) {
                    CustomMediaRouteButton btn = (CustomMediaRouteButton) mediaRouteActionProvider.getMediaRouteButton();
                    btn.setColor(iconColor);
                }
            }
        }
    }

    private void trackScreenView() {
        // Albums and playlists are tracked by their source section. Any other type is always
        // tracked as "song_detail".
        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
            // With no source section the screen is named by type alone.
            if (TextUtils.isEmpty(sourceSection)) {
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    ScreenTracker.trackScreen("album_detail");
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    ScreenTracker.trackScreen("playlist_detail");
                }
            } else {
                // Spotlight is reported the same way for every type.
                if (sourceSection.equals(AnalyticsKeys.ScreenSource.spotlight.toString())) {
                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        ScreenTracker.trackScreen("spotlight");
                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        ScreenTracker.trackScreen("spotlight");
                    } else {
                        ScreenTracker.trackScreen("spotlight");
                    }
                } else if (sourceSection.equals(AnalyticsKeys.ScreenSource.recommended_album.toString())) {
                    ScreenTracker.trackScreen("recommended_albums");
                } else if (sourceSection.equals(AnalyticsKeys.ScreenSource.recommended_playlist.toString())) {
                    ScreenTracker.trackScreen("recommended_playlists");
                } else if (sourceSection.equals(AnalyticsKeys.ScreenSource.recommended_song.toString())) {
                    ScreenTracker.trackScreen("recommended_songs");
                } else if (sourceSection.equals(AnalyticsKeys.ScreenSource.similaralbum.toString())) {
                    ScreenTracker.trackScreen("similar_album");
                } else if (sourceSection.equals(AnalyticsKeys.ScreenSource.similarplaylist.toString())) {
                    ScreenTracker.trackScreen("similar_playlist");
                } else if (sourceSection.equals(AnalyticsKeys.ScreenSource.recently_played.toString())) {
                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        ScreenTracker.trackScreen("Recently_played_album");
                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        ScreenTracker.trackScreen("Recently_played_playlist");
                    } else {
                        ScreenTracker.trackScreen("recently_played");
                    }
                } else {
                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        ScreenTracker.trackScreen("album_detail");
                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        ScreenTracker.trackScreen("playlist_detail");
                    }
                }


            }
        } else {
            ScreenTracker.trackScreen("song_detail");
        }
    }

}
