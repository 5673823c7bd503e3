/*
 * Renders a growing list of home-listing contents in a RecyclerView owned by a
 * MoreBucketFragment2, choosing one tile layout for the whole list from listingType. "live_radio"
 * and "artist" get radio tiles, "moodsBucketList" gets mood tiles, and anything else gets album
 * tiles. onCreateViewHolder inflates and sizes the tile for that type. onBindViewHolder dispatches
 * to bindAlbum, bindRadio or bindMood, which stamp analytics source fields onto the item, load its
 * image over a default drawable and wire its click. Binding the last position calls back into the
 * fragment, and release empties the list and clears the activity, loader and listing type.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

public class HomeListingAdapter7 extends RecyclerView.Adapter {
    private Activity activity;
    /**
     * Private copy of the contents. The constructor and addItems both copy the caller's lists, so
     * later changes to those lists do not reach the adapter.
     */
    private List<HomeListingContent> items = new ArrayList<HomeListingContent>();
    private ContentClickListener listener;
    private MoreBucketFragment2 fragment;
    private String listingType;
    private ImageLoader imageLoader;
    private String imageKey;
    /**
     * Side length in pixels forced onto album and radio tile containers; mood tiles keep the size
     * from their layout.
     */
    private int tileSize;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int viewTypeAlbum = 1;
    private final int viewTypeSecondary = 2;
    private final int viewTypeRadio = 3;
    private final int viewTypeMood = 4;

    public HomeListingAdapter7(MoreBucketFragment2 fragment, Activity activity, String listingType,
                               List<HomeListingContent> items, int tileSize) {
        this.activity = activity;
        this.fragment = fragment;
        this.listingType = listingType;
        this.items = new ArrayList<HomeListingContent>(items);
        imageLoader = ImageLoader.getInstance(activity);
        imageKey = ImageLoader.DEFAULT_TAG;
        this.tileSize = tileSize;
    }

    private HomeListingContent getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    private String getImageUrl(HomeListingContent item) {
        return item.getImageUrl();
    }

    /**
     * Stamps the item with the playlist-page source and the fragment title. Genre and browse
     * listings also get a lowercased sub-source; for example, a genre bucket titled "Pop" gets
     * "genre_pop".
     */
    private void bindAlbum(AlbumViewHolder holder, final int position) {
        final HomeListingContent item = getItem(position);
        item.setSource(AnalyticsKeys.ScreenSource.playlist_page.toString());
        item.setBucketTitle(fragment.title);
        if (listingType.equals("genreBucketList")) {
            item.setSubSource("genre_" + fragment.title.toLowerCase());
        } else if (listingType.equals("browseBucketList")) {
            item.setSubSource("browse_" + fragment.title.toLowerCase());
        }
        if (item != null) {
            holder.title.setText(item.getName());
            try {
                String imageUrl = getImageUrl(item);
                // Clears the previous bitmap first so a recycled holder does not show the last
                // item's artwork while the new image loads.
                holder.poster.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    }, imageUrl, holder.poster, R.drawable.background_home_tile_album_default, imageKey);
                } else {
                    // With no URL or no activity, the loader gets a null URL and shows the album
                    // default drawable.
                    imageLoader.loadImage(null, null, holder.poster, R.drawable.background_home_tile_album_default, null);
                }
            } catch (Error e) {
                // Only Errors thrown during image loading are caught here, and they are logged
                // with the class name.
                Logger.logSevere(getClass() + ":" + 701, e.toString());
            }

            holder.selector.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener only gates the click. The content itself goes to HomeActivity
                    // along with the whole list and its position, rather than the item alone.
                    if (listener != null) {
                        // Combines the type id and bucket title; for example, type id 3 in bucket
                        // "Top" gives "Playlist_Listing_3_Top". The reported position is 1-based.
                        String tracking = "Playlist_Listing_" + item.getTypeId() + "_"
                                + fragment.title;
                        CommonAnalytics
                                .trackArtworkTapped(ScreenTracker.getCurrentScreen(), tracking,
                                        AppUtils.getSourceName(item), position + 1);
                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.handleContentClickInList(item, items, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Mood tiles show only artwork. Unlike album tiles they get no sub-source, and a missing URL
     * sets the default drawable directly instead of going through the loader.
     */
    private void bindMood(MoodViewHolder holder, final int position) {
        final HomeListingContent item = getItem(position);
        item.setSource(AnalyticsKeys.ScreenSource.playlist_page.toString());
        item.setBucketTitle(fragment.title);
        if (item != null) {
            try {
                String imageUrl = item.getImageUrl();
                holder.poster.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    }, imageUrl, holder.poster, R.drawable.background_home_tile_album_default, imageKey);
                } else {
                    holder.poster.setImageResource(R.drawable.background_home_tile_album_default);
                }

                holder.selector.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Mood clicks go straight to the listener, whereas album clicks are
                            // handed to HomeActivity.
                            listener.handleContentClick(item);
                        }
                    }
                });
            } catch (Error e) {
                Logger.logSevere(getClass() + ":" + 701, e.toString());
            }
        }
    }

    /**
     * Artist listings load through loadArtistImage with the artist default drawable; other radio
     * listings use the plain loader with the album default.
     */
    private void bindRadio(RadioViewHolder holder, final int position) {
        final HomeListingContent item = getItem(position);
        item.setSource(AnalyticsKeys.ScreenSource.playlist_page.toString());
        item.setBucketTitle(fragment.title);
        if (item != null) {
            holder.title.setText(item.getName());
            try {
                String imageUrl = getImageUrl(item);
                holder.poster.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                    if (listingType.equals("artist")) {
                        imageLoader.loadArtistImage(activity, new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        }, imageUrl, holder.poster, R.drawable.ic_artist_default, imageKey);
                    } else {
                        imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        }, imageUrl, holder.poster, R.drawable.background_home_tile_album_default, imageKey);
                    }
                } else {
                    // The fallback drawable follows the same artist-versus-other split as the
                    // loaded image.
                    if (listingType.equals("artist")) {
                        holder.poster.setImageResource(R.drawable.ic_artist_default);
                    } else {
                        holder.poster.setImageResource(R.drawable.background_home_tile_album_default);
                    }
                }
            } catch (Error e) {
                Logger.logSevere(getClass() + ":" + 701, e.toString());
            }

            holder.selector.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.handleContentClick(item);
                    }
                }
            });
        }
    }

    /**
     * Empties the list and runs notifyDataSetChanged before nulling the references, so the
     * RecyclerView sees zero items and binds no more rows.
     */
    public void release() {
        activity = null;
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
        imageLoader = null;
        imageKey = null;
        listingType = null;
    }

    public void setListener(ContentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends after the existing items and refreshes every row. There is no duplicate check, so
     * passing the same contents twice shows them twice.
     */
    public void addItems(List<HomeListingContent> items) {
        this.items.addAll(new ArrayList<HomeListingContent>(items));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on listingType and ignores position, so every row in one adapter
        // gets the same layout.
        if (listingType.equals("live_radio") || listingType.equals("artist")) {
            return viewTypeRadio;
        } else if (listingType.equals("moodsBucketList")) {
            return viewTypeMood;
        } else {
            return viewTypeAlbum;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case viewTypeAlbum:
                bindAlbum((AlbumViewHolder) holder, position);
                break;
            case viewTypeRadio:
                bindRadio((RadioViewHolder) holder, position);
                break;
            case viewTypeMood:
                bindMood((MoodViewHolder) holder, position);
                break;
            default:
                break;
        }
        // Notify the fragment when the last item is bound
        int itemCount = getItemCount();
        // Fires every time the final position is bound, including rebinds while scrolling or after
        // notifyDataSetChanged, so onSelected can run repeatedly. With a single item, binding
        // position 0 triggers it.
        if (itemCount > 0 && position == itemCount - 1) {
            if (fragment != null) {
                fragment.onSelected();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case viewTypeAlbum:
                holder = new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_album, parent,
                        false));
                break;
            case viewTypeRadio:
                holder = new RadioViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_radio, parent,
                        false));
                break;
            case viewTypeMood:
                holder = new MoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_mood, parent,
                        false));
                break;
            // Any other type falls back to an album holder built on the home album layout rather
            // than the more-listing one.
            default:
                holder = new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_album, parent,
                        false));
                break;
        }
        return holder;
    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView poster, options, selector;
        LanguageTextView title;

        public AlbumViewHolder(View view) {
            super(view);
            title = (LanguageTextView) view.findViewById(R.id.text_title);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            options = (ImageView) view.findViewById(R.id.iv_options);
            selector = (ImageView) view.findViewById(R.id.iv_selector);

            // Forces the album tile container to a tileSize square, whatever the inflated layout
            // specified.
            RelativeLayout rlParent = (RelativeLayout) view.findViewById(R.id.rlParent);
            rlParent.getLayoutParams().height = tileSize;
            rlParent.getLayoutParams().width = tileSize;
        }
    }

    private class RadioViewHolder extends RecyclerView.ViewHolder {
        ImageView poster, selector;
        LanguageTextView title;

        public RadioViewHolder(View view) {
            super(view);
            title = (LanguageTextView) view.findViewById(R.id.text_title);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            selector = (ImageView) view.findViewById(R.id.iv_selector);

            RelativeLayout rlParent = (RelativeLayout) view.findViewById(R.id.rlParent);
            rlParent.getLayoutParams().height = tileSize;
            rlParent.getLayoutParams().width = tileSize;

            // Centres the radio title horizontally; -1 is RelativeLayout's value for true.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            title.setLayoutParams(params);
        }
    }

    /**
     * Mood tiles have no title view, and their size comes from the inflated layout rather than
     * tileSize.
     */
    private class MoodViewHolder extends RecyclerView.ViewHolder {
        ImageView poster, selector;

        public MoodViewHolder(View view) {
            super(view);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            selector = (ImageView) view.findViewById(R.id.iv_selector);
        }
    }
}
