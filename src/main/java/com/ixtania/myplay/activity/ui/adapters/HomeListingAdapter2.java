/*
 * Turns one home-screen bucket (HomeListingData) into a row of RecyclerView tiles. Every tile in
 * the bucket uses the same layout, chosen from the bucket's type string. onCreateViewHolder
 * inflates that layout, and each holder sizes its tile from the screen width. onBindViewHolder
 * fetches the item through getListingContent, which also stamps the bucket title and analytics
 * source on it. It then loads the artwork and wires the tap: artist tiles open the item through
 * HomeActivity, while era and mood tiles go to the listener given to setRadioClickListener.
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
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ImageLoader.ImageLoadCallback;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.AnalyticsKeys.ScreenSource;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

public class HomeListingAdapter2 extends RecyclerView.Adapter {

    /**
     * View-type ids. getItemViewType returns one of these for every position, and
     * onCreateViewHolder and onBindViewHolder switch on the same values, so the three must stay
     * distinct.
     */
    private final int viewTypeEra = 1;
    private final int viewTypeArtist = 2;
    private final int viewTypeMood = 3;
    private Activity activity;
    private HomeListingData listingData;
    /**
     * Receives era and mood tile taps. It stays null until setRadioClickListener is called, and
     * while null those taps do nothing; artist taps never use it.
     */
    private ContentClickListener radioClickListener;

    private ImageLoader imageLoader;
    /**
     * Cache tag passed with every image load; set once in the constructor to
     * ImageLoader.DEFAULT_TAG.
     */
    private String imageCacheKey;

    public HomeListingAdapter2(Activity activity, HomeListingData listingData) {
        super();
        this.activity = activity;
        this.listingData = listingData;

        this.imageLoader = ImageLoader.getInstance(this.activity);
        this.imageCacheKey = ImageLoader.DEFAULT_TAG;
    }

    /**
     * Returns the bucket item at index with its bucket title and source filled in, or null when
     * the bucket has no content list. The item object itself is changed, so each bind rewrites
     * these fields on the shared data. Items whose type id is "mood" get the mood_radio source;
     * all others get the plain radio source.
     */
    private HomeListingContent getListingContent(int index) {
        String Source = ScreenSource.radio.toString();
        HomeListingContent content = null;
        if (listingData.getContent() != null) {
            content = (HomeListingContent) listingData.getContent().get(index);

            content.setBucketTitle(listingData.getTitle());
            if ("mood".equals(((HomeListingContent) listingData.getContent().get(index)).getTypeId())) {
                content.setSource(ScreenSource.mood_radio.toString());
            } else {
                content.setSource(Source);
            }

        } else if (listingData.getContent() != null) {
            content = (HomeListingContent) listingData.getContent().get(index);
            content.setBucketTitle(listingData.getTitle());

            if ("mood".equals(((HomeListingContent) listingData.getContent().get(index)).getTypeId())) {
                content.setSource(ScreenSource.mood_radio.toString());
            } else {
                content.setSource(Source);
            }

        }
        return content;
    }

    private void bindArtistViewHolder(ArtistViewHolder holder, final int pos) {
        final HomeListingContent item = getListingContent(pos);
        if (item != null) {
            holder.title.setText(item.getName());
            Error error;
            try {
                final String imageUrl = item.getImageUrl();
                // Clearing the bitmap first stops a recycled holder from showing the previous
                // item's artwork while the new image loads.
                holder.poster.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(this.activity, new ImageLoadCallback() {

                                              @Override
                                              public void onError() {
                                              }

                                              @Override
                                              public void onSuccess() {
                                              }

                                          }, imageUrl, holder.poster, R.drawable.ic_artist_default,
                            imageCacheKey);
                } else {
                    // Without an activity or an image URL, the default artist drawable is set
                    // directly instead of going through the loader.
                    holder.poster.setImageResource(R.drawable.ic_artist_default);
                }
            } catch (Error e) {
                error = e;
                Logger.logSevere(String.valueOf(getClass()) + ":701", error.toString());
            }

            // The tap is tracked with a one-based position (pos + 1) before the item opens as a
            // top-artists radio. The activity must be a HomeActivity, or the cast throws.
            holder.selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaItem mediaItem = AppUtils.toMediaItem(item);
                    MediaCategoryType type = MediaCategoryType.TOP_ARTISTS_RADIO;
                    CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), String.valueOf(item.getContentId()), "Artist", pos + 1);
                    ((HomeActivity) activity).openCategoryItem(mediaItem, type);
                }
            });
            // Forwarding to the selector makes a tap on the title act exactly like a tap on the
            // artwork.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.selector.performClick();
                }
            });

        }
    }

    /**
     * Same flow as artist binding, except the click goes to radioClickListener. Here the try block
     * also covers the listener setup, so an Error there is logged too.
     */
    private void bindEraViewHolder(EraViewHolder holder, final int pos) {
        Error error;
        final HomeListingContent item = getListingContent(pos);
        try {
            if (item != null) {

                final String imageUrl = item.getImageUrl();
                holder.poster.setImageBitmap(null);

                if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(new ImageLoadCallback() {

                                              @Override
                                              public void onError() {
                                              }

                                              @Override
                                              public void onSuccess() {
                                              }

                                          }, imageUrl, holder.poster, R.drawable.background_home_tile_album_default,
                            imageCacheKey);
                } else {
                    // With no URL, the loader is called with a null callback and URL and the album
                    // placeholder, so it decides what the tile shows.
                    imageLoader.loadImage(null, null, holder.poster, R.drawable.background_home_tile_album_default,
                            imageCacheKey);
                }

                holder.selector.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps do nothing until a listener is set. Each tap is tracked as "Radio"
                        // with the one-based position, then the stamped item is handed on.
                        if (radioClickListener != null) {
                            CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), String.valueOf(item.getContentId()), "Radio", pos + 1);
                            radioClickListener.handleContentClick(item);
                        }
                    }
                });
            }
        } catch (Error e) {
            error = e;
            Logger.logSevere(String.valueOf(getClass()) + ":701", error.toString());
        }
    }

    /**
     * Identical to era binding, including the placeholder and the radio listener; only the holder
     * type and its tile shape differ.
     */
    private void bindMoodViewHolder(MoodViewHolder holder, final int pos) {
        Error error;
        final HomeListingContent item = getListingContent(pos);
        if (item != null) {
            try {
                final String imageUrl = item.getImageUrl();
                holder.poster.setImageBitmap(null);

                if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadImage(new ImageLoadCallback() {

                                              @Override
                                              public void onError() {
                                              }

                                              @Override
                                              public void onSuccess() {
                                              }

                                          }, imageUrl, holder.poster, R.drawable.background_home_tile_album_default,
                            imageCacheKey);
                } else {
                    imageLoader.loadImage(null, null, holder.poster, R.drawable.background_home_tile_album_default,
                            imageCacheKey);
                }

                holder.selector.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (radioClickListener != null) {
                            CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), String.valueOf(item.getContentId()), "Radio", pos + 1);
                            radioClickListener.handleContentClick(item);
                        }
                    }
                });

            } catch (Error e) {
                error = e;
                Logger.logSevere(String.valueOf(getClass()) + ":701", error.toString());
            }
        }
    }

    public void setRadioClickListener(ContentClickListener radioClickListener) {
        this.radioClickListener = radioClickListener;
    }

    /**
     * Follows the size of the content list, and is 0 when the list is null.
     */
    @Override
    public int getItemCount() {

        if (listingData.getContent() != null) {
            return listingData.getContent().size();
        } else if (listingData.getContent() != null) {
            return listingData.getContent().size();
        } else {
            return 0;
        }
    }

    /**
     * Every position gets the same type, chosen from the bucket's type: "artist" gives artist,
     * "moodsBucketList" gives mood, "era_radio" gives era, and any other value falls back to mood.
     * getType() must not be null, or equals throws.
     */
    @Override
    public int getItemViewType(int position) {
        if (listingData.getType().equals("artist")) {
            return viewTypeArtist;
        } else if (listingData.getType().equals("moodsBucketList")) {
            return viewTypeMood;
        } else if (listingData.getType().equals("era_radio")) {
            return viewTypeEra;
        }
        return viewTypeMood;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType uses the same mapping as onCreateViewHolder, so the cast in each case
        // fits the holder created for that type.
        switch (getItemViewType(position)) {
            case viewTypeArtist:
                bindArtistViewHolder((ArtistViewHolder) holder, position);
                break;

            case viewTypeEra:
                bindEraViewHolder((EraViewHolder) holder, position);
                break;

            case viewTypeMood:
                bindMoodViewHolder((MoodViewHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case viewTypeArtist:
                View viewItem1 = LayoutInflater.from(activity).inflate(R.layout.item_home_listing_category_artist_radio, viewGroup, false);
                holder = new ArtistViewHolder(viewItem1);
                break;
            case viewTypeEra:
                View viewItem2 = LayoutInflater.from(activity).inflate(R.layout.item_listing_era, viewGroup, false);
                holder = new EraViewHolder(viewItem2);
                break;
            case viewTypeMood:
                View viewItem3 = LayoutInflater.from(activity).inflate(R.layout.item_listing_mood, viewGroup, false);
                holder = new MoodViewHolder(viewItem3);
                break;
            // getItemViewType returns only the three known ids, so this fallback simply repeats
            // the mood case.
            default:
                View viewItem4 = LayoutInflater.from(activity).inflate(R.layout.item_listing_mood, viewGroup, false);
                holder = new MoodViewHolder(viewItem4);
        }

        return holder;
    }

    /**
     * Mood tiles are wider than tall. The height comes from a third of the usable width, and the
     * width from the usable width divided by 1.8, each less two margins.
     */
    private class MoodViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        ImageView selector;

        public MoodViewHolder(View itemView) {
            super(itemView);
            poster = ((ImageView) itemView.findViewById(R.id.iv_poster));
            selector = ((ImageView) itemView.findViewById(R.id.iv_selector));
            int width = AppUtils.getScreenWidth(activity) - ((int) activity.getResources().getDimension(R.dimen.content_padding));
            // For example, with a 1080 px screen, 32 px content padding and a 12 px margin: width
            // is 1048, so height = 1048/3 - 24 = 349 - 24 = 325 (integer division).
            int height = (width / 3) - ((int) activity.getResources().getDimension(R.dimen.margin_4dp)) * 2;

            double heightDouble = width / 1.8;
            // Continuing the example: 1048/1.8 = 582.2, cut to 582, less 24 gives a tile width of
            // 558.
            int finalWidth = (int) heightDouble - ((int) activity.getResources().getDimension(R.dimen.margin_4dp)) * 2;
            RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            rl.getLayoutParams().height = height;
            rl.getLayoutParams().width = finalWidth;
        }
    }

    /**
     * Era tiles are square: about 3.2 of them fit across the usable width.
     */
    private class EraViewHolder extends RecyclerView.ViewHolder {

        ImageView poster;
        ImageView selector;

        public EraViewHolder(View itemView) {
            super(itemView);

            poster = ((ImageView) itemView.findViewById(R.id.iv_poster));
            selector = ((ImageView) itemView.findViewById(R.id.iv_selector));

            double Width = AppUtils.getScreenWidth(activity) - (int) activity.getResources().getDimension(R.dimen.content_padding);
            double heightWidth = Width / 3.2;
            // With 1048 px usable width and a 12 px margin: 1048/3.2 = 327.5, cut to 327, less 24
            // gives a 303 px square.
            int width = (int) heightWidth - ((int) activity.getResources().getDimension(R.dimen.margin_4dp)) * 2;
            RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            rl.getLayoutParams().height = width;
            rl.getLayoutParams().width = width;
        }
    }

    /**
     * Artist tiles are square and a little smaller than era tiles, with about 3.5 fitting across,
     * plus a title below.
     */
    private class ArtistViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView title;
        ImageView poster;
        ImageView selector;

        public ArtistViewHolder(View itemView) {
            super(itemView);

            title = (LanguageTextView) itemView.findViewById(R.id.text_title);
            poster = ((ImageView) itemView.findViewById(R.id.iv_poster));
            selector = ((ImageView) itemView.findViewById(R.id.iv_selector));

            double Width = AppUtils.getScreenWidth(activity) - (int) activity.getResources().getDimension(R.dimen.content_padding);
            double heightWidth = Width / 3.5;
            // With 1048 px usable width and a 12 px margin: 1048/3.5 = 299.4, cut to 299, less 24
            // gives a 275 px square.
            int width = (int) heightWidth - ((int) activity.getResources().getDimension(R.dimen.margin_4dp)) * 2;
            RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            rl.getLayoutParams().height = width;
            rl.getLayoutParams().width = width;

            // The title is kept as wide as the artwork, so long names wrap or cut within the
            // tile's width.
            title.getLayoutParams().width = width;
        }
    }


}
