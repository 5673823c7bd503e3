/*
 * Inserts three CACHED rows, two of them pointing at a path with no file, and runs the track check
 * and the video check. The row whose file exists stays CACHED, and the rows whose file is missing
 * become NOT_CACHED. refreshCacheCount then stores in AppPreferences how many songs are still
 * cached.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * The home screen's cache check: a saved song or video whose file has gone is offered for saving
 * again, one whose file is there stays saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAvailabilityTest {

    @Test
    public void aSavedItemWhoseFileIsGoneIsNoLongerCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // createTempFile makes a real file on disk, while gone.mp3 only names a path that is never
        // created.
        File kept = File.createTempFile("kept", ".mp3", context.getCacheDir());
        File gone = new File(context.getCacheDir(), "gone.mp3");
        AudioCacheManager.insertTrackRecord(context, "1", kept.getPath(), "", CacheState.CACHED.toString(), "0", "0");
        AudioCacheManager.insertTrackRecord(context, "2", gone.getPath(), "", CacheState.CACHED.toString(), "0", "0");
        AudioCacheManager.insertMediaRecord(context, "3", gone.getPath(), "", CacheState.CACHED.toString());

        AudioCacheManager.checkTracksAvailability(context);
        AudioCacheManager.checkVideoTracksAvailability(context);

        assertEquals(CacheState.CACHED, AudioCacheManager.getTrackCacheState(context, "1"));
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getTrackCacheState(context, "2"));
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getVideoCacheState(context, "3"));
        // the count the free-download prompt compares is the songs still saved
        AudioCacheHelper.refreshCacheCount(context);
        // Track 1 is the only song row still CACHED, so the stored count is 1.
        assertEquals(1, com.ixtania.myplay.activity.data.preferences.AppPreferences.getInstance(context).getFreeCachedSongsCount());
    }
}
