/*
 * Shows one artist's page: a header with the artist image over a blurred, gradient-tinted copy, a
 * follower count, and radio and follow buttons, above a list of song, playlist and album previews,
 * ad slots and a similar-artists row. onCreateView asks DataManager for the artist. The detail
 * response fills the header and then requests the artist's content, and that response is flattened
 * by buildItemList into the rows the inner ArtistDetailAdapter draws. Follow taps change the
 * button at once and send a request; onSuccess or onFailure then confirms or reverts it and
 * broadcasts the new state locally. The blurred background goes from loadBlurredImage to
 * ImageLoader, then to BlurImageTask on a background executor, and is applied on the UI thread.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistBucket;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Singer;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.ui.ArtistDetailActivity;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.adapters.ArtistRadioAdapter;
import com.ixtania.myplay.activity.ui.listeners.MediaActionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup3;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows an artist: header with image, followers, radio and follow buttons,
 * and lists of the artist's top songs, playlists, albums and similar artists.
 */
public class ArtistDetailFragment extends BaseFragment2 implements AppBarLayout.OnOffsetChangedListener,
        View.OnClickListener, ResponseListener, MediaActionListener {
    /**
     * Registered with the activity in onCreate for three cache actions and unregistered in
     * onDestroy; the null check in onCreate stops a second registration of the same receiver.
     */
    private CacheStateReceiver cacheReceiver;
    /**
     * Used to register favoriteStateReceiver between onStart and onStop and to send the
     * favorite-state broadcasts after follow and unfollow responses.
     */
    private LocalBroadcastManager localBroadcastManager;
    private FavoriteStateReceiver favoriteStateReceiver;
    private ImageLoader imageLoader;
    private ViewGroup mainLayout;
    private AppBarLayout appBar;
    private ImageView artistImage;
    private LanguageTextView followersText;
    private Button followButton, playRadioButton;
    /**
     * Set to ImageLoader.DEFAULT_TAG in onCreate and passed with every header image load, so those
     * loads share one cache group.
     */
    private String imageCacheKey;
    private DataManager dataManager;
    /**
     * Holds the list returned by buildItemList, which is resultItems itself and not a copy;
     * openMediaList scans it to collect sibling items of the tapped type.
     */
    private List<MediaItem> displayItems;
    boolean backEnabled = true;
    private View rootView;
    LanguageTextView headerText;
    private AdManager adManager;
    String artistImageUrl;
    private String albumPlaylistText;
    /**
     * Most recent blur job created by blurCallback; a new image load replaces it.
     */
    BlurImageTask blurTask;
    /**
     * URL of the most recent loadBlurredImage call; blurCallback reads it when a bitmap arrives,
     * so the newest request's URL is the one attached to the task.
     */
    String blurImageUrl;
    private LanguageTextView artistNameText;
    /**
     * Artist passed in the arguments; its id drives every request on this page, and most methods
     * read it without a null check.
     */
    private MediaItem artistItem = null;
    private ArtistDetailAdapter artistAdapter;
    private RecyclerView resultsRecycler;

    private ProgressBar progressBar;
    /**
     * Kept from the detail response so updateFollowerCount can adjust the shown count after a
     * follow change.
     */
    private ArtistDetail artistDetail;
    /**
     * Kept from the content response; onSubscriptionChanged rebuilds the list from it and the
     * similar-artists row reads its similar-artist list.
     */
    private ArtistBucket artistBucket;
    private Handler handler = new Handler();
    /**
     * Text and icon for the offline entry of the item options menu, recomputed from the item's
     * cache state on each more-button tap.
     */
    private String offlineMenuText = "";
    private int offlineMenuIcon = R.drawable.icon_media_details_saving;
    /**
     * 0 or 1 from the favorite-status response; updateFollowerCount uses it to decide whether the
     * server count already includes this user.
     */
    private int followState = 0;
    /**
     * Fade state of the toolbar header text and of the header content, so fades run only when the
     * collapse percentage crosses a threshold and not on every offset event.
     */
    private boolean headerShown = false;
    private boolean contentShown = true;
    /**
     * "set" or "del" while a follow or unfollow request is pending, cleared back to empty when the
     * response or failure arrives.
     */
    private String followOperation = "";
    /**
     * Set from the "isnotification" argument; with moreContentType it makes bindViews open a
     * "more" list or start the artist radio after a delay.
     */
    private boolean openedFromNotification = false;
    private boolean needsAutoPlay = false;
    private String moreContentType = "";
    /**
     * Source and sub-source analytics sections; the source defaults to artist_detail unless the
     * arguments carry one, and both are copied onto items and tracks built here.
     */
    String subSourceSection = "";
    String sourceSection = AnalyticsKeys.ScreenSource.artist_detail.toString();
    /**
     * Screen currently timed by ScreenTracker; startScreenTracking ends it before starting
     * another.
     */
    private String trackingScreen = null;
    /**
     * Track the user tapped; kept until the search response arrives so playback can start at that
     * track instead of the first one.
     */
    private MediaItem pendingMediaItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a MainActivity: the calls below cast it without checking, and a
        // HomeActivity host also resets its tab and transit flag.
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).updateToolbar();
        ((MainActivity) getActivity()).setLeftMenuEnabled(false);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTransitFlag();
            ((HomeActivity) getActivity()).selectFirstTab();
        }

        // Shared ad manager; the adapter uses it to fill the top and bottom banner slots.
        adManager = AdManager.getInstance(getActivity());

        // Localized suffix that the adapter appends to a playlist's track count, for example "12 "
        // plus this text.
        albumPlaylistText = AppUtils.getLocalizedText(getActivity(),
                getResources().getString(R.string.search_results_layout_bottom_text_album_playlist));

        dataManager = DataManager.getInstance(getActivity());

        AnalyticsTracker.logFragmentScreen(getActivity(), ArtistDetailFragment.class.getName());

        // Each argument is optional and a missing key keeps the field default, but onCreateView
        // and bindViews read the media item's id without a null check, so EXTRA_MEDIAITEM_DATA has
        // to be supplied.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("EXTRA_MEDIAITEM_DATA")) {
            artistItem = (MediaItem) bundle.getSerializable("EXTRA_MEDIAITEM_DATA");
        }
        if (bundle != null && bundle.containsKey("flurry_sub_source_section")) {
            subSourceSection = bundle.getString("flurry_sub_source_section");
        }
        if (bundle != null && bundle.containsKey("flurry_source_section")) {
            sourceSection = (String) bundle.get("flurry_source_section");
        }
        if (bundle != null && bundle.containsKey("isnotification")) {
            // Both flags are stored as Boolean objects and unboxed here, so the key must map to a
            // boolean value.
            openedFromNotification = (Boolean) bundle.get("isnotification");
        }
        if (bundle != null && bundle.containsKey("isneedtoplay")) {
            needsAutoPlay = (Boolean) bundle.get("isneedtoplay");
        }
        if (bundle != null && bundle.containsKey("moreContnetType")) {
            moreContentType = (String) bundle.get("moreContnetType");
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The receiver holds this fragment through a weak reference; it is registered only while
        // the fragment is started.
        favoriteStateReceiver = new FavoriteStateReceiver(this);

        // Only track_cached makes CacheStateReceiver refresh the list; the other two actions are
        // received and logged.
        if (cacheReceiver == null) {
            cacheReceiver = new CacheStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
            filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
            filter.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");
            // From Android 14 (targetSdk 34) a receiver of app broadcasts must say it is not exported,
            // else registering it throws.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(cacheReceiver, filter);
            }
        }

        // refreshActionBar sets up the toolbar here, before any view exists, which is why
        // setupToolbar reads only activity views.
        imageCacheKey = ImageLoader.DEFAULT_TAG;
        refreshActionBar(false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound and the list is set up before the artist request is sent, because
        // the responses write into those views.
        rootView = inflater.inflate(R.layout.fragment_artist_detail_coordinator, container, false);
        bindViews(rootView);
        setupRecyclerView(rootView);
        // Starts the request chain: the detail response (200412) triggers the content request
        // (200413) in onSuccess.
        dataManager.getArtist(getActivity(), ArtistDetailFragment.this, String.valueOf(artistItem.getId()));
        // Pages opened from recently played are timed under a separate screen name; all other
        // sources use artist_detail.
        if (!TextUtils.isEmpty(sourceSection)
                && sourceSection.equals(AnalyticsKeys.ScreenSource.recently_played.toString())) {
            ScreenTracker.startScreen("Recently_played_radio_artist");
        } else {
            ScreenTracker.startScreen("artist_detail");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing resultItems does not empty the adapter, which holds its own copy of the list.
        resultItems.clear();
        resultItems = null;
        artistAdapter = null;
        imageLoader = null;
        resultsRecycler = null;

        if (displayItems != null) {
            displayItems = null;
        }

        if (artistDetail != null) {
            artistDetail = null;
        }
        if (cacheReceiver != null) {
            // Unregisters through the same activity that registered the receiver in onCreate.
            getActivity().unregisterReceiver(cacheReceiver);
        }
        cacheReceiver = null;
        favoriteStateReceiver = null;
        artistAdapter = null;
        imageLoader = null;
        localBroadcastManager = null;
        appBar = null;
    }

    @Override
    public void onDestroyView() {
        // Ends the screen still being timed before the tracker's state is cleared, so the last
        // timed screen gets its end.
        stopScreenTracking();
        ScreenTracker.clear();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Placeholder rows use id -1, which getItemViewType turns into a title or, when the title is
     * "ad", an ad slot; the similar-artists row uses id 0 so it is drawn as a normal line.
     */
    private MediaItem createMediaItem(String title, int id, MediaType type) {
        MediaItem item = new MediaItem(id, title, null, null, null, null, null, -1, -1L, null);
        item.setMediaType(type);
        return item;
    }

    /**
     * Joins names with commas and no spaces, so singers A and B give "A,B". The list must not be
     * empty because it reads index 0 first; bindMediaLine checks the size before calling it.
     */
    private String joinSingerNames(List<Singer> singers) {
        String temp = singers.get(0).getName();
        for (int i = 1; i < singers.size(); i++) {
            temp = temp + "," + singers.get(i).getName();
        }
        return temp;
    }

    /**
     * Shared accumulator: buildItemList and addItems only append to it, so it has to be cleared
     * before a rebuild, as onSubscriptionChanged does.
     */
    List<MediaItem> resultItems = new ArrayList<>();
    /**
     * Preview limit per section; addItems lowers it to a shorter section's size, so buildItemList
     * sets it back to 4 before each section.
     */
    int maxPreviewCount = 4;

    // Builds the list: section titles, preview items, ad slots and the similar artists row.
    private List<MediaItem> buildItemList(ArtistBucket bucket) {
        // At most one "top" banner goes in, after the first non-empty section among songs,
        // playlists and albums, and only when Logger.canUseNetwork allows it. With no songs, 2
        // playlists and 6 albums the order is the playlist title, 2 playlists, the top ad, the
        // album title and 4 albums.
        boolean adAdded = false;
        if (bucket.getSongs() != null && bucket.getSongs().size() > 0) {
            MediaItem songTitle = createMediaItem("Top Songs", -1, MediaType.TRACK);
            // "See more" appears when the section has at least 4 items, that is when the preview
            // may hide some; 3 songs show no link.
            songTitle.setShowMore(bucket.getSongs().size() >= maxPreviewCount);
            resultItems.add(songTitle);
            addItems(bucket.getSongs(), MediaType.TRACK);
            if (Logger.canUseNetwork(getActivity())) {
                MediaItem ad = createMediaItem("ad", -1, MediaType.TRACK);
                ad.setAlbumName("top");
                resultItems.add(ad);
                adAdded = true;
            }
        }
        // addItems may have lowered the limit, for example to 2 for a section of two songs, so it
        // is restored before the next section.
        maxPreviewCount = 4;
        if (bucket.getPlaylists() != null && bucket.getPlaylists().size() > 0) {
            MediaItem playlistTitle = createMediaItem("Top Playlists", -1, MediaType.PLAYLIST);
            playlistTitle.setShowMore(bucket.getPlaylists().size() >= maxPreviewCount);
            resultItems.add(playlistTitle);
            addItems(bucket.getPlaylists(), MediaType.PLAYLIST);
            if (Logger.canUseNetwork(getActivity()) && !adAdded) {
                MediaItem ad = createMediaItem("ad", -1, MediaType.TRACK);
                ad.setAlbumName("top");
                resultItems.add(ad);
                adAdded = true;
            }
        }
        maxPreviewCount = 4;
        if (bucket.getAlbums() != null && bucket.getAlbums().size() > 0) {
            MediaItem albumTitle = createMediaItem("Top Albums", -1, MediaType.ALBUM);
            albumTitle.setShowMore(bucket.getAlbums().size() >= maxPreviewCount);
            resultItems.add(albumTitle);
            addItems(bucket.getAlbums(), MediaType.ALBUM);
            if (Logger.canUseNetwork(getActivity()) && !adAdded) {
                MediaItem ad = createMediaItem("ad", -1, MediaType.TRACK);
                ad.setAlbumName("top");
                resultItems.add(ad);
            }
        }
        maxPreviewCount = 4;
        if (bucket.getSimilarArtists() != null && bucket.getSimilarArtists().size() > 0) {
            // Two rows: a title without "see more" and an id-0 row that the adapter draws as one
            // horizontal list of every similar artist in artistBucket.
            MediaItem similarArtist = createMediaItem("Similar Artist", -1, MediaType.ARTIST_OLD);
            similarArtist.setShowMore(false);
            resultItems.add(similarArtist);
            similarArtist = createMediaItem("Similar Artist", 0, MediaType.ARTIST_OLD);
            resultItems.add(similarArtist);
        }
        // The bottom banner closes the list whenever the network check passes, even if no section
        // had items.
        if (Logger.canUseNetwork(getActivity())) {
            MediaItem ad = createMediaItem("ad", -1, MediaType.TRACK);
            ad.setAlbumName("bottom");
            resultItems.add(ad);
        }
        // The limit is left at 4 for the next rebuild, and the shared list itself is returned, not
        // a copy.
        maxPreviewCount = 4;
        return resultItems;
    }

    /**
     * Appends the first maxPreviewCount items, lowering the limit first when the list is shorter:
     * 6 items add 4, while 3 items add 3 and leave the limit at 3. Each added item is changed in
     * place to carry the section's media type and the page's source sections.
     */
    private void addItems(List<MediaItem> items, MediaType type) {
        if (items.size() < maxPreviewCount) {
            maxPreviewCount = items.size();
        }
        for (int i = 0; i < maxPreviewCount; i++) {
            MediaItem item = items.get(i);
            item.setMediaType(type);
            item.screensource = sourceSection;
            item.setSubSection(subSourceSection);
            resultItems.add(item);
        }
    }

    /**
     * Music tracks are saved directly, albums and playlists go through a details request, and
     * anything that is not music is handled as a video.
     */
    @Override
    public void onOfflineSaveRequested(MediaItem item) {
        if (item.getMediaContentType() == MediaContentType.MUSIC) {
            if (item.getMediaType() == MediaType.TRACK) {
                // A null state counts as not cached and the save goes ahead; any other known state
                // only shows the "already offline" toast.
                CacheStatus.CacheState state = AudioCacheManager.getTrackCacheState(getActivity(), "" + item.getId());
                if (state != null && state != CacheStatus.CacheState.NOT_CACHED) {
                    AppUtils.makeToast(getActivity(), getString(R.string.already_offline_message_song),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                            item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(),
                            sourceSection);
                    track.setSubSection(subSourceSection);
                    AudioCacheHelper.saveOffline(getActivity(), item, track);
                    AppUtils.logLongPressEvent(getActivity(),
                            AnalyticsKeys.LongPressSource.LongPressMenuSong.toString(), item);
                }
            } else if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
                // The details arrive in onSuccess under 200015, where the SAVE_OFFLINE option
                // checks the tracks and queues the uncached ones.
                dataManager.getMediaDetails(item, PlayerOption.OPTION_SAVE_OFFLINE, this);
                if (item.getMediaType() == MediaType.ALBUM) {
                    AppUtils.logLongPressEvent(getActivity(),
                            AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), item);
                } else {
                    AppUtils.logLongPressEvent(getActivity(),
                            AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), item);
                }
            }
        } else {
            // Non-music items go through the video cache; screensource is set to artist_detail
            // here instead of the page's source section.
            CacheStatus.CacheState state = AudioCacheManager.getVideoCacheState(getActivity(), "" + item.getId());
            if (state != null && state != CacheStatus.CacheState.NOT_CACHED) {
                AppUtils.makeToast(getActivity(), getString(R.string.already_offline_message_video),
                        Toast.LENGTH_SHORT).show();
            } else {
                item.screensource = AnalyticsKeys.ScreenSource.artist_detail.toString();
                AudioCacheHelper.saveOffline(getActivity(), item, null);
                AppUtils.logLongPressEvent(getActivity(),
                        AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), item);
            }
        }
    }

    private void bindViews(View view) {
        mainLayout = (ViewGroup) view.findViewById(R.id.ll_main);
        appBar = (AppBarLayout) view.findViewById(R.id.main_appbar);
        // Collapsing the app bar calls onOffsetChanged, which fades the header content and the
        // toolbar title.
        appBar.addOnOffsetChangedListener(this);

        imageLoader = ImageLoader.getInstance(getActivity());

        int paddingElements = (int) getActivity().getResources().getDimension(R.dimen.content_padding);
        // Square image side: the screen width minus padding, divided by 3.5 and truncated, minus
        // twice the 4dp margin. With a 1080 px screen, 32 px padding and an 8 px margin: (1080 −
        // 32) / 3.5 = 299.4, truncated to 299, minus 16 gives 283 px.
        int imageDimension = (int) ((AppUtils.getScreenWidth(getActivity()) - paddingElements) / 3.5)
                - (int) getActivity().getResources().getDimension(R.dimen.margin_4dp) * 2;
        artistNameText = (LanguageTextView) view.findViewById(R.id.txt_artist_name);
        followersText = (LanguageTextView) view.findViewById(R.id.txt_artist_followers);
        // Shows the name passed in right away; populateArtistDetail fills it in later only when
        // this title was empty.
        if (artistItem != null && !TextUtils.isEmpty(artistItem.getTitle())) {
            artistNameText.setText(artistItem.getTitle().toUpperCase());
        }

        playRadioButton = (Button) view.findViewById(R.id.btn_playradio);
        playRadioButton.setOnClickListener(this);
        // The radio icon is wrapped and tinted white before being set as the button's left
        // drawable.
        Drawable radioIcon = getResources().getDrawable(R.drawable.radio);
        Drawable tempDrawable = DrawableCompat.wrap(radioIcon);
        DrawableCompat.setTint(tempDrawable, getResources().getColor(R.color.white));
        playRadioButton.setCompoundDrawablesWithIntrinsicBounds(tempDrawable, null, null, null);

        followButton = (Button) view.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_artist);
        artistImage = (ImageView) view.findViewById(R.id.iv_artist_image);
        artistImage.getLayoutParams().height = imageDimension;
        artistImage.getLayoutParams().width = imageDimension;
        String artistId = "" + artistItem.getId();
        MediaType artistType = MediaType.ARTIST;
        // The favorite-status reply (200423) decides whether the follow button reads Follow or
        // Unfollow and makes it visible.
        dataManager.getFavoriteStatus(artistId, artistType.toString().toLowerCase(), this);

        // Prefers the first URL from the item's image list and falls back to its single image URL;
        // with neither, the default artist image is shown and no blur starts.
        String[] images = ImageUrlHelper.getImageUrls(artistItem.getImages(), 0, DataManager.getScreenClass());
        if (images != null && images.length > 0) {
            artistImageUrl = images[0];
        }
        if (TextUtils.isEmpty(artistImageUrl)) {
            artistImageUrl = artistItem.getImageUrl();
        }
        if (getActivity() != null && !TextUtils.isEmpty(artistImageUrl)) {
            loadBlurredImage(artistImageUrl);
            imageLoader.loadImage(getActivity(), new ImageLoader.ImageLoadCallback() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                }
            }, artistImageUrl, artistImage, R.drawable.ic_artist_default, imageCacheKey);
        } else {
            artistImage.setImageResource(R.drawable.ic_artist_default);
        }

        // A notification can ask for a "more" list: "song", "album" or "playlist" open the
        // matching list after 800 ms using the artist id and a "Top …" title, and any other value
        // does nothing.
        if (openedFromNotification && !TextUtils.isEmpty(moreContentType)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    MediaType type = null;
                    String moreTitle = "Top Songs";
                    if (moreContentType.equals("song")) {
                        moreTitle = "Top Songs";
                        type = MediaType.TRACK;
                    } else if (moreContentType.equals("album")) {
                        moreTitle = "Top Albums";
                        type = MediaType.ALBUM;
                    } else if (moreContentType.equals("playlist")) {
                        type = MediaType.PLAYLIST;
                        moreTitle = "Top Playlists";
                    }
                    if (type != null) {
                        MediaItem item = new MediaItem(artistItem.getId(), moreTitle, "", "", "", "",
                                type.toString(), 0, 0L, sourceSection);
                        openArtistMore(item);
                    }
                }
            }, 800);
        }
        // A notification that did not set the play flag starts the artist radio after 200 ms.
        if (openedFromNotification && !needsAutoPlay) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    onSelected();
                }
            }, 200);
        }
    }

    /**
     * Fades the view in when state is {@link View#VISIBLE}, otherwise fades it out.
     */
    public static void fadeView(View view, long duration, int state) {
        // setFillAfter keeps the final alpha once the animation ends; the view's visibility is
        // never changed, so a faded-out view still takes its space. A null view is ignored.
        if (view != null) {
            AlphaAnimation alpha;
            if (state == View.VISIBLE) {
                alpha = new AlphaAnimation(0f, 1f);
            } else {
                alpha = new AlphaAnimation(1f, 0f);
            }
            alpha.setDuration(duration);
            alpha.setFillAfter(true);
            view.startAnimation(alpha);
        }
    }

    /**
     * true gives the style used with the "Follow" label, false the style used with "Unfollow";
     * callers always set the text to match.
     */
    private void setFollowButtonState(boolean follow) {
        if (follow) {
            followButton.setBackgroundResource(R.drawable.background_artist_detail_btn);
        } else {
            followButton.setBackgroundResource(R.drawable.background_artist_detail_btn_unfollow);
        }
    }

    /**
     * Adds the server's data to the header: the name only if none was passed in, the follower
     * count only above 100, and a new image with its blur, or the defaults when the response has
     * no image.
     */
    private void populateArtistDetail(ArtistDetail detail) {
        if (detail != null) {
            try {
                if (TextUtils.isEmpty(artistItem.getTitle()) && !TextUtils.isEmpty(detail.getName())) {
                    artistNameText.setText(detail.getName().toUpperCase());
                    artistItem.setTitle(detail.getName());
                }
                // 100 followers hide the line and 101 shows it, formatted by AppUtils.formatCount
                // with " Followers" appended.
                if (detail.getFollowerCount() > 100) {
                    followersText.setVisibility(View.VISIBLE);
                    String formatedFollowers = AppUtils.formatCount(String.valueOf(detail.getFollowerCount()), 0);
                    followersText.setText(formatedFollowers + " Followers");
                } else {
                    followersText.setVisibility(View.GONE);
                }

                int position = 4;
                String imageUrl = "";
                String[] images = ImageUrlHelper.getImageUrls(detail.getImageUrls(), position,
                        DataManager.getScreenClass());
                if (images != null && images.length > 0) {
                    imageUrl = images[0];
                }
                if (getActivity() != null && !TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(getActivity(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    }, imageUrl, artistImage, R.drawable.ic_artist_default, imageCacheKey);
                    // Starting a new blur replaces blurImageUrl, so the background follows this
                    // image rather than the one from bindViews.
                    loadBlurredImage(imageUrl);
                } else {
                    artistImage.setImageResource(R.drawable.ic_artist_default);
                    // The default blurred drawable skips BlurImageTask and goes straight to the
                    // gradient step, which casts it to BitmapDrawable, so this resource must be a
                    // bitmap.
                    applyBlurredBackground(null, getResources().getDrawable(R.drawable.ic_default_artist_square_blur),
                            blurImageUrl);
                }
            } catch (Exception e) {
                Logger.logException(e);
            } catch (Error e) {
                // An Error such as running out of memory while decoding images triggers garbage
                // collection and leaves the header partly filled.
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }
    }

    /**
     * The toolbar title fades in once the bar is at least 90% collapsed and fades out below that;
     * headerShown keeps the fade from repeating.
     */
    private void updateHeaderAlpha(float percentage) {
        if (percentage >= 0.9f) {
            if (!headerShown) {
                fadeView(headerText, 200, View.VISIBLE);
                headerShown = true;
            }
        } else {
            if (headerShown) {
                fadeView(headerText, 200, View.INVISIBLE);
                headerShown = false;
            }
        }
    }

    /**
     * The header content fades out from 40% collapse and back in below it, before the toolbar
     * title appears at 90%.
     */
    private void updateContentAlpha(float percentage) {
        if (percentage >= 0.4f) {
            if (contentShown) {
                fadeView(mainLayout, 200, View.INVISIBLE);
                contentShown = false;
            }
        } else {
            if (!contentShown) {
                fadeView(mainLayout, 200, View.VISIBLE);
                contentShown = true;
            }
        }
    }

    /**
     * The offset is 0 when expanded and negative when collapsing, so its absolute value over the
     * total range gives 0 to 1: range 600 and offset −300 give 0.5, which hides the content but
     * not the title. A range of 0 gives NaN, which fails both thresholds and leaves content shown
     * and title hidden.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int scrollRange = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) scrollRange;
        updateContentAlpha(percentage);
        updateHeaderAlpha(percentage);
    }

    /**
     * No adapter is attached here; one is set when the content response arrives.
     */
    private void setupRecyclerView(View view) {
        resultsRecycler = (RecyclerView) view.findViewById(R.id.artist_results_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultsRecycler.setLayoutManager(layoutManager);
        resultsRecycler.setClipToPadding(false);
    }

    /**
     * Does nothing unless HomeActivity.instance is set. Tracks play when online, or when offline
     * and already cached; offline uncached tracks show the offline message. Albums and playlists
     * open details together with their siblings, live items start a radio, and the similar-artist
     * type opens that artist.
     */
    @Override
    public void onMediaItemClick(MediaItem item) {
        if (HomeActivity.instance != null) {
            if (item.getMediaType() == MediaType.TRACK) {
                String screenName = "artist_songs";
                startScreenTracking(screenName);

                // The screen name goes on the item before playback, so the tracks built later
                // carry artist_songs.
                CacheStatus.CacheState cacheState = getCacheState(item);
                item.setScreenName(screenName);
                if (!AppUtils.isOnline()
                        && cacheState == CacheStatus.CacheState.CACHED) {
                    playArtistSongs(item);
                } else if (!AppUtils.isOnline()) {
                    AppUtils.showOfflineMessage(getActivity(), false);
                } else {
                    playArtistSongs(item);
                }
            } else if (item.getMediaType() == MediaType.ALBUM) {
                String screenName = "artist_albums";
                startScreenTracking(screenName);
                item.setArtistName(artistItem.getTitle());
                openMediaList(item, false, (ArrayList) displayItems);
                item.setScreenName(screenName);
            } else if (item.getMediaType() == MediaType.LIVE) {
                MediaCategoryType categoryType = MediaCategoryType.LIVE_STATIONS;
                HomeActivity.instance.startRadio(item, categoryType);
            } else if (item.getMediaType() == MediaType.ARTIST_OLD) {
                openSimilarArtist(item);
            } else if (item.getMediaType() == MediaType.PLAYLIST) {
                String screenName = "artist_playlists";
                startScreenTracking(screenName);

                item.setArtistName(artistItem.getTitle());
                item.setScreenName(screenName);
                openMediaList(item, false, (ArrayList) displayItems);
            } else if (item.getMediaType() == MediaType.VIDEO) {
                openMediaList(item, false, (ArrayList) displayItems);
            }
        }
    }

    /**
     * For a track, opens its album in MediaDetailsFragment using the track's album id. For
     * anything else, opens a VideoAlbumFragment for that album with an empty source section.
     */
    @Override
    public void openMediaOrVideo(MediaItem item, boolean isActionOptionClick) {
        if (item.getMediaType() == MediaType.TRACK) {
            MediaItem mediaItem = new MediaItem(item.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(),
                    0, 0L, sourceSection);
            mediaItem.setMediaContentType(MediaContentType.MUSIC);
            mediaItem.setImageUrl(item.getImageUrl());
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            MediaDetailsFragment f = new MediaDetailsFragment();

            Bundle args = new Bundle();
            args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            args.putString("flurry_source_section", sourceSection);
            // The sub-source falls back to the source section when no sub-source was passed, so
            // the details page always gets one.
            if (TextUtils.isEmpty(subSourceSection)) {
                args.putString("flurry_sub_source_section", sourceSection);
            } else {
                args.putString("flurry_sub_source_section", subSourceSection);
            }
            f.setArguments(args);
            // Added on top of the container instead of replacing it, so this page stays underneath
            // and comes back on pop.
            transaction.add(R.id.home_browse_by_fragmant_container, f, "MediaDetailsActivitySearch111");
            transaction.addToBackStack("MediaDetailsActivitySearch111");
            transaction.commitAllowingStateLoss();
        } else {
            VideoAlbumFragment f = new VideoAlbumFragment();
            MediaItem mediaItem = new MediaItem(0L, "", "", "", "", "",
                    MediaType.TRACK.toString(), 0, item.getAlbumId(),
                    AnalyticsKeys.ScreenSource.artist_detail.toString());
            mediaItem.setAlbumId(item.getAlbumId());
            mediaItem.setMediaContentType(MediaContentType.VIDEO);
            Bundle args = new Bundle();
            args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            args.putString("title", item.getAlbumName());
            args.putString("flurry_source_section", "");
            try {
                f.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.home_browse_by_fragmant_container, f, "VideoAlbumFragment");
                transaction.addToBackStack("VideoAlbumFragment");
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Sends the tapped item to MediaDetailsFragment together with the other list items of the same
     * type, so the details page can page through them.
     */
    @Override
    public void openMediaList(MediaItem item, boolean isActionOptionClick, ArrayList<MediaItem> items) {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            MediaDetailsFragment details = new MediaDetailsFragment();
            ArrayList<MediaItem> mediaitems = new ArrayList<MediaItem>();

            int pos = 0;
            // Only real items pass: titles and ads have id −1 and the similar row has id 0. For
            // rows [title, A(10), B(11), ad, title, P(20)] and a tap on album B, the array is [A,
            // B] with position 1. A tapped item not in the list leaves the position at 0.
            if (item.getMediaType() != MediaType.VIDEO) {
                for (int i = 0; i < items.size(); i++) {
                    MediaItem data = items.get(i);
                    if (data.getId() > 0 && data.getMediaType() == item.getMediaType()) {
                        mediaitems.add(data);
                        if (data.getId() == item.getId()) {
                            pos = mediaitems.size() - 1;
                        }
                    }
                }
            }

            Bundle args = new Bundle();
            args.putSerializable("EXTRA_MEDIA_ITEM", item);
            // The source section reflects the item's type: playlist, album, or song for every
            // other type.
            if (item.getMediaType() == MediaType.PLAYLIST) {
                args.putString("flurry_source_section", AnalyticsKeys.ScreenSource.artist_playlist.toString());
            } else if (item.getMediaType() == MediaType.ALBUM) {
                args.putString("flurry_source_section", AnalyticsKeys.ScreenSource.artist_album.toString());
            } else {
                args.putString("flurry_source_section", AnalyticsKeys.ScreenSource.artist_song.toString());
            }
            // Position and array are sent only when a sibling was found; video items never collect
            // any.
            if (mediaitems.size() > 0) {
                args.putSerializable("EXTRA_MEDIA_ITEM_POS", pos);
                args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaitems);
            }
            if (TextUtils.isEmpty(subSourceSection)) {
                args.putString("flurry_sub_source_section", sourceSection);
            } else {
                args.putString("flurry_sub_source_section", subSourceSection);
            }
            details.setArguments(args);
            transaction.add(R.id.home_browse_by_fragmant_container, details, "MediaDetailsActivityArtist111");
            transaction.addToBackStack("MediaDetailsActivityArtist111");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Receives the decoded header bitmap and hands it, with the current blurImageUrl, to a
     * BlurImageTask on the background executor. A failed load changes nothing, so the app bar
     * keeps its current background.
     */
    ImageLoader.ImageLoadCallback2 blurCallback = new ImageLoader.ImageLoadCallback2() {
        @Override
        public void onLoaded(Bitmap bitmap) {
            blurTask = new BlurImageTask(bitmap, blurImageUrl);
            BackgroundExecutor.execute(blurTask);
        }

        @Override
        public void onFailed(Drawable drawable) {
        }
    };

    /**
     * An empty URL is ignored. The load runs at least 100 ms later and asks for a bitmap sized to
     * the app bar, which reports a zero size before its first layout.
     */
    public void loadBlurredImage(final String sourceUrl) {
        if (!TextUtils.isEmpty(sourceUrl)) {
            blurImageUrl = sourceUrl;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Any failure here, such as a detached fragment, is printed and stops this
                        // blur without affecting the header image.
                        int screenWidth = appBar.getWidth();
                        int screenHeight = appBar.getHeight();
                        if (screenWidth > screenHeight) {
                            ImageLoader.getInstance(getActivity())
                                    .loadBitmap(sourceUrl, screenWidth, screenHeight, blurCallback);
                        } else {
                            ImageLoader.getInstance(getActivity())
                                    .loadBitmap(sourceUrl, screenWidth, screenHeight, blurCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    // Draws the theme gradient over the blurred bitmap.
    private Bitmap applyGradientOverlay(Bitmap blurBitmap) {
        int width = blurBitmap.getWidth();
        int height = blurBitmap.getHeight();
        Bitmap originalImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originalImage);
        canvas.drawBitmap(blurBitmap, 0, 0, null);
        Paint paint = new Paint();
        Logger.logMessage("BITmap:::::1");
        Shader shader = new LinearGradient(0, 0, 0, height,
                AppUtils.getThemeColor(getActivity(),
                        R.attr.artist_detail_mix_color,
                        R.color.artist_detail_blur_mix_color),
                AppUtils.getThemeColor(getActivity(),
                        R.attr.bgColor,
                        R.color.white), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawRect(0, 0, width, height, paint);
        Logger.logMessage("BITmap:::::2");
        return originalImage;
    }

    /**
     * Called from BlurImageTask on a background thread, so the work is posted to the UI thread;
     * only blurDrawable is used to build the background.
     */
    void applyBlurredBackground(Bitmap bitmap, final Drawable blurDrawable, final String imageUrl) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The gradient is built on the UI thread from the drawable's bitmap, which has to
                // be a BitmapDrawable.
                if (getActivity() == null) // the page was closed before its blur came
                    return;
                Bitmap blr = applyGradientOverlay(((BitmapDrawable) blurDrawable).getBitmap());

                try {
                    // Both branches clear and then set the background; the branch picks the method
                    // the running platform offers.
                    if (Build.VERSION.SDK_INT > 15) {
                        appBar.setBackground(null);
                        appBar.setBackground(new BitmapDrawable(blr));
                    } else {
                        appBar.setBackgroundDrawable(null);
                        appBar.setBackgroundDrawable(new BitmapDrawable(blr));
                    }

                    // The new background fades from 30% to full opacity over 500 ms.
                    AlphaAnimation alpha = new AlphaAnimation(0.3f, 1f);
                    alpha.setDuration(500);
                    appBar.startAnimation(alpha);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    // Scales and crops the bitmap to the app bar, blurs it and applies it as background.
    private class BlurImageTask implements Runnable {
        Bitmap sourceBitmap;
        Bitmap originalBitmap;
        String imageUrl;

        public BlurImageTask(Bitmap bm, String url) {
            sourceBitmap = bm;
            originalBitmap = bm;
            imageUrl = url;
        }

        protected Drawable blurImage(String... params) {
            Drawable drawable = null;
            try {
                int bitmapWidth = sourceBitmap.getWidth();
                int bitmapHeight = sourceBitmap.getHeight();
                int screenWidth = appBar.getMeasuredWidth();
                int screenHeight = appBar.getMeasuredHeight();

                // A 500×500 bitmap and a 1080×600 bar give scale 2.16, a 1080×1080 image, yStart
                // 240 and xStart 0, and the crop keeps rows 240 to 839.
                float scale = (float) screenWidth / (float) (bitmapWidth);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                sourceBitmap
                        = Bitmap.createBitmap(sourceBitmap, 0, 0, bitmapWidth, bitmapHeight,
                        matrix, false);
                // When the scaled image is shorter than the bar the start is negative, and
                // createBitmap throws an IllegalArgumentException; run catches it and logs it, and
                // no background is applied.
                int yStart = (sourceBitmap.getHeight() - screenHeight) / 2;
                int xStart = (sourceBitmap.getWidth() - screenWidth) / 2;

                sourceBitmap = Bitmap.createBitmap(sourceBitmap, xStart, yStart, screenWidth, screenHeight);

                try {
                    // Blurs with radius 25. If memory runs out, the cropped but unblurred bitmap
                    // is kept and still applied.
                    sourceBitmap = AppUtils.blurBitmap(sourceBitmap, 25, getActivity());
                } catch (OutOfMemoryError ex) {
                    System.gc();
                    System.runFinalization();
                    System.gc();
                } catch (Exception ex) {
                    // keep the unblurred bitmap
                }
                drawable = new BitmapDrawable(sourceBitmap);
            } catch (Error e) {
                Logger.logError(e);
            }
            return drawable;
        }

        @Override
        public void run() {
            try {
                Drawable drawable = blurImage();
                if (drawable != null) {
                    applyBlurredBackground(originalBitmap, drawable, imageUrl);
                }
                // Clears the bitmap references once the drawable has been handed on, so the task
                // no longer holds the decoded images.
                originalBitmap = null;
                sourceBitmap = null;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    // Starts the artist radio.
    private void onSelected() {
        if (HomeActivity.instance != null && artistItem.getId() != 0L) {
            MediaCategoryType categoryType = MediaCategoryType.TOP_ARTISTS_RADIO;
            artistItem.screensource = this.sourceSection;
            artistItem.setSubSection(subSourceSection);
            if (TextUtils.isEmpty(artistItem.getScreenName()) || artistItem.getScreenName().equals("music_home")) {
                String screenName = "artist_radio";
                artistItem.setScreenName(screenName);
                startScreenTracking(screenName);
            }
            HomeActivity.instance.openCategoryItem(artistItem, categoryType);
            // An ad deep-link source is reported once: after the radio opens, later actions on
            // this page report artist_detail.
            if (sourceSection != null
                    && sourceSection.equals(AnalyticsKeys.ScreenSource.ad_deeplink.toString())) {
                sourceSection = AnalyticsKeys.ScreenSource.artist_detail.toString();
            }
        }
    }

    /**
     * Ends the previous timed screen before starting the new one, so at most one is open; an empty
     * name stops timing and starts nothing.
     */
    private void startScreenTracking(String screen) {
        stopScreenTracking();
        trackingScreen = screen;
        if (!TextUtils.isEmpty(trackingScreen)) {
            ScreenTracker.startScreen(trackingScreen);
        }
    }

    /**
     * trackingScreen is not cleared here, so onDestroyView ends whatever screen was last started.
     */
    private void stopScreenTracking() {
        if (!TextUtils.isEmpty(trackingScreen)) {
            ScreenTracker.endScreen(trackingScreen);
        }
    }

    /**
     * The radio button starts the artist radio. The follow button checks its label: Follow sends a
     * "set" request and Unfollow a "del" request, after disabling the button and showing the
     * opposite label. The response or failure enables it again.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_playradio) {
            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(),
                    AnalyticsKeys.AnalyticsAction.StartRadio.toString(), null, 0L);
            onSelected();
        } else if (viewId == R.id.btn_follow) {
            if (artistItem != null) {
                if (followButton.getText().equals(getActivity().getString(R.string.str_follow))) {
                    followButton.setEnabled(false);
                    followButton.setText(getActivity().getString(R.string.str_unfollow));
                    setFollowButtonState(false);
                    followOperation = "set";
                    dataManager.followArtist(String.valueOf(artistItem.getId()), "set", this);
                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(),
                            AnalyticsKeys.AnalyticsAction.FollowArtist.toString(), null, 0L);
                } else {
                    setFollowButtonState(true);
                    followButton.setText(getActivity().getString(R.string.str_follow));
                    followButton.setEnabled(false);
                    followOperation = "del";
                    dataManager.unfollowArtist(String.valueOf(artistItem.getId()), "del", this);
                }
            }
        }
    }

    /**
     * An expanded player collapses (unless it is already animating) and the press is consumed.
     * Otherwise, if the player does not take the press, this pops the back stack or removes this
     * fragment when the stack is empty. With no player bar, or on any exception, it returns false.
     */
    @Override
    public boolean handleBackPress() {
        try {
            if (((MainActivity) getActivity()).playerBar != null
                    && ((MainActivity) getActivity()).playerBar.isExpanded()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
                    ((MainActivity) getActivity()).playerBar.collapse();
                }
                return true;
            }
            if (((MainActivity) getActivity()).playerBar != null
                    && !((MainActivity) getActivity()).playerBar.handleBackPress()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    backEnabled = true;
                    return true;
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Receives favorite-state broadcasts, including the ones this page sends after a follow
     * response, and updates the button and count when the broadcast's artist id equals this page's
     * artist id.
     */
    private class FavoriteStateReceiver extends BroadcastReceiver {

        private final WeakReference<ArtistDetailFragment> fragmentRef;

        FavoriteStateReceiver(ArtistDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                    /*
                     * Get the media item (favorite source) and its favorite
                     * state from the received intent.
                     */
                    Bundle extras = intent.getExtras();
                    // The extras must hold the artist item; a missing one fails the id comparison
                    // with an exception, which is logged.
                    MediaItem favoriteSource = (MediaItem) extras.getSerializable("extra_media_item_artist");
                    boolean isFavorite = extras.getBoolean("extra_media_item_favorite_is_favorite");
                    extras.getInt("extra_media_item_favorite_count");

                    ArtistDetailFragment fragment = fragmentRef.get();
                    // If the changed item is this artist, update the follow button.
                    if (favoriteSource.getId() == artistItem.getId()) {
                        if (isFavorite) {
                            updateFollowState("set");
                        } else {
                            updateFollowState("del");
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Clears and rebuilds the rows from the stored content and installs a new adapter, so the ad
     * slots are decided again under the new subscription.
     */
    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        if (artistBucket != null) {
            resultItems.clear();
            displayItems = buildItemList(artistBucket);
            if (displayItems != null && displayItems.size() > 0) {
                artistAdapter = new ArtistDetailAdapter(displayItems);
                artistAdapter.setItemClickListener(this);
                resultsRecycler.setAdapter(artistAdapter);
            }
        }
    }

    /**
     * Routes each finished request by its action type; whatever the type, the progress bar is
     * hidden at the end.
     */
    @Override
    public void onSuccess(int actionType, Map<String, Object> response) {
        // The detail response fills the header, and only then is the content requested, so the two
        // requests never run in parallel.
        if (actionType == 200412) {
            artistDetail = (ArtistDetail) response.get("result_key_object_media_items");
            populateArtistDetail(artistDetail);
            dataManager.getArtistContent(artistItem, this);
        } else if (actionType == 200413) {
            artistBucket = (ArtistBucket) response.get("result_key_object_media_items");
            if (artistBucket != null && resultItems != null) {
                displayItems = buildItemList(artistBucket);
                if (displayItems != null && displayItems.size() > 0 && artistAdapter == null) {
                    artistAdapter = new ArtistDetailAdapter(displayItems);
                    artistAdapter.setItemClickListener(this);
                    resultsRecycler.setAdapter(artistAdapter);
                }
            }
        } else if (actionType == 200015) {
            try {
                MediaItem mediaItem = (MediaItem) response.get("response_key_media_item");
                if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    MediaSetDetails details = (MediaSetDetails) response.get("response_key_media_details");
                    PlayerOption playerOption = (PlayerOption) response.get("response_key_player_option");
                    List<Track> tracks = details.getTracks(this.sourceSection);
                    if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        mediaItem.setPlaylistImage(details.getPlaylistImage());
                        for (Track track : tracks) {
                            track.setMediaItem(mediaItem);
                            track.setArtistName(artistItem.getTitle());
                            track.sourcesection = sourceSection;
                            track.setSubSection(subSourceSection);
                            track.setScreenName("artist_playlists");
                        }
                        startScreenTracking("artist_playlists");
                    } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        for (Track track : tracks) {
                            track.setAlbumId(details.getAlbumId());
                            track.setArtistName(artistItem.getTitle());
                            track.setMediaItem(mediaItem);
                            track.sourcesection = sourceSection;
                            track.setSubSection(subSourceSection);
                            track.setScreenName("artist_albums");
                        }
                        startScreenTracking("artist_albums");
                    }
                    // The three playback options also store the details as JSON with
                    // AudioCacheManager under the item's id and type.
                    if (playerOption == PlayerOption.OPTION_PLAY_NOW) {
                        ((MainActivity) getActivity()).playerBar.playNow(tracks, null,
                                AnalyticsKeys.ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(),
                                mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(
                                        GsonProvider.TYPE_DEFAULT).toJson(details));
                    } else if (playerOption == PlayerOption.OPTION_PLAY_NEXT) {
                        ((MainActivity) getActivity()).playerBar.playNext(tracks,
                                AnalyticsKeys.ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(),
                                mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(
                                        GsonProvider.TYPE_DEFAULT).toJson(details));
                    } else if (playerOption == PlayerOption.OPTION_ADD_TO_QUEUE) {
                        ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null,
                                AnalyticsKeys.ScreenSource.artist_detail.toString());
                        AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(),
                                mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(
                                        GsonProvider.TYPE_DEFAULT).toJson(details));
                    } else if (playerOption == PlayerOption.OPTION_SAVE_OFFLINE) {
                        // Looks for any track whose download state is NOT_CACHED. An empty track
                        // list or null states count as already offline and show the toast.
                        // Otherwise album tracks get their parent item and every track is passed
                        // to cacheTracks.
                        boolean isSongNotCached = false;
                        for (Track track : tracks) {
                            CacheStatus.CacheState state = DownloadStateManager.getDownloadState("" + track.getId());
                            if (state == CacheStatus.CacheState.NOT_CACHED) {
                                isSongNotCached = true;
                                break;
                            }
                        }
                        if (!isSongNotCached) {
                            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                AppUtils.makeToast(
                                        getActivity(),
                                        getResources().getString(
                                                R.string.already_offline_message_album),
                                        Toast.LENGTH_SHORT).show();
                            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                AppUtils.makeToast(
                                        getActivity(),
                                        getResources().getString(
                                                R.string.already_offline_message_playlist),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                for (Track track : tracks) {
                                    track.setMediaItem(mediaItem);
                                }
                            }
                            details.setMediaType(mediaItem.getMediaType());
                            AudioCacheHelper.cacheTracks(getActivity(), tracks, details);
                        }
                    }
                }
            } catch (Exception ex) {
                // Failures while handling details are logged with this class name and a fixed
                // marker.
                Logger.logSevere(getClass().getName() + ":679", ex.toString());
            }
        } else if (actionType == 200414) {
            try {
                followOperation = "";
                followButton.setEnabled(true);
                ArtistFollow fave = (ArtistFollow) response.get("key_follow");
                String type = (String) response.get("key_operation");
                if (fave != null && fave.getCode() == 200) {
                    AppboyTracker.logMediaEvent(getActivity(),
                            AppboyTracker.Favourited,
                            artistItem.getMediaType(),
                            null,
                            artistItem,
                            null);

                    String artistName = artistItem.getArtistName();
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = artistItem.getTitle();
                    }
                    AppUtils.makeToast(
                            getActivity(),
                            getResources().getString(R.string.follow_artist_toast_new) + " "
                                    + artistName,
                            Toast.LENGTH_LONG
                    ).show();
                    // Notify listeners that the artist is now followed.
                    Intent intent = new Intent("action_media_item__favorite_state_changed");
                    Bundle itemModeBundle = new Bundle();
                    itemModeBundle.putSerializable("extra_media_item", artistItem);
                    itemModeBundle.putSerializable("extra_media_item_artist", artistItem);
                    itemModeBundle.putBoolean("extra_media_item_favorite_is_favorite", true);
                    itemModeBundle.putInt("extra_media_item_favorite_count", 0);
                    intent.putExtras(itemModeBundle);
                    localBroadcastManager.sendBroadcast(intent);
                    dataManager.addFavorite("" + artistItem.getId(), "ondemandradio", this);

                    HashMap<String, String> map = new HashMap<>();
                    map.put("artist_name", artistItem.getTitle());
                    AnalyticsHelper2.logEventWithParams("follow_artist", map);
                } else {
                    followButton.setText(getActivity().getString(R.string.str_follow));
                    AppUtils.makeToast(
                            getActivity(),
                            getResources().getString(R.string.follow_error_saving),
                            Toast.LENGTH_LONG
                    ).show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (actionType == 200417) {
            try {
                followOperation = "";
                followButton.setEnabled(true);
                ArtistFollow fave = (ArtistFollow) response.get("key_follow");
                String type = (String) response.get("key_operation");
                if (fave != null && fave.getCode() == 200) {
                    AppboyTracker.setFavouritedAttribute(getActivity(),
                            AppboyTracker.Favourited,
                            artistItem.getMediaType(),
                            null,
                            artistItem
                    );
                    String artistName = artistItem.getArtistName();
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = artistItem.getTitle();
                    }
                    AppUtils.makeToast(
                            getActivity(),
                            getResources().getString(R.string.unfollow_artist_toast_new) + " "
                                    + artistName,
                            Toast.LENGTH_LONG
                    ).show();
                    // Notify listeners that the artist is no longer followed.
                    Intent intent = new Intent("action_media_item__favorite_state_changed");
                    Bundle itemModeBundle = new Bundle();
                    itemModeBundle.putSerializable("extra_media_item", artistItem);
                    itemModeBundle.putSerializable("extra_media_item_artist", artistItem);
                    itemModeBundle.putBoolean("extra_media_item_favorite_is_favorite", false);
                    itemModeBundle.putInt("extra_media_item_favorite_count", 0);
                    intent.putExtras(itemModeBundle);
                    localBroadcastManager.sendBroadcast(intent);
                } else {
                    setFollowButtonState(false);
                    followButton.setText(getActivity().getString(R.string.str_unfollow));
                    AppUtils.makeToast(
                            getActivity(),
                            getResources().getString(R.string.follow_error_removing),
                            Toast.LENGTH_LONG
                    ).show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (actionType == 200423) {
            try {
                if ((Boolean) response.get("success")) {
                    followState = (Integer) response.get("user_fav");

                    if (followState == 0) {
                        followButton.setVisibility(View.VISIBLE);
                        followButton.setText(getActivity().getString(R.string.str_follow));
                        setFollowButtonState(true);
                    } else if (followState == 1) {
                        followButton.setVisibility(View.VISIBLE);
                        followButton.setText(getActivity().getString(R.string.str_unfollow));
                        setFollowButtonState(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (actionType == 200415) {
            try {
                if (response.containsKey("response_key_toast")) {
                    AppUtils.makeToast(getActivity(), "" + response.get("response_key_toast"),
                            Toast.LENGTH_LONG).show();
                    hideProgress();
                    return;
                }
                SearchResponse sr = (SearchResponse) response.get("response_key_search");
                sr.setType((String) response.get("response_key_type"));
                List<MediaItem> listItem = sr.getResults();
                if (listItem != null && listItem.size() != 0) {
                    List<Track> tracks = new ArrayList<>();
                    int startIndex = 0;
                    for (int i = 0; i < listItem.size(); i++) {
                        MediaItem it = listItem.get(i);
                        if (pendingMediaItem != null && it.getId() == pendingMediaItem.getId()) {
                            startIndex = i;
                        }
                        Track track = new Track(it.getId(), it.getTitle(),
                                it.getAlbumName(), it.getArtistName(),
                                it.getImageUrl(), it.getBigImageUrl(), it.getImages(), it.getAlbumId(),
                                sourceSection);
                        track.setSubSection(subSourceSection);
                        track.setScreenName("artist_songs");
                        tracks.add(track);
                    }
                    pendingMediaItem = null;
                    ((MainActivity) getActivity()).playerBar.playNow(tracks, null, sourceSection,
                            startIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        hideProgress();
    }

    /**
     * Opens ArtistMoreFragment for the artist with a type name and type id taken from the media
     * type; types not listed keep id "0" and the enum name. This page is set as its action
     * listener, so the items there use this page's handlers.
     */
    private void openArtistMore(MediaItem mediaItem) {
        String type_id = "0";
        String type_name = mediaItem.getMediaType().name();

        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            type_id = "1";
            type_name = "Album";
        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
            type_id = "21";
            type_name = "Song";
        } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
            type_id = "22";
            type_name = "Videos";
        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            type_id = "55555";
            type_name = "Playlist";
        } else if (mediaItem.getMediaType() == MediaType.ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
            type_id = "0";
            type_name = "Artist";
        }

        String fragment_title = mediaItem.getTitle();
        String fragment_type = type_name;
        String fragment_type_id = type_id;
        if (TextUtils.isEmpty(fragment_title)) {
            fragment_title = "";
        }

        Bundle bundle = new Bundle();
        bundle.putString("fragment_argument_type", fragment_type);
        bundle.putString("fragment_argument_name", fragment_title);
        bundle.putString("fragment_argument_type_id", fragment_type_id);
        bundle.putString("fragment_argument_artist_name", artistItem.getTitle());
        bundle.putString("fragment_argument_artist_id", String.valueOf(artistItem.getId()));
        bundle.putString("flurry_source_section", sourceSection);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        ArtistMoreFragment f = new ArtistMoreFragment();
        f.setArguments(bundle);
        f.setActionListener(this);
        transaction.add(R.id.home_browse_by_fragmant_container, f, "ArtistMoreFragment");
        transaction.addToBackStack("ArtistMoreFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Makes the toolbar transparent using the primary color at alpha 0, shows the localized artist
     * name, sends navigation clicks to handleBackPress, and shows or hides the header text to
     * match the current collapse state.
     */
    private void setupToolbar() {
        ColorDrawable gradient = new ColorDrawable(getResources().getColor(R.color.myPrimaryColor));
        gradient.setAlpha(0);

        resetHomeActivity();
        ((MainActivity) getActivity()).toolbar.setBackground(gradient);

        String artistName = "";
        if (artistItem != null && !TextUtils.isEmpty(artistItem.getTitle())) {
            artistName = artistItem.getTitle();
        }
        artistName = AppUtils.getLocalizedText(getActivity(), artistName);
        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(getActivity(), artistName), "");

        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        headerText = (LanguageTextView) ((MainActivity) getActivity()).getSupportActionBar().getCustomView()
                .findViewById(R.id.header);
        if (!headerShown) {
            fadeView(headerText, 0, View.INVISIBLE);
        } else {
            fadeView(headerText, 200, View.VISIBLE);
        }
    }

    /**
     * Only a HomeActivity host has its toolbar divider and shadow switched off; other hosts are
     * left unchanged.
     */
    private void resetHomeActivity() {
        try {
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors while setting up the toolbar are logged so that creating the page carries on.
     */
    public void refreshActionBar(boolean first, boolean second) {
        try {
            ((MainActivity) getActivity()).showBackButton(true);
            setupToolbar();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so favorite broadcasts reach this page only
        // while it is started.
        localBroadcastManager.unregisterReceiver(favoriteStateReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("action_media_item__favorite_state_changed");
        localBroadcastManager.registerReceiver(favoriteStateReceiver, filter);
    }

    /**
     * Each helper changes visibility only from the opposite state, so repeated calls do nothing.
     */
    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On a follow or unfollow failure, the label and style return to what they were before the tap
     * and the pending operation is cleared. The button is enabled again whatever the failed
     * request was.
     */
    @Override
    public void onFailure(int actionType, ApiClient.ErrorType errorType, String errorMessage) {
        followButton.setEnabled(true);
        if (actionType == 200414) {
            followButton.setText(getActivity().getString(R.string.str_follow));
            setFollowButtonState(true);
            followOperation = "";
        } else if (actionType == 200417) {
            followButton.setText(getActivity().getString(R.string.str_unfollow));
            setFollowButtonState(false);
            followOperation = "";
        }
        hideProgress();
    }

    /**
     * Every action type except 200303 shows the progress bar when it starts.
     */
    @Override
    public void onStart(int actionType) {
        if (actionType != 200303) {
            showProgress();
        } else if (actionType == 200415) {
            showProgress();
        }
    }

    /**
     * Logging in or out can change the follow state, so both ask for the favorite status again.
     */
    @Override
    protected void onLogin() {
        super.onLogin();
        String id = "" + artistItem.getId();
        MediaType artistType = MediaType.ARTIST;
        dataManager.getFavoriteStatus(id, artistType.toString().toLowerCase(), this);
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        String id = "" + artistItem.getId();
        MediaType artistType = MediaType.ARTIST;
        dataManager.getFavoriteStatus(id, artistType.toString().toLowerCase(), this);
    }

    // Requests the artist's songs and plays them starting at the given track.
    @Override
    public void playArtistSongs(MediaItem item) {
        try {
            if (item.getMediaContentType() == MediaContentType.MUSIC
                    && item.getMediaType() == MediaType.TRACK) {
                pendingMediaItem = item;
                String type_id = "0";
                String type_name = item.getMediaType().name();

                if (item.getMediaType() == MediaType.ALBUM) {
                    type_id = "1";
                    type_name = "Album";
                } else if (item.getMediaType() == MediaType.TRACK) {
                    type_id = "21";
                    type_name = "Song";
                } else if (item.getMediaType() == MediaType.VIDEO) {
                    type_id = "22";
                    type_name = "Videos";
                } else if (item.getMediaType() == MediaType.PLAYLIST) {
                    type_id = "55555";
                    type_name = "Playlist";
                } else if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
                    type_id = "0";
                    type_name = "Artist";
                }
                dataManager.searchArtistItems(type_name, String.valueOf(1), String.valueOf(40), this, type_id,
                        String.valueOf(artistItem.getId()));
            }
        } catch (Exception ex) {
            // Failures here are logged with this class name and a fixed marker.
            Logger.logSevere(getClass().getName() + ":1076", ex.toString());
        }
    }

    /**
     * Inside ArtistDetailActivity, a new activity is started for the similar artist, and only if
     * HomeActivity.instance is set. Anywhere else, a new ArtistDetailFragment goes on the back
     * stack. Either way the current source becomes the sub-source.
     */
    @Override
    public void openSimilarArtist(MediaItem item) {
        startScreenTracking("similar_artist");
        item.setScreenName("similar_artist");
        if (getActivity() instanceof ArtistDetailActivity) {
            if (HomeActivity.instance != null) {
                Intent intent = new Intent(getActivity(), ArtistDetailActivity.class);
                intent.putExtra("EXTRA_MEDIAITEM_DATA", item);
                intent.putExtra("flurry_source_section",
                        AnalyticsKeys.ScreenSource.similar_artist_detail.toString());
                intent.putExtra("flurry_sub_source_section", sourceSection);
                getActivity().startActivity(intent);
            }
        } else {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            ArtistDetailFragment fragment = new ArtistDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIAITEM_DATA", item);
            bundle.putString("flurry_source_section",
                    AnalyticsKeys.ScreenSource.similar_artist_detail.toString());
            bundle.putString("flurry_sub_source_section", sourceSection);
            fragment.setArguments(bundle);
            transaction.add(R.id.home_browse_by_fragmant_container, fragment, "ArtistDetailFragment");
            transaction.addToBackStack("ArtistDetailFragment");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * A music track goes straight to the queue as a single track. Other music items are queued
     * after their details arrive under 200015 with ADD_TO_QUEUE. Non-music items are not queued.
     */
    @Override
    public void addToQueue(MediaItem item) {
        try {
            if (item.getMediaContentType() == MediaContentType.MUSIC) {
                if (item.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                            item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(),
                            sourceSection);
                    track.setSubSection(subSourceSection);
                    List<Track> tracks = new ArrayList<>();
                    tracks.add(track);
                    startScreenTracking("artist_songs");
                    track.setScreenName("artist_songs");
                    PlayerBarFragment playerBar = ((MainActivity) getActivity()).playerBar;
                    playerBar.addToQueue(tracks, null, sourceSection);
                } else {
                    dataManager.getMediaDetails(item, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the button for "del" (Follow) or "set" (Unfollow) and updates the count; any other
     * string only reaches updateFollowerCount, which ignores it.
     */
    public void updateFollowState(String operation) {
        if (operation.equals("del")) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(getActivity().getString(R.string.str_follow));
            setFollowButtonState(true);
        } else if (operation.equals("set")) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setText(getActivity().getString(R.string.str_unfollow));
            setFollowButtonState(false);
        }
        updateFollowerCount(operation);
    }

    /**
     * Corrects the server count by the user's change, using followState from the last status
     * reply. With 150 followers and followState 0, "set" shows 151; with followState 1, "del"
     * shows 149. The line is hidden at 100 or fewer, and nothing happens before the detail
     * response has arrived.
     */
    public void updateFollowerCount(String operation) {
        if (operation.equals("set") && artistDetail != null) {
            int count;
            if (followState == 0) {
                count = artistDetail.getFollowerCount() + 1;
            } else {
                count = artistDetail.getFollowerCount();
            }
            if (count > 100) {
                followersText.setVisibility(View.VISIBLE);
                followersText.setText(AppUtils.formatCount(String.valueOf(count), 0) + " Followers");
            } else {
                followersText.setVisibility(View.GONE);
            }
        } else if (operation.equals("del") && artistDetail != null) {
            int count;
            if (followState == 1) {
                count = artistDetail.getFollowerCount() - 1;
            } else {
                count = artistDetail.getFollowerCount();
            }
            if (count > 100) {
                followersText.setVisibility(View.VISIBLE);
                followersText.setText(AppUtils.formatCount(String.valueOf(count), 0) + " Followers");
            } else {
                followersText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the whole list when a track finishes caching, so the cache indicators show the new
     * state.
     */
    class CacheStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")
                    && artistAdapter != null) {
                artistAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves a single track offline, tagging the item and the track with this page's artist and an
     * empty sub-section.
     */
    public void cacheTrack(MediaItem mediaItem) {
        Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(),
                mediaItem.getAlbumId(), mediaItem.getSourceSection());

        track.setSubSection("");
        mediaItem.tag = artistItem;
        track.setMediaItem(artistItem);
        AudioCacheHelper.saveOffline(getActivity(), mediaItem, track);
    }

    /**
     * Returns the cache state for tracks, albums, playlists and videos, and null for every other
     * type.
     */
    CacheStatus.CacheState getCacheState(MediaItem item) {
        CacheStatus.CacheState state = null;
        if (item.getMediaType() == MediaType.TRACK) {
            state = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), "" + item.getId());
        } else if (item.getMediaType() == MediaType.ALBUM) {
            state = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(), "" + item.getId());
        } else if (item.getMediaType() == MediaType.PLAYLIST) {
            state = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(), "" + item.getId());
        } else if (item.getMediaType() == MediaType.VIDEO) {
            state = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(), "" + item.getId());
        }
        return state;
    }

    /**
     * Draws the flattened rows in three view types: ad slots, section titles and media lines,
     * including the similar-artists line. It works on its own copy of the list, so later changes
     * to resultItems do not reach it; rebuilds install a new adapter.
     */
    private class ArtistDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener,
            MediaOptionsPopup3.OnMediaOptionListener {

        List<MediaItem> items;
        private MediaActionListener itemClickListener;
        MediaOptionsPopup3 optionsMenu;
        int viewTypeAd = 1;
        int viewTypeTitle = 2;
        int viewTypeItem = 3;
        boolean addBottomPadding = false;
        /**
         * Keeps one banner layout per position, so each ad slot loads its ad once and the same
         * banner is moved into whichever holder later binds that position.
         */
        private HashMap<Integer, RelativeLayout> bannerLayouts = null;

        public ArtistDetailAdapter(List<MediaItem> items) {
            this.items = new ArrayList<>(items);
            bannerLayouts = new HashMap<>();
        }

        /**
         * Same lookup as getCacheState, used when the more menu is built.
         */
        CacheStatus.CacheState getItemCacheState(MediaItem item) {
            CacheStatus.CacheState state = null;
            if (item.getMediaType() == MediaType.TRACK) {
                state = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(),
                        "" + item.getId());
            } else if (item.getMediaType() == MediaType.ALBUM) {
                state = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(),
                        "" + item.getId());
            } else if (item.getMediaType() == MediaType.PLAYLIST) {
                state = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(),
                        "" + item.getId());
            } else if (item.getMediaType() == MediaType.VIDEO) {
                state = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(),
                        "" + item.getId());
            }
            return state;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // Items with id -1 are section titles, or ad slots when titled "ad".
        @Override
        public int getItemViewType(int position) {
            // A row with id −1 is an ad slot when its title is exactly "ad" and a section title
            // otherwise; every other id, including the 0 of the similar row, is a media line.
            MediaItem data = items.get(position);
            long id = data.getId();
            String title = data.getTitle();
            if (id == -1L) {
                if (title.equals("ad")) {
                    return viewTypeAd;
                } else {
                    return viewTypeTitle;
                }
            }
            return viewTypeItem;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                if (holder instanceof MediaLineViewHolder) {
                    bindMediaLine(position, (MediaLineViewHolder) holder);
                } else if (holder instanceof TitleViewHolder) {
                    TitleViewHolder title = (TitleViewHolder) holder;
                    // The first title gets a 10dp top margin and later titles 32dp, so sections
                    // after the first are spaced apart.
                    if (position == 0) {
                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) title.titleLayout.getLayoutParams();
                        params.setMargins(
                                AppUtils.dpToPx(getActivity(), 16),
                                AppUtils.dpToPx(getActivity(), 10),
                                AppUtils.dpToPx(getActivity(), 16),
                                AppUtils.dpToPx(getActivity(), 10)
                        );
                        title.titleLayout.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params =
                                (LinearLayout.LayoutParams) title.titleLayout.getLayoutParams();
                        params.setMargins(
                                AppUtils.dpToPx(getActivity(), 16),
                                AppUtils.dpToPx(getActivity(), 32),
                                AppUtils.dpToPx(getActivity(), 16),
                                AppUtils.dpToPx(getActivity(), 10)
                        );
                        title.titleLayout.setLayoutParams(params);
                    }
                    final MediaItem litem = items.get(position);
                    // The see-more link stores its position, which its click handler uses to find
                    // the section's title item.
                    title.seeMoreText.setTag(position);
                    String titleText = litem.getTitle();
                    Logger.logFine("MainSearch", "NeedToShowMoreButton:" + litem.isShowMore());
                    if (litem.isShowMore()) {
                        title.seeMoreText.setVisibility(View.VISIBLE);
                    } else {
                        title.seeMoreText.setVisibility(View.GONE);
                    }
                    title.titleText.setText(titleText);

                } else if (holder instanceof AdViewHolder) {
                    final MediaItem it = items.get(position);
                    AdViewHolder item = (AdViewHolder) holder;
                    item.adContainer.setVisibility(View.VISIBLE);
                    RelativeLayout bannerLayout = null;
                    // The "top" slot loads banner 1 and the "bottom" slot banner 2. The banner is
                    // detached from its previous holder first, because Android views can have only
                    // one parent.
                    if (bannerLayouts.containsKey(position)) {
                        bannerLayout = bannerLayouts.get(position);
                    }
                    if (bannerLayout == null) {
                        bannerLayout = new RelativeLayout(getActivity());
                        if (!TextUtils.isEmpty(it.getAlbumName()) && it.getAlbumName().equals("top")) {
                            adManager.loadAd(getActivity(), bannerLayout,
                                    AdUnits.AdSlot.ArtistDetail_Listing_Banner1);
                        } else if (!TextUtils.isEmpty(it.getAlbumName()) && it.getAlbumName().equals("bottom")) {
                            adManager.loadAd(getActivity(), bannerLayout,
                                    AdUnits.AdSlot.ArtistDetail_Listing_Banner2);
                        }
                        bannerLayouts.put(position, bannerLayout);
                    }
                    if (bannerLayout.getParent() != null) {
                        ((RelativeLayout) bannerLayout.getParent()).removeView(bannerLayout);
                    }
                    item.adContainer.removeAllViews();
                    item.adContainer.addView(bannerLayout);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Rows are inflated without a parent, so the layout params in these files are not
            // resolved against the list.
            if (viewType == viewTypeAd) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.include_artist_ads, null);
                holder = new AdViewHolder(v);
            } else if (viewType == viewTypeTitle) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_result_title, null);
                holder = new TitleViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_media_artist_result_line, null);
                holder = new MediaLineViewHolder(v);
            }
            return holder;
        }

        public void setItemClickListener(MediaActionListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Holders are recycled, so every visibility and listener is reset first. The id-0 similar
         * row hides the line and shows a horizontal list of all similar artists; other rows fill
         * the title, subtitle, type icon and image for their type.
         */
        public void bindMediaLine(int position, final MediaLineViewHolder item) {
            Logger.logFine("MainSearchResult", "Search Adapter Start");
            item.adImage.setTag(R.string.key_placement, null);

            item.lineLayout.setOnClickListener(this);
            item.playButton.setOnClickListener(this);
            item.playButton.setVisibility(View.GONE);
            item.adImage.setVisibility(View.GONE);
            item.searchAdLayout.setVisibility(View.GONE);
            item.rightButtonsLayout.setVisibility(View.VISIBLE);
            item.contentLayout.setVisibility(View.VISIBLE);
            item.mediaImage.setVisibility(View.VISIBLE);

            final MediaItem litem = items.get(position);
            // A new ArtistRadioAdapter is built on each bind, with this fragment as listener, so a
            // tap opens the similar artist through openSimilarArtist.
            if (litem.getMediaType() != null && litem.getMediaType() == MediaType.ARTIST_OLD) {
                item.similarArtistsList.setVisibility(View.VISIBLE);
                item.lineLayout.setVisibility(View.GONE);
                item.aboutText.setVisibility(View.GONE);
                item.similarArtistsList.setLayoutManager(new LinearLayoutManager(
                        getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

                ArtistRadioAdapter recommendAdapter = new ArtistRadioAdapter(getActivity(),
                        artistBucket.getSimilarArtists());
                recommendAdapter.setListener(ArtistDetailFragment.this);
                item.similarArtistsList.setAdapter(recommendAdapter);
            } else {
                item.lineLayout.setVisibility(View.VISIBLE);
                item.similarArtistsList.setVisibility(View.GONE);
                item.aboutText.setVisibility(View.GONE);
                if (AppUtils.isAdItem(litem)) {
                    item.moreButton.setOnClickListener(null);
                    item.moreButton.setVisibility(View.GONE);
                } else {
                    item.moreButton.setOnClickListener(this);
                    item.moreButton.setVisibility(View.VISIBLE);
                }

                // The line stores its item and position as tags; the more-button and line click
                // handlers read them back.
                item.lineLayout.setTag(R.id.view_tag_object, litem);
                try {
                    item.lineLayout.setTag(R.id.view_tag_position, position);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                item.cacheStateProgress.setVisibility(View.GONE);

                item.topText.setText(litem.getTitle());
                if (litem.getMediaType() == MediaType.TRACK) {
                    try {
                        item.subtitleEnglishText.setText("");
                        item.subtitleText.setText("");
                        item.subTextLayout.setVisibility(View.VISIBLE);
                        item.mediaTypeImage.setImageResource(R.drawable.icon_main_settings_music);
                        item.cacheStateProgress.setVisibility(View.VISIBLE);
                        item.cacheStateProgress.setOnClickListener(this);
                        // The subtitle is the album name, then " | ", then the singers: album "X"
                        // with singers A and B gives "X | A,B". Without an album it is just "A,B".
                        String singer = "";
                        if (!TextUtils.isEmpty(litem.getAlbumName())) {
                            singer = litem.getAlbumName();
                        }
                        if (litem.getSingers() != null && litem.getSingers().size() > 0) {
                            if (!TextUtils.isEmpty(singer)) {
                                singer += " | ";
                            }
                            singer += (joinSingerNames(litem.getSingers()));
                        }
                        item.subtitleText.setText(singer);
                        item.subtitleEnglishText.setText(singer);
                        loadMediaImage(item, litem);

                        try {
                            Logger.logFine("Detail", "Detail: getTrackCacheState Start :" + position);
                            // The cache indicator shows the track's download state; a tap on it
                            // goes to onClick, which saves the track offline.
                            CacheStatus.CacheState cacheState = DownloadStateManager.getDownloadState("" + litem.getId());
                            Logger.logFine("Detail", "Detail: getTrackCacheState End :" + position);
                            if (litem != null) {
                                item.cacheStateProgress.setTag(litem);
                                // The order of ids passed depends on whether the page's artist
                                // item has the album type; otherwise the track id goes in the
                                // third position.
                                if (artistItem.getMediaType() == MediaType.ALBUM) {
                                    item.cacheStateProgress.setData(litem.getId(), litem.getId(), 0L, false,
                                            MediaType.TRACK);
                                } else {
                                    item.cacheStateProgress.setData(litem.getId(), 0L, litem.getId(), false,
                                            MediaType.TRACK);
                                }
                            }
                            item.cacheStateProgress.setNotCachedStateVisibility(true);
                            item.cacheStateProgress.setisDefualtImageGray(true);
                            item.cacheStateProgress.showProgressOnly(true);
                            item.cacheStateProgress.setCacheState(cacheState);
                            Logger.logFine("Detail", "Detail: getTrackCacheState End :" + position);
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else if (litem.getMediaType() == MediaType.ALBUM) {
                    try {
                        item.subtitleEnglishText.setText("");
                        item.subtitleText.setText("");
                        item.subTextLayout.setVisibility(View.VISIBLE);
                        // Album subtitle: language and release year joined by " | ", for example
                        // "Hindi | 2019"; a missing part is left out along with the separator.
                        String singer = "";
                        if (!TextUtils.isEmpty(litem.getLanguage())) {
                            singer = litem.getLanguage();
                        }
                        if (!TextUtils.isEmpty(litem.getReleaseYear())) {
                            if (!TextUtils.isEmpty(singer)) {
                                singer += " | ";
                            }
                            singer += (litem.getReleaseYear());
                        }
                        item.mediaTypeImage.setImageResource(R.drawable.icon_main_search_album);
                        item.subtitleText.setText(singer);
                        item.subtitleEnglishText.setText(singer);
                        loadMediaImage(item, litem);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else if (litem.getMediaType() == MediaType.PLAYLIST) {
                    try {
                        item.subTextLayout.setVisibility(View.VISIBLE);
                        item.mediaTypeImage.setImageResource(R.drawable.icon_home_music_tile_playlist);
                        item.subtitleEnglishText.setText("");
                        item.subtitleText.setText("");
                        // A playlist with 0 tracks gets an empty subtitle; otherwise the count
                        // plus the localized suffix, for example "12 songs".
                        if (litem.getTrackCount() == 0) {
                            item.subtitleText.setText("");
                            item.subtitleEnglishText.setText("");
                        } else {
                            item.subtitleText.setText(String.valueOf(litem.getTrackCount() + " "
                                    + albumPlaylistText));
                            item.subtitleEnglishText.setText(String.valueOf(litem.getTrackCount() + " "
                                    + albumPlaylistText));
                        }
                        loadMediaImage(item, litem);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
                // Either the English or the localized subtitle view is shown, based on the app's
                // language preference; both hold the same text.
                if (dataManager.getAppPreferences().isEnglishSelected()) {
                    item.subtitleEnglishText.setVisibility(View.VISIBLE);
                    item.subtitleText.setVisibility(View.GONE);
                } else {
                    item.subtitleEnglishText.setVisibility(View.GONE);
                    item.subtitleText.setVisibility(View.VISIBLE);
                }

                View v = item.itemView;
                // When bottom padding is enabled, the last row is padded by the player bar height,
                // and every other row gets bottom padding equal to its top padding.
                if (addBottomPadding && position == getItemCount() - 1) {
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                            AppUtils.getPlayerBarHeight(getActivity()));
                } else if (addBottomPadding) {
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingTop());
                }
                Logger.logFine("MainSearchResult", "Search Adapter End");
            }
        }

        /**
         * A playlist with a thumbnail uses it. Otherwise the first URL from the image list is
         * used, then the item's image URL, then a null URL that leaves the default tile. An
         * exception also loads the default, and an Error triggers garbage collection.
         */
        public void loadMediaImage(MediaLineViewHolder item, MediaItem litem) {
            try {
                String imageUrl = "";
                if (litem.getMediaType() == MediaType.PLAYLIST && !TextUtils.isEmpty(litem.getThumbnailUrl())) {
                    String playlistImageUrl = litem.getThumbnailUrl();
                    ImageLoader.getInstance(getActivity()).loadImage(
                            null,
                            playlistImageUrl,
                            item.mediaImage,
                            R.drawable.background_home_tile_album_default);
                } else {
                    String[] images = ImageUrlHelper.getImageUrls(litem.getImages(), 0,
                            DataManager.getScreenClass());
                    if (images != null && images.length > 0) {
                        imageUrl = images[0];
                    }
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = litem.getImageUrl();
                    }

                    if (imageUrl != null && imageUrl.length() > 0) {
                        ImageLoader.getInstance(getActivity()).loadImage(
                                null,
                                imageUrl,
                                item.mediaImage,
                                R.drawable.background_home_tile_album_default);
                    } else {
                        ImageLoader.getInstance(getActivity()).loadImage(
                                null,
                                null,
                                item.mediaImage,
                                R.drawable.background_home_tile_album_default);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                ImageLoader.getInstance(getActivity()).loadImage(
                        null,
                        null,
                        item.mediaImage,
                        R.drawable.background_home_tile_album_default);
            } catch (Error error) {
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }

        /**
         * The cache indicator saves its tagged track offline when online. The more button opens
         * the options menu. A tap on the line passes its item to the fragment's onMediaItemClick.
         */
        @Override
        public void onClick(final View view) {
            int viewId = view.getId();
            if (viewId == R.id.media_details_progress_cache_state) {
                if (!AppUtils.isOnline()) {
                    AppUtils.showOfflineMessage(getActivity());
                } else {
                    try {
                        MediaItem mitem = (MediaItem) view.getTag();
                        cacheTrack(mitem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (viewId == R.id.player_queue_line_button_more) {
                // The more button sits two levels below the line layout that holds the item and
                // position tags.
                View parent = (View) view.getParent();
                parent = (View) parent.getParent();
                MediaItem clickItemData = (MediaItem) parent.getTag(R.id.view_tag_object);
                if (!AppUtils.isAdItem(clickItemData)) {
                    int position = (Integer) parent.getTag(R.id.view_tag_position);
                    CacheStatus.CacheState cState = getItemCacheState(clickItemData);

                    // The menu always uses the "save offline" text; only the icon changes with the
                    // cache state (saved, caching, queued, or not saved).
                    offlineMenuText = getActivity().getResources()
                            .getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
                    if (cState == CacheStatus.CacheState.CACHED) {
                        offlineMenuIcon = R.drawable.icon_media_details_saved;
                        Logger.logSevere("text_save_offline", offlineMenuText);
                    } else if (cState == CacheStatus.CacheState.CACHING) {
                        offlineMenuIcon = R.drawable.icon_media_details_saving_started;
                        Logger.logSevere("text_save_offline caching or queu", offlineMenuText);
                    } else if (cState == CacheStatus.CacheState.QUEUED) {
                        offlineMenuIcon = R.drawable.icon_media_details_saving_queue;
                        Logger.logSevere("text_save_offline caching or queu", offlineMenuText);
                    } else {
                        offlineMenuIcon = R.drawable.icon_media_details_saving;
                        offlineMenuText = getActivity().getResources()
                                .getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
                    }

                    // The third argument is true only for videos, so the menu is built for a video
                    // when the item is one.
                    if (clickItemData.getMediaType() == MediaType.VIDEO) {
                        optionsMenu = new MediaOptionsPopup3(getActivity(), offlineMenuText, offlineMenuIcon,
                                true, position, this, clickItemData.getMediaType(), true, cState, clickItemData);
                    } else {
                        optionsMenu = new MediaOptionsPopup3(getActivity(), offlineMenuText, offlineMenuIcon,
                                false, position, this, clickItemData.getMediaType(), true, cState, clickItemData);
                    }
                    optionsMenu.showAsDialog(view);

                    // Re-enable the button once the menu is dismissed.
                    view.setEnabled(false);
                    optionsMenu.setDismissListener(new MediaOptionsPopup3.OnMediaOptionsDismissListener() {
                        @Override
                        public void onDismissed() {
                            view.setEnabled(true);
                        }
                    });

                    // Hides a soft keyboard that may still be open; a missing focused view raises
                    // an exception, which is logged.
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            } else if (viewId == R.id.linearlayout_search_result_line) {
                MediaItem mItem = (MediaItem) view.getTag(R.id.view_tag_object);
                itemClickListener.onMediaItemClick(mItem);
            }
        }

        @Override
        public void onOptionPicked(int which, int position, boolean flurryScreen, String eventName) {
            if (ArtistDetailFragment.this.getActivity() == null)
                return;

            String play = ArtistDetailFragment.this.getActivity().getString(
                    R.string.caching_text_play);
            String add_to_q = ArtistDetailFragment.this.getActivity().getString(
                    R.string.media_details_custom_dialog_long_click_add_to_queue);
            String viewDetails = ArtistDetailFragment.this.getActivity().getString(
                    R.string.media_details_custom_dialog_long_click_view_details);
            String download = ArtistDetailFragment.this.getActivity().getString(
                    R.string.general_download);
            String save_video = ArtistDetailFragment.this.getActivity().getString(
                    R.string.general_download_mp4);
            String save_offline = ArtistDetailFragment.this.getActivity().getString(
                    R.string.media_details_custom_dialog_long_click_general_save_offline);
            String play_next = ArtistDetailFragment.this.getActivity().getString(
                    R.string.music_detial_3dot_for_playnext);
            String view_album = ArtistDetailFragment.this.getActivity().getString(
                    R.string.music_detial_3dot_for_viewalbum);
            String add_to_playlist = ArtistDetailFragment.this.getActivity().getString(
                    R.string.more_menu_add_to_playlist);
            if (items != null && items.size() > 0) {
                try {
                    MediaItem item = items.get(position);
                    // Analytics name defaults to the songs variant and is replaced for albums,
                    // playlists and videos.
                    String scrName = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                    if (item.getMediaType() == MediaType.ALBUM) {
                        scrName = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuAlbum.toString();
                    } else if (item.getMediaType() == MediaType.TRACK) {
                        scrName = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                    } else if (item.getMediaType() == MediaType.PLAYLIST) {
                        scrName = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuPlaylists.toString();
                    } else if (item.getMediaType() == MediaType.VIDEO) {
                        scrName = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuVideo.toString();
                    }

                    if (item != null) {
                        if (eventName.equals(add_to_playlist)) {
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(),
                                    scrName,
                                    AnalyticsKeys.AnalyticsAction2.AddtoPlaylist.toString(), 0L);
                        } else if (eventName.equals(play)) {
                            // no action for play
                        } else if (eventName.equals(download)
                                || eventName.equals(save_video)) {
                            // Download opens DownloadConnectingActivity in a new task with the
                            // item, and logs the song title with a search-result source.
                            Intent connectingIntent = new Intent(getActivity(),
                                    DownloadConnectingActivity.class);
                            connectingIntent.putExtra("extra_media_item", item);
                            connectingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(connectingIntent);

                            Map<String, String> parameters = new HashMap<>();
                            parameters.put(
                                    AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                                    item.getTitle());
                            parameters.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
                                    AnalyticsKeys.AnalyticsKey2.SearchResult.toString());
                            AnalyticsTracker.logEventData(
                                    AnalyticsKeys.AnalyticsEvent.Download.toString(), parameters);

                        } else if (eventName.equals(add_to_q)) {
                            addToQueue(item);
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(),
                                    scrName,
                                    AnalyticsKeys.AnalyticsAction2.Addtoqueue.toString(), 0L);

                        } else if (eventName.equals(viewDetails)) {
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(),
                                    scrName,
                                    AnalyticsKeys.AnalyticsAction2.ViewDetails.toString(), 0L);

                            openMediaList(item, false, (ArrayList) displayItems);

                        } else if (eventName.equals(save_offline)) {
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(),
                                    scrName,
                                    AnalyticsKeys.AnalyticsAction2.Download.toString(), 0L);
                            onOfflineSaveRequested(item);

                        } else if (eventName.equals(play_next)) {
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(),
                                    scrName,
                                    AnalyticsKeys.AnalyticsAction2.PlayNext.toString(), 0L);

                            // Play next only queues tracks; other types are only logged.
                            if (item.getMediaType() == MediaType.TRACK) {
                                Track track = new Track(item.getId(), item.getTitle(),
                                        item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                                        item.getBigImageUrl(), item.getImages(), item.getAlbumId(),
                                        item.getSourceSection());

                                startScreenTracking("artist_songs");
                                track.setScreenName("artist_songs");
                                List<Track> tracks = new ArrayList<>();
                                tracks.add(track);
                                ((MainActivity) getActivity()).playerBar.playNext(tracks,
                                        AnalyticsKeys.FlurrySection.Search.toString());
                            }
                        } else if (eventName.equals(view_album)) {
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(),
                                    scrName,
                                    AnalyticsKeys.AnalyticsAction2.ViewAlbum.toString(), 0L);
                            openMediaOrVideo(item, false);
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }

        @Override
        public void onOptionSelected(String menuOption) {
        }

        /**
         * Holds the container where a banner layout for this position is attached.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout adContainer;

            public AdViewHolder(View itemView) {
                super(itemView);
                adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_artist_ad);
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;
            TextView seeMoreText;
            RelativeLayout titleLayout;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                seeMoreText = (TextView) itemView.findViewById(R.id.text_see_more);
                titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                // Works only online. The stored position picks the section's title item, such as
                // "Top Songs" with the track type, and openArtistMore maps that type to its list.
                seeMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!AppUtils.isOnline()) {
                            AppUtils.showOfflineMessage(getActivity(), false);
                        } else {
                            int position = (Integer) view.getTag();
                            MediaItem data = items.get(position);
                            openArtistMore(data);
                        }
                    }
                });
            }
        }

        /**
         * Views of a media line, which also holds the horizontal similar-artists list used by the
         * id-0 row; the holder stores itself as the item view's tag.
         */
        public class MediaLineViewHolder extends RecyclerView.ViewHolder {

            RecyclerView similarArtistsList;
            RelativeLayout lineLayout;
            LanguageTextView aboutText;
            ImageButton moreButton;
            RelativeLayout searchAdLayout;
            ImageButton playButton;
            TextView topText;
            ImageView mediaTypeImage;
            TextView subtitleEnglishText;
            LanguageTextView subtitleText;
            ImageView adImage;
            ImageView mediaImage;
            LinearLayout contentLayout, rightButtonsLayout;
            public CustomCacheStateProgressBar cacheStateProgress;
            View subTextLayout;

            public MediaLineViewHolder(View itemView) {
                super(itemView);
                similarArtistsList = (RecyclerView) itemView.findViewById(R.id.recycler_view_artist_similar);
                lineLayout = (RelativeLayout) itemView.findViewById(R.id.linearlayout_search_result_line);
                aboutText = (LanguageTextView) itemView.findViewById(R.id.txt_artist_about);
                moreButton = (ImageButton) itemView.findViewById(R.id.player_queue_line_button_more);
                searchAdLayout = (RelativeLayout) itemView.findViewById(R.id.rl_search_ad);
                playButton = (ImageButton) itemView.findViewById(R.id.search_result_line_button_play);
                topText = (TextView) itemView.findViewById(R.id.search_result_line_top_text);
                mediaTypeImage = (ImageView) itemView.findViewById(R.id.search_result_media_image_type);
                subtitleEnglishText = (TextView) itemView
                        .findViewById(R.id.search_result_text_media_type_and_name_english);
                subtitleText = (LanguageTextView) itemView.findViewById(R.id.search_result_text_media_type_and_name);
                adImage = (ImageView) itemView.findViewById(R.id.iv_media_search_result_advertisement);
                mediaImage = (ImageView) itemView.findViewById(R.id.search_result_media_image);
                contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
                rightButtonsLayout = (LinearLayout) itemView.findViewById(R.id.ll_right_buttons);
                cacheStateProgress = (CustomCacheStateProgressBar) itemView
                        .findViewById(R.id.media_details_progress_cache_state);
                subTextLayout = itemView.findViewById(R.id.llSubText);
                itemView.setTag(this);
            }
        }
    }
}
