/*
 * Shows search results in four swipeable tabs: Playlist, Song, Album and Videos at positions 0 to
 * 3. It also drives the action-bar search box and its auto-suggest drop-down. loadSearchArguments
 * reads the query and type from the fragment arguments, picks the starting tab, schedules the
 * pager setup and sends one main search; when that search's first result is a playlist, it is kept
 * in mediaItems. Each tab is a SearchResultListFragment that runs its own paged search of 30 rows
 * per request and reads shared state through the static instance and the static searchQuery.
 * Submitting text or tapping a suggestion posts searchRunnable, which makes each created tab
 * search again and may switch tabs by keyword type.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits.AdSlot;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchSuggestion;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.keywordlist;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.ActivityMainSearchResult;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.PagerSlidingTabStrip;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKeys.FlurrySection;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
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
 * Hosts the tab strip and pager, owns the search view built in onCreateOptionsMenu, and receives
 * auto-suggest answers through its own ResponseListener methods. Main-search answers go to
 * searchCallback instead. The static instance field lets the nested tab fragments and their
 * adapters reach this host's labels, item listener, pager adapter, current tab index and
 * first-result list.
 */
public class MainSearchResultsFragment extends BaseFragment implements ResponseListener, PagerSlidingTabStrip.TabClickListener {

