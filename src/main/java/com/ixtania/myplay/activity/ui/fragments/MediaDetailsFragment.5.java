package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixtania.myplay.activity.callbacks.ResponseListener;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.PlaylistNameDialog;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one media item: a track, album, playlist or other type. It builds a square
 * artwork header, wires the header's playlist and overflow buttons, and refreshes its list adapter
 * when playback or the queue changes.
 */
public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlaybackListener {

    
    private ClearQueueReceiver clearQueueReceiver;
    private MediaDetailsAdapter adapter;
    public MediaItem mediaItem;

    public MediaTrackDetails trackDetails;
    public MediaSetDetails mediaSetDetails;
    String itemId2;
    long loadStartTime, elapsedTime;
    public com.ixtania.myplay.activity.ui.DetailsListener listener;

    private String eventName;
    private String sourceSection;
    private String sourceName;
    private String sectionName;

    public int currentIndex;
    public int selectedIndex;
    public int itemPosition;
    private boolean isEditable;
    private ViewGroup topContainer;
    private Context appContext;
    private DataManager dataManager;

    /**
     * Passed to PlaylistNameDialog when the overflow menu's edit option is chosen.
     */
    private Playlist detailsListener;
    private LinearLayout containerLayout;

    private View contentView;
    private View headerView;
    /**
     * Holds the tabs row's top offset in pixels once measured, not a tab index. A value of zero or
     * less means it has not been measured yet.
     */
    private int parentTabIndex;
    private ImageView artworkView, playIcon;
    private String itemId, albumId;
    private ColorDrawable placeholderDrawable;
    private Video video;
    private TextView titleView;
    private int headerOffset;
    Runnable pendingRunnable;
    private boolean isLoading;

    /**
     * Refreshes the track list so play/pause indicators follow the player. It acts only while the
     * player exists and is in MUSIC mode.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The player instance is checked for null before its mode or state is read, because
            // the broadcast can arrive when no player service is running.
            if (PlayerService.instance != null && PlayerService.instance.getPlayerMode() == PlayerMode.MUSIC) {
                if (action.equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                    // PLAYING, PAUSED and STOPPED all trigger the same refresh. Any other playback
                    // state leaves the list untouched.
                    if (PlayerService.instance.getPlaybackState() == PlayerService.PlaybackState.PLAYING) {
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();

                    } else if (PlayerService.instance.getPlaybackState() == PlayerService.PlaybackState.PAUSED || PlayerService.instance.getPlaybackState() == PlayerService.PlaybackState.STOPPED) {
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }

        }
    }

    /**
     * Refreshes the list after the play queue is cleared, so rows stop showing queued or playing
     * markers.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            // A missing "clearQueue" extra reads as false. Only an explicit true triggers the
            // refresh.
            if (intent != null && intent.hasExtra("clearQueue")
                && intent.getBooleanExtra("clearQueue", false)) {
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private final int MIN_ALPHA;
    private final int DEFAULT_ITEM_COUNT;
    private final int MAX_ALPHA;
    boolean isVisible;
    int pageIndex;

    org.a.a.k dataSource;


    /**
     * Sizes the header views to a square as wide as the screen minus the screen padding on both
     * sides. Requires the fragment to be attached and headerView, contentView and topContainer to
     * be set already. Example: 1080 px wide with 24 px padding gives a 1032 x 1032 artwork. The
     * tab bar and its backgrounds get 1032 - 24/2 = 1020 px; integer division makes a padding of
     * 25 give the same 12 px.
     */
    private void setupHeaderLayout() {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        int padding =AppUtils.getScreenPadding(getActivity());
        width =width - 2*padding;

        LinearLayout playlist = (LinearLayout) headerView.findViewById(R.id.ll_playlist_images);

        ImageView imageView = (ImageView) headerView.findViewById(com.facebook.R.id.image);
        RelativeLayout header = (RelativeLayout) headerView.findViewById(R.id.rl_header);

        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = width;

        header.getLayoutParams().width = width;
        header.getLayoutParams().height = width;

        // The top container, tab background and tabs are half a padding narrower than the artwork.
        // The three widths must stay equal so the pinned copy of the tabs lines up with the tabs
        // in the header.
        topContainer.getLayoutParams().width = width - AppUtils.getScreenPadding(getActivity())/2;
        ViewGroup ll_bg = (ViewGroup) contentView.findViewById(R.id.ll_TabsTop_bg);
        ll_bg.getLayoutParams().width = width - AppUtils.getScreenPadding(getActivity())/2;

    final LinearLayout tabsLayout = (LinearLayout) headerView.findViewById(R.id.ll_Tabs);

    tabsLayout.getLayoutParams().width = width - AppUtils.getScreenPadding(getActivity())/2;

        // Posted so it runs after the next layout pass. Before layout, getTop() returns 0 and the
        // offset could not be captured.
        tabsLayout.post(new Runnable() {
        @Override
        public void run() {
            // The offset is captured once. Later runs keep the first positive value, and the
            // parent is told about the tabs only when a real offset was measured.
            if(parentTabIndex <= 0) {
                parentTabIndex = tabsLayout.getTop();
                if(parentTabIndex > 0)
                    notifyParentTabSelected();
            }
            Logger.logWarning("top", "top::" + parentTabIndex);
            // Runs on every post, whether or not the offset was captured, so the toolbar is reset
            // to its starting alpha after each header layout.
            updateToolbarAlpha(1);
        }
    });


        playlist.getLayoutParams().width = width;
        playlist.getLayoutParams().height = width;


        final View playButton = headerView.findViewById(R.id.main_player_content_actions_bar_button_playlist);
        // The button in the pinned top bar forwards to the header's playlist button. Both then
        // share one code path for the offline check, the dialog and analytics.
        contentView.findViewById(R.id.main_player_content_actions_bar_button_playlistTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.performClick();

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a message is shown. No tracks are prepared and no analytics
                // event is sent.
                if(!AppUtils.isOnline()){
                    AppUtils.showOfflineMessage(getActivity());
                }else {
                    try {
                        // Albums and playlists take their tracks from the loaded set details
                        // filtered by itemId2. The player bar and the dialog each get the result
                        // of a separate getTracks call.
                        if (mediaItem.getMediaType() == MediaType.ALBUM ||
                                mediaItem.getMediaType() == MediaType.PLAYLIST) {

                            resetPlayerBar(mediaSetDetails.getTracks((itemId2)));
                            showPlaylistDialog(mediaSetDetails.getTracks((itemId2)));
                        } else {

                            // Any other media type is wrapped as a single Track built from the
                            // item's own fields, so the playlist dialog always receives a list.
                            Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                                    mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                    mediaItem.getImagesMap(), mediaItem.getPlaylistId(), mediaItem.getTag());
                            List<Track> tracks = new ArrayList<Track>();
                            tracks.add(track);
                            resetPlayerBar(tracks);
                            showPlaylistDialog(tracks);
                        }

                        // Logged only after the dialog was requested. Any exception above skips
                        // this event and is written to the info log.
                        Map<String, String> info = new HashMap<String, String>();
                        info.put(AnalyticsKeys.ParamKey.SourceSection.toString(), sourceSection);
                        info.put(AnalyticsKeys.ActionParam.ActionTaken.toString(), AnalyticsKeys.ActionParam.AddToPlaylist.toString());
                        AnalyticsTracker.logEventData(eventName, info);

                    } catch (Exception e) {
                        Logger.logInfo(getClass().getName() + ":1316", e.toString());
                    }
                }


            }
        });




        View more =headerView.findViewById(R.id.media_detail_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View morev) {

                // Every menu branch builds a label array and an icon array of the same length and
                // in the same order. An added or removed option must change both arrays at the
                // same position.
                int[] drawable = null;
                String[] menuoptions = null;
                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {

                    // An editable playlist offers only add-to-queue.
                    if (isEditable){

                        menuoptions = new String[]{
                                getString(R.string.media_details_custom_dialog_long_click_add_to_queue)};
                        drawable = new int[]{R.drawable.ic_add_to_queue};

                        // Copies the loaded owner, description and thumbnail into the item the
                        // popup receives, so the popup shows the latest values. Empty values never
                        // overwrite what the item already has.
                        if(mediaSetDetails != null) {
                            if (!TextUtils.isEmpty(mediaSetDetails.getOwnerName()))
                                mediaItem.setOwnerName(mediaSetDetails.getOwnerName());
                            if (!TextUtils.isEmpty(mediaSetDetails.getDescription()))
                                mediaItem.setDescription(mediaSetDetails.getDescription());
                            if (!TextUtils.isEmpty(mediaSetDetails.getThumbnailUrl()))
                                mediaItem.setThumbnailUrl(mediaSetDetails.getThumbnailUrl());
                            // Artwork images are copied only when both the artwork URL and the
                            // image set are present.
                            if (!TextUtils.isEmpty(mediaSetDetails.getArtworkUrl()) && mediaSetDetails.getArtworkImages() != null) {
                                mediaItem.setArtworkImages(mediaSetDetails.getArtworkImages());

                            }
                        }
                    } else {
                        menuoptions = new String[]{
                                getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                getString(R.string.full_player_setting_menu_Trend_This),
                                getString(R.string.video_player_setting_menu_share),
                                getString(R.string.video_player_setting_menu_comments)
                        };
                        drawable = new int[]{
                                R.drawable.ic_add_to_queue,
                                R.drawable.icon_media_details_trend_grey,
                                R.drawable.ic_share,
                                R.drawable.ic_comments

                        };
                    }
                } else if (mediaItem.getMediaType() == MediaType.TRACK) {

                    // If building the track menu throws, both arrays stay null and the popup is
                    // still created with them.
                    try {
                        // The video option appears when either the track details or the set
                        // details report a video. Whichever details have loaded decide it.
                        if ((trackDetails != null && trackDetails.hasVideo()) || (mediaSetDetails != null && mediaSetDetails.hasVideo())) {
                            menuoptions = new String[]{
                                    getString(R.string.music_detial_3dot_for_playnext),
                                    getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                    getString(R.string.music_detial_3dot_for_video),
                                    getString(R.string.music_detial_3dot_for_viewalbum),
                                    getString(R.string.full_player_setting_menu_Trend_This),
                                    getString(R.string.video_player_setting_menu_share)
                            };
                            drawable = new int[]{
                                    R.drawable.ic_next,
                                    R.drawable.ic_add_to_queue,
                                    R.drawable.ic_video,
                                    R.drawable.ic_albums,
                                    R.drawable.icon_media_details_trend_grey,
                                    R.drawable.ic_share,

                            };

                        } else {
                            menuoptions = new String[]{
                                    getString(R.string.music_detial_3dot_for_playnext),
                                    getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                    getString(R.string.music_detial_3dot_for_viewalbum),
                                    getString(R.string.full_player_setting_menu_Trend_This),
                                    getString(R.string.video_player_setting_menu_share),
                            };
                            drawable = new int[]{
                                    R.drawable.ic_next,
                                    R.drawable.ic_add_to_queue,
                                    R.drawable.ic_albums,
                                    R.drawable.icon_media_details_trend_grey,
                                    R.drawable.ic_share,
                            };

                        }
                    }catch (Exception e){
                        Logger.logException(e);
                    }

                } else {
                    if ((trackDetails != null && trackDetails.hasVideo()) || (mediaSetDetails != null && mediaSetDetails.hasVideo())) {
                        menuoptions = new String[]{
                                getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                getString(R.string.music_detial_3dot_for_video),
                                getString(R.string.full_player_setting_menu_Trend_This),
                                getString(R.string.video_player_setting_menu_share),
                                getString(R.string.video_player_setting_menu_comments)

                        };
                        drawable = new int[]{
                                R.drawable.ic_add_to_queue,
                                R.drawable.ic_video,
                                R.drawable.icon_media_details_trend_grey,
                                R.drawable.ic_share,
                                R.drawable.ic_comments

                        };

                    } else {
                        menuoptions = new String[]{
                                getString(R.string.media_details_custom_dialog_long_click_add_to_queue),
                                getString(R.string.full_player_setting_menu_Trend_This),
                                getString(R.string.video_player_setting_menu_share),
                                getString(R.string.video_player_setting_menu_comments)
                        };
                        drawable = new int[]{
                                R.drawable.ic_add_to_queue,
                                R.drawable.icon_media_details_trend_grey,
                                R.drawable.ic_share,
                                R.drawable.ic_comments

                        };
                    }
                    if (mediaItem == null) {
                        if (trackDetails != null)
                            mediaItem = AppUtils.toMediaItem(trackDetails);
                        else if (mediaSetDetails != null)
                            mediaItem = AppUtils.toMediaItem(mediaSetDetails);


                    }
                }


                final FullPlayerOptionsPopup m = new FullPlayerOptionsPopup(getActivity(), menuoptions, drawable,null, mediaItem);
                m.setOptionSelectionListener(new FullPlayerOptionsPopup.OptionSelectionListener() {

                    // Selections are handled by label text in the String overload below, so this
                    // index overload does nothing.
                    @Override
                    public void onOptionSelected(int position) {

                    }

                    @Override
                    public void onOptionSelected(String operationText) {
                        try {
                            // The popup can report a choice after the host activity started
                            // finishing. In that case the selection is ignored.
                            if (getActivity() != null && !getActivity().isFinishing()) {

                                // Each choice is matched by comparing the selected label with
                                // these localized strings. They must be read with the same
                                // resource ids the menus were built from, or no branch matches.
                                String strAddToQue = getString(R.string.media_details_custom_dialog_long_click_add_to_queue);
                                String strTrend = getString(R.string.full_player_setting_menu_Trend_This);
                                String strShare = getString(R.string.video_player_setting_menu_share);
                                String strComments = getString(R.string.video_player_setting_menu_comments);
                                String strVideo = getString(R.string.music_detial_3dot_for_video);
                                String strDownload = getString(R.string.general_download);
                                String strPlayNext =getResources().getString(R.string.music_detial_3dot_for_playnext);
                                String strViewAlb =getResources().getString(R.string.music_detial_3dot_for_viewalbum);
                                String strEdit =getResources().getString(R.string.media_details_custom_dialog_long_click_edit);

                                String screensection = null;

                                // When the item id contains "top" in any letter case, the id
                                // itself becomes the analytics label. Otherwise the search event
                                // falls back to the content kind.
                                if (!TextUtils.isEmpty(itemId) && itemId.toLowerCase().contains("top")
                                        ) {
                                    screensection = itemId;
                                }

                                // Add-to-queue acts only on MUSIC content. Other content types
                                // fall through without any effect.
                                if (operationText.equals(strAddToQue)) {


                                    if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

                                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                                            Track playedTrack = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                                                    mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                                    mediaItem.getImagesMap(), mediaItem.getPlaylistId(), mediaItem.getTag());

                                            // The source name falls back to the album name from
                                            // trackDetails, and the screen source falls back to an
                                            // empty string.
                                            playedTrack.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName()) ? mediaItem.getSourceName() : trackDetails.getAlbumName());
                                            playedTrack.setScreenSource(!TextUtils.isEmpty(mediaItem.getScreenSource()) ? mediaItem.getScreenSource() : "");
                                            playedTrack.setAlbumId(albumId);
                                            playedTrack.setSectionType(mediaItem.getSectionType());

                                            // Tracks queued from search are flagged as search
                                            // results and carry the item id as their source.
                                            if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                playedTrack.setSearchResult(1);
                                                playedTrack.setItemSource(itemId);
                                            }

                                            List<Track> tracksList = new ArrayList<Track>();
                                            tracksList.add(playedTrack);
                                            ((MainActivity) getActivity()).playerBar.addToQueue(tracksList, null, sourceSection);

                                        } else {

                                            // Sets queue their tracks from the loaded set details.
                                            // Every track is tagged with this screen's source,
                                            // album id and section type before it is queued.
                                            List<Track> tracks = mediaSetDetails.getTracks(itemId2);

                                            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                                // The owner name is copied onto the item before
                                                // queuing, so later uses of mediaItem carry it.
                                                mediaItem.setOwnerName(mediaSetDetails.getOwnerName());
                                                for (Track track : tracks) {
                                                    applyTrackSource(track);
                                                    track.setItemSource(itemId);
                                                    track.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName()) ? mediaItem.getSourceName() : mediaSetDetails.getTitle());
                                                    track.setScreenSource(!TextUtils.isEmpty(mediaItem.getScreenSource()) ? mediaItem.getScreenSource() : "");
                                                    track.setAlbumId(albumId);
                                                    track.setSectionType(mediaItem.getSectionType());

                                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                        track.setSearchResult(1);
                                                    }
                                                }

                                                // One search analytics event is sent per queued set,
                                                // not one per track.
                                                if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                    //This event record user selected recent search "Play" or "Add to Queue" option.
                                                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                                            AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                                            TextUtils.isEmpty(screensection) ? AnalyticsKeys.ContentKind.Playlist.toString() : screensection, 0);
                                                }

                                            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {

                                                for (Track track : tracks) {
                                                    applyTrackSource(track);
                                                    track.setItemSource(itemId);
                                                    track.setAlbumInfo(mediaSetDetails.getAlbumInfo());
                                                    track.setSourceName(!TextUtils.isEmpty(mediaItem.getSourceName()) ? mediaItem.getSourceName() : mediaSetDetails.getTitle());
                                                    track.setScreenSource(!TextUtils.isEmpty(mediaItem.getScreenSource()) ? mediaItem.getScreenSource() : "");
                                                    track.setAlbumId(albumId);
                                                    track.setSectionType(mediaItem.getSectionType());

                                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                        track.setSearchResult(1);
                                                    }
                                                }

                                                if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                    //This event record user selected recent search "Play" or "Add to Queue" option.
                                                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                                            AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                                            TextUtils.isEmpty(screensection) ? AnalyticsKeys.ContentKind.Album.toString() : screensection, 0);
                                                }

                                            }
                                            ((MainActivity) getActivity()).playerBar.addToQueue(tracks, null, sourceSection);
                                            // Runs only after a whole set was queued. A single
                                            // queued track does not call it.
                                            saveToCache();
                                        }
                                    }
                                } else if (operationText.equals(strPlayNext)) {
                                    if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

                                        if (mediaItem.getMediaType() == MediaType.TRACK) {

                                            Track playedTrack = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                                                    mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                                    mediaItem.getImagesMap(), mediaItem.getPlaylistId(), mediaItem.getTag());

                                            playedTrack.setAlbumId(albumId);
                                            playedTrack.setScreenSource(mediaItem.getScreenSource());
                                            playedTrack.setSectionType(mediaItem.getSectionType());

                                            if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                playedTrack.setSearchResult(1);
                                                playedTrack.setItemSource(itemId);
                                            }

                                            List<Track> tracksList = new ArrayList<Track>();
                                            tracksList.add(playedTrack);
                                            ((MainActivity) getActivity()).playerBar.playNext(tracksList, sourceSection);

                                        } else {
                                            List<Track> tracks = mediaSetDetails.getTracks(itemId2);
                                            if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                                mediaItem.setOwnerName(mediaSetDetails.getOwnerName());
                                                for (Track track : tracks) {

                                                    applyTrackSource(track);
                                                    track.setAlbumId(albumId);
                                                    track.setSectionType(mediaItem.getSectionType());
                                                    track.setScreenSource(mediaItem.getScreenSource());

                                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                        track.setSearchResult(1);
                                                        track.setItemSource(itemId);
                                                    }
                                                    applyTrackSource(track);
                                                }

                                                if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                                            AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                                            TextUtils.isEmpty(screensection) ? AnalyticsKeys.ContentKind.Playlist.toString() : screensection, 0);
                                                }

                                            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                                for (Track track : tracks) {
                                                    applyTrackSource(track);
                                                    track.setAlbumId(albumId);
                                                    track.setSectionType(mediaItem.getSectionType());
                                                    track.setScreenSource(mediaItem.getScreenSource());

                                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                                        track.setSearchResult(1);
                                                        track.setItemSource(itemId);
                                                    }

                                                    // Album info is copied onto each album track so it
                                                    // is available once the track is queued.
                                                    track.setAlbumInfo(mediaSetDetails.getAlbumInfo());
                                }

                                    if(sourceSection.equals(AnalyticsKeys.FlurrySection.Search.toString())){
                                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Search.toString(),
                                                AnalyticsKeys.AnalyticsAction.SearchRecentTappedToPlay.toString(),
                                                TextUtils.isEmpty(screensection) ? AnalyticsKeys.ContentKind.Album.toString() : screensection, 0);
                                    }

                                }

                                    ((MainActivity) getActivity()).playerBar.playNext(tracks, sourceSection);
                                    // As with add-to-queue, this runs for sets only.
                                    saveToCache();
                                }
                            }

                        } else if (operationText.equals(strTrend)) {
                                    // Trend, download, video, share, comments, view-album and edit
                                    // all need a connection. When offline they show only the
                                    // offline message.
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        ((MainActivity) getActivity()).progressBarLayout = true;
                                        Intent intent = new Intent(appContext, TrendNowActivity.class);
                                        intent.putExtra("extra_data_media_item", mediaItem);
                                        getActivity().startActivity(intent);
                                    }
                                } else if (operationText.equals(strDownload)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        ((MainActivity) getActivity()).progressBarLayout = true;
                                        Intent intent = new Intent(appContext, DownloadConnectingActivity.class);
                                        intent.putExtra("extra_media_item", mediaItem);
                                        getActivity().startActivity(intent);
                                    }
                                } else if (operationText.equals(strVideo)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        reportDetailsViewed();
                                    }
                                } else if (operationText.equals(strShare)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        Map<String, Object> mediaInfo = new HashMap<String, Object>();

                                        // Albums share their album name as the title when one is
                                        // set. All other types share the item title.
                                        if (mediaItem.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(mediaItem.getAlbumName()))
                                            mediaInfo.put("title_data", mediaItem.getAlbumName());
                                        else
                                            mediaInfo.put("title_data", mediaItem.getTitle());
                                        mediaInfo.put("sub_title_data", mediaItem.getAlbumName());

                                        // Tracks take the thumbnail from trackDetails and every
                                        // other type from the item. The thumbnail key is left out
                                        // when no URL is returned.
                                        if (mediaItem.getMediaType() == MediaType.TRACK) {
                                            String[] artworkUrl = ImageUrlHelper.getImageUrls(trackDetails
                                                            .getImages(), 2,
                                                    dataManager.getImageConfig());
                                            if (artworkUrl != null && artworkUrl.length > 0) {
                                                mediaInfo.put("thumb_url_data", artworkUrl[0]);
                                            }
                                        } else {
                                            String[] artworkUrl = ImageUrlHelper.getImageUrls(mediaItem
                                                            .getImages(), 0,
                                                    dataManager.getImageConfig());
                                            if (artworkUrl != null && artworkUrl.length > 0) {
                                                mediaInfo.put("thumb_url_data", artworkUrl[0]);
                                            }
                                        }
                                        mediaInfo.put("media_type_data", mediaItem.getMediaType());
                                        mediaInfo.put("track_number_data", mediaItem.getTrackNumber());
                                        mediaInfo.put("content_id_data", mediaItem.getId());

                                        // The share analytics event is logged before the dialog is
                                        // shown, so it is recorded even if the user cancels.
                                        Map<String, String> info = new HashMap<String, String>();
                                        info.put(AnalyticsKeys.ParamKey.SourceSection.toString(), sourceSection);
                                        info.put(AnalyticsKeys.ActionParam.ActionTaken.toString(), AnalyticsKeys.ActionParam.Share.toString());
                                        AnalyticsTracker.logEventData(eventName, info);


                                        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        ShareDialog shareDialogFragment = ShareDialog.newInstance(mediaInfo, eventName);
                                        shareDialogFragment.show(fragmentManager, "ShareDialogFragment");
                                    }
                                } else if (operationText.equals(strComments)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                            // Comments open only when the details have loaded and
                                            // report a count of zero or more. A negative count
                                            // opens nothing.
                                            if (mediaSetDetails != null && mediaSetDetails.getCommentsCount() >= 0)
                                                openComments(mediaItem, mediaSetDetails.getCommentsCount());
                                        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                                            if (trackDetails != null && trackDetails.getCommentsCount() >= 0)
                                                openComments(mediaItem, trackDetails.getCommentsCount());
                                        }
                                    }
                                } else if (operationText.equals(strViewAlb)) {
                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        attachToHost();
                                    }
                                } else if (operationText.equals(strEdit)){

                                    if (!AppUtils.isOnline()) {
                                        AppUtils.showOfflineMessage(getActivity());

                                    }else {
                                        new PlaylistNameDialog(getActivity(), detailsListener, true).show();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                });
                // The overflow button stays disabled while its popup is shown and is enabled again
                // on dismiss, so repeated taps cannot stack popups.
                m.show(morev);
                morev.setEnabled(false);
                m.setDismissListener(new FullPlayerOptionsPopup.DismissListener() {

                    @Override
                    public void onDismiss() {
                        morev.setEnabled(true);

                    }
                });

            }
        });

    }


}
