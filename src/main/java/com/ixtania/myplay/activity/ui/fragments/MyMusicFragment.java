/*
 * Builds the My Music screen as one RecyclerView list backed by myMusicItems: fixed header rows, a
 * block of type-3 rows for locally cached tracks, and content the adapter fills from favorites,
 * recommendations and home listings. onCreateView seeds the headers and starts loadMusic. Its
 * background runnable reads the cached tracks, may request recommendations, builds the type-3 rows
 * with buildRecentItems and swaps them in on the UI thread through updateAdapterList. Remote
 * results come back through onSuccess, keyed by request id. Favorites are also written as JSON
 * into preferences so loadRemoteItems can parse them back instead of asking the server. Receivers
 * and a player listener registered with the view trigger reloads or row refreshes when a track is
 * cached, playback changes or a favorite changes.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MyMusicListItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MyMusicOfflineItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.FavoritesRequest;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.adapters.MediaTilesAdapter2;
import com.ixtania.myplay.activity.ui.adapters.MyMusicArtistAdapter;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so DataManager requests report back to onSuccess and onFailure, and
 * OnFollowListener so the artists row can ask this fragment to follow or unfollow.
 */
public class MyMusicFragment extends BaseFragment2 implements ResponseListener, MyMusicArtistAdapter.OnFollowListener {
    /**
     * Page size sent with both the favorites request and the recommendations request.
     */
    private static int CAT_LANDING_LIMIT = 30;
    private AppPreferences currentUser;
    private MediaTilesAdapter2 adapter;
    /**
     * Same list object the adapter receives at construction and again through setMyMusicItems.
     * Header types set in setupHeaders: 1 is the title, 2 artists, 3 recently downloaded, 4 songs
     * you may like.
     */
    private ArrayList<MyMusicListItem> myMusicItems = new ArrayList<MyMusicListItem>();
    private DataManager musicRepository;
    private RecyclerView recyclerView;

    /**
     * Replaced as a whole on the loader thread and read on the UI thread by notifyItemsChanged and
     * removeItem. buildMediaIdList copies it before iterating.
     */
    protected List<MediaItem> cachedItems = new ArrayList<>();
    private PlayerStateReceiver playStateReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private int currentPage = 1;
    private boolean isLoading = false;
    private View rootView;
    /**
     * Set by setupHeaders so the next loader run also requests recommendations. It is cleared
     * after loadPage, so later reloads, such as after a track is cached, only rebuild the local
     * rows.
     */
    boolean pendingReload = false;
    private PlayerBarFragment playerBar;
    private TrackCachedReceiver trackCachedReceiver;
    private AppPreferences settings;

