/*
 * IntentService that downloads one mp3 per intent over HTTP into a local file, then starts a
 * DownloadTask to encrypt it. onHandleIntent builds the target path from the stored download
 * directory, the URL's file name and the track id. downloadIfConnected checks for an active
 * connection, and downloadUrl streams the body to disk while updating a progress notification.
 * Intents are handled one at a time on the service's worker thread, while encryption runs on the
 * separate DownloadTask thread.
 */
package com.ixtania.myplay.xender_encryption;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadService extends IntentService {

    /**
     * Base unit for the read buffer, which is 100 times this value: 102400 bytes.
     */
    private int bufferSize = 1024;
    /**
     * Set in onCreate, which runs before any intent is handled; downloadUrl relies on it being
     * set.
     */
    private NotificationManager notificationManager;

    public FileDownloadService() {
        super("FileDownloadService");
    }

    /**
     * Without an active, connected network nothing is downloaded and only a debug line is logged.
     * IOExceptions from the transfer are logged, not rethrown.
     */
    private void downloadIfConnected(Context context, String fileUrl, String path, String id) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            try {
                downloadUrl(fileUrl, path, id);
            } catch (IOException e) {
                DebugLog.logException(e);
                DebugLog.debug("IxtaniaUtils:isConnected", "Unable to retrieve web page. URL may be invalid.");
            }
        else {
            DebugLog.debug("IxtaniaUtils:isConnected", "No network connection available.");
        }
    }


    private void downloadUrl(String fileUrl, String path, String id) throws IOException {

        InputStream is = null;
        int length = 0;

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        // The title is the file name between the last '/' and the last '.'; for example,
        // "/m/song_7_hun.hgmt" gives "song_7_hun".
        String title = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        mBuilder.setContentTitle("Downloading " + title)
                .setProgress(0, 0, true)
                .setSmallIcon(android.R.drawable.stat_sys_download);
        // Id 1025 is reused for every update and for the final cancel, so a single notification
        // tracks the download.
        notificationManager.notify(1025, mBuilder.build());

        try {
            URL url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();
            // getContentLength returns -1 when the server sends no length.
            length = conn.getContentLength();

            DebugLog.debug("FileDownloadService:downloadUrl", "The response is: " + response + " ::: " + length);
            is = conn.getInputStream();

            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(path);

            DebugLog.debug("IxtaniaUtils", "Bytes read :::::::::::: " + is.available());
            byte[] buffer = new byte[bufferSize * 100];
            int t = 0;
            int downloaded = 0;
            while ((t = is.read(buffer)) != -1) {
                fos.write(buffer, 0, t);
                downloaded += t;

                // The notification is rebuilt after every chunk, so progress moves in steps of at
                // most one buffer.
                mBuilder.setProgress(length, downloaded, false);
                notificationManager.notify(1025, mBuilder.build());
            }

            fos.close();
            DebugLog.debug("FileDownloadService:Download Complete", "File downloaded to : " + path);
            notificationManager.cancel(1025);
            // Encryption starts only after the whole body is written and the stream is closed. An
            // exception before this point means no DownloadTask is started.
            DownloadTask task = new DownloadTask(getApplicationContext(), path, id);
            task.start();

        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String fileurl = intent.getStringExtra("file_url");
            String trackid = intent.getStringExtra("trac_id");
            DebugLog.log(fileurl + " ::::::: " + trackid);
            String path = TrackStore.getDownloadPath(getApplicationContext());
            if (TextUtils.isEmpty(path))
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
            if (fileurl == null) {
                DebugLog.debug("FileDownloadService:onHandleIntent", "No file url given.");
                return;
            }
            // Only the first ".mp3" in the URL matters; the name runs from the '/' before it up to
            // it. For a URL ending in "/a/song.mp3" with track id 7, the name is
            // "/song_7_hun.hgmt". Its leading slash joins it to the base directory.
            int ext = fileurl.indexOf(".mp3");
            if (ext < 0) {
                DebugLog.debug("FileDownloadService:onHandleIntent", "File url has no mp3 extension: " + fileurl);
                return;
            }
            String fname = fileurl.substring(fileurl.lastIndexOf('/', ext), ext) + "_" + trackid + "_hun.hgmt";
            path += fname;
            DebugLog.debug("File url", "path :::: " + path);
            downloadIfConnected(getApplicationContext(), fileurl, path, trackid);
        }
    }
}
