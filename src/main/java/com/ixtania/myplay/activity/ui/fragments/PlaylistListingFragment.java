/*
 * Shows the playlist listing screen as a RecyclerView of section titles, listing rows, grouped
 * content rows and ad markers. When the view is created, a cached home listing is parsed, filtered
 * and pushed through the same ResponseListener that handles network replies, and then page 1 is
 * requested from DataManager. The listener's onSuccess flattens the listing data into one mixed
 * list and, for request 200418, builds a new HomeListingAdapter and asks DataManager for the
 * playlist home listing; replies with id 200457 are paired two per row and passed to the adapter
 * with updateItems. The fields pageNumber, pageCount, adapter and listener are shared by the
 * lifecycle callbacks, the listener and the refresh handler, and listener exists only once
 * onCreateView has run.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.BrowsePlaylistContent;
import com.ixtania.myplay.activity.data.dao.ixtania.BrowseRecommendedPlaylist;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own pull-to-refresh listener and as the adapter's selection listener, which starts
 * screen tracking through onSelected.
 */
public class PlaylistListingFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshListener, HomeListingAdapter.ContentSelectionListener {
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContentClickListener clickListener;
    private ProgressBar progressBar;
    private ResponseListener listener;
    private HomeListingAdapter adapter;
    /**
     * Set from the response's total count whenever the adapter is rebuilt; if reading the count
     * throws, it falls back to pageNumber + 1.
     */
    private int pageCount;
    /**
     * The value 0 means no page has been shown yet. onStart and onFailure change the progress and
     * error views only while it is 0, and each successful reply can only raise it to that reply's
     * page_number.
     */
    private int pageNumber = 0;
    private DataManager dataManager;
    /**
     * Holds the screen name that trackScreen last started; null or empty means nothing is being
     * tracked.
     */
    private String screenName = null;

    /**
     * The refresh listener is registered before the try, so it stays in place even if the colour
     * or distance calls throw; any such exception is only logged.
     */
    private void setupSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(this);
        try {
            swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_red_light);
            swipeRefreshLayout.setDistanceToTriggerSync(200);
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Reads the theme JSON from preferences and, when it is present, parses it into an AppTheme
     * and loads the dark or light image URL into img_theme, with a default drawable that matches
     * the dark flag as the placeholder. With no theme JSON the image view is hidden.
     */
    private void loadThemeImage(View rootView) {
        ImageView imgTheme = (ImageView) rootView.findViewById(R.id.img_theme);
        String json = dataManager.getAppPreferences().getThemeJson();

        if (!TextUtils.isEmpty(json)) {
            AppTheme mTheme = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).fromJson(json, AppTheme.class);

            // The image URL is chosen from the dark flag in dataManager's preferences, while the
            // placeholder below reads the flag through AppPreferences.getInstance.
            String url = (dataManager.getAppPreferences().isDarkTheme()) ?
                    mTheme.getDarkImageUrl() : mTheme.getLightImageUrl();

            ImageLoader.getInstance(getActivity())
                    .loadImage(null,
                            url,
                            imgTheme,
                            (AppPreferences.getInstance(getActivity()).isDarkTheme()) ?
                                    R.drawable.bg_home_default_dark : R.drawable.bg_home_default,
                            ImageLoader.DISPLAY_OPTIONS);

            imgTheme.setVisibility(View.VISIBLE);

        } else {
            imgTheme.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the previously tracked screen before starting the new one, so this pair of methods
     * keeps at most one screen open at a time. An empty name only ends the previous screen.
     */
    private void trackScreen(String screenName) {
        untrackScreen();

        this.screenName = screenName;

        if (!TextUtils.isEmpty(this.screenName))
            ScreenTracker.startScreen(this.screenName);
    }

    /**
     * screenName is not cleared here, so a later trackScreen or untrackScreen call ends the same
     * name again.
     */
    private void untrackScreen() {
        if (!TextUtils.isEmpty(screenName))
            ScreenTracker.endScreen(screenName);
    }

    @Override
    public void onSelected() {

        // Called by HomeListingAdapter through ContentSelectionListener, after onSuccess registers
        // this fragment with setSelectionListener.
        trackScreen("playlist_page");
    }

    public void setClickListener(ContentClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Sets the localized "Playlists" title, routes the toolbar navigation button through
     * handleBackPress, and applies the home toolbar style only when theme JSON is stored. Screen
     * tracking is ended afterwards.
     */
    public void setupToolbar(boolean set, boolean setOnCreate) {
        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(getActivity(), AppUtils.getLocalizedText(getActivity(), "Playlists")), "");
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        if (!TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getThemeJson())) {
            AppUtils.applyHomeToolbar((MainActivity) getActivity());
        } else {
            AppUtils.applyToolbarStyle((MainActivity) getActivity());
        }
        untrackScreen();
    }

