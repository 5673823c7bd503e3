/*
 * A fragment that lists the playlists held in the shared FavoritesCache and turns each item's
 * long-press options into player, offline-cache, removal or details actions. onCreate registers
 * with the cache and picks up the DataManager and the player bar. onCreateView builds the list
 * with an empty SearchResultAdapter and, one second later, calls loadContent to fill it from the
 * cache or to show a HomeListingAdapter3 empty state. Some options act directly; others send
 * DataManager requests with this fragment as ResponseListener. For those requests, onStart and
 * onFailure toggle the progress bar and onSuccess dispatches on the request id, paging
 * user-playlist tracks through the shared pageOffset field before acting.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.FavoritesCache;
import com.ixtania.myplay.activity.data.FavoritesCache.PlaylistDataListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistTrack;
import com.ixtania.myplay.activity.playlist.TrackItem;
import com.ixtania.myplay.activity.playlist.TrackListResponse;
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
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ShareHelper;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the list's option listener and end-of-list listener, the cache's data listener, and
 * the DataManager's response listener, so every callback below arrives on this one instance.
 */
public class PlaylistAllFragment extends Fragment implements ResponseListener, PlaylistDataListener, EndOfListListener, MediaItemOptionListener {

    private View rootView;
    /**
     * Set only by loadContent from the cache; onMediaItemOptionShowDetailsSelected reads it to
     * build the details pager list.
     */
    private List<MediaItem> mediaItems;
    /**
     * The adapter for real rows; loadContent swaps it out for a HomeListingAdapter3 while the
     * cache is empty and restores it once items arrive.
     */
    private SearchResultAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set in onCreate; onDestroy replaces its items with an empty list and then drops the
     * reference.
     */
    private FavoritesCache playlistDataStore;
    /**
     * Taken from the hosting HomeActivity, or else from HomeActivity.instance; it stays null when
     * neither exists.
     */
    private PlayerBarFragment playerBarFragment;
    private DataManager dataManager;

    /**
     * Required by PlaylistDataListener; a cleared cache changes nothing here.
     */
    @Override
    public void onDataCleared() {
    }

    /**
     * The All tab shows the shared cache in one page, so reaching the end loads nothing more.
     */
    @Override
    public void onEndOfList() {
    }

    /**
     * These are constant variables, so they can serve as case labels in onSuccess. The value
     * passed to getPlaylistItems comes back under "response_key_action" and picks the branch
     * there.
     */
    private final int modeDefault = 0;
    private final int modePlay = 1;
    private final int modeQueue = 2;
    private final int modeOffline = 3;


    /**
     * Null until setupRecyclerView looks it up, which is why showProgress and hideProgress test it
     * first.
     */
    private ProgressBar progressBar;

    /**
     * Starts a fresh paged fetch, so pageOffset goes back to 0 and the first request passes
     * pageOffset + 1 = 1 with a page size of 10; onSuccess case 200400 asks for the later pages
     * with the same actionMode.
     */
    private void requestTracks(Playlist playlist, int actionMode) {
        pageOffset = 0;
        dataManager.getPlaylistItems(this, playlist, actionMode, pageOffset + 1, 10);
    }

