/*
 * Drives a RecyclerView of cached tracks, cached videos or device songs, and adds ad rows, a
 * horizontal listing row and an upgrade footer after the media rows. The item list and a parallel
 * list of selection flags are rebuilt together by setMediaList and initSelection. Each removal
 * deletes from both lists at the same index, which keeps them aligned. Row clicks go to the one
 * shared onClick, which reads the item and position back from view tags set during binding and
 * then plays, flips the selection, opens the options popup or offers an upgrade. Popup choices
 * return through onOptionSelected, and deletions remove files and cache records, trim the player
 * queue and broadcast a cache change.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.ixtania.myplay.activity.util.touch.ItemTouchTarget;
import com.vvproduction.jiosaavn.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One listener instance serves every clickable view in every row, so onClick tells row, art, more
 * button, overlay and footer apart only by view id. Popup choices come back through the
 * OptionListener method.
 */
public class MediaTilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener,MediaOptionsPopup2.OptionListener {

    /**
     * Adapter rows in display order, with ad placeholder items mixed among the media, so indexes
     * here are adapter positions. Ad rows are recognised only by a title that starts with
     * adUnitIdPrefix. The playback, video and binding code all depend on that prefix check.
     */
    private List<MediaItem> mediaItems = new ArrayList<MediaItem>();
    private Activity activity;
    private SelectionListener selectionListener;
    private ContentClickListener contentListener;
    /**
     * Holds one flag per entry of mediaItems, ad rows included, at the same index. Selection
     * checks elsewhere compare against its size because binding can ask for positions it does not
     * cover.
     */
    private List<Boolean> selectedFlags;
    private PlayerBarFragment playerBar;

    /**
     * These values must match what getItemViewType returns: 0 for a media row, 1 for the footer, 2
     * for an ad and 3 for the listing row.
     */
    final int trackViewType = 0;
    final int footerViewType = 1;
    final int adViewType = 2;
    final int listingViewType = 3;

    private String highlightText = "";

    /**
     * Chooses how rows are bound, deleted and played. The code treats 0 as cached tracks kept by
     * AudioCacheManager, 3 as cached videos and 4 as device songs stored in MediaStore. Source 4
     * gets no ad rows, no cache bar and no extra rows.
     */
    private int sourceType = 0;

    private AppPreferences settings;
    /**
     * The digit appended to this prefix (1, 2 or 3) picks the ad slot when the ad row is bound.
     */
    String adUnitIdPrefix = "ad_unit_id_";
    private AdManager adManager;

    /**
     * The player service sets this whenever a row is bound while it holds a current track, so it
     * can change without a call to setCurrentPlayingId.
     */
    private long currentPlayingId = -1;
    /**
     * Compared with the bound adapter position, so binding still looks up the player's track when
     * the service reports index -1. A value of -1 turns that check off.
     */
    private long lastPlayedPosition = -1;
    /**
     * Cached result of AudioCacheHelper.isOfflineEnabled. When true, every non-device row counts
     * as cached and getItemCount adds one extra row instead of two. updateMediaList,
     * clearSelection and deleteSelected refresh it.
     */
    private boolean offlineEnabled = false;
    /**
     * Ad views keyed by adapter position, so each ad loads once and the same view is shown again
     * when its row is rebound.
     */
    private HashMap<Integer, RelativeLayout> adLayouts = null;
    private List<HomeListingData> homeListings = new ArrayList<>();

    /**
     * activity and sourceType must be set before setMediaList runs, because it checks network
     * state through the activity and skips ads for source 4. selectedFlags is created after the
     * list so that initSelection can add one flag for each row, ads included.
     */
    public MediaTilesAdapter(Activity activity, List<MediaItem> queue, PlayerBarFragment playerBar, int sourceType) {
        this.activity = activity;
        this.sourceType = sourceType;
        this.setMediaList(queue);
        adLayouts = new HashMap<>();
        adManager = AdManager.getInstance(activity);
        this.playerBar = playerBar;
        settings = AppPreferences.getInstance(activity);
        selectedFlags = new ArrayList<Boolean>();
        initSelection();
        offlineEnabled = AudioCacheHelper.isOfflineEnabled(activity);
    }

    /**
     * Binding overwrites this whenever the player service holds a current track.
     */
    public void setCurrentPlayingId(long id) {
        currentPlayingId = id;
    }

    public long getCurrentPlayingId() {
        return currentPlayingId;
    }

    public void setSourceType(int type) {
        sourceType = type;
    }

    /**
     * Compared against raw adapter positions, which count ad rows, during binding.
     */
    public void setLastPlayedPosition(long position) {
        lastPlayedPosition = position;
    }

