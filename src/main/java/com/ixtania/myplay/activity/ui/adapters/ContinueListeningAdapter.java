/*
 * Feeds a horizontal list of recently played items, picking one of three tile layouts by media
 * type: album (also used for any unlisted type), playlist (including MY_PLAYLIST), and radio (LIVE
 * and artist types). getItemViewType and onCreateViewHolder map each type to a layout, and
 * onBindViewHolder passes each holder to its own bind method. Each bind method sets the title,
 * loads the poster through the shared ImageLoader with a default drawable, and wires tap handlers.
 * A tap builds a MediaItem tagged with the recently_played source, logs analytics, then hands off
 * to MediaItemOptionListener, ContinueListeningActionListener or HomeActivity. Both listeners must
 * be set through their setters before any tile is tapped, because the handlers call them without
 * null checks.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup4;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

import java.util.List;

public class ContinueListeningAdapter extends RecyclerView.Adapter {

    /**
     * The view type ids are constant initialised finals, so they are compile-time constants and
     * can serve as case labels in onCreateViewHolder's switch.
     */
    private final int albumViewType = 1;
    private final int playlistViewType = 2;
    private final int radioViewType = 3;

    private Activity activity;
    /**
     * Kept as passed, not copied, so the caller must notify the adapter after changing this list.
     */
    private List<ContinueListeningItem> items;
    private ImageLoader imageLoader;
    /**
     * Every image load in this adapter uses this one cache tag.
     */
    private String imageCacheTag;
    /**
     * Receives "show details" requests from album and playlist tiles, and is handed to every
     * options popup.
     */
    private MediaItemOptionListener listener;
    /**
     * Opens user playlists (MY_PLAYLIST) from a tap, and is passed to the playlist options popup.
     */
    private ContinueListeningActionListener playlistListener;

    public ContinueListeningAdapter(Activity activity, List<ContinueListeningItem> listingData) {
        this.activity = activity;
        this.items = listingData;

        this.imageLoader = ImageLoader.getInstance(activity);
        this.imageCacheTag = ImageLoader.DEFAULT_TAG;
    }

    public void setListener(MediaItemOptionListener listener) {
        this.listener = listener;
    }

    public void setPlaylistListener(ContinueListeningActionListener playlistListener) {
        this.playlistListener = playlistListener;
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this often, so this log line is written many times per layout pass.
        Logger.logMessage("ContinueListeningAdapter Count :::::::::::::::::::::::: " + items.size());
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ContinueListeningItem item = items.get(position);
        switch (item.getMediaType()) {
            case ALBUM:
                return albumViewType;
            case PLAYLIST:
            case MY_PLAYLIST:
                return playlistViewType;
            case LIVE:
            case ARTIST:
            case ARTIST_OLD:
                return radioViewType;
            default:
                return albumViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // These checks must match the mapping in getItemViewType, or the cast to the holder class
        // fails. Types outside the three groups are bound as albums, like their layout.
        ContinueListeningItem item = items.get(position);
        if (holder instanceof AlbumViewHolder) {
            bindAlbumViewHolder((AlbumViewHolder) holder, item, position);
        } else if (item.getMediaType() == MediaType.PLAYLIST || item.getMediaType() == MediaType.MY_PLAYLIST) {
            bindPlaylistViewHolder((PlaylistViewHolder) holder, item, position);
        } else if (item.getMediaType() == MediaType.LIVE || item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
            bindRadioViewHolder((RadioViewHolder) holder, item, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case albumViewType:
                // Inflating with the parent but attachToRoot false applies the parent's layout
                // params while leaving the attach step to RecyclerView.
                View albumTile = LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_album, parent, false);
                viewHolder = new AlbumViewHolder(albumTile);
                break;
            case playlistViewType:
                View playlistTile = LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_playlist, parent, false);
                viewHolder = new PlaylistViewHolder(playlistTile);
                break;
            case radioViewType:
                View radioTile = LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_radio, parent, false);
                viewHolder = new RadioViewHolder(radioTile);
                break;
            default:
                View defaultTile = LayoutInflater.from(activity).inflate(R.layout.item_music_continue_listening_album, parent, false);
                viewHolder = new AlbumViewHolder(defaultTile);
                break;
        }

        return viewHolder;
    }

    /**
     * @param position - currentPosition in the list
     */
    private void bindAlbumViewHolder(final AlbumViewHolder hovder, final ContinueListeningItem item, final int position) {
        hovder.titleView.setText(item.getTitle());
        try {
            // Stays empty when the item has no images, which routes the load to the
            // placeholder-only branch below.
            String imageUrl = "";
            if (item.getImages() != null) {
                imageUrl = ImageUrlHelper.getImageUrl(item.getImages());
            }
            // Clearing first stops a recycled holder from showing the previous item's poster while
            // the new one loads.
            hovder.posterView.setImageBitmap(null);
            if (activity != null && !TextUtils.isEmpty(imageUrl)) {

                // Both callbacks are empty; the loader itself puts the fetched image or the
                // default drawable into the view.
                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                }, imageUrl, hovder.posterView, R.drawable.background_home_tile_album_default, imageCacheTag);
            } else {
                // A null URL loads just the album default drawable into the poster.
                imageLoader.loadImage(null, null, hovder.posterView, R.drawable.background_home_tile_album_default, imageCacheTag);
            }

        } catch (Error e) {
            // Catching Error here lets the click handlers below still be wired when the image step
            // fails.
            Logger.logInfo(getClass() + ":701", e.toString());
        }

        // The selector covers the tile, so a tap on the tile opens the album's details through the
        // listener.
        hovder.selectorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String flurryPlaylistTypeMessage = "";

                flurryPlaylistTypeMessage = AnalyticsKeys.AnalyticsAction2.Album.toString();

                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.RecentlyPlayed.toString(), AnalyticsKeys.AnalyticsAction.TappedToOpen.toString(), flurryPlaylistTypeMessage, 0L);

                // A new MediaItem is built on each tap from the item's id, title and images, with
                // its type fixed to ALBUM whatever the item's own type is; the title fills both
                // title fields.
                MediaItem mediaItem = new MediaItem(item.getId(), item.getTitle(), item.getTitle(), null, null, null, MediaType.ALBUM.toString(), 0, 0, item.getImages(), 0L, AnalyticsKeys.ScreenSource.recently_played.toString());

                mediaItem.setSource("recently_played");

                // analytics update
                CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                        "Recently Played",
                        "Album",
                        position + 1);
                listener.onMediaItemOptionShowDetailsSelected(mediaItem, position);
            }
        });

        // The options tap opens a MediaOptionsPopup4 anchored to the tapped icon.
        hovder.optionsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {

                MediaItem mediaItem = new MediaItem(item.getId(), item.getTitle(), item.getTitle(), null, null, null, MediaType.ALBUM.toString(), 0, 0, item.getImages(), 0L, AnalyticsKeys.ScreenSource.recently_played.toString());

                mediaItem.setSource("recently_played");


                // The cast needs the adapter's activity to be a FragmentActivity, or the tap
                // throws ClassCastException.
                MediaOptionsPopup4 optionsMenu = new MediaOptionsPopup4(activity, 1, mediaItem, position, listener, (FragmentActivity) activity, AnalyticsKeys.ScreenSource.recently_played.toString(), true, false, true, false, false);

                optionsMenu.showPopup(view);
                // The icon stays disabled while the popup is open, so repeated taps can't stack
                // popups; the dismiss listener turns it back on.
                view.setEnabled(false);

                optionsMenu.setDismissListener(new MediaOptionsPopup4.DismissListener() {
                    @Override
                    public void onDismiss() {
                        view.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * @param position - currentPosition in the list
     */
    private void bindPlaylistViewHolder(final PlaylistViewHolder hovder, final ContinueListeningItem item, final int position) {

        hovder.titleView.setText(item.getTitle());

        try {
            String imageUrl = item.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                // Hiding the grid lets the single poster show through.
                hovder.imagesLayout.setVisibility(View.GONE);
                hovder.posterView.setImageBitmap(null);
                if (activity != null && !TextUtils.isEmpty(imageUrl)) {

                    imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    }, imageUrl, hovder.posterView, R.drawable.background_media_details_playlist_inside_thumb, imageCacheTag);
                } else {
                    imageLoader.loadImage(null, null, hovder.posterView, R.drawable.background_media_details_playlist_inside_thumb, imageCacheTag);
                }

            } else {
                if (item.getImages() != null) {
                    // Grid mode starts here: the poster gets the placeholder and the grid is shown
                    // over it.
                    String[] imageUrls = ImageUrlHelper.getImageUrls(item.getImages(), 0, DataManager.getScreenClass());
                    imageLoader.loadImage(null, null, hovder.posterView, R.drawable.background_media_details_playlist_inside_thumb, imageCacheTag);
                    hovder.imagesLayout.setVisibility(View.VISIBLE);
                    if (imageUrls != null && imageUrls.length > 0) {
                        loadTileImage(imageUrls[0], hovder.tile1View);
                    } else {
                        // Each tile without a URL is cleared so a recycled holder doesn't keep an
                        // old tile image.
                        hovder.tile1View.setImageBitmap(null);
                    }

                    if (imageUrls != null && imageUrls.length > 1) {
                        loadTileImage(imageUrls[1], hovder.tile2View);
                    } else {
                        hovder.tile2View.setImageBitmap(null);
                    }

                    if (imageUrls != null && imageUrls.length > 2) {
                        loadTileImage(imageUrls[2], hovder.tile3View);
                    } else {
                        hovder.tile3View.setImageBitmap(null);
                    }

                    if (imageUrls != null && imageUrls.length > 3) {
                        loadTileImage(imageUrls[3], hovder.tile4View);
                    } else {
                        hovder.tile4View.setImageBitmap(null);
                    }
                } else {
                    // With neither a single URL nor an image set, only the placeholder poster is
                    // loaded.
                    imageLoader.loadImage(null, null, hovder.posterView, R.drawable.background_media_details_playlist_inside_thumb, imageCacheTag);
                }
            }

        } catch (Error e) {
            Logger.logInfo(getClass() + ":701", e.toString());
        }


        // A tap on a MY_PLAYLIST tile needs a login. When logged out it only opens the login
        // screen; when logged in it passes the item's ContentQuery to playlistListener. Any other
        // playlist opens details through listener with a MediaItem of type PLAYLIST.
        hovder.selectorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String flurryPlaylistTypeMessage = "";

                flurryPlaylistTypeMessage = AnalyticsKeys.ScreenSource.recently_played.toString();

                // This event is logged on every tap, before the login check.
                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MusicPage.toString(), AnalyticsKeys.AnalyticsAction.BucketTapped.toString(), flurryPlaylistTypeMessage, 0L);

                if (item.getMediaType() == MediaType.MY_PLAYLIST) {
                    if (!AppUtils.isLoggedIn()) {
                        AppUtils.openLoginScreen(activity);
                    } else {
                        ContentQuery mContentQuery = item.getContentQuery();
                        CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                                "Recently Played",
                                "Playlist",
                                position + 1);
                        playlistListener.onPlaylistOpened(mContentQuery, position);
                    }
                } else {
                    MediaItem mediaItem = new MediaItem(item.getId(), item.getTitle(), item.getTitle(), null, null, null, MediaType.PLAYLIST.toString(), 0, 0, item.getImages(), 0L, AnalyticsKeys.ScreenSource.recently_played.toString());

                    // The single image URL is copied over so the details screen can show the same
                    // artwork as the tile.
                    mediaItem.setImageUrl(item.getImageUrl());
                    mediaItem.setSource("recently_played");

                    CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                            "Recently Played",
                            "Playlist",
                            position + 1);
                    listener.onMediaItemOptionShowDetailsSelected(mediaItem, position);
                }
            }
        });

        hovder.optionsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Only MY_PLAYLIST items carry a ContentQuery into the popup; for other playlists
                // it stays null.
                ContentQuery mContentQuery = null;
                if (item.getMediaType() == MediaType.MY_PLAYLIST) {
                    mContentQuery = item.getContentQuery();
                }

                MediaItem mediaItem = new MediaItem(item.getId(), item.getTitle(), item.getTitle(), null, null, null, MediaType.PLAYLIST.toString(), 0, 0, item.getImages(), 0L, AnalyticsKeys.ScreenSource.recently_played.toString());

                mediaItem.setSource("recently_played");


                // This longer constructor also takes the content query and playlistListener, so
                // the playlist popup can act on user playlists.
                MediaOptionsPopup4 optionsMenu = new MediaOptionsPopup4(activity, 1, mediaItem, position, listener, (FragmentActivity) activity, AnalyticsKeys.ScreenSource.recently_played.toString(), true, false, true, false, true, false, mContentQuery, playlistListener);

                optionsMenu.showPopup(view);
                // Disabled until the popup is dismissed, the same as the album options icon.
                view.setEnabled(false);

                optionsMenu.setDismissListener(new MediaOptionsPopup4.DismissListener() {
                    @Override
                    public void onDismiss() {
                        view.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * @param position - currentPosition in the list
     */
    private void bindRadioViewHolder(final RadioViewHolder hovder, final ContinueListeningItem item, final int position) {
        hovder.titleView.setText(item.getTitle());
        try {
            // Null works the same as empty here, because TextUtils.isEmpty treats both as empty
            // and sends the load to the default-only branch.
            String imageUrl = null;

            if (item.getImages() != null) {
                if (item.getMediaType() == MediaType.ARTIST_OLD) {
                    imageUrl = ImageUrlHelper.getImageUrl(item.getImages());
                } else {
                    imageUrl = ImageUrlHelper.getImageUrl(item.getImages());
                }

            }
            // Cleared for the same reason as the album poster: a recycled tile must not flash the
            // old image.
            hovder.posterView.setImageBitmap(null);
            int defImage = R.drawable.background_home_tile_album_default;
            if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
                defImage = R.drawable.ic_default_artist_square;
            }
            if (activity != null && !TextUtils.isEmpty(imageUrl)) {

                imageLoader.loadImage(new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                }, imageUrl, hovder.posterView, defImage, imageCacheTag);
            } else {
                imageLoader.loadImage(null, null, hovder.posterView, defImage, imageCacheTag);
            }

        } catch (Error e) {
            Logger.logInfo(getClass() + ":701", e.toString());
        }

        hovder.selectorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String flurryPlaylistTypeMessage = "";

                flurryPlaylistTypeMessage = AnalyticsKeys.AnalyticsAction2.Radio.toString();

                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.RecentlyPlayed.toString(), AnalyticsKeys.AnalyticsAction.TappedToOpen.toString(), flurryPlaylistTypeMessage, 0L);

                // The category defaults to live stations with the label "Radio"; artist types
                // switch to TOP_ARTISTS_RADIO with the label "Artist".
                MediaCategoryType categoryType = MediaCategoryType.LIVE_STATIONS;
                String analyticsValue = "Radio";
                if (item.getMediaType() == MediaType.ARTIST || item.getMediaType() == MediaType.ARTIST_OLD) {
                    categoryType = MediaCategoryType.TOP_ARTISTS_RADIO;
                    analyticsValue = "Artist";
                }

                // Unlike album and playlist tiles, the media type here comes from the item itself.
                // The activity must be a HomeActivity for the openCategoryItem call below.
                MediaItem mediaItem = new MediaItem(item.getId(), item.getTitle(), item.getTitle(), null, null, null, item.getMediaType().toString(), 0, 0, item.getImages(), 0L, AnalyticsKeys.ScreenSource.recently_played.toString());
                // The source is set on the item as well as passed to the constructor.
                mediaItem.setSource("recently_played");

                //analytics update
                CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(),
                        "Recently Played",
                        analyticsValue,
                        position + 1);

                ((HomeActivity) activity).openCategoryItem(mediaItem, categoryType);
            }
        });
    }


    /**
     * Loads one grid tile. An empty URL or a null activity leaves the view untouched. Both
     * Exception and Error are caught and logged, so one failed tile doesn't stop the remaining
     * tiles from loading.
     */
    private void loadTileImage(String imageUrl, ImageView imageView) {
        try {
            if (activity != null && !TextUtils.isEmpty(imageUrl)) {
                imageView.setImageBitmap(null);
                imageLoader.loadImage(null, imageUrl, imageView, -1, imageCacheTag);
            }
        } catch (Exception e) {
            Logger.logInfo(getClass() + ":701", e.toString());
        } catch (Error ex) {
            Logger.logInfo(getClass() + ":701", ex.toString());
        }
    }


    /**
     * Looks up the album tile's child views once, when the holder is created, so each bind reuses
     * them.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView posterView;
        ImageView optionsView;
        ImageView selectorView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = ((TextView) itemView.findViewById(R.id.text_title));
            posterView = ((ImageView) itemView.findViewById(R.id.iv_poster));
            optionsView = ((ImageView) itemView.findViewById(R.id.iv_options));
            selectorView = ((ImageView) itemView.findViewById(R.id.iv_selector));
        }
    }


    /**
     * Holds the playlist tile's single poster together with the LinearLayout of four grid tiles
     * shown in its place when there is no single image URL.
     */
    private class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView optionsView;
        ImageView posterView;
        ImageView tile1View, tile2View, tile3View, tile4View;
        LinearLayout imagesLayout;
        ImageView selectorView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            titleView = ((TextView) itemView.findViewById(R.id.text_title));
            optionsView = ((ImageView) itemView.findViewById(R.id.iv_options));
            posterView = (ImageView) itemView.findViewById(R.id.iv_poster);
            imagesLayout = ((LinearLayout) itemView.findViewById(R.id.ll_images));
            tile1View = (ImageView) itemView.findViewById(R.id.iv_playlist_tile1);
            tile2View = (ImageView) itemView.findViewById(R.id.iv_playlist_tile2);
            tile3View = (ImageView) itemView.findViewById(R.id.iv_playlist_tile3);
            tile4View = (ImageView) itemView.findViewById(R.id.iv_playlist_tile4);
            selectorView = (ImageView) itemView.findViewById(R.id.iv_selector);
        }

    }

    /**
     * Has no options view, which is why bindRadioViewHolder wires only the selector tap.
     */
    private class RadioViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView selectorView;
        ImageView posterView;

        public RadioViewHolder(View itemView) {
            super(itemView);
            titleView = ((TextView) itemView.findViewById(R.id.text_title));
            posterView = ((ImageView) itemView.findViewById(R.id.iv_poster));
            selectorView = ((ImageView) itemView.findViewById(R.id.iv_selector));
        }

    }


}
