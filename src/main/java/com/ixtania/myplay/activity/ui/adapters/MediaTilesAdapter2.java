/*
 * Shows the My Music screen as a single RecyclerView whose rows are typed MyMusicListItem entries:
 * a button row, a horizontal artists strip, a horizontal listing strip, downloaded media rows and
 * ad rows. Callers supply rows through the constructor or setMyMusicItems, which copy them into
 * myMusicItems and, when online, insert ad rows between downloads. Artist and listing data arrive
 * separately through setMediaItems and setHomeListings and are bound into nested adapters. Taps on
 * a download build a play queue from the download rows only and hand it to the player bar
 * fragment, while the more button opens an options popup whose choices return through
 * onOptionSelected. The position found in getPlayQueue is passed to the later steps through the
 * shared selectedPosition field, so each caller reads it and resets it right after the call.
 */
package com.ixtania.myplay.activity.ui.adapters;

import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MyMusicListItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MyMusicOfflineItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.FavoritesFragment;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.fragments.DownloadSwipeFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup2;
import com.ixtania.myplay.activity.util.RecyclerScrollListener;
import com.vvproduction.jiosaavn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view type of a row is the type of its MyMusicListItem: 1 is the four-button row, 2 the
 * artists strip, 3 a downloaded item, 4 the listing strip and 5 an ad row, and any other value
 * gets an empty holder. The adapter acts as the click listener for download rows and their more
 * buttons, and as the option listener for the popup they open.
 */
@SuppressWarnings("deprecation")
public class MediaTilesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, MediaOptionsPopup2.OptionListener {

    /**
     * The methods cast this Activity to FragmentActivity, HomeActivity or MainActivity as needed,
     * so the screens that use those paths must pass an activity of that type or the cast throws.
     */
    private Activity context;

    /**
     * Data for the artists strip (type 2 row), kept apart from myMusicItems and replaced as a
     * whole by setMediaItems.
     */
    private List<MediaItem> mediaItems;
    /**
     * Only the first entry is ever bound, into the single listing strip (type 4 row).
     */
    private List<HomeListingData> homeListings;
    /**
     * The rows actually displayed, including any ad rows that refreshItems inserted, so adapter
     * positions index this list and not the caller's list.
     */
    private ArrayList<MyMusicListItem> myMusicItems;

    /**
     * Told about audio and phone-media deletions once the player has been asked to drop the
     * deleted ids.
     */
    private OnItemActionListener itemActionListener;
    /**
     * The nested artists adapter from the most recent bind of the artists row; updateItem notifies
     * it, so it stays null until that row has been bound once.
     */
    private MyMusicArtistAdapter artistsAdapter;
    private AdManager dataManager;
    /**
     * Ad layouts keyed by adapter position, so each position loads its ad only once and reuses the
     * loaded layout on later binds.
     */
    private HashMap<Integer, RelativeLayout> layoutCache = null;
    /**
     * Suffixes 1, 2 and 3 are appended to this prefix to mark ad rows, and onBindViewHolder maps
     * each suffix to a landing ad slot.
     */
    private String adUnitIdPrefix = "ad_unit_id_";

    private PlayerBarFragment playerBarFragment;

    /**
     * Read once in the constructor; when true every download row is drawn as cached, whatever
     * state the item itself carries.
     */
    private boolean isCached = false;

    /**
     * The three lists are created and context is assigned before refreshItems runs, because
     * refreshItems clears myMusicItems and checks the network through context.
     */
    public MediaTilesAdapter2(Activity context, ArrayList<MyMusicListItem> myMusicItems, boolean isAnyItemSelected, PlayerBarFragment playerBarFragment) {
        this.mediaItems = new ArrayList<MediaItem>();
        this.homeListings = new ArrayList<HomeListingData>();
        this.myMusicItems = new ArrayList<>();
        this.context = context;
        refreshItems(myMusicItems);

        this.dataManager = AdManager.getInstance(context);
        layoutCache = new HashMap<Integer, RelativeLayout>();

        isCached = AudioCacheHelper.isOfflineEnabled(context);

        this.playerBarFragment = playerBarFragment;
    }

    /**
     * Returns the index of the first row of the given type, or -1 when there is none; the setters
     * use it to refresh only the affected strip.
     */
    private int findPositionOfType(int type) {
        int index = -1;
        for (int i = 0; i < myMusicItems.size(); i++) {
            if (myMusicItems != null && myMusicItems.get(i).getType() == type) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Action 0 removes a cached audio track, 3 a cached video and 4 a track from the device media
     * store; within this adapter only onItemDismiss calls it, always with action 0.
     */
    private void deleteItem(int position, int action, MediaItem mediaItem) {
        ArrayList<Long> trackIds = new ArrayList<Long>();

        if (mediaItem != null) {
            // Audio: the file is removed first and then its database record; the cache broadcast
            // goes out only when the record was deleted, but the id is queued for removal from the
            // player either way.
            if (action == 0) {
                String path = AudioCacheManager.getTrackFilePath(context, mediaItem.getId() + "");
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // remove from DB
                boolean deletedMedia = AudioCacheManager.deleteTrack(context, mediaItem.getId() + "");
                Logger.logMessage(mediaItem.getTitle() + " ::::::delete:::::: " + deletedMedia);

                if (deletedMedia) {
                    Track track = new Track(mediaItem.screensource);
                    track.details = (MediaTrackDetails) mediaItem.tag;
                    Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.track_cached");
                    intent.putExtra("is_from_offline", true);
                    intent.putExtra("current_tab", 0);
                    Logger.logWarning("Update Cache State", " SENDING BROADCAST TRACK_CACHED");
                    context.sendBroadcast(intent);
                }
                trackIds.add(mediaItem.getId());
            } else if (action == 3) { // video
                Track track = new Track(mediaItem.screensource);
                track.details = (MediaTrackDetails) mediaItem.tag;

                String path = AudioCacheManager.getVideoFilePath(context, mediaItem.getId() + "");
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // remove from DB
                boolean deletedMedia = AudioCacheManager.deleteVideo(context, mediaItem.getId() + "");
                Logger.logMessage(mediaItem.getTitle() + " ::::::delete:::::: " + deletedMedia);

                if (deletedMedia) {
                    Intent intent = new Intent();
                    intent.putExtra("is_from_offline", true);
                    intent.putExtra("current_tab", 3);
                    intent.setAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
                    Logger.logWarning("Update Cache State", " SENDING BROADCAST VIDEO_TRACK_CACHED");
                    context.sendBroadcast(intent);
                }
            } else if (action == 4) { // phone media
                // Deletes the media store row by its _ID, then the file at the item's local path;
                // the id is added whether or not either delete succeeded.
                int deleted = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + mediaItem.getId(), null);
                if (deleted != 0) {
                    Logger.logMessage(mediaItem.getTitle() + " ::::::deleted from db:::::: ");
                }
                String path = mediaItem.getLocalPath();
                if (path != null && path.length() > 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        boolean deletedFile = file.delete();
                        if (deletedFile) {
                            Logger.logMessage(mediaItem.getTitle() + " ::::::deleted file:::::: ");
                        }
                    }
                }
                trackIds.add(mediaItem.getId());
            }
        }

        // The player is cleaned and the listener called only when an id was collected, which
        // happens for actions 0 and 4 with a non-null item.
        if (trackIds.size() > 0) {
            playerBarFragment.removeTracks(trackIds);
            if (itemActionListener != null) {
                itemActionListener.onItemAction(mediaItem);
            }
        }
    }


