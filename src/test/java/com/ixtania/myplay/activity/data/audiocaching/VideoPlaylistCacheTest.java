/*
 * Checks AudioCacheManager.updateVideoPlaylistCache, which keeps a video playlist's server answer
 * only while at least one of its videos has a media record, and the state it reports. The
 * playlist's state is worked out from the states of its videos' records: CACHING while any is
 * CACHING, PARTIAL when some are CACHED and some are not, and CACHED when all are. The kept answer
 * is dropped only when updateVideoPlaylistCache runs again after the last saved video is deleted.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The video playlist screen's offline copy: a playlist with a saved video keeps its answer (read
 * back instead of asking the server) and shows the state of its videos; one with none saved is
 * forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaylistCacheTest {

    /**
     * Builds a minimal video item that carries just its id and title.
     */
    private static MediaItem video(long id) {
        return new MediaItem(id, "v" + id, null, null, null, null, "video", 0, 0L, null);
    }

    @Test
    public void aPlaylistIsKeptWhileOneOfItsVideosIsSavedAndShowsTheirState() {
        Context context = RuntimeEnvironment.getApplication();
        List<MediaItem> videos = Arrays.asList(video(11), video(12));

        // No video has a record yet, so nothing is kept: no answer, and the state is NOT_CACHED.
        AudioCacheManager.updateVideoPlaylistCache(context, videos, "7", "{\"answer\":1}");
        assertNull(AudioCacheManager.getVideoPlaylistResponse(context, "7"));
        assertEquals(CacheState.NOT_CACHED, AudioCacheManager.getVideoPlaylistCacheState(context, "7"));

        // Video 11 is saved with a file path; video 12 is still downloading and has an empty path.
        AudioCacheManager.insertMediaRecord(context, "11", "/v/11.mp4", "", CacheState.CACHED.toString());
        AudioCacheManager.insertMediaRecord(context, "12", "", "", CacheState.CACHING.toString());
        // The same call now keeps the answer because video 11 is saved.
        AudioCacheManager.updateVideoPlaylistCache(context, videos, "7", "{\"answer\":1}");
        assertEquals("{\"answer\":1}", AudioCacheManager.getVideoPlaylistResponse(context, "7"));
        // One CACHING video makes the playlist CACHING, while the cached count counts only CACHED
        // records, which gives 1.
        assertEquals(CacheState.CACHING, AudioCacheManager.getVideoPlaylistCacheState(context, "7"));
        assertEquals(1L, AudioCacheManager.getVideoPlaylistCachedCount(context, "7"));

        AudioCacheManager.updateMediaState(context, "12", CacheState.NOT_CACHED.toString());
        // One video CACHED and one NOT_CACHED gives PARTIAL.
        assertEquals(CacheState.PARTIAL, AudioCacheManager.getVideoPlaylistCacheState(context, "7"));
        AudioCacheManager.updateMediaState(context, "12", CacheState.CACHED.toString());
        // Both videos CACHED gives CACHED.
        assertEquals(CacheState.CACHED, AudioCacheManager.getVideoPlaylistCacheState(context, "7"));

        // Deleting both records alone does not drop the answer; the update call below does.
        AudioCacheManager.deleteVideo(context, "11");
        AudioCacheManager.deleteVideo(context, "12");
        AudioCacheManager.updateVideoPlaylistCache(context, videos, "7", "{\"answer\":1}");
        assertNull(AudioCacheManager.getVideoPlaylistResponse(context, "7"));
    }
}
