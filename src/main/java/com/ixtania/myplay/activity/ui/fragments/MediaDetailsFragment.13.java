package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixtania.myplay.activity.async.BackgroundExecutor;
import com.ixtania.myplay.activity.async.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.model.Playlist;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows the details of one media item, an album, playlist or track, as a list. Favorite,
 * play-state, clear-queue and cache broadcasts keep the list in step with the rest of the app.
 */
public class MediaDetailsFragment extends BaseFragment implements
        ResponseListener, PlayerService.PlaybackListener{

    private View headerView;
    private TextView titleView;

    private boolean isEditable = false;
    public com.ixtania.myplay.activity.ui.MediaDetailsListener listener;

    public MediaSetDetails mediaSetDetails = null;
    public MediaTrackDetails trackDetails = null;
    private MediaDetailsAdapter adapter;

    private String artworkUrl;
    private Drawable backgroundDrawable;
    private Drawable backgroundDrawable2;
    private Drawable favoriteDrawable;
    private DataManager dataManager;

    private String cacheKey;
    private Playlist detailsListener;
    public MediaItem mediaItem;
    private ImageView artworkView;
    private ImageView favoriteIcon;

    private boolean isLoading = false;
    public int position;
    public int albumPosition;
    public int currentIndex;

    private LinearLayout favoriteButton;
    private LinearLayout addToPlaylistButton;
    private boolean isFavoriteChanged;
    private LinearLayout containerLayout;
    private ImageView coverImage;
    String itemId2;
    private ClearQueueReceiver clearQueueReceiver;
    boolean isVisible;

    private static final class BroadcastHandler extends BroadcastReceiver {

        /**
         * The receiver holds the fragment only weakly, so a registered receiver does not keep a
         * closed fragment in memory. A cleared reference makes the broadcast a no-op.
         */
        private final WeakReference<MediaDetailsFragment> mFragment;

        BroadcastHandler(MediaDetailsFragment container) {
            mFragment = new WeakReference<MediaDetailsFragment>(container);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    MediaItem mediaItem = (MediaItem) bundle.getSerializable("extra_media_item");
                    boolean isFavorite = bundle.getBoolean("extra_media_item_favorite_is_favorite");
                    int favoritesCount = bundle.getInt("extra_media_item_favorite_count");
                    MediaDetailsFragment fragment = mFragment.get();
                    if (fragment != null) {
                        // A zero count in the broadcast means no count was sent for a track. The
                        // count is then derived from the loaded track details, moving one step in
                        // the direction of the new state. For example, a stored 41 becomes 42 on
                        // favoriting and 40 on unfavoriting. Without track details the zero is
                        // used as is.
                        if (favoritesCount == 0 && fragment.mediaItem.getMediaType() == MediaType.TRACK) {
                            if (fragment.trackDetails != null) {
                                if (isFavorite) {
                                    favoritesCount = fragment.trackDetails.getFavoritesCount() + 1;
                                } else {
                                    favoritesCount = fragment.trackDetails.getFavoritesCount() - 1;
                                }
                            }
                        }
                        // The update applies only when both the id and the media type match the
                        // item this fragment shows. Broadcasts for other items leave the screen
                        // untouched.
                        if (mediaItem.getId() == fragment.mediaItem.getId() && mediaItem.getMediaType() == fragment.mediaItem.getMediaType()) {
                            try {
                                // The types are already known to be equal here, so checking the
                                // album type on the broadcast item and the playlist type on the
                                // fragment's item is the same test. Any other type that is not a
                                // track updates nothing.
                                if (mediaItem.getMediaType() == MediaType.ALBUM || fragment.mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    if (fragment.mediaSetDetails != null) {
                                        fragment.mediaSetDetails.setFavoritesCount(favoritesCount);
                                    }
                                } else if (fragment.mediaItem.getMediaType() == MediaType.TRACK) {
                                    fragment.trackDetails.setFavoritesCount(favoritesCount);
                                    fragment.trackDetails.setFavorite(isFavorite);
                                }
                            } catch (Exception e) {
                                Logger.logInfo(getClass().getName() + ":1511", e.toString());
                            }
                            try {
                                if (isFavorite) {
                                    fragment.artworkView.setImageDrawable(fragment.favoriteDrawable);
                                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favourite_outline_feel);
                                    fragment.favoriteButton.setSelected(true);
                                    fragment.addToPlaylistButton.setSelected(true);
                                    fragment.titleView.setText(AppUtils.formatCount(favoritesCount));
                                } else {
                                    fragment.artworkView.setImageDrawable(fragment.backgroundDrawable);
                                    fragment.favoriteIcon.setImageResource(R.drawable.ic_favourite_white);
                                    fragment.favoriteButton.setSelected(false);
                                    fragment.addToPlaylistButton.setSelected(false);
                                    fragment.titleView.setText(AppUtils.formatCount(favoritesCount));
                                }
                                // Both buttons are re-enabled whichever state arrived. The title
                                // shows the count in both branches.
                                fragment.favoriteButton.setEnabled(true);
                                fragment.addToPlaylistButton.setEnabled(true);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }
    }

    /**
     * Crops the given bitmap to the screen's proportions, blurs it and hands the result to
     * setPageBackground together with its key.
     */
    private class BlurArtworkTask implements Runnable {
        Bitmap artwork;
        String artworkKey;

        public BlurArtworkTask(Bitmap bitmap,String key){
            this.artwork = bitmap;
            this.artworkKey = key;
        }

        protected Drawable createBlurredDrawable(String... string){
            Drawable blurDrawable = null;

            try {
                int artworkWidth = artwork.getWidth();
                WindowManager windowManager = getActivity().getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                int displayHeight = display.getHeight();
                int displayWidth = display.getWidth();

                // crop the artwork to the screen's aspect ratio, centered horizontally
                float aspectRatio = (float) displayHeight / displayWidth;
                // Crops the artwork to a strip as wide as the screen's aspect ratio allows,
                // keeping its full height and centring it horizontally. For example, a 1080x1920
                // display gives aspectRatio 1.777. A 600x600 artwork then gives newWidth 337 and
                // offsetX (600 - 337) / 2 = 131, so columns 131 to 467 are kept.
                int newWidth = (int) (artwork.getWidth() / aspectRatio);
                int offsetX = (artworkWidth - newWidth) / 2;
                int offsetY = 0;

                int resultWidth = newWidth;
                int resultHeight = artwork.getHeight();
                artwork = Bitmap.createBitmap(
                        artwork, offsetX, offsetY, resultWidth, resultHeight);

                Bitmap scaledBitmap = artwork;

                // If blurring runs out of memory or throws, scaledBitmap keeps the cropped,
                // unblurred artwork, so a background is still produced. Any other Error in the
                // outer block makes the method return null.
                try {
                    scaledBitmap = blurBitmap(
                            scaledBitmap,
                            25);
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                    scaledBitmap = artwork;
                }
                blurDrawable = new BitmapDrawable(scaledBitmap);
            } catch (Error e) {
            }
            return blurDrawable;
        }



        @Override
        public void run() {
            try {
                Drawable drawable = createBlurredDrawable();
                // A background is applied only when a drawable was made and the fragment is still
                // attached to an activity. Otherwise the stored artwork URL and the second
                // background drawable are cleared.
                if (drawable != null && getActivity() != null) {
                    setPageBackground(artwork, drawable, artworkKey);
                } else {
                    artworkUrl = null;
                    backgroundDrawable2 = null;
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * View type ids used by the list. Any value not listed here, including 2, is inflated as a
     * track row.
     */
    private class MediaDetailsAdapter extends RecyclerView.Adapter{
        public int viewTypeHeader = 1;
        public int viewTypeFeatured = 3;
        public int viewTypeAlbums = 4;
        public int viewTypeNoContent = 5;
        public int viewTypeMoreAlbums = 6;
        public int viewTypePromoAd = 7;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            if (viewType == viewTypeNoContent) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.text_layout, parent, false);
                holder = new NoContentViewHolder(view);
            } else if (viewType == viewTypeHeader) {
                // Every header holder wraps the same headerView instance instead of inflating a
                // new one.
                holder = new EmptyViewHolder(headerView);
            } else if (viewType == viewTypeFeatured) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_album, parent, false);
                holder = new FeaturedViewHolder(view);
            }
            else if (viewType == viewTypeAlbums || viewType == viewTypeMoreAlbums) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_album, parent, false);
                holder = new AlbumViewHolder(view);
            } else if(viewType == viewTypePromoAd){
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.item_home_listing_banner_ad, null);
                holder = new PromoAdViewHolder(view);
            }
            else {
                //track
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_media_details_track_english, parent, false);
                holder = new TrackViewHolder(view);
            }
            return holder;
        }

        private class NoContentViewHolder extends RecyclerView.ViewHolder {
            public NoContentViewHolder(View itemView) {
                super(itemView);

                ((TextView) itemView).setText(detailsListener !=null?
                        getString(R.string.track_result_no_content):"No Content");
            }
        }

        private class PromoAdViewHolder extends RecyclerView.ViewHolder{
            public RelativeLayout promoAdLayout;

            public PromoAdViewHolder(View itemView) {
                super(itemView);
                promoAdLayout = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
            }
        }

        private class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class TrackViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout trackRow;
            TextView nameText;
            TextView subtitleText;
            ImageView playButton;
            ImageButton moreButton;
            CustomCacheStateProgressBar cacheProgress;

            public TrackViewHolder(View itemView) {
                super(itemView);

                trackRow = (RelativeLayout) itemView.findViewById(R.id.media_details_track);
                moreButton = (ImageButton) itemView.findViewById(R.id.player_queue_line_button_more);
                nameText = (TextView) itemView.findViewById(R.id.media_details_track_name);
                subtitleText = (TextView) itemView.findViewById(R.id.media_details_track_subtitle);
                playButton = (ImageView) itemView.findViewById(R.id.media_details_track_button_play);
                cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.media_details_progress_cache_state);
            }
        }

        private class AlbumViewHolder extends RecyclerView.ViewHolder {
            View queueLine;
            TextView titleText;
            View moreButton;
            LinearLayout leftRow;
            LinearLayout rightRow;
            RelativeLayout leftCard;
            RelativeLayout rightCard;
            ImageView leftImage;
            ImageView rightImage;
            TextView leftText;
            TextView rightText;
            ImageView leftPlayIcon;
            ImageView rightPlayIcon;
            TextView leftSubtitle;
            TextView rightSubtitle;

            public AlbumViewHolder(View itemView) {
                super(itemView);

                queueLine = itemView.findViewById(R.id.relativelayout_player_queue_line);
                moreButton = itemView.findViewById(R.id.text_more);
                // Album rows hide the more link, play icons and subtitles. Featured rows show the
                // more link and play icons.
                moreButton.setVisibility(View.GONE);
                leftRow = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightRow = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftCard = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightCard= (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftPlayIcon =  (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay2);
                leftPlayIcon.setVisibility(View.GONE);
                rightPlayIcon.setVisibility(View.GONE);
                leftText = (TextView) itemView.findViewById(R.id.tv1);
                rightText = (TextView) itemView.findViewById(R.id.tv2);
                leftSubtitle = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubtitle = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubtitle.setVisibility(View.GONE);
                rightSubtitle.setVisibility(View.GONE);

                // Two square cards share the screen width after a 16dp margin on each side. For
                // example, a 1080 px wide screen with a 48 px margin gives (1080 - 96) / 2 = 492
                // px per card.
                int imageSize = (AppUtils.getScreenWidth(getActivity()) -
                        ((int) getActivity().getResources().getDimension(R.dimen.margin_16dp))*2) / 2;
                leftCard.getLayoutParams().height = imageSize;
                rightCard.getLayoutParams().height = imageSize;
            }
        }

        private class FeaturedViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            View moreButton;
            LinearLayout leftRow;
            LinearLayout rightRow;
            RelativeLayout leftCard;
            RelativeLayout rightCard;
            ImageView leftImage;
            ImageView rightImage;
            TextView leftText;
            TextView rightText;
            ImageView leftPlayIcon;
            ImageView rightPlayIcon;
            TextView leftSubtitle;
            TextView rightSubtitle;
            public FeaturedViewHolder(View itemView) {
                super(itemView);
                moreButton = itemView.findViewById(R.id.text_more);
                moreButton.setVisibility(View.VISIBLE);

                leftRow = (LinearLayout) itemView.findViewById(R.id.ll1);
                rightRow = (LinearLayout) itemView.findViewById(R.id.ll2);
                leftCard = (RelativeLayout) itemView.findViewById(R.id.rl1);
                rightCard= (RelativeLayout) itemView.findViewById(R.id.rl2);
                titleText = (TextView) itemView.findViewById(R.id.text_title);
                leftImage = (ImageView) itemView.findViewById(R.id.iv1);
                rightImage = (ImageView) itemView.findViewById(R.id.iv2);
                leftText = (TextView) itemView.findViewById(R.id.tv1);
                rightText = (TextView) itemView.findViewById(R.id.tv2);
                leftPlayIcon =  (ImageView) itemView.findViewById(R.id.ivPlay1);
                rightPlayIcon = (ImageView) itemView.findViewById(R.id.ivPlay2);
                leftPlayIcon.setVisibility(View.VISIBLE);
                rightPlayIcon.setVisibility(View.VISIBLE);
                leftSubtitle = (TextView) itemView.findViewById(R.id.tv_sub1);
                rightSubtitle = (TextView) itemView.findViewById(R.id.tv_sub2);
                leftSubtitle.setVisibility(View.GONE);
                rightSubtitle.setVisibility(View.GONE);

                // 16:9 cards, two per row
                int imageWidth = (AppUtils.getScreenWidth(getActivity()) -
                        ((int) getActivity().getResources().getDimension(R.dimen.margin_16dp))*2) / 2;
                // Same width as the album cards but with a 16:9 height. For example, 492 px wide
                // gives 492 * 9 / 16 = 276 px high, with integer division.
                int imageHeight = imageWidth * 9 / 16;
                leftCard.getLayoutParams().height = imageHeight;
                rightCard.getLayoutParams().height = imageHeight;
            }
        }
    }

    /**
     * Responsible for receiving changes in the play state and notifying the adapter to change
     * the play icons of the track items.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Play-state changes are acted on only while the player service exists and is in music
            // mode. Playing, paused and stopped all redraw every row, so the play icons follow the
            // current track. Other states are ignored.
            if(PlayerService.instance!=null) {
                if(PlayerService.instance.getPlayMode()==PlayerMode.MUSIC) {
                    if (intent.getAction().equals(
                            "com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                        if (PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (PlayerService.instance.getState() == PlayerService.PlaybackState.PAUSED||PlayerService.instance.getState() == PlayerService.PlaybackState.STOPPED) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    class ClearQueueReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify","Notify:::::::::: PlayerClearQueuReceiver");
            if(intent!=null) {

                // The list is redrawn only when the clearQueue extra is present and true.
                if (intent.hasExtra("clearQueue")) {
                    boolean clear = intent.getBooleanExtra("clearQueue",false);
                    if (clear) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    private class CacheBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(final Context context, final Intent intent) {

            try {
                // Cache broadcasts are handled only while showing a playlist that is not in edit
                // mode. Other actions are ignored.
                if (!isEditable &&
                        mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    if (intent.getAction().equals(
                            "com.ixtania.myplay.activity.intent.action.playlist_cached") ||
                            intent.getAction().equals(
                                    "com.ixtania.myplay.activity.intent.action.track_cached")) {
                        // The track extraction and cache-state update run on the background
                        // executor. Only the offline-state refresh is posted back to the UI
                        // thread.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bundle extras = intent.getExtras();
                                    if (extras != null) {
                                        if (extras.containsKey("playlistId")) {
                                            long playlistId = extras.getLong("playlistId");
                                            // A playlistId of 0 or one that differs from this
                                            // item's id is ignored. Only the playlist on screen is
                                            // refreshed.
                                            if (playlistId != 0) {
                                                if (mediaItem.getId() != playlistId)
                                                    return;

                                                if (adapter != null) {
                                                    ArrayList tracks = extractTracks();
                                                    AudioCacheManager.updateCacheState(getActivity(), tracks,
                                                            mediaItem, mediaSetDetails);
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // isFavoriteChanged is set only for the duration of
                                                                // refreshOfflineState and is reset right after it
                                                                // returns.
                                                                isFavoriteChanged = true;
                                                                refreshOfflineState();
                                                                isFavoriteChanged = false;
                                                            } catch (Exception e) {
                                                                Logger.logException(e);
                                                            }

                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        });

                    }
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }

    }

}
