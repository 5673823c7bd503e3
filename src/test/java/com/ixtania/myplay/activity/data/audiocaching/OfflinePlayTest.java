/*
 * Covers playing downloaded songs. The first test calls playOffline against a hand-inserted cache
 * record and catches the resulting play-now in a listener activity. The second drives the real
 * home screen through AppDriver: it saves a song offline from its album row, finishes the
 * download, and plays it. It then watches the player's plain copy named playing_<id> in the cache
 * directory appear while the song plays and disappear once a different song is playing.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.findFragment;
import static com.ixtania.myplay.activity.AppDriver.scrolledTo;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.vvproduction.jiosaavn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A tap on a downloaded track plays it from the cache through the screen's "play now".
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTest {

    /**
     * The rule supplies the running app, start, runServices and finishDownloads used by the screen
     * test.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void aCachedTrackIsPlayedAndAMissingOneIsNot() {
        PlayingActivity activity = Robolectric.buildActivity(PlayingActivity.class).setup().get();
        // Track 401 is recorded as CACHED at a path that does not exist. Track 402 has no record
        // at all.
        AudioCacheManager.insertTrackRecord(activity, "401", "/x/401.mp3",
                "{\"id\":401,\"title\":\"Harbour Lights\"}", "CACHED", null, null);

        // Only 401 reaches play-now. The item is rebuilt from the stored detail JSON with id and
        // title, typed TRACK, and given the content type passed here.
        AudioCacheHelper.playOffline(activity, 401L, MediaContentType.MUSIC);
        AudioCacheHelper.playOffline(activity, 402L, MediaContentType.MUSIC);

        assertEquals(1, activity.played.size());
        MediaItem item = activity.played.get(0);
        assertEquals(401L, item.getId());
        assertEquals("Harbour Lights", item.getTitle());
        assertEquals(MediaType.TRACK, item.getMediaType());
        assertEquals(MediaContentType.MUSIC, item.getMediaContentType());
    }

    /** The player's plain copies of the song's cache file, in the app's cache directory. */
    private File[] plainCopies(String id) {
        // Lists cache-directory files whose names start with playing_ and the song id.
        return driver.app.getCacheDir().listFiles((dir, name) -> name.startsWith("playing_" + id));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSavedSongsPlainCopyIsDeletedOnceAnotherSongPlays() throws Exception {
        HomeActivity home = driver.start();
        // The album tile is scrolled into view and tapped. The test then waits for the details
        // fragment and for its track list to show the song.
        tap(scrolledTo(home, "Mustard Fields at Dusk"), "Mustard Fields at Dusk");
        await(() -> findFragment(home.getSupportFragmentManager(), MediaDetailsFragment.class) != null, "the album");
        View album = findFragment(home.getSupportFragmentManager(), MediaDetailsFragment.class).getView();
        await(() -> find(album, "Tractor Disco") != null, "the album's songs");
        // the song saved offline from its row
        View row = find(album, "Tractor Disco");
        // Climbs from the title's view to the enclosing track row so that the row's own
        // cache-state control can be found.
        while (row.getId() != R.id.media_details_track) {
            row = (View) row.getParent();
        }
        // performClick returns true only when a click listener handled the tap, so this proves the
        // save was triggered.
        assertTrue(row.findViewById(R.id.media_details_progress_cache_state).performClick());
        driver.runServices();
        driver.finishDownloads();

        // played from its cache file, then another song of the album played
        tap(album, "Tractor Disco");
        driver.runServices();
        await(() -> PlayerService.instance.getCurrentTrack().getId() == 314
                && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "the saved song playing");
        assertEquals("the copy it plays", 1, plainCopies("314").length);
        tap(album, "Mustard Fields");
        // Once a different track is playing, no copy of 314 may remain in the cache directory.
        await(() -> PlayerService.instance.getCurrentTrack().getId() != 314
                && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "the next song playing");
        assertEquals("copies left after it", 0, plainCopies("314").length);
    }

    /**
     * Listener activity that records play-now selections and ignores every other option callback.
     */
    public static class PlayingActivity extends Activity implements MediaItemOptionListener {
        final List<MediaItem> played = new ArrayList<>();

        @Override
        public void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position) {
            played.add(mediaItem);
        }

        @Override
        public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionShareSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position) {
        }

        @Override
        public void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position) {
        }
    }
}
