/*
 * Shows one home bucket, or a recommended listing, as a paged grid, appending each page from
 * DataManager to a MoreListingAdapter. onCreate reads the arguments, sets up the toolbar and
 * registers a local favorite-state receiver. onCreateView resets the paging state, and
 * setUpListing builds the grid and requests page 1. onContentLoaded asks for later pages and can
 * park a caller's content until the next response. onSuccess and onFailure advance or stop paging,
 * clear isLoading, fill that parked content with children and return it through the listener;
 * artist favorite broadcasts update the follow state of matching grid items.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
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
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.adapters.MoreListingAdapter;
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

/**
 * Paged grid of one home bucket, or of a recommended listing when EXTRA_IS_FROM_RECOMMENDED is
 * set. It can also fill a caller's pending content with items and hand it back through
 * ContentClickListener.handleContentClick.
 */
public class MoreBucketFragment extends BaseFragment2 implements ResponseListener {

    /**
     * Set back to true when a back press pops the back stack.
     */
    boolean isFirstLoad = true;
    private Activity activity;
    private View rootView;
    private DataManager dataManager;
    public String title;
    private MoreListingAdapter adapter;
    private ProgressBar progressBar;
    private ContentClickListener listener;
    private LocalBroadcastManager broadcastManager;
    private FavoriteStateReceiver favoriteReceiver;
    /**
     * The bucket description from EXTRA_HOME_LISTING_DATA; it supplies the title, bucket id and
     * type, and the recommended id and type used by every recommended page request.
     */
    private HomeListingData listingData;
    private RecyclerView recyclerView;
    /**
     * Count of non-empty pages received; each request asks for pageNumber + 1, so the first
     * request is page 1. It stays 0 until a page arrives, which onStart(int) and onContentLoaded
     * both test.
     */
    private int pageNumber = 0;
    /**
     * Set only by onContentLoaded before it fetches a later page and cleared by onSuccess and
     * onFailure, so only one later page is in flight at a time.
     */
    private boolean isLoading = false;
    /**
     * Turns false on an empty page, a null response, an exception while reading a response, or a
     * failure; from then on onContentLoaded hands content straight back instead of fetching.
     */
    private boolean hasMore = true;
    private String bucketId = "";
    /**
     * Caller content waiting for the next response; only the first one is kept until a response or
     * failure returns it through the listener and clears the field.
     */
    private HomeListingContent pendingContent = null;
    /**
     * Chooses getRecommendedListing with 10 items per page over getBucketView for every page
     * request.
     */
    private boolean isFromRecommended = false;

