package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAllFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
import com.ixtania.myplay.activity.util.MediaOptionsPopup5;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.List;

/**
 * Adapter for one HomeListingData listing. Every row uses the same layout, chosen from the listing
 * type rather than from each item: a video row, or a playlist row with up to three child tiles.
 */
public class HomeListingAdapter6 extends RecyclerView.Adapter {

    /**
     * View type ids. They only need to be distinct, and onBindViewHolder and onCreateViewHolder
     * must switch on the same values.
     */
    private final int viewTypeVideo = 1;
    private final int viewTypePlaylist = 3;

    private Activity activity;
    private HomeListingData listingData;

    private ImageLoader imageLoader;

    private ContentClickListener listener;

    private String imageTag;
    private boolean hideMenu = false;
    private boolean offlineMode = false;
    private boolean showFavorites = false;
    private boolean showPlayButton = true;

    public HomeListingAdapter6(Activity activity, HomeListingData listingData) {
        this.activity = activity;
        this.listingData = listingData;
        imageLoader = ImageLoader.getInstance(activity);
        imageTag = ImageLoader.DEFAULT_TAG;
    }

    @Override
    public int getItemCount() {
        // Contents take precedence over alternate contents, and getContent uses the same order so
        // positions line up. When both lists are null the adapter shows no rows.
        return listingData.getContent() != null ? listingData.getContent().size() : listingData.getContent() != null ? listingData.getContent().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The whole listing decides the type, so one adapter never mixes layouts. The listing type
        // must be non-null here, because equals is called on it.
        if (!videoMode && listingData.getType().equals("video_pl")) {
            return viewTypePlaylist;
        } else {
            return viewTypeVideo;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts depend on onCreateViewHolder building the holder class that matches each type
        // id.
        switch (getItemViewType(position)) {
            case viewTypeVideo:
                bindVideoViewHolder((VideoViewHolder) holder, position);
                break;
            case viewTypePlaylist:
                bindPlaylistViewHolder((PlaylistViewHolder) holder, position);
                break;
        }
        hideTitleIfOff(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case viewTypeVideo:
                viewHolder = new VideoViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.item_home_listing_video, parent, false));
                break;
            case viewTypePlaylist:
                viewHolder = new PlaylistViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.item_home_listing_video_playlist, parent, false));
                break;
            // Any unknown type falls back to the video layout and holder.
            default:
                viewHolder = new VideoViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.item_home_listing_video, parent, false));
        }

        return viewHolder;
    }

    private void bindVideoViewHolder(VideoViewHolder holder, final int position) {

        // getContent already stamps the listing id, screen source and source type. The two setters
        // below then overwrite them, so video rows always report video_bucket and Video_Listing.
        final HomeListingContent content = getContent(position);
        if (content != null) {
            content.setScreenSource(AnalyticsKeys.ScreenSource.video_bucket.toString());
            content.setSourceType("Video_Listing");
            holder.titleText.setText(content.getName());
            if (!TextUtils.isEmpty(content.getSubtitle())) {
                holder.subTitleText.setText(content.getSubtitle());
                holder.subTitleText.setVisibility(View.VISIBLE);
            } else {
                holder.subTitleText.setVisibility(View.GONE);
            }
            if ((showFavorites) && holder.favoriteView != null) {
                holder.favoriteView.setData(content,null, MediaType.VIDEO,position);
            }
            try {
                String url = content.getImageUrl();
                // Holders are recycled, so the previous poster is cleared first. Otherwise the old
                // row's image would stay visible until the new load finishes.
                holder.posterImage.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(url)) {
                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    }, url, holder.posterImage, R.drawable.background_home_tile_video_default, imageTag);
                } else {
                    // With no URL or no activity, the loader is still called with a null URL, and
                    // then the default tile is set directly.
                    imageLoader.loadImage(null,
                            null, holder.posterImage, R.drawable.background_home_tile_video_default, imageTag);
                    holder.posterImage.setImageResource(R.drawable.background_home_tile_video_default);
                }
            } catch (Error e) {
                Logger.logInfo(getClass() + ":701", e.toString());
            }

            // The handler captures the content and the bind-time position. Analytics gets a
            // 1-based position, so row 0 is reported as 1. Taps do nothing until setListener has
            // been called.
            holder.selectorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                                String.valueOf(content.getContentId()), "Video", position + 1);
                        listener.handleContentClick(content);
                    }
                }
            });

            // A title tap goes through the selector so both paths share the same analytics and
            // click handling.
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.selectorImage.performClick();
                }
            });

            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaItem mediaItem = AppUtils.toMediaItem(content);
                    // The popup takes the activity as HomeActivity twice. The adapter must be
                    // built with a HomeActivity, or tapping options throws ClassCastException.
                    MediaOptionsPopup4 mMediaOptionsPopup = new MediaOptionsPopup4(activity, 1, mediaItem, position, (HomeActivity) activity, (HomeActivity) activity, AnalyticsKeys.ScreenSource.video_bucket.toString(), false, true);
                    mMediaOptionsPopup.showPopup(v);
                    // Disabled until the popup is dismissed, so repeated taps cannot open a second
                    // popup.
                    v.setEnabled(false);
                    mMediaOptionsPopup.setDismissListener(new MediaOptionsPopup4.DismissListener() {

                        @Override
                        public void onDismiss() {
                            v.setEnabled(true);
                        }
                    });

                }
            });
            // Visibility is set in both branches because recycled holders may still carry the
            // state of an earlier row.
            if (offlineMode) {
                try {
                    if (activity != null) {
                        // Cache state is looked up by the track id turned into a string.
                        CacheStatus.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity, "" + content.getContentId());
                        if (cacheState == CacheStatus.CacheState.NOT_CACHED) {
                            holder.cacheProgressBar.setDefaultWhiteColor(R.drawable.ic_download_btn, true);
                        } else {
                            holder.cacheProgressBar.setDefaultWhiteColor(R.drawable.ic_download_white, true);
                        }
                        holder.cacheProgressBar.setNotCachedStateVisibility(true);
                        holder.cacheProgressBar.setisDefualtImageGray(false);
                        holder.cacheProgressBar.setData(content.getContentId(), 0L, 0L, false, MediaType.TRACK);
                        holder.cacheProgressBar.showProgressOnly(true);
                        try {
                            holder.cacheProgressBar.setCacheState(cacheState);
                            // Bar listener.
                            holder.cacheProgressBar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // start caching the track when it is not cached yet
                                    CacheStatus.CacheState state = AudioCacheManager.getTrackCacheState(activity, "" + content.getContentId());
                                    if (HomeActivity.instance != null && HomeActivity.instance.playerBar != null) {
                                        if (state != CacheStatus.CacheState.CACHED) {
                                            if (state == CacheStatus.CacheState.NOT_CACHED) {
                                                // The icon switches at once, before cacheContent
                                                // queues the download.
                                                holder.cacheProgressBar.setDefaultWhiteColor(R.drawable.ic_download_white,false);
                                                cacheContent(content, position);
                                            }
                                        }
                                    }

                                }
                            });
                        } catch (Exception je) {
                            je.printStackTrace();
                        }
                        holder.cacheProgressBar.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else
                holder.cacheProgressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Queues a video row's item for caching. An empty screen source defaults to video. A play
     * source is set only in offline mode: download_recommended_video on the download_video screen,
     * recommendation_my_music everywhere else.
     */
    public void cacheContent(final HomeListingContent content, int position) {
        MediaItem mediaItem = AppUtils.toMediaItem(content);
        if (TextUtils.isEmpty(mediaItem.screensource))
            mediaItem.screensource = AnalyticsKeys.ScreenSource.video.toString();
        if (offlineMode) {
            String currentScreen = ScreenTracker.getCurrentScreen();
            if (!TextUtils.isEmpty(currentScreen) && (currentScreen.equals("download_video")))
                mediaItem.setDownloadSource("download_recommended_video");
            else
                mediaItem.setDownloadSource("recommendation_my_music");
        }
        AudioCacheHelper.saveOffline(activity, mediaItem, null);
    }

    private void bindPlaylistViewHolder(PlaylistViewHolder holder, final int position) {

        final HomeListingContent content = getContent(position);
        if (content != null) {
            content.setScreenSource(AnalyticsKeys.ScreenSource.video_playlist.toString());
            content.setSourceType("video_playlist");
            holder.playlistName.setText(content.getName());
            // Appends a fixed English suffix, for example a count of 12 shows "12 Videos".
            holder.movieCount.setText(content.getVideoCount() + " Videos");
            holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaItem mediaItem = AppUtils.toMediaItem(content);
                    MediaOptionsPopup5 mediaOptionsPopup = new MediaOptionsPopup5(activity, 1, mediaItem, content, position, (HomeActivity) activity, (HomeActivity) activity, AnalyticsKeys.ScreenSource.video_playlist.toString(), false, true);
                    // Playlist popups always offer the offline option, unlike the video row popup.
                    mediaOptionsPopup.setOfflineOptionEnabled(true);
                    mediaOptionsPopup.showPopup(v);
                    v.setEnabled(false);
                    mediaOptionsPopup.setDismissListener(new MediaOptionsPopup5.DismissListener() {

                        @Override
                        public void onDismissed() {
                            v.setEnabled(true);
                        }
                    });

                }
            });
            // Child contents fill the tiles in order: index 0 is the main tile, 1 the first small
            // tile and 2 the second. Only the first three are used. The tiles are filled only when
            // the list is non-empty.
            List<HomeListingContent> subContentList = content.getChildren();
            if (!AppUtils.isListEmpty(subContentList)) {
                final HomeListingContent subContent = subContentList.get(0);
                try {
                    String url = subContent.getImageUrl();
                    // Cleared first for the same recycling reason as the video poster.
                    holder.posterImage.setImageBitmap(null);

                    if (activity != null && !TextUtils.isEmpty(url)) {
                        imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        }, url, holder.posterImage, R.drawable.background_home_tile_video_default, imageTag);
                    } else {
                        imageLoader.loadImage(null, null, holder.posterImage, R.drawable.background_home_tile_video_default, imageTag);

                    }
                } catch (Error e) {
                    Logger.logInfo(getClass() + ":701", e.toString());
                }
                holder.titleText.setText(subContent.getName());
                holder.subTitleText.setText(subContent.getSubtitle());
                holder.selectorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                                    String.valueOf(content.getContentId()), "Video Playlist", position + 1);
                            // Passes the tapped child, the parent playlist and the child's tile index,
                            // from 0 to 2.
                            listener.onContentClicked(subContent, content, 0, 1);
                        }
                    }
                });
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.selectorImage.performClick();
                    }
                });
                // The first small tile is bound only when at least two children exist.
                if (subContentList.size() > 1) {
                    final HomeListingContent subContent1 = subContentList.get(1);
                    try {
                        String url = subContent1.getImageUrl();
                        holder.firstPosterImage.setImageBitmap(null);

                        if (activity != null && !TextUtils.isEmpty(url)) {
                            imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                }
                            }, url, holder.firstPosterImage, R.drawable.background_home_tile_video_default, imageTag);
                        } else {
                            imageLoader.loadImage(null, null, holder.firstPosterImage, R.drawable.background_home_tile_video_default, imageTag);
                        }
                    } catch (Error e) {
                        Logger.logInfo(getClass() + ":701", e.toString());
                    }
                    holder.firstTitleText.setText(subContent1.getName());
                    holder.firstSubTitleText.setText(subContent1.getSubtitle());
                    holder.firstSelectorImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {

                                listener.onContentClicked(subContent1, content, 1, 1);
                            }
                        }
                    });
                    holder.firstTitleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.firstSelectorImage.performClick();
                        }
                    });

                    // The second small tile needs at least three children.
                    if (subContentList.size() > 2) {
                        final HomeListingContent subContent2 = subContentList.get(2);
                        try {
                            String url = subContent2.getImageUrl();
                            holder.secondPosterImage.setImageBitmap(null);

                            if (activity != null && !TextUtils.isEmpty(url)) {
                                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {

                                    }
                                }, url, holder.secondPosterImage, R.drawable.background_home_tile_video_default, imageTag);
                            } else {
                                imageLoader.loadImage(null, null, holder.secondPosterImage, R.drawable.background_home_tile_video_default, imageTag);
                            }
                        } catch (Error e) {
                            Logger.logInfo(getClass() + ":701", e.toString());
                        }
                        holder.secondTitleText.setText(subContent2.getName());
                        holder.secondSubTitleText.setText(subContent2.getSubtitle());
                        holder.secondSelectorImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onContentClicked(subContent2, content, 2, 1);
                                }
                            }
                        });
                        holder.secondTitleText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.secondSelectorImage.performClick();
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Returns the item at position from the list that getItemCount counted, or null when both
     * lists are null. The item is changed in place: it gets the listing id, a source type and a
     * screen source. Recommended listings map type "1" to recommended_album, "playlist" to
     * recommended_playlist and "artist_detail" to recommended_artist_radio. Anything else gets
     * video_bucket. The item type must be non-null.
     */
    private HomeListingContent getContent(int position) {
        HomeListingContent content = null;
        String currentScreenSource = AnalyticsKeys.ScreenSource.video_bucket.toString();
        if (listingData.getContent() != null) {
            content = listingData.getContent().get(position);
            content.setListingId(listingData.getId());
            if (content.getTypeId().equals("1") && listingData.isRecommended())
                currentScreenSource = AnalyticsKeys.ScreenSource.recommended_album.toString();
            else if (content.getTypeId().equals("playlist") && listingData.isRecommended())
                currentScreenSource = AnalyticsKeys.ScreenSource.recommended_playlist.toString();
            else if (content.getTypeId().equals("artist_detail") && listingData.isRecommended())
                currentScreenSource = AnalyticsKeys.ScreenSource.recommended_artist_radio.toString();
            content.setScreenSource(currentScreenSource);
            content.setSourceType("Video_Listing");
        } else if (listingData.getContent() != null) {
            content = listingData.getContent().get(position);
            content.setListingId(listingData.getId());
            if (content.getTypeId().equals("1") && listingData.isRecommended())
                currentScreenSource = AnalyticsKeys.ScreenSource.recommended_album.toString();
            else if (content.getTypeId().equals("playlist") && listingData.isRecommended())
                currentScreenSource = AnalyticsKeys.ScreenSource.recommended_playlist.toString();
            else if (content.getTypeId().equals("artist_detail") && listingData.isRecommended())
                currentScreenSource = AnalyticsKeys.ScreenSource.recommended_artist_radio.toString();
            content.setScreenSource(currentScreenSource);
            content.setSourceType("Video_Listing");
        }
        return content;
    }

    /**
     * Replaces the listing and rebinds every row, so positions from the old data are not reused.
     */
    public void setListingData(HomeListingData listingData) {
        this.listingData = listingData;
        notifyDataSetChanged();
    }

    public void setListener(ContentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read both when video holders are created and when rows are bound.
     */
    public void setShowFavorites(boolean showFavorites) {
        this.showFavorites = showFavorites;
    }

    /**
     * Read only in the VideoViewHolder constructor. Holders that already exist keep their play
     * button state.
     */
    public void setShowPlayButton(boolean showPlayButton) {
        this.showPlayButton = showPlayButton;
    }

    /**
     * Read when holders are created, to hide options, crop the poster and size the cache bar, and
     * again on every bind. Set it before the first layout.
     */
    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    /**
     * Read only in the VideoViewHolder constructor, so it must be set before holders are created.
     */
    public void setHideMenu(boolean hideMenu) {
        this.hideMenu = hideMenu;
    }


    /**
     * Non-static so the constructor can read the adapter's flags and activity. Those flags are
     * fixed into the holder when it is created.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleText;
        LanguageTextView subTitleText;
        ImageView posterImage;
        ImageView optionsButton;
        ImageView selectorImage;
        CustomCacheStateProgressBar cacheProgressBar;
        View playButton;
        CustomAllFavoriteView favoriteView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
            subTitleText = (LanguageTextView) itemView.findViewById(R.id.text_sub_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            optionsButton = (ImageView) itemView.findViewById(R.id.iv_options);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            cacheProgressBar = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);
            playButton =  itemView.findViewById(R.id.ivPlay1);
            // hideMenu takes precedence. The poster crop and the bar resizing apply only in
            // offline mode when the menu is not hidden.
            if (hideMenu)
                optionsButton.setVisibility(View.GONE);
            else if (offlineMode) {
                optionsButton.setVisibility(View.GONE);
                posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cacheProgressBar.setSize((int) activity.getResources().getDimension(R.dimen.my_play_offline_button_size));
            }

            favoriteView = (CustomAllFavoriteView) itemView.findViewById(R.id.customFavoriteView);
            favoriteView.setMediaFavouriteIcons();
            if (favoriteView != null) {
                // The showPlayButton check below runs after this one, so showPlayButton alone
                // decides the play button's final visibility.
                if (showFavorites) {
                    playButton.setVisibility(View.GONE);
                    favoriteView.setVisibility(View.VISIBLE);
                }
                else
                    favoriteView.setVisibility(View.GONE);
            }
            if (showPlayButton)
                playButton.setVisibility(View.VISIBLE);
            else
                playButton.setVisibility(View.GONE);
            try {
                // mutate() gives this view its own drawable state. Without it, the color filter
                // would tint every user of the shared overflow drawable.
                Drawable overflow = activity.getResources().getDrawable(android.support.v7.appcompat.R.drawable.abc_ic_menu_overflow_material);
                overflow.mutate().setColorFilter(AppUtils.getThemeColor(activity, R.attr.toolbar_title_color, R.color.black), PorterDuff.Mode.SRC_ATOP);
                optionsButton.setImageDrawable(overflow);
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }


    /**
     * Holds a main tile and two smaller tiles. view2 and view3 contain the same sub-layout, so
     * their children share ids.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView playlistName;
        LanguageTextView movieCount;
        ImageView optionsButton;
        LanguageTextView titleText;
        LanguageTextView subTitleText;
        ImageView posterImage;
        ImageView selectorImage;

        View firstItemView;
        LanguageTextView firstTitleText;
        LanguageTextView firstSubTitleText;
        ImageView firstPosterImage;
        ImageView firstSelectorImage;

        View secondItemView;
        LanguageTextView secondTitleText;
        LanguageTextView secondSubTitleText;
        ImageView secondPosterImage;
        ImageView secondSelectorImage;

        View playlistLayout;

        public PlaylistViewHolder(View itemView) {
            super(itemView);

            playlistName = (LanguageTextView) itemView.findViewById(R.id.tvPlaylistName);
            movieCount = (LanguageTextView) itemView.findViewById(R.id.tvMovieCount);
            optionsButton = (ImageView) itemView.findViewById(R.id.iv_options);
            titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
            subTitleText = (LanguageTextView) itemView.findViewById(R.id.text_sub_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);

            firstItemView = itemView.findViewById(R.id.view2);
            secondItemView = itemView.findViewById(R.id.view3);

            // Each lookup is scoped to its container because both small tiles use the same ids,
            // text_title1 and the rest.
            firstTitleText = (LanguageTextView) firstItemView.findViewById(R.id.text_title1);
            firstSubTitleText = (LanguageTextView) firstItemView.findViewById(R.id.text_sub_title1);
            firstPosterImage = (ImageView) firstItemView.findViewById(R.id.iv_poster1);
            firstSelectorImage = (ImageView) firstItemView.findViewById(R.id.iv_selector1);

            secondTitleText = (LanguageTextView) secondItemView.findViewById(R.id.text_title1);
            secondSubTitleText = (LanguageTextView) secondItemView.findViewById(R.id.text_sub_title1);
            secondPosterImage = (ImageView) secondItemView.findViewById(R.id.iv_poster1);
            secondSelectorImage = (ImageView) secondItemView.findViewById(R.id.iv_selector1);

            playlistLayout = itemView.findViewById(R.id.llVideoPlaylist);
            // The dark background is applied only when the holder is created, so a theme change
            // affects only holders created afterwards.
            if(AppPreferences.getInstance(activity).isDarkTheme()) {
                playlistLayout.setBackgroundResource(R.drawable.bg_video_pl_gray_round_dark);
            }
        }
    }

    /** Whether every row is a video row whatever the listing type. */
    private boolean videoMode = false;

    /** Whether the rows show their titles (they do unless turned off). */
    private boolean showTitle = true;

    /** Shows every row as a video row (true) or picks the rows from the listing type (false). */
    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /** Shows or hides the rows' titles on the rows bound from now on. */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /** Hides the row's title view when titles are turned off. */
    private void hideTitleIfOff(RecyclerView.ViewHolder holder) {
        View title = holder.itemView.findViewById(R.id.text_title);
        if (!showTitle && title != null) {
            title.setVisibility(View.GONE);
        }
    }
}
