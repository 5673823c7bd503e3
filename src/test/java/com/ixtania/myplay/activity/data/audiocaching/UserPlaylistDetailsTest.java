/*
 * Checks a user playlist's row in the cache. savePlaylist creates the row, updatePlaylist adds the
 * set details JSON that getCachedPlaylistDetails parses back into MediaSetDetails, and
 * updateCacheState sets the state that getUserPlaylistCacheState reads. Unknown ids read as null
 * details and as NOT_CACHED.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemDetail;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A user playlist on the details page: the set details saved with it after a page of tracks
 * (read back when the page opens again) and its saved cache state.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlaylistDetailsTest {

    /**
     * Set details with two tracks, standing for one page of the playlist's tracks.
     */
    private static final String SET = "{\"id\":5,\"title\":\"Mine\",\"tracks\":[{\"id\":1,\"title\":\"One\"},{\"id\":2,\"title\":\"Two\"}]}";

    @Test
    public void aPageOfTracksIsSavedWithThePlaylistAndListedAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the playlist row, with no track ids and NOT_CACHED, that the later calls update
        // and read.
        AudioCacheManager.savePlaylist(context, 5, "Mine", "", "{\"id\":5,\"name\":\"Mine\"}", "", CacheState.NOT_CACHED.toString());

        // Stores the set details JSON with the row; the null and false arguments are passed as
        // they are.
        AudioCacheManager.updatePlaylist(context, "5", null, SET, false);

        MediaSetDetails details = AudioCacheManager.getCachedPlaylistDetails(context, "5");
        List<MediaItemDetail> rows = new ArrayList<MediaItemDetail>();
        // Appends one row per track to the list; the positions are zero-based, so the second row
        // has position 1 and holds track 2.
        details.fillMediaItemDetails("playlist", rows);
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(1).getPosition());
        assertEquals(2, rows.get(1).getTrack().getId());
        // the name stays and the playlist still lists under it
        assertEquals("Mine", AudioCacheManager.getUserPlaylists(context, null).get(0).getName());
        // Unlike the album lookup, which gives "", a playlist that was never saved gives null
        // details.
        assertNull(AudioCacheManager.getCachedPlaylistDetails(context, "6"));
    }

    @Test
    public void theSavedStateOfAUserPlaylistIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        AudioCacheManager.savePlaylist(context, 5, "Mine", "", "{\"id\":5,\"name\":\"Mine\"}", "", CacheState.NOT_CACHED.toString());

        // The null last argument is passed as it is.
        AudioCacheManager.updateCacheState(context, "5", CacheState.CACHED, null);

        assertEquals(CacheState.CACHED, AudioCacheManager.getUserPlaylistCacheState(context, "5"));
        // A playlist with no row reads as NOT_CACHED, not null.
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getUserPlaylistCacheState(context, "6"));
    }
}
