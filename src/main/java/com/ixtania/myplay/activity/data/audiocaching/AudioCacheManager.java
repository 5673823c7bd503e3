/*
 * Records what the app has saved for offline use and derives saved states from those records.
 * Tracks, videos and set details go to a SQLiteOpenHelper database reached through open; the other
 * tables go through AudioCacheDatabase via openDatabase. Both entry points also store the
 * application context in a static field, so the few methods without a Context parameter work only
 * after some Context-taking call has run. Every state write updates the table first and then
 * DownloadStateManager, so the in-memory state follows the rows. Album, playlist and
 * video-playlist states and counts are computed by reading track or video rows against the set
 * details that saveMediaDetails stored.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The offline cache. Tracks, videos and album/playlist details live in database
 * "ixtania_music_db" (columns in CacheStatus); search history, continue listening, pending ping
 * events, user playlists, favourite counts and video plays in AudioCacheDatabase. Every method
 * taking a Context remembers its application context for the methods that take none.
 */
public class AudioCacheManager {

    private static final String DATABASE_NAME = "ixtania_music_db";
    /**
     * Raising this makes the next open run onUpgrade, which drops every table whose columns no
     * longer match CacheStatus.columns and loses its rows; prepareImport copies the file before
     * that happens.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * The position in this array picks the row of CacheStatus.columns used by onCreate and
     * dropChangedTables, so this array and that one must keep the same order.
     */
    private static final String[] TABLES = {"track_cache_table", "media_cache_table", "media_details_table"};
    private static final String TRACK_TABLE = TABLES[0];
    private static final String MEDIA_TABLE = TABLES[1];
    private static final String DETAILS_TABLE = TABLES[2];

    /**
     * The storage column holds one of these two strings, and lookups compare with equals, so a row
     * whose storage is null or any other text matches neither storage.
     */
    private static final String PRIMARY = "primary";
    private static final String SECONDARY = "secondary";

    /**
     * Shared by every caller and replaced by each Context-taking call; only an application context
     * is kept, so no Activity is held here.
     */
    private static Context context;
    /**
     * Created lazily by open and set back to null by release; both methods hold the class lock
     * while touching it.
     */
    private static CacheDbHelper helper;

    private static void remember(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * The cache database of the remembered application; a new application gets its own helper.
     */
    private static synchronized SQLiteDatabase open(Context ctx) {
        remember(ctx);
        // remember always stores getApplicationContext, so comparing by identity detects a
        // different application and builds a helper for it.
        if (helper == null || helper.appContext != context) {
            helper = new CacheDbHelper(context);
        }
        // The first call opens or creates the file and runs onCreate, onUpgrade or onDowngrade
        // there; later calls return the database already open.
        return helper.getWritableDatabase();
    }

    private static Gson gson() {
        return GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
    }

    private static String storageName(boolean primary) {
        return primary ? PRIMARY : SECONDARY;
    }

    /**
     * The first matching row's values of the given columns, or null when no row matches.
     */
    private static String[] readRow(Context ctx, String table, String[] columns, String where, String... args) {
        // There is no ordering, so "first" is whichever row SQLite returns first; for id lookups
        // there is normally a single row, because inserts delete earlier rows of the id.
        Cursor cursor = open(ctx).query(table, columns, where, args, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // Values come back in the order the caller listed the columns, which is why
                // callers index the result by that position.
                values[i] = cursor.getString(i);
            }
            return values;
        } finally {
            cursor.close();
        }
    }

    private static int update(Context ctx, String table, ContentValues values, String where, String... args) {
        return open(ctx).update(table, values, where, args);
    }

    // track rows

