/*
 * Robolectric tests that drive the home activity through the AppDriver rule: start it, tap views
 * by their text, run queued service work, wait on conditions and move the clock forward. Most
 * tests begin from fullPlayer, which leaves a song playing with the full player open, and lastPage
 * then swipes that player to its final page. Assertions read the static PlayerService.instance,
 * the audio cache's per-track state, the users and calls the driver's server recorded, and the
 * events its collector received. Taps that start playback are always followed by
 * driver.runServices before any wait for PLAYING, and launch extras are always filled in before
 * driver.start.
 */
package com.ixtania.myplay.activity.ui;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.findFragment;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.DiscoverOptionsFragment;
import com.ixtania.myplay.activity.ui.fragments.FullMusicPlayerFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerQueueFragment;
import com.ixtania.myplay.activity.ui.fragments.SimilarSongsFragment;
import com.ixtania.stubs.server.Media;
import com.ixtania.stubs.server.UserStore;
import com.vvproduction.jiosaavn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/**
 * The player's jobs as a user does them from the home screen the start leaves, against the API
 * server stand-in: the queue, the full player's panels, radio, video and Music TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PlayerJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver; its
     * app, server, collector and launchExtras fields are used throughout.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /** The home after a tap on the song's tile, the song playing and the full player open on it. */
    private HomeActivity fullPlayer(String title) {
        // The tile's title is found by text anywhere in the window's decor view.
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), title);
        // The tap only asks the player service for playback, so the driver runs service work
        // before the wait for PLAYING can succeed.
        driver.runServices();
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "playing " + title);
        // The mini player bar is clicked only once playback is under way; the wait then holds
        // until the full player fragment exists.
        home.findViewById(R.id.player_bar_mini).performClick();
        await(() -> findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class) != null, "the full player");
        advance(1000);
        return home;
    }

    /** The full player's last page (the queue, or the mood options), swiped to. */
    private static View lastPage(HomeActivity home, Class<? extends Fragment> type) {
        // The full player fragment is looked up by type, so this helper is valid only after
        // fullPlayer or after the mini bar has opened it.
        View player = findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class).getView();
        ViewPager pager = player.findViewById(R.id.viewpager);
        // The last index is count minus one; with three pages, for example, it jumps to index 2.
        // Passing false skips the smooth scroll, so a single advance settles the pager.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        advance(1000);
        // The page's fragment is looked up only after the swipe and the advance, because the pager
        // builds pages near its current one. A type that is absent still gives null here and fails
        // on getView.
        return findFragment(home.getSupportFragmentManager(), type).getView();
    }

    @Test
    public void aQueueRowSelectedByItsArtworkIsRemoved() {
        HomeActivity home = fullPlayer("Rooftop Kites");
        View queue = lastPage(home, PlayerQueueFragment.class);
        RecyclerView rows = queue.findViewById(R.id.recycleView1);
        // The wait is for the second row (position 1) to be bound, not the first; a view holder
        // exists only once the RecyclerView has laid that row out.
        await(() -> rows.findViewHolderForAdapterPosition(1) != null, "the queue's rows");
        // The size is read before the removal so the final check compares against it, one fewer.
        int queued = PlayerService.instance.getQueueSize();
        // performClick returns true only if the artwork has a click listener, so the assertion
        // also fails when the artwork does not take the tap.
        assertTrue(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.player_queue_media_image).performClick());
        advance(2000);
        // The Remove control is looked for inside the queue page only after the two-second advance
        // that follows selection.
        tap(queue, "Remove");
        assertEquals(queued - 1, PlayerService.instance.getQueueSize());
    }

    /** Taps the queue page's header control that shows this word. */
    private static void tapWord(View queue, String word) {
        ArrayList<View> found = new ArrayList<>();
        // Both flags are set so that a header control matches whether it shows the word as text or
        // only as a content description.
        queue.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Only the first match is clicked. The message names the word, so a failure shows which
        // control was missing or had no listener.
        assertTrue(word + " takes the tap", !found.isEmpty() && found.get(0).performClick());
        advance(1000);
    }

    @Test
    public void theQueuesDownloadAllDownloadsItsSongs() {
        View queue = lastPage(fullPlayer("Rooftop Kites"), PlayerQueueFragment.class);
        tapWord(queue, "Download all");
        // Running services after the tap lets the queued downloads start. Without finishDownloads
        // every track stays CACHING rather than CACHED.
        driver.runServices();
        for (Track track : PlayerService.instance.getQueue()) {
            // The cache is keyed by the track id as a string, so the numeric id is joined onto an
            // empty string.
            assertEquals(CacheState.CACHING, AudioCacheManager.getTrackCacheState(driver.app, "" + track.getId()));
        }
    }

    @Test
    public void theQueuesSaveAsPlaylistMakesAPlaylistOfItsSongs() {
        View queue = lastPage(fullPlayer("Rooftop Kites"), PlayerQueueFragment.class);
        tapWord(queue, "Save as playlist");
        // The latest dialog is the one the Save as playlist tap opened. Its name field and create
        // button are driven directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_dialog_name)).setText("Road trip");
        dialog.findViewById(R.id.playlist_dialog_create).performClick();
        await(() -> !dialog.isShowing(), "the playlist made");
        // The first playlist stored for the user id in preferences is taken as the one just made,
        // so the user must have had none before.
        UserStore.Playlist made = driver.server.users.playlists(AppPreferences.getInstance(driver.app).getUserId()).get(0);
        assertEquals("Road trip", made.title);
        // The playlist holds one track id per queued song, compared with the live queue size.
        assertEquals(PlayerService.instance.getQueueSize(), made.trackIds.size());
    }

    @Test
    public void theQueuesClearEmptiesItOnceConfirmed() {
        View queue = lastPage(fullPlayer("Rooftop Kites"), PlayerQueueFragment.class);
        tapWord(queue, "Clear");
        // The Clear tap opens a confirm dialog, and the queue empties only through its Remove all
        // button, after which the size is 0.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove all");
        assertEquals(0, PlayerService.instance.getQueueSize());
    }

    @Test
    public void theFullPlayersMoreMenuOffersSimilarSongsAndTheAlbum() {
        HomeActivity home = fullPlayer("Rooftop Kites");
        View player = findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class).getView();
        // The more button must accept the click (performClick returns true) before the options
        // dialog is looked up.
        assertTrue(player.findViewById(R.id.main_player_content_actions_bar_button_more).performClick());
        advance(500);
        // The options are read from the latest dialog's list. Row 0 is Similar and row 1 is Album,
        // as the next assertions require.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview_hd_options);
        assertNotNull(find(options.getChildAt(0), "Similar"));
        // a song that is not a favourite
        assertNotNull(find(options.getChildAt(1), "Album"));
        // Clicking row 0 with id 0 picks Similar, which must open the similar-songs fragment
        // within a second.
        options.performItemClick(options.getChildAt(0), 0, 0);
        advance(1000);
        assertNotNull(findFragment(home.getSupportFragmentManager(), SimilarSongsFragment.class));
    }

    @Test
    public void theFullPlayersMoreMenuOpensAfterANextTap() {
        HomeActivity home = fullPlayer("Rooftop Kites");
        View player = findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class).getView();
        // The current track object is kept so the wait below can tell by reference when a
        // different track is playing.
        Track first = PlayerService.instance.getCurrentTrack();
        assertTrue(player.findViewById(R.id.main_player_bar_button_next).performClick());
        driver.runServices();
        // Both conditions are needed: PLAYING alone could still be the first song, and a new track
        // alone could still be loading.
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING
                && PlayerService.instance.getCurrentTrack() != first, "the next song playing");
        assertTrue(player.findViewById(R.id.main_player_content_actions_bar_button_more).performClick());
        advance(500);
        // the options menu, not a "Please wait..." toast
        assertFalse("Please wait...", ShadowToast.showedToast("Please wait..."));
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview_hd_options);
        assertNotNull(find(options.getChildAt(0), "Similar"));
    }

    /** The station's live tile on the home's Radio tab tapped, and the station playing. */
    private void playStation(HomeActivity home, String title, String id) {
        // The station's expected stream URL is built from the server's base URL and the station
        // id. The wait compares the playing track's stream URL with it.
        String stream = Media.audioUrl(driver.server.getBaseUrl(), id);
        View screen = home.getWindow().getDecorView();
        await(() -> find(screen, title) != null, "the live stations");
        View tile = find(screen, title);
        // The text view is climbed until an ancestor holds iv_selector, which marks the tile. If
        // the climb reaches the decor view, its parent is not a View and the cast throws
        // ClassCastException.
        while (tile.findViewById(R.id.iv_selector) == null) {
            tile = (View) tile.getParent();
        }
        assertTrue(tile.findViewById(R.id.iv_selector).performClick());
        driver.runServices();
        // The null check on instance is needed because a station may be the first thing played,
        // before the service exists.
        await(() -> PlayerService.instance != null && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING
                && stream.equals(PlayerService.instance.getCurrentTrack().getStreamUrl()), "the station playing");
    }

    @Test
    public void aLiveRadioTilePlaysTheStationsStream() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Radio");
        playStation(home, "Hindi Hits Radio", "701");
        // A live station sets the play mode to LIVE_STATION_RADIO rather than an ordinary track
        // mode.
        assertEquals(PlayerMode.LIVE_STATION_RADIO, PlayerService.instance.getPlayMode());
    }

    @Test
    public void aLiveStationsPlayIsReportedAsThatStationsOnceAnotherPlays() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Radio");
        playStation(home, "Hindi Hits Radio", "701");
        // Three seconds of clock pass on station 701 before the switch. This is where "buff":3 in
        // the event below comes from: 3000 ms advanced, 3 seconds reported.
        advance(3000);
        playStation(home, "Carnatic Calm Radio", "702");
        // The event reaches the collector only after the second station starts, so the test waits
        // for any MEDIA_STREAM_START event before reading one.
        await(() -> driver.collector.events.stream().anyMatch(e -> e.contains("MEDIA_STREAM_START")), "the station's event");
        // the first station's event: its id and the seconds it played
        String event = driver.collector.events.stream().filter(e -> e.contains("MEDIA_STREAM_START")).findFirst().get();
        assertTrue(event, event.contains("\"cid\":\"701\"") && event.contains("\"buff\":3"));
    }

    @Test
    public void moodRadioAppliesAnotherMoodAndTempo() {
        // Launch extras are read when the home starts, so the mood id is put in before
        // driver.start.
        driver.launchExtras.putString("mood_id", "1");
        HomeActivity home = driver.start();
        // the radio page opens the mood link the app was started with (a push's)
        tap(home.getWindow().getDecorView(), "Radio");
        driver.runServices();
        await(() -> PlayerService.instance.getPlayMode() == PlayerMode.DISCOVERY_MUSIC
                && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "the mood radio playing");
        home.findViewById(R.id.player_bar_mini).performClick();
        // The mini bar here opens the mood options rather than the queue. The wait for that
        // fragment keeps lastPage from getting null.
        await(() -> findFragment(home.getSupportFragmentManager(), DiscoverOptionsFragment.class) != null, "the mood options");
        View options = lastPage(home, DiscoverOptionsFragment.class);
        // Tempos and moods are filled in from the server, so both labels are waited on before they
        // are clicked.
        await(() -> find(options, "High") != null && find(options, "Energetic") != null, "the tempos and the moods");
        find(options, "High").performClick();
        find(options, "Energetic").performClick();
        // The apply button sends the chosen tempo and mood. The wait then looks for a discover
        // call carrying tempo=high among the calls the server recorded.
        options.findViewById(R.id.btnApply).performClick();
        await(() -> driver.server.calls.stream().anyMatch(call -> call.contains("discover") && call.contains("tempo=high")), "the faster mix");
        // the energetic fast songs in the mix's language (Hindi): Rickshaw Racing and Metro Lights
        await(() -> "Rickshaw Racing".equals(PlayerService.instance.getCurrentTrack().getTitle()), "the energetic mix playing");
        // The queue holds exactly the two songs the comment above names, with Rickshaw Racing
        // first.
        assertEquals(2, PlayerService.instance.getQueueSize());
    }

    @Test
    public void theFullPlayerSavesAHomeTilesSongOffline() throws Exception {
        HomeActivity home = fullPlayer("Rooftop Kites");
        View player = findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class).getView();
        // The save-offline control lives on the full player's bar, and the click must be accepted.
        assertTrue(player.findViewById(R.id.main_player_bar_button_rl_save_offline).performClick());
        driver.runServices();
        // Unlike the queue's Download all test, the downloads are finished here, so the state
        // moves on to CACHED; the track is checked by its id string, 301.
        driver.finishDownloads();
        assertEquals(CacheState.CACHED, AudioCacheManager.getTrackCacheState(driver.app, "301"));
    }

    @Test
    public void aVideoAlbumLinkShowsTheAlbumsVideos() {
        // The extra asks the home to open a video album by content id 204 as soon as it starts.
        driver.launchExtras.putString("video_album_content_id", "204");
        HomeActivity home = driver.start();
        // Only the first video is waited on; once it shows, the second is checked without a wait.
        await(() -> find(home.getWindow().getDecorView(), "Tractor Disco (Official Video)") != null, "the album's videos");
        assertNotNull(find(home.getWindow().getDecorView(), "Mustard Fields (Dance Video)"));
    }

    @Test
    public void aVideoTilePlaysInTheVideoPanelWhichGoesFullScreen() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Videos");
        await(() -> find(home.getWindow().getDecorView(), "Mustard Fields (Dance Video)") != null, "the videos");
        tap(home.getWindow().getDecorView(), "Mustard Fields (Dance Video)");
        driver.runServices();
        View panel = home.findViewById(R.id.video_panel);
        // The wait needs the panel to be on screen and the video view to report playback, since
        // either can come first.
        await(() -> panel.isShown() && home.getVideoView().isVideoPlaying(), "the video playing in its panel");
        tap(panel, "Full screen");
        // The Full screen control asks for sensor landscape orientation rather than laying the
        // panel out again itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.getRequestedOrientation());
    }

    @Test
    public void turningThePhoneShowsTheOpenVideoFullScreenAndTurningBackRestoresThePanel() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Videos");
        await(() -> find(home.getWindow().getDecorView(), "Mustard Fields (Dance Video)") != null, "the videos");
        tap(home.getWindow().getDecorView(), "Mustard Fields (Dance Video)");
        driver.runServices();
        View screen = home.getWindow().getDecorView();
        View video = home.findViewById(R.id.video_panel_player);
        await(() -> video.isShown() && home.getVideoView().isVideoPlaying(), "the video playing in its panel");
        // The panel's on-screen position in portrait is kept so the turn back can be compared with
        // it.
        int[] panelAt = new int[2];
        video.getLocationOnScreen(panelAt);
        turn(home, "+land");
        // Under the class's 360dp by 740dp qualifiers, turning to landscape swaps the sides, so
        // the decor view becomes 740 wide.
        assertEquals(740, screen.getWidth());
        int[] at = new int[2];
        video.getLocationOnScreen(at);
        // In landscape the video must fill the whole screen from the origin: 740 by 360.
        assertEquals("0,0 740x360", at[0] + "," + at[1] + " " + video.getWidth() + "x" + video.getHeight());
        turn(home, "+port");
        video.getLocationOnScreen(at);
        // After the turn back the video returns to its portrait position, 360 wide and 202 tall.
        assertEquals(panelAt[0] + "," + panelAt[1] + " 360x202", at[0] + "," + at[1] + " " + video.getWidth() + "x" + video.getHeight());
    }

    /** Turns the phone: the home takes the turn itself (its manifest's configChanges), its window laid out anew. */
    private static void turn(HomeActivity home, String orientation) {
        // The qualifiers are changed first, so the configuration the home receives already carries
        // the new orientation.
        RuntimeEnvironment.setQualifiers(orientation);
        // The home is told of the change directly instead of being recreated.
        home.onConfigurationChanged(home.getApplicationContext().getResources().getConfiguration());
        // The view root is made to take the new configuration so the window lays out at the turned
        // size before the clock moves.
        home.getWindow().getDecorView().getViewRootImpl().updateConfiguration(Display.INVALID_DISPLAY);
        advance(1000);
    }

    @Test
    public void theHomesMusicTvShortcutPlaysTheDefaultChannel() {
        // The device's secure id is set before the home starts.
        Settings.Secure.putString(driver.app.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-tv");
        String stream = Media.videoUrl(driver.server.getBaseUrl(), "505");
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Music TV");
        // follow hands back the LinearTvActivity that the Music TV tap started.
        LinearTvActivity tv = AppDriver.follow(home, LinearTvActivity.class);
        // The channel id is compared with the stream URL of video 505, and the progress indicator
        // must be hidden so the video counts as loaded.
        await(() -> stream.equals(tv.getChannelId()) && tv.isProgressHidden(), "the channel's first video");
        assertNotNull(find(tv.getWindow().getDecorView(), "Mustard Fields (Dance Video)"));
    }

    @Test
    public void musicTvKeepsPlayingALiveStreamWithNoDuration() {
        Settings.Secure.putString(driver.app.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-tv");
        String stream = Media.videoUrl(driver.server.getBaseUrl(), "505");
        // the channel's first video is a live stream: no duration, and it does not end
        ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(-1, 0);
        // An empty event at the largest int offset keeps the player from running to an end within
        // the test.
        live.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
        // The media info is registered for the stream's data source before the home starts, so the
        // player picks it up when the channel opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), live);
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Music TV");
        LinearTvActivity tv = AppDriver.follow(home, LinearTvActivity.class);
        await(() -> tv.getCurrentItem() != null && tv.isProgressHidden(), "the channel's video ready");
        // After three more seconds the same channel and title must still be showing, so the
        // missing duration does not move on to another video.
        advance(3000);
        assertEquals(stream, tv.getChannelId());
        assertEquals("Mustard Fields (Dance Video)", ((TextView) tv.findViewById(R.id.linear_tv_title)).getText().toString());
    }
}
