/*
 * Takes a finished DownloadManager download for a track or media item and turns it into an
 * encrypted cache file. run looks up the download by id and encrypts the local file chunk by chunk
 * into a sibling "_temp" file. It then deletes the plain file and renames the result to the path
 * without ".part". On success, the cached path and state are recorded through AudioCacheManager
 * and AudioCacheHelper is notified, on the handler's thread; on failure a failed download is
 * reported. Both outcomes end in scheduleNext, which drops this id from
 * FileDownloadReceiver.pendingEncryptions and starts one remaining entry, so jobs run one at a
 * time while the static isEncrypting flag is set.
 */
package com.ixtania.myplay.activity.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.audiocaching.StreamEncryptor;
import com.ixtania.myplay.xender_encryption.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EncryptRunnable implements Runnable {

    /**
     * Key of this job in FileDownloadReceiver.pendingEncryptions, and the id used to look up a
     * Track when isTrack is true or a MediaItem otherwise.
     */
    private String trackId;
    private Context context;
    private DownloadManager downloadManager;
    private long downloadId;
    private Handler handler;
    private boolean isTrack = false;
    /**
     * Shared by all instances: set true when run starts and cleared only by the delayed task in
     * scheduleNext, so it stays true during the 100 ms gap before the next job is handed to the
     * executor.
     */
    public static boolean isEncrypting = false;

    public EncryptRunnable(Context context, String trackId, boolean isTrack, long downloadId, Handler handler) {
        this.context = context;
        this.trackId = trackId;
        this.isTrack = isTrack;
        this.downloadId = downloadId;
        this.handler = handler;
    }

    /**
     * Removes this job's entry at once, then posts a task 100 ms later on handler that clears
     * isEncrypting and submits the first entry returned by the map's key iteration; that job calls
     * scheduleNext when it finishes, which chains the queue until the map is empty.
     */
    private void scheduleNext() {
        Logger.logWarning("EncryptRunnable", "Encrypt: TrackId: ------------------ END ------");
        Logger.logWarning("EncryptRunnable", "Encrypt: TrackId: -----------------------------");
        Logger.logWarning("EncryptRunnable", "Encrypt: TrackId: -----------------------------");
        Logger.logWarning("EncryptRunnable", "EncryptRunnableList 1 Size:" + FileDownloadReceiver.pendingEncryptions.size());
        FileDownloadReceiver.pendingEncryptions.remove(trackId);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isEncrypting = false;
                Logger.logWarning("EncryptRunnable", "EncryptRunnableList 2 Size:" + FileDownloadReceiver.pendingEncryptions.size());
                if (FileDownloadReceiver.pendingEncryptions.size() > 0) {
                    // Start only the first pending encryption; it schedules the next one when done.
                    for (String key : FileDownloadReceiver.pendingEncryptions.keySet()) {
                        Logger.logWarning("EncryptRunnable", "EncryptRunnableList 3 Key:" + key);

                        EncryptRunnable runnable = FileDownloadReceiver.pendingEncryptions.get(key);
                        Logger.logWarning("EncryptRunnable", "Encrypt: TrackId: ------------------ START ------");
                        // encryptFile reads this flag when it builds the StreamEncryptor, so
                        // setting it here affects the job about to start.
                        AppConstants.isDefaultEnabled = true;
                        com.ixtania.myplay.activity.api.BackgroundExecutor.execute(runnable);
                        break;
                    }
                }
            }
        }, 100);
    }

    /**
     * Reports a failed download for the Track or MediaItem matching trackId; if the lookup returns
     * null, nothing is reported.
     */
    private void notifyFailure() {
        if (isTrack) {
            com.ixtania.myplay.activity.data.dao.ixtania.Track track = AudioCacheManager.getTrack(context, trackId);
            if (track != null) {
                new AudioCacheHelper(context).notifyTrackDownload(track, false);
            }
        } else {
            com.ixtania.myplay.activity.data.dao.ixtania.MediaItem mediaItem = AudioCacheManager.getMediaItem(context, trackId);
            if (mediaItem != null) {
                new AudioCacheHelper(context).notifyMediaItemDownload(mediaItem, false);
            }
        }
    }

    /**
     * Returns true only when the whole input was read and written without an exception; on failure
     * the output file may already hold part of the data, and both streams are closed in finally
     * either way.
     */
    private boolean encryptFile(File inputFile, File outputFile) {
        boolean success = false;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            input = new FileInputStream(inputFile);
            output = new FileOutputStream(outputFile);

            StreamEncryptor encryptor = new StreamEncryptor("ENCRYPTION_KEY_PLACEHOLDER", AppConstants.isDefaultEnabled, false);
            // Reads up to 102400 bytes per pass; for example, a 250,000-byte file may arrive as
            // 102400, 102400 and 45200 bytes, and each chunk is written with exactly the count
            // read.
            byte[] buffer = new byte[102400];
            int bytesRead = 0;
            // Each chunk is encrypted in place before being written out.
            while ((bytesRead = input.read(buffer)) != -1) {
                encryptor.encrypt(buffer, 0, bytesRead);
                output.write(buffer, 0, bytesRead);
                Logger.logWarning("EncryptRunnable", "Encrypt: TrackId:" + trackId);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Ids that are empty or "0" are skipped entirely: run then returns without calling
     * scheduleNext, so isEncrypting stays true and no further pending job is started from here.
     */
    @Override
    public void run() {

        isEncrypting = true;
        if (!TextUtils.isEmpty(trackId) && !trackId.equals("0")) {

            downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            DebugLog.log("File Downloaded...1");
            // When there is no row for downloadId, control goes straight to scheduleNext without a
            // failure report.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                DebugLog.log("File Downloaded...2 " + cursor.getInt(columnIndex));
                final int status = cursor.getInt(columnIndex);
                // Any other status, such as failed, paused or pending, goes to the else branch and
                // is reported as a failed download.
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    String downloadedPackageUriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).replace("file://", "");


                    DebugLog.info("filname", downloadedPackageUriString);
                    DebugLog.log("File Downloaded...3");

                    File inputFile = new File(downloadedPackageUriString);
                    String outPutFilePath = downloadedPackageUriString + "_temp";
                    File outputFile = new File(outPutFilePath);
                    final boolean encryptionComplete = encryptFile(inputFile, outputFile);
                    // The plain download is deleted whether or not encryption succeeded.
                    inputFile.delete();
                    if (encryptionComplete) {
                        // Example: a download at /x/song.mp3.part is encrypted to
                        // /x/song.mp3.part_temp and renamed to /x/song.mp3; a path with no ".part"
                        // is renamed back to its own name, which the delete above has just freed.
                        String oldPath = downloadedPackageUriString.replace(".part", "");
                        final File target = new File(oldPath);

                        boolean changeResult = outputFile.renameTo(target);

                        if (changeResult) {
                            Logger.logWarning("DownloadService", " End Encrypt referenceId ::::::: " + downloadId + " trackId " + trackId);
                            // The database update and notification run on the handler's thread,
                            // and scheduleNext is called only after them, so the next job starts
                            // once this item is marked CACHED.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isTrack) {
                                        AudioCacheManager.updateTrackCacheState(context, "" + trackId, target.getAbsolutePath(), null, CacheStatus.CacheState.CACHED.toString());
                                        com.ixtania.myplay.activity.data.dao.ixtania.Track track = AudioCacheManager.getTrack(context, trackId);
                                        if (track != null) {
                                            AudioCacheHelper cacheHelper = new AudioCacheHelper(context);
                                            cacheHelper.notifyTrackCached(track);
                                        }
                                    } else {
                                        AudioCacheManager.updateMediaItemCacheState(context, "" + trackId, target.getAbsolutePath() , null, CacheStatus.CacheState.CACHED.toString());
                                        com.ixtania.myplay.activity.data.dao.ixtania.MediaItem mediaItem = AudioCacheManager.getMediaItem(context, trackId);
                                        if (mediaItem != null) {
                                            AudioCacheHelper cacheHelper = new AudioCacheHelper(context);
                                            cacheHelper.notifyMediaItemCached(mediaItem);
                                        }
                                    }
                                    scheduleNext();
                                }
                            });
                        } else {
                            // Failure paths call scheduleNext directly on the executor thread
                            // rather than through handler.
                            notifyFailure();
                            scheduleNext();
                        }

                    } else {
                        notifyFailure();
                        scheduleNext();
                    }
                } else {
                    Logger.logWarning("EncryptRunnable", "EncryptRunnable status :::: " + status);
                    if (isTrack) {
                        com.ixtania.myplay.activity.data.dao.ixtania.Track track = AudioCacheManager.getTrack(context, trackId);
                        if (track != null) {
                            AudioCacheHelper cacheHelper = new AudioCacheHelper(context);
                            cacheHelper.notifyTrackDownload(track, false);
                        }
                    } else {

                        com.ixtania.myplay.activity.data.dao.ixtania.MediaItem mediaItem = AudioCacheManager.getMediaItem(context, trackId);
                        if (mediaItem != null) {
                            AudioCacheHelper cacheHelper = new AudioCacheHelper(context);
                            cacheHelper.notifyMediaItemDownload(mediaItem, false);
                        }
                    }
                    scheduleNext();
                }
            } else {
                scheduleNext();
            }
        }
    }
}
