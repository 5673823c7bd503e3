/*
 * Shows the signed-in user's favorite playlists as a paged list held in a shared FavoritesCache.
 * onCreate must run before onCreateView: it resolves the data manager, user id and cache and
 * registers the favorite-change receiver, and onCreateView builds the list. onStart asks for the
 * first page of 30 when the cache is empty, and onEndOfList asks for later pages. onSuccess routes
 * each response by request id: favorites pages go into the cache and then through showItems, a
 * confirmed removal updates the list and is broadcast, and media details feed the player or the
 * offline cache. isLoading decides whether a favorites response is added to the list or replaces
 * it.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.FavoritesCache;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.adapters.SearchResultAdapter;
import com.ixtania.myplay.activity.ui.listeners.EndOfListListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the network callback for every request it sends, as the adapter's end-of-list hook for
 * paging, and as the handler for each row's option menu.
 */
public class PlaylistFavoriteFragment extends Fragment implements ResponseListener, EndOfListListener, MediaItemOptionListener {
    /**
     * The user id read from preferences in onCreate; every favorites fetch is made for this
     * profile.
     */
    String profileId;
    /**
     * Base of the 1-based paging offset. Nothing here changes it, so the first page is always
     * requested from 1.
     */
    int startIndex = 1;
    /**
     * The server's total from the last favorites response. It is 0 until the first response
     * arrives, so loadMoreItems requests nothing before then (1 + 0 <= 0 is false).
     */
    int totalCount = 0;
    /**
     * True while a next-page request is in flight. It blocks a second page request, makes
     * onSuccess add to the cached list instead of replacing it, and keeps the small spinner hidden
     * in onStart(int).
     */
    boolean isLoading = false;
    /**
     * Set once paging reaches the end, so the home listings are handed to the result adapter only
     * once. It is cleared whenever another page is requested.
     */
    boolean shouldRefreshAdapter = false;
    /**
     * The item whose removal is waiting for the server. Only one is held, so a second removal sent
     * before the first reply overwrites it.
     */
    MediaItem pendingRemoveItem;
    private RecyclerView recyclerView;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private FavoritesCache favoritesCache;
    private DataManager mediaManager;
    private AppPreferences userPreferences;
    private View rootView;
    private SearchResultAdapter mediaItemAdapter;
    private LocalBroadcastManager broadcastManager;
    private FavoriteChangeReceiver favoriteReceiver;


    /**
     * Must run after rootView is inflated. It starts with an empty SearchResultAdapter that
     * showItems fills later, and hooks this fragment in for row options and end-of-list paging.
     */
    private void initViews() {

        progressLayout = (LinearLayout) rootView.findViewById(R.id.progressBarLayout);
        progressLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.favorite_playlist_recycleView);

