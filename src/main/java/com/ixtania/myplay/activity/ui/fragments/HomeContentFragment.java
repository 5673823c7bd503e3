/*
 * Shows the home screen as a vertical list of listing rows. The list is filled first from the
 * cached home listing and then from server pages requested through DataManager. A ResponseListener
 * built in onCreateView receives every page: page 1 builds a new HomeContentAdapter, later pages
 * are appended, and a scroll listener asks for page currentPage + 1 at the end of the list while
 * isLoadingPage blocks duplicate requests. Rows of type userMyplaylist and userMydownload take
 * their content from two static lists shared by all instances, which background tasks rebuild from
 * AudioCacheManager before notifying the adapter on the UI thread. The fragment itself also
 * answers code 200409 requests, whose rows are added to the adapter as recommended items.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.adapters.HomeContentAdapter;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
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
 * Home screen: a paged list of content buckets, first filled from the cached
 * response and then from the server.
 */
public class HomeContentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,ResponseListener {

    /**
     * Static, so shared by every instance: the latest downloaded tracks, swapped in as content for
     * any userMydownload row a page brings in. It is replaced by a new list rather than edited
     * here.
     */
    private static List<HomeListingContent> downloadedContent=new ArrayList<HomeListingContent>();;
    /**
     * Shared list of user playlists built by loadPlaylistContent (at most 20 entries there); when
     * non-empty it replaces the content of userMyplaylist rows.
     */
    public static List<HomeListingContent> playlistContent=new ArrayList<HomeListingContent>();;

    public static List<HomeListingContent> getPlaylistContent(){
        return playlistContent;
    }

    private HomeContentAdapter homeAdapter;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Highest page number received so far; 0 means nothing, not even the cache, has been shown
     * yet. onCreate, onCreateView and onRefresh reset it to 0, and onSuccess only ever raises it.
     */
    private int currentPage = 0;
    /**
     * Page limit taken from the first page's total count; the scroll listener stops asking for
     * pages once currentPage reaches it.
     */
    private int maxPageNumber;

    /**
     * Set before a scroll-triggered page request and cleared when a 200403 answer or failure
     * arrives, so only one page request is in flight from scrolling.
     */
    private boolean isLoadingPage = false;

    /**
     * Listener for home listing requests, rebuilt on each onCreateView and set to null in
     * onDestroyView.
     */
    private ResponseListener contentListener;

    private LinearLayout progressBarLayout;

    private ProgressBar progressBar;

    private ContentClickListener sliderListener;

    private PromoUnit promoUnit;

    /**
     * The fragment's own copy of the continue-listening items, handed to each newly built adapter.
     */
    private List<ContinueListeningItem> continueListeningItems;

    private DataManager dataManager;

    /**
     * Collects every row of every 200403 answer, rec_user rows included, because rows are added
     * before that filtering runs.
     */
    private List<HomeListingData> homeListingData = new ArrayList<>();

