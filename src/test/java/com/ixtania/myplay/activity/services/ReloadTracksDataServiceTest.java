/*
 * Checks that ReloadTracksDataService stores fresh details only for tracks whose cache record
 * reads CACHED. One CACHED record and one QUEUED record are inserted, then the service's handler
 * runs directly on the test thread. The stored JSON is read back from the app's SQLite database
 * and parsed with the app's default Gson. The server's base URL is put in preferences first, so
 * the service's requests reach the test server.
 */
package com.ixtania.myplay.activity.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * After a language change the details of the tracks saved offline are fetched again and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ReloadTracksDataServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0).start();
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void storesFreshDetailsOfTheCachedTracksOnly() {
        // The inserted detail JSON carries only the id, so the title asserted later can only come
        // from a new fetch.
        AudioCacheManager.insertTrackRecord(app, "302", "/x/302", "{\"response\":{\"content_id\":302}}",
                CacheState.CACHED.toString(), "0", "0");
        // Track 303 is QUEUED rather than CACHED, so the service must skip it and leave no detail
        // row for it.
        AudioCacheManager.insertTrackRecord(app, "303", "/x/303", "{\"response\":{\"content_id\":303}}",
                CacheState.QUEUED.toString(), "0", "0");

        Intent intent = new Intent(app, ReloadTracksDataService.class);
        // The assertions that follow rely on the service having finished its fetch and write when
        // this call returns.
        Robolectric.buildIntentService(ReloadTracksDataService.class, intent).create().get().onHandleIntent(intent);

        MediaTrackDetails details = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                .fromJson(savedDetails("302"), MediaTrackDetails.class);
        assertEquals(302, details.getId());
        assertEquals("Second Monsoon", details.getTitle());
        assertNull(savedDetails("303"));
    }

    /**
     * Returns the detail column of the TRACK row for this content id, or null when no row matches.
     * The database is opened read-only by its path.
     */
    private String savedDetails(String id) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ixtania_music_db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("media_details_table", new String[]{"detail"}, "content_id=? AND mediatype=?",
                new String[]{id, MediaType.TRACK.toString()}, null, null, null);
        // moveToFirst is false on an empty result, which yields null. If several rows matched,
        // only the first would be read.
        String detail = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return detail;
    }
}
