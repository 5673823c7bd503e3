/*
 * Reacts to DownloadManager completion broadcasts for downloads registered in TrackStore. It
 * resolves the finished download to a local file path and hands that path, with the stored track
 * id, to a DownloadTask for encryption. It then stops tracking the download id. Any failure along
 * the way is only logged.
 */
package com.ixtania.myplay.xender_encryption;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class FileDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("File Downloaded.............");

        // -1 is the default for a missing extra, so broadcasts without an id are ignored.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId != -1) {
            // Only ids stored as preference keys through TrackStore are handled; every other id is
            // skipped.
            if (TrackStore.isDownloadTracked(context, downloadId)) {
                DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri fileUri = null;
                try {
                    // From API 11, getUriForDownloadedFile gives the URI directly. Earlier
                    // releases query the download row and take COLUMN_LOCAL_URI only when its
                    // status is STATUS_SUCCESSFUL; otherwise fileUri stays null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        fileUri = mgr.getUriForDownloadedFile(downloadId);
                        DebugLog.log("File Downloaded... " + fileUri.getPath());
                    } else {
                        DebugLog.log("File Downloaded...0");
                        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
                        Cursor crsr = mgr.query(query);
                        DebugLog.log("File Downloaded...1");
                        if (crsr.moveToFirst()) {
                            String cols[] = crsr.getColumnNames();
                            int len = cols.length;
                            for (int i = 0; i < len; i++) {
                                DebugLog.log("File Downloaded...2 " + cols[i]);
                            }

                            int columnIndex = crsr.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            DebugLog.log("File Downloaded...2 " + crsr.getInt(columnIndex));
                            if (DownloadManager.STATUS_SUCCESSFUL == crsr.getInt(columnIndex)) {
                                String filename = crsr.getString(crsr.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                DebugLog.info("filname", filename);
                                fileUri = Uri.parse(filename);
                                DebugLog.log("File Downloaded...3");
                            }
                            DebugLog.log("File Downloaded...4");
                        }
                        DebugLog.log("File Downloaded...5");
                    }
                    // Falls back to "0" when no id_<downloadId> entry was stored.
                    String id = TrackStore.getDownloadTrackId(context, downloadId);
                    DownloadTask task = null;
                    // A content URI is resolved to a filesystem path through its DATA column,
                    // because DownloadTask works on plain paths. Other schemes use the URI path as
                    // is.
                    if (fileUri.getScheme().equalsIgnoreCase("content")) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = context.getContentResolver().query(fileUri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        task = new DownloadTask(context, cursor.getString(column_index), id);
                        task.start();
                        DebugLog.log("Real path :::: " + cursor.getString(column_index));
                        cursor.close();
                    } else {
                        task = new DownloadTask(context, fileUri.getPath(), id);
                        task.start();
                    }
                    // Removing the key makes isDownloadTracked false, so a repeated broadcast for
                    // the same id does nothing. This line is only reached when nothing above
                    // threw, including the exception a null fileUri causes.
                    TrackStore.removeDownloadId(context, downloadId);
                } catch (Exception ex) {
                    DebugLog.logException(ex);
                }

            }

        }
    }
}
