/*
 * Shows downloaded or on-device media in a RecyclerView under a header that has a search box, sort
 * option and a selection bar with delete, play-all and cancel. Subclasses supply the data and
 * layout through initViews, loadData, onDataLoaded and showSortOptions, and onCreateView calls
 * loadData and then initViews. Typing in the search box debounces a SearchTask that filters
 * sourceMediaItems or sourceMediaSetDetails off the main thread. The task then refills mediaItems
 * or mediaSetDetails in place and pushes the result to the adapter. Player callbacks and two
 * broadcast receivers redraw rows or fix list padding as playback changes, and onDestroyView
 * detaches them.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter4;
import com.ixtania.myplay.activity.ui.adapters.MediaTilesAdapter;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base fragment whose concrete subclasses decide what the list holds. Shared state is the
 * displayed lists, the full source lists and mode, which selects play-all behaviour, delete
 * wording and empty-state text.
 */
abstract class OfflineMediaFragment extends Fragment implements View.OnClickListener {


    /**
     * Captured in onCreateView; when it is a DownloadSwipeFragment, its selected view is moved
     * together with this fragment's header while the list scrolls.
     */
    private Fragment parentFragment;
    /**
     * Created by subclasses; every use here checks it for null first, because it may not exist yet
     * when player callbacks or broadcasts arrive.
     */
    protected MediaTilesAdapter adapter;
    /**
     * Replaces the list's adapter only while an empty-state message is shown.
     */
    protected HomeListingAdapter4 messageAdapter;
    protected EditText searchBox;
    protected DataManager dataManager;
    private AppPreferences userPrefs;
    /**
     * Displayed set details; search results replace its contents rather than the list object.
     */
    protected List<MediaSetDetails> mediaSetDetails;
    /**
     * Displayed items, possibly a filtered subset of sourceMediaItems; play-all, row lookup and
     * refreshAdapter all read this list.
     */
    protected List<MediaItem> mediaItems;
    private RecyclerView listView;
    /**
     * Compared against 0, 3 and 4 to pick track building, analytics events, delete dialog text,
     * empty message and play-all visibility; set only through setMode.
     */
    private int mode;
    protected View createPlaylistView;
    /**
     * When true, createPlaylistView is hidden while items are selected and shown again when the
     * selection is cleared.
     */
    protected boolean showCreatePlaylist = false;


    private View rootView;
    private LinearLayout sortingLayout;
    private TextView deleteCountView;
    private TextView cancelButton;

    private TextView deleteButton;
    private TextView playAllButton;
    TextView sortOption;

    /**
     * Full, unfiltered lists that every search runs over; a SearchTask keeps references to these
     * lists, not copies.
     */
    protected List<MediaItem> sourceMediaItems = new ArrayList<>();
    protected List<MediaSetDetails> sourceMediaSetDetails = new ArrayList<>();

    // Held while mediaItems is reassigned, sorted or refilled, by a load's thread or the UI thread.
    protected final Object loadLock = new Object();

    /**
     * Non-null only while registered; onDestroyView unregisters it and sets it back to null.
     */
    private ClearQueueReceiver clearQueueReceiver;

    /**
     * The task that is pending or running; replaced on every keystroke, and the previous one is
     * cancelled first.
     */
    private SearchTask searchTask;

    /**
     * Handles the upgrade tap inside the empty-state message by opening the pay screen.
     */
    HomeListingAdapter4.ProClickListener messageListener = new HomeListingAdapter4.ProClickListener() {
        @Override
        public void onProClick() {
            openUpgrade();
        }
    };

