/*
 * Static access point for the package's persistent state. Download bookkeeping lives in the
 * "ixtania_sdk" SharedPreferences: the key "<downloadId>" marks a tracked download, and
 * "id_<downloadId>" holds its track id. Track rows live in TrackDatabase and are found by the
 * String.hashCode of "title#album#artist". Each database method opens a fresh TrackDatabase, does
 * one operation and closes it while holding a shared lock, so these calls never overlap.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

final class TrackStore {
    /**
     * Serialises every database method below across threads.
     */
    private static final Object lock = new Object();

    static final String getDownloadPath(Context context) {
        return getPreferences(context).getString("download_path", "");
    }

    private static void logMessage(String tag, String message) {
        DebugLog.log("" + tag + " :::::::::::::::: " + message);
    }

    /**
     * Only the presence of the key matters, not its value.
     */
    static final boolean isDownloadTracked(Context context, long downloadId) {
        boolean containsInPreferences = getPreferences(context).contains("" + downloadId);
        return containsInPreferences;
    }


    static final boolean insertTrack(Context context, TrackInfo track) {
        synchronized (lock) {
            TrackDatabase db = new TrackDatabase(context);
            boolean success = false;
            db.open();

            long id = -1;
            String title = track.getTitle();
            title = title == null ? "" : title;
            String album = track.getAlbum();
            album = album == null ? "" : album;
            String artist = track.getArtist();
            artist = artist == null ? "" : artist;
            // Null parts count as "", so title "A", no album and artist "B" give "A##B".
            // getAudioDuration and updateAudioId rebuild the same key, so all three must change
            // together.
            String urlString = title + "#" + album + "#" + artist;
            logMessage("insertIntoDb", "" + title + " :: " + album + " :: " + artist + " :: " + urlString.hashCode() + " :: " + track.getDuration() + " :: " + track.getTrackId());

            // There is no check for an existing row with the same hash, so repeated inserts add
            // more rows. Values follow TrackDatabase column order after sr_no.
            id = db.insertRow(0, new String[]{title, album, artist, "" + urlString.hashCode(), (track.getDuration() + ""), "" + track.getTrackId()});
            logMessage("insertIntoDb", "" + id);
            db.close();

            success = id != -1;
            return success;
        }

    }


    static final boolean addPingEvent(Context context, String url) {
        synchronized (lock) {
            TrackDatabase db = new TrackDatabase(context);
            boolean success = false;
            db.open();

            long id = -1;

            // Stores only the URL in event_url; returns false when the insert fails.
            id = db.insertRow(1, new String[]{url});
            logMessage("addPingEvent", "PingEvent :: " + id);
            db.close();

            success = id != -1;
            return success;
        }


    }

    static final long getAudioDuration(Context context, TrackInfo track) {
        synchronized (lock) {
            TrackDatabase db = new TrackDatabase(context);
            db.open();

            String title = track.getTitle();
            title = title == null ? "" : title;
            String album = track.getAlbum();
            album = album == null ? "" : album;
            String artist = track.getArtist();
            artist = artist == null ? "" : artist;
            String urlString = title + "#" + album + "#" + artist;
            logMessage("getAudioDuration", "" + title + " :: " + album + " :: " + artist + " :: " + urlString.hashCode() + " :: " + track.getDuration());
            // The hash is embedded as a number in the where clause, matching the integer hashcode
            // column.
            Cursor cursor = db.query(0, TrackDatabase.columns[0][4] + "=" + urlString.hashCode());
            long duration = 0;

            if (cursor != null) {
                // With several matching rows, only the first is read; cursor indexes 5 and 6 are
                // duration and track_id from the column order. The track id is written back onto
                // the given track as a side effect, and 0 is returned when nothing matches.
                if (cursor.moveToFirst()) {
                    duration = cursor.getLong(5);
                    track.setTrackId(cursor.getString(6));
                    logMessage("getAudioDuration", "Id :: " + track.getTrackId());
                }
                cursor.close();
            }
            logMessage("getAudioDuration", "" + duration + "");
            db.close();
            return duration;

        }

    }

    private static final SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("ixtania_sdk", Context.MODE_PRIVATE);
    }

    static final void removeDownloadId(Context context, long downloadId) {
        // Removes only the tracking key; the id_<downloadId> entry is left in place.
        getPreferences(context).edit().remove(downloadId + "").apply();
    }

    static final String getDownloadTrackId(Context context, long downloadId) {
        return getPreferences(context).getString("id_" + downloadId, "0");
    }


    static final boolean updateAudioId(Context context, TrackInfo track) {
        synchronized (lock) {
            TrackDatabase db = new TrackDatabase(context);
            boolean success = false;
            db.open();

            int id = -1;
            String title = track.getTitle();
            title = title == null ? "" : title;
            String album = track.getAlbum();
            album = album == null ? "" : album;
            String artist = track.getArtist();
            artist = artist == null ? "" : artist;
            String urlString = title + "#" + album + "#" + artist;
            logMessage("updateAudioId", "" + title + " :: " + album + " :: " + artist + " :: " + urlString.hashCode() + " :: " + track.getDuration());

            // Rewrites every row sharing the hash, including title, album and artist, and succeeds
            // when at least one row changed. No row is inserted when none matches.
            id = db.updateRows(0, new String[]{title, album, artist, "" + urlString.hashCode(), (track.getDuration() + ""), "" + track.getTrackId()}, TrackDatabase.columns[0][4] + "=" + urlString.hashCode());
            logMessage("updateAudioId", "count :: " + id);
            db.close();

            success = id > 0;
            return success;
        }

    }

}
