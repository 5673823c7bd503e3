/*
 * Turns queued tracks and videos into DownloadManager requests on the service's worker thread.
 * onHandleIntent takes the items either from the intent's list or from the database queue. For
 * each item, the download method checks that the item is still QUEUED and resolves a stream URL,
 * asking the server when needed. It then enqueues the file and records the download id and
 * CACHING, or records NOT_CACHED when no URL comes back. Each item that gets past the QUEUED check
 * ends with a state broadcast, and the database state is what makes a second pass over the same
 * item do nothing.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.IxtaniaRequestBase;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.request.TrackInfoRequest;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Hands queued tracks and videos to the system DownloadManager. Each download goes to a ".part"
 * file in the cache folder; FileDownloadReceiver encrypts it when the download completes.
 */
public class DownloaderService extends IntentService {

    /**
     * Prefix of the broadcast actions; downloadTrack and downloadVideo append their cache state
     * suffixes to it.
     */
    private static final String ACTION_PREFIX = "com.ixtania.myplay.activity.intent.action.";

    public DownloaderService() {
        super("DownloaderService");
    }

    /**
     * Tells the screens a track's state changed, with its id and its album and playlist ids as
     * long extras.
     */
    public static void sendTrackStateBroadcast(Context context, String trackId, String albumId,
                                               String playlistId, String action) {
        Intent intent = new Intent(action);
        // Long.parseLong throws NumberFormatException for a non-numeric id, so all three ids must
        // be numeric strings; videos pass "0" for both set ids.
        intent.putExtra("id", Long.parseLong(trackId));
        intent.putExtra("albumId", Long.parseLong(albumId));
        intent.putExtra("playlistId", Long.parseLong(playlistId));
        context.sendBroadcast(intent);
    }

    /**
     * download_type 6 brings tracks, 7 videos; without it the downloads still queued in the
     * database are started.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        // Runs before any of the AudioCacheHelper folder or set-id lookups below.
        AudioCacheHelper.initialize(this);
        // A null intent reads as type 0 and so falls to the branch that drains the database queue.
        int downloadType = intent == null ? 0 : intent.getIntExtra("download_type", 0);
        if (downloadType == 6) {
            for (Track track : (List<Track>) intent.getSerializableExtra("download_itemable_list")) {
                downloadTrack(track);
            }
        } else if (downloadType == 7) {
            for (MediaItem mediaItem : (List<MediaItem>) intent.getSerializableExtra("download_itemable_list")) {
                downloadVideo(mediaItem);
            }
        } else {
            // Tracks are handled before videos, and each item's own QUEUED check decides whether
            // it is started.
            for (Track track : AudioCacheManager.getQueuedTracks(this)) {
                downloadTrack(track);
            }
            for (MediaItem mediaItem : AudioCacheManager.getQueuedMediaItems(this)) {
                downloadVideo(mediaItem);
            }
        }
    }

    /**
     * Enqueues the download of a file to the cache folder, hidden from the downloads screen.
     * Returns its download id.
     */
    private long enqueue(String url, String folder, String name, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The ".part" suffix marks the file as unfinished; for example, name audio_42.cache
        // becomes audio_42.cache.part in the folder.
        request.setDestinationUri(Uri.fromFile(new File(folder, name + ".part")));
        request.setVisibleInDownloadsUi(false);
        request.setTitle(title);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }

    /** Asks the server, waiting for the answer; null when the request fails. */
    private Map<String, Object> request(IxtaniaRequestBase request) {
        // Runs the request synchronously on this worker thread. Any exception, from the network or
        // from parsing, is logged and turned into null, which the callers treat as having no
        // stream URL.
        try {
            return request.parseResponse(new ApiClient().execute(request, this));
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Uses the track's own stream URL when it has one. Otherwise it builds a TRACK MediaItem from
     * the track's id, title, album name and album id, asks TrackInfoRequest, and takes the URL of
     * the first track in the answer. A failed request or an empty or missing list gives null.
     */
    @SuppressWarnings("unchecked")
    private String getStreamUrl(Track track) {
        if (!TextUtils.isEmpty(track.getStreamUrl())) {
            return track.getStreamUrl();
        }
        MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), null, null, null,
                MediaType.TRACK.toString(), 0, track.getAlbumId(), null);
        Map<String, Object> result = request(new TrackInfoRequest(AppConfig.getInstance(this).getServerUrl(),
                AppPreferences.getInstance(this).getUserId(), item, ""));
        if (result == null) {
            return null;
        }
        List<Track> tracks = (List<Track>) result.get("result_key_object_tracks");
        return tracks == null || tracks.isEmpty() ? null : tracks.get(0).getStreamUrl();
    }

