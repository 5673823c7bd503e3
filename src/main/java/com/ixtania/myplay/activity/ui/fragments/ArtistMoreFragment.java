/*
 * Shows a paged list of one artist's songs, albums, playlists or videos, chosen by the type in the
 * fragment arguments, and lets the user play, queue, save or open each entry. onCreateView
 * requests the first page from DataManager with this fragment as listener. The onStart, onSuccess
 * and onFailure callbacks then fill the shared mediaItems list. The inner ResultsAdapter binds
 * rows from that same list through a cached count. Stopping a scroll near the end, or binding the
 * last row, asks for the next page after the items already held, and the loadingMore flag keeps
 * these requests from overlapping. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy redraws the rows when a track finishes caching.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Singer;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.listeners.MediaActionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.DividerItemDecoration;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup3;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is the listener for its own page requests, so the three ResponseListener callbacks
 * below run for every searchArtistItems call made by loadFirstPage and requestNextPage. Most view
 * and manager fields are set in onCreate or onCreateView and set back to null in onDestroy.
 * Callbacks that arrive after that meet null fields.
 */
public class ArtistMoreFragment extends BaseFragment2 implements ResponseListener {

    RecyclerView resultsList;
    RelativeLayout topBannerAd;
    MediaActionListener actionListener;
    CustomAlertDialog alertDialog;
    /**
     * Read from the fragment arguments in both onCreate and onCreateView. argumentType picks what
     * kind of content is requested and the word used in the loading-more toast. argumentTypeId is
     * sent with each request and also decides which row layout the adapter inflates.
     */
    public String argumentType;
    public String argumentName;
    public String argumentTypeId;
    public String artistName;
    private Context appContext;
    private View rootView;
    private View loadingIndicator;
    private DataManager dataManager;
    private AdManager adManager;
    private ResultsAdapter adapter;
    /**
     * The one list behind the adapter. A fresh page replaces it, a later page is appended to it,
     * and a playlist answer rebuilds it from tracks. After any change, updateItemCount must run,
     * because the adapter reports its own cached count and not this list's live size.
     */
    private List<MediaItem> mediaItems;
    /**
     * True from requestNextPage until the next search success. onStart, onSuccess and onFailure
     * read it to tell an appended page from a fresh load, and the scroll check does nothing while
     * it is set.
     */
    private boolean loadingMore = false;
    /**
     * Source-section value from the arguments, left empty when the key is absent. It is passed
     * into the Tracks and MediaItems built here and to the player.
     */
    private String sourceSection = "";
    private String loadingText;
    private final Handler handler = new Handler();
    private CacheStateReceiver cacheReceiver;
    /**
     * Cleared once an appended page comes back empty. From then on loadMoreIfNeeded no longer
     * sends requests when the last row binds.
     */
    private boolean hasMoreItems = true;
    private String artistId;
    /**
     * Set only for the Song, Playlist and Album types in onCreateView; it stays null for Videos,
     * Artist and any other type.
     */
    String contentKey;

    /**
     * Allows the first-page request to be repeated exactly once when a Song search comes back
     * empty, so repeated empty answers cannot loop.
     */
    private boolean firstSearch = true;
    private String artistTypeLabel;

    private String albumPlaylistLabel;
    /**
     * Holds the latest search response and is null until the first success. Its type, type ID and
     * total count drive every next-page request and both end-of-list checks.
     */
    private SearchResponse searchResponse = null;


