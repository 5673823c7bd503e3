/*
 * Shows a home listing as one RecyclerView built from a mixed list of objects. getItemViewType
 * maps each element's class, or for strings its value, to a view-type number, and
 * onCreateViewHolder and onBindViewHolder branch on that number or on the holder's class. One
 * carousel holder and its pager adapter are built once and reused, and two ad layouts are cached
 * in fields so a loaded ad is moved between rows rather than requested again. Tile clicks go to
 * the ContentClickListener, except recommended tiles, which go to HomeActivity.instance along with
 * every recommended item in the list. updateItems trims trailing recommended rows before appending
 * the next page.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.BrowsePlaylistContent;
import com.ixtania.myplay.activity.data.dao.ixtania.BrowseRecommendedPlaylist;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.ui.widgets.TitleTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.ixtania.myplay.activity.util.carousal.RecyclerViewPager;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View-type codes: 1 is a HomeListingData carousel, 2 a title String, 3 the "ad_unit" or
 * "ad_unit_large" String, 4 a HomeListingContent tile, 5 a three-tile BrowsePlaylistContent row
 * and 6 a two-tile BrowseRecommendedPlaylist row; any other element falls through to the
 * superclass type, for which onCreateViewHolder returns null.
 */
public class HomeListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region Parameters
    private CarouselViewHolder carouselHolder;
    /**
     * Null until the carousel row is first bound; after that, bindCarousel and refreshCarousel
     * only redraw its current page.
     */
    private VideoCarousalAdapter carouselAdapter;
    /**
     * Private copy of the caller's list, so only updateItems changes what the adapter shows.
     */
    private List<Object> items;
    private ImageLoader imageManager;
    /**
     * Pixel width given to each of the two tiles in a recommended row, and to their square images.
     */
    private int tileWidth;
    private ContentSelectionListener selectionListener;
    private ContentClickListener clickListener;
    private AdManager adManager;
    /**
     * Cached small ad layout, set by configureAdView and reused on later binds of an "ad_unit"
     * row.
     */
    private RelativeLayout promoAdView;
    /**
     * Cached large ad layout, reused the same way for "ad_unit_large" rows.
     */
    private RelativeLayout promoAdLargeView;
    //endregion

    //region Private Objects
    private Activity activity;
    //endregion

    public HomeListingAdapter(Activity activity, List<Object> items, boolean refreshDFPPromo) {
        this.activity = activity;
        this.items = new ArrayList<Object>(items);
        imageManager = ImageLoader.getInstance(activity);
        adManager = AdManager.getInstance(activity);

        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Dimension resources come back in pixels, cast down to int here.
        int padding = (int) activity.getResources().getDimension(R.dimen.content_padding);
        // Two tiles share the screen minus both outer paddings and half a padding between them,
        // with integer division. Example: width 1080 and padding 32 give (1080 - 64 - 16) / 2 =
        // 500.
        tileWidth = (metrics.widthPixels - (padding * 2) - (padding / 2)) / 2;
    }

    /**
     * Redraws only the carousel page the pager reports as current; does nothing before the
     * carousel is first bound or while the position is negative.
     */
    public void refreshCarousel() {
        if (carouselAdapter != null) {
            int position = carouselAdapter.getCurrentPosition();
            if (position >= 0) {
                carouselAdapter.notifyItemChanged(carouselAdapter.getCurrentPosition());
            }
        }
    }

    /**
     * On the first call, wires the pager with its adapter and listeners; later calls only redraw
     * the current page, so the carousel keeps the content list from the first bind.
     */
    protected void bindCarousel(final CarouselViewHolder holder, final HomeListingData data) {
        if (carouselAdapter != null) {
            int position = carouselAdapter.getCurrentPosition();
            if (position >= 0) {
                carouselAdapter.notifyItemChanged(carouselAdapter.getCurrentPosition());
            }
        } else {
            RecyclerViewPager pager = holder.pager;
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            pager.setLayoutManager(layoutManager);
            layoutManager.setSmoothScrollbarEnabled(true);
            // The click listener is handed over now, so setClickListener must be called before the
            // carousel row first binds for carousel clicks to reach it.
            carouselAdapter = new VideoCarousalAdapter(activity, pager, data.getContent());
            carouselAdapter.setClickListener(clickListener);
            pager.setAdapter(carouselAdapter);
            pager.setHasFixedSize(true);
            pager.setLongClickable(true);

            pager.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                }

                // Scales the carousel pages down as they move away from the centre
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Nothing to scale while there are no children. Assumes all pages share the
                    // first child's width.
                    if (recyclerView.getChildCount() == 0) {
                        return;
                    }
                    // Reads the width of the first child; the next lines treat it as the width of
                    // every page.
                    int padding = recyclerView.getChildAt(0).getWidth();
                    int itemWidth = padding;
                    int childCount = recyclerView.getChildCount();
                    int width = recyclerView.getWidth();
                    // padding2 is the left edge a page has when it is centred. Example: a 1080 px
                    // pager with 600 px pages gives (1080 - 600) / 2 = 240.
                    int padding2 = (width - itemWidth) / 2;
                    int i = 0;
                    while (i < childCount) {
                        View v = recyclerView.getChildAt(i);
                        // Pages left of centre shrink by up to 10% as they move a full page width
                        // left. Example: left 0 with padding2 240 and width 600 gives rate 0.4 and
                        // scale 0.96; a page further left than a full width is held at 0.9.
                        if (v.getLeft() <= padding2) {
                            float rate = 0;
                            if (v.getLeft() >= padding2 - v.getWidth()) {
                                rate = (padding2 - v.getLeft()) * 1f / v.getWidth();
                            } else {
                                rate = 1;
                            }
                            v.setScaleY(1 - rate * 0.1f);
                            v.setScaleX(1 - rate * 0.1f);
                        } else {
                            // Pages right of centre grow from 0.9 back to 1 as they approach the
                            // centre. Example: left 240 in a 1080 px pager gives (1080 - 240 -
                            // 240) / 600 = 1, scale 1.0; a page at or past left 840 gets rate 0
                            // and scale 0.9.
                            float rate = 0;
                            if (v.getLeft() <= width - padding2) {
                                rate = (width - padding2 - v.getLeft()) * 1f / v.getWidth();
                            }
                            v.setScaleY(0.9f + rate * 0.1f);
                            v.setScaleX(0.9f + rate * 0.1f);
                        }
                        i++;
                    }
                }
            });
            pager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
                @Override
                public void onPageChanged(int oldPosition, int newPosition) {
                    Log.d("test", "oldPosition:" + oldPosition + " newPosition:" + newPosition);
                    if (newPosition == 0) {
                        // Sets the pager's milliseconds-per-inch value to 100 when it lands on the
                        // first page.
                        holder.pager.setMillisecondsPerInch(100);
                    }
                    // Records the page so refreshCarousel and later bindCarousel calls redraw the
                    // page now on screen.
                    carouselAdapter.setCurrentPosition(newPosition);
                    notifyPageChanged();
                    // Analytics position is newPosition + 1 except on the last page, which keeps
                    // its index. Example: with 5 pages, positions 0 to 3 report 1 to 4, and
                    // position 4 also reports 4.
                    int vpAdapterPosition = newPosition;
                    if (data.getContent().size() - 1 != vpAdapterPosition)
                        vpAdapterPosition += 1;
                    CommonAnalytics.trackBucketSwiped(ScreenTracker.getCurrentScreen(), data.getTitle(), vpAdapterPosition);
                }
            });
            notifyPageChanged();
        }
    }


    /**
     * Read when a recommended tile is clicked, after the click is routed to HomeActivity.
     */
    public void setSelectionListener(ContentSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Holders read this field at click time, but the carousel adapter receives it only once, on
     * its first bind.
     */
    public void setClickListener(ContentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Drops the trailing recommended rows (and the title above them) before appending the new page
    public void updateItems(List<Object> contents) {
        // Scans backwards from the last row. Each trailing type-6 recommended row is removed; at
        // the first other row the scan stops, removing that row too if it is a title and at least
        // one recommended row went before it. Example: [..., "Title", R1, R2] loses R2, R1 and
        // "Title". If the last row is not type 6, nothing is removed, and an empty list skips the
        // loop.
        int startingIndex = items.size();
        startingIndex -= 1;
        boolean removeGrid = true;
        for (int i = startingIndex; i >= 0; i--) {
            // Only rows after i have been removed so far, so index i still points at the row the
            // scan means to check.
            int type = getItemViewType(i);
            if (type == 6) {
                items.remove(i);
                removeGrid = false;
            } else {
                if (!removeGrid) {
                    if (type == 2) {//Title
                        items.remove(i);
                    }
                }
                break;
            }
        }
        startingIndex = items.size();
        items.addAll(contents);
        // Rows were removed and added at different places, so the whole list is refreshed rather
        // than a single range.
        notifyDataSetChanged();
    }

    public void notifyPageChanged() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every String other than the two ad keys is treated as a title, so the check for those
        // keys must stay ahead of the title case.
        return items.get(position) instanceof String ? (((String) items.get(position)).equals("ad_unit") || ((String) items.get(position)).equals("ad_unit_large") ? 3 : 2)
                : items.get(position) instanceof HomeListingContent ? 4
                : items.get(position) instanceof BrowsePlaylistContent ? 5
                : items.get(position) instanceof BrowseRecommendedPlaylist ? 6
                : items.get(position) instanceof HomeListingData ? 1
                : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's class; the casts of items.get(position) rely on
        // onCreateViewHolder having built a holder that matches the element's type.
        if (viewHolder instanceof TitleViewHolder) {
            ((TitleViewHolder) viewHolder).titleText.setText((String) items.get(position));
        } else if (viewHolder instanceof PlaylistTileViewHolder) {
            HomeListingContent content = (HomeListingContent) items.get(position);
            // Tags the model object with the playlist-page source before it is bound, which
            // changes the shared object in items.
            content.setSource(AnalyticsKeys.ScreenSource.playlist_page.toString());
            ((PlaylistTileViewHolder) viewHolder).title.setText(content.getName());
            imageManager.loadImage(null, content.getImageUrl(), ((PlaylistTileViewHolder) viewHolder).image, R.drawable.background_home_tile_default);
            ((PlaylistTileViewHolder) viewHolder).setContent(content);
        } else if (viewHolder instanceof BrowsePlaylistViewHolder) {
            BrowsePlaylistContent content = (BrowsePlaylistContent) items.get(position);
            content.setSource(AnalyticsKeys.ScreenSource.playlist_page.toString());
            ((BrowsePlaylistViewHolder) viewHolder).bindContent(content);
        } else if (viewHolder instanceof RecommendedViewHolder) {
            BrowseRecommendedPlaylist playlist = (BrowseRecommendedPlaylist) items.get(position);
            playlist.setSource(AnalyticsKeys.ScreenSource.playlist_page.toString());
            ((RecommendedViewHolder) viewHolder).bindPlaylist(playlist);
        } else if (viewHolder instanceof CarouselViewHolder) {
            HomeListingData data = (HomeListingData) items.get(position);
            bindCarousel((CarouselViewHolder) viewHolder, data);
        } else if (viewHolder instanceof AdViewHolder) {
            // The string value picks both the cached layout and the ad slot, so each row kind
            // keeps its own ad.
            if (((String) items.get(position)).equals("ad_unit")) {
                configureAdView((AdViewHolder) viewHolder, promoAdView, AdUnits.AdSlot.Home_Category_Playlist);
            } else if (((String) items.get(position)).equals("ad_unit_large")) {
                configureAdView((AdViewHolder) viewHolder, promoAdLargeView, AdUnits.AdSlot.Home_Category_Playlist_Large);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for a view type not listed below, such as the superclass type.
        RecyclerView.ViewHolder vh = null;
        if (viewType == 2) {
            // Inflating with a null parent drops the XML root's layout params; the carousel and ad
            // rows below set RecyclerView params explicitly for that reason.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_playlist_title, null);
            TitleViewHolder viewHolder = new TitleViewHolder(view);
            vh = viewHolder;
        } else if (viewType == 4) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_playlist_browse, null);
            PlaylistTileViewHolder viewHolder = new PlaylistTileViewHolder(view);
            vh = viewHolder;
        } else if (viewType == 5) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_playlist_browse_grid, null);
            BrowsePlaylistViewHolder viewHolder = new BrowsePlaylistViewHolder(view);
            vh = viewHolder;
        } else if (viewType == 6) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_playlist_browse_recommended_grid, null);
            RecommendedViewHolder viewHolder = new RecommendedViewHolder(view);

            // The casts assume each tile is a RelativeLayout placed in a LinearLayout, with a
            // RelativeLayout-positioned image inside.
            RelativeLayout item1 = (RelativeLayout) view.findViewById(R.id.ll_browse1);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item1.getLayoutParams();
            // The tile width and its square image both come from tileWidth, so two tiles plus
            // padding fill the screen width.
            lp.width = tileWidth;
            item1.setLayoutParams(lp);
            ImageView image1 = (ImageView) item1.findViewById(R.id.image);
            RelativeLayout.LayoutParams ilp = (RelativeLayout.LayoutParams) image1.getLayoutParams();
            ilp.height = tileWidth;
            ilp.width = tileWidth;
            image1.setLayoutParams(ilp);

            RelativeLayout item2 = (RelativeLayout) view.findViewById(R.id.ll_browse2);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) item2.getLayoutParams();
            lp2.width = tileWidth;
            item2.setLayoutParams(lp2);
            ImageView image2 = (ImageView) item2.findViewById(R.id.image);
            RelativeLayout.LayoutParams ilp2 = (RelativeLayout.LayoutParams) image2.getLayoutParams();
            ilp2.height = tileWidth;
            ilp2.width = tileWidth;
            image2.setLayoutParams(ilp2);

            vh = viewHolder;
        } else if (viewType == 1) {
            // Only one carousel holder is ever created; any later request for type 1 gets that
            // same instance, which matches bindCarousel building its pager only once.
            if (carouselHolder != null) {
                vh = carouselHolder;
            } else {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_playlist_genre_carousal, null);
                carouselHolder = new CarouselViewHolder(view);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                vh = carouselHolder;
            }
        } else if (viewType == 3) {
            View adView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_listing_banner_ad, null);
            AdViewHolder viewHolder = new AdViewHolder(adView);
            vh = viewHolder;
            adView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        return vh;
    }

    /**
     * Puts a cached or newly requested ad layout into this holder's container. With no cached
     * layout, a new one is created and AdManager loads into it, and padding is set in the load
     * callbacks. With a cached one, padding is set now, based on whether it already has children.
     * Either way, the layout is then moved into this container and cached by slot.
     */
    private void configureAdView(final AdViewHolder holder, RelativeLayout adView, final AdUnits.AdSlot slot) {
        holder.adContainer.setVisibility(View.VISIBLE);
        Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (adView == null));
        if (adView == null) {
            adView = new RelativeLayout(activity);
            Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + slot.get_ad_unit_id());
            adManager.loadAd(activity, adView, slot, new AdManager.AdLoadListener() {
                @Override
                public void onloadcomplete(AdUnits.AdSlot adSolt, RelativeLayout adView) {
                    Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadcomplete");
                    // The load finishes asynchronously, so the fields are checked again before
                    // use.
                    if (activity != null && holder.adContainer != null) {
                        // The small slot gets only top padding; any other slot gets padding on the
                        // top and bottom.
                        if (slot == AdUnits.AdSlot.Home_Category_Playlist) {
                            holder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                        } else {
                            holder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, (int) activity.getResources().getDimension(R.dimen.margin_16dp));
                        }
                    }
                }

                @Override
                public void onloadfail(AdUnits.AdSlot adSolt, RelativeLayout adView) {
                    Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: onloadfail");
                    if (holder.adContainer != null) {
                        // A failed load removes the padding, so the empty ad row collapses.
                        holder.adContainer.setPadding(0, 0, 0, 0);
                    }
                }
            });
        } else {
            // A cached layout with at least one child is treated as a loaded ad, and an empty one
            // gets no padding.
            if (adView.getChildCount() > 0) {
                if (activity != null) {
                    if (slot == AdUnits.AdSlot.Home_Category_Playlist) {
                        holder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, 0);
                    } else {
                        holder.adContainer.setPadding(0, (int) activity.getResources().getDimension(R.dimen.margin_16dp), 0, (int) activity.getResources().getDimension(R.dimen.margin_16dp));
                    }
                }
            } else {
                holder.adContainer.setPadding(0, 0, 0, 0);
            }
        }
        // A View can have only one parent, and addView throws if it still has one, so the layout
        // is detached from the row that showed it before. The cast assumes that parent is a
        // RelativeLayout.
        if (adView.getParent() != null) {
            ((RelativeLayout) adView.getParent()).removeView(adView);
        }
        holder.adContainer.removeAllViews();
        holder.adContainer.addView(adView);
        // Caches by slot: any slot other than the small one is stored as the large layout.
        if (slot == AdUnits.AdSlot.Home_Category_Playlist) {
            promoAdView = adView;
        } else {
            promoAdLargeView = adView;
        }
    }

    //region ViewHolders
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleTextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TitleTextView) itemView.findViewById(R.id.text_title);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
        }
    }

    public class PlaylistTileViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind and read when the row is clicked, so a recycled holder reports the item
         * it now shows.
         */
        private HomeListingContent content;
        public ImageView image;
        public LanguageTextView title;

        public PlaylistTileViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (LanguageTextView) itemView.findViewById(R.id.text_title);

            // The inner class reads the adapter's clickListener field at click time, so a listener
            // set after creation still applies.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.handleContentClick(content);
                    }
                }
            });
        }

        public void setContent(HomeListingContent content) {
            this.content = content;
        }
    }

    public class RecommendedViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout firstItem;
        public ImageView firstImage;
        public LanguageTextView firstTitle, firstSubtitle;
        public RelativeLayout secondItem;
        public ImageView secondImage;
        public LanguageTextView secondTitle, secondSubtitle;
        private BrowseRecommendedPlaylist playlist;

        public RecommendedViewHolder(View itemView) {
            super(itemView);
            firstItem = (RelativeLayout) itemView.findViewById(R.id.ll_browse1);
            firstImage = (ImageView) firstItem.findViewById(R.id.image);
            firstTitle = (LanguageTextView) firstItem.findViewById(R.id.title);
            firstSubtitle = (LanguageTextView) firstItem.findViewById(R.id.subtitle);
            secondItem = (RelativeLayout) itemView.findViewById(R.id.ll_browse2);
            secondImage = (ImageView) secondItem.findViewById(R.id.image);
            secondTitle = (LanguageTextView) secondItem.findViewById(R.id.title);
            secondSubtitle = (LanguageTextView) secondItem.findViewById(R.id.subtitle);

            firstItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clickListener must be non-null for the tap to count, but the click itself
                    // goes to HomeActivity.instance along with every recommended item in the list
                    // and this tile's index in it.
                    if (clickListener != null && playlist != null && playlist.getFirst() != null) {
                        ArrayList<HomeListingContent> contents = collectContents();
                        if (HomeActivity.instance != null) {
                            // indexOf relies on how HomeListingContent implements equals, and
                            // gives -1 when the item is not in the collected list.
                            HomeActivity.instance.handleContentClickInList(playlist.getFirst(), contents, contents.indexOf(playlist.getFirst()));
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelected();
                        }
                    }
                }
            });

            secondItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null && playlist != null && playlist.getSecond() != null) {
                        ArrayList<HomeListingContent> contents = collectContents();
                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.handleContentClickInList(playlist.getSecond(), contents, contents.indexOf(playlist.getSecond()));
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelected();
                        }
                    }
                }
            });
        }

        /**
         * Flattens all recommended rows into one list in row order. A row's second item is added
         * only when its first is non-null. Example: rows (A, B) and (C, null) give [A, B, C].
         */
        public ArrayList<HomeListingContent> collectContents() {
            ArrayList<HomeListingContent> contents = new ArrayList<HomeListingContent>();
            for (int i = 0; i < items.size(); i++) {
                Object object = items.get(i);
                if (object != null) {
                    if (object instanceof BrowseRecommendedPlaylist) {
                        BrowseRecommendedPlaylist currentPlaylist = (BrowseRecommendedPlaylist) object;
                        HomeListingContent content = currentPlaylist.getFirst();
                        if (content != null) {
                            contents.add(content);
                            content = currentPlaylist.getSecond();
                            if (content != null) {
                                contents.add(content);
                            }
                        }
                    }
                }
            }
            return contents;
        }

        /**
         * Keeps the playlist for the click handlers; a missing slot is hidden with INVISIBLE, so
         * it keeps its space and the other tile stays at its half width.
         */
        public void bindPlaylist(BrowseRecommendedPlaylist p) {
            playlist = p;
            if (p != null && p.getFirst() != null) {
                firstItem.setVisibility(View.VISIBLE);
                firstTitle.setText(p.getFirst().getName());
                // Subtitle reads the prefix, " | ", then the suffix; this concatenation prints
                // "null" for either part that is null.
                firstSubtitle.setText(p.getFirst().getSubtitlePrefix() + " | " + p.getFirst().getSubtitleSuffix());
                imageManager.loadImage(null, p.getFirst().getImageUrl(), firstImage, R.drawable.background_home_tile_default);
            } else {
                firstItem.setVisibility(View.INVISIBLE);
            }
            if (p != null && p.getSecond() != null) {
                secondItem.setVisibility(View.VISIBLE);
                secondTitle.setText(p.getSecond().getName());
                secondSubtitle.setText(p.getSecond().getSubtitlePrefix() + " | " + p.getSecond().getSubtitleSuffix());
                imageManager.loadImage(null, p.getSecond().getImageUrl(), secondImage, R.drawable.background_home_tile_default);
            } else {
                secondItem.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Row of up to three tiles from one BrowsePlaylistContent, each routing its own item to
     * clickListener.
     */
    public class BrowsePlaylistViewHolder extends RecyclerView.ViewHolder {

        private BrowsePlaylistContent content;

        public LinearLayout item1, item2, item3;
        public ImageView image1, image2, image3;
        public LanguageTextView title1, title2, title3;

        public BrowsePlaylistViewHolder(View itemView) {
            super(itemView);
            item1 = (LinearLayout) itemView.findViewById(R.id.ll_browse1);
            image1 = (ImageView) item1.findViewById(R.id.image);
            title1 = (LanguageTextView) item1.findViewById(R.id.text_title);
            item2 = (LinearLayout) itemView.findViewById(R.id.ll_browse2);
            image2 = (ImageView) item2.findViewById(R.id.image);
            title2 = (LanguageTextView) item2.findViewById(R.id.text_title);
            item3 = (LinearLayout) itemView.findViewById(R.id.ll_browse3);
            image3 = (ImageView) item3.findViewById(R.id.image);
            title3 = (LanguageTextView) item3.findViewById(R.id.text_title);

            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null && content != null && content.getFirst() != null) {
                        clickListener.handleContentClick(content.getFirst());
                    }
                }
            });
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null && content != null && content.getSecond() != null) {
                        clickListener.handleContentClick(content.getSecond());
                    }
                }
            });
            item3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null && content != null && content.getThird() != null) {
                        clickListener.handleContentClick(content.getThird());
                    }
                }
            });
        }

        /**
         * Each of the three slots is shown and filled only when its item is non-null, and is
         * otherwise made INVISIBLE so the other tiles keep their positions.
         */
        public void bindContent(BrowsePlaylistContent c) {
            content = c;
            if (c != null && c.getFirst() != null) {
                item1.setVisibility(View.VISIBLE);
                title1.setText(c.getFirst().getName());
                imageManager.loadImage(null, c.getFirst().getImageUrl(), image1, R.drawable.background_home_tile_default);
            } else {
                item1.setVisibility(View.INVISIBLE);
            }
            if (c != null && c.getSecond() != null) {
                item2.setVisibility(View.VISIBLE);
                title2.setText(c.getSecond().getName());
                imageManager.loadImage(null, c.getSecond().getImageUrl(), image2, R.drawable.background_home_tile_default);
            } else {
                item2.setVisibility(View.INVISIBLE);
            }
            if (c != null && c.getThird() != null) {
                item3.setVisibility(View.VISIBLE);
                title3.setText(c.getThird().getName());
                imageManager.loadImage(null, c.getThird().getImageUrl(), image3, R.drawable.background_home_tile_default);
            } else {
                item3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sizes the carousel from the screen width. A page is a third of the screen plus a 12dp
     * margin, the container height is that width times 1.772, and equal side padding centres one
     * page. Example: width 1080 and a 36 px margin give a 396 px page, a 701 px height and 342 px
     * padding on each side.
     */
    private class CarouselViewHolder extends RecyclerView.ViewHolder {

        public RecyclerViewPager pager;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            pager = (RecyclerViewPager) itemView.findViewById(R.id.vpRecyclerView);
            int screenWidth = AppUtils.getScreenWidth(activity);
            int newWidth = screenWidth / 3 + (int) activity.getResources().getDimension(R.dimen.margin_12dp);
            int carouselHeight;
            if (AppUtils.isTablet()) {
                carouselHeight = (int) (newWidth * 1.772);
            } else {
                carouselHeight = (int) (newWidth * 1.772);
            }

            LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.llCarousalParent);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

            // Changes the height on the container's existing params object without calling
            // setLayoutParams.
            layoutParams.height = carouselHeight;
            int itemPadding = (screenWidth - newWidth) / 2;
            pager.setPadding(itemPadding, pager.getPaddingTop(), itemPadding, pager.getPaddingBottom());
        }
    }
    //endregion

    //region Interfaces
    public interface ContentSelectionListener {
        /**
         * Called after a recommended tile's click is passed to HomeActivity.
         */
        void onSelected();
    }
    //endregion
}