    /**
     * Null when no track (or, failing that, video) row has the id, "" when the row has no file
     * yet, else the file path.
     */
    public static String getCachedFilePath(Context ctx, String id) {
        // Track rows are checked before video rows, so an id present in both tables resolves to
        // the track's path.
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"file_path"}, "track_id=?", id);
        if (row == null) {
            row = readRow(ctx, MEDIA_TABLE, new String[]{"file_path"}, "media_id=?", id);
        }
        if (row == null) {
            return null;
        }
        // Returning "" rather than null separates a row that exists without a file yet, such as a
        // QUEUED track, from an id that has no row at all.
        return row[0] == null ? "" : row[0];
    }

    /**
     * As getCachedFilePath(Context, String) for tracks, but null when the row is on the other
     * storage.
     */
    public static String getCachedFilePath(Context ctx, String id, boolean usePrimaryStorage) {
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"file_path", "storage"}, "track_id=?", id);
        // The second value is the storage column; a row whose storage is null counts as being on
        // the other storage and yields null.
        if (row == null || !storageName(usePrimaryStorage).equals(row[1])) {
            return null;
        }
        return row[0] == null ? "" : row[0];
    }

    /**
     * The track's state; NOT_CACHED when there is no row or it is on the other storage.
     */
    public static CacheState getCacheState(Context ctx, String id, boolean usePrimaryStorage) {
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"state", "storage"}, "track_id=?", id);
        if (row == null || !storageName(usePrimaryStorage).equals(row[1])) {
            return CacheState.NOT_CACHED;
        }
        // The state column must hold a CacheState constant name, because valueOf throws for any
        // other text.
        return CacheState.valueOf(row[0]);
    }

    /**
     * The track's state on either storage; NOT_CACHED when there is no row.
     */
    public static CacheState getTrackCacheState(Context ctx, String id) {
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"state"}, "track_id=?", id);
        // This ignores the storage column, so a track saved on either storage reports its real
        // state here.
        return row == null ? CacheState.NOT_CACHED : CacheState.valueOf(row[0]);
    }

    /**
     * Replaces the track's row; the storage is primary while external storage is usable.
     */
    public static void insertTrackRecord(Context ctx, String id, String path, String detailJson, String state,
                                         String albumId, String playlistId) {
        SQLiteDatabase database = open(ctx);
        // Deleting before inserting keeps at most one row per track id; the new row gets a fresh
        // key and timestamp, so a track saved again counts as the newest.
        database.delete(TRACK_TABLE, "track_id=?", new String[]{id});
        ContentValues values = new ContentValues();
        values.put("track_id", id);
        values.put("file_path", path);
        values.put("detail", detailJson);
        values.put("state", state);
        values.put("album_id", albumId);
        values.put("playlist_id", playlistId);
        // The storage is fixed when the row is inserted, using the context open has just stored; a
        // later move changes it through updatePrimaryFilePath or updateSecondaryFilePath.
        values.put("storage", storageName(AudioCacheHelper.isExternalStorageEnabled(context)));
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        database.insert(TRACK_TABLE, null, values);
        // This runs after the row is written; a state string that is not a CacheState name makes
        // valueOf throw here, after the row is already saved.
        DownloadStateManager.setDownloadState(id, CacheState.valueOf(state));
    }

    public static void updateTrackState(Context ctx, String id, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // When no row has the id the update changes nothing, but DownloadStateManager is still
        // given the new state.
        update(ctx, TRACK_TABLE, values, "track_id=?", id);
        DownloadStateManager.setDownloadState(id, CacheState.valueOf(state));
    }

    /**
     * Sets the track's file path to the given value.
     */
    public static void clearTrackPath(Context ctx, String id, String path) {
        ContentValues values = new ContentValues();
        values.put("file_path", path);
        update(ctx, TRACK_TABLE, values, "track_id=?", id);
    }

    /**
     * Sets the track's state, and its path unless path is null.
     */
    public static void updateTrackCacheState(Context ctx, String id, String path, String unused, String state) {
        ContentValues values = new ContentValues();
        // A null path leaves the stored path untouched, so a change of state alone keeps a path
        // that was set earlier.
        if (path != null) {
            values.put("file_path", path);
        }
        values.put("state", state);
        update(ctx, TRACK_TABLE, values, "track_id=?", id);
        DownloadStateManager.setDownloadState(id, CacheState.valueOf(state));
    }

    public static boolean isTrackInDatabase(Context ctx, String id) {
        return readRow(ctx, TRACK_TABLE, new String[]{"track_id"}, "track_id=?", id) != null;
    }

    public static void setTrackDownloadId(Context ctx, String id, long downloadId) {
        ContentValues values = new ContentValues();
        // The id is stored as text; getTrackIdForDownload and getMediaIdForDownload must be given
        // the same String.valueOf form to find the row.
        values.put("download_id", String.valueOf(downloadId));
        update(ctx, TRACK_TABLE, values, "track_id=?", id);
    }

    /**
     * The id of the track downloading under the DownloadManager id, or "" when none.
     */
    public static String getTrackIdForDownload(Context ctx, String downloadId) {
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"track_id"}, "download_id=?", downloadId);
        return row == null ? "" : row[0];
    }

    /**
     * The track of the row, from its detail JSON; null when there is no row.
     */
    public static Track getTrack(Context ctx, String id) {
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"detail", "album_id", "playlist_id"}, "track_id=?", id);
        return row == null ? null : tagWithSet(toTrack(id, row[0]), row[1], row[2]);
    }

    /**
     * The detail is either {"response":{content_id,title,album_name}} as queued downloads write
     * it, or a whole Track as JSON.
     */
    private static Track toTrack(String id, String detail) {
        try {
            JSONObject json = new JSONObject(detail);
            // A "response" object marks the short form written for queued downloads; any other
            // text is read by Gson as a whole Track.
            JSONObject response = json.optJSONObject("response");
            if (response != null) {
                // When content_id is absent the row's own id is used: the detail
                // {"response":{"title":"A"}} with id "42" gives Track 42 titled A.
                return new Track(response.optLong("content_id", Long.parseLong(id)),
                        response.optString("title", null), response.optString("album_name", null),
                        null, null, null, null, 0, null);
            }
            return gson().fromJson(detail, Track.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // This is reached only when parsing failed; the track keeps just its id, and
        // Long.parseLong throws if the id is not numeric.
        return new Track(Long.parseLong(id), null, null, null, null, null, null, 0, null);
    }

    /**
     * Tags the track with the playlist or album its row is filed under, as it was tagged when
     * queued, so the screens' notices name the set.
     */
    private static Track tagWithSet(Track track, String albumId, String playlistId) {
        // A playlist takes precedence over an album when a row has both; null and "0" both mean
        // the row is filed under no set.
        if (playlistId != null && !playlistId.equals("0")) {
            track.setTag(new MediaItem(Long.parseLong(playlistId), null, null, null, null, null,
                    MediaType.PLAYLIST.toString(), 0, 0, null));
        } else if (albumId != null && !albumId.equals("0")) {
            track.setTag(new MediaItem(Long.parseLong(albumId), null, null, null, null, null,
                    MediaType.ALBUM.toString(), 0, 0, null));
        }
        return track;
    }

    /**
     * Carries only the id, title and album name; toTrackItem builds the fuller item that also has
     * artist, pictures and album id.
     */
    private static MediaItem toMediaItem(Track track, String type) {
        return new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), null, null, null,
                type, 0, 0, null);
    }

    /**
     * The tracks of the rows matching the where clause, in row order.
     */
    private static List<Track> readTracks(Context ctx, String where, String... args) {
        List<Track> tracks = new ArrayList<Track>();
        // The cursor columns are read by index 0 to 3 below, so their order here must stay as
        // listed.
        Cursor cursor = open(ctx).query(TRACK_TABLE, new String[]{"track_id", "detail", "album_id", "playlist_id"},
                where, args, null, null, null);
        while (cursor.moveToNext()) {
            tracks.add(tagWithSet(toTrack(cursor.getString(0), cursor.getString(1)), cursor.getString(2),
                    cursor.getString(3)));
        }
        cursor.close();
        return tracks;
    }

    private static List<MediaItem> getCachedItems(Context ctx, String storage) {
        List<MediaItem> items = new ArrayList<MediaItem>();
        // Both filters apply: a CACHED track on the other storage is left out, as is every track
        // that is not CACHED.
        for (Track track : readTracks(ctx, "state=? AND storage=?", CacheState.CACHED.toString(), storage)) {
            items.add(toMediaItem(track, "track"));
        }
        return items;
    }

    /**
     * The CACHED tracks on primary storage.
     */
    public static List<MediaItem> getPrimaryCachedItems(Context ctx) {
        return getCachedItems(ctx, PRIMARY);
    }

    /**
     * The CACHED tracks on secondary storage.
     */
    public static List<MediaItem> getSecondaryCachedItems(Context ctx) {
        return getCachedItems(ctx, SECONDARY);
    }

    /**
     * The track's path when its row is on primary storage, else null.
     */
    public static String getPrimaryFilePath(Context ctx, String id) {
        // A track whose row says secondary returns null here even when it has a path.
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"file_path"}, "track_id=? AND storage=?", id, PRIMARY);
        return row == null ? null : row[0];
    }

    private static void updateFilePath(Context ctx, String id, String path, String storage) {
        ContentValues values = new ContentValues();
        values.put("file_path", path);
        // The storage is written together with the path, so the storage-aware lookups see a moved
        // file under its new storage at once.
        values.put("storage", storage);
        update(ctx, TRACK_TABLE, values, "track_id=?", id);
    }

    /**
     * Sets the track's path, on primary storage.
     */
    public static void updatePrimaryFilePath(Context ctx, String id, String path, String unused1, String unused2) {
        updateFilePath(ctx, id, path, PRIMARY);
    }

    /**
     * Sets the track's path, on secondary storage.
     */
    public static void updateSecondaryFilePath(Context ctx, String id, String path, String unused1, String unused2) {
        updateFilePath(ctx, id, path, SECONDARY);
    }

    public static List<Track> getCachedTracks(Context ctx) {
        return readTracks(ctx, "state=?", CacheState.CACHED.toString());
    }

    /**
     * The tracks waiting for their download to start.
     */
    public static List<Track> getQueuedTracks(Context ctx) {
        return readTracks(ctx, "state=?", CacheState.QUEUED.toString());
    }

    /**
     * The path of a CACHED track, else null.
     */
    public static String getTrackFilePath(Context ctx, String id) {
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"file_path"}, "track_id=? AND state=?", id,
                CacheState.CACHED.toString());
        return row == null ? null : row[0];
    }

    /**
     * Removes the track's row (the caller removes the file); the saved-songs count follows.
     */
    public static boolean deleteTrack(Context ctx, String id) {
        // delete returns the number of removed rows, so false means no row had the id; the
        // in-memory state is removed and the count refreshed either way.
        boolean deleted = open(ctx).delete(TRACK_TABLE, "track_id=?", new String[]{id}) > 0;
        DownloadStateManager.removeDownloadState(id);
        AudioCacheHelper.refreshCacheCount(ctx);
        return deleted;
    }

    /**
     * 100 for a CACHED track; for one CACHING, the percentage its download has reached; else 0.
     */
    public static int getTrackCacheProgress(Context ctx, String id) {
        String[] row = readRow(ctx, TRACK_TABLE, new String[]{"state", "download_id"}, "track_id=?", id);
        if (row == null) {
            return 0;
        }
        // A CACHED row returns 100 without asking DownloadManager, whose record of the finished
        // download may already be gone.
        if (CacheState.CACHED.toString().equals(row[0])) {
            return 100;
        }
        int progress = 0;
        // Only a CACHING row with a stored download id is looked up; QUEUED or any other state
        // gives 0.
        if (CacheState.CACHING.toString().equals(row[0]) && !TextUtils.isEmpty(row[1])) {
            // Uses the stored context, which open has just set during the readRow call above.
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(Long.parseLong(row[1])));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // A total of zero or below leaves progress at 0, which also keeps the division
                    // below from dividing by zero.
                    if (total > 0) {
                        // Multiplying before dividing in long arithmetic keeps precision:
                        // 1,500,000 of 6,000,000 bytes gives 150,000,000 / 6,000,000 = 25.
                        progress = (int) (done * 100 / total);
                    }
                }
                cursor.close();
            }
        }
        return progress;
    }

    /**
     * When a cache database of an earlier version exists and its tracks have not been restored
     * yet (migration state not 2), copies it to cacheDir/ixtania_music_db_temp before opening
     * (and so upgrading) it.
     */
    public static void prepareImport(Context ctx) {
        remember(ctx);
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        // Nothing happens on a fresh install, where the file does not exist yet, or once the
        // migration state is 2.
        if (dbFile.exists() && AppPreferences.getInstance(context).getMigrationState() != 2) {
            try {
                InputStream input = new FileInputStream(dbFile);
                // The copy is taken before the open below, because opening at a newer version lets
                // onUpgrade drop changed tables along with their rows.
                OutputStream output = new FileOutputStream(new File(context.getCacheDir(), "ixtania_music_db_temp"));
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                input.close();
                output.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Opening here runs any upgrade right away, once the old file has been copied aside.
            open(context);
        }
    }

    // albums and playlists

    /**
     * Over the set's track rows, those filed under it and those of its saved details' tracks filed
     * under another set: NOT_CACHED without any; CACHED when every row is and there are at least as
     * many as the saved details list; PARTIAL when some are; CACHING when any is queued or caching.
     */
    private static CacheState getSetCacheState(Context ctx, String column, String setId, String mediaType) {
        // MergeCursor chains two queries: rows filed under the set, then the set's saved tracks
        // filed elsewhere. No track is counted twice, because the second query leaves out rows
        // whose column equals the set id.
        Cursor cursor = new MergeCursor(new Cursor[]{open(ctx).query(TRACK_TABLE, new String[]{"state"}, column + "=?",
                new String[]{setId}, null, null, null), querySavedElsewhere(ctx, column, setId, mediaType)});
        int rows = cursor.getCount();
        int cached = 0;
        boolean pending = false;
        while (cursor.moveToNext()) {
            String state = cursor.getString(0);
            if (CacheState.CACHED.toString().equals(state)) {
                cached++;
            } else if (CacheState.QUEUED.toString().equals(state) || CacheState.CACHING.toString().equals(state)) {
                pending = true;
            }
        }
        cursor.close();
        if (rows == 0) {
            return CacheState.NOT_CACHED;
        }
        // This needs every row to be CACHED and enough rows: 3 CACHED rows against saved details
        // that list 5 tracks is not CACHED but PARTIAL.
        if (cached == rows && cached >= getSavedTracks(ctx, setId, mediaType).size()) {
            return CacheState.CACHED;
        }
        // Any cached row outranks pending downloads: 1 CACHED row and 4 CACHING rows give PARTIAL,
        // not CACHING.
        if (cached > 0) {
            return CacheState.PARTIAL;
        }
        // With no cached row, a single QUEUED or CACHING row gives CACHING; rows that are all in
        // other states give NOT_CACHED.
        return pending ? CacheState.CACHING : CacheState.NOT_CACHED;
    }

    /**
     * The tracks in the set's saved details; none when none are saved.
     */
    private static List<Track> getSavedTracks(Context ctx, String id, String mediaType) {
        String[] row = readRow(ctx, DETAILS_TABLE, new String[]{"detail"}, "content_id=? AND mediatype=?", id, mediaType);
        if (row == null) {
            return new ArrayList<Track>();
        }
        MediaSetDetails details = gson().fromJson(row[0], MediaSetDetails.class);
        // When the stored details read as null the set has no saved tracks, so the comparison in
        // getSetCacheState then rests on the row count alone.
        return details == null ? new ArrayList<Track>() : details.getTracks(null);
    }

    /**
     * The states of the rows of the set's saved tracks filed under another set or none: songs of
     * the set too, whichever set they were saved under.
     */
    private static Cursor querySavedElsewhere(Context ctx, String column, String setId, String mediaType) {
        // The set id fills the first placeholder, the column<>? test; each saved track id adds one
        // IN placeholder, which is why nCopies uses size minus one.
        List<String> args = new ArrayList<String>(Collections.singletonList(setId));
        for (Track track : getSavedTracks(ctx, setId, mediaType)) {
            args.add("" + track.getId());
        }
        // Example: set 7 with saved tracks 11 and 12 gives "album_id<>? AND track_id IN (?,?)"
        // with the arguments 7, 11, 12.
        return open(ctx).query(TRACK_TABLE, new String[]{"state"}, column + "<>? AND track_id IN ("
                + TextUtils.join(",", Collections.nCopies(args.size() - 1, "?")) + ")", args.toArray(new String[0]),
                null, null, null);
    }

    public static CacheState getAlbumCacheState(Context ctx, String albumId) {
        return getSetCacheState(ctx, "album_id", albumId, MediaType.ALBUM.toString());
    }

    public static CacheState getPlaylistCacheState(Context ctx, String playlistId) {
        return getSetCacheState(ctx, "playlist_id", playlistId, MediaType.PLAYLIST.toString());
    }

    private static int countCached(Context ctx, String column, String setId, String mediaType) {
        // Rows filed under the set are counted directly from getCount, because the where clause
        // already requires CACHED.
        Cursor cursor = open(ctx).query(TRACK_TABLE, new String[]{"track_id"}, column + "=? AND state=?",
                new String[]{setId, CacheState.CACHED.toString()}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        // Then the set's saved tracks that are CACHED under another set are added, matching the
        // rows getSetCacheState examines.
        cursor = querySavedElsewhere(ctx, column, setId, mediaType);
        while (cursor.moveToNext()) {
            count += CacheState.CACHED.toString().equals(cursor.getString(0)) ? 1 : 0;
        }
        cursor.close();
        return count;
    }

    /**
     * The CACHED tracks of the album, whichever set they were saved under.
     */
    public static int getCachedAlbumCount(Context ctx, String albumId) {
        return countCached(ctx, "album_id", albumId, MediaType.ALBUM.toString());
    }

    /**
     * The CACHED tracks of the playlist, whichever set they were saved under.
     */
    public static int getCachedPlaylistCount(Context ctx, String playlistId) {
        return countCached(ctx, "playlist_id", playlistId, MediaType.PLAYLIST.toString());
    }

    /**
     * Saves the details JSON of an item, replacing the earlier one of that id and media type.
     */
    public static void saveMediaDetails(Context ctx, String id, String mediaType, String json) {
        SQLiteDatabase database = open(ctx);
        // Keeps one details row per id and media type; the timestamp written below is what
        // getCachedAlbums, getCachedMediaSets and getCachedVideoPlaylists sort by, newest first.
        database.delete(DETAILS_TABLE, "content_id=? AND mediatype=?", new String[]{id, mediaType});
        ContentValues values = new ContentValues();
        values.put("content_id", id);
        values.put("mediatype", mediaType);
        values.put("detail", json);
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        database.insert(DETAILS_TABLE, null, values);
    }

    // videos

    /**
     * Replaces the video's row.
     */
    public static void insertMediaRecord(Context ctx, String id, String path, String detail, String state) {
        SQLiteDatabase database = open(ctx);
        // Delete-then-insert, as for tracks, keeps one row per video id and gives a saved-again
        // video a fresh key and timestamp.
        database.delete(MEDIA_TABLE, "media_id=?", new String[]{id});
        ContentValues values = new ContentValues();
        values.put("media_id", id);
        values.put("file_path", path);
        values.put("detail", detail);
        values.put("state", state);
        values.put("timestamp", String.valueOf(System.currentTimeMillis()));
        database.insert(MEDIA_TABLE, null, values);
        DownloadStateManager.setDownloadState(id, CacheState.valueOf(state));
    }

    public static void updateMediaState(Context ctx, String id, String state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        update(ctx, MEDIA_TABLE, values, "media_id=?", id);
        DownloadStateManager.setDownloadState(id, CacheState.valueOf(state));
    }

    /**
     * Sets the video's state, and its path unless path is null.
     */
    public static void updateMediaItemCacheState(Context ctx, String id, String path, String unused, String state) {
        ContentValues values = new ContentValues();
        // A null path keeps the stored one, so a state change alone does not clear the file of a
        // video.
        if (path != null) {
            values.put("file_path", path);
        }
        values.put("state", state);
        update(ctx, MEDIA_TABLE, values, "media_id=?", id);
        DownloadStateManager.setDownloadState(id, CacheState.valueOf(state));
    }

    public static void setMediaDownloadId(Context ctx, String id, long downloadId) {
        ContentValues values = new ContentValues();
        values.put("download_id", String.valueOf(downloadId));
        update(ctx, MEDIA_TABLE, values, "media_id=?", id);
    }

    /**
     * The id of the video downloading under the DownloadManager id, or "" when none.
     */
    public static String getMediaIdForDownload(Context ctx, String downloadId) {
        String[] row = readRow(ctx, MEDIA_TABLE, new String[]{"media_id"}, "download_id=?", downloadId);
        return row == null ? "" : row[0];
    }

    /**
     * The video of the row: its detail JSON as a MediaItem, or just the id when the detail is
     * empty; null when there is no row.
     */
    public static MediaItem getMediaItem(Context ctx, String id) {
        String[] row = readRow(ctx, MEDIA_TABLE, new String[]{"detail"}, "media_id=?", id);
        return row == null ? null : toVideo(id, row[0]);
    }

    private static MediaItem toVideo(String id, String detail) {
        // An empty or null detail skips Gson; a detail Gson cannot read is logged and also falls
        // through to the bare item.
        if (!TextUtils.isEmpty(detail)) {
            try {
                return gson().fromJson(detail, MediaItem.class);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // The bare item has only the numeric id and the type "video"; Long.parseLong throws for an
        // id that is not numeric.
        return new MediaItem(Long.parseLong(id), null, null, null, null, null, "video", 0, 0, null);
    }

    public static CacheState getVideoCacheState(Context ctx, String id) {
        String[] row = readRow(ctx, MEDIA_TABLE, new String[]{"state"}, "media_id=?", id);
        return row == null ? CacheState.NOT_CACHED : CacheState.valueOf(row[0]);
    }

    /**
     * The path of a CACHED video, else null.
     */
    public static String getVideoFilePath(Context ctx, String id) {
        String[] row = readRow(ctx, MEDIA_TABLE, new String[]{"file_path"}, "media_id=? AND state=?", id,
                CacheState.CACHED.toString());
        return row == null ? null : row[0];
    }

    /**
     * Removes the video's row (the caller removes the file).
     */
    public static boolean deleteVideo(Context ctx, String id) {
        boolean deleted = open(ctx).delete(MEDIA_TABLE, "media_id=?", new String[]{id}) > 0;
        DownloadStateManager.removeDownloadState(id);
        return deleted;
    }

    /**
     * The videos waiting for their download to start.
     */
    public static List<MediaItem> getQueuedMediaItems(Context ctx) {
        List<MediaItem> items = new ArrayList<MediaItem>();
        Cursor cursor = open(ctx).query(MEDIA_TABLE, new String[]{"media_id", "detail"}, "state=?",
                new String[]{CacheState.QUEUED.toString()}, null, null, null);
        while (cursor.moveToNext()) {
            items.add(toVideo(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return items;
    }

    // tables of AudioCacheDatabase

    private static AudioCacheDatabase openDatabase(Context ctx) {
        remember(ctx);
        // Stores the application context first, so the methods that take no Context can reach the
        // same AudioCacheDatabase instance later.
        return AudioCacheDatabase.getInstance(context).open();
    }

    /**
     * Records a search; searching the same keyword again moves it to the top.
     */
    public static void addRecentSearch(Context ctx, String query) {
        AudioCacheDatabase database = openDatabase(ctx);
        // Removing the earlier row of the keyword first keeps one row per keyword, so the new row,
        // with its later timestamp, is the one that comes out on top.
        database.deleteRows("search_history_table", "keyword=?", new String[]{query});
        database.insert("search_history_table", 1, new String[]{query, String.valueOf(System.currentTimeMillis())});
    }

    /**
     * Saves the items, newest first, one row per content id, and tells the home screen.
     */
    public static void saveContinueListening(Context ctx, List<ContinueListeningItem> items) {
        AudioCacheDatabase database = openDatabase(ctx);
        // One timestamp serves the whole batch, so the order among these items comes from
        // insertion order, not from the time.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Inserted oldest first, so the newest has the highest row number.
        for (int i = items.size() - 1; i >= 0; i--) {
            ContinueListeningItem item = items.get(i);
            String id = String.valueOf(item.getId());
            // Removing the item's earlier row keeps one row per content id and moves a replayed
            // item up. Example: [A, B, C] are inserted as C, B, A, so A gets the highest sr_no and
            // getContinueListeningItems returns A, B, C.
            database.deleteRows("continue_listening_table", "content_id=?", new String[]{id});
            database.insert("continue_listening_table", 2, new String[]{id,
                    item.getMediaType() == null ? "" : item.getMediaType().toString(), timestamp,
                    gson().toJson(item), "1"});
        }
        // Sent only after every row is written, so a receiver that reloads sees the whole batch;
        // it uses the context that openDatabase has just stored.
        context.sendBroadcast(new Intent("action_continue_listening_updated"));
    }

    /**
     * The saved continue-listening items, newest first.
     */
    public static List<ContinueListeningItem> getContinueListeningItems() {
        List<ContinueListeningItem> items = new ArrayList<ContinueListeningItem>();
        // Uses the stored context, so some Context-taking method of this class must have run
        // before; until then the context is null.
        Cursor cursor = AudioCacheDatabase.getInstance(context).open()
                .queryOrdered("continue_listening_table", 2, "sr_no DESC");
        while (cursor.moveToNext()) {
            // Column 4 holds the item JSON, which saveContinueListening inserts as the fourth
            // value, after the leading row-number column.
            items.add(gson().fromJson(cursor.getString(4), ContinueListeningItem.class));
        }
        cursor.close();
        return items;
    }

    /**
     * Keeps a play event until its ping is sent.
     */
    public static void savePendingEvent(Context ctx, ContentPingIxtania event) {
        // The event id goes in its own column so removePendingEvent can delete by it; the JSON
        // keeps the whole event for the later send.
        openDatabase(ctx).insert("ping_event_table", 5,
                new String[]{String.valueOf(event.getEventId()), gson().toJson(event)});
    }

    /**
     * The oldest kept play event, or null.
     */
    public static ContentPingIxtania getNextPendingEvent(Context ctx) {
        // Ordering by row number and taking one row gives the oldest event kept; callers move on
        // through the queue by calling removePendingEvent after each send.
        Cursor cursor = openDatabase(ctx).queryOrderedLimit("ping_event_table", 5, "sr_no ASC", "1");
        ContentPingIxtania event = null;
        if (cursor.moveToFirst()) {
            // Column 2 holds the JSON, after the row number and the event id.
            event = gson().fromJson(cursor.getString(2), ContentPingIxtania.class);
        }
        cursor.close();
        return event;
    }

    public static void removePendingEvent(Context ctx, String id) {
        // The id must be the event id in the string form savePendingEvent stored with
        // String.valueOf.
        openDatabase(ctx).deleteRows("ping_event_table", "id=?", new String[]{id});
    }

    /**
     * Saves a user playlist, replacing the earlier row of that id.
     */
    public static void savePlaylist(Context ctx, long id, String name, String trackIds, String detail,
                                    String trackDetail, String state) {
        AudioCacheDatabase database = openDatabase(ctx);
        // Deleting the earlier row of the id before inserting keeps one row per user playlist.
        database.deleteRows("user_playlist_table", "playlist_id=?", new String[]{String.valueOf(id)});
        database.insert("user_playlist_table", 3, new String[]{String.valueOf(id), name, trackIds, detail,
                trackDetail, state, String.valueOf(System.currentTimeMillis())});
    }

    /**
     * The user playlists matching the where clause (null for all), from their detail JSON.
     */
    public static ArrayList<Playlist> getUserPlaylists(Context ctx, String where) {
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        Cursor cursor = openDatabase(ctx).queryWithSelectionOrder("user_playlist_table", 3, where, null);
        if (cursor.getCount() > 0) {
            do {
                // The playlist is rebuilt from the detail JSON at column 4, not from the name
                // column, which is why updatePlaylistName rewrites both.
                playlists.add(gson().fromJson(cursor.getString(4), Playlist.class));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return playlists;
    }

    /**
     * Renames a saved user playlist, in its row and in its detail JSON.
     */
    public static void updatePlaylistName(Context ctx, String id, String name) {
        AudioCacheDatabase database = openDatabase(ctx);
        Cursor cursor = database.queryWithArgs("user_playlist_table", 3, "playlist_id=?", new String[]{id}, null);
        if (cursor.moveToFirst()) {
            // The stored detail is read as a JsonObject, so fields this class does not know
            // survive the rename.
            JsonObject detail = gson().fromJson(cursor.getString(4), JsonObject.class);
            detail.addProperty("name", name);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("detail", detail.toString());
            // When no row has the id the cursor is empty and nothing is written.
            database.updateRows("user_playlist_table", 3, "playlist_id=?", new String[]{id}, values);
        }
        cursor.close();
    }

    /**
     * Adds count to the item's favourite count; the type is kept lower-case ("track").
     */
    public static void cacheContent(Context ctx, String id, String count, String type) {
        AudioCacheDatabase database = openDatabase(ctx);
        String[] args = new String[]{id, type.toLowerCase()};
        Cursor cursor = database.queryWithArgs("content_favourite_count_table", 7, "id=? AND type=?", args, null);
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            // Adds to the stored count: a stored "3" and a count of "2" become "5"; both must be
            // integer strings, or parseInt throws.
            values.put("fav_count", String.valueOf(Integer.parseInt(cursor.getString(3)) + Integer.parseInt(count)));
            database.updateRows("content_favourite_count_table", 7, "id=? AND type=?", args, values);
        } else {
            // A new row starts at the count given, with the type stored in lower case so later
            // queries from cacheContent match it.
            database.insert("content_favourite_count_table", 7, new String[]{id, type.toLowerCase(), count});
        }
        cursor.close();
    }

    /**
     * The item's saved favourite count; 0 when none is saved.
     */
    public static int getFavoriteCount(String id, String type) {
        // The type is matched exactly as given, while cacheContent stores it in lower case, so
        // callers must pass the lower-case form; this also needs the stored context set.
        Cursor cursor = AudioCacheDatabase.getInstance(context).open()
                .queryWithArgs("content_favourite_count_table", 7, "id=? AND type=?", new String[]{id, type}, null);
        int count = cursor.moveToFirst() ? Integer.parseInt(cursor.getString(3)) : 0;
        cursor.close();
        return count;
    }

    /**
     * Records a video play of the given duration.
     */
    public static void updateVideoPlayStats(Context ctx, int duration, int mediatype) {
        openDatabase(ctx).insert("media_consumption_table", 0, new String[]{
                String.valueOf(System.currentTimeMillis()), String.valueOf(duration), String.valueOf(mediatype)});
    }

    /**
     * Tables whose columns differ from CacheStatus.columns are dropped on a version change, then
     * the missing tables are created.
     */
    private static class CacheDbHelper extends SQLiteOpenHelper {

        private final Context appContext;

        CacheDbHelper(Context appContext) {
            // The version passed here decides, on the first getWritableDatabase call, whether
            // onUpgrade or onDowngrade runs.
            super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
            this.appContext = appContext;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            for (int i = 0; i < TABLES.length; i++) {
                // The first column of each table is an autoincrement key and every other column is
                // text, so timestamps and download ids are stored and compared as text.
                StringBuilder sql = new StringBuilder("create table IF NOT EXISTS " + TABLES[i] + "("
                        + CacheStatus.columns[i][0] + " integer primary key autoincrement");
                for (int c = 1; c < CacheStatus.columns[i].length; c++) {
                    sql.append(", ").append(CacheStatus.columns[i][c]).append(" text");
                }
                database.execSQL(sql.append(");").toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Only tables with changed columns were dropped; onCreate's IF NOT EXISTS skips the
            // rest, so their rows survive.
            dropChangedTables(database);
            onCreate(database);
        }

        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // A lower version is handled the same way, so opening a file written at a higher
            // version does not fail.
            dropChangedTables(database);
            onCreate(database);
        }

        private void dropChangedTables(SQLiteDatabase database) {
            for (int i = 0; i < TABLES.length; i++) {
                try {
                    // Even with LIMIT 1 and an empty table, the cursor still reports the table's
                    // column names.
                    Cursor cursor = database.rawQuery("SELECT * from " + TABLES[i] + " LIMIT 1", null);
                    String[] columnNames = cursor.getColumnNames();
                    cursor.close();
                    // Arrays.equals also compares order, so the same names in a different order
                    // still cause the table to be dropped.
                    if (!Arrays.equals(columnNames, CacheStatus.columns[i])) {
                        database.execSQL("DROP TABLE IF EXISTS " + TABLES[i]);
                    }
                } catch (Exception e) {
                    // no such table: onCreate makes it
                    Logger.logException(e);
                }
            }
        }
    }

    /** The CACHED tracks as entries of the home screen's downloads bucket ("userMydownload"). */
    public static List<HomeListingContent> getDownloadedContents(Context ctx) {
        List<HomeListingContent> contents = new ArrayList<HomeListingContent>();
        for (Track track : getCachedTracks(ctx)) {
            HomeListingContent content = new HomeListingContent();
            content.setId(track.getId());
            content.setName(track.getTitle());
            // Every entry gets the same downloads type id, which the home screen uses to file it
            // in that bucket.
            content.setTypeId("userMydownload");
            // The picture URL is chosen from the track's images map by ImageUrlHelper.
            content.setImageUrl(ImageUrlHelper.getImageUrl(track.getImages()));
            contents.add(content);
        }
        return contents;
    }

    /** The details JSON saveMediaDetails kept for the album, "" when none (HomeActivity plays or queues it from there). */
    public static String getAlbumCacheId(Context ctx, String albumId) {
        return getStoredDetails(ctx, albumId, MediaType.ALBUM.toString());
    }

    /** The details JSON saveMediaDetails kept for the playlist, "" when none. */
    public static String getPlaylistCacheId(Context ctx, String playlistId) {
        return getStoredDetails(ctx, playlistId, MediaType.PLAYLIST.toString());
    }

    private static String getStoredDetails(Context ctx, String id, String mediaType) {
        String[] row = readRow(ctx, DETAILS_TABLE, new String[]{"detail"}, "content_id=? AND mediatype=?", id, mediaType);
        // A missing row and a null detail both give "", so callers test with isEmpty rather than
        // for null.
        return row == null || row[0] == null ? "" : row[0];
    }

    /**
     * Puts the played item's title and images into its stored details (a row with just these when
     * none is stored). The path and state of a download do not apply to such an item; callers pass null.
     */
    public static void updateCachedMedia(Context ctx, String id, String mediaType, String title,
                                         Map<String, List<String>> images, String path, String state) {
        JsonObject detail = null;
        String stored = getStoredDetails(ctx, id, mediaType);
        // An empty result means nothing is stored; stored text that Gson cannot read is logged,
        // and a fresh object replaces it below.
        if (!TextUtils.isEmpty(stored)) {
            try {
                detail = gson().fromJson(stored, JsonObject.class);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (detail == null) {
            detail = new JsonObject();
            // A fresh entry holds only the id, with the title and images added after it.
            detail.addProperty("id", id);
        }
        detail.addProperty("title", title);
        // The images map is turned into a JSON tree so it nests as an object instead of a quoted
        // string.
        detail.add("images", gson().toJsonTree(images));
        // saveMediaDetails replaces the row and writes a new timestamp, so the item comes first in
        // the lists ordered by timestamp.
        saveMediaDetails(ctx, id, mediaType, detail.toString());
    }

    /** Stops the downloads: the download services end (queued items stay queued for the next start). */
    public static void stopCaching() {
        // No context is stored until a Context-taking method has run; in that case there is
        // nothing to stop yet.
        if (context == null) {
            return;
        }
        // Both download service classes are stopped, since either may be running the downloads.
        context.stopService(new Intent(context, DownloaderServiceNew.class));
        context.stopService(new Intent(context, DownloaderService.class));
    }

    /** Closes the cache database at app exit; the next call opens it again. */
    public static synchronized void release(Context ctx) {
        // Holds the same lock as open, so open never returns a database from a helper that is
        // being closed; the next open builds a new helper because this one is null.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /** Marks NOT_CACHED each CACHED track whose file is gone (storage cleared or removed), so it can be saved again. */
    public static void checkTracksAvailability(Context ctx) {
        // The ids are gathered and their cursor closed before any update runs, so the loop never
        // writes to rows it is still reading.
        for (String id : readMissingFiles(ctx, TRACK_TABLE, "track_id")) {
            // updateTrackState also updates DownloadStateManager; the stored path stays in the
            // row.
            updateTrackState(ctx, id, CacheState.NOT_CACHED.toString());
        }
    }

    /** As checkTracksAvailability, for the CACHED videos. */
    public static void checkVideoTracksAvailability(Context ctx) {
        for (String id : readMissingFiles(ctx, MEDIA_TABLE, "media_id")) {
            updateMediaState(ctx, id, CacheState.NOT_CACHED.toString());
        }
    }

    private static List<String> readMissingFiles(Context ctx, String table, String idColumn) {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = open(ctx).query(table, new String[]{idColumn, "file_path"}, "state=?",
                new String[]{CacheState.CACHED.toString()}, null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // A null or empty path counts as missing, just like a path whose file is gone.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                ids.add(cursor.getString(0));
            }
        }
        cursor.close();
        return ids;
    }

    /** The item's saved play count (content_count_table); 0 when none is saved. */
    public static int getPlayCount(String id, String type) {
        Cursor cursor = AudioCacheDatabase.getInstance(context).open()
                .queryWithArgs("content_count_table", 6, "id=? AND type=?", new String[]{id, type}, null);
        // Uses the stored context; the count at column 3 must be an integer string, or parseInt
        // throws.
        int count = cursor.moveToFirst() ? Integer.parseInt(cursor.getString(3)) : 0;
        cursor.close();
        return count;
    }

    /** Sets the cache state of a saved user playlist (its user_playlist_table row). */
    public static void updateCacheState(Context ctx, String playlistId, CacheState state, String unused) {
        ContentValues values = new ContentValues();
        values.put("state", state.toString());
        // The name of the constant is stored, which getUserPlaylistCacheState reads back with
        // valueOf.
        openDatabase(ctx).updateRows("user_playlist_table", 3, "playlist_id=?", new String[]{playlistId}, values);
    }

    /**
     * For a playlist saved offline (wholly or in part), queues its tracks not saved yet (tracks added
     * to it since); true when some were queued.
     */
    public static boolean updateCachedTracks(android.app.Activity activity, List<Track> tracks, MediaItem item,
                                             MediaSetDetails details) {
        // The playlist's state comes from track rows and saved details through
        // getPlaylistCacheState, not from the state column of the user playlist row.
        if (tracks == null || item == null
                || getPlaylistCacheState(activity, String.valueOf(item.getId())) == CacheState.NOT_CACHED) {
            return false;
        }
        List<Track> missing = new ArrayList<Track>();
        for (Track track : tracks) {
            // getTrackCacheState ignores storage, so only tracks with no row or a NOT_CACHED row
            // are queued; QUEUED, CACHING and CACHED tracks are not queued twice.
            if (getTrackCacheState(activity, String.valueOf(track.getId())) == CacheState.NOT_CACHED) {
                missing.add(track);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        AudioCacheHelper.cacheTracks(activity, missing, details);
        return true;
    }


    /** The details JSON saveMediaDetails kept for the item under its media type, "" when none. */
    public static String getCachedResponse(Context ctx, String id, MediaType mediaType) {
        return getStoredDetails(ctx, id, mediaType.toString());
    }

    /** The set details saved with a user playlist (its trackdetail column); null when none are saved. */
    public static MediaSetDetails getCachedPlaylistDetails(Context ctx, String playlistId) {
        Cursor cursor = openDatabase(ctx).queryWithArgs("user_playlist_table", 3, "playlist_id=?",
                new String[]{playlistId}, null);
        // Column 5 holds the trackdetail value that savePlaylist inserts and updatePlaylist
        // rewrites.
        String detail = cursor.moveToFirst() ? cursor.getString(5) : null;
        cursor.close();
        return TextUtils.isEmpty(detail) ? null : gson().fromJson(detail, MediaSetDetails.class);
    }

    /**
     * Saves the set details (and the name, when given) with a user playlist. The details page passes
     * tracksRemoved true after deleting a track, false after loading a page; the row is written the same way.
     */
    public static void updatePlaylist(Context ctx, String playlistId, String name, String setDetailsJson,
                                      boolean tracksRemoved) {
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put("name", name);
        }
        // A null JSON stores a null trackdetail, which getCachedPlaylistDetails then reports as
        // null.
        values.put("trackdetail", setDetailsJson);
        openDatabase(ctx).updateRows("user_playlist_table", 3, "playlist_id=?", new String[]{playlistId}, values);
    }

    /** The cache state saved with a user playlist (see updateCacheState); NOT_CACHED when none is saved. */
    public static CacheState getUserPlaylistCacheState(Context ctx, String playlistId) {
        Cursor cursor = openDatabase(ctx).queryWithArgs("user_playlist_table", 3, "playlist_id=?",
                new String[]{playlistId}, null);
        String state = cursor.moveToFirst() ? cursor.getString(6) : null;
        cursor.close();
        try {
            // A missing row, an empty value or a name that is not a CacheState all give
            // NOT_CACHED; the catch covers the unknown names.
            return TextUtils.isEmpty(state) ? CacheState.NOT_CACHED : CacheState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return CacheState.NOT_CACHED;
        }
    }

    /** The details JSON saved by saveMediaDetails for the item, or null. */
    public static String getTrackDetails(Context ctx, String id, MediaType mediaType) {
        // Unlike getStoredDetails, a missing row gives null here rather than "".
        Cursor cursor = open(ctx).query(DETAILS_TABLE, new String[]{"detail"}, "content_id=? AND mediatype=?",
                new String[]{id, mediaType.toString()}, null, null, null);
        String json = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return json;
    }

    // video playlists saved offline: one details row per playlist ("video_playlist"), holding the
    // playlist's answer and the ids of its videos

    private static final String VIDEO_PLAYLIST_TYPE = "video_playlist";

    /**
     * Records the video playlist while any of its videos is saved (or being saved) offline: its
     * answer, read back by getVideoPlaylistResponse, and its video ids. A playlist none of whose
     * videos is saved is forgotten.
     */
    public static void updateVideoPlaylistCache(Context ctx, List<MediaItem> videos, String playlistId, String response) {
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        boolean saved = false;
        for (MediaItem video : videos) {
            // Every id is recorded, saved or not, so the later state reads also cover the
            // playlist's videos that are not saved.
            ids.add(video.getId());
            // Any state but NOT_CACHED counts, QUEUED included: [NOT_CACHED, QUEUED, NOT_CACHED]
            // keeps the playlist recorded.
            if (getVideoCacheState(ctx, String.valueOf(video.getId())) != CacheState.NOT_CACHED) {
                saved = true;
            }
        }
        if (!saved) {
            // Removing the row stops getCachedVideoPlaylists from listing the playlist and makes
            // getVideoPlaylistCacheState return NOT_CACHED.
            open(ctx).delete(DETAILS_TABLE, "content_id=? AND mediatype=?", new String[]{playlistId, VIDEO_PLAYLIST_TYPE});
            return;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("response", response);
        entry.add("video_ids", ids);
        saveMediaDetails(ctx, playlistId, VIDEO_PLAYLIST_TYPE, entry.toString());
    }

    private static JsonObject readVideoPlaylist(Context ctx, String playlistId) {
        String[] row = readRow(ctx, DETAILS_TABLE, new String[]{"detail"}, "content_id=? AND mediatype=?",
                playlistId, VIDEO_PLAYLIST_TYPE);
        if (row == null || TextUtils.isEmpty(row[0])) {
            return null;
        }
        return gson().fromJson(row[0], JsonObject.class);
    }

    /** The saved answer of a video playlist saved offline; null when it is not saved. */
    public static String getVideoPlaylistResponse(Context ctx, String playlistId) {
        JsonObject entry = readVideoPlaylist(ctx, playlistId);
        // A missing "response" key and a JSON null both give null, as does a playlist with no
        // entry.
        return entry == null || !entry.has("response") || entry.get("response").isJsonNull()
                ? null : entry.get("response").getAsString();
    }

    private static List<CacheState> getVideoPlaylistStates(Context ctx, String playlistId) {
        List<CacheState> states = new ArrayList<CacheState>();
        JsonObject entry = readVideoPlaylist(ctx, playlistId);
        if (entry != null && entry.has("video_ids")) {
            for (com.google.gson.JsonElement id : entry.getAsJsonArray("video_ids")) {
                // Each state is read fresh from the video rows, so a video whose row was deleted
                // reads NOT_CACHED.
                states.add(getVideoCacheState(ctx, id.getAsString()));
            }
        }
        return states;
    }

    /**
     * CACHED when every video of the saved playlist is cached; CACHING or QUEUED while one is;
     * PARTIAL when only some are cached; else NOT_CACHED.
     */
    public static CacheState getVideoPlaylistCacheState(Context ctx, String playlistId) {
        List<CacheState> states = getVideoPlaylistStates(ctx, playlistId);
        if (states.isEmpty()) {
            return CacheState.NOT_CACHED;
        }
        // CACHING is checked before QUEUED, and both before counting: [CACHED, QUEUED] gives
        // QUEUED although one video is cached, while [CACHED, NOT_CACHED] gives PARTIAL.
        if (states.contains(CacheState.CACHING)) {
            return CacheState.CACHING;
        }
        if (states.contains(CacheState.QUEUED)) {
            return CacheState.QUEUED;
        }
        int cached = 0;
        for (CacheState state : states) {
            if (state == CacheState.CACHED) {
                cached++;
            }
        }
        if (cached == states.size()) {
            return CacheState.CACHED;
        }
        return cached > 0 ? CacheState.PARTIAL : CacheState.NOT_CACHED;
    }

    /** The number of cached videos of the saved playlist. */
    public static long getVideoPlaylistCachedCount(Context ctx, String playlistId) {
        long cached = 0;
        for (CacheState state : getVideoPlaylistStates(ctx, playlistId)) {
            if (state == CacheState.CACHED) {
                cached++;
            }
        }
        return cached;
    }

    /** The CACHED tracks, latest saved first, as track items (the downloads list of a user with a plan). */
    public static List<MediaItem> loadCachedTracks(Context ctx) {
        List<MediaItem> items = new ArrayList<MediaItem>();
        for (Track track : getCachedTracks(ctx)) {
            MediaItem item = toTrackItem(track);
            item.setCacheState(CacheState.CACHED);
            // Inserting at the front reverses the order of getCachedTracks, which is how the
            // latest saved comes first.
            items.add(0, item);
        }
        return items;
    }

    /** Every saved track whatever its state, first saved first, as track items carrying that state. */
    public static List<MediaItem> loadSavedTracks(Context ctx) {
        List<MediaItem> items = new ArrayList<MediaItem>();
        Cursor cursor = open(ctx).query(TRACK_TABLE, new String[]{"track_id", "detail", "state"}, null, null,
                null, null, null);
        while (cursor.moveToNext()) {
            // toTrack falls back to a bare track when the detail cannot be read, and a state that
            // is not a CacheState name falls back to NOT_CACHED.
            MediaItem item = toTrackItem(toTrack(cursor.getString(0), cursor.getString(1)));
            try {
                item.setCacheState(CacheState.valueOf(cursor.getString(2)));
            } catch (Exception e) {
                item.setCacheState(CacheState.NOT_CACHED);
            }
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /** The CACHED videos, latest saved first, as video items. */
    public static List<MediaItem> getCachedVideoItems(Context ctx) {
        List<MediaItem> items = new ArrayList<MediaItem>();
        Cursor cursor = open(ctx).query(MEDIA_TABLE, new String[]{"media_id", "detail"}, "state=?",
                new String[]{CacheState.CACHED.toString()}, null, null, null);
        while (cursor.moveToNext()) {
            MediaItem item = toVideo(cursor.getString(0), cursor.getString(1));
            item.setCacheState(CacheState.CACHED);
            items.add(0, item);
        }
        cursor.close();
        return items;
    }

    /** A music track item with the track's names and pictures. */
    private static MediaItem toTrackItem(Track track) {
        // Unlike toMediaItem, this carries the artist, both image URLs, the images map and the
        // album id.
        return new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                track.getImageUrl(), track.getBigImageUrl(), "track", 0, 0, track.getImages(), track.getAlbumId(),
                null);
    }

    /** The saved details of every album with a track saved offline, the latest saved first. */
    public static List<MediaSetDetails> getCachedAlbums(Context ctx) {
        List<MediaSetDetails> albums = new ArrayList<>();
        Cursor cursor = open(ctx).query(DETAILS_TABLE, new String[]{"content_id", "detail"}, "mediatype=?",
                new String[]{MediaType.ALBUM.toString()}, null, null, "timestamp DESC");
        while (cursor.moveToNext()) {
            // Runs one count per details row, and only albums with at least one CACHED track are
            // kept.
            if (getCachedAlbumCount(ctx, cursor.getString(0)) > 0) {
                MediaSetDetails details = gson().fromJson(cursor.getString(1), MediaSetDetails.class);
                if (details != null) {
                    albums.add(details);
                }
            }
        }
        cursor.close();
        return albums;
    }

    /** The playlists saved offline (their saved details, some track cached or caching), latest saved first. */
    public static List<MediaSetDetails> getCachedMediaSets(Context ctx) {
        List<MediaSetDetails> sets = new ArrayList<MediaSetDetails>();
        Cursor cursor = open(ctx).query(DETAILS_TABLE, new String[]{"content_id", "detail"}, "mediatype=?",
                new String[]{MediaType.PLAYLIST.toString()}, null, null, "CAST(timestamp AS INTEGER) DESC");
        while (cursor.moveToNext()) {
            // Playlists whose tracks are PARTIAL, CACHING or CACHED are kept; NOT_CACHED ones are
            // skipped.
            if (getPlaylistCacheState(ctx, cursor.getString(0)) == CacheState.NOT_CACHED) {
                continue;
            }
            try {
                MediaSetDetails details = gson().fromJson(cursor.getString(1), MediaSetDetails.class);
                if (details != null) {
                    // Every returned entry is marked PLAYLIST, whatever the stored JSON held.
                    details.setMediaType(MediaType.PLAYLIST);
                    sets.add(details);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        cursor.close();
        return sets;
    }

    /**
     * The video playlists saved offline, latest saved first, read from their saved answers; the id
     * of each is added to ids.
     */
    public static List<com.ixtania.myplay.activity.data.dao.ixtania.PlaylistVideo> getCachedVideoPlaylists(
            Context ctx, ArrayList<String> ids) {
        List<com.ixtania.myplay.activity.data.dao.ixtania.PlaylistVideo> playlists =
                new ArrayList<com.ixtania.myplay.activity.data.dao.ixtania.PlaylistVideo>();
        Cursor cursor = open(ctx).query(DETAILS_TABLE, new String[]{"content_id"}, "mediatype=?",
                new String[]{VIDEO_PLAYLIST_TYPE}, null, null, "CAST(timestamp AS INTEGER) DESC");
        List<String> playlistIds = new ArrayList<String>();
        // The ids are collected and the cursor closed before the reads below, which query the same
        // table again.
        while (cursor.moveToNext()) {
            playlistIds.add(cursor.getString(0));
        }
        cursor.close();
        for (String id : playlistIds) {
            Map<String, Object> answer = new java.util.HashMap<String, Object>();
            try {
                // parse fills the map under the "contentDetails" and "video_list" keys read below;
                // a failure skips both the playlist and its id, so ids stays in step with the
                // returned list.
                new com.ixtania.myplay.activity.request.ChannelRequest().parse(getVideoPlaylistResponse(ctx, id), answer);
            } catch (Exception e) {
                Logger.logException(e);
                continue;
            }
            HomeListingContent content = (HomeListingContent) answer.get("contentDetails");
            @SuppressWarnings("unchecked")
            List<MediaItem> videos = (List<MediaItem>) answer.get("video_list");
            playlists.add(new com.ixtania.myplay.activity.data.dao.ixtania.PlaylistVideo(id,
                    content == null ? null : content.getName(), content == null ? null : content.getImageUrl(),
                    videos == null ? new ArrayList<MediaItem>() : videos));
            ids.add(id);
        }
        return playlists;
    }

    /** The tracks saved offline (CACHED), first saved first, as track items carrying that state. */
    public static List<MediaItem> getCachedItems(Context ctx) {
        List<MediaItem> items = loadCachedTracks(ctx);
        // Reversing the newest-first list from loadCachedTracks gives the first saved first.
        Collections.reverse(items);
        return items;
    }

    /** Every track of the offline cache whatever its state (saved, queued, saving, failed), latest first, carrying that state. */
    public static List<MediaItem> getAllCachedItems(Context ctx) {
        List<MediaItem> items = loadSavedTracks(ctx);
        // loadSavedTracks lists the first saved first, so reversing it puts the latest first.
        Collections.reverse(items);
        return items;
    }

    /** Saves a user playlist's track ids, detail and track details (its row must exist); the flag is not used. */
    public static void savePlaylistTracks(Context ctx, String playlistId, String trackIds, String detail,
                                          String trackDetail, boolean unused) {
        ContentValues values = new ContentValues();
        values.put("track_ids", trackIds);
        values.put("detail", detail);
        values.put("trackdetail", trackDetail);
        // When no row has the playlist id the update changes nothing, so savePlaylist must have
        // created the row.
        openDatabase(ctx).updateRows("user_playlist_table", 3, "playlist_id=?", new String[]{playlistId}, values);
    }

    /** How many tracks are saved offline (0 when none): the create-playlist dialog picks from them when any. */
    public static int getOfflineState(Context ctx) {
        // Builds the whole list of cached tracks just to count it.
        return getCachedTracks(ctx).size();
    }

    /** Keeps the video's item (JSON) as its row's detail, from which the downloads screens list it. */
    public static void setMediaDetail(Context ctx, String id, String detail) {
        ContentValues values = new ContentValues();
        values.put("detail", detail);
        // When no video row has the id nothing is written, so insertMediaRecord must have created
        // the row first.
        update(ctx, MEDIA_TABLE, values, "media_id=?", id);
    }
}
