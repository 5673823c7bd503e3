package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsHost;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlaybackListener {
    public MediaTrackDetails trackDetails;
    public MediaSetDetails mediaSetDetails;
    public MediaItem mediaItem;
    int pageIndex;
    private DataManager dataManager;
    private ResponseListener callback;
    String itemId2;
    View footerContainer;
    long loadStartTime;
    long elapsedTime;
    String headerTitle;
    private LinearLayout containerLayout;
    private View headerView;
    private View contentView;
    private Handler handler;
    private Runnable hideRunnable;
    private String itemId;
    private PlayStateReceiver playStateReceiver;
    public int albumPosition;
    public MediaDetailsHost listener;
    private ImageView secondaryIcon;
    private ImageView favoriteIcon;
    private FragmentManager fragmentManager;
    private boolean isFavoriteChanged;
    private Context appContext;
    private String eventName;
    private String sourceSection;
    private String source;
    private ClearQueueReceiver clearQueueReceiver;
    private ViewGroup topContainer;
    private String contentLabel;
    private String albumId;
    private String sectionName;
    private String cacheKey;
    private boolean isEditable;
    private View contentPanel;
    private Playlist detailsListener;
    private MediaItemOptionListener detailListener;
    List<Track> trackList;
    private int loadedTrackCount;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastHandler broadcastHandler;
    private Track currentTrack;
    private List<MediaItemDetail> mediaItemDetails;
    private int maxTrackCount;
    private final int defaultItemCount;
    private final int maxTrackCountPerRequest;
    public int currentIndex;
    private List<MediaItem> mediaItems;
    Drawable blurredBackground;
    private Video video;
    private boolean isLoading;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public void refreshOfflineState() {
        // Every lookup and cast below runs inside this try. A missing view, null details or an
        // unexpected media type is logged, and the rest of the refresh is abandoned.
        try {
            LinearLayout topPlayOfflinePanel = (LinearLayout) contentView.findViewById(R.id.rl_media_details_save_offline_top);
            LinearLayout playOfflineButton = ((LinearLayout) headerView.findViewById(R.id.rl_media_details_save_offline));
            CacheStatus.CacheState cacheState = null;
            // Tag contract for the save button: true means fully saved, false means not or only
            // partly saved, and null means saving or queued. The click handler below branches on
            // it, and the top panel copies it.
            playOfflineButton.setTag(false);
            LanguageTextView playOfflineText = (LanguageTextView) playOfflineButton.findViewById(R.id.media_details_text_cache_state);

            CustomCacheStateProgressBar topCacheStateProgressBar = (CustomCacheStateProgressBar) topContainer.findViewById(R.id.media_details_progress_cache_state_top);
            topCacheStateProgressBar.setNotCachedStateVisibility(true);
            CustomCacheStateProgressBar cacheStateProgressBar = (CustomCacheStateProgressBar) playOfflineButton.findViewById(R.id.media_details_progress_cache_state);
            cacheStateProgressBar.setNotCachedStateVisibility(true);

            // Tracks are keyed by trackDetails' id, so trackDetails must already be loaded. Albums
            // and playlists use mediaItem's id.
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                cacheState = AudioCacheManager.getTrackCacheState(appContext, trackDetails.getId() + "");
                if (cacheState == CacheStatus.CacheState.CACHED) {
                    playOfflineButton.setTag(true);
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_play_offline_capital));
                } else if (cacheState == CacheStatus.CacheState.CACHING || cacheState == CacheStatus.CacheState.QUEUED) {
                    playOfflineButton.setTag(null);
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_saving_capital));
                }
                cacheStateProgressBar.setCacheState(cacheState);
                cacheStateProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(appContext, trackDetails.getId() + ""));

                topCacheStateProgressBar.setCacheState(cacheState);
                topCacheStateProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(appContext, trackDetails.getId() + ""));
            } else if (mediaItem.getMediaType() == MediaType.ALBUM) {
                cacheState = AudioCacheManager.getAlbumCacheState(appContext, mediaItem.getId() + "");
                if (cacheState == CacheStatus.CacheState.CACHED) {
                    int cacheCount = AudioCacheManager.getAlbumCachedTrackCount(appContext, mediaItem.getId() + "");
                    // The manager can report CACHED while fewer tracks than the album's track
                    // count are stored. That case is downgraded to PARTIAL so the button still
                    // offers to save.
                    if (cacheCount >= mediaItem.getTrackCount()) {
                        playOfflineButton.setTag(true);
                    } else {
                        cacheState = CacheStatus.CacheState.PARTIAL;
                        playOfflineButton.setTag(false);
                    }
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_play_offline_capital));
                } else if (cacheState == CacheStatus.CacheState.CACHING || cacheState == CacheStatus.CacheState.QUEUED) {
                    playOfflineButton.setTag(null);
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_saving_capital));
                }

                cacheStateProgressBar.setCacheCountVisibility(true);
                topCacheStateProgressBar.setCacheCountVisibility(true);

                // The album's cached-track count is read again and overrides the state chosen
                // above. Any saved track switches the text to "play offline". With 4 of 10 tracks
                // saved the bars show PARTIAL and the tag is false, even while the album is still
                // CACHING.
                int cacheCount = AudioCacheManager.getAlbumCachedTrackCount(appContext, mediaItem.getId() + "");

                if (cacheCount > 0) {
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_play_offline_capital));
                    if (cacheCount >= mediaItem.getTrackCount()) {
                        playOfflineButton.setTag(true);
                        cacheStateProgressBar.setCacheState(CacheStatus.CacheState.CACHED);
                        topCacheStateProgressBar.setCacheState(CacheStatus.CacheState.CACHED);
                    } else {
                        cacheState = CacheStatus.CacheState.PARTIAL;
                        playOfflineButton.setTag(false);
                        cacheStateProgressBar.setCacheState(cacheState);
                        topCacheStateProgressBar.setCacheState(cacheState);
                    }
                } else {
                    // No saved tracks at all, so the bars show the manager's own album state
                    // unchanged.
                    cacheStateProgressBar.setCacheState(cacheState);
                    topCacheStateProgressBar.setCacheState(cacheState);
                }
            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                // User-created playlists are looked up through the user-playlist cache state, all
                // others through the regular playlist state.
                if (isEditable)
                    cacheState = AudioCacheManager.getUserPlaylistCacheState(appContext, mediaItem.getId() + "");
                else
                    cacheState = AudioCacheManager.getPlaylistCacheState(appContext, mediaItem.getId() + "");
            // Editable playlists hide both progress bars while they have no tracks, but they keep
            // going so the listeners are still attached.
            if(isEditable) {
                if(detailsListener.getTracks()!=null && detailsListener.getTracks().size()!=0) {
                    topCacheStateProgressBar.setVisibility(View.VISIBLE);
                    cacheStateProgressBar.setVisibility(View.VISIBLE);
                }else {
                    topCacheStateProgressBar.setVisibility(View.GONE);
                    cacheStateProgressBar.setVisibility(View.GONE);
                }
            }else{
                // A non-editable playlist with no tracks returns here. The save buttons then get
                // no click listeners, and the "49" auto-save below is skipped.
                if(mediaSetDetails.getNumberOfTracks() == 0) {
                    topCacheStateProgressBar.setVisibility(View.GONE);
                    cacheStateProgressBar.setVisibility(View.GONE);
                    return;
                }else{
                    topCacheStateProgressBar.setVisibility(View.VISIBLE);
                    cacheStateProgressBar.setVisibility(View.VISIBLE);
                }
            }
                if (cacheState == CacheStatus.CacheState.CACHED) {
                    int cacheCount = AudioCacheManager.getPlaylistCachedTrackCount(appContext, mediaItem.getId() + "");
                    if (cacheCount >= mediaItem.getTrackCount()) {
                        playOfflineButton.setTag(true);
                    } else {
                        // For a user playlist a low cached count is not final. Each listed track's
                        // download state decides instead.
                        if(isEditable){
                            // A user playlist counts as cached when none of its tracks is still uncached.
                            boolean isAllCached = true;
                            // With a null or empty mediaItemDetails, or only entries without a
                            // track, isAllCached stays true and the playlist counts as CACHED.
                            if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
                                for (MediaItemDetail trackDetail : mediaItemDetails) {
                                    if (trackDetail.track != null) {
                                        if (DownloadStateManager.getDownloadState(trackDetail.track.getId()+"") == CacheStatus.CacheState.NOT_CACHED) {
                                            isAllCached = false;
                                            break;
                                        }
                                    }
                                }
                            }
                           if(isAllCached){
                               cacheState = CacheStatus.CacheState.CACHED;
                               playOfflineButton.setTag(true);
                           }else{
                               cacheState = CacheStatus.CacheState.PARTIAL;
                               playOfflineButton.setTag(false);
                           }
                        }else {
                            cacheState = CacheStatus.CacheState.PARTIAL;
                            playOfflineButton.setTag(false);
                        }
                    }
                    AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_play_offline_capital));
                } else if (cacheState == CacheStatus.CacheState.CACHING || cacheState == CacheStatus.CacheState.QUEUED) {
                    // Editable playlists that are saving or queued never get a null tag or the
                    // "saving" text. Their tag becomes true or false from the per-track check, so
                    // clicks still go through.
                    if(isEditable){
                        boolean isAllCached = true;
                        if (mediaItemDetails != null && mediaItemDetails.size() > 0) {
                            for (MediaItemDetail trackDetail : mediaItemDetails) {
                                if (trackDetail.track != null) {
                                    if (DownloadStateManager.getDownloadState(trackDetail.track.getId()+"") == CacheStatus.CacheState.NOT_CACHED) {
                                        isAllCached = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if(isAllCached){
                            cacheState = CacheStatus.CacheState.CACHED;
                            playOfflineButton.setTag(true);
                        }else{
                            cacheState = CacheStatus.CacheState.PARTIAL;
                            playOfflineButton.setTag(false);
                        }

                    }else {
                        playOfflineButton.setTag(null);
                        AppUtils.setLocalizedText(appContext, playOfflineText, getResources().getString(R.string.caching_text_saving_capital));
                    }
                }

                cacheStateProgressBar.setCacheCountVisibility(true);
                topCacheStateProgressBar.setCacheCountVisibility(true);

                cacheStateProgressBar.setCacheState(cacheState);
                topCacheStateProgressBar.setCacheState(cacheState);

                // Non-editable playlists that are not fully saved start background caching. Every
                // call to this method can start it again, unless the favourite state has changed.
                if(!isEditable) {
                    if (cacheState != CacheStatus.CacheState.CACHED && !isFavoriteChanged) {
                        cacheTracksInBackground();
                    }
                }
            }

            // The top panel mirrors the main button's tag, and its click is forwarded to the main
            // button. That keeps both entry points on the same logic.
            topPlayOfflinePanel.setTag(playOfflineButton.getTag());
            topPlayOfflinePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playOfflineButton.performClick();
                }
            });
            playOfflineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked before the tag, so an unavailable save-offline option always shows
                    // its notice, even for items that are already saved.
                    if(!AppUtils.canSaveOffline()){
                        AppUtils.showSaveOfflineUnavailable(getActivity());
                        return;
                    }
                    try {
                        // A null tag means the item is still saving or queued, so the click is
                        // ignored until a later refresh sets true or false.
                        if (view.getTag() != null) {

                            // Already saved: albums and playlists only show an informational
                            // dialog, while a single track goes to the cached-item handler.
                            if ((boolean) view.getTag()) {
                                if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    // The dialog is skipped while the activity is finishing, since
                                    // it would have no live window to attach to.
                                    if (!getActivity().isFinishing()) {
                                        CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(getActivity());
                                        if(mediaItem.getMediaType() == MediaType.ALBUM)
                                            mCustomAlertDialog.setMessage(R.string.already_offline_message_album);
                                        else
                                            mCustomAlertDialog.setMessage(R.string.already_offline_message_playlist);
                                        mCustomAlertDialog.setNegativeButton(R.string.ok, null);
                                        mCustomAlertDialog.show();
                                    }
                                } else {
                                    AudioCacheHelper.handleCachedItemClick(getActivity(), mediaItem.getId(), MediaContentType.MUSIC);
                                }
                            } else {
                                // Editable playlists first load all their tracks page by page
                                // (loadPlaylistTracks) and cache only once the full list is held.
                                if(isEditable)
                                    loadPlaylistTracks();
                                else
                                    handleItemClick(view, mediaItem, mediaSetDetails, trackDetails, false);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // Opened with code "49": start saving offline right away.
            if(contentLabel!= null && "49".equals(contentLabel) && cacheState!=null && cacheState!= CacheStatus.CacheState.CACHED){
                // contentLabel is cleared before the click so the auto-save fires at most once,
                // however often this refresh runs.
                contentLabel = null;
                playOfflineButton.performClick();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does nothing without detailsListener. The track is remembered in currentTrack so the delete
     * response can be matched to it.
     */
    public void deleteTrack(Track track) {
        if (detailsListener != null ) {
            currentTrack = track;
            dataManager.updateUserPlaylist(this, detailsListener.getId(), detailsListener.getName(), String.valueOf(track.getId()), RequestMethod.DELETE);
        }

    }

    /**
     * Does nothing unless the playlist is editable. trackList is rebuilt from extractTracks() on
     * every call.
     */
    public void loadPlaylistTracks() {
        if(isEditable) {
            ArrayList<Track> tracks = extractTracks();
            int trackCount = 0;
            trackList = new ArrayList<>();
            if (tracks != null) {
                trackCount = tracks.size();
                // loadedTrackCount only changes when extractTracks() returns a list. On null it
                // keeps its previous value.
                loadedTrackCount = trackCount;
                trackList.addAll(tracks);
            }
            // While fewer than maxTrackCount tracks are held, another page is requested, with
            // trackCount + 1 as the position argument. For example, 25 held tracks send 26. Once
            // the count is reached, the tracks are cached instead.
            if (trackCount < maxTrackCount) {
                Playlist playlist = new Playlist(mediaItem.getId(), mediaItem.getTitle(), ContentType.playlist);
                playlist.setTracks(detailsListener.getTracks());
                // The response goes to callback, not to this fragment.
                dataManager.getUserPlaylistDetails(callback, playlist, 3, (trackCount + 1), 10);
            } else {
                cacheOfflineTracks(detailsListener);
            }
        }
    }

    public String getSectionTitle() {
        return  headerTitle;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Cancels a queued hideRunnable, which must already be set on handler.
     */
    public void cancelPendingHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Albums and playlists show related videos from mediaSetDetails, while tracks request them.
     * The analytics event is logged for every media type.
     */
    public void reportDetailsViewed() {

        if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {

            showRelatedVideos(mediaSetDetails);

        } else if (mediaItem.getMediaType() == MediaType.TRACK  && null != trackDetails && String.valueOf(trackDetails.getAlbumId()) != null) {

            dataManager.getRelatedVideo(trackDetails, mediaItem, this);
        }

        Map<String, String> dataEvent = new HashMap<String, String>();
        dataEvent.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
        dataEvent.put(AnalyticsKeys.AnalyticsAction3.ActionTaken.toString(), AnalyticsKeys.AnalyticsAction3.Videos.toString());
        AnalyticsTracker.logEventData(eventName, dataEvent);

    }

    /**
     * Shows the details through the host listener when one is set, otherwise through the activity,
     * which must then be a MediaDetailsActivity. Any failure is only logged.
     */
    public void attachToHost() {
        try {
            if(listener!=null)
                listener.showAlbumDetails(mediaItem,detailListener);
            else
                ((MediaDetailsActivity) getActivity()).showAlbumDetails(mediaItem, detailListener);

            // Without a content panel, the media detail container is pushed below the action bar,
            // which needs MainActivity as the host.
            if(contentPanel == null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ((FrameLayout) getActivity().findViewById(R.id.main_fragmant_container_media_detail)).getLayoutParams();
                params.setMargins(0, ((MainActivity) getActivity()).getActionBarHeight(), 0, 0);
            }
        }catch(Exception e){
            Logger.logInfo(getClass().getName()+":187",e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logMessage("-------------------MediaDetailsActivity MediaDetailsFragment onCreate Start---------------------");

        // The application context is kept so that long-lived calls (cache queries, the data
        // manager, broadcasts) do not hold the activity.
        appContext = this.getActivity().getApplicationContext();
        dataManager = DataManager.getInstance(appContext);
        footerContainer = ((MainActivity)getActivity()).findViewById(R.id.toolbar_shadow);

        // A fragment embedded in a host listener uses its child manager. A standalone one uses the
        // activity's manager.
        if(listener!=null)
            fragmentManager = getChildFragmentManager();
        else
            fragmentManager = getActivity().getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        broadcastHandler = new BroadcastHandler(this);

        // Arguments are required and must carry argument_mediaitem. Nothing here catches a missing
        // bundle or item.
        Bundle args = getArguments();
        if (args.containsKey("code")) {
            contentLabel = args.getString("code");
        }
        if(args.containsKey("extra")){
            cacheKey = args.getString("extra");
        }
        mediaItem = (MediaItem) args.getSerializable("argument_mediaitem");
        itemId = mediaItem.getContentId();
        sourceSection = args.getString("flurry_source_section");

        albumId = "";
        if (args.containsKey("flurry_sub_source_section")) {
            albumId = args.getString("flurry_sub_source_section");
        }

        // Also treated as editable when the item is a user-created playlist, even if the flag was
        // not passed.
        isEditable = args.getBoolean("isfrom_user_playlist",false);
        if(!isEditable &&  mediaItem.getPlaylistType() == MediaItem.USER_CREATE_PLAYLIST.intValue()){
            isEditable = true;
        }
        // Kept only when the media type is none of album, playlist or track.
        eventName = "No Event Name";

        if (mediaItem.getMediaType() == MediaType.ALBUM) {

            sectionName = sourceSection;
            source = AnalyticsKeys.SourceType.TapOnPlayAlbumPlaylistDetail.toString();
            eventName = sourceSection;

        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {

            sectionName = sourceSection;
            source = AnalyticsKeys.SourceType.TapOnPlayAlbumPlaylistDetail.toString();
            eventName = sourceSection;

        } else if (mediaItem.getMediaType() == MediaType.TRACK) {
            sectionName = sourceSection;
            source = AnalyticsKeys.SourceType.TapOnPlaySongDetail.toString();
            eventName = sourceSection;
        }
        Map<String, String> dataEvent = new HashMap<String, String>();
        dataEvent.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);

        // Albums without a title fall back to the album name.
        String title = mediaItem.getTitle();
        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            title = mediaItem.getTitle();
            if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(mediaItem.getAlbumName()))
                title =  mediaItem.getAlbumName();
        }
        dataEvent.put(AnalyticsKeys.AnalyticsKey2.Title.toString(), title);
        AnalyticsTracker.logEventData(eventName, dataEvent);
        AnalyticsTracker.logFragmentScreen(this.getActivity(), MediaDetailsFragment.class.getName());

        // Playback callbacks are registered only if the player service is already running at
        // creation time.
        if(PlayerService.service!=null)
            PlayerService.service.addPlaybackListener(this);

        try {
            // Registered once per fragment instance. Registration exceptions are swallowed, and an
            // Error is passed to the out-of-memory handler.
            if (playStateReceiver == null) {
                playStateReceiver = new PlayStateReceiver();
                this.getActivity().registerReceiver(playStateReceiver,new IntentFilter("com.ixtania.myplay.activity.intent.action.play_state_changed"));
            }
        }
        catch (Exception e){}
        catch (Error error){
            AppUtils.handleOutOfMemory();
        }

        blurredBackground = AppUtils.getBlurredBackground(getActivity());
        ((MainActivity)getActivity()).getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Ignored unless the player is in MUSIC mode. Playing, paused and stopped all refresh the
     * adapter, and other states do nothing.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlayerService.service != null) {
                if (PlayerService.service.getPlayMode() != PlayerMode.MUSIC) {
                    return;
                }
                if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
                    if (PlayerService.service.getState() == PlayerService.PlaybackState.PLAYING) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (PlayerService.service.getState() == PlayerService.PlaybackState.PAUSED || PlayerService.service.getState() == PlayerService.PlaybackState.STOPPED) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }

                }
            }
        }
    }

    /**
     * Refreshes the adapter only when the broadcast carries clearQueue set to true.
     */
    class ClearQueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("Notify","Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null && intent.hasExtra("clearQueue")
                    && intent.getBooleanExtra("clearQueue", false)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
