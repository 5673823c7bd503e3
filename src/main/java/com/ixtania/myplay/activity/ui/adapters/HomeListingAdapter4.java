/*
 * Feeds a RecyclerView with up to three rows: a heading showing the title given at construction, a
 * content row that shows the first listing's contents in a horizontal inner list, and a go-pro
 * footer. Row position decides the view type, onCreateViewHolder turns each type into a holder,
 * and onBindViewHolder fills it. setListings copies the list and refreshes only the content row.
 * setLayoutMode and setClickListener are read at bind time, so values set after the last bind take
 * effect only on the next one. The footer is dropped for pro users by shrinking the item count.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.ixtania.myplay.activity.util.touch.ItemTouchTarget;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

public class HomeListingAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Heading, content row and footer. The footer is the last position, so taking one off the
     * count removes only the footer.
     */
    final int baseItemCount = 3;
    String title;
    Activity activity;
    /**
     * Only element 0 is ever read, and it feeds the content row. setListings replaces this with a
     * copy, so later changes to the caller's list show only after setListings is called again.
     */
    private List<HomeListingData> listings = new ArrayList<HomeListingData>();
    /**
     * The value 3 selects HomeListingAdapter6 for the inner list; any other value selects
     * HomeListingAdapter5.
     */
    private int layoutMode = 0;
    private ProClickListener proListener;
    private ContentClickListener clickListener;

    public HomeListingAdapter4(Activity context, String title, ProClickListener listener) {
        this.title = title;
        this.activity = context;
        this.proListener = listener;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setClickListener(ContentClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Refreshes just position 1, the content row. An empty list hides that row's container on the
     * next bind. A null list throws in the ArrayList copy.
     */
    public void setListings(List<HomeListingData> list) {
        this.listings = new ArrayList<HomeListingData>(list);
        notifyItemChanged(1);
    }

    /**
     * With three rows the positions are 0, 1 and 2. For a pro user the count is 2, so position 2,
     * the footer, is never requested.
     */
    @Override
    public int getItemCount() {
        // The go-pro footer is left out when this returns true
        return AudioCacheHelper.isProUser(activity) ? baseItemCount - 1 : baseItemCount;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 gives 0 (heading) and position 1 gives 3 (content row). Any other position,
        // which can only be 2, gives 1 (footer). onCreateViewHolder switches on these same
        // numbers.
        int viewType = 1;// footer
        if (position == 0) {
            //heading
            viewType = 0;
        } else if (position == 1) {
            viewType = 3; // content listing
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadingViewHolder) {
            ((HeadingViewHolder) holder).headingView.setText(title);

        } else if (holder instanceof ContinueListeningViewHolder) {

            // The container is shown or hidden on every bind because a recycled holder may still
            // carry the other state.
            ContinueListeningViewHolder continueListeningViewHolder = (ContinueListeningViewHolder) holder;
            if (AppUtils.isListEmpty(listings)) {
                //Hide containuous listening
                continueListeningViewHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
            } else {
                continueListeningViewHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                continueListeningViewHolder.setTitle(listings.get(0).getTitle());

                RecyclerView recyclerContentListing = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
                TextView seeMore = (TextView) holder.itemView.findViewById(R.id.text_more);
                // Both branches leave the more text hidden; the second branch also logs the first
                // listing's content count.
                if (listings.get(0).isMoreHidden()) {
                    seeMore.setVisibility(View.GONE);
                } else {
                    List contents = listings.get(0).getContent();
                    Logger.logWarning("HomeListingAdapter", "Name:" + listings.get(0).getTitle() + " :: Content Size:" + contents.size());
                    seeMore.setVisibility(View.GONE);
                }
                // A fresh horizontal layout manager is set on each bind.
                recyclerContentListing.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                // The inner adapter is reused only when the holder already keeps one of the
                // checked type. Otherwise a new one is built from the first listing and installed.
                // In both cases the current click listener is passed on.
                if (layoutMode == 3) {
                    HomeListingAdapter6 listingAdapter;
                    if (continueListeningViewHolder.innerAdapter == null || !(continueListeningViewHolder.innerAdapter instanceof HomeListingAdapter5)) {
                        listingAdapter = new HomeListingAdapter6(activity, listings.get(0));
                        // The type-3 inner list is set to offline mode with no play button.
                        listingAdapter.setOfflineMode(true);
                        listingAdapter.setShowPlayButton(false);
                        listingAdapter.setListener(clickListener);
                        recyclerContentListing.setAdapter(listingAdapter);
                    } else {
                        listingAdapter = (HomeListingAdapter6) continueListeningViewHolder.innerAdapter;
                        Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        listingAdapter.setListener(clickListener);
                        listingAdapter.setListingData((listings.get(0)));
                    }

                } else {
                    HomeListingAdapter5 listingAdapter;
                    if (continueListeningViewHolder.innerAdapter == null || !(continueListeningViewHolder.innerAdapter instanceof HomeListingAdapter5)) {
                        listingAdapter = new HomeListingAdapter5(activity, listings.get(0));
                        // The default inner list is set to download mode.
                        listingAdapter.setDownloadMode(true);
                        listingAdapter.setItemClickListener(clickListener);
                        recyclerContentListing.setAdapter(listingAdapter);
                    } else {
                        listingAdapter = (HomeListingAdapter5) continueListeningViewHolder.innerAdapter;
                        Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: 0");
                        listingAdapter.setItemClickListener(clickListener);
                        listingAdapter.setListingData(listings.get(0));
                    }

                }
                // Attached on every bind, keyed by the first listing's title.
                RecyclerScrollListener.attachTo(activity, recyclerContentListing, listings.get(0).getTitle());
            }
        } else {
            // Any holder that is neither heading nor content row is the footer. Its pro button
            // forwards clicks to the listener given at construction.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.footerView.findViewById(R.id.btn_pro).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    proListener.onProClick();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
            vh = new HeadingViewHolder(view);
        } else if (viewType == 3) {
            // Inflated without a parent, so the layout params from the XML are dropped.
            // Full-width, wrap-height RecyclerView params are therefore set by hand below.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            vh = new ContinueListeningViewHolder(view);
            ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_go_pro, parent, false);
            vh = new FooterViewHolder(view);
        }
        return vh;
    }

    public interface ProClickListener {
        void onProClick();
    }

    private class ContinueListeningViewHolder extends RecyclerView.ViewHolder {


        /**
         * Checked in onBindViewHolder to decide between reusing and replacing the inner adapter.
         */
        public RecyclerView.Adapter innerAdapter;

        public ContinueListeningViewHolder(View view) {
            super(view);
        }

        public void setTitle(String title) {
            ((TextView) this.itemView.findViewById(R.id.text_title)).setText(title);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public View footerView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.footerView = itemView;
        }
    }


    /**
     * Gives touch feedback: light grey while selected, and colour 0 (fully transparent) when
     * cleared.
     */
    public class HeadingViewHolder extends RecyclerView.ViewHolder implements ItemTouchTarget {

        public final TextView headingView;

        public HeadingViewHolder(View itemView) {
            super(itemView);
            this.headingView = (TextView) itemView.findViewById(R.id.txt_heading);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }
}
