/*
 * Shows one category of search results for a query (a type and type id taken from the fragment
 * arguments) in a RecyclerView, and fetches them in pages of 30 through DataManager.search. The
 * fragment is itself the ResponseListener for those searches. The onStart callback either clears
 * the list or shows a loading toast, onSuccess either replaces the list with a first page or
 * appends a further one, and onFailure clears a failed first page. The inner adapter reads the
 * fragment's mediaItems field directly and keeps its own row count, which changes only when
 * refreshCount runs. Further pages are requested from two places: the scroll-idle listener and the
 * binding of the last row. Taps are routed to the SearchItemListener set through setListener; a
 * tapped track first loads its album so playback can start from that track. onCreate must run
 * before onCreateView, because the adapter and the search calls use the context and dataManager
 * that onCreate sets.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.DividerItemDecoration;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup3;
import com.vvproduction.jiosaavn.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * List fragment that also receives the network answers for its own searches. Its fields are shared
 * state: the adapter, the scroll listener and the callbacks all read and write mediaItems,
 * isLoadingMore and searchResponse on the main thread.
 */
public class SearchResultsFragment extends BaseFragment2 implements ResponseListener {

    /**
     * Category of the results, read from the "fragment_argument_type" argument. It picks the word
     * used in the loading toast, and it becomes the toolbar title when displayName is empty.
     */
    public String mediaType;
    /**
     * Toolbar title, read from the "fragment_argument_name" argument. getDisplayTitle falls back
     * to mediaType when this is empty.
     */
    public String displayName;
    /**
     * Passed as the media id of every search. The value "22" makes onCreateViewHolder inflate the
     * video row layout instead of the normal one.
     */
    public String typeId;
    /**
     * Receives row taps and option picks. It stays null until setListener is called, and every
     * navigation call in the adapter is skipped while it is null.
     */
    MainSearchResultsFragment.SearchItemListener searchItemListener;
    /**
     * Created once in onCreateView. onSuccess puts it back on the RecyclerView after a no-results
     * message adapter has replaced it.
     */
    SearchResultsAdapter adapter;
    RecyclerView recyclerView;
    private View rootView;
    /**
     * Set in onCreate and cleared in onDestroy. All search and detail requests go through it.
     */
    private DataManager dataManager;
    private Context context;
    /**
     * Kept only so that onDestroy can clear its ad listener.
     */
    private AdManager dataStore;
    /**
     * Localized subtitle shown on artist rows. Built in onCreate from resources.
     */
    private String artistLabel;
    /**
     * Localized word appended after the track count on playlist rows, for example "25 " followed
     * by this label.
     */
    private String albumPlaylistLabel;
    /**
     * Rows the adapter shows. A first page replaces this reference with the answer's list, a
     * further page is appended to it, and a playlist-details answer rebuilds it from tracks. The
     * adapter reads this field at bind time, so its contents must stay in step with refreshCount.
     */
    private List<MediaItem> mediaItems;
    /**
     * Progress view. It is shown when a first-page request starts and hidden when that request's
     * answer or failure arrives.
     */
    private View loadingIndicator;
    /**
     * Localized "loading more" text, built in onCreateView from the category word. It is toasted
     * when a further page starts loading.
     */
    private String loadingMessage;
    /**
     * Search text from the arguments. Row taps log it with analytics; onSuccess uses its own local
     * copy from the answer instead.
     */
    private String query;
    /**
     * True from requestNextPage until that page's answer or failure. onStart, onSuccess and
     * onFailure read it to tell an appended page from a fresh search, and both paging triggers
     * refuse to fire while it is set.
     */
    private boolean isLoadingMore = false;
    /**
     * Last successful search answer, with query, type and type id copied onto it. requestNextPage
     * repeats the same search from these values. It is null until the first answer arrives.
     */
    private SearchResponse searchResponse = null;
    /**
     * Cleared when an appended page comes back with no rows. Only maybeLoadMore checks it; the
     * scroll listener relies on the total count instead.
     */
    private boolean hasMoreData = true;

    /**
     * Allows a single repeat of a song search whose first answer was empty. It is cleared before
     * that repeat is made.
     */
    private boolean autoSearchPending = true;

    private int pageOffset = 0;


    /**
     * Points the activity toolbar's navigation icon at the activity's back handling. The cast
     * requires the hosting activity to be a MainActivity.
     */
    private void setupBackNavigation() {
        MainActivity activity = (MainActivity) getActivity();
        activity.toolbar
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exceptions from back handling, such as a detached fragment returning a
                        // null activity, are logged rather than thrown.
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
    }

    /**
     * Title fallback: displayName "" with mediaType "Album" gives "Album"; displayName "Top Hits"
     * gives "Top Hits".
     */
    private String getDisplayTitle() {
        return TextUtils.isEmpty(displayName) ? mediaType : displayName;
    }

    /**
     * Paging trigger called when the last row is bound. It requests the next page only when no
     * page is in flight, views exist, hasMoreData is still set and the adapter has rows. Unlike
     * the scroll trigger, it does not require the current size to be a multiple of 30.
     */
    private void maybeLoadMore() {
        if (!isLoadingMore && recyclerView != null && hasMoreData && adapter != null) {
            if (adapter.getItemCount() > 0) {
                Logger.logFine("SearchMoreFragment", "totalItemCount inner");
                // More rows exist when the list is non-empty and shorter than the server's total,
                // for example 30 rows against a total of 75. searchResponse must already be set,
                // which is true once any rows are shown.
                boolean moreItemsAvailable = !AppUtils
                        .isListEmpty(mediaItems)
                        && mediaItems
                        .size() < searchResponse
                        .getTotalCount();
                boolean requestMoreItems = moreItemsAvailable;

                if (requestMoreItems) {

                    Logger.logFine("SearchMoreFragment",
                            "More Items are requested - throttling !!!");
                    // requestNextPage sets isLoadingMore, so binding the same last row again
                    // cannot start a second request before the answer arrives.
                    requestNextPage();
                    // Reapplies the bottom padding so the new rows can scroll clear of whatever
                    // that padding reserves.
                    updatePadding();
                }
            }
        }
    }

    private void updateEmptyView() {
    }

