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
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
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
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.graphics.Palette;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.widget.VideoView;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistTrack;
import com.ixtania.myplay.activity.util.AppRater;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistNameDialog;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.ixtania.myplay.activity.ui.widgets.LanguageEditText;
import java.io.Serializable;
import android.support.v4.app.FragmentManager;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.google.gson.Gson;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.playlist.TrackItem;
import com.ixtania.myplay.activity.playlist.TrackListResponse;
import com.ixtania.myplay.activity.util.AppboyTracker;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.view.Display;
import android.view.WindowManager;
import java.lang.ref.WeakReference;

/**
 * Implements ResponseListener so that every DataManager request started here reports back through
 * onStart, onSuccess and onFailure with its request id. It implements PlaybackListener so that
 * PlayerService track changes redraw the rows and move the equalizer icon. Much of the code casts
 * getActivity() to MainActivity, so the fragment expects to be hosted by a MainActivity subclass.
 */
public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlaybackListener {

    /**
     * Obtained in onCreate from the application context. Every details, favourite, stats,
     * similar-item and playlist request of this page goes through it, and the replies come back to
     * this fragment or to trackListListener. onDestroy sets it to null, so requests cannot be
     * started after that point.
     */
    private DataManager dataManager;

    /**
     * Video streaming data taken from the 200041 reply and bound by bindVideo. onStart2 rebinds it
     * only when neither set details nor track details are present.
     */
    private Video video;

    /**
     * Receiver for the "TrackRemoved" action, registered once in onCreateView and unregistered in
     * onDestroy. When the broadcast carries clearQueue=true it redraws the rows so that play icons
     * disappear.
     */
    private ClearQueueReceiver clearQueueReceiver;

    /**
     * Heart drawable for the not-favourite state, loaded in startLoadingContent. Favourite taps,
     * setFavouriteState and BroadcastHandler swap it with favoriteDrawable on grayFavoriteIcon.
     */
    private Drawable grayFavoriteDrawable;

    /**
     * Title last shown in the header. updateHeader sets it, and when the page sits in a host
     * fragment the reply handlers also store the resolved title here. getSectionTitle hands it to
     * the host.
     */
    private String headerTitle;

    /**
     * Text view found by the heart button id. It shows the formatted favourite count, and each
     * favourite tap writes the stored count plus or minus one into it before the server answers.
     */
    private TextView titleView;

    /**
     * Its selected state is the page's record of whether the item is a favourite. Each tap
     * disables it until BroadcastHandler or a favourite failure in onFailure enables it again, so
     * a second request cannot start while one is pending.
     */
    private LinearLayout favoriteButton;

    /**
     * Sticky-bar twin of favoriteButton, found by id button_media_favTop. Its clicks are forwarded
     * to favoriteButton, and its selected and enabled state are set alongside that button.
     */
    private LinearLayout addToPlaylistButton;

    /**
     * Heart image in the header. Favourite state switches its resource between ic_favourite_white
     * and ic_favourite_outline_feel.
     */
    private ImageView favoriteIcon;

    /**
     * Application context taken in onCreate. It is used for cache lookups, localized text and
     * image loading, and onDestroy clears it.
     */
    private Context appContext;

    /**
     * Created and registered only for non-editable playlists by registerCacheReceiver. Null means
     * not registered, which both the register and unregister methods check so that neither runs
     * twice.
     */
    private CacheBroadcastReceiver cacheReceiver;

    /**
     * Value of the "code" argument. refreshOfflineState presses the offline button once when it is
     * "49" and the item is not yet cached, then clears it so the press happens only once.
     */
    private String contentLabel;

    /**
     * The item this page shows, read from the "argument_mediaitem" argument in onCreate.
     * updateMediaItem, playTrackDetails and the 200015 reply may replace or fill it. Most methods
     * dereference it without a check, so it must exist from onCreate until onDestroy, which clears
     * it.
     */
    public MediaItem mediaItem;

    /**
     * The host (pager) fragment this page sits in; null when the page stands alone.
     */
    public com.ixtania.myplay.activity.ui.MediaDetailsFragment listener;

    /**
     * Most recent BlurArtworkTask handed to BackgroundExecutor by blurImageCallback.
     */
    private BlurArtworkTask blurredBackgroundEvent;

    /**
     * Key passed to every new BlurArtworkTask. setPageBackground stores it as artworkUrl once a
     * new blurred background is applied.
     */
    private String blurImageKey;

    /**
     * Receiver for "action_media_item__favorite_state_changed". It is created in onCreate,
     * registered with localBroadcastManager in onStart and unregistered in onStop.
     */
    private BroadcastHandler broadcastHandler;

    /**
     * Header bar found by id ll_detail_page_header, looked up lazily by initHeaderViews.
     * setHeaderBackground paints it, and updateTitleTextColor recolours the title and icons inside
     * it.
     */
    private View backgroundView;

    /**
     * Subtitle text of the header bar. hideRunnable, showDefaultSubtitle, setTitleAndSubtitle and
     * updateToolbarAlpha all write to it.
     */
    private TextView headerSubtitleView;

    /**
     * Title text of the header bar, written by setTitleAndSubtitle.
     */
    private TextView headerTitleView;

    /**
     * Content-type label sent with favourite requests, page-time analytics and the activity log.
     * startLoadingContent sets it to "song" for tracks and to the media type string for other
     * types.
     */
    private String sourceName;

    /**
     * Analytics event name. It starts as "No Event Name" and onCreate replaces it with
     * sourceSection for albums, playlists and tracks.
     */
    private String eventName;

    /**
     * SourceType label logged with song plays: TapOnPlayAlbumPlaylistDetail for sets and
     * TapOnPlaySongDetail for tracks.
     */
    private String source;

    /**
     * Root layout inflated in onCreateView. The sticky tab bar, top play button, offline panel and
     * header icons are looked up in it. onDestroy sets it to null.
     */
    private View contentView;

    /**
     * Detail header inflated in onCreateView. The adapter shows it as row 0 through
     * EmptyViewHolder, and most binding methods find their views inside it, so they must run after
     * onCreateView.
     */
    private View headerView;

    /**
     * Sub-section name logged with song plays and favourites; onCreate sets it equal to
     * sourceSection.
     */
    private String sectionName;

    /**
     * Listener handed to every TrackOptionsPopup opened from a track row's more button;
     * setArtworkCallback sets it.
     */
    private TrackOptionsPopup.OptionListener artworkCallback;

    /**
     * Listener passed on to the host or MediaDetailsActivity when related videos or album details
     * are opened.
     */
    private MediaItemOptionListener detailListener;

    /**
     * Primary-colour drawable used as the header background. updateToolbarAlpha sets its alpha to
     * currentIndex and reapplies it, so the header switches between opaque and transparent.
     */
    private ColorDrawable placeholderDrawable;

    /**
     * Shared image loader. It is taken again from ImageLoader.getInstance before each header load
     * and cleared in onDestroy.
     */
    private ImageLoader imageLoader;

    /**
     * Adapter of detailsRecyclerView. onCreateView installs a header-only one and bindDetails
     * replaces it with a new one on every bind, which also drops the old adapter's ad view cache.
     */
    private MediaDetailsAdapter adapter;

    /**
     * Album or playlist details from the 200015 reply, from the cache, or built from a fetched
     * playlist. Many album and playlist actions read it without a null check.
     */
    public MediaSetDetails mediaSetDetails = null;

    /**
     * Copied from HomeActivity.instance.swipeStartX in onCreateView when the host is HomeActivity.
     */
    public int position;

    /**
     * Copied from HomeActivity.instance.dragOffset in onCreateView when the host is HomeActivity.
     */
    public int albumPosition;

    public boolean isDetailsLoaded;

    /**
     * Set to true when related videos are opened by showRelatedVideos or showVideoList.
     */
    public boolean isLoadingMore;

    /**
     * The activity's toolbar_shadow view, found in onCreate. updateTitleTextColor only calls
     * updateToolbarDividerAndShadow on the HomeActivity host when this view was found.
     */
    View footerContainer;

    /**
     * List holding the header, track rows, video rows, similar-item rows and ad rows. onDestroy
     * detaches its adapter and clears the reference.
     */
    RecyclerView detailsRecyclerView;

    /**
     * Tracks gathered for an offline save of an editable playlist. loadPlaylistTracks rebuilds it,
     * trackListListener appends later pages, and cacheOfflineTracks saves it. It is null after
     * onDestroyView.
     */
    List<Track> trackList;

    /**
     * Track details from the 200015 reply. populateTrackDetails, refreshOfflineState, share and
     * the favourite count logic read it for track pages.
     */
    public MediaTrackDetails trackDetails = null;

	/**
	 * Content id of mediaItem. When it contains "top" it replaces the content kind in search
	 * analytics.
	 */
	private String itemId;

    /**
     * Subtitle set by updateHeader. hideRunnable alternates it with the play and favourite counts.
     */
    String defaultSubtitle;

    /**
     * Alpha bounds 0 and 255 and the tab count 3, fixed in the constructor.
     */
    private final int MIN_ALPHA;

    private final int TAB_COUNT;

    private final int MAX_ALPHA;

    /**
     * Header alpha that updateToolbarAlpha sets: 255 while the list offset is above the tab
     * strip's top, 0 once it passes it. Text colouring treats values of 160 or more as the themed
     * state and lower values as the white state. It starts at 255.
     */
    public int currentIndex;

    /**
     * Related videos from the 200042 reply; getMediaItems returns them.
     */
    private List<MediaItem> mediaItems;

    int scrollOffset;

    Drawable actionBarBackground;

    /**
     * Added to the window decor view in onCreate and removed in onDestroyView, so it pads
     * bottomContainer only while the view exists.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Rows shared with MediaDetailsAdapter: adapter position p+1 shows entry p, because position 0
     * is the header. It holds track rows, ad-slot rows and rows of paired videos or similar items,
     * and each change is followed by a notify call.
     */
    private List<MediaItemDetail> mediaItemDetails;

    /**
     * Set to true only around refreshOfflineState calls made after a cache broadcast or a
     * background cache update. That keeps the refresh from starting cacheTracksInBackground again,
     * which would otherwise loop.
     */
    private boolean isFavoriteChanged;

    /**
     * Becomes true when a 200015, 200041 or 200400 request starts. startLoadingContent then
     * rebinds the stored details instead of requesting them again.
     */
    private boolean isLocalMode;

    /**
     * Constant 1. loadNextPage adds it to the shown track count to get the 1-based start index of
     * the next page.
     */
    private int currentTab;

    /**
     * Total number of tracks in the playlist, taken from the set details or the track-list reply.
     * Paging of editable playlists stops once the shown count reaches it.
     */
    private int maxTrackCount;

    /**
     * Source section taken from the source-section argument in onCreate. A non-empty trackSource
     * replaces it in the 200015 reply. It is logged with most events and stamped on queued tracks.
     */
    private String sourceSection;

    /**
     * Receiver for PlayerService.ACTION_PLAY_STATE_CHANGED, registered in onCreate and
     * unregistered in onDestroy.
     */
    private PlayStateReceiver playStateReceiver;

    /**
     * True for a playlist the user created, taken from the isfrom_user_playlist argument or the
     * playlist type. It enables renaming, paging, track deletion and user-playlist cache rules,
     * and skips favourite, stats and similar-item requests.
     */
    private boolean isEditable = false;

    /**
     * Handler created in the constructor with the constructing thread's looper. It runs
     * pendingRunnable, hideRunnable, the play-button re-enable and delayed queue refreshes.
     */
    private Handler handler;

    /**
     * Top of the tab strip in pixels. It is measured after layout in setupHeaderLayout or fetched
     * from the parent, and -1 or 0 means not known yet. updateToolbarAlpha compares the scroll
     * offset against it.
     */
    private int parentTabIndex;

    /**
     * Number of tracks fetched so far for an editable playlist's offline save; the next page
     * starts at loadedTrackCount + 1.
     */
    private int loadedTrackCount;

    /**
     * Separate listener for the page requests of an offline save, so those replies do not go
     * through onSuccess and do not touch the visible rows.
     */
    private ResponseListener trackListListener;

    /**
     * Sub-section from the flurry_sub_source_section argument, or "" when absent. It is stamped on
     * queued tracks as sub-section and source id.
     */
    private String subSourceSection;

    /**
     * Image callback that blurs a loaded bitmap in the background.
     */
    private ImageLoader.ImageLoadCallback2 blurImageCallback;

    /**
     * Whether the cast button was last coloured white. It lets updateMediaRouteButtonColor
     * recolour only when the mode flips.
     */
    private boolean isWhiteIconMode;

    /**
     * Set to true once startLoadingContent passes its comments check.
     */
    private boolean hasLoaded;

    /**
     * Track sent with the last DELETE request. The DELETE reply removes its row and clears it, and
     * a failed delete names it in a toast.
     */
    private Track currentTrack;

    /**
     * Set by showNoContent. It makes an empty editable list report an extra no-content row.
     */
    boolean noContentShown;

    /**
     * Which half of hideRunnable's cycle comes next: true shows the counts, false the default
     * subtitle.
     */
    boolean isVisible;

    /**
     * Cycles the header subtitle. scheduleStatsUpdate posts it every 3 seconds, it reposts itself,
     * and cancelPendingHide and onPause stop it.
     */
    private Runnable hideRunnable;

	/**
	 * progressBarLayout, shown by showPromoLayout while the next page of an editable playlist
	 * loads.
	 */
	private LinearLayout containerLayout;

    /**
     * Heart drawable for the favourite state, loaded in startLoadingContent.
     */
    private Drawable favoriteDrawable;

    /**
     * Drawable last set by setPageBackground. artworkUrl changes only when a different drawable
     * arrives.
     */
    private Drawable appliedBackground;

	/**
	 * colour picked from the artwork for the play button and sticky header
	 */
	int themeColor;

	/**
	 * Key of the artwork whose blurred background is currently applied; BlurArtworkTask clears it
	 * when no drawable could be made.
	 */
	private String artworkUrl;

    /**
     * Set when header artwork starts loading or arrives. setupPlayButtons only loads artwork while
     * it is false, so rebinds do not reload it. onCreateView resets it to false.
     */
    private boolean isLoading = false;

	/**
	 * Value of the "extra" argument. After a queued add, a non-empty value makes the player bar
	 * refresh its queue once and is then cleared.
	 */
	private String cacheKey;

	/**
	 * Sticky tab bar rl_TabsTop. It is hidden at first and shown by updateToolbarAlpha once the
	 * list scrolls past the tabs; globalLayoutListener gives it bottom padding equal to the
	 * navigation bar height.
	 */
	private ViewGroup bottomContainer;

    /**
     * Tag passed to MediaSetDetails.getTracks and fillMediaItemDetails. The constructor gives it
     * the empty string that sourceSection holds at that point.
     */
    private String trackSource;

    /**
     * Time at which details loading began in startLoadingContent; replies log the time since then
     * as page-load time.
     */
    long loadStartTime;

    /**
     * Time at which the latest request started; the similar-item analytics in the 200015 reply
     * uses the seconds since then.
     */
    long elapsedTime;

	/**
	 * Runnable that shows the header loading bar. It is posted 2 s after a details request starts
	 * or 1 s after a playlist request starts, and removed when a reply arrives, so a fast reply
	 * never shows the bar.
	 */
	Runnable pendingRunnable;

    /**
     * Heart image in the sticky bar, switched together with favoriteIcon.
     */
    private ImageView favoriteIconTop;

    /**
     * Heart image next to the favourite count; its drawable swaps between favoriteDrawable and
     * grayFavoriteDrawable.
     */
    private ImageView grayFavoriteIcon;

    /**
     * Sticky top container ll_TabsTop holding the top cache progress bar; setupHeaderLayout sizes
     * its width.
     */
    private ViewGroup topContainer;

	/**
	 * Local broadcast manager used to register broadcastHandler and to send favourite and
	 * playlist-change broadcasts.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * View handed in by setHeaderView. When it is null, opening related videos or album details
	 * also moves the activity's detail container below the status bar or action bar.
	 */
	private View contentPanel;

    /**
     * Guards against overlapping page requests for editable playlists. loadNextPage sets it, and
     * the 200400 reply or failure clears it.
     */
    boolean isLoadingNextPage=false;

    /**
     * Playlist model of the page, set for editable playlists and by bindMediaSet. DELETE and
     * UPDATE replies keep its tracks and name current, and it is null after onDestroyView.
     */
    private Playlist playlist;

    /**
     * Child fragment manager when the page sits in a host fragment, the activity's manager
     * otherwise; PlaylistDialog is shown with it.
     */
    private FragmentManager fragmentManager;

    /**
     * Blurred background taken from AppUtils in onCreate.
     */
    Drawable blurredBackground;

    /**
     * Footer inflated in onCreateView. Its children are removed when similar items fail to load or
     * fewer than two arrive.
     */
    private View bottomPaddingView;

	/**
	 * Sets defaults and builds the callbacks only. No view or context exists yet, so everything
	 * that needs one runs from onCreate onward.
	 */
	public MediaDetailsFragment() {
        MIN_ALPHA = 0;
        TAB_COUNT = 3;
        MAX_ALPHA = 255;
        // Starts at 255, the value updateToolbarAlpha gives while the list is above the tab strip.
        currentIndex = 255;
        isLoadingNextPage = false;
        mediaItems = new ArrayList<>();
        scrollOffset = 0;
        // Kept as a field so the same instance can be posted and removed with
        // handler.removeCallbacks.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                showLoadingBar();
            }
        };
        actionBarBackground = null;
        // Keeps the bottom view clear of the bar at the bottom of the screen.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 differs from any real height, so the first layout pass always applies padding.
            // Later passes only touch the padding when the navigation bar height changes, so
            // repeated layouts do no work.
            private int lastPadding = -1;

            @Override
            public void onGlobalLayout() {
                // Read on every layout pass because the navigation bar height can change, for
                // example on rotation.
                int padding = AppUtils.getNavigationBarHeight(getActivity());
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
        subSourceSection = "";
        // Copies the current empty string; later changes to sourceSection do not reach
        // trackSource.
        trackSource = sourceSection;
        playStateReceiver = null;
        isEditable = false;
        handler = new Handler();
        // -1 marks the tab strip position as not yet measured.
        parentTabIndex = -1;
        loadedTrackCount = 0;
        // Loads the playlist's tracks page by page until all of them are in.
        trackListListener = new ResponseListener() {
            @Override
            public void onFailure(int operationId, ApiClient.ErrorType errorType, String errorMessage) {
                // A failed page only closes the progress dialog; the pages already gathered are
                // not saved.
                dismissProgressDialog();
            }

            @Override
            public void onStart(int operationId) {
                showProgressDialog(0);
            }

            @Override
            public void onSuccess(int operationId, Map<String, Object> responseObjects) {
                // The reply map carries the request method, and only TRACKLIST replies are handled
                // here.
                RequestMethod method = (RequestMethod) responseObjects.get("method");
                dismissProgressDialog();
                if (method == RequestMethod.TRACKLIST) {
                    Playlist playlist = (Playlist) responseObjects.get("response_key_playist");
                    TrackListResponse response = (TrackListResponse) responseObjects.get("response_key_track_list");
                    // The action sent with the request comes back in the reply; 3 is the value
                    // loadPlaylistTracks sends for an offline-save fetch.
                    int action = (Integer) responseObjects.get("response_key_action");
                    if (response.getCode().intValue() == 200) {
                        try {
                            if (response.getData() != null) {
                                ArrayList<PlaylistTrack> playlistTracks = new ArrayList<>();
                                if (response.getData().getTracks() != null) {
                                    for (TrackItem trackItem : response.getData().getTracks()) {
                                        PlaylistTrack playlistTrack = new PlaylistTrack(trackItem);
                                        // Each fetched item goes into trackList as a Track linked
                                        // to the playlist, the list cacheOfflineTracks later
                                        // saves.
                                        trackList.add(new Track(playlistTrack, playlist));
                                        playlistTracks.add(playlistTrack);
                                    }
                                    // The playlist's track list is replaced with this page's
                                    // tracks only.
                                    playlist.setTracks(playlistTracks);
                                    // Running total of fetched tracks; for example 10 from the
                                    // first call plus a page of 10 gives 20, and the next request
                                    // starts at 21.
                                    loadedTrackCount = loadedTrackCount + response.getData().getTracks().size();
                                }
                                // Another page is requested while the server total exceeds what
                                // has been fetched and the last page was non-empty. For example, a
                                // total of 25 after 20 fetched asks for 10 from 21. An empty page
                                // ends the loop even if the total says more exist.
                                if (response.getData().getTotalCount().intValue() > loadedTrackCount
                                        && response.getData().getTracks() != null && response.getData().getTracks().size() > 0) {
                                    dataManager.getPlaylistItems(trackListListener, playlist, action, loadedTrackCount + 1, 10);
                                } else if (action == 3) {
                                    cacheOfflineTracks(playlist);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            }
        };
        // Hands each loaded bitmap to a new BlurArtworkTask on BackgroundExecutor, so the blur
        // does not run on the caller's thread; a failed load is only logged.
        blurImageCallback = new ImageLoader.ImageLoadCallback2() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                Logger.logWarning("Bitmap", "BlurImgBitmap:" + bitmap);
                blurredBackgroundEvent = new BlurArtworkTask(bitmap, blurImageKey);
                BackgroundExecutor.execute(blurredBackgroundEvent);
            }

            @Override
            public void onFailed(Drawable drawable) {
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
            @Override
            public void run() {
                try {
                    String label = "";

                    if (isVisible) {
                        isVisible = false;

                        // Play counts are only shown for tracks.
                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                            int playCount = AudioCacheManager.getPlayCount(String.valueOf(mediaItem.getId()), mediaItem.getMediaType().toString().toLowerCase());
                            if (playCount > 0) {
                                label = AppUtils.formatCount(String.valueOf(playCount), 0) + " Plays";
                            }
                        }

                        // The favourite count is shown for every media type and is joined to the
                        // play count with " | ". For example, positive counts give "<plays> Plays
                        // | <favs> Favorites", and with neither count positive the label falls
                        // back to defaultSubtitle.
                        int favCount = AudioCacheManager.getFavoriteCount(String.valueOf(mediaItem.getId()), mediaItem.getMediaType().toString().toLowerCase());
                        if (favCount > 0) {
                            if (!TextUtils.isEmpty(label)) {
                                label = label + " | ";
                            }

                            label = label + AppUtils.formatCount(String.valueOf(favCount), 0) + " Favorites";
                        }

                        if (TextUtils.isEmpty(label)) {
                            label = defaultSubtitle;
                        }
                    } else {
                        // The second half of the cycle shows the default subtitle again.
                        isVisible = true;
                        label = defaultSubtitle;
                    }

                    if (headerSubtitleView != null) {
                        headerSubtitleView.setText(label);

                        // An empty label hides the subtitle instead of leaving a blank line.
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

                    // Reschedules itself, so the two labels alternate every 3 seconds until
                    // cancelPendingHide removes the post.
                    scheduleStatsUpdate();
                }catch (Exception e){
                    // An exception skips the reschedule above, so a failure ends the cycle until
                    // scheduleStatsUpdate is called again.
                    Logger.logException(e);
                }
            }
        };
	}

    /**
     * Shows defaultSubtitle at once. It is coloured white while the header is transparent
     * (currentIndex 0) and with the toolbar theme colour otherwise, and nothing happens without a
     * subtitle or a view.
     */
    private void showDefaultSubtitle() {
        if (!TextUtils.isEmpty(defaultSubtitle) && headerSubtitleView != null) {
            headerSubtitleView.setText(defaultSubtitle);
            headerSubtitleView.setVisibility(View.VISIBLE);
            headerSubtitleView.requestLayout();

            if (currentIndex == 0) {
                headerSubtitleView.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                headerSubtitleView.setTextColor(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white));
            }
        }
    }

    /**
     * Marks the list as empty so that the adapter reports and binds a no-content row;
     * NoContentViewHolder chooses that row's text.
     */
    private void showNoContent() {
        String[] contentArray = {"No Content"};

		if (playlist != null) {
            contentArray[0] = getString(R.string.track_result_no_content);
        }

        // Read by getItemCount and getItemViewType.
        noContentShown = true;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Albums and playlists show the album/playlist panel and hide the song panel; every other type
     * shows the song panel. Both year-and-genre rows are hidden in every branch.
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
     * May run from pendingRunnable before the header exists. Any failure is only printed.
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
     * Hides what showLoadingBar shows, and drops a pending showLoadingBar post.
     */
    private void hideLoadingBar() {
        // Removing the post first means a reply that arrives within the delay never shows the bar.
        handler.removeCallbacks(pendingRunnable);
        if (headerView != null) {
            View headerLoader = headerView.findViewById(R.id.search_results_loading_bar_progress);
            if (headerLoader != null) {
                headerLoader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the list after its rows changed.
     */
    private void refreshTrackList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the favourite widgets: the header ones come from headerView and the sticky ones
     * from contentView. startLoadingContent calls it before bindDetails or populateTrackDetails
     * set click listeners on these views.
     */
    private void initFavoriteViews() {
        if (headerView != null) {
            grayFavoriteIcon = (ImageView) headerView.findViewById(R.id.iv_fav_gray);
            titleView = (TextView) headerView.findViewById(R.id.button_media_details_heart);
            favoriteIcon = (ImageView) headerView.findViewById(R.id.iv_media_fav);
            favoriteButton = (LinearLayout) headerView.findViewById(R.id.button_media_fav);

            favoriteIconTop = (ImageView) contentView.findViewById(R.id.iv_media_fav_top);
            addToPlaylistButton = (LinearLayout) contentView.findViewById(R.id.button_media_favTop);
        }
    }

    /**
     * For playlists only, writes "<n> <word>" into the album year view. The singular string is
     * used below 2, so 0 and 1 both read as singular. Editable playlists use mediaItem's count and
     * others the loaded set's count.
     */
    private void buildSongCountText() {
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            String songCountText;

            if (isEditable) {
                int songCount = mediaItem.getTrackCount();
                songCountText = mediaItem.getTrackCount() + " " + AppUtils.getLocalizedText(appContext, songCount < 2 ? getString(R.string.search_results_layout_bottom_text_for_track)
                        : getString(R.string.home_music_tile_playlist_decription_songs_amount));
            } else {
                // Needs mediaSetDetails; for a non-editable playlist this is only called after
                // details are bound.
                int songCount = mediaSetDetails.getTrackCount();
                songCountText = mediaSetDetails.getTrackCount() + " " + AppUtils.getLocalizedText(appContext, songCount < 2 ? getString(R.string.search_results_layout_bottom_text_for_track)
                        : getString(R.string.home_music_tile_playlist_decription_songs_amount));
            }
            // A playlist's panel shows the song count where an album shows its year.
            if (headerView != null) {
                ((TextView) headerView.findViewById(R.id.text_view_media_details_album_details_year)).setText(songCountText);
            }
        }
    }

    /**
     * Hosted in the details host fragment, it takes that fragment's arguments. Otherwise it takes the
     * activity's intent extras, which may be null.
     */
    private Bundle getDetailsArguments() {
        return listener != null ? listener.getArguments() : getActivity().getIntent().getExtras();
    }

    /**
     * When the page was opened with a video_in_audio_content_id argument and HomeActivity is not
     * marked visible, it opens related videos or requests track details 200 ms later. The flag it
     * sets first means a second call does nothing until something clears it.
     */
    private void playVideoInAudioIfRequested() {
        try {
            // A null argument bundle throws here and is caught below, so nothing is scheduled.
            String videoInAudioPlay = getDetailsArguments().getString("video_in_audio_content_id");
            boolean isVideoMode = videoInAudioPlay != null && !HomeActivity.sIsVisible;

            if (isVideoMode) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Marked before the work so that repeated replies do not schedule this
                            // again.
                            HomeActivity.sIsVisible = true;
                            Map<String, String> optionalAttributes = new HashMap<String, String>();
                            optionalAttributes.put(
                                    AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
                            optionalAttributes.put(
                                    AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(),
                                    AnalyticsKeys.AnalyticsAction3.Videos.toString());
                            AnalyticsTracker.logEventData(eventName,
                                    optionalAttributes);

                            // Reads as (track details loaded) or (set details loaded); with
                            // neither loaded nothing opens.
                            if (trackDetails != null
                                    && trackDetails.isLoaded()
                                    || (mediaSetDetails != null && mediaSetDetails
                                    .isLoaded())) {
                                if (mediaItem.getMediaType() == MediaType.ALBUM
                                        || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    // Albums and playlists open the set's related videos directly.
                                    showRelatedVideos(mediaSetDetails);
                                } else if (mediaItem.getMediaType() == MediaType.TRACK){
                                    // Tracks request their details again, and the reply opens the
                                    // videos.
                                    dataManager.getTrackDetails(trackDetails, mediaItem, MediaDetailsFragment.this);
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
     * Collects the tracks of all rows in row order, skipping ad rows and paired-item rows. It
     * returns a new list, empty when there are none. A row's stored position is its index in this
     * list.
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
     * Finds the header bar views once and attaches the share and menu clicks again on each call.
     * onCreateView and startLoadingContent both call it, and it needs contentView, since share and
     * menu are found there.
     */
    private void initHeaderViews() {
        if (backgroundView == null && contentView != null) {
            // Looked up lazily so that a second call keeps the views found the first time.
            backgroundView = contentView.findViewById(R.id.ll_detail_page_header);
        }

        if (headerSubtitleView == null) {
            headerSubtitleView = (TextView) backgroundView.findViewById(R.id.header_sub);
        }

        if (headerTitleView == null) {
            headerTitleView = (TextView) backgroundView.findViewById(R.id.header);
        }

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
     * Cancels any pending cycle first, so repeated calls never queue two copies of hideRunnable.
     */
    private void scheduleStatsUpdate() {
        cancelPendingHide();
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Recolours the cast button only when the colour mode flips: white when currentIndex is below
     * 160 (0 included), black from 160 up. With the values updateToolbarAlpha sets, 0 gives white
     * and 255 black.
     */
    private void updateMediaRouteButtonColor() {
        boolean updateIcons = false;
        int iconColor = -1;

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
                // The menu holding the cast item belongs to the host: MediaDetailsActivity or
                // HomeActivity.instance.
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
                // The cast button is only recoloured when the menu item has a
                // MediaRouteActionProvider with a button.
                MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
                if (mediaRouteActionProvider != null && mediaRouteActionProvider.getMediaRouteButton() != null) {
                    CustomMediaRouteButton btn = (CustomMediaRouteButton) mediaRouteActionProvider.getMediaRouteButton();
                    btn.setColor(iconColor);
                }
            }
        }
    }

    /**
     * Reports one screen name. Tracks report "song_detail". Albums and playlists pick a name from
     * sourceSection and fall back to album_detail or playlist_detail when it is empty or matches
     * none of the known sections.
     */
    private void trackScreenView() {
        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
            if (TextUtils.isEmpty(sourceSection)) {
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    ScreenTracker.trackScreen("album_detail");
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    ScreenTracker.trackScreen("playlist_detail");
                }
            } else {
                // A spotlight source reports "spotlight" whatever the media type.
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

	/**
	 * Stores the current details as JSON under the item id: editable playlists store the Playlist
	 * model under "my_playlist", others store mediaSetDetails under the media type name. Errors
	 * are only logged. It is called after tracks are queued or played.
	 */
	private void saveToCache() {
		try {
			String json;
			if(isEditable){
				json = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(playlist);
				AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(), "my_playlist",
						json);
			}  else {
				json = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaSetDetails);
				AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
						json);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Only non-editable playlists listen for the playlist_cached and track_cached actions. From
	 * API 33 the receiver is registered with the RECEIVER_NOT_EXPORTED flag; older versions use
	 * the two-argument call.
	 */
	private void registerCacheReceiver() {
		try {
			if (!isEditable && mediaItem.getMediaType() == MediaType.PLAYLIST && getActivity() != null) {
				// The null check keeps a second call from registering a second receiver.
				if (cacheReceiver == null) {
					cacheReceiver = new CacheBroadcastReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.ixtania.myplay.activity.intent.action.playlist_cached");
					filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
					if (Build.VERSION.SDK_INT >= 33) {
						getActivity().registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						getActivity().registerReceiver(cacheReceiver, filter);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Clears the field after unregistering, so a later call cannot unregister twice.
	 */
	private void unregisterCacheReceiver() {
		if (!isEditable && getActivity() != null && cacheReceiver != null) {
			getActivity().unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
	}

	/**
	 * For non-editable playlists, updates the cached-track records on a background thread. When
	 * that reports a change, refreshOfflineState runs on the UI thread with isFavoriteChanged set,
	 * which keeps the refresh from starting another background pass.
	 */
	private void cacheTracksInBackground() {
		try {
			if (!isEditable && mediaItem.getMediaType() == MediaType.PLAYLIST) {
				BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						try {
							// No adapter means nothing has been bound yet, so there are no tracks
							// to check.
							if (adapter != null) {
								ArrayList<Track> tracks = getTracks();
								boolean isTrackCahed = AudioCacheManager.updateCachedTracks(getActivity(), tracks,
										mediaItem, mediaSetDetails);
								// The UI update is skipped when the fragment has been detached in
								// the meantime.
								if (isTrackCahed && getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {
												isFavoriteChanged = true;
												refreshOfflineState();
												isFavoriteChanged = false;
											} catch (Exception e) {
												Logger.logException(e);
											}
										}
									});
								}
							}
						} catch (Exception e) {
							Logger.logException(e);
						}

					}
				});
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Linear search by id. It returns 0 both for a match at the start and for no match or an empty
	 * list, so an unknown item starts playback at the first entry.
	 */
	private int indexOfItem(List<MediaItem> items, MediaItem mediaItem) {
		if (items != null && items.size() > 0) {
			for (int index = 0; index < items.size(); index++) {
				if (items.get(index).getId() == mediaItem.getId()) {
					return index;
				}
			}
		}
		return 0;
	}

	/**
	 * Halves the bitmap in each dimension, then blurs it with RenderScript's intrinsic blur at the
	 * given radius; that intrinsic accepts radii above 0 up to 25. On any exception the halved
	 * input is returned unblurred.
	 */
	private Bitmap blurBitmap(Bitmap bitmap, int radious) {
		Bitmap blurred;
		try {
			// make small size for fast processing
			bitmap = scaleBitmap(bitmap, bitmap.getHeight() / 2,
					bitmap.getWidth() / 2);

			// A RenderScript context is created per call and destroyed after the copy below.
			RenderScript rs = RenderScript.create(getActivity());
			final Allocation input = Allocation.createFromBitmap(rs, bitmap);
			final ScriptIntrinsicBlur script = ScriptIntrinsicBlur
					.create(rs, Element.U8_4(rs));
			script.setRadius(radious);
			script.setInput(input);
			try {
				// The output bitmap matches the halved input; if that allocation runs out of
				// memory a bitmap of a quarter of the area is tried instead.
				blurred = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
						AppUtils.BITMAP_CONFIG);
			} catch (OutOfMemoryError e) {
				blurred = Bitmap.createBitmap(bitmap.getWidth() / 2,
						bitmap.getHeight() / 2, AppUtils.BITMAP_CONFIG);
			}
			final Allocation output2 = Allocation.createFromBitmap(rs, blurred);
			// The blur writes into output2, and copyTo moves the pixels into the blurred bitmap.
			script.forEach(output2);
			output2.copyTo(blurred);
			rs.destroy();

		} catch (Exception e) {
			blurred = bitmap;
			Logger.logException(e);
		}
		return blurred;
	}

	/**
	 * Resizes through a scale matrix; note that the arguments are height then width. For example,
	 * 600x400 with (200, 300) gives scales 0.5 and 0.5 and a 300x200 bitmap.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// "recreate" the new bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	/**
	 * Generates a palette asynchronously and picks the first swatch that exists among dark
	 * vibrant, dark muted, muted and light muted, or the play_btn_color_detail resource when none
	 * does. That colour fills both play-button backgrounds and the sticky header backgrounds, and
	 * it is stored in themeColor.
	 */
	private void applyPalette(Bitmap bitmap) {
		try {
			Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGenerated(Palette palette) {

					try {
						int bg = 0;
						Palette.Swatch swatch = palette.getDarkVibrantSwatch();
						if (swatch == null) {
							swatch = palette.getDarkMutedSwatch();
						}
						if (swatch == null) {
							swatch = palette.getMutedSwatch();
						}

						if (swatch == null) {
							swatch = palette.getLightMutedSwatch();
						}
						if (swatch == null) {
							bg = getActivity().getResources().getColor(
									R.color.play_btn_color_detail);

						} else {
							bg = swatch.getRgb();
						}

						// Two equal colours make the gradient a single solid colour.
						int colors[] = { bg, bg };
						GradientDrawable gDrawable = new GradientDrawable(
								GradientDrawable.Orientation.TL_BR, colors);
						gDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
						// The large radius and corner radius round the play-button backgrounds
						// fully.
						gDrawable.setGradientRadius(1000);
						gDrawable.setCornerRadius(1000);
						final int sdk = android.os.Build.VERSION.SDK_INT;

						RelativeLayout playBtnLyt = (RelativeLayout) headerView
								.findViewById(R.id.rlPlayBtn);
						RelativeLayout playBtnLyt_top = (RelativeLayout) contentView
								.findViewById(R.id.rlPlayBtn_top);
						// setBackground exists from API 16 (Jelly Bean); older versions need
						// setBackgroundDrawable.
						if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
							playBtnLyt.setBackgroundDrawable(gDrawable);
							playBtnLyt_top.setBackgroundDrawable(gDrawable);
						} else {
							playBtnLyt.setBackground(gDrawable);
							playBtnLyt_top.setBackground(gDrawable);
						}
						themeColor = bg;
						contentView.findViewById(R.id.viewStickBg).setBackgroundColor(
								themeColor);
						contentView.findViewById(R.id.llStickTopShadow).setBackgroundColor(
								themeColor);

					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Can be called from the background blur task, so the work is posted to the UI thread. It sets
	 * the rl_main background and records the drawable and url only when the drawable differs from
	 * the last one applied.
	 */
	private void setPageBackground(Bitmap bitmap, final Drawable background,
			final String url) {
		getActivity().runOnUiThread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				try {
					RelativeLayout layout = (RelativeLayout) headerView
							.findViewById(R.id.rl_main);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						layout.setBackground(background);
					} else {
						layout.setBackgroundDrawable(background);
					}
					if (appliedBackground != background) {
						appliedBackground = background;
						artworkUrl = url;
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		});
	}

	/**
	 * Picks the image for a similar-item or video card. Videos try a resolved image URL, then the
	 * thumbnail, then the image URL, with the video placeholder. Other items use the resolved URL,
	 * and playlists prefer their artwork URL. An empty URL or a detached fragment loads only the
	 * placeholder.
	 */
	private void loadItemImage(MediaItem item, ImageView imageView) {
		try {
			String url = "";
			int defaultImageDrawableID = R.drawable.background_home_tile_album_default;
			if (item.getImages() != null) {
				if (item.getMediaType() == MediaType.VIDEO) {
					// Size index 1 is used for video cards; other items use
					// ImageUrlHelper.getImageUrl.
					String[] streams = ImageUrlHelper.getImageUrls(item.getImages(), 1,
							DataManager.getScreenClass());
					url = streams != null && streams.length > 0 ? streams[0] : "";
					if (TextUtils.isEmpty(url)) {
						url = item.getThumbnailUrl();
					}
					if (TextUtils.isEmpty(url)) {
						url = item.getImageUrl();
					}
					defaultImageDrawableID = R.drawable.background_home_tile_video_default;
				} else {
					url = ImageUrlHelper.getImageUrl(item.getImages());
					if (item.getMediaType() == MediaType.PLAYLIST
							&& !TextUtils.isEmpty(item.getArtworkUrl())) {
						url = item.getArtworkUrl();
					}
				}
			}

			if (getActivity() == null || TextUtils.isEmpty(url)) {
				imageLoader.loadImage(null, null, imageView,
						defaultImageDrawableID, null);
			} else {
				imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
					}
				}, url, imageView, defaultImageDrawableID, ImageLoader.DEFAULT_TAG);
			}
		} catch (Error err) {
			Logger.logSevere(getClass() + ":701", err.toString());
		}
	}

	/**
	 * Binds a playlist's stored details. When rows and an adapter already exist, the rows are
	 * replaced by these tracks. Otherwise the tracks, up to six track images and the track count
	 * are copied into the set details, the playlist is marked cached when each of its tracks is
	 * cached, and the page is bound.
	 */
	private void bindMediaSet(MediaSetDetails mediaSetDetails,
							  Playlist playlist) {
		ArrayList<String> urls = new ArrayList<>();
		List<Track> tracks = new ArrayList<>();
		this.playlist = playlist;

		ArrayList<PlaylistTrack> t = mediaSetDetails.getPlaylistTracks();
		// A missing track list is treated as empty.
		t = t == null ? new ArrayList<PlaylistTrack>() : t;
		maxTrackCount = t.size();
		// A positive count from the set overrides the list size; for example 10 tracks held and a
		// set count of 42 give 42, so paging continues past the first 10.
		if(mediaSetDetails.getTrackCount()>0){
			maxTrackCount = mediaSetDetails.getTrackCount();
		}

		updateTitleSubtitle(mediaItem.getTitle(),"", currentIndex);
		updateTitleTextColor(currentIndex);
		if (adapter != null && mediaItemDetails.size() != 0) {
			// The rows are replaced by the tracks received (an empty list would clear them).
			for (PlaylistTrack pt : t) {
				tracks.add(new Track(pt, playlist));
			}
			adapter.setItems(tracks);
			refreshTrackList();
		} else {

			for (PlaylistTrack pt : t) {
				tracks.add(new Track(pt,playlist));
				// Up to six track images become the set's image list under image_500x500, which
				// loadHeaderImages uses for the 2x2 artwork grid.
				if (urls.size() < 6) {
					urls.add(pt.getImageUrl());
				}
			}
			this.playlist.setTracks(t);
			this.mediaSetDetails = mediaSetDetails;
			// The set's count becomes the number of tracks actually held, after maxTrackCount has
			// kept the full total.
			this.mediaSetDetails.setTrackCount(t.size());
			this.mediaSetDetails.setTracks(tracks);
			if (urls.size() > 0) {
				Map<String, ArrayList<String>> map = new HashMap<>();
				map.put("image_500x500", urls);
				this.mediaSetDetails.setImages(map);
			}
			// mark the whole playlist as cached once every one of its tracks is cached
			if(maxTrackCount>0
					&&!AppUtils.isListEmpty(playlist.getTracks())){
				// Only checked when the playlist holds all its tracks, so a partial first page can
				// never mark the playlist cached.
				if(maxTrackCount==playlist.getTracks().size()){
					boolean isCompletePlaylistCached=true;
					for(PlaylistTrack pt : playlist.getTracks()){
						// The loop stops at the first track that is not cached.
						isCompletePlaylistCached=AudioCacheManager.getTrackCacheState(getContext(),String.valueOf(pt.getId()))==CacheStatus.CacheState.CACHED;
						if(!isCompletePlaylistCached){
							break;
						}
					}
					if(isCompletePlaylistCached){
						AudioCacheManager.updateCacheState(getContext(),playlist.getId()+"",CacheStatus.CacheState.CACHED,null);
					}
				}
			}
			// bindDetails builds the rows from the set details just filled in.
			bindDetails(this.mediaSetDetails);
			refreshOfflineState();
		}
	}

	/**
	 * Saves the gathered tracks offline. isAllReady becomes true when any track is still
	 * NOT_CACHED, and only then is the list saved; otherwise a short toast says the playlist is
	 * already offline.
	 */
	private void cacheOfflineTracks(Playlist item) {
		if (trackList.size() > 0) {
			boolean isAllReady = false;
			for (Track track : trackList) {
				if (DownloadStateManager
						.getDownloadState(track.getId() + "") == CacheStatus.CacheState.NOT_CACHED) {
					isAllReady = true;
					break;
				}
			}

			// Each track is linked to the playlist and tagged with the source section before
			// saving.
			for (Track pt : trackList) {
				pt.setParentPlaylist(item);
				pt.sourcesection = sourceSection;
				pt.setSource(sourceSection);
			}

			if (!isAllReady) {
				// The toast duration 0 is Toast.LENGTH_SHORT.
				AppUtils.makeToast(
						getActivity(),
						getResources().getString(
								R.string.already_offline_message_playlist),
						0).show();
			} else {
				cacheMediaSet(item, trackList);
			}
		}
	}

	/**
	 * Wraps the playlist in a MediaSetDetails and hands the tracks to AudioCacheHelper; an empty
	 * list saves nothing.
	 */
	private void cacheMediaSet(Playlist item, List<Track> trackList) {
		MediaSetDetails mediaSetDetail = new MediaSetDetails(item, false);
		if (!AppUtils.isListEmpty(trackList)) {
			AudioCacheHelper.cacheTracks(getActivity(),trackList, mediaSetDetail);
		}
	}

	/**
	 * Binds a video item. The heart text shows the stored count, and a tap toggles the favourite
	 * at once with that count plus or minus one and sends the request. The video in the header
	 * starts playing from its URL.
	 */
	private void bindVideo(final Video video) {
		grayFavoriteIcon = (ImageView) headerView
				.findViewById(R.id.iv_fav_gray);
		titleView = (TextView) headerView
				.findViewById(R.id.button_media_details_heart);
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!AppUtils.isOnline()) {
					AppUtils.showOfflineMessage(getActivity());
				} else {
					// The selected state decides the direction of the toggle.
					if (view.isSelected()) {
						grayFavoriteIcon.setImageDrawable(grayFavoriteDrawable);
						titleView.setText(AppUtils.formatCount(video.getFavoriteCount() - 1));
						dataManager
								.removeFavorite(String.valueOf(mediaItem.getId()),
										sourceName,
										MediaDetailsFragment.this);
					} else {
						grayFavoriteIcon.setImageDrawable(favoriteDrawable);
						titleView.setText(AppUtils.formatCount(video.getFavoriteCount() + 1));
						dataManager
								.addFavorite(String.valueOf(mediaItem.getId()),
										sourceName,
										MediaDetailsFragment.this);
						AppRater apRater = new AppRater(appContext);
						apRater.onSignificantEvent(true);
					}
					// Disabled after a tap so a second request cannot start while one is pending.
					titleView.setEnabled(false);

				}
			}
		});
		titleView.setText(AppUtils.formatCount(video.getFavoriteCount()));
		// Stays selected if the view was already selected, so rebinding does not undo a tap whose
		// reply has not arrived.
		if (video.isFavorite()||titleView.isSelected()) {
			grayFavoriteIcon.setImageDrawable(favoriteDrawable);
			titleView.setSelected(true);
		} else {
			grayFavoriteIcon.setImageDrawable(grayFavoriteDrawable);
			titleView.setSelected(false);
		}

		VideoView mVideoView = (VideoView) headerView
				.findViewById(R.id.videoview_video_details);

		mVideoView.setVideoURI(Uri.parse(video.getUrl()));
		mVideoView.start();

	}

	/**
	 * Loads the header artwork unless loading has already started, then wires both play buttons,
	 * the sticky one forwarding to the header one. A tap queues the set's tracks or a single track
	 * built from mediaItem from index 0 and logs analytics.
	 */
	private void setupPlayButtons(String title) {
		if (!isLoading) {
			this.loadPlaylistImage();
		}
		final ImageView playButton = (ImageView) headerView.findViewById(R.id.image_play);
		final ImageView playButtonTop = (ImageView) contentView.findViewById(R.id.image_play_top);
		playButtonTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playButton.performClick();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blocks repeated taps for two seconds.
				playButton.setEnabled(false);
				// Both buttons are re-enabled by the posted runnable two seconds later.
				playButtonTop.setEnabled(false);
	            handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							playButton.setEnabled(true);
							playButtonTop.setEnabled(true);
						} catch (Exception e) {
							Logger.logException(e);
						}
						
					}
				}, 2000);
				
				

				if (mediaItem.getMediaType() == MediaType.ALBUM
						|| mediaItem.getMediaType() == MediaType.PLAYLIST) {
					// The item's language is used first, then the set's language.
					String language="";
					if (!TextUtils.isEmpty(mediaItem.getLanguage())) {
						language=mediaItem.getLanguage();
					} 
					
					if(TextUtils.isEmpty(language) && mediaSetDetails!=null){
						language=mediaSetDetails.getLanguage();
					}
					
					// Album and playlist tracks come from the set details; without them nothing is
					// queued but the analytics are still logged.
					if(mediaSetDetails!=null && mediaSetDetails.getTracks(trackSource, subSourceSection, mediaItem.getSourceSection(), language,mediaItem)!=null){
						queueTracksAt(mediaSetDetails.getTracks(trackSource, subSourceSection,
								mediaItem.getSourceSection(), language,mediaItem), eventName, sourceSection, 0);
					}
					
				
					Map<String, String> logParams = new HashMap<String, String>();
					logParams.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
							sourceSection);
					logParams.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(),
							AnalyticsKeys.AnalyticsAction3.PlayAll.toString());
					logParams.put(AnalyticsKeys.AnalyticsAction3.PlayAllTapped.toString(), AnalyticsKeys.AnalyticsAction3.yes.toString());
					AnalyticsTracker.logEventData(eventName, logParams);
					
					// For search sources, a content id containing "top" replaces the content kind
					// as the logged label.
					if (sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())) {
						String subsection = null;
						if(!TextUtils.isEmpty(itemId) && itemId.toLowerCase().contains("top")){
							subsection = itemId;
						}
						if(mediaItem.getMediaType() == MediaType.ALBUM){
							AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
									AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
									TextUtils.isEmpty(subsection)?AnalyticsKeys.ContentKind.Album.toString():subsection,0L);
						}else{
							AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
									AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
									TextUtils.isEmpty(subsection)?AnalyticsKeys.ContentKind.Playlist.toString():subsection,0L);
						}
					}
							
				} else {
					
					String language="";
					if (!TextUtils.isEmpty(mediaItem.getLanguage())) {
						language=mediaItem.getLanguage();
					} 
					
					// A track page plays one Track built from mediaItem's fields.
					Track track = new Track(mediaItem.getId(),
							mediaItem.getTitle(), 
							mediaItem.getAlbumName(),
							mediaItem.getArtistName(), 
							mediaItem.getImageUrl(),
							mediaItem.getBigImageUrl(), 
							mediaItem.getImages(), 
							mediaItem.getAlbumId(), 
							sourceSection);
					
					track.setSourceSection(mediaItem.getSourceSection());
					// The fragment's launch sub-section goes with the track for analytics.
					track.setSubSection(subSourceSection);
					track.setMediaContentType(mediaItem.getMediaContentType());
					track.setLanguage(language);
					
					// A ContentQuery in the activity intent's EXTRA_PLAYLIST_ITEM extra is
					// attached to the track when present.
					ContentQuery contentQuery = (ContentQuery)getActivity().getIntent().getSerializableExtra("EXTRA_PLAYLIST_ITEM");
					if(contentQuery != null){
						track.setContentQuery(contentQuery);
					}
					
					track.setItemId(itemId);
					
					List<Track> tracks = new ArrayList<Track>();
					tracks.add(track);

					if (track != null) {
						queueTracksAt(tracks, eventName, sourceSection, 0);
					}

					// Analytics event
					Map<String, String> logParams = new HashMap<String, String>();
					logParams.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), mediaItem.getTitle());
					logParams.put(mediaItem.getMediaType().toString(), AppUtils.getAnalyticsContentName(mediaItem));
					logParams.put(AnalyticsKeys.AnalyticsKey2.Source.toString(), source);
					logParams.put(AnalyticsKeys.AnalyticsKey2.SubSection.toString(), sectionName);
					AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay.toString(),
							logParams);
				}

			}
		});

	}

	/**
	 * Loads only non-empty URLs, with no placeholder (-1); exceptions and errors are both logged.
	 */
	private void loadImage(String imageUrl,final ImageView imageView) {
		try {
			if(!TextUtils.isEmpty(imageUrl)){
				imageLoader.loadImage(null, imageUrl, imageView, -1);	
			}
			
		} catch (Exception e) {
			Logger.logInfo(getClass()+":701", e.toString());
		}catch (Error e) {
			Logger.logInfo(getClass()+":701", e.toString());
		}

		
	}

	/**
	 * Stores the title and the default subtitle, shows them, and restarts the 3-second
	 * counts-and-subtitle cycle.
	 */
	private void updateHeader(String title, String subtitle) {
		headerTitle = title;
		defaultSubtitle = subtitle;
		setTitleAndSubtitle(headerTitle, defaultSubtitle);
		showDefaultSubtitle();
		scheduleStatsUpdate();
	}

	/**
	 * Builds "year | language". For example, 2019 and Hindi give "2019 | Hindi", and a null
	 * language leaves "2019 | ". Playlists drop the year part.
	 */
	private String buildTrackSubtitle(MediaTrackDetails trackDetails) {
		StringBuilder builder=new StringBuilder();
		if (trackDetails.getReleaseYear() != null) {
			builder.append(trackDetails.getReleaseYear());
			builder.append(" | ");
		}
		// Playlists show no year.
		if(mediaItem.getMediaType() == MediaType.PLAYLIST){
			builder.delete(0, builder.length());
		}
		if (trackDetails.getLanguage() != null) {
			builder.append(trackDetails.getLanguage());
		}

		return builder.toString();
	}

	/**
	 * The view argument is not read; only the panel visibility is refreshed.
	 */
	private void onViewClicked(View view) {		
		updateDetailsPanels();
	}

	// Shows the bottom container and makes the header opaque once the list is scrolled past the header.
	private void updateToolbarAlpha(int index) {
		try {
			// Nothing changes until the tab strip's top is known, meaning a value above 0.
			if(getParentTabIndex()>0){
				// For example, with the tab top at 600, an offset of 650 shows the sticky bar and
				// sets currentIndex to 0, while an offset of 300 hides it and sets 255.
				if(index > getParentTabIndex()){
					if(bottomContainer!=null && bottomContainer.getVisibility()!= View.VISIBLE){
						bottomContainer.setVisibility(View.VISIBLE);
					}
				}else{
					if(bottomContainer!=null && bottomContainer.getVisibility()!= View.GONE){
						bottomContainer.setVisibility(View.GONE);
					}
				}
				if(getParentTabIndex() > index){
					currentIndex = 255 ;
					
					if(headerSubtitleView!=null){
						headerSubtitleView.setTextColor(AppUtils.getThemeColor(getActivity(),R.attr.toolbar_title_color,R.color.white));
					}
				}else{
					currentIndex = 0 ;
					if(headerSubtitleView!=null){
						headerSubtitleView.setTextColor(getActivity().getResources().getColor(R.color.white));
					}
				}
				
				// Applying the alpha to the placeholder makes the header bar opaque or transparent
				// to match currentIndex.
				if(placeholderDrawable!=null){
					placeholderDrawable.setAlpha(currentIndex);
					setHeaderBackground(placeholderDrawable, false);

				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a standalone page reports to MainActivity; a page inside a host fragment does nothing.
	 */
	private void showMessage(String message) {
		if(listener == null){
			((MainActivity) getActivity()).showMessage(message);
		}	
	}

	private void onItemsLoaded(List<MediaItem> items) {
	}

	/**
	 * Needs both header views; an empty subtitle hides its view instead of showing blank text.
	 */
	private void setTitleAndSubtitle(String title, String subtitle) {
		if(headerTitleView!=null && headerSubtitleView!=null){
			headerTitleView.setText(title);
			if(TextUtils.isEmpty(subtitle)){
				headerSubtitleView.setVisibility(View.GONE);
			}else{
				headerSubtitleView.setVisibility(View.VISIBLE);
				headerSubtitleView.setText(subtitle);
			}
		}

	}

	/**
	 * Binds a track's details into the song panel and wires the favourite buttons. Each credit and
	 * its label are hidden when the value is empty. A favourite tap works as in bindDetails but
	 * logs no analytics. Any exception stops the remaining steps and is only printed.
	 */
	private void populateTrackDetails(final MediaTrackDetails trackDetails) {
		if (trackDetails != null) {
			try {
				headerView.findViewById(R.id.view_media_details_album_details_seperator1).setVisibility(View.GONE);
				// setupPlayButtons is called first so the play buttons work even if a later step
				// throws.
				setupPlayButtons(mediaItem.getTitle());

				LanguageTextView albumNameTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_album_name);
				LanguageTextView yearTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_year);
				LanguageTextView languageTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_language);
				LanguageTextView musicByTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_music_by);
				LanguageTextView singerNameTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_singer_name);
				LanguageTextView lyricistNameTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_lyricist_name);
				LanguageTextView numPlaysTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_num_plays);


				LanguageTextView musicTitleTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_music);
				LanguageTextView singerTitleTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_singer);
				LanguageTextView lyricistTitleTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_lyricist);
				LanguageTextView labelTitleTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_song_details_label);
				headerView.findViewById(R.id.text_view_media_details_song_details_year_seperator).setVisibility(View.VISIBLE);
				 
				albumNameTextView.setText(trackDetails.getAlbumName());
				yearTextView.setText(trackDetails.getReleaseYear());
				languageTextView.setText(trackDetails.getLanguage());
				 
				// The label line reads "<localized Label>: <label>" and is only set when a label
				// exists.
				if(trackDetails.getLabel()!=null){
					labelTitleTextView.setText(AppUtils.getLocalizedText(appContext,getString(R.string.media_details_song_details_label))+": "+trackDetails.getLabel());
				}
				String musicBy = trackDetails.getMusicDirector();
				if (!TextUtils.isEmpty(musicBy)) {
					musicByTextView.setText(musicBy);
				} else {
					musicByTextView.setVisibility(View.GONE);
					musicTitleTextView.setVisibility(View.GONE);
				}

				String singerName = trackDetails.getSingers();
				if (!TextUtils.isEmpty(singerName)) {
					singerNameTextView.setText(singerName);
				} else {
					singerNameTextView.setVisibility(View.GONE);
					singerTitleTextView.setVisibility(View.GONE);
				}

				String lyricistName = trackDetails.getLyricist();
				if (!TextUtils.isEmpty(lyricistName)) {
					lyricistNameTextView.setText(lyricistName);
				} else {
					lyricistNameTextView.setVisibility(View.GONE);
					lyricistTitleTextView.setVisibility(View.GONE);
				}
				// The play count is formatted with AppUtils.formatCount.
				numPlaysTextView.setText(AppUtils.formatCount(String.valueOf(trackDetails.getNumOfPlays()),0));

				addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						favoriteButton.performClick();
					}
				});

				// Toggles the favourite state and updates the count shown.
				favoriteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (AppUtils.isOnline()) {
							// The selected state decides whether this tap removes or adds the
							// favourite; the shown count is the stored count minus or plus one.
							if (v.isSelected()) {
								grayFavoriteIcon.setImageDrawable(grayFavoriteDrawable);
				            	favoriteIcon.setImageResource(R.drawable.ic_favourite_white);
				            	favoriteIconTop.setImageResource(R.drawable.ic_favourite_white);
				            	titleView.setText(AppUtils.formatCount(trackDetails.getFavoriteCount()-1));
								dataManager.removeFavorite(
										String.valueOf(mediaItem.getId()),
										sourceName,
										MediaDetailsFragment.this);
							} else {
								grayFavoriteIcon.setImageDrawable(favoriteDrawable);
				            	favoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);

				            	favoriteIconTop.setImageResource(R.drawable.ic_favourite_outline_feel);
				            	titleView.setText(AppUtils.formatCount(trackDetails.getFavoriteCount()+1));
								dataManager.addFavorite(
										String.valueOf(mediaItem.getId()),
										sourceName,
										MediaDetailsFragment.this);
								AppRater appRater = new AppRater(appContext);
								appRater.onSignificantEvent(true);
							}
							// Both buttons stay disabled until the reply's broadcast or a
							// favourite failure enables them again.
							favoriteButton.setEnabled(false);
							addToPlaylistButton.setEnabled(false);

						} else {
							AppUtils.showOfflineMessage(getActivity());
						}
 
					}
				});
				
				// Initial count, before any tap.
				titleView.setText(AppUtils.formatCount(trackDetails.getFavoriteCount()));
				onViewClicked(headerView);
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
		}
	}

	/**
	 * Shown only for a live activity and a non-empty list, with the fragment manager chosen in
	 * onCreate.
	 */
	private void showPlaylistDialog(List<Track> tracks) {
		if (getActivity() != null && !getActivity().isFinishing()) {
			if ((tracks != null && tracks.size() > 0)) {
				PlaylistDialog playlistDialog = PlaylistDialog.newInstance(tracks, false, eventName);
				playlistDialog.show(fragmentManager, "PlaylistDialogFragment");
			}
		}
	}

	/**
	 * Builds "year | subtitle | count songs". For example, 2020, "Various" and 12 give "2020 |
	 * Various | 12 songs". Playlists drop the year, giving "Various | 12 songs", and without a
	 * subtitle a playlist reads "12 songs".
	 */
	private String buildSetSubtitle(MediaSetDetails setDetails) {
		StringBuilder builder = new StringBuilder();
		if (setDetails.getReleaseYear() != null) {
			builder.append(setDetails.getReleaseYear()).append(" | ");
		}
		if(mediaItem.getMediaType() == MediaType.PLAYLIST){
			builder.delete(0, builder.length());
		}
		if (setDetails.getSubtitle() != null) {
			builder.append(setDetails.getSubtitle()).append(" | ");
		}
		builder.append(setDetails.getTrackCount()).append(" songs");

		return builder.toString();
	}

	/**
	 * Applies the favourite status from the server to all favourite views: 1 means favourite, 0
	 * means not, and any other value leaves them unchanged. The 200423 reply calls it, and its
	 * failure calls it with 0.
	 */
	private void setFavouriteState(int starValue) {
		 if(starValue==1){
			grayFavoriteIcon.setImageDrawable(favoriteDrawable);
			favoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);
			favoriteIconTop.setImageResource(R.drawable.ic_favourite_outline_feel);
			favoriteButton.setSelected(true);
			addToPlaylistButton.setSelected(true);
		}else if(starValue==0){
			grayFavoriteIcon.setImageDrawable(grayFavoriteDrawable);
			favoriteIcon.setImageResource(R.drawable.ic_favourite_white);
			favoriteIconTop.setImageResource(R.drawable.ic_favourite_white);
			favoriteButton.setSelected(false);
			addToPlaylistButton.setSelected(false);
		}
		
	}

    /**
     * Binds an album or playlist: play buttons, panels, rows, a new adapter, the scroll position,
     * the year and genre or the song count, the favourite listeners and the initial count. Any
     * exception stops the remaining steps and is only printed.
     */
    private void bindDetails(final MediaSetDetails details){
        try {
            setupPlayButtons(mediaItem.getTitle());
            onViewClicked(headerView);
            // Rows are appended before the adapter is created, because the adapter reads
            // mediaItemDetails directly.
            appendDetailItems(details);
            adapter = new MediaDetailsAdapter(details);
            adapter.setHasFooter(true);
            detailsRecyclerView.setAdapter(adapter);
            detailsRecyclerView.setVisibility(View.VISIBLE);
            // Posted so that the scroll happens after the list has laid out the new adapter;
            // otherwise a previous offset could remain.
            detailsRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        detailsRecyclerView.scrollTo(0, 0);
                        detailsRecyclerView.scrollToPosition(0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } catch (Error e1) {
                        e1.printStackTrace();
                    }
                }
            });
            try {
                // The loading bar is hidden only for a content type of 0 or more.
                if(details.getContentType() >= 0) {
                    headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                }
            } catch (Exception e1) {
                Logger.logException(e1);
            }
            LanguageTextView albumDetailsYearTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_album_details_year);
            LanguageTextView albumDetailsGenreTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_album_details_genre);
            LanguageTextView numOfplaysTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_num_plays);
            // Plays are shown only when the view exists and the count is non-negative. The number
            // is formatted by AppUtils.formatCount.
            if (numOfplaysTextView != null && details.getNumOfPlays() >= 0) {
                numOfplaysTextView.setText(AppUtils.formatCount(String.valueOf(details.getNumOfPlays()), 0));
            }
            // Albums show year and genre; playlists show their song count in the same year view.
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                if (details.getReleaseYear() != null) {
                    albumDetailsYearTextView.setText(details.getReleaseYear());
                }
                if (details.getGenre() != null) {
                    albumDetailsGenreTextView.setText(details.getGenre());
                }
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                buildSongCountText();
            }

            // Taps on the sticky button run the header button's handler, so both act as one
            // favourite control.
            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    favoriteButton.performClick();
                }
            });
            favoriteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!AppUtils.isOnline()) {
                        AppUtils.showOfflineMessage(getActivity());
                        return;
                    }
                    try {
                        // Looked up again here in case this listener runs before initFavoriteViews
                        // found the view.
                        if (grayFavoriteIcon == null) {
                            grayFavoriteIcon = (ImageView) headerView.findViewById(R.id.iv_fav_gray);
                        }
                        // The selected state of the favourite button is the only record of whether
                        // the item is already a favourite. The shown count is derived from
                        // details.getFavoriteCount(), not from the current text, so with a count of 120
                        // repeated taps show 119 or 121 and never drift further.
                        if (v.isSelected()) {
                            grayFavoriteIcon.setImageDrawable(grayFavoriteDrawable);
                            favoriteIcon.setImageResource(R.drawable.ic_favourite_white);
                            favoriteIconTop.setImageResource(R.drawable.ic_favourite_white);
                            titleView.setText(AppUtils.formatCount(details.getFavoriteCount() - 1));
                            // Disabled until the broadcast that follows a successful reply, or a
                            // favourite failure, enables them again.
                            favoriteButton.setEnabled(false);
                            addToPlaylistButton.setEnabled(false);
                            dataManager.removeFavorite(String.valueOf(mediaItem.getId()), sourceName, MediaDetailsFragment.this);
                        } else {
                            grayFavoriteIcon.setImageDrawable(favoriteDrawable);
                            favoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);
                            favoriteIconTop.setImageResource(R.drawable.ic_favourite_outline_feel);
                            titleView.setText(AppUtils.formatCount(details.getFavoriteCount() + 1));
                            favoriteButton.setEnabled(false);
                            addToPlaylistButton.setEnabled(false);
                            dataManager.addFavorite(String.valueOf(mediaItem.getId()), sourceName, MediaDetailsFragment.this);
                            // Adding a favourite also counts as a significant event for AppRater.
                            new AppRater(appContext).onSignificantEvent(true);
                            Map<String, String> data = new HashMap<>();
                            data.put(AnalyticsKeys.AnalyticsKey2.TitleContentID.toString(), mediaItem.getTitle() + "_" + mediaItem.getId());
                            data.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), mediaItem.getMediaType().toString());
                            data.put(AnalyticsKeys.AnalyticsKey2.Source.toString(), sectionName);
                            AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.FavoriteButton.toString(), data);

                            // The map is reused for a second event that logs the Favorite action
                            // under the page's event name.
                            data.clear();
                            data.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
                            data.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsAction3.Favorite.toString());
                            AnalyticsTracker.logEventData(eventName, data);
                        }
                    } catch (Exception e1) {
                        Logger.logException(e1);
                    }
                }
            });
            // A negative count is left off, keeping whatever text the view already shows.
            if (details.getFavoriteCount() >= 0) {
                titleView.setText(AppUtils.formatCount(details.getFavoriteCount()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tags each item with the musicvideos screen source before the list is handed to the video
     * player.
     */
    private void setMusicVideoSource(List<MediaItem> items){
        if (items != null && items.size() > 0){
            for (MediaItem item : items){
                item.setScreenSource(AnalyticsKeys.ScreenSource.musicvideos.toString());
            }
        }
    }

    /**
     * Editable playlists link tracks to the Playlist model; everything else links them to
     * mediaItem. Null tracks are skipped.
     */
    private void applyTrackSource(Track track){
        if (track != null){
            if (isEditable){
                track.setParentPlaylist(playlist);
            } else {
                track.setMediaItem(mediaItem);
            }
        }
    }

    /**
     * Editable playlists hide both favourite controls.
     */
    private void hideActionButtons(){
        if (isEditable){
            favoriteButton.setVisibility(View.GONE);
            addToPlaylistButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the header artwork. With set details, a direct image URL fills the square image;
     * otherwise content type 1 uses the first resolved URL and any other type builds a 2x2 grid of
     * up to four images. Without set details, playlists use the grid and other types the square
     * image. Each main image loaded also drives applyPalette.
     */
    private void loadHeaderImages() {
        if(mediaSetDetails != null) {
            imageLoader = ImageLoader.getInstance(getActivity());

            if(!TextUtils.isEmpty(mediaSetDetails.getImageUrl())) {
                final ImageView headerImage = (ImageView) headerView.findViewById(R.id.image);
                headerImage.setVisibility(View.VISIBLE);
                imageLoader.loadBitmap(mediaSetDetails.getImageUrl(), new ImageLoader.ImageLoadCallback2() {

                    @Override
                    public void onLoaded(Bitmap imageBitmap) {
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                headerImage.setBackground(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                // Marks artwork as loading so that setupPlayButtons does not start
                                // another load.
                                isLoading = true;

                            } else {
                                headerImage.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                isLoading = true;
                            }

                            applyPalette(imageBitmap);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onFailed(Drawable placeholder) {

                    }
                });
            }else {
                // Size index 2 is asked for here, and the grid takes up to four of the returned
                // URLs.
                String[] imageUrl = ImageUrlHelper.getImageUrls(mediaSetDetails.getImages(), 2, DataManager.getScreenClass());
                if(mediaSetDetails.getContentType() == 1) {
                    final ImageView headerImage = (ImageView) headerView.findViewById(R.id.image);
                    headerImage.setVisibility(View.VISIBLE);
                    if(imageUrl != null && imageUrl.length > 0 && !TextUtils.isEmpty(imageUrl[0])) {
                        imageLoader.loadBitmap(imageUrl[0], new ImageLoader.ImageLoadCallback2() {

                            @Override
                            public void onLoaded(Bitmap imageBitmap) {
                                try {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                        headerImage.setBackground(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                        isLoading = true;

                                    } else {
                                        headerImage.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                        isLoading = true;
                                    }
                                    applyPalette(imageBitmap);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onFailed(Drawable placeholder) {

                            }
                        });
                    }
                }else {
                    // Playlist artwork is shown as a 2x2 grid of the first four images.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    // For example, a 1080 px screen with 48 px padding gives a 984 px grid and 492
                    // px square cells in two rows of two.
                    final int width = displaymetrics.widthPixels - AppUtils.getScreenPadding(getActivity()) * 2, height = width / 2;

                    LinearLayout ll = (LinearLayout) headerView.findViewById(R.id.ll_playlist_images);
                    try {
                        // Removing old cells first keeps repeated calls from stacking grids.
                        ll.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ll.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams topLLParams = new LinearLayout.LayoutParams(width, height);
                    LinearLayout topLL = new LinearLayout(getActivity());
                    topLL.setLayoutParams(topLLParams);

                    // Cells of editable playlists fit the image to the cell; others centre it
                    // without enlarging it.
                    ImageView.ScaleType playlistImageTopLeftScaleType = ImageView.ScaleType.CENTER_INSIDE;
                    if (isEditable) {
                        playlistImageTopLeftScaleType = ImageView.ScaleType.FIT_CENTER;
                    }

                    final ImageView topLeftImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams topLeftImageParams = new LinearLayout.LayoutParams(height, height);
                    topLeftImage.setLayoutParams(topLeftImageParams);
                    topLeftImage.setScaleType(playlistImageTopLeftScaleType);

                    final ImageView topRightImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams topRightImageParams = new LinearLayout.LayoutParams(height, height);
                    topRightImage.setLayoutParams(topRightImageParams);
                    topRightImage.setScaleType(playlistImageTopLeftScaleType);

                    topLL.addView(topLeftImage);
                    topLL.addView(topRightImage);

                    ll.addView(topLL);
                    // The album placeholder shows behind cells that stay empty.
                    ll.setBackgroundResource(R.drawable.background_home_tile_album_default);
                    if (imageUrl != null && imageUrl.length > 0) {
                        // Only the first cell loads through a bitmap callback, so only it drives
                        // applyPalette; the other cells go through loadImage.
                        imageLoader.loadBitmap(imageUrl[0], new ImageLoader.ImageLoadCallback2() {

                            @Override
                            public void onLoaded(Bitmap imageBitmap) {
                                try {
                                    topLeftImage.setImageBitmap(imageBitmap);
                                    // Once the bitmap arrives, it is stretched to fill its cell.
                                    topLeftImage.setScaleType(ImageView.ScaleType.FIT_XY);

                                    isLoading = true;
                                    applyPalette(imageBitmap);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onFailed(Drawable placeholder) {

                            }
                        });
                        isLoading = true;
                    } else {
                        // Cells without a URL are cleared so that an old image cannot remain.
                        topLeftImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 1) {
                        loadImage(imageUrl[1], topRightImage);
                        isLoading = true;
                    } else {
                        topRightImage.setImageBitmap(null);
                    }

                    LinearLayout.LayoutParams bottomLLParams = new LinearLayout.LayoutParams(width, height);
                    LinearLayout bottomLL = new LinearLayout(getActivity());
                    bottomLL.setLayoutParams(bottomLLParams);

                    final ImageView bottomLeftImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams bottomLeftImageParams = new LinearLayout.LayoutParams(height, height);
                    bottomLeftImage.setLayoutParams(bottomLeftImageParams);
                    bottomLeftImage.setScaleType(playlistImageTopLeftScaleType);

                    final ImageView bottomRightImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams bottomRightImageParams = new LinearLayout.LayoutParams(height, height);
                    bottomRightImage.setLayoutParams(bottomRightImageParams);
                    bottomRightImage.setScaleType(playlistImageTopLeftScaleType);

                    bottomLL.addView(bottomLeftImage);
                    bottomLL.addView(bottomRightImage);

                    ll.addView(bottomLL);
                    if (imageUrl != null && imageUrl.length > 2) {
                        loadImage(imageUrl[2], bottomLeftImage);
                        isLoading = true;
                    } else {
                        bottomLeftImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 3) {
                        loadImage(imageUrl[3], bottomRightImage);
                        isLoading = true;
                    } else {
                        bottomRightImage.setImageBitmap(null);
                    }
                }
            }
        } else {
            imageLoader = ImageLoader.getInstance(getActivity());
            // Without set details, the artwork comes from mediaItem's images.
            final String[] imageUrl = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 2, DataManager.getScreenClass());
            // One artwork for albums and tracks; playlists show the 2x2 grid (as
            // MediaSetDetails.getContentType tells for loaded sets).
            if(mediaItem.getMediaType() != MediaType.PLAYLIST) {
                final ImageView headerImage = (ImageView) headerView.findViewById(R.id.image);
                headerImage.setVisibility(View.VISIBLE);
                if(imageUrl != null && imageUrl.length > 0 && !TextUtils.isEmpty(imageUrl[0])) {
                    imageLoader.loadBitmap(imageUrl[0], new ImageLoader.ImageLoadCallback2() {

                        @Override
                        public void onLoaded(Bitmap imageBitmap) {
                            try {
                                // The load may finish after the fragment has been detached, so the
                                // activity is checked before resources are used.
                                if (getActivity() != null) {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                        headerImage.setBackground(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                        isLoading = true;

                                    } else {
                                        headerImage.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                        isLoading = true;
                                    }
                                    applyPalette(imageBitmap);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onFailed(Drawable placeholder) {

                        }
                    });
                }
            }else {
                // Playlist artwork is shown as a 2x2 grid of the first four images.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                // Same sizing as above: a square grid of screen width minus padding on both sides,
                // in cells of half that width.
                final int width = displaymetrics.widthPixels - AppUtils.getScreenPadding(getActivity()) * 2, height = width / 2;
                LinearLayout ll = (LinearLayout) headerView.findViewById(R.id.ll_playlist_images);

                try {
                    ll.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ll.setOrientation(LinearLayout.VERTICAL);

                ImageView.ScaleType playlistImageTopLeftScaleType = ImageView.ScaleType.CENTER_INSIDE;
                if (isEditable) {
                    playlistImageTopLeftScaleType = ImageView.ScaleType.FIT_CENTER;
                }

                LinearLayout.LayoutParams topLLParams = new LinearLayout.LayoutParams(width, height);
                LinearLayout topLL = new LinearLayout(getActivity());
                topLL.setLayoutParams(topLLParams);

                final ImageView topLeftImage = new ImageView(getActivity());
                LinearLayout.LayoutParams topLeftImageParams = new LinearLayout.LayoutParams(height, height);
                topLeftImage.setLayoutParams(topLeftImageParams);
                topLeftImage.setScaleType(playlistImageTopLeftScaleType);

                final ImageView topRightImage = new ImageView(getActivity());
                LinearLayout.LayoutParams topRightImageParams = new LinearLayout.LayoutParams(height, height);
                topRightImage.setLayoutParams(topRightImageParams);
                topRightImage.setScaleType(playlistImageTopLeftScaleType);

                topLL.addView(topLeftImage);
                topLL.addView(topRightImage);

                ll.addView(topLL);

                LinearLayout.LayoutParams bottomLLParams = new LinearLayout.LayoutParams(width, height);
                LinearLayout bottomLL = new LinearLayout(getActivity());
                bottomLL.setLayoutParams(bottomLLParams);

                final ImageView bottomLeftImage = new ImageView(getActivity());
                LinearLayout.LayoutParams bottomLeftImageParams = new LinearLayout.LayoutParams(height, height);
                bottomLeftImage.setLayoutParams(bottomLeftImageParams);
                bottomLeftImage.setScaleType(playlistImageTopLeftScaleType);

                final ImageView bottomRightImage = new ImageView(getActivity());
                LinearLayout.LayoutParams bottomRightImageParams = new LinearLayout.LayoutParams(height, height);
                bottomRightImage.setLayoutParams(bottomRightImageParams);
                bottomRightImage.setScaleType(playlistImageTopLeftScaleType);

                bottomLL.addView(bottomLeftImage);
                bottomLL.addView(bottomRightImage);
                ll.addView(bottomLL);
                ll.setBackgroundResource(R.drawable.background_home_tile_album_default);
                // Here the cells are only filled when at least two URLs exist; a single URL leaves
                // all four cells empty over the placeholder.
                if (imageUrl != null && imageUrl.length > 1) {
                    if (imageUrl != null && imageUrl.length > 0) {
                        imageLoader.loadBitmap(imageUrl[0], new ImageLoader.ImageLoadCallback2() {

                            @Override
                            public void onLoaded(Bitmap imageBitmap) {
                                try {
                                    topLeftImage.setImageBitmap(imageBitmap);
                                    topLeftImage.setScaleType(ImageView.ScaleType.FIT_XY);

                                    isLoading = true;
                                    applyPalette(imageBitmap);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onFailed(Drawable placeholder) {

                            }
                        });
                        isLoading = true;
                    } else {
                        topLeftImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 1) {
                        loadImage(imageUrl[1], topRightImage);
                        isLoading = true;
                    } else {
                        topRightImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 2) {
                        loadImage(imageUrl[2], bottomLeftImage);
                        isLoading = true;
                    } else {
                        bottomLeftImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 3) {
                        loadImage(imageUrl[3], bottomRightImage);
                        isLoading = true;
                    } else {
                        bottomRightImage.setImageBitmap(null);
                    }
                }

            }
        }
    }

    /**
     * Playlists hide the square image and use the grid from loadHeaderImages. Tracks take the
     * size-2 image URL and other types size 0, loaded into the square image with the palette on
     * success and the album placeholder on failure.
     */
    private void loadPlaylistImage(){
        final ImageView imageView = (ImageView) headerView.findViewById(R.id.image);
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            imageView.setVisibility(View.GONE);
            loadHeaderImages();
        } else {
            String imageUrl = "";
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                String[] strImageUrlList = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 2, DataManager.getScreenClass());
                if (strImageUrlList != null && strImageUrlList.length > 0) imageUrl = strImageUrlList[0];
            } else {
                String[] strImageUrlList = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 0, DataManager.getScreenClass());
                if (strImageUrlList != null && strImageUrlList.length > 0) imageUrl = strImageUrlList[0];
            }
            imageLoader = ImageLoader.getInstance(getActivity());
            // Any earlier load into the same view is cancelled, so a late result cannot replace
            // the new artwork.
            ImageLoader.getInstance(appContext).cancelLoad(imageView);
            if (appContext != null && mediaItem != null && imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance(appContext).loadBitmap(imageUrl, new ImageLoader.ImageLoadCallback2() {

                    @Override
                    public void onLoaded(Bitmap imageBitmap) {

                        try {
                            imageView.setImageBitmap(imageBitmap);
                            applyPalette(imageBitmap);
                            isLoading = true;
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onFailed(Drawable placeholder) {
                        imageView.setImageBitmap(null);
                        imageView.setImageResource(R.drawable.background_home_tile_album_default);
                    }
                });
            }
        }
    }

    /**
     * Caches the parent's tab index. A value of 0 counts as not yet read, so a real index of 0 is
     * fetched from the parent on every call. Returns 0 when the parent is not the details host.
     */
    private int getParentTabIndex(){
        if (parentTabIndex > 0){
            return parentTabIndex;
        } else if (getParentFragment() != null && getParentFragment() instanceof com.ixtania.myplay.activity.ui.MediaDetailsFragment){
            parentTabIndex = ((com.ixtania.myplay.activity.ui.MediaDetailsFragment) getParentFragment()).onSelected();
            return parentTabIndex;
        }
        return 0;
    }

    /**
     * Passes the measured tab top to the host fragment, which only happens when the parent is that
     * host type.
     */
    private void notifyParentTabSelected(){
        if (getParentFragment() != null && getParentFragment() instanceof com.ixtania.myplay.activity.ui.MediaDetailsFragment){
            ((com.ixtania.myplay.activity.ui.MediaDetailsFragment) getParentFragment()).setPosition(parentTabIndex);
        }
    }

    /**
     * Sizes the header image, the header and the playlist grid to a square of screen width minus
     * padding on both sides, and the tab bars slightly narrower. It measures the tab strip after
     * layout and wires the add-to-playlist and more buttons.
     */
    private void setupHeaderLayout() {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        int padding =AppUtils.getScreenPadding(getActivity());
        // For example, a 1080 px screen with 48 px padding gives a 984 px square.
        width =width - 2*padding;

        LinearLayout playlist = (LinearLayout) headerView.findViewById(R.id.ll_playlist_images);

        ImageView imageView = (ImageView) headerView.findViewById(R.id.image);
        RelativeLayout header = (RelativeLayout) headerView.findViewById(R.id.rl_header);

        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = width;

        header.getLayoutParams().width = width;
        header.getLayoutParams().height = width;

        // Tab bars are half a padding narrower than the square, so 960 px in the example above.
        topContainer.getLayoutParams().width = width - AppUtils.getScreenPadding(getActivity())/2;
        ViewGroup ll_bg = (ViewGroup) contentView.findViewById(R.id.ll_TabsTop_bg);
        ll_bg.getLayoutParams().width = width - AppUtils.getScreenPadding(getActivity())/2;

    final LinearLayout tabsLayout = (LinearLayout) headerView.findViewById(R.id.ll_Tabs);

    tabsLayout.getLayoutParams().width = width - AppUtils.getScreenPadding(getActivity())/2;

        // Posted because getTop is 0 until the strip has been laid out. A positive value is stored
        // and sent to the host, then the header colours are set for offset 1.
        tabsLayout.post(new Runnable() {
        @Override
        public void run() {
            // A value already known, from the parent or an earlier post, is not measured again.
            if(parentTabIndex <= 0) {
                parentTabIndex = tabsLayout.getTop();
                if(parentTabIndex > 0)
                    notifyParentTabSelected();
            }
            Logger.logWarning("top", "top::" + parentTabIndex);
            updateToolbarAlpha(1);
        }
    });


        playlist.getLayoutParams().width = width;
        playlist.getLayoutParams().height = width;


        final View playButton = headerView.findViewById(R.id.main_player_content_actions_bar_button_playlist);
        // The sticky add-to-playlist button forwards to the header one.
        contentView.findViewById(R.id.main_player_content_actions_bar_button_playlistTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.performClick();

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to a playlist needs a connection.
                if(!AppUtils.isOnline()){
                    AppUtils.showOfflineMessage(getActivity());
                }else {
                    try {
                        // Albums and playlists take their tracks from the loaded set details
                        // filtered by trackSource. The player bar and the dialog each get the result
                        // of a separate getTracks call.
                        if (mediaItem.getMediaType() == MediaType.ALBUM ||
                                mediaItem.getMediaType() == MediaType.PLAYLIST) {

                            resetPlayerBar(mediaSetDetails.getTracks((trackSource)));
                            showPlaylistDialog(mediaSetDetails.getTracks((trackSource)));
                        } else {

                            // A track page adds a single Track built from mediaItem.
                            Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                                    mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                    mediaItem.getImages(), mediaItem.getAlbumId(), sourceSection);
                            List<Track> tracks = new ArrayList<Track>();
                            tracks.add(track);
                            resetPlayerBar(tracks);
                            showPlaylistDialog(tracks);
                        }

                        // The AddToPlaylist action is logged under the page's event name.
                        Map<String, String> info = new HashMap<String, String>();
                        info.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
                        info.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsAction3.AddToPlaylist.toString());
                        AnalyticsTracker.logEventData(eventName, info);

                    } catch (Exception e) {
                        Logger.logInfo(getClass().getName() + ":1316", e.toString());
                    }
                }


            }
        });




        View more =headerView.findViewById(R.id.media_detail_more);
        // Builds option labels and icons as parallel arrays for the item type and shows
        // FullPlayerOptionsPopup. The chosen label's text is matched against the same strings to
        // pick the action, so labels must stay unique and in step with the handler below.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View morev) {

                int[] drawable = null;
                String[] menuoptions = null;
                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {

                    // Editable playlists only offer add-to-queue; the set's owner, description,
                    // thumbnail and artwork images are copied into mediaItem first.
                    if (isEditable){

                        menuoptions = new String[]{
                                getString(R.string.media_details_custom_dialog_long_click_add_to_queue)};
                        drawable = new int[]{R.drawable.ic_add_to_queue};

                        if(mediaSetDetails != null) {
                            if (!TextUtils.isEmpty(mediaSetDetails.getOwnerName()))
                                mediaItem.setOwnerName(mediaSetDetails.getOwnerName());
                            if (!TextUtils.isEmpty(mediaSetDetails.getDescription()))
                                mediaItem.setDescription(mediaSetDetails.getDescription());
                            if (!TextUtils.isEmpty(mediaSetDetails.getThumbnailUrl()))
                                mediaItem.setThumbnailUrl(mediaSetDetails.getThumbnailUrl());
                            if (!TextUtils.isEmpty(mediaSetDetails.getArtworkUrl()) && mediaSetDetails.getArtworkImages() != null) {
                                mediaItem.setImages(mediaSetDetails.getArtworkImages());

                            }
                        }
                    } else {
                        menuoptions = new String[]{
                                getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                getString(R.string.full_player_setting_menu_Trend_This),
                                getString(R.string.video_player_setting_menu_share),
                                getString(R.string.video_player_setting_menu_comments)
                        };
                        drawable = new int[]{
                                R.drawable.ic_add_to_queue,
                                R.drawable.icon_media_details_trend_grey,
                                R.drawable.ic_share,
                                R.drawable.ic_comments

                        };
                    }
                } else if (mediaItem.getMediaType() == MediaType.TRACK) {

                    try {
                        // Tracks with a video get a video entry between add-to-queue and
                        // view-album.
                        if ((trackDetails != null && trackDetails.hasVideo()) || (mediaSetDetails != null && mediaSetDetails.hasVideo())) {
                            menuoptions = new String[]{
                                    getString(R.string.music_detial_3dot_for_playnext),
                                    getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                    getString(R.string.music_detial_3dot_for_video),
                                    getString(R.string.music_detial_3dot_for_viewalbum),
                                    getString(R.string.full_player_setting_menu_Trend_This),
                                    getString(R.string.video_player_setting_menu_share)
                            };
                            drawable = new int[]{
                                    R.drawable.ic_next,
                                    R.drawable.ic_add_to_queue,
                                    R.drawable.ic_video,
                                    R.drawable.ic_albums,
                                    R.drawable.icon_media_details_trend_grey,
                                    R.drawable.ic_share,

                            };

                        } else {
                            menuoptions = new String[]{
                                    getString(R.string.music_detial_3dot_for_playnext),
                                    getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                    getString(R.string.music_detial_3dot_for_viewalbum),
                                    getString(R.string.full_player_setting_menu_Trend_This),
                                    getString(R.string.video_player_setting_menu_share),
                            };
                            drawable = new int[]{
                                    R.drawable.ic_next,
                                    R.drawable.ic_add_to_queue,
                                    R.drawable.ic_albums,
                                    R.drawable.icon_media_details_trend_grey,
                                    R.drawable.ic_share,
                            };

                        }
                    }catch (Exception e){
                        Logger.logException(e);
                    }

                } else {
                    // Other types get a video entry only when the track or set details report a
                    // video.
                    if ((trackDetails != null && trackDetails.hasVideo()) || (mediaSetDetails != null && mediaSetDetails.hasVideo())) {
                        menuoptions = new String[]{
                                getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                getString(R.string.music_detial_3dot_for_video),
                                getString(R.string.full_player_setting_menu_Trend_This),
                                getString(R.string.video_player_setting_menu_share),
                                getString(R.string.video_player_setting_menu_comments)

                        };
                        drawable = new int[]{
                                R.drawable.ic_add_to_queue,
                                R.drawable.ic_video,
                                R.drawable.icon_media_details_trend_grey,
                                R.drawable.ic_share,
                                R.drawable.ic_comments

                        };

                    } else {
                        menuoptions = new String[]{
                                getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                getString(R.string.full_player_setting_menu_Trend_This),
                                getString(R.string.video_player_setting_menu_share),
                                getString(R.string.video_player_setting_menu_comments)
                        };
                        drawable = new int[]{
                                R.drawable.ic_add_to_queue,
                                R.drawable.icon_media_details_trend_grey,
                                R.drawable.ic_share,
                                R.drawable.ic_comments

                        };
                    }
                    if (mediaItem == null) {
                        if (trackDetails != null)
                            mediaItem = AppUtils.toMediaItem(trackDetails);
                        else if (mediaSetDetails != null)
                            mediaItem = AppUtils.toMediaItem(mediaSetDetails);


                    }
                }


                // The popup also receives mediaItem.
                final FullPlayerOptionsPopup m = new FullPlayerOptionsPopup(getActivity(), menuoptions, drawable,null, mediaItem);
                m.setOptionListener(new FullPlayerOptionsPopup.OptionSelectionListener() {

                    @Override
                    public void onOptionIndexSelected(int position) {

                    }

                    @Override
                    public void onOptionSelected(String operationText) {
                        try {
                            // Options are ignored once the activity is finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {

                                String strAddToQue = getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
                                String strTrend = getString(R.string.full_player_setting_menu_Trend_This);
                                String strShare = getString(R.string.video_player_setting_menu_share);
                                String strComments = getString(R.string.video_player_setting_menu_comments);
                                String strVideo = getString(R.string.music_detial_3dot_for_video);
                                String strDownload = getString(R.string.general_download);
                                String strPlayNext =getResources().getString(R.string.music_detial_3dot_for_playnext);
                                String strViewAlb =getResources().getString(R.string.music_detial_3dot_for_viewalbum);
                                String strEdit =getResources().getString(R.string.media_details_custom_dialog_long_click_edit);

                                String screensection = null;

                                // A content id containing "top" becomes the search subsection for
                                // the analytics below.
                                if (!TextUtils.isEmpty(itemId) && itemId.toLowerCase().contains("top")
                                        ) {
                                    screensection = itemId;
                                }

                                if (operationText.equals(strAddToQue)) {


                                    // Queue actions only apply to music items.
                                    if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

                                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                                            Track playedTrack = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                                                    mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                                    mediaItem.getImages(), mediaItem.getAlbumId(), sourceSection);

                                            // A track without a source name falls back to the
                                            // album name from trackDetails, which must then exist.
                                            playedTrack.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName()) ? mediaItem.getSourceName() : trackDetails.getAlbumName());
                                            playedTrack.setScreenSource(!TextUtils.isEmpty(mediaItem.getScreenSource()) ? mediaItem.getScreenSource() : "");
                                            playedTrack.setSubSection(subSourceSection);
                                            playedTrack.setSectionType(mediaItem.getSectionType());

                                            if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                playedTrack.setSearchResult(1);
                                                playedTrack.setItemSource(itemId);
                                            }

                                            List<Track> tracksList = new ArrayList<Track>();
                                            tracksList.add(playedTrack);
                                            ((MainActivity) getActivity()).playerBar.addToQueue(tracksList, null, sourceSection);

                                        } else {

                                            // Album and playlist tracks come from the set details
                                            // and are stamped with source data before queueing.
                                            List<Track> tracks = mediaSetDetails.getTracks(trackSource);

                                            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                                mediaItem.setOwnerName(mediaSetDetails.getOwnerName());
                                                for (Track track : tracks) {
                                                    applyTrackSource(track);
                                                    track.setItemSource(itemId);
                                                    track.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName()) ? mediaItem.getSourceName() : mediaSetDetails.getTitle());
                                                    track.setScreenSource(!TextUtils.isEmpty(mediaItem.getScreenSource()) ? mediaItem.getScreenSource() : "");
                                                    track.setSubSection(subSourceSection);
                                                    track.setSectionType(mediaItem.getSectionType());

                                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                        track.setSearchResult(1);
                                                    }
                                                }

                                                if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                    //This event record user selected recent search "Play" or "Add to Queue" option.
                                                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                                            AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                                            TextUtils.isEmpty(screensection) ? AnalyticsKeys.ContentKind.Playlist.toString() : screensection, 0);
                                                }

                                            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {

                                                for (Track track : tracks) {
                                                    applyTrackSource(track);
                                                    track.setItemSource(itemId);
                                                    track.setAlbumInfo(mediaSetDetails.getAlbumInfo());
                                                    track.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName()) ? mediaItem.getSourceName() : mediaSetDetails.getTitle());
                                                    track.setScreenSource(!TextUtils.isEmpty(mediaItem.getScreenSource()) ? mediaItem.getScreenSource() : "");
                                                    track.setSubSection(subSourceSection);
                                                    track.setSectionType(mediaItem.getSectionType());

                                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                        track.setSearchResult(1);
                                                    }
                                                }

                                                if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                    //This event record user selected recent search "Play" or "Add to Queue" option.
                                                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                                            AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                                            TextUtils.isEmpty(screensection) ? AnalyticsKeys.ContentKind.Album.toString() : screensection, 0);
                                                }

                                            }
                                            ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
                                            // Queued set details are stored so that they can be
                                            // reopened from cache.
                                            saveToCache();
                                        }
                                    }
                                } else if (operationText.equals(strPlayNext)) {
                                    // Play-next places the tracks right after the current one
                                    // instead of at the end of the queue.
                                    if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

                                        if (mediaItem.getMediaType() == MediaType.TRACK) {

                                            Track playedTrack = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                                                    mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                                    mediaItem.getImages(), mediaItem.getAlbumId(), sourceSection);

                                            playedTrack.setSubSection(subSourceSection);
                                            playedTrack.setScreenSource(mediaItem.getScreenSource());
                                            playedTrack.setSectionType(mediaItem.getSectionType());

                                            if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                playedTrack.setSearchResult(1);
                                                playedTrack.setItemSource(itemId);
                                            }

                                            List<Track> tracksList = new ArrayList<Track>();
                                            tracksList.add(playedTrack);
                                            ((MainActivity) getActivity()).playerBar.playNext(tracksList, sourceSection);

                                        } else {
                                            List<Track> tracks = mediaSetDetails.getTracks(trackSource);
                                            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                                mediaItem.setOwnerName(mediaSetDetails.getOwnerName());
                                                for (Track track : tracks) {

                                                    applyTrackSource(track);
                                                    track.setSubSection(subSourceSection);
                                                    track.setSectionType(mediaItem.getSectionType());
                                                    track.setScreenSource(mediaItem.getScreenSource());

                                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                        track.setSearchResult(1);
                                                        track.setItemSource(itemId);
                                                    }
                                                    applyTrackSource(track);
                                                }

                                                if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                                            AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                                            TextUtils.isEmpty(screensection) ? AnalyticsKeys.ContentKind.Playlist.toString() : screensection, 0);
                                                }

                                            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                                for (Track track : tracks) {
                                                    applyTrackSource(track);
                                                    track.setSubSection(subSourceSection);
                                                    track.setSectionType(mediaItem.getSectionType());
                                                    track.setScreenSource(mediaItem.getScreenSource());

                                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                        track.setSearchResult(1);
                                                        track.setItemSource(itemId);
                                                    }

                                                    track.setAlbumInfo(mediaSetDetails.getAlbumInfo());
                                }

                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                                AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                                TextUtils.isEmpty(screensection) ? AnalyticsKeys.ContentKind.Album.toString() : screensection, 0);
                                    }

                                }

                                    ((MainActivity) getActivity()).playerBar.playNext(tracks, sourceSection);
                                    saveToCache();
                                }
                            }

                        } else if (operationText.equals(strTrend)) {
                                    // Each remaining action first checks the connection and shows
                                    // the offline message instead.
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        ((MainActivity) getActivity()).progressBarLayout = true;
                                        // The trend screen receives the item; the activity's
                                        // progressBarLayout flag is set first.
                                        Intent intent = new Intent(appContext, TrendNowActivity.class);
                                        intent.putExtra("extra_data_media_item", mediaItem);
                                        getActivity().startActivity(intent);
                                    }
                                } else if (operationText.equals(strDownload)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        ((MainActivity) getActivity()).progressBarLayout = true;
                                        Intent intent = new Intent(appContext, DownloadConnectingActivity.class);
                                        intent.putExtra("extra_media_item", mediaItem);
                                        getActivity().startActivity(intent);
                                    }
                                } else if (operationText.equals(strVideo)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        // The video option opens related videos for sets, or
                                        // requests track details for tracks.
                                        reportDetailsViewed();
                                    }
                                } else if (operationText.equals(strShare)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        // The share dialog gets the title (album name for albums
                                        // when present), subtitle, a thumbnail URL, media type,
                                        // track count and content id.
                                        Map<String, Object> mediaInfo = new HashMap<String, Object>();

                                        if (mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName()))
                                            mediaInfo.put("title_data", mediaItem.getAlbumName());
                                        else
                                            mediaInfo.put("title_data", mediaItem.getTitle());
                                        mediaInfo.put("sub_title_data", mediaItem.getAlbumName());

                                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                                            // Track thumbnails come from trackDetails' image
                                            // source at size 2; other items use mediaItem's images
                                            // at size 0.
                                            String[] artworkUrl = ImageUrlHelper.getImageUrls(trackDetails
                                                            .getImageSource(), 2,
                                                    DataManager.getScreenClass());
                                            if (artworkUrl != null && artworkUrl.length > 0) {
                                                mediaInfo.put("thumb_url_data", artworkUrl[0]);
                                            }
                                        } else {
                                            String[] artworkUrl = ImageUrlHelper.getImageUrls(mediaItem
                                                            .getImages(), 0,
                                                    DataManager.getScreenClass());
                                            if (artworkUrl != null && artworkUrl.length > 0) {
                                                mediaInfo.put("thumb_url_data", artworkUrl[0]);
                                            }
                                        }
                                        mediaInfo.put("media_type_data", mediaItem.getMediaType());
                                        mediaInfo.put("track_number_data", mediaItem.getTrackCount());
                                        mediaInfo.put("content_id_data", mediaItem.getId());

                                        Map<String, String> info = new HashMap<String, String>();
                                        info.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
                                        info.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsAction3.Share.toString());
                                        AnalyticsTracker.logEventData(eventName, info);


                                        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        ShareDialog shareDialogFragment = ShareDialog.newInstance(mediaInfo, eventName);
                                        shareDialogFragment.show(fragmentManager, "ShareDialogFragment");
                                    }
                                } else if (operationText.equals(strComments)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        // A negative comment count means the count is unknown, and
                                        // then the comments screen is not opened.
                                        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                            if (mediaSetDetails != null && mediaSetDetails.getCommentsCount() >= 0)
                                                openComments(mediaItem, mediaSetDetails.getCommentsCount());
                                        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                                            if (trackDetails != null && trackDetails.getCommentsCount() >= 0)
                                                openComments(mediaItem, trackDetails.getCommentsCount());
                                        }
                                    }
                                } else if (operationText.equals(strViewAlb)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        // View album opens the album of this track through the
                                        // host or MediaDetailsActivity.
                                        attachToHost();
                                    }
                                } else if (operationText.equals(strEdit)){

                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        // Editing opens the rename dialog for the page's playlist.
                                        new PlaylistNameDialog(getActivity(), MediaDetailsFragment.this.playlist, true).show();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                });
                m.showAt(morev);
                // Disabled while the popup is open so a second tap cannot open another; the
                // dismiss listener enables it again.
                morev.setEnabled(false);
                m.setDismissListener(new FullPlayerOptionsPopup.DismissListener() {

                    @Override
                    public void onDismissed() {
                        morev.setEnabled(true);

                    }
                });

            }
        });

    }

    /**
     * The host hands in its current item when its title bar changes; the page keeps that item.
     */
    public void updateMediaItem(MediaItem item) {
        if (item != null) {
            mediaItem = item;
        }
    }


	/**
	 * Chooses where the details come from and starts the load. A page inside a host fragment
	 * always loads; a standalone page skips everything while MainActivity's commentsOpen is set.
	 */
	public void startLoadingContent() { 
		Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onStart Start---------------------");
		// 0 while a cached result parsed; 1 means the cached path failed and another source must
		// be tried.
		int errorFlow = 0;
		
		AnalyticsTracker.startSession(getActivity(), this);
		AnalyticsTracker.release();
		initFavoriteViews();
		initHeaderViews();
		
		if(listener!=null || (!((MainActivity) getActivity()).commentsOpen)){

			hasLoaded = true;	
			
			grayFavoriteDrawable = getResources().getDrawable(com.vvproduction.jiosaavn.R.drawable.ic_favourite);
			favoriteDrawable = getResources().getDrawable(com.vvproduction.jiosaavn.R.drawable.ic_favourite_feel_count);
		
			// Favourite status and the track stats are only requested for non-editable items.
			if (!isEditable) {
				dataManager.getFavoriteStatus(mediaItem.getId() + "", mediaItem.getMediaType().toString().toLowerCase(), this);
				dataManager.getTrackStats(mediaItem.getId(), mediaItem.getMediaType(), 1, 1, this);
			}
			
			// After a request has started (isLocalMode), stored details are rebound instead of
			// loaded again.
			if (!isLocalMode) {
				
				// Video content only records its source name here.
				if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
					sourceName = MediaContentType.VIDEO.toString();
					
				} else {
					loadStartTime = System.currentTimeMillis();
					// Opened from the offline section: a track reads its stored response, an album
					// its album cache id, and a non-editable playlist its playlist cache id. The
					// value is parsed with the offline parser, and a parse exception or no stored
					// value sets errorFlow.
					if (getDetailsArguments() != null && getDetailsArguments().getBoolean("EXTRA_IS_FROM_OFFLINE", false)) {
						String cachedResult = null;
						if (mediaItem.getMediaType() == MediaType.TRACK) {
							cachedResult = AudioCacheManager.getCachedResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "", MediaType.TRACK);
							
						} else if (mediaItem.getMediaType() == MediaType.ALBUM) {
							cachedResult = AudioCacheManager.getAlbumCacheId(IxtaniaApplication.getAppContext(), mediaItem.getId() + "");
							
						} else if (!isEditable) {
							cachedResult = AudioCacheManager.getPlaylistCacheId(IxtaniaApplication.getAppContext(), mediaItem.getId() + "");
							
						}
						
						if (!TextUtils.isEmpty(cachedResult)) {
							MediaDetailsParser parser = new MediaDetailsParser(mediaItem, null, false);
							try {
								// The parsed result goes through onSuccess under the same 200015
								// key a network reply uses, so both paths bind the page the same
								// way.
								onSuccess(200015, parser.parseOfflineResponse(cachedResult));
								errorFlow = 0;
								
						    } catch (ApiTimeoutException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (NetworkException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (ApiException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (NetworkRequestException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    }
						} else {
							errorFlow = 1;
						}
						
						// cached data missing or unreadable: load from the saved playlist or the server
						if (errorFlow != 0) {
							// When the offline data could not be used, an editable playlist uses
							// its stored details or requests its first 10 tracks, and anything
							// else requests details from the network.
							if (mediaItem.getMediaType() == MediaType.PLAYLIST && isEditable) {
								MediaSetDetails details = AudioCacheManager.getCachedPlaylistDetails(getContext(), mediaItem.getId() + "");
								if (details != null) {
									playlist = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
									bindMediaSet(details, playlist);
									
								} else {
									playlist = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
									dataManager.getPlaylistItems(this, playlist, 0, 1, 10);
								}
							} else {
								dataManager.getMediaDetails(mediaItem, null, this);
							}
						}
						
					} else if (getDetailsArguments() != null && isEditable) {
						if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
							MediaSetDetails details = AudioCacheManager.getCachedPlaylistDetails(getContext(), mediaItem.getId() + "");
							if (details != null) {
								playlist = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
								bindMediaSet(details, playlist);
								
							} else {
								playlist = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
								dataManager.getPlaylistItems(this, playlist, 0, 1, 10);
							}
							
							updateTitleSubtitle(mediaItem.getTitle(), "",currentIndex);
							updateTitleTextColor(currentIndex);
						}
						
					} else {
						String cachedResult = null;
						if (TextUtils.isEmpty(null)) {
							// A cached response for a track, album or playlist is parsed and used.
							// When nothing is cached or the parse fails, details are requested
							// from the network.
							if (mediaItem.getMediaType() == MediaType.TRACK || mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
								cachedResult = AudioCacheManager.getCachedResponse(IxtaniaApplication.getAppContext(), mediaItem.getId() + "", mediaItem.getMediaType());
							}
						}
						
						if (TextUtils.isEmpty(cachedResult)) {
							dataManager.getMediaDetails(mediaItem, null, this);
						} else {
							MediaDetailsParser parser = new MediaDetailsParser(mediaItem, null, false);
							try {
								onSuccess(200015, parser.parseResponse(cachedResult));
								errorFlow = 0;
								
						    } catch (ApiTimeoutException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (NetworkException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (ApiException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    } catch (NetworkRequestException e) {
						    	e.printStackTrace();
						    	errorFlow = 1;
						    }
							
							if (errorFlow != 0) {
								dataManager.getMediaDetails(mediaItem, null, this);
							}
						}
					}
					
					// The source name sent with favourites and analytics is "song" for tracks and
					// the media type string otherwise.
					if (mediaItem.getMediaType() == MediaType.TRACK) {
						sourceName = "song";
					} else {
						sourceName = mediaItem.getMediaType().toString();
					}			
				}
			} else {
				// A rebind after a request has started: videos, sets and tracks reuse the data
				// already held.
				if(mediaItem.getMediaType() == MediaType.VIDEO){
					sourceName = MediaType.VIDEO.toString();
					bindVideo(video);
				}
				else{
					if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
						sourceName = mediaItem.getMediaType().toString();

						if(mediaSetDetails != null) {
							bindDetails(mediaSetDetails);
						}
						
						refreshOfflineState();
						
					} else if (mediaItem.getMediaType() == MediaType.TRACK) {
						sourceName = "song";
						populateTrackDetails(trackDetails);
						refreshOfflineState();
					}
				}
			}
			// The source section is logged as an event on every load that passes the comments
			// check.
			AnalyticsTracker.logEvent(sourceSection);
			Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onStart Finish---------------------");

		 }
	}

	/**
	 * Only editable playlists page. isLoadingNextPage blocks a second request while set, and no request
	 * is made once currentPosition reaches maxTrackCount.
	 */
	public void loadNextPage(int currentPosition) {		
		if(!isLoadingNextPage && isEditable && currentPosition < maxTrackCount) {
			// The start index is currentTab + position, that is position + 1; with 20 tracks
			// shown, the next page asks for 10 tracks from 21.
			dataManager.getPlaylistItems(this, playlist, 0, currentTab + currentPosition, 10);
			isLoadingNextPage = true;
			// Shows the progress layout at the bottom while the page loads.
			showPromoLayout();
		}
	}

	/**
	 * force makes the drawable fully opaque and colours the header as at offset 0, which is white.
	 * Otherwise the colours follow currentIndex. setAlpha changes the drawable passed in, which is
	 * the shared placeholderDrawable.
	 */
	public void setHeaderBackground(ColorDrawable drawable, boolean force) {
		if(force) {
			drawable.setAlpha(255);
		}
		backgroundView.setBackgroundDrawable(drawable);
		updateTitleTextColor(force ? 0 : currentIndex);
	}

	/**
	 * Stores the given view as contentPanel; whether it is set decides if the detail container is
	 * moved when videos or album details open.
	 */
	public void setHeaderView(View headerView) {
		this.contentPanel = headerView;
	}

	/**
	 * Does nothing when isActionExecuted is true. Track details, when given, become a single Track
	 * tagged "Song Detail". The tag otherwise starts as trackSource.
	 */
	public void handleItemClick(View itemView, MediaItem item, MediaSetDetails setDetails, 
			MediaTrackDetails details, boolean isActionExecuted) {
		// The tag handed to getTracks; it starts as trackSource and is replaced for song details,
		// complete sets, spotlight and recently played.
		String GIGYA_TAG = trackSource;
		Track track = null;
		if(details != null) {
			track = new Track(details.getId(), details.getTitle(), details.getAlbumName(), details.getArtistName(), details.getImageUrl(), details.getBigImageUrl(), details.getImages(), details.getAlbumId(), "Song Detail");
			GIGYA_TAG = "Song Detail";
		}
		
		if (!isActionExecuted) {
			// Albums and playlists save their whole track list; other items save the single item
			// with the track built from the details, which is null when none were given.
			if (item.getMediaType() == MediaType.PLAYLIST || item.getMediaType() == MediaType.ALBUM) {
				String trackType = null;
				try {
					if ( item.getMediaType() == MediaType.PLAYLIST) {
						GIGYA_TAG = "Complete Playlist";
						trackType = "complete_playlist";
					} else if (item.getMediaType() == MediaType.ALBUM) {
						GIGYA_TAG = "Complete Album";
						trackType = "complete_album";
					}
	
					// Spotlight and recently played sources override the tag and the download
					// source for the saved tracks.
					if(!TextUtils.isEmpty(sourceSection)) {
						if (sourceSection.equals(AnalyticsKeys.ScreenSource.spotlight.toString())) {
							if (mediaItem.getMediaType() == MediaType.ALBUM) {
								trackType = "spotlight";
								GIGYA_TAG = "Spotlight";
							} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
								trackType = "spotlight";
								GIGYA_TAG = "Spotlight";
							} else {
								trackType = "spotlight";
								GIGYA_TAG = "Spotlight";
							}

						} else if (sourceSection.equals(AnalyticsKeys.ScreenSource.recently_played.toString())) {
							if (mediaItem.getMediaType() == MediaType.ALBUM) {
								trackType = "Recently_played_album";
								GIGYA_TAG = "Recently Played";
							} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
								trackType = "Recently_played_playlist";
								GIGYA_TAG = "Recently Played";	
							} else {
								trackType = "recently_played";
								GIGYA_TAG = "Recently Played";
							}
						}
					}
				
				// Every track gets the clicked item, this fragment's source id, subSourceSection and the
				// chosen track type before caching. Any failure, including a null setDetails, is
				// logged and the tap does not crash.
				List<Track> list = setDetails.getTracks(GIGYA_TAG);
				// Nothing is saved for an empty track list.
				if(list != null && list.size() > 0) {
					for(int i = 0; i < list.size(); i++) {
						list.get(i).setMediaItem(item);
						list.get(i).setSourceId(mediaItem.getSourceId());
						list.get(i).setSubSection(subSourceSection);
						list.get(i).setDownloadSource(trackType);
					}
					// The set's media type is set to the clicked item's type before caching.
					setDetails.setMediaType(item.getMediaType());
					AudioCacheHelper.cacheTracks(getActivity(), list, setDetails);
				}
				
				} catch (Exception e) {
					Logger.logException(e);
				} 
			} else {
				 AudioCacheHelper.saveOffline(getActivity(), item, track);
			}
		
			// Both branches log the long-press event the same way.
			if(track != null) {
				AppUtils.logLongPressEvent(getActivity(), sourceSection, item);
			} else {
				AppUtils.logLongPressEvent(getActivity(), sourceSection, item);
			}
		}
	}


	/**
	 * Album titles fall back from album name to title to set title, and other items from title to
	 * set title. The subtitle is "singers | year | count songs" on video-in-audio pages and
	 * buildSetSubtitle otherwise. Exceptions such as missing set details are only printed.
	 */
	public void showItemTitle(MediaItem mediaItem) {
		try {
			String title;
			if(mediaItem.getMediaType() == MediaType.ALBUM) {
				title = mediaItem.getAlbumName();
				if(TextUtils.isEmpty(title)) {
					title = mediaItem.getTitle();
				}
				if(TextUtils.isEmpty(title)) {
					title = mediaSetDetails.getTitle();
				}
			} else {
				title = mediaItem.getTitle();
			}
			
			if(TextUtils.isEmpty(title)) {
				title = mediaSetDetails.getTitle();
			}
			
			// Inside a host fragment, the title is also kept for getSectionTitle.
			if(listener!=null){
				headerTitle=title;
			}
			
			if(getDetailsArguments().getString("video_in_audio_content_id")!=null){
				updateTitleSubtitle(title, mediaSetDetails.getSingers() + " | " + mediaSetDetails.getReleaseYear() + " | " + mediaSetDetails.getTrackCount() + " songs",currentIndex);
			}else{
				updateTitleSubtitle(title, buildSetSubtitle(mediaSetDetails),currentIndex);
			}

			updateTitleTextColor(currentIndex);			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Marks MainActivity.commentsOpen, which makes standalone pages skip loading in
	 * startLoadingContent while it is set. CommentsActivity starts without animation, for result
	 * with request code 100, and receives the item, a no-title flag and the source section.
	 */
	public void openComments(MediaItem mediaItem,int position){

		Bundle bundle=new Bundle();
		bundle.putSerializable("extra_data_media_item", mediaItem);

		bundle.putBoolean("extra_data_do_show_title", false);
		bundle.putString("flurry_source_section", sourceSection);
		((MainActivity)getActivity()).commentsOpen=true;
		Intent intent = new Intent(getActivity().getApplicationContext(), CommentsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtras(bundle);
		((MainActivity)getActivity()).startActivityForResult(intent, 100);
	}

	/**
	 * A null set resets the rows to a new empty list. Otherwise track rows are filled through
	 * fillMediaItemDetails unless enough rows exist, the item's transfer URL is stamped on every
	 * track row, and the set's media items are appended as video rows, two per row.
	 */
	public void appendDetailItems(MediaSetDetails setDetails) {
		if(setDetails == null) {
			mediaItemDetails = new ArrayList<MediaItemDetail>();
		} else {
			try {
				// If the list already holds as many rows as the set has tracks (or more), nothing
				// is appended, videos included. A failed size check is only logged and filling
				// continues.
				if(mediaItemDetails.size() >= setDetails.getTracks(trackSource).size()) {
					return;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			// fillMediaItemDetails appends into the shared list in place.
			setDetails.fillMediaItemDetails(trackSource, mediaItemDetails);
		}

		// Only runs when the item has a transfer URL, so tracks are not given an empty one.
		if(mediaItem != null && !TextUtils.isEmpty(mediaItem.getTransferUrl())) {
			for(MediaItemDetail detail : mediaItemDetails) {
				if(detail.track != null) {
					detail.track.setTransferUrl(!TextUtils.isEmpty(mediaItem.getTransferUrl()) ? mediaItem.getTransferUrl() : "");
				}
			}
		}
		
		if(setDetails != null) {
			List<MediaItem> list = setDetails.getMediaItems();
			if(list != null && list.size() > 0) {
				// each row holds up to two videos
				for(int i = 0; i < list.size(); i++) {
					// The loop index moves twice per row, once in the body and once in the loop,
					// so 5 items give rows (0,1), (2,3) and (4).
					MediaItemDetail songDetail = new MediaItemDetail();
					boolean itemAdded = false;
					try {
						MediaItem item = list.get(i);
						// The set's items are changed to the VIDEO type in place, which is what
						// makes getItemViewType show them as video rows.
						item.setMediaType(MediaType.VIDEO);
						songDetail.setFirstItem(item);
						songDetail.setMediaType(item.getMediaType());
						itemAdded = true;
						i++;
					} catch (Exception e) {
						Logger.logException(e);
					}
					try {
						if(list != null && i < list.size()) {
							MediaItem item = list.get(i);
							item.setMediaType(MediaType.VIDEO);
							songDetail.setSecondItem(item);
							itemAdded = true;
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
					if(itemAdded) {
						// i is 1 only after the first row has taken its items, so only the first
						// video row gets the "Music Videos" header.
						if(i == 0 || i == 1) {
							songDetail.setHeaderTitle("Music Videos");
							songDetail.setShowHeader(true);
						}
						mediaItemDetails.add(songDetail);
					}
				}
			}
		}
	}

	/**
	 * Replaces mediaItem with a track built from the details, updates the header, and then either
	 * adds the track to the queue when add_to_queue is set or plays it now. If the player bar is
	 * not ready, the add is retried every second.
	 */
	public void playTrackDetails(MediaTrackDetails details) {
		final List<Track> track;
		
		if(details!=null && mediaItem.getMediaContentType() == MediaContentType.MUSIC){
			mediaItem=new MediaItem(details.getId(), details.getTitle(), details.getAlbumName(), "", details.getImageUrl(), details.getBigImageUrl(), MediaType.TRACK.toString(),0,details.getAlbumId(),sourceSection);
			// For example, "A, B | 2018 | 1 songs".
			String subTitle = details.getSingers() + " | " + details.getReleaseYear() + " | " + details.getTrackCount() + " songs";
			if(mediaItem.getMediaType() == MediaType.PLAYLIST) {
				subTitle = details.getReleaseYear() + " | " + details.getTrackCount() + " songs";
			}
			if(mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName())) {
				updateHeader(mediaItem.getAlbumName(), subTitle);
			} else {
				updateHeader(mediaItem.getTitle(), subTitle);
			}
			showMessage("detailpage");
			Track track2=new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),mediaItem.getImageUrl(),    mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
			// The track takes the details' images when the new item has none and the ids match.
			if(details != null && mediaItem.getImages() == null && mediaItem.getId() == details.getId()) {
				track2.setImages(details.getImages());
			}
			track=new ArrayList<Track>();
			track.add(track2);
			if(getDetailsArguments().getBoolean("add_to_queue", false)) {
				
				if(((MainActivity)getActivity()).playerBar.isPlayerReady()) {
					((MainActivity)getActivity()).playerBar.addToQueue(track, null, sourceSection);
					// 400 ms after the add, a non-empty cacheKey makes the player bar refresh its
					// queue once, and the key is cleared so that this happens only once.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(cacheKey != null && !TextUtils.isEmpty(cacheKey)) {
								cacheKey = null;
								((MainActivity)getActivity()).playerBar.refreshQueue();
							}
						}
					}, 400);
				} else {
					// retry every second until the player bar is ready
					final Handler delayHandler = new Handler();
					// Polls every second until the player is ready, then adds the track and
					// schedules the same queue refresh.
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if(((MainActivity)getActivity()).playerBar.isPlayerReady()) {
									((MainActivity)getActivity()).playerBar.addToQueue(track, null, sourceSection);
									delayHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if(cacheKey != null && !TextUtils.isEmpty(cacheKey)) {
												cacheKey = null;
												((MainActivity)getActivity()).playerBar.refreshQueue();
											}
										}
									}, 400);
								} else {
									delayHandler.postDelayed(this, 1000);
								}
							} catch (Exception e) {
							}
						}
					}, 1000);
				}
				// The flag is removed after use so a repeated reply does not queue the track
				// again.
				getDetailsArguments().remove("add_to_queue");
			} else {
				((MainActivity)getActivity()).playerBar.playNow(track, null, sourceSection);
			}
			
		}else if(details!=null && mediaItem.getMediaContentType() == MediaContentType.MUSIC){
			mediaItem=new MediaItem(details.getId(), details.getTitle(), details.getAlbumName(), "", details.getImageUrl(), details.getBigImageUrl(), MediaType.TRACK.toString(),0,details.getAlbumId(),sourceSection);
			
			Track track2=new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(),mediaItem.getImageUrl(),    mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
			track=new ArrayList<Track>();
			track.add(track2);
			if(getDetailsArguments().getBoolean("add_to_queue", false)) {
				
				if(((MainActivity)getActivity()).playerBar.isPlayerReady()) {
					((MainActivity)getActivity()).playerBar.addToQueue(track, null, sourceSection);
				} else {
					final Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if(((MainActivity)getActivity()).playerBar.isPlayerReady()) {
									((MainActivity)getActivity()).playerBar.addToQueue(track, null, sourceSection);
								} else {
									delayHandler.postDelayed(this, 1000);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 1000);
				}
			} else {
				((MainActivity)getActivity()).playerBar.playNow(track, null, sourceSection);
			}
			getDetailsArguments().remove("add_to_queue");
		}
	}

	@Override
	public void onTrackChanged(Track track) {
		// Redraws rows so that the equalizer icon follows the new current track.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTrackPositionChanged(Track track, int position) {}

	@Override
	public void onPlaybackError(PlayerService.PlaybackError error) {}

	/**
	 * Called by the host pager before onCreate. A non-null value decides where arguments come
	 * from, which fragment manager is used, and where video lists and album details open.
	 */
	public void setListener(com.ixtania.myplay.activity.ui.MediaDetailsFragment fragment) {
		listener = fragment;
	}

	/**
	 * Stores the listener passed on when related videos or album details are opened.
	 */
	public void setPlayerController(MediaItemOptionListener listener) {
		detailListener = listener;
	}

	/**
	 * Stores the listener given to each track options popup.
	 */
	public void setArtworkCallback(TrackOptionsPopup.OptionListener callback) {
		artworkCallback = callback;
	}

	/**
	 * Skipped while MainActivity's back stack holds exactly one entry. Otherwise it updates the
	 * header and reports "detailpage" through showMessage, and a null title does nothing.
	 */
	public void updateTitleSubtitle(String title,String subTitle,int position){
		if (title != null) {
			try {
				// A failure to read the back stack is printed and the header is still updated.
				int backStackCount = ((MainActivity)getActivity()).getSupportFragmentManager().getBackStackEntryCount();
				if (backStackCount == 1) {
					Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleSubtitle Skip");
					return;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

			Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleSubtitle");
			updateHeader(title, subTitle);
			showMessage("detailpage");
		}
	}

	/**
	 * Looks up the player bar fragment again so later playerBar calls use the current instance.
	 */
	public void resetPlayerBar(List<Track> tracks) {
		((MainActivity)getActivity()).playerBar = ((MainActivity)getActivity()).getPlayerBarFragment();
	}

    /**
     * Adds the tracks to the end of the queue without starting them. Each track is linked to the
     * playlist model or to mediaItem first, and set details are stored afterwards. Playlists need
     * mediaSetDetails for the playlist id.
     */
    public void queueTracks(List<Track> tracks, String flurrySection, String flurrySubSection) {
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            mediaItem.setPlaylistId(mediaSetDetails.getPlaylistId());
            for (Track track : tracks) {
                applyTrackSource(track);
            }
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            for (Track track : tracks) {
                applyTrackSource(track);
            }
        }

        ((MainActivity) getActivity()).playerBar.addToQueue(tracks, flurrySection, flurrySubSection);
        if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
            saveToCache();
        }
    }

    /**
     * Plays the tracks now from index, creating the player bar if it is missing. Tracks are
     * stamped with the source id and, for search, the search flag; then the details are stored and
     * the rows redrawn so that the equalizer moves.
     */
    public void queueTracksAt(List<Track> tracks, String flurrySection, String flurrySubSection, int index) {
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            if (mediaSetDetails != null) {
                // The playlist id is copied only when set details exist.
                mediaItem.setPlaylistId(mediaSetDetails.getPlaylistId());
            }

            for (Track track : tracks) {
                // A null or empty subSourceSection becomes "", so the source id is never null on this path.
                track.setSourceId(!TextUtils.isEmpty(subSourceSection) ? subSourceSection : "");
                applyTrackSource(track);
                if (sourceSection != null && sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())) {
                    track.setSearchResult(1);
                }

            }
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            for (Track track : tracks) {
                applyTrackSource(track);
                track.setSourceId(!TextUtils.isEmpty(subSourceSection) ? subSourceSection : "");
                if (sourceSection != null && sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())) {
                    track.setSearchResult(1);
                }
            }
        }

        // Creates the player bar if MainActivity has none yet.
        if (((MainActivity) getActivity()).playerBar == null) {
            ((MainActivity) getActivity()).createPlayerBarFragment();
        }
        // Checked again because creating the bar may not produce one; then nothing plays.
        if (((MainActivity) getActivity()).playerBar != null) {
            ((MainActivity) getActivity()).playerBar.playNow(tracks, flurrySection, flurrySubSection, index);

            if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
                saveToCache();
            }
        }
        // Redrawn so that the equalizer appears on the row just started.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Colours the header title and the back, share and menu icons: 160 or more gives the theme
     * toolbar colour and lower values give white. For editable playlists it also wires renaming.
     * The whole method is skipped when the host is not MediaDetailsActivity and MainActivity's
     * back stack holds exactly one entry.
     */
    public void updateTitleTextColor(int scrollY) {
        try {
            if (getActivity() instanceof MediaDetailsActivity) {

            } else if (((MainActivity) getActivity()).getSupportFragmentManager().getBackStackEntryCount() == 1) {
                Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleTextColor1 Skip");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Logger.logWarning("MediaDetailsFragment", "back stack MediaDetailsActivity::: updateTitleTextColor1");

            View view = backgroundView;
            final LanguageEditText titleEdit = (LanguageEditText) view.findViewById(R.id.header);
            ImageView backArrow = (ImageView) view.findViewById(R.id.ivBackBtn);
            ImageView shareIV = (ImageView) view.findViewById(R.id.iv_item_main_actionbar_share);
            ImageView menuIV = (ImageView) view.findViewById(R.id.iv_item_main_actionbar_menu);
            final ImageView okIV = (ImageView) view.findViewById(R.id.imgok);

            // Renaming: the done key and the ok icon both send an UPDATE with the trimmed title.
            // An empty name or an unchanged name only shows a toast.
            if (isEditable) {
                titleEdit.setEnabled(true);
                // TO save updated title when done is pressed
                titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        String title = titleEdit.getText().toString().trim();
                        // validate connection
                        if (!AppUtils.isOnline()) {
                            AppUtils.showOfflineMessage(getActivity());

                        } else if (isEditable) {
                            if (TextUtils.isEmpty(title)) {
                                AppUtils.makeToast(getActivity(),
                                        getActivity().getResources().getString(R.string.txt_error_create_playlist_name),
                                        Toast.LENGTH_SHORT).show();
                            } else if (title.equals(playlist.getName())) {
                                AppUtils.makeToast(getActivity(), getActivity().getResources().getString(R.string.playlist_no_update),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                AppUtils.hideKeyboard(getActivity());
                                dataManager.sendPlaylistRequest(MediaDetailsFragment.this, playlist.getId(), title, "",
                                        RequestMethod.UPDATE);
                            }
                        }
                        // Returning false leaves the editor's default handling of the action in
                        // place.
                        return false;
                    }
                });
                view.findViewById(R.id.imgok).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String title = titleEdit.getText().toString().trim();
                        // validate connection
                        if (!AppUtils.isOnline()) {
                            AppUtils.showOfflineMessage(getActivity());

                        } else if (isEditable) {
                            if (TextUtils.isEmpty(title)) {
                                AppUtils.makeToast(getActivity(),
                                        getActivity().getResources().getString(R.string.txt_error_create_playlist_name),
                                        Toast.LENGTH_SHORT).show();
                            } else if (title.equals(playlist.getName())) {
                                AppUtils.makeToast(getActivity(), getActivity().getResources().getString(R.string.playlist_no_update),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                AppUtils.hideKeyboard(getActivity());
                                titleEdit.clearFocus();
                                // Focus is cleared after the request so that the field leaves edit
                                // mode.
                                dataManager.sendPlaylistRequest(MediaDetailsFragment.this, playlist.getId(), title, "",
                                        RequestMethod.UPDATE);
                            }
                        }

                    }
                });
                titleEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            if (okIV != null) {
                                // The ok icon is shown only while the text differs from the saved
                                // name.
                                if (!playlist.getName().equals(s.toString())) {
                                    okIV.setVisibility(View.VISIBLE);
                                } else {
                                    okIV.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
            }

            // These drawables come from resources, which share their state; mutate() below gives
            // each its own state so that the tint does not reach other users of the same drawable.
            Drawable backArowDrawable = getResources().getDrawable(R.drawable.back_material_btn);
            Drawable shareArowDrawable = getResources().getDrawable(R.drawable.ic_share_details_grey);
            Drawable menuArrowDrawable = getResources().getDrawable(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha_gray);

            // With the two values currentIndex takes, 255 gives the theme colour and 0 gives
            // white.
            if (scrollY != 0 && scrollY >= 160) {
                if (footerContainer != null) {
                    ((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
                }

                titleEdit.setTextColor(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white));
                backArowDrawable.mutate().setColorFilter(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white), PorterDuff.Mode.SRC_ATOP);
                shareArowDrawable.mutate().setColorFilter(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white), PorterDuff.Mode.SRC_ATOP);
                menuArrowDrawable.mutate().setColorFilter(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color, R.color.white), PorterDuff.Mode.SRC_ATOP);
            } else {
                if (footerContainer != null) {
                    ((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
                }

                titleEdit.setTextColor(getResources().getColor(R.color.white));
                backArowDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                shareArowDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                menuArrowDrawable.mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            backArrow.setImageDrawable(backArowDrawable);
            shareIV.setImageDrawable(shareArowDrawable);
            menuIV.setImageDrawable(menuArrowDrawable);
            // The cast button follows the same threshold.
            updateMediaRouteButtonColor();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * In MediaDetailsActivity, the activity opens the item. Otherwise a video plays the set's
     * whole video list from the tapped one, and other items open a new details fragment on the
     * back stack with the non-video similar items and the tapped one's index.
     */
    public void openSimilarItem(MediaItem mediaItem, int pos) {

        if (getActivity() instanceof MediaDetailsActivity) {
            ((MediaDetailsActivity) getActivity()).openMediaItem(mediaItem);
        } else {

            if (mediaItem.getMediaType() == MediaType.VIDEO) {
                mediaItem.setMediaContentType(MediaContentType.VIDEO);
                if (mediaSetDetails != null) {
                    // Videos need the set's media items and a live HomeActivity.instance.
                    if (mediaSetDetails != null && mediaSetDetails.getMediaItems() != null && mediaSetDetails.getMediaItems().size() > 0) {
                        try {
                            if (HomeActivity.instance != null) {
                                setMusicVideoSource(mediaSetDetails.getMediaItems());
                                // indexOfItem returns 0 when the tapped video is not found, so
                                // playback then starts at the first video.
                                HomeActivity.instance.playTrackList((ArrayList) mediaSetDetails.getMediaItems(), indexOfItem(mediaSetDetails.getMediaItems(), mediaItem));
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            } else {
                ArrayList<MediaItem> mediaitemarray = new ArrayList<MediaItem>();
                int startPosition = 0;

                if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
                    for (int i = 0; i < mediaItemDetails.size(); i++) {
                        MediaItemDetail mediaItemDetail = mediaItemDetails.get(i);
                        MediaItem mediaItem1 = mediaItemDetail.getFirstItem();
                        // A row's second item is only taken when its first item is not a video.
                        if (mediaItem1 != null && mediaItem1.getMediaType() != MediaType.VIDEO) {
                            mediaitemarray.add(mediaItem1);
                            // The start index follows the tapped item's place in the gathered
                            // list; for example a match as third item gives 2.
                            if (mediaItem1.getId() == mediaItem.getId()) {
                                startPosition = mediaitemarray.size() - 1;
                            }

                            MediaItem mediaItem2 = mediaItemDetail.getSecondItem();
                            if (mediaItem2 != null && mediaItem2.getMediaType() != MediaType.VIDEO) {
                                mediaitemarray.add(mediaItem2);
                                if (mediaItem2.getId() == mediaItem.getId()) {
                                    startPosition = mediaitemarray.size() - 1;
                                }
                            }
                        }
                    }
                }

                com.ixtania.myplay.activity.ui.MediaDetailsFragment fragment = new com.ixtania.myplay.activity.ui.MediaDetailsFragment();
                Bundle args = new Bundle();
                // The new page's source is similaralbum for albums and similarplaylist for
                // anything else.
                String sourceSection = mediaItem.getMediaType() == MediaType.ALBUM ? AnalyticsKeys.ScreenSource.similaralbum.toString() : AnalyticsKeys.ScreenSource.similarplaylist.toString();
                args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
                args.putString("flurry_source_section", sourceSection);
                args.putString("flurry_sub_source_section", "");
                // The list and start position are only passed when at least one item was gathered.
                if (mediaitemarray.size() > 0) {
                    args.putSerializable("EXTRA_MEDIA_ITEM_POS", startPosition);
                    args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaitemarray);
                }
                fragment.setArguments(args);

                FragmentTransaction fragmentTransaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                if (getActivity() instanceof MediaDetailsActivity) {
                    fragmentTransaction.add(R.id.main_fragmant_container_media_detail, fragment, "MediaDetailsActivity");
                } else if (getActivity() instanceof HomeActivity) {
                    fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "MediaDetailsActivity");
                }
                fragmentTransaction.addToBackStack("MediaDetailsActivity");
                // commitAllowingStateLoss lets the transaction run even after the activity saved
                // its state, at the cost that it may be lost if the state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Marks every item of the set as music video content and bundles the items with a title (the
     * set title, else the track title). The video list opens through the host or
     * MediaDetailsActivity. Without contentPanel, the detail container gets a top margin equal to
     * the status bar height.
     */
    public void showRelatedVideos(MediaSetDetails mediaSet) {
        try {
            isLoadingMore = true;
            Bundle bundle = new Bundle();
            // A set without media items throws here, and the exception is logged and printed.
            int size = mediaSet.getMediaItems().size();
            for (int i = 0; i < size; i++) {
                ((MediaItem) mediaSet.getMediaItems().get(i)).setMediaContentType(MediaContentType.VIDEO);
                ((MediaItem) mediaSet.getMediaItems().get(i)).setMediaType(MediaType.VIDEO);
            }
            bundle.putSerializable("fragment_argument_media_items", (Serializable) mediaSet.getMediaItems());
            String name = "";
            if (mediaSetDetails != null) {
                name = mediaSetDetails.getTitle();
            } else if (trackDetails != null) {
                name = trackDetails.getTitle();
            }
            bundle.putString("title", name);
            bundle.putString("flurry_sub_section_description", AnalyticsKeys.PlayerSection.VideoRelatedAudio.toString());

            if (listener != null) {
                listener.showVideoDetails(bundle, detailListener);
            } else {
                ((MediaDetailsActivity) getActivity()).openVideoList(bundle, detailListener);
            }

            if (contentPanel == null) {
                FrameLayout detailsContainer = (FrameLayout) getActivity().findViewById(R.id.main_fragmant_container_media_detail);
                ((ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams()).setMargins(0, ((MainActivity) getActivity()).getStatusBarHeight(), 0, 0);
            }
        } catch (Exception e) {
            Logger.logInfo(this.getClass().getName() + ":187", e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Same as showRelatedVideos for a list from the 200042 reply; the title is the track title or
     * "".
     */
    public void showVideoList(List<MediaItem> mediaItems2) {
        isLoadingMore = true;
        Bundle bundle = new Bundle();
        int size = mediaItems2.size();
        for (int i = 0; i < size; i++) {
            mediaItems2.get(i).setMediaContentType(MediaContentType.VIDEO);
            mediaItems2.get(i).setMediaType(MediaType.VIDEO);
        }
        bundle.putSerializable("fragment_argument_media_items", (Serializable) mediaItems2);
        bundle.putString("title", trackDetails != null ? trackDetails.getTitle() : "");
        if (listener != null) {
            listener.showVideoDetails(bundle, detailListener);
        } else {
            ((MediaDetailsActivity) getActivity()).openVideoList(bundle, detailListener);
        }

        if (contentPanel == null) {
            FrameLayout detailsContainer = (FrameLayout) getActivity().findViewById(R.id.main_fragmant_container_media_detail);
            ((ViewGroup.MarginLayoutParams) detailsContainer.getLayoutParams()).setMargins(0, ((MainActivity) getActivity()).getStatusBarHeight(), 0, 0);
        }

    }


    /**
     * Plays the set's tracks once the player is ready, polling every second, and shows the set in
     * the header. The add_to_queue and extra arguments are removed right away, before playback
     * starts, so a second reply cannot queue the set again.
     */
    public void playMediaSet(final MediaSetDetails data) {
        try {
            final Handler handler = new Handler();
            // Retries every second until the playback queue is ready.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // While the player is not ready the runnable reposts itself, and any
                        // exception silently ends the polling.
                        if (((MainActivity) getActivity()).playerBar.isPlayerReady()) {
                            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                mediaItem.setPlaylistId(mediaSetDetails.getPlaylistId());
                            }
                            // Tracks are taken from the set details using trackSource, and each one is
                            // stamped with the screen source before it is played.
                            List<Track> trackList = data.getTracks(trackSource);
                            // Each track is linked to the playlist model or to mediaItem before it
                            // plays.
                            for (Track track : trackList) {
                                applyTrackSource(track);
                            }

                            ((MainActivity) getActivity()).playerBar.playNow(trackList, null, sourceSection);
                            if (mediaItem.getMediaType() == MediaType.PLAYLIST || mediaItem.getMediaType() == MediaType.ALBUM) {
                                saveToCache();
                            }
                        } else {
                            handler.postDelayed(this, 1000);
                        }

                    } catch (Exception e) {

                    }
                }

            }, 1000);
            getDetailsArguments().remove("add_to_queue");
            getDetailsArguments().remove("extra");
            // For example, description "Hits", album "Best" and 12 tracks give "Hits | Best | 12
            // songs"; playlists drop the description, giving "Best | 12 songs".
            String mDataText = data.getDescription() + " | " + data.getAlbumName() + " | " + data.getTrackCount() + " songs";
            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                mDataText = data.getAlbumName() + " | " + data.getTrackCount() + " songs";
            }
            updateHeader(data.getTitle(), mDataText);

            showMessage("detailpage");
        } catch (Exception e) {
            Logger.logInfo("MediaDetailsFragment", e.toString());
        }
    }


    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    /**
     * Saves one track offline. It builds a MediaItem copy of the track, tags the screen source by
     * parent type and stamps the parent title and subtitle. Album tracks are cached through
     * cacheTracks with the album details; everything else goes through saveOffline.
     */
    public void saveOffline(Track track) {
        track.getImages();
        MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, 0, track.getImages(),
                track.getAlbumId(), track.getLanguage());
        item.setCategory(track.getCategory());
        String screenSource;
        // Playlist tracks carry the playlist title, which needs mediaSetDetails.
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            screenSource = "Playlist Detail";
            item.setPlaylistName(mediaSetDetails.getTitle());
            track.setPlaylistName(mediaSetDetails.getTitle());
        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
            screenSource = "Album Detail";
        } else {
            screenSource = "Song Detail";
        }
        item.screensource = screenSource;
        // The parent title falls back to the set title when mediaItem has none.
        track.setParentTitle(!TextUtils.isEmpty(mediaItem.getTitle()) ? mediaItem.getTitle() : mediaSetDetails.getTitle());
        track.setParentSubtitle(!TextUtils.isEmpty(mediaItem.getSubtitle()) ? mediaItem.getSubtitle() : "");
        // The saved item keeps the page's item in its tag.
        item.tag = mediaItem;
        applyTrackSource(track);
        // Here subSourceSection is passed as is, so the source id may be null, unlike in queueTracksAt.
        track.setSourceId(subSourceSection);
        track.sourcesection = screenSource;
        if (mediaSetDetails != null && mediaItem.getMediaType() == MediaType.ALBUM) {
            try {
                List<Track> tracks = new ArrayList<>();
                track.setArtworkUrl(mediaItem.getArtworkUrl());
                tracks.add(track);
                mediaSetDetails.setMediaType(mediaItem.getMediaType());
                AudioCacheHelper.cacheTracks(getActivity(), tracks, mediaSetDetails);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            AudioCacheHelper.saveOffline(getActivity(), item, track);
        }
        AppUtils.logLongPressEvent(getActivity(), AnalyticsKeys.LongPressSource.LongPressMenuSong.toString(), item);
    }

    /**
     * Recomputes the offline state of the header and sticky bars. The tag on playOfflineButton
     * encodes what a tap does: true means already saved, false means save now, and null means
     * saving is in progress, in which case a tap does nothing. Any exception is logged and leaves
     * the views as they were.
     */
    public void refreshOfflineState() {
        try {
            LinearLayout topPlayOfflinePanel = (LinearLayout) contentView.findViewById(R.id.rl_media_details_save_offline_top);
            LinearLayout playOfflineButton = ((LinearLayout) headerView.findViewById(R.id.rl_media_details_save_offline));
            CacheStatus.CacheState cacheState = null;
            // Starts as "save now" and is changed below when the item is saved or saving.
            playOfflineButton.setTag(false);
            LanguageTextView playOfflineText = (LanguageTextView) playOfflineButton.findViewById(R.id.media_details_text_cache_state);

            CustomCacheStateProgressBar topCacheStateProgressBar = (CustomCacheStateProgressBar) topContainer.findViewById(R.id.media_details_progress_cache_state_top);
            topCacheStateProgressBar.setNotCachedStateVisibility(true);
            CustomCacheStateProgressBar cacheStateProgressBar = (CustomCacheStateProgressBar) playOfflineButton.findViewById(R.id.media_details_progress_cache_state);
            cacheStateProgressBar.setNotCachedStateVisibility(true);

            if (mediaItem.getMediaType() == MediaType.TRACK) {
                // Track pages need trackDetails for the id.
                cacheState = AudioCacheManager.getTrackCacheState(appContext, trackDetails.getId() + "");
                if (cacheState == CacheStatus.CacheState.CACHED) {
                    playOfflineButton.setTag(true);
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_play_offline_capital));
                } else if (cacheState == CacheStatus.CacheState.CACHING || cacheState == CacheStatus.CacheState.QUEUED) {
                    playOfflineButton.setTag(null);
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_saving_capital));
                }
                cacheStateProgressBar.setCacheState(cacheState);
                cacheStateProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(appContext, trackDetails.getId() + ""));

                topCacheStateProgressBar.setCacheState(cacheState);
                topCacheStateProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(appContext, trackDetails.getId() + ""));
            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                // An album counts as saved only when its cached track count reaches its track
                // count; for example 8 of 12 gives PARTIAL.
                cacheState = AudioCacheManager.getAlbumCacheState(appContext, mediaItem.getId() + "");
                if (cacheState == CacheStatus.CacheState.CACHED) {
                    int cacheCount = AudioCacheManager.getCachedAlbumCount(appContext, mediaItem.getId() + "");
                    if (cacheCount >= mediaItem.getTrackCount()) {
                        playOfflineButton.setTag(true);
                    } else {
                        cacheState = CacheStatus.CacheState.PARTIAL;
                        playOfflineButton.setTag(false);
                    }
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_play_offline_capital));
                } else if (cacheState == CacheStatus.CacheState.CACHING || cacheState == CacheStatus.CacheState.QUEUED) {
                    playOfflineButton.setTag(null);
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_saving_capital));
                }

                cacheStateProgressBar.setCacheCountVisibility(true);
                topCacheStateProgressBar.setCacheCountVisibility(true);

                // The count then overrides the state: any cached track shows "play offline", and
                // only the full count shows CACHED.
                int cacheCount = AudioCacheManager.getCachedAlbumCount(appContext, mediaItem.getId() + "");

                if (cacheCount > 0) {
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_play_offline_capital));
                    if (cacheCount >= mediaItem.getTrackCount()) {
                        playOfflineButton.setTag(true);
                        cacheStateProgressBar.setCacheState(CacheStatus.CacheState.CACHED);
                        topCacheStateProgressBar.setCacheState(CacheStatus.CacheState.CACHED);
                    } else {
                        cacheState = CacheStatus.CacheState.PARTIAL;
                        playOfflineButton.setTag(false);
                        cacheStateProgressBar.setCacheState(cacheState);
                        topCacheStateProgressBar.setCacheState(cacheState);
                    }
                } else {
                    cacheStateProgressBar.setCacheState(cacheState);
                    topCacheStateProgressBar.setCacheState(cacheState);
                }
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                if (isEditable)
                    cacheState = AudioCacheManager.getUserPlaylistCacheState(appContext, mediaItem.getId() + "");
                else
                    cacheState = AudioCacheManager.getPlaylistCacheState(appContext, mediaItem.getId() + "");
            // Editable playlists show the progress bars only when they hold tracks.
            if(isEditable) {
                if(playlist.getTracks()!=null && playlist.getTracks().size()!=0) {
                    topCacheStateProgressBar.setVisibility(View.VISIBLE);
                    cacheStateProgressBar.setVisibility(View.VISIBLE);
                }else {
                    topCacheStateProgressBar.setVisibility(View.GONE);
                    cacheStateProgressBar.setVisibility(View.GONE);
                }
            }else{
                // A non-editable playlist with zero tracks hides the progress bars and returns
                // before any click listener is set.
                if(mediaSetDetails.getTrackCount() == 0) {
                    topCacheStateProgressBar.setVisibility(View.GONE);
                    cacheStateProgressBar.setVisibility(View.GONE);
                    return;
                }else{
                    topCacheStateProgressBar.setVisibility(View.VISIBLE);
                    cacheStateProgressBar.setVisibility(View.VISIBLE);
                }
            }
                if (cacheState == CacheStatus.CacheState.CACHED) {
                    int cacheCount = AudioCacheManager.getCachedPlaylistCount(appContext, mediaItem.getId() + "");
                    // Fewer cached tracks than the playlist holds means a partial save.
                    if (cacheCount >= mediaItem.getTrackCount()) {
                        playOfflineButton.setTag(true);
                    } else {
                        if(isEditable){
                            // A user playlist counts as cached when none of its tracks is still uncached.
                            boolean isAllCached = true;
                            // A user playlist counts as cached when no row's track is still
                            // NOT_CACHED; an empty row list counts as cached.
                            if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
                                for (MediaItemDetail trackDetail : mediaItemDetails) {
                                    if (trackDetail.track != null) {
                                        if (DownloadStateManager.getDownloadState(trackDetail.track.getId()+"") == CacheStatus.CacheState.NOT_CACHED) {
                                            isAllCached = false;
                                            break;
                                        }
                                    }
                                }
                            }
                           if(isAllCached){
                               cacheState = CacheStatus.CacheState.CACHED;
                               playOfflineButton.setTag(true);
                           }else{
                               cacheState = CacheStatus.CacheState.PARTIAL;
                               playOfflineButton.setTag(false);
                           }
                        }else {
                            cacheState = CacheStatus.CacheState.PARTIAL;
                            playOfflineButton.setTag(false);
                        }
                    }
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_play_offline_capital));
                } else if (cacheState == CacheStatus.CacheState.CACHING || cacheState == CacheStatus.CacheState.QUEUED) {
                    // For user playlists a state of CACHING or QUEUED is resolved to CACHED or
                    // PARTIAL by the same row check.
                    if(isEditable){
                        boolean isAllCached = true;
                        if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
                            for (MediaItemDetail trackDetail : mediaItemDetails) {
                                if (trackDetail.track != null) {
                                    if (DownloadStateManager.getDownloadState(trackDetail.track.getId()+"") == CacheStatus.CacheState.NOT_CACHED) {
                                        isAllCached = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if(isAllCached){
                            cacheState = CacheStatus.CacheState.CACHED;
                            playOfflineButton.setTag(true);
                        }else{
                            cacheState = CacheStatus.CacheState.PARTIAL;
                            playOfflineButton.setTag(false);
                        }

                    }else {
                        playOfflineButton.setTag(null);
                        AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_saving_capital));
                    }
                }

                cacheStateProgressBar.setCacheCountVisibility(true);
                topCacheStateProgressBar.setCacheCountVisibility(true);

                cacheStateProgressBar.setCacheState(cacheState);
                topCacheStateProgressBar.setCacheState(cacheState);

                // A non-editable playlist that is not fully cached starts a background check,
                // except when this refresh itself came from such a check.
                if(!isEditable) {
                    if (cacheState != CacheStatus.CacheState.CACHED && !isFavoriteChanged) {
                        cacheTracksInBackground();
                    }
                }
            }

            // The sticky panel copies the tag and forwards taps to the header button, so both act
            // the same.
            topPlayOfflinePanel.setTag(playOfflineButton.getTag());
            topPlayOfflinePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playOfflineButton.performClick();
                }
            });
            playOfflineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saving offline may be unavailable, and then a message is shown instead.
                    if(!AppUtils.canSaveOffline()){
                        AppUtils.showSaveOfflineUnavailable(getActivity());
                        return;
                    }
                    try {
                        if (view.getTag() != null) {

                            // Already saved: albums and playlists only show a message, tracks play
                            // offline.
                            if ((boolean) view.getTag()) {
                                if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    if (!getActivity().isFinishing()) {
                                        CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(getActivity());
                                        if(mediaItem.getMediaType() == MediaType.ALBUM)
                                            mCustomAlertDialog.setMessage(R.string.already_offline_message_album);
                                        else
                                            mCustomAlertDialog.setMessage(R.string.already_offline_message_playlist);
                                        mCustomAlertDialog.setNegativeButton(R.string.ok, null);
                                        mCustomAlertDialog.show();
                                    }
                                } else {
                                    AudioCacheHelper.playOffline(getActivity(), mediaItem.getId(), MediaContentType.MUSIC);
                                }
                            } else {
                                // Editable playlists fetch all their tracks and then save them;
                                // other items are saved through handleItemClick.
                                if(isEditable)
                                    loadPlaylistTracks();
                                else
                                    handleItemClick(view, mediaItem, mediaSetDetails, trackDetails, false);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // Opened with code "49": start saving offline right away.
            if(contentLabel!= null && "49".equals(contentLabel) && cacheState!=null && cacheState!= CacheStatus.CacheState.CACHED){
                contentLabel = null;
                playOfflineButton.performClick();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does nothing without playlist. The track is remembered in currentTrack so the delete
     * response can be matched to it.
     */
    public void deleteTrack(Track track) {
        if (playlist != null ) {
            currentTrack = track;
            // Sends the playlist's id and name with the track id; the DELETE reply in onSuccess
            // removes the row.
            dataManager.sendPlaylistRequest(this, playlist.getId(), playlist.getName(), String.valueOf(track.getId()), RequestMethod.DELETE);
        }

    }

    /**
     * Does nothing unless the playlist is editable. trackList is rebuilt from getTracks() on
     * every call.
     */
    public void loadPlaylistTracks() {
        if(isEditable) {
            ArrayList<Track> tracks = getTracks();
            int trackCount = 0;
            trackList = new ArrayList<>();
            if (tracks != null) {
                trackCount = tracks.size();
                // loadedTrackCount only changes when getTracks() returns a list. On null it
                // keeps its previous value.
                loadedTrackCount = trackCount;
                trackList.addAll(tracks);
            }
            // When fewer tracks are shown than the playlist holds, the rest is fetched from
            // trackCount + 1 with action 3, and trackListListener saves everything once complete;
            // otherwise saving starts at once.
            if (trackCount < maxTrackCount) {
                Playlist playlist = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
                playlist.setTracks(this.playlist.getTracks());
                // The response goes to trackListListener, not to this fragment.
                dataManager.getPlaylistItems(trackListListener, playlist, 3, (trackCount + 1), 10);
            } else {
                cacheOfflineTracks(playlist);
            }
        }
    }

    public String getSectionTitle() {
        return  headerTitle;
    }

    public View getContentView() {
        return contentView;
    }

    public void cancelPendingHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Opens related videos for albums and playlists, or requests track details for a track, and
     * then logs the Videos action.
     */
    public void reportDetailsViewed() {

        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {

            showRelatedVideos(mediaSetDetails);

        } else if (mediaItem.getMediaType() == MediaType.TRACK  && null != trackDetails && String.valueOf(trackDetails.getAlbumId()) != null) {

            dataManager.getTrackDetails(trackDetails, mediaItem, this);
        }

        Map<String, String> dataEvent = new HashMap<String, String>();
        dataEvent.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
        dataEvent.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsAction3.Videos.toString());
        AnalyticsTracker.logEventData(eventName, dataEvent);

    }

    /**
     * Opens album details for mediaItem through the host fragment or MediaDetailsActivity. Without
     * contentPanel, the detail container is moved down by the action bar height.
     */
    public void attachToHost() {
        try {
            if(listener!=null)
                listener.showAlbumDetails(mediaItem,detailListener);
            else
                ((MediaDetailsActivity) getActivity()).showAlbumDetails(mediaItem, detailListener);

            if(contentPanel == null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((FrameLayout) getActivity().findViewById(R.id.main_fragmant_container_media_detail)).getLayoutParams();
                params.setMargins(0, ((MainActivity) getActivity()).getActionBarHeight(), 0, 0);
            }
        }catch(Exception e){
            Logger.logInfo(getClass().getName()+":187",e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Reads the arguments, sets the analytics names, registers the playback listener, the
     * play-state receiver and the layout listener. It needs a MainActivity host and an arguments
     * bundle containing argument_mediaitem.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreate Start---------------------");

        appContext = this.getActivity().getApplicationContext();
        dataManager = DataManager.getInstance(appContext);
        // The toolbar shadow view is looked up in the activity.
        footerContainer = ((MainActivity)getActivity()).findViewById(R.id.toolbar_shadow);

        // listener must already be set by setListener for the child fragment manager to be chosen.
        if(listener!=null)
            fragmentManager = getChildFragmentManager();
        else
            fragmentManager = getActivity().getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        broadcastHandler = new BroadcastHandler(this);

        Bundle args = getArguments();
        // The optional code and extra arguments are kept for refreshOfflineState and for the queue
        // refresh after an add.
        if (args.containsKey("code")) {
            contentLabel = args.getString("code");
        }
        if(args.containsKey("extra")){
            cacheKey = args.getString("extra");
        }
        mediaItem = (MediaItem) args.getSerializable("argument_mediaitem");
        itemId = mediaItem.getContentId();
        sourceSection = args.getString("flurry_source_section");

        subSourceSection = "";
        if (args.containsKey("flurry_sub_source_section")) {
            subSourceSection = args.getString("flurry_sub_source_section");
        }

        isEditable = args.getBoolean("isfrom_user_playlist",false);
        // A playlist whose type marks it user-created is editable even without the argument.
        if(!isEditable &&  mediaItem.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST.intValue()){
            isEditable = true;
        }
        eventName = "No Event Name";

        if (mediaItem.getMediaType() == MediaType.ALBUM) {

            sectionName = sourceSection;
            source = AnalyticsKeys.SourceType.TapOnPlayAlbumPlaylistDetail.toString();
            eventName = sourceSection;

        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {

            sectionName = sourceSection;
            source = AnalyticsKeys.SourceType.TapOnPlayAlbumPlaylistDetail.toString();
            eventName = sourceSection;

        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
            sectionName = sourceSection;
            source = AnalyticsKeys.SourceType.TapOnPlaySongDetail.toString();
            eventName = sourceSection;
        }
        Map<String, String> dataEvent = new HashMap<String, String>();
        dataEvent.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);

        // Albums without a title fall back to the album name.
        String title = mediaItem.getTitle();
        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            title = mediaItem.getTitle();
            if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(mediaItem.getAlbumName()))
                title =  mediaItem.getAlbumName();
        }
        dataEvent.put(AnalyticsKeys.AnalyticsKey2.Title.toString(), title);
        AnalyticsTracker.logEventData(eventName, dataEvent);
        AnalyticsTracker.logFragmentScreen(this.getActivity(), MediaDetailsFragment.class.getName());

        // Registered so that onTrackChanged redraws the rows; onDestroy removes it.
        if(PlayerService.instance!=null)
            PlayerService.instance.addPlaybackListener(this);

        try {
            if (playStateReceiver == null) {
                playStateReceiver = new PlayStateReceiver();
                IntentFilter playStateFilter = new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED);
                // From API 33 the receiver is registered with the RECEIVER_NOT_EXPORTED flag.
                if (Build.VERSION.SDK_INT >= 33) {
                    this.getActivity().registerReceiver(playStateReceiver, playStateFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.getActivity().registerReceiver(playStateReceiver, playStateFilter);
                }
            }
        }
        catch (Exception e){}
        catch (Error error){
            // An Error here is treated as low memory and handed to AppUtils.
            AppUtils.handleOutOfMemory();
        }

        blurredBackground = AppUtils.getBlurredBackground(getActivity());
        ((MainActivity)getActivity()).getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Inflates the layouts for music items and sets up the list with a header-only adapter, the
     * header colours, both cache progress bars, scroll tracking, the receivers and screen
     * tracking, then starts loading. startLoadingContent runs last because it needs all of these
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView Start---------------------");
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            // Music items get the details layout with the header and footer inflated separately.
            contentView = inflater.inflate(R.layout.fragment_media_details_new, container, false);
            headerView = inflater.inflate(R.layout.detail_header_new, detailsRecyclerView, false);
            bottomPaddingView = inflater.inflate(R.layout.music_detail_footer,detailsRecyclerView,false);

            ((ImageView) contentView.findViewById(R.id.ivBackBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            initHeaderViews();
        }

        View iv_item_main_actionbar_share = contentView.findViewById(R.id.iv_item_main_actionbar_share);

        // Editable playlists hide the share icon.
        if (isEditable == true) {
            iv_item_main_actionbar_share.setVisibility(View.GONE);
        } else {
            iv_item_main_actionbar_share.setVisibility(View.VISIBLE);
        }

        // Reset so that the first bind loads header artwork.
        isLoading = false;
        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 0---------------------");
        // The header starts with white title and icons.
        updateTitleTextColor(0);

        containerLayout = (LinearLayout) contentView.findViewById(R.id.progressBarLayout);
        containerLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setToolbarOverlay(true);
        detailsRecyclerView= (RecyclerView) contentView.findViewById(R.id.text_view_media_details_list);
        detailsRecyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        if (isEditable == true) {
            headerView.findViewById(R.id.llfavcount).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.llfavcount).setVisibility(View.GONE);
        }

        topContainer = (ViewGroup)contentView.findViewById(R.id.ll_TabsTop);
        bottomContainer =(ViewGroup)contentView.findViewById(R.id.rl_TabsTop);
        // The sticky bar stays hidden until the list scrolls past the tab strip.
        bottomContainer.setVisibility(View.GONE);


        // A header-only adapter, so that the header shows before details arrive.
        adapter = new MediaDetailsAdapter(null);
        adapter.setHasFooter(true);
        detailsRecyclerView.setAdapter(adapter);

        detailsRecyclerView.setVisibility(View.VISIBLE);
        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 1---------------------");

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 2---------------------");

        // sets the header background to the theme's primary colour.
        placeholderDrawable = new ColorDrawable(AppUtils.getThemeColor(getActivity(), R.attr.colorPrimary_attr, R.color.myPrimaryColor));
        // force makes the header fully opaque at first.
        setHeaderBackground(placeholderDrawable, true);


        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 3---------------------");

        // Both cache progress bars start in the NOT_CACHED state with the grey default image,
        // before refreshOfflineState sets the real state.
        CustomCacheStateProgressBar topCustomCacheStateProgressBar = (CustomCacheStateProgressBar) headerView.findViewById(R.id.media_details_progress_cache_state);
        topCustomCacheStateProgressBar.setBlackIconOnly(true);
        topCustomCacheStateProgressBar.setData(mediaItem.getId(),-1,-1,false,mediaItem.getMediaType());
        topCustomCacheStateProgressBar.setNotCachedStateVisibility(true);
        topCustomCacheStateProgressBar.setisDefualtImageGray(true);
        topCustomCacheStateProgressBar.setCacheState(CacheStatus.CacheState.NOT_CACHED);

        CustomCacheStateProgressBar topCustomCacheStateProgressBaR = (CustomCacheStateProgressBar) topContainer.findViewById(R.id.media_details_progress_cache_state_top);
        topCustomCacheStateProgressBaR.setBlackIconOnly(true);
        topCustomCacheStateProgressBaR.setData(mediaItem.getId(),-1,-1,false,mediaItem.getMediaType());
        topCustomCacheStateProgressBaR.setNotCachedStateVisibility(true);
        topCustomCacheStateProgressBaR.setisDefualtImageGray(true);
        topCustomCacheStateProgressBaR.setCacheState(CacheStatus.CacheState.NOT_CACHED);

        // tracks the scroll offset for the toolbar and reports how far the user scrolled the list.
        detailsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Keeps its own scroll offset, separate from the fragment's field.
            private int lastPosition;
            private int scrollOffset;
            boolean wasDragging = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // On idle the header colours are set again from the final offset.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateToolbarAlpha(scrollOffset);
                }
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println(ScreenTracker.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_IDLE ::::" + wasDragging);


                        // Only scrolls that began with a drag are reported: for playlists and
                        // albums, the 1-based index of the last visible row is logged when it
                        // changed and is past 0.
                        if (wasDragging && mediaItem != null) {
                            int firstVisiblePosition = RecyclerScrollListener.lastVisibleIndex(recyclerView.getLayoutManager());
                            if (lastPosition != firstVisiblePosition && firstVisiblePosition > 0) {
                                String section = null;
                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    section = "playlist_detail";
                                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    section = "album_detail";
                                }
                                if (!TextUtils.isEmpty(section)) {
                                    CommonAnalytics.trackPageScrolled(section, firstVisiblePosition + 1);
                                    lastPosition = firstVisiblePosition;
                                }
                            }
                        }
                        wasDragging = false;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        wasDragging = true;
                        System.out.println(ScreenTracker.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_DRAGGING ::::" + wasDragging);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println(ScreenTracker.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_SETTLING ::::" + wasDragging);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The offset is the sum of dy values. A negative total is reset to 0 on the next
                // event, and that event's dy is dropped; for example +300 then -400 gives -100,
                // and the next event sets 0.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                } else {
                    scrollOffset +=dy;
                }



                updateToolbarAlpha(scrollOffset);
            }
        });

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 4---------------------");
        try {
            // The null check keeps a recreated view from registering a second receiver.
            if (clearQueueReceiver == null) {
                clearQueueReceiver = new ClearQueueReceiver();
                IntentFilter clearQueueFilter = new IntentFilter("TrackRemoved");
                if (Build.VERSION.SDK_INT >= 33) {
                    this.getActivity().registerReceiver(clearQueueReceiver, clearQueueFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.getActivity().registerReceiver(clearQueueReceiver, clearQueueFilter);
                }
            }
        } catch (Exception ex) {

        } catch (Error error) {
            AppUtils.handleOutOfMemory();
        }

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView 5---------------------");

        // Must run after topContainer and contentView exist, since it sizes views in both.
        setupHeaderLayout();

        // shows three placeholder rows for albums and playlists.
        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
            // The three placeholder items are handed to onItemsLoaded.
            List<MediaItem> items = new ArrayList<>();
            MediaItem defaultItem = new MediaItem(0, "predisplay", "", "", "", "",
                    mediaItem.getMediaType() == MediaType.ALBUM ? MediaType.ALBUM.name().toLowerCase() : MediaType.PLAYLIST.name().toLowerCase(), 0, 0, "");

            items.add(defaultItem);
            items.add(defaultItem);
            items.add(defaultItem);
            onItemsLoaded(items);
        }

        // HomeActivity's swipe values are copied for this page.
        if (getActivity() != null && getActivity() instanceof HomeActivity && HomeActivity.instance != null) {
            position = (int) HomeActivity.instance.swipeStartX;
            albumPosition = (int) HomeActivity.instance.dragOffset;
        }

        ((MainActivity) getActivity()).setActionBarListener(new MainActivity.ActionBarListener() {
            @Override
            public void onActionBarUpdated() {
                updateMediaRouteButtonColor();
            }
        });

        trackScreenView();

        // Non-editable playlists start listening for cache broadcasts.
        registerCacheReceiver();

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreateView Finish---------------------");

        startLoadingContent();

        return contentView;
    }

    /**
     * Destroys the header ad, removes the playback listener, unregisters the receivers, frees
     * drawables and clears references. Posted runnables that run afterwards meet null fields and
     * rely on their own exception handling.
     */
    @Override
    public void onDestroy() {

        if (headerView != null) {
            AdManager.destroyAd(MediaDetailsFragment.class, (RelativeLayout) headerView.findViewById(R.id.rl_ad_banner));
        }

        super.onDestroy();

        // removes the callback previously set by this fragment.
        if (PlayerService.instance != null) {
            // Removes the callback added in onCreate.
            PlayerService.instance.removePlaybackListener(this);
        }

        // unregisters the receiver previously attached to this activity.
        try {
            if (playStateReceiver != null) {
                // Unregistering fails if the receiver was never registered, and the exception is
                // printed.
                getActivity().unregisterReceiver(playStateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (clearQueueReceiver != null) {
                this.getActivity().unregisterReceiver(clearQueueReceiver);
            }
        } catch (Exception ex) {

        }

        if (contentView != null) {
            try {
                String api = Build.VERSION.SDK_INT + "";
                int apiVerison = Integer.parseInt(api);
                // Drawables of the whole view tree are unbound and memory is released.
                AppUtils.unbindDrawables(contentView, apiVerison);
                AppUtils.releaseMemory();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        try {
            // The adapter is detached so that the list no longer refers to it.
            detailsRecyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // All references are cleared so that the destroyed page does not keep views or data
        // reachable.
        contentView = null;
        contentPanel = null;
        headerView = null;
        bottomPaddingView = null;
        blurredBackgroundEvent = null;
        appliedBackground = null;
        detailsRecyclerView = null;
        dataManager = null;
        listener = null;
        detailListener = null;
        artworkCallback = null;
        grayFavoriteDrawable = null;
        favoriteDrawable = null;
        titleView = null;
        localBroadcastManager = null;
        favoriteButton = null;
        addToPlaylistButton = null;
        footerContainer = null;
        blurredBackground = null;
        grayFavoriteIcon = null;
        mediaItem = null;
        mediaSetDetails = null;
        favoriteIcon = null;
        fragmentManager = null;
        imageLoader = null;
        appContext = null;
        placeholderDrawable = null;
        adapter = null;
        broadcastHandler = null;
    }

    /**
     * Ends screen tracking, removes the layout and action-bar listeners and the cache receiver,
     * and drops the track lists. The view-dependent teardown happens here because onDestroy comes
     * later.
     */
    @Override
    public void onDestroyView() {
        ScreenTracker.endScreen();
        ScreenTracker.clear();
        ((MainActivity)getActivity()).getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        ((MainActivity) getActivity()).setActionBarListener((MainActivity.ActionBarListener) null);
        unregisterCacheReceiver();
        trackList = null;
        playlist = null;
        super.onDestroyView();
    }

    /**
     * Handles failures by request id. A details failure hides loading, shows no content and clears
     * the footer. Favourite failures enable the buttons again, a status failure shows not
     * favourite, and playlist failures react to the message text. refreshAfterFailure runs in
     * every case.
     */
    @Override
    public void onFailure(final int requestId, ApiClient.ErrorType errorType, String responseMessage) {
        String message = "";
        try {

            if (requestId == 200015) {
                Logger.logWarning("MediaDetailsFragment", "Failed loading media details");
                // The bar post is removed so that it does not appear after the failure.
                handler.removeCallbacks(pendingRunnable);
                headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                ((MainActivity) getActivity()).handleRequestFailure(new MainActivity.ActivityCallback() {
                });
                showNoContent();
                if(bottomPaddingView!=null){
                    ((LinearLayout) bottomPaddingView).removeAllViews();
                }
            } else if (requestId == 200041) {
                Logger.logWarning("MediaDetailsFragment", "Failed loading video streaming");
                ((MainActivity) getActivity()).handleRequestFailure(new MainActivity.ActivityCallback() {
                });
            } else if (requestId == 200042) {
                Logger.logWarning("MediaDetailsFragment", "Failed loading video related");
            } else if (requestId == 200201) {
                // Re-enabled so that the user can tap again after a failed add or remove.
                favoriteButton.setEnabled(true);
                addToPlaylistButton.setEnabled(true);
                Logger.logWarning("MediaDetailsFragment", "Failed add to favorite");
            } else if (requestId == 200202) {
                favoriteButton.setEnabled(true);
                addToPlaylistButton.setEnabled(true);
                Logger.logWarning("MediaDetailsFragment", "Failed remove from favorite");
            } else if (requestId == 200067) {
                ((LinearLayout) bottomPaddingView).removeAllViews();
            } else if(requestId == 200423) {
                // A failed status check shows the item as not favourite.
                setFavouriteState(0);
            } else if (requestId == 200400) {
                Logger.logWarning("MediaDetailsFragment", "Failed loading media details");
                // Cleared so that loadNextPage can request again.
                isLoadingNextPage = false;
                handler.removeCallbacks(pendingRunnable);
                headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                hidePromoLayout();

                // Failures are told apart by the exact server message: a failed rename restores
                // the old name, and a failed delete names the track in a toast.
                if (responseMessage.equalsIgnoreCase("Problem while updating to playlist.")) {
                    updateHeader(playlist.getName(), "");
                    updateTitleTextColor(currentIndex);
                } else if (responseMessage.equalsIgnoreCase("Unable to delete playlist.")) {
                    message = getResources().getString(R.string.playlist_item_error_removing, currentTrack.getTitle());
                    Toast toast = AppUtils.makeToast(getActivity(), message, Toast.LENGTH_LONG);
                    toast.show();
                    currentTrack = null;
                } else {
                    showNoContent();
                }

                ((MainActivity) getActivity()).handleRequestFailure(new MainActivity.ActivityCallback() {
                });
            }
        }  catch (Exception e) {
            Logger.logException(e);
        }

        refreshAfterFailure();
    }

    /**
     * After any failed request the loading dialog and the loading bar go away, as after a reply.
     */
    private void refreshAfterFailure() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideLoadingDialog();
        }
        hideLoadingBar();
    }

    /**
     * Stops the subtitle cycle and pauses the header ad.
     */
    @Override
    public void onPause() {
        super.onPause();

        cancelPendingHide();

        if (headerView != null) {
            AdManager.pauseAd(MediaDetailsFragment.class, (RelativeLayout) headerView.findViewById(R.id.rl_ad_banner));
        }
    }

    /**
     * Resumes the header ad and restarts the 3-second subtitle cycle stopped in onPause.
     */
    @Override
    public void onResume() {
        Logger.logInfo("onResume:*", "count**");
        super.onResume();
        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment Resume Start---------------------");
        if (headerView != null) {
            AdManager.resumeAd(MediaDetailsFragment.class, (RelativeLayout) headerView.findViewById(R.id.rl_ad_banner));
        }

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment Resume Finish---------------------");

        scheduleStatsUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start, as onStop unregisters it, so favorite-state broadcasts reach
        // broadcastHandler while this screen is active.
        IntentFilter intentFilter = new IntentFilter("action_media_item__favorite_state_changed");
        localBroadcastManager.registerReceiver(broadcastHandler, intentFilter);
    }

    /**
     * Called as each request begins. It records the start time and posts the loading bar for
     * details and playlist requests, so fast replies never show it.
     */
    @Override
    public void onStart(int requestId) {
        elapsedTime = System.currentTimeMillis();
        if (requestId == 200015) {
            // After the first details request, later loads rebind instead of asking again.
            isLocalMode = true;
            handler.postDelayed(pendingRunnable, 2000);
        } else if (requestId == 200041) {
            ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.application_dialog_loading_content), "");
            ((MainActivity)getActivity()).showBackButton(true);
            isLocalMode = true;
        } else if (requestId == 200042) {
            ((MainActivity)getActivity()).setToolbarTitle(getString(R.string.application_dialog_loading_content), "");
            ((MainActivity)getActivity()).showBackButton(true);
        } else if (requestId == 200400) {
            isLocalMode = true;
            // The 1000 ms post is skipped while isLoadingNextPage is set; onFailure clears it for this
            // request, so a later start posts again.
            if (!isLoadingNextPage)
                handler.postDelayed(pendingRunnable, 1000);
        }
    }

    /**
     * Unregisters the favourite receiver registered in onStart and stops the analytics session.
     */
    @Override
    public void onStop() {
        // unregisters the broadcast Handler from the LocalBroadcastManager.
        localBroadcastManager.unregisterReceiver(broadcastHandler);

        super.onStop();
        AnalyticsTracker.stopSession(getActivity());
    }

    /**
     * Dispatches replies by key: 200015 binds set or track details; 200400 handles playlist pages,
     * deletes and renames; 200041 binds a video; 200042 opens related videos; the add and remove
     * favourite replies broadcast the new state; 200067 appends similar items; 200423 applies the
     * favourite status. The loading dialog and bar are hidden at the end whatever happened.
     */
    @Override
    public void onSuccess(int key, Map<String, Object> data)

    {
        try {
            Logger.logInfo("onSuccess", "onSuccess 1 :::::::::::: " + trackSource);
            if (key == 200015) {
                handler.removeCallbacks(pendingRunnable);
                // This local mediaItem comes from the reply; this.mediaItem is the page's own
                // item.
                MediaItem mediaItem = (MediaItem) data.get("response_key_media_item");
                // For pages opened from a similar tab, the seconds since the request started are
                // logged once and the start time is reset.
                if (trackSource != null && (trackSource.equals(AnalyticsKeys.ScreenSource.similaralbum.toString()) || trackSource.equals(AnalyticsKeys.ScreenSource.similarplaylist.toString()))) {
                    String pageName = "";
                    String actionType = AnalyticsKeys.AnalyticsAction.open.toString();
                    String label = "";
                    long timeSpent = System.currentTimeMillis() - elapsedTime;
                    long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSpent);
                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        pageName = "Similar tab Album details page";
                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        pageName = "Similar tab Playlist details page";
                    }
                    AnalyticsTracker.logEventWithValue(pageName, actionType, label, timeInSeconds);
                    elapsedTime = 0;
                }
                // A non-empty trackSource replaces the page's source section.
                if (!TextUtils.isEmpty(trackSource)) {
                    this.sourceSection = trackSource;
                }
                if (mediaItem != null) {
                    if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        try {
                            this.mediaSetDetails = (MediaSetDetails) data.get("response_key_media_details");
                            if (this.mediaSetDetails != null) {
                                // An empty page title is filled from the set title, as album name
                                // for albums and as title otherwise.
                                if (TextUtils.isEmpty(this.mediaItem.getTitle())) {
                                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                        this.mediaItem.setAlbumName(this.mediaSetDetails.getTitle());
                                    } else {
                                        this.mediaItem.setTitle(this.mediaSetDetails.getTitle());
                                    }
                                }
                                // Images are copied from the set only when the item has none.
                                if ((this.mediaItem.getImages() == null || this.mediaItem.getImages().size() == 0) && this.mediaSetDetails.getImages() != null && this.mediaSetDetails.getImages().size() > 0) {
                                    this.mediaItem.setImages(this.mediaSetDetails.getImages());
                                }

                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    this.mediaItem.setPlaylistItems(mediaSetDetails.getPlaylistItems());
                                }

                                // The set gets the item's type when the reply left it unset.
                                if (this.mediaSetDetails.getMediaType() == null) {
                                    this.mediaSetDetails.setMediaType(mediaItem.getMediaType());
                                }

                                bindDetails(this.mediaSetDetails);
                                String headerTitle;
                                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    headerTitle = mediaItem.getAlbumName();
                                    if (TextUtils.isEmpty(headerTitle)) {
                                        headerTitle = mediaItem.getTitle();
                                    }
                                    if (TextUtils.isEmpty(headerTitle)) {
                                        headerTitle = this.mediaSetDetails.getTitle();
                                    }
                                } else {
                                    headerTitle = mediaItem.getTitle();
                                }
                                if (TextUtils.isEmpty(headerTitle)) {
                                    headerTitle = this.mediaSetDetails.getTitle();
                                }
                                // Page-load time from startLoadingContent to this bind is logged
                                // with the resolved title.
                                long timeSpent = System.currentTimeMillis() - loadStartTime;
                                AnalyticsTracker.logDetailPageTime(getActivity(), sourceName, timeSpent, headerTitle);
                                if (this.listener != null) {
                                    this.headerTitle = headerTitle;
                                }
                                Logger.logInfo("onSuccess", "onSuccess 2");
                                //Invoke player for adding item to Queue

                                try {
                                    // A pending add-to-queue plays the set once the player is
                                    // ready.
                                    if (getDetailsArguments().getBoolean("add_to_queue", false)) {
                                        playMediaSet(mediaSetDetails);
                                    }

                                    //This is needed here for video in audio content
                                    String subTitle = "";
                                    if (getDetailsArguments().getString("video_in_audio_content_id") != null) {
                                        // Video-in-audio pages use "year | language | count
                                        // songs"; playlists drop the year.
                                        subTitle = mediaSetDetails.getReleaseYear() + " | " + mediaSetDetails.getLanguage() + " | "+ mediaSetDetails.getTrackCount() +" songs";
                                        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                            subTitle = mediaSetDetails.getLanguage() + " | "+ mediaSetDetails.getTrackCount() +" songs";
                                        }
                                        updateTitleSubtitle(headerTitle, subTitle,currentIndex);
                                    } else {
                                        subTitle = buildSetSubtitle(mediaSetDetails);
                                        updateTitleSubtitle(headerTitle, subTitle,currentIndex);
                                    }
                                    updateTitleTextColor(currentIndex);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            refreshOfflineState();
                        }catch (Exception e){
                            e.printStackTrace();
                            hideLoadingBar();
                        }

                        // Similar items are requested for non-editable sets only.
                        if (!isEditable)
                            dataManager.getSimilarTracks(this.mediaItem, this);
                    } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                        try {
                            this.trackDetails = (MediaTrackDetails) data.get("response_key_media_details");
                            if (TextUtils.isEmpty(this.mediaItem.getTitle())) {
                                this.mediaItem.setTitle(trackDetails.getTitle());
                                this.mediaItem.setImages(this.trackDetails.getImages());
                            }
                            // A missing album id (0) is filled from the track details.
                            if(this.mediaItem.getAlbumId() == 0  && this.trackDetails.getAlbumId() != 0){
                                this.mediaItem.setAlbumId(this.trackDetails.getAlbumId());
                            }
                            if ((this.mediaItem.getImages() == null || this.mediaItem.getImages().size() == 0) && this.trackDetails.getImages() != null && this.trackDetails.getImages().size() > 0) {
                                this.mediaItem.setImages(this.trackDetails.getImages());
                            }
                            AnalyticsTracker.logDetailPageTime(getActivity(), sourceName, System.currentTimeMillis() - loadStartTime, mediaItem.getTitle());

                            populateTrackDetails(this.trackDetails);
                            refreshOfflineState();

                            if (this.listener != null) {
                                this.headerTitle = this.trackDetails.getTitle();
                            }

                            //Invoke player for adding item to Queue
                            if (getDetailsArguments().getBoolean("add_to_queue", false)) {
                                playTrackDetails(this.trackDetails);
                            }
                            if (getDetailsArguments().getString("video_in_audio_content_id") != null) {
                                updateTitleSubtitle(this.trackDetails.getTitle(), "", currentIndex);
                            } else
                                updateTitleSubtitle(this.trackDetails.getTitle(), buildTrackSubtitle(this.trackDetails), currentIndex);

                            updateTitleTextColor(currentIndex);
                            // When this track is playing, the player receives the fresh details.
                            if (null != PlayerService.instance && null != PlayerService.instance.getCurrentTrack() && PlayerService.instance.getCurrentTrack().getId() == this.trackDetails.getId()) {
                                PlayerService.instance.updateTrackDetails(this.trackDetails);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingBar();
                        }
                    }
                    // Runs after either branch so that video-in-audio pages open their videos.
                    playVideoInAudioIfRequested();
                }
                ((MainActivity) getActivity()).hideLoadingDialog();
                hideLoadingBar();
            } else if (key == 200400) {
                handler.removeCallbacks(pendingRunnable);
                RequestMethod method = (RequestMethod) data.get("method");
                if (method == RequestMethod.TRACKLIST) {
                    this.playlist = (Playlist) data.get("response_key_playist");
                    TrackListResponse trackListResponse = (TrackListResponse) data.get("response_key_track_list");
                    // The server's total becomes the paging limit.
                    this.maxTrackCount = trackListResponse.getData().getTotalCount();
                    int action = (Integer) data.get("response_key_action");
                    if (trackListResponse.getCode().intValue() == 200) {
                        try {
                            if (trackListResponse.getData() != null) {
                                ArrayList<Track> tracks = new ArrayList<>();
                                ArrayList<PlaylistTrack> playlistTracks = new ArrayList<>();
                                ArrayList<String> imageUrls = new ArrayList<>();
                                if (trackListResponse.getData().getTracks() != null) {
                                    for (TrackItem trackItem : trackListResponse.getData().getTracks()) {
                                        PlaylistTrack playlistTrack = new PlaylistTrack(trackItem);
                                        tracks.add(new Track(playlistTrack, this.playlist));

                                        // The first six track images become the header grid images
                                        // of a newly built set.
                                        if (imageUrls.size() < 6) {
                                            imageUrls.add(playlistTrack.getImageUrl());
                                        }

                                        playlistTracks.add(playlistTrack);
                                    }
                                    this.playlist.setTracks(playlistTracks);
                                }
                                // Only action 0 replies change the page: the first page builds the
                                // set details and binds them, and later pages append rows.
                                if (action == 0) {
                                    if (this.adapter == null || this.mediaSetDetails == null) {
                                        this.mediaSetDetails = new MediaSetDetails(this.playlist, true);
                                        if (imageUrls.size() > 0) {
                                            Map<String, List<String>> images = new HashMap<>();
                                            images.put("image_500x500", imageUrls);
                                            this.mediaSetDetails.setImages(images);
                                        }
                                        bindDetails(this.mediaSetDetails);
                                        refreshOfflineState();
                                    } else {
                                        this.adapter.addTracks(tracks);
                                        buildSongCountText();
                                    }
                                    // The set keeps the server's total even when only one page is
                                    // held.
                                    this.mediaSetDetails.setTrackCount(this.maxTrackCount);
                                    Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
                                    // The stored playlist details are updated so that a later open
                                    // can bind from cache.
                                    AudioCacheManager.updatePlaylist(getContext(), "" + this.playlist.getId(), null, gson.toJson(this.mediaSetDetails), false);
                                    // Only when all tracks are held and each is cached is the
                                    // playlist itself marked cached.
                                    if (this.maxTrackCount > 0 && !AppUtils.isListEmpty(this.playlist.getTracks()) && this.maxTrackCount == this.playlist.getTracks().size()) {
                                        boolean isPlayListFullofCacheSongs = true;
                                        Iterator<PlaylistTrack> it = this.playlist.getTracks().iterator();
                                        while (true) {
                                            if (it.hasNext()) {
                                                if (AudioCacheManager.getTrackCacheState(getContext(), String.valueOf(it.next().getId())) != CacheStatus.CacheState.CACHED) {
                                                    isPlayListFullofCacheSongs = false;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (isPlayListFullofCacheSongs) {
                                            AudioCacheManager.updateCacheState(getContext(), "" + this.playlist.getId(), CacheStatus.CacheState.CACHED, null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                            this.isLoadingNextPage = false;
                            hidePromoLayout();
                        }
                    }
                    // Cleared after every TRACKLIST reply, including non-200 codes, so paging can
                    // continue.
                    this.isLoadingNextPage = false;
                    hidePromoLayout();
                } else if (method == RequestMethod.DELETE) {
                    this.headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                    PlaylistResponse playlistResponse = (PlaylistResponse) data.get("response_key_playist");
                    // 200 and 404 are both treated as deleted, so a track already gone on the
                    // server is also removed here.
                    if (playlistResponse != null && (playlistResponse.getCode().intValue() == 200 || playlistResponse.getCode().intValue() == 404)) {
                        try {
                            if (this.currentTrack != null) {
                                AppboyTracker.logEvent(getActivity(), AppboyTracker.RemovedFromPlaylist, this.currentTrack.getTitle());
                                int i = 0;
                                // Removes only the first row whose track id matches currentTrack,
                                // and the playlist track with the same id.
                                while (i < this.mediaItemDetails.size()) {
                                    Track track = this.mediaItemDetails.get(i).getTrack();
                                    if (track == null || track.getId() != this.currentTrack.getId()) {
                                        i++;
                                    } else {
                                        this.mediaItemDetails.remove(i);
                                        this.adapter.notifyDataSetChanged();
                                        Iterator<PlaylistTrack> playlistTracks = this.playlist.getTracks().iterator();
                                        while (playlistTracks.hasNext()) {
                                            if (playlistTracks.next().getId() == this.currentTrack.getId()) {
                                                playlistTracks.remove();
                                                break;
                                            }
                                        }
                                        this.playlist.setTrackCount(this.playlist.getTracks().size());

                                        if (this.playlist.getTracks().size() == 0) {
                                            showNoContent();
                                        }

                                        // The set details are rebuilt from the playlist so that
                                        // counts and tracks match after the removal.
                                        this.mediaSetDetails = new MediaSetDetails(this.playlist, true);
                                        this.currentTrack = null;
                                        buildSongCountText();
                                        // Tells other screens that this playlist changed.
                                        localBroadcastManager.sendBroadcast(new Intent("action_playlist_item_create_state_changed"));
                                        break;
                                    }
                                }
                                Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
                                AudioCacheManager.updatePlaylist(getContext(), "" + this.playlist.getId(), null, gson.toJson(this.mediaSetDetails), true);
                                refreshOfflineState();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
              else if (method == RequestMethod.UPDATE) {
                    this.headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                    PlaylistResponse playlistResponse = (PlaylistResponse) data.get("response_key_playist");
                    String playlistName = (String) data.get("response_key_playistname");
                    // A successful rename updates the stored name, the model, the header and the
                    // toast, and broadcasts action_playlist_edited with the id and new name.
                    if (playlistResponse != null && playlistResponse.getCode().intValue() == 200) {
                        AudioCacheManager.updatePlaylistName(getContext(), String.valueOf(this.playlist.getId()), playlistName);
                        this.playlist.setName(playlistName);
                        updateHeader(playlistName, "");
                        if (this.listener != null) {
                            this.headerTitle = playlistName;
                        }
                        updateTitleTextColor(this.currentIndex);
                        // Toast duration 1 is Toast.LENGTH_LONG.
                        AppUtils.makeToast(getActivity(), getActivity().getString(R.string.playlist_name_update), 1).show();
                        Intent intent = new Intent("action_playlist_edited");
                        intent.putExtra("extra_playlist_id", this.playlist.getId());
                        intent.putExtra("extra_playlist_name", playlistName);
                        getContext().sendBroadcast(intent);

                    } else {
                        updateHeader(this.playlist.getName(), "");
                        updateTitleTextColor(this.currentIndex);
                        AppUtils.makeToast(getActivity(), getActivity().getString(R.string.txt_error_playlist_edit), 1).show();
                    }
                }
            } else if (key == 200041) {
                this.video = (Video) data.get("response_key_video_streaming");
                bindVideo(this.video);
                ((MainActivity) getActivity()).hideLoadingDialog();
                hideLoadingBar();
            } else if (key == 200042) {
                try {
                    this.mediaItems = (List) data.get("response_key_related_video");
                    showVideoList(this.mediaItems);
                } catch (Exception e2) {
                    Logger.logInfo(getClass().getName() + ":542", e2.toString());
                }
            } else if (key == 200201) {
                BaseIxtaniaResponse baseIxtaniaResponse = (BaseIxtaniaResponse) data.get("result_key_add_to_favorite");
                // A code of 1 means the server accepted the change; the new count is the stored
                // count plus one.
                if (baseIxtaniaResponse.getCode() == 1) {
                    AppUtils.makeToast(getActivity(), baseIxtaniaResponse.getMessage(), 1).show();
                    int count;
                    Object details=null;
                    if (this.mediaItem.getMediaType() == MediaType.ALBUM || this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        count = this.mediaSetDetails.getFavoriteCount() + 1;
                        details = this.mediaSetDetails;
                    } else if (this.mediaItem.getMediaType() == MediaType.TRACK) {
                        count = this.trackDetails.getFavoriteCount() + 1;
                        details = this.trackDetails;
                    } else {
                        count = 0;
                    }
                    if (details != null) {
                        AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, this.mediaItem.getMediaType(), details, null, null);
                    }
                    // BroadcastHandler receives this broadcast, applies the count and icons and
                    // enables the favourite buttons again.
                    Intent intent = new Intent("action_media_item__favorite_state_changed");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_media_item", this.mediaItem);
                    bundle.putBoolean("extra_media_item_favorite_is_favorite", true);
                    bundle.putInt("extra_media_item_favorite_count", count);
                    intent.putExtras(bundle);
                    this.localBroadcastManager.sendBroadcast(intent);
                    Map<String, String> activityParams = new HashMap<String, String>();
                    activityParams.put("content_id", String.valueOf(this.mediaItem.getId()));
                    activityParams.put("content_type", this.sourceName);
                    activityParams.put("activity", "favorite");
                    // The favourite is also sent to the activity log with content id and type.
                    this.dataManager.sendActivityLog(activityParams, (ResponseListener) this);
                } else {
                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.favorite_error_saving, new Object[]{this.mediaItem.getTitle()}), 1).show();
                }
            } else if (key == 200202) {
                try {
                    BaseIxtaniaResponse baseIxtaniaResponse = (BaseIxtaniaResponse) data.get("result_key_remove_from_favorite");
                    if (baseIxtaniaResponse.getCode() == 1) {
                        AppUtils.makeToast(getActivity(), baseIxtaniaResponse.getMessage(), 1).show();
                        int count;
                        Object details=null;
                        if (this.mediaItem.getMediaType() == MediaType.ALBUM || this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            // Removal broadcasts the stored count minus one with is_favorite
                            // false.
                            count = this.mediaSetDetails.getFavoriteCount() - 1;
                            details = this.mediaSetDetails;
                        } else if (this.mediaItem.getMediaType() == MediaType.TRACK) {
                            count = this.trackDetails.getFavoriteCount() - 1;
                            details = this.trackDetails;
                        } else {
                            count = 0;
                        }
                        if (details != null) {
                            AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, this.mediaItem.getMediaType(), details, null, null);
                        }
                        Intent intent = new Intent("action_media_item__favorite_state_changed");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_media_item", this.mediaItem);
                        bundle.putBoolean("extra_media_item_favorite_is_favorite", false);
                        bundle.putInt("extra_media_item_favorite_count", count);
                        intent.putExtras(bundle);
                        this.localBroadcastManager.sendBroadcast(intent);
                    } else {
                        AppUtils.makeToast(getActivity(), getResources().getString(R.string.favorite_error_removing, new Object[]{this.mediaItem.getTitle()}), 1).show();
                    }
                } catch (Exception e2) {
                    Logger.logInfo(getClass().getName() + ":601", e2.toString());
                }
            } else if (key == 200067) {
                List<MediaItem> list = (List) data.get("result_key_object_media_items");
                List<MediaItemDetail> arrayList = new ArrayList<>();
                // Similar items inherit the page's screen source and categories.
                if (this.mediaItem != null && !TextUtils.isEmpty(this.mediaItem.getScreenSource())) {
                    for (MediaItem track : list) {
                        track.setScreenSource(this.mediaItem.getScreenSource());
                        track.setSourceCategory(this.mediaItem.getSourceCategory());
                        track.setSourceSubCategory(!TextUtils.isEmpty(this.mediaItem.getSourceSubCategory()) ? this.mediaItem.getSourceSubCategory() : "");
                    }
                }
                // Fewer than two items clear the footer instead of adding rows.
                if (list != null && list.size() >= 2) {
                    int i3 = 0;
                    // Items are paired two per row; a failed first item moves on by one, a full pair by two
                    while (i3 < list.size()) {
                        MediaItemDetail mediaItemDetail = new MediaItemDetail();
                        boolean isAlbumItem;
                        try {
                            MediaItem firstItem = list.get(i3);
                            mediaItemDetail.setFirstItem(firstItem);
                            mediaItemDetail.setMediaType(firstItem.getMediaType());
                            i3++;
                            isAlbumItem = true;
                        } catch (Exception e4) {
                            Logger.logException(e4);
                            isAlbumItem = false;
                        }
                        try {
                            mediaItemDetail.setSecondItem(list.get(i3));
                            isAlbumItem = true;
                        } catch (Exception e32) {
                            Logger.logException(e32);
                        }
                        if (isAlbumItem) {
                            // i3 is 1 only on the first row, so only that row gets the section
                            // header.
                            if (i3 == 0 || i3 == 1) {
                                if (this.mediaItem == null || this.mediaItem.getMediaType() != MediaType.PLAYLIST) {
                                    mediaItemDetail.setHeaderTitle("Similar Album");
                                } else {
                                    mediaItemDetail.setHeaderTitle("Playlist You May Like");
                                }
                                mediaItemDetail.setExpanded(false);
                            }
                            arrayList.add(mediaItemDetail);
                        }
                        i3++;
                    }
                    if (arrayList.size() > 0) {
                        // Rows are added through the adapter, which also notifies the list.
                        this.adapter.addItems(arrayList);
                    }
                } else {
                    ((LinearLayout) this.bottomPaddingView).removeAllViews();
                }
            } else {
                try {
                    // The status applies only when the reply reports success; the user_fav value
                    // then goes to setFavouriteState.
                    if (key == 200423 && (Boolean) data.get("success")) {
                        setFavouriteState((Integer) data.get("user_fav"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).hideLoadingDialog();
            }
            hideLoadingBar();
        }catch (Exception e2){
            Logger.logException(e2);
        }
        // Repeated after the catch so that loading indicators are hidden even when a branch threw.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideLoadingDialog();
        }
        hideLoadingBar();
    }


    /**
     * Shows the bottom progress layout while a page loads.
     */
    protected void showPromoLayout() {
        if (containerLayout != null) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hidePromoLayout() {
        if (containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the offline state and rebinds whichever details are present, preferring set
     * details, then track details, then the video.
     */
    @Override
    protected void onStart2() {
        super.onStart2();
        try {
            refreshOfflineState();
            if (mediaSetDetails != null) {
                bindDetails(mediaSetDetails);
            } else if (trackDetails != null) {
                populateTrackDetails(trackDetails);
            } else if (video != null) {
                bindVideo(video);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shares the item after an online check. A playlist with no tracks is not shared, and a track
     * needs trackDetails for its thumbnail, returning without a dialog otherwise.
     */
    public void share() {
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(getActivity());
        } else {
            if (mediaItem != null && (mediaItem.getMediaType() != MediaType.PLAYLIST || mediaItem.getTrackCount() != 0)) {
                Map<String, Object> contentKeys = new HashMap<String, Object>();
                if (mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName())) {
                    contentKeys.put("title_data", mediaItem.getAlbumName());
                } else {
                    contentKeys.put("title_data", mediaItem.getTitle());
                }
                contentKeys.put("sub_title_data", mediaItem.getAlbumName());
                if (mediaItem.getMediaType() == MediaType.TRACK) {
                    if (trackDetails == null) {
                        return;
                    }
                    String[] images = ImageUrlHelper.getImageUrls(trackDetails.getImages(), 2, DataManager.getScreenClass());
                    if (images != null && images.length > 0) {
                        contentKeys.put("thumb_url_data", images[0]);
                    }
                } else {
                    String[] images = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 0, DataManager.getScreenClass());
                    if (images != null && images.length > 0) {
                        contentKeys.put("thumb_url_data", images[0]);
                    }
                }
                contentKeys.put("media_type_data", mediaItem.getMediaType());
                contentKeys.put("track_number_data", mediaItem.getTrackCount());
                contentKeys.put("content_id_data", mediaItem.getId());

                Map<String, String> analyticsValue = new HashMap<String, String>();
                analyticsValue.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
                analyticsValue.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(),
                        AnalyticsKeys.AnalyticsAction3.Share.toString());
                AnalyticsTracker.logEventData(eventName, analyticsValue);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ShareDialog.newInstance(contentKeys, eventName).show(fm, "ShareDialogFragment");
            }
        }
    }

    /**
     * Non-editable items ask for their favourite status again.
     */
    @Override
    protected void onPause2() {
        super.onPause2();

        if (!isEditable)
            dataManager.getFavoriteStatus("" + mediaItem.getId(), mediaItem.getMediaType().toString().toLowerCase(), this);
    }

    /**
     * Asks for the favourite status on resume so that changes made elsewhere show.
     */
    @Override
    protected void onResume2() {
        super.onResume2();

        if (!isEditable)
            dataManager.getFavoriteStatus("" + mediaItem.getId(), mediaItem.getMediaType().toString().toLowerCase(), this);
    }

    /**
     * Opens the same menu as the header's more button.
     */
    public void openMoreMenu() {
        if (headerView != null && mediaItem != null) {
            headerView.findViewById(R.id.media_detail_more).performClick();
        }
    }

    /**
     * Redraws the rows when a queue clear is reported, so play icons disappear.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            boolean isClearQueue;
            if (intent != null && intent.hasExtra("clearQueue")) {
                isClearQueue = intent.getBooleanExtra("clearQueue", false);
                if (isClearQueue && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Redraws the rows when music playback becomes playing, paused or stopped, so that the
     * equalizer icon matches the player.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (PlayerService.instance != null && PlayerService.instance.getPlayMode() == PlayerMode.MUSIC) {
                if (action.equals(PlayerService.ACTION_PLAY_STATE_CHANGED)) {
                    if (PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();

                    } else if (PlayerService.instance.getState() == PlayerService.PlaybackState.PAUSED || PlayerService.instance.getState() == PlayerService.PlaybackState.STOPPED) {
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }



    /**
     * Adapter of the details list: track rows, album rows, featured rows and
     * promo ads.
     */
    private class MediaDetailsAdapter extends RecyclerView.Adapter {

        /**
         * View type codes for the rows of the list: the header, track rows, video (featured)
         * rows, album rows, the no-content row, playlist rows and promo ads.
         */
        public int viewTypeHeader = 1;
        /**
         * Values must stay distinct, because onCreateViewHolder picks the holder by comparing
         * them.
         */
        public int viewTypeTrack = 2;
        public int viewTypeFeatured = 3;
        public int viewTypeAlbums = 4;
        public int viewTypeNoContent = 5;
        public int viewTypeMoreAlbums = 6;
        public int viewTypePromoAd = 7;

        /**
         * Ad views keyed by "ad_position_<row>", so scrolling back reuses a loaded ad instead of
         * loading it again. The cache lives only as long as this adapter.
         */
        private HashMap<String, RelativeLayout> adViewCache = null;
        private int lastPosition = -1;

        /**
         * Set by setHasFooter.
         */
        boolean hasFooter = false;

        /**
         * The argument is not stored; rows always come from the fragment's mediaItemDetails.
         */
        public MediaDetailsAdapter(MediaSetDetails mediaSetDetails) {
            adViewCache = new HashMap<>();
        }

        // Requests the next page once the last track is reached.
        private void loadMoreIfNeeded(int position) {
            // Paging runs only while no page is already loading and only in editable mode. The
            // position is matched against the last index of the getTracks() list; with 20
            // tracks, position 19 calls loadNextPage(20). The size check keeps an empty list
            // (limit -1) from triggering a load.
            if (!isLoadingNextPage && isEditable) {
                List<Track> tracks = getTracks();

                int limit = tracks.size();
                --limit;
                if (tracks.size() > 0) {
                    if (position == limit) {
                        loadNextPage(tracks.size());
                    }
                }
            }
        }

        /**
         * Appends track rows for the given tracks, with an ad-slot row inserted whenever the
         * running index is a multiple of 7. Ad rows go straight into mediaItemDetails while the
         * track rows wait in a separate list, so a batch's ad rows sit before its tracks.
         */
        private void addTracks(List<Track> tracks) {
            if (tracks != null && tracks.size() > 0) {
                List<MediaItemDetail> track = new ArrayList<>();

                // Estimates the running index by removing one in eight rows; for example 24 rows
                // give 24 - 3 + 1 = 22, so the batch's seventh track (22 + 6 = 28) triggers an ad.
                int index = mediaItemDetails.size() - (mediaItemDetails.size() / 8) + 1;
                // The new tracks continue the numbering of the tracks already listed, so a row's
                // position is its index in getTracks().
                int trackOffset = getTracks().size();
                for (int i = 0; i < tracks.size(); i++) {
                    MediaItemDetail item = new MediaItemDetail();
                    item.setTrack(tracks.get(i));
                    item.setPosition(trackOffset + i);
                    item.setMediaType(tracks.get(i).getMediaType());

                    track.add(item);

                    // an ad banner row every seventh row
                    int iter = index + i;
                    // Only albums and playlists get ad rows.
                    if (iter % 7 == 0) {
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            MediaItemDetail adItem = new MediaItemDetail();
                            adItem.setAdSlot(AdUnits.AdSlot.Album_Detail_Banner);
                            mediaItemDetails.add(adItem);
                        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            MediaItemDetail adItem1 = new MediaItemDetail();
                            adItem1.setAdSlot(AdUnits.AdSlot.Playlist_Detail_Banner);
                            mediaItemDetails.add(adItem1);
                        }
                    }
                }

                if (track.size() > 0)
                    mediaItemDetails.addAll(track);

                notifyDataSetChanged();
            }
        }

        /**
         * Appends paired-item rows and redraws.
         */
        public void addItems(List<MediaItemDetail> items) {
            mediaItemDetails.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Replaces the rows with the given tracks.
         */
        public void setItems(List<Track> tracks) {
            // Clears first, so that an empty tracks list leaves no rows.
            mediaItemDetails.clear();
            addTracks(tracks);
            notifyDataSetChanged();
        }

        public void setHasFooter(boolean b) {
            hasFooter = b;
        }

        /**
         * Editable, empty list: 1 row (header only) or 2 when noContentShown (header plus the
         * no-content row). Otherwise the row count is the list size plus one for the header.
         */
        @Override
        public int getItemCount() {
            if (isEditable) {
                return mediaItemDetails != null ? mediaItemDetails.size() == 0 ? noContentShown ? 2 : 1 : mediaItemDetails.size() + 1 : 1;
            } else {
                return mediaItemDetails != null ? mediaItemDetails.size() + 1 : 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return viewTypeHeader;
            else if (noContentShown && mediaItemDetails == null) {
                return viewTypeNoContent;
            } else {
                // An empty list shows the no-content row.
                if (mediaItemDetails.size() == 0) {
                    return viewTypeNoContent;
                } else {

                    MediaItemDetail instance = mediaItemDetails.get(position - 1);
                    if (instance != null) {
                        // Order matters: a track wins over an ad slot, and an ad slot wins over
                        // the media type. Rows matching none of these, including null entries,
                        // fall back to the track type.
                        if (instance.getTrack() != null) {
                            // Track rows take priority over every other type.
                            return viewTypeTrack;
                        } else if(instance.getAdSlot() != null) {
                            return viewTypePromoAd;
                        } else if (instance.getMediaType() == MediaType.ALBUM) {
                            return viewTypeAlbums;
                        } else if (instance.getMediaType() == MediaType.PLAYLIST) {
                            return viewTypeMoreAlbums;
                        } else if (instance.getMediaType() == MediaType.VIDEO) {
                            return viewTypeFeatured;
                        }
                    }
                    return viewTypeTrack;
                }
            }

        }

        /**
         * Chooses the holder by view type; the header holder reuses headerView itself instead of
         * inflating a new view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            if (viewType == viewTypeNoContent) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.text_layout, parent, false);
                holder = new NoContentViewHolder(view);
            } else if (viewType == viewTypeHeader) {
                // The header view is handed to the holder directly; it comes from onCreateView.
                holder = new EmptyViewHolder(headerView);
            } else if (viewType == viewTypeFeatured) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_album, parent, false);
                holder = new FeaturedViewHolder(view);
            }
            else if (viewType == viewTypeAlbums || viewType == viewTypeMoreAlbums) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_album, parent, false);
                holder = new AlbumViewHolder(view);
            } else if(viewType == viewTypePromoAd){
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                // The ad banner row is inflated without a parent.
                View view = inflater.inflate(R.layout.item_home_listing_banner_ad, null);
                holder = new PromoAdViewHolder(view);
            }
            else {
                //track
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_track_english, parent, false);
                holder = new TrackViewHolder(view);
            }
            return holder;
        }

        private class NoContentViewHolder extends RecyclerView.ViewHolder {
            public NoContentViewHolder(View itemView) {
                // The text is set once here: the track no-content string when a playlist exists,
                // "No Content" otherwise.
                super(itemView);

                ((TextView) itemView).setText(playlist !=null?
                        getString(R.string.track_result_no_content):"No Content");
            }
        }

        private class PromoAdViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout promoAdLayout;

            public PromoAdViewHolder(View itemView) {
                super(itemView);
                // Container that receives the cached ad view.
                promoAdLayout = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
            }
        }

        /**
         * The header row: onBindViewHolder has no branch for this holder.
         */
        private class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class TrackViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout trackRow;
            TextView nameText;
            TextView subtitleText;
            ImageView playButton;
            ImageButton moreButton;
            CustomCacheStateProgressBar cacheProgress;

            public TrackViewHolder(View itemView) {
                super(itemView);

                // The row view carries its Track in a tag that the click handlers read.
                trackRow = (RelativeLayout) itemView.findViewById(R.id.media_details_track);
                moreButton = (ImageButton) itemView.findViewById(R.id.player_queue_line_button_more);
                nameText = (TextView) itemView.findViewById(R.id.media_details_track_name);
                subtitleText = (TextView) itemView.findViewById(R.id.media_details_track_subtitle);
                playButton = (ImageView) itemView.findViewById(R.id.media_details_track_button_play);
                cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.media_details_progress_cache_state);
            }
        }

        private class AlbumViewHolder extends RecyclerView.ViewHolder {
            View queueLine;
            TextView titleText;
            View moreButton;
            LinearLayout leftRow;
            LinearLayout rightRow;
            RelativeLayout leftCard;
            RelativeLayout rightCard;
            ImageView leftImage;
            ImageView rightImage;
            TextView leftText;
            TextView rightText;
            ImageView leftPlayIcon;
            ImageView rightPlayIcon;
            TextView leftSubtitle;
            TextView rightSubtitle;

            public AlbumViewHolder(View itemView) {
                super(itemView);

                queueLine = itemView.findViewById(R.id.relativelayout_player_queue_line);
                moreButton = itemView.findViewById(R.id.text_more);
                moreButton.setVisibility(View.GONE);
                leftRow = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightRow = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftCard = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightCard= (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftPlayIcon =  (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay2);
                leftPlayIcon.setVisibility(View.GONE);
                rightPlayIcon.setVisibility(View.GONE);
                leftText = (TextView) itemView.findViewById(R.id.tv1);
                rightText = (TextView) itemView.findViewById(R.id.tv2);
                leftSubtitle = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubtitle = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubtitle.setVisibility(View.GONE);
                rightSubtitle.setVisibility(View.GONE);

                // Square cards, two per row: for example a 1080 px screen with 48 px margins gives
                // (1080 - 96) / 2 = 492 px.
                int imageSize = (AppUtils.getScreenWidth(getActivity()) -
                        ((int) getActivity().getResources().getDimension(R.dimen.margin_16dp))*2) / 2;
                leftCard.getLayoutParams().height = imageSize;
                rightCard.getLayoutParams().height = imageSize;
            }
        }

        private class FeaturedViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            View moreButton;
            LinearLayout leftRow;
            LinearLayout rightRow;
            RelativeLayout leftCard;
            RelativeLayout rightCard;
            ImageView leftImage;
            ImageView rightImage;
            TextView leftText;
            TextView rightText;
            ImageView leftPlayIcon;
            ImageView rightPlayIcon;
            TextView leftSubtitle;
            TextView rightSubtitle;
            public FeaturedViewHolder(View itemView) {
                super(itemView);
                moreButton = itemView.findViewById(R.id.text_more);
                moreButton.setVisibility(View.VISIBLE);

                leftRow = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightRow = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftCard = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightCard= (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftText = (TextView) itemView.findViewById(R.id.tv1);
                rightText = (TextView) itemView.findViewById(R.id.tv2);
                leftPlayIcon =  (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay2);
                leftPlayIcon.setVisibility(View.VISIBLE);
                rightPlayIcon.setVisibility(View.VISIBLE);
                leftSubtitle = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubtitle = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubtitle.setVisibility(View.GONE);
                rightSubtitle.setVisibility(View.GONE);

                // 16:9 cards, two per row
                int imageWidth = (AppUtils.getScreenWidth(getActivity()) -
                        ((int) getActivity().getResources().getDimension(R.dimen.margin_16dp))*2) / 2;
                // 16:9 cards: a 492 px width gives 492 * 9 / 16 = 276 px with integer division.
                int imageHeight = imageWidth * 9 / 16;
                leftCard.getLayoutParams().height = imageHeight;
                rightCard.getLayoutParams().height = imageHeight;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // the first adapter position is the list header
            position = position - 1;

            // Track rows bind text, the play state, the click handlers, the cache state and
            // paging.
            if (holder instanceof TrackViewHolder) {
                final TrackViewHolder trackHolder = (TrackViewHolder) holder;
                Logger.logWarning("getView", "Details getView Start:" + position);
                trackHolder.moreButton.setImageResource(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha_gray);
                trackHolder.subtitleText.setTextColor(getActivity().getResources().getColor(R.color.detail_track_subtitle));

                Logger.logInfo("position", "" + position);

                // Track rows always hold a track, since getItemViewType only returns the track
                // type for them or for rows matching nothing.
                final MediaItemDetail itemDetail = mediaItemDetails.get(position);
                // The track's index in getTracks(); taps play the list from it and paging compares
                // it with the last index.
                final int trackPosition = itemDetail.getPosition();
                final Track currentTrack = itemDetail.getTrack();
                currentTrack.setSource(mediaItem.getSource());
                // The track is stored on the row so that handlers read the current track even
                // after the holder is reused for another row.
                trackHolder.trackRow.setTag(R.id.view_tag_object, currentTrack);

                trackHolder.nameText.setVisibility(View.VISIBLE);
                {
                    if (!TextUtils.isEmpty(currentTrack.getTitle())) {
                        trackHolder.nameText.setText(currentTrack.getTitle().trim());
                    }
                    // Playlists show the album name; albums show singers, else the artist; other
                    // rows hide the subtitle.
                    if (!TextUtils.isEmpty(currentTrack.getAlbumName()) && mediaItem != null && mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        trackHolder.subtitleText.setText(currentTrack.getAlbumName().trim());
                        trackHolder.subtitleText.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(currentTrack.getSingers()) && mediaItem != null && mediaItem.getMediaType() == MediaType.ALBUM) {
                        trackHolder.subtitleText.setText(currentTrack.getSingers().trim());
                        trackHolder.subtitleText.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(currentTrack.getArtistName()) && mediaItem != null && mediaItem.getMediaType() == MediaType.ALBUM) {
                        trackHolder.subtitleText.setText(currentTrack.getArtistName().trim());
                        trackHolder.subtitleText.setVisibility(View.VISIBLE);
                    } else {
                        trackHolder.subtitleText.setVisibility(View.GONE);
                    }
                }
                // The play icon shows only in music mode while the queue has not completed and
                // this row's track is the current one.
                if (!(PlayerService.instance != null && PlayerService.instance.getPlayMode() == PlayerMode.MUSIC && (PlayerService.instance.getState() != PlayerService.PlaybackState.COMPLETED_QUEUE))) {
                    trackHolder.playButton.setImageDrawable(null);
                    trackHolder.playButton.setVisibility(View.GONE);
                } else {
                    if (PlayerService.instance.getCurrentTrack() != null
                            && PlayerService.instance.getCurrentTrack().getId() == currentTrack.getId()) {
                        // change play button background.
                        if (PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                            // A playing track shows the animated equalizer, which needs start() to
                            // run.
                            AnimationDrawable equalizerDrawable = (AnimationDrawable) ContextCompat
                                    .getDrawable(getContext(),
                                            R.drawable.ic_equalizer_white_36dp);
                            trackHolder.playButton.setImageDrawable(equalizerDrawable);
                            equalizerDrawable.start();
                            trackHolder.playButton.setVisibility(View.VISIBLE);
                        } else {
                            // A paused current track shows the static pause image.
                            trackHolder.playButton.setImageResource(R.drawable.ic_equalizer_pause);
                            trackHolder.playButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        trackHolder.playButton.setImageDrawable(null);
                        trackHolder.playButton.setVisibility(View.GONE);
                    }
                }
                trackHolder.cacheProgress.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!AppUtils.isOnline()) {
                            AppUtils.showOfflineMessage(getActivity());
                        } else {
                            try {
                                // The row is two levels above the cache icon; its tag gives the
                                // track to save.
                                View gestureLayout = (View) v.getParent().getParent();
                                final Track currentTrack = (Track) gestureLayout.getTag(R.id.view_tag_object);
                                saveOffline(currentTrack);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                trackHolder.trackRow.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {


                            // A row tap plays all tracks from this row's index, using copies so
                            // that the stamps do not change the rows' own tracks.
                            ArrayList<Track> tracks = getTracks();

                            List<Track> list = new ArrayList<Track>();
                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    for (Track track : tracks) {
                                        Track t = track.copy();
                                        if (!TextUtils.isEmpty(subSourceSection))
                                            t.setSubSection(subSourceSection);
                                        t.setSource(mediaItem.getSource());
                                        // The source title falls back to the set title when the
                                        // item has none.
                                        t.setSourceTitle(!TextUtils.isEmpty(mediaItem.getSourceTitle()) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
                                        t.setComponentTitle(!TextUtils.isEmpty(mediaItem.getComponentTitle()) ? mediaItem.getComponentTitle() : "");
                                        applyTrackSource(t);
                                        list.add(t);
                                    }
                                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    for (Track track : tracks) {
                                        Track t = track.copy();
                                        applyTrackSource(t);
                                        if (!TextUtils.isEmpty(subSourceSection))
                                            t.setSubSection(subSourceSection);
                                        t.setAlbumName(mediaSetDetails.getAlbumName());
                                        t.setSource(mediaItem.getSource());
                                        t.setSourceTitle(!TextUtils.isEmpty(mediaItem.getSourceTitle()) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
                                        t.setComponentTitle(!TextUtils.isEmpty(mediaItem.getComponentTitle()) ? mediaItem.getComponentTitle() : "");
                                        list.add(t);
                                    }
                                }
                            // Playback starts at the tapped row's index in the track list.
                            queueTracksAt(list, null, sourceSection, trackPosition);


                            Map<String, String> flurryParams = new HashMap<String, String>();
                            flurryParams.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), currentTrack.getTitle());
                            flurryParams.put(mediaItem.getMediaType().toString(), AppUtils.getAnalyticsContentName(mediaItem));
                            flurryParams.put(
                                    AnalyticsKeys.AnalyticsKey2.Source.toString(),
                                    source);
                            flurryParams.put(
                                    AnalyticsKeys.AnalyticsKey2.SubSection.toString(),
                                    sectionName);
                            AnalyticsTracker
                                    .logEventData(
                                            AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay
                                                    .toString(), flurryParams);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                trackHolder.playButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Logger.logFine("MediaDetailsFragment", "Play button was clicked");
                            // If this track is the current one it is played again from its index;
                            // otherwise it is added to the end of the queue.
                            View gestureLayout = (View) v.getParent().getParent();
                            final Track currentTrack = (Track) gestureLayout.getTag(R.id.view_tag_object);
                            List<Track> list = new ArrayList<Track>();
                            list.add(currentTrack);

                            if (PlayerService.instance != null && PlayerService.instance.getPlayMode() == PlayerMode.MUSIC) {
                                if (PlayerService.instance.getCurrentTrack() != null && PlayerService.instance.getCurrentTrack().getId() == currentTrack.getId()) {
                                    queueTracksAt(list, null, sourceSection, trackPosition);

                                } else {
                                    queueTracks(list, null, null);
                                }
                            } else {
                                queueTracks(list, null, null);
                            }

                            Map<String, String> flurryParams = new HashMap<String, String>();
                            flurryParams.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                                    currentTrack.getTitle());
                            flurryParams.put(mediaItem.getMediaType().toString(),
                                    AppUtils.getAnalyticsContentName(mediaItem));

                            flurryParams.put(
                                    AnalyticsKeys.AnalyticsKey2.Source.toString(),
                                    source);
                            flurryParams.put(
                                    AnalyticsKeys.AnalyticsKey2.SubSection.toString(),
                                    sectionName);
                            AnalyticsTracker
                                    .logEventData(
                                            AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay
                                                    .toString(), flurryParams);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // In each branch the strings and idds arrays are parallel: entry i of one labels
                // entry i of the other. Both must change together and keep the same length. A set
                // with video gets a video entry at index 3, a set with playlist gets a
                // delete entry last, and the rest get six entries.
                trackHolder.moreButton.setOnClickListener(new OnClickListener() {
                    // Builds the options for the tapped row and shows a TrackOptionsPopup that
                    // receives the track and a MediaItem built from it.
                    @Override
                    public void onClick(View v) {
                        try {
                            View gestureLayout = (View) v.getParent().getParent();
                            final Track currentTrack = (Track) gestureLayout.getTag(R.id.view_tag_object);
                            String[] strings;
                            int[] idds;
                            if ((trackDetails != null && trackDetails.hasVideo()) || (mediaSetDetails != null && mediaSetDetails.hasVideo())) {

                                strings = new String[]{
                                        getResources().getString(R.string.music_detial_3dot_for_playnext),
                                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                        getResources().getString(R.string.more_menu_add_to_playlist),
                                        getResources().getString(R.string.music_detial_3dot_for_video),
                                        getResources().getString(R.string.full_player_setting_menu_Trend_This),
                                        getResources().getString(R.string.video_player_setting_menu_share),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_view_details)};

                                idds = new int[]{
                                        R.drawable.ic_next,
                                        R.drawable.ic_add_to_queue,
                                        R.drawable.ic_add_to_playlist_new,
                                        R.drawable.ic_video,
                                        R.drawable.icon_media_details_trend_grey,
                                        R.drawable.ic_share,
                                        R.drawable.ic_view_detail};
                            } else if (playlist != null) {
                                strings = new String[]{
                                        getResources().getString(R.string.music_detial_3dot_for_playnext),
                                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                        getResources().getString(R.string.more_menu_add_to_playlist),
                                        getResources().getString(R.string.full_player_setting_menu_Trend_This),
                                        getResources().getString(R.string.video_player_setting_menu_share),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_view_details),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_delete)};

                                idds = new int[]{
                                        R.drawable.ic_next,
                                        R.drawable.ic_add_to_queue,
                                        R.drawable.ic_add_to_playlist_new,
                                        R.drawable.icon_media_details_trend_grey,
                                        R.drawable.ic_share,
                                        R.drawable.ic_view_detail,
                                        R.drawable.icon_queue_delete_new};
                            } else {
                                strings = new String[]{
                                        getResources().getString(R.string.music_detial_3dot_for_playnext),
                                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                        getResources().getString(R.string.more_menu_add_to_playlist),
                                        getResources().getString(R.string.full_player_setting_menu_Trend_This),
                                        getResources().getString(R.string.video_player_setting_menu_share),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_view_details)};

                                idds = new int[]{
                                        R.drawable.ic_next,
                                        R.drawable.ic_add_to_queue,
                                        R.drawable.ic_add_to_playlist_new,
                                        R.drawable.icon_media_details_trend_grey,
                                        R.drawable.ic_share,
                                        R.drawable.ic_view_detail};
                            }

                            // The popup's item is built from the track and tagged with the page's
                            // sub-section and its own source.
                            MediaItem mediaItem1 = AppUtils.toMediaItem(currentTrack);
                            mediaItem1.setSubSection(subSourceSection);
                            mediaItem1.setOriginalSource(mediaItem1.getSource());
                            mediaItem1.setImageUrl(!TextUtils.isEmpty(currentTrack.getImageUrl()) ? currentTrack.getImageUrl() : "");
                            if (mediaItem1.getMediaType() == MediaType.PLAYLIST) {
                                // For an editable playlist, playlist is attached to the
                                // track so the popup can act on that playlist. Otherwise the track
                                // carries the media item built from it.
                                if (isEditable) {
                                    currentTrack.setParentPlaylist(playlist);
                                } else {
                                    currentTrack.setMediaItem(mediaItem1);
                                }

                                currentTrack.setSourceTitle(!TextUtils.isEmpty(mediaItem1.getSourceTitle()) ? mediaItem1.getSourceTitle() : mediaSetDetails.getTitle());
                                currentTrack.setComponentTitle(!TextUtils.isEmpty(mediaItem1.getComponentTitle()) ? mediaItem1.getComponentTitle() : "");
                                if (sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString()))
                                    currentTrack.setSearchResult(1);

                            } else if (mediaItem1.getMediaType() == MediaType.ALBUM) {
                                currentTrack.setAlbumName(mediaSetDetails.getAlbumName());
                                currentTrack.setSubSection(subSourceSection);
                                currentTrack.setComponentTitle(!TextUtils.isEmpty(mediaItem1.getComponentTitle()) ? mediaItem1.getComponentTitle() : "");
                                if (sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString()))
                                    currentTrack.setSearchResult(1);
                            } else {
                                currentTrack.setSubSection(subSourceSection);
                                currentTrack.setComponentTitle(!TextUtils.isEmpty(mediaItem1.getComponentTitle()) ? mediaItem1.getComponentTitle() : "");
                                currentTrack.setSource(mediaItem1.getSource());
                                currentTrack.setSourceTitle(!TextUtils.isEmpty(mediaItem1.getSourceTitle()) ? mediaItem1.getSourceTitle() : "");

                            }

                            final TrackOptionsPopup optionsPopup = new TrackOptionsPopup(
                                    getActivity(), strings, idds,
                                    currentTrack, mediaItem1);
                            // Popup actions go to the listener set with setArtworkCallback.
                            optionsPopup.setOptionListener(artworkCallback);
                            optionsPopup.showPopup(v);
                            // Disabled while the popup is open so that a second tap cannot open
                            // another; the dismiss listener enables it again.
                            v.setEnabled(false);
                            optionsPopup.setDismissListener(new TrackOptionsPopup.DismissListener() {
                                @Override
                                public void onDismissed() {
                                    try {
                                        v.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

                /*** Download **/

                try {
                    Logger.logWarning("Detail", "Detail: getTrackCacheState Start :" + trackPosition);
                    // The cache icon reflects the stored download state of this track.
                    CacheStatus.CacheState state = DownloadStateManager.getDownloadState("" + currentTrack.getId());
                    Logger.logWarning("Detail", "Detail: getTrackCacheState End :" + trackPosition);
                    if (mediaItem != null)
                    {
                        // Album rows pass the album id in the second slot; other rows pass the
                        // page's id in the third.
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            trackHolder.cacheProgress.setData(currentTrack.getId(), mediaItem.getId(), 0L, false, MediaType.TRACK);
                        } else {
                            trackHolder.cacheProgress.setData(currentTrack.getId(), 0L, mediaItem.getId(), false, MediaType.TRACK);
                        }
                    }
                    trackHolder.cacheProgress.setNotCachedStateVisibility(true);
                    trackHolder.cacheProgress.setisDefualtImageGray(true);
                    trackHolder.cacheProgress.showProgressOnly(true);
                    trackHolder.cacheProgress.setCacheState(state);
                    Logger.logWarning("Detail", "Detail: getTrackCacheState End :" + trackPosition);

                } catch (Exception e) {
                    Logger.logException(e);
                }
            
            /*** Download END **/

                Logger.logWarning("getView", "Details getView End:" + trackPosition);

                // Reaching the last track asks for the next page when paging applies.
                loadMoreIfNeeded(trackPosition);
            } else if (holder instanceof AlbumViewHolder) {

                final AlbumViewHolder albumHolder = (AlbumViewHolder) holder;

                // Similar-item rows show up to two cards with an optional section title.
                MediaItemDetail label = mediaItemDetails.get(position);

                //Set Title
                String title = label.getHeaderTitle();
                if (!TextUtils.isEmpty(title)) {
                    albumHolder.titleText.setText(title);
                    albumHolder.titleText.setVisibility(View.VISIBLE);
                } else {
                    //hide title text view
                    albumHolder.titleText.setVisibility(View.GONE);
                }


                //Set Left Item

                if (label.getFirstItem() != null) {
                    final MediaItem leftItem = label.getFirstItem();

                    if (leftItem != null) {
                        albumHolder.leftText.setText(leftItem.getTitle());
                        albumHolder.leftSubtitle.setVisibility(View.GONE);

                        //Load Image
                        loadItemImage(leftItem, albumHolder.leftImage);

                        // show the left column
                        albumHolder.leftRow.setVisibility(View.VISIBLE);
                        // Tapping a card opens that item through openSimilarItem.
                        albumHolder.leftRow.setOnClickListener(
                                new OnClickListener()

                                {

                                    @Override
                                    public void onClick(View v) {
                                        openSimilarItem(leftItem, -1);
                                    }
                                });
                    } else {
                        albumHolder.leftRow.setVisibility(View.GONE);
                    }
                } else {
                    albumHolder.leftRow.setVisibility(View.GONE);
                }

                //Set Right Item

                if (label.getSecondItem() != null) {
                    final MediaItem rightItem = label.getSecondItem();
                    if (rightItem != null) {
                        albumHolder.rightText.setText(rightItem.getTitle());
                        albumHolder.rightSubtitle.setVisibility(View.GONE);

                        //Load Image
                        loadItemImage(rightItem, albumHolder.rightImage);

                        // show the rightColumn
                        albumHolder.rightRow.setVisibility(View.VISIBLE);
                        // The right card works like the left.
                        albumHolder.rightRow.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openSimilarItem(rightItem, -1);
                            }
                        });
                    } else {
                        // column is empty
                        albumHolder.rightRow.setVisibility(View.GONE);
                    }
                } else {
                    // hide column, no item to show
                    albumHolder.rightRow.setVisibility(View.GONE);
                }
            } else if (holder instanceof FeaturedViewHolder) {

                final FeaturedViewHolder featuredHolder = (FeaturedViewHolder) holder;

                // Video rows work like similar-item rows, with play icons and an optional more
                // link.
                MediaItemDetail label = mediaItemDetails.get(position);

                //Set Title
                String title = label.getHeaderTitle();
                if (!TextUtils.isEmpty(title)) {
                    featuredHolder.titleText.setText(title);
                    featuredHolder.titleText.setVisibility(View.VISIBLE);
                    // The more link opens related videos through reportDetailsViewed.
                    if (label.hasMore()) {
                        featuredHolder.moreButton.setVisibility(View.VISIBLE);
                        featuredHolder.moreButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                reportDetailsViewed();
                            }
                        });
                    } else {
                        featuredHolder.moreButton.setVisibility(View.GONE);
                    }
                } else {
                    featuredHolder.moreButton.setVisibility(View.GONE);
                    featuredHolder.titleText.setVisibility(View.GONE);
                }

                if (label.getFirstItem() != null) {
                    final MediaItem leftItem = label.getFirstItem();
                    if (leftItem != null) {
                        featuredHolder.leftText.setText(leftItem.getTitle());
                        featuredHolder.leftSubtitle.setVisibility(View.GONE);

                        //Load Image
                        loadItemImage(leftItem, featuredHolder.leftImage);

                        featuredHolder.leftRow.setVisibility(View.VISIBLE);
                        featuredHolder.leftRow.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openSimilarItem(leftItem, -1);
                            }
                        });

                        // The play icon opens the same item as the card.
                        featuredHolder.leftPlayIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSimilarItem(leftItem, -1);
                            }
                        });
                    } else {
                        featuredHolder.leftRow.setVisibility(View.GONE);
                    }
                } else {
                    featuredHolder.leftRow.setVisibility(View.GONE);
                }

                //Button right item

                if (label.getSecondItem() != null) {
                    final MediaItem rightItem = label.getSecondItem();
                    if (rightItem != null) {
                        featuredHolder.rightText.setText(rightItem.getTitle());
                        featuredHolder.rightSubtitle.setVisibility(View.GONE);

                        //Load Image
                        loadItemImage(rightItem, featuredHolder.rightImage);

                        featuredHolder.rightRow.setVisibility(View.VISIBLE);
                        featuredHolder.rightRow.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openSimilarItem(rightItem, -1);
                            }
                        });

                        featuredHolder.rightPlayIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSimilarItem(rightItem, -1);
                            }
                        });
                    } else {
                        featuredHolder.rightRow.setVisibility(View.GONE);
                    }
                } else {
                    featuredHolder.rightRow.setVisibility(View.GONE);
                }
            } else if (holder instanceof PromoAdViewHolder) {
                // Ads load only when the network may be used; otherwise the row is hidden.
                if (Logger.canUseNetwork(getActivity())) {
                    PromoAdViewHolder promoHolder = (PromoAdViewHolder) holder;
                    promoHolder.promoAdLayout.setVisibility(View.VISIBLE);
                    // The cache key uses the row's list index, so the same row reuses its ad view.
                    String key = "ad_position_" + position;
                    RelativeLayout adView = null;
                    if (adViewCache.containsKey(key))
                        adView = adViewCache.get(key);
                    Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (adView == null) + " :: " + key);
                    if (adView == null) {
                        adView = new RelativeLayout(getActivity());
                        // The slot stored on the row picks the ad unit to load.
                        AdUnits.AdSlot slot = mediaItemDetails.get(position).getAdSlot();
                        Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + key + " :: " + slot.get_ad_unit_id());

                        AdManager.getInstance(getActivity()).loadAd(getActivity(), adView, slot);

                        adViewCache.put(key, adView);
                    }
                    // A view can have only one parent, so a reused ad view is detached from its
                    // old row before being added here.
                    if (adView.getParent() != null) {
                        RelativeLayout vp = (RelativeLayout) adView.getParent();
                        vp.removeView(adView);
                    }
                    promoHolder.promoAdLayout.removeAllViews();
                    promoHolder.promoAdLayout.addView(adView);
                } else {
                    PromoAdViewHolder promoHolder = (PromoAdViewHolder) holder;
                    promoHolder.promoAdLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Holds the fragment weakly, so the registered receiver alone does not keep the fragment
     * reachable; a cleared reference makes broadcasts do nothing.
     */
    private static final class BroadcastHandler extends BroadcastReceiver {

        private final WeakReference<MediaDetailsFragment> mFragment;

        BroadcastHandler(MediaDetailsFragment container) {
            mFragment = new WeakReference<MediaDetailsFragment>(container);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    MediaItem mediaItem = (MediaItem) bundle.getSerializable("extra_media_item");
                    boolean isFavorite = bundle.getBoolean("extra_media_item_favorite_is_favorite");
                    int favoritesCount = bundle.getInt("extra_media_item_favorite_count");
                    MediaDetailsFragment fragment = mFragment.get();
                    if (fragment != null) {
                        // For tracks a count of 0 is treated as missing and derived from the
                        // stored count; for example 40 with isFavorite gives 41.
                        if (favoritesCount == 0 && fragment.mediaItem.getMediaType() == MediaType.TRACK) {
                            if (fragment.trackDetails != null) {
                                if (isFavorite) {
                                    favoritesCount = fragment.trackDetails.getFavoriteCount() + 1;
                                } else {
                                    favoritesCount = fragment.trackDetails.getFavoriteCount() - 1;
                                }
                            }
                        }
                        // Only a broadcast for this page's id and type changes the page.
                        if (mediaItem.getId() == fragment.mediaItem.getId() && mediaItem.getMediaType() == fragment.mediaItem.getMediaType()) {
                            try {
                                // Since the types were just matched, this branch covers albums and
                                // playlists.
                                if (mediaItem.getMediaType() == MediaType.ALBUM || fragment.mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    if (fragment.mediaSetDetails != null) {
                                        fragment.mediaSetDetails.setFavoriteCount(favoritesCount);
                                    }
                                } else if (fragment.mediaItem.getMediaType() == MediaType.TRACK) {
                                    fragment.trackDetails.setFavoriteCount(favoritesCount);
                                    fragment.trackDetails.setFavorite(isFavorite);
                                }
                            } catch (Exception e) {
                                Logger.logInfo(getClass().getName() + ":1511", e.toString());
                            }
                            try {
                                if (isFavorite) {
                                    fragment.grayFavoriteIcon.setImageDrawable(fragment.favoriteDrawable);
                                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);
                                    fragment.favoriteButton.setSelected(true);
                                    fragment.addToPlaylistButton.setSelected(true);
                                    fragment.titleView.setText(AppUtils.formatCount(favoritesCount));
                                } else {
                                    fragment.grayFavoriteIcon.setImageDrawable(fragment.grayFavoriteDrawable);
                                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favourite_white);
                                    fragment.favoriteButton.setSelected(false);
                                    fragment.addToPlaylistButton.setSelected(false);
                                    fragment.titleView.setText(AppUtils.formatCount(favoritesCount));
                                }
                                // Re-enables the buttons disabled by the tap now that the change
                                // is confirmed.
                                fragment.favoriteButton.setEnabled(true);
                                fragment.addToPlaylistButton.setEnabled(true);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }
    }

    /**
     * Runs on BackgroundExecutor: crops the artwork to the screen's aspect ratio, blurs it, and
     * hands the result to setPageBackground.
     */
    private class BlurArtworkTask implements Runnable {
        Bitmap artwork;
        String artworkKey;

        public BlurArtworkTask(Bitmap bitmap,String key){
            this.artwork = bitmap;
            this.artworkKey = key;
        }

        /**
         * Returns null when an Error occurs during cropping; a failed blur keeps the unblurred
         * crop.
         */
        protected Drawable createBlurredDrawable(String... string){
            Drawable blurDrawable = null;

            try {
                int artworkWidth = artwork.getWidth();
                WindowManager windowManager = getActivity().getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                int displayHeight = display.getHeight();
                int displayWidth = display.getWidth();

                // crop the artwork to the screen's aspect ratio, centered horizontally
                float aspectRatio = (float) displayHeight / displayWidth;
                // For example, a 600x600 artwork on a 1080x1920 display gives a ratio of 1.78, a
                // new width of 337 and an offset of 131.
                int newWidth = (int) (artwork.getWidth() / aspectRatio);
                int offsetX = (artworkWidth - newWidth) / 2;
                int offsetY = 0;

                int resultWidth = newWidth;
                int resultHeight = artwork.getHeight();
                artwork = Bitmap.createBitmap(
                        artwork, offsetX, offsetY, resultWidth, resultHeight);

                Bitmap scaledBitmap = artwork;

                try {
                    scaledBitmap = blurBitmap(
                            scaledBitmap,
                            25);
                } catch (OutOfMemoryError e) {
                    // On running out of memory the crop is used unblurred after asking for garbage
                    // collection.
                    System.gc();
                } catch (Exception e) {
                    scaledBitmap = artwork;
                }
                blurDrawable = new BitmapDrawable(scaledBitmap);
            } catch (Error e) {
            }
            return blurDrawable;
        }



        @Override
        public void run() {
            try {
                Drawable drawable = createBlurredDrawable();
                // A background is applied only when a drawable was made and the fragment is still
                // attached to an activity. Otherwise the stored artwork URL and the applied
                // background drawable are cleared.
                if (drawable != null && getActivity() != null) {
                    // The artwork passed is the cropped bitmap.
                    setPageBackground(artwork, drawable, artworkKey);
                } else {
                    artworkUrl = null;
                    appliedBackground = null;
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * For a non-editable playlist, a cache broadcast whose playlistId matches this page updates
     * the cached-track records off the main thread and refreshes the offline state on the UI
     * thread.
     */
    private class CacheBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, final Intent intent) {

            try {
                if (!isEditable &&
                        mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    if (intent.getAction().equals(
                            "com.ixtania.myplay.activity.intent.action.playlist_cached") ||
                            intent.getAction().equals(
                                    "com.ixtania.myplay.activity.intent.action.track_cached")) {
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bundle extras = intent.getExtras();
                                    if (extras != null) {
                                        if (extras.containsKey("playlistId")) {
                                            long playlistId = extras.getLong("playlistId");
                                            // A playlistId of 0 and broadcasts for other playlists
                                            // are ignored.
                                            if (playlistId != 0) {
                                                if (mediaItem.getId() != playlistId)
                                                    return;

                                                if (adapter != null) {
                                                    ArrayList tracks = getTracks();
                                                    AudioCacheManager.updateCachedTracks(getActivity(), tracks,
                                                            mediaItem, mediaSetDetails);
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Set around the refresh so that it does not start
                                                                // another background cache check.
                                                                isFavoriteChanged = true;
                                                                refreshOfflineState();
                                                                isFavoriteChanged = false;
                                                            } catch (Exception e) {
                                                                Logger.logException(e);
                                                            }

                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });

                    }
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }

    }
}
