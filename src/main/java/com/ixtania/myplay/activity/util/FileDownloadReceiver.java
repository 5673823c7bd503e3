/*
 * Handles DownloadManager completion broadcasts. It checks the finished download's status, maps
 * the download id to a cached track or media id through AudioCacheManager, and then either starts
 * an EncryptRunnable on BackgroundExecutor or reports the failure to AudioCacheHelper. When
 * AppConstants.isDefaultEnabled is set, a new encryption starts only while
 * EncryptRunnable.isEncrypting is false; otherwise it waits in the static pendingEncryptions map.
 * The static handler and map are shared by every receiver instance, while trackId and isTrack are
 * per-instance fields that are rewritten on each broadcast.
 */
package com.ixtania.myplay.activity.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.xender_encryption.DebugLog;

import java.util.HashMap;

/**
 * This broadcast receiver is used to receive completion broadcast of download.
 */
public class FileDownloadReceiver extends BroadcastReceiver {
    /**
     * Holds the id resolved for the current broadcast, and stays empty when neither a track nor a
     * media id is mapped to the download.
     */
    String trackId = "";
    /**
     * True when trackId came from the track lookup and false when it came from the media lookup;
     * when neither lookup finds an id, it keeps whatever value it held before.
     */
    boolean isTrack=true;
    DownloadManager downloadManager;
    /**
     * Created when the class is initialised, so it is bound to that thread's looper, and every
     * EncryptRunnable built here receives this same handler.
     */
    public static Handler handler=new Handler();
    /**
     * Holds encryptions deferred while another is running, keyed by track or media id, so a second
     * deferral for the same id replaces the first.
     */
    public static HashMap<String, EncryptRunnable> pendingEncryptions=new HashMap<>();

