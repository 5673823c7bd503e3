/*
 * Feeds a RecyclerView of search results: a list of media items, optionally interleaved with ad
 * placeholder rows, followed by one extra row that shows either a horizontal home listing or a
 * horizontal artist listing. populateItems builds the item list when the adapter is created or
 * updated. getItemViewType maps each position to an ad, video, video playlist, artist, plain media
 * or trailing-listing type, and onCreateViewHolder and onBindViewHolder inflate and fill the
 * matching holder. Taps on rows, more buttons and cache bars come back through the adapter's own
 * onClick and go either to the MediaItemOptionListener or to an options popup. Listeners and the
 * trailing-listing data are supplied through setters after construction, and binding the last row
 * reports the end of the list.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits.AdSlot;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.EndOfListListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
import com.ixtania.myplay.activity.util.MediaOptionsPopup5;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Cached DataManager singleton; bindMediaItem reads its app preferences on every bind to
     * choose between the English and the localized subtitle view.
     */
    private DataManager userPreferences;
    /**
     * Data for the trailing home listing row; only the element at index 0 is ever bound or
     * searched.
     */
    private List<HomeListingData> homeListings = new ArrayList<HomeListingData>();
    /**
     * Artists shown in the trailing row when mediaType is ARTIST_OLD; setArtists replaces the
     * whole list.
     */
    private List<MediaItem> artists = new ArrayList<MediaItem>();
    /**
     * Search results as bound by position, including any ad placeholder items that populateItems
     * inserts; its size is also the adapter position of the trailing listing row.
     */
    private List<MediaItem> items = new ArrayList<MediaItem>();
    private FragmentActivity activity;
    private String imageCacheKey;
    private MediaItemOptionListener mediaItemListener;
    /**
     * Set by setMediaType and read on each bind: ARTIST_OLD makes the trailing row the artist
     * listing, and VIDEO makes the home listing use the video adapter. While it is null the
     * trailing row is the home listing with the non-video adapter.
     */
    private MediaType mediaType;
    /**
     * Handed to MediaOptionsPopup4 when a more button is tapped.
     */
    private String searchKeyword  = "";
    private String albumPlaylistLabel, videoPlaylistLabel;
    /**
     * Marks ad placeholder items: their titles are this prefix followed by 1, 2 or 3, and both
     * getItemViewType and onBindViewHolder test titles against it.
     */
    public static String adUnitIdPrefix="ad_unit_id_";
    private EndOfListListener endOfListListener;
    private AdManager adConfigManager;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; 0 is
     * returned only for an empty list and falls through to the plain media layout.
     */
    int viewTypeAd = 1, viewTypeMediaItem = 2, viewTypeVideo = 3, viewTypeVideoPlaylist = 4 , viewTypeArtist = 5;
    /**
     * Types of the single trailing row that follows the last item.
     */
    final int viewTypeHomeListing = 6, viewTypeArtistListing = 7;
    /**
     * Ad layouts keyed by adapter position, so rebinding an ad row reuses the layout that already
     * requested an ad instead of loading a new one; clearAdLayoutCache sets it to null and
     * onBindViewHolder recreates it on demand.
     */
    private HashMap<Integer, RelativeLayout> adLayoutCache = null;
    /**
     * The artist adapter most recently bound into the trailing artist row.
     */
    private MyMusicArtistAdapter artistAdapter;
    /**
     * Heading of the artist listing row; setArtists overwrites it.
     */
    private String artistsTitle = "Recommended Artists";
    private MyMusicArtistAdapter.OnFollowListener artistClickListener;
    private ContentClickListener contentListener;
    /**
     * Read by populateItems to decide whether ad placeholders are inserted.
     */
    private boolean adsEnabled = true;
    /**
     * Width and height given to each artist tile in ArtistItemViewHolder; layout params take this
     * value in pixels.
     */
    private int itemSize;

    /**
     * Builds the item list first and then resolves the singletons and localized labels.
     */
    public MainSearchResultAdapter(List<MediaItem> item, FragmentActivity activity, MediaCategoryType category,
                                   MediaContentType type, AdManager manager, boolean h_adEnabled, String searchKeyword, int itemSize) {
        // adsEnabled and activity must be set before populateItems, because populateItems reads them.
        adsEnabled = h_adEnabled;
        this.activity = activity;
        populateItems(item);
        this.imageCacheKey = ImageLoader.DEFAULT_TAG;
        userPreferences = DataManager.getInstance(this.activity);
        this.adConfigManager = AdManager.getInstance(activity);
        adLayoutCache = new HashMap<Integer, RelativeLayout>();
        this.searchKeyword = searchKeyword;
        // Labels are resolved once through AppUtils.getLocalizedText and reused for every playlist
        // and video playlist row, where bindMediaItem appends them to a count.
        albumPlaylistLabel = AppUtils.getLocalizedText(this.activity, activity.getResources().getString(
                R.string.search_results_layout_bottom_text_album_playlist));
        videoPlaylistLabel = AppUtils.getLocalizedText(this.activity, activity.getResources().getString(
                R.string.search_results_layout_bottom_text_video_playlist));
        this.itemSize = itemSize;
    }

    /**
     * Returns the number of items, which is the adapter position of the trailing listing row when
     * the list is non-empty, and 0 for a null or empty list. The result depends only on items.
     */
    private int getListSize(int type) {
        int found = 0;
        if (items != null && items.size() > 0) {
            found = items.size();
        }
        return found;
    }

    /**
     * Fills an artist tile from the item at position. The poster is cleared first so a recycled
     * tile does not briefly show the previous artist, then loaded asynchronously with the default
     * artist drawable as placeholder. Item and position are stored as tags on the selector image,
     * and the click listener reads them from the tapped view when it fires.
     */
    private void bindArtistItem(ArtistItemViewHolder holder, int position) {
        MediaItem item = items.get(position);
        if (item != null) {
            holder.titleText.setText(item.getTitle());
            try {
                String imageUrl = getImageUrl(item);
                holder.posterImage.setImageBitmap(null);
                holder.selectorImage.setTag(R.id.view_tag_object, item);
                holder.selectorImage.setTag(R.id.view_tag_position, position);
                // Without an activity or a URL the default artist drawable is shown directly.
                if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                    ImageLoader.getInstance(activity).loadImage(activity, new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }

                    }, imageUrl, holder.posterImage, R.drawable.ic_artist_default, imageCacheKey);
                } else {
                    holder.posterImage.setImageResource(R.drawable.ic_artist_default);
                }
            } catch (Error e) {
                // Any Error raised while setting up the image is only logged, and binding goes on
                // so the click listener below is still attached.
                Logger.logSevere(String.valueOf(getClass()) + ":701", e.toString());
            }

            holder.selectorImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    MediaItem artistItem = (MediaItem) v.getTag(R.id.view_tag_object);
                    int artistItemPosition = (Integer) v.getTag(R.id.view_tag_position);
                    if (mediaItemListener != null) {
                        mediaItemListener.onMediaItemOptionShowDetailsSelected(artistItem, artistItemPosition);
                    }

                }
            });
        }
    }

    /**
     * Takes the first URL ImageUrlHelper returns for size class 4 and the current screen class,
     * falling back to the item's own image URL when that list is null, empty or starts with an
     * empty entry.
     */
    private String getImageUrl(MediaItem data) {
        String imageUrl = "";
        String[] urlsList = ImageUrlHelper.getImageUrls(data.getImages(), 4,
                DataManager.getScreenClass());
        if (urlsList != null && urlsList.length > 0) {
            imageUrl = urlsList[0];
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = data.getImageUrl();
        }

        return imageUrl;
    }

    /**
     * Reports the end of the list when the row just bound is the last adapter row. Example: 10
     * items give getItemCount 11, so binding position 10, the trailing listing row, calls
     * onEndOfList. With no listener or no rows it does nothing.
     */
    private void checkLastItemShown(int position) {
        if (endOfListListener != null) {
            int itemCount = getItemCount();
            if (itemCount > 0) {
                if (position == --itemCount) {
                    endOfListListener.onEndOfList();
                }
            }
        }
    }

    /**
     * Replaces the item list with the given items, inserting ad placeholders only when the network
     * may be used, ads are enabled, the device is online and the first item is not an ARTIST_OLD
     * item. A null argument leaves the current items as they are.
     */
    private void populateItems(List<MediaItem> items) {
        if (items != null) {
            if (Logger.canUseNetwork(activity) && adsEnabled && AppUtils.isOnline()) {
                if (items.size() > 0 && items.get(0).getMediaType() != MediaType.ARTIST_OLD) {
                    this.items.clear();
                    this.items.addAll(items);
                    // insert an ad placeholder every 7 positions; the size grows with each insert
                    for (int i = 0; i <= this.items.size(); i += 7) {
                        // The loop bound is re-read after each insert, so ads land on every
                        // seventh position with six results between them. Example with 10 results:
                        // i=0 inserts spot 1 (size 11), i=7 inserts spot 2 (size 12), and i=14
                        // exceeds 12 so the loop stops. With 6 results the second ad is appended
                        // at index 7, since i may equal the size.
                        if (i == 0) {
                            MediaItem item = new MediaItem(0, adUnitIdPrefix + 1, "no", "no", "0", "0", "no", 0, 0L,
                                    AnalyticsKeys.ScreenSource.myplaylist.toString());
                            this.items.add(i, item);
                        } else {
                            // Position 7 gets spot 2 and every later ad gets spot 3; 20 results
                            // end up with ads at 0, 7, 14 and 21.
                            if (i <= 7) {
                                MediaItem item = new MediaItem(0, adUnitIdPrefix + 2, "no", "no", "0", "0", "no", 0, 0L,
                                        AnalyticsKeys.ScreenSource.myplaylist.toString());
                                this.items.add(i, item);
                            } else {
                                MediaItem item = new MediaItem(0, adUnitIdPrefix + 3, "no", "no", "0", "0", "no", 0, 0L,
                                        AnalyticsKeys.ScreenSource.myplaylist.toString());
                                this.items.add(i, item);
                            }
                        }
                    }
                } else {
                    this.items.clear();
                    this.items.addAll(items);
                }
            } else {
                this.items.clear();
                this.items.addAll(items);
            }

        }
    }

    /**
     * Drops all cached ad layouts; the next ad bind creates a fresh map and requests new ads.
     */
    public void clearAdLayoutCache() {
        adLayoutCache = null;
    }

    /**
     * Binds a row that uses MediaItemViewHolder. Because holders are recycled, every bind first
     * resets listeners and visibility of the shared views, then the branch for the item's media
     * type sets the texts, the more button and the image, and finally one of the two subtitle
     * views is shown according to the language preference. Each branch catches and logs its own
     * exceptions, so one malformed item does not skip the language toggle at the end.
     */
    public void bindMediaItem(final int position, RecyclerView.ViewHolder viewHolder) {
        MediaItemViewHolder holder = (MediaItemViewHolder) viewHolder;
        // RESET THE VIEWS

        holder.adImage.setTag(R.string.key_placement, null);
        // Both the row and the play button route to this adapter's onClick; the play button is
        // then hidden.
        holder.itemContainer.setOnClickListener(this);
        holder.playButton.setOnClickListener(this);
        holder.playButton.setVisibility(View.GONE);

        // TOP PART - THE NON-AD (MEDIA)
        holder.adImage.setVisibility(View.GONE);
        // Hides the ad parts of the shared layout and restores the content parts a recycled holder
        // may have changed.
        holder.adLayout.setVisibility(View.GONE);
        holder.rightButtons.setVisibility(View.VISIBLE);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.mediaImage.setVisibility(View.VISIBLE);

        MediaItem item = items.get(position);
        // onClick reads these two tags to know which item and position a tapped row stands for.
        holder.itemContainer.setTag(R.id.view_tag_object, item);
        holder.itemContainer.setTag(R.id.view_tag_position, position);
        // Artist rows show only the title and a circular image; the more button's listener is
        // removed so a recycled row cannot open a popup for an artist.
        if (item.getMediaType() == MediaType.ARTIST_OLD || item.getMediaType() == MediaType.ARTIST) {
            try {
                holder.moreButton.setOnClickListener(null);
                holder.subText.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.GONE);
                holder.topText.setText(item.getTitle());
                holder.titleText.setVisibility(View.GONE);
                holder.cacheStateBar.setVisibility(View.GONE);
                loadSquareImage(holder, item);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (item.getMediaType() == MediaType.TRACK) {
            try {
                // The more button carries its own item and position tags for the popup path in
                // onClick.
                holder.moreButton.setOnClickListener(this);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setTag(R.id.view_tag_object, item);
                holder.moreButton.setTag(R.id.view_tag_position, position);
                // The subtitle is the album name followed by " | " and the singer names when
                // present; for example album X with singers A and B gives "X | A, B".
                String text = "";
                holder.topText.setText(item.getTitle());
                holder.mediaTypeImage.setImageResource(R.drawable.icon_main_settings_music);
                holder.cacheStateBar.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getAlbumName())) {
                    text = item.getAlbumName();
                }
                if (!TextUtils.isEmpty(item.getSingerNames())) {
                    text += " | " + item.getSingerNames();
                }
                holder.titleText.setText(text);
                holder.englishTitle.setText(text);
                loadItemImage(holder, item);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (item.getMediaType() == MediaType.ALBUM) {
            try {
                // The album heading falls back to the item title when the album name is empty.
                String topText = "";
                topText = item.getAlbumName();
                if (TextUtils.isEmpty(topText)) {
                    topText = item.getTitle();
                }
                holder.topText.setText(topText);
                holder.moreButton.setOnClickListener(this);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setTag(R.id.view_tag_object, item);
                holder.moreButton.setTag(R.id.view_tag_position, position);
                holder.cacheStateBar.setVisibility(View.GONE);
                // The subtitle joins the formatted release year and the language with " | ",
                // adding the separator only when both exist; a failing date format is logged and
                // the year left out. Example: a language of Hindi with no year gives just "Hindi".
                String text = "";
                if (!TextUtils.isEmpty(item.getReleaseYear())) {
                    try {
                        text += AppUtils.formatDate(item.getReleaseYear());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                if (!TextUtils.isEmpty(item.getLanguage())) {
                    if (!TextUtils.isEmpty(text)) {
                        text += " | ";
                    }
                    text += item.getLanguage();
                }
                holder.mediaTypeImage.setImageResource(R.drawable.icon_main_search_album);
                holder.titleText.setText(text);
                holder.englishTitle.setText(text);
                loadItemImage(holder, item);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (item.getMediaType() == MediaType.PLAYLIST) {
            try {
                holder.moreButton.setOnClickListener(this);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setTag(R.id.view_tag_object, item);
                holder.moreButton.setTag(R.id.view_tag_position, position);
                holder.mediaTypeImage.setImageResource(R.drawable.icon_home_music_tile_playlist);
                // Shows the track count followed by the localized label, so 12 tracks give "12 "
                // plus albumPlaylistLabel.
                holder.titleText.setText(item.getTrackCount() + " " + albumPlaylistLabel);
                holder.englishTitle.setText(item.getTrackCount() + " " + albumPlaylistLabel);
                loadItemImage(holder, item);
                holder.topText.setText(item.getTitle());
                holder.cacheStateBar.setVisibility(View.GONE);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (item.getMediaType() == MediaType.VIDEO) {
            try {
                holder.cacheStateBar.setVisibility(View.GONE);
                holder.moreButton.setOnClickListener(this);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setTag(R.id.view_tag_object, item);
                holder.moreButton.setTag(R.id.view_tag_position, position);
                holder.topText.setText(item.getTitle());
                holder.mediaTypeImage.setImageResource(R.drawable.icon_main_settings_videos);
                // String.valueOf turns a null album name into the text "null".
                holder.titleText.setText(String.valueOf(item.getAlbumName()));
                holder.englishTitle.setText(String.valueOf(item.getAlbumName()));
                loadItemImage(holder, item);
            } catch (Exception e) {
                Logger.logException(e);
            }

        } else if (item.getMediaType() == MediaType.VIDEO_PLAYLIST) {

            try {
                holder.cacheStateBar.setVisibility(View.GONE);
                holder.moreButton.setOnClickListener(this);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setTag(R.id.view_tag_object, item);
                holder.moreButton.setTag(R.id.view_tag_position, position);
                holder.topText.setText(item.getTitle());
                holder.mediaTypeImage.setImageResource(R.drawable.icon_main_settings_videos);
                // Shows the video count followed by the localized video playlist label, in the
                // same form as the playlist branch.
                holder.titleText.setText(item.getVideoCount() + " " + videoPlaylistLabel);
                holder.englishTitle.setText(item.getVideoCount() + " " + videoPlaylistLabel);
                loadItemImage(holder, item);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Only one subtitle view stays visible: the plain TextView when English is selected,
        // otherwise the LanguageTextView; most branches write the same text into both.
        if (userPreferences.getAppPreferences().isEnglishSelected()) {
            holder.englishTitle.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.englishTitle.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the views of the shared media row layouts used by the video, video playlist and plain
     * media view types; bindMediaItem only hides its ad views.
     */
    public class MediaItemViewHolder extends RecyclerView.ViewHolder {

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.linearlayout_playlist_result_line);
            moreButton = (ImageButton) itemView.findViewById(R.id.player_queue_line_button_more);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.rl_playlist_ad);
            playButton = (ImageButton) itemView.findViewById(R.id.playlist_result_line_button_play);
            topText = (TextView) itemView.findViewById(R.id.playlist_result_line_top_text);
            mediaTypeImage = (ImageView) itemView.findViewById(R.id.playlist_result_media_image_type);
            englishTitle = (TextView) itemView.findViewById(R.id.playlist_result_text_media_type_and_name_english);
            titleText = (LanguageTextView) itemView.findViewById(R.id.playlist_result_text_media_type_and_name);
            adImage = (ImageView) itemView.findViewById(R.id.iv_media_playlist_result_advertisement);
            mediaImage = (ImageView) itemView.findViewById(R.id.playlist_result_media_image);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            rightButtons = (LinearLayout) itemView.findViewById(R.id.ll_right_buttons);
            cacheStateBar = (CustomCacheStateProgressBar) itemView.findViewById(R.id.media_details_progress_cache_state);
            subText = itemView.findViewById(R.id.llSubText);
            itemView.setTag(this);
        }

        RelativeLayout itemContainer, adLayout;
        ImageButton moreButton, playButton;
        TextView englishTitle;
        ImageView mediaImage, mediaTypeImage, adImage;
        LanguageTextView titleText;
        TextView topText;
        LinearLayout rightButtons, contentLayout;
        public CustomCacheStateProgressBar cacheStateBar;
        View subText;
    }

    /**
     * Resets to 0 the progress of the first content entry in the first home listing whose content
     * id equals the item's id, then stops. It does not notify the adapter, so the change shows on
     * the next bind. A null item, no listings or no content leave everything unchanged.
     */
    public void clearHomeListingItem(MediaItem item) {
        if (item != null) {
            if (homeListings != null && homeListings.size() > 0) {
                HomeListingData listingData = homeListings.get(0);
                if (listingData != null) {
                    List<HomeListingContent> itemList = listingData.getContent();
                    if (itemList != null) {
                        int length = itemList.size();
                        HomeListingContent content = null;
                        for (int i = 0; i < length; i++) {
                            content = itemList.get(i);
                            if (item.getId() == content.getContentId()) {
                                content.setProgress(0);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Read on every getItemViewType call and home-listing bind, so a change affects rows only when
     * they are next typed and bound.
     */
    public void setMediaType(MediaType type) {
        this.mediaType = type;
    }

    /**
     * Loads a row image, choosing the URL in this order: a playlist's thumbnail, the first URL
     * ImageUrlHelper returns, then the item's image URL. Videos and video playlists pass 1 instead
     * of 0 to ImageUrlHelper and use the general tile default; every other type uses the album
     * tile default.
     */
    public void loadItemImage(MediaItemViewHolder holder, MediaItem item) {
        int radius = 0;
        int defaultImageResId = R.drawable.background_home_tile_album_default;
        if (item.getMediaType() == MediaType.VIDEO || item.getMediaType() == MediaType.VIDEO_PLAYLIST) {
            radius = 1;
            defaultImageResId = R.drawable.background_home_tile_default;
        }
        try {
            String url = "";
            String[] urlsList = ImageUrlHelper.getImageUrls(item.getImages(), radius,
                    DataManager.getScreenClass());
            if (item.getMediaType() == MediaType.PLAYLIST) {
                url = item.getThumbnailUrl();
            }
            if (TextUtils.isEmpty(url) && urlsList != null && urlsList.length > 0) {
                url = urlsList[0];
            }
            if (TextUtils.isEmpty(url)) {
                url = item.getImageUrl();
            }

            if (url != null && url.length() > 0) {
                // The old bitmap and background are cleared before loading so a recycled row does
                // not keep the previous image while the new one arrives.
                holder.mediaImage.setImageBitmap(null);
                holder.mediaImage.setBackgroundResource(0);
                if (item.getMediaType() == MediaType.VIDEO || item.getMediaType() == MediaType.VIDEO_PLAYLIST) {
                    ImageLoader.getInstance(activity).loadImage(url, holder.mediaImage, defaultImageResId);
                } else {
                    ImageLoader.getInstance(activity).loadImage(null, url, holder.mediaImage,
                            defaultImageResId);
                }
            } else {
                // With no URL the loader gets only the default drawable.
                ImageLoader.getInstance(activity).loadImage(null, null, holder.mediaImage,
                        defaultImageResId);
            }
        } catch (Exception e) {
            // Any exception is logged and the default drawable is requested instead.
            Logger.logException(e);
            ImageLoader.getInstance(activity).loadImage(null, null, holder.mediaImage, defaultImageResId);
        } catch (Error e) {
            // On an Error the image view is left as it is and garbage collection is requested.
            System.gc();
            System.runFinalization();
            System.gc();
        }
    }

    /**
     * Handed to the artist adapter on the next bind of the trailing artist row.
     */
    public void setArtistClickListener(MyMusicArtistAdapter.OnFollowListener artistClickListener) {
        this.artistClickListener = artistClickListener;
    }

    /**
     * Handed to the inner home listing adapter on the next bind of the trailing row.
     */
    public void setContentListener(ContentClickListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Called by checkLastItemShown when the last row is bound.
     */
    public void setEndOfListListener(EndOfListListener endOfListListener) {
        this.endOfListListener = endOfListListener;
    }

    /**
     * Receives play, details and save-offline actions and is handed to the options popups; while
     * it is null, row, artist and cache-bar taps do nothing.
     */
    public void setMediaItemListener(MediaItemOptionListener mediaItemListener) {
        this.mediaItemListener = mediaItemListener;
    }

    /**
     * Copies the list, so later additions or removals in the caller's list are not seen, then
     * refreshes the trailing row at position items.size(). A null list is ignored and any
     * exception is logged.
     */
    public void setHomeListings(List<HomeListingData> homeListings) {

        if (homeListings != null) {
            try {
                this.homeListings = new ArrayList<HomeListingData>(homeListings);
                int position = getListSize(viewTypeHomeListing);
                if (position != -1) {
                    notifyItemChanged(position);
                } else {
                    notifyDataSetChanged();
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Copies the artist list and title, then refreshes the trailing row at position items.size();
     * artists must not be null, since the ArrayList copy constructor throws on null.
     */
    public void setArtists(List<MediaItem> artists, String title) {
        this.artists = new ArrayList<MediaItem>(artists);
        artistsTitle = title;
        int position = getListSize(viewTypeArtistListing);
        if (position != -1) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Loads an artist image as a circle: the loaded bitmap is cropped to a centered square and
     * passed through AppUtils.getCircularBitmap. A failed load removes the bitmap and shows the
     * default artist drawable as background.
     */
    public void loadSquareImage(MediaItemViewHolder holder, MediaItem item) {
        String url = "";
        String[] urlsList = ImageUrlHelper.getImageUrls(item.getImages(), 4,
                DataManager.getScreenClass());
        if (urlsList != null && urlsList.length > 0) {
            url = urlsList[0];
        }
        if (TextUtils.isEmpty(url)) {
            url = item.getImageUrl();
        }
        if (url != null && url.length() > 0) {
            holder.mediaImage.setImageBitmap(null);
            holder.mediaImage.setBackgroundResource(0);
            // The callback writes to the holder it was started for, once the bitmap has loaded.
            ImageLoader.getInstance(activity).loadBitmap(url, new ImageLoader.ImageLoadCallback2() {

                @Override
                public void onLoaded(Bitmap bitmap) {
                    try {
                        // crop to a centered square
                        if (bitmap.getWidth() < bitmap.getHeight()) {
                            // Example: a 300x500 portrait bitmap is cut from y=(500-300)/2=100
                            // into a 300x300 square, and a 500x300 landscape one from x=100;
                            // square bitmaps are used as they are.
                            bitmap = Bitmap.createBitmap(bitmap, 0,
                                    (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
                        } else if (bitmap.getWidth() > bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap,
                                    (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
                        }

                        holder.mediaImage.setBackgroundResource(0);
                        holder.mediaImage.setImageBitmap(AppUtils.getCircularBitmap(bitmap, activity));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onFailed(Drawable errorDrawable) {
                    holder.mediaImage.setImageBitmap(null);
                    holder.mediaImage.setBackgroundResource(R.drawable.ic_artist_default);
                }
            });
        } else {
            ImageLoader.getInstance(activity).loadImage(null, null, holder.mediaImage,
                    R.drawable.ic_artist_default);
        }
    }

    /**
     * Rebuilds the list, inserting ad placeholders under the same conditions as construction, and
     * redraws every row. A null list keeps the old items but still refreshes, and cached ad
     * layouts are kept, so ad rows at the same positions reuse them.
     */
    public void updateItems(List<MediaItem> items) {
        populateItems(items);
        notifyDataSetChanged();
    }

    /**
     * Single handler for the rows, play buttons, more buttons and cache-state bars, told apart by
     * view id; item and position come from the tags set while binding.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.player_queue_line_button_more) {
            MediaItem mediaItem = (MediaItem) v.getTag(R.id.view_tag_object);
            int position = (Integer) v.getTag(R.id.view_tag_position);
            // isTrack is passed to MediaOptionsPopup4 to tell track menus from the others.
            boolean isTrack = false;
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                isTrack = true;
            }
            // Video playlists use MediaOptionsPopup5 with a HomeListingContent built from the item
            // id and the type id video_pl; this path casts activity to HomeActivity, so the
            // adapter must be hosted by one.
            if (mediaItem.getMediaType() == MediaType.VIDEO_PLAYLIST) {
                HomeListingContent content = new HomeListingContent();
                content.setId(mediaItem.getId());
                content.setName("");
                content.setTypeId("video_pl");

                MediaOptionsPopup5 mediaOptions = new MediaOptionsPopup5(activity, 1, mediaItem, content, position,
                        mediaItemListener, (HomeActivity) activity, AnalyticsKeys.ScreenSource.video_playlist_more
                        .toString(), false, true);
                mediaOptions.setOfflineOptionEnabled(false);
                mediaOptions.setDeleteEnabled(true);
                mediaOptions.setShareEnabled(true);
                mediaOptions.showPopup(v);
                // The button stays disabled while the popup is open and is re-enabled on dismiss,
                // so repeated taps cannot open a second popup.
                v.setEnabled(false);
                mediaOptions.setDismissListener(new MediaOptionsPopup5.DismissListener() {

                    @Override
                    public void onDismissed() {
                        v.setEnabled(true);
                    }
                });
            } else {
                MediaOptionsPopup4 mediaOptionsPopup =
                        new MediaOptionsPopup4(activity, 1, mediaItem, position,
                                mediaItemListener, activity, searchKeyword, true, true, true, isTrack, false);
                mediaOptionsPopup.showPopup(v);
                v.setEnabled(false);
                mediaOptionsPopup.setDismissListener(new MediaOptionsPopup4.DismissListener() {

                    @Override
                    public void onDismiss() {
                        v.setEnabled(true);
                    }
                });
            }


        } else if (id == R.id.media_details_progress_cache_state) {

            // Saving offline needs a connection; offline, a message is shown and the listener is
            // not called.
            if (!AppUtils.isOnline()) {
                AppUtils.showOfflineMessage(activity);
                return;
            }

            // Expects the item stored with the plain setTag, not under the keyed view_tag_object
            // tag used on other views.
            MediaItem item = (MediaItem) v.getTag();
            if (mediaItemListener != null) {
                mediaItemListener.onMediaItemOptionSaveOfflineSelected(item, 0);
            }
        } else if (id == R.id.linearlayout_playlist_result_line) {
            MediaItem selectedItem = (MediaItem) v.getTag(R.id.view_tag_object);
            int position = (Integer) v.getTag(R.id.view_tag_position);
            if (mediaItemListener != null) {
                // Tapping a track plays it right away; any other type opens its details.
                if (selectedItem.getMediaType() == MediaType.TRACK) {
                    mediaItemListener.onMediaItemOptionPlayNowSelected(selectedItem, position);
                } else {
                    mediaItemListener.onMediaItemOptionShowDetailsSelected(selectedItem, position);
                }
            }
        }

    }

    // one extra row at the end holds the home or artist listing
    @Override
    public int getItemCount() {
        // Example: 10 items give 11 rows with the listing at position 10; an empty list gives 0
        // rows, so the listing row is not shown at all.
        return items.size() > 0 ? items.size() + 1 : items.size();
    }

    /**
     * The position equal to items.size() is the trailing row: the artist listing when mediaType is
     * ARTIST_OLD, the home listing otherwise. Other positions are typed from their item, with ad
     * placeholders tested first by title so their media type never matters.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        if (this.items.size() > 0) {
            if (position == this.items.size()) {
                if (mediaType == MediaType.ARTIST_OLD) {
                    viewType = viewTypeArtistListing;
                } else {
                    viewType = viewTypeHomeListing;
                }
            } else {
                MediaItem item = items.get(position);
                // if the item is an AD, return the appropriate viewHolder
                if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().startsWith(adUnitIdPrefix)) {
                    // Ad placeholders are matched by title alone.
                    viewType = viewTypeAd;
                } else if (item.getMediaType() == MediaType.VIDEO) {
                    viewType = viewTypeVideo;
                } else if (item.getMediaType() == MediaType.VIDEO_PLAYLIST) {
                    viewType = viewTypeVideoPlaylist;
                } else if (item.getMediaType() == MediaType.ARTIST_OLD || item.getMediaType() == MediaType.ARTIST) {
                    viewType = viewTypeArtist;
                } else {
                    viewType = viewTypeMediaItem;
                }
            }
        } else {
            viewType = 0;
        }

        return viewType;
    }

    /**
     * Dispatches on the holder class created by onCreateViewHolder: ad rows, artist tiles, the
     * trailing home or artist listing, and everything else through bindMediaItem. Every bind ends
     * with checkLastItemShown, so the end-of-list callback fires whatever the row type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.logInfo("MainSearchResult", "Search Adapter Start");
        if (holder instanceof AdViewHolder) {
            MediaItem item = items.get(position);
            AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.adContainer.setVisibility(View.VISIBLE);

            // try to load the AD layout from cache
            RelativeLayout adLayout = null;
            if (adLayoutCache == null) {
                adLayoutCache = new HashMap<Integer, RelativeLayout>();
            }
            // Layouts are cached by position, so an ad row scrolled back into view reuses the ad
            // it already requested.
            if (adLayoutCache.containsKey(position)) {
                adLayout = adLayoutCache.get(position);
            }

            if (adLayout == null) { // not in the cache
                adLayout = new RelativeLayout(activity);

                // The slot comes from the placeholder's title suffix: 1, 2 and 3 map to
                // My_Playlist_Spot1, Spot2 and Spot3. A layout for any other title stays empty but
                // is still cached.
                if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + 1)) {
                    adConfigManager.loadAd(activity, adLayout,
                            AdSlot.My_Playlist_Spot1);
                } else if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + 2)) {
                    adConfigManager.loadAd(activity, adLayout,
                            AdSlot.My_Playlist_Spot2);
                } else if (!TextUtils.isEmpty(item.getTitle()) && item.getTitle().equals(adUnitIdPrefix + 3)) {
                    adConfigManager.loadAd(activity, adLayout,
                            AdSlot.My_Playlist_Spot3);
                }
                adLayoutCache.put(position, adLayout);
            }
            // if the AD layout has a parent it must be removed
            if (adLayout.getParent() != null) {
                ((RelativeLayout) adLayout.getParent()).removeView(adLayout);
            }
            // The container is emptied first so a recycled holder never shows another position's
            // ad beside this one.
            adHolder.adContainer.removeAllViews();
            adHolder.adContainer.addView(adLayout);
        } else if (holder instanceof ArtistItemViewHolder) {
            bindArtistItem((ArtistItemViewHolder) holder, position);
        } else if (holder instanceof HomeListingViewHolder) {

            HomeListingViewHolder listingHolder = (HomeListingViewHolder) holder;
            HomeListingData listingData = null;
            // With no home listing the section is hidden, while the row still occupies its
            // position.
            if (AppUtils.isListEmpty(homeListings)) {
                holder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
            } else {
                listingData = (HomeListingData) homeListings.get(0);
                holder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                listingHolder.setTitle(listingData.getTitle());
                RecyclerView listingView = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
                TextView moreText = (TextView) listingHolder.itemView.findViewById(R.id.text_more);

                // The more label ends hidden in both branches; the second one also logs the
                // content size.
                if (listingData.isMoreHidden()) {
                    moreText.setVisibility(View.GONE);
                } else {
                    List<HomeListingContent> innerList = listingData.getContent();
                    Logger.logInfo("HomeListingAdapter", "Name:" + listingData.getTitle() + " :: Content Size:" + innerList.size());
                    moreText.setVisibility(View.GONE);
                }

                // A new horizontal layout manager is set on every bind.
                LinearLayoutManager manager = new LinearLayoutManager(activity,
                        LinearLayoutManager.HORIZONTAL, false);
                listingView.setLayoutManager(manager);
                // Video searches use HomeListingAdapter6 in video and search mode, all others
                // HomeListingAdapter5 in search mode. When the holder already carries an
                // innerAdapter of the matching class it is updated in place; otherwise a new
                // adapter is created and attached to the inner RecyclerView.
                if (mediaType == MediaType.VIDEO) {
                    if (listingHolder.innerAdapter != null && listingHolder.innerAdapter instanceof HomeListingAdapter6) {

                        HomeListingAdapter6 adapter = (HomeListingAdapter6) listingHolder.innerAdapter;
                        Logger.logInfo("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        adapter.setSearchMode(true);
                        adapter.setVideoMode(true);
                        adapter.setListener(contentListener);
                        adapter.setListingData(listingData);

                    } else {
                        HomeListingAdapter6 adapter = new HomeListingAdapter6(activity, listingData);
                        adapter.setShowMore(false);
                        adapter.setVideoMode(true);
                        adapter.setSearchMode(true);
                        adapter.setListener(contentListener);
                        listingView.setAdapter(adapter);
                    }

                } else {
                    if (listingHolder.innerAdapter != null && listingHolder.innerAdapter instanceof HomeListingAdapter5) {

                        HomeListingAdapter5 adapter = (HomeListingAdapter5) listingHolder.innerAdapter;
                        Logger.logInfo("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        adapter.setSearchMode(true);
                        adapter.setItemClickListener(contentListener);
                        adapter.setListingData(listingData);

                    } else {
                        HomeListingAdapter5 adapter = new HomeListingAdapter5(activity, listingData);
                        adapter.setShowMore(false);
                        adapter.setSearchMode(true);
                        adapter.setItemClickListener(contentListener);
                        listingView.setAdapter(adapter);
                    }

                }

                // Scroll tracking on the inner list is labelled with the listing title.
                RecyclerScrollListener.attachTo(activity, listingView, listingData.getTitle());

            }
        } else if (holder instanceof ArtistListingViewHolder) {

            ArtistListingViewHolder artistsholder = (ArtistListingViewHolder) holder;
            // With no artists the section is hidden, while the row still occupies its position.
            if (AppUtils.isListEmpty(artists)) {
                holder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                artistsholder.setTitle(artistsTitle);
                RecyclerView listingView = (RecyclerView) holder.itemView
                        .findViewById(R.id.recycler_view_continue_listening);
                TextView moreText = (TextView) holder.itemView.findViewById(R.id.text_more);

                Logger.logInfo("HomeListingAdapter", "Name: Artists :: Content Size:" + artists.size());
                moreText.setVisibility(View.GONE);
                // The artist row's layout manager is built from the application context, unlike
                // the home listing's.
                LinearLayoutManager manager = new LinearLayoutManager(activity.getApplicationContext(),
                        LinearLayoutManager.HORIZONTAL, false);
                listingView.setLayoutManager(manager);
                if (artistsholder.innerAdapter != null && artistsholder.innerAdapter instanceof
                        MyMusicArtistAdapter) {
                    // The adapter is remembered in artistAdapter; a reused one gets the new
                    // artists, while a new one starts in loading state.
                    artistAdapter = (MyMusicArtistAdapter) artistsholder.innerAdapter;
                    Logger.logInfo("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: " + position);
                    artistAdapter.setFollowListener(artistClickListener);
                    artistAdapter.setItems(artists);
                } else {
                    artistAdapter = new MyMusicArtistAdapter(activity, artists);
                    artistAdapter.setLoading(true);
                    artistAdapter.setFollowListener(artistClickListener);
                    listingView.setAdapter(artistAdapter);
                }
                // Scroll tracking on the artist list uses the fixed label Artists.
                RecyclerScrollListener.attachTo(activity, listingView, "Artists");
            }
        } else {
            bindMediaItem(position, holder);
        }

        checkLastItemShown(position);
    }

    /**
     * Layouts are inflated with a null root, so the two listing rows get explicit full-width,
     * wrap-content layout params. View type 2, and 0, fall through to the plain media row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == viewTypeAd) {

            // Ad rows are inflated from the activity rather than from the parent's context.
            View layout = LayoutInflater.from(activity).inflate(R.layout.include_common_ads, null);
            holder = new AdViewHolder(layout);
        } else if (viewType == viewTypeVideo) {

            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_myfavorite_video_line,
                    null);
            holder = new MediaItemViewHolder(layout);

        } else if (viewType == viewTypeVideoPlaylist) {

            View layout = LayoutInflater.from(parent.getContext()).inflate(

                    R.layout.list_item_myfavorite_video_pl_line, null);
            holder = new MediaItemViewHolder(layout);

        } else if (viewType == viewTypeArtist) {

            View layout = LayoutInflater.from(parent.getContext()).inflate(

                    R.layout.item_favorite_listing_artist, null);
            holder = new ArtistItemViewHolder(layout);

        } else if (viewType == viewTypeHomeListing) {

            View layout = LayoutInflater.from(parent.getContext()).inflate(

                    R.layout.list_item_home_content_listing_favorite, null);
            holder = new HomeListingViewHolder(layout);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } else if (viewType == viewTypeArtistListing) {

            View layout = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_home_content_listing_favorite, null);
            holder = new ArtistListingViewHolder(layout);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {

            View layout = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_myfavorite_line, null);
            holder = new MediaItemViewHolder(layout);

        }

        return holder;
    }

    /**
     * Wraps the shared ad include; onBindViewHolder puts exactly one ad layout into its container
     * per bind.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_common_ad);
        }

        RelativeLayout adContainer;

    }

    /**
     * Trailing home listing row; when innerAdapter is set, onBindViewHolder updates that adapter
     * instead of creating a new one.
     */
    private class HomeListingViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView.Adapter innerAdapter;

        public HomeListingViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String title) {
            ((TextView) itemView.findViewById(R.id.text_title)).setText(title);
        }
    }

    /**
     * Trailing artist listing row; when innerAdapter is a MyMusicArtistAdapter, onBindViewHolder
     * updates it instead of creating a new one.
     */
    private class ArtistListingViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView.Adapter innerAdapter;

        public ArtistListingViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String title) {
            ((TextView) itemView.findViewById(R.id.text_title)).setText(title);
        }
    }

    /**
     * Artist tile sized itemSize by itemSize with its title centered horizontally; the size is
     * read from the enclosing adapter when the holder is created, so each new holder takes the
     * current value.
     */
    private class ArtistItemViewHolder extends RecyclerView.ViewHolder {

        public ArtistItemViewHolder(View itemView) {
            super(itemView);
            titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            RelativeLayout rlParent = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            rlParent.getLayoutParams().height = itemSize;
            rlParent.getLayoutParams().width = itemSize;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleText.setLayoutParams(params);
        }

        LanguageTextView titleText;
        ImageView posterImage;
        ImageView selectorImage;
    }

}
