/*
 * Works on AudioCacheDatabase through AudioCacheManager's static calls, resetting the database
 * singleton before each test so that it binds to that test's application. Track rows come from
 * insertTrack with the DETAIL JSON, and titles read back are checked against it. Some tests write
 * an old SQLite file by hand under the name the app opens and set its version. The app's services
 * or queries then restore or upgrade that file.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.util.GsonProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline cache store: moving cached files, restoring the tracks of an old database, continue
 * listening and search history, then the rules downloads and screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    /**
     * Both %s take the id, so an id of 5 gives content_id 5 and the title "Song 5".
     */
    private static final String DETAIL = "{\"response\":{\"content_id\":%s,\"title\":\"Song %s\",\"album_name\":\"Album\"}}";

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** AudioCacheDatabase keeps its first context for good: each test's application gets a new one. */
    @Before
    public void newAudioCacheDatabase() throws Exception {
        // Clearing the static field makes getInstance build a new database on the current
        // application's context.
        Field instance = AudioCacheDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Writes three bytes so the file exists and is not empty. mkdirs runs first because folders
     * such as old_cache don't exist yet.
     */
    private static File writeFile(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file;
    }

    private void insertTrack(String id, String state, String albumId, String playlistId) {
        // The file path starts empty, and tests that need one set it afterwards with
        // updatePrimaryFilePath or updateSecondaryFilePath.
        AudioCacheManager.insertTrackRecord(ctx, id, "", String.format(DETAIL, id, id), state, albumId, playlistId);
    }

    @Test
    public void moveServicePutsCachedFilesInTheCurrentFoldersAndFollowsThePaths() throws Exception {
        // One file sits under the external files dir and one under the internal files dir, so the
        // service has one file to move on each storage.
        File onPrimary = writeFile(new File(ctx.getExternalFilesDir(null), "old_cache"), "audio_1.cache");
        File onSecondary = writeFile(new File(ctx.getFilesDir(), "old_cache"), "audio_2.cache");
        insertTrack("1", CacheState.CACHED.toString(), "0", "0");
        AudioCacheManager.updatePrimaryFilePath(ctx, "1", onPrimary.getAbsolutePath(), null, null);
        insertTrack("2", CacheState.CACHED.toString(), "0", "0");
        AudioCacheManager.updateSecondaryFilePath(ctx, "2", onSecondary.getAbsolutePath(), null, null);

        // Calling onHandleIntent directly runs the move on the test thread, so it is finished
        // before the assertions.
        Robolectric.buildIntentService(MoveDownloadedTracksService.class).create().get().onHandleIntent(new Intent());

        File movedPrimary = new File(AudioCacheHelper.getPrimaryPath(false), "audio_1.cache");
        File movedSecondary = new File(AudioCacheHelper.getSecondaryPath(false), "audio_2.cache");
        // The files keep their names, land in the current primary and secondary folders, and are
        // removed from the old folders.
        assertTrue(movedPrimary.exists() && movedSecondary.exists());
        assertFalse(onPrimary.exists() || onSecondary.exists());
        assertEquals(movedPrimary.getAbsolutePath(), AudioCacheManager.getPrimaryFilePath(ctx, "1"));
        // Passing false selects the secondary storage path, which must now be the moved file.
        assertEquals(movedSecondary.getAbsolutePath(), AudioCacheManager.getCachedFilePath(ctx, "2", false));
        // getPrimaryCachedItems takes its title from the row's detail JSON.
        assertEquals("Song 1", AudioCacheManager.getPrimaryCachedItems(ctx).get(0).getTitle());
    }

    @Test
    public void restoreBringsBackTheCachedTracksOfAnOldDatabase() throws Exception {
        File oldFolder = new File(ctx.getExternalFilesDir(null), "old_cache");
        File kept = writeFile(oldFolder, "audio_31.cache");
        // The old database is created under the name the restore service reads, with a track table
        // that has no playlist column.
        File dbFile = ctx.getDatabasePath("ixtania_music_db");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        old.execSQL("create table track_cache_table(sr_no integer primary key autoincrement, track_id text, "
                + "file_path text, detail text, state text, album_id text)");
        // Three rows: 31 is CACHED with a real file, 32 is CACHED but its file was never written,
        // and 33 is QUEUED with no path.
        old.execSQL("insert into track_cache_table(track_id, file_path, detail, state, album_id) values "
                + "('31', '" + kept.getAbsolutePath() + "', '" + String.format(DETAIL, 31, 31) + "', 'CACHED', '0'), "
                + "('32', '" + new File(oldFolder, "audio_32.cache") + "', '', 'CACHED', '0'), "
                + "('33', '', '', 'QUEUED', '0')");
        old.setVersion(1);
        old.close();

        // onHandleIntent runs the restore synchronously on the test thread.
        Robolectric.buildIntentService(RestoreDeletedTracksToDB.class).create().get().onHandleIntent(new Intent());

        File restored = new File(AudioCacheHelper.getPrimaryPath(false), "audio_31.cache");
        assertTrue(restored.exists());
        assertEquals(CacheState.CACHED, AudioCacheManager.getTrackCacheState(ctx, "31"));
        assertEquals(restored.getAbsolutePath(), AudioCacheManager.getPrimaryFilePath(ctx, "31"));
        assertEquals("Song 31", AudioCacheManager.getTrack(ctx, "31").getTitle());
        // no file to bring back, or not cached
        assertFalse(AudioCacheManager.isTrackInDatabase(ctx, "32") || AudioCacheManager.isTrackInDatabase(ctx, "33"));
        // The temporary copy in the cache dir must not remain after the restore.
        assertFalse(new File(ctx.getCacheDir(), "ixtania_music_db_temp").exists());
        // The restore leaves the stored migration state at 2.
        assertEquals(2, AppPreferences.getInstance(ctx).getMigrationState());
    }

    @Test
    public void playlistsOfAVersion6DatabaseSurviveTheUpgrade() {
        // A version 6 file with only the columns written here. getUserPlaylists opens it through
        // the app's database, and the playlist must still be readable afterwards.
        File dbFile = ctx.getDatabasePath("ixtania_music_db_new");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        old.execSQL("create table user_playlist_table(sr_no integer primary key autoincrement, playlist_id text not null, "
                + "name text not null, track_ids text not null, detail text not null)");
        old.execSQL("insert into user_playlist_table(playlist_id, name, track_ids, detail) values (?, ?, ?, ?)",
                new Object[]{"50", "Mine", "1,2", "{\"id\":50,\"name\":\"Mine\"}"});
        old.setVersion(6);
        old.close();

        List<Playlist> playlists = AudioCacheManager.getUserPlaylists(ctx, null);
        assertEquals(1, playlists.size());
        assertEquals("Mine", playlists.get(0).getName());
    }

    @Test
    public void continueListeningKeepsOneRowPerItemNewestFirst() {
        ContinueListeningItem album = new ContinueListeningItem(5, "album", "q", null);
        ContinueListeningItem track = new ContinueListeningItem(6, "track", "q", null);
        ContinueListeningItem playlist = new ContinueListeningItem(7, "playlist", "q", null);
        // The first save gives [track 6, album 5], the second [album 5, playlist 7]. The result
        // [5, 7, 6] shows the newer save's items first in their given order, album 5 kept once,
        // and track 6 pushed to the end.
        AudioCacheManager.saveContinueListening(ctx, Arrays.asList(track, album));
        AudioCacheManager.saveContinueListening(ctx, Arrays.asList(album, playlist));

        List<Long> ids = new ArrayList<Long>();
        for (ContinueListeningItem item : AudioCacheManager.getContinueListeningItems()) {
            ids.add(item.getId());
        }
        assertEquals(Arrays.asList(5L, 7L, 6L), ids);
        // Saving sends the action_continue_listening_updated broadcast, and index 0 is the first
        // intent broadcast.
        assertEquals("action_continue_listening_updated",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aRepeatedSearchMovesToTheTop() {
        AudioCacheManager.addRecentSearch(ctx, "rain");
        AudioCacheManager.addRecentSearch(ctx, "sun");
        // The repeat of "rain" must end up with the highest sr_no and leave no second row, so
        // descending order gives [rain, sun].
        AudioCacheManager.addRecentSearch(ctx, "rain");

        Cursor cursor = AudioCacheDatabase.getInstance(ctx).open().queryOrdered("search_history_table", 1, "sr_no DESC");
        List<String> keywords = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Column 1 of each search_history_table row holds the keyword.
            keywords.add(cursor.getString(1));
        }
        cursor.close();
        assertEquals(Arrays.asList("rain", "sun"), keywords);
    }

    @Test
    public void albumAndPlaylistStatesFollowTheirTrackRows() {
        // With no rows and no saved details for album 10, its state is NOT_CACHED.
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getAlbumCacheState(ctx, "10"));
        // The saved details list three tracks, and the album's state compares them with the track
        // rows whose album_id is 10.
        AudioCacheManager.saveMediaDetails(ctx, "10", "ALBUM", "{\"tracks\":[{\"id\":11},{\"id\":12},{\"id\":13}]}");
        insertTrack("11", CacheState.QUEUED.toString(), "10", "0");
        insertTrack("12", CacheState.CACHING.toString(), "10", "0");
        // One row QUEUED and one CACHING gives CACHING.
        assertEquals(CacheState.CACHING, AudioCacheManager.getAlbumCacheState(ctx, "10"));

        AudioCacheManager.updateTrackCacheState(ctx, "11", "/x/audio_11.cache", null, CacheState.CACHED.toString());
        // Track 11 is CACHED while track 12 is still CACHING, which gives PARTIAL.
        assertEquals(CacheState.PARTIAL, AudioCacheManager.getAlbumCacheState(ctx, "10"));
        AudioCacheManager.updateTrackState(ctx, "12", CacheState.CACHED.toString());
        // every row is cached, but the saved album has three tracks
        assertEquals(CacheState.PARTIAL, AudioCacheManager.getAlbumCacheState(ctx, "10"));
        // The count is of cached rows, two, not of the three tracks in the details.
        assertEquals(2, AudioCacheManager.getCachedAlbumCount(ctx, "10"));
        AudioCacheManager.saveMediaDetails(ctx, "10", "ALBUM", "{\"tracks\":[{\"id\":11},{\"id\":12}]}");
        // Once the details list only tracks 11 and 12, every listed track is cached and the album
        // is CACHED.
        assertEquals(CacheState.CACHED, AudioCacheManager.getAlbumCacheState(ctx, "10"));
        // DownloadStateManager reports track 12's new state as well.
        assertEquals(CacheState.CACHED, DownloadStateManager.getDownloadState("12"));

        // Playlist 20 has one track row and no saved details, so its state follows that row alone.
        insertTrack("21", CacheState.NOT_CACHED.toString(), "0", "20");
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getPlaylistCacheState(ctx, "20"));
        AudioCacheManager.updateTrackState(ctx, "21", CacheState.CACHED.toString());
        assertEquals(CacheState.CACHED, AudioCacheManager.getPlaylistCacheState(ctx, "20"));
        assertEquals(1, AudioCacheManager.getCachedPlaylistCount(ctx, "20"));
    }

    @Test
    public void pendingEventsComeOldestFirstUntilRemoved() {
        // Event 30 is saved before event 4, so it comes out first even though its id is larger.
        for (String id : new String[]{"30", "4"}) {
            AudioCacheManager.savePendingEvent(ctx, GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                    .fromJson("{\"event_id\":" + id + "}", ContentPingIxtania.class));
        }
        assertEquals(30, AudioCacheManager.getNextPendingEvent(ctx).getEventId());
        AudioCacheManager.removePendingEvent(ctx, "30");
        assertEquals(4, AudioCacheManager.getNextPendingEvent(ctx).getEventId());
        AudioCacheManager.removePendingEvent(ctx, "4");
        // When no event remains, null is returned.
        assertNull(AudioCacheManager.getNextPendingEvent(ctx));
    }

    @Test
    public void favouriteCountsWrittenUpperCaseAreReadLowerCase() {
        // Each call adds one row, so two TRACK calls and one ALBUM call are written. Asking with
        // lower-case "track" counts the two TRACK rows, and an id with no rows gives 0.
        AudioCacheManager.cacheContent(ctx, "7", "1", "TRACK");
        AudioCacheManager.cacheContent(ctx, "7", "1", "TRACK");
        AudioCacheManager.cacheContent(ctx, "7", "1", "ALBUM");
        assertEquals(2, AudioCacheManager.getFavoriteCount("7", "track"));
        assertEquals(0, AudioCacheManager.getFavoriteCount("8", "track"));
    }

    @Test
    public void cachedFilePathTellsNoRowFromNoFileAndFiltersByStorage() {
        assertNull(AudioCacheManager.getCachedFilePath(ctx, "40"));
        insertTrack("40", CacheState.QUEUED.toString(), "0", "0");
        // No row gives null, while a row with no path gives "", so callers can tell the two apart.
        assertEquals("", AudioCacheManager.getCachedFilePath(ctx, "40"));
        AudioCacheManager.updateSecondaryFilePath(ctx, "40", "/in/audio_40.cache", null, null);
        assertEquals("/in/audio_40.cache", AudioCacheManager.getCachedFilePath(ctx, "40"));
        // The path set through updateSecondaryFilePath is returned by the one-argument lookup and
        // by the secondary (false) lookup. The primary (true) lookup gives null.
        assertEquals("/in/audio_40.cache", AudioCacheManager.getCachedFilePath(ctx, "40", false));
        assertNull(AudioCacheManager.getCachedFilePath(ctx, "40", true));
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getCacheState(ctx, "40", true));
        // The primary storage reports NOT_CACHED while the secondary keeps the row's QUEUED state.
        assertEquals(CacheState.QUEUED, AudioCacheManager.getCacheState(ctx, "40", false));

        // a queued video without a file, as DownloaderServiceNew checks it
        AudioCacheManager.insertMediaRecord(ctx, "41", "", "", CacheState.QUEUED.toString());
        // A media row inserted with an empty path also gives "" rather than null.
        assertEquals("", AudioCacheManager.getCachedFilePath(ctx, "41"));
    }
}
