/*
 * Static helpers and per-instance notifiers around the offline download cache. Saving starts
 * DownloaderServiceNew with a type code and a serialized list, after the free-user limit checks in
 * isCachingFull and withinLimit. These read the saved-songs count kept in AppPreferences and show
 * the upgrade dialog when a save is refused. Download outcomes come back through
 * notifyTrackDownload and notifyMediaItemDownload, which update the cache tables through
 * AudioCacheManager, remove leftover partial files and broadcast a state action that starts with
 * ACTION_PREFIX. The storage roots are static and are set by initialize.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.vvproduction.jiosaavn.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the offline cache: where cached files live, starting downloads, and telling the
 * screens when a download ends.
 */
public class AudioCacheHelper {

    /**
     * Every state broadcast sent from here starts with this prefix, followed by names such as
     * "track_cached" or "cache_state_updated".
     */
    private static final String ACTION_PREFIX = "com.ixtania.myplay.activity.intent.action.";

    private final Context context;

    public AudioCacheHelper(Context context) {
        // Kept as the application context, since the notifiers may outlive the screen that made
        // them.
        this.context = context.getApplicationContext();
    }

    public static boolean isOfflineMode(Context context) {
        return AppPreferences.getInstance(context).isOfflineMode();
    }

    /**
     * Offline mode is required when the device has no network connection.
     */
    public static boolean isOfflineModeRequired(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, no active network, or a network that is not connected all mean
        // offline is required.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** Whether the user has a subscription plan (the PRO user). */
    public static boolean isProUser(Context ctx) {
        return AppPreferences.getInstance(ctx).isUserHasSubscriptionPlan();
    }

    /**
     * Set only by initialize; isCacheReady reports whether it has run in this process.
     */
    private static Context appContext;
    private static File primaryRoot;
    private static File secondaryRoot;

    /** Remembers the app context and the roots of both storages. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        // getExternalFilesDir can return null when external storage is not available; File(null,
        // "audio_cache") then resolves against the process's working directory.
        primaryRoot = appContext.getExternalFilesDir(null);
        secondaryRoot = appContext.getFilesDir();
    }

    /** The primary (external storage) cache folder; create makes it. */
    public static String getPrimaryPath(boolean create) {
        File folder = new File(primaryRoot, "audio_cache");
        if (create) {
            // The result of mkdirs is ignored; the path is returned whether or not the folder
            // exists.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** The secondary (internal storage) cache folder; create makes it. */
    public static String getSecondaryPath(boolean create) {
        File folder = new File(secondaryRoot, "audio_cache");
        if (create) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** Whether external storage is mounted and the app has a folder on it. */
    public static boolean isExternalStorageEnabled(Context context) {
        return StorageUtils.isExternalStorageMounted() && context.getExternalFilesDir(null) != null;
    }

    /** Starts DownloaderService, which resumes the queued downloads. */
    public static void startDownloader(Context context) {
        context.startService(new Intent(context, DownloaderService.class));
    }

    /**
     * Callers pass 6 for a list of tracks and 7 for a list of media items (videos). Every caller
     * hands in an ArrayList, so the Serializable cast holds.
     */
    private static void startDownloads(Activity activity, int type, List<?> items) {
        Intent intent = new Intent(activity, DownloaderServiceNew.class);
        intent.putExtra("download_type", type);
        intent.putExtra("download_itemable_list", (Serializable) items);
        activity.startService(intent);
    }

    /**
     * Saves a track offline, or the item itself when no track is given and the item is a video.
     */
    public static void saveOffline(Activity activity, MediaItem item, Track track) {
        // A given track wins even for a video item; an item that is not a video, with no track,
        // starts nothing.
        if (track != null) {
            // A single track is checked only against the limit already being reached, not against
            // the room withinLimit counts.
            if (refusedAtLimit(activity, isCachingFull(activity))) {
                return;
            }
            List<Track> tracks = new ArrayList<Track>();
            tracks.add(track);
            startDownloads(activity, 6, tracks);
        } else if (item.getMediaContentType() == MediaContentType.VIDEO) {
            List<MediaItem> items = new ArrayList<MediaItem>();
            items.add(item);
            startDownloads(activity, 7, items);
        }
    }

    /**
     * Saves the tracks of an album or playlist offline. The set's details are kept, and each
     * track is tagged with the set so it is filed under the set's id.
     */
    public static void cacheTracks(Activity activity, List<Track> tracks, MediaSetDetails details) {
        // The limit check comes first, so a refused batch stores no set details.
        if (refusedAtLimit(activity, isCachingFull(activity))) {
            return;
        }
        String type = details.getMediaType().toString();
        // The details are saved as JSON, keyed by the set's id and its media type's string form.
        AudioCacheManager.saveMediaDetails(activity, "" + details.getId(), type,
                GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(details));
        MediaItem set = new MediaItem(details.getId(), details.getTitle(), null, null, null, null,
                type, tracks.size(), 0, null);
        ArrayList<Track> list = withinLimit(activity, tracks);
        for (Track track : list) {
            // getSetId reads this tag back, so the broadcasts for each track name its album or
            // playlist.
            track.setTag(set);
        }
        startDownloads(activity, 6, list);
    }

    /** The id of the album or playlist the track is tagged with, else "0". */
    static String getSetId(Track track, MediaType type) {
        Object tag = track.getTag();
        // For a track tagged with an album item of id 42, ALBUM gives "42" and PLAYLIST gives "0";
        // an untagged track gives "0" for both.
        return tag instanceof MediaItem && ((MediaItem) tag).getMediaType() == type ? "" + ((MediaItem) tag).getId() : "0";
    }

    /** A song finished saving: the saved-songs count is brought up to date, then the screens are told. */
    public void notifyTrackCached(Track track) {
        // The count is stored before the broadcast, so receivers reading getFreeCachedSongsCount
        // see the new song.
        refreshCacheCount(context);
        DownloaderService.sendTrackStateBroadcast(context, "" + track.getId(), getSetId(track, MediaType.ALBUM),
                getSetId(track, MediaType.PLAYLIST), ACTION_PREFIX + "track_cached");
    }

    public void notifyMediaItemCached(MediaItem mediaItem) {
        // A video belongs to no album or playlist here, so both set ids are "0".
        DownloaderService.sendTrackStateBroadcast(context, "" + mediaItem.getId(), "0", "0",
                ACTION_PREFIX + "video_track_cached");
    }

    public void notifyTrackDownload(Track track, boolean success) {
        if (success) {
            notifyTrackCached(track);
        } else {
            onDownloadFailed(track, false);
        }
    }

    public void notifyMediaItemDownload(MediaItem mediaItem, boolean success) {
        if (success) {
            notifyMediaItemCached(mediaItem);
        } else {
            onDownloadFailed(mediaItem, true);
        }
    }

    /**
     * Marks the track not cached with no file, removes what the download left behind and tells
     * the screens.
     */
    public void onDownloadFailed(Track track, boolean isVideo) {
        downloadFailed("" + track.getId(), getSetId(track, MediaType.ALBUM), getSetId(track, MediaType.PLAYLIST), isVideo);
    }

    /** As for a track; a video is marked in the video table. */
    public void onDownloadFailed(MediaItem mediaItem, boolean isVideo) {
        downloadFailed("" + mediaItem.getId(), "0", "0", isVideo);
    }

    private void downloadFailed(String id, String albumId, String playlistId, boolean isVideo) {
        String name;
        String action;
        if (isVideo) {
            // The empty path and null tell the cache table there is no file for the item.
            AudioCacheManager.updateMediaItemCacheState(context, id, "", null, CacheState.NOT_CACHED.toString());
            name = "video_" + id + ".cache";
            action = "video_cache_state_updated";
        } else {
            AudioCacheManager.updateTrackCacheState(context, id, "", null, CacheState.NOT_CACHED.toString());
            name = "audio_" + id + ".cache";
            action = "cache_state_updated";
        }
        // initialize runs here so the roots are set even if no one set them up before, for example
        // when only the download service is running.
        initialize(context);
        // Both storages are tried because the download may have gone to either one; deleting a
        // file that is not there does nothing.
        for (String folder : new String[] {getPrimaryPath(false), getSecondaryPath(false)}) {
            // For audio id 17 this removes "audio_17.cache.part" and "audio_17.cache.part_temp".
            new File(folder, name + ".part").delete();
            new File(folder, name + ".part_temp").delete();
        }
        DownloaderService.sendTrackStateBroadcast(context, id, albumId, playlistId, ACTION_PREFIX + action);
    }

    /** Whether any track has been saved offline (the cache has something to play). */
    public static boolean isCacheAvailable(Context context) {
        // Asks AudioCacheManager for the whole list of cached tracks and only checks that it is
        // not empty.
        return !AudioCacheManager.getCachedTracks(context).isEmpty();
    }

    /**
     * Saves the videos of a video playlist offline. The playlist's answer (response) carries
     * nothing the downloads need beyond the items themselves.
     */
    public static void saveVideosOffline(Activity activity, List<MediaItem> videos, String response) {
        // The videos are copied into a new ArrayList before sending, so the caller's list never
        // travels in the intent. Videos skip the free-user limit.
        startDownloads(activity, 7, new ArrayList<MediaItem>(videos));
    }

    /** Whether the cache was set up (initialize ran), so its tracks can be listed and refreshed. */
    public static boolean isCacheReady(Context context) {
        // Only the static context matters: it stays set once initialize has run in this process.
        return appContext != null;
    }

    /** Whether the user is on a trial subscription plan. */
    public static boolean isTrialUser(Context ctx) {
        return AppPreferences.getInstance(ctx).isUserHasTrialSubscriptionPlan();
    }

    /** How many songs a user without a plan may save offline. */
    public static int getFreeCacheLimit(Context ctx) {
        return AppPreferences.getInstance(ctx).getFreeCacheLimit();
    }

    /** Stores how many songs are saved offline now (AppPreferences.getFreeCachedSongsCount reads it back). */
    public static void refreshCacheCount(Context ctx) {
        // Counts every cached track, a PRO user's too, so the count is right if the plan lapses.
        AppPreferences.getInstance(ctx).setFreeCachedSongsCount(AudioCacheManager.getCachedTracks(ctx).size());
    }

    /** Whether the connection is fast enough for the high stream qualities: Wi-Fi, Ethernet or a 3.5G/4G mobile network. */
    public static boolean isHighBandwidthAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected network that is not mobile (Wi-Fi, Ethernet or others) counts as fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // Only the listed mobile subtypes count; UMTS, EDGE, GPRS and unknown subtypes fall to the
        // default and give false.
        switch (info.getSubtype()) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            default:
                return false;
        }
    }

    /**
     * Plays a cached track: it is read from the cache and handed to the screen's "play now"
     * (the screen is HomeActivity). Nothing happens for a track not in the cache.
     */
    public static void playOffline(Activity activity, long id, MediaContentType type) {
        Track track = AudioCacheManager.getTrack(activity, "" + id);
        // Needs both a cached track and a host screen that implements MediaItemOptionListener;
        // otherwise the call does nothing.
        if (track != null && activity instanceof MediaItemOptionListener) {
            MediaItem item = AppUtils.toMediaItem(track);
            // The caller's content type replaces whatever the conversion from the track set.
            item.setMediaContentType(type);
            ((MediaItemOptionListener) activity).onMediaItemOptionPlayNowSelected(item, 0);
        }
    }

    /** Whether a user without a plan has used up the songs he may save offline. */
    public static boolean isCachingFull(Context ctx) {
        // A PRO user is never full. With a limit of 5, a count of 5 is full and a count of 4
        // leaves room for one more.
        return !isProUser(ctx) && AppPreferences.getInstance(ctx).getFreeCachedSongsCount() >= getFreeCacheLimit(ctx);
    }

    /**
     * An unpaid user's save refused (at the free limit, or a batch going past it) shows the upgrade prompt: it offers the
     * plans (the purchase screen, its result back with request code 1001, as the other Go Pro prompts).
     */
    private static boolean refusedAtLimit(final Activity activity, boolean refused) {
        if (!refused) {
            return false;
        }
        // The dialog is built on the activity, so the call must come from that activity's thread.
        // The method returns true once the prompt is shown, and the caller then stops.
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setMessage(activity.getString(R.string.go_pro_message));
        dialog.setPositiveButton(activity.getString(R.string.global_menu_button_upgrade_to_pro), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The purchase screen's result comes back to this activity's onActivityResult with
                // request code 1001.
                activity.startActivityForResult(new Intent(activity, IxtaniaPayActivity.class)
                        .putExtra("Source", "Download Page").putExtra("is_trial", true), 1001);
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.cancel_button_text), null);
        dialog.show();
        return true;
    }

    /** Whether songs are waiting for or going through a download. */
    public static boolean isCachingInProgress(Context ctx) {
        return !AudioCacheManager.getQueuedTracks(ctx).isEmpty();
    }

    /** Saves the tracks offline each on its own (not filed under an album or playlist). */
    public static void cacheTracks(Activity activity, List<Track> tracks) {
        if (refusedAtLimit(activity, isCachingFull(activity))) {
            return;
        }
        startDownloads(activity, 6, withinLimit(activity, tracks));
    }

    /**
     * The songs of a batch an unpaid user may save: those saved or queued already, and as many new
     * ones as the free count leaves; the upgrade prompt shows for the rest.
     */
    private static ArrayList<Track> withinLimit(Activity activity, List<Track> tracks) {
        // room can be zero or negative when the count already meets or passes the limit, and then
        // no new track fits.
        int room = getFreeCacheLimit(activity) - AppPreferences.getInstance(activity).getFreeCachedSongsCount();
        ArrayList<Track> list = new ArrayList<Track>();
        for (Track track : tracks) {
            // The checks short-circuit, so room is only spent on a new track of a user without a
            // plan, and the test comes before the decrement. With a limit of 10 and a count of 8,
            // tracks A (already cached), B, C and D keep A, B and C and drop D.
            if (isProUser(activity) || AudioCacheManager.getTrackCacheState(activity, "" + track.getId()) != CacheState.NOT_CACHED
                    || room-- > 0) {
                list.add(track);
            }
        }
        // Any dropped track shows the prompt, even after the caller's own full-limit check passed.
        // A PRO user keeps every track and sees no prompt.
        refusedAtLimit(activity, list.size() < tracks.size());
        return list;
    }

    /** Whether the user may save offline without the free limit (a user with a plan). */
    public static boolean isCachingEnabled(Context ctx) {
        // Only a paid plan lifts the limit; a trial does not count here.
        return isProUser(ctx);
    }

    /** Whether the user may play what is saved offline: a subscription or a trial. */
    public static boolean isOfflineEnabled(Context ctx) {
        // Unlike isCachingEnabled, a trial plan also allows playing offline.
        return isProUser(ctx) || isTrialUser(ctx);
    }
}
