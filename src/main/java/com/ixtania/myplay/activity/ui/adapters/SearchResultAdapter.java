/*
 * Shows search results as a vertical list of playlist rows, with ad slots mixed in and one extra
 * "continue listening" row at the end. populateItems copies the results into the public items
 * list. When ads are allowed, network use is permitted and the device is online, it also inserts
 * placeholder MediaItems whose titles start with adUnitIdPrefix. getItemViewType uses that prefix
 * to pick ad rows, and treats position items.size() as the listing row. Ad rows reuse containers
 * cached by position, the listing row hosts a horizontal HomeListingAdapter5, and playlist rows
 * send clicks to this adapter's onClick, which reads item and position from view tags.
 */
package com.ixtania.myplay.activity.ui.adapters;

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
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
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
import com.ixtania.myplay.activity.util.MediaOptionsPopup6;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("rawtypes")
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private FragmentActivity activity;
    private DataManager userSession;
    private AdManager adManager;
    /**
     * Public and shared with callers; it holds both real results and ad placeholders, so every
     * index here counts the ad slots too.
     */
    public List<MediaItem> items = new ArrayList<MediaItem>();
    private ContentClickListener homeListingListener;
    private MediaItemOptionListener mediaItemListener;
    private EndOfListListener endOfListListener;
    /**
     * Title prefix that marks ad placeholders; the suffix 1, 2 or 3 chooses which ad slot
     * onBindViewHolder loads.
     */
    public static String adUnitIdPrefix = "ad_unit_id_";
    private String searchQuery= "";
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder reads to choose a
     * layout.
     */
    int adViewType = 1;
    int playlistViewType = 2;
    int listingViewType = 3;
    private String footerText;

    /**
     * Ad containers keyed by adapter position, so a rebound ad row shows the ad already loaded
     * instead of loading it again; the map is null after clearLayoutCache and is rebuilt at the
     * next ad bind.
     */
    private HashMap<Integer, RelativeLayout> layoutCache = null;
    private boolean showAds = true;
    private List<HomeListingData> homeListings = new ArrayList<>();
    /**
     * When true, setHomeListings marks listing entries that also appear in the results as
     * favorites, and a newly built inner adapter is told to show favorites.
     */
    private boolean continueListeningEnabled = false;

    public SearchResultAdapter(List<MediaItem> items, FragmentActivity activity, MediaCategoryType categoryType, MediaContentType contentType, AdManager adManager, boolean showAds, String searchQuery) {
        this.showAds = showAds;
        this.activity = activity;
        // populateItems runs before userSession and adManager are set; it reads only activity and
        // showAds, which are both assigned above it.
        populateItems(items);
        this.userSession = DataManager.getInstance(this.activity);
        this.adManager = AdManager.getInstance(this.activity);
        this.layoutCache = new HashMap<Integer, RelativeLayout>();
        this.searchQuery = searchQuery;
        // Localized label appended after the track count on playlist rows.
        this.footerText = AppUtils.getLocalizedText(this.activity, this.activity.getResources().getString(R.string.search_results_layout_bottom_text_album_playlist));
    }

    /**
     * Returns the number of stored entries, ad placeholders included, or 0 for a null or empty
     * list; setHomeListings uses this as the index of the listing row, which sits just after the
     * last entry.
     */
    private int getPlaylistSize(int adViewType){
        int retList =  0;
        if (items != null && items.size() > 0)
            retList = items.size();
        return retList;
    }


    /**
     * Fires when the bound position is the final adapter index. Because getItemCount adds the
     * listing row, with 10 entries this is position 10, which is the listing row itself.
     */
    private void checkLoadMore(int position) {
        if (endOfListListener != null) {
            int size = getItemCount();
            if ((size > 0) && (position == --size)) {
                endOfListListener.onEndOfList();
            }
        }
    }

    // Copies the items and inserts an ad placeholder every seven positions
    @SuppressWarnings("all")
    private void populateItems(List<MediaItem> newItems) {
        // Worked case with 10 results: a slot 1 placeholder goes in at 0 (size 11), then a slot 2
        // placeholder at 7 (size 12), then i becomes 14, which is past the size, and the loop ends
        // with ads at 0 and 7. The bound is re-read on each pass because every insertion grows the
        // list. Using <= lets an ad be appended at the very end, so 6 results also get ads at 0
        // and 7.
        if (Logger.canUseNetwork(activity) && showAds && AppUtils.isOnline()) {
            // When ads are enabled but the new list is null or empty, the current items are kept
            // unchanged.
            if (newItems != null && newItems.size() > 0) {
                items.clear();
                items.addAll(newItems);
                for (int i = 0; i <= items.size(); i = i + 7){
                    // Index 0 gets slot 1, index 7 gets slot 2 (the only i that reaches the i <= 7
                    // branch), and every later multiple of 7 gets slot 3.
                    if (i == 0) {
                        // Placeholders carry id 0, which setHomeListings skips when it collects
                        // result ids.
                        MediaItem mediaItem = new MediaItem(0, adUnitIdPrefix + "1", "no", "no", "0", "0", "no", 0, 0,
                                AnalyticsKeys.ScreenSource.myplaylist.toString());
                        items.add(i,mediaItem);
                    }
                    else if (i <= 7){
                        MediaItem mediaItem = new MediaItem(0, adUnitIdPrefix + "2", "no", "no", "0", "0", "no", 0, 0,
                                AnalyticsKeys.ScreenSource.myplaylist.toString());
                        items.add(i, mediaItem);
                    }
                    else {
                        MediaItem mediaItem = new MediaItem(0, adUnitIdPrefix + "3", "no", "no", "0", "0", "no", 0, 0,
                                AnalyticsKeys.ScreenSource.myplaylist.toString());
                        items.add(i, mediaItem);
                    }
                }
            }
        }else{
            // Without ads, the list becomes a plain copy of the new results.
            items.clear();
            items.addAll(newItems);
        }
    }

    public List<MediaItem> getItems(){
        return items;
    }

    /**
     * Chooses an artwork URL by playlist type. User-created playlists prefer their own artwork URL
     * and otherwise ask ImageUrlHelper with 5. Offline playlists try 2 and then 0, and all other
     * playlists use 0. The first URL returned is the one taken.
     */
    private void loadPlaylistArtwork(final PlaylistViewHolder holder, MediaItem item) {
        try {
            String[] temp;
            String url = "";
            if (item.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
                if (!TextUtils.isEmpty(item.getArtworkUrl())) {
                    url = item.getArtworkUrl();
                    ImageLoader.getInstance(activity).loadImage(null, url, holder.mediaImage, R.drawable.background_home_tile_album_default);
                    // Returns early so the artwork URL is not replaced by the image-list fallbacks
                    // below.
                    return;
                } else {
                    temp = ImageUrlHelper.getImageUrls(item.getImages(), 5, DataManager.getScreenClass());
                    if (temp != null && temp.length > 0) {
                        url = temp[0];
                    }
                }
            } else if (item.getPlaylistType() == MediaItem.USER_OFFLINE_PLAYLIST) {
                temp = ImageUrlHelper.getImageUrls(item.getImages(), 2,
                        DataManager.getScreenClass());

                if (temp == null || temp.length == 0) {
                    temp =  ImageUrlHelper.getImageUrls(item.getImages(), 0,
                            DataManager.getScreenClass());
                }

                if (temp != null && temp.length > 0) {
                    url = temp[0];
                }

            } else {
                temp = ImageUrlHelper.getImageUrls(item.getImages(), 0, DataManager.getScreenClass());
                if (temp != null && temp.length > 0) {
                    url = temp[0];
                }
            }

            // When the image list gave nothing, the item's single image URL is used; if that is
            // also empty, the loader gets null and shows the default album tile.
            if (TextUtils.isEmpty(url)) {
                url = item.getImageUrl();
            }
            if (url != null && url.length() > 0) {
                ImageLoader.getInstance(activity).loadImage(null, url, holder.mediaImage, R.drawable.background_home_tile_album_default);
            } else {
                ImageLoader.getInstance(activity).loadImage(null, null, holder.mediaImage, R.drawable.background_home_tile_album_default);
            }
        } catch (Exception e) {
            Logger.logException(e);
            ImageLoader.getInstance(activity).loadImage(null, null, holder.mediaImage, R.drawable.background_home_tile_album_default);
        } catch (Error e) {
            System.gc();
            System.runFinalization();
            System.gc();
        }
    }

    public void setHomeListingListener(ContentClickListener listener) {
        this.homeListingListener = listener;
    }

    public void setEndOfListListener(EndOfListListener listener) {
        this.endOfListListener = listener;
    }

    public void setMediaItemListener(MediaItemOptionListener listener) {
        this.mediaItemListener = listener;
    }

    public void setHomeListings(List<HomeListingData> homeListings) {
        // Keeps its own copy of the listings, may mark favorites in the first listing, then
        // redraws only the listing row.
        this.homeListings = new ArrayList<>(homeListings);
        if (continueListeningEnabled && homeListings != null && homeListings.size() > 0) {
            HomeListingData homeListingData = homeListings.get(0);
            if (!AppUtils.isListEmpty(homeListingData.getContent()) && !AppUtils.isListEmpty(items)) {
                // Collects the ids of real results; ad placeholders have id 0 and are left out. A
                // listing entry whose content id matches one of these ids gets favorite state 1.
                List<Long> songIds = new ArrayList<>();
                for (MediaItem mediaItem : items) {
                    if (mediaItem.getId() != 0) {
                        songIds.add(mediaItem.getId());
                    }
                }

                for (HomeListingContent homeListingContent : homeListingData.getContent()) {
                    if (songIds.contains(homeListingContent.getContentId())) {
                        homeListingContent.setFavoriteState(1);
                    }
                }
            }
        }
        // The entry count is the listing row's position; for example, 12 entries put the listing
        // row at position 12.
        int listingPosition = getPlaylistSize(listingViewType);
        if (listingPosition != -1) {
            notifyItemChanged(listingPosition);

        } else {
            notifyDataSetChanged();
        }
    }

    public void setContinueListeningEnabled(boolean continueListeningEnabled) {
        this.continueListeningEnabled = continueListeningEnabled;
    }

    public void clearLayoutCache() {
        // Dropping the map makes every ad row create and load a fresh ad at its next bind.
        this.layoutCache = null;
    }

    public void appendItems(List<MediaItem> items) {
        // populateItems clears the list before adding, so this replaces the current results rather
        // than extending them, then redraws every row.
        populateItems(items);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one playlist row; the holder is also stored as the row view's tag.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lineLayout;
        ImageButton moreButton;
        RelativeLayout adLayout;
        ImageButton playButton;
        TextView topText;
        ImageView mediaTypeIcon;
        TextView englishTitle;
        LanguageTextView titleText;
        ImageView advertisementImage;
        ImageView mediaImage;
        LinearLayout contentLayout;
        LinearLayout rightButtons;
        public CustomCacheStateProgressBar cacheProgress;



        public PlaylistViewHolder(View itemView) {
            super(itemView);

            lineLayout = (RelativeLayout) itemView.findViewById(R.id.linearlayout_playlist_result_line);
            moreButton = (ImageButton) itemView.findViewById(R.id.player_queue_line_button_more);
            adLayout = (RelativeLayout) itemView.findViewById(R.id.rl_playlist_ad);
            playButton = (ImageButton) itemView.findViewById(R.id.playlist_result_line_button_play);
            topText = (TextView) itemView.findViewById(R.id.playlist_result_line_top_text);
            mediaTypeIcon = (ImageView) itemView.findViewById(R.id.playlist_result_media_image_type);
            englishTitle = (TextView) itemView.findViewById(R.id.playlist_result_text_media_type_and_name_english);
            titleText = (LanguageTextView) itemView.findViewById(R.id.playlist_result_text_media_type_and_name);
            advertisementImage = (ImageView) itemView.findViewById(R.id.iv_media_playlist_result_advertisement);
            mediaImage = (ImageView) itemView.findViewById(R.id.playlist_result_media_image);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            rightButtons = (LinearLayout) itemView.findViewById(R.id.ll_right_buttons);
            cacheProgress =  (CustomCacheStateProgressBar) itemView.findViewById(R.id.media_details_progress_cache_state);

            itemView.setTag(this);
        }
    }

    @Override
    public int getItemCount()
    {
        // One more than the number of entries, to make room for the listing row at the end; with
        // no results the count is 1 and only the listing row shows.
        return items.size() + 1;
    }
    @Override
    public int getItemViewType(int position)
    {
        // Position items.size() is the listing row, which also covers position 0 of an empty list;
        // for every other position, the entry's title decides the type.
        if (items.size() == 0 && position == 0 || items.size() == position) {
            return listingViewType;
        }

        if (items.get(position).getTitle().startsWith(adUnitIdPrefix)) {
            return adViewType;
        } else {
            return playlistViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.logWarning("MainSearchResult","Search Adapter Start");
        if (holder instanceof AdViewHolder){

            final MediaItem mediaItem = items.get(position);
            final AdViewHolder adHolder = (AdViewHolder) holder;
            adHolder.adContainer.setVisibility(View.VISIBLE);
            RelativeLayout relativeLayout = null;
            // Recreated here when clearLayoutCache has dropped the map.
            if (layoutCache == null) {
                layoutCache = new HashMap<Integer, RelativeLayout>();
            }

            if (layoutCache.containsKey(position)) {
                relativeLayout = layoutCache.get(position);
            }
            if (relativeLayout == null) {
                relativeLayout = new RelativeLayout(activity);

                // The placeholder's title chooses which of the three ad slots loads into the new
                // container.
                if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitIdPrefix + "1")) {
                    adManager.loadAd(activity, relativeLayout, AdUnits.AdSlot.My_Playlist_Spot1);
                }
                else if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitIdPrefix + "2")) {
                    adManager.loadAd(activity, relativeLayout, AdUnits.AdSlot.My_Playlist_Spot2);
                }
                else if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitIdPrefix + "3")) {
                    adManager.loadAd(activity, relativeLayout, AdUnits.AdSlot.My_Playlist_Spot3);
                }
                layoutCache.put(position, relativeLayout);
            }

            // A cached container may still sit inside an old row's container. It is detached first
            // because a view can have only one parent, and addView would throw otherwise.
            if (relativeLayout.getParent() != null) {
                ((RelativeLayout) relativeLayout.getParent()).removeView(relativeLayout);
            }

            // The holder's container is emptied before adding, so it shows only this position's
            // ad.
            adHolder.adContainer.removeAllViews();
            adHolder.adContainer.addView(relativeLayout);


        }else if (holder instanceof ListingViewHolder){
            // With no listing data, the continue-listening block is hidden, but the row itself
            // stays in the list.
            if (AppUtils.isListEmpty(homeListings)){
                ListingViewHolder mHolder = (ListingViewHolder) holder;
                mHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
            }else {
                HomeListingData listingData =  homeListings.get(0);
                ListingViewHolder mHolder = (ListingViewHolder) holder;
                mHolder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                mHolder.setTitle(listingData.getTitle());

                RecyclerView recyclerView = (RecyclerView) mHolder.itemView.findViewById(R.id.recycler_view_continue_listening);
                TextView textMore = (TextView) mHolder.itemView.findViewById(R.id.text_more);

                if(listingData.isMoreHidden()) {

                    textMore.setVisibility(View.GONE);
                } else {
                    List<HomeListingContent> homeListingContentList = listingData.getContent();
                    Logger.logWarning("HomeListingAdapter", "Name:" + listingData.getTitle() + " :: Content Size:" + homeListingContentList.size());
                    textMore.setVisibility(View.GONE);
                }

                // A new horizontal layout manager is set each time this row is bound.
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

                // If the holder already has an inner adapter, it gets the new data and click
                // listener; otherwise a new HomeListingAdapter5 is built and attached to the inner
                // list.
                if (mHolder.innerAdapter != null && mHolder.innerAdapter instanceof HomeListingAdapter5) {
                    HomeListingAdapter5 innerAdapter = (HomeListingAdapter5) mHolder.innerAdapter;
                    Logger.logWarning("HomeContentListingAdapter","HomeContentListingAdapter: Available :: ");
                    innerAdapter.setItemClickListener(homeListingListener);
                    innerAdapter.setListingData(listingData);
                } else {
                    HomeListingAdapter5 innerAdapter = new HomeListingAdapter5(activity, listingData);
                    innerAdapter.setShowFavorites(continueListeningEnabled);
                    innerAdapter.setItemClickListener(homeListingListener);
                    recyclerView.setAdapter(innerAdapter);
                }
                RecyclerScrollListener.attachTo(activity,recyclerView, listingData.getTitle());
            }

        }else {
            PlaylistViewHolder mHolder = (PlaylistViewHolder) holder;
            // Rows are recycled from earlier playlist binds, so every tag, listener and visibility
            // is reset here before this item's data is applied.
            mHolder.advertisementImage.setTag(R.string.key_placement, null);
            mHolder.lineLayout.setOnClickListener(this);
            mHolder.playButton.setOnClickListener(this);
            mHolder.playButton.setVisibility(View.GONE);
            mHolder.advertisementImage.setVisibility(View.GONE);
            mHolder.adLayout.setVisibility(View.GONE);
            mHolder.rightButtons.setVisibility(View.VISIBLE);
            mHolder.contentLayout.setVisibility(View.VISIBLE);
            mHolder.mediaImage.setVisibility(View.VISIBLE);
            mHolder.cacheProgress.setVisibility(View.VISIBLE);

            MediaItem item = items.get(position);
            mHolder.moreButton.setOnClickListener(this);
            mHolder.moreButton.setVisibility(View.VISIBLE);
            // onClick reads this item and position back from the tags for the more button and the
            // row.
            mHolder.moreButton.setTag(R.id.view_tag_object, item);
            mHolder.moreButton.setTag(R.id.view_tag_position, position);
            mHolder.lineLayout.setTag(R.id.view_tag_object, item);
            try {
                mHolder.lineLayout.setTag(R.id.view_tag_position, position);
            }catch (Exception e){
                Logger.logException(e);
            }
            Logger.logMessage("Search Result :::::::::::::::::::::: "+ position + " :::::::: " + item.getTitle());
            mHolder.topText.setText(item.getTitle());

            if (item.getMediaType() == MediaType.PLAYLIST) {
                try {
                    mHolder.mediaTypeIcon.setImageResource(R.drawable.icon_home_music_tile_playlist);
                    // Both title views get the same count-and-footer text; the language preference
                    // below decides which one is visible.
                    mHolder.titleText.setText(String.valueOf(item.getTrackCount() + " " + footerText));
                    mHolder.englishTitle.setText(String.valueOf(item.getTrackCount() + " " + footerText));
                    loadPlaylistArtwork(mHolder, item);
                    try {
                        // The cache indicator is shown only for playlists with at least one track.
                        if (item.getTrackCount() > 0) {
                            mHolder.cacheProgress.setVisibility(View.VISIBLE);
                        } else {
                            mHolder.cacheProgress.setVisibility(View.GONE);
                        }

                        mHolder.cacheProgress.setOnClickListener(this);
                        CacheStatus.CacheState cacheState;
                        // User-created playlists use a separate cache lookup and set a flag on the
                        // indicator; all other playlists use the standard playlist cache state.
                        if (item.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST) {
                            cacheState = AudioCacheManager.getUserPlaylistCacheState(activity, "" + item.getId());
                            mHolder.cacheProgress.setUserCreatedPlaylist(true);
                        } else {
                            cacheState = AudioCacheManager.getPlaylistCacheState(activity, "" + item.getId());
                            mHolder.cacheProgress.setUserCreatedPlaylist(false);
                        }
                        if (item != null) {
                            // The item is stored as the indicator's plain tag, so its click in
                            // onClick knows which playlist to save offline.
                            mHolder.cacheProgress.setTag(item);
                            mHolder.cacheProgress.setData(item.getId(), 0L, item.getId(), false, MediaType.PLAYLIST);
                        }
                        mHolder.cacheProgress.setNotCachedStateVisibility(true);
                        mHolder.cacheProgress.setisDefualtImageGray(true);
                        mHolder.cacheProgress.showProgressOnly(true);
                        mHolder.cacheProgress.setCacheState(cacheState);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }


                } catch (Exception e) {
                    Logger.logException(e);
                }


            }

            // Shows either the English title or the LanguageTextView title, based on the user's
            // language preference.
            if (userSession.getAppPreferences().isEnglishSelected()) {
                mHolder.englishTitle.setVisibility(View.VISIBLE);
                mHolder.titleText.setVisibility(View.GONE);
            } else {
                mHolder.englishTitle.setVisibility(View.GONE);
                mHolder.titleText.setVisibility(View.VISIBLE);
            }
        }

        // Runs for every view type, so the end-of-list check also sees the listing row.
        checkLoadMore(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The more button and the row read item and position
        // from their keyed tags, while the cache indicator reads the item from its plain tag.
        int id = view.getId();
        if (id == R.id.player_queue_line_button_more) {
            final MediaItem mediaItem = (MediaItem) view.getTag(R.id.view_tag_object);
            int position = (Integer) view.getTag(R.id.view_tag_position);
            // Offline playlists get MediaOptionsPopup4; all others get MediaOptionsPopup6 with the
            // user-created flag.
            if(mediaItem.getPlaylistType() != MediaItem.USER_OFFLINE_PLAYLIST) {
                boolean isUserCreated = (mediaItem.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST);
                MediaOptionsPopup6 newOptionsPopup = new MediaOptionsPopup6(activity, 1, mediaItem, position, mediaItemListener,searchQuery, isUserCreated);
                newOptionsPopup.showOptions(view);
                // The button stays disabled while the popup is open and is enabled again by the
                // dismiss listener, so a second tap cannot open another popup.
                view.setEnabled(false);
                newOptionsPopup.setDismissListener(new MediaOptionsPopup6.DismissListener() {
                    @Override
                    public void onDismissed() {
                        view.setEnabled(true);
                    }
                });
            }else {
                MediaOptionsPopup4 itemOptionsMenu = new MediaOptionsPopup4(activity,1,mediaItem,position,mediaItemListener,
                        activity, AnalyticsKeys.ScreenSource.offlineplaylist.toString(), true);
                        itemOptionsMenu.showPopup(view);
                        view.setEnabled(false);
                itemOptionsMenu.setDismissListener(new MediaOptionsPopup4.DismissListener() {
                    @Override
                    public void onDismiss() {
                        view.setEnabled(true);
                    }
                });
            }
        } else if (id == R.id.media_details_progress_cache_state) {
            // Saving offline needs a connection, so when offline only a message is shown.
            if (!AppUtils.isOnline()) {
                AppUtils.showOfflineMessage(activity);
                return;
            }

            MediaItem item = (MediaItem) view.getTag();
            if (mediaItemListener != null) {
                mediaItemListener.onMediaItemOptionSaveOfflineSelected(item, 0);
            }

        } else if (id == R.id.linearlayout_playlist_result_line) {
            final MediaItem mediaItem = (MediaItem) view.getTag(R.id.view_tag_object);
            int position = (Integer) view.getTag(R.id.view_tag_position);
            if (mediaItemListener != null) {
                mediaItemListener.onMediaItemOptionShowDetailsSelected(mediaItem, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == adViewType) {
            // Rows are inflated without a parent, so layout params from the layout root are not
            // applied; for that reason the listing row is given MATCH_PARENT width and
            // WRAP_CONTENT height explicitly.
            View v1 = LayoutInflater.from(activity).inflate(R.layout.include_common_ads, null);
            vh = new AdViewHolder(v1);
        }
        else if (viewType == listingViewType){
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            vh = new ListingViewHolder(v2);
            v2.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }else {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_myplaylist_line, null);
            vh = new PlaylistViewHolder(v2);
        }
        return vh;
    }

    /**
     * Wraps the inner horizontal list; the bind step reads innerAdapter to decide whether to
     * refresh an existing adapter or build a new one.
     */
    private class ListingViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView.Adapter innerAdapter;

        public ListingViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String title) {
            TextView textTitle = (TextView) itemView.findViewById(R.id.text_title);

            textTitle.setText(title);
        }
    }


    /**
     * An ad row places the cached ad container inside its rl_common_ad layout.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;
        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_common_ad);

        }
    }

    /** Empties the list (the playlists screen clears a tab before reloading it). */
    public void clearItems() {
        // Ad placeholders are removed along with the results, but the listing row stays, because
        // getItemCount always adds one.
        items.clear();
        notifyDataSetChanged();
    }
}
