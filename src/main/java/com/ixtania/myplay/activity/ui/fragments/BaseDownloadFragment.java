/*
 * Runs a downloads tab screen: a list under a header with a search box, a sort and play-all bar,
 * and a bar for deleting selected rows. Typing in the search box schedules a background filter of
 * allItems, whose results replace displayedItems and are pushed to the adapter. Adapter selection
 * callbacks switch the bar between normal and delete mode and then re-measure the header to pad
 * the list. Playback events and two broadcast receivers redraw rows. The receivers are registered
 * in onCreateView and the playback listener in onActivityCreated, and onDestroyView removes them.
 * Subclasses supply setupViews, onSelected and showSortOptions, and fill allItems, displayedItems
 * and adapter.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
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
 * Behaviour is chosen by tabType. Tab 0 plays items as offline songs. Tab 4 plays local files,
 * asks before deleting and shows an empty message when the last item goes. Tab 3 never shows play
 * all.
 */
abstract class BaseDownloadFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Hidden while rows are selected and shown again when the selection count returns to zero.
     */
    TextView sortOptionView;
    /**
     * The rows currently shown, after search filtering. notifyAdapterForTrack reads it by adapter
     * position, so its order must match the adapter's rows. It may stay null until a subclass or a
     * finished search fills it.
     */
    protected List<MediaItem> displayedItems;
    protected MediaTilesAdapter adapter;
    protected EditText searchInput;
    private View rootView;
    private RecyclerView listView;
    private PlayerBarFragment playerBar;
    private Fragment parentFragment;

    private TextView playAllView, deleteView, deleteCountView, cancelView;
    /**
     * Set by setTabType. It is compared with the parent's selected tab and used as the key when
     * reporting counts to the parent.
     */
    private int tabType;

    private PlayStateReceiver playStateReceiver;
    private ClearQueueReceiver clearQueueReceiver;
    private LinearLayout sortingOptionsLayout;
    /**
     * The search waiting to run or running. The text watcher cancels and replaces it on every
     * change.
     */
    private SearchTask searchTask;
    /**
     * The full unfiltered list. Every search filters this list, and its size is reported to the
     * parent when the selection changes.
     */
    protected List<MediaItem> allItems = new ArrayList<MediaItem>();


    /**
     * Handed to the empty-message adapter so its upgrade tap opens the payment screen.
     */
    HomeListingAdapter4.ProClickListener upgradeListener = new HomeListingAdapter4.ProClickListener() {
        @Override
        public void onProClick() {
            openUpgradePage();
        }
    };


    /**
     * Uses the measured height of the header layout as the list's top padding, so the first row
     * starts below the header; bottom padding is forced to 0. When the padding changes, the list
     * scrolls by the difference to keep rows in place. For example, going from 120 to 180 scrolls
     * by -60. It then refreshes the home screen and clears the header's scroll translation. The
     * height is 0 before layout, so callers run this through post or postDelayed.
     */
    private void applyListPadding() {
        int bottom = rootView.findViewById(R.id.rlDownloadMain)
                .getMeasuredHeight();

        Logger.logMessage
                ("On Device padding top :::::::::: " + bottom);

        int currentPaddingTop = listView.getPaddingTop();
        listView.setPadding(listView.getPaddingLeft(), bottom, listView.getPaddingRight(), 0);
        if (currentPaddingTop !=
                bottom) {
            listView.scrollBy(0, currentPaddingTop - bottom);
            HomeActivity.refreshHome(getContext());
            resetListTranslation();
        }
    }


    /**
     * When offline, it only shows the offline message. Otherwise it logs an upgrade-tap event with
     * the source page and login state, then opens the payment screen for result with request code
     * 1001 and the trial flag set.
     */
    private void openUpgradePage() {

        if (!AppUtils.isOnline())
            AppUtils.showOfflineMessage(getActivity());
        else {
            Boolean logedinLocal = AppPreferences.getInstance(getContext()).isUserLoggedIn();
            Map<String, String> data = new HashMap<String, String>();
            {
                data.put(AnalyticsKeys.AnalyticsParam.SourcePage.toString(), AnalyticsKeys.AnalyticsKey2.OfflineMusic.toString());
                data.put(AnalyticsKeys.AnalyticsParam.LoggedIn.toString(), logedinLocal.toString());
            }
            AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsParam.TapsOnUpgrade.toString(), data);
            Intent intent = new Intent(getActivity(), IxtaniaPayActivity.class);
            intent.putExtra("Source", "Download Page");
            intent.putExtra("is_trial", true);
            startActivityForResult(intent, 1001);
        }
    }


    abstract void onSelected();

    /**
     * A whole-selection change reports the full item count to the parent and resets the bar to
     * normal mode. A count change switches the bar to delete mode and shows the count.
     */
    MediaTilesAdapter.SelectionListener adapterCallback = new MediaTilesAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            notifyParentCount(allItems.size());
            updateSelectionState(0);
        }

        @Override
        public void onSelectionCountChanged(int count) {
            updateSelectionState(count);
        }
    };

    /**
     * Keeps the playing-row highlight current by redrawing only the rows whose state changed. A
     * finished queue forces a full redraw.
     */
    PlayerService.PlaybackListener playerListener = new PlayerService.PlaybackListener() {

        // Walks displayedItems up to the adapter's item count. The row whose id equals the new
        // track's id becomes the current row. The row holding the adapter's previous playing id
        // becomes the previous row, and that id is reset to -1. Both rows are then redrawn. For
        // example, if id 7 is playing at row 2 and track 9 starts at row 5, rows 2 and 5 are
        // refreshed.
        private void notifyAdapterForTrack(Track track) {
            Logger.logWarning("Notify", "Notify:::::::::: notifyRecyclerAdapterForPosition Called");
            if (adapter == null)
                return;

            if (listView == null)
                return;

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) listView.getLayoutManager();

            int prevPos = -1, currentPos = -1;
            int itemCount = linearLayoutManager.getItemCount();
            for (int i = 0; i <= itemCount; i++) {
                // The size check on displayedItems is what ends the scan.
                if (displayedItems.size() <= i) break;
                try {
                    MediaItem mediaItem = displayedItems.get(i);
                    if (track.getId() == mediaItem.getId()) {
                        currentPos = i;
                    } else if (mediaItem.getId() == adapter.getCurrentPlayingId() && adapter.getCurrentPlayingId() != -1) {
                        prevPos = i;
                        adapter.setCurrentPlayingId(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Logger.logWarning("notifyRecyclerAdapterForPosition", "notifyRecyclerAdapterForPosition Prev pos:" + prevPos + " :: Current Pos:" + currentPos);
            if (prevPos != -1) {
                adapter.notifyItemChanged(prevPos);
            }
            if (currentPos != -1) {
                adapter.notifyItemChanged(currentPos);
            }
        }

        @Override
        public void onAdEvent(AdData data) {

        }

        // Clears any loading marker before redrawing, then reapplies the header padding.
        @Override
        public void onStartLoadingTrack(Track track) {
            if (adapter != null)
                adapter.setLoadingTrackId(-1);
            notifyAdapterForTrack(track);
            Logger.logWarning("Notify", "Notify:::::::::: onStartLoadingTrack");
            applyListPadding();
        }

        @Override
        public void onStartPlayingTrack(Track track) {
            Logger.logWarning("Notify", "Notify:::::::::: onStartPlayingTrack");
            notifyAdapterForTrack(track);

        }

        @Override
        public void onTrackChanged(Track track) {

        }

        @Override
        public void onTrackPositionChanged(Track track, int progress) {

        }

        @Override
        public void onPlaybackPaused() {

        }

        @Override
        public void onPlaybackResumed() {

        }

        @Override
        public void onPlaybackError(PlayerService.PlaybackError error) {

        }

        @Override
        public void onFinishPlayingTrack(Track track) {
            Logger.logWarning("Notify", "Notify:::::::::: onFinishPlayingTrack");
            notifyAdapterForTrack(track);
        }

        // No single track is known here, so every row is redrawn.
        @Override
        public void onFinishPlayingQueue() {
            Logger.logWarning("Notify", "Notify:::::::::: onFinishPlayingQueue");
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

    };

    /**
     * Posts the delayed search runnable; removing and reposting it is how keystrokes are
     * debounced.
     */
    private Handler handler = new Handler();
    public String searchQuery = "";
    /**
     * Starts whatever task the text watcher created last. From API 11 it runs on the thread pool
     * executor rather than the default serial executor, so it does not wait behind other
     * AsyncTasks. The empty argument array is enough because the query is stored in the task.
     */
    Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (android.os.Build.VERSION.SDK_INT >= 11)
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            else {
                searchTask.execute(new String[0]);
            }
        }
    };


    // Title matches come first, followed by matches on the album name.
    protected ArrayList filterItems(List<MediaItem> list, final String text) {
        // Returns a plain copy of the list when there is no search box or the text is empty.
        // Otherwise matching is a case-insensitive substring test. An item goes to the title group
        // if its title matches, otherwise to the album group if its album name matches, so each
        // item appears at most once. For example, with "love", a song titled "Love Song" lands in
        // the first group and a song titled "Rain" on the album "Lovers" lands in the second.
        ArrayList result;
        if (searchInput == null)
            result = new ArrayList(list);
        else if (TextUtils.isEmpty(text))
            result = new ArrayList(list);
        else {
            final String sampleLowerCase = text.toLowerCase();
            result = new ArrayList<>();
            ArrayList names = new ArrayList<>();
            ArrayList authors = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                MediaItem item = list.get(i);
                item.getArtistName();
                String name = item.getTitle(), author = item.getAlbumName();
                item.getCategory();
                if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(sampleLowerCase))
                    names.add(item);
                else if (!TextUtils.isEmpty(author) && author.toLowerCase().contains(sampleLowerCase))
                    authors.add(item);
            }
            if (!AppUtils.isListEmpty(names))
                result.addAll(names);
            if (!AppUtils.isListEmpty(authors))
                result.addAll(authors);
        }
        return result;
    }

    abstract void setupViews(View view);

    /**
     * The host activity must be both a HomeActivity and a MainActivity, or these casts throw.
     */
    public void configureToolbar(boolean hideDropArrowInList, boolean isShowFindMusic) {
        ((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.downloads_tab_tile_on_device), "");
        setupNavigationClick();
        ((MainActivity) getActivity()).updateToolbar();
    }

    /**
     * Does nothing when the layout has no search box. The search key only hides the keyboard and
     * consumes the action; filtering is driven by text changes.
     */
    public void setUpSearchListeners() {
        if (searchInput != null) {
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;
                    if (getActivity() != null) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // Hiding the keyboard
                            AppUtils.hideKeyboard(getActivity());
                            result = true;
                        }
                    }
                    return result;
                }
            });
            TextWatcher filterTextWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // The old task is cancelled and dropped before a new one is made, so a slower
                    // earlier search cannot overwrite newer results.
                    if (searchTask != null) {
                        if (!searchTask.isCancelled())
                            searchTask.cancel(true);
                        searchTask = null;
                    }
                    // The trimmed text is kept in searchQuery too, so refreshAdapter can highlight
                    // matches.
                    String newText = searchInput.getText().toString().trim();
                    searchQuery = searchInput.getText().toString().trim();
                    // The task captures the allItems reference and the query as they are at this
                    // keystroke.
                    searchTask = new SearchTask(newText, allItems, null);
                    // Debounces typing: each change removes the pending run and reposts it for 100
                    // ms later. Typing "abc" quickly therefore runs only the search for "abc".
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 100);
                }
            };
            searchInput.addTextChangedListener(filterTextWatcher);
        }
    }

    /**
     * Needs to be set before selection, play-all or delete events arrive, because those branches
     * read it.
     */
    public void setTabType(int i) {
        tabType = i;
    }


    /**
     * The type argument is a string resource id that is placed inside the no-results message. The
     * list adapter is swapped for a message adapter that carries the upgrade listener.
     * onEmptyState runs only when this tab is the parent's selected tab. Any exception, such as a
     * missing activity or a parent that is not a DownloadSwipeFragment, is caught and printed.
     */
    void showEmptyMessage(final int type) {
        try {

            final String message = getActivity().getResources().getString(R.string.txt_no_search_result_alert_msg, getActivity().getResources().getString(type));

            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeListingAdapter4 mAdapterFacebook = new HomeListingAdapter4(getActivity(), message, upgradeListener);
                        getListView().setAdapter(mAdapterFacebook);
                    }
                });
            if (tabType == ((DownloadSwipeFragment) parentFragment).getSelectedTab()) {
                onEmptyState();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports a count for this tab to the parent. It does nothing when the fragment has no parent.
     */
    public void notifyParentCount(int count) {
        if (parentFragment != null)
            ((DownloadSwipeFragment) parentFragment).onSizeChanged(tabType, count);
    }


    abstract void showSortOptions(View v);

    /**
     * Returns true when the back press was used. With the full player expanded, this collapses it
     * unless it is animating, and consumes the press. Otherwise, if the player bar does not handle
     * the press, the fragment manager pops its back stack and the press is consumed. It returns
     * false when there is no player bar or an exception is thrown before consuming.
     */
    @Override
    public boolean handleBackPress() {
        boolean consumed = false;
        try {
            PlayerBarFragment playerBarFragment = ((MainActivity) getActivity()).playerBar;
            if (playerBarFragment != null
                    && playerBarFragment.isExpanded()) {
                if (!playerBarFragment.isAnimating())
                    playerBarFragment.collapse();
                consumed = true;
            } else if (playerBarFragment != null
                    && !playerBarFragment.handleBackPress()) {
                getActivity().getSupportFragmentManager().popBackStack();
                consumed = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return consumed;
    }

    /**
     * A nonzero count enters delete mode: delete, the "(n)" count, cancel and the options layout
     * are shown, while play all and sort are hidden. Zero returns to normal mode, where play all
     * stays hidden on tab 3. The padding is reapplied through post so the header is measured after
     * the visibility change. Exceptions, such as views not yet bound, are logged.
     */
    void updateSelectionState(int selectionCount) {
        try {
            if (selectionCount != 0) {
                deleteView.setVisibility(View.VISIBLE);
                deleteCountView.setText("(" + selectionCount + ")");
                deleteCountView.setVisibility(View.VISIBLE);
                playAllView.setVisibility(View.GONE);
                sortOptionView.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                sortingOptionsLayout.setVisibility(View.VISIBLE);
                sortingOptionsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        applyListPadding();
                    }
                });

            } else {
                deleteView.setVisibility(View.GONE);
                deleteCountView.setText("");
                deleteCountView.setVisibility(View.GONE);
                if (tabType == 3) {
                    playAllView.setVisibility(View.GONE);
                } else {

                    playAllView.setVisibility(View.VISIBLE);
                }

                sortOptionView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                sortingOptionsLayout.setVisibility(View.GONE);

                sortingOptionsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        applyListPadding();
                    }
                });
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
    }

    /**
     * After deleting on tab 4, if the adapter is left with no media, the list is replaced by the
     * empty message for local songs.
     */
    private void deleteSelected() {
        if (adapter != null) {
            adapter.deleteSelected();
            if (adapter.getMediaCount() == 0 && tabType == 4)
                showEmptyMessage(R.string.main_actionbar_settings_menu_item_local_songs);
        }
    }

    /**
     * Builds the queue from displayedItems, so a search in progress limits play all to the
     * matching rows. Tab 0 tags each track as an offline song from downloads. Tab 4 gives each
     * track its local file path and track type 3. Other tabs build nothing and nothing plays. The
     * play-all event for tab 0 or 4 is logged even when the list was empty.
     */
    private void playAll() {
        List<Track> tracksToPlay = new ArrayList<>();
        if (tabType == 0) {
            if (displayedItems != null && displayedItems.size() > 0) {
                for (MediaItem item : displayedItems) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), AnalyticsKeys.ScreenSource.offlinesong.toString());
                    track.setDownloadSource("download_songs");
                    tracksToPlay.add(track);
                }
            }
        } else if (tabType == 4) {
            if (displayedItems != null && displayedItems.size() > 0) {
                for (MediaItem item : displayedItems) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), AnalyticsKeys.ScreenSource.offlinemusic.toString());
                    track.setFilePath(item.getLocalPath());
                    track.setTrackType(3);
                    tracksToPlay.add(track);
                }
            }
        }
        if (tracksToPlay.size() > 0)
            playerBar.playNow(tracksToPlay, null, null);
        if (tabType == 0)
            AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsEvent.OfflineSongsPlayAll.toString());
        else if (tabType == 4)
            AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsEvent.LocalSongsPlayAll.toString());
    }

    private void cancelSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Routes the toolbar's navigation tap to this fragment's back handling. onResume sets it again
     * so the listener points at this fragment after resuming.
     */
    public void setupNavigationClick() {
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    handleBackPress();
                }
            }
        });
    }


    /**
     * Undoes the upward translation that scrolling applies to the header, putting it back at its
     * resting place.
     */
    public void resetListTranslation() {
        try {
            RelativeLayout linearLayoutPlaylist = (RelativeLayout) rootView.findViewById(R.id.rlDownloadMain);
            linearLayoutPlaylist.setTranslationY(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the highlight text before handing over displayedItems, so redrawn rows show the current
     * query.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            Logger.logWarning("DownloadMusicFragment", "DownloadMusicFragment onResume downloadsAdapter");
            adapter.setHighlightText(searchQuery);
            adapter.updateMediaList(displayedItems);
        }
    }


    RecyclerView getListView() {
        return listView;
    }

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

    void onEmptyState() {

    }

    PlayerBarFragment getPlayerBar() {
        return playerBar;
    }

    /**
     * Toolbar setup needs the activity, so it happens here. The playback listener is added only if
     * the player service is already running, and onDestroyView removes it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureToolbar(false, false);

        if (PlayerService.instance != null)
            PlayerService.instance.addPlaybackListener(playerListener);
    }

    /**
     * Dispatches the bar's clicks by view id. Sort and delete behaviour differ by subclass and
     * tab.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.txt_sort_option) {
                showSortOptions(view);
        } else if (viewId == R.id.txt_play_all) {
                playAll();
        } else if (viewId == R.id.txt_delete) {
                try {
                    // Only tab 4 asks for confirmation. The single or multiple wording is chosen
                    // by comparing the count text with "(1)" as written by updateSelectionState.
                    // Yes deletes; no or dismissing the dialog clears the selection. Other tabs
                    // delete at once.
                    if (tabType == 4) {
                        if (!getActivity().isFinishing()) {
                            CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                            if (deleteCountView.getText().toString().equals("(" + 1 + ")"))
                                dialog.setMessage(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.delete_local_song_single)));
                            else
                                dialog.setMessage(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.delete_local_song_multiple)));
                            dialog.setPositiveButton(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.exit_dialog_text_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteSelected();
                                }
                            });
                            dialog.setNegativeButton(AppUtils.formatDialogText(getActivity(), getResources().getString(R.string.exit_dialog_text_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelSelection();
                                }
                            });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    cancelSelection();
                                }
                            });
                            dialog.show();
                        }


                    } else
                        deleteSelected();
                } catch (Exception exception) {
                    Logger.logException(exception);
                }
        } else if (viewId == R.id.txt_cancel) {
                cancelSelection();
        }
    }

    /**
     * Order matters here. Views and the parent are bound before anything reports to the parent or
     * scrolls. The player bar is found next. onSelected and the search listeners come before the
     * receivers, and setupViews runs last so subclasses see every field bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent passed, the root's layout params from the XML are not applied.
        rootView = inflater.inflate(R.layout.fragment_downloads, null);
        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        if (AppPreferences.getInstance(getActivity()).isDarkTheme()) {
            searchInput.setBackgroundResource(R.drawable.background_search_round_dark);
        }
        listView = (RecyclerView) rootView.findViewById(R.id.go_offline_listview);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setClipToPadding(false);
        parentFragment = getParentFragment();

        // Waits 100 ms so the header has a measured height before padding the list; measured
        // before layout, it would be 0.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    applyListPadding();
                    listView.scrollToPosition(0);

                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }, 100);

        sortingOptionsLayout = (LinearLayout) rootView.findViewById(R.id.ll_sorting_options);

        notifyParentCount(0);

        // Scrolling moves the parent's selected view and this header up by the same distance. For
        // example, a distance of 40 moves both up 40 px, and the distance is also passed on to the
        // home screen.
        listView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onOffsetChanged(int distance) {
                Log.i("onMoved", "onMoved:" + distance);
                if (parentFragment != null && parentFragment instanceof DownloadSwipeFragment) {
                    View baseView = ((DownloadSwipeFragment) parentFragment).onSelected();
                    if (baseView != null) {
                        baseView.setTranslationY(-distance);
                    }
                }

                ((View) rootView.findViewById(R.id.rlDownloadMain)).setTranslationY(-distance);
                HomeActivity.updateIndex(getActivity(), distance);
            }

            @Override
            public void onShow() {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.clearTransitFlag();
                }
            }

            @Override
            public void onHide() {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.checkVideoTransit();
                }

            }
        });

        // Taken from the host if it is a HomeActivity, otherwise from the static home instance. If
        // neither exists it stays null.
        if (playerBar == null) {
            if (getActivity() instanceof HomeActivity) {
                playerBar = ((HomeActivity) getActivity()).playerBar;
            } else if (HomeActivity.instance != null) {
                playerBar = HomeActivity.instance.playerBar;
            }
        }

        // The header's top padding is set to the status bar height so the header sits below the
        // status bar.
        int topPadding = AppUtils.getStatusBarHeight(getActivity());
        RelativeLayout linearLayoutPlaylist = (RelativeLayout) rootView.findViewById(R.id.rlDownloadMain);
        linearLayoutPlaylist.setPadding(linearLayoutPlaylist.getPaddingLeft(), topPadding, linearLayoutPlaylist.getPaddingRight(), linearLayoutPlaylist.getPaddingBottom());

        rootView.findViewById(R.id.txt_play_all).setVisibility(View.GONE);
        sortOptionView = (TextView) rootView.findViewById(R.id.txt_sort_option);
        sortOptionView.setOnClickListener(this);
        sortOptionView.setVisibility(View.VISIBLE);

        playAllView = (TextView) rootView.findViewById(R.id.txt_play_all);
        deleteView = (TextView) rootView.findViewById(R.id.txt_delete);
        deleteCountView = (TextView) rootView.findViewById(R.id.txt_delete_count);
        cancelView = (TextView) rootView.findViewById(R.id.txt_cancel);

        playAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        deleteCountView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        onSelected();
        setUpSearchListeners();

        // Registered once per view, because onDestroyView nulls the field. From API 33 the export
        // flag is required, and not-exported limits it to this app's broadcasts. Errors go to the
        // out-of-memory handler, while exceptions are ignored.
        try {
            if (playStateReceiver == null) {
                playStateReceiver = new PlayStateReceiver();
                IntentFilter filter = new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED);
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    getActivity().registerReceiver(playStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(playStateReceiver, filter);
                }
            }
        } catch (Exception e) {
        } catch (Error error) {
            AppUtils.handleOutOfMemory();
        }

        try {
            if (clearQueueReceiver == null) {
                clearQueueReceiver = new ClearQueueReceiver();
                // Listens for the "TrackRemoved" action; only a true clearQueue extra triggers a
                // response.
                IntentFilter filter = new IntentFilter("TrackRemoved");
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    getActivity().registerReceiver(clearQueueReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(clearQueueReceiver, filter);
                }
            }
        } catch (Exception e) {
        } catch (Error error) {
            AppUtils.handleOutOfMemory();
        }

        setupViews(rootView);

        return rootView;
    }

    /**
     * Unregistering and nulling both receivers lets the next onCreateView register fresh ones. The
     * playback listener is removed inside the same try block as the queue receiver.
     */
    @Override
    public void onDestroyView() {
        try {
            if (playStateReceiver != null) {
                getActivity().unregisterReceiver(playStateReceiver);
                playStateReceiver = null;
            }
        } catch (Exception e) {
        }

        try {
            if (clearQueueReceiver != null) {
                getActivity().unregisterReceiver(clearQueueReceiver);
                clearQueueReceiver = null;
            }
            PlayerService.instance.removePlaybackListener(playerListener);
        } catch (Exception e) {
        }

        super.onDestroyView();
    }

    /**
     * The home button goes through back handling and always reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackPress();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupNavigationClick();
    }

    /**
     * Filters a fixed query over a fixed source list off the main thread, then applies the result
     * on the main thread. The constructor's third argument is not stored.
     */
    private class SearchTask extends AsyncTask {

        private String query;
        private List<MediaItem> sourceItems;
        private ArrayList results = new ArrayList();

        public SearchTask(String searchQuery, List<MediaItem> sourceItems,
                          List<MediaSetDetails> advSearch) {
            super();

            this.query = searchQuery;
            this.sourceItems = sourceItems;
        }

        /**
         * Returns "" as a success marker when there was something to filter. An empty or null
         * source returns null, which leaves displayedItems unchanged. A null filter result becomes
         * an empty list.
         */
        protected String doSearch(String... params) {
            if (sourceItems != null && sourceItems.size() > 0) {
                results = filterItems(sourceItems, query);
                if (results == null)
                    results = new
                            ArrayList();
                return "";
            }
            return null;
        }

        /**
         * On success, displayedItems is refilled in place rather than replaced. The adapter is
         * refreshed even when nothing was filtered.
         */
        protected void onSearchDone(String result) {

            if (result != null) {
                if (displayedItems == null)
                    displayedItems = new ArrayList<>();
                displayedItems.clear();
                displayedItems.addAll(results);
            }
            refreshAdapter();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doSearch((String[]) params);
        }

        /**
         * A cancelled AsyncTask gets onCancelled instead of this call, so a superseded search
         * never touches displayedItems.
         */
        @Override
        protected void onPostExecute(Object o) {
            onSearchDone((String) o);
        }
    }

    /**
     * Any play-state broadcast redraws every row, because it does not say which row changed.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {

            Logger.logWarning("Notify", "Notify:::::::::: PlayerStateReceiver");

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reapplies the header padding only when the broadcast carries clearQueue set to true. A
     * missing extra or a false value does nothing.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {

            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (arg1 != null && arg1.hasExtra("clearQueue")) {

                boolean clearQueue = arg1.getBooleanExtra("clearQueue", false);
                if (clearQueue) {
                    applyListPadding();
                }
            }
        }
    }
}
