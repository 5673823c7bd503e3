/*
 * Builds the radio listing screen: a vertical RecyclerView that mixes listing sections, two-tile
 * rows of live radio stations, a promo banner and ad slots. setupViews first replays a cached
 * listing through onSuccess and then requests page 1 from DataManager. Results come back through
 * the ResponseListener methods: request type 200410 rebuilds the item list and the adapter, and
 * 200405 appends further station rows. Paging state (pageNumber, hasMoreItems, loadingMore,
 * itemPosition, nextPageKey) is shared by onSuccess, onFailure and loadMoreItems, which the
 * adapter calls when its last position is bound. The host is cast to MainActivity throughout and
 * to HomeActivity for the promo and ad logic, so it must be of those types.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits.AdSlot;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.adapters.HomeListingAdapter2;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.ui.widgets.TitleTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own callback. It is passed to DataManager for every fetch and to the
 * SwipeRefreshLayout, so responses, failures and pull-to-refresh all arrive in the methods below.
 */
public class RadioListingFragment extends BaseFragment2 implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private View rootView;
    private DataManager settingsManager;
    /**
     * Replaced by a new instance on each 200410 response and cleared in onDestroy. The 200405
     * branch returns early while it is null.
     */
    private RadioListingAdapter adapter;
    /**
     * The live radio listing from the last 200410 response. loadMoreItems reads its bucket id and
     * content size to decide whether another page can be fetched.
     */
    private HomeListingData listingData;
    /**
     * Stays 0 until a response contains a live radio listing, then becomes 1 and grows by one
     * after each appended page. loadMoreItems asks for pageNumber + 1 and refuses to run while it
     * is 0.
     */
    private int pageNumber = 0;
    private ContentClickListener contentClickListener;
    /**
     * Stamped onto every content item placed in a row, on the first page and on later pages.
     */
    private String category = AnalyticsKeys.ScreenSource.radio.toString();
    /**
     * Kept so that an adapter built after the promo arrives can be given it in onSuccess.
     */
    private PromoUnit promoUnit;
    /**
     * True while a next-page request is in flight. The 200405 success branch and a 200405 failure
     * clear it, so only one page request runs at a time.
     */
    private boolean loadingMore = false;
    /**
     * Set when the last page received held at least 10 stations. It is cleared as soon as a page
     * is requested, so repeated binds of the last item do not send duplicate requests.
     */
    private boolean hasMoreItems = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Key sent with next-page requests. Each 200410 response overwrites the default with its own
     * key.
     */
    private String nextPageKey = "radio";
    /**
     * Running index of station tiles across all pages. Later pages continue from it, so each
     * tile's stored position is unique and grows in listing order.
     */
    private int itemPosition;


    /**
     * Registers this fragment as the refresh listener, then styles the spinner. The listener is
     * set before the try block, so an exception from the styling calls is logged and the listener
     * stays in place.
     */
    private void configureSwipeRefresh(SwipeRefreshLayout mSwipeRefreshLayout) {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        try {
            mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_red_light);

            // The user must pull 200 pixels before onRefresh fires.
            mSwipeRefreshLayout.setDistanceToTriggerSync(200);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wires up the list, pull-to-refresh, the retry button and the toolbar-hiding scroll listener,
     * then shows cached data at once and fetches fresh data. The view lookups run only when view
     * is non-null, but the cache replay, fetch and theme load run in every case, so onCreate must
     * already have set settingsManager.
     */
    private void setupViews(View view) {
        if (view != null) {
            progressBar = view.findViewById(R.id.progress_bar_radio);
            recyclerView = view.findViewById(R.id.category_radio_list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setLayoutManager(layoutManager);

            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout_listView);
            // The refresh spinner travels down to twice the action bar height, so it comes to rest
            // below the toolbar that overlays the list.
            swipeRefreshLayout.setProgressViewOffset(false, 0, AppUtils.getActionBarHeight(getActivity()) * 2);
            configureSwipeRefresh(swipeRefreshLayout);

            // Clipping is off and the top padding equals the action bar height. The first item
            // starts below the toolbar, while scrolled content can still draw under it.
            recyclerView.setClipToPadding(false);
            int paddingTop = AppUtils.getActionBarHeight(getActivity());

            //set retry icon click
            View errorView = view.findViewById(R.id.connection_error_empty_view_button_retry);
            // Retry triggers the same page-1 reload as pull-to-refresh and shows the progress bar.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reloadListing();
                }
            });
            recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop,
                    recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            // Scroll offsets are passed to HomeActivity.updateIndex. Showing and hiding toggle the
            // video transit state through the static HomeActivity instance, which is checked for
            // null first.
            recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
                @Override
                public void onOffsetChanged(int distance) {
                    Log.i("onMoved", "onMoved:" + distance);
                    HomeActivity.updateIndex(getActivity(), distance);
                }

                @Override
                public void onShow() {
                    if (HomeActivity.instance != null)
                        HomeActivity.instance.checkVideoTransit();

                }

                @Override
                public void onHide() {
                    if (HomeActivity.instance != null)
                        HomeActivity.instance.clearTransitFlag();
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }


            });
        }
        try {
            // The cached JSON is parsed with a TypeToken so the generic data field comes back as a
            // HomeListingResponse. Malformed JSON is logged, and the screen then waits for the
            // network result.
            String cachedResponse = new CacheStore(getContext().getApplicationContext()).getCachedHomeListing();
            if (!TextUtils.isEmpty(cachedResponse)) {
                IxtaniaResponse response = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE).fromJson(cachedResponse, new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
                }.getType());
                if (response != null) {
                    if (response.getData() != null) {
                        // Only a positive count overwrites the stored notification count.
                        if (((HomeListingResponse) response.getData()).getCount() > 0) {
                            AppPreferences.getInstance(getActivity()).setNotificationCount(String.valueOf(((HomeListingResponse) response.getData()).getCount()));
                        }
                        Map<String, Object> data = new HashMap<>();
                        data.put("response", response.getData());
                        data.put("page_number", 1);
                        // Replays the cache through the normal 200410 path, so cached and fresh
                        // data are laid out by the same code. The fresh response later rebuilds
                        // the adapter again.
                        onSuccess(200410, data);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Logger.logException(e);
        }

        // Requested after the cache replay, so fresh data replaces the cached list when it
        // arrives.
        settingsManager.fetchRadioListing(this, 1);
        loadThemeBackground(view);
    }


    /**
     * Shows the theme background image when a theme JSON is stored and hides the view otherwise.
     * The dark or light image URL is chosen from the dark-theme preference, and the matching
     * default drawable is shown while loading or on failure.
     */
    private void loadThemeBackground(View rootView) {
        ImageView img_theme = rootView.findViewById(R.id.img_theme);
        String json = settingsManager.getAppPreferences().getThemeJson();
        if (!TextUtils.isEmpty(json)) {
            AppTheme theme = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).fromJson(json, AppTheme.class);
            String url = settingsManager.getAppPreferences().isDarkTheme() ? theme.getDarkImageUrl() : theme.getLightImageUrl();
            ImageLoader.getInstance(getActivity()).loadImage(null, url, img_theme, AppPreferences.getInstance(getActivity()).isDarkTheme() ? R.drawable.bg_home_default_dark : R.drawable.bg_home_default, ImageLoader.CENTER_CROP);
            img_theme.setVisibility(View.VISIBLE);
        } else {
            img_theme.setVisibility(View.GONE);

        }
    }

    /**
     * Only switches GONE to VISIBLE. A bar left INVISIBLE is not touched, and nothing happens once
     * onDestroy has cleared progressBar.
     */
    private void showProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of showProgress: only VISIBLE becomes GONE.
     */
    private void hideProgress() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the ad rows when the screen is selected. It dereferences adapter, which exists
     * only after the first 200410 response.
     */
    public void onSelected() {
        adapter.updateAdItems();
    }

    /**
     * Requests the next page of the live radio bucket. It returns without a request in these
     * cases: there is no listing; the first page held fewer than 10 stations; no live radio
     * listing has been seen yet (pageNumber 0); a request is already in flight; or the last page
     * ended the list. For example, after the first page pageNumber is 1, so page 2 is requested.
     */
    public void loadMoreItems(HomeListingData listingData) {

        if (listingData == null || listingData.getContent().size() < 10 || pageNumber == 0 || loadingMore || !hasMoreItems) {
            return;
        }
        // Both flags change before the request, so the next bind of the last item stops at the
        // guard. The 200405 handlers set them again.
        loadingMore = true;
        hasMoreItems = false;

        AppUtils.makeToast(getActivity(), getString(R.string.fetching_more), Toast.LENGTH_SHORT).show();
        // The bucket id and nextPageKey from the last full response identify the section to page
        // through.
        settingsManager.getBucketSection(this, pageNumber + 1, listingData.getBucketId(), nextPageKey);
    }

    /**
     * Stores the promo and passes it to the adapter if one exists. When the host HomeActivity is
     * suspended, the promo is null and network use is allowed, a placeholder PromoUnit with id -1
     * is passed instead. The adapter treats id -1 like no promo and removes the banner row.
     */
    public void setPromoUnit(PromoUnit promoUnit) {
        this.promoUnit = promoUnit;
        if (adapter != null) {
            adapter.setPromoUnit(this.promoUnit);
        }
        if (getActivity() != null && adapter != null) {
            if (promoUnit != null && ((HomeActivity) getActivity()).isSuspended()) {
                adapter.setPromoUnit(this.promoUnit);
            } else if (promoUnit == null && ((HomeActivity) getActivity()).isSuspended()) {
                if (Logger.canUseNetwork(getActivity())) {
                    PromoUnit promoUnit_other = new PromoUnit(-1, null, null, null, null, null, null);
                    adapter.setPromoUnit(promoUnit_other);
                }
            } else {
                adapter.setPromoUnit(this.promoUnit);
            }
        }
    }

    public void setClickListener(ContentClickListener listener) {
        this.contentClickListener = listener;
    }

    /**
     * Sets the localized, formatted Radio title and routes the toolbar navigation button to
     * handleBackPress. It then applies the themed toolbar style when a theme JSON is stored, or
     * the plain home toolbar otherwise.
     */
    public void setupToolbar(boolean homeHeader, boolean searchHeader) {
        String title_settings = AppUtils.formatTitle(getActivity(), AppUtils.getLocalizedText(getActivity(), "Radio"));
        ((MainActivity) getActivity()).setToolbarTitle(title_settings, "");
        ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        if (!TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getThemeJson())) {
            AppUtils.applyToolbarStyle(((MainActivity) getActivity()));
        } else {
            AppUtils.applyHomeToolbar((MainActivity) getActivity());
        }
    }

    @Override
    public boolean handleBackPress() {
        try {
            // An open queue page takes the back press first. It is collapsed unless it is still
            // animating, and the press is consumed either way.
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded()) {
                if (!((MainActivity) getActivity()).playerBar.isAnimating())
                    ((MainActivity) getActivity()).playerBar.collapse();
                return true;
            }
            // The fragment handles back itself only when a queue page exists and does not take
            // the press itself. Any exception is logged and the press is reported as not handled.
            if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.handleBackPress()) {
                // With back stack entries, the top one is popped; with none, this fragment removes
                // itself. Both cases report the press as handled.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                }
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * A successful reload goes through the 200410 branch of onSuccess, which builds a new adapter
     * and hides the progress bar. A failed one hides it in onFailure.
     */
    public void reloadListing() {
        showProgress();
        settingsManager.fetchRadioListing(this, 1);
    }

    /**
     * Holds a flat list of Objects whose runtime class selects the view type: HomeListingData for
     * sections or the banner, ListingRow for two-tile station rows, and AdItem for ad slots.
     * updatePromoUnit inserts the banner as a shared HomeListingData placeholder at index 0.
     */
    private class RadioListingAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<Object> items;
        private ImageLoader imageLoader;
        private AdManager adManager;
        private Activity activity;
        private PromoUnit promoUnit;
        private boolean bannerViewed;
        private HomeListingData promoListingData;
        /**
         * Ad views keyed by adapter position. Rebinding a position reuses the view already handed
         * to AdManager instead of loading a new ad.
         */
        private HashMap<Integer, RelativeLayout> promoLayouts = null;
        public RelativeLayout placeholderLayout = null;
        /**
         * Width and height of each square station tile, computed once from the screen width.
         */
        int tileSize;
        DisplayMetrics metrics = null;

        public RadioListingAdapter(Activity activity, List<Object> items) {
            this.activity = activity;
            this.items = items;

            imageLoader = ImageLoader.getInstance(activity);
            adManager = AdManager.getInstance(activity);

            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            promoLayouts = new HashMap<Integer, RelativeLayout>();

            // Two tiles share the width left after the content padding on both sides and one
            // margin between them. For example, with a 1080 px screen, 48 px padding and a 24 px
            // margin: (1080 - 96 - 24) / 2 = 480 px per tile.
            tileSize = (metrics.widthPixels - 2 * (int) activity.getResources().getDimension(R.dimen.content_padding) - (int) activity.getResources().getDimension(R.dimen.home_music_tile_margin)) / 2;
        }

        /**
         * Adds or removes the banner row at the top. A banner is shown only for a promo whose id
         * is not -1 while the host HomeActivity is suspended; in every other case the placeholder
         * is removed if present. An empty or null list is left as it is.
         */
        private void updatePromoUnit() {

            if (this.items == null || this.items.size() <= 0) {
                return;
            }

            if (this.promoListingData == null) {
                this.promoListingData = new HomeListingData();
                this.promoListingData.setType("promo_unit");
            }

            if (this.promoUnit != null && this.promoUnit.getId() != -1 && ((HomeActivity) activity).isSuspended()) {
                // Inserts at 0 when the first item is a station row or a HomeListingData whose
                // view type is not 2. When row 0 already has view type 2, it is only rebound, so
                // the new promo images load.
                if (this.items.get(0) instanceof RadioListingFragment.ListingRow || (this.items.get(0) instanceof HomeListingData && ((HomeListingData) this.items.get(0)).getViewType() != 2)) {
                    this.items.add(0, this.promoListingData);
                    notifyItemInserted(0);
                } else {
                    notifyItemChanged(0);
                }
            } else {
                // indexOf finds the same placeholder instance created above, so only that row is
                // removed.
                int index = this.items.indexOf(this.promoListingData);
                if (index != -1) {
                    this.items.remove(index);
                    notifyItemRemoved(index);
                }
            }

        }

        /**
         * Resets every part of a recycled tile before binding, because the holder may last have
         * shown a different station. It then stores the content and the adapter position on the
         * tile root.
         */
        private void bindTile(final TilePairViewHolder.TileViewHolder tileRoot, HomeListingContent data, int itemPosition, final int column) {

            tileRoot.tileTitle.setGravity(Gravity.LEFT);
            tileRoot.tileImage.setVisibility(View.VISIBLE);
            tileRoot.tileImage.setOnClickListener(this);
            tileRoot.selectorIcon.setOnClickListener(this);
            tileRoot.selectorIcon.setVisibility(View.VISIBLE);
            ((LinearLayout) tileRoot.tileRoot.getParent().getParent()).setTag(R.string.key_is_ad, false);
            tileRoot.tileImage.setTag(R.string.key_placement, null);
            tileRoot.selectorIcon.setTag(R.string.key_placement, null);
            tileRoot.tileTitle.setGravity(Gravity.LEFT);
            tileRoot.tileTitle.setVisibility(View.VISIBLE);
            tileRoot.tileDescription.setVisibility(View.GONE);

            tileRoot.titleBackground.setVisibility(View.VISIBLE);
            bindTileContent(tileRoot, data, itemPosition, column);

            try {
                tileRoot.tileRoot.setTag(R.id.view_tag_object, data);
            } catch (Exception e) {
                Logger.logException(e);
            }

            try {
                tileRoot.tileRoot.setTag(R.id.view_tag_position, itemPosition);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        /**
         * Adds or removes the ad rows depending on whether network use is allowed. When it is
         * allowed and no AdItem is present, a banner is inserted and a square ad appended; when
         * AdItems already exist, nothing changes. When it is not allowed, existing AdItems are
         * stripped out. Each change replaces the list and redraws it with notifyDataSetChanged.
         */
        public void updateAdItems() {

            if (Logger.canUseNetwork(RadioListingFragment.this.getActivity())) {

                List<Object> items = new ArrayList<Object>();
                boolean updated = false;

                for (Object obj : this.items) {
                    if (obj instanceof RadioListingFragment.AdItem) {
                        updated = true;
                    } else {
                        items.add(obj);
                    }
                }

                // The banner goes one row lower when row 0 is a view-type-2 listing. For example,
                // [promo, A, B, C] puts the banner at index 3, between B and C, while [A, B, C]
                // puts it at index 2.
                int adPostion = 0;
                if (this.items.get(0) instanceof HomeListingData && ((HomeListingData) this.items.get(0)).getViewType() == 2) {
                    adPostion = 3;
                } else {
                    adPostion = 2;
                }

                if (updated == false) {

                    // The banner is skipped when the list has no more than adPostion items, for
                    // example 2 items with adPostion 2. The square ad below is still appended.
                    if (items.size() > adPostion) {
                        RadioListingFragment.AdItem adItem1 = new RadioListingFragment.AdItem();
                        adItem1.type = "banner";
                        items.add(adPostion, adItem1);
                    }

                    if (Logger.canUseNetwork(RadioListingFragment.this.getActivity())) {
                        RadioListingFragment.AdItem adItem = new RadioListingFragment.AdItem();
                        adItem.type = "square";
                        items.add(adItem);
                    }
                    this.items = items;

                    notifyDataSetChanged();

                }
            } else {

                // Without network use, the list is replaced only when ads were actually present,
                // which avoids a full redraw when nothing changed.
                List<Object> items = new ArrayList<Object>();
                boolean updated = false;

                for (Object obj : this.items) {
                    if (obj instanceof RadioListingFragment.AdItem) {
                        updated = true;
                    } else {
                        items.add(obj);
                    }
                }

                if (updated) {
                    this.items = items;

                    notifyDataSetChanged();
                }
            }
        }

        public void setPromoUnit(PromoUnit promoUnit) {

            this.promoUnit = promoUnit;
            updatePromoUnit();
        }

        /**
         * Fills a tile's title and image. The content and its running tile index are stored on the
         * selector icon, where onClick reads them back.
         */
        public void bindTileContent(final TilePairViewHolder.TileViewHolder tile_new, HomeListingContent content, int itemPosition, int column) {

            tile_new.tileTitle.setGravity(Gravity.LEFT);
            tile_new.tileTitle.setVisibility(View.VISIBLE);
            tile_new.tileDescription.setVisibility(View.GONE);

            tile_new.tileTitle.setMaxLines(1);
            tile_new.tileTitle.setText(content.getName());
            // Only Error is caught around the tag and image calls; exceptions pass to the caller.
            try {
                String imageUrl = content.getImageUrl();

                tile_new.selectorIcon.setTag(R.id.view_tag_position, column);
                tile_new.selectorIcon.setTag(content);

                // With no image URL or no activity, the loader still runs with the default album
                // drawable, so the recycled view's previous image is replaced.
                if (activity == null || TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(null, null, tile_new.tileImage, R.drawable.background_home_tile_album_default, null);
                } else {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                            tile_new.tileTitle.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    }, imageUrl, tile_new.tileImage, R.drawable.background_home_tile_album_default, null);
                }
            } catch (Error e) {
                Logger.logInfo(this.getClass() + ":701", e.toString());
            }

        }

        /**
         * Adds rows at the end and redraws the whole list. A null list is first replaced by an
         * empty one.
         */
        public void appendItems(List<Object> dataList) {

            if (this.items == null) {
                this.items = new ArrayList<Object>();
            }
            this.items.addAll(dataList);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * View type 2 is a listing of view type 2 (the banner holder), 3 is any other listing (a
         * section), 4 is an AdItem, and 1 is everything else, which the binder treats as a
         * ListingRow.
         */
        @Override
        public int getItemViewType(int position) {
            if (this.items.get(position) instanceof HomeListingData) {
                return ((HomeListingData) this.items.get(position)).getViewType() == 2 ? 2 : 3;
            } else if (this.items.get(position) instanceof RadioListingFragment.AdItem) {
                return 4;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Banner rows bind the current promo; with no promo the row keeps what it last showed.
            // The tap handler and view tracking are attached only after the image loads. Banner
            // binds return before the paging check at the end.
            if (holder instanceof BannerViewHolder) {
                final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                if (promoUnit == null) {
                    return;
                }

                // Image URLs are chosen for the screen class. Only the first URL is loaded, and
                // only while the activity is not finishing.
                String[] imageUrls = ImageUrlHelper.getImageUrls(promoUnit.getImages(), 6, DataManager.getScreenClass());

                if (imageUrls != null && imageUrls.length > 0 && !TextUtils.isEmpty(imageUrls[0]) && activity != null && !activity.isFinishing()) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                            bannerViewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Taps on a promo without a link URL are ignored and not
                                    // tracked.
                                    if (!TextUtils.isEmpty(promoUnit.getLinkUrl())) {
                                        AppUtils.openLink(activity, promoUnit.getLinkUrl());

                                        AnalyticsTracker.postPromoEvent(activity, promoUnit, "banner_click", "radio");
                                    }
                                }
                            });

                            // The view event is posted at most once each time bannerViewed is set,
                            // and never for the id -1 placeholder.
                            if (bannerViewed) {
                                bannerViewed = false;
                                if (promoUnit != null && promoUnit.getId() != -1)
                                    AnalyticsTracker.postPromoEvent(activity, promoUnit, "banner_view", "radio");
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    }, imageUrls[0], bannerViewHolder.bannerImage, R.drawable.background_home_tile_default, ImageLoader.FIT_CENTER);
                }

            } else {

                // Each bind builds a new horizontal layout manager and a new HomeListingAdapter2
                // for the section. Radio clicks are routed to the fragment's listener.
                if (this.items.get(position) instanceof HomeListingData) {
                    HomeListingData data = (HomeListingData) this.items.get(position);

                    SectionViewHolder vh = (SectionViewHolder) holder;
                    vh.setTitle(data.getTitle());

                    RecyclerView mTimelineView = holder.itemView.findViewById(R.id.recycler_view_continue_listening);
                    mTimelineView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
                    HomeListingAdapter2 adapter = new HomeListingAdapter2(activity, data);
                    adapter.setRadioClickListener(contentClickListener);
                    mTimelineView.setAdapter(adapter);

                    RecyclerScrollListener.attachTo(activity, mTimelineView, data.getTitle());
                } else if (this.items.get(position) instanceof RadioListingFragment.AdItem) {

                    final AdViewHolder ad = (AdViewHolder) holder;
                    ad.adContainer.setVisibility(View.VISIBLE);

                    RelativeLayout adView = null;
                    // Reuses the ad view cached for this position. A new view is created and
                    // handed to AdManager only when none is cached, and its padding then follows
                    // the load result.
                    if (this.promoLayouts.containsKey(position)) {
                        adView = this.promoLayouts.get(position);
                    }
                    if (adView == null) {

                        adView = new RelativeLayout(getActivity());

                        // The AdItem type picks the slot: banner for the mid-list row, square for
                        // the end row.
                        AdSlot slot = null;
                        if (((RadioListingFragment.AdItem) this.items.get(position)).type.equals("banner")) {
                            slot = AdSlot.Radio_Listing_Banner;
                        } else if (((RadioListingFragment.AdItem) this.items.get(position)).type.equals("square")) {
                            slot = AdSlot.Radio_Listing_Square;
                        }
                        this.adManager.loadAd(activity, adView, slot, new AdManager.AdLoadListener() {
                            @Override
                            public void onloadcomplete(AdSlot adSlot, RelativeLayout parentView) {
                                Logger.logMessage("DFP\u00a0:::" + " Promo unit adView ::::::::::::::: onloadcomplete");
                                if (activity != null && ad.adContainer != null) {
                                    ad.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                                }
                            }

                            @Override
                            public void onloadfail(AdSlot adSlot, RelativeLayout parentView) {
                                Logger.logMessage("DFP\u00a0:::" + " Promo unit adView ::::::::::::::: onloadfail");
                                if (ad.adContainer != null) {
                                    ad.adContainer.setPadding(0, 0, 0, 0);
                                }
                            }
                        });
                        this.promoLayouts.put(position, adView);
                    } else if (adView.getChildCount() > 0) {
                        if (activity != null) {
                            ad.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                        }
                    } else {
                        ad.adContainer.setPadding(0, 0, 0, 0);
                    }

                    // A cached view may still sit in another holder's container, and a view can
                    // have only one parent, so it is detached before being added here.
                    if (adView.getParent() != null) {
                        ((RelativeLayout) adView.getParent()).removeView(adView);
                    }

                    ad.adContainer.removeAllViews();
                    ad.adContainer.addView(adView);

                } else {
                    RecyclerView.ViewHolder rowViewHolder = (RecyclerView.ViewHolder) holder;

                    TilePairViewHolder tilePairViewHolder = (TilePairViewHolder) rowViewHolder;

                    RadioListingFragment.ListingRow row = (RadioListingFragment.ListingRow) this.items.get(position);

                    // Only the first row built from the 200410 response has showHeader set, so the
                    // title appears once above the station grid. Rows from later pages have no
                    // sourceListing and leave the header hidden.
                    if (row.showHeader) {
                        tilePairViewHolder.title.setText(row.sourceListing.getTitle());
                        tilePairViewHolder.title.setVisibility(View.VISIBLE);
                    } else {
                        tilePairViewHolder.title.setVisibility(View.GONE);
                    }

                    HomeListingContent leftContent = row.leftContent;

                    if (leftContent != null) {
                        bindTile(tilePairViewHolder.leftTile, leftContent, position, row.leftPosition);
                    }

                    HomeListingContent rightContent = row.rightContent;

                    // When the last station has no partner, the right tile is made INVISIBLE
                    // rather than GONE, so it keeps its space and the left tile stays in place.
                    if (rightContent != null) {
                        tilePairViewHolder.rightTile.tileRoot.setVisibility(View.VISIBLE);
                        bindTile(tilePairViewHolder.rightTile, rightContent, position, row.rightPosition);
                    } else {
                        tilePairViewHolder.rightTile.tileRoot.setVisibility(View.INVISIBLE);
                    }

                }
                // Binding whatever sits at the last position asks for the next page; loadMoreItems
                // filters out repeat calls.
                if (getItemCount() > 0 && position == getItemCount() - 1) {
                    loadMoreItems(listingData);
                }

            }
        }


        /**
         * Handles taps on a station tile image or selector icon. The position is reported to
         * analytics counting from 1, then the content is passed to the click listener. A missing
         * tag or listener means no forwarding, and an analytics failure is printed without
         * blocking the click.
         */
        @Override
        public void onClick(View v) {

            int id = v.getId();

            try {
                if (id == R.id.home_music_tile_image || id == R.id.iv_selector) {
                    HomeListingContent content = (HomeListingContent) v.getTag();

                    try {
                        // The stored index counts from 0, so tile index 4 is reported as position
                        // 5.
                        int pos = (int) v.getTag(R.id.view_tag_position);

                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), "Live Radio", "Radio", (pos + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (contentClickListener != null && content != null) {
                        contentClickListener.handleContentClick(content);
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // Views are inflated without a parent, so their size comes from the explicit layout
            // params set here.
            if (viewType == 2) {
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_promo_unit, null);
                final BannerViewHolder bannerViewHolder = new BannerViewHolder(adView);

                // The banner spans the screen minus a margin on each side, at a 4:1 ratio. For a
                // 1080 px screen with 24 px margins, the width is 1080 - 48 = 1032 px and the
                // height 1032 / 4 = 258 px.
                int bannerWidth = (int) (HomeActivity.displayMetrics.widthPixels - 2.0f * activity.getResources().getDimension(R.dimen.home_music_tile_margin));
                bannerViewHolder.bannerImage.getLayoutParams().width = bannerWidth;
                int bannerHeight = bannerWidth / 4;
                bannerViewHolder.bannerImage.getLayoutParams().height = bannerHeight;
                viewHolder = bannerViewHolder;


            } else if (viewType == 4) {
                View adView = LayoutInflater.from(RadioListingFragment.this.getActivity()).inflate(R.layout.item_radio_listing_banner_ad, null);
                viewHolder = new RadioListingFragment.RadioListingAdapter.AdViewHolder(adView);
            } else if (viewType == 1) {
                // Both tiles are set to tileSize wide, with square images of the same size, so the
                // two columns match.
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_table_live_radio_new, null);

                View leftTileRoot = contentView.findViewById(R.id.view_left_tile);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) leftTileRoot.getLayoutParams();
                param.width = tileSize;
                leftTileRoot.setLayoutParams(param);
                int imgHeight = tileSize;
                View imgLeft = leftTileRoot.findViewById(R.id.home_music_tile_image);
                RelativeLayout.LayoutParams imgLParams = (RelativeLayout.LayoutParams) imgLeft.getLayoutParams();
                imgLParams.height = imgHeight;
                imgLParams.width = imgHeight;
                imgLeft.setLayoutParams(imgLParams);


                View rightTileRoot = contentView.findViewById(R.id.view_right_tile);
                LinearLayout.LayoutParams rparam = (LinearLayout.LayoutParams) rightTileRoot.getLayoutParams();
                rparam.width = tileSize;
                rightTileRoot.setLayoutParams(rparam);
                View imgRight = rightTileRoot.findViewById(R.id.home_music_tile_image);
                RelativeLayout.LayoutParams imgRParams = (RelativeLayout.LayoutParams) imgRight.getLayoutParams();
                imgRParams.height = imgHeight;
                imgRParams.width = imgHeight;
                imgRight.setLayoutParams(imgRParams);
                // Only the right tile's new-badge is resized here, to cover its square image.
                View newView = rightTileRoot.findViewById(R.id.tl_new);
                newView.getLayoutParams().height = imgHeight;
                newView.getLayoutParams().width = imgHeight;
                viewHolder = new TilePairViewHolder(contentView);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
                viewHolder = new SectionViewHolder(view);
                // The section row was inflated without a parent, so it is given full width and
                // wrap-content height explicitly.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

            }
            return viewHolder;
        }


        /**
         * Holds both tiles of a station row plus the header title. The holder is also stored as
         * the item view's tag.
         */
        public class TilePairViewHolder extends RecyclerView.ViewHolder {
            TileViewHolder leftTile, rightTile;
            TitleTextView title;

            public TilePairViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.text_title);
                leftTile = new TileViewHolder(itemView.findViewById(R.id.view_left_tile));
                rightTile = new TileViewHolder(itemView.findViewById(R.id.view_right_tile));

                itemView.setTag(this);
            }

            /**
             * View lookups for one tile. tileRoot is kept for the tags and the visibility changes
             * made during binding.
             */
            class TileViewHolder {
                ImageView tileImage;
                ImageView selectorIcon;
                LanguageTextView tileTitle;
                LanguageTextView tileDescription;
                RelativeLayout newBadge;
                RelativeLayout titleBackground;
                View tileRoot;

                public TileViewHolder(View view) {
                    tileRoot = view;
                    tileImage = view.findViewById(R.id.home_music_tile_image);
                    selectorIcon = view.findViewById(R.id.iv_selector);
                    tileTitle = view.findViewById(R.id.home_music_tile_title);
                    titleBackground = view.findViewById(R.id.rl_bg_song);
                    tileDescription = view.findViewById(R.id.home_music_tile_description);
                    newBadge = view.findViewById(R.id.tl_new);
                }
            }
        }

        /**
         * Wraps the container into which the cached ad view is moved on each bind.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout adContainer;

            public AdViewHolder(View itemView) {
                super(itemView);
                adContainer = itemView.findViewById(R.id.rl_artist_ad);
            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {

            public ImageView bannerImage;

            public BannerViewHolder(View itemView) {
                super(itemView);
                bannerImage = itemView.findViewById(R.id.iv_promo);
            }
        }

        private class SectionViewHolder extends RecyclerView.ViewHolder {

            public SectionViewHolder(View itemView) {
                super(itemView);
            }

            public void setTitle(String title) {
                TextView tv = itemView.findViewById(R.id.text_title);
                tv.setText(title);
            }

        }
    }

    /**
     * Marker for an ad row. type is "banner" or "square" and selects the ad slot.
     */
    class AdItem {
        String type;
    }

    /**
     * One row of up to two stations. The positions are running tile indices taken from
     * itemPosition, and rightContent stays null when the last station has no partner.
     * sourceListing is set only for rows built from the 200410 response.
     */
    class ListingRow {

        HomeListingData sourceListing;

        HomeListingContent leftContent;
        HomeListingContent rightContent;
        int leftPosition;
        int rightPosition;
        boolean showHeader = false;
    }

    /**
     * Prepares the host MainActivity, disables search and the left menu, resets HomeActivity's
     * transit and tab state, and sets the Radio toolbar title. DataManager is obtained here,
     * before onCreateView, because setupViews uses it straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).prepareFragmentSwitch();
        ((MainActivity) getActivity()).setSearchEnabled(false);
        ((MainActivity) getActivity()).setSearchEnabled(false);

        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).clearTransitFlag();
            ((HomeActivity) getActivity()).selectFirstTab();
        }

        settingsManager = DataManager.getInstance(getActivity());

        try {
            if (getActivity() != null) {
                String title_settings = AppUtils.formatTitle(getActivity(), AppUtils.getLocalizedText(getActivity(), "Radio"));
                ((MainActivity) getActivity()).setToolbarTitle(title_settings, "");
                ((MainActivity) getActivity()).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBackPress();
                    }
                });
                ((MainActivity) getActivity()).setLeftMenuEnabled(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Inflates the layout and runs setupViews, which may already fill the list from cache, before
     * screen tracking starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_radio, container, false);
        setupViews(rootView);

        ScreenTracker.startScreen("Radio_Listing");

        return rootView;
    }

    /**
     * Drops the view references. onSuccess and onFailure check rootView before touching views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        recyclerView = null;
        progressBar = null;
        rootView = null;
    }

    /**
     * Ends the screen tracking started in onCreateView.
     */
    @Override
    public void onDestroyView() {
        ScreenTracker.endScreen();
        super.onDestroyView();
    }

    /**
     * A failed page request (200405) clears both paging flags, so no further pages are requested
     * until a new full response sets hasMoreItems again. For other requests, the error panel
     * replaces the list only when there is no cached listing; with a cache, the cached list stays
     * on screen.
     */
    @Override
    public void onFailure(int requestType, ApiClient.ErrorType errorType, String message) {
        hideProgress();
        if (requestType == 200405) {
            loadingMore = false;
            hasMoreItems = false;
        } else {
            if (rootView == null) {
                return;
            }
            String cachedResponse = new CacheStore(getContext().getApplicationContext()).getCachedHomeListing();
            if (TextUtils.isEmpty(cachedResponse)) {
                rootView.findViewById(R.id.ll_error).setVisibility(View.VISIBLE);
                TextView error_text = rootView.findViewById(R.id.text_error);
                recyclerView.setVisibility(View.GONE);
                // A server application error shows the application_error_msg_403 string; every
                // other error type shows the no-connectivity string.
                if (errorType == ApiClient.ErrorType.INTERNAL_SERVER_APPLICATION_ERROR) {
                    error_text.setText(getActivity().getString(R.string.application_error_msg_403));
                } else {
                    error_text.setText(getActivity().getString(R.string.application_error_no_connectivity));
                }
            }
        }
    }

    /**
     * Reloads only once onCreate has set settingsManager. The refresh spinner is hidden after one
     * second whatever the request does, while the progress bar follows the actual request.
     */
    @Override
    public void onRefresh() {
        if (settingsManager != null) {
            reloadListing();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 1000); // 1 second
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStart(int requestType) {
        // Hides the error panel whenever a request starts. It relies on rootView, which exists
        // from onCreateView until onDestroy.
        rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);
    }

    /**
     * Request type 200410 rebuilds the whole list from a full listing response; 200405 turns a
     * further page of stations into rows and appends them. The progress bar is hidden for every
     * request type.
     */
    @Override
    public void onSuccess(int requestType, Map<String, Object> data) {
        hideProgress();
        if (requestType == 200410) {
            if (rootView == null) {
                return;
            }
            HomeListingResponse listingResponse = (HomeListingResponse) data.get("response");
            rootView.findViewById(R.id.ll_error).setVisibility(View.GONE);

            if (listingResponse != null) {
                // The key from this response is used for all later page requests.
                nextPageKey = listingResponse.getNextPageKey();

                List<Object> items = new ArrayList<Object>();

                HomeListingData recommededContinueListeningListing = null;

                // the live radio bucket is laid out as tile rows instead of a section
                for (HomeListingData listingData : listingResponse.getListings()) {

                    // Every listing except live radio becomes a section row, in response order. If
                    // several live radio listings appear, the last one is kept.
                    if (listingData.getType().equals("live_radio")) {
                        recommededContinueListeningListing = listingData;
                        continue;
                    }
                    items.add(listingData);
                }

                // A live radio listing starts paging at page 1. Without one, pageNumber keeps its
                // earlier value.
                if (recommededContinueListeningListing != null) {
                    this.listingData = recommededContinueListeningListing;
                    pageNumber = 1;

                    // A first page of 10 or more stations means more pages may exist.
                    if (!AppUtils.isListEmpty(recommededContinueListeningListing.getContent()) && recommededContinueListeningListing.getContent().size() >= 10) {
                        hasMoreItems = true;
                    }

                    // With at most 2 stations, the listing is shown as a normal section instead of
                    // tile rows. The paging guard in loadMoreItems then rejects it, because it has
                    // fewer than 10 items.
                    if (recommededContinueListeningListing.getContent().size() <= 2) {
                        items.add(recommededContinueListeningListing);
                    } else {

                        itemPosition = 0;

                        List<HomeListingContent> contentList = recommededContinueListeningListing.getContent();
                        // Stations are paired two per row, and itemPosition restarts at 0. For 5
                        // stations the rows are (0,1), (2,3) and (4, none), and itemPosition ends
                        // at 5, where the next page continues.
                        for (int i = 0; i < contentList.size(); i += 2) {

                            RadioListingFragment.ListingRow row = new RadioListingFragment.ListingRow();
                            row.leftContent = contentList.get(i);
                            row.leftContent.setCategory(category);
                            row.leftPosition = itemPosition;

                            if (i + 1 < contentList.size()) {
                                itemPosition++;
                                row.rightContent = contentList.get(i + 1);
                                row.rightContent.setCategory(category);
                                row.rightPosition = itemPosition;
                            }
                            row.sourceListing = recommededContinueListeningListing;

                            if (i == 0)
                                row.showHeader = true;
                            
                            itemPosition++;
                            items.add(row);
                        }
                    }
                }
                // With network use allowed, a banner ad goes at index 2 when there are more than 2
                // items, and a square ad at the end. For example, 4 sections plus 3 rows give 7
                // items, and the ads make 9: banner at index 2, square last.
                if (Logger.canUseNetwork(getActivity()) && items.size() > 2) {
                    RadioListingFragment.AdItem adItem1 = new RadioListingFragment.AdItem();
                    adItem1.type = "banner";
                    items.add(2, adItem1);
                }
                if (Logger.canUseNetwork(getActivity())) {
                    RadioListingFragment.AdItem adItem = new RadioListingFragment.AdItem();
                    adItem.type = "square";
                    items.add(adItem);
                }
                // A new adapter is built each time, so ad views cached by the previous adapter are
                // not reused.
                adapter = new RadioListingAdapter(getActivity(), items);

                // A promo that arrived before this response is applied now, and may insert the
                // banner at index 0, ahead of the ads.
                if (promoUnit != null) {
                    adapter.setPromoUnit(promoUnit);
                }

                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
            }

        } else if (requestType == 200405) {
            try {
                // A page that arrives while there is no adapter is dropped, and the method returns
                // before either paging flag is touched.
                if (adapter == null) {
                    return;
                }

                BucketViewItem nextPageItems = (BucketViewItem) data.get("response");

                if (nextPageItems != null) {

                    List<HomeListingContent> nextPageContent = nextPageItems.getContents();

                    if (nextPageContent != null && nextPageContent.size() > 0) {

                        List<Object> rows = new ArrayList<Object>();
                        // Pairing continues from the current itemPosition. With itemPosition at 5
                        // and 3 new stations, the rows are (5,6) and (7, none), leaving
                        // itemPosition at 8. These rows get no sourceListing and no header.
                        for (int i = 0; i < nextPageContent.size(); i += 2) {

                            RadioListingFragment.ListingRow row = new RadioListingFragment.ListingRow();
                            row.leftContent = nextPageContent.get(i);
                            row.leftContent.setCategory(category);
                            row.leftPosition = itemPosition;

                            if (i + 1 < nextPageContent.size()) {
                                itemPosition++;
                                row.rightContent = nextPageContent.get(i + 1);
                                row.rightContent.setCategory(category);
                                row.rightPosition = itemPosition;
                            }
                            itemPosition++;
                            rows.add(row);
                        }
                        adapter.appendItems(rows);

                        // Only a page of 10 or more stations sets hasMoreItems again. An empty or
                        // missing page, or any exception while building rows, ends paging.
                        pageNumber += 1;
                        if (nextPageContent.size() >= 10) {
                            hasMoreItems = true;
                        }
                    } else {
                        hasMoreItems = false;
                    }
                } else {
                    hasMoreItems = false;
                }
            } catch (Exception e) {
                hasMoreItems = false;
                Logger.logException(e);
            }
            // Cleared after each handled outcome, so a new page can be requested.
            loadingMore = false;
        }

    }

}