    /**
     * Finds where an item sits now by equals, which corrects a position tag that went stale after
     * removals shifted rows. defaultValue is returned only for a null list. A missing item gives
     * -1.
     */
    private int indexOfItem(MediaItem mediaItem, int defaultValue) {
        if (mediaItems != null) {
            return mediaItems.indexOf(mediaItem);
        }
        return defaultValue;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setContentListener(ContentClickListener listener) {
        contentListener = listener;
    }

    /**
     * onSelectionCountChanged gets the number of true flags after each toggle or reset.
     * onSelectionChanged fires after media is deleted and ids were passed to the player.
     */
    public interface SelectionListener {
        public void onSelectionChanged();

        public void onSelectionCountChanged(int count);
    }

    /**
     * Holds the views of one media row. It implements ItemTouchTarget so a touch helper can
     * highlight the row while it is held and clear it afterwards.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder implements ItemTouchTarget {
        RelativeLayout rowLayout;
        ImageView playButton;
        TextView titleText;
        TextView subtitleText;
        ImageButton deleteButton;
        ImageView artImage;
        ImageButton moreButton;
        ProgressBar loadingIndicator;
        CustomCacheStateProgressBar cacheStateBar;
        public View disableOverlay;

        public TrackViewHolder(View convertView) {
            super(convertView);
            rowLayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout_player_queue_line);
            playButton = (ImageView) convertView.findViewById(R.id.media_details_track_button_play);
            titleText = (TextView) convertView.findViewById(R.id.player_queue_line_top_text);
            subtitleText = (TextView) convertView.findViewById(R.id.player_queue_text_media_type_and_name);
            deleteButton = (ImageButton) convertView.findViewById(R.id.player_queue_line_button_delete);
            artImage = (ImageView) convertView.findViewById(R.id.player_queue_media_image);
            moreButton = (ImageButton) convertView.findViewById(R.id.player_queue_line_button_more);
            loadingIndicator = (ProgressBar) convertView.findViewById(R.id.player_queu_loading_indicator_handle);
            cacheStateBar = (CustomCacheStateProgressBar) convertView.findViewById(R.id.player_queue_progress_cache_state);
            disableOverlay = convertView.findViewById(R.id.view_disable);
        }

        @Override
        public void onItemSelected() {
            // Light gray marks the row as picked up during a touch gesture.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Color 0 is fully transparent, which removes the gesture highlight.
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Deletes one item's stored media according to curSourceType, then trims the player queue. For
     * cached tracks (0) and videos (3) the file at the cache path is deleted first, then the cache
     * record. A refresh broadcast goes out only when deleting the record reports success. For
     * device songs (4) the MediaStore row and then the file are deleted.
     */
    private void deleteMediaItem(final int position,int curSourceType, MediaItem item) {
        ArrayList<Long> items = new ArrayList<Long>();
        if (item != null) {
            if (curSourceType == 0) {
                String lnk = AudioCacheManager.getTrackFilePath(activity, "" + item.getId());
                if(lnk!=null && lnk.length()>0){
                    File f = new File(lnk);
                    if(f.exists()){
                        f.delete();
                    }
                }
                boolean isdelete = AudioCacheManager.deleteTrack(activity, "" + item.getId());
                Logger.logMessage(item.getTitle() + " ::::::delete:::::: " + isdelete);
                if(isdelete){
                    Track track = new Track(item.screensource);
                    track.details = (MediaTrackDetails)item.tag;
                    Intent downloadIntent = new Intent("com.ixtania.myplay.activity.intent.action.track_cached");
                    downloadIntent.putExtra("is_from_offline", true);
                    downloadIntent.putExtra("current_tab", 0);
                    Logger.logWarning("Update Cache State", " SENDING BROADCAST TRACK_CACHED");
                    activity.sendBroadcast(downloadIntent);
                }
                // The id is collected for the player whether or not the cache record was deleted.
                items.add(item.getId());
            } else if (curSourceType == 3) {
                // No id is collected in this branch, so for videos the player queue and the
                // selection listener are not touched.
                Track track = new Track(item.screensource);
                track.details = (MediaTrackDetails)item.tag;
                String lnk = AudioCacheManager.getVideoFilePath(activity, "" + item.getId());
                if(lnk!=null && lnk.length()>0){
                    File f = new File(lnk);
                    if(f.exists()){
                        f.delete();
                    }
                }
                boolean isdelete = AudioCacheManager.deleteVideo(activity, "" + item.getId());
                Logger.logMessage(item.getTitle() + " ::::::delete:::::: " + isdelete);
                if(isdelete){
                    Intent videoDownloadIntent = new Intent(
                            "com.ixtania.myplay.activity.intent.action.video_track_cached");
                    videoDownloadIntent.putExtra("is_from_offline", true);
                    videoDownloadIntent.putExtra("current_tab", 3);
                    Logger.logWarning("Update Cache State", " SENDING BROADCAST VIDEO_TRACK_CACHED");
                    activity.sendBroadcast(videoDownloadIntent);
                }
            } else if (curSourceType == 4) {
                // Deletes the MediaStore audio row whose _ID equals the item id. A result of 0
                // means no row matched, and the file below is still deleted.
                int result = activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + item.getId(), null);
                if (result != 0) {
                    Logger.logMessage(item.getTitle() + " ::::::deleted from db:::::: ");
                }
                String lnk = item.getLocalPath();
                if(lnk!=null && lnk.length()>0){
                    File file = new File(lnk);
                    if(file.exists()){
                        if(file.delete()){
                            Logger.logMessage(item.getTitle() + " ::::::deleted file:::::: ");
                        }
                    }
                }
                items.add(item.getId());
            }
        }
        // When no id was collected, as for a null item or a video, neither the player nor the
        // listener is called.
        if (items.size() > 0) {
            playerBar.removeTracks(items);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }
    }

    /**
     * Removes the row from the adapter before deleting its media, so the list updates even if the
     * deletion step throws. The flag at i goes with the item so the two lists stay aligned.
     */
    private void dismissItem(final int i, MediaItem item) {
        try {
            mediaItems.remove(i);
            selectedFlags.remove(i);
            // Removing the last media row can make getItemCount drop from size+2 to 0, taking the
            // listing and footer rows with it. A single removal notice would not describe that, so
            // the whole set is refreshed.
            if (mediaItems.size() > 0) {
                notifyItemRemoved(i);
            } else {
                notifyDataSetChanged();
            }
            Logger.logWarning("onItemMove", "Recycle List Adapter:onItemDismiss :" + i);
        } catch (Exception e) {
            Logger.logException(e);
        }
        deleteMediaItem(i, sourceType, item);
    }

