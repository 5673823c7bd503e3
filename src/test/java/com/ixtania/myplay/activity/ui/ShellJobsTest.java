/*
 * Robolectric tests of the home screen's shell, driven through the AppDriver rule as a user would:
 * the bottom tab bar, the side menu reached from the Profile tab, back navigation over stacked
 * pages and the full player, sign-in, settings and app links. Screens that the home starts are not
 * run by the system here, so helpers play that part. deliver and bring pass the home its own
 * intents with a pause, new-intent and resume sequence. signIn builds the login screen and returns
 * its result, and openLink walks a link through the receiver, terms and start screens. Most
 * assertions check which fragment is shown, the selected tab, the back stack count or what the
 * server recorded.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.dialog.EmailVerificationDialog;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.InfoFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.NewsFeedFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerQueueFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.RecommendedArtistFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.ui.fragments.social.LeaderboardFragment;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.vvproduction.jiosaavn.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.stream.IntStream;

/**
 * The home screen's shell as a user works it from the start: tabs, the side menu and the screens
 * it opens, links, settings (theme, log out), the toolbar and the cast bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ShellJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own driver, with its server
     * and app.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * The fragment counts as shown only if it exists, has a view and that view is shown, meaning
     * visible with all its ancestors visible and attached. A fragment kept in the manager but
     * hidden gives false.
     */
    private static boolean shows(HomeActivity home, Class<? extends Fragment> type) {
        Fragment fragment = findFragment(home.getSupportFragmentManager(), type);
        return fragment != null && fragment.getView() != null && fragment.getView().isShown();
    }

    /** Picks the row showing this text in the list under the view. */
    private static void choose(View root, String text) {
        // The text is waited on, because lists in dialogs and fragments fill in after a delay.
        await(() -> find(root, text) != null, text);
        View row = find(root, text);
        // The found view is climbed until its parent is the AdapterView, so that row is the list's
        // direct child and its position can be asked for.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick returns false when the list has no item click listener, so the
        // assertion fails rather than passing silently.
        assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
        advance(1000);
    }

    /** The Profile tab opens the side menu; the entry with this title is picked. */
    private static void pick(HomeActivity home, String title) {
        // The Profile tab must open the menu list before its entries can be read, and the wait
        // holds until the list has items.
        home.findViewById(R.id.home_bottom_tab_profile).performClick();
        ListView list = home.findViewById(R.id.menu_list);
        await(() -> list.getCount() > 0, "the menu");
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by the item's toString, so the menu items must print as their
            // titles.
            if (title.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                advance(1000);
                return;
            }
        }
        // Reaching the end of the list without a match fails the test with the missing title.
        throw new AssertionError("no " + title + " in the menu");
    }

    /** A home tile's song plays, the Radio page opens, and the mini player opens the full player over it. */
    private HomeActivity fullPlayerOverRadio() {
        HomeActivity home = driver.start();
        // Playback starts from the feed first, so the Radio page is opened while a song is
        // playing.
        tap(home.getWindow().getDecorView(), "Rooftop Kites");
        driver.runServices();
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "playing");
        tap(home.getWindow().getDecorView(), "Radio");
        // The mini bar opens the full player over the Radio page, which then lies under it for the
        // back and close tests.
        home.findViewById(R.id.player_bar_mini).performClick();
        advance(2000);
        return home;
    }

    /** The home started itself (a menu entry's route): the system hands it the intent. */
    private static void deliver(HomeActivity home) {
        // getNextStartedActivity takes the next intent the home started; if there is none it gives
        // null and bring fails on getComponent.
        bring(home, shadowOf(home).getNextStartedActivity());
    }

    /** A single-top start of the running home: it pauses, gets the intent and resumes. */
    private static void bring(HomeActivity home, Intent intent) {
        // Only intents aimed at HomeActivity itself may be handed back to it.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pausing before onNewIntent and resuming after follows the order in which a running
        // single-top activity receives a new intent.
        system.callActivityOnPause(home);
        system.callActivityOnNewIntent(home, intent);
        system.callActivityOnResume(home);
        advance(2000);
    }

    /** Picks the menu's Settings, which the home opens through its settings route. */
    private static SettingsActivity openSettings(HomeActivity home) {
        pick(home, "Settings");
        deliver(home);
        // follow hands back the SettingsActivity that the home's settings route started.
        return AppDriver.follow(home, SettingsActivity.class);
    }

    /** Signs in by e-mail from the menu's Log in: the login screen's form, then the PIN mailed. */
    private void signIn(HomeActivity home) {
        pick(home, "Log in");
        deliver(home);
        // The login screen is started for a result, so its intent is taken from the results queue
        // and the screen is built from that intent.
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        screen.findViewById(R.id.login_btn_ixtania).performClick();
        // The e-mail form appears only after the screen's e-mail button is clicked, so the wait
        // comes before any field is filled.
        await(() -> screen.findViewById(R.id.login_email_form).isShown(), "the sign-up form");
        View form = screen.findViewById(R.id.login_signup_fields);
        ((EditText) form.findViewWithTag("first_name")).setText("Asha");
        ((EditText) form.findViewWithTag("last_name")).setText("Rao");
        ((EditText) form.findViewWithTag("email")).setText("asha@example.com");
        screen.findViewById(R.id.login_button_continue).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof EmailVerificationDialog, "the PIN dialog");
        Dialog pin = ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.otp_view)).setText(driver.server.issuedPins.get("asha@example.com"));
        pin.findViewById(R.id.button_register).performClick();
        // The screen finishing marks a completed login. Its result code is then handed to the home
        // by hand, with no data intent.
        await(screen::isFinishing, "the login");
        shadowOf(home).receiveResult(login.intent, shadowOf(screen).getResultCode(), null);
        advance(1000);
    }

    /** Opens an app link as the system does: the link screen, the start screens, then the home. */
    private static void openLink(HomeActivity home, String link) {
        // The receiver is built with a VIEW intent for the link, and the chain goes on from the
        // activity it starts.
        Activity receiver = Robolectric.buildActivity(BrowserIntentReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Activity terms = AppDriver.follow(receiver, ActivityTermsOfUse.class);
        // The terms screen starts the start screen for a result. That screen is built from the
        // intent and its result code is returned to terms.
        ShadowActivity.IntentForResult start = shadowOf(terms).getNextStartedActivityForResult();
        Activity starting = Robolectric.buildActivity(OnApplicationStartsActivity.class, start.intent).setup().get();
        shadowOf(terms).receiveResult(start.intent, shadowOf(starting).getResultCode(), null);
        // The terms screen's next started activity must be the home, which receives it as a new
        // intent.
        bring(home, shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void thePlaylistsShortcutOpensThePlaylistsPage() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Playlists");
        // The Playlists shortcut is found by its text in the feed.
        await(() -> shows(home, PlaylistListingFragment.class), "the playlists page");
    }

    @Test
    public void myMusicAgainAfterAnAlbumOpensMyMusic() {
        HomeActivity home = driver.start();
        // Switching to My Music and back to the Music tab lets the feed's album tile load before
        // it is tapped.
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        home.findViewById(R.id.home_bottom_tab_music).performClick();
        advance(1000);
        await(() -> find(home.getWindow().getDecorView(), "Mustard Fields at Dusk") != null, "the feed's album tile");
        tap(home.getWindow().getDecorView(), "Mustard Fields at Dusk");
        // The My Music tab tapped again while the album is open must show My Music rather than
        // stay on the album.
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        assertTrue(shows(home, MyMusicFragment.class));
    }

    @Test
    public void afterBackFromSearchTheBarShowsMusicAndSearchOpensAgain() {
        HomeActivity home = driver.start();
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        home.onBackPressed();
        advance(1000);
        // After back from Search the bar must select the Music tab again, and Search must still
        // open on the next tap.
        assertEquals(R.id.home_bottom_tab_music, ((HomeBottomTabBar) home.findViewById(R.id.home_bottom_tab_bar)).getSelectedTabId());
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        assertTrue(shows(home, SearchFragment.class));
    }

    @Test
    public void afterBackToMyMusicTheBarShowsMyMusicAndSearchOpensAgain() {
        HomeActivity home = driver.start();
        HomeBottomTabBar bar = home.findViewById(R.id.home_bottom_tab_bar);
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1500);
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        home.onBackPressed();
        advance(1000);
        // Back from Search returns to My Music, the tab it was opened from.
        assertEquals(R.id.home_bottom_tab_download, bar.getSelectedTabId());
        // My Music's Playlists, then the Music tab over it and the feed's Playlists
        tap(findFragment(home.getSupportFragmentManager(), MyMusicFragment.class).getView(), "Playlists");
        advance(1500);
        home.findViewById(R.id.home_bottom_tab_music).performClick();
        advance(1500);
        // The Music tab's fragment is found by its tag, tab_music, so the feed's own Playlists
        // shortcut is searched inside it and not in My Music.
        View music = home.getSupportFragmentManager().findFragmentByTag("tab_music").getView();
        await(() -> find(music, "Playlists") != null, "the feed's shortcuts");
        tap(music, "Playlists");
        advance(1500);
        home.onBackPressed();
        advance(1000);
        // The first back leaves the feed's Playlists page on the Music tab; the second returns to
        // My Music's Playlists under the download tab.
        assertEquals(R.id.home_bottom_tab_music, bar.getSelectedTabId());
        home.onBackPressed();
        advance(1000);
        assertEquals(R.id.home_bottom_tab_download, bar.getSelectedTabId());
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1500);
        // Tapping the selected download tab again leaves one back stack entry, which is My Music's
        // Playlists page.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        assertTrue(shows(home, SearchFragment.class));
    }

    @Test
    public void afterBackFromSearchToTheRadioPageTheBarShowsMusicAndSearchOpensAgain() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Radio");
        advance(1500);
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        home.onBackPressed();
        advance(1000);
        // Back from Search must show the Radio page again while the bar keeps Music selected.
        assertTrue(shows(home, RadioListingFragment.class));
        assertEquals(R.id.home_bottom_tab_music, ((HomeBottomTabBar) home.findViewById(R.id.home_bottom_tab_bar)).getSelectedTabId());
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        assertTrue(shows(home, SearchFragment.class));
    }

    @Test
    public void backClosesTheFullPlayersPanelAndACreditSearchOpensOverThePageUnderThePlayer() {
        HomeActivity home = fullPlayerOverRadio();
        View more = home.findViewById(R.id.main_player_content_actions_bar_button_more);
        more.performClick();
        // Info is picked from the more menu's dialog. Back then removes the info panel but keeps
        // the full player expanded.
        choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Info");
        home.onBackPressed();
        advance(1000);
        assertNull(findFragment(home.getSupportFragmentManager(), InfoFragment.class));
        assertTrue(home.playerBar.isExpanded());
        more.performClick();
        choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Info");
        // Tapping a credit in the info panel starts a search for that name.
        tap(findFragment(home.getSupportFragmentManager(), InfoFragment.class).getView(), "Tanvi Oberoy");
        advance(2000);
        // Exactly one search fragment must exist, and the search bar holds the credit's name while
        // playback continues.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchFragment).count());
        assertTrue(shows(home, SearchFragment.class));
        assertEquals("Tanvi Oberoy", ((TextView) home.findViewById(R.id.et_search_bar)).getText().toString());
        assertEquals(PlayerService.PlaybackState.PLAYING, PlayerService.instance.getState());
        home.onBackPressed();
        advance(1000);
        // One back from the search returns to the Radio page that was under the player.
        assertTrue(shows(home, RadioListingFragment.class));
    }

    @Test
    public void theCastBarHoldsTheMiniController() {
        HomeActivity home = driver.start();
        // The cast bar container must hold exactly one child, and the mini video fragment must be
        // attached by id.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.llMiniCastPlayerBar)).getChildCount());
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.miniVideo));
    }

    @Test
    public void withNoCastRouteTheToolbarShowsSearch() {
        HomeActivity home = driver.start();
        // With no cast route the media route item stays hidden. The search item must be shown and
        // laid out with a non-zero width.
        assertFalse(home.getMenu().findItem(R.id.media_route_menu_item).isVisible());
        View search = home.findViewById(R.id.menu_item_search);
        assertTrue(search.isShown() && search.getWidth() > 0);
    }

    @Test
    public void theSideMenuFromTheServerOpensSettingsThroughTheHomesRoute() {
        HomeActivity home = driver.start();
        assertNotNull(openSettings(home));
        // The failure message prints every recorded call, and one of them must be the left menu
        // request.
        assertTrue(driver.server.calls.toString(), driver.server.calls.stream().anyMatch(c -> c.contains("/api/home/left_menu")));
    }

    @Test
    public void theSideMenuOpensTheLeaderboardAndBackLeavesIt() {
        HomeActivity home = driver.start();
        pick(home, "Leaderboard");
        await(() -> shows(home, LeaderboardFragment.class), "the leaderboard");
        home.onBackPressed();
        advance(1000);
        assertFalse(shows(home, LeaderboardFragment.class));
    }

    @Test
    public void backFromTheSecondPageOpenedFromTheFeedShowsTheFeedAgain() {
        HomeActivity home = driver.start();
        // Each shortcut page is opened and closed by back in turn. The home must not finish, and
        // the back stack ends empty.
        for (String page : new String[] {"Playlists", "Videos", "Radio"}) {
            tap(home.getWindow().getDecorView(), page);
            home.onBackPressed();
            advance(1000);
        }
        assertFalse(home.isFinishing());
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void closingTheFullPlayerByItsArrowOrBackLeavesThePageUnderIt() {
        HomeActivity home = fullPlayerOverRadio();
        // The down arrow closes the full player, and the Radio page must be shown again. The
        // second round closes it by back instead.
        home.findViewById(R.id.ivDownArrow).performClick();
        advance(1000);
        assertTrue(shows(home, RadioListingFragment.class));
        home.findViewById(R.id.player_bar_mini).performClick();
        advance(2000);
        home.onBackPressed();
        advance(1000);
        assertTrue(shows(home, RadioListingFragment.class));
    }

    @Test
    public void backFromAPageOpenedOverAPageShowsThatPageAndThenTheFeed() {
        HomeActivity home = fullPlayerOverRadio();
        ViewPager pages = home.findViewById(R.id.viewpager);
        // The pager is jumped to its last page, the queue, without a smooth scroll.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        advance(1000);
        RecyclerView queue = findFragment(home.getSupportFragmentManager(), PlayerQueueFragment.class).getView().findViewById(R.id.recycleView1);
        await(() -> queue.findViewHolderForAdapterPosition(0) != null, "the queue");
        // Row 0's more button opens a popup menu, and its first item is handed straight to the
        // popup's click listener.
        queue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.player_queue_line_button_more).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(0));
        await(() -> shows(home, MediaDetailsFragment.class), "the song's details");
        home.onBackPressed();
        advance(1000);
        // Back from the song's details returns to the Radio page, and a second back empties the
        // back stack.
        assertTrue(shows(home, RadioListingFragment.class));
        home.onBackPressed();
        advance(1000);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        // The artist's tile is scrolled into view first, then tapped.
        tap(scrolledTo(home, "Aarav Kelkarni"), "Aarav Kelkarni");
        await(() -> find(home.getWindow().getDecorView(), "See more") != null, "the artist page");
        tap(home.getWindow().getDecorView(), "See more");
        // Back from See more returns to the artist page. One more back empties the stack without
        // finishing the home.
        home.onBackPressed();
        advance(1000);
        assertTrue(shows(home, ArtistDetailFragment.class));
        home.onBackPressed();
        advance(1000);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(home.isFinishing());
    }

    @Test
    public void theFullPlayersViewDetailsOpensTheSongOverThePageUnderIt() {
        HomeActivity home = fullPlayerOverRadio();
        home.findViewById(R.id.main_player_content_actions_bar_button_more).performClick();
        choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View Details");
        await(() -> shows(home, MediaDetailsFragment.class), "the song's details");
        // Opening the details collapses the full player, and back then returns to the Radio page
        // under it.
        assertFalse(home.playerBar.isExpanded());
        home.onBackPressed();
        advance(1000);
        assertTrue(shows(home, RadioListingFragment.class));
    }

    @Test
    public void theSideMenuOpensTheRecommendedArtists() {
        HomeActivity home = driver.start();
        pick(home, "Recommended Artists");
        await(() -> shows(home, RecommendedArtistFragment.class), "the recommended artists");
    }

    @Test
    public void theSideMenuOpensTheNewsFeed() {
        HomeActivity home = driver.start();
        pick(home, "News Feed");
        await(() -> shows(home, NewsFeedFragment.class), "the news feed");
    }

    @Test
    public void theDrawerShowsTheSignedInUsersProfileAndNoLogIn() {
        HomeActivity home = driver.start();
        signIn(home);
        home.findViewById(R.id.home_bottom_tab_profile).performClick();
        TextView profile = home.findViewById(R.id.menu_profile);
        // After signIn the menu's profile text must show the name and e-mail entered there.
        await(() -> profile.getText().toString().contains("Asha Rao"), "the profile");
        assertTrue(profile.getText().toString().contains("asha@example.com"));
        ListView list = home.findViewById(R.id.menu_list);
        // The wait holds until the menu has loaded and none of its entries is Log in.
        await(() -> list.getCount() > 0 && IntStream.range(0, list.getCount())
                .noneMatch(i -> "Log in".equals(list.getItemAtPosition(i).toString())), "a menu without Log in");
    }

    @Test
    public void logOutInSettingsGivesTheDeviceItsOwnUserBack() {
        HomeActivity home = driver.start();
        signIn(home);
        AppPreferences preferences = AppPreferences.getInstance(home);
        assertTrue(preferences.isUserLoggedIn());
        // The signed-in user id is kept, so the test can check that a different user id is in
        // place after logging out.
        String signedIn = preferences.getUserId();
        View profile = home.findViewById(R.id.menu_profile);
        // The profile view must be visible before logging out, so that GONE afterwards shows a
        // change.
        await(() -> profile.getVisibility() == View.VISIBLE, "the profile in the menu");
        SettingsActivity settings = openSettings(home);
        settings.findViewById(R.id.settings_log_out).performClick();
        advance(1000);
        assertFalse(preferences.isUserLoggedIn());
        assertNotEquals(signedIn, preferences.getUserId());
        assertTrue(settings.isFinishing());
        // The log-out button ends the login, replaces the user id, finishes settings and hides the
        // menu's profile.
        assertEquals(View.GONE, profile.getVisibility());
    }

    @Test
    public void theDarkThemeSwitchStoresTheThemeAndTheHomeRebuildsWithOneFeed() {
        HomeActivity home = driver.start();
        SettingsActivity settings = openSettings(home);
        tap(settings.findViewById(R.id.settings_switch_list), "Dark theme");
        // The switch stores the theme in preferences and sends a notify_theme_change broadcast.
        assertTrue(AppPreferences.getInstance(home).isDarkTheme());
        assertTrue(shadowOf(driver.app).getBroadcastIntents().stream().anyMatch(i -> "notify_theme_change".equals(i.getAction())));
        // HomeActivity.instance must point to a new home, not the one started, with at least one
        // feed fragment.
        await(() -> HomeActivity.instance != null && HomeActivity.instance != home && HomeActivity.instance.getPlaylistFragments().size() > 0, "the rebuilt home");
        advance(2000);
        // After two more seconds the rebuilt home must hold exactly one feed fragment.
        assertEquals(1, HomeActivity.instance.getPlaylistFragments().size());
    }

    @Test
    public void linksOnARunningHomeOpenTheirScreensEachTime() {
        HomeActivity home = driver.start();
        openLink(home, "ixtania://www.ixtania.com/deeplink/faq");
        // The help link ends with the home starting the help screen, read from its next started
        // activity.
        assertEquals(HelpAndFAQActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        openLink(home, "ixtania://www.ixtania.com/song/rooftop-kites/301");
        // A song link opens the song's details inside the running home rather than starting
        // another screen.
        await(() -> shows(home, MediaDetailsFragment.class), "the song's details");
        openLink(home, "ixtania://www.ixtania.com/deeplink/about");
        // The about link, opened after the others, must still start its screen.
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