        // Sets overscroll mode only from API 9 up.
        if (Build.VERSION.SDK_INT >= 9) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // setBackground exists from API 16; older devices use the deprecated setBackgroundDrawable
        // to clear the background.
        if (Build.VERSION.SDK_INT >= 16) {
            recyclerView.setBackground(null);
        } else {
            recyclerView.setBackgroundDrawable(null);
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Lets rows scroll through the padding instead of being clipped at it.
        recyclerView.setClipToPadding(false);
        ArrayList<MediaItem> results = new ArrayList<>();
        mediaItemAdapter = new SearchResultAdapter(results, getActivity(), null, null, null, true, "");
        mediaItemAdapter.setContinueListeningEnabled(true);
        mediaItemAdapter.setMediaItemListener((MediaItemOptionListener) this);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager1);
        recyclerView.setAdapter(mediaItemAdapter);
        // The adapter calls onEndOfList when its last rows are reached, which drives
        // loadMoreItems.
        mediaItemAdapter.setEndOfListListener(this);
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onOffsetChanged(int offset) {

            }
        });


    }

    /**
     * Small spinner for requests that are not page loads; onStart(int) shows it and onSuccess and
     * onFailure hide it.
     */
    private void showProgress() {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the result adapter when the end of the list is reached.
     */
    @Override
    public void onEndOfList() {
        loadMoreItems();
    }

    /**
     * The isLoading guard stops duplicate page requests while one is in flight. A null cache list
     * means nothing has loaded yet, so no page is requested.
     */
    public void loadMoreItems() {
        if (!isLoading && favoritesCache.items != null) {
            // Paging offsets are 1-based, so the next page starts at startIndex plus the items
            // already held. Example: 30 items loaded and totalCount 75 gives 1 + 30 = 31 <= 75, so
            // 30 more are requested from offset 31 (none held and 1 in all asks from offset 1).
            if (startIndex + favoritesCache.items.size() <= totalCount) {
                mediaManager.fetchProfileFavorites(getActivity(), MediaType.PLAYLIST, profileId, startIndex + favoritesCache.items.size(), 30, this);
                isLoading = true;
                shouldRefreshAdapter = false;
                showLoading();
            } else {
                // When all pages are loaded, the home listings are added only once. The
                // shouldRefreshAdapter flag keeps repeated end-of-list calls from posting again.
                if (favoritesCache.items.size() > 0 && !shouldRefreshAdapter) {
                    shouldRefreshAdapter = true;
                    // Posting runs refreshAdapter 100 ms later on the main thread, outside the
                    // current end-of-list callback.
                    rootView.postDelayed(new Runnable() {
                        public void run() {
                            refreshAdapter();
                        }
                    }, 100);
                }
            }

        }
    }

    /**
     * Called when a removal is confirmed or when the receiver reports an unfavorite. List.remove
     * matches the item with equals. A failure, such as a null cache after onDestroyView, is logged
     * and not thrown.
     */
    public void removeItem(MediaItem mItem) {
        try {
            favoritesCache.items.remove(mItem);
            ArrayList<MediaItem> items = new ArrayList<>();
            items.clear();
            // Copies the cache into a new list that is passed to showItems.
            for (MediaItem mediaItem : favoritesCache.items) {
                if (mItem.getMediaType() == MediaType.PLAYLIST)
                    items.add(mediaItem);
            }
            showItems(items);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A null or empty list swaps in an empty-state HomeListingAdapter3 with the no-content message
     * and fills it with the home listings through refreshAdapter. Otherwise the result adapter is
     * put back if the empty state was showing, and the items are appended to it.
     */
    public void showItems(List<MediaItem> items) {
        if (AppUtils.isListEmpty(items)) {
            HomeListingAdapter3 favoriteReminderAdapter = new HomeListingAdapter3(getActivity(), getString(R.string.playlist_no_content_favorite));
            favoriteReminderAdapter.setShowDetails(true);
            recyclerView.setAdapter(favoriteReminderAdapter);
            refreshAdapter();
        } else {


            // Reattaching is needed after the list passes through the empty state, because the
            // empty-state adapter replaced this one.
            if (recyclerView.getAdapter() != mediaItemAdapter) {
                recyclerView.setAdapter(mediaItemAdapter);
            }
            mediaItemAdapter.appendItems(items);
        }
        // Persists the cache after every update, so added and removed favorites (the last one
        // too) are written along with fetched pages.
        favoritesCache.save();
    }

    public void refreshAdapter() {
        // The empty-state adapter always gets the home listing. The result list gets it only after
        // loadMoreItems has reached the end and set shouldRefreshAdapter.
        // Until the playlists screen's listing arrives there is none to hand on; its arrival calls this again.
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof HomeListingAdapter3
                && PlaylistsFragment.getListingResponse() != null) {
            HomeListingAdapter3 adapter = (HomeListingAdapter3) recyclerView.getAdapter();
            // Needs the host activity to be a HomeActivity; any other host causes a
            // ClassCastException here.
            adapter.setListener((HomeActivity) getActivity());
            adapter.setListingData(PlaylistsFragment.getListingResponse().getListings());
        } else {
            if (shouldRefreshAdapter) {
                if (mediaItemAdapter != null && PlaylistsFragment.getListingResponse() != null) {
                    mediaItemAdapter.setHomeListingListener((HomeActivity) getActivity());
                    mediaItemAdapter.setHomeListings(PlaylistsFragment.getListingResponse().getListings());
                }

            }
        }
    }

    /**
     * Adds the item to the end of the cache and shows the list again. A failure, such as a null
     * cache after onDestroyView, is logged and not thrown.
     */
    public void addItem(MediaItem mItem) {
        try {
            favoritesCache.items.add(mItem);
            ArrayList<MediaItem> items = new ArrayList<>();
            items.clear();
            for (MediaItem mediaItem : favoritesCache.items) {
                if (mItem.getMediaType() == MediaType.PLAYLIST)
                    items.add(mediaItem);
            }

            showItems(items);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Progress layout for page loads. loadMoreItems shows it, and onSuccess and onFailure hide it.
     */
    protected void showLoading() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }


    /**
     * After onDestroyView the adapter is null; the resulting exception is logged here instead of
     * crashing the caller.
     */
    public void notifyAdapterChanged() {
        try {
            mediaItemAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns null after onDestroyView.
     */
    public SearchResultAdapter getAdapter() {
        return mediaItemAdapter;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once for each fragment instance. The receiver is registered here and unregistered
        // in onDestroy, so it keeps listening while the view is destroyed and rebuilt.
        super.onCreate(savedInstanceState);
        mediaManager = DataManager.getInstance(getActivity().getApplicationContext());
        userPreferences = mediaManager.getAppPreferences();
        profileId = mediaManager.getAppPreferences().getUserId();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        favoriteReceiver = new FavoriteChangeReceiver();
        favoritesCache = FavoritesCache.getInstance(getActivity());
        // Listens for the general favorite-change action and for the playlist-specific one.
        // onReceive handles each differently.
        IntentFilter filter = new IntentFilter("action_media_item__favorite_state_changed");
        filter.addAction("action_media_item__favorite_state_changed_" + MediaType.PLAYLIST.toString());
        broadcastManager.registerReceiver(favoriteReceiver, filter);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_favorite, container, false);
        // Gets the cache again because onDestroyView set the field to null, so a rebuilt view can
        // use it.
        favoritesCache = FavoritesCache.getInstance(getActivity());
        initViews();
        return rootView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(favoriteReceiver);
    }

    /**
     * Empties the cache list so the next onStart finds size 0 and requests page one again. It then
     * drops the view references; notifyAdapterChanged, removeItem and addItem catch the exceptions
     * this causes if they are called before the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (favoritesCache != null) {
            favoritesCache.items = new ArrayList<>();
        }
        favoritesCache = null;
        mediaItemAdapter = null;
        recyclerView = null;
    }

    /**
     * Clears isLoading so the next end-of-list can try the same page again.
     */
    @Override
    public void onFailure(int requestId, ErrorType errorType, String errorMessage) {
        hideProgress();
        isLoading = false;
        hideLoading();
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int adapterPosition) {
        // Options on items that are not music are ignored.
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            // A single track can be queued at once. Albums and playlists need their track lists
            // first, so they go through getMediaDetails and the media content details branch of
            // onSuccess.
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                final Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                        mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(),
                        mediaItem.getAlbumId(), AnalyticsKeys.SourceSection.my_playlist_favorites.toString());
                track.setSourceSection("my_playlist_favorites");
                List<Track> tracksToAdd = new ArrayList<>();
                tracksToAdd.add(track);

                ((MainActivity) getActivity()).playerBar.addToQueue(tracksToAdd, null,
                        AnalyticsKeys.PlayerSection.MyFavorite.toString());
            } else {
                mediaManager.getMediaDetails(mediaItem, PlayerOption.OPTION_ADD_TO_QUEUE, this);
            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int adapterPosition) {

    }

    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int adapterPosition) {
    }

    /**
     * Removal runs only for a signed-in user; otherwise the login screen opens and nothing is
     * sent.
     */
    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int adapterPosition) {
        /*
         * remove item from favorites on the server; the local list is updated
         * once the request succeeds
         */
        if (!AppUtils.isLoggedIn()) {

            AppUtils.openLoginScreen(getActivity());

        } else {
            // Kept so the removal branch of onSuccess knows which item the reply refers to.
            pendingRemoveItem = mediaItem;
            mediaManager.removeFavorite(String.valueOf(mediaItem.getId()), mediaItem.getMediaType().toString(), this);

        }
    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int adapterPosition) {
        Logger.logWarning("PlaylistFavoriteFragment", "Save Offline: " + mediaItem.getId());
        // Only music albums and playlists can be saved offline from here. Their track lists come
        // through getMediaDetails, and the OPTION_SAVE_OFFLINE branch of onSuccess handles them.
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                mediaManager.getMediaDetails(mediaItem, PlayerOption.OPTION_SAVE_OFFLINE, this);
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    AppUtils.logLongPressEvent(getActivity(), AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), mediaItem);
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    AppUtils.logLongPressEvent(getActivity(), AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), mediaItem);
                }
            }
        }
    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem mediaItem, int adapterPosition) {

    }

    /**
     * Opens MediaDetailsFragment with the item, the list of results without ad rows, and the
     * item's position in that list. A user who is not signed in gets the login screen instead.
     */
    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int adapterPosition) {
        Logger.logWarning("PlaylistFavoriteFragment", "Show Details: " + mediaItem.getId());
        if (!AppUtils.isLoggedIn()) {
            AppUtils.openLoginScreen(getActivity());
        } else {
            mediaItem.setScreenSource("my_playlist_favorites");
            if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                List<MediaItem> lstMediaItem = mediaItemAdapter.getItems();
                List<MediaItem> mainLst = new ArrayList<MediaItem>();
                // skip ad entries and find the selected item's position among the rest
                for (int i = 0; i < lstMediaItem.size(); i++) {
                    MediaItem objItem = lstMediaItem.get(i);
                    if (!TextUtils.isEmpty(objItem.getTitle()) && objItem.getTitle().startsWith(SearchResultAdapter.adUnitIdPrefix)) {
                        continue;
                    }
                    mainLst.add(lstMediaItem.get(i));
                    // If the item is not found, adapterPosition keeps its adapter value. Example:
                    // rows [ad, A, B] with B tapped at position 2 give mainLst [A, B] and position
                    // 1.
                    if (lstMediaItem.get(i).getId() == mediaItem.getId()) {
                        adapterPosition = mainLst.size() - 1;
                    }
                }

                MediaDetailsFragment mediaDetails = new MediaDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
                bundle.putString("flurry_source_section", AnalyticsKeys.SourceSection.my_playlist_favorites.toString());

                bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", (Serializable) (mainLst));
                bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", adapterPosition);
                mediaDetails.setArguments(bundle);
                // Uses add rather than replace, so this fragment stays underneath and comes back
                // on Back.
                transaction.add(R.id.home_browse_by_fragmant_container, mediaDetails, "MediaDetailsActivitySearch111");
                transaction.addToBackStack("MediaDetailsActivitySearch111");
                // Allows the commit after state has been saved; such a transaction can be lost if
                // the activity is restored.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int adapterPosition) {

    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int adapterPosition) {

    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        // Requests page one only when the cache list exists and is empty. A filled cache is shown
        // as it is, and a null cache or list requests nothing.
        super.onStart();
        if (favoritesCache != null && favoritesCache.items != null && favoritesCache.items.size() == 0) {
            mediaManager.fetchProfileFavorites(getActivity(), MediaType.PLAYLIST, profileId, startIndex, 30, this);
        }
    }

    /**
     * ResponseListener hook called when a request starts. Page loads already show the progress
     * layout, so the spinner is shown only for other requests.
     */
    @Override
    public void onStart(int requestId) {
        if (!isLoading) {
            showProgress();
        }
    }

    /**
     * Dispatches on the request id. Each branch reads its own keys from the result map.
     */
    @Override
    public void onSuccess(int requestId, Map<String, Object> items) {
        hideProgress();
        // favorite media items of the profile
        if (requestId == 200097) {
            try {
                ProfileFavoriteMediaItems resultItem = (ProfileFavoriteMediaItems) items
                        .get("result_key_profile_favorite_media_items");
                // While paging, the new page is added to the cached list. Otherwise the list is
                // replaced, as for page one or a refresh started by the receiver.
                if (favoritesCache.items != null && isLoading) {
                    favoritesCache.items.addAll(resultItem.mediaItems);
                } else {
                    favoritesCache.items = resultItem.mediaItems;
                }
                totalCount = resultItem.totalCount;
            } catch (Exception e) {
                Logger.logException(e);
                // A bad page response during paging resets the loading state and stops. Outside
                // paging, execution goes on to display whatever the cache holds.
                if (isLoading) {
                    hideProgress();
                    isLoading = false;
                    hideLoading();
                    return;
                }
            }
            MediaType _mediatype = (MediaType) items.get("result_key_profile_leaderboard");
            // A null cache outside paging goes to showItems, which shows the empty state for it.
            if (!isLoading && favoritesCache.items == null) {
                showItems(favoritesCache.items);
                hideLoading();
            } else {
                // The sync service is started once: the preference flag is set right after, so
                // later responses skip this.
                if (favoritesCache.items != null && favoritesCache.items.size() > 0
                        && _mediatype == MediaType.PLAYLIST && !userPreferences.isPlaylistSynced()) {
                    AppboyTracker.startSyncService(getActivity(), favoritesCache.items, "Playlist");
                    userPreferences.setPlaylistSynced(true);
                }
                showItems(favoritesCache.items);
                // isLoading is cleared only after the items are shown, so showItems runs while a
                // page load still counts as in progress.
                isLoading = false;
                hideLoading();
            }
        // remove from favorites
        } else if (requestId == 200202) {
            try {
                BaseIxtaniaResponse result = (BaseIxtaniaResponse) items
                        .get("result_key_remove_from_favorite");
                // Status 1 is treated as success. Any other status shows the error toast with the
                // item's title.
                if (result.getStatus() == 1) {
                    if (pendingRemoveItem != null) {
                        AppboyTracker.setFavouritedAttribute(getActivity(), AppboyTracker.Favourited,
                                pendingRemoveItem.getMediaType(), pendingRemoveItem, null);
                    }
                    Intent intent = new Intent("action_media_item__favorite_state_changed");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_media_item", pendingRemoveItem);
                    bundle.putBoolean("extra_media_item_favorite_is_favorite", false);
                    // Marks the broadcast as coming from this screen so this fragment's own
                    // receiver ignores it. The list is updated directly by removeItem just below.
                    bundle.putBoolean("extra_is_from_favorite_screen", true);
                    bundle.putInt("extra_media_item_favorite_count", 0);
                    intent.putExtras(bundle);
                    broadcastManager.sendBroadcast(intent);
                    removeItem(pendingRemoveItem);
                    AppUtils.makeToast(getActivity(), result.getMessage(), Toast.LENGTH_LONG).show();

                } else {
                    AppUtils.makeToast(
                            getActivity(),
                            getResources().getString(R.string.favorite_error_removing,
                                    pendingRemoveItem.getTitle()), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Errors while reading the removal reply are logged at info level and leave the
                // list unchanged.
                Logger.logInfo(getClass().getName() + ":601", e.toString());
            }

        // media content details
        } else if (requestId == 200015) {
            // Both this branch and the next assume the response holds the media item and its set
            // details under these keys.
            MediaItem mediaItem = (MediaItem) items.get("response_key_media_item");
            /* Handle media details */
            if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                MediaSetDetails mediaSetDetails = (MediaSetDetails) items.get("response_key_media_details");
                PlayerOption option = (PlayerOption) items.get("response_key_player_option");
                List<Track> listTracks = mediaSetDetails.getTracks(AnalyticsKeys.SourceSection.my_playlist_favorites.toString());

                // Playlist tracks take the title from the details. Album tracks take the album
                // name instead. Both get this screen as their source section.
                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    mediaItem.setTitle(mediaSetDetails.getTitle());
                    for (Track track : listTracks) {
                        track.setMediaItem(mediaItem);
                        track.setSourceSection("my_playlist_favorites");
                        track.setItemSource(String.valueOf(mediaSetDetails.getPlaylistId()));
                    }

                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    for (Track track : listTracks) {
                        track.setMediaItem(mediaItem);
                        track.setAlbumName(mediaSetDetails.getAlbumName());
                        track.setSourceSection("my_playlist_favorites");
                        track.setItemSource(String.valueOf(mediaSetDetails.getPlaylistId()));
                    }
                }
                if (option == PlayerOption.OPTION_PLAY_NOW) {
                    ((MainActivity) getActivity()).playerBar.playNow(listTracks, null,
                            AnalyticsKeys.SourceSection.my_playlist_favorites.toString().toString());

                    // After playback starts, the details are saved as JSON so they can be reused.
                    // Play-next and add-to-queue do the same.
                    AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
                            GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaSetDetails));

                } else if (option == PlayerOption.OPTION_PLAY_NEXT) {
                    ((MainActivity) getActivity()).playerBar.playNext(listTracks,
                            AnalyticsKeys.SourceSection.my_playlist_favorites.toString());
                    AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
                            GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaSetDetails));
                } else if (option == PlayerOption.OPTION_ADD_TO_QUEUE) {
                    ((MainActivity) getActivity()).playerBar.addToQueue(listTracks, null,
                            AnalyticsKeys.SourceSection.my_playlist_favorites.toString().toString());
                    AudioCacheManager.saveMediaDetails(getActivity(), "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
                            GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaSetDetails));
                } else if (option == PlayerOption.OPTION_SAVE_OFFLINE) {

                    // Looks for at least one track that is not yet cached. If every track is
                    // cached, a toast says the album or playlist is already offline and nothing is
                    // downloaded.
                    boolean hasItemTracks = false;
                    for (Track track : listTracks) {
                        String id = "" + track.getId();
                        CacheStatus.CacheState cacheState = DownloadStateManager.getDownloadState(id);
                        if (cacheState == CacheStatus.CacheState.NOT_CACHED) {
                            hasItemTracks = true;
                            break;
                        }
                    }
                    if (!hasItemTracks) {
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            AppUtils.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_album),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            AppUtils.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_playlist),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    } else {
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            for (Track track : listTracks) {
                                track.setMediaItem(mediaItem);
                            }
                        }
                        // Sets the media type on the details before they go to the download helper
                        // with the tracks.
                        mediaSetDetails.setMediaType(mediaItem.getMediaType());
                        AudioCacheHelper.cacheTracks(getActivity(), listTracks, mediaSetDetails);
                    }
                }
            }
        }
    }

    /**
     * Broadcast receiver to listen for any favorite changes on
     * media items
     */
    private class FavoriteChangeReceiver extends BroadcastReceiver {

        /**
         * The general action adds or removes a single playlist locally. The playlist-specific
         * action reloads the favorites from offset 1.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                boolean isFromFavoriteScreen = bundle.getBoolean(
                        "extra_is_from_favorite_screen", false);
                // Skips this fragment's own removal broadcasts, which removeItem has already
                // handled. Items that are not playlists are ignored.
                if (!isFromFavoriteScreen) {
                    MediaItem mediaItem = (MediaItem) bundle
                            .getSerializable("extra_media_item");
                    if (mediaItem != null) {
                        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            if (!bundle.getBoolean("extra_media_item_favorite_is_favorite"))
                                removeItem(mediaItem);
                            else
                                addItem(mediaItem);
                        }
                    }
                }

            } else if (("action_media_item__favorite_state_changed_" + MediaType.PLAYLIST.toString()).equalsIgnoreCase(intent.getAction())) {
                // isLoading is normally false at this point, so onSuccess replaces the cached list
                // with the fresh first page instead of adding to it.
                mediaManager.fetchProfileFavorites(getActivity(), MediaType.PLAYLIST, profileId, 1, 30, PlaylistFavoriteFragment.this);
            }
        }

    }

}