    /**
     * Debounces local play taps within 800 ms of the last accepted tap, and only accepted taps
     * reset the timer. Example: taps at 1000, 1500 and 1900 ms are accepted, ignored and accepted,
     * because 1900 - 1000 = 900 is over the limit.
     */
    private boolean isMultiTouch() {
        boolean lastTouch = false;
        if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime <= 800) {
            lastTouch = true;
        } else {
            lastClickTime = System.currentTimeMillis();
        }
        Logger.logWarning("MediaTilesAdapter", "State:::::::::::: isMultiTouch:" + lastTouch);
        return lastTouch;
    }

    /**
     * position is an adapter index that counts ad rows. For tracks it is remapped before queueing.
     * fromLocal means a direct tap, which plays now. Otherwise the tracks are appended to the
     * queue. Any exception is logged, and the tap then does nothing.
     */
    private void handlePlayClick(int position, TrackViewHolder holder, boolean fromLocal) {
        if (fromLocal && isMultiTouch()) {
            return;
        }
        try {
            MediaItem mediaItem = mediaItems.get(position);
            Logger.logMessage("handlePlayClick :::::::: " + position + " :::::: " + mediaItem.getMediaType());
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                Track currentPlayingTrack = null;
                if (PlayerService.instance != null) {
                    currentPlayingTrack = PlayerService.instance.getCurrentTrack();
                }
                // Tapping the track the service already holds toggles playback instead of
                // rebuilding the queue. The play button's selected state, set during binding while
                // the service is PLAYING, tells whether to pause or play. A player that is not
                // prepared is only told to play.
                if (currentPlayingTrack != null && currentPlayingTrack.getId() == mediaItem.getId()) {
                    if (PlayerService.instance.isPrepared()) {
                        if (holder.playButton.isSelected()) {
                            PlayerService.instance.pause();
                        } else {
                            PlayerService.instance.play();
                        }
                        activity.sendBroadcast(new Intent(
                                PlayerService.ACTION_PLAY_STATE_CHANGED));
                    } else {
                        PlayerService.instance.play();
                        activity.sendBroadcast(new Intent(
                                PlayerService.ACTION_PLAY_STATE_CHANGED));
                    }
                    return;
                }
                // Rebuilds the whole list as a play queue without ad rows, so position becomes the
                // tapped item's index in that queue. With ads at 0 and 7, adapter position 9
                // becomes queue index 7, because seven media rows come before it.
                List<Track> queue = new ArrayList<Track>();
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem m = mediaItems.get(i);
                    if (m.getTitle().startsWith(adUnitIdPrefix)) {
                        continue;
                    }
                    if (mediaItem.getId() == m.getId()) {
                        position = queue.size();
                    }
                    Track track = new Track(m.getId(), m.getTitle(), m.getAlbumName(), m.getArtistName(),
                            m.getImageUrl(), m.getBigImageUrl(), m.getImages(),
                            m.getAlbumId(), m.getScreenSource());
                    track.setSourceSection(m.getSourceSection());
                    queue.add(track);
                    // Device songs play from their local file path, and their track type is set to
                    // 3.
                    if (sourceType == 4) {
                        track.setFilePath(m.getLocalPath());
                        track.setTrackType(3);
                    }
                }

                if (fromLocal) {
                    Track trackCur = null;
                    if (PlayerService.instance != null) {
                        trackCur = PlayerService.instance.getLastTrack();
                    }
                    if (trackCur == null) {
                    }
                    playerBar.playNow(queue, null, AnalyticsKeys.PlayerSection.OfflineMusic.toString(), position);
                } else {
                    playerBar.addToQueue(queue, null, AnalyticsKeys.PlayerSection.OfflineMusic.toString());
                }
                // Only device songs are logged here, as either selected for play or added to the
                // queue.
                if (sourceType == 4) {
                    String section = AnalyticsKeys.PlayerSection.OfflineMusic.toString();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AnalyticsKeys.AnalyticsKey2.Title.toString(),
                            mediaItem.getTitle());
                    params.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
                            section);
                    if (fromLocal) {
                        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey2.LocalSongSelectedForPlay.toString(), params);
                    } else {
                        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey2.LocalSongsAddedToQueue.toString(), params);
                    }
                }
            } else if (mediaItem.getMediaType() == MediaType.VIDEO) {

                // In offline mode, or when the home screen is gone or cannot play inline, the list
                // and position travel as intent extras to the player service. Otherwise the home
                // screen plays the list itself. mediaItems is an ArrayList, so the cast to
                // Serializable holds.
                if (settings.isOfflineMode() || HomeActivity.instance == null || !HomeActivity.instance.canPlayVideoInline()) {
                    Intent trackIntent = new Intent();
                    if (mediaItems != null) {
                        trackIntent.putExtra("extra_media_list_video", (Serializable) mediaItems);
                        trackIntent.putExtra("extra_media_pos_video", position);
                    }
                    trackIntent.putExtra("ixtania_source_section",
                            AnalyticsKeys.ScreenSource.offlinevideo.toString());
                    trackIntent.putExtra("flurry_source_section",
                            AnalyticsKeys.ScreenSource.offlinevideo.toString());

                    trackIntent.putExtra("extra_media_item_video", mediaItem);
                    PlayerService.startWithIntent(activity, trackIntent);
                } else {
                    HomeActivity.instance.playVideoList(mediaItems, position);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Loads the art of the given media item into the row's image, or a default
     * image when the item has no art url.
     *
     * @param holder received track's row.
     * @param mediaItem        track contains the data to associate with row.
     */
    private void loadArtwork(final TrackViewHolder holder, final MediaItem mediaItem, final int position) {
        // The fallback drawable depends on the media type. It serves as the loading placeholder,
        // for a missing url and when loading throws.
        int imageResId = -1;
        if (mediaItem.getMediaType() == MediaType.VIDEO) {
            imageResId = R.drawable.background_home_tile_video_default_small;
        } else {
            imageResId = R.drawable.background_home_tile_album_default;
        }
        try {
            // Clears any background left from a recycled row before the new image arrives.
            holder.artImage.setBackground(null);
            String artUrl = ImageUrlHelper.getImageUrl(mediaItem.getImages());

            if (!TextUtils.isEmpty(artUrl)) {
                ImageLoader.ImageLoadCallback listener = new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onError() {
                    }

                    // A finished load overwrites the image, so a row that is selected meanwhile
                    // gets its checkmark back. position is the one captured at bind time. An index
                    // out of range is caught and logged.
                    @Override
                    public void onSuccess() {
                        try {
                            if (selectedFlags != null && selectedFlags.get(position) == true) {
                                holder.artImage.setImageResource(R.drawable.background_player_queue_album_right_mark);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                };
                ImageLoader.getInstance(activity).loadImage(listener,
                        artUrl, holder.artImage, imageResId);
            } else {
                holder.artImage.setImageResource(imageResId);
            }
        } catch (Exception e) {
            holder.artImage.setImageResource(imageResId);
            Logger.logException(e);
        }
    }

    // Inserts an ad placeholder item at every seventh position when ads can be shown.
    private void setMediaList(List<MediaItem> items) {
        // Placeholders are added only when network use is allowed, a connection exists and the
        // list is not device songs. In this branch a null or empty input empties the list.
        if (Logger.canUseNetwork(activity) && AppUtils.isOnline() && sourceType != 4) {
            mediaItems.clear();
            if (items != null && items.size() > 0) {
                mediaItems.addAll(items);
                // The bound is re-read after each insertion, so ads land every seven rows,
                // counting the ads themselves. With 10 items, ads go to 0 and 7 (size 12), and
                // then i = 14 stops the loop. With 20 items, ads go to 0, 7, 14 and 21. When i
                // equals the size, the ad is appended at the end.
                for (int i = 0; i <= mediaItems.size(); i += 7) {
                    // Slot 1 always goes first and slot 2 at index 7, and every later ad reuses
                    // slot 3. The item id is the index at which the ad was inserted.
                    if (i == 0) {
                        MediaItem media = new MediaItem(i, adUnitIdPrefix + "1", "no", "no", "no", "no", "no",
                                0, 0L, AnalyticsKeys.ScreenSource.offlinemusic.toString());
                        mediaItems.add(i, media);
                    } else if (i <= 7) {
                        MediaItem media = new MediaItem(i, adUnitIdPrefix + "2", "no", "no", "no", "no", "no",
                                0, 0L, AnalyticsKeys.ScreenSource.offlinemusic.toString());
                        mediaItems.add(i, media);
                    } else {
                        MediaItem media = new MediaItem(i, adUnitIdPrefix + "3", "no", "no", "no", "no", "no",
                                0, 0L, AnalyticsKeys.ScreenSource.offlinemusic.toString());
                        mediaItems.add(i, media);
                    }

                }
            }
        } else {
            // Without network, or for device songs, the list is copied as given with no ad rows.
            mediaItems.clear();
            mediaItems.addAll(items);
        }

    }

    /**
     * The reported number comes from scanning every flag, so hasSelection does not change what the
     * listener receives.
     */
    private void updateSelectionCount(boolean hasSelection) {
        if (selectionListener != null) {
            int count = 0;
            for (Boolean flag : selectedFlags) {
                if (flag) {
                    count++;
                }
            }
            selectionListener.onSelectionCountChanged(count);
        }
    }

    /**
     * Time in milliseconds of the last accepted local play tap. 0 means none yet. Only
     * isMultiTouch reads and writes it.
     */
    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard first, then the view id picks the action.
        AppUtils.hideKeyboard(activity);
        int viewId = v.getId();
        // Tapping the art only starts the flip animation. The selection toggle happens in
        // SelectionAnimator when the first half ends, and the view's running animation keeps the
        // listener reachable.
        if (viewId == R.id.player_queue_media_image) {
                SelectionAnimator animator = new SelectionAnimator(
                        (ImageView) v);
        } else if (viewId == R.id.relativelayout_player_queue_line) {
                RelativeLayout rowLayout = (RelativeLayout) v;
                // The holder, position and item come from the tags onBindViewHolder placed on the
                // row. The position is then refreshed through indexOfItem, and analytics receives
                // it one-based.
                final TrackViewHolder holder = (TrackViewHolder) rowLayout.getTag(R.id.view_tag_view_holder);
                final int position = (Integer) rowLayout.getTag(R.id.view_tag_position);
                final MediaItem mediaItem = (MediaItem) rowLayout.getTag(R.id.view_tag_object);
                final int newPos = indexOfItem(mediaItem, position);
                CommonAnalytics.trackArtworkTapped(ScreenTracker.getCurrentScreen(), AppUtils.getAnalyticsContentType(mediaItem), AppUtils.getAnalyticsContentName(mediaItem), newPos + 1);
                // Videos bypass handlePlayClick. An ad-free list is built and the index remapped
                // the same way as the track queue. Nothing plays unless a home screen instance
                // exists.
                if (mediaItem.getMediaType() == MediaType.VIDEO) {
                    ArrayList<MediaItem> list = new ArrayList<MediaItem>();
                    int newPos1 = newPos;
                    for (int i = 0; i < mediaItems.size(); i++) {
                        MediaItem media = mediaItems.get(i);
                        if (media.getTitle().startsWith(adUnitIdPrefix)) {
                            continue;
                        }
                        if (mediaItem.getId() == media.getId()) {
                            newPos1 = list.size();
                        }
                        list.add(media);
                    }
                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.playVideoList(list, newPos1);
                    }
                } else {
                    handlePlayClick(newPos, holder, true);
                }

        } else if (viewId == R.id.player_queue_line_button_more) {
                // The tags sit on the row layout three levels above the button, so the row layout
                // must keep that nesting for this cast and lookup to work.
                final RelativeLayout parent = (RelativeLayout) v
                        .getParent().getParent().getParent();
                int position1 = (Integer) parent.getTag(R.id.view_tag_position);
                MediaItem mediaItem1 = (MediaItem) parent.getTag(R.id.view_tag_object);
                final int newPos2 = indexOfItem(mediaItem1, position1);
                // The first flag is true for cached tracks and device songs, and the second only
                // for device songs. The row index is recomputed from the item so that it matches
                // mediaItems.
                final MediaOptionsPopup2 popup = new MediaOptionsPopup2(
                        activity, this, sourceType == 0 || sourceType == 4, sourceType == 4, newPos2, true, mediaItem1);
                popup.showPopup(v);
                // The button stays disabled while the popup is open, so a second tap cannot stack
                // another popup. The dismiss listener enables it again.
                v.setEnabled(false);
                popup.setDismissListener(new MediaOptionsPopup2.DismissListener() {

                    @Override
                    public void onDismissed() {
                        v.setEnabled(true);
                    }
                });
        } else if (viewId == R.id.view_disable) {
                // The overlay covers rows that are not cached or whose caching failed. Its tap
                // offers an upgrade only while offline use is not enabled. The message is the
                // trial-expired one when a trial was used and the free-user one otherwise.
                if (!AudioCacheHelper.isOfflineEnabled(activity)) {
                    try {
                        // No dialog is shown on a missing or finishing activity, and any failure
                        // is logged.
                        if (activity != null && !activity.isFinishing()) {
                            CustomAlertDialog dialog = new CustomAlertDialog(activity);
                            if (!AudioCacheHelper.isOfflineEnabled(activity)
                                    && settings.isTrialUsed()) {
                                dialog.setMessage(AppUtils.getLocalizedText(activity, activity.getString(R.string.message_offline_trial_period_expired)));
                            } else {
                                dialog.setMessage(AppUtils.getLocalizedText(activity, activity.getResources().getString(R.string.message_offline_free_user)));
                            }
                            dialog.setPositiveButton(AppUtils.getLocalizedText(activity, activity.getString(R.string.global_menu_button_upgrade_to_pro)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openUpgradePage();
                                }
                            });
                            dialog.setNegativeButton(AppUtils.getLocalizedText(activity, activity.getString(R.string.cancel_button_text)), null);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                }
        } else if (viewId == R.id.btn_pro) {
                openUpgradePage();
        }

    }

    /**
     * Without a connection, only the offline message is shown. Otherwise the tap is logged with
     * the login state, and the payment screen starts for result with request code 1001, which
     * returns to the hosting activity.
     */
    private void openUpgradePage() {
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(activity);
        } else {
            Boolean isLoggedIn = AppPreferences.getInstance(activity).isUserLoggedIn();
            Map<String, String> params = new HashMap<String, String>();
            params.put(AnalyticsKeys.AnalyticsParam.SourcePage.toString(), AnalyticsKeys.AnalyticsKey2.OfflineMusic.toString());
            params.put(AnalyticsKeys.AnalyticsParam.LoggedIn.toString(), isLoggedIn.toString());
            AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsParam.TapsOnUpgrade.toString(), params);
            Intent intent = new Intent(activity, IxtaniaPayActivity.class);
            intent.putExtra("Source", "Download Page");
            intent.putExtra("is_trial", true);
            activity.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Takes effect only when rows are next bound; it does not refresh anything itself.
     */
    public void setHighlightText(String searchText) {
        this.highlightText = searchText;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter, then
     * refreshes the listing row.
     */
    public void setHomeListings(List<HomeListingData> arrlstSwipableBody) {
        homeListings = new ArrayList<>(arrlstSwipableBody);

        // computeSize returns the media count, which is the listing row's adapter position,
        // because getItemViewType gives type 3 at position == size. With 3 rows, position 3 is
        // refreshed. The result is never -1.
        int index = computeSize(3);
        if (index != -1)
            notifyItemChanged(index);
        else
            notifyDataSetChanged();
    }


    /**
     * Returns mediaItems.size(), or 0 for a null or empty list. The viewtype argument does not
     * affect the result.
     */
    private int computeSize(int viewtype) {
        if (mediaItems != null && mediaItems.size() > 0) {
            return mediaItems.size();
        }
        return 0;
    }

    /**
     * Ad placeholder rows are included in this count.
     */
    public int getMediaCount() {
        return mediaItems == null ? 0 : mediaItems.size();
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View footerView;

        public FooterViewHolder(View footerView) {
            super(footerView);
            this.footerView = footerView;
        }
    }

    /**
     * The container that receives the cached ad layout for its position.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout adContainer;

        public AdViewHolder(final View convertView) {
            super(convertView);
            adContainer = (RelativeLayout) convertView.findViewById(R.id.rl_common_ad);
        }

    }

    /**
     * Device songs show only their rows. Otherwise one extra listing row follows when offline use
     * is enabled, or a listing and a footer row when the list has entries. An empty list without
     * offline use shows nothing. Example: 8 rows give 9 or 10.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (sourceType == 4) {
            size = mediaItems.size();
        } else if (offlineEnabled) {
            size = mediaItems.size() + 1;
        } else if (mediaItems != null && mediaItems.size() > 0) {
            size = mediaItems.size() + 2;
        }
        return size;
    }

    /**
     * A position inside the list is an ad (2) or media (0) row by title prefix. Position size is
     * the listing row (3), and anything beyond it is the footer (1).
     */
    @Override
    public int getItemViewType(int position) {
        int viewtype = -1;
        if (mediaItems.size() > position) {
            MediaItem m = mediaItems.get(position);
            if (m.getTitle().startsWith(adUnitIdPrefix)) {
                viewtype = 2;
            } else {
                viewtype = 0;
            }
        } else if (mediaItems.size() == position) {
            viewtype = 3;
        } else {
            viewtype = 1;
        }
        return viewtype;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parentHolder, final int position) {
        // Holders are recycled, so the visual state a previous row left behind is reset before
        // this row's data is applied.
        if (parentHolder instanceof TrackViewHolder) {
            final TrackViewHolder holder = (TrackViewHolder) parentHolder;
            long t0 = System.currentTimeMillis();
            holder.deleteButton.setVisibility(View.GONE);
            holder.artImage.setVisibility(View.VISIBLE);
            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.application_background_grey));
            holder.playButton.setImageResource(R.drawable.icon_circle_play_blue_outline);
            holder.playButton.setSelected(false);
            final MediaItem mediaItem = mediaItems.get(position);
            // onClick and SelectionAnimator read these three tags back from the row, so they must
            // be set on every bind.
            holder.rowLayout.setTag(R.id.view_tag_view_holder, holder);
            holder.rowLayout.setTag(R.id.view_tag_object, mediaItem);
            holder.rowLayout.setTag(R.id.view_tag_position, position);
            holder.rowLayout.setOnClickListener(this);

            try {
                if (mediaItem != null && mediaItem.getTitle() != null) {
                    holder.titleText.setText(mediaItem.getTitle());
                }
                // Matches of highlightText are marked in the title and subtitle. An empty text
                // leaves them plain.
                AppUtils.highlightSearchText(holder.titleText, highlightText,activity);
            } catch (Exception e) {
                Logger.logException(e);
            }

            holder.subtitleText.setText(mediaItem.getAlbumName());
            AppUtils.highlightSearchText(holder.subtitleText, highlightText,activity);
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                holder.subtitleText.setText(mediaItem.getAlbumName());
                AppUtils.highlightSearchText(holder.subtitleText, highlightText,activity);
                // Device-song tracks are marked local on the item itself during binding.
                if (sourceType == 4) {
                    mediaItem.setLocal(true);
                }
            } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
            }

            // A selected row shows the checkmark in place of its artwork, and device songs load
            // art from their local file.
            if (selectedFlags != null && selectedFlags.size() > position
                    && selectedFlags.get(position) == true) {
                holder.artImage.setImageResource(R.drawable.background_player_queue_album_right_mark);
            } else {
                if (sourceType == 4) {
                    AppUtils.loadLocalArtwork(mediaItem.getLocalPath(), holder.artImage);
                } else {
                    loadArtwork(holder, mediaItem, position);
                }
            }
            // Cached tracks, videos and device songs always show the more button. Other sources
            // hide it and drop its listener in offline mode.
            if (sourceType == 4
                    || sourceType == 0 || sourceType == 3) {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setOnClickListener(this);
            } else {
                if (settings.isOfflineMode()) {
                    holder.moreButton.setVisibility(View.GONE);
                    holder.moreButton.setOnClickListener(null);
                }else{
                    holder.moreButton.setVisibility(View.VISIBLE);
                    holder.moreButton.setOnClickListener(this);
                }
            }

            // The art's position tag and click listener feed the selection flip.
            holder.artImage.setTag(R.id.view_tag_position, position);
            holder.artImage.setOnClickListener(this);

            // -1 stands for no index from the service.
            int currentPlayingPosition = -1;
            if (PlayerService.instance != null) {
                currentPlayingPosition = PlayerService.instance.getCurrentIndex();
            }
            holder.playButton.setVisibility(View.GONE);
            // The player track is looked up when the service reports a current index, or when
            // lastPlayedPosition equals this row. Otherwise the row shows no play indicator.
            if (PlayerService.instance != null && (currentPlayingPosition != -1 || (lastPlayedPosition != -1 && lastPlayedPosition == position))) {
                Track currentPlayingTrack = PlayerService.instance.getCurrentTrack();
                if (currentPlayingTrack != null) {
                    Logger.logWarning("ID", "Track Id: Current Playing: " + currentPlayingTrack.getId());
                    // Binding also refreshes currentPlayingId from the service, so
                    // getCurrentPlayingId reflects the track seen at the last bind.
                    currentPlayingId = currentPlayingTrack.getId();
                }
                if (currentPlayingTrack != null && currentPlayingTrack.getId() == mediaItem.getId()) {
                    try {
                        if (selectedFlags != null && selectedFlags.size() > position
                                && selectedFlags.get(position) == true) {
                            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.player_queue_selected_background));
                        } else {
                            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // PLAYING shows the animated equalizer, INTIALIZED shows no indicator, and any
                    // other state shows the paused equalizer.
                    if (PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                        holder.loadingIndicator.setVisibility(View.GONE);
                        AnimationDrawable animation = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_white_36dp);
                        holder.playButton.setImageDrawable(animation);
                        animation.start();
                        // handlePlayClick reads this selected state to decide between pause and
                        // play.
                        holder.playButton.setSelected(true);
                        holder.playButton.setVisibility(View.VISIBLE);
                    } else if (PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED) {
                        holder.loadingIndicator.setVisibility(View.GONE);
                        holder.playButton.setImageDrawable(null);
                        holder.playButton.setVisibility(View.GONE);
                    } else {
                        holder.loadingIndicator.setVisibility(View.GONE);
                        holder.playButton.setImageResource(R.drawable.ic_equalizer_pause);
                        holder.playButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.loadingIndicator.setVisibility(View.GONE);
                    try {
                        if (selectedFlags != null && selectedFlags.size() > position
                                && selectedFlags.get(position) == true) {
                            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.player_queue_selected_background));
                        } else {
                            holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    holder.playButton.setImageDrawable(null);
                    holder.playButton.setVisibility(View.GONE);
                }
            } else {
                holder.loadingIndicator.setVisibility(View.GONE);
                try {
                    if (selectedFlags != null && selectedFlags.size() > position
                            && selectedFlags.get(position) == true) {
                        holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.player_queue_selected_background));
                    } else {
                        holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                holder.playButton.setImageDrawable(null);
                holder.playButton.setVisibility(View.GONE);
            }
            // The loading spinner is shown on top of the play state for the track the player is
            // loading.
            if (loadingTrackId != -1 && loadingTrackId == mediaItem.getId()) {
                holder.loadingIndicator.setVisibility(View.VISIBLE);
            }
            // Device songs have no cache state, so their rows stay enabled with no bar or overlay.
            if (sourceType == 4) {
                holder.cacheStateBar.setVisibility(View.GONE);
                holder.rowLayout.setEnabled(true);
                holder.disableOverlay.setVisibility(View.GONE);
            } else {
                CacheState state = null;
                // With offline use enabled, every row counts as cached. Otherwise the item's own
                // state is used. When the item has none, videos count as not cached and tracks
                // take the download manager's state for their id.
                if (offlineEnabled) {
                    state = CacheState.CACHED;
                } else {
                    state = mediaItem.getCacheState();
                    if (state == null) {
                        if (mediaItem.getMediaType() == MediaType.VIDEO) {
                            state = CacheState.NOT_CACHED;
                        } else {
                            state = DownloadStateManager.getDownloadState("" + mediaItem.getId());
                        }
                    }
                }
                holder.cacheStateBar
                        .showProgressOnly(true);
                holder.cacheStateBar.setCacheState(state);
                // Rows not cached or failed are disabled, and the overlay takes their taps, which
                // onClick turns into the upgrade dialog.
                if(state == CacheState.NOT_CACHED || state == CacheState.FAILED){
                    holder.rowLayout.setEnabled(false);
                    holder.disableOverlay.setVisibility(View.VISIBLE);
                    holder.disableOverlay.setOnClickListener(this);
                }else{
                    holder.rowLayout.setEnabled(true);
                    holder.disableOverlay.setVisibility(View.GONE);
                }
            }
            // Logs how long this bind took in milliseconds.
            long t = (System.currentTimeMillis() - t0);
            Logger.logMessage("notify getView ::::::::::::::::::::::::::: " + position + " :::: " + t);
        } else if (parentHolder instanceof AdViewHolder) {
            // Each position gets its own layout, built once and filled from the slot named by the
            // title suffix. A title outside the three slot names yields an empty layout.
            final MediaItem mediaItem = mediaItems.get(position);
            AdViewHolder holder = (AdViewHolder) parentHolder;
            holder.adContainer.setVisibility(View.VISIBLE);
            RelativeLayout layout = null;
            if(adLayouts.containsKey(position)){
                layout = adLayouts.get(position);
            }
            if (layout == null) {
                layout = new RelativeLayout(activity);
                if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitIdPrefix + "1")) {
                    adManager.loadAd(activity, layout, AdUnits.AdSlot.My_Playlist_Spot1);
                } else if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitIdPrefix + "2")) {
                    adManager.loadAd(activity, layout, AdUnits.AdSlot.My_Playlist_Spot2);
                } else if (!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equals(adUnitIdPrefix + "3")) {
                    adManager.loadAd(activity, layout, AdUnits.AdSlot.My_Playlist_Spot3);
                }
                adLayouts.put(position, layout);
            }

            // A View can have only one parent, so the cached layout is detached from the container
            // it last sat in before it is added here.
            if (layout.getParent() != null) {
                ((RelativeLayout) layout.getParent()).removeView(layout);
            }
            holder.adContainer.removeAllViews();
            holder.adContainer.addView(layout);
        } else if (parentHolder instanceof HomeListingViewHolder) {
            HomeListingViewHolder holder = (HomeListingViewHolder) parentHolder;
            // Only the first listing is shown, and an empty list hides the section.
            if (AppUtils.isListEmpty(homeListings)){
                holder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.GONE);
            } else {
                HomeListingData mData = homeListings.get(0);
                holder.itemView.findViewById(R.id.ll_continue_listening).setVisibility(View.VISIBLE);
                holder.setTitle(mData.getTitle());
                RecyclerView recyclerView = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
                TextView moreText = (TextView) holder.itemView.findViewById(R.id.text_more);
                // The more link ends up hidden in both branches. The second branch only adds a log
                // of the content size.
                if (mData.isMoreHidden()) {
                    moreText.setVisibility(View.GONE);
                } else {
                    List listingDatas = mData.getContent();
                    Logger.logWarning("HomeListingAdapter", "Name:" + mData.getTitle() + " :: Content Size:" + listingDatas.size());
                    moreText.setVisibility(View.GONE);
                }
                // A new horizontal layout manager is set on every bind.
                recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
                // The video tab (source 3) uses HomeListingAdapter6 in video mode without titles.
                // Other tabs use HomeListingAdapter5 with titles. Both take contentListener for
                // item clicks.
                if(sourceType == 3){
                    if (holder.nestedAdapter == null || !(holder.nestedAdapter instanceof HomeListingAdapter5)) {
                        HomeListingAdapter6 contentListingAdapter = new HomeListingAdapter6(this.activity, mData);
                        contentListingAdapter.setVideoMode(true);
                        contentListingAdapter.setShowTitle(false);
                        contentListingAdapter.setListener(contentListener);
                        recyclerView.setAdapter(contentListingAdapter);
                    } else {
                        HomeListingAdapter6 contentListingAdapter = (HomeListingAdapter6) holder.nestedAdapter;
                        Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        contentListingAdapter.setListener(contentListener);
                        contentListingAdapter.setListingData(mData);
                    }

                }else{
                    if (holder.nestedAdapter == null || !(holder.nestedAdapter instanceof HomeListingAdapter5)) {
                        HomeListingAdapter5 contentListingAdapter = new HomeListingAdapter5(this.activity, mData);
                        contentListingAdapter.setShowTitle(true);
                        contentListingAdapter.setItemClickListener(contentListener);
                        recyclerView.setAdapter(contentListingAdapter);
                    } else {
                        HomeListingAdapter5 contentListingAdapter = (HomeListingAdapter5) holder.nestedAdapter;
                        Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: ");
                        contentListingAdapter.setItemClickListener(contentListener);
                        contentListingAdapter.setListingData(mData);
                    }
                }
                // Attaches the scroll listener under the listing title each time the row is bound.
                RecyclerScrollListener.attachTo(activity,recyclerView,mData.getTitle());
            }
        } else {
            // Any other holder is treated as the footer. Its upgrade button routes through onClick
            // to openUpgradePage.
            FooterViewHolder holder = (FooterViewHolder) parentHolder;
            holder.footerView.findViewById(R.id.btn_pro).setOnClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == trackViewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloads, parent, false);
            holder = new TrackViewHolder(rowView);
        } else if (viewType == adViewType) {
            // Ad and listing rows are inflated without a parent, so no layout parameters come from
            // their XML root. The listing row gets MATCH_PARENT width and WRAP_CONTENT height set
            // explicitly.
            View rowView = LayoutInflater.from(activity).inflate(
                    R.layout.include_common_ads, null);
            holder = new AdViewHolder(rowView);
        } else if (viewType == listingViewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            holder = new HomeListingViewHolder(rowView);
            rowView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        } else {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_footer_go_pro, parent, false);
            holder = new FooterViewHolder(rowView);
        }
        return holder;
    }

    /**
     * The hosting activity must be a MainActivity to reach its fragment manager.
     */
    private void showPlaylistDialog(List<Track> tracks) {
        FragmentManager fm = ((MainActivity) activity).getSupportFragmentManager();
        PlaylistDialog.newInstance(tracks, false, AnalyticsKeys.AnalyticsEvent.PlaylistDetail.toString()).show(fm, "PlaylistDialogFragment");
    }

    /**
     * Dispatches on the localized label of the chosen option, so labels must equal the strings the
     * popup shows. pos indexes mediaItems and position is only logged. Choices that need the
     * network are ignored in offline mode. Any exception is logged.
     */
    @Override
    public void onOptionSelected(final int position, final int pos, final String itemClicked, boolean showViewDetails) {
        Logger.logWarning("GoOffline", "Pos:" + position + ":::" + " Pos1:" + pos);
        if (mediaItems == null || (mediaItems != null && mediaItems.size() == 0)) {
            return;
        }
        try {
            final MediaItem item = mediaItems.get(pos);
            if (itemClicked.equals(activity.getString(R.string.general_download))) {
                if (!settings.isOfflineMode()) {
                    String screensource = item.getScreenSource();
                    // The download screen receives a copy of the item typed as TRACK, and the
                    // download is logged with the item's screen source.
                    MediaItem mediaItem = new MediaItem(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                            item.getImageUrl(), item.getBigImageUrl(), MediaType.TRACK.toString(), 0, item.getAlbumId(), item.getScreenSource());
                    Intent intentDownload = new Intent(activity, DownloadConnectingActivity.class);
                    intentDownload.putExtra("extra_media_item", mediaItem);
                    activity.startActivity(intentDownload);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                            item.getTitle());
                    params.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
                            screensource);
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.Download.toString(), params);
                }
            } else if (itemClicked.equals(activity.getString(R.string.general_download_mp4))) {
                if (!settings.isOfflineMode()) {
                    // Videos are passed as they are with a new-task flag, and the download is
                    // logged under the search-result section.
                    Intent intentDownload = new Intent(activity, DownloadConnectingActivity.class);
                    intentDownload.putExtra("extra_media_item", item);
                    intentDownload.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intentDownload);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                            item.getTitle());
                    params.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
                            AnalyticsKeys.AnalyticsKey2.SearchResult.toString());
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.Download.toString(), params);
                }
            } else if (itemClicked.equals(activity.getString(R.string.media_details_custom_dialog_long_click_add_to_queue))) {
                addToQueue(item);
            } else if (itemClicked.equals(activity.getString(R.string.media_details_custom_dialog_long_click_view_details))) {
                if (!settings.isOfflineMode()) {
                    openViewDetails(item, false);
                }
            } else if (itemClicked.equals(activity.getString(R.string.media_details_custom_dialog_long_click_delete))) {
                // Device songs ask for confirmation before dismissItem deletes the file. Cached
                // media is dismissed at once.
                if (sourceType == 4) {
                    try {
                        if (activity != null && !activity.isFinishing()) {
                            CustomAlertDialog dialog = new CustomAlertDialog(activity);
                            dialog.setMessage(AppUtils.getLocalizedText(activity, activity.getString(R.string.delete_local_song_single)));
                            dialog.setPositiveButton(AppUtils.getLocalizedText(activity, activity.getString(R.string.exit_dialog_text_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissItem(pos, item);
                                }
                            });
                            dialog.setNegativeButton(AppUtils.formatDialogText(activity, activity.getString(R.string.exit_dialog_text_no)), null);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else {
                    dismissItem(pos, item);
                }
            } else if (itemClicked.equals(activity.getString(R.string.music_detial_3dot_for_playnext))) {
                // Only music tracks can be played next. The host must be a MainActivity, and its
                // own player bar receives the track.
                if (item.getMediaContentType() == MediaContentType.MUSIC && item.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                            item.getImageUrl(), item.getBigImageUrl(), item.getImages(),
                            item.getAlbumId(), item.getScreenSource());
                    if (sourceType == 4) {
                        track.setFilePath(item.getLocalPath());
                        track.setTrackType(3);
                    }
                    List<Track> tracks = new ArrayList<Track>();
                    tracks.add(track);
                    ((MainActivity) activity).playerBar.playNext(tracks, AnalyticsKeys.PlayerSection.OfflineMusic.toString());
                }
            } else if (itemClicked.equals(activity.getString(R.string.more_menu_add_to_playlist))) {
                if (!settings.isOfflineMode()) {
                    addToPlaylist(item);
                }
            } else if (itemClicked.equals(activity.getString(R.string.music_detial_3dot_for_viewalbum))) {
                if (!settings.isOfflineMode()) {
                    // Builds a bare album item from the album id, with empty text fields, for the
                    // details page to load.
                    MediaItem actItem = new MediaItem(item.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0L, item.getScreenSource());
                    actItem.setMediaContentType(MediaContentType.MUSIC);
                    openDetailsPage(actItem, false);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only music content is queued, so other content types are ignored. Device songs carry their
     * local path and track type 3, and only they are logged.
     */
    public void addToQueue(MediaItem item) {
        try {
            if (item.getMediaContentType() == MediaContentType.MUSIC) {
                Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                        item.getImageUrl(), item.getBigImageUrl(), item.getImages(),
                        item.getAlbumId(), item.getScreenSource());
                track.setSourceSection(item.getSourceSection());
                if (sourceType == 4) {
                    track.setFilePath(item.getLocalPath());
                    track.setTrackType(3);
                }
                List<Track> tracks = new ArrayList<Track>();
                tracks.add(track);
                playerBar.addToQueue(tracks, null, AnalyticsKeys.PlayerSection.OfflineMusic.toString());
                if (sourceType == 4) {
                    String section = AnalyticsKeys.PlayerSection.OfflineMusic.toString();
                    Map<String, String> params = new HashMap<String, String>();

                    params.put(AnalyticsKeys.AnalyticsKey2.Title.toString(),
                            item.getTitle());
                    params.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(),
                            section);
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey2.LocalSongsAddedToQueue.toString(), params);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a one-track list for the playlist dialog with no content-type check. Failures are
     * logged at info level.
     */
    public void addToPlaylist(MediaItem item) {
        try {
            Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                    item.getImageUrl(), item.getBigImageUrl(), item.getImages(),
                    item.getAlbumId(), item.getScreenSource());
            track.setSourceSection(item.getSourceSection());
            List<Track> tracks = new ArrayList<Track>();
            tracks.add(track);
            showPlaylistDialog(tracks);
        } catch (Exception e) {
            Logger.logInfo(getClass().getName() + ":1316", e.toString());
        }
    }

    /**
     * Shows the container, refreshes all tabs, then adds a MediaDetailsFragment under back-stack
     * name Offline so Back removes it. commitAllowingStateLoss lets the commit run after the
     * activity saved its state. The activity must be a FragmentActivity.
     */
    public void openViewDetails(MediaItem item, boolean isChartDetailsEmpty) {
        if (activity != null) {
            activity.findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            HomeActivity.notifyAllTabsRefresh();
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            MediaDetailsFragment mChartTracksDetailsFragment = new MediaDetailsFragment();
            Bundle b = new Bundle();
            b.putSerializable("EXTRA_MEDIA_ITEM", item);
            b.putString("flurry_source_section",
                    AnalyticsKeys.PlayerSection.OfflineMusic.toString());
            mChartTracksDetailsFragment.setArguments(b);
            ft.add(R.id.home_browse_by_fragmant_container, mChartTracksDetailsFragment, "Offline");
            ft.addToBackStack("Offline");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Runs the same transaction as openViewDetails and is used here to open album pages.
     */
    public void openDetailsPage(MediaItem item, boolean isChartDetailsEmpty) {
        if (activity != null) {
            activity.findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            HomeActivity.notifyAllTabsRefresh();
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            MediaDetailsFragment mChartTracksDetailsFragment = new MediaDetailsFragment();
            Bundle b = new Bundle();
            b.putSerializable("EXTRA_MEDIA_ITEM", item);
            b.putString("flurry_source_section",
                    AnalyticsKeys.PlayerSection.OfflineMusic.toString());
            mChartTracksDetailsFragment.setArguments(b);
            ft.add(R.id.home_browse_by_fragmant_container, mChartTracksDetailsFragment, "Offline");
            ft.addToBackStack("Offline");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Offline status is refreshed before the list so that getItemCount matches the new rows. Flags
     * are cleared first because initSelection appends. A null queue keeps rows and flags but still
     * redraws.
     */
    public void updateMediaList(List<MediaItem> queue) {
        offlineEnabled = AudioCacheHelper.isOfflineEnabled(activity);
        Logger.logWarning("DownloadMusicFragment", "DownloadMusicFragment onResume downloadsAdapter:" + offlineEnabled);
        if (queue != null) {
            setMediaList(queue);
            selectedFlags.clear();
            initSelection();
        }
        notifyDataSetChanged();
    }

    /**
     * Sets every flag to false in place, so the list keeps its length, then redraws and reports a
     * count of 0.
     */
    public void clearSelection() {
        for (int i = 0; i < selectedFlags.size(); i++) {
            selectedFlags.set(i, false);
        }
        offlineEnabled = AudioCacheHelper.isOfflineEnabled(activity);
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(0);
        }
    }

    /**
     * Deletes every selected item's media by source type, removes those rows, and then trims the
     * player queue and sends at most one refresh broadcast for the whole batch.
     */
    public void deleteSelected() {
        ArrayList<Long> items = new ArrayList<Long>();
        boolean isDelete = false;
        for (int i = 0; i < selectedFlags.size(); i++) {
            boolean selectedItem = selectedFlags.get(i);
            if (selectedItem == true) {
                MediaItem item = mediaItems.get(i);
                if (item != null) {
                    if (sourceType == 4) {
                        int result = activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + item.getId(), null);
                        if (result != 0) {
                            Logger.logMessage(item.getTitle() + " ::::::deleted from db:::::: ");
                        }
                        String lnk = item.getLocalPath();
                        if(lnk!=null && lnk.length()>0){
                            File file = new File(lnk);
                            if(file.exists()){
                                if(file.delete()){
                                    Logger.logMessage(item.getTitle() + " ::::::deleted file:::::: ");
                                    // For device songs, only a successful file deletion counts
                                    // toward the broadcast.
                                    if(!isDelete){
                                        isDelete = true;
                                    }
                                }
                            }
                        }
                        items.add(item.getId());
                    } else if (sourceType == 0) {
                        String lnk = AudioCacheManager.getTrackFilePath(activity, "" + item.getId());
                        if(lnk!=null && lnk.length()>0){
                            File f = new File(lnk);
                            if(f.exists()){
                                f.delete();
                            }
                        }
                        boolean deleted = AudioCacheManager.deleteTrack(activity, "" + item.getId());
                        Logger.logMessage(item.getTitle() + " ::::::delete:::::: " + deleted);
                        // For cached media, the broadcast is due once any record deletion
                        // succeeds.
                        if(!isDelete){
                            isDelete = deleted;
                        }
                        items.add(item.getId());
                    }else if(sourceType == 3){
                        String lnk = AudioCacheManager.getVideoFilePath(activity, "" + item.getId());
                        if(lnk!=null && lnk.length()>0){
                            File f = new File(lnk);
                            if(f.exists()){
                                f.delete();
                            }
                        }
                        boolean deleted = AudioCacheManager.deleteVideo(activity, "" + item.getId());
                        Logger.logMessage(item.getTitle() + " ::::::delete:::::: " + deleted);
                        if(!isDelete){
                            isDelete = deleted;
                        }
                        items.add(item.getId());
                    }
                }
                // Removing shifts later rows down, so i is stepped back to test the same index
                // again. Flags [F, T, T] become [F, T] at i = 1, and then [F] when i returns to 1.
                // Selected rows are removed even when the item is null.
                mediaItems.remove(i);
                selectedFlags.remove(i);
                i--;
            }
        }
        offlineEnabled = AudioCacheHelper.isOfflineEnabled(activity);
        // Redraws and notifies only when ids were collected. Rows removed without ids remain out
        // of the list.
        if (items.size() > 0) {
            playerBar.removeTracks(items);
            notifyDataSetChanged();
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }

        // The tab extra tells receivers which list changed: 0 or 4 for tracks and 3 for videos.
        if (isDelete) {
            if (sourceType == 4) {
                Intent downloadIntent = new Intent(
                        "com.ixtania.myplay.activity.intent.action.track_cached");
                downloadIntent.putExtra("current_tab", 4);
                downloadIntent.putExtra("is_from_offline", true);
                Logger.logWarning("Update Cache State", " SENDING BROADCAST TRACK_CACHED");
                activity.sendBroadcast(downloadIntent);
            } else if (sourceType == 0) {
                Intent downloadIntent = new Intent(
                        "com.ixtania.myplay.activity.intent.action.track_cached");
                downloadIntent.putExtra("current_tab", 0);
                downloadIntent.putExtra("is_from_offline", true);
                Logger.logWarning("Update Cache State", " SENDING BROADCAST TRACK_CACHED");
                activity.sendBroadcast(downloadIntent);
            }else if (sourceType == 3) {
                Intent videoDownloadIntent = new Intent(
                        "com.ixtania.myplay.activity.intent.action.video_track_cached");
                videoDownloadIntent.putExtra("current_tab", 3);
                videoDownloadIntent.putExtra("is_from_offline", true);
                Logger.logWarning("Update Cache State", " SENDING BROADCAST VIDEO_TRACK_CACHED");
                activity.sendBroadcast(videoDownloadIntent);
            }
        }
    }


    /**
     * Flips the art image in two halves. The image and the flag change at the midpoint, and the
     * row is rebound after the second half ends.
     */
    private class SelectionAnimator implements Animation.AnimationListener {

        private ImageView animatedIcon;
        private Animation toMiddleAnimation;
        private Animation fromMiddleAnimation;

        public SelectionAnimator(ImageView icon) {
            toMiddleAnimation = AnimationUtils.loadAnimation(
                    activity, R.anim.to_middle);
            toMiddleAnimation.setAnimationListener(this);
            fromMiddleAnimation = AnimationUtils.loadAnimation(
                    activity, R.anim.from_middle);
            fromMiddleAnimation.setAnimationListener(this);
            animatedIcon = icon;
            animatedIcon.clearAnimation();
            animatedIcon.setAnimation(toMiddleAnimation);
            animatedIcon.startAnimation(toMiddleAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                // The image's grandparent must be the row layout that carries the holder, position
                // and item tags.
                View rowLayoutBackground = ((View) animatedIcon.getParent().getParent());
                final TrackViewHolder holder = (TrackViewHolder) rowLayoutBackground.getTag(R.id.view_tag_view_holder);
                int position = (Integer) rowLayoutBackground.getTag(R.id.view_tag_position);
                if (animation == toMiddleAnimation) {
                    MediaItem mediaItem = (MediaItem) rowLayoutBackground.getTag(R.id.view_tag_object);
                    int newPos = indexOfItem(mediaItem, position);
                    try {
                        // Toggles the flag at the item's current index. Selecting shows the
                        // checkmark. Deselecting loads the artwork again.
                        if (!selectedFlags.get(newPos)) {
                            selectedFlags.set(newPos, true);
                            animatedIcon.setImageResource(R.drawable.background_player_queue_album_right_mark);
                            updateSelectionCount(true);
                        } else {
                            selectedFlags.set(newPos, false);
                            loadArtwork(holder, (MediaItem) rowLayoutBackground.getTag(R.id.view_tag_object), newPos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener receives a fresh count whether or not any flag is still set.
                    boolean hasSelection = false;
                    for (Boolean flag : selectedFlags) {
                        if (flag) {
                            hasSelection = true;
                            break;
                        }
                    }
                    if (hasSelection) {
                        updateSelectionCount(true);
                    } else {
                        updateSelectionCount(false);
                    }
                    // Starts the second half so the new image turns back into view.
                    animatedIcon.clearAnimation();
                    animatedIcon.setAnimation(fromMiddleAnimation);
                    animatedIcon.startAnimation(fromMiddleAnimation);
                } else {
                    // Rebinding applies the row colours for the new selection state.
                    notifyItemChanged(position);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Appends one false flag per row, ads included, so callers must clear selectedFlags first. It
     * then reports the current count to the listener, and any failure is printed.
     */
    private void initSelection() {
        try {
            if (mediaItems != null && mediaItems.size() > 0 && selectedFlags != null) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    selectedFlags.add(false);
                }
            }
            updateSelectionCount(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the nested adapter for the listing row and sets its title from the listing.
     */
    private class HomeListingViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView.Adapter nestedAdapter;

        public HomeListingViewHolder(View convertView) {
            super(convertView);
        }

        public void setTitle(String title) {
            TextView txtTitle = (TextView) itemView.findViewById(R.id.text_title);
            txtTitle.setText(title);
        }
    }

    /** The id of the track the player is loading; -1 for none. */
    private long loadingTrackId = -1L;

    /** Sets the id of the track the player is loading; -1 clears it. */
    public void setLoadingTrackId(long trackId) {
        this.loadingTrackId = trackId;
    }
}
