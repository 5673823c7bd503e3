/*
 * Checks which saved songs the downloads tab lists, depending on the user's plan flags in
 * AppPreferences. Records are written straight into the cache store through the save helper, and
 * the subscription flags are then flipped to switch between the full saved list and the
 * cached-only list. The second test covers the separate offline gate, which a trial plan alone
 * opens.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The downloaded-songs tab: a user with a plan sees the saved songs latest first, any other user
 * sees every song he saved with its state (the rows not saved yet ask him to upgrade).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadListsTest {

    @Test
    public void theListDependsOnThePlan() {
        // Three songs are stored in order 1, 2, 3, and only the middle one is still QUEUED.
        Context context = RuntimeEnvironment.getApplication();
        save(context, "1", "First", CacheState.CACHED);
        save(context, "2", "Second", CacheState.QUEUED);
        save(context, "3", "Third", CacheState.CACHED);

        // With fresh preferences there is no plan, so the full saved list applies and the QUEUED
        // row stays in it with its state. Index 1 is the middle of three, so "Second" is there
        // whichever way the list is sorted.
        assertFalse(AudioCacheHelper.isCachingEnabled(context));
        List<MediaItem> saved = AudioCacheManager.loadSavedTracks(context);
        assertEquals(3, saved.size());
        assertEquals("Second", saved.get(1).getTitle());
        assertEquals(CacheState.QUEUED, saved.get(1).getCacheState());

        // Setting the plan flag switches to loadCachedTracks. It drops the QUEUED row and returns
        // the two CACHED ones with the later-stored "Third" ahead of "First".
        AppPreferences.getInstance(context).setIsUserHasSubscriptionPlan(true);
        assertTrue(AudioCacheHelper.isCachingEnabled(context));
        List<MediaItem> cached = AudioCacheManager.loadCachedTracks(context);
        assertEquals(2, cached.size());
        assertEquals("Third", cached.get(0).getTitle());
        assertEquals("First", cached.get(1).getTitle());
    }

    @Test
    public void savedSongsPlayOfflineOnlyWithAPlanOrATrial() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences preferences = AppPreferences.getInstance(context);
        // No trial or plan flag is set yet, so offline play starts disabled. The trial flag alone
        // is enough to enable it.
        assertFalse(AudioCacheHelper.isOfflineEnabled(context));
        preferences.setIsUserHasTrialSubscriptionPlan(true);
        assertTrue(AudioCacheHelper.isOfflineEnabled(context));
    }

    /**
     * The detail JSON puts the id in unquoted as content_id. The file path points nowhere, and "0"
     * fills both trailing id slots, the same positions the albums test uses for album and playlist
     * ids.
     */
    private static void save(Context context, String id, String title, CacheState state) {
        String detail = "{\"response\":{\"content_id\":" + id + ",\"title\":\"" + title + "\",\"album_name\":\"Album\"}}";
        AudioCacheManager.insertTrackRecord(context, id, "/none/" + id + ".mp3", detail, state.toString(), "0", "0");
    }
}
