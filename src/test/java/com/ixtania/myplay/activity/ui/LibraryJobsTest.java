/*
 * Drives the app from its home screen through Robolectric, each test first getting the
 * HomeActivity from the AppDriver rule's start and some setting a server flag or a preference
 * before that. The helpers find views by their exact shown text, climb from that text to the
 * ancestor that holds a wanted id or takes clicks, and let the main looper's clock run so posted
 * work completes. The home field, the login intent and the login screen are shared by the helpers,
 * so askPin has to run before login delivers its result. Download steps run in a fixed order: the
 * save tap, then the driver's services, then the finished downloads.
 */
package com.ixtania.myplay.activity.ui;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.findFragment;
import static com.ixtania.myplay.activity.AppDriver.scrolledTo;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheDatabase;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus.CacheState;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadsMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadsOnDeviceFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerQueueFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistAllFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistDownloadFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistFavoriteFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistsByMeFragment;
import com.vvproduction.jiosaavn.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The library's jobs as a user does them from the start, against the API server stand-in: set
 * details, saving offline and its free limit, the user's playlists and favourites, the artist
 * page and the e-mail login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class LibraryJobsTest {

    /**
     * The rule supplies the application context, the server whose calls, PINs and subscription
     * flag the tests read and set, and the start, service and download steps.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Set by each test's driver.start(); every helper reads it, so none may run before the start.
     */
    private HomeActivity home;

    /**
     * Runs before each test, so no test depends on the Android id or the database object another
     * test left behind.
     */
    @Before
    public void setUp() throws Exception {
        // a phone has an Android id; Robolectric's has none
        Settings.Secure.putString(driver.app.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-1");
        // the user playlists' database an earlier test opened
        Field database = AudioCacheDatabase.class.getDeclaredField("instance");
        // Lets reflection write the field whatever its declared access.
        database.setAccessible(true);
        // The target is null because the field is static; clearing it keeps an earlier test's
        // database object from being reused here.
        database.set(null, null);
    }

    /** The first shown TextView under the view with exactly this text, on screen or not (a pager's other pages). */
    private static TextView shown(View view, String text) {
        // isShown requires the view and every ancestor to be visible, and contentEquals compares
        // characters, so a styled CharSequence still matches plain text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth-first in child order, so the first match in that order wins; a non-ViewGroup ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing matches; callers wait for a non-null result before using it.
        return null;
    }

    /** Whether the tab lists the playlist in a row of its own (not in its trailing recommendations). */
    private static boolean listed(View tab, String title) {
        // The same title can appear in a recommendation row, so finding the text alone is not
        // enough.
        TextView row = shown(tab, title);
        // Only the own-row line id counts as listed.
        return row != null && row.getId() == R.id.playlist_result_line_top_text;
    }

    /** Waits for the text on the home screen, then its nearest ancestor holding a view of this id. */
    private View holder(String text, int id) {
        // The decor view covers the whole window, fragments included.
        View root = home.getWindow().getDecorView();
        await(() -> shown(root, text) != null, text);
        View view = shown(root, text);
        // Climbs until the ancestor's subtree contains the id, so the view returned belongs to the
        // same row as the text and not to a later row with the same id.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        // This may be the ancestor itself if it carries the id.
        return view.findViewById(id);
    }

    /** Scrolls the home feed to the tile and taps it. */
    private void openTile(String title) {
        tap(scrolledTo(home, title), title);
    }

    private ArtistDetailFragment artistPage() {
        return findFragment(home.getSupportFragmentManager(), ArtistDetailFragment.class);
    }

    /** Runs the main looper's tasks one at a time (its clock moving to each) until the condition holds. */
    private static void step(BooleanSupplier condition) {
        // The 10000-task cap ends the loop if the condition never holds; unlike advance, one task
        // at a time lets a test act between two posted tasks.
        for (int i = 0; i < 10000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Clicks the shown view with this text (on a pager's page too), or its nearest ancestor that takes clicks. */
    private static void click(View root, String text) {
        // Waits first, because the text may appear only after a load finishes.
        await(() -> shown(root, text) != null, text);
        View view = shown(root, text);
        // A row's text is often not the clickable view, so this climbs to the first ancestor with
        // a listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Gives the click's posted work a second of looper time.
        advance(1000);
    }

    /** Taps the save-offline button of the song's row on a details page and lets the downloads run. */
    private void saveRow(String song) throws Exception {
        // performClick returns true only when a click listener ran, so this also proves the button
        // was wired.
        assertTrue(holder(song, R.id.media_details_progress_cache_state).performClick());
        // The services queue the downloads first, and only then can they be completed.
        driver.runServices();
        driver.finishDownloads();
    }

    /**
     * Set by askPin and read by login to return the login screen's result.
     */
    private Intent loginIntent;
    private Activity loginScreen;

    /** From the profile tab's Sign in through the e-mail form to the dialog asking for the PIN mailed. */
    private Dialog askPin(String email) {
        home.findViewById(R.id.home_bottom_tab_profile).performClick();
        advance(1000);
        home.findViewById(R.id.button_signin).performClick();
        // The home screen only records the started login screen; its intent is kept to build that
        // screen and to answer it later.
        loginIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Robolectric does not start the recorded screen, so it is built and taken through setup
        // here.
        loginScreen = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        View screen = loginScreen.getWindow().getDecorView();
        screen.findViewById(R.id.login_btn_ixtania).performClick();
        // The form appears after the e-mail button's click, and its field is found by tag.
        await(() -> screen.findViewWithTag("email") != null, "the sign-up form");
        ((EditText) screen.findViewWithTag("email")).setText(email);
        screen.findViewById(R.id.login_button_continue).performClick();
        // The latest dialog may be another one, so the wait needs the one holding the PIN view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_view) != null, "the PIN dialog");
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog pinDialog, String pin) {
        ((EditText) pinDialog.findViewById(R.id.otp_view)).setText(pin);
        // The register button submits the PIN just entered.
        pinDialog.findViewById(R.id.button_register).performClick();
    }

    /** Logs in with an e-mail and the PIN mailed to it; the login screen's result goes back to the home screen. */
    private void login() {
        // issuedPins holds the PIN the server issued for each address.
        enter(askPin("ann@example.com"), driver.server.issuedPins.get("ann@example.com"));
        await(loginScreen::isFinishing, "the login");
        // Robolectric does not pass the finished screen's result back, so it is delivered by hand
        // as RESULT_OK with no data.
        shadowOf(home).receiveResult(loginIntent, Activity.RESULT_OK, null);
        advance(1000);
    }

    /** My Music's Downloads, its Create playlist and the name dialog's Save. */
    private void createPlaylist(String name) {
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        tap(home.getWindow().getDecorView(), "Downloads");
        home.findViewById(R.id.rl_create_playlist).performClick();
        // The dialog the create click just opened, the playlist-name one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.play_list_edit_text)).setText(name);
        dialog.findViewById(R.id.save_button).performClick();
        // The dialog closing is taken as the save being done.
        await(() -> !dialog.isShowing(), "the playlist made");
        // Back leaves the Downloads page so later steps start from the tabs.
        home.onBackPressed();
        advance(1000);
    }

    /** My Music's My Playlists: the view of its tab of this type. */
    private View myPlaylists(Class<? extends android.support.v4.app.Fragment> tab) {
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        home.findViewById(R.id.llMyPlaylistsButton).performClick();
        // The longer wait gives the My Playlists page and its tabs time to load.
        advance(2000);
        return findFragment(home.getSupportFragmentManager(), tab).getView();
    }

    /** The screens the home screen started for a result since it was last asked. */
    private String started() {
        StringBuilder names = new StringBuilder();
        // Each call removes one recorded intent, so a second call to started returns only newer
        // screens.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
            names.append(next.intent.getComponent().getClassName()).append(' ');
        }
        // Class names with a trailing space each; empty when no screen was started.
        return names.toString();
    }

    private CacheState state(String trackId) {
        // Read from the cache manager by the track's id.
        return AudioCacheManager.getTrackCacheState(driver.app, trackId);
    }

    @Test
    public void aPlaylistsPageCountsItsSongsAndItsSaveOfflineTakesTaps() {
        home = driver.start();
        openTile("Monsoon Mornings");
        // the page of its songs: its count (a playlist's panel line) and its Save offline button
        assertEquals("6 songs", ((TextView) holder("Chai at Midnight", R.id.text_view_media_details_album_details_year)).getText().toString());
        // Only checks that the button takes taps, without tapping it.
        assertTrue(holder("Chai at Midnight", R.id.rl_media_details_save_offline).hasOnClickListeners());
    }

    @Test
    public void anAlbumTileWithOneSongSavedSavesTheRestFromItsPage() throws Exception {
        // a user with a plan may save whole albums: the server says so at the home's start
        driver.server.subscriptionActive = true;
        home = driver.start();
        openTile("Mustard Fields at Dusk");
        // One row saved first, so the page's button has only the rest left to save.
        saveRow("Tractor Disco");
        assertTrue(holder("Tractor Disco", R.id.rl_media_details_save_offline).performClick());
        driver.runServices();
        driver.finishDownloads();
        // A track id checked after the second save has finished downloading.
        assertEquals(CacheState.CACHED, state("316"));
    }

    @Test
    public void aDownloadsFilterThatMatchesNothingShowsNoSongs() throws Exception {
        driver.server.subscriptionActive = true;
        home = driver.start();
        openTile("Mustard Fields at Dusk");
        assertTrue(holder("Tractor Disco", R.id.rl_media_details_save_offline).performClick());
        driver.runServices();
        driver.finishDownloads();
        home.onBackPressed();
        advance(1000);
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        tap(home.getWindow().getDecorView(), "Downloads");
        View songs = findFragment(home.getSupportFragmentManager(), DownloadsMusicFragment.class).getView();
        ((EditText) songs.findViewById(R.id.et_search)).setText("tractor");
        // The lower-case filter still matches "Tractor Disco", and the other saved song must drop
        // out.
        await(() -> find(songs, "Tractor Disco") != null && find(songs, "Dhol at Dusk") == null, "the filtered song");
        ((EditText) songs.findViewById(R.id.et_search)).setText("zzz");
        // A filter matching nothing must leave the list without the song.
        await(() -> find(songs, "Tractor Disco") == null, "no songs");
    }

    @Test
    public void aSavedSongTappedOnMyMusicAfterTheSongAboveItIsDeletedPlays() throws Exception {
        driver.server.subscriptionActive = true;
        home = driver.start();
        openTile("Mustard Fields at Dusk");
        // Three rows saved in this order, so Tractor Disco is the newest.
        saveRow("Village Fair Lights");
        saveRow("Dhol at Dusk");
        saveRow("Tractor Disco");
        home.onBackPressed();
        advance(1000);
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        View myMusic = findFragment(home.getSupportFragmentManager(), MyMusicFragment.class).getView();
        await(() -> shown(myMusic, "Village Fair Lights") != null, "the saved songs");
        // latest first: Tractor Disco heads them; its more menu's Delete
        holder("Tractor Disco", R.id.player_queue_line_button_more).performClick();
        advance(1000);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview_hd_options);
        View delete = shown(options, "Delete");
        // Chooses Delete through the list's item click, the same path a tap on that row takes.
        options.performItemClick(delete, options.getPositionForView(delete), 0);
        // the next song's row tapped at once, before the list reloads (the delete's track_cached) and rebinds its rows
        click(myMusic, "Dhol at Dusk");
        driver.runServices();
        // runServices starts the player service that the tap asked for.
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "a song playing");
        assertEquals("Dhol at Dusk", PlayerService.instance.getCurrentTrack().getTitle());
        // The track id checked is no longer cached after the delete.
        assertEquals(CacheState.NOT_CACHED, state("314"));
    }

    @Test
    public void atTheFreeLimitAnUnpaidUsersSaveIsRefusedWithTheUpgradePrompt() throws Exception {
        // commit writes synchronously, so the limit of one is stored before the app starts and
        // reads it.
        driver.app.getSharedPreferences("app_preferences", 0).edit().putInt("free_cache_limit", 1).commit();
        home = driver.start();
        openTile("Mustard Fields at Dusk");
        saveRow("Tractor Disco");
        // The first save used the one allowed; this second save is refused.
        saveRow("Dhol at Dusk");
        assertEquals(CacheState.NOT_CACHED, state("315"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.go_pro_message), shadowOf(prompt).getMessage().toString());
        // The prompt's positive button is expected to start the pay screen.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(500);
        // Drains every screen started since home began, so the pay screen is found even if others
        // came first.
        String started = started();
        assertTrue(started, started.contains(IxtaniaPayActivity.class.getName()));
    }

    @Test
    public void anUnpaidUsersDownloadAllSavesOnlyWhatTheFreeLimitLeaves() throws Exception {
        // A limit of two, so Download all on a longer queue can save only two tracks.
        driver.app.getSharedPreferences("app_preferences", 0).edit().putInt("free_cache_limit", 2).commit();
        home = driver.start();
        tap(home.getWindow().getDecorView(), "Rooftop Kites");
        driver.runServices();
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "the song playing");
        // The mini player bar opens the queue page.
        home.findViewById(R.id.player_bar_mini).performClick();
        await(() -> findFragment(home.getSupportFragmentManager(), PlayerQueueFragment.class) != null, "the queue page");
        advance(1000);
        click(findFragment(home.getSupportFragmentManager(), PlayerQueueFragment.class).getView(), "Download all");
        driver.runServices();
        driver.finishDownloads();
        // Exactly the limit of two is cached, and the upgrade prompt is shown for the rest.
        assertEquals(2, AudioCacheManager.getCachedTracks(driver.app).size());
        assertEquals(home.getString(R.string.go_pro_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPlaylistWhoseSongsWereSavedPartlyUnderAnAlbumReadsSaved() throws Exception {
        driver.server.subscriptionActive = true;
        home = driver.start();
        openTile("Rooftop Kites Over Pune");
        // The album's own button saves all its songs.
        assertTrue(holder("Rickshaw Racing", R.id.rl_media_details_save_offline).performClick());
        driver.runServices();
        driver.finishDownloads();
        home.onBackPressed();
        advance(1000);
        // two of its six songs are the album's
        openTile("Monsoon Mornings");
        // Saves the playlist's songs, two of them already saved under the album.
        assertTrue(holder("Paper Ships", R.id.rl_media_details_save_offline).performClick());
        driver.runServices();
        driver.finishDownloads();
        // a second tap: all its songs are saved
        assertTrue(holder("Paper Ships", R.id.rl_media_details_save_offline).performClick());
        assertEquals(home.getString(R.string.already_offline_message_playlist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theDownloadsTabOfMyPlaylistsEmptiesOnceItsPlaylistsDownloadsAllFail() throws Exception {
        driver.server.subscriptionActive = true;
        home = driver.start();
        openTile("Monsoon Mornings");
        // No finishDownloads here, so the playlist's downloads stay pending.
        assertTrue(holder("Paper Ships", R.id.rl_media_details_save_offline).performClick());
        driver.runServices();
        home.onBackPressed();
        advance(1000);
        View downloads = myPlaylists(PlaylistDownloadFragment.class);
        View pages = findFragment(home.getSupportFragmentManager(), PlaylistsFragment.class).getView();
        tap(pages, "Downloads");
        // The row shows while its songs are still saving.
        await(() -> shown(downloads, "6 Songs") != null, "the playlist listed while its songs are saving");
        // the system's DownloadManager reports each of its songs' downloads failed
        DownloadManager manager = (DownloadManager) driver.app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Every queued request is listed, and each gets a failed status and the completion
        // broadcast the system would send.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
                driver.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
        // Lets the app handle the broadcasts before the tab reloads.
        advance(1000);
        // the tab chosen again reloads: nothing of the playlist is saved or saving now
        tap(pages, "All");
        tap(pages, "Downloads");
        await(() -> shown(downloads, "6 Songs") == null, "the playlist's row gone");
        // The tab's empty message must replace the row.
        assertNotNull(shown(downloads, home.getString(R.string.playlist_no_content_download)));
    }

    @Test
    public void aPlaylistMadeOnThePhoneOpensWithTheSongsAddedToIt() {
        home = driver.start();
        // Logged in first, since the user's playlists depend on a login.
        login();
        createPlaylist("Road Trip");
        openTile("Mustard Fields at Dusk");
        holder("Tractor Disco", R.id.main_player_content_actions_bar_button_playlist).performClick();
        advance(1000);
        ListView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.playlist_dialog_list);
        // The only entry is the playlist just made.
        await(() -> playlists.getCount() == 1, "the user's playlists");
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        // The dialog closing is taken as the songs being added.
        await(() -> !ShadowDialog.getLatestDialog().isShowing(), "the songs added");
        home.onBackPressed();
        advance(1000);
        click(myPlaylists(PlaylistsByMeFragment.class), "Road Trip");
        // The playlist's page must show Village Fair Lights as a track row.
        assertNotNull(holder("Village Fair Lights", R.id.media_details_track));
    }

    @Test
    public void theAllTabListsTheUsersOwnPlaylists() {
        home = driver.start();
        login();
        createPlaylist("Road Trip");
        View all = myPlaylists(PlaylistAllFragment.class);
        await(() -> listed(all, "Road Trip"), "the user's playlist on the All tab");
    }

    @Test
    public void theFavoritesTabListsTheFavouritePlaylists() {
        home = driver.start();
        login();
        // the home screen's cache check, 5 s after it resumes, tells the pages open then
        advance(5000);
        openTile("Monsoon Mornings");
        // The page's top favourite button marks the playlist.
        holder("Chai at Midnight", R.id.button_media_favTop).performClick();
        advance(1000);
        home.onBackPressed();
        advance(1000);
        View all = myPlaylists(PlaylistAllFragment.class);
        // The favourite must show on the All tab as an own row before the Favorites tab is
        // checked.
        await(() -> listed(all, "Monsoon Mornings"), "the favourite on the All tab");
        tap(home.getWindow().getDecorView(), "Favorites");
        View favorites = findFragment(home.getSupportFragmentManager(), PlaylistFavoriteFragment.class).getView();
        await(() -> listed(favorites, "Monsoon Mornings"), "the favourite playlist");
    }

    @Test
    public void leavingAnArtistPageBeforeItsAnswersArriveLeavesTheAppRunning() throws Exception {
        home = driver.start();
        // The artist's tile text is not itself clickable, so this climbs to its clickable
        // ancestor.
        View tile = find(scrolledTo(home, "Aarav Kelkarni"), "Aarav Kelkarni");
        while (!tile.hasOnClickListeners()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        // back as soon as the page is made (it asks for the artist as it makes its view), before its answers arrive
        step(() -> artistPage() != null && artistPage().getView() != null);
        home.onBackPressed();
        // Steps until the fragment is removed, still one task at a time.
        step(() -> artistPage() == null);
        // The artist request must have reached the server, so its answer arrives after the page is
        // gone.
        await(() -> driver.server.calls.toString().contains("artist_id="), "the artist asked for");
        // Forty rounds of 100 ms of looper time and 25 ms of real sleep give background threads
        // time to answer and the looper time to run their callbacks, four seconds of clock in all.
        for (int i = 0; i < 40; i++) {
            advance(100);
            Thread.sleep(25);
        }
        // The page stays gone, and reaching this line means nothing those late answers ran crashed
        // the app.
        assertNull(artistPage());
    }

    @Test
    public void anEmailLoginPassesOnlyWithThePinMailedToIt() {
        home = driver.start();
        Dialog pinDialog = askPin("ann@example.com");
        String mailed = driver.server.issuedPins.get("ann@example.com");
        // Whichever PIN was mailed, the one entered differs from it.
        enter(pinDialog, mailed.equals("0000") ? "1111" : "0000");
        await(() -> home.getString(R.string.dialog_error_invalid_code).equals(ShadowToast.getTextOfLatestToast()), "the refusal");
        // A wrong PIN must leave the login screen open for another try.
        assertFalse(loginScreen.isFinishing());
        enter(pinDialog, mailed);
        await(loginScreen::isFinishing, "the login");
        // The login is stored in the app's preferences.
        assertTrue(AppPreferences.getInstance(driver.app).isUserLoggedIn());
    }

    @Test
    public void aPhoneSongPlaysFromItsFileAndOneWhoseFileIsGoneFails() throws Exception {
        home = driver.start();
        Uri song = null;
        // Both rows get inserted; song keeps the last one's uri.
        for (String name : new String[]{"Gone.mp3", "Kept.mp3"}) { // the phone's scan listed both in its Music folder
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Audio.Media.TITLE, name);
            row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            song = driver.app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        // The stored file path of the kept song.
        try (Cursor kept = driver.app.getContentResolver().query(song, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            kept.moveToFirst();
            // The folders may not exist, so they are made before the empty file.
            new File(kept.getString(0)).getParentFile().mkdirs();
            new File(kept.getString(0)).createNewFile(); // Gone.mp3's file has been deleted since
        }
        // Without this permission the On device page cannot read the phone's songs.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        home.findViewById(R.id.llOnDeviceButton).performClick();
        click(home.getWindow().getDecorView(), "Gone.mp3");
        driver.runServices();
        advance(1000);
        // The missing file still becomes the current track, but playback stays stopped.
        assertEquals("Gone.mp3", PlayerService.instance.getCurrentTrack().getTitle());
        assertEquals(PlayerService.PlaybackState.STOPPED, PlayerService.instance.getState());
        Thread.sleep(800); // the list takes a second tap only after 800 ms
        click(home.getWindow().getDecorView(), "Kept.mp3");
        // The kept song, whose file exists, must play.
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING
                && "Kept.mp3".equals(PlayerService.instance.getCurrentTrack().getTitle()), "the song playing");
    }

    @Test
    public void onDeviceWithNoPhoneSongsSaysSoOverMyMusicCovered() {
        home = driver.start();
        // Granted, so the empty message comes from having no songs, not from a missing permission.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        home.findViewById(R.id.llOnDeviceButton).performClick();
        await(() -> shown(home.getWindow().getDecorView(), "No Local Songs to show.") != null, "the empty message");
        View page = findFragment(home.getSupportFragmentManager(), DownloadsOnDeviceFragment.class).getView();
        // A missing background counts as transparent, so the page must draw its own opaque
        // background over My Music.
        assertEquals(PixelFormat.OPAQUE, page.getBackground() == null ? PixelFormat.TRANSPARENT : page.getBackground().getOpacity());
    }
}
