package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.TrackOptionsPopup;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main fragment in the MediaDetails screen. <br />
 * Lists the content items through the {@link MediaDetailsAdapter}.
 */
public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlayerStateListener {

    /**
     * The content object for this item.
     */
    public MediaItem mediaItem;

    /**
     * The details of this set in case it is an album/playlist
     */
    public MediaSetDetails mediaSetDetails;

    /**
     * When non-null, adds the delete entry to the track menu. When isEditable, it is also attached
     * to the track before the popup opens.
     */
    private Playlist detailsListener;

    /**
     * The details of this track in case it is a track type
     */
    public MediaTrackDetails trackDetails;

    /**
     * This Arraylist holds all the items to display on the media details
     * screen, to make easy positioning the items, featured items, etc..
     */
    private List<MediaItemDetail> mediaItemDetails;

    public com.ixtania.myplay.activity.ui.MediaDetailsListener listener;

    private String source;
    private String sectionName;

    private ImageView headerImage;
    private ImageView artworkView;
    View footerContainer;
    private LinearLayout containerLayout;

    private boolean isEditable;

    private String cacheKey;

    int pageIndex;

    public int currentIndex;

    public int position;

    public int albumPosition;

    private final int MIN_ALPHA;
    private final int MAX_ALPHA;
    private TrackOptionsPopup.OptionListener artworkCallback;

    private String albumId;

    String itemId2;

    private String sourceSection;

    private ClearQueueReceiver mClearQueueReceiver;

    private DataManager dataManager;

    private boolean isLoading;

    long loadStartTime;

    /**
     * Adapter of the details list: track rows, album rows, featured rows and
     * promo ads.
     */
    private class MediaDetailsAdapter extends RecyclerView.Adapter {

        /**
         * View type codes for the rows of the list.
         */
        public int TYPE_HEADER = 1;
        public int VIEW_TYPE_ITEM = 2;
        public int TYPE_ALBUM = 3;
        public int TYPE_TRACK = 4;
        public int TYPE_NO_CONTENT = 5;
        public int TYPE_TRACK_ALT = 6;
        public int TYPE_AD = 7;

        /**
         * Ad views keyed by "ad_position_" plus the list index. A view lives here across rebinds
         * of its row.
         */
        private HashMap<String, RelativeLayout> adViewCache = null;
        private int lastPosition = -1;


        // Track row holder.
        private class trackViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout trackRow;
            ImageButton moreButton;
            TextView nameText, subtitleText;
            ImageView playButton;
            CustomCacheStateProgressBar cacheProgress;


            public trackViewHolder(View itemView) {
                super(itemView);
                trackRow = (RelativeLayout) itemView.findViewById(R.id.media_details_track);
                moreButton = (ImageButton) itemView.findViewById(R.id.player_queue_line_button_more);
                nameText = (TextView) itemView.findViewById(R.id.media_details_track_name);
                subtitleText = (TextView) itemView.findViewById(R.id.media_details_track_subtitle);
                playButton = (ImageView) itemView.findViewById(R.id.media_details_track_button_play);
                cacheProgress = (CustomCacheStateProgressBar) itemView.findViewById(R.id.media_details_progress_cache_state);
            }
        }

        /**
         * Bound with nothing: onBindViewHolder has no branch for this holder.
         */
        private class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the container that a cached ad view is moved into on each bind.
         */
        private class PromoAdViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout promoAdLayout;

            public PromoAdViewHolder(View itemView) {
                super(itemView);
                promoAdLayout = (RelativeLayout) itemView.findViewById(R.id.rl_promo_ad);
            }
        }

        /**
         * Binds one row by holder type. Track rows also wire their click handlers and download
         * state, and call loadMoreIfNeeded.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // the first adapter position is the list header
            position = position - 1;

            if (holder instanceof trackViewHolder) {
                final trackViewHolder trackHolder = (trackViewHolder) holder;
                Logger.logWarning("getView", "Details getView Start:" + position);
                // The icon and subtitle colour are reset on every bind because rows are recycled.
                trackHolder.moreButton.setImageResource(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha_gray);
                trackHolder.subtitleText.setTextColor(getActivity().getResources().getColor(R.color.detail_track_subtitle));

                Logger.logInfo("position", "" + position);

                // The index was already shifted past the header, so adapter position 1 reads
                // mediaItemDetails[0] and adapter position 5 reads [4]. The handlers below use the
                // item's own getPosition() inside the set, not this index.
                final MediaItemDetail itemDetail = mediaItemDetails.get(position);
                final int trackPosition = itemDetail.getPosition();
                final Track currentTrack = itemDetail.getTrack();
                currentTrack.setSource(mediaItem.getSource());
                // The cache, play and more handlers read the track back from this tag by climbing
                // from the clicked view. It is set on every bind so that a recycled row never
                // keeps the previous row's track.
                trackHolder.trackRow.setTag(R.id.view_tag_object, currentTrack);

                trackHolder.nameText.setVisibility(View.VISIBLE);
                {
                    if (!TextUtils.isEmpty(currentTrack.getTitle())) {
                        trackHolder.nameText.setText(currentTrack.getTitle().trim());
                    }
                    // Subtitle priority: album name for playlists; for albums, singers, then
                    // artist name. Anything else hides the subtitle, including a null mediaItem.
                    if (!TextUtils.isEmpty(currentTrack.getAlbumName()) && mediaItem != null && mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        trackHolder.subtitleText.setText(currentTrack.getAlbumName().trim());
                        trackHolder.subtitleText.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(currentTrack.getSingers()) && mediaItem != null && mediaItem.getMediaType() == MediaType.ALBUM) {
                        trackHolder.subtitleText.setText(currentTrack.getSingers().trim());
                        trackHolder.subtitleText.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(currentTrack.getArtistName()) && mediaItem != null && mediaItem.getMediaType() == MediaType.ALBUM) {
                        trackHolder.subtitleText.setText(currentTrack.getArtistName().trim());
                        trackHolder.subtitleText.setVisibility(View.VISIBLE);
                    } else {
                        trackHolder.subtitleText.setVisibility(View.GONE);
                    }
                }
                // The equalizer is shown only while the player exists, is in music mode and has
                // not completed its queue. In every other state the icon is cleared, so a recycled
                // row shows none.
                if (!(PlayerService.instance != null && PlayerService.instance.getPlayerMode() == PlayerMode.MUSIC && (PlayerService.instance.getState() != PlayerService.PlayerState.COMPLETED_QUEUE))) {
                    trackHolder.playButton.setImageDrawable(null);
                    trackHolder.playButton.setVisibility(View.GONE);
                } else {
                    if (PlayerService.instance.getCurrentTrack() != null
                            && PlayerService.instance.getCurrentTrack().getId() == currentTrack.getId()) {
                        // change play button background.
                        if (PlayerService.instance.getState() == PlayerService.PlayerState.PLAYING) {
                            // This cast needs the resource to be an animation drawable. A drawable
                            // is fetched and started on each bind of the playing row.
                            AnimationDrawable equalizerDrawable = (AnimationDrawable) ContextCompat
                                    .getDrawable(getContext(),
                                            R.drawable.ic_equalizer_white_36dp);
                            trackHolder.playButton.setImageDrawable(equalizerDrawable);
                            equalizerDrawable.start();
                            trackHolder.playButton.setVisibility(View.VISIBLE);
                        } else {
                            trackHolder.playButton.setImageResource(R.drawable.ic_equalizer_pause);
                            trackHolder.playButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        trackHolder.playButton.setImageDrawable(null);
                        trackHolder.playButton.setVisibility(View.GONE);
                    }
                }
                // While offline, a tap only shows the offline message.
                trackHolder.cacheProgress.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!AppUtils.isOnline()) {
                            AppUtils.showOfflineMessage(getActivity());
                        } else {
                            try {
                                // The tag is read from the view two levels above the clicked one,
                                // so this button must stay a grandchild of media_details_track in
                                // the row layout. If that nesting changes, the lookup finds the
                                // wrong tag and the exception is caught here, with nothing played.
                                View gestureLayout = (View) v.getParent().getParent();
                                final Track currentTrack = (Track) gestureLayout.getTag(R.id.view_tag_object);
                                playTrack(currentTrack);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                trackHolder.trackRow.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {


                            // The setters below act on the objects returned by copy(), which are
                            // what gets queued.
                            ArrayList<Track> tracks = extractTracks();

                            List<Track> list = new ArrayList<Track>();
                                // Only playlist and album types fill the list. For any other type
                                // an empty list is queued.
                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    for (Track track : tracks) {
                                        Track t = track.copy();
                                        if (!TextUtils.isEmpty(albumId))
                                            t.setAlbumId(albumId);
                                        t.setSource(mediaItem.getSource());
                                        // When the item has no source title, the set's title is
                                        // used, so mediaSetDetails must be loaded by then. If it
                                        // is null this throws, the catch below logs it, and
                                        // nothing is queued or tracked.
                                        t.setSourceTitle(!TextUtils.isEmpty(mediaItem.getSourceTitle()) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
                                        t.setComponentTitle(!TextUtils.isEmpty(mediaItem.getComponentTitle()) ? mediaItem.getComponentTitle() : "");
                                        applyTrackSource(t);
                                        list.add(t);
                                    }
                                } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    for (Track track : tracks) {
                                        Track t = track.copy();
                                        applyTrackSource(t);
                                        // In this branch applyTrackSource runs before the setters.
                                        // For any field both touch, the album, source and title
                                        // values set here take precedence. The playlist branch
                                        // calls it last instead.
                                        if (!TextUtils.isEmpty(albumId))
                                            t.setAlbumId(albumId);
                                        t.setAlbum(mediaSetDetails.getAlbum());
                                        t.setSource(mediaItem.getSource());
                                        t.setSourceTitle(!TextUtils.isEmpty(mediaItem.getSourceTitle()) ? mediaItem.getSourceTitle() : mediaSetDetails.getTitle());
                                        t.setComponentTitle(!TextUtils.isEmpty(mediaItem.getComponentTitle()) ? mediaItem.getComponentTitle() : "");
                                        list.add(t);
                                    }
                                }
                            // trackPosition is the tapped track's index inside the set. The whole
                            // set is queued with playback placed at that track.
                            queueTracksAt(list, null, sourceSection, trackPosition);


                            // The media type name itself is used as a key, mapping to the item's
                            // analytics name.
                            Map<String, String> flurryParams = new HashMap<String, String>();
                            flurryParams.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), currentTrack.getTitle());
                            flurryParams.put(mediaItem.getMediaType().toString(), AppUtils.getAnalyticsName(mediaItem));
                            flurryParams.put(
                                    AnalyticsKeys.AnalyticsKey2.Source.toString(),
                                    source);
                            flurryParams.put(
                                    AnalyticsKeys.AnalyticsKey2.SubSection.toString(),
                                    sectionName);
                            AnalyticsTracker
                                    .logEventData(
                                            AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay
                                                    .toString(), flurryParams);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                trackHolder.playButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Logger.logFine("MediaDetailsFragment", "Play button was clicked");
                            View gestureLayout = (View) v.getParent().getParent();
                            final Track currentTrack = (Track) gestureLayout.getTag(R.id.view_tag_object);
                            List<Track> list = new ArrayList<Track>();
                            list.add(currentTrack);

                            // In music mode, when this row's track is already the current one,
                            // queueTracksAt gets the single-track list with the set position.
                            // Every other case queues just this track through queueTracks.
                            if (PlayerService.instance != null && PlayerService.instance.getPlayerMode() == PlayerMode.MUSIC) {
                                if (PlayerService.instance.getCurrentTrack() != null && PlayerService.instance.getCurrentTrack().getId() == currentTrack.getId()) {
                                    queueTracksAt(list, null, sourceSection, trackPosition);

                                } else {
                                    queueTracks(list, null, null);
                                }
                            } else {
                                queueTracks(list, null, null);
                            }

                            Map<String, String> flurryParams = new HashMap<String, String>();
                            flurryParams.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                                    currentTrack.getTitle());
                            flurryParams.put(mediaItem.getMediaType().toString(),
                                    AppUtils.getAnalyticsName(mediaItem));

                            flurryParams.put(
                                    AnalyticsKeys.AnalyticsKey2.Source.toString(),
                                    source);
                            flurryParams.put(
                                    AnalyticsKeys.AnalyticsKey2.SubSection.toString(),
                                    sectionName);
                            AnalyticsTracker
                                    .logEventData(
                                            AnalyticsKeys.AnalyticsEvent.SongSelectedForPlay
                                                    .toString(), flurryParams);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // In each branch the strings and idds arrays are parallel: entry i of one labels
                // entry i of the other. Both must change together and keep the same length. A set
                // with video gets a video entry at index 3, a set with detailsListener gets a
                // delete entry last, and the rest get six entries.
                trackHolder.moreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            View gestureLayout = (View) v.getParent().getParent();
                            final Track currentTrack = (Track) gestureLayout.getTag(R.id.view_tag_object);
                            String[] strings;
                            int[] idds;
                            if ((trackDetails != null && trackDetails.hasVideo()) || (mediaSetDetails != null && mediaSetDetails.hasVideo())) {

                                strings = new String[]{
                                        getResources().getString(R.string.music_detial_3dot_for_playnext),
                                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                        getResources().getString(R.string.more_menu_add_to_playlist),
                                        getResources().getString(R.string.music_detial_3dot_for_video),
                                        getResources().getString(R.string.full_player_setting_menu_Trend_This),
                                        getResources().getString(R.string.video_player_setting_menu_share),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_view_details)};

                                idds = new int[]{
                                        R.drawable.ic_next,
                                        R.drawable.ic_add_to_queue,
                                        R.drawable.ic_add_to_playlist_new,
                                        R.drawable.ic_video,
                                        R.drawable.icon_media_details_trend_grey,
                                        R.drawable.ic_share,
                                        R.drawable.ic_view_detail};
                            } else if (detailsListener != null) {
                                strings = new String[]{
                                        getResources().getString(R.string.music_detial_3dot_for_playnext),
                                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                        getResources().getString(R.string.more_menu_add_to_playlist),
                                        getResources().getString(R.string.full_player_setting_menu_Trend_This),
                                        getResources().getString(R.string.video_player_setting_menu_share),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_view_details),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_delete)};

                                idds = new int[]{
                                        R.drawable.ic_next,
                                        R.drawable.ic_add_to_queue,
                                        R.drawable.ic_add_to_playlist_new,
                                        R.drawable.icon_media_details_trend_grey,
                                        R.drawable.ic_share,
                                        R.drawable.ic_view_detail,
                                        R.drawable.icon_queue_delete_new};
                            } else {
                                strings = new String[]{
                                        getResources().getString(R.string.music_detial_3dot_for_playnext),
                                        getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                        getResources().getString(R.string.more_menu_add_to_playlist),
                                        getResources().getString(R.string.full_player_setting_menu_Trend_This),
                                        getResources().getString(R.string.video_player_setting_menu_share),
                                        getResources().getString(R.string.media_details_custom_dialog_long_click_view_details)};

                                idds = new int[]{
                                        R.drawable.ic_next,
                                        R.drawable.ic_add_to_queue,
                                        R.drawable.ic_add_to_playlist_new,
                                        R.drawable.icon_media_details_trend_grey,
                                        R.drawable.ic_share,
                                        R.drawable.ic_view_detail};
                            }

                            // mediaItem1 is built from the tapped track, so its type selects the
                            // branch below, not the screen's mediaItem.
                            MediaItem mediaItem1 = AppUtils.toMediaItem(currentTrack);
                            mediaItem1.setAlbumId(albumId);
                            mediaItem1.setOriginalSource(mediaItem1.getSource());
                            mediaItem1.setImageUrl(!TextUtils.isEmpty(currentTrack.getImageUrl()) ? currentTrack.getImageUrl() : "");
                            if (mediaItem1.getMediaType() == MediaType.PLAYLIST) {
                                // For an editable playlist, detailsListener is attached to the
                                // track so the popup can act on that playlist. Otherwise the track
                                // carries the media item built from it.
                                if (isEditable) {
                                    currentTrack.setPlaylist(detailsListener);
                                } else {
                                    currentTrack.setMediaItem(mediaItem1);
                                }

                                currentTrack.setSourceTitle(!TextUtils.isEmpty(mediaItem1.getSourceTitle()) ? mediaItem1.getSourceTitle() : mediaSetDetails.getTitle());
                                currentTrack.setComponentTitle(!TextUtils.isEmpty(mediaItem1.getComponentTitle()) ? mediaItem1.getComponentTitle() : "");
                                // sourceSection must be non-null for this equals call. A search
                                // section marks the track with search flag 1.
                                if (sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString()))
                                    currentTrack.setSearchFlag(1);

                            } else if (mediaItem1.getMediaType() == MediaType.ALBUM) {
                                currentTrack.setAlbum(mediaSetDetails.getAlbum());
                                currentTrack.setAlbumId(albumId);
                                currentTrack.setComponentTitle(!TextUtils.isEmpty(mediaItem1.getComponentTitle()) ? mediaItem1.getComponentTitle() : "");
                                if (sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString()))
                                    currentTrack.setSearchFlag(1);
                            } else {
                                currentTrack.setAlbumId(albumId);
                                currentTrack.setComponentTitle(!TextUtils.isEmpty(mediaItem1.getComponentTitle()) ? mediaItem1.getComponentTitle() : "");
                                currentTrack.setSource(mediaItem1.getSource());
                                currentTrack.setSourceTitle(!TextUtils.isEmpty(mediaItem1.getSourceTitle()) ? mediaItem1.getSourceTitle() : "");

                            }

                            final TrackOptionsPopup optionsPopup = new TrackOptionsPopup(
                                    getActivity(), strings, idds,
                                    currentTrack, mediaItem1);
                            optionsPopup.setOptionListener(artworkCallback);
                            optionsPopup.showPopup(v);
                            // The button stays disabled while the popup is open, so a second tap
                            // cannot open another popup. The dismiss listener re-enables it. Only
                            // a missing resource is caught here, so other exceptions propagate out
                            // of onClick.
                            v.setEnabled(false);
                            optionsPopup.setDismissListener(new TrackOptionsPopup.DismissListener() {
                                @Override
                                public void onDismissed() {
                                    try {
                                        v.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });

                /*** Download **/

                try {
                    Logger.logWarning("Detail", "Detail: getTrackCacheState Start :" + trackPosition);
                    // The download state is looked up by the track id as a string; for example, id
                    // 1234 is looked up as "1234".
                    CacheStatus.CacheState state = DownloadStateManager.getDownloadState("" + currentTrack.getId());
                    Logger.logWarning("Detail", "Detail: getTrackCacheState End :" + trackPosition);
                    if (mediaItem != null)
                    {
                        if (mediaItem.getMediaType() == MediaType.ALBUM) {
                            // For an album, the item id goes in the third argument and 0 in the
                            // fourth. For any other type the id goes in the fourth and 0 in the
                            // third. With no mediaItem, setData is skipped and the row keeps its
                            // earlier data.
                            trackHolder.cacheProgress.setData(currentTrack.getId(), mediaItem.getId(), 0L, false, MediaType.TRACK);
                        } else {
                            trackHolder.cacheProgress.setData(currentTrack.getId(), 0L, mediaItem.getId(), false, MediaType.TRACK);
                        }
                    }
                    trackHolder.cacheProgress.setNotCachedStateVisibility(true);
                    trackHolder.cacheProgress.setisDefualtImageGray(true);
                    trackHolder.cacheProgress.showProgressOnly(true);
                    trackHolder.cacheProgress.setCacheState(state);
                    Logger.logWarning("Detail", "Detail: getTrackCacheState End :" + trackPosition);

                } catch (Exception e) {
                    Logger.logException(e);
                }
            
            /*** Download END **/

                Logger.logWarning("getView", "Details getView End:" + trackPosition);

                // Called on every track bind, with the set position rather than the row index.
                loadMoreIfNeeded(trackPosition);
            } else if (holder instanceof albumViewHolder) {

                final albumViewHolder albumHolder = (albumViewHolder) holder;

                // Album rows show up to two items, left and right; a missing side is hidden.
                MediaItemDetail label = mediaItemDetails.get(position);

                //Set Title
                String title = label.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    albumHolder.titleText.setText(title);
                    albumHolder.titleText.setVisibility(View.VISIBLE);
                } else {
                    //hide title text view
                    albumHolder.titleText.setVisibility(View.GONE);
                }


                //Set Left Item

                if (label.getLeftItem() != null) {
                    final MediaItem leftItem = label.getLeftItem();

                    if (leftItem != null) {
                        albumHolder.leftText.setText(leftItem.getTitle());
                        albumHolder.leftSubtitle.setVisibility(View.GONE);

                        //Load Image
                        loadItemImage(leftItem, albumHolder.leftImage);

                        // show the left column
                        albumHolder.leftRow.setVisibility(View.VISIBLE);
                        albumHolder.leftRow.setOnClickListener(
                                new OnClickListener()

                                {

                                    @Override
                                    public void onClick(View v) {
                                        openSimilarItem(leftItem, -1);
                                    }
                                });
                    } else {
                        albumHolder.leftRow.setVisibility(View.GONE);
                    }
                } else {
                    albumHolder.leftRow.setVisibility(View.GONE);
                }

                //Set Right Item

                if (label.getRightItem() != null) {
                    final MediaItem rightItem = label.getRightItem();
                    if (rightItem != null) {
                        albumHolder.rightText.setText(rightItem.getTitle());
                        albumHolder.rightSubtitle.setVisibility(View.GONE);

                        //Load Image
                        loadItemImage(rightItem, albumHolder.rightImage);

                        // show the rightColumn
                        albumHolder.rightRow.setVisibility(View.VISIBLE);
                        albumHolder.rightRow.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openSimilarItem(rightItem, -1);
                            }
                        });
                    } else {
                        // column is empty
                        albumHolder.rightRow.setVisibility(View.GONE);
                    }
                } else {
                    // hide column, no item to show
                    albumHolder.rightRow.setVisibility(View.GONE);
                }
            } else if (holder instanceof featuredViewHolder) {

                final featuredViewHolder featuredHolder = (featuredViewHolder) holder;

                MediaItemDetail label = mediaItemDetails.get(position);

                //Set Title
                String title = label.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    featuredHolder.titleText.setText(title);
                    featuredHolder.titleText.setVisibility(View.VISIBLE);
                    // The more button appears only when the row has a title and hasMore() is true.
                    // A row without a title hides both.
                    if (label.hasMore()) {
                        featuredHolder.moreButton.setVisibility(View.VISIBLE);
                        featuredHolder.moreButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                reportDetailsViewed();
                            }
                        });
                    } else {
                        featuredHolder.moreButton.setVisibility(View.GONE);
                    }
                } else {
                    featuredHolder.moreButton.setVisibility(View.GONE);
                    featuredHolder.titleText.setVisibility(View.GONE);
                }

                if (label.getLeftItem() != null) {
                    final MediaItem leftItem = label.getLeftItem();
                    if (leftItem != null) {
                        featuredHolder.leftText.setText(leftItem.getTitle());
                        featuredHolder.leftSubtitle.setVisibility(View.GONE);

                        //Load Image
                        loadItemImage(leftItem, featuredHolder.leftImage);

                        featuredHolder.leftRow.setVisibility(View.VISIBLE);
                        featuredHolder.leftRow.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openSimilarItem(leftItem, -1);
                            }
                        });

                        featuredHolder.leftPlayIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSimilarItem(leftItem, -1);
                            }
                        });
                    } else {
                        featuredHolder.leftRow.setVisibility(View.GONE);
                    }
                } else {
                    featuredHolder.leftRow.setVisibility(View.GONE);
                }

                //Button right item

                if (label.getRightItem() != null) {
                    final MediaItem rightItem = label.getRightItem();
                    if (rightItem != null) {
                        featuredHolder.rightText.setText(rightItem.getTitle());
                        featuredHolder.rightSubtitle.setVisibility(View.GONE);

                        //Load Image
                        loadItemImage(rightItem, featuredHolder.rightImage);

                        featuredHolder.rightRow.setVisibility(View.VISIBLE);
                        featuredHolder.rightRow.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openSimilarItem(rightItem, -1);
                            }
                        });

                        featuredHolder.rightPlayIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSimilarItem(rightItem, -1);
                            }
                        });
                    } else {
                        featuredHolder.rightRow.setVisibility(View.GONE);
                    }
                } else {
                    featuredHolder.rightRow.setVisibility(View.GONE);
                }
            } else if (holder instanceof PromoAdViewHolder) {
                // Promo ads are bound only when the network may be used. Otherwise the ad layout
                // is hidden, but the row keeps its place in the list.
                if (Logger.canUseNetwork(getActivity())) {
                    PromoAdViewHolder promoHolder = (PromoAdViewHolder) holder;
                    promoHolder.promoAdLayout.setVisibility(View.VISIBLE);
                    // Ad views are cached by list index, for example "ad_position_3". Scrolling
                    // back then reuses the loaded view instead of calling loadPromoAd again.
                    // Because the key is the index, a cached view stays with its index if the list
                    // contents shift.
                    String key = "ad_position_" + position;
                    RelativeLayout adView = null;
                    if (adViewCache.containsKey(key))
                        adView = adViewCache.get(key);
                    Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + (adView == null) + " :: " + key);
                    if (adView == null) {
                        adView = new RelativeLayout(getActivity());
                        // The item at this index must carry an ad slot, because its unit id is
                        // read before loading.
                        AdUnits.AdSlot slot = mediaItemDetails.get(position).getAdSlot();
                        Logger.logMessage("DFP\u00a0::: Promo unit adView ::::::::::::::: " + key + " :: " + slot.get_ad_unit_id());

                        AdManager.getInstance(getActivity()).loadPromoAd(getActivity(), adView, slot);

                        adViewCache.put(key, adView);
                    }
                    // A view can have only one parent, and addView throws if a cached ad view is
                    // still attached to the row it was last bound to. So it is detached first. The
                    // cast assumes that parent is always a promo RelativeLayout.
                    if (adView.getParent() != null) {
                        RelativeLayout vp = (RelativeLayout) adView.getParent();
                        vp.removeView(adView);
                    }
                    promoHolder.promoAdLayout.removeAllViews();
                    promoHolder.promoAdLayout.addView(adView);
                } else {
                    PromoAdViewHolder promoHolder = (PromoAdViewHolder) holder;
                    promoHolder.promoAdLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Rebinds the details list when the player's play state changes.
     */
    class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only play-state broadcasts in music mode refresh the list. getAction() must be
            // non-null for the equals call.
            if (PlayerService.instance != null && PlayerService.instance.getPlayerMode() == PlayerMode.MUSIC && intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                // PLAYING, PAUSED and STOPPED all rebind every row, so the equalizer follows the
                // current track. Other states change nothing.
                if (PlayerService.instance.getState() == PlayerService.PlayerState.PLAYING) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (PlayerService.instance.getState() == PlayerService.PlayerState.PAUSED || PlayerService.instance.getState() == PlayerService.PlayerState.STOPPED) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Rebinds the details list when a broadcast reports a cleared queue. An intent without the
     * clearQueue extra, or with it set to false, is ignored.
     */
    class ClearQueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null) {
                if (intent.hasExtra("clearQueue")) {
                    if (intent.getBooleanExtra("clearQueue", false)) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

}
