/*
 * Runs the encryption SDK end to end on real files in a temporary folder. FileEncryptor stores a
 * generated tagged MP3 in encrypted form and decrypts it back. FileDownloadService fetches from a
 * local HttpServer and stores the result. FileDownloadReceiver handles a finished DownloadManager
 * download. Results are read from stored files named "<name>_<id>_hun.hgm" and from broadcasts
 * recorded by Robolectric. awaitBroadcast polls for those broadcasts because they are sent from
 * another thread. Settings live in the SDK's shared preferences, reached through prefs().
 */
package com.ixtania.myplay.xender_encryption;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.mpatric.mp3agic.ID3v24Tag;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncryptionSdkTest {
    /**
     * Action of the success broadcast; the failure test checks its own action string.
     */
    private static final String ENCRYPTED = "com.ixtania.sdk.encryption.ACTION_FILE_ENCRYPTED";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void storedMp3DecryptsForPlaybackAndKeepsTrackDetails() throws Exception {
        byte[] mp3 = mp3();
        // The stored name carries the track id between underscores, 77.
        File src = write("song.mp3", mp3), stored = new File(dir.getRoot(), "song_77_hun.hgm");
        FileEncryptor encryptor = new FileEncryptor(ctx);
        FileOutputStream out = new FileOutputStream(stored);
        assertTrue(encryptor.encryptFileForTrack(src.getPath(), out, "0"));
        out.close();
        // The stored bytes must differ from the plain MP3.
        assertFalse(Arrays.equals(mp3, Files.readAllBytes(stored.toPath())));

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // encryptFile on the stored file writes the decrypted bytes, and they must match the
        // original MP3 exactly.
        assertTrue(encryptor.encryptFile(stored.getPath(), played));
        assertArrayEquals(mp3, played.toByteArray());
        // The title "Song" comes from the ID3 tag that mp3() writes.
        TrackInfo info = encryptor.getTrackInfo(stored.getPath());
        assertEquals("Song", info.getTitle());
        TrackStore.getAudioDuration(ctx, info);
        assertEquals("77", info.getTrackId()); // taken from the file name on playback
    }

    @Test
    public void serviceDownloadsAndEncrypts() throws Exception {
        // The id passed as "trac_id" comes back as "extra_id". The path joins the download folder
        // from prefs with "song_42_hun.hgm", and "song" matches the URL's file name.
        Intent sent = download(mp3(), "42");
        assertEquals(ENCRYPTED, sent.getAction());
        assertEquals("42", sent.getStringExtra("extra_id"));
        assertEquals(new File(dir.getRoot(), "song_42_hun.hgm").getPath(), sent.getStringExtra("extra_PATH"));
        assertTrue(new File(sent.getStringExtra("extra_PATH")).exists());
    }

    @Test
    public void serviceReportsFailureWhenDownloadIsNoMp3() throws Exception {
        // 1000 zero bytes are no MP3. The service must send the failure action and leave no
        // song_43_hun.hgmt file.
        Intent sent = download(new byte[1000], "43");
        assertEquals("com.ixtania.sdk.encryption.ACTION_FILE_DOWNLOAD_FAILED", sent.getAction());
        assertFalse(new File(dir.getRoot(), "song_43_hun.hgmt").exists());
    }

    @Test
    public void receiverEncryptsFinishedDownload() throws Exception {
        // path is static, so the provider instance created by Robolectric can read it. The file in
        // the temp folder has the .hgmt extension, and song_5_hun.hgm must appear beside it.
        Downloads.path = write("song_5_hun.hgmt", mp3()).getPath();
        // Registers Downloads under the authority "downloads", so queries there answer the path
        // above.
        Robolectric.setupContentProvider(Downloads.class, "downloads");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/song.mp3"));
        long id = ((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        // Marks the enqueued request as successful in Robolectric's shadow.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Stores the key "<id>" and the key "id_<id>", which holds track id 5. The test later
        // expects the "<id>" key to be gone after the receiver runs.
        prefs().edit().putString("" + id, "").putString("id_" + id, "5").commit();

        new FileDownloadReceiver().onReceive(ctx, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent sent = awaitBroadcast();
        assertEquals(ENCRYPTED, sent.getAction());
        assertEquals("5", sent.getStringExtra("extra_id"));
        assertTrue(new File(dir.getRoot(), "song_5_hun.hgm").exists());
        assertFalse(prefs().contains("" + id));
    }

    /**
     * Serves body for any path from an HttpServer on a free local port, chosen by binding to port
     * 0. It stores the download folder in prefs and calls onHandleIntent directly on the test
     * thread. The server stops in finally even if the service throws.
     */
    private Intent download(byte[] body, String id) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The content length equals the body length, so exactly these bytes are sent.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            prefs().edit().putString("download_path", dir.getRoot().getPath()).commit();
            Intent intent = new Intent(ctx, FileDownloadService.class).putExtra("trac_id", id)
                    .putExtra("file_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3");
            Robolectric.buildIntentService(FileDownloadService.class, intent).create().get().onHandleIntent(intent);
            return awaitBroadcast();
        } finally {
            server.stop(0);
        }
    }

    /** Waits for the broadcast that the encrypting thread sends. */
    private Intent awaitBroadcast() throws InterruptedException {
        // Polls every 50 ms, up to 200 times, about 10 seconds. If nothing has arrived,
        // sent.get(0) throws IndexOutOfBoundsException and the test fails.
        List<Intent> sent = shadowOf((Application) ctx).getBroadcastIntents();
        for (int i = 0; i < 200 && sent.isEmpty(); i++) {
            Thread.sleep(50);
            sent = shadowOf((Application) ctx).getBroadcastIntents();
        }
        return sent.get(0);
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("ixtania_sdk", Context.MODE_PRIVATE);
    }

    private File write(String name, byte[] data) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** Six silent MPEG-1 Layer III frames (64 kbit/s, 44.1 kHz) with an ID3v2 tag. */
    private byte[] mp3() throws Exception {
        byte[] frame = new byte[208];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = 0x50;
        byte[] frames = new byte[frame.length * 6];
        for (int i = 0; i < 6; i++) System.arraycopy(frame, 0, frames, i * frame.length, frame.length);
        // mp3agic opens the untagged frames, and save writes a new file that carries the ID3v2.4
        // tag. The bytes of that tagged file are returned.
        File raw = write("raw.mp3", frames), tagged = new File(dir.getRoot(), "tagged.mp3");
        com.mpatric.mp3agic.Mp3File file = new com.mpatric.mp3agic.Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle("Song");
        tag.setAlbum("Album");
        tag.setArtist("Artist");
        file.setId3v2Tag(tag);
        file.save(tagged.getPath());
        return Files.readAllBytes(tagged.toPath());
    }

    /** The downloads provider: answers the file path of a finished download. */
    public static class Downloads extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override public String getType(Uri u) { return null; }

        @Override public Uri insert(Uri u, ContentValues v) { return null; }

        @Override public int delete(Uri u, String s, String[] a) { return 0; }

        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