    /**
     * Sets the caller's item to VIDEO content before building the details request, so the item
     * itself is changed. It reads the URL from the Video under "response_key_video_streaming"; a
     * failed request or a missing Video gives null.
     */
    private String getStreamUrl(MediaItem mediaItem) {
        mediaItem.setMediaContentType(MediaContentType.VIDEO);
        Map<String, Object> result = request(new MediaDetailsParser(AppPreferences.getInstance(this).getVideoDetailsUrl(),
                AppConfig.getInstance(this).getAuthKey(), AppPreferences.getInstance(this).getUserId(),
                mediaItem, null, ""));
        Video video = result == null ? null : (Video) result.get("response_key_video_streaming");
        return video == null ? null : video.getUrl();
    }

    /**
     * Downloads to the storage the track's record is on. A track without a stream URL is marked
     * not cached. Only a track still QUEUED is started (DownloaderServiceNew queues a song once):
     * a plain start that came after the queuing (the home's cache check) may have begun it.
     */
    private void downloadTrack(Track track) {
        String id = "" + track.getId();
        // Any state but QUEUED, e.g. CACHING set by an earlier pass, returns without a broadcast,
        // so a track already started is not enqueued a second time.
        if (AudioCacheManager.getTrackCacheState(this, id) != CacheState.QUEUED) {
            return;
        }
        String url = getStreamUrl(track);
        if (TextUtils.isEmpty(url)) {
            AudioCacheManager.updateTrackState(this, id, CacheState.NOT_CACHED.toString());
        } else {
            // A non-null path from getCachedFilePath with true selects the primary cache folder;
            // otherwise the secondary one is used.
            boolean primary = AudioCacheManager.getCachedFilePath(this, id, true) != null;
            String folder = primary ? AudioCacheHelper.getPrimaryPath(true) : AudioCacheHelper.getSecondaryPath(true);
            // For example, track 42 is downloaded to audio_42.cache.part.
            long downloadId = enqueue(url, folder, "audio_" + id + ".cache", track.getTitle());
            // The download id is stored before the state turns to CACHING; once it is CACHING, the
            // QUEUED check above skips the track.
            AudioCacheManager.setTrackDownloadId(this, id, downloadId);
            AudioCacheManager.updateTrackState(this, id, CacheState.CACHING.toString());
        }
        // Sent from both branches, so the screens learn of NOT_CACHED as well as CACHING.
        sendTrackStateBroadcast(this, id, AudioCacheHelper.getSetId(track, MediaType.ALBUM),
                AudioCacheHelper.getSetId(track, MediaType.PLAYLIST), ACTION_PREFIX + "cache_state_updated");
    }

    private void downloadVideo(MediaItem mediaItem) {
        String id = "" + mediaItem.getId();
        if (AudioCacheManager.getVideoCacheState(this, id) != CacheState.QUEUED) {
            return;
        }
        // The item's JSON is saved as its detail only when it has a title, and this happens before
        // getStreamUrl sets its content type to VIDEO.
        if (!TextUtils.isEmpty(mediaItem.getTitle())) {
            AudioCacheManager.setMediaDetail(this, id,
                    GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaItem));
        }
        String url = getStreamUrl(mediaItem);
        if (TextUtils.isEmpty(url)) {
            AudioCacheManager.updateMediaState(this, id, CacheState.NOT_CACHED.toString());
        } else {
            // Unlike tracks, the folder follows the external storage setting rather than where the
            // record is.
            boolean primary = AudioCacheHelper.isExternalStorageEnabled(this);
            String folder = primary ? AudioCacheHelper.getPrimaryPath(true) : AudioCacheHelper.getSecondaryPath(true);
            long downloadId = enqueue(url, folder, "video_" + id + ".cache", mediaItem.getTitle());
            AudioCacheManager.setMediaDownloadId(this, id, downloadId);
            AudioCacheManager.updateMediaState(this, id, CacheState.CACHING.toString());
        }
        // Videos have no album or playlist, so both set ids are "0"; the video id must still be
        // numeric for the parse in sendTrackStateBroadcast.
        sendTrackStateBroadcast(this, id, "0", "0", ACTION_PREFIX + "video_cache_state_updated");
    }
}