    /**
     * The refresh listener is attached outside the try, so it stays in place even if the styling
     * calls throw; those failures are only logged.
     */
    private void setupSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(this);
        try {
            swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light, android.R.color.holo_red_light);
            swipeRefreshLayout.setDistanceToTriggerSync(200);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void loadThemeBackground(View rootView) {
        // onDestroyView sets dataManager to null, and onCreate does not run again when only the
        // view is recreated, so this re-fetch is what gives the rest of onCreateView a usable
        // dataManager.
        if (dataManager == null) {
            dataManager = DataManager.getInstance(getContext());
        }
        ImageView imageView = (ImageView) rootView.findViewById(R.id.img_theme);
        String theme = dataManager.getAppPreferences().getThemeJson();
        if (!TextUtils.isEmpty(theme)) {
            String url = "";
            AppTheme appTheme = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).fromJson(theme, AppTheme.class);
            // Dark mode picks the dark image, otherwise the light one. The placeholder drawable
            // follows the same setting. An empty theme hides the image.
            if (dataManager.getAppPreferences().isDarkTheme()) {
                url = appTheme.getDarkImageUrl();
            } else {
                url = appTheme.getLightImageUrl();
            }
            ImageLoader.getInstance(getActivity()).loadImage(null, url, imageView,
                    AppPreferences.getInstance(getActivity()).isDarkTheme() ? R.drawable.bg_home_default_dark : R.drawable.bg_home_default, ImageLoader.SCALE_TYPE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public static void setDownloadedContent(List<HomeListingContent> downloadedContent) {
        HomeContentFragment.downloadedContent = downloadedContent;
    }

    public static void setPlaylistContent(List<HomeListingContent> playlistContent) {
        HomeContentFragment.playlistContent = playlistContent;
    }

    private void onContentChanged() {
        
    }

    /**
     * Stores the unit so an adapter built later receives it in onSuccess, and pushes it to an
     * existing adapter right away.
     */
    public void setPromoUnit(PromoUnit promoUnit) {
        this.promoUnit = promoUnit;
        if (homeAdapter != null) {
            homeAdapter.setPromoUnit(promoUnit);
        }
    }

    public void setSliderListener(ContentClickListener sliderListener) {
        this.sliderListener = sliderListener;
    }

    /**
     * Does nothing until a first page has built the adapter; then asks HomeActivity to refresh the
     * home and updates the adapter's sign-in state, true from onLogin and false from onLogout.
     */
    public void refreshContent(boolean isUser) {
        Logger.logWarning("Refresh Content::","HomeContentAdapter Fragment :: isRealUser " + isUser);
        if (homeAdapter != null) {
            HomeActivity.refreshHome(getActivity());
            homeAdapter.updateSignInState(isUser);
            onContentChanged();
        }
    }

    /**
     * Banner height for the recommended slider; it keeps its last value when HomeActivity reports
     * no positive currentPosition.
     */
    private int recommendedSliderHeight = 0;

    /**
     * Top padding is carousel height plus bottom inset plus two margins, e.g. 300 + 48 + 2 × 18 =
     * 384 px. The changes are posted to the slider's queue, and the slider, left invisible by
     * onCreateView, becomes visible only after padding and banner height are set in that runnable.
     */
    public void showRecommendedSlider() {
        if (getActivity() != null) {
            int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_6dp);
            final ImageView ivBanner = (ImageView) getView().findViewById(R.id.view_recommended_slider);
            int marginPadding = HomeContentAdapter.calculateCarouselHeight(getActivity());
            int topPadding = marginPadding + AppUtils.getBottomInset(getActivity()) + margin * 2;
            if (HomeActivity.instance != null && HomeActivity.instance.currentPosition > 0) {
                recommendedSliderHeight = margin + HomeActivity.instance.currentPosition;
            }
            final LinearLayout recommendedSlider = (LinearLayout) getView().findViewById(R.id.llRecommendedSlider);
            final int finalTopPadding = topPadding;
            recommendedSlider.post(new Runnable() {
                @Override
                public void run() {
                    recommendedSlider.setPadding(0, finalTopPadding, 0, 0);
                    if (recommendedSliderHeight > 0) {
                        ivBanner.getLayoutParams().height = recommendedSliderHeight;
                    }
                    recommendedSlider.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * startAdapter and stopAdapter are driven by onResume and onPause; both do nothing before the
     * adapter exists.
     */
    public void startAdapter() {
        if (homeAdapter != null) {
            homeAdapter.startAutoScroll();
        }
    }

    /**
     * Maps each rec_user row's bucket id to the bucket id of the row just before it, across all
     * pages received so far.
     */
    private HashMap<String, String> bucketMap = new HashMap<>();
    /**
     * Bucket id of the last row read from 200403 answers; it carries over between pages, so a
     * rec_user row at the top of page 2 maps to the last bucket of page 1.
     */
    private String lastBucketId = "";
    /**
     * Copies the items into the fragment's own list so a later adapter can receive them, and
     * passes the argument itself to an existing adapter. Passing continueListeningItems itself, as
     * onLogout does, clears that list before addAll, so the list and the adapter row both end up
     * empty. A null argument throws in addAll after the clear, and the exception is only logged.
     */
    public void setContinueListening(List<ContinueListeningItem> continueListening) {
        try {
            if (continueListeningItems != null) {
                continueListeningItems.clear();
            } else {
                continueListeningItems = new ArrayList<>();
            }
            continueListeningItems.addAll(continueListening);
            if (homeAdapter != null) {
                homeAdapter.updateContinueListening(continueListening);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void stopAdapter() {
        if (homeAdapter != null) {
            homeAdapter.stopAutoScroll();
        }
    }

    /**
     * Asks the adapter to insert its ad units; a no-op before the first page has built the
     * adapter.
     */
    public void flushAdapter() {
        if (homeAdapter != null) {
            homeAdapter.insertAdUnits();
        }
    }

    /**
     * Runs on a background thread. It turns the user's cached playlists into HomeListingContent
     * entries, all titled with the same my-playlists string and typed userMyplaylist, and stores
     * them in the static playlistContent. It returns early if the fragment is detached or the
     * adapter is missing or has no rows.
     */
    public void loadPlaylistContent() {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                List<HomeListingContent> playlistContent = new ArrayList<HomeListingContent>();
                try {
                    if(getActivity() == null || homeAdapter == null)
                        return;

                    List<HomeListingData> homeItems = homeAdapter.getItems();
                    if (homeItems == null || homeItems.size() <=0) return;
                    int count = 0;
                    List<Playlist> PlaylistDatas = new ArrayList<Playlist>();

                    PlaylistDatas = AudioCacheManager.getUserPlaylists(getActivity(), null);

                    for (Playlist item : PlaylistDatas) {
                        // MediaSetDetails supplies the id, image id and description; the one image
                        // URL built from the image id fills the image, thumbnail and banner
                        // fields.
                        MediaSetDetails setDetails = new MediaSetDetails(item, true);

                        HomeListingContent homeListingContent = new HomeListingContent();
                        homeListingContent.setId(setDetails.getId());
                        homeListingContent.setName(getResources().getString(R.string.main_actionbar_settings_menu_item_my_playlists));

                        String iurl = ImageUrlHelper.buildImageUrl(setDetails.getImageId());
                        homeListingContent.setImageUrl(iurl);
                        homeListingContent.setThumbnailUrl(iurl);
                        homeListingContent.setBannerUrl(iurl);
                        homeListingContent.setDescription(setDetails.getDescription());
                        homeListingContent.setTypeId("userMyplaylist");
                        playlistContent.add(homeListingContent);
                        count++;
                        // Stops after the 20th entry, so at most 20 playlists reach the home row.
                        if(count== 20)
                            break;
                    }
                    // The static list is replaced rather than refilled in place, as a bound row may hold it.
                    HomeContentFragment.playlistContent = playlistContent;
                    // playlistHasItems records whether the userMyplaylist row had content before
                    // the swap; loadDownloadedContent writes the same field. Only the first such
                    // row is touched: it gets the new list, or null when the list is empty, and
                    // its index goes to playlistPosition only in the non-empty case.
                    playlistHasItems = false;
                    for (int i = 0; i < homeItems.size(); i++) {
                        if (homeItems.get(i).getType().equals("userMyplaylist")) {
                            playlistHasItems  = homeItems.get(i).getContent()!= null && homeItems.get(i).getContent().size() > 0;
                            if(HomeContentFragment.playlistContent!=null){
                                if (HomeContentFragment.playlistContent.size() > 0) {
                                    homeItems.get(i).setContent(HomeContentFragment.playlistContent);
                                    playlistPosition = i;
                                } else {
                                    homeItems.get(i).setContent(null);
                                }
                                break;
                            }
                        }
                    }
                    if (homeAdapter != null) {
                        // Adapter calls are posted to the UI thread. notifyItemChanged runs only
                        // when the row had content before and playlistPosition was set; every
                        // other case refreshes the whole adapter. playlistPosition returns to -1
                        // after use.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (homeAdapter != null){
                                    if(playlistHasItems && playlistPosition > -1){
                                        homeAdapter.notifyItemChanged(playlistPosition);
                                        playlistPosition = -1;
                                    }else{
                                        homeAdapter.refresh();
                                    }
                                    playlistHasItems = false;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.logInfo("DPF", "" + e.toString());
                }
            }
        });
    }

    /**
     * A track was cached or a local song deleted: the downloads row is read again.
     */
    public void refreshCacheState() {
        loadDownloadedContent();
    }

    /**
     * Same flow as loadPlaylistContent, applied to the first userMydownload row with
     * AudioCacheManager's downloaded contents and downloadPosition. The UI-thread update is posted
     * whenever the adapter exists, even when it holds no rows.
     */
    public void loadDownloadedContent() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(getActivity() != null && homeAdapter != null) {
                        List<HomeListingData> homeItems = homeAdapter.getItems();

                        if (homeItems != null && homeItems.size() > 0) {

                            try {
                                List<HomeListingContent> downloadedContents = AudioCacheManager.getDownloadedContents(getActivity());
                                // The list is replaced only after the fetch returns, so a thrown
                                // fetch keeps the previous downloads.
                                downloadedContent = new ArrayList<HomeListingContent>(downloadedContents);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            playlistHasItems = false;
                            for (int i = 0; i < homeItems.size(); i++) {
                                if (homeItems.get(i).getType().equals("userMydownload")) {
                                    playlistHasItems  = homeItems.get(i).getContent()!= null && homeItems.get(i).getContent().size() > 0;
                                    if(downloadedContent!= null){
                                        if (downloadedContent.size() > 0) {
                                            homeItems.get(i).setContent(downloadedContent);
                                            downloadPosition = i;
                                        } else {
                                            homeItems.get(i).setContent(null);
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                        if (homeAdapter != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (homeAdapter != null){
                                        if(playlistHasItems && downloadPosition > -1) {
                                            homeAdapter.notifyItemChanged(downloadPosition);
                                            downloadPosition = -1;
                                        }else
                                            homeAdapter.refresh();
                                        playlistHasItems = false;
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    // A failure anywhere in the task drops the pending row index so a later run
                    // does not reuse it.
                    downloadPosition = -1;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoadingPage = false;
        currentPage = 0;
        dataManager = DataManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_home_content_list, container, false);
        progressBarLayout = (LinearLayout) rootView.findViewById(R.id.progressBarLayout);
        progressBarLayout.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout_listView);
        // The pull indicator's end offset is twice the bottom inset.
        swipeRefreshLayout.setProgressViewOffset(false, 0,  AppUtils.getBottomInset(getActivity())*2);
        setupSwipeRefresh(swipeRefreshLayout);

        loadThemeBackground(rootView);

        // The error view with this button shows only at currentPage 0, so the page 1 answer to a
        // retry builds the adapter as on first load.
        rootView.findViewById(R.id.connection_error_empty_view_button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataManager.getHomeListing(contentListener, 1);
            }
        });

        recUserData = null;
        isLoadingPage = false;
        currentPage = 0;

        contentListener = new ResponseListener() {

            // The full-screen progress bar shows for a 200403 request only while nothing is on
            // screen (currentPage 0), and for every 200402 request. In both cases the error view
            // and the swipe spinner are hidden.
            @Override
            public void onStart(int requestCode) {
                if ((requestCode == 200403 && currentPage == 0)
                        || requestCode == 200402){
                    progressBar.setVisibility(View.VISIBLE);

                    rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onSuccess(int requestCode, Map<String, Object> keyValuesPairs) {
                if (dataManager == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (requestCode == 200402) {
                    dataManager.getHomeListing(contentListener, 1);
                } else if (requestCode == 200403) {
                    HomeListingResponse homeListingResponse = (HomeListingResponse) keyValuesPairs.get("response");
                    if(homeListingResponse != null) {
                        List<HomeListingData> listingData = homeListingResponse.getListings();
                        homeListingData.addAll(new ArrayList<>(listingData));

                        // rec_user rows are taken out of the shown list and kept in recUserData;
                        // i-- makes the loop revisit the index the next row moved into. Example:
                        // rows A, R (rec_user), B give bucketMap R→A and leave lastBucketId at B.
                        for (int i = 0; i < listingData.size(); i++) {
                            if (listingData.get(i).getType().equals("rec_user")) {
                                recUserData = listingData.remove(i);
                                bucketMap.put(recUserData.getBucketId(), lastBucketId);
                                HomeContentFragment.this.onContentChanged();
                                lastBucketId = recUserData.getBucketId();
                                i--;
                                continue;
                            } else {
                                lastBucketId = listingData.get(i).getBucketId();
                            }

                            // Download and playlist rows take the shared static lists only when
                            // those are non-empty; otherwise the server's own content stays.
                            if (listingData.get(i).getType().equals("userMydownload") && downloadedContent != null && downloadedContent.size() > 0) {
                                listingData.get(i).setContent(downloadedContent);
                            }

                            if (listingData.get(i).getType().equals("userMyplaylist") && playlistContent != null && playlistContent.size() > 0) {
                                listingData.get(i).setContent(playlistContent);
                            }
                        }

                        // Page 1 builds a new adapter when nothing is shown (currentPage 0) or
                        // when only page 1 is shown. The cached listing enters at currentPage 0
                        // and raises currentPage to 1, so the server's page 1 then replaces it.
                        // Once page 2 has arrived, a page 1 answer matches neither branch and
                        // nothing from it is shown.
                        if (currentPage == 0 || (currentPage == 1 && ((int) keyValuesPairs.get("page_number")) == 1)) {
                            try {
                                // The response's total count becomes the last page number; if
                                // reading it throws, one page beyond currentPage is allowed.
                                maxPageNumber = homeListingResponse.getTotalCount();
                            } catch (Exception e) {
                                Logger.logException(e);
                                maxPageNumber = currentPage + 1;
                            }
                            // set the RecyclerView adapter
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recyclerView.setLayoutManager(layoutManager);
                            // A row with only its type set to carousel is put first unless the
                            // first row already is one; an empty page gets none.
                            if (listingData.size() > 0 && !listingData.get(0).getType().equals("carousel")) {
                                HomeListingData homeListingData = new HomeListingData();
                                homeListingData.setType("carousel");
                                listingData.add(0, homeListingData);
                            }
                            // Each rebuild starts from a fresh adapter, so the click listener,
                            // promo unit and continue-listening items stored on the fragment must
                            // be applied again.
                            homeAdapter = new HomeContentAdapter(getActivity(), listingData, dataManager.getAppPreferences().isUserLoggedIn(), HomeContentFragment.this);

                            homeAdapter.setItemClickListener(sliderListener);
                            if (promoUnit != null) homeAdapter.setPromoUnit(promoUnit);
                            if (continueListeningItems != null) {
                                homeAdapter.updateContinueListening(continueListeningItems);
                            }
                            recyclerView.setAdapter(homeAdapter);
                            // Only the first shown load, from cache or server, reveals the list
                            // and calls handleIntentExtras2; a page 1 rebuild at currentPage 1
                            // skips this.
                            if (currentPage == 0) {
                                rootView.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
                                ((HomeActivity)getActivity()).handleIntentExtras2();
                            }
                            HomeActivity.updateIndex(getActivity(), 0);
                        } else {
                            if (((int) keyValuesPairs.get("page_number")) > 1) {
                                // The footer spinner stays up while bucketLoading is true.
                                if (progressBarLayout != null && !bucketLoading) progressBarLayout.setVisibility(View.GONE);
                                homeAdapter.appendItems(listingData);
                            }
                        }
                        // currentPage only moves forward, so a late or repeated lower page cannot
                        // lower it.
                        if (((int) keyValuesPairs.get("page_number")) > currentPage)
                            currentPage = (int) keyValuesPairs.get("page_number");
                        isLoadingPage = false;
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, ApiClient.ErrorType errorType, String message) {
                if (dataManager == null) {
                    return;
                }
                if (requestCode == 200402) {
                    dataManager.getHomeListing(contentListener, 1);
                } else if (requestCode == 200403) {
                    if (currentPage == 0) {
                        progressBar.setVisibility(View.GONE);
                        rootView.findViewById(R.id.recyclerView).setVisibility(View.GONE);
                        rootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                        TextView tv_message = (TextView) rootView.findViewById(R.id.text_error);
                        if (errorType == ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR) {
                            tv_message.setText(getActivity().getString(R.string.application_error_msg_403));
                        } else {
                            tv_message.setText(getActivity().getString(R.string.application_error_no_connectivity));
                        }
                    } else {
                        if (progressBarLayout != null) {
                            progressBarLayout.setVisibility(View.GONE);
                        }
                    }
                    isLoadingPage = false;
                }
            }

        };
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        try {
            // The cached listing is parsed with the TYPE_EXPOSE Gson. Rows with null content and
            // rows of type "22" are removed, with i-- so the row shifted into the removed slot is
            // checked too.
            String cache = new CacheStore(getContext().getApplicationContext()).getCachedHomeListing();
            if (!TextUtils.isEmpty(cache)){
                IxtaniaResponse<HomeListingResponse> ixtaniaResponse = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE).fromJson(cache, new TypeToken<IxtaniaResponse<HomeListingResponse>>() {}.getType());
                if(ixtaniaResponse != null && ixtaniaResponse.getData() != null) {

                    List<HomeListingData> listingData = ixtaniaResponse.getData().getListings();

                    if (listingData != null && listingData.size() > 0) {
                        for (int i = 0; i < listingData.size(); i++) {
                            if (listingData.get(i).getContent() == null) {
                                listingData.remove(i);
                                i--;
                            } else {
                                if (listingData.get(i).getType().equals("22")) {
                                    listingData.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
                // The cache is fed through contentListener as a 200403 page 1 answer at
                // currentPage 0, so it builds the adapter before any network reply.
                Map<String, Object> responseMap = new HashMap<>();
                responseMap.put("response", ixtaniaResponse.getData());
                responseMap.put("page_number", 1);
                contentListener.onSuccess(200403, responseMap);
            }
        } catch (JsonSyntaxException e) {
            Logger.logException(e);
        }
        // Without a user id (no session yet) the 200402 path runs first, and it then loads page 1
        // itself.
        if (TextUtils.isEmpty(dataManager.getAppPreferences().getUserId()))
            dataManager.getHomeData(getContext(), contentListener);
        else
            dataManager.getHomeListing(contentListener, 1);

        // With clipToPadding off, rows draw into the bottom padding; that padding, equal to the
        // bottom inset, is applied 500 ms after creation.
        recyclerView.setClipToPadding(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), AppUtils.getBottomInset(getContext()));
            }
        }, 500);
        // Pauses the image loader while the list is dragged and resumes it when idle;
        // loads the next page once the end of the list is reached
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            // Hide and show events are forwarded to HomeActivity only while its static instance
            // exists.
            @Override
            public void onHide() {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.checkVideoTransit();
                }
            }

            @Override
            public void onShow() {
                if (HomeActivity.instance != null) {
                    HomeActivity.instance.clearTransitFlag();
                }
            }

            @Override
            public void onOffsetChanged(int i) {
                Log.i("onMoved", "onMoved:" + i);
                HomeActivity.updateIndex(getActivity(), i);
            }
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                try {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingPage) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = linearLayoutManager.getItemCount();
                        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        Logger.logMessage("onScrollStateChanged ::::::::: " + firstVisibleItemPosition + " " + visibleItemCount + " " + totalItemCount + " " + currentPage + " " + maxPageNumber);
                        // Example: first visible 8, 4 children on screen, 12 items: 8 + 4 >= 12,
                        // so page currentPage + 1 is requested if currentPage < maxPageNumber.
                        if (totalItemCount > 0 && (firstVisibleItemPosition + visibleItemCount) >= totalItemCount && currentPage < maxPageNumber && dataManager != null) {
                            // We have come to the end of the list.
                            isLoadingPage = true;
                            if (progressBarLayout != null) {
                                progressBarLayout.setVisibility(View.VISIBLE);
                            }
                            dataManager.getHomeListing(contentListener, currentPage + 1);
                        }
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        ImageLoader.getInstance(getActivity()).resume();
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        ImageLoader.getInstance(getActivity()).pause();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // The base listener still receives every state change, after the paging and
                // image-loader handling.
                super.onScrollStateChanged(rv, newState);
            }
        });
        // Screen tracking started here is ended in onDestroyView; the recommended slider below
        // starts invisible until showRecommendedSlider.
        ScreenTracker.startScreen("music_home");
        ((LinearLayout) rootView.findViewById(R.id.llRecommendedSlider)).setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ScreenTracker.endScreen();
        if (homeAdapter != null) {
            // Adapter resources are released before the adapter is detached from the RecyclerView.
            homeAdapter.releaseAdapters();
        }
        // Later callbacks see null here. onRefresh, the scroll listener and the content
        // listener's late answers check dataManager before using it.
        contentListener = null;
        dataManager = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onFailure(int key, ApiClient.ErrorType error, String message) {
        if (key == 200409) {
            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.GONE);
            }
            bucketLoading = false;
        }
    }

    @Override
    public void onPause() {
        stopAdapter();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        isLoadingPage = false;
        bucketLoading = false;
        currentPage = 0;
        maxPageNumber = 0;
        recUserData = null;
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }
        if (dataManager != null)
            dataManager.getHomeListing(contentListener, 1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        startAdapter();
        super.onResume();
    }

    /**
     * When true, an appended page leaves the footer spinner shown; 200409 answers and onRefresh
     * clear it.
     */
    boolean bucketLoading = false;
    /**
     * Row indexes found by the background loaders, -1 when none is pending.
     */
    int playlistPosition = -1;
    boolean playlistHasItems = false;
    int downloadPosition = -1;

    @Override
    public void onStart(int key) {

    }

    @Override
    public void onSuccess(int key, Map<String, Object> dataObjects) {
        if (key == 200409) {
            HomeListingResponse responseBucket = (HomeListingResponse) dataObjects.get("response");
            String bucketId = (String) dataObjects.get("bucket_id");
            if(responseBucket!= null && !TextUtils.isEmpty(bucketId)){

                List<HomeListingData> homeListingData = responseBucket.getListings();
                List<HomeListingData> temp = new ArrayList<>();
                for (int i = 0; i < homeListingData.size(); i++) {
                    HomeListingData data = homeListingData.get(i);
                    if (data != null && data.getContent() != null && data.getContent().size() > 0) {
                        if (temp.size() == 0){
                            data.setFirstItem(true);
                        }
                        data.setRecommended(true);
                        temp.add(data);
                    }
                }
                homeAdapter.addRecommendedItems(temp);
            }
            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.GONE);
            }
            bucketLoading = false;
        }
    }

    @Override
    protected void onLogin() {
        super.onLogin();
        refreshContent(true);
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        setContinueListening(continueListeningItems);
        refreshContent(false);
    }

    @Override
    protected void onDownloadsChanged() {
        super.onDownloadsChanged();
        loadDownloadedContent();
    }

    int defaultIndexA = -1;
    int defaultIndexB = -1;

    /**
     * Last rec_user row taken out of a 200403 answer; cleared when the view is recreated or
     * refreshed.
     */
    private HomeListingData recUserData = null;
}