    /**
     * onSelectionChanged reports the current list size and returns the header to its no-selection
     * state; onSelectionCountChanged shows the selection bar for a nonzero count.
     */
    MediaTilesAdapter.SelectionListener adapterListener = new MediaTilesAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            onCountChanged(mediaItems.size());
            updateSelectionUi(0);
        }

        @Override
        public void onSelectionCountChanged(int length) {
            updateSelectionUi(length);
        }
    };
    private PlayerBarFragment playerBar;

    /**
     * Gives the list a top padding equal to the header's measured height, so the first row starts
     * below it, and a bottom padding of a third of the screen height.
     */
    private void updateListPadding() {


        int topPadding = (int) getResources().getDimension(R.dimen.home_tabwidget_height) + rootView.findViewById(R.id.ll_sorting_options).getMeasuredHeight() + AppUtils.getStatusBarHeight
                (getActivity()) ;
        // The measured height is 0 until a layout pass has run, which is why callers run this
        // method through post or postDelayed rather than right away.
        int selectionMode = rootView.findViewById(R.id.rlDownloadMain).getMeasuredHeight();

        // For example, a 1920 px tall screen gives 640 px of empty space below the last row.
        int bottomPadding = AppUtils.getScreenHeight(getActivity()) / 3;


        listView.setPadding(listView.getPaddingLeft(), selectionMode,
                listView.getPaddingRight(), bottomPadding);
    }

    /**
     * Only the loading, start, finish and queue-finished callbacks touch the list; the other
     * callbacks are left empty.
     */
    PlayerService.PlaybackListener playerListener = new PlayerService.PlaybackListener() {
        @Override
        public void onAdEvent(AdData ad) {
            // Not in use

        }

        @Override
        public void onStartLoadingTrack(Track playingTrack) {
            if (adapter != null) {
                // Clears the adapter's loading marker before the rows are redrawn, so the new
                // track's row no longer shows as loading.
                adapter.setLoadingTrackId(-1L);
            }
            notifyRecyclerAdapterForPosition(playingTrack);
            Logger.logWarning("Notify", "Notify:::::::::: onStartLoadingTrack");
            updateListPadding();
        }

        @Override
        public void onPlaybackError(PlayerService.PlaybackError playbackError) {

        }


        @Override
        public void onPlayNextTrack(Track playedTrack, int nextPosition) {

        }

        @Override
        public void onFinishPlayingQueue() {
            Logger.logWarning("Notify", "Notify:::::::::: onFinishPlayingQueue");
            if (adapter != null) {
                // When the queue ends, every row is redrawn, because any visible row could still
                // be showing as playing.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStartPlayingTrack(Track playingTrack) {
            Logger.logWarning("Notify", "Notify:::::::::: onStartPlayingTrack");

            notifyRecyclerAdapterForPosition(playingTrack);
        }

        @Override
        public void onPlaybackPaused() {

        }

        @Override
        public void onFinishPlayingTrack(Track playedTrack) {
            Logger.logWarning("Notify", "Notify:::::::::: onFinishPlayingTrack");

            notifyRecyclerAdapterForPosition(playedTrack);

        }

        // Refreshes the row of the track now playing and the row of the previously playing one
        private void notifyRecyclerAdapterForPosition(Track playingTrack) {
            // Finds at most two rows, the one matching the given track and the one the adapter
            // still marks as playing, and redraws only those rows.
            Logger.logWarning("Notify", "Notify:::::::::: notifyRecyclerAdapterForPosition Called");


            if (adapter != null && listView != null) {


                int prevIndex = -1;
                int currentIndex = -1;
                LinearLayoutManager llm = (LinearLayoutManager) listView.getLayoutManager();


                // The scan stops at whichever is smaller, the layout manager's item count or the
                // size of mediaItems; an exception at one index is printed and the scan goes on.
                int totalItemCount = llm.getItemCount();
                for (int index = 0; index <= totalItemCount && mediaItems.size() > index; index++) {
                    try {
                        MediaItem oldData = mediaItems.get(index);
                        // Example: ids [5, 7, 9], adapter playing id 7, new track 9 gives
                        // prevIndex 1 and currentIndex 2, and the adapter's id becomes -1, so no
                        // later row can match as previous.
                        if (playingTrack.getId() == oldData.getId()) {
                            currentIndex = index;
                        } else if (oldData.getId() == adapter.getCurrentPlayingId()
                                && adapter.getCurrentPlayingId() != -1L) {
                            prevIndex = index;
                            adapter.setCurrentPlayingId(-1L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                Logger.logWarning("notifyRecyclerAdapterForPosition", "notifyRecyclerAdapterForPosition Prev pos:" + prevIndex + " :: Current Pos:" + currentIndex);
                // Redrawing single rows keeps scroll position and avoids rebinding the whole list.
                if (prevIndex != -1) {
                    adapter.notifyItemChanged(prevIndex);
                }
                if (currentIndex != -1) {
                    adapter.notifyItemChanged(currentIndex);
                }

            }
        }

        @Override
        public void onPlaybackResumed() {

        }

        @Override
        public void onTrackChanged(Track playedTrack) {

        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is added only if the service is already running at this point; otherwise
        // this fragment receives no playback callbacks.
        if (PlayerService.instance != null) {

            PlayerService.instance.addPlaybackListener(playerListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloads, null);
        dataManager = DataManager.getInstance(getContext());
        userPrefs = AppPreferences.getInstance(getContext());
        createPlaylistView = rootView.findViewById(R.id.rl_create_playlist);
        listView = (RecyclerView) rootView.findViewById(R.id.go_offline_listview);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchBox = (EditText) rootView.findViewById(R.id.et_search);
        // The dark theme gets its own rounded search background; the light theme keeps the one
        // from the layout.
        if (AppPreferences.getInstance(getActivity()).isDarkTheme()) {
            searchBox.setBackgroundResource(R.drawable.background_search_round_dark);
        }

        // With clipping off, rows are drawn inside the padding area, so they scroll up under the
        // header instead of being cut off at the padding edge.
        listView.setClipToPadding(false);


        parentFragment = getParentFragment();

        // Waits 100 ms so the header has been measured before the padding is computed; failures
        // are logged because the view may already be gone.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    updateListPadding();
                    listView.scrollToPosition(0);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }, 100);
        sortingLayout = (LinearLayout) rootView.findViewById(R.id.ll_sorting_options);

        // Subclass hook, called with 0 before any data is loaded.
        onCountChanged(0);


        // onOffsetChanged moves the header, and the parent's selected view if there is one, up by
        // the scroll offset, so scrollY 120 gives translationY -120; onHide and onShow pass scroll
        // direction to HomeActivity.
        listView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onHide() {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.handleScrollDown();
                }
            }

            @Override
            public void onOffsetChanged(int scrollY) {
                Log.i("onMoved", "onMoved:" + scrollY);

                if (parentFragment != null && parentFragment instanceof DownloadSwipeFragment) {
                    View parentFragmentView = ((DownloadSwipeFragment) parentFragment).onSelected();
                    if (parentFragmentView != null) {
                        parentFragmentView.setTranslationY(-scrollY);
                    }
                }
                rootView.findViewById(R.id.rlDownloadMain).setTranslationY(-scrollY);
                HomeActivity.updateIndex(getActivity(), scrollY);
            }

            @Override
            public void onShow() {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.handleScrollUp();
                }
            }
        });

        // The player bar comes from the hosting HomeActivity, or else from its static instance; if
        // neither exists it stays null.
        if (playerBar == null) {
            if (getActivity() instanceof HomeActivity) {
                playerBar = ((HomeActivity) getActivity()).playerBar;

            } else {
                if (HomeActivity.instance != null) {
                    playerBar = HomeActivity.instance.playerBar;
                }
            }
        }

        // Header top padding is tab-widget height plus status-bar height, so the header sits below
        // both; for example 144 px plus 72 px gives 216 px.
        int topPadding = (int) (getResources().getDimension(R.dimen.home_tabwidget_height) + AppUtils.getStatusBarHeight(getActivity()));
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rlDownloadMain);
        relativeLayout.setPadding(relativeLayout.getPaddingLeft(), topPadding,
                relativeLayout.getPaddingRight(), relativeLayout.getPaddingBottom());

        // Play-all starts hidden; updateSelectionUi(0) shows it again except in mode 3.
        rootView.findViewById(R.id.txt_play_all).setVisibility(View.GONE);
        sortOption = (TextView) rootView.findViewById(R.id.txt_sort_option);
        sortOption.setOnClickListener(this);
        sortOption.setVisibility(View.VISIBLE);

        playAllButton = (TextView) rootView.findViewById(R.id.txt_play_all);
        deleteButton = (TextView) rootView.findViewById(R.id.txt_delete);
        deleteCountView = (TextView) rootView.findViewById(R.id.txt_delete_count);
        cancelButton = (TextView) rootView.findViewById(R.id.txt_cancel);

        playAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteCountView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // loadData runs before the receivers are registered and before initViews, so a subclass's
        // loadData cannot rely on views that initViews sets up.
        loadData();
        try {
            // The null check registers the receiver once per view; onDestroyView unregisters it
            // and clears the field, so the next onCreateView registers a fresh one.
            if (playerStateReceiver == null) {
                playerStateReceiver = new PlayerStateReceiver();
                IntentFilter playStateFilter = new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED);
                // From API 33 a receiver for non-system broadcasts must be registered as exported
                // or not exported; exceptions are ignored, and an Error is passed to the
                // out-of-memory handler.
                if (Build.VERSION.SDK_INT >= 33) {
                    getActivity().registerReceiver(playerStateReceiver, playStateFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(playerStateReceiver, playStateFilter);
                }
            }
        } catch (Exception e) {

        } catch (Error error) {
            AppUtils.handleOutOfMemory();
        }

        try {
            if (clearQueueReceiver == null) {
                clearQueueReceiver = new ClearQueueReceiver();
                // Listens for the "TrackRemoved" action; the receiver acts only when the broadcast
                // carries clearQueue set to true.
                IntentFilter clearQueueFilter = new IntentFilter("TrackRemoved");
                if (Build.VERSION.SDK_INT >= 33) {
                    getActivity().registerReceiver(clearQueueReceiver, clearQueueFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(clearQueueReceiver, clearQueueFilter);
                }
            }
        } catch (Exception e) {

        } catch (Error error) {
            AppUtils.handleOutOfMemory();
        }
        // Called last, after the common views, listeners and receivers are in place.
        initViews(rootView);


        return rootView;
    }

    abstract void initViews(View view);


    /**
     * Unregisters both receivers and detaches the playback listener before the view is torn down,
     * so none of them can call into a destroyed view.
     */
    @Override
    public void onDestroyView() {
        try {
            if (playerStateReceiver != null) {
                getActivity().unregisterReceiver(playerStateReceiver);
                playerStateReceiver = null;
            }
        } catch (Exception e) {

        }

        try {
            if (clearQueueReceiver != null) {
                getActivity().unregisterReceiver(clearQueueReceiver);
                clearQueueReceiver = null;
            }
            // This sits in the same try as the receiver removal. If PlayerService.instance is null
            // here, the exception is swallowed.
            PlayerService.instance.removePlaybackListener(playerListener);
        } catch (Exception e) {

        }

        super.onDestroyView();
    }

    abstract void loadData();

    /**
     * When online, logs an upgrade tap with source page and login state, then opens the pay screen
     * with request code 1001 and the trial flag; when offline, shows the offline message instead.
     */
    private void openUpgrade() {
        if (AppUtils.isOnline()) {
            Boolean isLoggedIn = AppPreferences.getInstance(getContext()).isUserLoggedIn();
            Map<String, String> extras = new HashMap<>();
            extras.put(AnalyticsKeys.AnalyticsParam.SourcePage.toString(),
                    AnalyticsKeys.AnalyticsKey2.OfflineMusic.toString());
            extras.put(AnalyticsKeys.AnalyticsParam.LoggedIn.toString(),
                    isLoggedIn.toString());
            AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsParam.TapsOnUpgrade.toString(), extras);

            Intent i = new Intent(getActivity(), IxtaniaPayActivity.class);
            i.putExtra("Source", "Download Page");
            i.putExtra("is_trial", true);
            startActivityForResult(i, 1001);
        } else {
            AppUtils.showOfflineMessage(getActivity());
        }
    }


    /**
     * Returns a copy of all items when there is no search box or the text is empty. Otherwise it
     * does a case-insensitive substring match, with title matches first and album-only matches
     * after them.
     */
    protected ArrayList filterMediaItems(List<MediaItem> items, String text) {
        ArrayList filteredList = new ArrayList<>();
        if (searchBox == null) {
            filteredList = new ArrayList<>(items);
            return filteredList;
        } else {
            if (TextUtils.isEmpty(text)) {
                filteredList = new ArrayList<>(items);
                return filteredList;
            } else {
                filteredList = new ArrayList<>();
                text = text.toLowerCase();
            }
        }

        ArrayList positionList = new ArrayList<>();
        ArrayList albumNamelist = new ArrayList<>();
        // Example: query "love" over titles "Love Song", "Other" and "Rain" with albums "X",
        // "Lovers" and "Y" gives ["Love Song" item, "Other" item]. An item whose title and album
        // both match appears once, in the title group.
        for (int i = 0; i < items.size(); i++) {
            MediaItem mediaItem = items.get(i);

            String name = mediaItem.getTitle();
            String album = mediaItem.getAlbumName();
            String artist = mediaItem.getArtistName();

            if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(text)) {
                positionList.add(mediaItem);
            } else if (!TextUtils.isEmpty(album) && album.toLowerCase().contains(text)) {
                albumNamelist.add(mediaItem);
            }
        }
        if (!AppUtils.isListEmpty(positionList)) {
            filteredList.addAll(positionList);
        }
        if (!AppUtils.isListEmpty(albumNamelist)) {
            filteredList.addAll(albumNamelist);
        }
        return filteredList;
    }

    /**
     * Same rules as filterMediaItems, but only the set title is matched, so results keep the input
     * order.
     */
    protected ArrayList filterMediaSets(List<MediaSetDetails> items, String text) {
        ArrayList filteredList = new ArrayList<>();
        if (searchBox == null) {
            filteredList = new ArrayList<>(items);
            return filteredList;
        } else {
            if (TextUtils.isEmpty(text)) {
                filteredList = new ArrayList<>(items);
                return filteredList;
            } else {
                filteredList = new ArrayList<>();
                text = text.toLowerCase();
            }
        }

        ArrayList positionList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            MediaSetDetails setDetails = items.get(i);

            String name = setDetails.getTitle();

            if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(text)) {
                positionList.add(setDetails);
            }
        }
        if (!AppUtils.isListEmpty(positionList)) {
            filteredList.addAll(positionList);
        }
        return filteredList;
    }

    /**
     * The adapter removes its selected items; if mode is 4 and nothing is left, the empty-state
     * message is shown in place of the list.
     */
    private void deleteSelected() {
        if (adapter != null) {
            adapter.deleteSelected();
            if (adapter.getMediaCount() == 0 && mode == 4) {
                showEmptyMessage(R.string.main_actionbar_settings_menu_item_local_songs);
            }
        }
    }

    /**
     * Any play-state broadcast redraws every row, because the broadcast does not say which track
     * changed.
     */
    class PlayerStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerStateReceiver");

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

    }

    /**
     * A track-removal broadcast with clearQueue true recomputes the list padding.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null && intent.hasExtra("clearQueue") && intent.getBooleanExtra
                    ("clearQueue", false)) {
                updateListPadding();
            }
        }

    }

    /**
     * Bound to the looper of the thread that constructs the fragment; used only to debounce
     * search.
     */
    private Handler handler = new Handler();
    private PlayerStateReceiver playerStateReceiver;

    /**
     * Mode 0 builds tracks tagged as offline songs with a download source. Mode 4 builds tracks
     * with the local file path and track type 3. Any other mode builds nothing and plays nothing.
     */
    private void playAllTracks() {
        List<Track> tracks = new ArrayList<Track>();
        if (mode == 0 && mediaItems != null && mediaItems.size() > 0) {


            for (MediaItem item : mediaItems) {
                Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                        item.getBigImageUrl(), item.getImages(), item.getAlbumId(), AnalyticsKeys.ScreenSource.offlinesong.toString());
                track.setDownloadSource("download_songs");
                tracks.add(track);
            }
        } else if (mode == 4 && mediaItems != null && mediaItems.size() > 0) {
            for (MediaItem item : mediaItems) {
                Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                        item.getBigImageUrl(), item.getImages(), item.getAlbumId(), AnalyticsKeys.ScreenSource.offlinemusic.toString());
                track.setFilePath(item.getLocalPath());
                track.setTrackType(3);
                tracks.add(track);
            }
        }


        if (tracks.size() > 0) {
            // Hands the built list to the player bar only when it is non-empty, for example 12
            // displayed items give 12 tracks.
            playerBar.playNow(tracks, null, null);
        }

        // The play-all event is logged for modes 0 and 4 even when the list was empty and nothing
        // played.
        if (mode == 0) {
            AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsEvent.OfflineSongsPlayAll.toString());
        } else if (mode == 4) {
            AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsEvent.LocalSongsPlayAll.toString());

        }
    }

    /**
     * Clearing the adapter's selection is expected to trigger the selection listener, which resets
     * the header.
     */
    private void exitSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Pushes the current query as highlight text and the current mediaItems into the adapter;
     * called after every finished search.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            Logger.logWarning("DownloadMusicFragment",
                    "DownloadMusicFragment onResume downloadsAdapter");
            adapter.setHighlightText(searchQuery);
            adapter.updateMediaList(mediaItems);
        }
    }


    /**
     * Subclass hook for search results; exactly one argument is non-null, depending on whether
     * items or sets were searched.
     */
    abstract void onDataLoaded(ArrayList<MediaItem> mediaItems, ArrayList<MediaSetDetails> mediaSetDetails);


    /**
     * Mirrors the trimmed search text on every keystroke and is used to highlight matches in the
     * adapter.
     */
    public String searchQuery = "";


    // Runs the pending search task; posted with a short delay while typing
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Uses the thread pool so a search does not wait behind other AsyncTasks on the
                // default serial executor. An exception from running a task that is null or
                // already started is logged, not thrown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                else
                    searchTask.execute(new String[0]);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Cancels any running search and starts a new one with the current search text.
     */
    public void startSearch() {

        // Unlike the text watcher, this runs at once with no debounce. Cancelling the old task
        // makes AsyncTask skip its onPostExecute, so stale results never overwrite newer ones.
        if (searchTask != null) {
            if (!searchTask.isCancelled()) {
                searchTask.cancel(true);
            }
            searchTask = null;
        }
        String text = searchBox.getText().toString().trim();

        searchTask = new SearchTask(text, sourceMediaItems, sourceMediaSetDetails);
        // API 11 is Honeycomb, the same split the debounced runnable makes.
        if (Build.VERSION.SDK_INT >= 11) {
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            searchTask.execute(new String[0]);
        }
    }

    /**
     * Does nothing when there is no search box, so search can only run in subclasses that set
     * searchBox.
     */
    public void setupSearchBox() {
        if (searchBox != null) {
            searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returns false when detached, so the editor's default handling of the action
                    // goes ahead.
                    if (getActivity() != null) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            AppUtils.hideKeyboard(getActivity());
                            handled = true;
                        }
                        return handled;
                    }
                    return false;
                }
            });

            TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                    // Cancelling here stops results that are still running from older text from
                    // being applied.
                    if (searchTask != null) {
                        if (!searchTask.isCancelled()) {
                            searchTask.cancel(true);
                        }
                        searchTask = null;
                    }
                    String text = searchBox.getText().toString().trim();

                    searchQuery = searchBox.getText().toString().trim();
                    // The new task is only created here; the posted runnable reads searchTask when
                    // it runs, so it always starts the newest task.
                    searchTask = new SearchTask(text, sourceMediaItems, sourceMediaSetDetails);
                    handler.removeCallbacks(searchRunnable);
                    // Each keystroke removes the pending run and posts a new one 100 ms later, so
                    // typing "abc" quickly starts a single search for "abc".
                    handler.postDelayed(searchRunnable, 100);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            searchBox.addTextChangedListener(fieldValidatorTextWatcher);
        }
    }


    /**
     * Dispatches header taps: sort, play all, delete with confirmation, and cancel selection.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.txt_sort_option) {

                showSortOptions(v);

        } else if (viewId == R.id.txt_play_all) {
                playAllTracks();
        } else if (viewId == R.id.txt_delete) {
                try {
                    // Skips the dialog while the activity is finishing, since showing it then can
                    // throw; any other failure is logged.
                    if (!getActivity().isFinishing()) {
                        CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                        if (mode == 4) {
                            // The single-item wording is chosen from the "(1)" label that
                            // updateSelectionUi writes, so a count of 1 picks the single string
                            // and 2 or more picks the multiple one.
                            if (deleteCountView.getText().toString().equals("(1)")) {
                                dialog.setMessage(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.delete_local_song_single)));
                            } else {
                                dialog.setMessage(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.delete_local_song_multiple)));
                            }
                        } else {
                            dialog.setMessage(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.delete_selected_items)));
                        }
                        // Yes Button
                        dialog.setPositiveButton(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.exit_dialog_text_yes)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelected();
                            }
                        });
                        // No Button
                        dialog.setNegativeButton(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.exit_dialog_text_no)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitSelection();
                            }
                        });
                        // Dismissing the dialog by back press or an outside tap is treated like
                        // No, and the selection is cleared.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                exitSelection();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
        } else if (viewId == R.id.txt_cancel) {
                exitSelection();
        }
    }

    abstract void showSortOptions(View view);

    /**
     * Holds the query and references to the source lists. doInBackground filters them, and
     * onPostExecute writes the results into the fragment's displayed lists on the main thread.
     */
    private class SearchTask extends AsyncTask {
        private String query;
        private ArrayList results = new ArrayList();
        private boolean searchedItems = false;
        private boolean searchedSets = false;
        private List<MediaItem> mediaItems;
        private List<MediaSetDetails> mediaSetDetails;


        public SearchTask(String query, List<MediaItem> mediaItems, List<MediaSetDetails>
                mediaSetDetails) {
            this.query = query;
            this.mediaItems = mediaItems;
            this.mediaSetDetails = mediaSetDetails;
        }

        protected String searchInBackground(String... params) {

            // Items take priority: when both source lists are non-empty, only items are searched.
            // When both are empty, neither flag is set and only the adapter refresh happens.
            if (mediaItems != null && mediaItems.size() > 0) {
                results = filterMediaItems(this.mediaItems, this.query);
                if (results == null) {
                    results = new ArrayList();
                }
                searchedItems = true;
            } else if (mediaSetDetails != null && mediaSetDetails.size() > 0) {
                results = filterMediaSets(mediaSetDetails, query);
                if (results == null) {
                    results = new ArrayList();
                }
                searchedSets = true;
            }

            return "";
        }


        protected void onSearchFinished(String results) {
            refreshAdapter();
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return searchInBackground((String[]) params);
        }


        /**
         * Results are copied into the existing lists with clear and addAll rather than replacing
         * the list objects, so other holders of those lists see the new contents.
         */
        @Override
        protected void onPostExecute(Object results) {
            if (searchedItems) {
                // Holding loadLock keeps this refill from interleaving with a subclass load that
                // reassigns or refills mediaItems on another thread.
                synchronized (loadLock) {
                if (OfflineMediaFragment.this.mediaItems == null) {
                    OfflineMediaFragment.this.mediaItems = new ArrayList<MediaItem>();
                }
                OfflineMediaFragment.this.mediaItems.clear();
                OfflineMediaFragment.this.mediaItems.addAll(this.results);
                onDataLoaded(this.results, null);
                }
            } else if (searchedSets) {
                if (OfflineMediaFragment.this.mediaSetDetails == null) {
                    OfflineMediaFragment.this.mediaSetDetails = new ArrayList<MediaSetDetails>();
                }
                OfflineMediaFragment.this.mediaSetDetails.clear();
                OfflineMediaFragment.this.mediaSetDetails.addAll(this.results);
                onDataLoaded(null, this.results);
            }
            // Runs after either branch, so the adapter gets the current mediaItems and the
            // highlight text even when nothing was searched.
            onSearchFinished((String) results);

        }
    }

    /**
     * Exceptions are printed and ignored, so calling this before the layout manager is set does
     * not crash.
     */
    public void scrollToTop() {
        try {
            if (listView != null) {
                listView.scrollTo(0, 0);
                listView.getLayoutManager().scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Undoes the header translation applied by the scroll listener's onOffsetChanged.
     */
    public void resetHeaderTranslation() {
        try {
            ((RelativeLayout) rootView.findViewById(R.id.rlDownloadMain))
                    .setTranslationY(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Modes 0 and 3 use fixed no-content strings; other modes put the given resource into the
     * no-search-result template. The list's adapter is then replaced with a message adapter on the
     * UI thread.
     */
    void showEmptyMessage(int errorMessage) {
        try {
            String message = null;
            if (mode == 0) {
                message = getActivity().getResources().getString(R.string.download_no_content_song);
            } else if (mode == 3) {
                message = getActivity().getResources().getString(R.string.download_no_content_video);
            }
            if (TextUtils.isEmpty(message)) {
                message = new String(getActivity().getResources()
                        .getString(R.string.txt_no_search_result_alert_msg, getActivity().getResources().getString(errorMessage)));
            }
            final String finalMessage = message;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter = new HomeListingAdapter4(getActivity(), finalMessage, messageListener);
                        messageAdapter.setLayoutMode(mode);
                        getListView().setAdapter(messageAdapter);
                    }
                });
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Read by subclasses to branch on the current mode.
     */
    int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    RecyclerView getListView() {
        return listView;
    }

    PlayerBarFragment getPlayerBar() {
        return playerBar;
    }

    /**
     * Both progress methods do nothing before onCreateView has set rootView.
     */
    void showProgress() {
        if (rootView != null) {
            rootView.findViewById(R.id.rl_progress).setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        if (rootView != null) {
            rootView.findViewById(R.id.rl_progress).setVisibility(View.GONE);
        }
    }


    /**
     * A count of 3, for example, shows delete with "(3)" and cancel, hides play-all and sort, and
     * shows the sorting layout. A count of 0 reverses this, keeping play-all hidden in mode 3.
     */
    void updateSelectionUi(int count) {
        try {
            if (count != 0) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteCountView.setText("(" + count + ")");
                deleteCountView.setVisibility(View.VISIBLE);

                playAllButton.setVisibility(View.GONE);
                sortOption.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                sortingLayout.setVisibility(View.VISIBLE);

                // Padding is recomputed after the next layout pass, because showing or hiding the
                // sorting layout changes the header's measured height.
                sortingLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        updateListPadding();
                    }
                });
                if(showCreatePlaylist){
                    createPlaylistView.setVisibility(View.GONE);
                }
            } else {

                sortingLayout.setVisibility(View.GONE);

                sortingLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateListPadding();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });

                if (showCreatePlaylist) {
                    createPlaylistView.setVisibility
                            (View.VISIBLE);
                }
                deleteButton.setVisibility(View.GONE);
                deleteCountView.setText("");
                deleteCountView.setVisibility(View.GONE);
                if(mode==3){
                    playAllButton.setVisibility(View.GONE);
                }else {
                    playAllButton.setVisibility(View.VISIBLE);
                }
                sortOption.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Subclass hook; the base does nothing. It receives 0 at view creation and the list size when
     * the selection changes.
     */
    public void onCountChanged(int length) {

    }

    /**
     * Subclass hook; the base does nothing and nothing here calls it.
     */
    void refreshData() {
    }
}