    /**
     * The removal and notification run inside the try block, so a failure there is logged and the
     * files and records are still deleted afterwards.
     */
    private void onItemDismiss(int position, MediaItem mediaItem) {
        try {
            // position indexes the queue of downloaded items; find the matching row of the whole list
            int listPosition = position;
            for (int i = 0; i < myMusicItems.size(); i++) {
                MyMusicOfflineItem offlineItem = myMusicItems.get(i).getOfflineItem();
                // Matches by object identity, not by id; when nothing matches, listPosition keeps
                // the queue position, which only equals the row index if no non-download rows come
                // before the downloads.
                if (offlineItem != null && offlineItem.getMediaItem() == mediaItem) {
                    listPosition = i;
                    break;
                }
            }
            myMusicItems.remove(listPosition);
            // Removing the last row calls notifyDataSetChanged instead of notifyItemRemoved, so
            // the list redraws completely once it becomes empty.
            if (myMusicItems.size() > 0) {
                notifyItemRemoved(listPosition);
            } else {
                notifyDataSetChanged();
            }
            Logger.logWarning("onItemMove", "Recycle List Adapter:onItemDismiss :" + listPosition);
        } catch (Exception e) {
            Logger.logException(e);
        }
        deleteItem(position, 0, mediaItem);
    }

