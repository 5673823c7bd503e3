/*
 * Shows a "more" listing as a RecyclerView grid of square tiles, where the adapter's fixed
 * sectionType picks one row layout for every row: artist tiles, mood tiles or album tiles.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder sends each row to the
 * matching bind method. Each bind method tags the item with this screen's source and section,
 * loads its poster through the shared ImageLoader, and wires taps to the listener, the fragment or
 * HomeActivity.instance. Binding the last row calls the fragment's onContentLoaded with null.
 * addItems grows the adapter's own copy of the list, and clear() empties it and drops the
 * activity, loader, tag and section type.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.CustomFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

public class MoreListingAdapter extends RecyclerView.Adapter {


    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder. They are
     * final ints with literal initializers, so they count as constants and can be used as switch
     * case labels.
     */
    private final int albumViewType = 1;
    private final int artistViewType = 3;
    private final int playlistViewType = 2;
    private final int moodViewType = 4;
    private Activity activity;
    private ContentClickListener listener;
    /**
     * sectionType is fixed at construction and decides the view type of every row, the follow
     * button's visibility and which default poster is used; imageTag is passed to each ImageLoader
     * call that has a URL.
     */
    private String sectionType, imageTag;
    /**
     * The adapter's own list: the constructor and addItems both copy the caller's list, so later
     * changes to the caller's list do not change the rows.
     */
    private List<HomeListingContent> items = new ArrayList<HomeListingContent>();
    private ImageLoader imageLoader;
    private MoreBucketFragment fragment;
    /**
     * Pixel size given to both the width and the height of each album and artist tile's root
     * layout when its holder is created.
     */
    private int tileSize;

    public MoreListingAdapter(MoreBucketFragment fragment,Activity activity, String sectionType, List<HomeListingContent> items, int tileSize) {
        this.activity = activity;
        this.fragment = fragment;
        this.sectionType = sectionType;
        this.items = new ArrayList<HomeListingContent>(items);
        imageLoader = ImageLoader.getInstance(activity);
        imageTag = ImageLoader.DEFAULT_TAG;
        this.tileSize = tileSize;
    }

    /**
     * position must lie in 0..getItemCount()-1, or List.get throws IndexOutOfBoundsException.
     */
    private HomeListingContent getItem(int position) {
        if (items != null) {
            return items.get(position);
        } else {
            return null;
        }
    }

    private String getItemImageUrl(HomeListingContent item) {
        return item.getImageUrl();
    }

    /**
     * Binds an album tile: title, poster, a play icon for type id "21", and a tap handler whose
     * path depends on that same type id.
     */
    private void bindAlbumViewHolder(AlbumViewHolder holder, final int position) {
        final HomeListingContent item = getItem(position);
        // Tags the item on every bind, so the item later passed to the listener, the fragment or
        // HomeActivity carries this screen source and the "music_more" section.
        item.setScreenSource(AnalyticsKeys.ScreenSource.musicmore.toString());
        item.setSourceSection("music_more");
        if (item != null) {
            holder.titleText.setText(item.getContentTitle());

            try {
                // The poster is cleared before loading so that a recycled holder does not keep
                // showing the previous row's image while the new one loads.
                String itemImageUrl = getItemImageUrl(item);
                // Clear the previous image.
                holder.posterImage.setImageBitmap(null);

                // Set the image.
                if (activity != null
                        && !TextUtils.isEmpty(itemImageUrl)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    }, itemImageUrl, holder.posterImage,
                            R.drawable.background_home_tile_album_default,imageTag);
                } else {
                    // With no activity or an empty URL, the loader is called with a null callback,
                    // URL and tag, so only the default album drawable is passed for the view.
                    imageLoader.loadImage(null, null, holder.posterImage, R.drawable.background_home_tile_album_default,null);
                }
            } catch (Error e) {
                // Only java.lang.Error, such as OutOfMemoryError, is caught here; it is logged and
                // binding goes on to set the play icon and the tap handler. Exceptions are not
                // caught.
                Logger.logSevere(getClass() + ":" + 701, e.toString());
            }

            // getTypeId() must not be null here. The icon is set to VISIBLE or GONE on every bind,
            // so a recycled holder never keeps the previous row's setting.
            if (item.getTypeId().equals("21")) {
                holder.playImage.setVisibility(View.VISIBLE);
            } else {
                holder.playImage.setVisibility(View.GONE);
            }

            // The whole handler is guarded by the listener, so before setListener is called no tap
            // does anything, not even the HomeActivity path.
            holder.selectorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {

                        // Analytics gets a 1-based position, so the first tile is reported as 1.
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), fragment.title, AppUtils.getSourceName(item), position + 1);

                        // For type id "21", a window of up to 10 items starting at the tapped row
                        // is attached to the item as its bucket items.
                        if (item.getTypeId().equals("21")) {

                            // A full window fits when position+10 <= size. For example, with 13
                            // items and a tap on position 3, 13 >= 13 holds, so items 3..12 are
                            // taken and the listener handles the click.
                            if (items.size() >= (position + 10)) {
                                List<HomeListingContent> playlistItems = new ArrayList<HomeListingContent>();

                                for (int i = position; i < position + 10; i++) {
                                    playlistItems.add(items.get(i));
                                }

                                item.setBucketItems(playlistItems);

                                listener.handleContentClick(item);
                            } else {
                                // Fewer than 10 rows remain. For example, with 25 items and a tap
                                // on position 20, items 20..24 are taken and go to the fragment's
                                // onContentLoaded, or to the listener when there is no fragment.
                                List<HomeListingContent> playlistItems = new ArrayList<HomeListingContent>();

                                for (int i = position; i < items.size(); i++) {
                                    playlistItems.add(items.get(i));
                                }

                                item.setBucketItems(playlistItems);
                                if (fragment != null) {
                                    fragment.onContentLoaded(item);
                                }else {
                                    listener.handleContentClick(item);
                                }
                            }
                        } else {
                            // Other types send the whole list and the tapped position to
                            // HomeActivity; if no instance exists, the tap does nothing.
                            if (HomeActivity.instance != null) {
                                HomeActivity.instance.handleContentClickInList(item, items, position);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds a mood tile, which has only a poster and a tap target and no title.
     */
    private void bindMoodViewHolder(MoodViewHolder holder, final int position) {
        final HomeListingContent item = getItem(position);
        item.setScreenSource(AnalyticsKeys.ScreenSource.musicmore.toString());
        item.setSourceSection("music_more");
        // Here the try also covers the click wiring, so an Error raised while loading the image
        // also skips setting the tap handler.
        try {
            if (item != null) {
                String itemImageUrl = item.getImageUrl();
                // Clear the previous image.
                holder.posterImage.setImageBitmap(null);

                // Set the image.
                if (activity != null
                        && !TextUtils.isEmpty(itemImageUrl)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    }, itemImageUrl, holder.posterImage,
                            R.drawable.background_home_tile_album_default,imageTag);
                } else {
                    imageLoader.loadImage(null, null, holder.posterImage, R.drawable.background_home_tile_album_default,null);
                }
                holder.selectorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.handleContentClick(item);
                        }
                    }
                });
            }
        } catch (Error e) {
            Logger.logSevere(getClass() + ":" + 701, e.toString());
        }
    }

    /**
     * Binds an artist or live radio tile: title, poster, tap handler, and the follow control's
     * data and click handler.
     */
    private void bindArtistViewHolder(ArtistViewHolder holder, final int position) {
        final HomeListingContent item = getItem(position);
        item.setScreenSource(AnalyticsKeys.ScreenSource.musicmore.toString());
        item.setSourceSection("music_more");
        if (item != null) {
            holder.titleText.setText(item.getContentTitle());

            try {
                String itemImageUrl = getItemImageUrl(item);
                // Clear the previous image.
                holder.posterImage.setImageBitmap(null);

                // Set the image.
                if (activity != null
                        && !TextUtils.isEmpty(itemImageUrl)) {
                    // Artist sections load through loadArtistImage with the activity and the
                    // artist placeholder; live_radio rows use the album placeholder through
                    // loadImage.
                    if (sectionType.equals("artist") || sectionType.equals("artist_detail")) {
                        imageLoader.loadArtistImage(activity, new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        }, itemImageUrl, holder.posterImage,
                                R.drawable.ic_artist_default,imageTag);
                    } else {
                        imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        }, itemImageUrl, holder.posterImage,
                                R.drawable.background_home_tile_album_default,imageTag);
                    }
                } else {
                    // With no activity or an empty URL, the placeholder is set directly on the
                    // view and the loader is not called.
                    if (sectionType.equals("artist")|| sectionType.equals("artist_detail")) {
                        holder.posterImage.setImageResource(R.drawable.ic_artist_default);
                    } else {
                        holder.posterImage.setImageResource(R.drawable.background_home_tile_album_default);
                    }
                }
            } catch (Error e) {
                Logger.logSevere(getClass() + ":" + 701, e.toString());
            }

            holder.selectorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.handleContentClick(item);
                    }
                }
            });

            // The follow widget is bound to this content id with MediaType.ARTIST_OLD. Its
            // visibility was already chosen when the holder was created.
            holder.followState.setData(item.getContentId(), MediaType.ARTIST_OLD);
            holder.followState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current follow status is read from FavoriteArtistService at tap time and
                    // written into the item as 1 or 0, so a stale value stored in the item is not
                    // used.
                    final boolean isFavorite = FavoriteArtistService.isFollowing(item.getContentId() + "");
                    item.setFollowState(isFavorite ? 1 : 0);

                    // Only acts when the artist is not followed. If isFollowing is false, the
                    // state goes 0 to 1, the followed icon is shown and HomeActivity toggles the
                    // follow. If it is true, the state is 1 and the tap does nothing here.
                    if (!(item.getFollowState() == 1)) {
                        item.setFollowState(item.getFollowState() == 0 ? 1 : 0);
                        if (item.getFollowState() == 1) {
                            holder.followState.setImageResource(R.drawable.ic_artist_followed);
                        } else {
                            holder.followState.setImageResource(R.drawable.ic_artist_add_follow);
                        }
                        MediaItem mediaItem = AppUtils.toMediaItem(item);
                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.toggleArtistFollow(mediaItem,position);
                        }

                    }

                }

            });


        }
    }

    /**
     * Returns the live internal list, not a copy; changes made through it are not reported to the
     * RecyclerView.
     */
    public List<HomeListingContent> getItems() {
        return items;
    }

    /**
     * Until this is set, tile taps do nothing, because each tap handler checks for the listener
     * first.
     */
    public void setListener(ContentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Artist sections with a non-empty batch get a range insert. For example, with 20 rows and 10
     * added, notifyItemRangeInserted(20, 10) is called. Every other case, including an empty
     * batch, does a full notifyDataSetChanged.
     */
    public void addItems(List<HomeListingContent> items) {
        if (sectionType.equals("artist") && !AppUtils.isListEmpty(items)) {
            int itemsSize = this.items.size();
            this.items.addAll(new ArrayList<HomeListingContent>(items));
            notifyItemRangeInserted(itemsSize, items.size());
        } else {
            this.items.addAll(new ArrayList<HomeListingContent>(items));
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the rows and notifies, so getItemCount returns 0 and nothing more is bound. It also
     * drops the activity, the loader, the tag and the section type.
     */
    public void clear() {
        activity = null;
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
        imageLoader = null;
        imageTag = null;
        sectionType = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * position is ignored: every row gets the same type, chosen from sectionType alone.
     */
    @Override
    public int getItemViewType(int position) {
        if (sectionType.equals("live_radio") || sectionType.equals("artist") || sectionType.equals("artist_detail")) {
            return artistViewType;
        } else if (sectionType.equals("moodsBucketList")) {
            return moodViewType;
        } else {
            return albumViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast matches because onCreateViewHolder built the holder from the same view type.
        switch (getItemViewType(position)) {
            case albumViewType:
                bindAlbumViewHolder((AlbumViewHolder) holder, position);
                break;

            case artistViewType:
                bindArtistViewHolder((ArtistViewHolder) holder, position);
                break;

            case moodViewType:
                bindMoodViewHolder((MoodViewHolder) holder, position);
                break;
            default:
                break;
        }

        // Runs after binding the last row. For example, with 30 items this happens when position
        // 29 is bound, and again each time that row is rebound. An empty list never triggers it.
        int position2 = getItemCount();
        if (position2 > 0 && position == position2 - 1) {
            if (fragment != null)
                fragment.onContentLoaded((HomeListingContent) null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case albumViewType:
                holder = new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_album, parent, false));
                break;

            case artistViewType:
                // live_radio and both artist sections share the radio tile layout.
                holder = new ArtistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_radio, parent, false));
                break;
            case moodViewType:
                holder = new MoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_mood, parent, false));
                break;
            default:
                holder = new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_album, parent, false));
                break;
        }
        return holder;
    }

    // ////////////////////////////////////////////////////////////
    // ViewHolders

    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleText;
        ImageView posterImage;
        ImageView optionsImage;
        ImageView selectorImage;
        ImageView playImage;

        /**
         * Makes the album tile square, tileSize by tileSize, once per holder, so every row bound
         * to it keeps that size.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);

            titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            optionsImage = (ImageView) itemView.findViewById(R.id.iv_options);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            playImage = (ImageView) itemView.findViewById(R.id.iv_play);
            RelativeLayout tileLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);

            tileLayout.getLayoutParams().height = tileSize;
            tileLayout.getLayoutParams().width = tileSize;

        }
    }


    private class ArtistViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleText;
        ImageView posterImage;
        ImageView selectorImage;
        CustomFavoriteView followState;

        public ArtistViewHolder(View itemView) {
            super(itemView);

            titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            followState = (CustomFavoriteView) itemView.findViewById(R.id.iv_follow_state);
            RelativeLayout tileLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);

            // The artist tile is square like the album tile.
            tileLayout.getLayoutParams().height = tileSize;
            tileLayout.getLayoutParams().width = tileSize;
            // Centres the title horizontally inside its RelativeLayout parent.
            RelativeLayout.LayoutParams titlelayoutParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            titlelayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleText.setLayoutParams(titlelayoutParams);

            // Only artist and artist_detail sections show the follow control; live_radio rows hide
            // it. This is fixed when the holder is created, because sectionType never changes
            // before clear().
            if (sectionType.equals("artist") || sectionType.equals("artist_detail")) {
                followState.setVisibility(View.VISIBLE);
            } else {
                followState.setVisibility(View.GONE);
            }

        }
    }

    private class MoodViewHolder extends RecyclerView.ViewHolder {

        ImageView posterImage;
        ImageView selectorImage;

        public MoodViewHolder(View itemView) {
            super(itemView);

            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);

        }
    }

}
