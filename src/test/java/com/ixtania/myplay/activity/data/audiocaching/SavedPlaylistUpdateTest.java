/*
 * Checks that AudioCacheManager.updateCachedTracks, given a playlist's current tracks, starts the
 * download service for just the tracks not yet recorded under that playlist, and returns whether
 * it started anything. Each test runs on a fresh Robolectric activity whose list of started
 * services is emptied first, so the next started service read back is the one the call under test
 * asked for. Track records are seeded with insertTrackRecord, whose last argument "40" matches the
 * id of the playlist built in setUp.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.Activity;
import android.content.Intent;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A playlist saved offline takes in the tracks added to it later, as the details page asks when
 * it shows the playlist (AudioCacheManager.updateCachedTracks).
 */
@RunWith(RobolectricTestRunner.class)
public class SavedPlaylistUpdateTest {

    /**
     * The activity is the context passed to the cache calls, and its shadow records every service
     * they start.
     */
    private Activity activity;
    private MediaItem playlist;
    private MediaSetDetails details;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Without clearing it, getNextStartedService would return the start-up service's intent
        // first, and the checks below would read the wrong intent.
        shadowOf(activity).clearStartedServices(); // the application's own start-up service
        // The id 40 is what ties this item to the track records seeded with "40" as their last
        // argument.
        playlist = new MediaItem(40, "Forty", null, null, null, null, "playlist", 2, 0, null);
        details = new MediaSetDetails();
        // Marks the details as a playlist's, the kind of set whose update this test covers.
        details.setMediaType(MediaType.PLAYLIST);
    }

    @Test
    public void aSavedPlaylistQueuesOnlyItsNewTracks() {
        // Track 1 is already recorded as CACHED under playlist 40, so of tracks 1 and 2 only track
        // 2 is new.
        AudioCacheManager.insertTrackRecord(activity, "1", null, null, CacheState.CACHED.toString(), "0", "40");
        List<Track> tracks = Arrays.asList(track(1), track(2));

        // A true result means a download was started for the new tracks.
        assertTrue(AudioCacheManager.updateCachedTracks(activity, tracks, playlist, details));

        Intent started = shadowOf(activity).getNextStartedService();
        // The queued tracks travel as a Serializable list in the start intent; the cast is to
        // List<?> and each element is cast to Track where it is read.
        List<?> queued = (List<?>) started.getSerializableExtra("download_itemable_list");
        assertEquals(1, queued.size());
        // One queued item, and it is track 2: two tracks given minus the one already recorded.
        assertEquals(2, ((Track) queued.get(0)).getId());
        // nothing left to queue: no second start
        AudioCacheManager.insertTrackRecord(activity, "2", null, null, CacheState.CACHED.toString(), "0", "40");
        // Once track 2 is recorded too, both tracks are known, so the call returns false.
        assertFalse(AudioCacheManager.updateCachedTracks(activity, tracks, playlist, details));
        // A null here proves the second call started no service at all.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void aPlaylistNotSavedQueuesNothing() {
        // With no track recorded under playlist 40, the playlist does not count as saved offline,
        // so even a new track 3 is not queued.
        assertFalse(AudioCacheManager.updateCachedTracks(activity, Arrays.asList(track(3)), playlist, details));
        assertNull(shadowOf(activity).getNextStartedService());
    }

    /**
     * Builds a minimal track of type "music" whose only meaningful field is its id.
     */
    private static Track track(long id) {
        return new Track(id, "Track " + id, null, null, null, null, null, 0, "music");
    }
}
