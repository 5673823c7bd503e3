/*
 * Shows a paged grid of listing items for one bucket passed in the fragment arguments, fetching
 * pages through DataManager and appending each page as it arrives. onCreate reads the arguments to
 * set up the host toolbar. onCreateView resets the paging state, inflates the layout and calls
 * setupList, which builds the grid and requests page 1. The ResponseListener callbacks for request
 * index 200405 toggle the progress bar, append items and advance pageNumber, while onSelected asks
 * for the next page. pageNumber, loading and hasMore form the paging state shared by these
 * methods.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter3;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter7;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GridSpacingItemDecoration;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreBucketFragment2 extends BaseFragment2 implements
        ResponseListener {

    boolean backHandled = true;
    private HomeListingContent listingContent;
    private Activity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private GridSpacingItemDecoration spacingDecoration;
    private ProgressBar progressBar;
    private HomeListingAdapter7 adapter;
    private DataManager dataManager;
    /**
     * Counts pages loaded so far; requests always ask for pageNumber + 1, so 0 means nothing is
     * loaded yet and the first request is page 1.
     */
    private int pageNumber = 0;
    /**
     * onSelected sets loading before a fetch, and every success or 200405 failure clears it.
     * hasMore turns false once a page comes back empty, null, throws or fails, which stops further
     * fetches.
     */
    private boolean loading = false, hasMore = true;
    public String title;
    /**
     * Request parameters filled in by setupList. They stay empty strings until then, and subType
     * stays empty for listing types other than genre or browse buckets.
     */
    private String listingType = "", subType = "", sourceId = "";
    private ContentClickListener callback;

    /**
     * Does its work only when the arguments carry EXTRA_HOME_LISTING_DATA; otherwise recyclerView
     * and adapter stay null, and onSelected then does nothing.
     */
    private void setupList() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.pbMoreList);
        RelativeLayout rl_more_bucket_ad = (RelativeLayout) rootView.findViewById(R.id.rl_more_bucket_ad);
        rl_more_bucket_ad.setVisibility(View.GONE);
        Bundle arguments = getArguments();
        if (arguments != null) {

            if (arguments.containsKey("EXTRA_HOME_LISTING_DATA")) {
                listingContent = ((HomeListingContent) arguments.getSerializable("EXTRA_HOME_LISTING_DATA"));
                title = listingContent.getName();
                listingType = listingContent.getTypeId();
                recyclerView = (RecyclerView) rootView.findViewById(R.id.rvMoreList);

                int space = (int) getActivity().getResources().getDimension(R.dimen.content_padding);
                int desiredWidth = 2;
                String sectorType = listingContent.getTypeId();
                // Artist buckets use three columns; every other type uses two.
                if (sectorType.equals("artist")) {
                    desiredWidth = 3;

                }
                // Subtracts the padding between and around the columns before dividing. For
                // example, a 1080px screen with 16px padding and 2 columns gives 1080 - 48 = 1032,
                // so each item is 516px wide.
                int screenWidth = AppUtils.getScreenWidth(activity) - (space * (desiredWidth + 1));
                int itemWidth = screenWidth / desiredWidth;
                GridLayoutManager layoutManager = new GridLayoutManager(activity, desiredWidth, GridLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                int spacingInPixels = (int) getResources().getDimension(R.dimen.content_padding);
                spacingDecoration = new GridSpacingItemDecoration(desiredWidth, spacingInPixels, true);
                recyclerView.addItemDecoration(spacingDecoration);
                // The adapter starts empty; items arrive only through onSuccess.
                adapter = new HomeListingAdapter7(this, activity, sectorType, new ArrayList<HomeListingContent>(), itemWidth);
                adapter.setListener(callback);
                recyclerView.setAdapter(adapter);
                recyclerView.setClipToPadding(false);
                // Defers unregisterReceiver2 to the view's message queue, so it runs after the
                // current layout pass.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        unregisterReceiver2();

                    }
                });

                recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
                    @Override
                    public void onHide() {

                    }

                    @Override
                    public void onOffsetChanged(int distanceToScroll) {

                        Log.i("onMoved", "onMoved:" + distanceToScroll);
                    }

                    @Override
                    public void onShow() {


                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView view, int newState) {
                        // Passes the fragment's own recyclerView to the superclass instead of the
                        // view argument.
                        super.onScrollStateChanged(MoreBucketFragment2.this.recyclerView, newState);
                    }
                });

                // The sub-identifier sent with the request depends on the bucket type: a genre id
                // for genre buckets and a browse id for browse buckets.
                if (listingType.equals("genreBucketList")) {
                    subType = listingContent.getGenreId();
                } else if (listingType.equals("browseBucketList")) {
                    subType = listingContent.getBrowseId();
                }
                // Kept so that onSuccess can stamp this source id onto every received item.
                sourceId = listingContent.getSourceId();
                // The initial request does not set loading, so only pageNumber stays at 0 until
                // the first page succeeds.
                dataManager.getGenreBucket(this, pageNumber + 1, listingType, subType);
            }
        }
    }

    /**
     * Fetches the next page only if the grid already has items, more pages remain, at least one
     * page has loaded and no request is in flight. For example, with pageNumber 2 it requests page
     * 3.
     */
    public void onSelected() {
        if (adapter != null && adapter.getItemCount() > 0 && hasMore) {

            if (pageNumber != 0 && !loading) {
                loading = true;
                AppUtils.makeToast(activity, getString(R.string.fetching_more), Toast.LENGTH_SHORT)
                        .show();
                dataManager.getGenreBucket(MoreBucketFragment2.this, pageNumber + 1, listingType, subType);

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again for the same fragment instance, and setupList builds a fresh,
        // empty adapter. The paging state therefore has to restart at 0 to match it.
        pageNumber = 0;
        hasMore = true;
        loading = false;
        rootView = inflater.inflate(R.layout.fragment_more_bucket, container, false);
        activity = getActivity();
        dataManager = DataManager.getInstance(activity);
        setupList();

        // The screen name defaults to genre_ plus the lowercased title, and is replaced by
        // Playlist_Listing_<sourceId>_<title>_Listing when the title is non-empty. With sourceId
        // 12 and title Rock this gives Playlist_Listing_12_Rock_Listing. The title must be
        // non-null, because toLowerCase runs before the emptiness check.
        if (listingType.equals("genreBucketList")) {
            String contentname = "genre_" + title.toLowerCase();
            if (listingContent != null && !TextUtils.isEmpty(title)) {
                contentname = "Playlist_Listing_" + listingContent.getSourceId() + "_" +
                        title + "_Listing";
            }
            // Paired with ScreenTracker.endScreen in onDestroyView.
            ScreenTracker.startScreen(contentname);
        } else if (listingType.equals("browseBucketList")) {
            {
                String contentname = "browse_" + title.toLowerCase();
                if (listingContent != null && !TextUtils.isEmpty(title)) {
                    contentname = "Playlist_Listing_" + listingContent.getSourceId() + "_" +
                            title + "_Listing";
                }
                ScreenTracker.startScreen(contentname);
            }
        }

        return rootView;
    }

    public void setCallback(ContentClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        // Drops the view, activity and data references and releases the adapter, so callbacks
        // arriving later find null fields; onSuccess checks adapter and skips its work.
        dataManager = null;
        title = null;
        rootView = null;
        activity = null;
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        progressBar = null;
        recyclerView = null;
        callback = null;
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.release();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the formatted title on the MainActivity toolbar and routes the navigation icon to
     * handleBackPress; the host must be a MainActivity.
     */
    public void setupToolbar(boolean isRight, boolean homePageTitle) {
        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity,
                AppUtils.formatTitle(activity, title)), "");
        ((MainActivity) getActivity()).toolbar
                .setNavigationOnClickListener(new View.OnClickListener() {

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
        // An expanded player bar takes the back press first: it collapses unless it is already
        // animating, and the press is consumed either way. Otherwise, if the player bar does not
        // consume the press, this method pops the back stack or, when the stack is empty, removes
        // this fragment. It returns false when playerBar is null or consumes the press itself, and
        // when any exception is caught and logged.
        try {
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded()) {

                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {
                    ((MainActivity) getActivity()).playerBar.collapse();
                }

                return true;
            }
            if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.handleBackPress()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    backHandled = true;
                    return true;
                }
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    public void unregisterReceiver2() {
    }

    @Override
    public void onStart(int index) {
        try {
            // Only the first page shows the progress bar; later pages announce themselves with the
            // toast in onSelected.
            if (index == 200405) {
                if (pageNumber == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onSuccess(int index, Map<String, Object> responseObjects) {
        try {
            // A non-empty page is tagged with sourceId, appended, and advances pageNumber. An
            // empty first page swaps the grid for a single-column list that shows the no-content
            // message, with the spacing decoration removed so it does not pad that row.
            if (index == 200405 && adapter != null) {
                progressBar.setVisibility(View.GONE);
                BucketViewItem response = (BucketViewItem) responseObjects.get("response");
                if (response != null) {
                    List<HomeListingContent> data = response.getContents();
                    if (data != null && data.size() > 0) {
                        for (HomeListingContent item : data) {
                            item.setSourceId(sourceId);
                        }
                        adapter.addItems(data);
                        pageNumber++;
                    } else {
                        hasMore = false;
                        if (pageNumber == 0) {
                            // This local adapter shadows the field, which keeps the grid adapter;
                            // hasMore is already false here, so onSelected fetches nothing more.
                            HomeListingAdapter3 adapter = new HomeListingAdapter3(getString(R.string.result_no_content));
                            recyclerView.removeItemDecoration(spacingDecoration);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(adapter);
                        }
                    }
                } else {
                    hasMore = false;
                }
            }
        } catch (Exception e) {
            // A bad response, such as a wrong type in the map, ends paging instead of retrying.
            hasMore = false;
            e.printStackTrace();
        }
        // Cleared outside the index check, so every success callback ends the in-flight state.
        loading = false;
    }

    @Override
    public void onFailure(int index, ErrorType error, String message) {
        switch (index) {
            case 200405:
                // A failed page ends paging for the life of this view; progressBar is null-checked
                // because the failure can arrive after onDestroy.
                loading = false;
                hasMore = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        // Keeps the ad container hidden after a subscription change; it needs rootView, so it only
        // works while the view exists.
        RelativeLayout rl_more_bucket_ad = (RelativeLayout) rootView.findViewById(R.id.rl_more_bucket_ad);
        rl_more_bucket_ad.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Prepares the host activity's chrome before any view exists. The casts require a
        // MainActivity host, and only a HomeActivity also resets its transit flag and selects its
        // first tab.
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).updateToolbar();
        ((MainActivity) getActivity()).setLeftMenuEnabled(false);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTransitFlag();
            ((HomeActivity) getActivity()).selectFirstTab();
        }
        AnalyticsTracker.logFragmentScreen(getActivity(), MoreBucketFragment2.class.getName());

        try {
            Bundle arguments = getArguments();
            if (arguments != null) {

                // Reads the same listing argument that setupList reads later, so the toolbar title
                // can be set before the view is created.
                if (arguments.containsKey("EXTRA_HOME_LISTING_DATA")) {
                    listingContent = ((HomeListingContent) arguments.getSerializable("EXTRA_HOME_LISTING_DATA"));
                    title = listingContent.getName();
                    activity = getActivity();
                    // The toolbar is touched only when both the title and the activity are
                    // present.
                    if (title != null && activity != null) {
                        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(
                                activity, AppUtils.formatTitle(activity, title)), "");
                        ((MainActivity) getActivity()).toolbar
                                .setNavigationOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        handleBackPress();
                                    }
                                });
                        ((MainActivity) getActivity()).setLeftMenuEnabled(false);

                    }
                    unregisterReceiver2();
                }


            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Ends the screen tracking started in onCreateView, so each recreated view reports its own
        // screen.
        ScreenTracker.endScreen();
        super.onDestroyView();
    }
}