    /**
     * Back handling runs in order. An expanded player bar is collapsed and the press is consumed.
     * A visible but collapsed player bar pops the back stack, or removes this fragment when the
     * stack is empty. In every other case it returns false, and it also returns false when a cast
     * or call throws, after logging the exception.
     */
    @Override
    public boolean handleBackPress() {
        try {
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded()) {
                // While the bar is animating the press is still consumed, but collapse is not
                // called.
                if (!((MainActivity) getActivity()).playerBar.isAnimating())
                    ((MainActivity) getActivity()).playerBar.collapse();
                return true;
            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.isHidden()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {

                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(PlaylistListingFragment.this).commit();
                    return true;
                }
            }
        }catch (Exception e){
            Logger.logException(e);
        }
        return false;
    }


    /**
     * Replays the cached home listing through the listener as page 1, so the list is rebuilt after
     * a subscription change. This needs onCreateView to have created listener already.
     */
    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        try {
            String jsonResonse = new CacheStore(this.getContext().getApplicationContext()).getCachedHomeListing();
            if (!TextUtils.isEmpty(jsonResonse)) {
                IxtaniaResponse<HomeListingResponse> ixtaniaResponse = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE).fromJson(jsonResonse, new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
                }.getType());

                if (ixtaniaResponse != null && ixtaniaResponse.getData() != null) {
                    final List<HomeListingData> items = ((HomeListingResponse) ixtaniaResponse.getData()).getListings();
                    //remove invalid items if exist
                    if (items != null && items.size() > 0) {
                        // After a removal, i is decremented so the element that shifted into slot
                        // i is checked next. For example, with [no-content, A], index 0 is
                        // removed, i goes to -1 and then to 0, and A is checked.
                        for (int i = 0; i < items.size(); i++) {

                            if (items.get(i).getContent() == null) {
                                items.remove(i);
                                i--;
                            } else if (items.get(i).getType().equals("22")) {
                                items.remove(i);
                                i--;
                            }

                        }
                    }

                }
                // Builds the same map shape the network path delivers, with the payload under
                // "response" and page_number fixed at 1.
                Map<String, Object> response = new HashMap<>();
                response.put("response", ixtaniaResponse.getData());
                response.put("page_number", 1);

                // 200418 is the request id the listener treats as a playlist page; it also matches
                // the id used by the network calls in this class.
                listener.onSuccess(200418, response);


            }
        } catch (JsonSyntaxException ignored) {
            Logger.logException(ignored);
        }
    }

    /**
     * Prepares the host activity for the switch, disables the player bar and left menu, resets
     * pageNumber and sets up the toolbar. getActivity() is cast to MainActivity before the null
     * check, so this expects a MainActivity host.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).prepareFragmentSwitch();
        AppUtils.setPlayerBarEnabled(false);
        ((MainActivity) getActivity()).setLeftMenuEnabled(false);

        // The transit flag is cleared and the first tab selected only when the host is a
        // HomeActivity.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTransitFlag();
            ((HomeActivity) getActivity()).selectFirstTab();
        }

        pageNumber = 0;

        dataManager = DataManager.getInstance(getActivity().getApplicationContext());

        // A retained instance keeps fields such as adapter, pageNumber and dataManager across
        // activity recreation, but onCreateView still runs again and replaces listener and the
        // views.
        setRetainInstance(true);

        try {
            if (getActivity() != null) {

                ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(getActivity(), AppUtils.getLocalizedText(getActivity(), "Playlists")), "");
                ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBackPress();
                    }
                });

                ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);


            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views, creates the listener, shows any cached listing, starts the network
        // load, and then adds padding, scroll handling and the theme image.
        rootView = inflater.inflate(R.layout.fragment_category_playlist, container, false);

        ScreenTracker.startScreen("Playlist_Listing");

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_listView);
        // The end offset of the refresh spinner is set to twice the screen height.
        swipeRefreshLayout.setProgressViewOffset(false, 0, AppUtils.getScreenHeight(getActivity()) * 2);
        setupSwipeRefresh(swipeRefreshLayout);

        //Handle Retry connection onClick
        rootView.findViewById(R.id.connection_error_empty_view_button_retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry requests page 1 again with the current listener; onStart then
                        // hides the error layout if pageNumber is still 0.
                        dataManager.loadPlaylistPage(listener, 1);
                    }
                });

        //Handle HTTP requests responses
        listener = new ResponseListener() {

            @Override
            public void onFailure(int requestId, ApiClient.ErrorType errorType, String message) {
                // A failure shows the error layout only before any page has loaded. After that,
                // failures leave the current list untouched.
                if (requestId == 200418) {
                    if (pageNumber == 0) {
                        progressBar.setVisibility(View.GONE);
                        rootView.findViewById(R.id.recyclerView).setVisibility(View.GONE);
                        rootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                        TextView textError = (TextView) rootView.findViewById(R.id.text_error);
                        // INTERNAL_SERVER_APPLICATION_ERROR gets the application error message;
                        // every other error type gets the no-connectivity message.
                        if (errorType == ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR) {
                            textError.setText(getActivity().getString(R.string.application_error_msg_403));
                        } else {
                            textError.setText(getActivity().getString(R.string.application_error_no_connectivity));
                        }
                    }
                }
            }

            @Override
            public void onStart(int requestId) {
                if (requestId == 200418) {
                    if (pageNumber == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(int requestId, Map<String, Object> response) {

                // The progress bar is hidden for every request id, not just 200418. An answer that
                // comes after the page was closed is dropped.
                progressBar.setVisibility(View.GONE);

                if (requestId == 200418 && getActivity() != null) {
                    HomeListingResponse data = (HomeListingResponse) response.get("response");

                    if (data != null) {
                        final List<HomeListingData> items = data.getListings();
                        final List<Object> totalList = new ArrayList<>();
                        int adPosition = 0;

                        // Only the genreBucketList and browseBucketList types add entries. Any
                        // other type is skipped, and type names are compared without regard to
                        // case.
                        for (int i = 0; i < items.size(); i++) {

                            if (items.get(i).getType().equalsIgnoreCase("genreBucketList")) {

                                // A genre bucket adds its title string followed by the whole
                                // HomeListingData object, so the adapter receives both as separate
                                // rows.
                                totalList.add(items.get(i).getTitle());
                                totalList.add(items.get(i));

                                List<HomeListingContent> homeListingContents = items.get(i).getContent();
                                for (HomeListingContent homeListingContent : homeListingContents) {
                                    homeListingContent.setParentTitle(items.get(i).getTitle());
                                }
				// adPosition is a fixed index into totalList, not the index of this bucket. If the
				// genre bucket came first, the ad lands right after its title and listing; with no
				// genre bucket it stays 0 and the ad goes to the top.
				adPosition = 2;
                            } else if (items.get(i).getType().equalsIgnoreCase("browseBucketList")) {

                                totalList.add(items.get(i).getTitle());

                                List<HomeListingContent> browseContents = items.get(i).getContent();
                                List<BrowsePlaylistContent> browsePlayes = new ArrayList<>();
                                BrowsePlaylistContent browsePlaylist = null;
                                int count = 0;

                                // group the contents into rows of three
                                for (HomeListingContent homeListingContent : browseContents) {
                                    homeListingContent.setParentTitle(items.get(i).getTitle());
                                    if (count == 0) {
                                        browsePlaylist = new BrowsePlaylistContent();
                                        browsePlaylist.setFirst(homeListingContent);
                                        count = count + 1;
                                        browsePlayes.add(browsePlaylist);
                                    } else if (count == 1) {
                                        browsePlaylist.setSecond(homeListingContent);
                                        count = count + 1;
                                    } else if (count == 2) {
                                        browsePlaylist.setThird(homeListingContent);
                                        count = 0;
                                    }
                                }
                                if (!AppUtils.isListEmpty(browsePlayes)) {
                                    totalList.addAll(browsePlayes);
                                }

                            }

                        }
                        // Ad markers are added only when Logger.canUseNetwork returns true.
                        // "ad_unit" is inserted at adPosition and "ad_unit_large" is appended, so
                        // a single genre bucket gives [title, listing, "ad_unit", ...,
                        // "ad_unit_large"].
                        if (Logger.canUseNetwork(PlaylistListingFragment.this.getContext())) {
                            totalList.add(adPosition, "ad_unit");
                            totalList.add("ad_unit_large");
                        }

                        // The adapter is rebuilt on the first load, or when a page-1 reply arrives
                        // while pageNumber is 1. For example, the cached replay at pageNumber 0
                        // builds the list and sets pageNumber to 1, and then the network page 1
                        // reply rebuilds it with fresh data.
                        if (pageNumber == 0 || (pageNumber == 1 && ((int) response.get("page_number") == 1))) {
                            try {
                                // If getTotalCount throws, the exception is logged and pageCount
                                // falls back to the current page plus one.
                                pageCount = data.getTotalCount();
                            } catch (Exception e) {
                                Logger.logException(e);
                                pageCount = pageNumber + 1;
                            }

                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                            recyclerView.setLayoutManager(mLayoutManager);

                            adapter = new HomeListingAdapter(getActivity(),
                                    totalList,
                                    dataManager.getAppPreferences().isUserLoggedIn());

                            adapter.setClickListener(clickListener);
                            recyclerView.setAdapter(adapter);
                            adapter.setSelectionListener(PlaylistListingFragment.this);
                            // The list is made visible, the error layout hidden and HomeActivity's
                            // intent extras handled only on the first load.
                            if (pageNumber == 0) {
                                rootView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);

                                rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                                if (getActivity() instanceof HomeActivity)
                                    ((HomeActivity) getActivity()).handleIntentExtras2();
                            }
                            // Resets the index that HomeActivity tracks for scrolling, because the
                            // new adapter starts at the top.
                            HomeActivity.updateIndex(getActivity(), 0);

                            // Each rebuild also asks for the playlist-type home listing. Its reply
                            // comes back through this same listener.
                            dataManager.getHomeListing(listener, MediaType.PLAYLIST, null);

                        } else if ((int) response.get("page_number") > 1) {
                            // later pages need no handling here
                        }

                        // pageNumber only moves up, so a reply for an earlier page cannot lower
                        // it.
                        if ((int) response.get("page_number") > pageNumber) {
                            pageNumber = (int) response.get("page_number");

                        }

                    }
                } else if (requestId == 200457) {
			// Any exception in this branch is caught and logged, for example when the payload is
			// null or has no listings, and the list then stays as it was.
			try {
				HomeListingResponse data = (HomeListingResponse) response.get("response");
				
				final List<Object> totalList = new ArrayList<>();
		                                                
				// Only the first listing of the reply is used; any others are ignored.
				HomeListingData downloadedData = data.getListings().get(0);
				if (!AppUtils.isListEmpty(downloadedData.getContent())) {
					totalList.add(downloadedData.getTitle());
					List<HomeListingContent> downloadedContents = downloadedData.getContent();
					List<BrowseRecommendedPlaylist> totalDownloaded = new ArrayList<>();
					BrowseRecommendedPlaylist downloadedContent = null;
					int count = 0;
					int index = 0;
					// group the contents into rows of two
					Iterator<HomeListingContent> iterator = downloadedContents.iterator();
					while (iterator.hasNext()) {
						HomeListingContent homeListingContent = iterator.next();
                                     		homeListingContent.setParentTitle(downloadedData.getTitle());
						// Positions number the contents 0, 1, 2 and so on in the order they
						// arrive, across all rows.
						homeListingContent.setPosition(index);
                                    		// Contents are paired into rows of two. For example,
                                    		// five items give the rows [1,2], [3,4] and [5], and
                                    		// the last row has no second item.
                                    		if (count == 0) {
                                         		downloadedContent = new BrowseRecommendedPlaylist();
                                         		downloadedContent.setFirst(homeListingContent);
                                         		count = count + 1;
                                         		totalDownloaded.add(downloadedContent);
                                    		} else if (count == 1) {
                                         		downloadedContent.setSecond(homeListingContent);
                                         		count = 0;
                                    		}
						index = index+1;
                                	}
                                	if (!AppUtils.isListEmpty(totalDownloaded)) {
                                     		totalList.addAll(totalDownloaded);
                                	}
					// A reply that arrives before any adapter exists is dropped.
					if(adapter != null){
						adapter.updateItems(totalList);
					}
				}
				
			
			}catch(Exception e){
				Logger.logException(e);
			}
			
		}
            }
        };

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        //Load listing and pass HTTP requests responses to the adapter.
	try {
            // Shows the cached listing right away, before the network load below starts, using the
            // same filtering and page-1 map as onSubscriptionChanged.
            String json = new CacheStore(this.getContext().getApplicationContext()).getCachedHomeListing();
            if (!TextUtils.isEmpty(json)) {
                IxtaniaResponse<HomeListingResponse> ixtaniaResponse = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE).fromJson(json, new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
                }.getType());

                if (ixtaniaResponse != null && ixtaniaResponse.getData() != null) {
                    final List<HomeListingData> items = ((HomeListingResponse) ixtaniaResponse.getData()).getListings();
                    //remove invalid items if exist
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {

                            if (items.get(i).getContent() == null) {
                                items.remove(i);
                                i--;
                            } else if (items.get(i).getType().equals("22")) {
                                items.remove(i);
                                i--;
                            }

                        }
                    }

                }
                Map<String, Object> response = new HashMap<>();
                response.put("response", ixtaniaResponse.getData());
                response.put("page_number", 1);

                listener.onSuccess(200418, response);
            }
	} catch (JsonSyntaxException ignored) {
        Logger.logException(ignored);
    }
        // Requests page 1 from the network. Because the cached replay may already have set
        // pageNumber to 1, this reply rebuilds the adapter again under the rule in onSuccess.
        dataManager.loadPlaylistPage(listener, 1);

        //Handle bottom padding
        recyclerView.setClipToPadding(false);
        // Bottom padding is applied 500 ms after the view is created. With
        // setClipToPadding(false), rows can scroll through the padded area instead of being cut
        // off at it.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setPadding(recyclerView.getPaddingLeft(),
                        recyclerView.getPaddingTop(),
                        recyclerView.getPaddingRight(),
                        AppUtils.getBottomPadding(getContext()));
            }
        }, 500);

        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true, "Playlist_Category") {
            // Starts at -1 so the first time position 1 becomes the first visible item counts as a
            // change.
            int lastFirstVisibleItem = -1;

            @Override
            public void onHide() {
                // When the list hides the bars on scroll, the host HomeActivity is asked to check
                // its video transit state, if an instance exists.
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.checkVideoTransit();
                }
            }

            @Override
            public void onOffsetChanged(int scrolledDistance) {
                Log.i("onMoved", "onMoved:::::::" + scrolledDistance);
                // Forwards each scroll offset to HomeActivity's index before the carousel check.
                HomeActivity.updateIndex(getActivity(), scrolledDistance);

                try {
                    final LinearLayoutManager layoutManager = (LinearLayoutManager)
                            recyclerView.getLayoutManager();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    Logger.logWarning("firstVisibleItem", "firstVisibleItem :::::::: " + firstVisibleItem);

                    // The carousel is refreshed only when the first visible item changes to
                    // position 1. Later scroll events that stay on position 1 do not refresh it
                    // again.
                    if (firstVisibleItem == 1) {
                        if (this.lastFirstVisibleItem != firstVisibleItem) {
                            Logger.logWarning("firstVisibleItem", "firstVisibleItem :::::::: Refresh");
                            if (adapter != null) {
                                adapter.refreshCarousel();
                            }
                        }
                    }
                    this.lastFirstVisibleItem = firstVisibleItem;
                } catch (Exception e) {
                    // Exceptions here, such as a layout manager that is not a LinearLayoutManager,
                    // are printed and do not stop scrolling.
                    e.printStackTrace();
                }
            }

            @Override
            public void onShow() {
                // When the list shows the bars again, the host HomeActivity's transit flag is
                // cleared.
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.clearTransitFlag();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }
        });

        //Load theme background image
        loadThemeImage(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Ends screen tracking before the view is torn down, as a counterpart to the startScreen
        // call in onCreateView.
        ScreenTracker.endScreen();
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Resetting pageNumber to 0 makes the next page-1 reply rebuild the adapter and run the
        // first-load UI steps, and it lets the progress and error views respond again.
        pageNumber = 0;
        pageCount = 0;

        if (dataManager != null) {
            dataManager.loadPlaylistPage(listener, 1);
        }

        // The refresh spinner stops after one second, whether or not a reply has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the adapter's carousel when the screen comes back into view.
        if (adapter != null) {
            adapter.refreshCarousel();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls AnalyticsTracker.release each time the fragment starts.
        AnalyticsTracker.release();
    }
}
