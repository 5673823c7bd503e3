/*
 * Drives the whole offline-save path in one process. A stub API server supplies details and audio,
 * and started services are pulled off Robolectric's queue and run inline. The test itself plays
 * the system download daemon: it writes the fetched bytes to each request's destination, sets the
 * status and hands DOWNLOAD_COMPLETE to FileDownloadReceiver. It then polls the main looper until
 * the background encryption has consumed the .part file. Assertions read the resulting cache
 * state, file paths, file contents and sent broadcasts. Each test must call runServices after a
 * save and before finishDownloads, because requests exist only once the services have run.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.ixtania.myplay.activity.api.RequestRunner;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.util.EncryptRunnable;
import com.ixtania.myplay.activity.util.FileDownloadReceiver;
import com.ixtania.stubs.server.ApiServer;
import com.ixtania.stubs.server.Media;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving tracks, sets and videos offline, from the screen's call through the two download
 * services, the system DownloadManager (played here by the test), the completion receiver and
 * the encryption, to reading the cached file back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    /** The key EncryptRunnable encrypts with. */
    private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * One application instance serves every helper here, so services, broadcasts and the download
     * manager are all inspected through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private Activity activity;

    @Before
    public void startServer() throws Exception {
        // A new stub server is started for every test. Its base URL is committed synchronously
        // into the app_config preferences before any request is built.
        server = new ApiServer(0).start();
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
        // The save calls take an Activity, so a plain one is created and taken through setup.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a music track whose title is derived from its id; the other optional fields are left
     * null or zero.
     */
    private static Track track(long id) {
        return new Track(id, "Song " + id, "Album", "Artist", null, null, null, 0, "music");
    }

    private static MediaItem item(long id, MediaType type) {
        return new MediaItem(id, "Item " + id, "", "", "", "", type.toString(), 0, 0, "music");
    }

    /**
     * Fetches real set details from the stub server synchronously and takes them out of the result
     * map by key. The requested type is then set on them, so cacheTracks files the tracks as an
     * album or a playlist.
     */
    private MediaSetDetails details(long id, MediaType type) {
        MediaDetailsParser request = new MediaDetailsParser(AppConfig.getInstance(app).getServerUrl(), "", "",
                item(id, type), null, "");
        MediaSetDetails details = (MediaSetDetails) RequestRunner.run(app, request).result.get("response_key_media_details");
        details.setMediaType(type);
        return details;
    }

    /** Runs the services the app started, one after another, as the system would. */
    private void runServices() {
        // The loop drains the started-service queue until it is empty, so services started by a
        // handled intent are run too. Each intent is handled on this thread by calling
        // onHandleIntent directly. Anything not addressed to DownloaderServiceNew is run by
        // DownloaderService.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DownloaderServiceNew.class.getName())) {
                Robolectric.buildIntentService(DownloaderServiceNew.class, intent).create().get().onHandleIntent(intent);
            } else {
                Robolectric.buildIntentService(DownloaderService.class, intent).create().get().onHandleIntent(intent);
            }
        }
    }

    /**
     * Reads the whole response body. The tests use it as the plaintext the server serves for a
     * URL.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private List<Long> downloadIds() {
        List<Long> ids = new ArrayList<>();
        // An empty Query matches every download the shadow manager holds, returned in cursor
        // order.
        Cursor cursor = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return ids;
    }

    private File destination(long id) {
        return new File(shadowOf(downloads().getRequest(id)).getDestination().getPath());
    }

    /**
     * Plays the download daemon for every download: writes what the request's URI
     * gives to its destination (on success), sets the status and sends DOWNLOAD_COMPLETE to the
     * app's receiver; then waits for the encryption and what it posts to the main thread.
     */
    private void finishDownloads(int status) throws Exception {
        // On success the server's bytes for the request URI are written to its .part destination.
        // On failure nothing is written, so only the status and the broadcast change.
        for (long id : downloadIds()) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
            File part = destination(id);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Files.write(part.toPath(), fetch(request.getUri().toString()));
            }
            request.setStatus(status);
            // The receiver is invoked directly with the download id, just as the system broadcast
            // would carry it.
            new FileDownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // The loop idles the main looper in 100 ms steps and sleeps briefly to let the
            // encryption thread run. It stops once the .part file is gone and EncryptRunnable
            // reports no encryption, or after 10 s. Being a do-while, it always idles at least
            // once, so a failed download's main-thread posts still run.
            long end = System.currentTimeMillis() + 10000;
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            } while ((part.exists() || EncryptRunnable.isEncrypting) && System.currentTimeMillis() < end);
        }
    }

    private boolean broadcast(String action, long id) {
        return broadcast(action, "id", id);
    }

    /**
     * Scans every broadcast sent so far for the app's action prefix plus the given name. The
     * default of -1 keeps an intent without the extra from matching a real id.
     */
    private boolean broadcast(String action, String extra, long id) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action." + action)
                    && intent.getLongExtra(extra, -1) == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savedTrackEndsCachedAndEncrypted() throws Exception {
        // After the services run, the record is CACHING and a download request exists. Completion
        // moves both the database and DownloadStateManager to CACHED.
        AudioCacheHelper.saveOffline(activity, item(301, MediaType.TRACK), track(301));
        runServices();
        assertEquals(CacheState.CACHING, AudioCacheManager.getTrackCacheState(app, "301"));
        finishDownloads(DownloadManager.STATUS_SUCCESSFUL);

        assertEquals(CacheState.CACHED, AudioCacheManager.getTrackCacheState(app, "301"));
        assertEquals(CacheState.CACHED, DownloadStateManager.getDownloadState("301"));
        assertTrue(broadcast("track_cached", 301));
        File file = new File(AudioCacheManager.getTrackFilePath(app, "301"));
        // The final file drops the .part suffix. Its bytes differ from the server's, which shows
        // it was stored encrypted.
        assertEquals("audio_301.cache", file.getName());
        assertFalse(Arrays.equals(fetch(Media.audioUrl(server.getBaseUrl(), "301")), Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aPlainStartBetweenASavesQueuingAndItsRequestDownloadsTheSongOnce() {
        // First the queue is cleared, then the save's queuing intent is run by hand, which starts
        // the request intent. That intent is taken off the queue, so runServices below sees only
        // the plain startDownloader start. The save's request is replayed afterwards, and exactly
        // one download must result.
        runServices();
        AudioCacheHelper.saveOffline(activity, item(301, MediaType.TRACK), track(301));
        Intent queuing = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DownloaderServiceNew.class, queuing).create().get().onHandleIntent(queuing);
        Intent request = shadowOf(app).getNextStartedService();
        // the home's cache check starts the downloader, which runs before the save's request
        AudioCacheHelper.startDownloader(app);
        runServices();
        Robolectric.buildIntentService(DownloaderService.class, request).create().get().onHandleIntent(request);
        assertEquals(1, downloadIds().size());
    }

    @Test
    public void savedAlbumPlaylistAndVideoAreFiledUnderTheirIds() throws Exception {
        // The album and the playlist are saved through cacheTracks with their server track lists.
        // The video is saved through saveOffline with no track, after its content type is marked
        // VIDEO.
        MediaSetDetails album = details(202, MediaType.ALBUM);
        AudioCacheHelper.cacheTracks(activity, album.getTracks("music"), album);
        MediaSetDetails playlist = details(403, MediaType.PLAYLIST);
        AudioCacheHelper.cacheTracks(activity, playlist.getTracks("music"), playlist);
        MediaItem video = item(501, MediaType.VIDEO);
        video.setMediaContentType(MediaContentType.VIDEO);
        AudioCacheHelper.saveOffline(activity, video, null);
        runServices();
        assertEquals(CacheState.CACHING, AudioCacheManager.getAlbumCacheState(app, "202"));
        assertEquals(CacheState.CACHING, AudioCacheManager.getPlaylistCacheState(app, "403"));
        assertEquals(CacheState.CACHING, AudioCacheManager.getVideoCacheState(app, "501"));

        finishDownloads(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(CacheState.CACHED, AudioCacheManager.getAlbumCacheState(app, "202"));
        // The stub server's album 202 has 4 tracks and playlist 403 has 5, so every track of each
        // set reached CACHED.
        assertEquals(4, AudioCacheManager.getCachedAlbumCount(app, "202"));
        assertEquals(CacheState.CACHED, AudioCacheManager.getPlaylistCacheState(app, "403"));
        assertEquals(5, AudioCacheManager.getCachedPlaylistCount(app, "403"));
        assertEquals(CacheState.CACHED, AudioCacheManager.getVideoCacheState(app, "501"));
        // Set tracks announce themselves with albumId or playlistId extras. The video uses its own
        // action keyed by id.
        assertTrue(broadcast("track_cached", "albumId", 202));
        assertTrue(broadcast("track_cached", "playlistId", 403));
        assertTrue(broadcast("video_track_cached", 501));
    }

    @Test
    public void failedDownloadLeavesTheTrackNotCached() throws Exception {
        AudioCacheHelper.saveOffline(activity, item(302, MediaType.TRACK), track(302));
        runServices();
        // A failed download reverts the record to NOT_CACHED with an empty path and announces the
        // change through cache_state_updated.
        finishDownloads(DownloadManager.STATUS_FAILED);
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getTrackCacheState(app, "302"));
        assertEquals("", AudioCacheManager.getCachedFilePath(app, "302"));
        assertTrue(broadcast("cache_state_updated", 302));
    }

    @Test
    public void aSaveWhoseDownloadedFileIsGoneDoesNotHoldUpTheNextSave() throws Exception {
        AudioCacheHelper.saveOffline(activity, item(306, MediaType.TRACK), track(306));
        runServices();
        // reported done, but its file is gone: the encryption fails
        long gone = downloadIds().get(0);
        // The status is marked successful but no file is written. The wait below ends when the
        // record leaves CACHING, or after 10 s.
        shadowOf(downloads().getRequest(gone)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        new FileDownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, gone));
        long end = System.currentTimeMillis() + 10000;
        while (AudioCacheManager.getTrackCacheState(app, "306") == CacheState.CACHING && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(gone);

        AudioCacheHelper.saveOffline(activity, item(307, MediaType.TRACK), track(307));
        runServices();
        finishDownloads(DownloadManager.STATUS_SUCCESSFUL);
        // Song 307 still ends CACHED and encrypted, so the earlier failure left nothing blocking
        // the queue.
        assertEquals(CacheState.CACHED, AudioCacheManager.getTrackCacheState(app, "307"));
        File file = new File(AudioCacheManager.getTrackFilePath(app, "307"));
        assertFalse(Arrays.equals(fetch(Media.audioUrl(server.getBaseUrl(), "307")), Files.readAllBytes(file.toPath())));
    }

    @Test
    public void cachedTrackReadsBackAsTheServersMp3() throws Exception {
        AudioCacheHelper.saveOffline(activity, item(303, MediaType.TRACK), track(303));
        runServices();
        finishDownloads(DownloadManager.STATUS_SUCCESSFUL);
        String path = AudioCacheManager.getTrackFilePath(app, "303");
        // Decrypting the cached file with the same key, through the stream form, must give back
        // exactly the server's MP3 bytes.
        try (InputStream in = new StreamEncryptor(KEY, true, true).decryptStream(new FileInputStream(path))) {
            assertArrayEquals(fetch(Media.audioUrl(server.getBaseUrl(), "303")), in.readAllBytes());
        }
    }

    @Test
    public void trackTheServerHasNoStreamForIsNotCached() throws Exception {
        // The stub server has no stream for id 999. No download request is ever made and the
        // record ends NOT_CACHED with an empty path.
        AudioCacheHelper.saveOffline(activity, item(999, MediaType.TRACK), track(999));
        runServices();
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getTrackCacheState(app, "999"));
        assertEquals("", AudioCacheManager.getCachedFilePath(app, "999"));
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void trackDownloadsToTheStorageItsRecordIsOn() {
        // Song 304 is saved while external storage is mounted and song 305 after it is unmounted.
        // No download is finished; only each request's .part destination is compared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioCacheHelper.saveOffline(activity, item(304, MediaType.TRACK), track(304));
        runServices();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AudioCacheHelper.saveOffline(activity, item(305, MediaType.TRACK), track(305));
        runServices();
        List<Long> ids = downloadIds();
        // The mounted save goes under the external files directory and the unmounted one under the
        // internal files directory, both in audio_cache.
        assertEquals(new File(app.getExternalFilesDir(null), "audio_cache/audio_304.cache.part"), destination(ids.get(0)));
        assertEquals(new File(app.getFilesDir(), "audio_cache/audio_305.cache.part"), destination(ids.get(1)));
    }

    @Test
    public void keystreamCarriesOnAcrossChunks() throws Exception {
        // Random(7) makes the 250000 bytes the same on every run. The whole buffer is encrypted in
        // one call as the reference.
        byte[] plain = new byte[250000];
        new Random(7).nextBytes(plain);
        byte[] whole = plain.clone();
        new StreamEncryptor(KEY, true, false).encrypt(whole, 0, whole.length);
        byte[] chunked = plain.clone();
        StreamEncryptor encryptor = new StreamEncryptor(KEY, true, false);
        // The sizes sum to 250000, and the uneven 5 and 11 put the boundaries at offsets 102400,
        // 102405, 204805 and 204816. The loop moves off by the chunk just used through
        // chunks[i++].
        int[] chunks = {102400, 5, 102400, 11, 45184};
        for (int off = 0, i = 0; i < chunks.length; off += chunks[i++]) {
            encryptor.encrypt(chunked, off, chunks[i]);
        }
        // Equal output shows the encryptor keeps its keystream position between calls. The
        // decrypting stream, built with the third flag true, then recovers the plaintext.
        assertArrayEquals(whole, chunked);
        try (InputStream in = new StreamEncryptor(KEY, true, true).decryptStream(new ByteArrayInputStream(chunked))) {
            assertArrayEquals(plain, in.readAllBytes());
        }
    }
}
