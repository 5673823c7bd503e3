/*
 * Checks the lists behind the downloads screen's playlist section: getCachedMediaSets for
 * playlists whose details are stored and that have at least one recorded track,
 * getCachedVideoPlaylists for video playlists kept by updateVideoPlaylistCache, and
 * getUserPlaylists with a where clause given by the caller. Data goes in through the same
 * AudioCacheManager write methods the app uses and is read back through the list methods, so the
 * tests pin down how writes and reads fit together rather than the table layout.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlaylistVideo;
import com.ixtania.myplay.activity.playlist.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The downloads' playlist lists: the playlists saved offline (some track saved), the user's own
 * playlists saved offline, and the video playlists saved offline, each latest saved first.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPlaylistsListTest {

    /**
     * All writes and reads in a test go through this one application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stores a minimal details JSON whose title is what getTitle later returns, then sleeps 5 ms
     * so that successive saves are apart in time and the latest-first order between them is fixed.
     */
    private void saveDetails(String id, String type, String title) throws InterruptedException {
        // The id goes into the JSON unquoted, as a number.
        AudioCacheManager.saveMediaDetails(context, id, type, "{\"id\":" + id + ",\"title\":\"" + title + "\"}");
        Thread.sleep(5);
    }

    @Test
    public void onlyPlaylistsWithASavedTrackAreListedLatestFirst() throws InterruptedException {
        saveDetails("40", MediaType.PLAYLIST.toString(), "Forty");
        saveDetails("41", MediaType.PLAYLIST.toString(), "Forty-one");
        // Playlist 42 has stored details but no track record, so it must be left out of the list.
        saveDetails("42", MediaType.PLAYLIST.toString(), "Nothing saved");
        // Id 43 is stored as an album, and its track is recorded with album "43" and playlist "0",
        // so it is not among the two sets expected.
        saveDetails("43", MediaType.ALBUM.toString(), "An album");
        AudioCacheManager.insertTrackRecord(context, "1", "/t/1", null, CacheState.CACHED.toString(), "0", "40");
        // Track 2 is only CACHING, yet it still makes playlist 41 count as saved.
        AudioCacheManager.insertTrackRecord(context, "2", null, null, CacheState.CACHING.toString(), "0", "41");
        AudioCacheManager.insertTrackRecord(context, "3", null, null, CacheState.CACHED.toString(), "43", "0");

        List<MediaSetDetails> sets = AudioCacheManager.getCachedMediaSets(context);

        // Two sets are expected, 40 and 41. Playlist 41 was saved after 40, so it comes first.
        assertEquals(2, sets.size());
        assertEquals("Forty-one", sets.get(0).getTitle());
        assertEquals("Forty", sets.get(1).getTitle());
        // The media type is read back from the type stored with the details.
        assertEquals(MediaType.PLAYLIST, sets.get(1).getMediaType());
    }

    @Test
    public void aSavedVideoPlaylistIsReadFromItsSavedAnswer() {
        List<MediaItem> videos = Arrays.asList(
                new MediaItem(11, "v11", null, null, null, null, "video", 0, 0L, null),
                new MediaItem(12, "v12", null, null, null, null, "video", 0, 0L, null));
        // The stored answer carries the playlist's name and image under content, plus its full
        // video list; the playlist read back takes its name, thumbnail and videos from this text.
        String answer = "{\"response\":{\"content\":{\"id\":7,\"name\":\"Seven\",\"image\":\"http://img/7.jpg\"},"
                + "\"videos\":[{\"id\":11,\"title\":\"v11\"},{\"id\":12,\"title\":\"v12\"}]}}";
        // Only video 11 is recorded, as CACHED; video 12 has no record.
        AudioCacheManager.insertMediaRecord(context, "11", "/v/11.mp4", "", CacheState.CACHED.toString());
        // Playlist 7 contains video 11, so its answer is kept.
        AudioCacheManager.updateVideoPlaylistCache(context, videos, "7", answer);
        // none of this one's videos is saved: it is not kept
        AudioCacheManager.updateVideoPlaylistCache(context, Arrays.asList(videos.get(1)), "8", answer);

        // An out-parameter: getCachedVideoPlaylists fills it with the ids of the playlists it
        // returns.
        ArrayList<String> ids = new ArrayList<String>();
        List<PlaylistVideo> playlists = AudioCacheManager.getCachedVideoPlaylists(context, ids);

        // One playlist: "7" is kept and "8" was dropped.
        assertEquals(1, playlists.size());
        assertEquals(Arrays.asList("7"), ids);
        assertEquals("Seven", playlists.get(0).getName());
        assertEquals("http://img/7.jpg", playlists.get(0).getThumbnailUrl());
        // Both videos come from the kept answer even though only one of them is saved.
        assertEquals(2, playlists.get(0).getVideos().size());
    }

    @Test
    public void aSavedUserPlaylistRowKeepsItsNameAndTrackCount() {
        // The arguments are the id, the name, the track ids as comma-separated text, the playlist
        // JSON, an empty string and the cache state.
        AudioCacheManager.savePlaylist(context, 50, "Mine", "1,2", "{\"id\":50,\"name\":\"Mine\",\"track_count\":2}",
                "", CacheState.CACHED.toString());
        AudioCacheManager.savePlaylist(context, 51, "Queued", "3", "{\"id\":51,\"name\":\"Queued\",\"track_count\":1}",
                "", CacheState.QUEUED.toString());

        // the downloads list's own query: user playlists whose state is CACHED
        List<Playlist> saved = AudioCacheManager.getUserPlaylists(context,
                AudioCacheDatabase.tableColumns[3][6] + "='" + CacheState.CACHED.toString() + "'");

        // Only playlist 50 matches; playlist 51 is QUEUED.
        assertEquals(1, saved.size());
        // A downloads-list row is built from the stored playlist. Its track count of 2 agrees with
        // both the saved track_count and the two ids "1,2".
        MediaSetDetails row = new MediaSetDetails(saved.get(0), true);
        assertEquals("Mine", row.getTitle());
        assertEquals(2, row.getTrackCount());
    }
}