    /**
     * queuePosition indexes queue, which getPlayQueue builds from download rows only, not the
     * adapter list; a value of -1 makes queue.get throw, which is caught and logged, so nothing
     * plays.
     */
    private void handlePlayClick(int queuePosition, MediaViewHolder holder, boolean fromPlayClick, ArrayList<MediaItem> queue, MediaItem seletedMedia) {

        // Only taps are debounced; calls that come from the queue path pass false and are never
        // dropped.
        if (fromPlayClick && isMultiTouch()) {
            return;
        }

        try {
            MediaItem mediaItem = queue.get(queuePosition);
            Logger.logMessage("handlePlayClick :::::::: " + queuePosition + " :::::: " + mediaItem.getMediaType());
            // Only TRACK items are handled; any other media type does nothing.
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                Track mediaTrackPlaying = PlayerService.instance.getCurrentTrack();

                // When the tapped item is already the current track, the tap toggles playback
                // instead of rebuilding the queue, and the broadcast lets other screens redraw
                // their play state.
                if (mediaTrackPlaying != null && mediaTrackPlaying.getId() == mediaItem.getId()) {
                    if (PlayerService.instance.isPlaying()) {
                        // The icon is marked selected in onBindViewHolder only while the state is
                        // PLAYING, so a selected icon means pause and an unselected one means
                        // play.
                        if (holder.playIcon.isSelected()) {
                            PlayerService.instance.pause();
                        } else {
                            PlayerService.instance.play();
                        }
                        Intent intent = new Intent(PlayerService.ACTION_PLAY_STATE_CHANGED);
                        context.sendBroadcast(intent);
                    } else {
                        PlayerService.instance.play();
                        Intent intent = new Intent(PlayerService.ACTION_PLAY_STATE_CHANGED);
                        context.sendBroadcast(intent);
                    }
                } else {
                    // The whole download list becomes the new queue, and playNow starts it at the
                    // tapped item's index within that queue.
                    List<Track> tracks = toTracks(queue);
                    if (fromPlayClick) {
                        if (PlayerService.instance.getQueue() != null) {
                        }
                        playerBarFragment.playNow(tracks, null, AnalyticsKeys.PlayerSection.OfflineMusic.toString(), queuePosition);
                    } else {
                        playerBarFragment.addToQueue(tracks, null, AnalyticsKeys.PlayerSection.OfflineMusic.toString());
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Videos and other media use different placeholders; the placeholder is also passed to the
     * loader and is set directly when there is no URL or when loading throws.
     */
    private void loadArtwork(final MediaViewHolder holder, MediaItem mediaItem) {
        final int defaultArtworkResId;
        if (mediaItem.getMediaType() == MediaType.VIDEO) {
            defaultArtworkResId = R.drawable.background_home_tile_video_default_small;
        } else {
            defaultArtworkResId = R.drawable.background_home_tile_album_default;
        }
        try {
            // Clears any background left on a recycled holder before the new artwork loads.
            holder.artworkView.setBackground(null);
            String artworkUrl = ImageUrlHelper.getImageUrl(mediaItem.getImages());
            if (!TextUtils.isEmpty(artworkUrl)) {
                ImageLoader.getInstance(context).loadImage(new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                }, artworkUrl, holder.artworkView, defaultArtworkResId);
            } else {
                holder.artworkView.setImageResource(defaultArtworkResId);
            }
        } catch (Exception e) {
            holder.artworkView.setImageResource(defaultArtworkResId);
            Logger.logException(e);
        }
    }

    /**
     * Returns the media items of all download rows in list order, skipping ad, button and strip
     * rows. As a side effect it stores the selected item's index within that queue in
     * selectedPosition and leaves the field unchanged when nothing matches, so callers reset it to
     * -1 after reading it. Example: rows [buttons, ad, A, B, ad, C] with C selected give the queue
     * [A, B, C] and selectedPosition 2, while C's adapter position is 5.
     */
    private ArrayList<MediaItem> getPlayQueue(MediaItem selectedMedia) {
        ArrayList<MediaItem> arrayTemp = new ArrayList<MediaItem>();
        int mediaIndex = -1;
        try {
            for (int i = 0; i < myMusicItems.size(); i++) {
                MyMusicListItem listItem = myMusicItems.get(i);
                if (listItem.getOfflineItem() != null && listItem.getOfflineItem().getMediaItem() != null) {
                    MediaItem mediaItem = listItem.getOfflineItem().getMediaItem();

                    if (mediaItem != null) {
                        mediaIndex++;
                        if (selectedMedia != null) {
                            // Matches by id, so with duplicate ids the last match wins.
                            if (selectedMedia.getId() == mediaItem.getId()) {
                                selectedPosition = mediaIndex;
                            }
                        }

                        arrayTemp.add(mediaItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayTemp;
    }

    /**
     * Each MediaItem becomes a Track with the same id, titles, artwork and section, plus its
     * metadata, keeping the order so queue indexes stay valid for the player.
     */
    private List<Track> toTracks(List<MediaItem> mediaItems) {
        List<Track> tracks = new ArrayList<Track>();
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem item = mediaItems.get(i);
            Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getSourceSection());
            track.setMetadata(item.getMetadata());
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * Requires context to be a MainActivity; a ClassCastException here is caught and logged in
     * addToPlaylist.
     */
    private void showPlaylistDialog(final List<Track> tracks) {
        FragmentManager fm = ((MainActivity) context).getSupportFragmentManager();
        PlaylistDialog newFragment = PlaylistDialog.newInstance(tracks, false, AnalyticsKeys.AnalyticsEvent.PlaylistDetail.toString());
        newFragment.show(fm, "PlaylistDialogFragment");
    }

    // copies the given rows and inserts ad rows among the downloaded items
    private void refreshItems(List<MyMusicListItem> arrayList) {
        // Ads are inserted only when the network may be used and the device is online; in that
        // branch a null or empty list leaves the current rows untouched.
        if (Logger.canUseNetwork(context) && AppUtils.isOnline()) {
            if (arrayList != null && arrayList.size() > 0) {
                myMusicItems.clear();
                myMusicItems.addAll(arrayList);

                // Ads start at the first download row and the loop steps by six, so five downloads
                // sit between ads. Example with twelve downloads starting at 0: slot 1 goes in at
                // 0, slot 2 at 6 (after five downloads), slot 3 at 12, and the loop stops at 18
                // because the list then holds only 15 rows.
                int firstPosition = findPositionOfType(3);
                // The bound is checked against the current size, which grows with each insertion,
                // and i may equal the size, in which case add appends the ad at the end.
                for (int i = firstPosition; i >= 0 && i <= myMusicItems.size(); i += 6) {
                    if (i == firstPosition) {
                        MyMusicListItem items = new MyMusicListItem(null, 5, adUnitIdPrefix + "1");
                        myMusicItems.add(i, items);
                    } else if (i <= 8) {
                        // An ad is added only when the row just before it is a download, so no ad
                        // follows a non-download row.
                        if (myMusicItems.get(i - 1).getType() == 3) {
                            MyMusicListItem items = new MyMusicListItem(null, 5, adUnitIdPrefix + "2");
                            myMusicItems.add(i, items);
                        }
                    } else {
                        if (myMusicItems.get(i - 1).getType() == 3) {
                            MyMusicListItem items = new MyMusicListItem(null, 5, adUnitIdPrefix + "3");
                            myMusicItems.add(i, items);
                        }
                    }
                }
            }
        } else {
            // Without network the rows are copied as given, with no ads.
            myMusicItems.clear();
            myMusicItems.addAll(arrayList);
        }
    }

    /**
     * Time in milliseconds of the last tap that was let through; zero until the first tap.
     */
    long mediaItemsCache;
    /**
     * Written by getPlayQueue and read then reset to -1 by its callers; -1 means the selected item
     * was not found.
     */
    private int selectedPosition = -1;

    /**
     * A tap within 800 ms of the last accepted tap counts as a repeat, and the stored time is not
     * updated for it, so the window runs from the last accepted tap. Example: accepted at 1000,
     * rejected at 1700 (700 ms), accepted at 1850 (850 ms).
     */
    private boolean isMultiTouch() {
        boolean isMultiTouch = false;
        if (mediaItemsCache > 0 && (System.currentTimeMillis() - mediaItemsCache) <= 800)
            isMultiTouch = true;
        else
            mediaItemsCache = System.currentTimeMillis();
        Logger.logWarning("MediaTilesAdapter", "State:::::::::::: isMultiTouch:" + isMultiTouch);
        return isMultiTouch;
    }

    /**
     * Returns the artists list itself rather than a copy.
     */
    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    @Override
    public void onOptionSelected(int selectedPos, int pos1, String text, boolean isWhiteThemeEnable) {

        Logger.logWarning("GoOffline", "Pos:" + selectedPos + "::: Pos1:" + pos1);

        ArrayList<MediaItem> tempList = getPlayQueue(null);

        // Nothing happens when there are no downloads; an out-of-range pos1 throws inside the try
        // block and is only logged.
        if (tempList != null && !(tempList != null && tempList.size() == 0)) {
            try {
                AppPreferences appPreferences = AppPreferences.getInstance(context);
                MediaItem mediaItem = tempList.get(pos1);
                if (text.equals(context.getString(R.string.general_download))) {
                    // Actions that need the network are skipped in offline mode.
                    if (!appPreferences.isOfflineMode()) {
                        String sourceSection = mediaItem.getSourceSection();

                        // Download passes a fresh item typed as TRACK with no cache state, while
                        // the MP4 branch below passes the original item and records SearchResult
                        // as the analytics source.
                        MediaItem newItem = new MediaItem(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), MediaType.TRACK.toString(), 0, mediaItem.getAlbumId(), mediaItem.getSourceSection());
                        Intent intent = new Intent(context, DownloadConnectingActivity.class);
                        intent.putExtra("extra_media_item", newItem);
                        context.startActivity(intent);

                        Map<String, String> mapForAudioTrackDetailEvent = new HashMap<String, String>();

                        mapForAudioTrackDetailEvent.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), mediaItem.getTitle());
                        mapForAudioTrackDetailEvent.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), sourceSection);
                        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.Download.toString(), mapForAudioTrackDetailEvent);
                    }
                } else if (text.equals(context.getString(R.string.general_download_mp4))) {
                    if (!appPreferences.isOfflineMode()) {
                        Intent intent = new Intent(context, DownloadConnectingActivity.class);
                        intent.putExtra("extra_media_item", mediaItem);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        Map<String, String> mapForVideoTrackDetailEvent = new HashMap<String, String>();

                        mapForVideoTrackDetailEvent.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), mediaItem.getTitle());
                        mapForVideoTrackDetailEvent.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), AnalyticsKeys.AnalyticsKey2.SearchResult.toString());
                        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.Download.toString(), mapForVideoTrackDetailEvent);
                    }
                } else if (text.equals(context.getString(R.string.media_details_custom_dialog_long_click_add_to_queue))) {
                    addToQueue(mediaItem);
                } else if (text.equals(context.getString(R.string.media_details_custom_dialog_long_click_view_details))) {
                    if (!appPreferences.isOfflineMode()) {
                        showMediaDetails(mediaItem, false);
                    }
                } else if (text.equals(context.getString(R.string.media_details_custom_dialog_long_click_delete))) {
                    // Delete removes the row and then deletes the cached audio, with pos1 as the
                    // queue position that onItemDismiss expects.
                    onItemDismiss(pos1, mediaItem);

                } else if (text.equals(context.getString(R.string.music_detial_3dot_for_playnext))) {
                    // Play next applies only to music tracks, and goes through the MainActivity
                    // player bar rather than the stored fragment.
                    if (mediaItem.getMediaContentType() == MediaContentType.MUSIC && mediaItem.getMediaType() == MediaType.TRACK) {
                        Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection());
                        List<Track> list = new ArrayList<>();
                        list.add(track);

                        ((MainActivity) context).playerBar.playNext(list, AnalyticsKeys.PlayerSection.OfflineMusic.toString());

                    }
                } else if (text.equals(context.getString(R.string.more_menu_add_to_playlist))) {
                    if (!appPreferences.isOfflineMode()) {
                        addToPlaylist(mediaItem);
                    }
                } else if (text.equals(context.getString(R.string.music_detial_3dot_for_viewalbum))) {
                    if (!appPreferences.isOfflineMode()) {
                        // Builds a bare album item from the track's album id so the details screen
                        // can load the album by itself.
                        MediaItem mediaItem1 = new MediaItem(mediaItem.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0L, mediaItem.getSourceSection());
                        mediaItem1.setMediaContentType(MediaContentType.MUSIC);
                        showAlbum(mediaItem1, false);
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Only MUSIC content is added; other content types are ignored without notice.
     */
    public void addToQueue(MediaItem mediaItem) {
        try {
            if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection());
                track.setMetadata(mediaItem.getMetadata());
                List<Track> list = new ArrayList<>();
                list.add(track);
                playerBarFragment.addToQueue(list, null, AnalyticsKeys.PlayerSection.OfflineMusic.toString());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * When the artists list is non-empty, currentPosition must be a valid index into it; the item
     * is replaced only if the ids match, and the nested artists adapter is notified at the same
     * index.
     */
    public void updateItem(MediaItem mediaItem, int currentPosition) {
        if (!AppUtils.isListEmpty(mediaItems)) {
            if (mediaItems.get(currentPosition).getId() == mediaItem.getId()) {
                mediaItems.set(currentPosition, mediaItem);
                if (artistsAdapter != null) {
                    artistsAdapter.notifyItemChanged(currentPosition);
                }

            }
        }
    }

    /**
     * Shows the details screen on top of the home container; commitAllowingStateLoss lets the
     * commit go through even after the activity has saved its state, at the cost of that
     * transaction not being kept in the saved state.
     */
    public void showMediaDetails(MediaItem mediaItem, boolean playNow) {
        if (context != null) {
            context.findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            HomeActivity.notifyAllTabsRefresh();
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            MediaDetailsFragment mMediaDetailsFragment = new MediaDetailsFragment();
            Bundle mediaDetailsBundle = new Bundle();
            mediaDetailsBundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            mediaDetailsBundle.putString("flurry_source_section", AnalyticsKeys.PlayerSection.OfflineMusic.toString());
            mMediaDetailsFragment.setArguments(mediaDetailsBundle);

            ft.add(R.id.home_browse_by_fragmant_container, mMediaDetailsFragment, "Offline");
            ft.addToBackStack("Offline");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Listener notified after a media item has been deleted.
     */
    public interface OnItemActionListener {

        /**
         * The given item was deleted.
         *
         * @param mediaItem the deleted item.
         */
        public void onItemAction(MediaItem mediaItem);
    }

    /**
     * Used for unknown view types; onBindViewHolder has no branch for it, so it shows the inflated
     * layout untouched.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * The click handlers are set once, when the holder is created, and not on every bind, since
     * this row carries no per-position data.
     */
    private class ButtonsViewHolder extends RecyclerView.ViewHolder {

        public ButtonsViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.llMyPlaylistsButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlaylists();
                }
            });

            itemView.findViewById(R.id.llFavoriteButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFavorites();
                }
            });

            itemView.findViewById(R.id.llDownloadButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDownloads();
                }
            });

            itemView.findViewById(R.id.llOnDeviceButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (HomeActivity.instance != null) {
                        HomeActivity.instance.showOfflineMusicOrRequestPermission();
                    }
                }
            });
        }

    }

    /**
     * Caches the views of a download row so binding does not search the layout each time;
     * contentLayout also carries the holder as a tag for onClick.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout contentLayout;
        TextView topText;
        TextView bottomText;
        TextView titleText;
        TextView mediaTypeText;
        ImageView artworkView;
        ImageView playIcon;
        ImageButton deleteButton;
        ImageButton moreButton;
        ProgressBar loadingIndicator;
        CustomCacheStateProgressBar cacheStateBar;
        public View disabledOverlay;

        public MediaViewHolder(View view) {
            super(view);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_player_queue_line);
            this.playIcon = (ImageView) view.findViewById(R.id.media_details_track_button_play);
            this.bottomText = (TextView) view.findViewById(R.id.tvBottomText);
            this.titleText = (TextView) view.findViewById(R.id.text_title);
            this.topText = (TextView) view.findViewById(R.id.player_queue_line_top_text);
            this.mediaTypeText = (TextView) view.findViewById(R.id.player_queue_text_media_type_and_name);
            this.deleteButton = (ImageButton) view.findViewById(R.id.player_queue_line_button_delete);
            this.artworkView = (ImageView) view.findViewById(R.id.player_queue_media_image);
            this.moreButton = (ImageButton) view.findViewById(R.id.player_queue_line_button_more);
            this.loadingIndicator = (ProgressBar) view.findViewById(R.id.player_queu_loading_indicator_handle);
            this.cacheStateBar = (CustomCacheStateProgressBar) view.findViewById(R.id.player_queue_progress_cache_state);
            this.disabledOverlay = view.findViewById(R.id.view_disable);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ArtistsViewHolder) {
            // An empty artists list hides the row instead of removing it, so the row keeps its
            // position in myMusicItems.
            if (AppUtils.isListEmpty(mediaItems)) {
                ((ArtistsViewHolder) holder).itemView.setVisibility(View.GONE);
            } else {

                ((ArtistsViewHolder) holder).itemView.setVisibility(View.VISIBLE);
                ((ArtistsViewHolder) holder).setTitle("Artists");

                final RecyclerView rView = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
                final TextView tvMore = (TextView) holder.itemView.findViewById(R.id.text_more);

                Logger.logWarning("HomeListingAdapter", "Name: Artists" + " :: Content Size:" + mediaItems.size());

                tvMore.setVisibility(View.GONE);

                rView.setLayoutManager(new LinearLayoutManager(context.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

                // The holder's adapter field is checked to reuse an existing nested adapter; when
                // it is null a new adapter is built from the current artists list. Either way
                // artistsAdapter ends up pointing at the adapter just bound.
                if (((ArtistsViewHolder) holder).adapter == null || !(((ArtistsViewHolder) holder).adapter instanceof MyMusicArtistAdapter)) {
                    artistsAdapter = new MyMusicArtistAdapter(context, mediaItems);
                    artistsAdapter.setFollowListener(artistsListener);
                    rView.setAdapter(artistsAdapter);

                } else {
                    artistsAdapter = (MyMusicArtistAdapter) ((ArtistsViewHolder) holder).adapter;

                    Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: 0");
                    artistsAdapter.setFollowListener(artistsListener);
                    artistsAdapter.setItems(mediaItems);
                }
                RecyclerScrollListener.attachTo(context, rView, "Artists");
            }

        } else if (holder instanceof ListingViewHolder) {

            ListingViewHolder listingViewHolder = (ListingViewHolder) holder;
            if (AppUtils.isListEmpty(homeListings)) {
                listingViewHolder.itemView.setVisibility(View.GONE);
            } else {
                listingViewHolder.itemView.setVisibility(View.VISIBLE);
                // Only the first listing is shown; both branches below leave the more label
                // hidden, and the second one only logs the content size.
                listingViewHolder.setTitle(homeListings.get(0).getTitle());

                final RecyclerView rView = (RecyclerView) holder.itemView.findViewById(R.id.recycler_view_continue_listening);
                final TextView tvMore = (TextView) holder.itemView.findViewById(R.id.text_more);

                if (homeListings.get(0).isMoreHidden()) {
                    tvMore.setVisibility(View.GONE);
                } else {
                    List content = homeListings.get(0).getContent();
                    Logger.logWarning("HomeListingAdapter", "Name:" + homeListings.get(0).getTitle() + " :: Content Size:" + content.size());
                    tvMore.setVisibility(View.GONE);
                }
                rView.setLayoutManager(new LinearLayoutManager(context.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

                // The nested listing adapter is put in download mode and gets the listing click
                // listener again on each bind, so a listener set later takes effect on the next
                // bind.
                if (listingViewHolder.adapter == null || !(listingViewHolder.adapter instanceof HomeListingAdapter5)) {
                    HomeListingAdapter5 listingAdapter = new HomeListingAdapter5(context, homeListings.get(0));
                    listingAdapter.setDownloadMode(true);
                    listingAdapter.setItemClickListener(listingListener);
                    rView.setAdapter(listingAdapter);

                } else {
                    HomeListingAdapter5 listingAdapter = (HomeListingAdapter5) listingViewHolder.adapter;

                    Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Available :: 0");
                    listingAdapter.setItemClickListener(listingListener);
                    listingAdapter.setListingData(homeListings.get(0));
                }
                RecyclerScrollListener.attachTo(context, rView, homeListings.get(0).getTitle());
            }

        } else if (holder instanceof MediaViewHolder) {

            final MediaViewHolder itemHolder = (MediaViewHolder) holder;

            // Holders are recycled, so each bind first resets the delete button, artwork and
            // background before setting the row's own state.
            itemHolder.deleteButton.setVisibility(View.GONE);
            itemHolder.artworkView.setVisibility(View.VISIBLE);
            itemHolder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.application_background_grey));

            final MyMusicOfflineItem offlineItem = myMusicItems.get(position).getOfflineItem();
            if (offlineItem != null) {
                itemHolder.contentLayout.setVisibility(View.VISIBLE);

                String title = offlineItem.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    itemHolder.titleText.setText(title);
                    itemHolder.titleText.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.titleText.setVisibility(View.GONE);
                }

                String bottomText = offlineItem.getSubtitle();
                if (!TextUtils.isEmpty(bottomText)) {
                    itemHolder.bottomText.setText(bottomText);
                    itemHolder.bottomText.setVisibility(View.VISIBLE);
                    // The subtitle must contain the exact phrase, otherwise indexOf returns -1 and
                    // setSpan throws. Example: with "Expired. Subscribe now!" the span covers
                    // characters 9 to 23, and only that part is underlined, blue and tappable.
                    if (offlineItem.needToShowSubscribeButton) {
                        String subscribeText = "Subscribe now!";
                        int startIndex = bottomText.indexOf(subscribeText);
                        int endIndex = startIndex + subscribeText.length();

                        SpannableString spanString = new SpannableString(bottomText);

                        ClickableSpan myClickableSpan = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(true);
                            }

                            @Override
                            public void onClick(View view) {
                                if (context != null && context instanceof HomeActivity) {
                                    ((HomeActivity) context).openUpgrade();
                                }
                            }
                        };

                        spanString.setSpan(myClickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.native_dialog_blue_color)),
                                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // LinkMovementMethod is what makes the ClickableSpan respond to taps, and
                        // the transparent highlight stops the text flashing when it is pressed.
                        itemHolder.bottomText.setMovementMethod(LinkMovementMethod.getInstance());
                        itemHolder.bottomText.setHighlightColor(Color.TRANSPARENT);
                        itemHolder.bottomText.setText(spanString);
                    } else {
                        itemHolder.bottomText.setTextColor(context.getResources().getColor(R.color.detail_track_subtitle));
                        itemHolder.bottomText.setOnClickListener(null);
                    }

                } else {
                    itemHolder.bottomText.setVisibility(View.GONE);
                }

                final MediaItem mediaItem = offlineItem.getMediaItem();
                // A row with an offline item but no media item is hidden instead of being drawn
                // half filled.
                if (mediaItem == null) {
                    itemHolder.contentLayout.setVisibility(View.GONE);
                } else {

                    // onClick reads the holder tag to find the row's current adapter position.
                    itemHolder.contentLayout.setTag(R.id.view_tag_view_holder, itemHolder);
                    itemHolder.contentLayout.setTag(R.id.view_tag_object, mediaItem);
                    itemHolder.contentLayout.setTag(R.id.view_tag_position, position);

                    itemHolder.contentLayout.setOnClickListener(this);

                    try {
                        if (mediaItem != null) {
                            if (mediaItem.getTitle() != null) {
                                itemHolder.topText.setText(mediaItem.getTitle());
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    itemHolder.mediaTypeText.setText(mediaItem.getAlbumName());
                    if (mediaItem.getMediaType() == MediaType.TRACK) {
                        itemHolder.mediaTypeText.setText(mediaItem.getAlbumName());
                    }

                    loadArtwork(itemHolder, mediaItem);
                    itemHolder.moreButton.setVisibility(View.VISIBLE);
                    itemHolder.moreButton.setOnClickListener(this);
                    itemHolder.artworkView.setTag(R.id.view_tag_position, position);

                    // The now-playing look applies only when the player service exists, has a
                    // current index and its current track has this row's id.
                    int currentTrackNumber = -1;
                    if (PlayerService.instance != null) {
                        currentTrackNumber = PlayerService.instance.getCurrentIndex();
                    }

                    itemHolder.playIcon.setVisibility(View.GONE);

                    if (PlayerService.instance != null && currentTrackNumber != -1) {

                        Track currentTrack = PlayerService.instance.getCurrentTrack();
                        if (currentTrack != null && currentTrack.getId() == mediaItem.getId()) {
                            try {
                                itemHolder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            // PLAYING shows the animated equalizer and marks the icon selected,
                            // which handlePlayClick reads to decide between pause and play;
                            // INTIALIZED shows no icon and other states show the pause equalizer.
                            if (PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                                itemHolder.loadingIndicator.setVisibility(View.GONE);
                                AnimationDrawable frameAnimation = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                                itemHolder.playIcon.setImageDrawable(frameAnimation);
                                frameAnimation.start();
                                itemHolder.playIcon.setSelected(true);
                                itemHolder.playIcon.setVisibility(View.VISIBLE);

                            } else if (PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED) {
                                itemHolder.loadingIndicator.setVisibility(View.GONE);
                                itemHolder.playIcon.setImageDrawable(null);
                                itemHolder.playIcon.setVisibility(View.GONE);
                            } else {
                                itemHolder.loadingIndicator.setVisibility(View.GONE);
                                itemHolder.playIcon.setImageResource(R.drawable.ic_equalizer_pause);
                                itemHolder.playIcon.setVisibility(View.VISIBLE);
                            }

                        } else {
                            itemHolder.loadingIndicator.setVisibility(View.GONE);
                            try {
                                itemHolder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            itemHolder.playIcon.setImageDrawable(null);
                            itemHolder.playIcon.setVisibility(View.GONE);
                        }

                    } else {
                        itemHolder.loadingIndicator.setVisibility(View.GONE);
                        try {
                            itemHolder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        itemHolder.playIcon.setImageDrawable(null);
                        itemHolder.playIcon.setVisibility(View.GONE);
                    }

                    // With offline mode enabled every row counts as cached; otherwise the item's
                    // own state is used and, when that is null, the download manager's state for
                    // the id.
                    CacheStatus.CacheState cacheState;
                    if (isCached) {
                        cacheState = CacheStatus.CacheState.CACHED;
                    } else {
                        cacheState = mediaItem.getCacheState();
                        if (cacheState == null) {
                            cacheState = DownloadStateManager.getDownloadState(mediaItem.getId() + "");
                        }
                    }
                    itemHolder.cacheStateBar.showProgressOnly(true);
                    itemHolder.cacheStateBar.setCacheState(cacheState);

                    // Not cached and failed rows are disabled under an overlay, and a disabled
                    // view does not deliver its click listener, so such rows cannot start
                    // playback.
                    if (cacheState == CacheStatus.CacheState.NOT_CACHED || cacheState == CacheStatus.CacheState.FAILED) {
                        itemHolder.contentLayout.setEnabled(false);
                        itemHolder.disabledOverlay.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.contentLayout.setEnabled(true);
                        itemHolder.disabledOverlay.setVisibility(View.GONE);
                    }
                }

            } else {
                itemHolder.contentLayout.setVisibility(View.GONE);
            }

        } else if (holder instanceof AdViewHolder) {
            MyMusicListItem item = myMusicItems.get(position);

            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.adContainer.setVisibility(View.VISIBLE);

            RelativeLayout layout = null;
            // The layout cache is keyed by position, not by ad unit, so after the rows change a
            // position keeps the layout that was first built there.
            if (layoutCache.containsKey(position)) {
                layout = layoutCache.get(position);
            }

            if (layout == null) {
                layout = new RelativeLayout(context);
                // The ad unit suffix picks the landing slot; a row with any other id gets an empty
                // layout that is still cached.
                if (!TextUtils.isEmpty(item.getAdUnitId()) && item.getAdUnitId().equals(adUnitIdPrefix + "1")) {
                    dataManager.loadAd(context, layout, AdUnits.AdSlot.My_Music_Landing_Spot1);
                } else if (!TextUtils.isEmpty(item.getAdUnitId()) && item.getAdUnitId().equals(adUnitIdPrefix + "2")) {
                    dataManager.loadAd(context, layout, AdUnits.AdSlot.My_Music_Landing_Spot2);
                } else if (!TextUtils.isEmpty(item.getAdUnitId()) && item.getAdUnitId().equals(adUnitIdPrefix + "3")) {
                    dataManager.loadAd(context, layout, AdUnits.AdSlot.My_Music_Landing_Spot3);
                }
                layoutCache.put(position, layout);
            }

            // A view can have only one parent, so the cached layout is taken out of the container
            // it was last shown in before being added here.
            if (layout.getParent() != null) {
                ((RelativeLayout) layout.getParent()).removeView(layout);
            }

            adViewHolder.adContainer.removeAllViews();
            adViewHolder.adContainer.addView(layout);
        }
    }

    @Override
    public void onClick(View view) {

        try {
            int viewId = view.getId();
            if (viewId == R.id.relativelayout_player_queue_line) {
                    RelativeLayout parent = (RelativeLayout) view;
                    MediaViewHolder viewHolder = (MediaViewHolder) parent
                            .getTag(R.id.view_tag_view_holder);
                    // The position comes from the holder, so it stays current after removals.
                    int position = viewHolder.getAdapterPosition();

                    MyMusicListItem myMusicItem = myMusicItems.get(position);

                    if (myMusicItem.getOfflineItem() != null && myMusicItem.getOfflineItem().getMediaItem() != null) {
                        MediaItem item = myMusicItem.getOfflineItem().getMediaItem();
                        ArrayList<MediaItem> playQueue = getPlayQueue(item);

                        // The field is copied and reset before use so that a later lookup that
                        // finds nothing cannot reuse this value.
                        int selectedPosition = this.selectedPosition;
                        this.selectedPosition = -1;
                        handlePlayClick(selectedPosition, viewHolder, true, playQueue, item);
                    }

            } else if (viewId == R.id.player_queue_line_button_more) {
                    // The more button sits three levels below the row layout that holds the
                    // row's holder. Changing the layout nesting breaks this.
                    RelativeLayout parentView = (RelativeLayout) view.getParent().getParent().getParent();

                    // The position comes from the holder, so it stays current after removals.
                    int pos = ((MediaViewHolder) parentView.getTag(R.id.view_tag_view_holder)).getAdapterPosition();

                    MyMusicListItem myMusicItem1 = myMusicItems.get(pos);

                    if (myMusicItem1.getOfflineItem() != null && myMusicItem1.getOfflineItem().getMediaItem() != null) {
                        MediaItem item = myMusicItem1.getOfflineItem().getMediaItem();
                        // The queue itself is not needed here; the call only sets selectedPosition
                        // to the item's queue index for the popup.
                        getPlayQueue(item);
                        int selectedPosition = this.selectedPosition;
                        this.selectedPosition = -1;
                        MediaOptionsPopup2 popup = new MediaOptionsPopup2(context, this, true, false, selectedPosition, true, item);
                        popup.showPopup(view);
                        // The button stays disabled until the popup is dismissed, so repeated taps
                        // cannot open a second popup.
                        view.setEnabled(false);
                        popup.setDismissListener(new MediaOptionsPopup2.DismissListener() {
                            @Override
                            public void onDismissed() {
                                view.setEnabled(true);
                            }
                        });
                    }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The adapter field lets a bind reuse the nested adapter shown in this holder, and setTitle
     * looks up the title view on every call.
     */
    private class ArtistsViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView.Adapter adapter;

        public ArtistsViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String title) {
            TextView tvTitle = (TextView) itemView.findViewById(R.id.text_title);
            tvTitle.setText(title);
        }
    }

    /**
     * Same shape as the artists holder, holding the nested listing adapter and the strip title.
     */
    private class ListingViewHolder extends RecyclerView.ViewHolder {

        public RecyclerView.Adapter adapter;

        public ListingViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String title) {
            TextView tvTitle = (TextView) itemView.findViewById(R.id.text_title);
            tvTitle.setText(title);
        }
    }

    @Override
    public int getItemCount() {
        return myMusicItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return myMusicItems.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_music_four_button, null);
            holder = new ButtonsViewHolder(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            holder = new ArtistsViewHolder(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } else if (viewType == 3) { // downloaded files

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_downloads_my_music, parent, false);
            holder = new MediaViewHolder(itemView);

        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            holder = new ListingViewHolder(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        } else if (viewType == 5) {
            // The ad layout is inflated with the activity context and no parent, and no layout
            // parameters are set for it.
            View view = LayoutInflater.from(context).inflate(R.layout.include_common_ads, null);
            holder = new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_content_listing, null);
            holder = new EmptyViewHolder(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return holder;
    }


    /**
     * Handed to the nested artists adapter on each bind of the artists row, so it must be set
     * before that bind to take effect.
     */
    private MyMusicArtistAdapter.OnFollowListener artistsListener;
    /**
     * Handed to the nested listing adapter on each bind of the listing row.
     */
    private ContentClickListener listingListener;

    public void setArtistsListener(MyMusicArtistAdapter.OnFollowListener artistsListener) {
        this.artistsListener = artistsListener;
    }

    public void setItemActionListener(OnItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setListingListener(ContentClickListener listener) {
        this.listingListener = listener;
    }

    /**
     * Rebuilds the rows, with ads when online, and redraws everything, since inserted ads shift
     * positions.
     */
    public void setMyMusicItems(ArrayList<MyMusicListItem> arrayList) {
        refreshItems(arrayList);
        notifyDataSetChanged();
    }

    /**
     * Copies the list, so later changes to the caller's list are not seen; only the artists row is
     * redrawn when it exists, otherwise the whole list is redrawn.
     */
    public void setMediaItems(List<MediaItem> mItems) {
        mediaItems = new ArrayList<MediaItem>(mItems);
        int pos = findPositionOfType(2);
        if (pos != -1) {
            notifyItemChanged(pos);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Like the other screen openers, it makes the container visible, refreshes the tabs and adds
     * the fragment to the back stack; it also asks HomeActivity to show the fragment before the
     * commit, which requires context to be a HomeActivity.
     */
    public void openDownloads() {
        if (context != null) {
            context.findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            HomeActivity.notifyAllTabsRefresh();
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            DownloadSwipeFragment downloadFragment = new DownloadSwipeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("flurry_source_section", AnalyticsKeys.PlayerSection.OfflineMusic.toString());
            downloadFragment.setArguments(bundle);
            ft.add(R.id.home_browse_by_fragmant_container, downloadFragment, "Offline");
            ft.addToBackStack("Offline");
            ((HomeActivity) context).showFragment(downloadFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Wraps the item as a single-track list for the playlist dialog; any failure, including a
     * context that is not a MainActivity, is logged and no dialog appears.
     */
    public void addToPlaylist(MediaItem mediaItem) {
        try {
            Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection());
            track.setMetadata(mediaItem.getMetadata());
            List<Track> list = new ArrayList<>();
            list.add(track);
            showPlaylistDialog(list);
        } catch (Exception e) {
            Logger.logInfo(getClass().getName() + ":1316", e.toString());
        }

    }

    /**
     * Opens the same details fragment as showMediaDetails, with the album item built by
     * onOptionSelected.
     */
    public void showAlbum(MediaItem mediaItem, boolean playNow) {
        if (context != null) {
            context.findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            HomeActivity.notifyAllTabsRefresh();
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            MediaDetailsFragment mMediaDetailsFragment = new MediaDetailsFragment();
            Bundle mediaDetailsBundle = new Bundle();
            mediaDetailsBundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            mediaDetailsBundle.putString("flurry_source_section", AnalyticsKeys.PlayerSection.OfflineMusic.toString());
            mMediaDetailsFragment.setArguments(mediaDetailsBundle);

            ft.add(R.id.home_browse_by_fragmant_container, mMediaDetailsFragment, "Offline");
            ft.addToBackStack("Offline");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Copies the listings and redraws only the listing row when present, in the same way as
     * setMediaItems.
     */
    public void setHomeListings(List<HomeListingData> mHomeListings) {
        homeListings = new ArrayList<HomeListingData>(mHomeListings);
        int pos = findPositionOfType(4);
        if (pos != -1) {
            notifyItemChanged(pos);
        } else {
            notifyDataSetChanged();
        }
    }


    /**
     * Besides opening the playlists screen, it selects the first home tab when a HomeActivity
     * instance exists.
     */
    public void openPlaylists() {
        if (context != null) {
            context.findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            HomeActivity.notifyAllTabsRefresh();
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            PlaylistsFragment playlistFragment = new PlaylistsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("flurry_source_section", AnalyticsKeys.PlayerSection.OfflineMusic.toString());
            playlistFragment.setArguments(bundle);
            ft.add(R.id.home_browse_by_fragmant_container, playlistFragment, "PlayListActivity");
            ft.addToBackStack("PlayListActivity");
            ((HomeActivity) context).showFragment(playlistFragment);
            ft.commitAllowingStateLoss();
            if (HomeActivity.instance != null)
                HomeActivity.instance.selectFirstTab();
        }
    }

    /**
     * When offline it shows the offline message and opens nothing.
     */
    public void openFavorites() {
        if (context != null) {
            if (!AppUtils.isOnline()) {
                AppUtils.showOfflineMessage(context);
            } else {
                context.findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                HomeActivity.notifyAllTabsRefresh();
                FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                FavoritesFragment mFavoritesFragment = new FavoritesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("flurry_source_section", AnalyticsKeys.PlayerSection.OfflineMusic.toString());
                mFavoritesFragment.setArguments(bundle);
                ft.add(R.id.home_browse_by_fragmant_container, mFavoritesFragment, "FavoritesActivity");
                ft.addToBackStack("FavoritesActivity");
                ((HomeActivity) context).showFragment(mFavoritesFragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Holds the container into which onBindViewHolder places the cached ad layout for the row's
     * position.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            this.adContainer = (RelativeLayout) itemView.findViewById(R.id.rl_common_ad);
        }

    }

}