    /**
     * Must run after rootView is inflated, since every view here is looked up from it.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.all_playlist_recycleView);

        // The scroll listener only logs offset changes; hiding and showing do nothing on this tab.
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onOffsetChanged(int i) {

                Log.i("onMoved", "onMoved:" + i);

            }
        });
        // API-level guards: setBackground exists only from Jelly Bean, so older devices clear the
        // background through the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            recyclerView.setBackground(null);
        } else {
            recyclerView.setBackgroundDrawable(null);
        }

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        recyclerView.setClipToPadding(false);
        List<MediaItem> contentLst = new ArrayList<MediaItem>();
        // Starts empty so the list has an adapter before the delayed loadContent fills it.
        adapter = new SearchResultAdapter(contentLst, getActivity(), null, null, null, true, "");
        // The RecyclerView has no adapter yet at this point, so updateAdapterState takes its
        // second branch and hands any playlists listing to this SearchResultAdapter.
        updateAdapterState();
        adapter.setMediaItemListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setEndOfListListener(this);
    }

    /**
     * Only a GONE bar is shown; an INVISIBLE one stays as it is.
     */
    private void showProgress() {
        if (progressBar != null) {
            if (View.GONE == progressBar.getVisibility())
                progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a VISIBLE bar is hidden, to GONE.
     */
    private void hideProgress() {
        if (progressBar != null)
            if (View.VISIBLE == progressBar.getVisibility())
                progressBar.setVisibility(View.GONE);
    }

    /**
     * Renames the first row whose id matches and redraws just that position. If no row matches, or
     * there is no adapter, nothing changes.
     */
    public void updateItemTitle(long ID, String title) {
        if (adapter != null)
            for (int i = 0; i < adapter.items.size(); i++) {
                if (adapter.items.get(i).getId() == ID) {
                    adapter.items.get(i).setTitle(title);
                    if (adapter != null)
                        adapter.notifyItemChanged(i);
                    break;
                }
            }
    }

    /**
     * Re-reads the cache each time it is called and appends the result to the adapter already
     * shown, instead of replacing its rows. Any exception is logged and swallowed, so the list is
     * simply left as it was.
     */
    public void loadContent() {
        try {

            if (playlistDataStore != null) {
                mediaItems = playlistDataStore.getMediaItems();
                // An empty cache gets an empty-state adapter carrying the no-content text;
                // updateAdapterState then gives that adapter the playlists listing through its
                // first branch.
                if (AppUtils.isListEmpty(mediaItems)) {
                    HomeListingAdapter3 homeListingAdapter0 = new HomeListingAdapter3(getActivity(),
                            getString(R.string.playlist_no_content_all));
                    recyclerView.setAdapter(homeListingAdapter0);

                    updateAdapterState();
                } else {
                    // If the empty state is showing, the SearchResultAdapter is put back before
                    // items are appended; otherwise the items go straight into the adapter already
                    // attached.
                    if (recyclerView.getAdapter() instanceof HomeListingAdapter3) {
                        if (adapter != null) {
                            recyclerView.setAdapter(adapter);
                            adapter.appendItems(mediaItems);
                        } else {
                            adapter = new SearchResultAdapter(mediaItems, getActivity(), null, null, null, false, "");
                            updateAdapterState();
                        }
                    } else {
                        adapter.appendItems(mediaItems);
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void updateAdapterState() {
        // Until the playlists screen's listing arrives there is none to hand on; its arrival calls this again.
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof HomeListingAdapter3
                && PlaylistsFragment.getListingResponse() != null) {
            // The empty-state adapter receives the listings and sends its events to the host,
            // which is cast to HomeActivity.
            HomeListingAdapter3 homeListingAdapter0 = (HomeListingAdapter3) recyclerView.getAdapter();
            homeListingAdapter0.setListener((HomeActivity) getActivity());
            homeListingAdapter0.setListingData(PlaylistsFragment.getListingResponse().getListings());
        } else if (adapter != null && PlaylistsFragment.getListingResponse() != null) {
            adapter.setHomeListingListener((HomeActivity) getActivity());
            adapter.setHomeListings(PlaylistsFragment.getListingResponse().getListings());
        }
    }

    /**
     * Package-private accessor; it may return null, as noted on the field.
     */
    PlayerBarFragment getPlayerBarFragment() {
        return playerBarFragment;
    }

    /**
     * Number of tracks received so far for the current paged fetch. requestTracks resets it, and
     * each 200400 response adds that page's size to it. Every fetch shares this single field.
     */
    private int pageOffset = 0;

    /**
     * The listener registration and the DataManager must exist before any view callback runs,
     * because option handlers call dataManager directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlistDataStore = FavoritesCache.getInstance(getActivity());
        playlistDataStore.addPlaylistDataListener(this);
        // The application context is passed so the singleton does not keep this activity alive.
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        if (playerBarFragment == null)
            if (getActivity() instanceof HomeActivity) {
                playerBarFragment = ((HomeActivity) getActivity()).playerBar;
            } else if (HomeActivity.instance != null) {
                playerBarFragment = HomeActivity.instance.playerBar;
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_playlist_all, container, false);
        setupRecyclerView();

        // The Handler is created on the UI thread here, so loadContent runs there 1000 ms after
        // the view is built.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        }, 1 * 1000);

        return rootView;
    }

    /**
     * The listener added in onCreate is not removed here; the fields are nulled after the cache's
     * items are emptied.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Gives the FavoritesCache a fresh empty list, so a later reader of that object finds no
        // items until something refills it.
        playlistDataStore.items = new ArrayList<>();
        playlistDataStore = null;
        adapter = null;
        recyclerView = null;
    }

    /**
     * A failed request only hides the progress bar; no message is shown and the request is not
     * retried.
     */
    @Override
    public void onFailure(int requestId, ErrorType errorType, String message) {
        hideProgress();
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {

        // There are three paths. User-created playlists are paged from the server in queue mode.
        // Offline playlists play from tracks the item already carries. Anything else is fetched
        // through getMediaDetails and finished in onSuccess.
        if (mediaItem.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {

            // The serialized playlist is stored under "my_playlist" before its tracks are
            // requested. The tracks then reach the queue in onSuccess case 200400 under modeQueue.
            Playlist playlist = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
            if (playlist != null) {
                String playlistStr = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(playlist);
                AudioCacheManager.saveMediaDetails(getActivity(), "" + playlist.getId(), "my_playlist", playlistStr);
                requestTracks(playlist, modeQueue);
            }

        } else if (mediaItem.getPlaylistType() == MediaItem.USER_OFFLINE_PLAYLIST) {


            // Works on the value returned by AppUtils.copyMediaItem, while the details saved at
            // the end are serialized from the original mediaItem.
            MediaItem mediaItemCopy = AppUtils.copyMediaItem(mediaItem);
            if (mediaItem != null) {
                List<Track> tracks = mediaItemCopy.getTracks(AnalyticsKeys.ScreenSource.my_playlist_all.toString());
                if (tracks != null && tracks.size() > 0) {
                    // For playlists, the tracks are read out first, then cleared on the copy, and
                    // each track is pointed back at the copy with the playlist's title and the
                    // "my_playlist_all" section.
                    if (mediaItemCopy.getMediaType() == MediaType.PLAYLIST) {
                        mediaItemCopy.setImageUrl(mediaItem.getImageUrl());
                        mediaItemCopy.setTracks(null);
                        for (Track track : tracks) {
                            track.setMediaItem(mediaItemCopy);
                            track.setSourceSection("my_playlist_all");
                            track.setPlaylistName(mediaItemCopy.getTitle());
                        }
                    }
                    // Uses the player bar captured in onCreate, unlike the onSuccess paths, which
                    // reach it through a MainActivity cast.
                    getPlayerBarFragment().addToQueue(tracks, null, AnalyticsKeys.ScreenSource.my_playlist_all.toString());
                    AudioCacheManager.saveMediaDetails(getActivity(), ""+mediaItemCopy.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaItem));

                }
            }

        } else {
            // The result comes back to onSuccess as request 200015 carrying OPTION_ADD_TO_QUEUE.
            dataManager.getMediaDetails(mediaItem, PlayerOption.OPTION_ADD_TO_QUEUE, this);
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
    }

    /**
     * Removal is not done here. It is forwarded to the sibling tab that owns the item: the by-me
     * tab for user-created playlists and the favorites tab for everything else.
     */
    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem m, int position) {
        try {
            if (m.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
                // The parent must be a PlaylistsFragment. Any cast failure is caught below and
                // logged, and if the tab is not of the expected type nothing happens.
                Fragment f = ((PlaylistsFragment) getParentFragment()).getFragment(PlaylistsFragment.BY_ME_TAB);
                if (f instanceof PlaylistsByMeFragment) {
                    ((PlaylistsByMeFragment) f).onMediaItemOptionRemoveSelected(m, position);
                }
            } else {
                Fragment f = ((PlaylistsFragment) getParentFragment()).getFragment(PlaylistsFragment.FAVORITES_TAB);
                if (f instanceof PlaylistFavoriteFragment) {
                    ((PlaylistFavoriteFragment) f).onMediaItemOptionRemoveSelected(m, position);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * Same three-way split as add-to-queue: user-created playlists are paged in modeOffline,
     * offline playlists do nothing, and others fetch details with OPTION_SAVE_OFFLINE.
     */
    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {

        if (mediaItem.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {

            Playlist playlist = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
            if (playlist != null) {
                requestTracks(playlist, modeOffline);
            }

        } else if (mediaItem.getPlaylistType() == MediaItem.USER_OFFLINE_PLAYLIST) {


        } else {
            // A long-press analytics event is logged as album for ALBUM items and as playlist for
            // any other media type.
            dataManager.getMediaDetails(mediaItem, PlayerOption.OPTION_SAVE_OFFLINE, this);
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                AppUtils.logLongPressEvent(getActivity(), AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), mediaItem);
            } else {
                AppUtils.logLongPressEvent(getActivity(), AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), mediaItem);
            }
        }


    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        // Without a connection only the offline message is shown, and no fragment is opened.
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(getActivity());
        } else {
            ArrayList<MediaItem> mediaItemsArray = new ArrayList<>();

            // Ad placeholder rows, whose titles start with adUnitIdPrefix, are left out, and
            // position is recomputed in the filtered list. For example, rows [A, ad, B] with B
            // tapped at 2 give the array [A, B] and position 1. An item with an empty title is
            // kept. If no id matches, the incoming position is kept.
            for (int i = 0; i < mediaItems.size(); i++) {
                MediaItem item = mediaItems.get(i);
                if (TextUtils.isEmpty(item.getTitle()) || !item.getTitle().startsWith(SearchResultAdapter.adUnitIdPrefix)) {
                    mediaItemsArray.add(mediaItems.get(i));

                    if (mediaItems.get(i).getId() == mediaItem.getId()) {
                        position = mediaItemsArray.size() - 1;
                    }
                }
            }
            MediaDetailsFragment fragment = new MediaDetailsFragment();
            Bundle extras = new Bundle();
            extras.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            // Both flags are absent for other playlist types, and at most one of them is set.
            if (mediaItem.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
                extras.putBoolean("isfrom_user_playlist", true);
            } else if (mediaItem.getPlaylistType() == MediaItem.USER_OFFLINE_PLAYLIST) {
                extras.putBoolean("EXTRA_IS_FROM_OFFLINE", true);
            }
            extras.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItemsArray);
            extras.putSerializable("EXTRA_MEDIA_ITEM_POS", position);
            extras.putString("flurry_source_section", AnalyticsKeys.ScreenSource.my_playlist_all.toString());
            fragment.setArguments(extras);
            try {
                if (!getActivity().isFinishing() && this != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment,
                            "MediaDetailsActivity");
                    fragmentTransaction.addToBackStack("MediaDetailsActivity");
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity has saved its state, where commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();
                    // The container is made visible after adding the fragment; otherwise the
                    // details screen would be added but not seen.
                    getActivity().findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                    HomeActivity.notifyAllTabsRefresh();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
    }

    @Override
    public void onStart(int requestId) {
        showProgress();
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        // One try covers every branch, so a failed cast or a missing response entry is logged and
        // the rest of the handling is skipped.
        try {
            hideProgress();
            switch (requestId) {
                // This is the response to getMediaDetails. The PlayerOption it carries decides
                // whether tracks play now, play next, join the queue or are saved offline. These
                // branches cast the host to MainActivity.
                case 200015: {
                    MediaItem mediaItem = (MediaItem) responseObjects.get("response_key_media_item");
                    // Only albums and playlists are handled; the response for any other media type
                    // is ignored.
                    if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        //Handle the album/playlist types
                        MediaSetDetails mediaSetDetails = (MediaSetDetails) responseObjects.get("response_key_media_details");
                        PlayerOption playerOption = (PlayerOption) responseObjects.get("response_key_player_option");
                        List<Track> tracks = mediaSetDetails.getTracks(AnalyticsKeys.ScreenSource.my_playlist_all.toString());

                        // Playlist tracks take the playlist's name, and the item takes the image
                        // from the fetched details. Album tracks also get the album name.
                        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            mediaItem.setImageUrl(mediaSetDetails.getImageUrl());
                            for (Track track : tracks) {
                                track.setMediaItem(mediaItem);
                                track.setSourceSection("my_playlist_all");
                                track.setPlaylistName(mediaSetDetails.getTitle());
                            }
                        } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            for (Track track : tracks) {
                                track.setMediaItem(mediaItem);
                                track.setAlbumName(mediaSetDetails.getAlbumName());
                                track.setSourceSection("my_playlist_all");
                                track.setPlaylistName(mediaSetDetails.getTitle());

                            }
                        }
                        // Each player option hands the tracks to the MainActivity player bar first
                        // and then caches the details JSON under the item's id and media type.
                        if (playerOption == PlayerOption.OPTION_PLAY_NOW) {

                            ((MainActivity) getActivity()).playerBar.playNow(tracks, null, AnalyticsKeys.PlayerSection.MyFavorite.toString());
                            AudioCacheManager.saveMediaDetails(getActivity(), ""+mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaSetDetails));


                        } else if (playerOption == PlayerOption.OPTION_PLAY_NEXT) {
                            ((MainActivity) getActivity()).playerBar.playNext(tracks, AnalyticsKeys.PlayerSection.MyFavorite.toString());
                            AudioCacheManager.saveMediaDetails(getActivity(), ""+mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaSetDetails));

                        } else if (playerOption == PlayerOption.OPTION_ADD_TO_QUEUE) {

                            ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, AnalyticsKeys.PlayerSection.MyFavorite.toString());
                            AudioCacheManager.saveMediaDetails(getActivity(), ""+mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaSetDetails));

                        } else if (playerOption == PlayerOption.OPTION_SAVE_OFFLINE) {

                            // Offline saving goes ahead if at least one track is NOT_CACHED. For
                            // example, with three tracks where only the second is NOT_CACHED, the
                            // loop stops there and cacheTracks still receives all three. With no
                            // tracks at all, the already-offline toast is shown.
                            boolean isTrackAvailable = false;
                            for (Track track : tracks) {
                                if (DownloadStateManager.getDownloadState("" + track.getId()) == CacheState.NOT_CACHED) {
                                    isTrackAvailable = true;
                                    break;
                                }
                            }
                            if (!isTrackAvailable) {
                                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_album), Toast.LENGTH_SHORT).show();
                                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_playlist), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    for (Track track : tracks) {
                                        track.setMediaItem(mediaItem);
                                    }
                                }
                                // The details are stamped with the item's media type before being
                                // handed to AudioCacheHelper together with the tracks.
                                mediaSetDetails.setMediaType(mediaItem.getMediaType());
                                AudioCacheHelper.cacheTracks(getActivity(), tracks, mediaSetDetails);
                            }

                        }


                    }
                    break;
                }
                case 200400: {

                    List<Track> tracks = new ArrayList<Track>();
                    // Only TRACKLIST responses are processed, and inside them only code 200;
                    // anything else ends the case without hiding any rows or showing a message.
                    RequestMethod method = (RequestMethod) responseObjects.get("method");
                    if (method == RequestMethod.TRACKLIST) {
                        Playlist playlist = (Playlist) responseObjects.get("response_key_playist");
                        TrackListResponse response = (TrackListResponse) responseObjects.get("response_key_track_list");
                        int actionMode = (int) responseObjects.get("response_key_action");


                        if (response.getCode() == 200) {
                            try {
                                if (response.getData() != null) {

                                    List<PlaylistTrack> playlistTracks = new ArrayList<>();
                                    if (response.getData().getTracks() != null) {
                                        for (TrackItem track : response.getData().getTracks()) {
                                            PlaylistTrack playlistTrack = new PlaylistTrack(track);
                                            tracks.add(new Track(playlistTrack, playlist));
                                            playlistTracks.add(playlistTrack);
                                        }
                                        playlist.setTracks(playlistTracks);

                                        // For example, with a total of 25: the first page of 10
                                        // sets pageOffset to 10 and the next request passes 11;
                                        // the second sets 20 and requests 21; the third brings 5,
                                        // making 25, and paging stops. An empty page also stops
                                        // paging even if the total is larger.
                                        pageOffset += response.getData().getTracks().size();
                                    }

                                    // more pages remain: request the next one before acting
                                    if (response.getData().getTotalCount() > pageOffset
                                            && response.getData().getTracks() != null && response.getData().getTracks().size() > 0) {

                                        dataManager.getPlaylistItems(this, playlist, actionMode, pageOffset + 1, 10);
                                        return;

                                    }


                                    // Reached only on the page that ends paging; the tracks acted
                                    // on are the ones built from this response.
                                    switch (actionMode) {
                                        // modeDefault fetches but takes no action.
                                        case modeDefault: {

                                            break;

                                        }
                                        // Tracks join the queue with the playlist as parent and
                                        // name. An empty page queues nothing.
                                        case modeQueue: {
                                            for (Track track : tracks) {
                                                track.setParentPlaylist(playlist);
                                                track.sourcesection = AnalyticsKeys.ScreenSource.my_playlist_all.toString();
                                                track.setPlaylistName(playlist.getName());
                                                track.setSourceSection("my_playlist_all");

                                            }
                                            if (!AppUtils.isListEmpty(tracks)) {
                                                ((MainActivity) getActivity()).getPlayerBarFragment().addToQueue(tracks, null, AnalyticsKeys.LongPressSource.MyPlaylist.toString());
                                            }
                                            break;

                                        }
                                        // After playback starts, ShareHelper is called whether or
                                        // not any track was played.
                                        case modePlay: {
                                            for (Track track : tracks) {
                                                track.setParentPlaylist(playlist);
                                                track.sourcesection = AnalyticsKeys.ScreenSource.my_playlist_all.toString();
                                                track.setSourceSection("my_playlist_all");

                                            }
                                            if (!AppUtils.isListEmpty(tracks)) {
                                                ((MainActivity) getActivity()).getPlayerBarFragment().playNow(tracks, null, AnalyticsKeys.LongPressSource.MyPlaylist.toString());
                                            }
                                            ShareHelper.shareTextWithSubject(getActivity(), "PLC", "Played");

                                            break;

                                        }
                                        // Same not-cached test as the album and playlist path.
                                        // Here the two-argument cacheTracks is used, and an empty
                                        // track list shows the already-offline toast.
                                        case modeOffline: {
                                            boolean isTrackAvailable = false;
                                            for (Track track : tracks) {
                                                if (DownloadStateManager.getDownloadState("" + track.getId()) == CacheState.NOT_CACHED) {
                                                    isTrackAvailable = true;
                                                    break;
                                                }
                                            }
                                            for (Track track : tracks) {
                                                track.setParentPlaylist(playlist);
                                                track.sourcesection = AnalyticsKeys.ScreenSource.my_playlist_all.toString();
                                                track.setSourceSection("my_playlist_all");

                                            }

                                            if (!isTrackAvailable) {
                                                AppUtils.makeToast(getActivity(), getResources().getString(R.string.already_offline_message_playlist), Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (!AppUtils.isListEmpty(tracks)) {
                                                    AudioCacheHelper.cacheTracks(getActivity(), tracks);
                                                }
                                            }
                                            break;

                                        }
                                        default:
                                            break;
                                    }


                                }
                            } catch (Exception e) {

                                Logger.logException(e);

                            }

                        }


                    }
                    break;
                }
                default:
                    break;
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

    /**
     * Reloads from the cache through loadContent, which appends to the current adapter or switches
     * to the empty state.
     */
    @Override
    public void onRefresh() {
        loadContent();
    }
}
