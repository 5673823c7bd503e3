package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.api.playlist.RequestMethod;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.listeners.ResponseListener;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.playlist.PlaylistTrack;
import com.ixtania.myplay.activity.playlist.TrackItem;
import com.ixtania.myplay.activity.playlist.TrackListResponse;
import com.ixtania.myplay.activity.ui.DetailsHost;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Fragment used for displaying Media Item details.
 */
public class MediaDetailsFragment extends BaseFragment implements ResponseListener, PlayerService.PlaybackListener
{

    private final int DEFAULT_ITEM_COUNT;
    private LocalBroadcastManager localBroadcastManager;
    private MediaDetailsAdapter adapter;
    private List<MediaItem> mediaItems;
    /**
     * Server-reported total track count, which can be larger than the number of tracks loaded so
     * far.
     */
    private int maxTrackCount;

    public MediaItem mediaItem;
    public int position;
    public int albumPosition;

    private List<MediaItemDetail> mediaItemDetails;
    public MediaSetDetails mediaSetDetails;
    public MediaTrackDetails trackDetails;
    private Track currentTrack;
    public DetailsHost host;
    private DataManager dataManager;
    private View headerView;
    private String cacheKey,sourceName;
    private boolean isEditable;
    /**
     * Start time in milliseconds for the detail page time event.
     */
    long loadStartTime;
    private Playlist playlist;
    private View bottomPaddingView;
    private Video video;
    public int currentIndex;
    String headerTitle;


    private Handler handler;
    Runnable pendingRunnable;
    String sourceSection;
    /**
     * Cleared whenever a tracklist response arrives, whether it succeeded or failed.
     */
    boolean isLoading2=false;

    private String itemId2;
    /**
     * Start time in milliseconds for the similar-tab analytics event; reset to 0 once the event is
     * logged.
     */
    long elapsedTime;