    /**
     * Turns cached media items into type-3 rows, capped by the download allowance. maxSize is
     * min(getFreeCachedSongsCount, getFreeCacheLimit). For example, with 3 used, a limit of 5 and
     * 10 items, three rows are built; on the non-unlimited path the last row gets the limit
     * message with COUNT replaced by 2. With 5 used of 5, the last row gets the subscribe message
     * and the button instead. The cap applies even when caching is unlimited; only the message
     * text depends on that flag.
     */
    private ArrayList<MyMusicListItem> buildRecentItems(List<MediaItem> mediaItems) {
        ArrayList<MyMusicListItem> items = new ArrayList<MyMusicListItem>();

        // parse recently downloaded media items
        int maxSize = settings.getFreeCachedSongsCount();
        int uSize = settings.getFreeCacheLimit();
        // Decides whether a quota message is attached to the last row or the placeholder.
        boolean isUnlimitedCaching = AudioCacheHelper.isCachingEnabled(getActivity());
        // Clamps the used count to the limit, so uSize - maxSize below is never negative.
        if (maxSize >= uSize)
            maxSize = uSize;

        String limitTxt = settings.getCacheLimitMessage();
        // When nothing has been used, the empty-cache text replaces the limit text for both the
        // last row and the placeholder.
        if (maxSize == 0) {
            limitTxt = settings.getEmptyCacheMessage();
        }

        // Row count is min(maxSize, mediaItems.size()), so an empty list or a zero allowance
        // builds no rows here.
        int count = maxSize >= mediaItems.size() ? mediaItems.size() : maxSize;
        for (int i = 0; i < count; i++) {
            MediaItem mediaItem = mediaItems.get(i);
            // Tags the shared MediaItem objects themselves, so analytics for these items report
            // the recently-downloaded source and sub-section.
            mediaItem.screensource = AnalyticsKeys.ScreenSource.recently_downloaded.toString();
            mediaItem.setSubSection("recently_downloaded");
            String title = "";
            // Only the first row carries the section title; the rest pass an empty string.
            if (i == 0) {
                title = getActivity().getResources().getString(R.string.title_recently_downloaded);
            }
            String desc = "";
            boolean showSubscribeButton = false;
            // Only the last row gets a quota message, and only when caching is not unlimited.
            if (!isUnlimitedCaching && i == count - 1) {
                // replaceAll treats COUNT as a regex, which here matches the literal word; the
                // number inserted is the remaining allowance.
                desc = limitTxt.replaceAll("COUNT", "" + (uSize - maxSize));
                // At the limit, the remaining count is zero, so the subscribe text and button are
                // shown instead.
                if (maxSize == uSize) {
                    showSubscribeButton = true;
                    limitTxt = settings.getSubscribeMessage();
                    desc = limitTxt.replaceAll("SUB_NOW", "Subscribe now!");
                }
            }
            MyMusicOfflineItem item = new MyMusicOfflineItem(mediaItem, title, desc);
            item.setShowSubscribe(showSubscribeButton);

            // Type 3 matches the recently-downloaded header type, so updateAdapterList strips and
            // replaces these rows on the next load.
            items.add(new MyMusicListItem(item, 3, title));
        }

        // With no rows, a single placeholder with null media is returned, so the section never
        // disappears. Its COUNT is replaced with the full limit; with a limit of 5 the text reads
        // 5.
        if (items.size() == 0) {
            String title = getActivity().getResources().getString(R.string.title_recently_downloaded);
            String desc = limitTxt;
            if (isUnlimitedCaching) {
                desc = settings.getUnlimitedCacheMessage();
            }
            desc = desc.replaceAll("COUNT", "" + uSize);

            MyMusicOfflineItem item = new MyMusicOfflineItem(null, title, desc);
            items.add(new MyMusicListItem(item, 3, title));
        }
        return items;
    }

    /**
     * Appends a row with no payload; the order of calls fixes the header positions that
     * updateAdapterList and notifyItemsChanged rely on.
     */
    private void addHeader(int type, String title) {
        // create header
        MyMusicListItem item = new MyMusicListItem(null, type, title);
        myMusicItems.add(item);
    }

