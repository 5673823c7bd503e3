/*
 * Drives the app's main jobs through the AppDriver rule: start the home, act on views found by
 * their text, then wait with await for the outcome. Tapping a song only queues a service start,
 * and the queue runs when the driver runs services. Downloads likewise complete only when
 * finishDownloads is called. So each test keeps the order tap, run services or downloads, then
 * check. The helpers look fragments up by type in the home's fragment manager at the moment of the
 * check, so a replaced fragment is never held by a stale reference.
 */
package com.ixtania.myplay.activity.ui;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.findFragment;
import static com.ixtania.myplay.activity.AppDriver.scrolledTo;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static com.ixtania.myplay.activity.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.FullMusicPlayerFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.vvproduction.jiosaavn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/**
 * The app's jobs as a user does them, from the launcher or from the home screen the start leaves,
 * against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AppJobsTest {

    /**
     * As a JUnit rule, the driver wraps each test with its own setup and teardown. Its server and
     * app are used directly below.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /** The view of the first fragment of this type the home shows, or null. */
    private static View screen(HomeActivity home, Class<? extends Fragment> type) {
        Fragment fragment = findFragment(home.getSupportFragmentManager(), type);
        return fragment == null ? null : fragment.getView();
    }

    private static boolean shows(HomeActivity home, Class<? extends Fragment> type, String text) {
        // The null check comes first, so find is never handed a null view when the fragment is
        // absent.
        return screen(home, type) != null && find(screen(home, type), text) != null;
    }

    /**
     * Starts the home and taps the tile bearing the title. It then runs the queued services and
     * waits until PlayerService reports that same title as PLAYING. The null check on the current
     * track covers the moment before any track is set.
     */
    private HomeActivity playing(String title) {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), title);
        // runServices sits between the tap and the wait, so the player start queued by the tap is
        // handled.
        driver.runServices();
        await(() -> PlayerService.instance.getCurrentTrack() != null
                && title.equals(PlayerService.instance.getCurrentTrack().getTitle())
                && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "playing " + title);
        return home;
    }

    @Test
    public void theStartAcceptsTheTermsAndShowsTheHomeFeedToItsEnd() {
        HomeActivity home = driver.start();
        View feed = home.findViewById(R.id.recyclerView);
        assertNotNull(find(feed, "Trending Now"));
        assertNotNull(find(feed, "Rooftop Kites"));
        // The browse row starts off screen, so scrolledTo moves the feed to it. The assert message
        // lists every feed text, so a failure shows what was reached.
        scrolledTo(home, "Browse by Category");
        assertNotNull(texts(feed).toString(), find(feed, "Browse by Category"));
    }

    @Test
    public void aSongTileOnTheHomePlaysThatSongInTheMiniPlayer() {
        HomeActivity home = playing("Rooftop Kites");
        TextView title = home.findViewById(R.id.player_bar_title);
        await(() -> title.isShown() && title.getText().toString().equals("Rooftop Kites"), "the mini player's title");
    }

    @Test
    public void anAlbumTileOpensItsDetailsWithItsSongs() {
        HomeActivity home = driver.start();
        // scrolledTo brings the album tile into reach and returns the view to tap it in.
        tap(scrolledTo(home, "Mustard Fields at Dusk"), "Mustard Fields at Dusk");
        await(() -> shows(home, MediaDetailsFragment.class, "Village Fair Lights"), "the album's songs");
        View page = screen(home, MediaDetailsFragment.class);
        // containsAll ignores order and extra texts, so the page may also hold headers and other
        // rows.
        assertTrue(texts(page).toString(), texts(page).containsAll(Arrays.asList("Mustard Fields", "Tractor Disco", "Dhol at Dusk")));
    }

    @Test
    public void aSearchShowsTheServersResults() {
        HomeActivity home = driver.start();
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        // Gives the tab switch time to attach the search screen before its bar is looked up.
        advance(1500);
        EditText bar = home.findViewById(R.id.et_search_bar);
        bar.setText("monsoon");
        // The query runs through the keyboard's search action, as it would for a user. Setting the
        // text alone is not relied on to search.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> shows(home, MainSearchResultsFragment.class, "Monsoon Market"), "the results");
    }

    @Test
    public void aSongSavedOfflineFromItsAlbumIsDownloadedAndCached() throws Exception {
        HomeActivity home = driver.start();
        tap(scrolledTo(home, "Mustard Fields at Dusk"), "Mustard Fields at Dusk");
        await(() -> shows(home, MediaDetailsFragment.class, "Tractor Disco"), "the album's songs");
        View row = find(screen(home, MediaDetailsFragment.class), "Tractor Disco");
        // Climbs from the title text to its enclosing track row, so the cache control found
        // belongs to this song and not a neighbour.
        while (row.getId() != R.id.media_details_track) {
            row = (View) row.getParent();
        }
        // performClick returns true only when a click listener is set, so this also checks the
        // control is wired.
        assertTrue(row.findViewById(R.id.media_details_progress_cache_state).performClick());
        driver.runServices();
        // After the download completes, the record for 314 must read CACHED, the server must have
        // served its mp3, and the file at the stored path must be non-empty.
        driver.finishDownloads();
        assertEquals(CacheState.CACHED, AudioCacheManager.getTrackCacheState(driver.app, "314"));
        assertTrue(driver.server.calls.contains("GET /media/audio/314.mp3"));
        assertTrue(new File(AudioCacheManager.getTrackFilePath(driver.app, "314")).length() > 0);
    }

    @Test
    public void theMiniPlayerOpensTheFullPlayerOnThePlayingSong() {
        HomeActivity home = playing("Rooftop Kites");
        // The mini player bar is clicked directly, and the full player must then show the song
        // already playing.
        home.findViewById(R.id.player_bar_mini).performClick();
        await(() -> shows(home, FullMusicPlayerFragment.class, "Rooftop Kites"), "the full player");
    }
}
