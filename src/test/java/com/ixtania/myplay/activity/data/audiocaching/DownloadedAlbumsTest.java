/*
 * Checks that the downloaded-albums list joins stored set details with saved track records. An
 * album appears only when its details were saved as an ALBUM and at least one track filed under
 * its id is CACHED.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The downloads' Albums tab lists the albums whose details were stored and of which a track is
 * saved offline.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedAlbumsTest {

    @Test
    public void anAlbumIsListedOnceOneOfItsTracksIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        // Details are stored for two albums and one playlist, each with a JSON body carrying a
        // numeric id and a title.
        AudioCacheManager.saveMediaDetails(context, "7", MediaType.ALBUM.toString(), "{\"id\":7,\"title\":\"Seven\"}");
        AudioCacheManager.saveMediaDetails(context, "8", MediaType.ALBUM.toString(), "{\"id\":8,\"title\":\"Eight\"}");
        AudioCacheManager.saveMediaDetails(context, "9", MediaType.PLAYLIST.toString(), "{\"id\":9,\"title\":\"Nine\"}");
        // The sixth argument files a track under an album id and the seventh under a playlist id.
        // Track 71 is the only CACHED one under an album.
        AudioCacheManager.insertTrackRecord(context, "71", "/x/71", "{}", CacheStatus.CacheState.CACHED.toString(), "7", null);
        AudioCacheManager.insertTrackRecord(context, "81", "/x/81", "{}", CacheStatus.CacheState.QUEUED.toString(), "8", null);
        AudioCacheManager.insertTrackRecord(context, "91", "/x/91", "{}", CacheStatus.CacheState.CACHED.toString(), null, "9");

        List<MediaSetDetails> albums = AudioCacheManager.getCachedAlbums(context);

        // album 8 is only queued, and 9 is a playlist
        assertEquals(1, albums.size());
        // The id comes back as a number and the title as stored, both read from the saved details
        // JSON.
        assertEquals(7, albums.get(0).getId());
        assertEquals("Seven", albums.get(0).getTitle());
    }
}
