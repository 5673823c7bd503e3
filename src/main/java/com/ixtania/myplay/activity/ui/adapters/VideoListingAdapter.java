/*
 * Shows a "more" listing of videos, or of video playlists when the section type is "video_pl", as
 * a RecyclerView in which one view type applies to every row. A video row gets its title,
 * subtitle, poster, a tap handler, an options popup, and a cache state indicator. That indicator
 * is looked up on a BackgroundExecutor thread and applied through a Handler only if the holder
 * still shows the same item. A playlist row gets its title, video count, poster and a playlist
 * options popup, and its holder sizes the tile to the full display width at 16:9. Binding the last
 * row calls the fragment's onSelected().
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.MoreVideoBucketFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
import com.ixtania.myplay.activity.util.MediaOptionsPopup5;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListingAdapter extends RecyclerView.Adapter {

    /**
     * View type ids used as switch case labels in onBindViewHolder and onCreateViewHolder;
     * getItemViewType returns one of the two.
     */
    private final int videoViewType = 1;
    private final int playlistViewType = 2;
    private Activity activity;
    private ContentClickListener listener;
    private String sectionType, imageTag;
    private List<HomeListingContent> items = new ArrayList<HomeListingContent>();
    private ImageLoader imageLoader;
    /**
     * Created when the adapter is constructed, so it posts to the Looper of the thread that built
     * the adapter; the cache state updates are applied through it.
     */
    private Handler handler = new Handler();
    private MoreVideoBucketFragment fragment;

    public VideoListingAdapter(MoreVideoBucketFragment fragment, Activity activity, String sectionType, List<HomeListingContent> items) {
        this.activity = activity;
        this.fragment = fragment;
        this.sectionType = sectionType;
        // Copies the caller's list, so later changes to it do not change the rows.
        this.items = new ArrayList<HomeListingContent>(items);
        imageLoader = ImageLoader.getInstance(activity);
        imageTag = ImageLoader.DEFAULT_TAG;
    }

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
     * Binds a video row. Title, subtitle, poster and tap handler are set at once; the cache
     * indicator is filled in later from a background lookup.
     */
    private void bindVideoViewHolder(final VideoViewHolder holder, final int position) {
        final HomeListingContent item = getItem(position);
        // Tags the item on every bind, so the item handed to the listener carries the
        // video_bucket_more source and the "video_more" section.
        item.setScreenSource(AnalyticsKeys.ScreenSource.video_bucket_more.toString());
        item.setSourceSection("video_more");
        if (item != null) {
            holder.titleText.setText(item.getContentTitle());

            String subtitle = item.getSubtitle();
            // An empty subtitle hides the view, so a recycled holder does not show the previous
            // row's subtitle.
            if (!TextUtils.isEmpty(subtitle)) {
                holder.subtitleText.setText(subtitle);
                holder.subtitleText.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }

            try {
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
                            R.drawable.background_home_tile_video_default,imageTag);
                } else {
                    // With no activity or an empty URL, only the default video drawable is passed
                    // to the loader, with a null callback, URL and tag.
                    imageLoader.loadImage(null, null, holder.posterImage, R.drawable.background_home_tile_video_default,null);
                }
            } catch (Error e) {
                // Only Errors such as OutOfMemoryError are caught and logged; binding then goes on
                // to the tap handler and the cache lookup.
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

            // Records which item this holder now shows, before the background lookup starts. If
            // the holder is rebound from item A to item B before A's lookup finishes, boundItem is
            // B and A's result is dropped.
            holder.boundItem = item;
            // Looks up the cache state off the UI thread, then applies it on the UI thread.
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The activity is checked on the worker thread; once clear() has nulled
                        // it, no lookup is made and the indicator is left as it is.
                        if (activity != null) {
                            final MediaItem mediaItem = AppUtils.toMediaItem(item);
                            // The video cache lookup is keyed by the media id as a string and is
                            // done on the background thread.
                            final CacheStatus.CacheState cacheState = AudioCacheManager.getVideoCacheState(activity.getApplicationContext(), "" + mediaItem.getId());
                            // The cache state is applied through the handler, so view changes
                            // happen on its Looper thread rather than on the worker thread.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (holder.boundItem != item) {
                                        return;
                                    }
                                    // The indicator is set up with the media id and title, a size
                                    // of 0, MediaType.TRACK and progress-only display, and then
                                    // gets the looked-up cache state.
                                    holder.cacheProgress.setNotCachedStateVisibility(true);
                                    holder.cacheProgress.setisDefualtImageGray(true);
                                    holder.cacheProgress.setData(mediaItem.getId(), mediaItem.getTitle(), 0l, false,MediaType.TRACK);
                                    holder.cacheProgress.showProgressOnly(true);
                                    holder.cacheProgress.setCacheState(cacheState);
                                    // Tapping the indicator asks HomeActivity to save this item
                                    // offline, passing -1 as the position.
                                    holder.cacheProgress.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            if (HomeActivity.instance != null) {
                                                HomeActivity.instance.onMediaItemOptionSaveOfflineSelected(mediaItem, -1);
                                            }
                                        }
                                    });
                                }
                            });

                        }
                    } catch (Exception e) {
                        // Any Exception in the lookup is logged, nothing is posted, and the
                        // indicator keeps whatever it showed before.
                        Logger.logException(e);
                    }
                }
            });

            // The activity must be a HomeActivity, since it is cast to one for two popup
            // arguments. The button is disabled while the popup is open and enabled again on
            // dismiss, so it takes no second tap in the meantime.
            holder.optionsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MediaItem mediaItem = AppUtils.toMediaItem(item);
                    MediaOptionsPopup4 popupMenu = new MediaOptionsPopup4(activity, 1, mediaItem, position, (HomeActivity) activity, (HomeActivity) activity, AnalyticsKeys.ScreenSource.video_bucket_more.toString(), false);
                    popupMenu.showPopup(v);
                    v.setEnabled(false);
                    popupMenu.setDismissListener(new MediaOptionsPopup4.DismissListener() {
                        @Override
                        public void onDismiss() {
                            v.setEnabled(true);
                        }
                    });
                }


            });
        }
    }

    /**
     * Binds a video playlist row: title, video count, poster, tap handler and a playlist options
     * popup.
     */
    private void bindVideoPlaylistViewHolder(final VideoPlaylistViewHolder holder, final int position) {
        final HomeListingContent item = getItem(position);
        item.setScreenSource(AnalyticsKeys.ScreenSource.video_playlist_more.toString());
        item.setSourceSection("video_playlist".toString());
        if (item != null) {
            holder.titleText.setText(item.getContentTitle());
            // A count such as "12" is shown as "12 Videos"; when the count is empty, the subtitle
            // text is left as it was.
            String subtitle = item.getVideoCount();

            if (!TextUtils.isEmpty(subtitle)) {
                holder.subtitleText.setText(subtitle + " Videos");
            }

            try {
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
                            R.drawable.background_home_tile_video_default,imageTag);
                } else {
                    // With no activity or an empty URL, the default video drawable is set
                    // directly, without the loader.
                    holder.posterImage.setImageResource(R.drawable.background_home_tile_video_default);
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

            holder.optionsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MediaItem mediaItem = AppUtils.toMediaItem(item);
                    // Uses the playlist popup, given both the converted MediaItem and the original
                    // item, and marked as opened from a playlist.
                    MediaOptionsPopup5 popupMenu = new MediaOptionsPopup5(activity, 1, mediaItem, item, position, (HomeActivity) activity, (HomeActivity) activity, AnalyticsKeys.ScreenSource.video_playlist_more.toString(), false, false);
                    popupMenu.setFromPlaylist(true);
                    popupMenu.showPopup(v);
                    v.setEnabled(false);
                    popupMenu.setDismissListener(new MediaOptionsPopup5.DismissListener() {
                        @Override
                        public void onDismissed() {
                            v.setEnabled(true);
                        }
                    });
                }
            });

        }
    }

    /**
     * Empties the rows and notifies, so getItemCount returns 0. It also nulls the activity, which
     * pending background lookups check before doing any work.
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

    public void setListener(ContentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the batch and always refreshes the whole list, with no range insert.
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
        // Every row gets the playlist type only when sectionType is exactly "video_pl"; any other
        // value gives the video type. position is ignored.
        int viewtype = videoViewType;

        if (!sectionType.equals("22") &&
                sectionType.equals("video_pl")) {
            viewtype = playlistViewType;
        }

        return viewtype;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case videoViewType:
                bindVideoViewHolder((VideoViewHolder) holder, position);
                break;

            case playlistViewType:
                bindVideoPlaylistViewHolder((VideoPlaylistViewHolder) holder, position);
                break;

            default:
                break;
        }

        // After binding the last row, for example position 29 of 30, the fragment's onSelected()
        // is called. This happens again on each rebind of that row.
        int position2 = getItemCount();
        if (position2 > 0 && position == position2 - 1) {
            if (fragment != null)
                fragment.onSelected();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case playlistViewType:
                holder = new VideoPlaylistViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_video_playlist, parent, false));
                break;
            case videoViewType:
                holder = new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_video, parent, false));
                break;

            default:
                holder = new VideoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_more_listing_video, parent, false));
                break;
        }
        return holder;
    }


    // ////////////////////////////////////////////////////////////
    // ViewHolders

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleText;
        ImageView posterImage;
        ImageView optionsImage;
        ImageView selectorImage;
        RelativeLayout tileLayout;
        LanguageTextView subtitleText;
        public CustomCacheStateProgressBar cacheProgress;
        HomeListingContent boundItem;

        /**
         * Unlike the playlist holder, this one does not resize its tile, so the layout's own size
         * applies.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);

            titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            optionsImage = (ImageView) itemView.findViewById(R.id.iv_options);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            tileLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            subtitleText = (LanguageTextView) itemView.findViewById(R.id.text_sub_title);
            cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.player_queue_progress_cache_state);
        }
    }

    private class VideoPlaylistViewHolder extends RecyclerView.ViewHolder {

        LanguageTextView titleText;
        ImageView posterImage;
        ImageView optionsImage;
        ImageView selectorImage;
        RelativeLayout tileLayout;
        LanguageTextView subtitleText;

        /**
         * Finds the row's views, then sizes the tile to the display's full width and a 16:9
         * height.
         */
        public VideoPlaylistViewHolder(View itemView) {
            super(itemView);

            titleText = (LanguageTextView) itemView.findViewById(R.id.text_title);
            posterImage = (ImageView) itemView.findViewById(R.id.iv_poster);
            optionsImage = (ImageView) itemView.findViewById(R.id.iv_options);
            selectorImage = (ImageView) itemView.findViewById(R.id.iv_selector);
            tileLayout = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            subtitleText = (LanguageTextView) itemView.findViewById(R.id.text_sub_title);
            try {
                // Needs the activity that was set in the constructor to reach the window service.
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int screenWidth = 0, screenHeight = 0;

                // Full screen width with a 16:9 height.
                if (Build.VERSION.SDK_INT < 13) {
                    screenWidth = display.getWidth();
                    screenHeight = (int) (screenWidth / 1.7778);
                } else {
                    Point size = new Point();
                    display.getSize(size);
                    screenWidth = size.x;
                    screenHeight = (int) (size.x / 1.7778);
                }

                Logger.logMessage("MediaTiledapter screenWidth:" + screenWidth + ":" + screenHeight);
                tileLayout.getLayoutParams().height = screenHeight;
                tileLayout.getLayoutParams().width = screenWidth;
            } catch (Error e) {
                // An Error while measuring is handed to AppUtils.handleOutOfMemory, and the tile
                // keeps the size from its layout.
                AppUtils.handleOutOfMemory();
            }
        }
    }


}
