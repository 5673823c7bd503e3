package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomAllFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.CustomFavoriteView;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

/**
 * Class sets my music adapter
 */
public class HomeListingAdapter5 extends RecyclerView.Adapter {

    /**
     * The listing type picks one tile layout for every row, and its content list supplies the
     * rows.
     */
    private HomeListingData listingData;
    private Activity activity;

    private final int viewTypeAlbum = 1;
    private final int viewTypeSong = 2;
    private final int viewTypeRadio = 3;
    private final int viewTypeArtist = 4;
    private final int viewTypeMood = 5;
    private final int viewTypeUserDownload = 6;

    private ContentClickListener listener;

    private ImageLoader imageLoader;
    private String imageTag;
    private AppPreferences dataManager;
    private boolean downloadMode = false;
    private int textColor = 0;
    private boolean showFavorites = false;

    public HomeListingAdapter5(Activity activity, HomeListingData listingData) {
        super();
        this.activity = activity;
        this.listingData = listingData;
        this.imageLoader = ImageLoader.getInstance(this.activity);
        this.imageTag = ImageLoader.DEFAULT_TAG;
        this.dataManager = AppPreferences.getInstance(this.activity);
    }

    /**
     * 0 means "keep the layout's colour", because holders apply only a non-zero value. A colour
     * whose int value is 0 cannot be set this way. No rows are refreshed.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * RecyclerView.ViewHolder sets Album items in the screen.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView title;
        ImageView poster, options, selector;
        CustomCacheStateProgressBar cacheProgress;
        CustomAllFavoriteView favorite;

        /**
         * textColor, downloadMode and showFavorites are read once here, when the holder is
         * created. Their setters must run before the adapter creates holders. Holders that already
         * exist keep what was set up here.
         */
        public AlbumViewHolder(View view) {
            super(view);
            title = (LanguageTextView) view.findViewById(R.id.text_title);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            options = (ImageView) view.findViewById(R.id.iv_options);
            selector = (ImageView) view.findViewById(R.id.iv_selector);
            cacheProgress = (CustomCacheStateProgressBar) view.findViewById(R.id.player_queue_progress_cache_state);
            if (textColor != 0) {
                title.setTextColor(textColor);
            }
            if (downloadMode) {
                cacheProgress.setSize(((int) activity.getResources().getDimension(R.dimen.my_play_offline_button_size)));
            }
            favorite = (CustomAllFavoriteView) view.findViewById(R.id.customFavoriteView);
            favorite.setMediaFavouriteIcons();
            if (favorite != null) {
                if (showFavorites) {
                    favorite.setVisibility(View.VISIBLE);
                } else {
                    favorite.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * RecyclerView.ViewHolder sets Song items in the screen.
     */
    private class SongViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView title;
        ImageView poster, options, selector, play;
        CustomCacheStateProgressBar cacheProgress;
        CustomAllFavoriteView favorite;

        /**
         * With favorites shown, the play button and cache progress are hidden at creation. In
         * download mode the bind step makes the cache progress visible again.
         */
        public SongViewHolder(View view) {
            super(view);
            title = (LanguageTextView) view.findViewById(R.id.text_title);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            options = (ImageView) view.findViewById(R.id.iv_options);
            selector = (ImageView) view.findViewById(R.id.iv_selector);
            play = (ImageView) view.findViewById(R.id.iv_play);
            cacheProgress = (CustomCacheStateProgressBar) view.findViewById(R.id.player_queue_progress_cache_state);
            if (downloadMode) {
                play.setImageResource(R.drawable.ic_download_btn);
                cacheProgress.setSize(((int) activity.getResources().getDimension(R.dimen.my_play_offline_button_size)));
            }
            if (textColor != 0) {
                title.setTextColor(textColor);
            }
            favorite = (CustomAllFavoriteView) view.findViewById(R.id.customFavoriteView);
            favorite.setMediaFavouriteIcons();
            if (favorite != null) {
                if (showFavorites) {
                    favorite.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                    cacheProgress.setVisibility(View.GONE);
                } else {
                    favorite.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * RecyclerView.ViewHolder sets Artist items in the screen.
     */
    private class ArtistViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView title;
        ImageView poster, selector;
        CustomFavoriteView followState;
        //This Height/width code is placed here so,Its size can be change programatically

        public ArtistViewHolder(View view) {
            super(view);
            title = (LanguageTextView) view.findViewById(R.id.text_title);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            selector = (ImageView) view.findViewById(R.id.iv_selector);
            followState = (CustomFavoriteView) view.findViewById(R.id.iv_follow_state);

            // This is the side of a square artist tile. The screen width minus content_padding is
            // divided by 3.5 and truncated, then twice margin_4dp is taken off. Example: a 1080 px
            // screen, 32 px padding and a 12 px margin give (1080 - 32) / 3.5 = 299.4, which
            // truncates to 299, minus 24 = 275 px.
            int dimension = (int) ((AppUtils.getScreenWidth(activity) - ((int)
                    activity.getResources().getDimension(R.dimen.content_padding))) / 3.5);
            dimension -= 2 * ((int) (activity.getResources().getDimension(R.dimen.margin_4dp)));

            RelativeLayout rlParent = (RelativeLayout) view.findViewById(R.id.rlParent);
            // The size is computed only in the constructor. A later change of screen width reaches
            // only holders created after it.
            rlParent.getLayoutParams().height = dimension;
            rlParent.getLayoutParams().width = dimension;
            title.getLayoutParams().width = dimension;

            if (textColor != 0) {
                title.setTextColor(textColor);
            }
            //for Artists show follow button
            followState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * RecyclerView.ViewHolder sets Radio items in the screen.
     */
    private class RadioViewHolder extends RecyclerView.ViewHolder {
        LanguageTextView title;
        ImageView poster, selector;

        public RadioViewHolder(View view) {
            super(view);
            title = (LanguageTextView) view.findViewById(R.id.text_title);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            selector = (ImageView) view.findViewById(R.id.iv_selector);
            if (textColor != 0) {
                title.setTextColor(textColor);
            }
        }
    }

    /**
     * RecyclerView.ViewHolder sets Mood items in the screen.
     */
    private class MoodViewHolder extends RecyclerView.ViewHolder {
        ImageView poster, selector;

        public MoodViewHolder(View view) {
            super(view);
            poster = (ImageView) view.findViewById(R.id.iv_poster);
            selector = (ImageView) view.findViewById(R.id.iv_selector);
        }
    }

    /**
     * Method to bind data to Album item
     */
    private void bindAlbumHolder(final AlbumViewHolder holder, final int position) {
        final HomeListingContent content = getContent(position);
        if (content != null) {
            holder.title.setText(content.getName());
            //set poster
            try {
                String posterUrl = "";
                posterUrl = content.getImageUrl();

                if (holder != null) {
                    // The recycled holder's previous poster is cleared, so it is not shown while
                    // the new image loads.
                    holder.poster.setImageBitmap(null);
                    if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                        imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                            }
                        }, posterUrl, holder.poster, R.drawable.background_home_tile_album_default, imageTag);
                    } else {
                        // Without an activity or a URL, the loader is still called with a null URL
                        // so it applies the placeholder.
                        imageLoader.loadImage(null, null, holder.poster, R.drawable.background_home_tile_album_default, imageTag);
                    }
                }
            } catch (Error e) {
                // Only Error is caught here, such as OutOfMemoryError while decoding. It is
                // logged, and the click listeners below are still attached. An Exception from this
                // block is not caught.
                Logger.logInfo(getClass() + ":701", e.toString());
            }
            holder.selector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The listener only gates the tap. The content, the whole content list and the
                    // position go to HomeActivity.instance, not to the listener. Analytics
                    // positions are 1-based, so row 0 is reported as 1.
                    if (listener != null) {
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                                content.getName(),
                                "Album",
                                (position + 1));
                        if (HomeActivity.instance != null)
                            HomeActivity.instance.handleContentClickInList(content, listingData.getContent(), position);
                    }
                }
            });
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title taps reuse the selector's handler, so analytics and navigation run
                    // once per tap from either view.
                    holder.selector.performClick();
                }
            });

            if (showFavorites && holder.favorite != null) {
                //set data for favorite
                MediaType mediaType = MediaType.ALBUM;
                // Favorites in a "playlist" listing use the PLAYLIST type. Every other listing
                // type is treated as an album.
                if (listingData.getType().equals("playlist"))
                    mediaType = MediaType.PLAYLIST;

                holder.favorite.setData(content, null, mediaType, position);
            }

            if (downloadMode) {
                try {
                    if (activity != null) {
                        // In download mode the cache state is looked up by listing type: "1" as an
                        // album, "playlist" as a playlist, and anything else as a single track.
                        // All lookups are keyed by the content id as a string.
                        CacheStatus.CacheState cacheState;
                        //set state
                        if (listingData.getType().equals("1"))
                            cacheState = AudioCacheManager.getAlbumCacheState(activity, "" + content.getContentId());
                        else if (listingData.getType().equals("playlist")) {
                            cacheState = AudioCacheManager.getPlaylistCacheState(activity, "" + content.getContentId());
                        } else cacheState = DownloadStateManager.getDownloadState("" + content.getContentId());

                        //set color
                        if (cacheState == CacheStatus.CacheState.NOT_CACHED) {
                            // Rows that are not cached show the download button. Every other state
                            // shows the white icon.
                            holder.cacheProgress.setDefaultWhiteColor(R.drawable.ic_download_btn, true);
                        } else {
                            holder.cacheProgress.setDefaultWhiteColor(R.drawable.ic_download_white, true);
                        }
                        holder.cacheProgress.setNotCachedStateVisibility(true);
                        holder.cacheProgress.setisDefualtImageGray(false);
                        holder.cacheProgress.setData(content.getContentId(), 0, 0, false, MediaType.TRACK);
                        holder.cacheProgress.showProgressOnly(true);

                        try {
                            // A failure while applying the state or attaching the handler is only
                            // printed. The progress view is still made visible below.
                            holder.cacheProgress.setCacheState(cacheState);

                            //set on click
                            holder.cacheProgress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The state is read again at tap time instead of reusing the
                                    // bound value. The action then follows the current download
                                    // state even if it changed after the row was drawn. Taps are
                                    // ignored unless HomeActivity.instance and its player bar
                                    // exist.
                                    CacheStatus.CacheState cacheState;
                                    //set state
                                    if (listingData.getType().equals("1"))
                                        cacheState = AudioCacheManager.getAlbumCacheState(activity, "" + content.getContentId());
                                    else if (listingData.getType().equals("playlist")) {
                                        cacheState = AudioCacheManager.getPlaylistCacheState(activity, "" + content.getContentId());
                                    } else cacheState = DownloadStateManager.getDownloadState("" + content.getContentId());

                                    //set click listener
                                    if (HomeActivity.instance != null && HomeActivity.instance.playerBar != null) {
                                        // A cached playlist goes to saveOffline again only when
                                        // its track count exceeds its cached track count. Fully
                                        // cached playlists and cached albums ignore the tap.
                                        if (cacheState == CacheStatus.CacheState.CACHED) {
                                            //CHeck whether not downloaded mediaItems are present or not
                                            if (listingData.getType().equals("playlist") && content.getTrackCount() > AudioCacheManager.getCachedPlaylistCount(activity, "" + content.getContentId())) {
                                                //get media Item
                                                MediaItem mediaItem = AppUtils.toMediaItem(content);

                                                if (mediaItem != null) {
                                                    //set section info
                                                    if (downloadMode) {
                                                        // The download source follows the current screen.
                                                        // "download_albums" and "download_playlists" map to
                                                        // the recommended labels. Any other screen leaves
                                                        // the item's source as toMediaItem set it.
                                                        String sourceOfDownload = ScreenTracker.getCurrentScreen();
                                                        if (!TextUtils.isEmpty(sourceOfDownload) && sourceOfDownload.equals("download_albums")) {
                                                            mediaItem.setDownloadSource("download_recommended_album");
                                                        } else if (!TextUtils.isEmpty(sourceOfDownload) && sourceOfDownload.equals("download_playlists")) {
                                                            mediaItem.setDownloadSource("download_recommended_playlist");
                                                        }
                                                    }
                                                    HomeActivity.instance.saveOffline(mediaItem);
                                                }
                                            }
                                        } else if (cacheState == CacheStatus.CacheState.NOT_CACHED) {
                                            // The icon switches to white at tap time, before
                                            // saveOffline is called.
                                            holder.cacheProgress.setDefaultWhiteColor(R.drawable.ic_download_white, false);

                                            //get media Item
                                            MediaItem mediaItem = AppUtils.toMediaItem(content);
                                            if (mediaItem != null) {

                                                if (downloadMode) {
                                                    String sourceOfDownload = ScreenTracker.getCurrentScreen();
                                                    if (!TextUtils.isEmpty(sourceOfDownload) && sourceOfDownload.equals("download_albums")) {
                                                        mediaItem.setDownloadSource("download_recommended_album");
                                                    } else if (!TextUtils.isEmpty(sourceOfDownload) && sourceOfDownload.equals("download_playlists")) {
                                                        mediaItem.setDownloadSource("download_recommended_playlist");
                                                    }
                                                }
                                                HomeActivity.instance.saveOffline(mediaItem);
                                            }
                                        }
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        holder.cacheProgress.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                holder.cacheProgress.setVisibility(View.GONE);
            }
        }
    }

    private void bindArtistHolder(final ArtistViewHolder holder, final int position) {
        final HomeListingContent content = getContent(position);
        if (content != null) {
            holder.title.setText(content.getName());
            //set poster
            try {
                String posterUrl = "";
                posterUrl = content.getImageUrl();

                if (holder != null) {
                    holder.poster.setImageBitmap(null);
                    if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                        imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                            }
                        }, posterUrl, holder.poster, R.drawable.background_home_tile_album_default, imageTag);
                    } else {
                        imageLoader.loadImage(null, null, holder.poster, R.drawable.background_home_tile_album_default, imageTag);
                    }
                }
            } catch (Error e) {
                Logger.logInfo(getClass() + ":701", e.toString());
            }

            holder.followState.setData(content.getContentId(), MediaType.ARTIST_OLD);

            //set follow state
            holder.followState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check and set follow state
                    boolean followState = FavoriteArtistService.isFollowing("" + content.getContentId());
                    // The follow state is re-read from FavoriteArtistService on every tap. Only an
                    // unfollowed artist reacts: its state becomes 1, the followed icon is shown,
                    // and HomeActivity toggles the follow for this position. Tapping an artist
                    // already followed does nothing.
                    content.setFollowState(followState ? 1 : 0);

                    if (content.getFollowState() != 1) {
                        content.setFollowState(content.getFollowState() == 0 ? 1 : 0);
                        //set follow
                        if (content.getFollowState() == 1) {
                            holder.followState.setImageResource(R.drawable.ic_artist_followed);
                        } else {
                            holder.followState.setImageResource(R.drawable.ic_artist_add_follow);
                        }

                        MediaItem mediaItem = AppUtils.toMediaItem(content);
                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.toggleArtistFollow(mediaItem, position);
                        }
                    }
                }
            });

            holder.selector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                                content.getName(),
                                "Artist",
                                (position + 1));
                        listener.handleContentClick(content);
                    }
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.selector.performClick();
                }
            });

            //set poster
            try {
                // This second poster pass runs after the generic load above for the same holder.
                // For "artist" listings it uses the artist loader with the ic_artist_default
                // placeholder. Without a URL it sets the placeholder directly instead of going
                // through the loader.
                String posterUrl = "";
                posterUrl = content.getImageUrl();

                if (holder != null) {
                    holder.poster.setImageBitmap(null);
                    if (activity != null && !TextUtils.isEmpty(posterUrl)) {

                        if (listingData.getType().equals("artist"))
                            imageLoader.loadArtistImage(activity, new ImageLoader.ImageLoadCallback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                }
                            }, posterUrl, holder.poster, R.drawable.ic_artist_default, imageTag);
                        else
                            imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                }
                            }, posterUrl, holder.poster, R.drawable.background_home_tile_album_default, imageTag);

                    } else {
                        //this is for artist item
                        if (listingData.getType().equals("artist")) {
                            holder.poster.setImageResource(R.drawable.ic_artist_default);
                        }
                        //for other item
                        else {
                            holder.poster.setImageResource(R.drawable.background_home_tile_album_default);
                        }
                    }
                }
            } catch (Error e) {
                Logger.logInfo(getClass() + ":701", e.toString());
            }
        }
    }

    /**
     * Method to bind data to Radio item
     */
    private void bindRadioHolder(final RadioViewHolder holder, final int position) {
        final HomeListingContent content = getContent(position);
        if (content != null) {
            holder.title.setText(content.getName());
            //set poster
            try {
                String posterUrl = "";
                posterUrl = content.getImageUrl();

                if (holder != null) {
                    holder.poster.setImageBitmap(null);
                    if (activity != null && !TextUtils.isEmpty(posterUrl)) {

                        if (listingData.getType().equals("artist"))
                            imageLoader.loadArtistImage(activity, new ImageLoader.ImageLoadCallback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                }
                            }, posterUrl, holder.poster, R.drawable.ic_artist_default, imageTag);
                        else
                            imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                }
                            }, posterUrl, holder.poster, R.drawable.background_home_tile_album_default, imageTag);

                    } else {
                        //this is for artist item
                        if (listingData.getType().equals("artist")) {
                            holder.poster.setImageResource(R.drawable.ic_artist_default);
                        }
                        //for other item
                        else {
                            holder.poster.setImageResource(R.drawable.background_home_tile_album_default);
                        }
                    }
                }
            } catch (Error e) {
                Logger.logInfo(getClass() + ":701", e.toString());
            }
            holder.selector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                                content.getName(),
                                "Radio",
                                (position + 1));
                        listener.handleContentClick(content);
                    }
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.selector.performClick();
                }
            });
        }
    }

    /**
     * Method to bind data to Mood item
     */
    private void bindMoodHolder(final MoodViewHolder holder, final int position) {
        final HomeListingContent content = getContent(position);
        // The whole bind is guarded against Error, so a failure while loading the poster also
        // skips the click listener. Mood tiles have no title, so only the selector takes taps.
        try {
            if (content != null) {
                //set poster
                String posterUrl = "";
                posterUrl = content.getImageUrl();

                if (holder != null) {
                    holder.poster.setImageBitmap(null);
                    if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                        imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                            }
                        }, posterUrl, holder.poster, R.drawable.background_home_tile_album_default, imageTag);
                    } else {
                        imageLoader.loadImage(null, null, holder.poster, R.drawable.background_home_tile_album_default, imageTag);
                    }
                }

                //set clicklistener
                holder.selector.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                                    content.getName(),
                                    "Radio",
                                    (position + 1));
                            listener.handleContentClick(content);
                        }
                    }
                });
            }
        } catch (Error e) {
            Logger.logInfo(getClass() + ":701", e.toString());
        }
    }

    /**
     * Method to bind data to Song item
     */
    private void bindSongHolder(final SongViewHolder holder, final int position) {
        final HomeListingContent content = getContent(position);
        if (content != null) {
            holder.title.setText(content.getName());
            //set poster
            try {
                String posterUrl = "";
                posterUrl = content.getImageUrl();

                if (holder != null) {
                    holder.poster.setImageBitmap(null);
                    if (activity != null && !TextUtils.isEmpty(posterUrl)) {
                        imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                            }
                        }, posterUrl, holder.poster, R.drawable.background_home_tile_album_default, imageTag);
                    } else {
                        imageLoader.loadImage(null, null, holder.poster, R.drawable.background_home_tile_album_default, imageTag);
                    }
                }
            } catch (Error e) {
                Logger.logInfo(getClass() + ":701", e.toString());
            }
            holder.selector.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                                content.getName(),
                                "Album",
                                (position + 1));
                        listener.handleContentClick(content);
                    }
                }
            });
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.selector.performClick();
                }
            });

            if (showFavorites && holder.favorite != null) {
                //set data for favorite
                holder.favorite.setData(content, null, MediaType.TRACK, position);
            }

            // Download controls are wired only when the holder has a play button. Otherwise the
            // else branch below hides the cache progress view.
            if (downloadMode && holder.play != null) {
                try {
                    if (activity != null) {
                        // Song rows always use the per-track cache state, whatever the listing
                        // type.
                        CacheStatus.CacheState cacheState = DownloadStateManager.getDownloadState("" + content.getContentId());
                        //set color
                        if (cacheState == CacheStatus.CacheState.NOT_CACHED) {
                            holder.cacheProgress.setDefaultWhiteColor(R.drawable.ic_download_btn, true);
                        } else {
                            holder.cacheProgress.setDefaultWhiteColor(R.drawable.ic_download_white, true);
                        }
                        holder.cacheProgress.setNotCachedStateVisibility(true);
                        holder.cacheProgress.setisDefualtImageGray(false);
                        holder.cacheProgress.setData(content.getContentId(), 0, 0, false, MediaType.TRACK);
                        holder.cacheProgress.showProgressOnly(true);

                        try {
                            holder.cacheProgress.setCacheState(cacheState);

                            //set on click
                            holder.cacheProgress.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CacheStatus.CacheState cacheState = DownloadStateManager.getDownloadState("" + content.getContentId());

                                    //set click listener
                                    if (HomeActivity.instance != null && HomeActivity.instance.playerBar != null) {
                                        // Tapping the indicator of a cached track does nothing.
                                        if (cacheState == CacheStatus.CacheState.CACHED) {

                                        } else if (cacheState == CacheStatus.CacheState.NOT_CACHED) {
                                            holder.cacheProgress.setDefaultWhiteColor(R.drawable.ic_download_white, false);
                                            //start downloading
                                            queueContent(content, position);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        holder.play.setVisibility(View.GONE);
                        holder.cacheProgress.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }

                //set play click listener
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A cached track is played from the cache through the player, and a
                        // track that is not cached is queued for download. Other states, and taps
                        // made while HomeActivity.instance or its player bar is missing, are
                        // ignored.
                        CacheStatus.CacheState cacheState = DownloadStateManager.getDownloadState("" + content.getContentId());

                        //set click listener
                        if (HomeActivity.instance != null && HomeActivity.instance.playerBar != null) {
                            if (cacheState == CacheStatus.CacheState.CACHED) {
                                //start playing
                                AudioCacheHelper.playOffline(activity, content.getContentId(), MediaContentType.MUSIC);
                            } else if (cacheState == CacheStatus.CacheState.NOT_CACHED) {
                                //start downloading
                                queueContent(content, position);
                            }
                        }
                    }
                });

            } else {
                // Outside download mode the play button is restored only when favorites are
                // hidden, which matches the constructor hiding it for favorites.
                if (!showFavorites)
                    holder.play.setVisibility(View.VISIBLE);
                holder.cacheProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * get content
     *
     * @param position position in listing
     * @return any content from home listing
     */
    private HomeListingContent getContent(int position) {

        // Rows come from the primary content list. The secondary list is used only when the
        // primary one is null, so an empty primary list still wins. The chosen item is changed on
        // every bind: it receives the listing title, the list it belongs to, and an analytics
        // screen source and section. The method returns null only when both lists are null, and
        // getItemCount then reports 0 rows.
        HomeListingContent content = null;

        // These defaults stay unless the listing is recommended and the item type matches one of
        // the four cases below. Example: a recommended item of type "1" gets recommended_album and
        // "recommended_albums", while a non-recommended one keeps music and "music_home".
        String screenSource = AnalyticsKeys.ScreenSource.music.toString();
        String screenStringSec = "music_home";

        if (listingData.getContent() != null) {
            // The position comes from RecyclerView, bounded by getItemCount, which counts this
            // same list.
            content = listingData.getContent().get(position);
            content.setBucketTitle(listingData.getTitle());
            content.setBucketItems(listingData.getContent());

            if (content.getTypeId().equals("1") && listingData.isRecommended()) {
                screenSource = AnalyticsKeys.ScreenSource.recommended_album.toString();
                screenStringSec = "recommended_albums";
            } else if (content.getTypeId().equals("playlist") && listingData.isRecommended()) {
                screenSource = AnalyticsKeys.ScreenSource.recommended_playlist.toString();
                screenStringSec = "recommended_playlists";
            } else if (content.getTypeId().equals("artist_detail") && listingData.isRecommended()) {
                screenSource = AnalyticsKeys.ScreenSource.recommended_artist_radio.toString();
                screenStringSec = "recommended_artists";
            } else if (content.getTypeId().equals("21") && listingData.isRecommended()) {
                screenSource = AnalyticsKeys.ScreenSource.recommended_song.toString();
                screenStringSec = "recommended_songs";
            }
            content.setScreenSource(screenSource);
            content.setSourceSection(screenStringSec);

        } else if (listingData.getContent() != null) {

            content = listingData.getContent().get(position);
            content.setBucketTitle(listingData.getTitle());
            content.setBucketItems(listingData.getContent());

            if (content.getTypeId().equals("1") && listingData.isRecommended()) {
                screenSource = AnalyticsKeys.ScreenSource.recommended_album.toString();
                screenStringSec = "recommended_albums";
            } else if (content.getTypeId().equals("playlist") && listingData.isRecommended()) {
                screenSource = AnalyticsKeys.ScreenSource.recommended_playlist.toString();
                screenStringSec = "recommended_playlists";
            } else if (content.getTypeId().equals("artist_detail") && listingData.isRecommended()) {
                screenSource = AnalyticsKeys.ScreenSource.recommended_artist_radio.toString();
                screenStringSec = "recommended_artists";
            } else if (content.getTypeId().equals("21") && listingData.isRecommended()) {
                screenSource = AnalyticsKeys.ScreenSource.recommended_song.toString();
                screenStringSec = "recommended_songs";
            }

            content.setScreenSource(screenSource);
            content.setSourceSection(screenStringSec);
        }

        return content;
    }

    /**
     * Add content item in queue
     *
     * @param content  current content item
     * @param position current position
     */
    public void queueContent(HomeListingContent content, int position) {
        //get media Item
        MediaItem mediaItem = AppUtils.toMediaItem(content);
        // The track is rebuilt from the media item. toMediaItem must return non-null here, because
        // nothing checks it before use.
        Track track = new Track(mediaItem.getId(), mediaItem.getTitle(),
                mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());

        // Local tracks are not downloaded. The user gets a message dialog instead.
        if (track.isLocal()) {
            try {
                // The dialog is skipped when the activity is finishing, since a window shown on a
                // finishing activity can fail to attach. Any exception is only logged.
                if (!activity.isFinishing()) {
                    CustomAlertDialog dialog = new CustomAlertDialog(activity);
                    dialog.setMessage(AppUtils.getLocalizedText(activity, activity.getResources().getString(R.string.local_song_message)));
                    dialog.setNegativeButton(AppUtils.getLocalizedText(activity, activity.getResources().getString(R.string.ok)), null);
                    dialog.show();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // The copy carries the download source and the "queue" section into downloadTrack. The
            // track built above is left as it was.
            Track tempTrack = track.copy();
            //set section info
            if (downloadMode) {
                String sourceOfDownload = ScreenTracker.getCurrentScreen();
                // On the "download_songs" screen the source is "download_recommended_song". On any
                // other screen in download mode it is "recommendation_my_music". Outside download
                // mode no source is set. The track copy and the media item always get the same
                // label.
                if (!TextUtils.isEmpty(sourceOfDownload) && sourceOfDownload.equals("download_songs")) {
                    tempTrack.setDownloadSource("download_recommended_song");
                    mediaItem.setDownloadSource("download_recommended_song");
                } else {
                    tempTrack.setDownloadSource("recommendation_my_music");
                    mediaItem.setDownloadSource("recommendation_my_music");
                }
            }
            tempTrack.sourcesection = AnalyticsKeys.ScreenSource.queue.toString();
            AudioCacheHelper.saveOffline(activity, mediaItem, tempTrack);
        }
    }

    public void setListingData(HomeListingData listingData) {
        // Every row is rebound and asks for its view type again. A listing of a different type
        // therefore needs holders of the other class.
        this.listingData = listingData;
        this.notifyDataSetChanged();
    }

    public void setItemClickListener(ContentClickListener listener) {
        this.listener = listener;
    }

    /**
     * No refresh is triggered. Holders created earlier keep the favorite and play visibility their
     * constructor chose.
     */
    public void setShowFavorites(boolean showFavorites) {
        this.showFavorites = showFavorites;
    }

    /**
     * No refresh is triggered. The flag is read both by holder constructors and on every bind.
     */
    public void setDownloadMode(boolean isDowload) {
        this.downloadMode = isDowload;
    }

    @Override
    public int getItemCount() {
        // The list must be chosen exactly as getContent chooses it, or positions would index a
        // different list than the one counted.
        int count = 0;
        if (listingData.getContent() != null)
            count = listingData.getContent().size();
        else if (listingData.getContent() != null)
            count = listingData.getContent().size();

        return count;
    }

    /**
     * The view type depends only on the listing type, never on the position, so all rows of one
     * listing share one holder class. onCreateViewHolder and onBindViewHolder both switch on this
     * value, so the three must stay in step.
     */
    @Override
    public int getItemViewType(int position) {

        // Any listing type not matched below, such as "1" or "playlist", falls back to album
        // tiles.
        int viewType = viewTypeAlbum;

        if (listingData.getType().equals("live_radio")) {
            viewType = viewTypeRadio;
        } else if (listingData.getType().equals("artist")) {
            viewType = viewTypeArtist;
        } else if (listingData.getType().equals("moodsBucketList")) {
            viewType = viewTypeMood;
        } else if (listingData.getType().equals("21") || listingData.getType().equals("userMydownload")) {
            // "21" and "userMydownload" listings are built and bound with the song holder under
            // viewTypeUserDownload.
            viewType = viewTypeUserDownload;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Each cast assumes onCreateViewHolder built the holder from the same type value, which
        // holds because both come from getItemViewType.
        switch (getItemViewType(position)) {

            case viewTypeAlbum:
                bindAlbumHolder((AlbumViewHolder) viewHolder, position);
                break;

            case viewTypeArtist:
                bindArtistHolder((ArtistViewHolder) viewHolder, position);
                break;

            case viewTypeRadio:
                bindRadioHolder((RadioViewHolder) viewHolder, position);
                break;

            case viewTypeMood:
                bindMoodHolder((MoodViewHolder) viewHolder, position);
                break;

            case viewTypeSong:
                break;

            case viewTypeUserDownload:
                bindSongHolder((SongViewHolder) viewHolder, position);
                break;
        }
        hideTitleIfOff(viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {

            case viewTypeAlbum:
                viewHolder = new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_album, parentView, false));
                break;

            case viewTypeArtist:
                viewHolder = new ArtistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_category_artist_radio, parentView, false));
                break;

            case viewTypeRadio:
                viewHolder = new RadioViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_category_radio, parentView, false));
                break;

            case viewTypeMood:
                viewHolder = new MoodViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_mood, parentView, false));
                break;

            case viewTypeUserDownload:
                viewHolder = new SongViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_song, parentView, false));
                break;

            default:
                // An unknown type still gets an album holder, so creation never leaves viewHolder
                // unset.
                viewHolder = new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_listing_album, parentView, false));
                break;
        }

        return viewHolder;
    }

    /** Whether the tiles show their titles (they do unless turned off). */
    private boolean showTitle = true;

    /** Shows or hides the tiles' titles on the rows bound from now on. */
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
