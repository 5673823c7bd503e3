package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlists.Playlist;
import com.ixtania.myplay.activity.requests.ResponseListener;
import com.ixtania.myplay.activity.ui.TabIndexHolder;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppRater;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the details of a media item such as an album, playlist or track.
 */
public class MediaDetailsFragment extends BaseFragment implements ResponseListener,
        PlayerService.PlaybackListener {

    public MediaItem mediaItem;

    public int position;

    private Drawable backgroundDrawable;

    public int albumPosition;

    public MediaSetDetails mediaSetDetails;

    private Drawable favoriteDrawable;

    /**
     * The data manager that is used to execute requests.
     */
    private DataManager dataManager;

    private ImageLoader imageLoader;

    /**
     * Set whenever a header image load is requested or finishes, and never cleared in this class.
     */
    private boolean isLoading;

    private String sectionName;

    String itemId;

    private Context appContext;

    private LinearLayout containerLayout;

    RecyclerView detailsRecyclerView;

    private MediaDetailsAdapter adapter;

    private LinearLayout favoriteButton;

    private LinearLayout addToPlaylistButton;

    private TextView titleView;

    private ImageView favoriteIcon;

    private ImageView secondaryFavoriteIcon;

    private String sourceName;

    private String sectionTitle;

    private View headerView;

    private ImageView grayFavoriteIcon;

    private String eventName;

    public int currentIndex;

    private String sourceSection;

    private Playlist detailsListener;

    private boolean isEditable;

    public MediaTrackDetails trackDetails;

    /**
     * Cached from the parent fragment. Zero means not yet read.
     */
    private int parentTabIndex;

    private Video video;

    public TabIndexHolder tabIndexHolder;

    Runnable pendingRunnable;

    /**
     * Binds the loaded set details to the header, list and favourite controls. The whole body sits
     * in one catch, so an exception part way through leaves the later listeners and the favourite
     * count unset.
     */
    private void bindDetails(final MediaSetDetails details){
        try {
            setupPlayButtons(mediaItem.getTitle());
            onViewClicked(headerView);
            appendDetailItems(details);
            // The adapter is rebuilt on every bind, and the footer flag is set before it is
            // attached to the list.
            adapter = new MediaDetailsAdapter(details);
            adapter.setHasFooter(true);
            detailsRecyclerView.setAdapter(adapter);
            detailsRecyclerView.setVisibility(View.VISIBLE);
            // Posting the scroll defers it until the new adapter has been attached and laid out,
            // so the list opens at the top.
            detailsRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        detailsRecyclerView.scrollTo(0, 0);
                        detailsRecyclerView.scrollToPosition(0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } catch (Error e1) {
                        e1.printStackTrace();
                    }
                }
            });
            try {
                // The loading bar is hidden only for non-negative content types. A negative value
                // leaves it showing.
                if(details.getContentType() >= 0) {
                    headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                }
            } catch (Exception e1) {
                Logger.logException(e1);
            }
            LanguageTextView albumDetailsYearTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_album_details_year);
            LanguageTextView albumDetailsGenreTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_album_details_genre);
            LanguageTextView numOfplaysTextView = (LanguageTextView) headerView.findViewById(R.id.text_view_media_details_num_plays);
            // Plays are shown only when the view exists and the count is non-negative. The number
            // is formatted by AppUtils.formatNumber.
            if (numOfplaysTextView != null && details.getNumOfPlays() >= 0) {
                numOfplaysTextView.setText(AppUtils.formatNumber(String.valueOf(details.getNumOfPlays()), 0));
            }
            // Albums fill year and genre, and a null value keeps whatever text the view already
            // had. Playlists update the song count instead.
            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                if (details.getReleaseYear() != null) {
                    albumDetailsYearTextView.setText(details.getReleaseYear());
                }
                if (details.getGenre() != null) {
                    albumDetailsGenreTextView.setText(details.getGenre());
                }
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                updateSongCountText();
            }

            addToPlaylistButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This button runs the same toggle as the favourite button, including its
                    // online check and analytics.
                    favoriteButton.performClick();
                }
            });
            favoriteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offline taps show a dialog and leave the icons, count and button state
                    // unchanged.
                    if (!AppUtils.isOnline()) {
                        AppUtils.showOfflineDialog(getActivity());
                        return;
                    }
                    try {
                        if (grayFavoriteIcon == null) {
                            grayFavoriteIcon = (ImageView) headerView.findViewById(R.id.iv_fav_gray);
                        }
                        // The selected state of the favourite button is the only record of whether
                        // the item is already a favourite. The shown count is derived from
                        // details.getNumOfFav(), not from the current text, so with a count of 120
                        // repeated taps show 119 or 121 and never drift further.
                        if (v.isSelected()) {
                            grayFavoriteIcon.setImageDrawable(backgroundDrawable);
                            favoriteIcon.setImageResource(R.drawable.ic_favourite_white);
                            secondaryFavoriteIcon.setImageResource(R.drawable.ic_favourite_white);
                            titleView.setText(AppUtils.formatCount(details.getNumOfFav() - 1));
                            // Both buttons are disabled before the request goes out, so a second
                            // tap cannot start another add or remove while this one is pending.
                            favoriteButton.setEnabled(false);
                            addToPlaylistButton.setEnabled(false);
                            dataManager.removeFromFavorites(String.valueOf(mediaItem.getId()), sourceName, MediaDetailsFragment.this);
                        } else {
                            grayFavoriteIcon.setImageDrawable(favoriteDrawable);
                            favoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);
                            secondaryFavoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);
                            titleView.setText(AppUtils.formatCount(details.getNumOfFav() + 1));
                            favoriteButton.setEnabled(false);
                            addToPlaylistButton.setEnabled(false);
                            dataManager.addToFavorites(String.valueOf(mediaItem.getId()), sourceName, MediaDetailsFragment.this);
                            // The rating prompt counts adding a favourite as a significant event.
                            // Removing one does not count.
                            new AppRater(appContext).onSignificantEvent(true);
                            Map<String, String> data = new HashMap<>();
                            data.put(AnalyticsKeys.AnalyticsKey2.TitleContentID.toString(), mediaItem.getTitle() + "_" + mediaItem.getId());
                            data.put(AnalyticsKeys.AnalyticsKey2.Type.toString(), mediaItem.getMediaType().toString());
                            data.put(AnalyticsKeys.AnalyticsKey2.Source.toString(), sectionName);
                            AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.FavoriteButton.toString(), data);

                            // The map is reused, so it is cleared first. The second event then
                            // carries only its own two keys.
                            data.clear();
                            data.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
                            data.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsAction3.Favorite.toString());
                            AnalyticsTracker.logEventData(eventName, data);
                        }
                    } catch (Exception e1) {
                        Logger.logException(e1);
                    }
                }
            });
            // A negative favourite count leaves the existing text unchanged.
            if (details.getNumOfFav() >= 0) {
                titleView.setText(AppUtils.formatCount(details.getNumOfFav()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tags each item with the music-videos screen source. A null or empty list does nothing.
     */
    private void setMusicVideoSource(List<MediaItem> items){
        if (items != null && items.size() > 0){
            for (MediaItem item : items){
                item.setScreenSource(AnalyticsKeys.ScreenSource.musicvideos.toString());
            }
        }
    }

    /**
     * Editable views record the playlist as the track's source, and all others record the media
     * item. A null track is ignored.
     */
    private void applyTrackSource(Track track){
        if (track != null){
            if (isEditable){
                track.setSourcePlaylist(detailsListener);
            } else {
                track.setSourceMediaItem(mediaItem);
            }
        }
    }

    /**
     * Hides the favourite and add-to-playlist buttons for editable views. Nothing here shows them
     * again.
     */
    private void hideActionButtons(){
        if (isEditable){
            favoriteButton.setVisibility(View.GONE);
            addToPlaylistButton.setVisibility(View.GONE);
        }
    }

    private void loadHeaderImages() {
        // When set details exist they take priority over the media item's own images. A non-empty
        // image URL on the details always gives the single header image, whatever the content
        // type.
        if(mediaSetDetails != null) {
            imageLoader = ImageLoader.getInstance(getActivity());

            if(!TextUtils.isEmpty(mediaSetDetails.getImageUrl())) {
                final ImageView headerImage = (ImageView) headerView.findViewById(com.facebook.R.id.image);
                headerImage.setVisibility(View.VISIBLE);
                imageLoader.load(mediaSetDetails.getImageUrl(), new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onLoaded(Bitmap imageBitmap) {
                        try {
                            // View.setBackground exists only from API 16. Older devices need the
                            // deprecated setBackgroundDrawable.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                headerImage.setBackground(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                isLoading = true;

                            } else {
                                headerImage.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                isLoading = true;
                            }

                            applyPalette(imageBitmap);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onFailed(Drawable placeholder) {

                    }
                });
            }else {
                String[] imageUrl = ImageUrlHelper.getImageUrls(mediaSetDetails.getImages(), 2, DataManager.getDefaultImageSize());
                // Content type 1 shows one full header image. Any other value builds the 2x2 grid
                // of the first four images.
                if(mediaSetDetails.getContentType() == 1) {
                    final ImageView headerImage = (ImageView) headerView.findViewById(com.facebook.R.id.image);
                    headerImage.setVisibility(View.VISIBLE);
                    // An empty first URL leaves the header visible with nothing loaded into it.
                    if(imageUrl != null && imageUrl.length > 0 && !TextUtils.isEmpty(imageUrl[0])) {
                        imageLoader.load(imageUrl[0], new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onLoaded(Bitmap imageBitmap) {
                                try {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                        headerImage.setBackground(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                        isLoading = true;

                                    } else {
                                        headerImage.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                        isLoading = true;
                                    }
                                    applyPalette(imageBitmap);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onFailed(Drawable placeholder) {

                            }
                        });
                    }
                }else {
                    // Playlist artwork is shown as a 2x2 grid of the first four images.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    // Each cell is height by height, and two cells fill a row of the given width,
                    // so the grid is square. For example, a 1080 px screen with a 32 px margin
                    // gives a width of 1016 and cells of 508 px.
                    final int width = displaymetrics.widthPixels - AppUtils.getHorizontalMargin(getActivity()) * 2, height = width / 2;

                    LinearLayout ll = (LinearLayout) headerView.findViewById(R.id.ll_playlist_images);
                    try {
                        // Clearing the container first keeps repeated calls from stacking a second
                        // grid under the first.
                        ll.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ll.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams topLLParams = new LinearLayout.LayoutParams(width, height);
                    LinearLayout topLL = new LinearLayout(getActivity());
                    topLL.setLayoutParams(topLLParams);

                    // Editable playlists use FIT_CENTER for empty cells. The top-left cell
                    // switches to FIT_XY once its bitmap arrives.
                    ImageView.ScaleType playlistImageTopLeftScaleType = ImageView.ScaleType.CENTER_INSIDE;
                    if (isEditable) {
                        playlistImageTopLeftScaleType = ImageView.ScaleType.FIT_CENTER;
                    }

                    final ImageView topLeftImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams topLeftImageParams = new LinearLayout.LayoutParams(height, height);
                    topLeftImage.setLayoutParams(topLeftImageParams);
                    topLeftImage.setScaleType(playlistImageTopLeftScaleType);

                    final ImageView topRightImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams topRightImageParams = new LinearLayout.LayoutParams(height, height);
                    topRightImage.setLayoutParams(topRightImageParams);
                    topRightImage.setScaleType(playlistImageTopLeftScaleType);

                    topLL.addView(topLeftImage);
                    topLL.addView(topRightImage);

                    ll.addView(topLL);
                    ll.setBackgroundResource(R.drawable.background_home_tile_album_default);
                    // Only the top-left image goes through a callback, because its bitmap also
                    // drives applyPalette. The other cells use loadImage and never affect the
                    // palette.
                    if (imageUrl != null && imageUrl.length > 0) {
                        imageLoader.load(imageUrl[0], new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onLoaded(Bitmap imageBitmap) {
                                try {
                                    topLeftImage.setImageBitmap(imageBitmap);
                                    topLeftImage.setScaleType(ImageView.ScaleType.FIT_XY);

                                    isLoading = true;
                                    applyPalette(imageBitmap);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onFailed(Drawable placeholder) {

                            }
                        });
                        // isLoading is set as soon as a load is requested and again when a bitmap
                        // arrives. Nothing here sets it back to false.
                        isLoading = true;
                    } else {
                        topLeftImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 1) {
                        loadImage(imageUrl[1], topRightImage);
                        isLoading = true;
                    } else {
                        topRightImage.setImageBitmap(null);
                    }

                    LinearLayout.LayoutParams bottomLLParams = new LinearLayout.LayoutParams(width, height);
                    LinearLayout bottomLL = new LinearLayout(getActivity());
                    bottomLL.setLayoutParams(bottomLLParams);

                    final ImageView bottomLeftImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams bottomLeftImageParams = new LinearLayout.LayoutParams(height, height);
                    bottomLeftImage.setLayoutParams(bottomLeftImageParams);
                    bottomLeftImage.setScaleType(playlistImageTopLeftScaleType);

                    final ImageView bottomRightImage = new ImageView(getActivity());
                    LinearLayout.LayoutParams bottomRightImageParams = new LinearLayout.LayoutParams(height, height);
                    bottomRightImage.setLayoutParams(bottomRightImageParams);
                    bottomRightImage.setScaleType(playlistImageTopLeftScaleType);

                    bottomLL.addView(bottomLeftImage);
                    bottomLL.addView(bottomRightImage);

                    ll.addView(bottomLL);
                    if (imageUrl != null && imageUrl.length > 2) {
                        loadImage(imageUrl[2], bottomLeftImage);
                        isLoading = true;
                    } else {
                        bottomLeftImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 3) {
                        loadImage(imageUrl[3], bottomRightImage);
                        isLoading = true;
                    } else {
                        bottomRightImage.setImageBitmap(null);
                    }
                }
            }
        } else {
            imageLoader = ImageLoader.getInstance(getActivity());
            final String[] imageUrl = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 2, DataManager.getDefaultImageSize());
            if(mediaItem.getContentType() == 1) {
                final ImageView headerImage = (ImageView) headerView.findViewById(com.facebook.R.id.image);
                headerImage.setVisibility(View.VISIBLE);
                if(imageUrl != null && imageUrl.length > 0 && !TextUtils.isEmpty(imageUrl[0])) {
                    imageLoader.load(imageUrl[0], new ImageLoader.ImageLoadCallback() {

                        @Override
                        public void onLoaded(Bitmap imageBitmap) {
                            try {
                                // The callback can arrive after the fragment has been detached.
                                // Without an activity, the resources needed for the drawable
                                // cannot be reached.
                                if (getActivity() != null) {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                        headerImage.setBackground(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                        isLoading = true;

                                    } else {
                                        headerImage.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), imageBitmap));
                                        isLoading = true;
                                    }
                                    applyPalette(imageBitmap);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onFailed(Drawable placeholder) {

                        }
                    });
                }
            }else {
                // Playlist artwork is shown as a 2x2 grid of the first four images.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                final int width = displaymetrics.widthPixels - AppUtils.getHorizontalMargin(getActivity()) * 2, height = width / 2;
                LinearLayout ll = (LinearLayout) headerView.findViewById(R.id.ll_playlist_images);

                try {
                    ll.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ll.setOrientation(LinearLayout.VERTICAL);

                ImageView.ScaleType playlistImageTopLeftScaleType = ImageView.ScaleType.CENTER_INSIDE;
                if (isEditable) {
                    playlistImageTopLeftScaleType = ImageView.ScaleType.FIT_CENTER;
                }

                LinearLayout.LayoutParams topLLParams = new LinearLayout.LayoutParams(width, height);
                LinearLayout topLL = new LinearLayout(getActivity());
                topLL.setLayoutParams(topLLParams);

                final ImageView topLeftImage = new ImageView(getActivity());
                LinearLayout.LayoutParams topLeftImageParams = new LinearLayout.LayoutParams(height, height);
                topLeftImage.setLayoutParams(topLeftImageParams);
                topLeftImage.setScaleType(playlistImageTopLeftScaleType);

                final ImageView topRightImage = new ImageView(getActivity());
                LinearLayout.LayoutParams topRightImageParams = new LinearLayout.LayoutParams(height, height);
                topRightImage.setLayoutParams(topRightImageParams);
                topRightImage.setScaleType(playlistImageTopLeftScaleType);

                topLL.addView(topLeftImage);
                topLL.addView(topRightImage);

                ll.addView(topLL);

                LinearLayout.LayoutParams bottomLLParams = new LinearLayout.LayoutParams(width, height);
                LinearLayout bottomLL = new LinearLayout(getActivity());
                bottomLL.setLayoutParams(bottomLLParams);

                final ImageView bottomLeftImage = new ImageView(getActivity());
                LinearLayout.LayoutParams bottomLeftImageParams = new LinearLayout.LayoutParams(height, height);
                bottomLeftImage.setLayoutParams(bottomLeftImageParams);
                bottomLeftImage.setScaleType(playlistImageTopLeftScaleType);

                final ImageView bottomRightImage = new ImageView(getActivity());
                LinearLayout.LayoutParams bottomRightImageParams = new LinearLayout.LayoutParams(height, height);
                bottomRightImage.setLayoutParams(bottomRightImageParams);
                bottomRightImage.setScaleType(playlistImageTopLeftScaleType);

                bottomLL.addView(bottomLeftImage);
                bottomLL.addView(bottomRightImage);
                ll.addView(bottomLL);
                ll.setBackgroundResource(R.drawable.background_home_tile_album_default);
                // The grid images load only when at least two URLs come back. With one or none,
                // every cell keeps the default tile background, so the inner length checks here
                // only matter for slots two to four.
                if (imageUrl != null && imageUrl.length > 1) {
                    if (imageUrl != null && imageUrl.length > 0) {
                        imageLoader.load(imageUrl[0], new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onLoaded(Bitmap imageBitmap) {
                                try {
                                    topLeftImage.setImageBitmap(imageBitmap);
                                    topLeftImage.setScaleType(ImageView.ScaleType.FIT_XY);

                                    isLoading = true;
                                    applyPalette(imageBitmap);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onFailed(Drawable placeholder) {

                            }
                        });
                        isLoading = true;
                    } else {
                        topLeftImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 1) {
                        loadImage(imageUrl[1], topRightImage);
                        isLoading = true;
                    } else {
                        topRightImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 2) {
                        loadImage(imageUrl[2], bottomLeftImage);
                        isLoading = true;
                    } else {
                        bottomLeftImage.setImageBitmap(null);
                    }

                    if (imageUrl != null && imageUrl.length > 3) {
                        loadImage(imageUrl[3], bottomRightImage);
                        isLoading = true;
                    } else {
                        bottomRightImage.setImageBitmap(null);
                    }
                }

            }
        }
    }

    private void loadPlaylistImage(){
        final ImageView imageView = (ImageView) headerView.findViewById(com.facebook.R.id.image);
        // Playlists hide the single image view and use the header or grid built by
        // loadHeaderImages.
        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            imageView.setVisibility(View.GONE);
            loadHeaderImages();
        } else {
            // The URL stays empty when no image comes back, and an empty URL skips the load
            // entirely.
            String imageUrl = "";
            // Tracks request images with argument 2 and other types with 0, both at dataManager's
            // image size. The header path uses the static default size instead.
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                String[] strImageUrlList = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 2, dataManager.getImageSize());
                if (strImageUrlList != null && strImageUrlList.length > 0) imageUrl = strImageUrlList[0];
            } else {
                String[] strImageUrlList = ImageUrlHelper.getImageUrls(mediaItem.getImages(), 0, dataManager.getImageSize());
                if (strImageUrlList != null && strImageUrlList.length > 0) imageUrl = strImageUrlList[0];
            }
            imageLoader = ImageLoader.getInstance(getActivity());
            // Any earlier load for this view is cancelled before a new one starts, so an older
            // request cannot replace the newer image.
            ImageLoader.getInstance(appContext).cancelLoad(imageView);
            if (appContext != null && mediaItem != null && imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance(appContext).load(imageUrl, new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onLoaded(Bitmap imageBitmap) {

                        try {
                            imageView.setImageBitmap(imageBitmap);
                            applyPalette(imageBitmap);
                            isLoading = true;
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onFailed(Drawable placeholder) {
                        // The bitmap is cleared first so the default tile shows in place of any
                        // earlier image.
                        imageView.setImageBitmap(null);
                        imageView.setImageResource(R.drawable.background_home_tile_album_default);
                    }
                });
            }
        }
    }

    /**
     * Caches the parent's tab index. A value of 0 counts as not yet read, so a real index of 0 is
     * fetched from the parent on every call. Returns 0 when the parent is not a TabIndexHolder.
     */
    private int getParentTabIndex(){
        if (parentTabIndex > 0){
            return parentTabIndex;
        } else if (getParentFragment() != null && getParentFragment() instanceof TabIndexHolder){
            parentTabIndex = ((TabIndexHolder) getParentFragment()).getTabIndex();
            return parentTabIndex;
        }
        return 0;
    }

    /**
     * Pushes the cached index back to the parent. If getParentTabIndex never ran, this sends the
     * field's default of 0.
     */
    private void notifyParentTabSelected(){
        if (getParentFragment() != null && getParentFragment() instanceof TabIndexHolder){
            ((TabIndexHolder) getParentFragment()).setTabIndex(parentTabIndex);
        }
    }

    /**
     * Refreshes the list when playback changes, so the rows can show the current play state. Only
     * music mode and this one action are handled. PLAYING, PAUSED and STOPPED all trigger the same
     * refresh, and other states are ignored.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(PlayerService.service !=null &&
                    PlayerService.service.getPlayMode() == PlayerMode.MUSIC
                                && intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                if(PlayerService.service.getPlayerState() == PlayerService.PlayerState.PLAYING) {
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                }
                else if(PlayerService.service.getPlayerState() == PlayerService.PlayerState.PAUSED
                        || PlayerService.service.getPlayerState() == PlayerService.PlayerState.STOPPED) {
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                }
            }
        }
    }

    /**
     * Refreshes the list only when the intent carries a clearQueue extra set to true. A missing or
     * false extra does nothing.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if(intent != null && intent.hasExtra("clearQueue") && intent.getBooleanExtra("clearQueue", false) && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