    /**
     * Type id from the fragment arguments. getItem puts it into each new tab's arguments, and the
     * tab sends it with the searches started by resetResults.
     */
    private String typeId;
    /**
     * Set to the most recently created host in onCreate. The nested tab fragments read mediaItems,
     * itemListener, pagerAdapter, currentTabIndex and the row labels through it, so they expect a
     * host to exist whenever they bind rows or receive answers.
     */
    public static MainSearchResultsFragment instance;
    /**
     * When set, submitted or tapped queries are handed to it, and onResume re-runs its stored
     * query; when null, a hosting ActivityMainSearchResult receives the submitted query instead.
     */
    public SearchFragment searchController;
    LinearLayout contentLayout;
    View rootView;
    CustomAlertDialog alertDialog;
    SearchView searchView;
    SearchSuggestionsAdapter suggestionsAdapter;
    public Menu optionsMenu;
    /**
     * Static, so it is shared with every tab created by getItem and outlives a single fragment
     * object. It is set from the arguments in loadSearchArguments and onStart, and replaced by
     * each submitted or selected query.
     */
    private static String searchQuery;
    private PagerSlidingTabStrip tabStrip;
    private android.support.v4.view.ViewPager viewPager;
    private SearchPagerAdapter pagerAdapter;
    private String loadingMoreText;
    private String typeFilter;
    private SearchItemListener itemListener;
    private DataManager dataManager;
    private ImageLoader imageLoader;
    private String previousQuery = "";
    private String artistLabel;
    private String albumPlaylistLabel;
    /**
     * Filled by searchCallback: it holds the main search's first result only when that result is a
     * playlist, and is empty otherwise. A non-empty list lets the Song tab fall back to that
     * playlist's tracks after an empty first Song answer.
     */
    private List<MediaItem> mediaItems;
    /**
     * A reference to the application context.
     */
    private Context appContext;
    /**
     * A flag indicating if we are now in search mode
     */
    private boolean searchOpen = false;
    Boolean fromFullPlayer = Boolean.valueOf(false);
    /**
     * Read in onCreate, so setHomeUpEnabled changes the back arrow only when it is called before
     * the fragment is created.
     */
    boolean homeUpEnabled = true;
    /**
     * Type of the last tapped suggestion. searchRunnable maps it to a tab and clears it after
     * switching, so a later plain search keeps the tab the user is on.
     */
    private String keywordType;
    /**
     * Receives only the main search sent from loadSearchArguments; the tabs' own searches report
     * to SearchResultListFragment.
     */
    private ResponseListener searchCallback = new ResponseListener() {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            Logger.logMessage("-----------------Search result---------------" + requestId);
            // Answers with any other request id skip the parsing and go straight to the delayed
            // pager setup below.
            if (requestId == 200023){
                try {
                    // An answer carrying a toast key is shown as the no-results dialog, and the
                    // method returns before the pager is touched.
                    if(response.containsKey("response_key_toast")){
                        showNoResultsAlert("" + response.get("response_key_toast"), true);
                        return;
                    }
                    SearchResponse searchResponse = (SearchResponse) response.get("response_key_search");
                    String query = (String) response.get("response_key_query");
                    String mTypeFilter = (String) response.get("response_key_type");
                    String mTypeId = (String) response.get("response_key_type_id");

                    // The query, type and type id travel beside the response in the map; copying
                    // them onto the response keeps it complete for later use.
                    searchResponse.setQuery(query);
                    searchResponse.setType(mTypeFilter);
                    searchResponse.setTypeId(mTypeId);
                    List<MediaItem> mMediaItems = searchResponse.getResults();
                    Logger.logMessage("-----------------mMediaItems**---------------" + mMediaItems);
                    // No results ends here with the dialog, whose Ok button leaves the screen; the
                    // pager is not set up by this answer.
                    if (mMediaItems == null || AppUtils.isListEmpty(mMediaItems)) {
                        showNoResultsAlert(query, false);
                        return;
                    }
                    // Only the first result's media type matters. A first result of type PLAYLIST
                    // gives mediaPos 0, so that playlist becomes the single entry of mediaItems.
                    // TRACK, ALBUM, VIDEO or any other type leave the new list empty.
                    MediaType mediaType = mMediaItems.get(0).getMediaType();
                    Logger.logInfo("media_type", mediaType.toString());
                    int mediaPos = 1;
                    if (mediaType == MediaType.PLAYLIST) {
                        mediaPos = 0;
                    } else if (mediaType == MediaType.TRACK) {
                        mediaPos = 1;
                    } else if (mediaType == MediaType.VIDEO) {
                        mediaPos = 3;
                    } else if (mediaType == MediaType.ALBUM) {
                        mediaPos = 2;
                    }
                    // A new list replaces the old one on every main-search answer, so a playlist
                    // from an earlier query does not carry over to the next one.
                    mediaItems = new ArrayList<MediaItem>();
                    if (mediaPos == 0) {
                        mediaItems.add(mMediaItems.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
            // If the pager already exists because the delayed setup posted by loadSearchArguments
            // ran first, setupViewPager takes its refresh branch. Each cached tab then searches
            // again, now with mediaItems known. Otherwise it builds the pager here. Exceptions,
            // such as rootView being null after onDestroy, are only printed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
                        setupViewPager(currentTabIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        }

        @Override
        public void onFailure(int requestId, ErrorType errorType, String errorMessage) {
            // A failed main search shows the no-results dialog and hides the loading indicator 50
            // ms later, without building the pager.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showNoResultsAlert(searchQuery, false);
                        rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        }
    };
    /**
     * Index of the tab to show or the tab on screen: 0 Playlist, 1 Song, 2 Album, 3 Videos. It
     * starts at Song and is changed by the argument type, a suggestion's keyword type and page
     * changes.
     */
    private int currentTabIndex = 1;
    /**
     * Created with the fragment object, so its posts run on the looper of the thread that built
     * the fragment. Each delayed step in this class, at 50 or 100 ms, goes through it.
     */
    Handler handler = new Handler();
    /**
     * Posted by submitSearch and onKeywordSelected after they store the new query in searchQuery.
     * Both callers remove any pending copy before posting, so quick repeated submissions run it
     * once, for the latest query.
     */
    Runnable searchRunnable = new Runnable() {
        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {
                // The query is stored in the recent-search list before any tab answers.
                AudioCacheManager.addRecentSearch(getActivity(), searchQuery);
                // Only tabs the pager has already created are in the cache. Tabs built later get
                // the query from getItem's arguments instead. Each cached tab passes its own type
                // name together with the suggestion's keyword type.
                if (pagerAdapter != null) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        Fragment fragment = pagerAdapter.getCachedFragment(i);
                        if (fragment != null) {
                            ((SearchResultListFragment) fragment).fetchResults(searchQuery, (((SearchResultListFragment) fragment).typeName), keywordType);
                        }
                    }
                }
                // Keyword types map to tabs as "21" to Song (1), "1" to Album (2), "22" to Videos
                // (3) and "55555" to Playlist (0). Any other non-empty value keeps the current
                // index but still runs the delayed step below; an empty value skips it.
                if (!TextUtils.isEmpty(keywordType)) {
                    if (keywordType.equalsIgnoreCase("21")) {
                        currentTabIndex = 1;
                    } else if (keywordType.equalsIgnoreCase("1")) {
                        currentTabIndex = 2;
                    } else if (keywordType.equalsIgnoreCase("22")) {
                        currentTabIndex = 3;
                    } else if (keywordType.equalsIgnoreCase("55555")) {
                        currentTabIndex = 0;
                    }
                    // After 50 ms the indicator is hidden and the pager moves to the chosen tab.
                    // keywordType is then cleared so the next plain search does not switch tabs
                    // again.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
                                if (viewPager != null) {
                                    viewPager.setCurrentItem(currentTabIndex);
                                }
                                keywordType = "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 50);
                }
            } catch (Exception exception) {
                Logger.logException(exception);
            }
        }
    };
    /**
     * Finds the strip and pager in the inflated layout and styles the strip. It does not connect
     * them: setupViewPager does that once the adapter exists, and it needs both fields, so this
     * must run first.
     */
    private void setupTabs(View rootView) {
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabStrip.setTabListener(this);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen.xlarge_text_size));
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setTabSwitch(true);
        tabStrip.setUnderlineHeight(2);
        tabStrip.setIndicatorHeight(7);
    }

    /**
     * Each tab tap is logged with the tab's name.
     */
    @Override
    public void onTabSelected(String tabName) {
        AppboyTracker.logEvent(getActivity(), AppboyTracker.SearchTabClicked, tabName);
    }

    /**
     * Shows a non-cancelable dialog with the fixed no-results message. Nothing is shown when the
     * fragment is detached or has no activity. The dialog is kept in alertDialog so onDestroy can
     * cancel it.
     */
    @SuppressWarnings("deprecation")
    private void showNoResultsAlert(String onQuery, boolean isToast) {
        try {
            if (!isDetached()) {
                if (getActivity() != null) {
                    String message = getString(R.string.txt_no_search_result_alert_msg1);
                    alertDialog = new CustomAlertDialog(getActivity());
                    alertDialog.setMessage(message);
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Ok goes back from the screen; if the activity is gone, that call
                                // throws and the dialog is only cancelled.
                                getActivity().onBackPressed();
                            } catch (Exception e) {
                                dialog.cancel();
                            }
                        }
                    });
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Setup the view pager adapters, or if already setup refresh its content.
     */
    private void setupViewPager(final int selectTabIndex) {
        try {
            // A pager that already has an adapter is refreshed in place: each cached tab clears
            // its rows and searches again with the static query, then the pager jumps to the
            // requested tab.
            if (viewPager.getAdapter() != null) {
                pagerAdapter.refreshFragments();
                viewPager.setCurrentItem(selectTabIndex);
            } else {
                // The adapter uses the child fragment manager, so the tab fragments belong to this
                // fragment and their getParentFragment returns it; the tabs rely on that for the
                // scroll offset.
                pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                // With four tabs and a limit of 3, every page is within range of any current page,
                // so once built all four stay instantiated and getCachedFragment can find them.
                viewPager.setOffscreenPageLimit(3);
                tabStrip.setViewPager(viewPager);
                viewPager.setCurrentItem(selectTabIndex);
                // 100 ms later, the selected page is looked up in the cache. If it is not there
                // yet, the call on null throws and the catch drops the banner. setAdDisabled right
                // after the load makes later host calls to loadBannerAd on that tab do nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Tab index to banner name uses the same mapping as getItem's type
                            // names: 0 Playlist, 1 Song, 2 Album, 3 Videos. The default "Song"
                            // covers any other index.
                            String bannerStringText = "Song";
                            if (selectTabIndex == 1) {
                                bannerStringText = "Song";
                            } else if (selectTabIndex == 2) {
                                bannerStringText = "Album";
                            } else if (selectTabIndex == 0) {
                                bannerStringText = "Playlist";
                            } else if (selectTabIndex == 3) {
                                bannerStringText = "Videos";
                            }
                            SearchResultListFragment currentFragment = (SearchResultListFragment) pagerAdapter.getCachedFragment(selectTabIndex);
                            currentFragment.loadBannerAd(bannerStringText);
                            currentFragment.setAdDisabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
                tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    // A page change records the new index, scrolls the new tab to its first row
                    // and requests its banner. It then resets the header offset through
                    // HomeActivity.updateIndex, moves the content layout back to 0 and clears each
                    // tab's header translation. The new tab therefore starts with the headers
                    // fully shown, whatever the old tab had scrolled.
                    @Override
                    public void onPageSelected(int tabPosition) {
                        String bannerStringText = "Song";
                        if (tabPosition == 1) {
                            currentTabIndex = 1;
                            bannerStringText = "Song";
                        } else if (tabPosition == 2) {
                            currentTabIndex = 2;
                            bannerStringText = "Album";
                        }else if (tabPosition == 0) {
                            currentTabIndex = 0;
                            bannerStringText = "Playlist";
                        }else if (tabPosition == 3) {
                            currentTabIndex = 3;
                            bannerStringText = "Videos";
                        }
                        try {
                            SearchResultListFragment currentFragment = (SearchResultListFragment) pagerAdapter.getCachedFragment(tabPosition);
                            currentFragment.scrollToTop();
                            currentFragment.loadBannerAd(bannerStringText);
                            currentFragment.setAdDisabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HomeActivity.updateIndex(getActivity(), 0);
                        View view = getContentLayout();
                        if (view != null) {
                            view.setTranslationY(0);
                        }
                        // SparseArray.get(i) looks up by key, and the keys are tab positions. A
                        // tab not yet created returns null and fails the instanceof check.
                        SparseArray<Fragment> fragments = pagerAdapter.fragments;
                        for (int i = 0; i < fragments.size(); i++) {
                            Fragment fragment = fragments.get(i);
                            if (fragment instanceof SearchResultListFragment) {
                                ((SearchResultListFragment) fragment).resetTranslation();
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Builds one SearchResultListFragment per tab and keeps a position-keyed cache of the
     * fragments actually shown. The title array fixes the count at four. Every position-to-type
     * mapping in this class follows the order 0 Playlist, 1 Song, 2 Album, 3 Videos.
     */
    private class SearchPagerAdapter extends FragmentPagerAdapter {
        SparseArray<Fragment> fragments = new SparseArray<Fragment>();
        /**
         * Built at construction through the host's getString, so the adapter can be created only
         * while the host fragment is attached.
         */
        private final String[] tabTitles = { getString(R.string.search_results_layout_bottom_text_for_playlistnew), getString(R.string.search_results_layout_bottom_text_for_tracknew),
                getString(R.string.search_results_layout_bottom_text_for_albumnew), getString(R.string.search_results_layout_bottom_text_for_videonew) };

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for a position not yet instantiated. Callers that cast the result and call
         * on it depend on their try blocks for that case.
         */
        private Fragment getCachedFragment(int pos) {
            return fragments.get(pos, null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the manager already holds instead of
            // calling getItem, for instance after the view is rebuilt. Recording the result here
            // keeps the cache pointing at the fragment actually on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no fragment for the position. The arguments carry
            // the static query as it is at creation, the type name for the position and the host's
            // typeId. The tab reads them in its onCreateView.
            SearchResultListFragment fragment = new SearchResultListFragment();
            Bundle args = new Bundle();

            args.putString("fragment_argument_query", searchQuery);
            String typeName = "Song";
            if (position == 1) {
                typeName = "Song";
            } else if (position == 2) {
                typeName = "Album";
            }else if (position == 0) {
                typeName = "Playlist";
            }else if (position == 3) {
                typeName = "Videos";
            }
            args.putString("fragment_argument_type", typeName);
            args.putString("fragment_argument_type_id", typeId);

            fragment.setArguments(args);
            fragments.put(position, fragment);
            return fragment;
        }

        /**
         * Clears and re-searches each cached tab with the current static query. It reads the cache
         * through the host's pagerAdapter field, which is this adapter once setupViewPager has
         * assigned it.
         */
        public void refreshFragments() {
            SparseArray<Fragment> fragments = pagerAdapter.fragments;
            for (int i = 0; i < fragments.size(); i++) {
                String typeName = "Song";
                if (i == 1) {
                    typeName = "Song";
                } else if (i == 2) {
                    typeName = "Album";
                }else if (i == 0) {
                    typeName = "Playlist";
                }else if (i == 3) {
                    typeName = "Videos";
                }
                ((SearchResultListFragment) fragments.get(i)).resetResults(searchQuery, typeName);
            }
        }

        @Override
        public int getCount() {
            // Four, the length of the title array.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Runs once, from onCreateView, right after rootView is inflated, and needs appContext and
     * dataManager from onCreate. It shows the loading indicator, caches the artist and
     * album-playlist row labels, localizes the layout when a non-default language is set, wires
     * the tabs, schedules the pager setup and finally sends the main search.
     */
    private void loadSearchArguments() {
        Bundle arguments = getArguments();
        typeFilter = arguments.getString("fragment_argument_type");
        typeId = arguments.getString("fragment_argument_type_id");
        rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.VISIBLE);
        artistLabel = AppUtils.getLocalizedText(appContext, getResources().getString(R.string.search_result_line_type_and_name_artist));
        albumPlaylistLabel = AppUtils.getLocalizedText(appContext, getResources().getString(R.string.search_results_layout_bottom_text_album_playlist));
        try {
            if (AppPreferences.getInstance(appContext).getLanguageId() != 0) {
                AppUtils.applyLanguage(rootView, getActivity());
            }
            searchQuery = arguments.getString("fragment_argument_query");
            Logger.logInfo("query on onCreateView", searchQuery);

            setupTabs(rootView);
            // The argument type chooses the first tab by name, ignoring case; for example "album"
            // gives index 2. An empty or unknown type keeps index 1, the Song tab set by the
            // field.
            if (!TextUtils.isEmpty(typeFilter)) {
                if (typeFilter.equalsIgnoreCase("Song")) {
                    currentTabIndex = 1;
                } else if (typeFilter.equalsIgnoreCase("Album")) {
                    currentTabIndex = 2;
                } else if (typeFilter.equalsIgnoreCase("Videos")) {
                    currentTabIndex = 3;
                } else if (typeFilter.equalsIgnoreCase("Playlist")) {
                    currentTabIndex = 0;
                }
                // Both branches schedule the same step: after 50 ms, hide the indicator and build
                // the pager on the chosen tab. The main search below is sent before that post
                // runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
                            setupViewPager(currentTabIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            rootView.findViewById(R.id.main_search_results_loading_indicator).setVisibility(View.GONE);
                            setupViewPager(currentTabIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
            // The main search asks for 30 results starting at 1. Its first result decides the Song
            // tab fallback (see searchCallback). The request takes the query URL-encoded, as the
            // tabs send it.
            dataManager.search(URLEncoder.encode(searchQuery, "utf-8"), "", String.valueOf(1), String.valueOf(30), searchCallback, "0", false);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
	}

    private void cleanupAfterSearch() {
	}
	
	private void prepareSearchBar() {
	}

    private void collapseSearchPanel() {
    }

    /**
     * Marks search mode off, collapses the search item, hides and disables it, and returns the
     * search view to its icon state. Until onCreateOptionsMenu has created the search view, only
     * the flag changes.
     */
    private void collapseSearchView() {
        searchOpen = false;
        try {
            if (searchView != null) {
                MenuItem mi = optionsMenu.findItem(R.id.search);
                mi.collapseActionView();
                mi.setVisible(false);
                mi.setEnabled(false);
                searchView.setIconifiedByDefault(true);
                searchView.setIconified(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Scales by the display density and truncates; with density 2.0, 12 dp gives 24 px. Needs an
     * attached activity.
     */
    public int dpToPx(int dp) {
        return (int) (getActivity().getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Binds the cursor built in populateSuggestions. Column 0 is -1 for a category header row and
     * the keyword's index within its category otherwise. Column 1 is the shown text, column 2 the
     * keyword type and column 3 the image URL.
     */
    @SuppressWarnings("deprecation")
    public class SearchSuggestionsAdapter extends CursorAdapter {
        private LayoutInflater inflater;

        /**
         * Header and keyword rows use the same layout; bindView restyles the row for its kind.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            Logger.logMessage("search :::::::::::: newView :::::::::: " + cursor.getPosition());
            return inflater.inflate(R.layout.list_item_search_auto_suggest_title, parent, false);
        }

        /**
         * Rows can be rebound from a recycled view of the other kind, so each branch sets margins,
         * padding, colors, tag, listener and image visibility explicitly rather than relying on
         * the layout's defaults.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Logger.logMessage("search :::::::::::: bindView :::::::::: " + cursor.getPosition());
            TextView firstLine = (TextView) view.findViewById(R.id.search_auto_suggest_name);
            ImageView image = (ImageView) view.findViewById(R.id.search_auto_suggest_image);
            // A header row is not clickable: its tag and click listener are cleared and the image
            // is hidden. Its padding uses dpToPx for the left edge.
            int group = cursor.getInt(0);
            if (group == -1) {
                // category header row
                firstLine.setText(cursor.getString(1));
                view.setTag(R.id.view_tag_object, null);
                view.setOnClickListener(null);
                firstLine.setTextColor(getResources().getColor(R.color.black));
                firstLine.setBackgroundColor(getResources().getColor(R.color.search_suggestion_title));
                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) firstLine.getLayoutParams();
                textParams.setMargins(5, 5, 0, 5);
                firstLine.setPadding(MainSearchResultsFragment.this.dpToPx(12), 10, 5, 10);
                firstLine.setLayoutParams(textParams);
                image.setVisibility(View.GONE);
            } else {
                // Keyword rows reset the margins and padding a header may have left on a recycled
                // view.
                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) firstLine.getLayoutParams();
                textParams.setMargins(5, 10, 0, 5);
                firstLine.setPadding(8, 10, 5, 10);
                firstLine.setLayoutParams(textParams);

                String autoSuggest = cursor.getString(1);
                firstLine.setText(autoSuggest);
                String type = cursor.getString(2);
                // The keyword, type and image URL are packed into a keywordlist tag. The click
                // listener reads it back from the view, so a recycled row acts on the keyword it
                // was last bound to.
                keywordlist name = new keywordlist(autoSuggest, type, cursor.getString(3));
                view.setTag(R.id.view_tag_object, name);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        keywordlist keyword = (keywordlist) view.getTag(R.id.view_tag_object);
                        onKeywordSelected(keyword);
                    }
                });
                firstLine.setTextColor(getResources().getColor(R.color.black));
                firstLine.setBackgroundColor(getResources().getColor(R.color.search_suggestion_word));
                int defaultImage = R.drawable.background_home_tile_album_default;

                // Type "22" rows use the small video placeholder; other types use the album one.
                // Without an image URL the placeholder is set directly instead of loading an
                // image.
                if (name.getType().equals("22")) {
                    defaultImage = R.drawable.background_home_tile_video_default_small;
                }
                if (TextUtils.isEmpty(name.getImageUrl())) {
                    image.setImageResource(defaultImage);
                } else {
                    ImageLoader.getInstance(getActivity()).loadImage(null, name.getImageUrl(), image, defaultImage);
                }
                image.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Passes false so the cursor is not auto-requeried. The inflater comes from the
         * application context; if getActivity is null, the failure is only logged and inflater
         * stays null for newView.
         */
        public SearchSuggestionsAdapter(Context context, Cursor cursor, List<String> list) {
            super(context, cursor, false);
            try {
                inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                Logger.logInfo(getClass().getName() + ":" + "1002", e.toString() + "");
            }

        }
    }

    /**
     * Runs when a suggestion row is tapped. It stores the keyword's type for tab selection, clears
     * the suggestions, collapses the search view and passes the query to searchController or the
     * hosting activity. It then hides the keyboard and reposts searchRunnable so the tabs search
     * for the keyword.
     */
    public void onKeywordSelected(keywordlist keyword) {
        this.keywordType = keyword.getType();
        String query = null;
        if (suggestionsAdapter != null) {
            suggestionsAdapter.changeCursor(null);
        }
        query = keyword.getKeyword();
        searchQuery = query;
        collapseSearchView();
        if (searchController != null) {
            searchController.query = query;
            searchController.search(query);
        } else if (getActivity() instanceof ActivityMainSearchResult) {
            ((ActivityMainSearchResult) getActivity()).onSearchSubmitted(query);
        } else if (getActivity() instanceof ActivityMainSearchResult) {
            ((ActivityMainSearchResult) getActivity()).onSearchSubmitted(query);
        }
        // The keyboard is hidden only when a view has focus; any failure, such as a missing
        // activity, is swallowed.
        try {
            if (getActivity().getCurrentFocus() != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }

        collapseSearchPanel();
        searchOpen = true;
        previousQuery = searchQuery;
        searchQuery = query;
        // Removing before posting collapses repeated taps into one pending run.
        handler.removeCallbacks(searchRunnable);
        handler.post(searchRunnable);
        // Only a HomeActivity host gets its search menu state reset; with any other activity the
        // cast fails and is logged.
        try {
            ((HomeActivity) getActivity()).setSearchMenuState(false, false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Actions the result rows trigger. The tabs reach it through instance.itemListener and skip
     * the action, and its analytics, when no listener is set.
     */
    public interface SearchItemListener {
        void playItem(MediaItem item);
        void playMediaWithQueue(MediaItem item, List<MediaItem> items, boolean showStore);
        void openDetails(MediaItem item, boolean showStore);
        void addToQueue(MediaItem item);
        void openAlbum(MediaItem item, boolean showStore);
        void onMediaSelected(MediaItem item);
        void saveOffline(MediaItem key);
    }
    /**
     * Must be set on the host that instance points to for taps on result rows to act.
     */
    public void setSearchListener(SearchItemListener listener) {
        itemListener = listener;
    }
    /**
     * Stores the query and puts it into the search view with submit set to true, so the view's
     * submit listener runs submitSearch. Needs the search view created in onCreateOptionsMenu.
     */
    public void setSearchQuery(String query, String searchSource, Bundle extra) {
        searchQuery = query;
        searchView.setQuery(query, true);
    }

    /**
     * The responsible for causing the activity to expand the search view.
     */
    public void expandSearchView() {
        // Search mode is recorded first, so refreshSearchMenu sees it even when the view or
        // activity is not ready.
        searchOpen = true;
		// When the action bar's custom view is a LanguageTextView, its trimmed text becomes the
		// initial query without submitting, so the user edits the current title. The casts expect
		// a MainActivity host.
		if (searchView != null && getActivity() != null) {
			String currentTitle = null;
			View customView;
			if (getActivity() != null && (customView = ((MainActivity) getActivity()).getSupportActionBar().getCustomView()) instanceof LanguageTextView) {
	            ((LanguageTextView)customView).setPadding(0, 0, 0, 0);
	            currentTitle = ((LanguageTextView)customView).getText().toString().trim();
			}

			MenuItem mi = optionsMenu.findItem(R.id.search);
			((MainActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
			// The item is expanded while disabled, then shown. setIconified(false) opens the
			// field, and requestFocus puts the cursor in it.
			mi.setEnabled(false);
			mi.expandActionView();
			searchView.setQueryHint(getResources().getString(R.string.search_hint));
			mi.setVisible(true);
			searchView.setIconifiedByDefault(true);
			searchView.setIconified(false);
			
			searchView.requestFocus();
            if(!TextUtils.isEmpty(currentTitle)) {
                searchView.setQuery(currentTitle, false);
            }
			ViewGroup.LayoutParams params;
			params = searchView.getLayoutParams();
			// Width becomes MATCH_PARENT only when layout params already exist, so the field spans
			// the bar.
			if (params != null) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
		// Dropping the adapter reference makes the next populateSuggestions create a fresh adapter
		// and attach it to this search view.
		if (suggestionsAdapter != null) {
			suggestionsAdapter.changeCursor(null);
		}
		suggestionsAdapter = null;
    }
    public void setHomeUpEnabled(boolean homeUpEnabled) {
        this.homeUpEnabled = homeUpEnabled;
    }

    /**
     * Re-applies the search menu: expands the search view while in search mode, otherwise collapses it and shows the results.
     */
    public void refreshSearchMenu() {
        optionsMenu.findItem(R.id.search);
        // In search mode the menu is rebuilt and the view expanded. Otherwise the view is
        // collapsed, the controller re-runs the stored query and the keyboard is hidden, so this
        // branch needs searchController set. Both paths end by making a toolbar tap reopen search.
        if(searchOpen){
            onCreateOptionsMenu(optionsMenu, null);
            expandSearchView();
        }else{
            collapseSearchView();
            searchController.search(searchQuery);
            try {
                if (getActivity().getCurrentFocus() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
            collapseSearchPanel();
        }
        ((MainActivity) getActivity()).toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateOptionsMenu(optionsMenu, null);
                expandSearchView();
            }
        });
    }

    /*Handling auto suggestions*/
    String lastSuggestQuery = "";
    /**
     * Keyed by the raw query text and holds the first auto-suggest answer for each query.
     * startSearch replays a hit through onSuccess without a network request.
     */
    HashMap<String, Map<String, Object>> suggestionCache = new HashMap<String, Map<String, Object>>();
    /**
     * Empty text only logs. Otherwise the query becomes lastSuggestQuery, and any pending
     * auto-suggest request is cancelled so a slower, older answer cannot replace newer
     * suggestions. A cached query is answered at once. Otherwise the list is cleared and a request
     * sent with the query length as its second argument: "rock" sends "4".
     */
    public void startSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            Logger.logWarning("onStartSearch", "onStartSearch :: query.length() < 3");
        } else {
            Logger.logWarning("onStartSearch", "onStartSearch");
            lastSuggestQuery = query;
            dataManager.cancelSearchAutoSuggest();
            if (suggestionCache != null && suggestionCache.containsKey(query)) {
                onSuccess(200022, suggestionCache.get(query));
            } else {
                if (suggestionsAdapter != null) {
                    suggestionsAdapter.changeCursor(null);
                }
                dataManager.getAutoSuggest(query, String.valueOf(query.length()), this, false, false);
            }
        }
    }

	/**
	 * Handles a submitted query. It clears suggestions, stores the query, collapses the view,
	 * hands the query to searchController or the hosting activity, hides the keyboard and reposts
	 * searchRunnable so each created tab searches for it. It leaves keywordType as it is, so the
	 * tab changes only if an earlier suggestion's type is still pending.
	 */
	public void submitSearch(String query) {
		if (this.suggestionsAdapter != null) {
			this.suggestionsAdapter.changeCursor(null);
		}
        searchQuery = query;
        collapseSearchView();
		if(searchController != null) {
			searchController.query = query;
            searchController.search(query);
		}else if(getActivity() instanceof ActivityMainSearchResult){
			((ActivityMainSearchResult)getActivity()).onSearchSubmitted(query);
		}else if(getActivity() instanceof ActivityMainSearchResult){
			((ActivityMainSearchResult)getActivity()).onSearchSubmitted(query);
		}
		try {
            if (getActivity().getCurrentFocus() != null) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
        collapseSearchPanel();
		searchOpen = true;
		previousQuery = query;
		searchQuery = query;
		handler.removeCallbacks(searchRunnable);
		handler.post(searchRunnable);
	}

    /**
     * Populate the search auto suggest adapter
     * 
     * @param suggested the suggestion groups to show
     */
    @SuppressWarnings("rawtypes")
    public void populateSuggestions(List<SearchSuggestion> suggested) {
        // Returns early when the fragment has lost its activity, which the adapter needs.
        try {
            if (getActivity() == null) {
                return;
            }
            if (suggested != null) {
                Logger.logMessage("populateAutoSuggestedKeywords >>>>>>>>>>>> " + suggested.size());
            }
            // Rows follow the column layout SearchSuggestionsAdapter reads. A category with two
            // keywords adds (-1, category), then (0, keyword1, type1, url1) and (1, keyword2,
            // type2, url2).
            String[] res = { "_id", "term", "term2", "term3" };
            MatrixCursor cursor = new MatrixCursor(res);
            // One values array is reused for every row. Header rows overwrite only the first two
            // columns, so they carry the previous keyword's type and URL, which bindView ignores
            // for headers.
            Object[] values = { 0, "default", "default2", "default3" };
            for (int i = 0; i < suggested.size(); i++) {
                SearchSuggestion suggestedType = suggested.get(i);
                values[0] = -1;
                values[1] = suggestedType.getCategory();
                cursor.addRow(values);
                for (int j = 0; j < suggestedType.getKeywords().size(); j++) {
                    values[0] = j;
                    keywordlist name = (keywordlist) suggestedType.getKeywords().get(j);
                    String keyword = name.getKeyword();
                    String type = name.getType();
                    values[1] = keyword;
                    values[2] = type;
                    values[3] = name.getImageUrl();
                    cursor.addRow(values);
                }
            }
            // The first populated list creates the adapter and attaches it to the search view.
            // Later lists swap the cursor, and changeCursor closes the previous one.
            if (suggestionsAdapter == null) {
                suggestionsAdapter = new SearchSuggestionsAdapter(getActivity(), cursor, null);
                searchView.setSuggestionsAdapter(suggestionsAdapter);
            } else {
                suggestionsAdapter.changeCursor(cursor);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A failed auto-suggest request empties the drop-down by showing zero groups; other request
     * ids are ignored here.
     */
    @Override
    public void onFailure(int requestId, ErrorType errorType, String errorMessage) {
        if (requestId == 200022) {
            Logger.logWarning("MainSearchResultsFragment", "Failed loading auto suggest keywords");
            populateSuggestions(new ArrayList<SearchSuggestion>());
        }
    }

    @Override
    public void onStart(int requestId) {
    }

    /**
     * Handles auto-suggest answers, both from the network and replayed by startSearch. An answer
     * whose query differs from the latest typed text is dropped, so out-of-order answers cannot
     * overwrite newer suggestions. The first answer per query is cached before the list is shown.
     */
    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        if (requestId == 200022) {
            List<SearchSuggestion> suggestedKeywords = (List<SearchSuggestion>) response.get("result_key_list_suggested_keywords");
            String queryKey = (String) response.get("query");
            if (queryKey.equals(lastSuggestQuery) == false) {
                return;
            }
            if (suggestionCache.containsKey(queryKey) == false) {
                suggestionCache.put(queryKey, response);
            }
            populateSuggestions(suggestedKeywords);
        }
    }

    /**
     * Returns the top content layout that the tabs translate while scrolling; null before
     * onCreateView.
     */
    public View getContentLayout() {
        return contentLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Registers this as the static instance before any tab fragment exists. It takes the
     * application context and data manager that loadSearchArguments needs, and enables the options
     * menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        HomeActivity.updateIndex(getActivity(), 0);
        imageLoader = ImageLoader.getInstance(getActivity());
        appContext = getActivity().getApplicationContext();
        dataManager = DataManager.getInstance(appContext);
        loadingMoreText = AppUtils.getLocalizedText(appContext, getResources().getString(R.string.search_results_loading_indicator_loading_more));
        setHasOptionsMenu(true);
        try {
            // A toolbar tap rebuilds the menu and opens the search field. MainActivity is expected
            // as host; any failure is only logged.
            if (((MainActivity) getActivity()).toolbar != null) {
                ((MainActivity) getActivity()).toolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCreateOptionsMenu(optionsMenu, null);
                        expandSearchView();
                    }
                });
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        // The back arrow is tinted with the theme's toolbar title color. mutate keeps the tint
        // from reaching other users of the same drawable.
        if (homeUpEnabled) {
            try {
                Drawable backArrow = getResources().getDrawable(R.drawable.back_material_btn);
                backArrow.mutate().setColorFilter(AppUtils.getThemeColor(getActivity(), R.attr.toolbar_title_color,R.color.black), PorterDuff.Mode.SRC_ATOP);
                ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(backArrow);
            } catch (Exception e1) {
                try {
                    Logger.logException(e1);
                } catch (Exception e) {
                }

            }
            try {
                ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
                ((MainActivity) getActivity()).showBackButton(true);

            } catch (Exception e) {
            }
        }
        AnalyticsTracker.logFragmentScreen(getActivity(),MainSearchResultsFragment.class.getName());
	}


    /**
     * Also called directly with a null inflater from click handlers to rebuild the menu. It clears
     * and reinflates the menu and makes the action-bar title open search. On API 11 and above it
     * also configures the search view, its drop-down size and its listeners, then leaves the
     * search item collapsed.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            Logger.logWarning("oncreateoption", "Fragment");
            try {
                optionsMenu = menu;
                if (optionsMenu != null) {
                    // Clearing first keeps repeated calls from stacking duplicate items.
                    optionsMenu.clear();
                }
                if (inflater == null) {
                    inflater = getActivity().getMenuInflater();
                }
                inflater.inflate(R.menu.menu_search_actionbar, menu);
                View customView = ((MainActivity) getActivity()).getSupportActionBar().getCustomView();
                // The title must be a LanguageTextView with id header inside the action bar's
                // custom view; otherwise the catch skips the rest of the setup.
                LanguageTextView title = (LanguageTextView) customView.findViewById(R.id.header);
                title.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        onCreateOptionsMenu(optionsMenu, null);
                        expandSearchView();
                    }
                });

                if (Build.VERSION.SDK_INT >= 11) {
                    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                    // The search view is the action view of the inflated search item. Other
                    // methods reach it through the searchView field, which each rebuild replaces.
                    searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                    TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
                    AppUtils.setTypefaceStyle(textView, 0);
                    // Walks the support SearchView's internal layout to its text field by child
                    // index. If that layout differs, a cast fails and the catch below skips the
                    // rest of the setup.
                    LinearLayout ll = (LinearLayout) searchView.getChildAt(0);
                    LinearLayout ll2 = (LinearLayout) ll.getChildAt(2);
                    LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
                    final SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) ll3.getChildAt(0);
                    autoComplete.setHintTextColor(getResources().getColor(R.color.search_field_hint_color));
                    // The drop-down is resized each time its anchor is laid out.
                    int anchorId = autoComplete.getDropDownAnchor();
                    final View anchor = searchView.findViewById(anchorId);
                    if (anchor != null) {
                        anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left1, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (getActivity() != null) {
                                    try {
                                        // size the suggestion drop down to the screen
                                        final int[] location = new int[2];
                                        anchor.getLocationOnScreen(location);
                                        // The padding is twice the anchor's left edge plus its
                                        // horizontal offset, giving equal side margins. An anchor
                                        // at x 16 with offset 0 on a 1080 by 1920 display gives a
                                        // width of 1048, and a height of 960 minus the action bar
                                        // height.
                                        final int padding = 2 * (location[0] + autoComplete.getDropDownHorizontalOffset());
                                        final Rect rect = new Rect();
                                        getActivity().getWindowManager().getDefaultDisplay().getRectSize(rect);
                                        final int width = rect.width();
                                        final int height = rect.height();
                                        autoComplete.setDropDownWidth(width - padding);
                                        autoComplete.setDropDownHeight(height / 2 - AppUtils.getActionBarHeight(getActivity()));
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    // Searchable info comes from the hosting activity's component.
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                    MenuItem mi = menu.findItem(R.id.search);
                    mi.collapseActionView();
                    searchView.setQueryHint(getResources().getString(R.string.search_hint));
                    // Submit runs submitSearch. Any non-empty text change asks for suggestions,
                    // and clearing the text empties the drop-down.
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            submitSearch(query);
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            Logger.logMessage("Search Query :::::::::::::::::::: " + newText);
                            if (newText != null && !newText.isEmpty()) {
                                startSearch(newText);
                            } else {
                                if (suggestionsAdapter != null) {
                                    suggestionsAdapter.changeCursor(null);
                                }
                            }
                            return true;
                        }
                    });
                    ((MainActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
                    // Assign the listener to that action item
                    MenuItemCompat.OnActionExpandListener Listener = new MenuItemCompat.OnActionExpandListener() {
                        // Closing the field re-runs the current query through the controller or
                        // hands it to the hosting activity. It also resets the HomeActivity search
                        // menu state and rebuilds the menu if the item still reports itself
                        // expanded. Returning true lets the collapse go ahead.
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            if (searchController != null) {
                                searchController.search(searchQuery);
                            } else if (getActivity() instanceof ActivityMainSearchResult) {
                                ((ActivityMainSearchResult) getActivity()).onSearchSubmitted(searchQuery);
                            } else if (getActivity() instanceof ActivityMainSearchResult) {
                                ((ActivityMainSearchResult) getActivity()).onSearchCollapsed(searchQuery);
                            }
                            try {
                                ((HomeActivity) getActivity()).setSearchMenuState(false, false);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            if (item.isActionViewExpanded()) {
                                onCreateOptionsMenu(optionsMenu, null);
                            }
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;
                        }
                    };
                    // Set the listener to the MenuItem
                    MenuItemCompat.setOnActionExpandListener(mi, Listener);
                    // The menu ends with the search item collapsed, hidden and disabled; a title
                    // or toolbar tap expands it.
                    collapseSearchView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int statusBarHeight = 0;
        Bundle arguments = getArguments();

        // The root view is inflated and loaded once and reused when the view is recreated. A
        // reused view is first removed from its old parent, since a view can have only one. Top
        // padding equal to the action bar height keeps the content below the bar.
        if(rootView == null) {
            fromFullPlayer = arguments.getBoolean("from_full_player");

            rootView = inflater.inflate(R.layout.fragment_main_search_results, container, false);
            Logger.logWarning("Tag","Search detail screen:4");
            contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_main);
            statusBarHeight = AppUtils.getActionBarHeight(getActivity());
            contentLayout.setPadding(contentLayout.getPaddingLeft(), statusBarHeight, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            // Either value of from_full_player leads to the same loading.
            if(!fromFullPlayer){
                loadSearchArguments();
            }else{
                loadSearchArguments();
            }

        }else{
            Logger.logInfo("HomeMediaTileGridFragment", "onCreateView else");
            ViewGroup parent = (ViewGroup) AppUtils.getParentView(rootView);
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        collapseSearchPanel();
        Logger.logWarning("Tag","Search detail screen:5");
        return rootView;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({ "NewApi", "NewApi" })
    @Override
    public void onDestroy() {
        // Cancels any dialog, removes the toolbar navigation listener, unbinds drawables and
        // detaches the pager adapter, then clears the references. Delayed posts that run
        // afterwards find rootView null and throw inside their own try blocks.
        try {
            if(alertDialog != null){
                alertDialog.cancel();
            }
        } catch (Exception e2) {
        }
        try {
            ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        AppUtils.cleanUp();
        if (rootView != null) {
            AppUtils.unbindDrawables(rootView);
        }
        try {
            viewPager.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
		dataManager = null;
		searchView = null;
		tabStrip = null;
		optionsMenu = null;
		viewPager = null;
        mediaItems = null;
		rootView = null;
		searchController = null;
		itemListener = null;
		pagerAdapter = null;
		imageLoader = null;
		appContext = null;
		super.onDestroy();
	}

    
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    @Override
    public void onPause() {
        Logger.logWarning("vmax::::::Search", String.valueOf(SearchResultListFragment.class) + " MainonPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logWarning("vmax::::::Search", String.valueOf(SearchResultListFragment.class) + " MainonResume");
        super.onResume();
        // With a controller, and no fragment tagged VideoAlbumFragment, the controller's stored
        // query becomes the static query and is searched again.
        if (searchController != null && getActivity().getSupportFragmentManager().findFragmentByTag("VideoAlbumFragment") == null) {
            searchQuery = searchController.query;
            searchController.search(searchQuery);
        }
        collapseSearchPanel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the static query to the argument query, replacing any query submitted
        // since creation until the next search sets it.
        searchQuery = getArguments().getString("fragment_argument_query");
        // Analytics sessions are paired: started here and stopped in onStop.
        AnalyticsTracker.startSession(getActivity(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.stopSession(getActivity());
    }

    /**
     * A tab page listing the search results of one media type.
     */
    @SuppressLint("ValidFragment")
    public static class SearchResultListFragment extends Fragment implements ResponseListener {
        /**
         * Per-tab state. typeName is the tab's type, sent with each search. results holds the rows
         * shown. searchResponse is the last search answer, used to repeat the request for further
         * pages. loadingMore marks a further-page request in flight.
         */
        private View rootView;
        RecyclerView resultsList;
        RelativeLayout adContainer;
        CustomAlertDialog alertDialog;
        public String typeName;
        public String typeId;
        private DataManager dataManager;
        private View loadingIndicator;
        private List<MediaItem> results;
        SearchResultsAdapter resultsAdapter;
        private Context appContext;
        private AdManager bannerManager;
        private boolean loadingMore = false;
        private SearchResponse searchResponse = null;
        /**
         * False at creation. The host sets it right after its first loadBannerAd call on this tab,
         * so later host calls do nothing.
         */
        boolean adDisabled = false;
        /**
         * True until this tab's first empty Song answer. That answer sets it false before starting
         * the fallback, so the fallback runs at most once per tab.
         */
        private boolean firstLoad = true;
        /**
         * Same fixed dialog as the host's, shown when handling a search answer throws.
         */
        private void showNoResultsAlert(String onQuery, boolean isToast) {
            try {
                if(!isDetached()){
                    if(getActivity() != null){
                        String message = getString(R.string.txt_no_search_result_alert_msg1);
                        alertDialog = new CustomAlertDialog(getActivity());
                        alertDialog.setMessage(message);
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    getActivity().onBackPressed();
                                } catch (Exception e) {
                                    dialog.cancel();
                                }
                            }
                        });
                        alertDialog.show();
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * Guards against a null adapter after onDestroy.
         */
        private void notifyResultsChanged() {
            if (resultsAdapter != null) {
                resultsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter constructor and every request use the application context and data
            // manager set here, so onCreate must run before onCreateView.
            appContext = getActivity().getApplicationContext();
            dataManager = DataManager.getInstance(appContext);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle arguments = null;
            // The view, adapter and listeners are built once per fragment object. A recreated view
            // reuses them after detaching from its old parent.
            if(rootView == null) {
                rootView = inflater.inflate(R.layout.search_result_fragment, container, false);
                bannerManager = AdManager.getInstance(getActivity());
                arguments = getArguments();
                arguments.getString("fragment_argument_query");
                typeName = arguments.getString("fragment_argument_type");
                typeId = arguments.getString("fragment_argument_type_id");
                adContainer = (RelativeLayout) rootView.findViewById(R.id.rl_top_banner_ad);
                resultsList = (RecyclerView) rootView.findViewById(R.id.main_search_results_list);

                int statusBarHeight = 0;
                final Fragment parentFragment = getParentFragment();
                final LinearLayout searchMain = (LinearLayout) rootView.findViewById(R.id.ll_search_main);
                // The header's top padding is 1.8 action-bar heights, truncated: a 56 px bar gives
                // 100 px. The list starts two heights down (112 px), and clipToPadding false lets
                // rows scroll through that space.
                statusBarHeight = (int) (1.8 * AppUtils.getActionBarHeight(getActivity()));
                searchMain.setPadding(searchMain.getPaddingLeft(), statusBarHeight, searchMain.getPaddingRight(), searchMain.getPaddingBottom());
                int adTop = 0;
                adTop = AppUtils.getActionBarHeight(getActivity()) * 2;
                resultsList.setPadding(resultsList.getPaddingLeft(), adTop, resultsList.getPaddingRight(), resultsList.getPaddingBottom());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                resultsList.setLayoutManager(layoutManager);
                resultsList.setClipToPadding(false);
                // Scrolling slides the parent's content layout, this tab's header and the action
                // bar (or the hosting ActivityMainSearchResult) by the same offset. It also hides or
                // shows the bottom bar.
                final HidingScrollListener listener = new HidingScrollListener(getActivity()) {
                    @Override
                    public void onHide() {
                        // HomeActivity.instance is static and may be null when another activity
                        // hosts the tab.
                        if(HomeActivity.instance != null) {
                            HomeActivity.instance.handleScrollDown();
                        }
                    }

                    @Override
                    public void onOffsetChanged(int offset) {
                        if (parentFragment != null && parentFragment instanceof MainSearchResultsFragment) {
                            View contentLayout = ((MainSearchResultsFragment) parentFragment).getContentLayout();
                            if (contentLayout != null) {
                                contentLayout.setTranslationY(-offset);
                            }
                        }
                        searchMain.setTranslationY(-offset);
                        if (getActivity() instanceof ActivityMainSearchResult) {
                            ((ActivityMainSearchResult) getActivity()).onResultsScrolled(offset);
                        } else {
                            // Outside ActivityMainSearchResult the offset goes to
                            // HomeActivity.updateIndex, the same call onPageSelected resets to 0.
                            HomeActivity.updateIndex(getActivity(), offset);
                        }
                    }

                    @Override
                    public void onShow() {
                        if(HomeActivity.instance != null) {
                            HomeActivity.instance.handleScrollUp();
                        }

                    }
                };
                resultsList.addOnScrollListener(listener);
                resultsList.addItemDecoration(new DividerItemDecoration.DividerBuilder(getActivity())
                        .setColor( getResources().getColor(R.color.media_details_listview_seperator_color))
                        .setHeight( getResources().getDimensionPixelSize(R.dimen.media_details_seperetor_height) )
                        .build());
                // Loading of further pages is wired up unless three conditions all hold: the host
                // kept a playlist, this is the Song tab, and its first load is done. In that case
                // Song shows that playlist's tracks instead of paged search results.
                boolean load_more = true;
                if (MainSearchResultsFragment.instance.mediaItems != null && MainSearchResultsFragment.instance.mediaItems.size() > 0
                        && typeName.equalsIgnoreCase("Song") && !firstLoad) {
                    load_more = false;
                }
                if (load_more) {
                    resultsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                            // A load-more request is already in flight. loadingMore is cleared
                            // when its answer or failure arrives or fetchResults starts a new search.
                            if (loadingMore) {
                                return;
                            }
                            LinearLayoutManager layoutManager = ((LinearLayoutManager) resultsList.getLayoutManager());
                            int visibleItemCount = resultsList.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            Logger.logFine("MainSearchResultsFragment", "totalItemCount " + totalItemCount + " currentFirstVisibleItem " + firstVisibleItem + " currentVisibleItemCount "
                                    + visibleItemCount);
                            // Scroll state 0 is idle, and the first row must be off screen. With
                            // 30 rows and a total of 75, first visible 22 plus 8 visible reaches
                            // 30; 30 is below 75 and divisible by 30, so rows from 31 are
                            // requested. At 75 rows, 75 % 30 is 15, so loading stops: a short page
                            // is taken as the end.
                            if (scrollState == 0 && firstVisibleItem > 0) {
                                Logger.logFine("MainSearchResultsFragment", "totalItemCount inner");
                                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
                                boolean moreResultsExist = !AppUtils.isListEmpty(results) && results.size() < searchResponse.getTotalCount()
                                        && results.size() % 30 == 0;
                                if (loadMore && moreResultsExist) {
                                    Logger.logFine("MainSearchResultsFragment", "More Items are requested - throttling !!!");
                                    loadMoreResults();
                                }
                            }


                        }
                    });
                }
                loadingIndicator = rootView.findViewById(R.id.main_search_results_loading_indicator);
                // results are loaded later, when the parent fragment calls fetchResults
                results = new ArrayList<MediaItem>();
                resultsAdapter = new SearchResultsAdapter();
                resultsAdapter.setPaddingEnabled(true);
                resultsList.setAdapter(resultsAdapter);
                if (AppPreferences.getInstance(appContext).getLanguageId() != 0) {
                    AppUtils.applyLanguage(rootView, getActivity());
                }
                // The indicator shows until the first answer or failure for this tab arrives.
                loadingIndicator.setVisibility(View.VISIBLE);
            }else{
                ViewGroup parent = (ViewGroup) AppUtils.getParentView(rootView);
                if (parent != null) {
                    parent.removeView(rootView);
                }
            }
            return rootView;
        }

        /**
		 * Start a new search request in the results list.
		 * 
		 * @param query the search term
		 * @param mType the result type ("Song", "Album", "Playlist" or "Videos")
		 * @param typeID the keyword type id
		 */
		public void fetchResults(String query, String mType, String typeID) {
            // Clearing loadingMore first makes onStart and onSuccess treat the answer as a new
            // first page that replaces the rows.
            loadingMore = false;
            String encodedQueryString;
            try {
                encodedQueryString = URLEncoder.encode(query, "utf-8");
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
                return;
            }
            boolean iscall = true;
            // Song tab fallback: after a first empty Song answer, when the host kept a playlist,
            // this requests that playlist's details instead of searching, and the answer arrives
            // in onSuccess as a details response. Without such a playlist the same search is sent
            // again, and its empty answer ends there because firstLoad is now false.
            if(MainSearchResultsFragment.instance.mediaItems != null && MainSearchResultsFragment.instance.mediaItems.size() > 0 && mType.equalsIgnoreCase("Song") && !firstLoad){
                iscall = false;            }
            if(iscall){
                // Requests the first 30 results starting at 1; this fragment receives the answer.
                dataManager.search(encodedQueryString, mType, String.valueOf(1), String.valueOf(30), this, typeID, true);
            }else{
                dataManager.getMediaDetails(MainSearchResultsFragment.instance.mediaItems.get(0), null, this);
            }

		}
 
		/**
		 * Destroys this tab's banner, detaches the adapter, removes the ad listener and drops
		 * references. notifyResultsChanged checks for the null adapter; other answers that still
		 * arrive fail into their catch blocks.
		 */
		@Override
        public void onDestroy() {
            super.onDestroy();
            if (adContainer != null) {
                AdManager.destroyAd(SearchResultListFragment.class, adContainer);
            }
            try {
                resultsList.setAdapter(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultsList = null;
            loadingIndicator = null;
            results = null;
            dataManager = null;
            adContainer = null;
            rootView = null;
            appContext = null;
            if (bannerManager != null) {
                bannerManager.setAdLoadListener((AdManager.AdLoadListener) null);
            }
            bannerManager = null;
            resultsAdapter = null;

        }

        /**
         * Binds the tab's result list to rows and handles row, play and more-button taps. It reads
         * the enclosing fragment's results field directly, so replacing or clearing that list
         * needs a notify afterwards. Row labels and the item listener come from the host through
         * instance.
         */
        public class SearchResultsAdapter extends
		        RecyclerView.Adapter implements View.OnClickListener, MediaOptionsPopup3.OnMediaOptionListener {
        	
			boolean paddingEnabled = false;
            MediaOptionsPopup3 threeDotsPopup ;
            /**
             * Label and icon passed to the options popup; onClick sets both from the item's cache
             * state before each popup.
             */
            private String defaultSaveText = "";
            private int saveIconRes= R.drawable.icon_media_details_saving;
            /**
             * Looks up each row view once and tags the item view with its holder.
             */
            public class SearchResultViewHolder extends RecyclerView.ViewHolder {
                RelativeLayout resultLayout ;
                ImageButton moreButton;
                RelativeLayout adContainer;
                ImageButton playButton;
                TextView topText;
                ImageView typeImage;
                TextView typeNameEnglish;
                LanguageTextView typeNameLocalized;
                ImageView adImage;
                ImageView artwork;
                LinearLayout contentLayout;
                LinearLayout rightButtons;
                public CustomCacheStateProgressBar cacheProgress;
                 public SearchResultViewHolder(View itemView) {
                     super(itemView);
                     resultLayout = (RelativeLayout) itemView.findViewById(R.id.linearlayout_search_result_line);
                     moreButton = (ImageButton) itemView.findViewById(R.id.player_queue_line_button_more);
                     adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_search_ad);
                     playButton = (ImageButton) itemView.findViewById(R.id.search_result_line_button_play);
                     topText = (TextView) itemView.findViewById(R.id.search_result_line_top_text);
                     typeImage = (ImageView) itemView.findViewById(R.id.search_result_media_image_type);
                     typeNameEnglish = (TextView) itemView.findViewById(R.id.search_result_text_media_type_and_name_english);
                     typeNameLocalized = (LanguageTextView) itemView.findViewById(R.id.search_result_text_media_type_and_name);
                     adImage = (ImageView) itemView.findViewById(R.id.iv_media_search_result_advertisement);
                     artwork = (ImageView) itemView.findViewById(R.id.search_result_media_image);
                     contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
                     rightButtons = (LinearLayout) itemView.findViewById(R.id.ll_right_buttons);
                     cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.search_result_progress_cache_state);
                     itemView.setTag(this);
                 }
            }
			/**
			 * Reads appContext, so the adapter can be built only after the fragment's onCreate.
			 */
			public  SearchResultsAdapter() {
			        String saveOffline = appContext.getResources().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
			        defaultSaveText = saveOffline;
			}
			
			/**
			 * Requests the details of the tapped track's album and starts playback of that album
			 * at the tapped track. A position past the end of the list, or a null list, returns
			 * without a request.
			 */
			private void saveItemOffline( int position, List<MediaItem> item) {
					if (item == null || item.size()-1 < position) {
						return;
					}
					final MediaItem source = item.get(position);
					// Only the album id matters in this request item. It is built as an ALBUM of
					// MUSIC content with the search screen source.
					MediaItem item1 = new MediaItem(source.getAlbumId(), "", "", "", "", "",
																		MediaType.ALBUM.toString(),
																		0, 
																		0L,
																		AnalyticsKeys.ScreenSource.search.toString());
                item1.setMediaContentType(MediaContentType.MUSIC);
					
					dataManager.getMediaDetails(item1, null, new ResponseListener() {
                        
                        // Returns the position of the track whose id equals the given id, or 0
                        // when none matches, so playback then starts at the first track. A tapped
                        // id on the third track gives 2.
                        private int indexOfTrack(List<Track> tracks, long index) {
                            int src = 0;
                            for (int i = 0; i < tracks.size(); i++) {
                                if (index == tracks.get(i).getId()) {
                                    return i;
                                }
                            }
                            return src;
                        }

                        // The toast is wrapped because the fragment may have lost its activity by
                        // the time the request starts.
                        @Override
                        public void onStart(int requestId) {
                            
                            try {
                                String message = getString(R.string.please_wait);
                                AppUtils.makeToast(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            
                        }

                        @Override
                        public void onSuccess(int requestId, Map<String, Object> response) {
                            MediaItem item = (MediaItem) response.get("response_key_media_item");
                            String screen = AnalyticsKeys.ScreenSource.search.toString();
                            
                            // Album and playlist details give tracks stamped with the item and the
                            // source title; album tracks also get the album id. Playback starts at
                            // the tapped track. A response item of another media type plays
                            // nothing.
                            if (item != null) {
                                if ((item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST)) {
                                    try {
                                        MediaSetDetails deatils =  (MediaSetDetails) response.get("response_key_media_details");
                                        if (deatils != null) {
                                            
                                            
                                            List<Track> tracks = deatils.getTracks(screen);
                                            
                                            if(item.getMediaType() == MediaType.PLAYLIST){
                                                item.setPlaylistImage(deatils.getPlaylistImage());
                                                for (Track track : tracks) {
                                                    track.setMediaItem(item);
                                                    track.setSourceTitle(deatils.getTitle());
                                                }
                                            }else if(item.getMediaType() == MediaType.ALBUM){
                                                for (Track track : tracks) {
                                                    track.setAlbumId(deatils.getAlbumId());
                                                    
                                                    track.setSourceTitle(deatils.getTitle());
                                                    track.setMediaItem(item);
                                                }
                                            }
                                            ((MainActivity)getActivity()).playerBar.playNow(tracks, null, screen,indexOfTrack(tracks, source.getId()));        
                                        }
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            }else {
                                // Without a media item in the response, only the tapped result is
                                // played, as a one-track list.
                                List<Track> tracks = new ArrayList<Track>();
                                tracks.add(new Track(source.getId(), source.getTitle(), source.getAlbumName(),
                                                              source.getArtistName(), source.getImageUrl(), source.getBigImageUrl(),
                                                              source.getImages(), source.getAlbumId(), source.getScreenSource()));
                                if (getActivity() != null) {
                                    ((MainActivity)getActivity()).playerBar.playNow(tracks, null, AnalyticsKeys.ScreenSource.search.toString(),0);
                                }
                            }
                        }

                        // A failed detail request falls back to playing just the tapped result.
                        @Override
                        public void onFailure(int requestId, ErrorType errorType, String errorMessage) {
                            
                            List<Track> tracks = new ArrayList<Track>();
                            tracks.add(new Track(source.getId(), source.getTitle(), source.getAlbumName(),
                                                           source.getArtistName(), source.getImageUrl(), source.getBigImageUrl(),
                                                           source.getImages(), source.getAlbumId(), source.getScreenSource()));
                            if (getActivity() != null) {
                                ((MainActivity)getActivity()).playerBar.playNow(tracks, null, AnalyticsKeys.ScreenSource.search.toString(),0);
                            }
                            
                        }                                                        
						
								});
				}
			
			 /**
			  * Videos are played with the whole result list as queue; other types are passed to
			  * the listener's playItem alone. Nothing happens, analytics included, without an item
			  * listener.
			  */
			 private void playItem(MediaItem mediaItem) {
                 if (instance.itemListener != null) {
                     if (mediaItem.getMediaType() == MediaType.VIDEO) {
                         instance.itemListener.playMediaWithQueue(mediaItem, results, false);
                     } else {
                         instance.itemListener.playItem(mediaItem);
                     }
                     if (mediaItem.getMediaType() == MediaType.VIDEO) {
                         Map<String, String> values = new HashMap<String, String>();
                         values.put(AnalyticsKeys.AnalyticsKey2.Title.toString(), mediaItem.getTitle());
                         values.put(AnalyticsKeys.AnalyticsKey2.SubSection.toString(), AnalyticsKeys.PlayerSection.SearchResults.toString());
                         AnalyticsTracker.logEventData(AnalyticsEvent.VideoSelected.toString(), values);
                     } else {
                         Map<String, String> values = new HashMap<String, String>();
                         values.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), mediaItem.getTitle());
                         values.put(mediaItem.getMediaType().toString(), AppUtils.getAnalyticsContentName(mediaItem));
                         values.put(AnalyticsKeys.AnalyticsKey2.Source.toString(),
                                 AnalyticsKeys.SourceType.TapOnPlaySearchResult.toString());
                         values.put(AnalyticsKeys.AnalyticsKey2.SubSection.toString(), AnalyticsKeys.PlayerSection.SearchResults.toString());
                         AnalyticsTracker.logEventData(AnalyticsEvent.SongSelectedForPlay.toString(), values);
                     }
                 }
             }

             /**
              * Looks up the offline cache state by media type and id. Artists and other types give
              * null, which onClick shows with the default saving icon.
              */
             CacheState getCacheState(MediaItem item) {
                 CacheState cacheState = null;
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
              * Inflated with no parent, so the layout root's own layout attributes are not
              * applied.
              */
             public SearchResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
                 View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media_search_result_line, null);
                 return new SearchResultViewHolder(cell);
             }

            /**
             * The popup reports the chosen label text. It is compared with each localized label in
             * turn, and the first equal one wins; position indexes results. Download opens
             * DownloadConnectingActivity, Play Next applies only to tracks, and queue, details,
             * save offline and view album need the item listener.
             */
            @Override
            public void onOptionPicked(int playingIndex, int position, boolean play_Enabled, String optionClicked) {
                if (getActivity() != null) {
                    final String textPlay = getActivity().getString(R.string.caching_text_play);
                    final String textAddToQueue = getActivity().getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
                    final String textViewDetails = getActivity().getString(R.string.media_details_custom_dialog_long_click_view_details);
                    String textDownload = getActivity().getString(R.string.general_download);
                    String textMp4Download = getActivity().getString(R.string.general_download_mp4);
                    String textSaveOffline = getActivity().getString(R.string.media_details_custom_dialog_long_click_general_save_offline);
                    String textPlayNext = getActivity().getString(R.string.music_detial_3dot_for_playnext);
                    String textViewAlbum = getActivity().getString(R.string.music_detial_3dot_for_viewalbum);
                    if (results != null && results.size() > 0) {
                        try {
                            MediaItem item = results.get(position);
                            if (item != null) {
                                if (optionClicked.equals(textPlay)) {
                                    playItem(item);
                                } else if(optionClicked.equals(textMp4Download) || optionClicked.equals(textDownload)) {
                                    // The item goes to DownloadConnectingActivity as an extra,
                                    // with NEW_TASK set on the intent.
                                    Intent intent = new Intent(getActivity(), DownloadConnectingActivity.class);
                                    intent.putExtra("extra_media_item", item);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(intent);
                                    Map<String, String> values = new HashMap<String, String>();
                                    values.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), item.getTitle());
                                    values.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
                                            AnalyticsKeys.AnalyticsKey2.SearchResult.toString());
                                    AnalyticsTracker.logEventData(AnalyticsEvent.Download.toString(), values);
                                } else if (optionClicked.equals(textAddToQueue)) {
                                    if (instance.itemListener != null) {
                                        instance.itemListener.addToQueue(item);
                                        Map<String, String> values = new HashMap<String, String>();
                                        values.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), item.getTitle());
                                        values.put(item.getMediaType().toString(), AppUtils.getAnalyticsContentName(item));
                                        values.put(AnalyticsKeys.AnalyticsKey2.Source.toString(),
                                                AnalyticsKeys.SourceType.TapOnAddToQueueInContextualMenu.toString());
                                        values.put(AnalyticsKeys.AnalyticsKey2.SubSection.toString(),
                                                AnalyticsKeys.PlayerSection.SearchResults.toString());
                                        AnalyticsTracker.logEventData(AnalyticsEvent.SongSelectedForPlay.toString(), values);
                                    }
                                } else if (optionClicked.equals(textViewDetails)) {
                                    if (instance.itemListener != null) {
                                        instance.itemListener.openDetails(item, false);
                                    }
                                } else if(optionClicked.equals(textSaveOffline)) {
                                    if (instance.itemListener != null) {
                                        instance.itemListener.saveOffline(item);
                                    }
                                } else if(optionClicked.equals(textPlayNext)) {
                                if(item.getMediaType() == MediaType.TRACK) {
                                    // Play Next builds a single Track from the result's fields and
                                    // hands it to the player bar; for other types the option does
                                    // nothing.
                                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(),
                                            item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(),
                                            item.getImages(), item.getAlbumId(), item.getScreenSource());
                                    List<Track> tracks = new ArrayList<Track>();
                                    tracks.add(track);
                                    ((MainActivity)getActivity()).playerBar.playNext(tracks, FlurrySection.Search.toString());
                                }
                            }else if(optionClicked.equals(textViewAlbum)){
                                    if (instance.itemListener != null) {
                                        instance.itemListener.openAlbum(item, false);
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            Logger.logException(exception);
                        }
                    }
                }
            }

            /**
             * Holders are recycled, so each bind first resets listeners and visibility. The row
             * layout is tagged with the item and position that onClick and the more button read
             * back. The subtitle depends on type: a track's or video's album name, a count for
             * albums and playlists such as "12 " plus the label, or the artist label.
             */
            public void bindResult( int position, SearchResultViewHolder holder ) {
                Logger.logWarning("MainSearchResult","Search Adapter Start");
			    holder.adImage.setTag(R.string.key_placement, null);
			    holder.resultLayout.setOnClickListener(this);
			    holder.playButton.setOnClickListener(this);
			    holder.playButton.setVisibility(View.GONE);
			    holder.moreButton.setOnClickListener(this);
			    holder.adImage.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.GONE);
                holder.rightButtons.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.artwork.setVisibility(View.VISIBLE);
                holder.cacheProgress.setVisibility(View.VISIBLE);
						MediaItem item = (MediaItem) results.get(position);
						holder.resultLayout.setTag(R.id.view_tag_object, item);
            try {
           	    holder.resultLayout.setTag(R.id.view_tag_position, Integer.valueOf(position));
            } catch (Exception e) {
           	    Logger.logException(e);
            }
                Logger.logMessage("Search Result :::::::::::::: " + typeName + " :::::::: " + position + " :::::::: " + item.getTitle());
						holder.topText.setText(item.getTitle());
												
						if (item.getMediaType() == MediaType.TRACK) {
							try {
								holder.typeImage.setImageResource(R.drawable.icon_main_settings_music);
								holder.typeNameLocalized.setText(item.getAlbumName());
                                holder.typeNameEnglish.setText(item.getAlbumName());
								loadArtwork(holder, item);
							} catch (Exception exception) {
								Logger.logException(exception);
							}
						} else if (item.getMediaType() == MediaType.ALBUM) {
							try {
								holder.typeImage.setImageResource(R.drawable.icon_main_search_album);
								int numTracks = item.getTrackCount();
								holder.typeNameLocalized.setText(String.valueOf(numTracks + " " + instance.albumPlaylistLabel));
                                holder.typeNameEnglish.setText(String.valueOf(numTracks + " " + instance.albumPlaylistLabel));
								loadArtwork(holder, item);
							} catch (Exception exception) {
								Logger.logException(exception);
							}
						} else if (item.getMediaType() == MediaType.PLAYLIST) {
							try {
								holder.typeImage.setImageResource(R.drawable.icon_home_music_tile_playlist);
								int numTracks = item.getTrackCount();
								holder.typeNameLocalized.setText(String.valueOf(numTracks + " " + instance.albumPlaylistLabel));
                                holder.typeNameEnglish.setText(String.valueOf(numTracks + " " + instance.albumPlaylistLabel));
								loadArtwork(holder, item);
							} catch (Exception exception) {
								Logger.logException(exception);
							}
						} else if (item.getMediaType() == MediaType.ARTIST) {
							try {
								holder.typeImage.setImageResource(R.drawable.icon_main_settings_live_radio);
								holder.typeNameLocalized.setText(instance.artistLabel);
                                holder.typeNameEnglish.setText(instance.artistLabel);
								loadArtwork(holder, item);
							} catch (Exception exception) {
								Logger.logException(exception);
							}
						} else if (item.getMediaType() == MediaType.VIDEO) {
							try {
								holder.typeImage.setImageResource(R.drawable.icon_main_settings_videos);
								holder.typeNameLocalized.setText(String.valueOf(item.getAlbumName()));
                                holder.typeNameEnglish.setText(String.valueOf(item.getAlbumName()));
								loadArtwork(holder, item);
							} catch (Exception exception) {
								Logger.logException(exception);
							}
						}
						// Only one of the two subtitle views is shown: the plain one for English,
						// the language-aware one otherwise.
						if (dataManager.getAppPreferences().isEnglishSelected()) {
                            holder.typeNameEnglish.setVisibility(View.VISIBLE);
                            holder.typeNameLocalized.setVisibility(View.GONE);
                        } else {
                            holder.typeNameEnglish.setVisibility(View.GONE);
                            holder.typeNameLocalized.setVisibility(View.VISIBLE);
                        }
                // The cache progress bar is shown at the start of the bind and hidden here, so a
                // bound row ends with it hidden.
                holder.cacheProgress.setVisibility(View.GONE);
                View resultView = holder.itemView;
                // The last row gets AppUtils.getBottomPadding as its bottom padding. Other rows
                // mirror their top padding, which undoes that value when a former last row is
                // recycled.
                if( paddingEnabled ) {
                    if( position == getItemCount() - 1 ) {
                        resultView.setPadding(resultView.getPaddingLeft(), resultView.getPaddingTop(), resultView.getPaddingRight(), AppUtils.getBottomPadding(getActivity()));
                    } else {
                        resultView.setPadding(resultView.getPaddingLeft(), resultView.getPaddingTop(), resultView.getPaddingRight(), resultView.getPaddingTop());
                    }
                }
                Logger.logWarning("MainSearchResult","Search Adapter End");
			}

            /**
             * Catches any bind failure, so one bad row does not stop the rest of the list from
             * binding.
             */
            public void bindItem( SearchResultViewHolder holder, int position ) {
				try {
                    bindResult( position, holder );
				} catch (Exception exception) {
					Logger.logException(exception);
				}
			}
			
			/**
			 * Uses the first URL from ImageUrlHelper for the current screen class, or only the
			 * placeholder when none is given; videos get the square video placeholder. On an Error
			 * such as running out of memory, it requests garbage collection and leaves the image
			 * view as it was.
			 */
			public void loadArtwork( SearchResultViewHolder holder, MediaItem item) {
				int defaultImage_resource = (item.getMediaType() == MediaType.VIDEO) ? R.drawable.background_home_tile_video_default_small_square
                        : R.drawable.background_home_tile_album_default;
				try {
					String artworkImageUrl = "";
					String dummy[] = ImageUrlHelper.getImageUrls(item.getImages(), 0, DataManager.getScreenClass() );
					if (dummy != null && dummy.length > 0) {
						artworkImageUrl = dummy[0];
					}
					if( artworkImageUrl != null && artworkImageUrl.length() > 0 ) {
						 ImageLoader.getInstance(getActivity()).loadImage(null, artworkImageUrl, holder.artwork, defaultImage_resource);
					} else {
						 ImageLoader.getInstance(getActivity()).loadImage(null, null, holder.artwork, defaultImage_resource);
	                }
				}  catch (Exception exception) {
					Logger.logException(exception);
					 ImageLoader.getInstance(getActivity()).loadImage(null, null, holder.artwork, defaultImage_resource);
				} catch (Error error) {
					System.gc();
					System.runFinalization();
					System.gc();
				}
			}
			 
            /**
             * Zero for a null or empty list.
             */
            @Override
			public int getItemCount() {
				return (AppUtils.isListEmpty(results))? 0 : results.size();
			}

			@Override
			public long getItemId(int index) {
				// The position doubles as the stable id.
				return index;
			}

            public void setPaddingEnabled(boolean isEnabled) {
                this.paddingEnabled = isEnabled;
            }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            return inflateViewHolder( parent, viewType );
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
            bindItem( (SearchResultViewHolder) holder, position);
        }

        @Override
        public void onClick(final View v) {
            // The first tap on any result adds search_used to the saved used-feature set.
            Set<String> set = AppUtils.getUsedFeatures();
            if(!set.contains("search_used")){
                set.add("search_used");
                AppUtils.saveUsedFeatures(set);
            }
            final int resId = v.getId();

            // Row taps: a title of exactly "no" is ignored. Tracks go to saveItemOffline, which
            // plays the album from that track. Other types open details while the player service
            // reports playing; when it is idle, videos play with the list as queue and the rest
            // open details.
            if (resId == R.id.linearlayout_search_result_line) {
                MediaItem item = (MediaItem) v.getTag(R.id.view_tag_object);
                if (item != null && !TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals("no")) {
                    return;
                }
                if (instance.itemListener != null) {
                    if (item.getMediaType() == MediaType.TRACK) {
                        saveItemOffline(((Integer)v.getTag(R.id.view_tag_position)).intValue(),results);
                    } else {
                        if( PlayerService.instance != null && PlayerService.instance.isPlaying() ) {
                            instance.itemListener.openDetails(item, false);
                        } else {
                            if (item.getMediaType() == MediaType.VIDEO) {
                                instance.itemListener.playMediaWithQueue(item, results, false);
                            } else {
                                instance.itemListener.openDetails(item, false);
                            }
                        }
                    }
                }
                if (item.getMediaType() == MediaType.VIDEO) {
                    Map<String, String> values = new HashMap<String, String>();
                    values.put(AnalyticsKeys.AnalyticsKey2.Title.toString(), item.getTitle());
                    values.put(AnalyticsKeys.AnalyticsKey2.SubSection.toString(), AnalyticsKeys.PlayerSection.SearchResults.toString());
                    AnalyticsTracker.logEventData(AnalyticsEvent.VideoSelected.toString(), values);
                }

                // The search-term event is logged only when the last answer had a non-blank query.
                if (searchResponse != null && searchResponse.getQuery().toString() != null && !searchResponse.getQuery().toString().trim().equals("")) {
                    Map<String, String> values = new HashMap<String, String>();
                    values.put(AnalyticsKeys.SearchKeys.SearchTerm.toString(), searchResponse.getQuery());
                    values.put(AnalyticsKeys.SearchKeys.TitleOfResultTapped.toString(), item.getTitle());
                    values.put(AnalyticsKeys.SearchKeys.TypeOfResultTaped.toString(), item.getMediaType().toString());
                    AnalyticsTracker.logEventData(AnalyticsKeys.SearchKeys.SearchResultTapped.toString(), values);
                }
                // Tile-click analytics check video content first, then album, playlist or song;
                // other types log only the section.
                Map<String, String> values = new HashMap<String, String>();
                if (item.getMediaContentType() == MediaContentType.VIDEO) {
                    values.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.AnalyticsKey2.Video.toString());
                } else if (item.getMediaType() == MediaType.ALBUM) {
                    values.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.AnalyticsKey2.Album.toString());
                } else if (item.getMediaType() == MediaType.PLAYLIST) {
                    values.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.AnalyticsKey2.Playlist.toString());
                } else if (item.getMediaType() == MediaType.TRACK) {
                    values.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), AnalyticsKeys.AnalyticsKey2.Song.toString());
                }
                values.put(AnalyticsKeys.AnalyticsKey2.Section.toString(), AnalyticsKeys.SearchKeys.Search.toString());
                AnalyticsTracker.logEventData(AnalyticsEvent.TileClicked.toString(), values);
            } else if (resId == R.id.search_result_line_button_play) {
                // The play button sits two levels below the tagged row layout, so its item is read
                // from the grandparent.
                View parent = (View) v.getParent();
                parent = (View) parent.getParent();
                playItem((MediaItem) parent.getTag(R.id.view_tag_object));

            } else if (resId == R.id.player_queue_line_button_more) {

                View parent = (View) v.getParent();
                parent = (View) parent.getParent();
                final MediaItem item = (MediaItem) parent.getTag(R.id.view_tag_object);
                final int pos =  (Integer) parent.getTag(R.id.view_tag_position);
                CacheState cacheState = null;
                cacheState = getCacheState(item);
                defaultSaveText = appContext.getResources().getString( R.string.media_details_custom_dialog_long_click_general_save_offline);
                // Cached, caching and queued states pick the saved, started and queue icons.
                // Anything else, including null, picks the default saving icon. The label is the
                // save-offline text in every case.
                if(cacheState == CacheState.CACHED) {
                    saveIconRes= R.drawable.icon_media_details_saved;
                    Logger.logInfo("text_save_offline", defaultSaveText );
                } else if(cacheState == CacheState.CACHING) {
                    saveIconRes= R.drawable.icon_media_details_saving_started;
                    Logger.logInfo("text_save_offline caching or queu", defaultSaveText );
                } else if(cacheState == CacheState.QUEUED){
                    saveIconRes= R.drawable.icon_media_details_saving_queue;
                    Logger.logInfo("text_save_offline caching or queu", defaultSaveText );
                }
                else{
                    saveIconRes=R.drawable.icon_media_details_saving;
                    defaultSaveText = appContext.getResources().getString( R.string.media_details_custom_dialog_long_click_general_save_offline);
                }
                if(item.getMediaType() == MediaType.VIDEO) {
                    threeDotsPopup = new MediaOptionsPopup3(getActivity(), defaultSaveText , saveIconRes, true, pos, this,item.getMediaType(),true,cacheState, item);
                }
                else {
                    threeDotsPopup = new MediaOptionsPopup3(getActivity(), defaultSaveText , saveIconRes, false, pos, this, item.getMediaType(),true,cacheState,item);
                }
                threeDotsPopup.showAsDialog(v);
                // The more button stays disabled while its popup is open and is re-enabled on
                // dismiss, so repeated taps do not stack popups.
                v.setEnabled(false);
                threeDotsPopup.setDismissListener(new MediaOptionsPopup3.OnMediaOptionsDismissListener() {
                    @Override
                    public void onDismissed() {
                        v.setEnabled(true);
                    }

                });
                // getCurrentFocus may return null, so the keyboard hide is wrapped and a failure
                // logged.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                //hiding keyboard
                try {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch(Exception e) {
                    Logger.logException(e);
                }

            }
        }

        /**
         * Only logs the chosen option, with the search-result section.
         */
        @Override
		public void onOptionSelected(String optionClicked) {
			Map<String, String> values = new HashMap<String, String>();
            values.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), AnalyticsKeys.AnalyticsKey2.SearchResult.toString());
            values.put(AnalyticsKeys.AnalyticsKey2.OptionSelected.toString(), optionClicked);
            AnalyticsTracker.logEventData(AnalyticsEvent.ThreeDotsClicked.toString(), values);
		}
			}
        /**
         * Load more results.
         */
        private void loadMoreResults() {
            // The next start is one past the rows held. With 30 rows the request starts at 31,
            // with 60 at 61. Each request is again 30 long and uses the last answer's type and
            // type id.
            int nextPage = results.size() + 1;
            // The response carries the query decoded; the request takes it URL-encoded again.
            String encodedQueryString;
            try {
                encodedQueryString = URLEncoder.encode(searchResponse.getQuery(), "utf-8");
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
                return;
            }
            // Set just before the request, so onStart shows the loading-more toast instead of
            // clearing rows, and onSuccess appends.
            loadingMore = true;
            dataManager.search(encodedQueryString, searchResponse.getType(), Integer.toString(nextPage), Integer.toString(30), this, searchResponse.getTypeId(), true);
        }

        /**
         * Handles search and playlist-detail failures. A failed first page empties the rows and
         * hides the indicator; other request ids are ignored.
         */
        @Override
        public void onFailure(int requestId, ErrorType errorType, String errorMessage) {
            if (requestId == 200023 || requestId == 200015) {
                // stop the loading indicator
                if (!loadingMore) {
                    if (!AppUtils.isListEmpty(results)) {
                        results.clear();
                        notifyResultsChanged();
                    }
                    instance.prepareSearchBar();
                    if (loadingIndicator != null) {
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }
                // A failed further page keeps the rows shown, and the next scroll asks again.
                loadingMore = false;
                // check for error messages provided by the API if this wasn't a result of
                // cancelling the request.
                if ( errorType != ErrorType.OPERATION_CANCELLED && TextUtils.isEmpty(errorMessage) == false && getActivity() != null) {
                    ((MainActivity) getActivity()).handleRequestFailure(new MainActivity.ActivityCallback() {
                    });
                }
            }
        }

        @Override
        public void onPause() {
            Logger.logWarning("vmax::::::Search" , SearchResultListFragment.class + " onPause");
            super.onPause();
            // Pauses this tab's banner with the fragment; onResume resumes it.
            if (adContainer != null) {
                AdManager.pauseAd(SearchResultListFragment.class, adContainer);
            }
        }

        @Override
        public void onResume() {
            Logger.logWarning("vmax::::::Search" , SearchResultListFragment.class + " onResume");
            super.onResume();
            if (adContainer != null) {
                AdManager.resumeAd(SearchResultListFragment.class, adContainer);
            }
        }

        /**
         * A further-page request only shows the loading-more toast. A new search clears the rows
         * in place, notifies the adapter of the tab at the host's current index and shows the
         * loading indicator.
         */
        @Override
        public void onStart(int requestId) {
            if (requestId == 200023 || requestId == 200015) {
                if(loadingMore) {
                    try {
                        AppUtils.makeToast(getActivity(), instance.loadingMoreText, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else {
                    if (!AppUtils.isListEmpty(results)) {
                        results.clear();
                        if (MainSearchResultsFragment.instance.pagerAdapter != null) {
                            try {
                                SearchResultListFragment fragment = (SearchResultListFragment)
                                        instance.pagerAdapter.getCachedFragment(instance.currentTabIndex);

                                if (fragment.resultsAdapter != null) {
                                    fragment.resultsAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    }
                    instance.prepareSearchBar();
                    if (loadingIndicator != null) {
                        loadingIndicator.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

        @Override
        public void onSuccess(int requestId, Map<String, Object> response) {
            try {
                // For search answers, a toast key shows the message and stops. Otherwise the
                // response is kept, with its query, type and type id, for loadMoreResults. A
                // further page is appended. A first page replaces the rows, or, when empty, puts a
                // per-type message adapter on the list.
                if (requestId == 200023){
                    try {
                        Logger.logMessage("-----------------Search result local list---------------" + loadingMore);
                        if(response.containsKey("response_key_toast")){
                            AppUtils.makeToast(getActivity(), "" + response.get("response_key_toast"), Toast.LENGTH_LONG).show();
                            instance.cleanupAfterSearch();
                            loadingIndicator.setVisibility(View.GONE);
                            return;
                        }
                        searchResponse = (SearchResponse) response.get("response_key_search");
                        String query = (String) response.get("response_key_query");
                        String mTypeFilter = (String) response.get("response_key_type");
                        String mTypeId = (String) response.get("response_key_type_id");
                        searchResponse.setQuery(query);
                        searchResponse.setType(mTypeFilter);
                        searchResponse.setTypeId(mTypeId);
                        // Appended items follow the existing ones; 30 rows plus a page of 30 give
                        // 60.
                        if(loadingMore) {
                            loadingMore = false;
                            List<MediaItem> items = searchResponse.getResults();
                            results.addAll(items);
                            notifyResultsChanged();
                        } else {
                            // The list reference is replaced; the adapter reads the fragment's
                            // field, so it sees the new rows.
                            results = searchResponse.getResults();
                            if (!AppUtils.isListEmpty(results)) {
                                // An earlier empty answer left the message adapter on the list.
                                if (resultsList.getAdapter() != resultsAdapter) {
                                    resultsList.setAdapter(resultsAdapter);
                                }
                                // A non-empty answer adds the query to recent searches, and the
                                // notify below redraws this tab's list.
                                AudioCacheManager.addRecentSearch(getActivity(),query);
                                if ( MainSearchResultsFragment.instance.pagerAdapter != null ) {
                                    SearchResultListFragment resultsFragment =
                                            (SearchResultListFragment) MainSearchResultsFragment.instance.pagerAdapter.getCachedFragment(
                                                    MainSearchResultsFragment.instance.currentTabIndex );
                                    resultsAdapter.notifyDataSetChanged();
                                }
                                instance.cleanupAfterSearch();
                            } else {
                                instance.cleanupAfterSearch();
                                String message = "";
                                // An empty first Song answer starts the fallback in fetchResults
                                // once: firstLoad is cleared before the call.
                                if (mTypeFilter.equals("Song")) {
                                    message = getString(R.string.txt_no_search_result_alert_msg_song);
                                    if (firstLoad) {
                                        firstLoad = false;
                                        fetchResults(query, mTypeFilter, mTypeId);
                                    }
                                } else if (mTypeFilter.equals("Playlist")) {
                                    message = getString(R.string.txt_no_search_result_alert_msg_playlist);
                                } else if (mTypeFilter.equals("Videos")) {
                                    message = getString(R.string.txt_no_search_result_alert_msg_video);
                                } else if (mTypeFilter.equals("Album")) {
                                    message = getString(R.string.txt_no_search_result_alert_msg_album);
                                }
                                message = AppUtils.getLocalizedText(getActivity(), message);
                                // The message adapter stays on the list until a later non-empty
                                // answer puts the results adapter back.
                                HomeListingAdapter3 adapter = new HomeListingAdapter3(message);
                                resultsList.setAdapter(adapter);
                            }
                        }
                        // Filter analytics are logged for each handled search answer, with the row
                        // count after the update.
                        Map<String, String> values = new HashMap<String, String>();
                        values.put(AnalyticsKeys.SearchKeys.SearchTerm.toString(), query);
                        values.put(AnalyticsKeys.SearchKeys.FilterValue.toString(), mTypeFilter);
                        values.put(AnalyticsKeys.SearchKeys.NumberOfResults.toString(), String.valueOf(results.size()));
                        AnalyticsTracker.logEventData(AnalyticsKeys.SearchKeys.Filter.toString(), values);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // Any failure while handling the answer shows the no-results dialog and
                        // returns with the indicator still showing.
                        showNoResultsAlert(searchQuery, false);
                        return;
                    }
                    loadingIndicator.setVisibility(View.GONE);
                } else if (requestId == 200015) {
                    MediaItem item = (MediaItem) response.get("response_key_media_item");
                    if (item != null && item.getMediaType() == MediaType.PLAYLIST) {
                        try {
                            MediaSetDetails deatils =  (MediaSetDetails) response.get("response_key_media_details");
                            if (deatils != null) {
                                List<Track> tracks = deatils.getTracks(AnalyticsKeys.ScreenSource.search.toString());
                                results = new ArrayList<MediaItem>();
                                results.clear();
                                MediaItem item1;
                                for (Track track : tracks) {
                                    item1 = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(),
                                            track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(),
                                            "track", 0, 0, track.getImages(), track.getAlbumId(), track.getSource());
                                    results.add(item1);
                                }
                                if (!AppUtils.isListEmpty(results)) {
                                    // The empty Song answer before the fallback left the message
                                    // adapter on this tab's list.
                                    if (resultsList.getAdapter() != resultsAdapter) {
                                        resultsList.setAdapter(resultsAdapter);
                                    }
                                    notifyResultsChanged();
                                    instance.cleanupAfterSearch();
                                    loadingIndicator.setVisibility(View.GONE);
                                } else {
                                    instance.cleanupAfterSearch();
                                    String message = getString(R.string.txt_no_search_result_alert_msg_playlist);
                                    message = AppUtils.getLocalizedText(getActivity(), message);
                                    HomeListingAdapter3 adapter = new HomeListingAdapter3(message);
                                    resultsList.setAdapter(adapter);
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
         * Empties the rows at once and searches again with this tab's own type id.
         */
        public void resetResults(String query, String mType) {
            if (results != null) {
                results.clear();
            } else {
                results = new ArrayList<>();
            }
            notifyResultsChanged();
            fetchResults(query, mType, typeId);
        }

        /**
         * Resets both the view scroll and the layout manager position, so the list shows its first
         * row.
         */
        public void scrollToTop() {
            try {
                if (resultsList != null ) {
                    resultsList.scrollTo(0, 0);
                    resultsList.getLayoutManager().scrollToPosition(0);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Does nothing once adDisabled is set. Without network the container becomes INVISIBLE and
         * keeps its space. Otherwise a load listener is set and the slot matching the name is
         * requested. An unknown name requests nothing but leaves the container visible.
         */
        public void loadBannerAd(String bannerStringText) {
            if (!adDisabled) {
                if (Logger.canUseNetwork(getActivity())) {
                    adContainer.setVisibility(View.VISIBLE);
                    bannerManager.setAdLoadListener(new AdManager.AdLoadListener() {
                        @Override
                        public void onloadfail(AdSlot adSlot, RelativeLayout adLayout) {
                        }

                        @Override
                        public void onloadcomplete(AdSlot adSlot, RelativeLayout adLayout) {
                            try {
                                // After a banner loads, the list's top padding grows to three
                                // action-bar heights (168 px for a 56 px bar), and a list still at
                                // its first row scrolls back to it so the rows sit below the
                                // banner. The Song slot adjusts the Song tab at index 1, taking
                                // the side padding from this tab's list.
                                int statusBarHeight = AppUtils.getActionBarHeight(getActivity()) * 3;
                                if (adSlot == AdSlot.Search_Result_Song_Banner) {
                                    SearchResultListFragment fragment = (SearchResultListFragment) MainSearchResultsFragment.instance.pagerAdapter.getCachedFragment(1);
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.resultsList.getLayoutManager();
                                    int firstVisibleRow = layoutManager.findFirstVisibleItemPosition();
                                    fragment.resultsList.setPadding(resultsList.getPaddingLeft(), statusBarHeight, resultsList.getPaddingRight(), resultsList.getPaddingBottom());
                                    if (firstVisibleRow == 0) {
                                        fragment.resultsList.smoothScrollToPosition(0);
                                    }
                                } else {
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) resultsList.getLayoutManager();
                                    int firstVisibleRow = layoutManager.findFirstVisibleItemPosition();
                                    resultsList.setPadding(resultsList.getPaddingLeft(), statusBarHeight, resultsList.getPaddingRight(), resultsList.getPaddingBottom());
                                    if (firstVisibleRow == 0) {
                                        resultsList.smoothScrollToPosition(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (bannerStringText.equalsIgnoreCase("Song")) {
                        Logger.logWarning("DFP", "Search_Result_Song");
                        bannerManager.loadAd(getActivity(), adContainer, AdSlot.Search_Result_Song_Banner);
                    } else if (bannerStringText.equalsIgnoreCase("Album")) {
                        Logger.logWarning("DFP", "Search_Result_Album");
                        bannerManager.loadAd(getActivity(), adContainer, AdSlot.Search_Result_Album_Banner);
                    } else if (bannerStringText.equalsIgnoreCase("Playlist")) {
                        Logger.logWarning("DFP", "Search_Result_Playlist_Banner");
                        bannerManager.loadAd(getActivity(), adContainer, AdSlot.Search_Result_Playlist_Banner);
                    } else if (bannerStringText.equalsIgnoreCase("Videos")) {
                        Logger.logWarning("DFP", "Search_Result_Video_Banner");
                        bannerManager.loadAd(getActivity(), adContainer, AdSlot.Search_Result_Video_Banner);
                    }
                } else {
                    adContainer.setVisibility(View.INVISIBLE);
                }
            }
        }

        public void setAdDisabled(boolean adDisabled) {
            this.adDisabled = adDisabled;
        }

        /**
         * Puts this tab's header back at offset 0; the host calls it for each created tab on a
         * page change.
         */
        public void resetTranslation() {
            try {
                LinearLayout searchMain = (LinearLayout) rootView.findViewById(R.id.ll_search_main);
                searchMain.setTranslationY(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
