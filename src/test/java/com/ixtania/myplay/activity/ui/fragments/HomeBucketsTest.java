/*
 * Checks how the home screen's downloads bucket is built from the offline cache: one CACHED and
 * one QUEUED track are inserted, and getDownloadedContents must return only the cached one, read
 * from its stored JSON and tagged with the bucket's type id.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.app.Application;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The home screen's downloads bucket ("userMydownload"), which it fills from the offline cache.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBucketsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsBucketHoldsOnlyTheCachedTracks() {
        // The third argument is the track's JSON, from which the listing later takes its id and
        // name.
        AudioCacheManager.insertTrackRecord(app, "301", "/x/301.mp3",
                "{\"id\":301,\"title\":\"Rooftop Kites\"}", "CACHED", null, null);
        // A QUEUED record is still in the cache table but must not count as downloaded.
        AudioCacheManager.insertTrackRecord(app, "302", "/x/302.mp3",
                "{\"id\":302,\"title\":\"Still Queued\"}", "QUEUED", null, null);

        List<HomeListingContent> contents = AudioCacheManager.getDownloadedContents(app);

        // Only the CACHED record makes it into the listing.
        assertEquals(1, contents.size());
        assertEquals(301, contents.get(0).getContentId());
        assertEquals("Rooftop Kites", contents.get(0).getName());
        // Each entry is tagged with the type id userMydownload.
        assertEquals("userMydownload", contents.get(0).getTypeId());
    }
}
