/*
 * Shows a heading row and, when a header is on, a second row holding a horizontal list built from
 * the first element of the listing data. The constructor that takes an activity turns the header
 * on, giving two rows: text at position 0 and content at 1. The title-only constructor gives just
 * the text row. setListingData copies the list and rebinds row 1. On bind, the content row is
 * hidden if the data is empty, and otherwise it gets HomeListingAdapter6 or HomeListingAdapter5
 * depending on the data's type.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

public class HomeListingAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final int viewTypeText = 0;
    final int viewTypeContent = 1;
    private Activity activity;
    private String title;
    private boolean hasHeader = false;
    /**
     * Starts empty, not null, so a bind before setListingData just hides the content row.
     */
    private List<HomeListingData> listingData = new ArrayList<>();
    private ContentClickListener listener;
    private boolean showDetails = false;

    public HomeListingAdapter3(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        this.hasHeader = true;
    }

    /**
     * Leaves activity null and the header off, so the adapter shows only the text row.
     */
    public HomeListingAdapter3(String title) {
        this.title = title;
    }

    public void setListener(ContentClickListener listener) {
        this.listener = listener;
    }

    public void setListingData(List<HomeListingData> listingData) {
        // The list is copied, so later changes made by the caller don't show here until this is
        // called again; only row 1 is refreshed.
        this.listingData = new ArrayList<>(listingData);
        notifyItemChanged(1);
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    @Override
    public int getItemCount() {
        return hasHeader ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 gives text and position 1 gives content. Without one, every
        // position gives text.
        return hasHeader && position == 1 ? viewTypeContent : viewTypeText;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            final ContentViewHolder holder1 = ((ContentViewHolder) holder);

            if (AppUtils.isListEmpty(listingData)) {
                holder1.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
            } else {
                holder1.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                // Only element 0 of the listing data is ever shown; later elements are ignored.
                holder1.setTitle(listingData.get(0).getTitle());
                RecyclerView recyclerView = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
                final TextView text_more = (TextView) holder.itemView.findViewById(R.id.text_more);

                if (listingData.get(0).isMoreHidden()) {
                    text_more.setVisibility(View.GONE);
                } else {
                    List countentList = listingData.get(0).getContent();
                    Logger.logWarning("HomeListingAdapter", "Name:" +listingData.get(0).getTitle() + " :: Content Size:" + countentList.size());
                    text_more.setVisibility(View.GONE);
                }

                // Each bind sets a new horizontal LinearLayoutManager on the inner list.
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                // Data whose type is "22" gets a HomeListingAdapter6 with favourites following
                // showDetails and its menu hidden. Any other type gets a HomeListingAdapter5.
                if (listingData.get(0).getType().equals("22")) {
                    HomeListingAdapter6 adapter6 = new HomeListingAdapter6(activity, listingData.get(0));
                    adapter6.setShowFavorites(showDetails);
                    adapter6.setHideMenu(true);
                    adapter6.setListener(listener);
                    recyclerView.setAdapter(adapter6);
                } else {
                    // If the holder already carries a HomeListingAdapter5, it is updated in place
                    // rather than replaced. In that path showDetails is not reapplied.
                    if(holder1.adapter!=null && holder1.adapter instanceof HomeListingAdapter5){
                        HomeListingAdapter5 homeListingAdapter5 = (HomeListingAdapter5)holder1.adapter;

                        Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: " + 0);
                        homeListingAdapter5.setItemClickListener(listener);
                        homeListingAdapter5.setListingData(listingData.get(0));
                    } else {
                        HomeListingAdapter5 homeListingAdapter5 = new HomeListingAdapter5(activity, listingData.get(0));
                        homeListingAdapter5.setShowFavorites(showDetails);
                        homeListingAdapter5.setItemClickListener(listener);
                        recyclerView.setAdapter(homeListingAdapter5);
                    }
                }

                // The scroll listener is attached on every bind and keyed by the data's title.
                RecyclerScrollListener.attachTo(activity, recyclerView, listingData.get(0).getTitle());
            }
        } else {
            final TextViewHolder holder1 = ((TextViewHolder) holder);
            holder1.headingView.setText(title);
            // Passing the current typeface keeps the font family and only adds bold.
            holder1.headingView.setTypeface(holder1.headingView.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == viewTypeContent) {

            // Inflated without a parent, so the RecyclerView layout params are set by hand: full
            // width and wrap-content height.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            holder = new ContentViewHolder(v);
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_layout, parent, false);
            holder = new TextViewHolder(v);
        }

        return holder;
    }

    /**
     * Looks up its title view on each setTitle call instead of caching it.
     */
    private class ContentViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView.Adapter adapter;

        public ContentViewHolder(View itemView) {
            super(itemView);
        }


        public void setTitle(String title) {
            ((TextView) itemView.findViewById(R.id.text_title)).setText(title);
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        private final LanguageTextView headingView;

        public TextViewHolder(View itemView) {
            super(itemView);
            headingView = ((LanguageTextView) itemView.findViewById(R.id.txt_heading));
        }
    }
}
