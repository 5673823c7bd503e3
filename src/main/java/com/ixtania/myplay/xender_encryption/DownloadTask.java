/*
 * Background thread that turns a downloaded file into its final encrypted form. It writes the
 * encrypted bytes from FileEncryptor into a temporary file beside the source, removes the source,
 * and renames the temporary file to the output path. Finally it broadcasts success or failure with
 * that path and the track id. The source is deleted whatever the outcome.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class DownloadTask extends Thread {
    private String sourcePath = "";
    private Context context;
    private String trackId;
    private FileEncryptor encryptor;

    public DownloadTask(Context context, String fileUri, String id) {
        this.context = context;
        this.sourcePath = fileUri;
        this.trackId = id;
        this.encryptor = new FileEncryptor(context);
    }

    /**
     * Drops the last character of the source path, so "/m/song_7_hun.hgmt" becomes
     * "/m/song_7_hun.hgm".
     */
    private String getOutputPath() {
        return sourcePath != null ? sourcePath.substring(0, (sourcePath.length() - 1)) : "";
    }

    /**
     * Receives each human-readable outcome. The body is empty, so these messages go nowhere unless
     * a subclass overrides it.
     */
    public void reportStatus(String status) {
    }

    @Override
    public void run() {
        super.run();
        long t = System.currentTimeMillis();
        boolean success = false;
        // The source path must contain a dot. With none, lastIndexOf returns -1 and substring
        // throws outside the try, ending the thread with no broadcast. "/m/song_7_hun.hgmt" gives
        // "/m/song_7_hun_temp.hgm".
        int ind = sourcePath.lastIndexOf('.');
        String copiedFilePath = sourcePath.substring(0, ind) + "_temp.hgm";

        try {
            File file = new File(copiedFilePath);
            // A leftover temporary file from an earlier run is deleted and recreated, so the
            // output starts empty.
            if (!file.exists())
                file.createNewFile();
            else {
                file.delete();
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            if (encryptor.encryptFileForTrack(sourcePath, fileOutputStream, trackId)) {
                // Only a successful encryption leads to the rename. The output path differs from
                // the source, so the plaintext source has to be deleted separately.
                File oldFile = new File(sourcePath);
                if (oldFile.exists())
                    oldFile.delete();
                File newFile = new File(getOutputPath());
                file.renameTo(newFile);
                success = true;
                reportStatus("File downloaded successfully to " + newFile.getAbsolutePath());
            } else {
                file.delete();
                File oldFile = new File(sourcePath);
                if (oldFile.exists())
                    oldFile.delete();

                success = false;
                reportStatus("Unable to download file.");
            }
        } catch (FileNotFoundException e) {
            DebugLog.logException(e);
            reportStatus("Unable to download file.");
        } catch (IOException e) {
            DebugLog.logException(e);
            reportStatus("Unable to download file.");
        } catch (Exception e) {
            DebugLog.logException(e);
            reportStatus("Unable to download file.");
        }
        // Receivers match on these two actions and read extra_status, extra_PATH and extra_id.
        // extra_PATH carries the output path in both cases.
        if (success) {
            Intent intent = new Intent("com.ixtania.sdk.encryption.ACTION_FILE_ENCRYPTED");
            intent.putExtra("extra_status", true);
            intent.putExtra("extra_PATH", getOutputPath());
            intent.putExtra("extra_id", trackId);
            context.sendBroadcast(intent);
        } else {
            // Repeated here because an exception can skip the deletions inside the try.
            File oldFile = new File(sourcePath);
            if (oldFile.exists())
                oldFile.delete();

            Intent intent = new Intent("com.ixtania.sdk.encryption.ACTION_FILE_DOWNLOAD_FAILED");
            intent.putExtra("extra_status", false);
            intent.putExtra("extra_PATH", getOutputPath());
            intent.putExtra("extra_id", trackId);
            context.sendBroadcast(intent);
        }
        DebugLog.debug("time diff", "" + (System.currentTimeMillis() - t));
    }
}
