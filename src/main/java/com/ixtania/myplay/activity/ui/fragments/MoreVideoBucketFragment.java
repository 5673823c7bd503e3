/*
 * Shows the videos of one home bucket as a paged vertical list, taking the bucket from a
 * serialized HomeListingData argument. onCreate reads the arguments, sets up the toolbar and reads
 * the recommended flag. onCreateView then resets paging state and calls initListing, which builds
 * the adapter and asks DataManager for page 1. As its own ResponseListener, the fragment shows the
 * spinner for the first page in onStart(int), tags and appends each page in onSuccess while
 * advancing pageCount, and stops paging in onFailure. Further pages are requested from outside
 * through onSelected, which is guarded by isLoading and hasMore.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.adapters.VideoListingAdapter;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreVideoBucketFragment extends BaseFragment2 implements ResponseListener {

    private View rootView;
    private com.ixtania.myplay.activity.data.DataManager dataManager;
    private RecyclerView recyclerView;
    private Activity activity;
    private ContentClickListener contentClickListener;
    private HomeListingData listingData;
    private VideoListingAdapter adapter;
    private ProgressBar progressBar;
    boolean shouldReload = true;

    /**
     * Number of pages appended so far. Every request asks for pageCount + 1, so 0 means no page
     * has arrived and page 1 is the next one to fetch.
     */
    private int pageCount = 0;

    /**
     * Runs from onCreateView after dataManager and activity are set, because the first request
     * below needs both. Without the listing-data argument nothing is built: recyclerView and
     * adapter stay null, and onSelected never requests a page.
     */
    private void initListing() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbMoreList);
        RelativeLayout rl_more_bucket_ad = (RelativeLayout) rootView.findViewById(R.id.rl_more_bucket_ad);
        rl_more_bucket_ad.setVisibility(View.GONE);

        Bundle data = this.getArguments();
        if (data != null && data.containsKey("EXTRA_HOME_LISTING_DATA")) {
            listingData = (HomeListingData) data.getSerializable("EXTRA_HOME_LISTING_DATA");
            // If the section key is absent, getSerializable returns null, so section becomes null
            // and replaces the "video" default.
            section = (String) data.getSerializable("EXTRA_HOME_LISTING_SECTION");

            bucketTitle = listingData.getTitle();
            bucketId = listingData.getBucketId();
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rvMoreList);

            // Only the type "video_pl" counts as a playlist. onSuccess uses this flag to pick each
            // item's play type and screen source.
            isPlaylist = listingData.getType().equals("video_pl");

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter starts empty and gets items only through addItems in onSuccess. A
            // rebuilt view therefore starts from an empty list.
            adapter = new VideoListingAdapter(this, activity, listingData.getType(), new ArrayList<>());
            adapter.setListener(contentClickListener);
            recyclerView.setAdapter(adapter);


            recyclerView.setClipToPadding(false);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    unregisterReceiver2();
                }
            });

            // Spaces in the title become underscores, so "Top Hits" gives "Bucket_More_Top_Hits".
            // A null or empty title gives "video_more".
            String screenName = TextUtils.isEmpty(bucketTitle) ? "video_more" : "Bucket_More_" + bucketTitle.replaceAll(" ", "_");

            recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true, screenName) {
                @Override
                public void onHide() {
                }

                @Override
                public void onOffsetChanged(int dx) {
                    Log.i("onMoved", "onMoved:" + dx);
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    // reports the fragment's own list rather than the callback's view
                    super.onScrollStateChanged(MoreVideoBucketFragment.this.recyclerView, newState);
                }
            });

            // This is always page 1, because onCreateView has just reset pageCount to 0.
            // isFromRecommended was set in onCreate, which runs before this. isLoading is not set
            // here, but onSelected still cannot overlap this request because it waits for
            // pageCount to become non-zero.
            if (isFromRecommended)
                dataManager.getRecommendedListing(MoreVideoBucketFragment.this, listingData.getRecommendedId(), (pageCount + 1), 10, listingData.getRecommendedType());
            else
                dataManager.getBucketSection(MoreVideoBucketFragment.this, (pageCount + 1), listingData.getBucketId(), section);
        }
    }


    String bucketTitle;
    private boolean isLoading = false;
    /**
     * Set back to true only when the view is rebuilt; until then, after one empty or failed page
     * this screen makes no more page requests.
     */
    private boolean hasMore = true;
    private String bucketId = "";
    private String section = "video";
    boolean isPlaylist = false;
    private boolean isFromRecommended = false;

    /**
     * Requests the next page of items when a page has already been loaded and more are available.
     **/
    public void onSelected() {
        // Paging starts only after the first page has arrived (pageCount != 0). isLoading blocks a
        // second request while one is running. hasMore stays false, until the view is rebuilt,
        // once an empty page, a failure or a parse error has been seen.
        if (adapter != null && adapter.getItemCount() > 0 && hasMore && pageCount != 0 && !isLoading) {
            // Set before the request so that repeated calls while waiting are ignored. It is
            // cleared again in onSuccess or onFailure.
            isLoading = true;
            // Later pages show only this toast. The progress bar appears only while pageCount is
            // 0.
            AppUtils.makeToast(activity, getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();
            if (isFromRecommended)
                dataManager.getRecommendedListing(MoreVideoBucketFragment.this, listingData.getRecommendedId(), (pageCount + 1), 10, listingData.getRecommendedType());
            else
                dataManager.getBucketSection(MoreVideoBucketFragment.this, (pageCount + 1), bucketId, section);
        }
    }

    public void setListener(ContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    /**
     * onSuccess calls this when the title was learned only from the response. It sets the toolbar
     * title from bucketTitle and sends toolbar navigation clicks to handleBackPress.
     */
    public void setupActionBar(boolean playerVisible, boolean hidePlus) {
        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, bucketTitle)), "");
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        AppUtils.applyToolbarStyle((MainActivity) getActivity());
        unregisterReceiver2();
    }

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
                    shouldReload = true;
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception here, such as a host that is not a MainActivity, is logged. The method
            // then falls through and returns false.
            Logger.logException(e);
        }

        return false;
    }

    public void unregisterReceiver2() {
    }

    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        // Hides the ad banner again on every subscription change, as initListing does when it sets
        // up the view.
        RelativeLayout videoBanner = (RelativeLayout) rootView.findViewById(R.id.rl_more_bucket_ad);
        videoBanner.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).updateToolbar();
        AppUtils.setPlayerBarEnabled(false);

        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTransitFlag();
            ((HomeActivity) getActivity()).selectFirstTab();
        }

        AnalyticsTracker.logFragmentScreen(getActivity(), MoreVideoBucketFragment.class.getName());
        try {
            Bundle data = this.getArguments();
            if (data != null && data.containsKey("EXTRA_HOME_LISTING_DATA")) {
                listingData = (HomeListingData) data.getSerializable("EXTRA_HOME_LISTING_DATA");
                section = (String) data.getSerializable("EXTRA_HOME_LISTING_SECTION");

                bucketTitle = listingData.getTitle();
                activity = getActivity();

                // The toolbar title and back handler are set only when both a title and an
                // activity exist. setupActionBar repeats this later if the title arrives in a
                // response.
                if (bucketTitle != null && activity != null) {
                    ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, bucketTitle)), "");
                    ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBackPress();
                        }
                    });

                    ((MainActivity) getActivity()).setToolbarVisible(false);
                }
                unregisterReceiver2();
            }

            // Must be read here, before onCreateView, because initListing uses it to choose
            // between the two request methods for page 1.
            if (data != null && data.containsKey("EXTRA_IS_FROM_RECOMMENDED")) {
                isFromRecommended = data.getBoolean("EXTRA_IS_FROM_RECOMMENDED", false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset on every view rebuild so loading starts again from page 1. This is also the only
        // place that turns paging back on after it stopped.
        pageCount = 0;
        hasMore = true;
        rootView = inflater.inflate(R.layout.fragment_more_video_bucket, container, false);
        activity = getActivity();
        dataManager = com.ixtania.myplay.activity.data.DataManager.getInstance(activity);

        initListing();

        String screenName = TextUtils.isEmpty(bucketTitle) ? "video_more" : "Bucket_More_" + bucketTitle.replaceAll(" ", "_");
        // Paired with ScreenTracker.endScreen in onDestroyView, so each view lifetime is tracked
        // as one screen.
        ScreenTracker.startScreen(screenName);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops view and data references. A response arriving afterwards finds adapter null and is
        // ignored in onSuccess.
        dataManager = null;
        bucketTitle = null;
        rootView = null;
        activity = null;
        if (adapter != null) {
            adapter.clear();
        }
        adapter = null;

        progressBar = null;
        recyclerView = null;
        contentClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ScreenTracker.endScreen();
        super.onDestroyView();
    }

    @Override
    public void onFailure(int requestType, ApiClient.ErrorType error,
                          String message) {
        // 200405: video bucket details, 200457: home listing data
        switch (requestType) {
            // A failure of either request stops further paging until the view is rebuilt, and
            // hides the spinner. Other request types are ignored.
            case 200405:
            case 200457:
                isLoading = false;
                hasMore = false;
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsTracker.release();

    }

    @Override
    public void onStart(int requestType) {
        try {
            if (requestType == 200405) {
                // The spinner is shown only for the first page. If progressBar is still null, the
                // exception is caught and logged.
                if (pageCount == 0)
                    progressBar.setVisibility(View.VISIBLE);
            } else if (requestType == 200457) {
                if (pageCount == 0)
                    progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onSuccess(int requestType, Map<String, Object> dataMap) {

        if (requestType == 200405) {
            try {
                // A response after onDestroy is dropped here. This return skips the isLoading
                // reset further down.
                if (adapter == null)
                    return;
                progressBar.setVisibility(View.GONE);

                BucketViewItem data = (BucketViewItem) dataMap.get("response");
                if (null != data) {

                    // The response title is used only when the argument gave none. The toolbar is
                    // then refreshed through setupActionBar.
                    if (TextUtils.isEmpty(bucketTitle)) {
                        bucketTitle = data.getTitle();
                        setupActionBar(false, false);
                    }

                    List<HomeListingContent> list = data.getContents();
                    // A non-empty page is appended and advances pageCount. For example, after page
                    // 1 arrives, pageCount becomes 1 and the next onSelected asks for page 2. A
                    // null response or an empty list sets hasMore to false.
                    if (null != list && list.size() > 0) {
                        for (HomeListingContent content : list) {
                            content.setBucketTitle(data.getTitle());
                            // Every item is tagged with the bucket title and marked as either a
                            // playlist or a more-list item. This tagging tells later playback and
                            // analytics where the item came from.
                            if (isPlaylist) {
                                content.setScreenSource(AnalyticsKeys.ScreenSource.video_playlist_more.toString());
                                content.setPlayType("video_playlist");
                            } else {
                                content.setPlayType("video_more");
                                content.setScreenSource(AnalyticsKeys.ScreenSource.video_bucket_more.toString());
                            }
                        }
                        adapter.addItems(list);
                        pageCount++;
                    } else
                        hasMore = false;
                } else
                    hasMore = false;
            } catch (Exception e) {
                // Any exception, such as a response that is not a BucketViewItem, stops paging in
                // the same way an empty page does.
                hasMore = false;
                e.printStackTrace();
            }
            // Cleared on every path except the early return, so onSelected can send the next
            // request.
            isLoading = false;
        } else if (requestType == 200457) {
            try {
                if (adapter == null)
                    return;
                progressBar.setVisibility(View.GONE);


                HomeListingResponse data = (HomeListingResponse) dataMap.get("response");
                if (data != null) {
                    if (TextUtils.isEmpty(bucketTitle)) {
                        // Only the first listing in the response is used. If the listings are
                        // empty, get(0) throws, and the catch below sets hasMore to false.
                        bucketTitle = data.getListings().get(0).getTitle();
                        setupActionBar(false, false);
                    }

                    List<HomeListingContent> list = (data.getListings().get(0).getContent());
                    if (null != list && list.size() > 0) {
                        for (HomeListingContent content : list) {
                            content.setBucketTitle(data.getListings().get(0).getTitle());
                            if (isPlaylist) {
                                content.setScreenSource(AnalyticsKeys.ScreenSource.video_playlist_more.toString());
                                content.setPlayType("video_playlist");
                            } else {
                                content.setPlayType("video_more");
                                content.setScreenSource(AnalyticsKeys.ScreenSource.video_bucket_more.toString());
                            }
                        }
                        adapter.addItems(list);
                        // Advances paging exactly as the other branch does, so both request types
                        // share one page counter.
                        pageCount++;
                    } else
                        hasMore = false;
                } else
                    hasMore = false;
            } catch (Exception e) {
                // As in the other branch, a parse or cast failure ends paging until the view is
                // rebuilt.
                hasMore = false;
                e.printStackTrace();
            }
            isLoading = false;
        }
    }
}