    /**
     * Null-checked because answers can arrive after onDestroy has cleared the adapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshCount();
        }
    }

    private void onDataLoaded() {
    }

    private void onLoadFailed() {
    }

    /**
     * Asks for the 30 rows that follow the ones already held. The start value is 1-based, so with
     * 60 rows held the request sends start "61" and count "30". Type and type id come from the
     * last answer, so the next page repeats the same search.
     */
    private void requestNextPage() {
        int requestOffset = mediaItems.size();
        // The answer carries the query decoded; the request takes it encoded, as
        // loadSearchResults sends it.
        String encodeQuery;
        try {
            // UTF-8 is a charset every Java runtime must support, so this encoding step does not
            // fail in practice. If it did, nothing would be requested and isLoadingMore would stay
            // false.
            encodeQuery = URLEncoder.encode(searchResponse.getQuery(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // Set before the request is issued so that onStart and onSuccess treat the coming answer
        // as an appended page, not a fresh search.
        isLoadingMore = true;
        dataManager.search(encodeQuery, searchResponse
                        .getType(), Integer.toString(requestOffset + 1),
                Integer.toString(30),
                this, searchResponse.getTypeId(), false);
    }


    /**
     * Returns the live list the adapter shows, not a copy. Changes made through it appear only
     * after the adapter's refreshCount runs.
     */
    public List<MediaItem> onSelected() {
        return mediaItems;
    }

    public void setListener(MainSearchResultsFragment.SearchItemListener listener) {
        this.searchItemListener = listener;
    }

    /**
     * Requests the first page of 30 rows, start "1". Clearing isLoadingMore first makes onStart
     * clear the list and show the indicator, and makes onSuccess replace the rows instead of
     * appending. Called from onCreateView, and again from onSuccess for the one repeat of an empty
     * song search.
     */
    public void loadSearchResults(String query, String mediaType,
                                  String mediaId) {
        isLoadingMore = false;

        String encodeQuery = null;
        try {
            // The query is sent URL-encoded in UTF-8, for example "a b" becomes "a+b".
            encodeQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        dataManager.search(encodeQuery, mediaType, String
                .valueOf(1), String
                .valueOf(30), this, mediaId,
                false);

    }

    /**
     * Repeats the toolbar setup that onCreate does: the title, back navigation, toolbar style and
     * shadow. Both boolean parameters are ignored.
     */
    public void initToolbar(boolean variable, boolean unableatoolbar) {

        ((MainActivity) getActivity()).setToolbarTitle(
                getDisplayTitle(), "");

        setupBackNavigation();
        AppUtils.applyToolbarStyle(((MainActivity) getActivity()));

        showToolbarShadow();

    }

    /**
     * Returns true when the back press was used here. An expanded player bar is collapsed, unless
     * it is still animating. Otherwise, if the player bar does not handle the press itself, the
     * top back-stack entry is popped, or this fragment is removed when the stack is empty. With no
     * player bar, or when an exception is logged before either branch sets the flag, it returns
     * false.
     */
    @Override
    public boolean handleBackPress() {
        boolean isMiniQueucOpen = false;
        try {
            if (((MainActivity) getActivity()).playerBar != null
                    && ((MainActivity) getActivity()).playerBar.isExpanded()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
                    ((MainActivity) getActivity()).playerBar.collapse();
                }
                isMiniQueucOpen = true;
            } else if (((MainActivity) getActivity()).playerBar != null &&
                    !((MainActivity) getActivity()).playerBar.handleBackPress()) {
                // An empty back stack means this fragment was added without one, so it is removed
                // directly.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(SearchResultsFragment.this).commit();
                }
                isMiniQueucOpen = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return isMiniQueucOpen;
    }

    /**
     * Expects a HomeActivity. Any other activity causes a ClassCastException, which is caught and
     * printed.
     */
    public void showToolbarShadow() {
        try {
            HomeActivity hmActivity = (HomeActivity) getActivity();
            hmActivity.updateToolbarDividerAndShadow(false, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the left, top and right padding and replaces only the bottom with
     * AppUtils.getBottomPadding. Because clipToPadding is off, rows can still scroll through that
     * bottom area.
     */
    public void updatePadding() {

        try {
            // recyclerView is null after onDestroy; the resulting exception is caught here.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), AppUtils.getBottomPadding(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
    }

    /**
     * Runs before onCreateView and sets the application context, the DataManager and both
     * localized labels. The adapter and the first search depend on these.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        dataManager = DataManager.getInstance(context);
        artistLabel = AppUtils.getLocalizedText(context, getResources()
                .getString(R.string.search_result_line_type_and_name_artist));
        albumPlaylistLabel = AppUtils.getLocalizedText(context, getResources()
                .getString(R.string.search_results_layout_bottom_text_album_playlist));

        // A missing arguments bundle throws here, and the exception is only logged. onCreateView
        // reads the same bundle again without a guard.
        try {
            Bundle bundle = getArguments();
            query = bundle.getString("fragment_argument_query");
            mediaType = bundle.getString("fragment_argument_type");
            displayName = bundle.getString("fragment_argument_name");
            typeId = bundle.getString("fragment_argument_type_id");

            // The toolbar is set up here only when a query was passed and an activity is attached.
            if (query != null) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setToolbarTitle(AppUtils.getLocalizedText(getActivity(), AppUtils.getLocalizedText(getActivity(), getDisplayTitle())), "");

                    setupBackNavigation();
                    AppUtils.applyToolbarStyle(((MainActivity) getActivity()));

                    showToolbarShadow();

                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * The root view is inflated and wired only once per fragment instance. On later calls, for
     * example after returning from the back stack, the same view is returned and no new search is
     * made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.search_result_fragment, container, false);

            // Kept so that onDestroy can clear its ad listener.
            dataStore = AdManager.getInstance(getActivity());

            Bundle bundle = getArguments();
            query = bundle.getString("fragment_argument_query");
            mediaType = bundle.getString("fragment_argument_type");
            displayName = bundle.getString("fragment_argument_name");
            typeId = bundle.getString("fragment_argument_type_id");


            // Maps the category to the word in the loading toast, for example "Album" gives
            // "albums". Unknown categories keep "songs". A null mediaType throws at the first
            // equals.
            String loadingText = "songs";
            if (mediaType.equals("Song")) {
                loadingText = "songs";
            } else if (mediaType.equals("Playlist")) {
                loadingText = "playlists";
            } else if (mediaType.equals("Videos")) {
                loadingText = "videos";
            } else if (mediaType.equals("Album")) {
                loadingText = "albums";
            } else if (mediaType.equals("Artist")) {
                loadingText = "artists";
            }
            loadingMessage = AppUtils.getLocalizedText(context, getResources().getString(
                    R.string.search_results_loading_indicator_loading_more_text, loadingText));


            recyclerView = (RecyclerView) rootView
                    .findViewById(R.id.main_search_results_list);


            getParentFragment();

            LinearLayout ll_search_main = (LinearLayout) rootView.findViewById(R.id.ll_search_main);

            // Both values are computed from the base padding, for example a base of 10 px gives 18
            // and 20, but neither is applied below.
            int topPadding = (int) (1.8 * AppUtils.getBasePadding(getActivity()));
            int listBottomPaddingPx = AppUtils.getBasePadding(getActivity()) * 2;

            // Vertical list. The scroll listener below casts the layout manager back to
            // LinearLayoutManager to find visible positions.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            // Lets rows draw into the bottom padding that updatePadding sets.
            recyclerView.setClipToPadding(false);
            recyclerView.addOnScrollListener(new HidingScrollListener(getActivity()) {
                @Override
                public void onHide() {
                }

                @Override
                public void onOffsetChanged(int offset) {
                }

                @Override
                public void onShow() {
                }
            });

            recyclerView
                    .addItemDecoration(new DividerItemDecoration.DividerBuilder(getActivity())
                            .setColor(getResources().getColor(R.color.media_details_listview_seperator_color))
                            .setHeight(getResources().getDimensionPixelSize(R.dimen.media_details_seperetor_height))
                            .build());
            // setOnScrollListener fills RecyclerView's single legacy listener slot. RecyclerView
            // calls it in addition to listeners added through addOnScrollListener, so both
            // listeners run.
            recyclerView
                    .setOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            // While a page is loading, scroll events are ignored.
                            if (!isLoadingMore) {

                                LinearLayoutManager layoutManager = (LinearLayoutManager) SearchResultsFragment.this.recyclerView.getLayoutManager();
                                int visibleItemCount = SearchResultsFragment.this.recyclerView.getChildCount();
                                int totalItemCount = layoutManager.getItemCount();
                                int currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                Logger.logFine("SearchMoreFragment", "totalItemCount " + totalItemCount + " currentFirstVisibleItem " + currentFirstVisibleItem + " currentVisibleItemCount " + visibleItemCount);
                                // Checked only once scrolling stops, and only when the list has
                                // moved past its first row.
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    if (currentFirstVisibleItem > 0) {
                                        Logger.logFine("SearchMoreFragment", "totalItemCount inner");
                                        // For example, first visible position 22 with 8 child
                                        // views and 30 items total gives 30 >= 30, so the end is
                                        // reached.
                                        boolean reachedEndPosition = ((currentFirstVisibleItem + visibleItemCount >= totalItemCount) ? true : false);
                                        boolean moreItemsAvailable = !AppUtils
                                                .isListEmpty(mediaItems)
                                                && mediaItems
                                                .size() < searchResponse
                                                .getTotalCount();
                                        // Only a full page of 30 results means more pages may follow.
                                        boolean requestMoreItems = moreItemsAvailable
                                                && (mediaItems.size() % 30 == 0);
                                        // With 30 rows of a total of 75 and the end reached, the
                                        // next page is requested. With 45 rows, 45 % 30 is 15, so
                                        // no request is made even though 45 < 75.
                                        boolean loadMore = reachedEndPosition && requestMoreItems && moreItemsAvailable;
                                        if (loadMore) {

                                            Logger.logFine("SearchMoreFragment",
                                                    "More Items are requested - throttling !!!");
                                            requestNextPage();
                                            updatePadding();
                                        }
                                    }
                                }
                            }
                        }
                    });

            // Shown right after the first search is issued, and hidden by that search's answer or
            // failure.
            loadingIndicator = rootView
                    .findViewById(R.id.main_search_results_loading_indicator);

            // Starts as an empty list before the adapter is built, so the adapter's constructor
            // counts 0 rows.
            mediaItems = new ArrayList<MediaItem>();

            adapter = new SearchResultsAdapter();

            adapter.setSaveEnabled(true);

            // The adapter shows no rows until a first-page answer calls refreshCount.
            recyclerView.setAdapter(adapter);

            // Applies the selected language to the inflated views only when a non-zero language id
            // is stored.
            if (AppPreferences.getInstance(context).getLanguageId() != 0) {
                AppUtils.applyLanguage(rootView, getActivity());
            }

            // Sends the first search. Its onStart clears the list and shows the indicator, and the
            // next line also shows the indicator.
            loadSearchResults(query,
                    mediaType, typeId);

            loadingIndicator.setVisibility(View.VISIBLE);

        } else {
            // A view can have only one parent, so the kept root view is detached from its old
            // container before it is returned for reuse.
            ViewGroup viewGroup = (ViewGroup) AppUtils.getParentView(rootView);
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Drops the adapter and the view references. Callbacks that arrive later see nulls:
     * refreshAdapter, onStart and onFailure check for them, and onSuccess catches the resulting
     * exceptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView = null;
        loadingIndicator = null;
        mediaItems = null;
        dataManager = null;
        rootView = null;
        context = null;
        if (dataStore != null) {
            // The ad manager is a shared instance, so its listener is cleared before the reference
            // is dropped.
            dataStore.setAdListener(null);
        }
        dataStore = null;
        adapter = null;
    }

    /**
     * Only request types 200023 and 200015 are handled. A failed further page keeps the rows
     * already shown and clears isLoadingMore, so either paging trigger asks for it again.
     */
    @Override
    public void onFailure(int requestType, ApiClient.ErrorType errorType, String errorMessage) {
        if (requestType == 200023 || requestType == 200015) {
            // Only a failed first page clears the rows already shown and hides the indicator.
            if (!isLoadingMore) {
                if (!AppUtils.isListEmpty(mediaItems)) {
                    mediaItems.clear();
                    refreshAdapter();
                }
                onLoadFailed();
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }
            isLoadingMore = false;
            // Cancelled requests are silent. Other errors go to the activity's failure handling,
            // but only when the failure carries a message and the fragment is still attached.
            if (errorType != ApiClient.ErrorType.OPERATION_CANCELLED) {
                if (!TextUtils.isEmpty(errorMessage) && getActivity() != null) {
                    ((MainActivity) getActivity()).handleRequestFailure(new MainActivity.ActivityCallback() {
                    });
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Logs the class literal of a different class; the text is only a log tag.
        Logger.logWarning("vmax::::::Search", MainSearchResultsFragment.SearchResultListFragment.class
                + " onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logWarning("vmax::::::Search", MainSearchResultsFragment.SearchResultListFragment.class
                + " onResume");
        super.onResume();
        updatePadding();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lifecycle onStart, a separate method from the onStart(int) callback below. It releases
        // the analytics tracker every time the fragment starts.
        AnalyticsTracker.release();
    }

    /**
     * Called when a search request starts. A further page only shows the loading toast and keeps
     * the current rows. A fresh search clears the rows, refreshes the adapter and shows the
     * loading indicator.
     */
    @Override
    public void onStart(int requestType) {

        if (requestType == 200023 || requestType == 200015) {

            if (isLoadingMore) {
                try {
                    AppUtils.makeToast(
                            getActivity(), loadingMessage,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                // Clearing the list and calling refreshCount together keeps the adapter's stored
                // count in step with the list.
                if (!AppUtils.isListEmpty(mediaItems)) {
                    mediaItems.clear();
                    try {
                        if (adapter != null) {
                            adapter.refreshCount();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Handles both search answers (200023) and media-details answers (200015). Any exception is
     * logged, so a late answer after onDestroy does not crash.
     */
    @Override
    public void onSuccess(int requestType, Map<String, Object> responseObjects) {
        try {
            if (requestType == 200023) {
                try {
                    Logger.logMessage("-----------------Search result local list---------------" + isLoadingMore);

                    // An answer that carries a toast message shows that text, hides the indicator,
                    // and skips the rest of the handling, including analytics.
                    if (responseObjects.containsKey("response_key_toast")) {
                        AppUtils.makeToast(getActivity(), responseObjects.get("response_key_toast") + "",
                                Toast.LENGTH_LONG);
                        onDataLoaded();
                        loadingIndicator.setVisibility(View.GONE);
                        return;
                    }


                    // The query, type and type id come from the answer map and are stored on the
                    // response, because requestNextPage rebuilds the next request from these three
                    // values.
                    searchResponse = (SearchResponse) responseObjects.get("response_key_search");
                    String query = (String) responseObjects.get("response_key_query");
                    String type = (String) responseObjects.get("response_key_type");
                    String mediaId = (String) responseObjects.get("response_key_type_id");

                    searchResponse.setQuery(query);
                    searchResponse.setType(type);
                    searchResponse.setTypeId(mediaId);

                    if (isLoadingMore) {
                        isLoadingMore = false;

                        List<MediaItem> newItems = searchResponse
                                .getResults();
                        // An empty further page ends paging through maybeLoadMore by clearing
                        // hasMoreData.
                        if (newItems.size() == 0) {
                            hasMoreData = false;
                        }
                        Logger.logWarning("Search More Fragment", "New Data:"
                                + newItems.size()
                                + " :: needToLoadMoreData:"
                                + hasMoreData);

                        int currentIndex = mediaItems.size();

                        // Appends to the list the adapter reads. refreshAdapter then raises the
                        // stored count, for example from 30 to 60, and rebinds.
                        mediaItems.addAll(newItems);

                        refreshAdapter();
                    } else {

                        // Replaces the list reference itself. The adapter reads this field, so
                        // refreshCount shows the new rows once the adapter is attached.
                        mediaItems = searchResponse
                                .getResults();

                        if (!AppUtils.isListEmpty(mediaItems)) {
                            // A no-results answer installs a message adapter in place of this one,
                            // so the search adapter is put back before new rows are shown.
                            if (recyclerView.getAdapter() != adapter) {
                                recyclerView.setAdapter(adapter);
                            }
                            adapter.refreshCount();
                            onDataLoaded();
                        } else {
                            onDataLoaded();
                            String alertMsg = "";
                            // Each category has its own no-results message. An unknown type leaves
                            // the message empty.
                            if (type.equals("Song")) {
                                alertMsg = getString(R.string.txt_no_search_result_alert_msg_song);

                                // Retry the song search once when it returned nothing.
                                if (autoSearchPending) {

                                    // Cleared before the repeat so that a second empty song answer
                                    // shows the message without searching again. The message
                                    // adapter set below is replaced if the repeated search returns
                                    // rows.
                                    autoSearchPending = false;
                                    loadSearchResults(query,
                                            type, mediaId);
                                }
                            } else if (type.equals("Playlist")) {
                                alertMsg = getString(R.string.txt_no_search_result_alert_msg_playlist);
                            } else if (type.equals("Videos")) {
                                alertMsg = getString(R.string.txt_no_search_result_alert_msg_video);
                            } else if (type.equals("Album")) {
                                alertMsg = getString(R.string.txt_no_search_result_alert_msg_album);
                            } else if (type.equals("Artist")) {
                                alertMsg = getString(R.string.txt_no_search_result_alert_msg_artist);
                            }

                            String temAlert = AppUtils.getLocalizedText(getActivity(), alertMsg);

                            // Replaces the result adapter with a list that shows the localized
                            // no-results text. mediaItems stays the empty list.
                            HomeListingAdapter3 listAdapter = new HomeListingAdapter3(temAlert);
                            recyclerView.setAdapter(listAdapter);
                        }

                        updateEmptyView();
                    }

                    // Logged for every search answer, first or further page. The result count is
                    // the total number of rows held, so after appending 30 to 30 it reports 60.
                    Map<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(
                            AnalyticsKeys.SearchKeys.SearchTerm.toString(),
                            query);
                    flurryParams.put(
                            AnalyticsKeys.SearchKeys.FilterValue.toString(),
                            type);
                    flurryParams
                            .put(AnalyticsKeys.SearchKeys.NumberOfResults
                                    .toString(), String
                                    .valueOf(mediaItems.size()));
                    AnalyticsTracker
                            .logEventData(
                                    AnalyticsKeys.SearchKeys.Filter
                                            .toString(),
                                    flurryParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception in this block returns here, so the indicator keeps its current
                    // state.
                    return;
                }
                loadingIndicator.setVisibility(View.GONE);
            } else if (requestType == 200015) {
                // Only playlist answers are handled; a missing item or another media type is
                // ignored.
                MediaItem mediaItem = (MediaItem) responseObjects
                        .get("response_key_media_item");
                if (mediaItem != null
                        && mediaItem.getMediaType() == MediaType.PLAYLIST) {

                    try {

                        MediaSetDetails mediaSetDetails = (MediaSetDetails) responseObjects
                                .get("response_key_media_details");
                        if (mediaSetDetails != null) {

                            // The tracks are fetched with the search screen source, and each one
                            // is turned into a MediaItem of type "track" with zero counts.
                            List<Track> tracks = mediaSetDetails.getTracks(AnalyticsKeys.ScreenSource.search.toString());
                            // Replaces the search rows with the playlist's tracks. refreshCount
                            // below makes the adapter show them.
                            this.mediaItems = new ArrayList<MediaItem>();
                            this.mediaItems.clear();
                            for (Track track : tracks) {

                                MediaItem item = new MediaItem(track.getId(), track.getTitle(),
                                        track.getAlbumName(), track.getArtistName(), track.getImageUrl(),
                                        track.getBigImageUrl(), "track", 0, 0, track.getImages(), track.getAlbumId(), track.getSource());

                                this.mediaItems.add(item);

                            }

                            if (!AppUtils.isListEmpty(mediaItems)) {
                                adapter.refreshCount();
                                onDataLoaded();
                                loadingIndicator.setVisibility(View.GONE);
                            } else {
                                onDataLoaded();
                                String alertMsg = getString(R.string.txt_no_search_result_alert_msg_playlist);

                                String temAlert = AppUtils.getLocalizedText(getActivity(), alertMsg);

                                // An empty playlist shows the playlist no-results message in place
                                // of the rows.
                                HomeListingAdapter3 listAdapter = new HomeListingAdapter3(temAlert);
                                recyclerView.setAdapter(listAdapter);

                                loadingIndicator.setVisibility(View.GONE);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logException(e);
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }


    /**
     * Adapter that reads the fragment's mediaItems and flags directly. It reports one view type,
     * keeps its row count in itemCount, and serves as the click listener for every row, play
     * button and more button, and as the options popup's listener.
     */
    private class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, MediaOptionsPopup3.OnMediaOptionListener {

        private int viewTypeSearchAd = 999;
        /**
         * The value getItemViewType returns for every position.
         */
        private int viewTypeItem = 1000;
        boolean saveEnabled = false;
        /**
         * The popup opened from the latest more-button tap. Each tap replaces it.
         */
        MediaOptionsPopup3 optionsDialog;

        /**
         * Stored row count. getItemCount returns it, and only the constructor and refreshCount
         * change it, so list changes show only after refreshCount.
         */
        int itemCount = 0;

        /**
         * Label and icon passed to the options popup. Both are recomputed from the item's cache
         * state on each more-button tap.
         */
        private String saveOfflineLabel = "";
        private int saveIconRes = R.drawable.icon_media_details_saving;

        /**
         * Reads the fragment's context, so it must be created after onCreate.
         */
        public SearchResultsAdapter() {
            this.saveOfflineLabel = context.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
            itemCount = !AppUtils.isListEmpty(mediaItems) ? mediaItems.size() : 0;
        }

        // Loads the album of the tapped track and plays it from that track; plays the track alone when the album can't be loaded.
        private void cacheMediaItem(int position, List<MediaItem> list) {
            if (list != null) {
                int size = list.size();
                // Bounds check on the row: with 30 rows, position 29 passes and position 30 does
                // nothing.
                if (size - 1 >= position) {
                    final MediaItem mediaItem = list.get(position);

                    // Builds an album request item that carries only the tapped track's album id
                    // and the ALBUM type, so getMediaDetails fetches that album's tracks.
                    MediaItem item = new MediaItem(
                            mediaItem.getAlbumId(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            MediaType.ALBUM
                                    .toString(),
                            0,
                            0L,
                            AnalyticsKeys.ScreenSource.search.toString());
                    item.setMediaContentType(MediaContentType.MUSIC);
                    dataManager
                            .getMediaDetails(item,
                                    null,
                                    new ResponseListener() {

                                        // Returns the index of the first track whose id matches,
                                        // or 0 when none does. For ids [5, 9, 12] and id 9 it
                                        // returns 1; for id 7 it returns 0.
                                        private int findTrackIndex(List<Track> tracks, long id) {

                                            int toPlayIndex = 0;

                                            for (int i = 0; i < tracks.size(); i++) {
                                                if (id == tracks.get(i).getId()) {
                                                    toPlayIndex = i;
                                                    break;
                                                }
                                            }
                                            return toPlayIndex;
                                        }

                                        // Shows a "please wait" toast while the album loads.
                                        // Exceptions, such as those from a detached fragment, are
                                        // logged.
                                        @Override
                                        public void onStart(int requestType) {
                                            try {
                                                AppUtils.makeToast(
                                                        getActivity(),
                                                        SearchResultsFragment.this
                                                                .getString(R.string.please_wait),
                                                        Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int requestType,
                                                              Map<String, Object> responseObjects) {
                                            MediaItem response = (MediaItem) responseObjects
                                                    .get("response_key_media_item");
                                            String screenSource = AnalyticsKeys.ScreenSource.search.toString();
                                            // A null item in the answer falls back to playing the
                                            // tapped track alone. A non-null item that is neither
                                            // album nor playlist, or an answer without details,
                                            // plays nothing.
                                            if (response != null) {


                                                if (response.getMediaType() == MediaType.ALBUM || response.getMediaType() == MediaType.PLAYLIST) {

                                                    try {
                                                        MediaSetDetails mediaSetDetails = (MediaSetDetails) responseObjects
                                                                .get("response_key_media_details");
                                                        if (mediaSetDetails != null) {

                                                            List<Track> tracks = mediaSetDetails.getTracks(screenSource);
                                                            // Playlist tracks are linked to the playlist item,
                                                            // which also gets the playlist entries. Album tracks
                                                            // get the album id from the details. Both kinds take
                                                            // the set's title as their source name.
                                                            if (response.getMediaType() == MediaType.PLAYLIST) {
                                                                response.setPlaylistItems(mediaSetDetails.getPlaylistItems());
                                                                for (Track track : tracks) {
                                                                    track.setMediaItem(response);
                                                                    track.setSourceName(mediaSetDetails
                                                                            .getTitle());
                                                                }
                                                            } else if (response.getMediaType() == MediaType.ALBUM) {
                                                                for (Track track : tracks) {

                                                                    track.setAlbumId(mediaSetDetails
                                                                            .getAlbumId());
                                                                    track.setSourceName(mediaSetDetails
                                                                            .getTitle());
                                                                    track.setMediaItem(response);
                                                                }
                                                            }
                                                            ((MainActivity) getActivity()).playerBar.playNow(tracks, null, screenSource, findTrackIndex(tracks, mediaItem.getId()));
                                                        }
                                                    } catch (Exception e) {
                                                        Logger.logException(e);
                                                    }
                                                }
                                            } else {
                                                // Plays a single-track queue built from the tapped
                                                // row, starting at index 0.
                                                List<Track> tracks = new ArrayList<Track>();
                                                tracks.add(new Track(mediaItem.getId(), mediaItem.getTitle(),
                                                        mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(),
                                                        mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection()));
                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).playerBar.playNow(tracks, null, AnalyticsKeys.ScreenSource.search.toString(), 0);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int requestType,
                                                              ApiClient.ErrorType errorType,
                                                              String errorMessage) {
                                            // On failure, the tapped track is played on its own in
                                            // the same way as the null-answer case.
                                            List<Track> tracks = new ArrayList<Track>();
                                            tracks.add(new Track(mediaItem.getId(), mediaItem.getTitle(),
                                                    mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(),
                                                    mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection()));
                                            if (getActivity() != null) {
                                                ((MainActivity) getActivity()).playerBar.playNow(tracks, null, AnalyticsKeys.ScreenSource.search.toString(), 0);
                                            }
                                        }
                                    });
                }
            }
        }

        /**
         * Does nothing unless a listener is set. Videos start with the whole result list as their
         * queue; other items go to playItem. An analytics event is then logged for the chosen
         * kind.
         */
        private void playItem(MediaItem mediaItem) {
            if (searchItemListener != null) {
                if (mediaItem.getMediaType() == MediaType.VIDEO) {
                    searchItemListener
                            .playMediaWithQueue(mediaItem, mediaItems, false);
                } else {
                    searchItemListener.playItem(mediaItem);

                }
                if (mediaItem.getMediaType() == MediaType.VIDEO) {
                    Map<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(
                            AnalyticsKeys.AnalyticsKey2.Title.toString(),
                            mediaItem.getTitle());
                    flurryParams.put(
                            AnalyticsKeys.AnalyticsKey2.SubSection
                                    .toString(),
                            AnalyticsKeys.PlayerSection.SearchResults
                                    .toString());
                    AnalyticsTracker.logEventData(
                            AnalyticsKeys.AnalyticsEvent.VideoSelected
                                    .toString(), flurryParams);
                } else {

                    Map<String, String> flurryParams = new HashMap<String, String>();
                    flurryParams.put(
                            AnalyticsKeys.AnalyticsKey2.TitleOfTheSong
                                    .toString(),
                            mediaItem.getTitle());
                    // This entry is keyed by the media type's name and holds the item's analytics
                    // content name.
                    flurryParams.put(
                            mediaItem.getMediaType().toString(),
                            AppUtils.getAnalyticsContentName(mediaItem));
                    flurryParams.put(
                            AnalyticsKeys.AnalyticsKey2.Source
                                    .toString(),
                            AnalyticsKeys.SourceType.TapOnPlaySearchResult
                                    .toString());
                    flurryParams
                            .put(AnalyticsKeys.AnalyticsKey2.SubSection
                                            .toString(),
                                    AnalyticsKeys.PlayerSection.SearchResults
                                            .toString());
                    AnalyticsTracker.logEventData(
                            AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay
                                    .toString(), flurryParams);
                }

            }
        }

        /**
         * Reads the offline cache state for tracks, albums, playlists and videos, each by its id
         * as a string. Other types, such as artists, get null, which the more-button code treats
         * like an item that is not cached.
         */
        CacheStatus.CacheState getCacheState(MediaItem mediaItem) {
            CacheStatus.CacheState cacheState = null;
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                cacheState = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), "" + mediaItem.getId());
            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                cacheState = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(), "" + mediaItem.getId());
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                cacheState = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(), "" + mediaItem.getId());
            } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                cacheState = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(), "" + mediaItem.getId());
            }
            return cacheState;
        }

        /**
         * Holders are recycled, so every view state is reset before the row for position i is
         * filled. Ad views and the play button are hidden, and content is shown. The tags set here
         * are what onClick reads.
         */
        public void bindSearchItem(int i, SearchResultsAdapter.ResultViewHolder holder) {
            Logger.logWarning("MainSearchResult", "Search Adapter Start");

            holder.adImage.setTag(R.string.key_placement, null);

            holder.itemLayout.setOnClickListener(this);
            holder.playButton.setOnClickListener(this);
            holder.playButton.setVisibility(View.GONE);

            holder.adImage.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.GONE);

            holder.rightButtons.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            holder.artwork.setVisibility(View.VISIBLE);
            holder.cacheProgress.setVisibility(View.VISIBLE);

            MediaItem mediaItem = mediaItems.get(i);

            // Artist rows have no more button, and their click listener is removed so that a
            // recycled holder cannot open the popup.
            if (AppUtils.isArtistItem(mediaItem)) {
                holder.moreButton.setOnClickListener(null);
                holder.moreButton.setVisibility(View.GONE);
            } else {
                holder.moreButton.setOnClickListener(this);
                holder.moreButton.setVisibility(View.VISIBLE);
            }

            // onClick reads this item and the position tag below from the row layout.
            holder.itemLayout.setTag(R.id.view_tag_object, mediaItem);

            try {
                holder.itemLayout.setTag(R.id.view_tag_position, i);
            } catch (Exception e) {
                Logger.logException(e);
            }

            Logger.logMessage("Search Result :::::::::::::: " + mediaType + " :::::::: " + i + " :::::::: " + mediaItem.getTitle());

            holder.topText.setText(mediaItem.getTitle());
            if (mediaItem.getMediaType() == MediaType.TRACK) {

                try {

                    holder.typeIcon
                            .setImageResource(R.drawable.icon_main_settings_music);

                    // Track subtitle: album "X" with singers "Y" gives "X | Y". With no album name
                    // it gives " | Y", and with no singers just "X".
                    String topText = "";
                    if (!TextUtils.isEmpty(mediaItem
                            .getAlbumName())) {
                        topText = mediaItem
                                .getAlbumName();
                    }

                    if (!TextUtils.isEmpty(mediaItem
                            .getSingerNames())) {
                        topText += " | " + mediaItem
                                .getSingerNames();
                    }

                    holder.titleText
                            .setText(topText);


                    holder.englishTitle
                            .setText(topText);

                    loadThumbnail(holder, mediaItem);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                try {

                    // Same pattern from the release year and the language. E.g. "2010" and "Hindi"
                    // give "2010 | Hindi".
                    String topText = "";

                    if (!TextUtils.isEmpty(mediaItem
                            .getReleaseYear())) {
                        topText = mediaItem
                                .getReleaseYear();
                    }

                    if (!TextUtils.isEmpty(mediaItem
                            .getLanguage())) {
                        topText += " | " + mediaItem
                                .getLanguage();
                    }


                    holder.typeIcon
                            .setImageResource(R.drawable.icon_main_search_album);

                    holder.titleText
                            .setText(topText);

                    holder.englishTitle
                            .setText(topText);

                    loadThumbnail(holder, mediaItem);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                try {
                    holder.typeIcon
                            .setImageResource(R.drawable.icon_home_music_tile_playlist);
                    // Playlist subtitle: a count of 25 gives "25 " followed by the localized
                    // label.
                    holder.titleText
                            .setText(mediaItem
                                    .getTrackCount()
                                    + " "
                                    + albumPlaylistLabel);
                    holder.englishTitle
                            .setText(mediaItem.getTrackCount() + " " + albumPlaylistLabel);

                    loadThumbnail(holder, mediaItem);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (AppUtils.isArtistItem(mediaItem)) {
                try {
                    holder.typeIcon
                            .setImageResource(R.drawable.icon_main_settings_live_radio);
                    holder.titleText
                            .setText(artistLabel);
                    holder.englishTitle
                            .setText(artistLabel);

                    holder.titleText.setVisibility(View.GONE);
                    holder.englishTitle.setVisibility(View.GONE);

                    loadArtwork(holder, mediaItem);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                try {
                    holder.typeIcon
                            .setImageResource(R.drawable.icon_main_settings_videos);
                    // String.valueOf turns a null album name into the text "null".
                    holder.titleText
                            .setText(String.valueOf(mediaItem.getAlbumName()));
                    holder.englishTitle
                            .setText(String.valueOf(mediaItem.getAlbumName()));

                    loadThumbnail(holder, mediaItem);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // Non-artist rows show exactly one subtitle view: the English one when English is
            // selected, otherwise the language view. Artist rows keep both hidden, as set above.
            if (!AppUtils.isArtistItem(mediaItem)) {
                if (dataManager.getAppPreferences().isEnglishSelected()) {
                    holder.englishTitle.setVisibility(View.VISIBLE);
                    holder.titleText.setVisibility(View.GONE);
                } else {
                    holder.englishTitle.setVisibility(View.GONE);
                    holder.titleText.setVisibility(View.VISIBLE);
                }
            }

            // The cache progress view, made visible at the start of binding, always ends hidden.
            holder.cacheProgress.setVisibility(View.GONE);

            Logger.logWarning("MainSearchResult", "Search Adapter End");
        }

        /**
         * Recounts from the shared list, with 0 for a null or empty list, and rebinds every row.
         * This is the only way rows added to or removed from mediaItems become visible.
         */
        public void refreshCount() {
            itemCount = AppUtils.isListEmpty(mediaItems) ? 0 : mediaItems.size();

            notifyDataSetChanged();
        }



        /**
         * Only logs which popup option was chosen. The action itself runs in onOptionPicked.
         */
        @Override
        public void onOptionSelected(String optionName) {

            Map<String, String> flurryParams = new HashMap<String, String>();

            flurryParams.put(
                    AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
                    AnalyticsKeys.AnalyticsKey2.SearchResult
                            .toString());

            flurryParams
                    .put(AnalyticsKeys.AnalyticsKey2.OptionSelected
                                    .toString(),
                            optionName);
            AnalyticsTracker
                    .logEventData(
                            AnalyticsKeys.AnalyticsEvent.ThreeDotsClicked
                                    .toString(), flurryParams);
        }

        public void setSaveEnabled(boolean enabled) {
            // Only stored; nothing in this adapter reads it.
            this.saveEnabled = enabled;
        }

        /**
         * The image URL comes from the image data, or the plain image URL if that is empty. With
         * neither, the default artist drawable is shown.
         */
        public void loadArtwork(SearchResultsAdapter.ResultViewHolder holder, MediaItem mediaItme) {
            String adImageUrl = ImageUrlHelper.getImageUrl(mediaItme
                    .getImages());
            if (TextUtils.isEmpty(adImageUrl)) {
                adImageUrl = mediaItme
                        .getImageUrl();
            }
            if (adImageUrl != null
                    && adImageUrl.length() > 0) {

                ImageLoader.getInstance(SearchResultsFragment.this.getActivity()).loadBitmap(adImageUrl, new ImageLoader.ImageLoadCallback2() {

                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // Exceptions while cropping or rounding are logged, and the artwork then
                        // stays as it was before the load.
                        try {
                            // Crop to a centred square before rounding.
                            Bitmap croppedBitmap = bitmap;
                            // Crops a centred square. For example, 300x400 takes rows 50 to 349 as
                            // a 300x300 square, and 500x300 takes columns 100 to 399 as a 300x300
                            // square.
                            if (bitmap.getWidth() < bitmap
                                    .getHeight()) {
                                croppedBitmap = Bitmap.createBitmap(bitmap,
                                        0,
                                        (bitmap.getHeight() - bitmap.getWidth()) / 2,
                                        bitmap.getWidth(),
                                        bitmap.getWidth());
                            } else if (bitmap.getWidth() > bitmap
                                    .getHeight()) {
                                croppedBitmap = Bitmap.createBitmap(bitmap,
                                        (bitmap.getWidth() - bitmap
                                                .getHeight()) / 2, 0,
                                        bitmap.getHeight(),
                                        bitmap.getHeight());
                            }
                            // The background is cleared so the default artist drawable does not
                            // show behind the round bitmap.
                            holder.artwork
                                    .setBackgroundResource(0);
                            holder.artwork
                                    .setImageBitmap(AppUtils
                                            .getCircularBitmap(croppedBitmap,
                                                    getActivity()));
                        } catch (Exception e) {

                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onFailed(Drawable drawable) {
                        // A failed load clears the bitmap and shows the default artist drawable as
                        // the background.
                        holder.artwork.setImageBitmap(null);
                        holder.artwork
                                .setBackgroundResource(R.drawable.ic_artist_default);
                    }
                });

            } else {

                // With no URL, the loader is handed null URLs together with the default artist
                // drawable.
                ImageLoader.getInstance(SearchResultsFragment.this.getActivity()).loadImage(
                        null, null, holder.artwork,
                        R.drawable.ic_artist_default);
            }
        }

        /**
         * Picks the default drawable by type (video or album style), then an image URL from the
         * item's image data. Artists use getImageUrl, videos getImageUrls with 1 and other types
         * getImageUrls with 0, both for the screen class. The item's plain image URL is the
         * fallback when the result is empty.
         */
        public void loadThumbnail(SearchResultsAdapter.ResultViewHolder holder, MediaItem mediaItem) {
            int defaultImage = R.drawable.background_home_tile_album_default;

            if (mediaItem
                    .getMediaType() == MediaType.VIDEO) {
                defaultImage = R.drawable.background_home_tile_video_default_small;
            }

            try {
                String imageUrl = "";
                if (mediaItem.getMediaType() == MediaType.ARTIST
                        || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {

                    imageUrl = ImageUrlHelper.getImageUrl(mediaItem
                            .getImages());
                } else if (mediaItem.getMediaType() == MediaType.VIDEO) {

                    String[] imageUrls = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 1,
                            DataManager.getScreenClass());

                    if (imageUrls != null
                            && imageUrls.length > 0) {
                        imageUrl = imageUrls[0];
                    }
                } else {
                    String[] imageUrls = ImageUrlHelper
                            .getImageUrls(mediaItem
                                            .getImages(), 0,
                                    DataManager
                                            .getScreenClass());

                    if (imageUrls != null
                            && imageUrls.length > 0) {
                        imageUrl = imageUrls[0];
                    }
                }

                // Empty image data falls back to the item's own image URL.
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = mediaItem.getImageUrl();
                }

                if (imageUrl != null
                        && imageUrl.length() > 0) {
                    holder.artwork.setImageBitmap(null);
                    holder.artwork
                            .setBackgroundResource(0);
                    // Videos use the three-argument loadImage; other items use the four-argument
                    // form with a null first argument.
                    if (mediaItem.getMediaType() == MediaType.VIDEO) {
                        ImageLoader.getInstance(
                                SearchResultsFragment.this
                                        .getActivity()).loadImage(
                                imageUrl,
                                holder.artwork,
                                defaultImage);
                    } else {
                        ImageLoader.getInstance(
                                SearchResultsFragment.this
                                        .getActivity()).loadImage(null, imageUrl,
                                holder.artwork,
                                defaultImage);
                    }
                } else {
                    ImageLoader.getInstance(
                            SearchResultsFragment.this
                                    .getActivity()).loadImage(
                            null,
                            null,
                            holder.artwork,
                            defaultImage);
                }
            } catch (Exception e) {
                // Any exception while choosing or loading the image falls back to the default
                // drawable.
                Logger.logException(e);
                ImageLoader.getInstance(
                        SearchResultsFragment.this
                                .getActivity()).loadImage(null,
                        null,
                        holder.artwork,
                        defaultImage);
            } catch (Error err) {
                System.gc();

                System.runFinalization();

                System.gc();
            }


        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so they change whenever rows shift.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same type, so any recycled holder fits any position.
            return viewTypeItem;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewItem;
            // A typeId of "22" selects the video row layout for every row. A null typeId throws
            // here.
            if (typeId.equals("22")) {

                // Inflating with a null parent means the layout's own root layout parameters are
                // not applied.
                viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media_search_result_line_video, null);

            } else {
                viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media_search_result_line, null);
            }

            SearchResultsAdapter.ResultViewHolder vh = new SearchResultsAdapter.ResultViewHolder(viewItem);

            return vh;
        }

        /**
         * Holds the row's views, found once per inflated row. Binding and click handling rely on
         * these ids being present in both row layouts.
         */
        public class ResultViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout itemLayout;
            public CustomCacheStateProgressBar cacheProgress;
            ImageButton moreButton;
            RelativeLayout adLayout;
            ImageButton playButton;
            TextView topText;
            ImageView artwork;

            ImageView typeIcon;

            TextView englishTitle;
            LanguageTextView titleText;

            LinearLayout contentLayout;
            LinearLayout rightButtons;
            ImageView adImage;

            public ResultViewHolder(View v) {
                super(v);

                itemLayout = (RelativeLayout) v.findViewById(R.id.linearlayout_search_result_line);
                moreButton = (ImageButton) v.findViewById(R.id.player_queue_line_button_more);
                adLayout = (RelativeLayout) v.findViewById(R.id.rl_search_ad);
                playButton = (ImageButton) v.findViewById(R.id.search_result_line_button_play);

                topText = (TextView) v.findViewById(R.id.search_result_line_top_text);
                typeIcon = (ImageView) v.findViewById(R.id.search_result_media_image_type);
                englishTitle = (TextView) v.findViewById(R.id.search_result_text_media_type_and_name_english);
                titleText = (LanguageTextView) v.findViewById(R.id.search_result_text_media_type_and_name);
                adImage = (ImageView) v.findViewById(R.id.iv_media_search_result_advertisement);
                artwork = (ImageView) v.findViewById(R.id.search_result_media_image);

                contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
                rightButtons = (LinearLayout) v.findViewById(R.id.ll_right_buttons);
                cacheProgress = (CustomCacheStateProgressBar) v.findViewById(R.id.search_result_progress_cache_state);
                // The holder goes in the view's unkeyed tag. The item and the position use
                // separate keyed tags on the row layout, so these do not collide.
                v.setTag(this);

            }
        }

        /**
         * Binds the row. When the bound row is the last one, for example position 29 of 30,
         * maybeLoadMore may request the next page. Exceptions are logged so one bad row does not
         * break the list.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                if (holder instanceof ResultViewHolder) {
                    bindSearchItem(position, (ResultViewHolder) holder);
                    int count = getItemCount();
                    if (count > 0 && position == (count - 1)) {
                        maybeLoadMore();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }


        @Override
        public int getItemCount() {
            // The stored count, not mediaItems.size(). The two differ until refreshCount runs.
            return itemCount;
        }

        @Override
        public void onClick(final View view) {

            // Every tap first records the "search_used" feature, and saves the set only when the
            // entry is new.
            Set<String> recentSearch = AppUtils.getUsedFeatures();
            if (!recentSearch.contains("search_used")) {
                recentSearch.add("search_used");
                AppUtils.saveUsedFeatures(recentSearch);
            }

            int viewId = view.getId();
            // Whole-row tap. The item and its position come from the tags set in bindSearchItem.
            if (viewId == R.id.linearlayout_search_result_line) {
                    MediaItem mediaItem = (MediaItem) view
                            .getTag(R.id.view_tag_object);

                    // A row whose title is exactly "no" ignores the tap.
                    if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals("no")) {
                        return;
                    }

                    if (searchItemListener != null) {
                        // Both artist kinds are sent on as ARTIST_OLD with the search screen
                        // source. The position defaults to -1 when its tag cannot be read.
                        if (mediaItem.getMediaType() == MediaType.ARTIST
                                || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                            mediaItem.setMediaType(MediaType.ARTIST_OLD);
                            mediaItem
                                    .screensource = AnalyticsKeys.ScreenSource.search
                                    .toString();

                            searchItemListener.onMediaSelected(mediaItem);

                            int position = -1;
                            try {
                                position = (Integer) view.getTag(R.id.view_tag_position);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            AnalyticsHelper2.logCountedEvent(
                                    mediaItem.getId(),
                                    ContentType.artist,
                                    query, position);

                        } else if (mediaItem.getMediaType() == MediaType.TRACK) {

                            // Track taps read the position tag without a guard and use it to index
                            // mediaItems in cacheMediaItem.
                            int position = (Integer) view.getTag(R.id.view_tag_position);

                            AnalyticsHelper2.logCountedEvent(mediaItem.getId(),
                                    ContentType.track,
                                    query, position);
                            AnalyticsTracker
                                    .logEventWithValue(
                                            AnalyticsKeys.AnalyticsScreen.Search
                                                    .toString(),
                                            AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay
                                                    .toString(),
                                            AnalyticsKeys.AnalyticsAction2.Song
                                                    .toString(), 0L);

                            cacheMediaItem(position, mediaItems);
                        } else {


                            int position = -1;
                            try {
                                position = (Integer) view.getTag(R.id.view_tag_position);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            // While the player is playing, every non-artist, non-track tap opens
                            // details, videos included. When it is not playing, videos start
                            // playing with the result list as queue and other items open details.
                            if (PlayerService.instance != null && PlayerService.instance.isPlaying()) {
                                searchItemListener.openDetails(mediaItem, false);
                                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    AnalyticsHelper2.logCountedEvent(mediaItem.getId(),
                                            ContentType.album,
                                            query, position);
                                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    AnalyticsHelper2.logCountedEvent(mediaItem.getId(),
                                            ContentType.playlist,
                                            query, position);
                                } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                                    AnalyticsHelper2.logCountedEvent(mediaItem.getId(),
                                            ContentType.video,
                                            query, position);
                                }
                            } else {

                                if (mediaItem.getMediaType() == MediaType.VIDEO) {
                                    searchItemListener
                                            .playMediaWithQueue(mediaItem, mediaItems, false);
                                    AnalyticsHelper2.logCountedEvent(mediaItem.getId(),
                                            ContentType.video,
                                            query, position);
                                } else {
                                    searchItemListener.openDetails(mediaItem, false);
                                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                        AnalyticsHelper2.logCountedEvent(mediaItem.getId(),
                                                ContentType.album,
                                                query, position);
                                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                        AnalyticsHelper2.logCountedEvent(mediaItem.getId(),
                                                ContentType.playlist,
                                                query, position);
                                    }

                                }
                            }
                        }
                    }
                    // The video-selected event is logged for every tapped video, even when no
                    // listener is set.
                    if (mediaItem.getMediaType() == MediaType.VIDEO) {
                        Map<String, String> flurryParams = new HashMap<String, String>();
                        flurryParams.put(
                                AnalyticsKeys.AnalyticsKey2.Title
                                        .toString(),
                                mediaItem.getTitle());
                        flurryParams
                                .put(AnalyticsKeys.AnalyticsKey2.SubSection
                                                .toString(),
                                        AnalyticsKeys.PlayerSection.SearchResults
                                                .toString());
                        AnalyticsTracker
                                .logEventData(
                                        AnalyticsKeys.AnalyticsEvent.VideoSelected
                                                .toString(), flurryParams);
                    }
                    // The tap is logged with the search term only when the last answer carries a
                    // non-blank query.
                    if (searchResponse != null && searchResponse.getQuery().toString() != null && !searchResponse.getQuery().toString().trim().equals("")) {

                        Map<String, String> flurryParams = new HashMap<String, String>();
                        flurryParams.put(AnalyticsKeys.SearchKeys.SearchTerm.toString(), searchResponse.getQuery());
                        flurryParams.put(AnalyticsKeys.SearchKeys.TitleOfResultTapped.toString(), mediaItem.getTitle());
                        flurryParams.put(AnalyticsKeys.SearchKeys.TypeOfResultTaped.toString(), mediaItem.getMediaType().toString());
                        AnalyticsTracker.logEventData(AnalyticsKeys.SearchKeys.SearchResultTapped.toString(), flurryParams);
                    }

                    Map<String, String> data = new HashMap<String, String>();
                    // Video content type is checked first, then album, playlist and track. Other
                    // kinds, such as artists, are logged without a Type entry.
                    if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
                        data.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.AnalyticsKey2.Video.toString());
                    } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        data.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.AnalyticsKey2.Album.toString());
                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        data.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.AnalyticsKey2.Playlist.toString());
                    } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                        data.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.AnalyticsKey2.Song.toString());
                    }

                    data.put(AnalyticsKeys.AnalyticsKey2.Section.toString(), AnalyticsKeys.SearchKeys.Search.toString());
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.TileClicked.toString(), data);

            } else if (viewId == R.id.search_result_line_button_play) {
                    // The play button sits two levels below the row layout, so the tapped item is
                    // read from its grandparent's tag.
                    playItem((MediaItem) ((View) ((View) view.getParent()).getParent()).getTag(R.id.view_tag_object));

            } else if (viewId == R.id.player_queue_line_button_more) {
                    // The more button is also two levels below the row layout, where the item and
                    // position tags live.
                    View v2 = (View) ((View) view.getParent()).getParent();
                    MediaItem optionItem = (MediaItem) v2.getTag(R.id.view_tag_object);
                    if (AppUtils.isArtistItem(optionItem)) {
                        return;
                    }

                    int position = (Integer) v2.getTag(R.id.view_tag_position);

                    final CacheStatus.CacheState cState = getCacheState(optionItem);

                    saveOfflineLabel = context.getResources()
                            .getString(
                                    R.string.media_details_custom_dialog_long_click_general_save_offline);
                    // The popup icon follows the cache state: saved, saving, queued, or the
                    // default save icon for any other state or null. The label is the same
                    // save-offline text in every case.
                    if (cState == CacheStatus.CacheState.CACHED) {
                        saveIconRes = R.drawable.icon_media_details_saved;
                        Logger.logInfo("text_save_offline", saveOfflineLabel);
                    } else if (cState == CacheStatus.CacheState.CACHING) {
                        saveIconRes = R.drawable.icon_media_details_saving_started;
                        Logger.logInfo("text_save_offline caching or queu",
                                saveOfflineLabel);
                    } else if (cState == CacheStatus.CacheState.QUEUED) {
                        saveIconRes = R.drawable.icon_media_details_saving_queue;
                        Logger.logInfo("text_save_offline caching or queu",
                                saveOfflineLabel);
                    } else {
                        saveIconRes = R.drawable.icon_media_details_saving;
                        saveOfflineLabel = context.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
                    }
                    // Video items pass true as the popup's fourth argument and other items pass
                    // false; all other arguments are the same.
                    if (optionItem.getMediaType() == MediaType.VIDEO) {
                        optionsDialog = new MediaOptionsPopup3(
                                getActivity(),
                                saveOfflineLabel,
                                saveIconRes,
                                true,
                                position,
                                this, optionItem.getMediaType(), true, cState, optionItem);
                    } else {
                        optionsDialog = new MediaOptionsPopup3(
                                getActivity(),
                                saveOfflineLabel,
                                saveIconRes,
                                false,
                                position,
                                this, optionItem.getMediaType(), true, cState, optionItem);
                    }
                    optionsDialog.showAsDialog(view);


                    // Block repeated taps until the options popup is dismissed.
                    view.setEnabled(false);
                    // Re-enables the more button when the popup closes, ending the block set
                    // above.
                    optionsDialog
                            .setDismissListener(new MediaOptionsPopup3.OnMediaOptionsDismissListener() {

                                @Override
                                public void onDismissed() {
                                    view.setEnabled(true);
                                }
                            });

                    // Hides the soft keyboard while the popup is up. When nothing has focus, the
                    // resulting exception is logged.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    try {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
            }
            // Runs after every click, whichever branch handled it.
            updatePadding();
        }


        /**
         * The picked option is matched by its displayed text, so each label must equal one of the
         * strings read below. The popup reports the option's index first and the row it was opened
         * for second.
         */
        @Override
        public void onOptionPicked(int optionIndex, int position,
                                   boolean isFloating, String itemTitle) {
            // All option labels are reread from resources on each pick, so the comparisons below
            // follow the current locale's strings.
            if (getActivity() != null) {
                String caching = getActivity().getString(R.string.caching_text_play);
                String addToQueue = getActivity().getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
                String details = getActivity().getString(R.string.media_details_custom_dialog_long_click_view_details);
                String downloadAudio = getActivity().getString(R.string.general_download);
                String downloadVideo = getActivity().getString(R.string.general_download_mp4);
                String saveAppOffline = getActivity().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
                String playnext = getActivity().getString(R.string.music_detial_3dot_for_playnext);
                String goToalbum = getActivity().getString(R.string.music_detial_3dot_for_viewalbum);


                // position indexes the fragment's current list. An out-of-range index throws
                // inside the try and is only logged.
                if (mediaItems != null
                        && mediaItems.size() > 0) {
                    try {
                        MediaItem mediaItem = mediaItems.get(position);

                        if (mediaItem != null) {


                            // The labels are compared in this order, and the first match wins. A
                            // title that matches none of them does nothing.
                            if (itemTitle.equals(caching)) {
                                playItem(mediaItem);
                            } else if (itemTitle.equals(downloadVideo)
                                    || itemTitle.equals(downloadAudio)) {
                                // Opens the download screen with the item as an extra. The
                                // new-task flag lets the activity start even if this is not called
                                // from an activity context.
                                Intent intent = new Intent(
                                        getActivity(),
                                        DownloadConnectingActivity.class);
                                intent.putExtra(
                                        "extra_media_item",
                                        mediaItem);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity()
                                        .startActivity(intent);

                                Map<String, String> flurryParams = new HashMap<String, String>();
                                flurryParams.put(
                                        AnalyticsKeys.AnalyticsKey2.TitleOfTheSong
                                                .toString(),
                                        mediaItem.getTitle());
                                flurryParams
                                        .put(AnalyticsKeys.AnalyticsKey2.SourceSection
                                                        .toString(),
                                                AnalyticsKeys.AnalyticsKey2.SearchResult
                                                        .toString());
                                AnalyticsTracker
                                        .logEventData(
                                                AnalyticsKeys.AnalyticsEvent.Download
                                                        .toString(), flurryParams);
                            } else if (itemTitle.equals(addToQueue)) {

                                // Adding to the queue, viewing details, saving offline and opening
                                // the album all need the listener, and are skipped while it is
                                // null.
                                if (searchItemListener != null) {
                                    searchItemListener.addToQueue(mediaItem);

                                    Map<String, String> flurryParams = new HashMap<String, String>();
                                    flurryParams
                                            .put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong
                                                            .toString(),
                                                    mediaItem.getTitle());
                                    flurryParams.put(
                                            mediaItem.getMediaType()
                                                    .toString(),
                                            AppUtils.getAnalyticsContentName(mediaItem));
                                    flurryParams
                                            .put(AnalyticsKeys.AnalyticsKey2.Source
                                                            .toString(),
                                                    AnalyticsKeys.SourceType.TapOnAddToQueueInContextualMenu
                                                            .toString());
                                    flurryParams
                                            .put(AnalyticsKeys.AnalyticsKey2.SubSection
                                                            .toString(),
                                                    AnalyticsKeys.PlayerSection.SearchResults
                                                            .toString());
                                    AnalyticsTracker
                                            .logEventData(
                                                    AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay
                                                            .toString(),
                                                    flurryParams);
                                }

                            } else if (itemTitle.equals(details)) {
                                if (searchItemListener != null) {
                                    searchItemListener.openDetails(mediaItem, false);
                                }
                            } else if (itemTitle.equals(saveAppOffline)) {
                                if (searchItemListener != null) {
                                    searchItemListener.saveOffline(mediaItem);
                                }

                            } else if (itemTitle.equals(playnext)) {

                                // Play next applies only to tracks. The track is wrapped as a
                                // one-item list and queued after the current item.
                                if (mediaItem.getMediaType() == MediaType.TRACK) {

                                    Track t = new Track(mediaItem.getId(), mediaItem.getTitle(),
                                            mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem
                                            .getImageUrl(),
                                            mediaItem.getBigImageUrl(), mediaItem
                                            .getImages(),
                                            mediaItem.getAlbumId(), mediaItem.getSourceSection());
                                    List<Track> tList = new ArrayList<Track>();
                                    tList.add(t);
                                    ((MainActivity) getActivity()).playerBar.playNext(tList, AnalyticsKeys.FlurrySection.Search.toString());


                                }

                            } else if (itemTitle.equals(goToalbum)) {

                                if (searchItemListener != null) {
                                    searchItemListener.openAlbum(mediaItem, false);
                                }
                            }

                            return;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
            }
        }

    }

}
