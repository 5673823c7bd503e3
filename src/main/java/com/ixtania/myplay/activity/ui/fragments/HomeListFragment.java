/*
 * Shows the MediaItems of the content type and category passed as arguments in a RecyclerView
 * inside a SwipeRefreshLayout, with an optional promo line above. onCreateView builds the views
 * and starts a load through DataManager.getContentList. The result arrives through
 * ResponseListener: onStart turns the spinner on, and onSuccess or onFailure turn it off and then
 * fill the list or show an error. items outlives the views, while the view fields are nulled in
 * onDestroyView. Every callback checks rootView first, so a response that comes after the views
 * are gone does nothing.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of the items of one content type and category (the video tab: the latest videos),
 * loaded from the server; pull to load again. A tap hands the item to the click listener.
 */
public class HomeListFragment extends BaseFragment2 implements ResponseListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the arguments in onCreate, like categoryType.
     */
    private MediaContentType contentType;
    private MediaCategoryType categoryType;
    private ContentClickListener clickListener;
    /**
     * Stored even before the views exist; showPromo applies it once the view is built.
     */
    private PromoUnit promoUnit;
    /**
     * Kept across view re-creation; final, so the adapter always reads the same list instance.
     */
    private final List<MediaItem> items = new ArrayList<>();

    /**
     * Null outside the view's lifetime; the response callbacks use it as the test for whether
     * views exist.
     */
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private ItemAdapter adapter;

    /** Sets who is told of item taps. */
    public void setListener(ContentClickListener listener) {
        this.clickListener = listener;
    }

    /** Sets the promotion shown above the list; null shows none. */
    public void setPromoUnit(PromoUnit promoUnit) {
        this.promoUnit = promoUnit;
        // Before onCreateView this only stores the unit, and onCreateView then shows it.
        showPromo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).prepareFragmentSwitch();
        // The arguments bundle must be present here.
        contentType = (MediaContentType) getArguments().getSerializable("fragment_argument_media_content_type");
        categoryType = (MediaCategoryType) getArguments().getSerializable("fragment_argument_media_category_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_list, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.home_list_refresh);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.home_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        showPromo();
        // Every view creation starts a new load, so coming back from the back stack fetches the
        // list again.
        loadItems();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that late responses see no views and stop.
        rootView = null;
        refreshLayout = null;
        adapter = null;
        super.onDestroyView();
    }

    private void loadItems() {
        // Only the content type, the category and this listener are passed; the other arguments
        // are null.
        DataManager.getInstance(getActivity()).getContentList(contentType, categoryType, null, null, null, this, null);
    }

    private void showPromo() {
        if (rootView != null) {
            TextView promoText = (TextView) rootView.findViewById(R.id.home_list_promo);
            promoText.setVisibility(promoUnit != null ? View.VISIBLE : View.GONE);
            // Null clears the text when there is no promo.
            promoText.setText(promoUnit != null ? promoUnit.getName() : null);
        }
    }

    /** Shows the items already loaded again. */
    public void refreshList() {
        // Re-binds the current items without a request; does nothing when no views exist.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Loads the list from the server again. */
    @Override
    public void onRefresh() {
        // Ignored without views, since the callbacks would drop the result anyway.
        if (rootView != null) {
            loadItems();
        }
    }

    /** Titles the toolbar after the content type; its navigation button goes back. */
    public void setupToolbar(boolean homeHeader, boolean searchHeader) {
        MainActivity activity = (MainActivity) getActivity();
        // Any type other than VIDEO gets the music title; the two flags are not read.
        activity.setToolbarTitle(getString(contentType == MediaContentType.VIDEO
                ? R.string.home_list_title_videos : R.string.home_list_title_music), "");
        activity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
    }

    @Override
    public boolean handleBackPress() {
        // Pops one entry of the activity's back stack; with no entries the press is left to the
        // caller.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onStart(int requestId) {
        // Turns the spinner on for the first load and for each pull alike.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
        if (rootView == null) {
            return;
        }
        // The spinner stops and any earlier error is hidden before the new items show.
        refreshLayout.setRefreshing(false);
        rootView.findViewById(R.id.home_list_error).setVisibility(View.GONE);
        // The items are replaced, not appended to, so a reload never duplicates rows.
        items.clear();
        // The response must hold a List of MediaItem under this key.
        items.addAll((List<MediaItem>) responseObjects.get("result_key_media_items"));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
        if (rootView == null) {
            return;
        }
        refreshLayout.setRefreshing(false);
        // The items shown last stay; the message shows only when there are none.
        if (items.isEmpty()) {
            TextView errorText = (TextView) rootView.findViewById(R.id.home_list_error);
            errorText.setText(R.string.home_list_error);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_home_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // Final so the click handler reports the item bound here.
            final MediaItem item = items.get(position);
            holder.title.setText(item.getTitle());
            holder.subtitle.setText(item.getSubtitle());
            ImageLoader.getInstance(getActivity()).loadImage(item.getImageUrl(), holder.image,
                    R.drawable.background_home_list_item);
            // A new listener on every bind, so a recycled row reports the item it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setListener can be called after the
                    // rows are bound.
                    if (clickListener != null) {
                        clickListener.handleContentClick(item);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Static holder that finds the three views once per row view, so binding does not search the
     * layout again.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView subtitle;

        ItemHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.home_list_item_image);
            title = (TextView) view.findViewById(R.id.home_list_item_title);
            subtitle = (TextView) view.findViewById(R.id.home_list_item_subtitle);
        }
    }
}