    // Builds the favorites JSON from the given items and stores it in the preferences.
    public static void sendMediaItemsToServer(final Context context, final List<MediaItem> cachedItems) {
        // Null or empty input returns before any write, so the JSON stored earlier stays in
        // preferences.
        if (cachedItems == null || cachedItems.size() <= 0)
            return;

        // Building and storing run on a new thread. The caller's list is read from that thread, so
        // syncFavoritesCache passes a copy.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppPreferences prefs = AppPreferences.getInstance(context);

                JSONObject mainObj = new JSONObject();
                JSONObject internalObj = new JSONObject();

                JSONArray artistArr = new JSONArray();
                JSONArray songArr = new JSONArray();

                for (int i = 0; i < cachedItems.size(); i++) {
                    MediaItem item = cachedItems.get(i);

                    // The id is stored as a string, and the title goes into both name and
                    // content_title.
                    String id = "" + item.getId();
                    String name = item.getTitle();
                    String cTitle = item.getTitle();
                    String img = item.getImageUrl();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", id);
                        jsonObject.put("name", name);
                        jsonObject.put("content_title", cTitle);
                        jsonObject.put("image", img);

                        // Items marked favorite go into the followed array; all others go into the
                        // unfollowed array.
                        if (item.isFavorite()) {
                            artistArr.put(jsonObject);
                        } else {
                            songArr.put(jsonObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each key is put in its own try, so a failure on one key still leaves the others
                // in the stored JSON.
                try {
                    internalObj.put(FavoritesRequest.KEY_FOLLOWED, artistArr);
                } catch (JSONException e) {
                    Logger.logException(e);
                }

                try {
                    internalObj.put(FavoritesRequest.KEY_UNFOLLOWED, songArr);
                } catch (JSONException e) {
                    Logger.logException(e);
                }

                try {
                    mainObj.put(FavoritesRequest.KEY_ROOT, internalObj);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                // Stored as a string that loadRemoteItems later hands to
                // FavoritesRequest.parseCachedFavorites.
                prefs.setCachedFavorites(mainObj.toString());
            }
        });
        thread.start();


    }

    /**
     * Parses the theme JSON from preferences with Gson and loads either the dark or light image
     * into img_theme. Both the URL choice and the placeholder depend on the dark-theme flag. With
     * no theme JSON the image view is hidden instead.
     */
    private void applyTheme(View view) {
        ImageView imgBT = (ImageView) view.findViewById(R.id.img_theme);
        String themeStr = musicRepository.getAppPreferences().getThemeJson();
        if (!TextUtils.isEmpty(themeStr)) {
            AppTheme appTheme = GsonProvider.getInstance()
                    .getGson(GsonProvider.TYPE_DEFAULT)
                    .fromJson(themeStr, AppTheme.class);
            String imgUrl;
            if (musicRepository.getAppPreferences().isDarkTheme()) {
                imgUrl = appTheme.getDarkImageUrl();
            } else {
                imgUrl = appTheme.getLightImageUrl();
            }
            ImageLoader.getInstance(getActivity()).loadImage(null, imgUrl, imgBT,
                    settings.isDarkTheme() ? R.drawable.bg_home_default_dark : R.drawable.bg_home_default, ImageLoader.DEFAULT_TAG);
        } else {
            imgBT.setVisibility(View.GONE);
        }
    }

    /**
     * Removes only the first cached item whose id matches. The rows in myMusicItems are left as
     * they are until the next load.
     */
    private void removeItem(MediaItem item) {
        if (cachedItems == null || cachedItems.size() == 0 || item == null) return;

        int id = -1;
        for (int i = 0; i < cachedItems.size(); ++i) {
            if (cachedItems.get(i).getId() == item.getId()) {
                id = i;
                break;
            }
        }
        if (id != -1)
            cachedItems.remove(id);
    }

    /**
     * Replaces every type-3 row, including the header added by setupHeaders, with the new rows
     * inserted at index 2, just after the title and artists rows. For example, types [1,2,3,4]
     * with two new rows become [1,2,3,3,4]. Null or empty input leaves the list as it is;
     * buildRecentItems always returns at least one row.
     */
    private void updateAdapterList(ArrayList<MyMusicListItem> arrayList) {

        try {
            if (arrayList != null && arrayList.size() > 0) {

                int itemSize = myMusicItems.size();

                // The scan runs over a snapshot, so removing from myMusicItems does not shift the
                // indices being read.
                ArrayList<MyMusicListItem> tempArrayList = new ArrayList<>();

                tempArrayList.addAll(myMusicItems);

                for (int index = 0; index < itemSize; index++) {
                    if (tempArrayList.get(index).getType() == 3) {
                        myMusicItems.remove(tempArrayList.get(index));
                    }
                }

                // addAll at index 2 throws if fewer than two rows remain; any exception here is
                // caught and logged below.
                myMusicItems.addAll(2, arrayList);

                // Once downloads reach the limit, a trailing type-4 header left by an earlier
                // setupHeaders is dropped.
                if (isDownloadLimitReached() && myMusicItems != null
                        && myMusicItems.get(myMusicItems.size() - 1).getType() == 4) {

                    myMusicItems.remove(myMusicItems.size() - 1);
                }

                adapter.setMyMusicItems(myMusicItems);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Must run after settings is set, because isDownloadLimitReached reads it. The type-4 header
     * is added only while under the limit.
     */
    private void setupHeaders() {
        myMusicItems.clear();
        addHeader(1, getActivity().getResources().getString(R.string.title_my_music));
        addHeader(2, "Artists");
        addHeader(3, getActivity().getResources().getString(R.string.title_recently_downloaded));

        if (!isDownloadLimitReached()) {
            addHeader(4, "Songs you may like");
        }

        pendingReload = true;
        loadMusic();
    }

    /**
     * Each call starts a fresh thread running the shared loadRunnable.
     */
    private void loadMusic() {
        Thread thread = new Thread(loadRunnable);
        thread.start();
    }

    /**
     * Order of steps: show the spinner on the UI thread, read the cached list, request
     * recommendations if pendingReload is set, maybe reverse the list, build rows, then update the
     * adapter and hide the spinner on the UI thread. Any exception, including a null activity
     * after detach, is logged and ends the run.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading();
                    }
                });

                Logger.logMessage("Media items :::::::::::::::: 2");
                // With caching enabled, every cached item is read; otherwise
                // AudioCacheManager.getCachedItems gives the list.
                if (AudioCacheHelper.isCachingEnabled(getActivity())) {
                    cachedItems = AudioCacheManager.getAllCachedItems(getActivity());
                } else {
                    cachedItems = AudioCacheManager.getCachedItems(getActivity());
                }
                if (pendingReload) {
                    // Runs before the reversal below, so the id list sent with recommendations
                    // follows the order returned by the cache manager.
                    loadPage();
                    pendingReload = false;
                }
                Logger.logMessage("Media items :::::::::::::::: 3");
                // On the non-unlimited path, and only when the count is within the free limit, the
                // list order is flipped before rows are built.
                if (!AudioCacheHelper.isCachingEnabled(getActivity()) && cachedItems.size() <= settings.getFreeCacheLimit()) {
                    Collections.reverse(cachedItems);
                }
                Logger.logMessage("Media items :::::::::::::::: 4");
                Logger.logMessage("Media items :::::::::::::::: " + cachedItems.size());

                final ArrayList<MyMusicListItem> recent = buildRecentItems(cachedItems);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        updateAdapterList(recent);
                        hideLoading();
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    };

    /**
     * Bound to the Looper of the thread that constructs the fragment. loadPage and loadRemoteItems
     * post through it so their requests and callbacks leave the worker threads.
     */
    private Handler handler = new Handler();

    /**
     * Reruns the loader on each track_cached broadcast. pendingReload is false by then, so only
     * the local rows are rebuilt.
     */
    private class TrackCachedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                loadMusic();
            }
        }
    }

    /**
     * Start, finish, load-start and queue-finished events all trigger the same refresh of the
     * cached-row range. The other callbacks do nothing.
     */
    PlayerService.PlaybackListener playbackListener = new PlayerService.PlaybackListener() {

        @Override
        public void onPlaybackPaused() {

        }

        @Override
        public void onTrackChanged(Track track) {

        }

        @Override
        public void onFinishPlayingQueue() {
            Logger.logWarning("Notify", "Notify:::::::::: onFinishPlayingQueue");
            notifyRecyclerAdapterForPosition(null);
        }

        @Override
        public void onPlaybackError(PlayerService.PlaybackError error) {

        }

        @Override
        public void onTrackPositionChanged(Track track, int progress) {

        }

        @Override
        public void onFinishPlayingTrack(Track track) {
            Logger.logWarning("Notify", "Notify:::::::::: onFinishPlayingTrack");
            notifyRecyclerAdapterForPosition(track);
        }

        @Override
        public void onStartPlayingTrack(Track track) {
            Logger.logWarning("Notify", "Notify:::::::::: onStartPlayingTrack");
            notifyRecyclerAdapterForPosition(track);
        }

        @Override
        public void onBufferingStarted() {

        }

        @Override
        public void onAdEvent(AdData ad) {

        }

        @Override
        public void onStartLoadingTrack(Track track) {
            notifyRecyclerAdapterForPosition(track);
            Logger.logWarning("Notify", "Notify:::::::::: onStartLoadingTrack");
            onTrackLoadStarted();
        }

        // The track argument is not used; the same range is refreshed whichever track changed.
        private void notifyRecyclerAdapterForPosition(Track track) {
            Logger.logWarning("Notify", "Notify:::::::::: notifyRecyclerAdapterForPosition Called");
            notifyItemsChanged();
        }
    };

    private void onTrackLoadStarted() {

    }

    /**
     * Each receiver is created and registered only while its field is null, which prevents double
     * registration. On API 33 and later, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
     * The player listener is added only if the service instance exists at this moment.
     */
    private void registerReceivers() {
        try {
            if (trackCachedReceiver == null) {
                trackCachedReceiver = new TrackCachedReceiver();
                IntentFilter trackCachedFilter = new IntentFilter();
                trackCachedFilter
                        .addAction("com.ixtania.myplay.activity.intent.action.track_cached");
                if (Build.VERSION.SDK_INT >= 33) {
                    getActivity().registerReceiver(trackCachedReceiver, trackCachedFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(trackCachedReceiver, trackCachedFilter);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (PlayerService.instance != null) {
            PlayerService.instance.addPlaybackListener(playbackListener);
        }

        try {
            if (playStateReceiver == null) {
                playStateReceiver = new PlayerStateReceiver();
                IntentFilter filter = new IntentFilter(
                        PlayerService.ACTION_PLAY_STATE_CHANGED);
                if (Build.VERSION.SDK_INT >= 33) {
                    getActivity().registerReceiver(playStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(playStateReceiver, filter);
                }
            }
        } catch (Exception e) {
        } catch (Error e) {
            AppUtils.handleOutOfMemory();
        }
    }

    /**
     * Each step has its own try, so a failure in one still lets the others run. The fields are
     * nulled so the next registerReceivers creates new receivers. A null PlayerService.instance
     * throws there, and that is caught.
     */
    private void unregisterReceivers() {

        try {
            if (trackCachedReceiver != null) {
                getActivity().unregisterReceiver(trackCachedReceiver);
                trackCachedReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PlayerService.instance.removePlaybackListener(playbackListener);
        } catch (Exception e) {
        }

        try {
            if (playStateReceiver != null) {
                getActivity().unregisterReceiver(playStateReceiver);
                playStateReceiver = null;
            }

        } catch (Exception e) {

        }
    }

    /**
     * A follow or unfollow made on another page redraws the rows; the artists row reads each
     * artist's follow state from FavoriteArtistService as it binds.
     */
    private class FavoriteStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onSelected();
        }
    }

    /**
     * Registered with the local broadcast manager in onCreate and removed in onDestroy, so it
     * lives as long as the fragment rather than the view. This fragment's own follow results
     * broadcast the same action, so they also reach onSelected.
     */
    private FavoriteStateReceiver favoriteReceiver = new FavoriteStateReceiver();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, then drops the manager reference.
        localBroadcastManager.unregisterReceiver(favoriteReceiver);
        localBroadcastManager = null;
    }

    @Override
    public void onDestroyView() {
        // Closes the screen session opened by ScreenTracker.startScreen in onCreateView.
        ScreenTracker.endScreen();
        unregisterReceivers();
        super.onDestroyView();
    }

    /**
     * Setup order matters. settings is read first because setupHeaders consults it. The header
     * list is filled before the adapter wraps it. The adapter gets the player bar from the host or
     * from HomeActivity.instance. setListingListener casts the host to HomeActivity, so the host
     * must be one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_music, null);
        settings = AppPreferences.getInstance(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewMyMusic);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setClipToPadding(false);

        setupHeaders();

        if (playerBar == null) {
            if (getActivity() instanceof HomeActivity)
                playerBar = ((HomeActivity) getActivity()).playerBar;
            else if (HomeActivity.instance != null)
                playerBar = HomeActivity.instance.playerBar;
        }
        // This second layout manager replaces the one set a few lines above.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        adapter = new MediaTilesAdapter2(getActivity(), myMusicItems, false, playerBar);
        adapter.setArtistsListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setListingListener((HomeActivity) getActivity());

        registerReceivers();
        // Forwards scroll hide and show to HomeActivity.instance when it exists, and each scroll
        // offset to HomeActivity.updateIndex.
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), false) {
            @Override
            public void onHide() {
                if (HomeActivity.instance != null)
                    HomeActivity.instance.handleScrollDown();
            }

            @Override
            public void onOffsetChanged(int distance) {
                Logger.logWarning("onMoved", "onMoved:" + distance);
                HomeActivity.updateIndex(getActivity(), distance);
            }


            @Override
            public void onShow() {
                if (HomeActivity.instance != null)
                    HomeActivity.instance.handleScrollUp();
            }
        });


        // An item action removes the matching cached item, so later id lists and refresh ranges no
        // longer include it.
        adapter.setItemActionListener(new MediaTilesAdapter2.OnItemActionListener() {
            @Override
            public void onItemAction(MediaItem item) {
                removeItem(item);
            }
        });

        ScreenTracker.startScreen("my_music");

        applyTheme(rootView);

        // Inflate the layout for this fragment
        return rootView;

    }

    /**
     * Copies the adapter's media items so the background writer reads a snapshot that later
     * adapter changes cannot alter. Does nothing before the adapter exists.
     */
    private void syncFavoritesCache() {
        if (adapter != null) {
            ArrayList<MediaItem> cachedItems = new ArrayList<>(adapter.getMediaItems());
            sendMediaItemsToServer(getActivity(), cachedItems);
        }
    }

    /**
     * Refreshes from position 2, after the title and artists rows, across cachedItems.size()
     * positions. For example, 4 cached items refresh positions 2 to 5, even when buildRecentItems
     * built fewer rows.
     */
    private void notifyItemsChanged() {
        int itemsCount = cachedItems.size();

        adapter.notifyItemRangeChanged(2, itemsCount);
    }

    /**
     * Does nothing offline. If no refresh is required, the stored JSON is parsed on
     * BackgroundExecutor and the result goes back through the handler. A non-null map is fed to
     * onSuccess as if the server had answered; a null result falls back to a network getFavorites.
     * If a refresh is required, the network request is made directly.
     */
    private void loadRemoteItems() {
        if (AppUtils.isOnline()) {

            if (!settings.isFavoritesRefreshRequired()) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final FavoritesRequest request = new FavoritesRequest(getActivity());
                        final Map r = request.parseCachedFavorites(settings.getCachedFavorites());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (r != null) {
                                    // Passes the request's own id so onSuccess picks the same
                                    // branch a server reply would.
                                    MyMusicFragment.this.onSuccess(request.getRequestId(), r);
                                } else {
                                    musicRepository.getFavorites(MyMusicFragment.this, currentPage, CAT_LANDING_LIMIT);
                                }
                            }
                        });
                    }
                });
            } else {
                musicRepository.getFavorites(MyMusicFragment.this, currentPage, CAT_LANDING_LIMIT);
            }
        }
    }

    /**
     * Only when online. The id list is built on the calling thread, and the recommendations
     * request is posted to the handler.
     */
    private void loadPage() {
        if (AppUtils.isOnline()) {
            final String mediaIds = buildMediaIdList();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    musicRepository.getRecommendations(MyMusicFragment.this, CAT_LANDING_LIMIT, currentPage, mediaIds);
                }
            });
        }
    }

    /**
     * Joins the ids with commas from a snapshot of cachedItems. For example, ids 12, 7 and 30 give
     * "12,7,30"; an empty list gives an empty string.
     */
    private String buildMediaIdList() {
        List<MediaItem> cachedMediaItems = new ArrayList<>(cachedItems);
        String mediaIds = "";
        for (int i = 0; i < cachedMediaItems.size(); i++) {
            long id = cachedMediaItems.get(i).getId();
            if (TextUtils.isEmpty(mediaIds)) {
                mediaIds = "" + id;
            } else {
                mediaIds = mediaIds + "," + id;
            }
        }
        return mediaIds;
    }

    /**
     * True once the used count reaches the limit, for example 5 of 5. setupHeaders uses it to skip
     * the type-4 header, and updateAdapterList uses it to remove that header.
     */
    private boolean isDownloadLimitReached() {
        int maxSize = settings.getFreeCachedSongsCount();
        int uSize = settings.getFreeCacheLimit();
        if (maxSize >= uSize) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFailure(int arg0, ApiClient.ErrorType arg1, String arg2) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Favorites are reloaded each time the fragment starts.
        loadRemoteItems();
    }

    @Override
    public void onStart(int arg0) {
    }

    private void refreshDelayed() {
        if (HomeActivity.sIsLoggedIn) {
        }
    }

    @Override
    public void onSuccess(int arg0, Map<String, Object> arg1) {
        // A non-empty favorites list replaces the adapter's media items; an empty one keeps the
        // current items. The preference cache is then rewritten from the adapter's contents.
        if (arg0 == 200456) {
            try {
                List<MediaItem> favoriteItems = new ArrayList<MediaItem>();
                try {
                    favoriteItems = (List<MediaItem>) arg1
                            .get("result_key_profile_favorite_media_items");
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (favoriteItems != null && favoriteItems.size() > 0) {
                    adapter.setMediaItems(favoriteItems);
                }
                Logger.logInfo("tracks size", favoriteItems.size() + "");
                isLoading = false;
                syncFavoritesCache();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (arg0 == 200455) {
            try {
                // Hands the listings from the home response straight to the adapter.
                HomeListingResponse response = (HomeListingResponse) arg1.get("response");
                adapter.setHomeListings(response.getListings());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (arg0 == 200414) {
            // Follow result. A code of 200 confirms the follow: the item is marked favorite and
            // its row updated, events and a toast are logged, a local broadcast carries the
            // change, the favorite is registered with the repository and analytics get the artist
            // name. Any other result or a null follow reverts the row to not followed and shows an
            // error toast.
            try {
                ArtistFollow follow = (ArtistFollow) arg1.get("key_follow");
                String request = (String) arg1.get("key_operation");
                MediaItem b = (MediaItem) arg1.get("key_media_item");
                int position = (int) arg1.get("key_position");
                if (null != follow && follow.getCode() == 200) {
                    b.setFavorite(true);
                    adapter.updateItem(b, position);

                    AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, b.getMediaType(), null, b, null);
                    String artistName = b.getTitle();
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = b.getTitle();
                    } else {
                        artistName = b.getTitle();
                    }
                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.follow_artist_toast_new)
                            + " " + artistName, Toast.LENGTH_LONG).show();
                    // The broadcast carries the item under both the media-item and artist extras,
                    // with the favorite count set to 0.
                    Intent intent = new Intent(
                            "action_media_item__favorite_state_changed");
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_media_item", b);
                    extras.putSerializable("extra_media_item_artist", b);
                    extras.putBoolean(
                            "extra_media_item_favorite_is_favorite",
                            true);
                    extras.putInt(
                            ("extra_media_item_favorite_count"), 0);
                    intent.putExtras(extras);
                    localBroadcastManager.sendBroadcast(intent);

                    musicRepository.addFavorite("" + b.getId(), "ondemandradio", this);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("artist_name", b.getTitle());
                    AnalyticsHelper2.logEventWithParams("follow_artist", params);
                } else {
                    b.setFavorite(false);
                    adapter.updateItem(b, position);
                    AppUtils.makeToast(getActivity(), getResources()
                                    .getString(R.string.follow_error_saving),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Runs in a separate try, so the cache is rewritten whether the branch above succeeded
            // or threw.
            try {
                syncFavoritesCache();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (arg0 == 200417) {
            // Unfollow result, the mirror of the follow branch. Success clears the favorite flag
            // and broadcasts false; failure sets the flag back to true and shows the removal
            // error.
            try {
                ArtistFollow follow = (ArtistFollow) arg1.get("key_follow");
                String request = (String) arg1.get("key_operation");
                MediaItem b = (MediaItem) arg1.get("key_media_item");
                int position = (int) arg1.get("key_position");
                if (null != follow && follow.getCode() == 200) {
                    b.setFavorite(false);
                    adapter.updateItem(b, position);

                    AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, b.getMediaType(), null, b, null);

                    String artistName = b.getTitle();
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = b.getTitle();
                    } else {
                        artistName = b.getTitle();
                    }
                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.unfollow_artist_toast_new)
                                    + " " + artistName,
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(
                            "action_media_item__favorite_state_changed");
                    Bundle extras = new Bundle();
                    extras.putSerializable("extra_media_item", b);
                    extras.putSerializable("extra_media_item_artist", b);
                    extras.putBoolean(
                            "extra_media_item_favorite_is_favorite",
                            false);
                    extras.putInt(
                            ("extra_media_item_favorite_count"), 0);
                    intent.putExtras(extras);
                    localBroadcastManager.sendBroadcast(intent);
                } else {
                    b.setFavorite(true);
                    adapter.updateItem(b, position);
                    AppUtils.makeToast(getActivity(), getResources()
                                    .getString(R.string.follow_error_removing),
                            Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Logger.logException(e);

            }
            try {
                syncFavoritesCache();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * A full redraw, so every bound row reads its state again.
     */
    public void onSelected() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Schedules refreshDelayed one second after the view is created, on a Handler bound to the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshDelayed();
            }
        }, 1000L);
    }

    @Override
    public void onFollowChanged(MediaItem book, int position) {
        // isFavorite is read as the requested new state; the follow and unfollow branches in
        // onSuccess undo it if the request fails.
        if (book.isFavorite()) {
            musicRepository.followArtist(book, position, "set", this);
            // Analytics for a follow is logged when the request is sent, before its result is
            // known.
            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), AnalyticsKeys.AnalyticsAction.FollowArtist.toString(), null, 0L);
        } else {
            musicRepository.unfollowArtist(book, position, "del", this);
        }
    }

    public void onOptionsChanged(boolean inSelection, boolean itemSelected) {
    }

    @Override
    public boolean handleBackPress() {
        // Pops the host's back stack and consumes the press. Returns false when the fragment is
        // detached.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        } else
            return false;
    }


    /**
     * Debounces player state broadcasts. Each broadcast cancels the pending refresh and schedules
     * a new one 100 ms later, so a burst of changes leads to a single notifyItemsChanged.
     */
    class PlayerStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerStateReceiver");

            if (handler != null && stateRunnable != null)
                handler.removeCallbacks(stateRunnable);

            handler.postDelayed(stateRunnable = new Runnable() {
                @Override
                public void run() {
                    notifyItemsChanged();
                }
            }, 100);
        }
    }

    /**
     * Holds the most recently scheduled refresh so the next broadcast can cancel it.
     */
    private Runnable stateRunnable = null;

    /**
     * Toggles the progress overlay; both methods do nothing before the view is inflated.
     */
    void showLoading() {
        if (rootView != null)
            rootView.findViewById(R.id.rl_progress).setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        if (rootView != null)
            rootView.findViewById(R.id.rl_progress).setVisibility(View.GONE);
    }

    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        // Reruns the loader so the cached list and the quota rows are read again.
        loadMusic();
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        // Clears the stored favorites JSON before reloading, so the previous account's list is not
        // parsed back in.
        settings.setCachedFavorites("");
        loadRemoteItems();
    }

    @Override
    protected void onLogin() {
        super.onLogin();
        // Same clearing as on logout, for the newly logged-in account.
        settings.setCachedFavorites("");
        loadRemoteItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository and preferences are obtained before the view exists, since onCreateView
        // and the loaders use them.
        musicRepository = DataManager.getInstance(getActivity()
                .getApplicationContext());
        currentUser = musicRepository.getAppPreferences();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The host is cast to MainActivity below, so this fragment expects one as its host.
        localBroadcastManager.registerReceiver(favoriteReceiver, new IntentFilter("action_media_item__favorite_state_changed"));
        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).updateToolbar();
    }

}