    /**
     * Refreshes the list only when the intent carries "clearQueue" set to true and an adapter
     * exists. Any other intent is ignored.
     */
    class ClearQueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null && intent.hasExtra("clearQueue") && intent.getBooleanExtra("clearQueue", false)
                    && MediaDetailsFragment.this.adapter != null) {
                MediaDetailsFragment.this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Dispatches each finished request by its key. Whatever the key, and even when a branch
     * throws, it ends by dismissing the loading dialog and hiding the loading bar. Exceptions are
     * logged, never rethrown.
     */
    @Override
    public void onSuccess(int key, Map<String, Object> data)

    {
        try {
            Logger.logInfo("onSuccess", "onSuccess 1 :::::::::::: " + itemId2);
            if (key == 200015) {
                // Cancels the runnable posted on the handler so it cannot run once this response
                // has arrived.
                handler.removeCallbacks(pendingRunnable);
                // This local item, not the field, decides the media type. Missing titles and
                // images are filled in on the field.
                MediaItem mediaItem = (MediaItem) data.get("response_key_media_item");
                if (itemId2 != null && (itemId2.equals(AnalyticsKeys.ScreenSource.similaralbum.toString()) || itemId2.equals(AnalyticsKeys.ScreenSource.similarplaylist.toString()))) {
                    String pageName = "";
                    String actionType = AnalyticsKeys.AnalyticsAction.open.toString();
                    String label = "";
                    // Whole seconds since elapsedTime, truncated: 2500 ms gives 2. elapsedTime is
                    // set to 0 after logging.
                    long timeSpent = System.currentTimeMillis() - elapsedTime;
                    long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSpent);
                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                        pageName = "Similar tab Playlist details page";
                    } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        pageName = "Similar tab Album details page";
                    }
                    AnalyticsTracker.logEventWithValue(pageName, actionType, label, timeInSeconds);
                    elapsedTime = 0;
                }
                this.sourceSection = itemId2;
                if (mediaItem != null) {
                    if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        try {
                            this.mediaSetDetails = (MediaSetDetails) data.get("response_key_media_details");
                            if (this.mediaSetDetails != null) {
                                // The set's title only fills an empty item title. For albums it
                                // goes into the album name instead.
                                if (TextUtils.isEmpty(this.mediaItem.getTitle())) {
                                    if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                        this.mediaItem.setAlbumName(this.mediaSetDetails.getTitle());
                                    } else {
                                        this.mediaItem.setTitle(this.mediaSetDetails.getTitle());
                                    }
                                }
                                // Images are copied only when the item has none and the details
                                // have at least one.
                                if ((this.mediaItem.getImages() == null || this.mediaItem.getImages().size() == 0) && this.mediaSetDetails.getImages() != null && this.mediaSetDetails.getImages().size() > 0) {
                                    this.mediaItem.setImages(this.mediaSetDetails.getImages());
                                }

                                if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                    this.mediaItem.setPlaylistInfo(mediaSetDetails.getPlaylistInfo());
                                }

                                // Details without a media type take the item's type before they
                                // are bound.
                                if (this.mediaSetDetails.getMediaType() == null) {
                                    this.mediaSetDetails.setMediaType(mediaItem.getMediaType());
                                }

                                bindDetails(this.mediaSetDetails);
                                String headerTitle;
                                // Album header falls back from album name to item title to set
                                // title. Playlist header falls back from item title to set title.
                                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                    headerTitle = mediaItem.getAlbumName();
                                    if (TextUtils.isEmpty(headerTitle)) {
                                        headerTitle = mediaItem.getTitle();
                                    }
                                    if (TextUtils.isEmpty(headerTitle)) {
                                        headerTitle = this.mediaSetDetails.getTitle();
                                    }
                                } else {
                                    headerTitle = mediaItem.getTitle();
                                }
                                if (TextUtils.isEmpty(headerTitle)) {
                                    headerTitle = this.mediaSetDetails.getTitle();
                                }
                                // Milliseconds since loadStartTime, logged with the resolved
                                // header title.
                                long timeSpent = System.currentTimeMillis() - loadStartTime;
                                AnalyticsTracker.logDetailPageTime(getActivity(), sourceName, timeSpent, headerTitle);
                                // The title is kept only while a host is attached.
                                if (this.host != null) {
                                    this.headerTitle = headerTitle;
                                }
                                Logger.logInfo("onSuccess", "onSuccess 2");
                                //Invoke player for adding item to Queue

                                try {
                                    if (getLaunchBundle().getBoolean("add_to_queue", false)) {
                                        playMediaSet(mediaSetDetails);
                                    }

                                    //This is needed here for video in audio content
                                    String subTitle = "";
                                    if (getLaunchBundle().getString("video_in_audio_content_id") != null) {
                                        // Gives e.g. "2015 | English | 12 songs". Playlists drop
                                        // the year: "English | 12 songs".
                                        subTitle = mediaSetDetails.getYear() + " | " + mediaSetDetails.getLanguage() + " | "+ mediaSetDetails.getTrackCount() +" songs";
                                        if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                            subTitle = mediaSetDetails.getLanguage() + " | "+ mediaSetDetails.getTrackCount() +" songs";
                                        }
                                        updateTitleSubtitle(headerTitle, subTitle,currentIndex);
                                    } else {
                                        subTitle = buildSetSubtitle(mediaSetDetails);
                                        updateTitleSubtitle(headerTitle, subTitle,currentIndex);
                                    }
                                    updateTitleTextColor(currentIndex);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            // Runs even when the response held no set details.
                            refreshOfflineState();
                        }catch (Exception e){
                            e.printStackTrace();
                            hideLoadingBar();
                        }

                        // For albums and playlists this runs again after the type branch below.
                        handleVideoInAudioContent();
                        // Related items are requested only for sets that are not editable.
                        if (!isEditable)
                            dataManager.requestRelatedItems(this.mediaItem, this);
                    } else if (mediaItem.getMediaType() == MediaType.TRACK) {
                        try {
                            this.trackDetails = (MediaTrackDetails) data.get("response_key_media_details");
                            // An empty title means the item came in bare, so its images are
                            // replaced with the track's as well.
                            if (TextUtils.isEmpty(this.mediaItem.getTitle())) {
                                this.mediaItem.setTitle(trackDetails.getTitle());
                                this.mediaItem.setImages(this.trackDetails.getImages());
                            }
                            // An album id of 0 counts as unset and is filled from the track
                            // details.
                            if(this.mediaItem.getAlbumId() == 0  && this.trackDetails.getAlbumId() != 0){
                                this.mediaItem.setAlbumId(this.trackDetails.getAlbumId());
                            }
                            if ((this.mediaItem.getImages() == null || this.mediaItem.getImages().size() == 0) && this.trackDetails.getImages() != null && this.trackDetails.getImages().size() > 0) {
                                this.mediaItem.setImages(this.trackDetails.getImages());
                            }
                            AnalyticsTracker.logDetailPageTime(getActivity(), sourceName, System.currentTimeMillis() - loadStartTime, mediaItem.getTitle());

                            populateTrackDetails(this.trackDetails);
                            refreshOfflineState();

                            if (this.host != null) {
                                this.headerTitle = this.trackDetails.getTitle();
                            }

                            //Invoke player for adding item to Queue
                            if (getLaunchBundle().getBoolean("add_to_queue", false)) {
                                playTrackDetails(this.trackDetails);
                            }
                            if (getLaunchBundle().getString("video_in_audio_content_id") != null) {
                                updateTitleSubtitle(this.trackDetails.getTitle(), "", currentIndex);
                            } else
                                updateTitleSubtitle(this.trackDetails.getTitle(), buildTrackSubtitle(this.trackDetails), currentIndex);

                            updateTitleTextColor(currentIndex);
                            // The player's copy is updated only when the currently playing track
                            // has this id.
                            if (null != PlayerService.instance && null != PlayerService.instance.getCurrentTrack() && PlayerService.instance.getCurrentTrack().getId() == this.trackDetails.getId()) {
                                PlayerService.instance.updateTrackDetails(this.trackDetails);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoadingBar();
                        }
                    }
                    handleVideoInAudioContent();
                }
                ((MainActivity) getActivity()).dismissLoadingDialog();
                hideLoadingBar();
            } else if (key == 200400) {
                handler.removeCallbacks(pendingRunnable);
                RequestMethod method = (RequestMethod) data.get("method");
                if (method == RequestMethod.TRACKLIST) {
                    this.playlist = (Playlist) data.get("response_key_playist");
                    TrackListResponse trackListResponse = (TrackListResponse) data.get("response_key_track_list");
                    this.maxTrackCount = trackListResponse.getData().getTotalCount();
                    int action = (Integer) data.get("response_key_action");
                    if (trackListResponse.getCode().intValue() == 200) {
                        try {
                            if (trackListResponse.getData() != null) {
                                ArrayList<Track> tracks = new ArrayList<>();
                                ArrayList<PlaylistTrack> playlistTracks = new ArrayList<>();
                                ArrayList<String> imageUrls = new ArrayList<>();
                                if (trackListResponse.getData().getTracks() != null) {
                                    for (TrackItem trackItem : trackListResponse.getData().getTracks()) {
                                        PlaylistTrack playlistTrack = new PlaylistTrack(trackItem);
                                        tracks.add(new Track(playlistTrack, this.playlist));

                                        // At most six track image URLs are kept, all under the
                                        // single "image_500x500" key.
                                        if (imageUrls.size() < 6) {
                                            imageUrls.add(playlistTrack.getImageUrl());
                                        }

                                        playlistTracks.add(playlistTrack);
                                    }
                                    this.playlist.setTracks(playlistTracks);
                                }
                                // The first load builds the details from the playlist; later pages
                                // only append their tracks to the adapter.
                                if (action == 0) {
                                    if (this.adapter == null || this.mediaSetDetails == null) {
                                        this.mediaSetDetails = new MediaSetDetails(this.playlist, true);
                                        if (imageUrls.size() > 0) {
                                            Map<String, List<String>> images = new HashMap<>();
                                            images.put("image_500x500", imageUrls);
                                            this.mediaSetDetails.setImageUrls(images);
                                        }
                                        bindDetails(this.mediaSetDetails);
                                        refreshOfflineState();
                                    } else {
                                        this.adapter.addItems((List) tracks);
                                        updateSongCountText();
                                    }
                                    // Set after either branch so the details carry the server's
                                    // total rather than the loaded count, e.g. 100 rather than the
                                    // 40 loaded so far.
                                    this.mediaSetDetails.setTotalTrackCount(this.maxTrackCount);
                                    Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                                    // Stores the serialized details under the playlist id as a
                                    // string, e.g. 123 becomes "123".
                                    AudioCacheManager.updatePlaylist(getContext(), "" + this.playlist.getId(), null, gson.toJson(this.mediaSetDetails), false);
                                    // The all-cached check runs only once every track is loaded.
                                    // With a total of 25 and 25 loaded, one uncached track leaves
                                    // the playlist state unchanged.
                                    if (this.maxTrackCount > 0 && !AppUtils.isEmpty(this.playlist.getTracks()) && this.maxTrackCount == this.playlist.getTracks().size()) {
                                        boolean isPlayListFullofCacheSongs = true;
                                        Iterator<PlaylistTrack> it = this.playlist.getTracks().iterator();
                                        // Stops at the first track that is not CACHED.
                                        while (true) {
                                            if (it.hasNext()) {
                                                if (AudioCacheManager.getTrackCacheState(getContext(), String.valueOf(it.next().getId())) != CacheStatus.CacheState.CACHED) {
                                                    isPlayListFullofCacheSongs = false;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (isPlayListFullofCacheSongs) {
                                            AudioCacheManager.updatePlaylistState(getContext(), "" + this.playlist.getId(), CacheStatus.CacheState.CACHED, null);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Reset here too, because the lines after the catch are the only other
                            // place that clears the flag.
                            Logger.logException(e);
                            this.isLoading2 = false;
                            hidePromoLayout();
                        }
                    }
                    // The loading flag and promo layout are reset for every tracklist response,
                    // whatever its code.
                    this.isLoading2 = false;
                    hidePromoLayout();
                } else if (method == RequestMethod.DELETE) {
                    this.headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                    PlaylistResponse playlistResponse = (PlaylistResponse) data.get("response_key_playist");
                    // A 404 is handled like 200, so the track is removed locally either way.
                    if (playlistResponse != null && (playlistResponse.getCode().intValue() == 200 || playlistResponse.getCode().intValue() == 404)) {
                        try {
                            if (this.currentTrack != null) {
                                AppboyTracker.trackEvent(getActivity(), AppboyTracker.RemovedFromPlaylist, this.currentTrack.getTitle());
                                int i = 0;
                                // Removes only the first row whose track id matches currentTrack.
                                // The same index is then removed from the playlist's tracks, so
                                // both lists must stay in the same order.
                                while (i < this.mediaItemDetails.size()) {
                                    Track track = this.mediaItemDetails.get(i).getTrack();
                                    if (track == null || track.getId() != this.currentTrack.getId()) {
                                        i++;
                                    } else {
                                        this.mediaItemDetails.remove(i);
                                        this.adapter.notifyDataSetChanged();
                                        this.playlist.getTracks().remove(i);
                                        // Keeps the stored track count equal to the tracks
                                        // actually held after the removal.
                                        this.playlist.setTrackCount(this.playlist.getTracks().size());

                                        if (this.playlist.getTracks().size() == 0) {
                                            showNoContent();
                                        }

                                        this.mediaSetDetails = new MediaSetDetails(this.playlist, true);
                                        // Cleared so a repeated delete response cannot remove
                                        // another row.
                                        this.currentTrack = null;
                                        updateSongCountText();
                                        localBroadcastManager.sendBroadcast(new Intent("action_playlist_item_create_state_changed"));
                                        break;
                                    }
                                }
                                Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
                                AudioCacheManager.updatePlaylist(getContext(), "" + this.playlist.getId(), null, gson.toJson(this.mediaSetDetails), true);
                                refreshOfflineState();
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
              else if (method == RequestMethod.UPDATE) {
                    // Runs before the response code is checked, so the progress bar hides on
                    // failure too.
                    this.headerView.findViewById(R.id.search_results_loading_bar_progress).setVisibility(View.GONE);
                    PlaylistResponse playlistResponse = (PlaylistResponse) data.get("response_key_playist");
                    String playlistName = (String) data.get("response_key_playistname");
                    if (playlistResponse != null && playlistResponse.getCode().intValue() == 200) {
                        // The cached playlist is renamed before the in-memory one and the header.
                        AudioCacheManager.updatePlaylistName(getContext(), String.valueOf(this.playlist.getId()), playlistName);
                        this.playlist.setName(playlistName);
                        updateHeader(playlistName, "");
                        if (this.host != null) {
                            this.headerTitle = playlistName;
                        }
                        updateTitleTextColor(this.currentIndex);
                        AppUtils.makeToast(getActivity(), getActivity().getString(R.string.playlist_name_update), 1).show();
                        Intent intent = new Intent("action_playlist_edited");
                        intent.putExtra("extra_playlist_id", this.playlist.getId());
                        intent.putExtra("extra_playlist_name", playlistName);
                        // Sent through the context, not localBroadcastManager, so receivers
                        // registered only with the local manager do not get it.
                        getContext().sendBroadcast(intent);

                    } else {
                        // On failure the header goes back to the playlist's current name.
                        updateHeader(this.playlist.getName(), "");
                        updateTitleTextColor(this.currentIndex);
                        AppUtils.makeToast(getActivity(), getActivity().getString(R.string.txt_error_playlist_edit), 1).show();
                    }
                }
            } else if (key == 200041) {
                this.video = (Video) data.get("response_key_video_streaming");
                bindVideo(this.video);
                ((MainActivity) getActivity()).dismissLoadingDialog();
                hideLoadingBar();
            } else if (key == 200042) {
                try {
                    this.mediaItems = (List) data.get("response_key_related_video");
                    showVideoList(this.mediaItems);
                } catch (Exception e2) {
                    Logger.logInfo(getClass().getName() + ":542", e2.toString());
                }
            } else if (key == 200201) {
                BaseIxtaniaResponse baseIxtaniaResponse = (BaseIxtaniaResponse) data.get("result_key_add_to_favorite");
                // Code 1 means the favorite was saved. The broadcast count is the stored count
                // plus one; the details objects are not changed.
                if (baseIxtaniaResponse.getCode() == 1) {
                    AppUtils.makeToast(getActivity(), baseIxtaniaResponse.getMessage(), 1).show();
                    int count;
                    Object details=null;
                    if (this.mediaItem.getMediaType() == MediaType.ALBUM || this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
                        count = this.mediaSetDetails.getFavoriteCount() + 1;
                        details = this.mediaSetDetails;
                    } else if (this.mediaItem.getMediaType() == MediaType.TRACK) {
                        count = this.trackDetails.getFavoriteCount() + 1;
                        details = this.trackDetails;
                    } else {
                        // Types other than album, playlist and track broadcast a count of 0 and
                        // skip the media event.
                        count = 0;
                    }
                    if (details != null) {
                        AppboyTracker.trackMediaEvent(getActivity(), AppboyTracker.Favourited, this.mediaItem.getMediaType(), details, null, null);
                    }
                    Intent intent = new Intent("action_media_item__favorite_state_changed");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_media_item", this.mediaItem);
                    bundle.putBoolean("extra_media_item_favorite_is_favorite", true);
                    bundle.putInt("extra_media_item_favorite_count", count);
                    intent.putExtras(bundle);
                    this.localBroadcastManager.sendBroadcast(intent);
                    // The user activity is posted with the item id as a string, e.g. 4521 becomes
                    // "4521".
                    this.dataManager.postUserActivity(new StringBuilder().append(this.mediaItem.getId()).toString(), this.sourceName, "favorite", (ResponseListener) this);
                } else {
                    AppUtils.makeToast(getActivity(), getResources().getString(R.string.favorite_error_saving, new Object[]{this.mediaItem.getTitle()}), 1).show();
                }
            } else if (key == 200202) {
                try {
                    BaseIxtaniaResponse baseIxtaniaResponse = (BaseIxtaniaResponse) data.get("result_key_remove_from_favorite");
                    // Code 1 means the favorite was removed. The broadcast count is the stored
                    // count minus one.
                    if (baseIxtaniaResponse.getCode() == 1) {
                        AppUtils.makeToast(getActivity(), baseIxtaniaResponse.getMessage(), 1).show();
                        int count;
                        Object details=null;
                        if (this.mediaItem.getMediaType() == MediaType.ALBUM || this.mediaItem.getMediaType() == MediaType.PLAYLIST) {
                            count = this.mediaSetDetails.getFavoriteCount() - 1;
                            details = this.mediaSetDetails;
                        } else if (this.mediaItem.getMediaType() == MediaType.TRACK) {
                            count = this.trackDetails.getFavoriteCount() - 1;
                            details = this.trackDetails;
                        } else {
                            count = 0;
                        }
                        if (details != null) {
                            AppboyTracker.trackMediaDetailsEvent(getActivity(), AppboyTracker.Favourited, this.mediaItem.getMediaType(), details, null);
                        }
                        Intent intent = new Intent("action_media_item__favorite_state_changed");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_media_item", this.mediaItem);
                        bundle.putBoolean("extra_media_item_favorite_is_favorite", false);
                        bundle.putInt("extra_media_item_favorite_count", count);
                        intent.putExtras(bundle);
                        this.localBroadcastManager.sendBroadcast(intent);
                    } else {
                        AppUtils.makeToast(getActivity(), getResources().getString(R.string.favorite_error_removing, new Object[]{this.mediaItem.getTitle()}), 1).show();
                    }
                } catch (Exception e2) {
                    Logger.logInfo(getClass().getName() + ":601", e2.toString());
                }
            } else if (key == 200067) {
                List<MediaItem> list = (List) data.get("result_key_object_media_items");
                List<MediaItemDetail> arrayList = new ArrayList<>();
                // Related items inherit the screen source and category of the item being shown. A
                // missing sub category becomes "" rather than null.
                if (this.mediaItem != null && !TextUtils.isEmpty(this.mediaItem.getScreenSource())) {
                    for (MediaItem track : list) {
                        track.setScreenSource(this.mediaItem.getScreenSource());
                        track.setSourceCategory(this.mediaItem.getSourceCategory());
                        track.setSourceSubCategory(!TextUtils.isEmpty(this.mediaItem.getSourceSubCategory()) ? this.mediaItem.getSourceSubCategory() : "");
                    }
                }
                // With fewer than two related items nothing is added and the bottom padding view
                // is emptied instead.
                if (list != null && list.size() >= 2) {
                    int i3 = 0;
                    // Items are paired two per row; a failed first item moves on by one, a full pair by two
                    while (i3 < list.size()) {
                        MediaItemDetail mediaItemDetail = new MediaItemDetail();
                        boolean isAlbumItem;
                        try {
                            MediaItem firstItem = list.get(i3);
                            mediaItemDetail.setFirstItem(firstItem);
                            mediaItemDetail.setMediaType(firstItem.getMediaType());
                            i3++;
                            isAlbumItem = true;
                        } catch (Exception e4) {
                            Logger.logException(e4);
                            isAlbumItem = false;
                        }
                        try {
                            mediaItemDetail.setSecondItem(list.get(i3));
                            isAlbumItem = true;
                        } catch (Exception e32) {
                            Logger.logException(e32);
                        }
                        // True when either item of the row was set. A row where both reads failed
                        // is dropped.
                        if (isAlbumItem) {
                            // After the first item is read the index is at least 1, so in practice
                            // only the first row gets a section header.
                            if (i3 == 0 || i3 == 1) {
                                if (this.mediaItem == null || this.mediaItem.getMediaType() != MediaType.PLAYLIST) {
                                    mediaItemDetail.setHeaderTitle("Similar Album");
                                } else {
                                    mediaItemDetail.setHeaderTitle("Playlist You May Like");
                                }
                                mediaItemDetail.setExpanded(false);
                            }
                            arrayList.add(mediaItemDetail);
                        }
                        i3++;
                    }
                    if (arrayList.size() > 0) {
                        this.adapter.addItems(arrayList);
                    }
                } else {
                    ((LinearLayout) this.bottomPaddingView).removeAllViews();
                }
            } else {
                try {
                    // A missing "success" value throws while unboxing and is caught below, so the
                    // favourite state stays as it was.
                    if (key == 200423 && (Boolean) data.get("success")) {
                        setFavouriteState((Integer) data.get("user_fav"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).dismissLoadingDialog();
            }
            hideLoadingBar();
        }catch (Exception e2){
            Logger.logException(e2);
        }
        // Runs whether or not the try block threw. The activity is null once the fragment is
        // detached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).dismissLoadingDialog();
        }
        hideLoadingBar();
    }
    }