    /**
     * Without EXTRA_HOME_LISTING_DATA this only hides the ad container, leaving recyclerView and
     * adapter null, so onContentLoaded never fetches and onSuccess returns early.
     */
    private void setUpListing() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbMoreList);
        RelativeLayout rl_more_bucket_ad = (RelativeLayout) rootView.findViewById(R.id.rl_more_bucket_ad);
        rl_more_bucket_ad.setVisibility(View.GONE);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("EXTRA_HOME_LISTING_DATA")) {
            listingData = (HomeListingData) bundle.getSerializable("EXTRA_HOME_LISTING_DATA");
            title = listingData.getTitle();
            bucketId = listingData.getBucketId();
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rvMoreList);

            String screenName = listingData.getType();
            // Used as the grid's span count: 3 for the two artist types, otherwise 2.
            int rows = 2;
            if (screenName.equals("artist") || screenName.equals("artist_detail")) {
                rows = 3;
            }
            // Screen width minus one padding per gap, including both edges, split evenly; for
            // example 1080 px, 16 px padding and 2 spans gives (1080 - 3 * 16) / 2 = 516 px, with
            // any remainder dropped by integer division.
            int columnWidth = (AppUtils.getScreenWidth(activity) - (rows + 1) * (int) getActivity().getResources().getDimension(R.dimen.content_padding)) / rows;
            final GridLayoutManager layoutManager = new GridLayoutManager(activity, rows, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            int space = (int) getResources().getDimension(R.dimen.content_padding);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(rows, space, true));
            // The adapter starts empty; pages are appended in onSuccess.
            adapter = new MoreListingAdapter(this, activity, screenName, new ArrayList<HomeListingContent>(),
                    columnWidth);
            // The listener is passed once, here, so setListener must be called before onCreateView
            // for the adapter to receive it.
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
            recyclerView.setClipToPadding(false);

            // post queues onSelected to run after the view is attached and laid out; onSelected
            // has an empty body in this class.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onSelected();
                }
            });

            // For example, the title "Top Hits" gives "Bucket_More_Top_Hits", and a null or empty
            // title gives "music_more"; onCreateView builds the same name for ScreenTracker.
            String pageTitle = TextUtils.isEmpty(title) ? "music_more" : "Bucket_More_" + title.replaceAll(" ", "_");
            recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true, pageTitle) {
                @Override
                public void onOffsetChanged(int distance) {
                    Log.i("onMoved", "onMoved:" + distance);
                }

                @Override
                public void onShow() {

                }

                @Override
                public void onHide() {

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The field and the parameter name the same view, since this listener is
                    // attached only to it.
                    super.onScrollStateChanged(MoreBucketFragment.this.recyclerView, newState);
                }
            });

            // pageNumber was reset to 0 in onCreateView, so this always requests page 1.
            if (isFromRecommended) {
                dataManager.getRecommendedListing(this, listingData.getRecommendedId(), pageNumber + 1, 10, listingData.getRecommendedType());
            } else {
                dataManager.getBucketView(this, pageNumber + 1, listingData.getBucketId());
            }
        }
    }

    /**
     * Registers for the plain favorite-change action and its PLAYLIST-suffixed form; the receiver
     * acts only on the plain one. onDestroy unregisters it.
     */
    private void registerFavoriteReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        favoriteReceiver = new FavoriteStateReceiver();
        IntentFilter filter = new IntentFilter("action_media_item__favorite_state_changed");
        filter.addAction("action_media_item__favorite_state_changed_" +
                MediaType.PLAYLIST.toString());
        broadcastManager.registerReceiver(favoriteReceiver, filter);
    }

    public void onSelected() {
    }

    /**
     * Updates follow state only for plain favorite-change broadcasts whose item is ARTIST or
     * ARTIST_OLD, and ignores those flagged as coming from the favorite screen.
     */
    private class FavoriteStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent
                    .getAction())) {
                Bundle extras = intent.getExtras();
                boolean isFromFavoriteScreen = extras.getBoolean("extra_is_from_favorite_screen", false);
                if (isFromFavoriteScreen) {
                    return;
                }
                MediaItem mediaItem = (MediaItem) extras.getSerializable("extra_media_item");
                if (mediaItem != null && (mediaItem.getMediaType() == MediaType
                        .ARTIST || mediaItem.getMediaType() == MediaType.ARTIST_OLD)) {
                    extras.getBoolean("extra_media_item_favorite_is_favorite");
                    onFavoriteChanged(mediaItem);
                }
            }
        }
    }

    /**
     * Example: with 20 items shown, pageNumber 2, hasMore true and nothing loading, this shows a
     * toast and requests page 3, and the response fills and returns pendingContent. If a page is
     * still loading, or no page has arrived yet, the content just waits for that response. Once
     * hasMore is false, the content goes back to the listener unchanged.
     */
    public void onContentLoaded(HomeListingContent content) {
        if (pendingContent == null) pendingContent = content;
        if (adapter != null && adapter.getItemCount() > 0 && hasMore && pageNumber != 0 &&
                !isLoading) {
            isLoading = true;
            AppUtils.makeToast(activity, getString(R.string.fetching_more), Toast
                    .LENGTH_SHORT).show();
            if (isFromRecommended) {
                dataManager.getRecommendedListing(this, listingData.getRecommendedId(), pageNumber + 1, 10, listingData.getRecommendedType());
            } else {
                // Later pages use the bucketId field copied from listingData in setUpListing.
                dataManager.getBucketView(this, pageNumber + 1, bucketId);
            }
        } else if (!hasMore && listener != null) {
            listener.handleContentClick(content);
        }
    }

    /**
     * Sets follow state 1 or 0 on every item whose content id matches, then redraws the whole
     * grid. An exception, such as a null adapter after onDestroy, is logged and the update is
     * dropped.
     */
    public void onFavoriteChanged(MediaItem item) {
        try {
            for (HomeListingContent listingContent : adapter.getItems()) {
                if (item.getId() == listingContent.getContentId()) {
                    listingContent.setFollowState(item.isFavorite() ? 1 : 0);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setListener(ContentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Casts the host to MainActivity without checking, so the fragment must be hosted by a
     * MainActivity; a HomeActivity host also clears its transit flag and selects its first tab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).updateToolbar();
        ((MainActivity) getActivity()).setLeftMenuEnabled(false);
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTransitFlag();
            ((HomeActivity) getActivity()).selectFirstTab();
        }
        // Registered here and unregistered in onDestroy, so favorite updates arrive even while the
        // view is destroyed.
        registerFavoriteReceiver();
        AnalyticsTracker.logFragmentScreen(getActivity(), MoreBucketFragment.class.getName());
        try {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("EXTRA_HOME_LISTING_DATA")) {
                listingData = (HomeListingData) bundle
                        .getSerializable("EXTRA_HOME_LISTING_DATA");
                title = listingData.getTitle();
                activity = getActivity();
                if (title != null && activity != null) {
                    ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, title)), "");
                    ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleBackPress();
                        }
                    });
                    ((MainActivity) getActivity()).setToolbarOverlay(false);
                }
            }
            // onCreate runs before onCreateView, so this flag is set before setUpListing
            // chooses which listing to request.
            if (bundle != null && bundle.containsKey("EXTRA_IS_FROM_RECOMMENDED")) {
                isFromRecommended = bundle.getBoolean("EXTRA_IS_FROM_RECOMMENDED", false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    /**
     * Resetting the paging fields here makes a recreated view start again from page 1 with an
     * empty adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        pageNumber = 0;
        hasMore = true;
        isLoading = false;
        rootView = inflater.inflate(R.layout.fragment_more_bucket, container, false);
        activity = getActivity();
        dataManager = DataManager.getInstance(activity);
        setUpListing();
        String pageTitle = TextUtils.isEmpty(title) ? "music_more" : "Bucket_More_" + title.replaceAll(" ", "_");
        ScreenTracker.startScreen(pageTitle);
        return rootView;
    }

    /**
     * Once adapter is null, a late onSuccess returns early and a late favorite update is caught
     * and logged.
     */
    @Override
    public void onDestroy() {
        if (broadcastManager != null && favoriteReceiver != null) {
            broadcastManager.unregisterReceiver(favoriteReceiver);
        }
        dataManager = null;
        title = null;
        rootView = null;
        activity = null;
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        progressBar = null;
        recyclerView = null;
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Ends the screen that onCreateView started, pairing the tracking with the view's
        // lifetime.
        ScreenTracker.endScreen();
        super.onDestroyView();
    }

    /**
     * For either listing request code, this stops paging, hides the spinner and returns any
     * pending content without added children; other codes are ignored.
     */
    @Override
    public void onFailure(int requestCode, ApiClient.ErrorType error, String debugMessage) {
        switch (requestCode) {
            case 200405:
            case 200457:
                isLoading = false;
                hasMore = false;
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (pendingContent != null && listener != null) {
                    listener.handleContentClick(pendingContent);
                }
                pendingContent = null;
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

    /**
     * The spinner shows only while the first page loads; later pages show the toast from
     * onContentLoaded instead. A null progressBar is caught and logged.
     */
    @Override
    public void onStart(int requestCode) {
        try {
            if (requestCode == 200405 && pageNumber == 0) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (requestCode == 200457 && pageNumber == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A 200405 response carries a BucketViewItem; a 200457 response carries a HomeListingResponse
     * whose first listing holds the items. Both branches append the items, advance pageNumber and
     * top up the pending content, or end paging, then return that content and clear it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int requestCode, Map<String, Object> result) {
        if (requestCode == 200405) {
            try {
                if (adapter == null) return;
                progressBar.setVisibility(View.GONE);
                BucketViewItem listingResponse = (BucketViewItem) result.get("response");
                if (listingResponse != null) {
                    List<HomeListingContent> items = listingResponse.getContents();
                    if (items != null && items.size() > 0) {
                        adapter.addItems(items);
                        pageNumber++;
                        if (pendingContent != null && pendingContent.getChildren() != null) {
                            // Tops the pending content's children up to 10: with 4 children and a
                            // 20-item page it adds the first 6 items; with 10 or more it adds
                            // none.
                            for (int i = 0; i < items.size() && pendingContent.getChildren().size() <
                                    10; i++) {
                                pendingContent.getChildren().add(items.get(i));
                            }
                        }
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
                // Runs for empty pages too, so a waiting caller always gets its content back after
                // a response.
                if (pendingContent != null && listener != null) {
                    listener.handleContentClick(pendingContent);
                }
                pendingContent = null;
            } catch (Exception e) {
                hasMore = false;
                e.printStackTrace();
            }
            // Cleared after the try so that a page which threw still lets onContentLoaded fetch
            // again, though hasMore is false by then; the early return on a null adapter skips
            // this.
            isLoading = false;
        } else if (requestCode == 200457) {
            try {
                if (adapter == null) return;
                progressBar.setVisibility(View.GONE);
                HomeListingResponse
                        listingResponse = (HomeListingResponse) result.get("response");
                if (listingResponse != null) {
                    // An empty listings list throws here; the catch ends paging.
                    List<HomeListingContent> items = listingResponse.getListings().get(0).getContent();
                    if (items != null && items.size() > 0) {
                        adapter.addItems(items);
                        pageNumber++;
                        if (pendingContent != null && pendingContent.getChildren() != null) {
                            for (int i = 0; i < items.size() && pendingContent.getChildren().size() <
                                    10; i++) {
                                pendingContent.getChildren().add(items.get(i));
                            }
                        }
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
                if (pendingContent != null && listener != null) {
                    listener.handleContentClick(pendingContent);
                }
                pendingContent = null;
            } catch (Exception e) {
                hasMore = false;
                e.printStackTrace();
            }
            isLoading = false;
        }
    }

    /**
     * Reapplies the title, back handler and toolbar style, then calls onSelected as setUpListing
     * does.
     */
    public void setupToolbar(boolean activeSearch, boolean clearSearch) {
        ((MainActivity) getActivity()).setToolbarTitle(AppUtils.formatTitle(activity, AppUtils.getLocalizedText(activity, title)), "");
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPress();
            }
        });
        AppUtils.applyToolbarStyle((MainActivity) getActivity());
        onSelected();
    }

    // Collapses the expanded player panel first, otherwise pops the back stack or removes this fragment.
    @Override
    public boolean handleBackPress() {

        try {
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded())
            {
                // While the panel animates, the press is still consumed but collapse is not
                // requested again.
                if (!((MainActivity) getActivity()).playerBar.isAnimating()) {

                    ((MainActivity) getActivity()).playerBar.collapse();
                }

                return true;
            } else if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.handleBackPress()) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    isFirstLoad = true;
                    return true;
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Reached when there is no player panel, the panel takes the press itself, or an exception
        // occurred, leaving the back press to the caller.
        return false;
    }

    @Override
    protected void onSubscriptionChanged() {
        super.onSubscriptionChanged();
        // Hides the ad container again, as setUpListing does when the view is built; rootView must
        // still be set.
        RelativeLayout rl_more_bucket_ad = (RelativeLayout) rootView.findViewById(R.id.rl_more_bucket_ad);
        rl_more_bucket_ad.setVisibility(View.GONE);
    }

}