    /**
     * Asks the host HomeActivity to update the toolbar divider and shadow. If the host is not a
     * HomeActivity, the cast throws and the exception is only printed.
     */
    public void onSelected() {
        try {
            HomeActivity home = (HomeActivity) getActivity();
            home.updateToolbarDividerAndShadow(false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Track from the item's fields, links the item to it, and hands both to the offline
     * saver with an empty source section. Reached from the cache-state bar on a row.
     */
    public void cacheMediaItem(MediaItem item) {
        Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
        track.setSourceSection("");
        item.tag = item;
        track.setMediaItem(item);
        AudioCacheHelper.saveOffline(getActivity(), item, track);
    }

    /**
     * Does nothing once the fragment is detached or has lost its activity. The dialog is marked
     * non-cancelable, so its OK button is the way out. OK goes back one screen, and if that
     * throws, the dialog is cancelled instead.
     */
    private void showNoResultsAlert(final boolean showResultsViewFlag) {

        try {
            if (isDetached() || getActivity() == null) {
                return;
            }

            String errorText = getString(R.string.txt_no_search_result_alert_msg1);

            alertDialog = new CustomAlertDialog(getActivity());
            alertDialog.setMessage(errorText);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        dialog.cancel();
                    }
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uses the argument name as the title and falls back to the type when the name is null or
     * empty. A null name with type "Album" gives "Album".
     */
    private String getFragmentTitle() {
        return TextUtils.isEmpty(argumentName) ? argumentType : argumentName;
    }

    /**
     * Points the host toolbar's navigation icon at the activity's back handling. The cast requires
     * the host to be a MainActivity.
     */
    private void setupToolbarBack() {
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Sets the listener that handles actions on the listed media items.
     */
    public void setActionListener(MediaActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Requests the first page with start "1" and size "40". Clearing loadingMore first makes
     * onStart and onSuccess treat the answer as a fresh list that replaces mediaItems, not as an
     * appended page.
     */
    public void loadFirstPage(String argumentType, String argumentTypeId) {
        loadingMore = false;

        dataManager.searchArtistItems(argumentType, String.valueOf(1), String.valueOf(40), this, argumentTypeId, artistId);
    }

    /**
     * Takes the same toolbar steps as onCreate: title from getFragmentTitle, back navigation,
     * style and divider state. Unlike onCreate, it passes the title through without localizing it.
     */
    public void setupHeader(boolean setupSlidingPanel, boolean setupBottomMenu) {
        ((MainActivity) getActivity()).setToolbarTitle(getFragmentTitle(), "");
        setupToolbarBack();
        AppUtils.applyToolbarStyle((MainActivity) getActivity());
        onSelected();
    }

    /**
     * Returns true when the back press was consumed. An open player panel is collapsed unless it is
     * still animating, and the press is consumed either way. If the panel is visible but not open, this
     * screen is popped off the back stack, or removed when the stack is empty. Otherwise, or on
     * any exception, false leaves the press to the caller.
     */
    @Override
    public boolean handleBackPress() {

        try {
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating())
                    ((MainActivity) getActivity()).playerBar.collapse();
                return true;

            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isHidden()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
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
     * Joins singer names with commas and no spaces. Singers A, B and C give "A,B,C". The first
     * entry is read without a check, so the list must hold at least one singer; bindResultRow
     * checks the size before calling.
     */
    private String joinSingerNames(List<Singer> singers) {
        String artistsNames = singers.get(0).getName();
        for (int i = 1; i < singers.size(); i++) {
            artistsNames += "," + singers.get(i).getName();
        }
        return artistsNames;
    }

    /**
     * Sets the list's bottom padding to the navigation bar height and keeps the other three sides.
     * Because clip-to-padding is off, the last row can scroll clear of the bar. Runs on resume,
     * after each next-page request and after each row click.
     */
    public void updatePadding() {
        try {
            resultsList.setPadding(resultsList.getPaddingLeft(), resultsList.getPaddingTop(), resultsList.getPaddingRight(),
                    AppUtils.getNavigationBarHeight(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the top banner slot when notified through the base class. The slot is hidden first
     * and shown again only when Logger.canUseNetwork allows. An ad is loaded only into an empty
     * slot, so a second banner is never stacked on the first. Otherwise the slot's children are
     * removed and it stays hidden.
     */
    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mainsearch_ad1);
        adLayout.setVisibility(View.GONE);
        if (Logger.canUseNetwork(getActivity())) {
            adLayout.setVisibility(View.VISIBLE);
            if (adLayout.getChildCount() == 0) {
                adManager.loadAd(getActivity(), adLayout, AdUnits.AdSlot.More_Bucket_View_Top_Banner);
            }
        } else {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, feeds the data manager, the localized labels
        // and the adapter's strings.
        appContext = getActivity().getApplicationContext();
        dataManager = DataManager.getInstance(appContext);

        // Both labels are resolved once here and reused on every row bind, so rows do not localize
        // text each time.
        artistTypeLabel = AppUtils.getLocalizedText(appContext, getResources().getString(R.string.search_result_line_type_and_name_artist));
        albumPlaylistLabel = AppUtils.getLocalizedText(appContext, getResources().getString(R.string.search_results_layout_bottom_text_album_playlist));
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("flurry_sub_source_section")) {
            sourceSection = bundle.getString("flurry_sub_source_section");
        }
        // Only the source-section read checks the bundle for null; these reads dereference it
        // directly, so the fragment must be created with arguments.
        argumentType = bundle.getString("fragment_argument_type");
        argumentName = bundle.getString("fragment_argument_name");
        artistId = bundle.getString("fragment_argument_artist_id");
        argumentTypeId = bundle.getString("fragment_argument_type_id");
        artistName = bundle.getString("fragment_argument_artist_name");
        // The receiver is registered once per instance. onDestroy unregisters it through the
        // activity, so registration and removal must stay paired on the same activity.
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

        // The casts below require a MainActivity host. A failure is logged and the fragment goes
        // on building.
        try {
            if (this.getActivity() != null) {

                ((MainActivity) getActivity()).setToolbarTitle(AppUtils.getLocalizedText(this.getActivity(),
                        AppUtils.getLocalizedText(this.getActivity(), getFragmentTitle())), "");

                setupToolbarBack();
                AppUtils.applyToolbarStyle((MainActivity) getActivity());
                onSelected();
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Builds the view only once per instance. Later calls return the same rootView after detaching
     * it from its old parent, so the list, adapter and loaded items are kept and no new first-page
     * request is made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_artist_more, container, false);
            adManager = AdManager.getInstance(getActivity());
            String loadingMessage = "songs";
            Bundle bundle = this.getArguments();
            if (bundle != null && bundle.containsKey("flurry_sub_source_section")) {
                sourceSection = bundle.getString("flurry_sub_source_section");
            }

            argumentType = bundle.getString("fragment_argument_type");
            argumentName = bundle.getString("fragment_argument_name");
            artistId = bundle.getString("fragment_argument_artist_id");
            argumentTypeId = bundle.getString("fragment_argument_type_id");
            artistName = bundle.getString("fragment_argument_artist_name");

            // Maps the type to the word used in the loading toast and to contentKey. "Album"
            // yields "albums" and "artist_albums". Videos and Artist set no key, and any unlisted
            // type keeps the default word "songs".
            if (argumentType.equals("Song")) {
                loadingMessage = "songs";
                contentKey = "artist_songs";
            } else if (argumentType.equals("Playlist")) {
                loadingMessage = "playlists";
                contentKey = "artist_playlists";
            } else if (argumentType.equals("Videos")) {
                loadingMessage = "videos";
            } else if (argumentType.equals("Album")) {
                loadingMessage = "albums";
                contentKey = "artist_albums";
            } else if (argumentType.equals("Artist")) {
                loadingMessage = "artists";
            }

            // Built once here and shown as a short toast by onStart whenever a next page begins
            // loading.
            loadingText = AppUtils.getLocalizedText(appContext, getResources().getString(
                    R.string.search_results_loading_indicator_loading_more_text, loadingMessage));

            topBannerAd = (RelativeLayout) rootView.findViewById(R.id.rl_top_banner_ad);

            resultsList = (RecyclerView) rootView.findViewById(R.id.main_search_results_list);
            getParentFragment();

            LinearLayout searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_main);
            int imageHeight = (int) (1.8 * AppUtils.getScreenWidth(getActivity()));
            int rvPadding = AppUtils.getScreenWidth(getActivity()) * 2;
            // A plain vertical layout. The scroll check below reads its first visible position and
            // its item count.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            resultsList.setLayoutManager(layoutManager);
            // Lets rows draw into the bottom padding that updatePadding sets, instead of being cut
            // off above it.
            resultsList.setClipToPadding(false);
            HidingScrollListener hidingScrollListener = new HidingScrollListener(getActivity()) {
                @Override
                public void onHide() {
                }

                @Override
                public void onOffsetChanged(int offset) {
                }

                @Override
                public void onShow() {
                }
            };
            resultsList.addOnScrollListener(hidingScrollListener);

            resultsList.addItemDecoration(new DividerItemDecoration.DividerBuilder(getActivity())
                    .setColor(getResources().getColor(R.color.media_details_listview_seperator_color))
                    .setHeight(getResources().getDimensionPixelSize(R.dimen.media_details_seperetor_height)).build());
            // Looks for another page only when scrolling has stopped, no load is running and the
            // first visible row is past the top. Example: with 60 of 100 items held and rows 52 to
            // 59 on screen, 52 + 8 reaches 60, so the end is reached. Since 60 is a multiple of 30
            // and below 100, a request goes out.
            resultsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {

                    if (!loadingMore) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) resultsList.getLayoutManager();
                        int visibleItemChildCount = resultsList.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int currentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        Logger.logFine("ArtistMoreFragment", "totalItemCount " + totalItemCount + " currentFirstVisibleItem " + currentFirstVisibleItem + " currentVisibleItemCount " + visibleItemChildCount);

                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && currentFirstVisibleItem > 0) {
                            Logger.logFine("ArtistMoreFragment", "totalItemCount inner");
                            // The child count covers the rows laid out on screen, so the first
                            // visible position plus that count reaching the total means the last
                            // row is showing.
                            boolean lastItemReached = currentFirstVisibleItem + visibleItemChildCount >= totalItemCount;
                            // more pages exist only while the loaded count is below the total and a whole number of 30-item pages
                            boolean multipleOfPage = !AppUtils.isListEmpty(mediaItems)
                                    && mediaItems.size() < searchResponse.getTotalCount()
                                    && mediaItems.size() % 30 == 0;
                            boolean shouldLoadMore = lastItemReached && multipleOfPage;

                            if (shouldLoadMore) {
                                Logger.logFine("ArtistMoreFragment", "More Items are requested - throttling !!!");
                                // The padding is set again after a request, so the bottom inset
                                // stays correct while rows are added.
                                requestNextPage();
                                updatePadding();
                            }
                        }
                    }
                }
            });
            loadingIndicator = rootView.findViewById(R.id.main_search_results_loading_indicator);
            // The list must exist before the adapter is built, because the adapter's constructor
            // reads its size; here it is empty, so the starting count is 0.
            mediaItems = new ArrayList<MediaItem>();
            adapter = new ResultsAdapter();
            adapter.setPlaceholderEnabled(true);
            resultsList.setAdapter(adapter);

            if (AppPreferences.getInstance(appContext).getBannerFlag() != 0) {
                AppUtils.applyTheme(rootView, getActivity());
            }

            // The first request goes out before the spinner is shown. onSuccess or onFailure hides
            // the spinner again.
            loadFirstPage(argumentType, argumentTypeId);

            loadingIndicator.setVisibility(View.VISIBLE);

        } else if (AppUtils.getParentView(rootView) != null) {
            ((ViewGroup) AppUtils.getParentView(rootView)).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Detaches the adapter and drops references so that late callbacks find nulls. The ad listener
     * is cleared and the cache receiver is unregistered. The null checks in onFailure,
     * refreshAdapter and loadMoreIfNeeded depend on these fields going null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try because resultsList is still null if onCreateView never ran.
            resultsList.setAdapter(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        resultsList = null;
        loadingIndicator = null;
        mediaItems = null;
        dataManager = null;
        topBannerAd = null;
        rootView = null;
        appContext = null;
        if (adManager != null) {
            adManager.setAdListener(null);
        }
        adManager = null;
        adapter = null;
        if (cacheReceiver != null) {
            getActivity().unregisterReceiver(cacheReceiver);
        }
        cacheReceiver = null;
    }

    /**
     * Asks for the page that starts just after the items held: with 60 items the start is "61" and
     * the size "40". Type and type ID come from the last search response, so a first page must
     * have arrived. Setting loadingMore makes the answer append.
     */
    private void requestNextPage() {
        int fetchSize = mediaItems.size();
        loadingMore = true;
        dataManager.searchArtistItems(searchResponse.getType(), Integer.toString(fetchSize + 1), Integer.toString(40), this, searchResponse.getTypeId(), artistId);
    }

    /**
     * Runs when the last row binds. Unlike the scroll check, it needs no multiple of 30: a
     * non-empty list below the total count is enough. It does nothing while a load is running,
     * after an empty page has cleared hasMoreItems, or once the views are gone.
     */
    private void loadMoreIfNeeded() {
        if (!loadingMore && resultsList != null && hasMoreItems && adapter != null && adapter.getItemCount() > 0) {
            Logger.logFine("ArtistMoreFragment", "totalItemCount inner");
            boolean shouldLoadMore = !AppUtils.isListEmpty(mediaItems) && mediaItems.size() < searchResponse.getTotalCount();

            if (shouldLoadMore) {
                Logger.logFine("ArtistMoreFragment", "More Items are requested - throttling !!!");
                requestNextPage();
                updatePadding();
            }
        }
    }

    /**
     * Reacts only to the two request IDs that onStart and onSuccess also handle. A failed fresh
     * load empties the list and hides the spinner; a failed next page keeps the rows already
     * shown. The activity's failure handling runs unless the request was cancelled, the message is
     * empty or the fragment has no activity.
     */
    @Override
    public void onFailure(final int pDataRequestId, ApiClient.ErrorType errorType, String pMessage) {
        if (pDataRequestId == 200415 || pDataRequestId == 200015) {
            if (!loadingMore) {
                if (!AppUtils.isListEmpty(mediaItems)) {
                    mediaItems.clear();
                    refreshAdapter();
                }
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(View.GONE);
                }
            }


            if ((errorType != ApiClient.ErrorType.OPERATION_CANCELLED) && !TextUtils.isEmpty(pMessage) && getActivity() != null) {
                ((MainActivity) getActivity()).handleRequestFailure(new MainActivity.ActivityCallback() {
                });
            }
        }
    }

    /**
     * Reads the list size into the adapter's count and redraws. It does nothing after onDestroy,
     * because a null adapter is skipped.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.updateItemCount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (topBannerAd != null) {
            // The ad is resumed under the adapter's class as its key, then the bottom padding is
            // set again in case the navigation bar changed.
            AdManager.resumeAd(ResultsAdapter.class, topBannerAd);
        }
        updatePadding();

    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.release();
    }

    /**
     * Shows the top ad slot and loads a banner into it when Logger.canUseNetwork allows. onSuccess
     * calls it after every fresh first-page result, whether or not the result held items.
     */
    private void loadTopBannerAd() {
        if (Logger.canUseNetwork(getActivity())) {
            RelativeLayout adLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mainsearch_ad1);
            adLayout.setVisibility(View.VISIBLE);
            Logger.logWarning("DFP", "Search_Result_Song");
            adManager.loadAd(getActivity(), adLayout,
                    AdUnits.AdSlot.More_Bucket_View_Top_Banner);
        }
    }

    /**
     * Before a next page, only the loading toast is shown and the held rows stay. Before a fresh
     * load, the rows are cleared, the adapter count is reset and the spinner is shown, so old
     * results never show under new ones.
     */
    @Override
    public void onStart(final int pDataRequestId) {
        if (pDataRequestId == 200415 || pDataRequestId == 200015) {
            if (loadingMore) {
                try {
                    AppUtils.makeToast(getActivity(), loadingText, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                if (!AppUtils.isListEmpty(mediaItems)) {
                    mediaItems.clear();
                    try {
                        if (adapter != null) adapter.updateItemCount();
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
     * Dispatches on request ID. One ID carries a page of search results. The other carries media
     * details, and for a playlist its tracks replace the list. Any exception outside the inner
     * handlers is printed and logged.
     */
    @Override
    public void onSuccess(final int pDataRequestId, Map<String, Object> countMap) {
        try {
            if (pDataRequestId == 200415) {

                try {
                    Logger.logMessage("-----------------Search result local list---------------" + loadingMore);
                    // A toast entry in the response means there is no page to show. The message is
                    // displayed, the spinner is hidden, and the list is left as it was.
                    if (countMap.containsKey("response_key_toast")) {
                        AppUtils.makeToast(getActivity(), "" + countMap
                                .get("response_key_toast"), Toast.LENGTH_LONG).show();
                        loadingIndicator.setVisibility(View.GONE);
                        return;
                    }

                    // The response's type is copied onto the search response so that
                    // requestNextPage later asks for the same kind of content.
                    searchResponse = ((SearchResponse) countMap.get("response_key_search"));
                    String searchType = (String) countMap.get("response_key_type");
                    searchResponse.setType(searchType);


                    // An empty page clears hasMoreItems so later binds stop asking. Otherwise the
                    // new page is appended at the end and the count refreshed; 40 held plus 40 new
                    // gives 80 rows.
                    if (loadingMore) {
                        loadingMore = false;
                        List<MediaItem> newData = searchResponse.getResults();

                        if (newData.size() == 0) {
                            hasMoreItems = false;
                        }
                        Logger.logWarning("Search More Fragment",
                                "New Data:" + newData.size() + " :: needToLoadMoreData:" + hasMoreItems);

                        int lastItem = mediaItems.size();
                        mediaItems.addAll(newData);
                        refreshAdapter();
                    } else {
                        // A fresh load replaces the held list with this page's results. Later
                        // appends add to the list held here.
                        mediaItems = searchResponse.getResults();

                        if (!AppUtils.isListEmpty(mediaItems)) {
                            // An earlier empty answer may have swapped in a message adapter, so
                            // the results adapter is put back before its count is refreshed.
                            if (resultsList.getAdapter() != adapter) {
                                resultsList.setAdapter(adapter);
                            }
                            adapter.updateItemCount();
                        } else {
                            // Picks the empty message by type and shows it through a one-item
                            // message adapter in place of result rows. For Song, the first empty
                            // answer also sends one more first-page request, guarded by
                            // firstSearch.
                            String message = "";
                            if (searchType.equals("Song")) {
                                message = getString(R.string.txt_no_search_result_alert_msg_song);
                                if (firstSearch) {
                                    firstSearch = false;
                                    loadFirstPage(searchType, argumentTypeId);
                                }
                            } else if (searchType.equals("Playlist")) {
                                message = getString(R.string.txt_no_search_result_alert_msg_playlist);
                            } else if (searchType.equals("Videos")) {
                                message = getString(R.string.txt_no_search_result_alert_msg_video);

                            } else if (searchType.equals("Album")) {
                                message = getString(R.string.txt_no_search_result_alert_msg_album);

                            } else if (searchType.equals("Artist")) {
                                message = getString(R.string.txt_no_search_result_alert_msg_artist);

                            }

                            String localizedMsg = AppUtils.getLocalizedText(getActivity(), message);

                            HomeListingAdapter3 emptyAdapter = new HomeListingAdapter3(
                                    localizedMsg);
                            resultsList.setAdapter(emptyAdapter);
                        }

                        // Runs after every fresh answer, empty or not; appended pages skip the
                        // banner.
                        loadTopBannerAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoResultsAlert(false);
                    return;
                }

                // Reached after both fresh and appended pages. The spinner is hidden only once the
                // list or the message adapter is in place.
                loadingIndicator.setVisibility(View.GONE);
            } else if (pDataRequestId == 200015) {
                MediaItem item = ((MediaItem) countMap.get("response_key_media_item"));
                if (item != null && item.getMediaType() == MediaType.PLAYLIST) {
                    try {
                        MediaSetDetails mediaSetDetails = (MediaSetDetails) countMap.get("response_key_media_details");

                        if (mediaSetDetails != null) {
                            List<Track> tracks = mediaSetDetails.getTracks(sourceSection);
                            mediaItems = new ArrayList<>();
                            mediaItems.clear();
                            for (Track track : tracks) {
                                MediaItem trackItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(),
                                        "track", 0, 0, track.getImages(), track.getAlbumId(), sourceSection);
                                mediaItems.add(trackItem);
                            }

                            // A playlist with no tracks shows the playlist empty message instead
                            // of rows; either way the spinner is hidden.
                            if (!AppUtils.isListEmpty(mediaItems)) {
                                adapter.updateItemCount();
                                loadingIndicator.setVisibility(View.GONE);
                            } else {
                                String message = getString(R.string.txt_no_search_result_alert_msg_playlist);

                                String localizedMsg = AppUtils.getLocalizedText(getActivity(), message);

                                HomeListingAdapter3 emptyAdapter = new HomeListingAdapter3(
                                        localizedMsg);

                                resultsList.setAdapter(emptyAdapter);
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
     * Binds rows from the fragment's mediaItems and handles every click on them. It is the click
     * listener for rows, play buttons, more buttons and cache bars, and the option listener for
     * the popup menu. Its count is a snapshot taken by updateItemCount, not a live read of the
     * list.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, MediaOptionsPopup3.OnMediaOptionListener {
        private int sentinelViewType = 999;
        private int itemViewType = 1000;

        boolean placeholderEnabled = false;
        /**
         * Snapshot of the list size, 0 for a null or empty list. Binding reads mediaItems by
         * position, so this count must be refreshed whenever the list changes, or it falls out of
         * step with the list.
         */
        int itemCount = 0;
        /**
         * Label and icon passed to the options popup. Each more-button click sets them again from
         * that item's cache state.
         */
        private String saveOfflineLabel = "";
        private int saveIconRes = R.drawable.icon_media_details_saving;
        MediaOptionsPopup3 menuDialog;

        public ResultsAdapter() {
            saveOfflineLabel = appContext.getResources().getString(
                    R.string.media_details_custom_dialog_long_click_general_save_offline);
            itemCount = AppUtils.isListEmpty(mediaItems) ? 0 : mediaItems.size();
        }

        /**
         * Inflates the video row layout when the type ID equals "22" and the artist row layout
         * otherwise. Every row reports the same view type, so the whole list uses one layout.
         * Inflating with a null parent means the list's layout parameters are not applied to the
         * row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View view;
            if (argumentTypeId.equals("22")) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_media_search_result_line_video, null);
            } else {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_media_artist_result_line, null);
            }
            return new ResultViewHolder(view);
        }

        public void setPlaceholderEnabled(boolean flag) {
            placeholderEnabled = flag;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return itemViewType;
        }

        /**
         * Loads the largest image and falls back to the plain image URL. The image is cropped to a
         * centred square and shown as a circle. On failure, or with no URL, the default artist
         * picture is shown. Only live-station rows use this loader.
         */
        public void loadArtistImage(final ResultViewHolder holder, MediaItem item) {
            String imageUrl = ImageUrlHelper.getLargeImageUrl(item.getImages());

            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = item.getImageUrl();
            }

            if (imageUrl != null && imageUrl.length() > 0) {

                ImageLoader.getInstance(getActivity()).loadBitmap(imageUrl,
                        new ImageLoader.ImageLoadCallback2() {

                            @Override
                            public void onLoaded(Bitmap loadedBitmap) {
                                try {
                                    // crop non-square images to a centred square before rounding
                                    if (loadedBitmap.getWidth() < loadedBitmap.getHeight()) {
                                        // Example: a 300x500 bitmap is cut from y = (500 - 300) /
                                        // 2 = 100 into a 300x300 square; a 500x300 bitmap is cut
                                        // from x = 100 in the same way.
                                        loadedBitmap = Bitmap.createBitmap(loadedBitmap,
                                                0, (loadedBitmap.getHeight() - loadedBitmap
                                                        .getWidth()) / 2,
                                                loadedBitmap.getWidth(),
                                                loadedBitmap.getWidth());
                                    } else if (loadedBitmap.getWidth() > loadedBitmap.getHeight()) {
                                        loadedBitmap = Bitmap.createBitmap(loadedBitmap,
                                                (loadedBitmap.getWidth() - loadedBitmap
                                                        .getHeight()) / 2,
                                                0, loadedBitmap.getHeight(),
                                                loadedBitmap.getHeight());
                                    }
                                    // Clears any default background that onFailed may have left on
                                    // a recycled row, so it does not show behind the new picture.
                                    holder.artworkImage.setBackgroundResource(0);
                                    holder.artworkImage.setImageBitmap(
                                            AppUtils.getCircularBitmap(loadedBitmap, getActivity()));
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                            }

                            @Override
                            public void onFailed(Drawable drawable) {
                                holder.artworkImage.setImageBitmap(null);
                                holder.artworkImage.setBackgroundResource(R.drawable.ic_artist_default);
                            }
                        });
            } else {
                ImageLoader.getInstance(getActivity()).loadImage(
                        null, null, holder.artworkImage,
                        R.drawable.ic_artist_default);
            }
        }

        /**
         * Chooses a URL by type. A playlist uses its thumbnail when it has one, artists use the
         * largest image, videos use the first URL from getImageUrls with argument 1, and the rest
         * use argument 0. The plain image URL is the fallback. The default picture depends only on
         * whether the item is a video.
         */
        public void loadMediaImage(ResultViewHolder holder, MediaItem item) {
            int defaultImageResId;

            if (item.getMediaType() == MediaType.VIDEO) {
                defaultImageResId = R.drawable.background_home_tile_video_default_small_square;
            } else {
                defaultImageResId = R.drawable.background_home_tile_album_default;
            }

            try {
                String imageUrl = "";

                if (item.getMediaType() == MediaType.PLAYLIST && !TextUtils.isEmpty(item.getThumbnailUrl())) {
                    imageUrl = item.getThumbnailUrl();
                    ImageLoader.getInstance(getActivity()).loadImage(
                            null, imageUrl, holder.artworkImage,
                            defaultImageResId);
                } else {


                    if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
                        imageUrl = ImageUrlHelper.getLargeImageUrl(item.getImages());

                    } else if (item.getMediaType() == MediaType.VIDEO) {

                        String[] urls = ImageUrlHelper.getImageUrls(item.getImages(), 1, DataManager.getScreenClass());


                        if (urls != null && urls.length > 0) {
                            imageUrl = urls[0];
                        }
                    } else {

                        String[] urls = ImageUrlHelper.getImageUrls(item.getImages(), 0, DataManager.getScreenClass());


                        if (urls != null && urls.length > 0) {
                            imageUrl = urls[0];
                        }

                    }

                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = item.getImageUrl();
                    }

                    if (imageUrl != null && imageUrl.length() > 0) {

                        // Videos go through the loader's three-argument form; all other types use
                        // the four-argument form with a null first argument.
                        if (item.getMediaType() == MediaType.VIDEO) {

                            ImageLoader.getInstance(getActivity()).loadImage(imageUrl,
                                    holder.artworkImage, defaultImageResId);
                        } else {
                            ImageLoader.getInstance(getActivity()).loadImage(
                                    null, imageUrl, holder.artworkImage,
                                    defaultImageResId);
                        }
                    } else {
                        // With no URL at all, the loader is called with null so the row shows the
                        // default picture, not an image left from its last use.
                        ImageLoader.getInstance(getActivity()).loadImage(
                                null, null, holder.artworkImage,
                                defaultImageResId);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                ImageLoader.getInstance(getActivity()).loadImage(
                        null, null, holder.artworkImage,
                        defaultImageResId);
            } catch (Error e) {
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     final int position) {
            try {
                // Only result rows are bound. Any exception while binding is logged, so one bad
                // item does not stop the rest of the list from drawing.
                if (holder instanceof ResultViewHolder) {
                    bindResultRow(position, (ResultViewHolder) holder);
                    int count = getItemCount();
                    // binding the last row triggers loading of the next page
                    if (count > 0 && position == count - 1) {
                        loadMoreIfNeeded();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }

        /**
         * The only place the count changes. notifyDataSetChanged redraws every row, so an appended
         * page also rebinds the rows already shown.
         */
        public void updateItemCount() {
            itemCount = AppUtils.isListEmpty(mediaItems) ? 0 : mediaItems.size();
            notifyDataSetChanged();
        }

        /**
         * One handler serves all row views, told apart by view ID. Each click first records the
         * "search_used" feature once. Every branch ends with updatePadding unless it returns
         * early.
         */
        @Override
        public void onClick(View v) {
            Set<String> searchPlayKeyData = AppUtils.getUsedFeatures();

            if (!searchPlayKeyData.contains("search_used")) {
                searchPlayKeyData.add("search_used");
                AppUtils.saveUsedFeatures(searchPlayKeyData);
            }

            int i = v.getId();

            // Items titled exactly "no" are ignored. Artists are re-tagged as ARTIST_OLD with this
            // screen's source and opened as similar artists, and tracks play from their position.
            // Any other type opens its media list, but a video opens only while the player service
            // is playing. Nothing happens without an action listener.
            if (i == R.id.linearlayout_search_result_line) {
                MediaItem mediaItem = (MediaItem) v.getTag(R.id.view_tag_object);
                if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals("no"))
                    return;
                if (actionListener != null) {
                    if (mediaItem.getMediaType() == MediaType.ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                        mediaItem.setMediaType(MediaType.ARTIST_OLD);
                        mediaItem.screensource = sourceSection;
                        actionListener.openSimilarArtist(mediaItem);
                    } else if (mediaItem.getMediaType() == MediaType.TRACK) {

                        int position = (int) v.getTag(R.id.view_tag_position);

                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                AnalyticsKeys.AnalyticsAction2.Song.toString(), 0);
                        // Passes the whole held list; playFromPosition cuts it down to a window of
                        // at most 40 items.
                        playFromPosition(position, mediaItems);

                    } else if (PlayerService.instance != null && PlayerService.instance.isPlaying()) {
                        actionListener.openMediaList(mediaItem, false, (ArrayList<MediaItem>) mediaItems);

                    } else {
                        if (mediaItem.getMediaType() != MediaType.VIDEO) {
                            actionListener.openMediaList(mediaItem, false, (ArrayList<MediaItem>) mediaItems);
                        }
                    }
                }
            } else if (i == R.id.search_result_line_button_play) {
                // The play button sits two levels below the row that carries the item tag, so the
                // item is read from the grandparent.
                View parent = (View) ((View) v.getParent()).getParent();
                MediaItem mediaItem = (MediaItem) parent.getTag(R.id.view_tag_object);
                onPlayButtonClick(mediaItem);
            } else if (i == R.id.player_queue_line_button_more) {
                // The more button is also two levels below the tagged row, which holds both the
                // item and its position.
                View viewLay = (View) ((View) v.getParent()).getParent();
                MediaItem item = (MediaItem) viewLay.getTag(R.id.view_tag_object);

                // Live stations get no options menu.
                if (AppUtils.isLiveStation(item)) return;

                int position = (int) viewLay.getTag(R.id.view_tag_position);

                // CACHED, CACHING and QUEUED each get their own icon. Any other state, including
                // null for artists, gets the plain saving icon. The label is always the
                // save-offline string.
                CacheStatus.CacheState cacheState = getCacheState(item);
                saveOfflineLabel = appContext.getResources().getString(
                        R.string.media_details_custom_dialog_long_click_general_save_offline);

                if (cacheState == CacheStatus.CacheState.CACHED) {
                    saveIconRes = R.drawable.icon_media_details_saved;
                    Logger.logInfo("text_save_offline", saveOfflineLabel);
                } else if (cacheState == CacheStatus.CacheState.CACHING) {
                    saveIconRes = R.drawable.icon_media_details_saving_started;
                    Logger.logInfo("text_save_offline caching or queu", saveOfflineLabel);
                } else if (cacheState == CacheStatus.CacheState.QUEUED) {
                    saveIconRes = R.drawable.icon_media_details_saving_queue;
                    Logger.logInfo("text_save_offline caching or queu", saveOfflineLabel);
                } else {
                    saveIconRes = R.drawable.icon_media_details_saving;
                    saveOfflineLabel = appContext.getResources().getString(
                            R.string.media_details_custom_dialog_long_click_general_save_offline);

                }
                // The fourth argument is true only for videos; everything else is the same for
                // both calls.
                if (item.getMediaType() == MediaType.VIDEO) {
                    menuDialog = new MediaOptionsPopup3(getActivity(), saveOfflineLabel, saveIconRes, true, position, this,
                            item.getMediaType(), true, cacheState, item);
                } else {
                    menuDialog = new MediaOptionsPopup3(getActivity(), saveOfflineLabel, saveIconRes, false, position, this,
                            item.getMediaType(), true, cacheState, item);
                }

                menuDialog.showAsDialog(v);
                // The more button stays disabled while its popup is open and is re-enabled by the
                // dismiss listener, so repeated taps cannot open a second popup.
                v.setEnabled(false);
                menuDialog.setDismissListener(new MediaOptionsPopup3.OnMediaOptionsDismissListener() {
                    @Override
                    public void onDismissed() {
                        v.setEnabled(true);
                    }
                });

                // Hides the soft keyboard. With no focused view, getCurrentFocus returns null, and
                // the resulting exception is only logged.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                try {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else if (i == R.id.media_details_progress_cache_state) {
                // Offline, only the offline message is shown. Otherwise the item stored as the
                // bar's plain tag goes to cacheMediaItem.
                if (!AppUtils.isOnline()) {
                    AppUtils.showOfflineMessage(getActivity());
                    return;
                }
                try {
                    MediaItem item = (MediaItem) v.getTag();
                    cacheMediaItem(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updatePadding();
        }

        /**
         * Asks the cache manager for the state of a track, album, playlist or video, passing its
         * ID as text. Any other type, such as an artist, gets null.
         */
        CacheStatus.CacheState getCacheState(MediaItem item) {
            CacheStatus.CacheState cacheState = null;
            if (item.getMediaType() == MediaType.TRACK) {
                cacheState = AudioCacheManager.getTrackCacheState(getActivity().getApplicationContext(), "" + item.getId());
            } else if (item.getMediaType() == MediaType.ALBUM) {
                cacheState = AudioCacheManager.getAlbumCacheState(getActivity().getApplicationContext(), "" + item.getId());
            } else if (item.getMediaType() == MediaType.PLAYLIST) {
                cacheState = AudioCacheManager.getPlaylistCacheState(getActivity().getApplicationContext(), "" + item.getId());
            } else if (item.getMediaType() == MediaType.VIDEO) {
                cacheState = AudioCacheManager.getVideoCacheState(getActivity().getApplicationContext(), "" + item.getId());
            }
            return cacheState;
        }


        /**
         * Positions past the end are ignored. Tracks are queued as a list that starts playing at
         * the tapped entry. Any other type fetches its album's details and plays that album from
         * the tapped item's ID.
         */
        private void playFromPosition(int position, List<MediaItem> mediaItemsList) {
            if (mediaItemsList == null || (mediaItemsList.size() - 1) < position) {
                return;
            }

            int offsync = position;
            List<MediaItem> items = mediaItemsList;
            List<MediaItem> queueItems = null;

            // long lists are cut to a 40-item window around the tapped position
            try {
                if (mediaItemsList.size() > 40) {
                    queueItems = new ArrayList<>();
                    // Example with 100 items: position 10 takes items 10 to 49, and the tapped
                    // item becomes index 0 of the window.
                    if ((position + 40) < mediaItemsList.size()) {
                        queueItems.addAll(mediaItemsList.subList(position, position + 40));
                        offsync = 0;
                        items = queueItems;
                    } else {
                        // Near the end the window is pulled back to the last 40. Position 80
                        // leaves 20 items, so the window starts at 80 - (40 - 20) = 60, spans 60
                        // to 99, and the tapped item is index 20. Position 60 also lands here and
                        // starts at 60 with index 0.
                        int sizeofLeftItem = mediaItemsList.size() - position;
                        int fromIndex = (position - (40 - sizeofLeftItem));
                        queueItems.addAll(mediaItemsList.subList(fromIndex, fromIndex + 40));
                        items = queueItems;
                        offsync = position - fromIndex;
                    }
                }
            } catch (Exception e) {
                if (queueItems != null) {
                    items = queueItems;
                }
                e.printStackTrace();
            }

            final MediaItem item = items.get(offsync);
            if (item.getMediaType() == MediaType.TRACK) {
                if (items == null || items.size() == 0) {
                    return;
                }

                // Each item becomes a Track tagged with this screen's source section and the
                // screen name "artist_songs". The list then goes to playNow with the tapped index.
                List<Track> tracks = new ArrayList<Track>();
                for (int i = 0; i < items.size(); i++) {
                    MediaItem mItem = items.get(i);
                    Track tmpTrack = new Track(mItem.getId(), mItem.getTitle(), mItem.getAlbumName(), mItem.getArtistName(), mItem.getImageUrl(), mItem.getBigImageUrl(), mItem.getImages(), mItem.getAlbumId(), sourceSection);
                    tmpTrack.setSourceSection(sourceSection);
                    tmpTrack.setScreenName("artist_songs");
                    tracks.add(tmpTrack);
                }
                ((MainActivity) getActivity()).playerBar.playNow(tracks, null,
                        sourceSection, offsync);
            } else {
                // Non-track items are looked up as an album by their album ID. The details answer
                // decides what plays.
                MediaType type = MediaType.ALBUM;
                MediaItem mediaItem = new MediaItem(item.getAlbumId(), "", "", "",
                        "", "", type.toString(), 0,
                        0L, sourceSection);
                mediaItem.setMediaContentType(MediaContentType.MUSIC);
                dataManager.getMediaDetails(mediaItem, null,
                        new ResponseListener() {

                            // Returns the position of the track with a matching ID, or 0 when none
                            // matches, so playback falls back to the first track. IDs [7, 9, 4]
                            // searched for 9 give 1.
                            private int indexOfTrackId(List<Track> tracks,
                                                       long trackId) {
                                for (int i = 0; i < tracks.size(); i++) {
                                    if (trackId == tracks.get(i).getId()) {
                                        return i;
                                    }
                                }
                                return 0;
                            }

                            @Override
                            public void onFailure(int pDataRequestId,
                                                  ApiClient.ErrorType errorType, String pMessage) {

                                // When the album cannot be fetched, only the tapped item is
                                // played, as a one-track list starting at 0.
                                List<Track> tracks = new ArrayList<Track>();
                                Track tmpTrack = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
                                tracks.add(tmpTrack);
                                ((MainActivity) getActivity()).playerBar.playNow(tracks, null,
                                        sourceSection, 0);
                            }

                            @Override
                            public void onSuccess(int pDataRequestId,
                                                  Map<String, Object> responseObjectsMap) {
                                // Album or playlist details yield a track list. Playlist tracks
                                // get the playlist item and this screen's artist name; album
                                // tracks also get the album title. Playback then starts at the
                                // tapped track. An answer with no item plays the tapped item
                                // alone. Other types, or missing details, play nothing.
                                MediaItem mediaItem = (MediaItem) responseObjectsMap
                                        .get("response_key_media_item");
                                String sourceValue = sourceSection;

                                if (mediaItem != null) {
                                    if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                        try {
                                            MediaSetDetails mediaSetDetails = (MediaSetDetails) responseObjectsMap
                                                    .get("response_key_media_details");

                                            if (mediaSetDetails != null) {
                                                List<Track> tracks = mediaSetDetails.getTracks(sourceValue);
                                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                                    mediaItem.setTrackCount(mediaSetDetails.getTrackCount());
                                                    for (Track track : tracks) {
                                                        track.setMediaItem(mediaItem);
                                                        track.setArtistName(artistName);
                                                    }
                                                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                                    for (Track track : tracks) {
                                                        track.setAlbumName(mediaSetDetails.getTitle());
                                                        track.setArtistName(artistName);
                                                        track.setMediaItem(mediaItem);
                                                    }

                                                }


                                                ((MainActivity) getActivity()).playerBar.playNow(tracks, null,
                                                        sourceValue, indexOfTrackId(tracks, item.getId()));
                                            }
                                        } catch (Exception ex) {
                                            Logger.logException(ex);
                                        }

                                    }

                                } else {
                                    List<Track> tracks = new ArrayList<Track>();
                                    Track tmpTrack = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
                                    tracks.add(tmpTrack);
                                    ((MainActivity) getActivity()).playerBar.playNow(tracks, null,
                                            sourceSection, 0);
                                }
                            }

                            @Override
                            public void onStart(int pDataRequestId) {
                                try {
                                    // Shown when the album request starts, so the tap has visible
                                    // feedback before playback begins.
                                    AppUtils.makeToast(getActivity(),
                                            getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });
            }
        }

        /**
         * Maps the chosen title back to an action by comparing it with the localized menu strings,
         * so the popup's text and these strings must match exactly. The index picks the item from
         * mediaItems, and an index out of range is caught and logged. The analytics action follows
         * the item's type and defaults to the songs value.
         */
        @Override
        public void onOptionPicked(int menuType, int dataItemIndex, boolean zero, String actionTitle) {
            if (getActivity() == null) {
                return;
            }
            String listen = getActivity()
                    .getString(R.string.caching_text_play);
            String add_queue = getActivity()
                    .getString(
                            R.string.media_details_custom_dialog_long_click_add_to_queue);
            String view_details = getActivity()
                    .getString(
                            R.string.media_details_custom_dialog_long_click_view_details);
            String download = getActivity().getString(R.string.general_download);
            String downloadmp4 = getActivity().getString(R.string.general_download_mp4);
            String saveOffline = getActivity()
                    .getString(
                            R.string.media_details_custom_dialog_long_click_general_save_offline);

            String musicDetail_3dot_playnext = getActivity()
                    .getString(R.string.music_detial_3dot_for_playnext);
            String musicDetail_3dot_viewAlbum = getActivity()
                    .getString(R.string.music_detial_3dot_for_viewalbum);
            String addtoplaylist = getActivity().getString(R.string.more_menu_add_to_playlist);


            // With no items loaded, no index can be valid, so the choice is dropped.
            if (mediaItems == null || mediaItems.size() <= 0) {
                return;
            }

            try {
                MediaItem mediaItem = mediaItems.get(dataItemIndex);

                String screennavigation = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    screennavigation = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuAlbum.toString();
                } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                    screennavigation = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuSongs.toString();
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    screennavigation = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuPlaylists.toString();
                } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                    screennavigation = AnalyticsKeys.AnalyticsAction.SearchRecent3DotMenuVideo.toString();
                }

                if (mediaItem != null) {
                    // Add to playlist only logs the analytics event here.
                    if (actionTitle.equals(addtoplaylist)) {
                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), screennavigation,
                                AnalyticsKeys.AnalyticsAction2.AddtoPlaylist.toString(), 0);

                    } else if (actionTitle.equals(listen)) {
                        onPlayButtonClick(mediaItem);

                    } else if (actionTitle.equals(downloadmp4) || actionTitle.equals(download)) {


                        // Starts the download screen with the item as an extra. It then logs a
                        // download event with the song title and the search-result source.
                        Intent intent = new Intent(getActivity(), DownloadConnectingActivity.class);
                        intent.putExtra("extra_media_item", mediaItem);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                                mediaItem.getTitle());
                        map.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
                                AnalyticsKeys.AnalyticsKey2.SearchResult.toString());
                        AnalyticsTracker.logEventData(
                                AnalyticsKeys.AnalyticsEvent.Download.toString(), map);


                    } else if (actionTitle.equals(add_queue)) {

                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), screennavigation,
                                AnalyticsKeys.AnalyticsAction2.Addtoqueue.toString(), 0);

                        if (actionListener != null) {
                            actionListener.addToQueue(mediaItem);
                        }

                    } else if (actionTitle.equals(view_details)) {


                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), screennavigation,
                                AnalyticsKeys.AnalyticsAction2.ViewDetails.toString(), 0);

                        if (actionListener != null) {
                            actionListener.openMediaList(mediaItem, false, (ArrayList<MediaItem>) mediaItems);
                        }

                    } else if (actionTitle.equals(saveOffline)) {
                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), screennavigation,
                                AnalyticsKeys.AnalyticsAction2.Download.toString(), 0);

                        if (actionListener != null) {
                            actionListener.onOfflineSaveRequested(mediaItem);
                        }
                    } else if (actionTitle.equals(musicDetail_3dot_playnext)) {

                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), screennavigation,
                                AnalyticsKeys.AnalyticsAction2.PlayNext.toString(), 0);

                        // Play next applies only to tracks. A one-track list is handed to the
                        // player, tagged with this screen's source section.
                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                            Track tmpTrack = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
                            List<Track> tracks = new ArrayList<>();
                            tracks.add(tmpTrack);
                            ((MainActivity) getActivity()).playerBar.playNext(tracks, sourceSection);
                        }

                    } else if (actionTitle.equals(musicDetail_3dot_viewAlbum)) {
                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), screennavigation,
                                AnalyticsKeys.AnalyticsAction2.ViewAlbum.toString(), 0);

                        if (actionListener != null) {
                            actionListener.openMediaOrVideo(mediaItem, false);
                        }

                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * Non-video items go to playArtistSongs on the listener. Videos do nothing, and so does
         * everything when no listener is set.
         */
        private void onPlayButtonClick(MediaItem mediaItem) {
            if (actionListener != null) {

                if (mediaItem.getMediaType() != MediaType.VIDEO) {
                    actionListener.playArtistSongs(mediaItem);
                }

                if (mediaItem.getMediaType() == MediaType.VIDEO) {
                }

            }
        }

        @Override
        public void onOptionSelected(String onPause) {

        }

        /**
         * Looks up each row's views once. Setting the holder as the root view's tag lets code
         * holding only the view get back to the holder.
         */
        public class ResultViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout resultLine;
            ImageButton playButton;
            ImageButton moreButton;
            TextView topText;
            ImageView typeImage;
            public CustomCacheStateProgressBar cacheStateBar;
            TextView englishTypeName;
            LanguageTextView typeAndName;

            LinearLayout rightButtons;
            LinearLayout contentLayout;
            ImageView artworkImage;
            ImageView adImage;
            RelativeLayout adContainer;

            public ResultViewHolder(View view) {
                super(view);
                resultLine = (RelativeLayout) view.findViewById(R.id.linearlayout_search_result_line);
                moreButton = (ImageButton) view.findViewById(R.id.player_queue_line_button_more);

                adContainer = (RelativeLayout) view.findViewById(R.id.rl_search_ad);
                playButton = (ImageButton) view.findViewById(R.id.search_result_line_button_play);
                topText = (TextView) view.findViewById(R.id.search_result_line_top_text);

                typeImage = (ImageView) view.findViewById(R.id.search_result_media_image_type);
                englishTypeName = (TextView) view.findViewById(R.id.search_result_text_media_type_and_name_english);
                typeAndName = (LanguageTextView) view.findViewById(R.id.search_result_text_media_type_and_name);
                adImage = (ImageView) view.findViewById(R.id.iv_media_search_result_advertisement);
                artworkImage = (ImageView) view.findViewById(R.id.search_result_media_image);
                contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
                rightButtons = (LinearLayout) view.findViewById(R.id.ll_right_buttons);
                cacheStateBar = (CustomCacheStateProgressBar) view.findViewById(R.id.media_details_progress_cache_state);
                view.setTag(this);
            }
        }

        /**
         * Rows are recycled, so every bind first resets listeners and visibility: the play button
         * and ad views are hidden, and the content, artwork and cache bar are shown. The item and
         * its position go on the row as tags that onClick reads back.
         */
        public void bindResultRow(final int position, final ResultViewHolder holder) {

            Logger.logWarning("MainSearchResult", "Search Adapter Start");
            holder.adImage.setTag(R.string.key_placement, null);

            holder.resultLine.setOnClickListener(this);
            holder.playButton.setOnClickListener(this);
            holder.playButton.setVisibility(View.GONE);
            holder.adImage.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.GONE);
            holder.rightButtons.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.artworkImage.setVisibility(View.VISIBLE);
            holder.cacheStateBar.setVisibility(View.VISIBLE);

            MediaItem mediaItem = mediaItems.get(position);

            boolean isLive = AppUtils.isLiveStation(mediaItem);

            // Live stations hide the more button and drop its listener, matching the check in
            // onClick.
            if (isLive) {
                holder.moreButton.setOnClickListener(null);
                holder.moreButton.setVisibility(View.GONE);
            } else {
                holder.moreButton.setOnClickListener(this);
                holder.moreButton.setVisibility(View.VISIBLE);
            }

            holder.resultLine.setTag(R.id.view_tag_object, mediaItem);

            try {
                holder.resultLine.setTag(R.id.view_tag_position, position);
            } catch (Exception e) {
                Logger.logException(e);
            }

            Logger.logMessage("Search Result :::::::::::::: " + argumentType + " :::::::: " + position + " :::::::: " + mediaItem.getTitle());

            holder.topText.setText(mediaItem.getTitle());

            // Sets the subtitle by type. Tracks show the artist, then the singers. Albums show
            // language and year, and playlists show the track count with a label. The live check
            // comes after the track, album and playlist checks, so it applies only to other types;
            // videos show the artist name.
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                try {

                    holder.typeImage.setImageResource(R.drawable.icon_main_settings_music);
                    // Artist "A" with singers B and C reads "A | B,C". With no artist name it
                    // reads " | B,C".
                    String mediaDetails = "";
                    if (!TextUtils.isEmpty(mediaItem.getArtistName())) {
                        mediaDetails = mediaItem.getArtistName();
                    }

                    if (mediaItem.getSingers() != null && mediaItem.getSingers().size() > 0) {
                        mediaDetails += " | " + joinSingerNames(mediaItem.getSingers());
                    }
                    holder.typeAndName.setText(mediaDetails);
                    holder.englishTypeName.setText(mediaDetails);
                    holder.cacheStateBar.setVisibility(View.VISIBLE);
                    holder.cacheStateBar.setOnClickListener(this);
                    loadMediaImage(holder,
                            mediaItem);

                    try {
                        // Shows the track's download state on the cache bar in progress-only form,
                        // using the plain tag that the cache-bar click reads back.
                        CacheStatus.CacheState cacheState1 = DownloadStateManager.getDownloadState(""
                                + mediaItem.getId());
                        if (mediaItem != null) {
                            holder.cacheStateBar.setTag(mediaItem);
                            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                holder.cacheStateBar.setData(mediaItem.getId(),
                                        mediaItem.getId(), 0L, false, MediaType.TRACK);
                            } else {
                                holder.cacheStateBar.setData(mediaItem.getId(), 0L,
                                        mediaItem.getId(), false, MediaType.TRACK);
                            }

                        }
                        holder.cacheStateBar.setNotCachedStateVisibility(true);
                        holder.cacheStateBar.setisDefualtImageGray(true);
                        holder.cacheStateBar.showProgressOnly(true);

                        holder.cacheStateBar.setCacheState(cacheState1);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                try {
                    // Language L and year Y read "L | Y"; with no language the text is " | Y".
                    String albumDetails = "";
                    if (!TextUtils.isEmpty(mediaItem.getLanguage())) {
                        albumDetails = mediaItem.getLanguage();
                    }

                    if (!TextUtils.isEmpty(mediaItem.getReleaseYear())) {
                        albumDetails += " | " + mediaItem.getReleaseYear();
                    }

                    holder.typeImage
                            .setImageResource(R.drawable.icon_main_search_album);
                    holder.typeAndName.setText(albumDetails);
                    holder.englishTypeName.setText(albumDetails);

                    loadMediaImage(holder,
                            mediaItem);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                try {
                    holder.typeImage.setImageResource(R.drawable.icon_home_music_tile_playlist);
                    // A playlist with 12 tracks reads "12" followed by a space and
                    // albumPlaylistLabel.
                    holder.typeAndName.setText(String.valueOf(mediaItem.getTrackCount() + " " + albumPlaylistLabel));
                    holder.englishTypeName.setText(String.valueOf(mediaItem.getTrackCount() + " " + albumPlaylistLabel));
                    loadMediaImage(holder,
                            mediaItem);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else if (isLive) {
                try {
                    holder.typeImage.setImageResource(R.drawable.icon_main_settings_live_radio);
                    holder.typeAndName.setText(artistTypeLabel);
                    holder.englishTypeName.setText(artistTypeLabel);
                    loadArtistImage(holder,
                            mediaItem);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                try {
                    holder.typeImage.setImageResource(R.drawable.icon_main_settings_videos);
                    holder.typeAndName.setText(String.valueOf(mediaItem.getArtistName()));
                    holder.englishTypeName.setText(String.valueOf(mediaItem.getArtistName()));

                    loadMediaImage(holder,
                            mediaItem);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            // Exactly one of the two subtitle views is shown, picked by the English language
            // preference; both were given the same text above.
            if (dataManager.getAppPreferences().isEnglishSelected()) {
                holder.englishTypeName.setVisibility(View.VISIBLE);
                holder.typeAndName.setVisibility(View.GONE);
            } else {
                holder.englishTypeName.setVisibility(View.GONE);
                holder.typeAndName.setVisibility(View.VISIBLE);
            }
            Logger.logWarning("MainSearchResult", "Search Adapter End");
        }

    }

    /**
     * Three actions are registered, but only the track-cached action redraws the list; the other
     * two are only logged. The redraw leaves the count unchanged, since caching alters a row's
     * state, not the list.
     */
    class CacheStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