    /**
     * Reports true only when the download's row has STATUS_FAILED or no row exists for the id;
     * paused, pending, running and successful downloads all report false. For example, a row with
     * STATUS_PAUSED and PAUSED_WAITING_FOR_NETWORK is logged and treated as not failed. An
     * exception during the query is printed and also yields false.
     */
    private boolean isDownloadFailed(final long downloadId, Context context) {
        boolean isFailed = false;
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            downloadQuery.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(downloadQuery);
            // An empty cursor means DownloadManager has no record of this id, which falls to the
            // else branch and counts as failed.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);
                int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int reason = cursor.getInt(columnReason);
                int columnFileUri = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String path=cursor.getString(columnFileUri);
                DebugLog.log("File Path ::::::::: "+path);
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                        isFailed = true;
                        String failedReason = "";
                        // The reason code is only turned into a label for the log, and any code
                        // not listed leaves the label empty.
                        switch (reason) {
                            case DownloadManager.ERROR_CANNOT_RESUME:
                                failedReason = "ERROR_CANNOT_RESUME";
                                break;
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                failedReason = "ERROR_DEVICE_NOT_FOUND";
                                break;
                            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                failedReason = "ERROR_FILE_ALREADY_EXISTS";
                                break;
                            case DownloadManager.ERROR_FILE_ERROR:
                                failedReason = "ERROR_FILE_ERROR";
                                break;
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                failedReason = "ERROR_HTTP_DATA_ERROR";
                                break;
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                failedReason = "ERROR_INSUFFICIENT_SPACE";
                                break;
                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                failedReason = "ERROR_TOO_MANY_REDIRECTS";
                                break;
                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                failedReason = "ERROR_UNHANDLED_HTTP_CODE";
                                break;
                            case DownloadManager.ERROR_UNKNOWN:
                                failedReason = "ERROR_UNKNOWN";
                                break;
                        }
                        DebugLog.log("FAILED: " + failedReason);
                        // Returns at once, so the isFailed flag is only read on the other paths.
                        return true;
                    case DownloadManager.STATUS_PAUSED:
                        String pausedReason = "";
                        switch (reason) {
                            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                                pausedReason = "PAUSED_QUEUED_FOR_WIFI";
                                break;
                            case DownloadManager.PAUSED_UNKNOWN:
                                pausedReason = "PAUSED_UNKNOWN";
                                break;
                            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                pausedReason = "PAUSED_WAITING_FOR_NETWORK";
                                break;
                            case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                pausedReason = "PAUSED_WAITING_TO_RETRY";
                                break;
                        }
                        DebugLog.log("PAUSED: " + pausedReason);
                        break;
                    case DownloadManager.STATUS_PENDING:
                        DebugLog.log("PENDING");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        DebugLog.log("RUNNING");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        DebugLog.log("SUCCESSFUL");
                        break;
                }
            } else {
                isFailed = true;
            }
        }catch (Exception e){
            // isFailed is still false here, so a query error sends the caller down the success
            // path.
            e.printStackTrace();
        }
        return isFailed;
    }

    /*
    (non-Javadoc)
    * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    */
    @Override
    public void onReceive(Context context, final Intent intent) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A broadcast without the extra yields -1, which is then looked up like any other id.
        long c_referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Logger.logWarning("DownloadService", " End referenceId ::::::: " + c_referenceId);
        if (!isDownloadFailed(c_referenceId, context)) {
            // Track ids are tried first, and the media-item table is consulted only when no track
            // is mapped to this download.
            trackId = AudioCacheManager.getTrackIdForDownload(context, c_referenceId + "");
            if (TextUtils.isEmpty(trackId)) {
                trackId = AudioCacheManager.getMediaIdForDownload(context, c_referenceId + "");
                if (!TextUtils.isEmpty(trackId))
                    isTrack = false;
                else {
                    trackId = ""; // no trackid and contentid found...
                }
            }else{
                isTrack = true;
            }

            // An id of "0" is excluded as well as an empty one, so no encryption starts for
            // either.
            if (!TextUtils.isEmpty(trackId) && !trackId.equals("0")) {
                Logger.logWarning("DownloadService", " End referenceId ::::::: " + c_referenceId + " trackId " + trackId);
                // With isDefaultEnabled, an encryption is started now only if
                // EncryptRunnable.isEncrypting is false; otherwise it is parked in
                // pendingEncryptions. Without the flag, each completed download starts its own
                // EncryptRunnable at once.
                if (AppConstants.isDefaultEnabled){
                    Logger.logWarning("EncryptRunnable","EncryptRunnable isRunning:"+EncryptRunnable.isEncrypting);
                    if (!EncryptRunnable.isEncrypting) {
                        AppConstants.isDefaultEnabled = true;
                        Logger.logWarning("EncryptRunnable","EncryptRunnableList 0 Size:"+pendingEncryptions.size());
                        BackgroundExecutor.execute(new EncryptRunnable(context, trackId, isTrack, c_referenceId, handler));
                    }
                    else {
                        Logger.logWarning("EncryptRunnable","EncryptRunnableList 0 Before Add New:"+pendingEncryptions.size());
                        pendingEncryptions.put(trackId, new EncryptRunnable(context, trackId, isTrack, c_referenceId, handler));
                        Logger.logWarning("EncryptRunnable","EncryptRunnableList 0 After Add New:"+pendingEncryptions.size());
                    }
                } else  {
                    BackgroundExecutor.execute(new EncryptRunnable(context, trackId, isTrack, c_referenceId, handler));
                }
            }
        } else {
            // The failure path repeats the same id lookup so that the cached entry can be reported
            // as failed.
            trackId = AudioCacheManager.getTrackIdForDownload(context, c_referenceId + "");
            if (TextUtils.isEmpty(trackId)) {
                trackId = AudioCacheManager.getMediaIdForDownload(context, c_referenceId + "");
                if (!TextUtils.isEmpty(trackId))
                    isTrack = false;
                else {
                    trackId = ""; // no trackid and contentid found...
                }
            }else{
                isTrack = true;
            }

            // If both lookups came back empty, isTrack keeps its previous value and the lookup
            // below runs with an empty id; a null result skips the failure report.
            if (isTrack) {
                Track track = AudioCacheManager.getTrack(context, trackId);
                if (track != null) {
                    AudioCacheHelper helper = new AudioCacheHelper(context);
                    helper.onDownloadFailed(track, false);
                }
            } else {
                MediaItem mediaItem = AudioCacheManager.getMediaItem(context, trackId);
                if (mediaItem != null) {
                    AudioCacheHelper helper = new AudioCacheHelper(context);
                    helper.onDownloadFailed(mediaItem, true);
                }
            }
        }
    }
}
