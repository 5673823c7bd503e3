/*
 * Feeds a vertical RecyclerView of home rows from a caller-owned list that it edits in place. Each
 * content row binds its own horizontal list through a nested adapter, while banner ad rows and an
 * optional promo row are spliced into that same list. An optional sign-in footer is added only
 * through the item count. The constructor and addItems call insertAds, which first strips earlier
 * ad rows so positions are recomputed over the whole list, and setPromoUnit adds or removes the
 * promo row. Ad views are built once per ad id and cached in adLayouts, then moved into whichever
 * holder binds that id until removeAdViews empties the cache.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.List;

public class HomeContentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * The caller's list itself is held, not a copy, so the ad and promo rows inserted and removed
     * here also show up in the caller's list.
     */
    private List<HomeListingData> items;
    private ContentClickListener  clickListener;
    private ImageLoader imageLoader;
    /**
     * Created once on first use and reused after that, so indexOf can later find and remove the
     * same instance.
     */
    private HomeListingData promoItem;
    private PromoUnit promoUnit;
    private AdManager adDataManager;
    /**
     * Set in the constructor and cleared after the first successful promo image load, so
     * banner_view is posted at most once per adapter.
     */
    private boolean bannerViewPending;
    /**
     * Cache of ad layouts keyed by row id: each id gets one layout whose ad is requested once and
     * then reattached on every later bind.
     */
    private HashMap<String, RelativeLayout> adLayouts = null;
    /**
     * When true, one extra position past the end of items is reported and rendered as the sign-in
     * footer.
     */
    private boolean signInBucket = false;

    /**
     * Ads are inserted right away with no notify call, since a newly built adapter has no view
     * observing it yet.
     */
    public HomeContentAdapter2(Activity activity, List<HomeListingData> items, boolean signInBucket) {
        this.activity = activity;
        this.imageLoader = ImageLoader.getInstance(this.activity);
        adDataManager = AdManager.getInstance(activity);
        adLayouts = new HashMap<>();
        bannerViewPending = true;
        this.signInBucket = signInBucket;
        this.items = items;
        insertAds();
    }

    public void release() {
    }

    /**
     * The unit is stored even when the list is empty, so the promo data is already in place for
     * the next insertPromoUnit call.
     */
    public void setPromoUnit(PromoUnit promoUnit) {
        this.promoUnit = promoUnit;
        insertPromoUnit();
    }

    /**
     * The promo row is shown only when the unit has a real id and HomeActivity reports
     * isSuspended; the activity must be a HomeActivity or the cast fails. The slot is index 1 when
     * the first row has view type 1 and index 0 otherwise, and a view type 2 row already in that
     * slot is rebound instead of a second one being inserted.
     */
    private void insertPromoUnit() {
        // With no rows there is nothing to place the slot against, so nothing changes.
        if (items == null || items.size() <= 0) {
            return;
        }
        if (promoItem == null) {
            promoItem = new HomeListingData();
            promoItem.setType("promo_unit");
        }
        if (promoUnit != null && promoUnit.getId() != -1 && ((HomeActivity) activity).isSuspended()) {
            if (items.get(0).getViewType() == 1) {
                if (items.size() < 2 || items.get(1).getViewType() != 2) {
                    items.add(1, promoItem);
                    notifyItemInserted(1);
                } else {
                    notifyItemChanged(1);
                }
            } else {
                if (items.get(0).getViewType() != 2) {
                    items.add(0, promoItem);
                    notifyItemInserted(0);
                } else {
                    notifyItemChanged(0);
                }
            }
        } else {
            // Any promo row inserted earlier is taken out, with a removal animation at its old
            // index.
            int promoIndex = items.indexOf(promoItem);
            if (promoIndex != -1) {
                items.remove(promoIndex);
                notifyItemRemoved(promoIndex);
            }
            // With no promo to show, a layout type 4 row in the promo slot is made visible so
            // it binds its ad container.
            if (Logger.canUseNetwork(activity.getApplicationContext())) {
                // Example: rows of types [1, 4, ...] give slot 1, while a lone type 1 row gives
                // slot 0.
                int promoPositon = (items.get(0).getViewType() == 1 && items.size() > 1) ? 1 : 0;
                HomeListingData promoData = items.get(promoPositon);
                if (promoData != null && promoData.getViewType() == 4) {
                    promoData.setVisible(true);
                    notifyItemChanged(promoPositon);
                }
            }
        }
    }

    /**
     * Ads are recomputed over the whole list after appending, so a list that was too short for
     * some ad slots can gain them as it grows. The full refresh covers both the new rows and the
     * shifted ads.
     */
    public void addItems(List<HomeListingData> itemsToAdd) {
        Logger.logWarning("updateSignInBucket","HomeContentAdapter :: addItems");
        items.addAll(itemsToAdd);
        insertAds();
        notifyDataSetChanged();
    }

    /**
     * Appends without touching ad rows, so ads stay where they were and the new rows follow after
     * the last ad.
     */
    public void addRecItems(List<HomeListingData> itemsToAdd) {
        Logger.logWarning("updateSignInBucket","HomeContentAdapter :: addRecItems");
        items.addAll(itemsToAdd);
        notifyDataSetChanged();
    }

    /**
     * The first ad goes at index 2, or 3 when row 0 is the promo row, and each later ad sits 4
     * further on, leaving three content rows between ads. Example with 10 content rows: an ad at 2
     * makes 11 rows, one at 6 makes 12, and one at 10 makes 13. The first ad needs a row after it
     * (size > index), but the next two may land at the very end (size >= index). With only 2
     * content rows, no ad is added. On the online path nothing is notified, so the caller must
     * refresh.
     */
    public void insertAds() {
        boolean isRemoved = removeAdItems();
        if (Logger.canUseNetwork(activity.getApplicationContext())) {
            int adPositon = 2;
            String layout = items.size() > 0 ? items.get(0).getType() : "";
            if(!TextUtils.isEmpty(layout) && layout.equals("promo_unit")) {
                adPositon = adPositon + 1;
            }
            if (items.size() > adPositon) {
                HomeListingData ad = new HomeListingData();
                ad.setVisible(true);
                ad.setId("ad_unit_banner");
                ad.setType("banner_ad");
                items.add(adPositon, ad);
                // Further ad slots follow after every 3 content rows
                adPositon = adPositon + 3 + 1;
                if (items.size() >= (adPositon)) {
                    HomeListingData ad2 = new HomeListingData();
                    ad2.setVisible(true);
                    ad2.setId("ad_unit_banner1");
                    ad2.setType("banner_ad");
                    items.add(adPositon, ad2);
                }
                adPositon = adPositon + 3 + 1;
                if (items.size() >= (adPositon)) {
                    HomeListingData ad3 = new HomeListingData();
                    ad3.setVisible(true);
                    ad3.setId("ad_unit_large2");
                    ad3.setType("banner_ad");
                    items.add(adPositon, ad3);
                }
            }
        } else {
            // Offline, a refresh is needed only when stale ad rows were stripped.
            if (isRemoved) {
                notifyDataSetChanged();
            }
        }
    }

    private boolean removeAdItems() {
        boolean isRemoved = false;
        // Drops every row whose id contains ad_unit_, and steps i back after each removal so the
        // row that slides into index i is still checked. Returns true when at least one row was
        // removed.
        for (int i = 0; i < items.size(); i++) {
            HomeListingData itm = items.get(i);
            if (!TextUtils.isEmpty(itm.getId()) && itm.getId().contains("ad_unit_")) {
                items.remove(i);
                Logger.logWarning("VideoContentListAdapter", "Removed VideoPlage Ads Position:" + itm.getId());
                i--;
                isRemoved = true;
            }
        }
        return isRemoved;
    }

    /**
     * Detaches each cached ad layout from the container holding it and empties the cache, so the
     * next bind of an ad row builds a new layout and requests a fresh ad. A refresh is issued only
     * when some layout was actually attached.
     */
    private void removeAdViews() {
        if (adLayouts != null) {
            boolean isRemoved = false;
            for (RelativeLayout adLayout : adLayouts.values()) {
                if (adLayout.getParent() != null) {
                    ((RelativeLayout) adLayout.getParent()).removeView(adLayout);
                    Logger.logMessage("Removed ad view :::::::::::::");
                    isRemoved = true;
                }
            }
            adLayouts.clear();
            if (isRemoved) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The sign-in footer has no entry in items; it exists only as this extra count.
        return items.size() + (signInBucket ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first so items is never read at index items.size(). Titled
        // recommendations (8) then take precedence over plain ones (7), and any other row uses its
        // own view type.
        return (position==items.size()) ? 6 : (items.get(position).isRecommendedWithTitle()) ? 8 : (items.get(position).isRecommended()) ? 7 : items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Layouts are inflated with no parent, which drops their root layout params, so the
        // non-promo branches set full-width, wrap-content params in their place.
        View layout;
        if (viewType == 2) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_promo_unit, null);
            final PromoViewHolder promoViewHolder = new PromoViewHolder(layout);
            holder = promoViewHolder;
            // The promo image spans the screen width less one tile margin on each side, at a 4:1
            // ratio. For example, a 1080 px screen with a 24 px margin gives 1032 by 258 px.
            int imageWidth = (int) (HomeActivity.displayMetrics.widthPixels - (activity.getResources().getDimension(R.dimen.home_music_tile_margin) * 2));
            ((PromoViewHolder) holder).promoImage.getLayoutParams().width = imageWidth;
            int imageHeight = imageWidth / 4;
            ((PromoViewHolder) holder).promoImage.getLayoutParams().height = imageHeight;
        } else if (viewType == 4) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_banner_ad, null);
            holder = new AdViewHolder(layout);
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (viewType == 6) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_listing_signin, null);
            holder = new SignInViewHolder(layout);
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (viewType == 8) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing_rec_with_title, null);
            holder = new ListingViewHolder(layout);
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (viewType == 7) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing_rec, null);
            holder = new ListingViewHolder(layout);
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            holder = new ListingViewHolder(layout);
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PromoViewHolder) {
            final PromoViewHolder promoViewHolder = (PromoViewHolder) holder;
            // Only the first URL returned is loaded, and nothing is loaded when there is none or
            // when the activity is finishing.
            String [] urls = ImageUrlHelper.getImageUrls(promoUnit.getImages(), 6, DataManager.getScreenClass());
            if (urls != null && urls.length > 0 && !TextUtils.isEmpty(urls[0]) && activity != null && !activity.isFinishing()) {
                ImageLoader.ImageLoadCallback callback = new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                        // The click handler is attached only after a successful load, and onError
                        // does nothing, so a banner whose image failed does not respond to taps.
                        promoViewHolder.promoImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(promoUnit.getLinkUrl())) {
                                    AppUtils.openLink(activity, promoUnit.getLinkUrl());
                                    AnalyticsTracker.postPromoEvent(activity, promoUnit, "banner_click", "music_new");
                                }
                            }
                        });

                        if(bannerViewPending) {
                            bannerViewPending = false;
                            if(promoUnit != null && promoUnit.getId() != -1) {
                                AnalyticsTracker.postPromoEvent(activity, promoUnit, "banner_view", "music_new");
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                };
                imageLoader.loadImage(callback, urls[0], promoViewHolder.promoImage, R.drawable.background_home_tile_default, ImageLoader.SCALE_TYPE);
            }
        } else if (holder instanceof AdViewHolder) {
            // A type 4 row that is hidden leaves its container untouched.
            if (items.get(position).isVisible()) {
                ((AdViewHolder) holder).adContainer.setVisibility(View.VISIBLE);
            } else {
                return;
            }
            final AdViewHolder adHolder = (AdViewHolder) holder;

            // The row id is the cache key, so each inserted ad keeps one layout across rebinds and
            // scrolling.
            String unitId = items.get(position).getId();

            RelativeLayout adRelativeLayout = null;
            if (adLayouts.containsKey(unitId)) {
                adRelativeLayout = adLayouts.get(unitId);
            }
            Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (adRelativeLayout == null) + " :: " + unitId);
            if (adRelativeLayout == null) {
                adRelativeLayout = new RelativeLayout(activity);

                // ad_unit_banner and ad_unit_banner1 each get their own slot; every other id,
                // including ad_unit_large2, falls through to Video_Loading_page_Banner2.
                AdUnits.AdSlot slot;
                if (unitId.equals("ad_unit_banner")) {
                    slot = AdUnits.AdSlot.Video_Loading_page_Banner;
                } else if (unitId.equals("ad_unit_banner1")) {
                    slot = AdUnits.AdSlot.Video_Loading_page_Banner1;
                } else {
                    slot = AdUnits.AdSlot.Video_Loading_page_Banner2;
                }

                Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + unitId + " :: " + slot.get_ad_unit_id());

                final RelativeLayout finalAdView = adRelativeLayout;
                // Top padding is applied only once an ad has loaded and is reset to zero on
                // failure, so a failed slot adds no top spacing.
                adDataManager.loadAd(activity, finalAdView, slot, new AdManager.AdLoadListener() {
                    @Override
                    public void onloadcomplete(AdUnits.AdSlot slot, RelativeLayout adView) {
                        Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");
                        if (activity != null && adHolder.adContainer != null)
                            adHolder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                    }

                    @Override
                    public void onloadfail(AdUnits.AdSlot slot, RelativeLayout adView) {
                        Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");
                        if (adHolder.adContainer != null)
                            adHolder.adContainer.setPadding(0, 0, 0, 0);
                    }

                });
                // The layout is cached before the load finishes, so a rebind during loading reuses
                // it instead of requesting a second ad.
                adLayouts.put(unitId, finalAdView);
            } else if (adRelativeLayout.getChildCount() > 0) {
                if (activity != null)
                    adHolder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
            } else {
                adHolder.adContainer.setPadding(0, 0, 0, 0);
            }

            // A view can have only one parent, so the cached layout is pulled out of whichever
            // recycled container held it before it is added here. The cast assumes that container
            // is a RelativeLayout.
            if (adRelativeLayout.getParent() != null) {
                RelativeLayout parent = (RelativeLayout) adRelativeLayout.getParent();
                parent.removeView(adRelativeLayout);
            }
            // Clearing first keeps a recycled holder from showing another id's ad next to this
            // one.
            adHolder.adContainer.removeAllViews();
            adHolder.adContainer.addView(adRelativeLayout);
        } else if (holder instanceof SignInViewHolder) {

        } else {
            ((ListingViewHolder) holder).setTitle(items.get(position).getTitle());
            // Each bind builds a new layout manager and nested adapter for the row's horizontal
            // list. The nested adapter gets clickListener as it stands at bind time.
            RecyclerView myContentRecylerView = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
            TextView moreText = (TextView)holder.itemView.findViewById(R.id.text_more);
            // Recommended rows never show the more link.
            if (items.get(position).isRecommended()) {
                moreText.setVisibility(View.GONE);
            } else {
                List scrollContentList = items.get(position).getContent();
                Logger.logWarning("HomeListingAdapter", "Name:" + items.get(position).getTitle() + " :: Content Size:" + scrollContentList.size());
                // The more link appears only when the row has 10 or more items. The row data is
                // stored in the view's tag, so the click handler reads the row that view was last
                // bound to.
                if (scrollContentList.size() >= 10) {
                    moreText.setVisibility(View.VISIBLE);
                    moreText.setTag(items.get(position));
                    moreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null && view.getTag() != null) {
                                clickListener.showMoreBucket((HomeListingData) view.getTag(), "video");
                            }
                            // Cached ad layouts are dropped when opening the full bucket, so each
                            // ad row requests a new ad on its next bind.
                            removeAdViews();
                        }
                    });
                } else {
                    moreText.setVisibility(View.GONE);
                }
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            myContentRecylerView.setLayoutManager(layoutManager);
            HomeListingAdapter6 homeListingAdapter = new HomeListingAdapter6(activity, items.get(position));
            homeListingAdapter.setListener(clickListener);
            myContentRecylerView.setAdapter(homeListingAdapter);
            RecyclerScrollListener.attachTo(activity, myContentRecylerView, items.get(position).getTitle());
        }
    }

    /**
     * The more link reads this at click time, but nested adapters keep the value from their last
     * bind, so set it before rows bind.
     */
    public void setClickListener(ContentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class ListingViewHolder extends RecyclerView.ViewHolder {
        public ListingViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the title view on every call instead of keeping a reference.
         */
        public void setTitle(String title) {
            TextView textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textTitle.setText(title);
        }
    }

    public static class PromoViewHolder extends RecyclerView.ViewHolder {
        public ImageView promoImage;

        public PromoViewHolder(View itemView) {
            super(itemView);
            this.promoImage = (ImageView) itemView.findViewById(R.id.iv_promo);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            // rl_promo_ad is the container that receives the cached ad layout on each bind.
            this.adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
        }
    }

    private class SignInViewHolder extends RecyclerView.ViewHolder {
        public SignInViewHolder(View itemView) {
            super(itemView);
            // The sign-in button is wired once, when the holder is created, because binding does
            // nothing for this row.
            itemView.findViewById(R.id.button_signin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("login_source", "Home Page End");
                    intent.putExtra("argument_home_activity", "home_activity");
                    intent.putExtra("flurry_source", "Home Page End");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Request code 1002 identifies the login result when it comes back to the
                    // activity's result handling.
                    activity.startActivityForResult(intent, 1002);
                }
            });
        }
    }
}
