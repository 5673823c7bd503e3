/*
 * Exercises the home feed rows, the promo banner, search, voice search, recent searches, follows
 * and continue listening, through the AppDriver rule and its server. Each test starts the home,
 * reaches a screen by taps, scrolling or hand-run pager frames, then waits with await until an
 * expected text or server call appears. Screens are found by fragment type, feed rows by climbing
 * from a text to the feed's direct child, and follow marks by climbing to the nearest ancestor
 * holding iv_follow_state. Server effects are read from the recorded call list, while Robolectric
 * shadows capture toasts and started activities and services.
 */
package com.ixtania.myplay.activity.ui;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.findFragment;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static com.ixtania.myplay.activity.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.player.PlayerManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.ForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.RecommendedArtistFragment;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.vvproduction.jiosaavn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home feed's rows (spotlight, a bucket's More, For You's More, browse groups, continue
 * listening), the promo banner and the search screen's jobs, from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class BrowseJobsTest {

    /**
     * The driver's setup and teardown wrap each test. Its server's call log and its app are used
     * throughout.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Returns the view of the first attached fragment of the type, or null when none is attached.
     * It is looked up afresh on every call.
     */
    private static View screen(HomeActivity home, Class<? extends Fragment> type) {
        Fragment fragment = findFragment(home.getSupportFragmentManager(), type);
        return fragment == null ? null : fragment.getView();
    }

    private static boolean shows(HomeActivity home, Class<? extends Fragment> type, String text) {
        // The null check runs first, so find never receives a null screen.
        return screen(home, type) != null && find(screen(home, type), text) != null;
    }

    /** Runs the frames in which a pager slides (nothing draws under the test). */
    private static void frames(View pager) {
        // Fifty steps of 20 ms advance the clock by one second. Because nothing draws,
        // computeScroll is called by hand after each step so the pager's scroller moves toward its
        // target page.
        for (int i = 0; i < 50; i++) {
            advance(20);
            pager.computeScroll();
        }
    }

    /** The feed's row that shows this title. */
    private static View row(View feed, String title) {
        View row = find(feed, title);
        // Stops at the feed's direct child, so the result is the whole row and not a nested tile.
        // The title must be on screen, since a null from find would throw here.
        while (row.getParent() != feed) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void theSpotlightHeadsTheFeedAndOpensItsAlbum() {
        HomeActivity home = driver.start();
        RecyclerView spotlight = home.findViewById(R.id.vpRecyclerView);
        // The spotlight's cards bind after the feed loads. Clicking the first card must open an
        // album page listing Metro Lights.
        await(() -> spotlight.isShown() && spotlight.getChildCount() > 0, "the spotlight's cards");
        assertTrue(spotlight.getChildAt(0).performClick());
        await(() -> shows(home, MediaDetailsFragment.class, "Metro Lights"), "the spotlight album's songs");
    }

    @Test
    public void aFullBucketsMoreOpensAllItsItemsPageByPage() {
        HomeActivity home = driver.start();
        // Every bucket row has its own text_more, so More is searched only inside the Trending Now
        // row.
        View more = row(home.findViewById(R.id.recyclerView), "Trending Now").findViewById(R.id.text_more);
        assertTrue(more.isShown());
        more.performClick();
        await(() -> shows(home, MoreBucketFragment.class, "Mustard Fields"), "the bucket's grid");
        RecyclerView grid = home.findViewById(R.id.rvMoreList);
        await(() -> { // its last page holds its 12th song
            // Scrolling in 400 px steps lets the grid ask for further pages as it nears its end.
            // The loop stops once Rain on Red Earth is bound.
            grid.scrollBy(0, 400);
            return find(grid, "Rain on Red Earth") != null;
        }, "the bucket's last page");
    }

    @Test
    public void forYousMoreListsThatBucketsSongs() {
        HomeActivity home = driver.start();
        ViewPager pages = home.findViewById(R.id.home_viewpager);
        // The For You screen is read right after selecting page 0, so the slide must first settle
        // through frames.
        pages.setCurrentItem(0);
        frames(pages);
        View forYou = screen(home, ForYouFragment.class);
        await(() -> find(forYou, "Recommended for You") != null, "For You's buckets");
        List<String> bucket = texts(forYou); // its title, More, then its first songs
        // With the order title, More, first song, the first song sits two places after the title.
        // The await above guarantees indexOf does not return -1.
        assertEquals("Mustard Fields", bucket.get(bucket.indexOf("Recommended for You") + 2));
        // tap takes the first More in For You's view, which the order above shows belongs to this
        // bucket.
        tap(forYou, "More");
        frames(pages);
        // Waiting for more than one text ensures items are bound before the first two are
        // compared.
        await(() -> screen(home, MoreBucketFragment.class) != null
                && texts(screen(home, MoreBucketFragment.class)).size() > 1, "the bucket's grid");
        assertEquals(Arrays.asList("Mustard Fields", "Tractor Disco"),
                texts(screen(home, MoreBucketFragment.class)).subList(0, 2));
    }

    @Test
    public void aBrowseTileOpensItsCategorysSongs() {
        HomeActivity home = driver.start();
        RecyclerView feed = home.findViewById(R.id.recyclerView);
        await(() -> { // the feed's next page comes as it scrolls to its end
            if (find(feed, "Traditional") == null) {
                // Scrolling happens only while the tile is absent, so the feed stops once
                // Traditional is bound. advance(500) lets each smooth scroll run.
                feed.smoothScrollBy(0, 300);
                advance(500);
            }
            return find(feed, "Traditional") != null;
        }, "the browse tiles");
        tap(feed, "Traditional");
        await(() -> shows(home, MoreBucketFragment2.class, "Temple Rain"), "the category's songs");
    }

    @Test
    public void continueListeningOffersTheAlbumAndArtistOfASongPlayedBefore() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Rooftop Kites");
        driver.runServices();
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "the song");
        // 125 steps of one second pass the two-minute mark with five seconds to spare.
        for (int i = 0; i < 125; i++) {
            advance(1000); // a play counts after two minutes
        }
        // The server's call log confirms the play of content 301 was reported.
        await(() -> driver.server.calls.toString().contains("track_play?content_id=301"), "the play counted");
        // the home opened again
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent(driver.app, HomeActivity.class)).setup().get();
        View feed = again.findViewById(R.id.recyclerView);
        await(() -> find(feed, "Trending Now") != null, "the home feed");
        await(() -> find(feed, "Continue Listening") != null, "the continue listening row");
        View row = row(feed, "Continue Listening");
        // texts returns the row's texts in view order: the heading, the album, then the artist.
        // Any extra entry fails the comparison.
        assertEquals(Arrays.asList("Continue Listening", "Rooftop Kites Over Pune", "Aarav Kelkarni"), texts(row));
        ((View) find(row, "Rooftop Kites Over Pune").getParent()).findViewById(R.id.iv_selector).performClick();
        // Chai at Midnight must appear, showing that the album page of the played song opened.
        await(() -> shows(again, MediaDetailsFragment.class, "Chai at Midnight"), "the album's songs");
    }

    @Test
    public void thePromoBannerShowsAndOpensItsLink() {
        HomeActivity home = driver.start();
        // All three checks are needed, because the banner view can exist while hidden, or be shown
        // before its click listener is set.
        await(() -> home.findViewById(R.id.iv_promo) != null && home.findViewById(R.id.iv_promo).isShown()
                && home.findViewById(R.id.iv_promo).hasOnClickListeners(), "the promo banner");
        home.findViewById(R.id.iv_promo).performClick();
        // The link is captured rather than opened. Its URL must equal the server base URL followed
        // directly by payment/.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(driver.server.getBaseUrl() + "payment/", link.getDataString());
    }

    /**
     * Opens the search tab, enters the query and fires the keyboard search action, then allows two
     * seconds for results. Callers still await the specific texts they need.
     */
    private HomeActivity searching(String query) {
        HomeActivity home = driver.start();
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        EditText bar = home.findViewById(R.id.et_search_bar);
        bar.setText(query);
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        advance(2000);
        return home;
    }

    @Test
    public void afterBackFromASearchedAlbumTheBarShowsSearch() {
        HomeActivity home = searching("temple");
        View results = screen(home, MainSearchResultsFragment.class);
        tap(results, "Albums");
        // Tapping the Albums tab only starts the pager's slide. frames carries it through so the
        // album list is the page shown.
        frames(results.findViewById(R.id.pager));
        await(() -> find(results, "Temple Rain") != null, "the album results");
        tap(results, "Temple Rain");
        advance(2000);
        // Going back from the album's page must leave the bottom bar marking the search tab again.
        home.onBackPressed();
        advance(1000);
        assertEquals(R.id.home_bottom_tab_search, ((HomeBottomTabBar) home.findViewById(R.id.home_bottom_tab_bar)).getSelectedTabId());
    }

    @Test
    public void aVideoResultPlaysWithTheVideoResultsAsItsQueue() {
        HomeActivity home = searching("official");
        View results = screen(home, MainSearchResultsFragment.class);
        tap(results, "Videos");
        frames(results.findViewById(R.id.pager));
        await(() -> find(results, "Static Harbour (Official Video)") != null, "the video results");
        tap(results, "Static Harbour (Official Video)");
        Intent play;
        // Drains every started service, replaying only PlayerService intents onto the running
        // instance with start id 2. Other services are discarded.
        while ((play = shadowOf(driver.app).getNextStartedService()) != null) {
            if (play.getComponent().getClassName().equals(PlayerService.class.getName())) {
                PlayerService.instance.onStartCommand(play, 0, 2); // the system hands it to the running player
            }
        }
        await(() -> driver.server.calls.toString().contains("video_details?content_id=504"), "the video's details");
        // The queue holds all five video results, not just the tapped one, and the tapped video is
        // current.
        assertEquals(5, PlayerManager.getInstance().getPlayingQueue().size());
        assertEquals("Static Harbour (Official Video)", PlayerManager.getCurrentItem().getTitle());
    }

    @Test
    public void theVoiceControlSearchesWhatTheRecogniserHeard() {
        HomeActivity home = driver.start();
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        home.findViewById(R.id.btn_search_voice).performClick();
        // The voice button must start speech recognition for a result. The captured request is
        // answered below with its own intent.
        ShadowActivity.IntentForResult speech = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals(3000, speech.requestCode);
        // Two candidate phrases come back. The search is expected to find Monsoon Market for them.
        shadowOf(home).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("monsoon", "mon soon"))));
        await(() -> shows(home, MainSearchResultsFragment.class, "Monsoon Market"), "the results");
    }

    @Test
    public void theSearchScreenListsRecentSearchesAndATapSearchesOne() {
        HomeActivity home = searching("monsoon");
        // the server keeps the search as it answers it
        await(() -> shows(home, MainSearchResultsFragment.class, "Monsoon Market"), "the results");
        // Back, a switch to the music tab and a return to search make the search screen show
        // afresh before its recent list is read.
        home.onBackPressed();
        advance(1000);
        home.findViewById(R.id.home_bottom_tab_music).performClick();
        advance(1500);
        home.findViewById(R.id.home_bottom_tab_search).performClick();
        advance(1500);
        View recent = home.findViewById(R.id.ll_recent_searches);
        await(() -> find(recent, "monsoon") != null, "the recent searches");
        // The block must hold exactly its heading and the one query, so a duplicate or extra entry
        // fails.
        assertEquals(Arrays.asList("Recent Searches", "monsoon"), texts(recent));
        tap(recent, "monsoon");
        await(() -> shows(home, MainSearchResultsFragment.class, "Monsoon Market"), "the results");
    }

    @Test
    public void aSongPlayedFromAHomeTileShowsItsArtistInTheMiniPlayer() {
        HomeActivity home = driver.start();
        tap(home.findViewById(R.id.recyclerView), "Rooftop Kites");
        driver.runServices();
        TextView artist = home.findViewById(R.id.player_bar_artist);
        await(() -> artist.isShown() && artist.getText().toString().equals("Aarav Kelkarni"), "the mini player's artist");
    }

    /** The side menu's Recommended Artists (the Profile tab opens the menu), its grid shown. */
    private static View recommendedArtists(HomeActivity home, String artist) {
        home.findViewById(R.id.home_bottom_tab_profile).performClick();
        ListView menu = home.findViewById(R.id.menu_list);
        await(() -> menu.getCount() > 0, "the menu");
        // Matches the menu item by its text rather than a fixed position. getChildAt(i) returns
        // only rows currently laid out, so the item must be visible.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Recommended Artists".equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        // Waiting on a named artist confirms the grid has loaded its data, not just its layout.
        await(() -> shows(home, RecommendedArtistFragment.class, artist), "the recommended artists");
        return screen(home, RecommendedArtistFragment.class);
    }

    @Test
    public void recommendedArtistsAreTheArtistsNotFollowedYet() {
        HomeActivity home = driver.start();
        // Following artist 101 and going back must drop him from the list. This is checked once
        // Nila Varadan shows the list has reloaded.
        followMark(recommendedArtists(home, "Aarav Kelkarni"), "Aarav Kelkarni").performClick();
        await(() -> driver.server.calls.toString().contains("artist/follow?artist_id=101"), "the follow");
        home.onBackPressed();
        advance(1000);
        assertNull(find(recommendedArtists(home, "Nila Varadan"), "Aarav Kelkarni"));
    }

    private long follows(String artistId) {
        // Counts recorded calls containing this artist's follow. contains would also match a
        // longer id that begins with the same digits.
        return driver.server.calls.stream().filter(call -> call.contains("artist/follow?artist_id=" + artistId)).count();
    }

    @Test
    public void aFollowedArtistReadsFollowedAtOnceAndAnArtistTilesButtonFollows() {
        HomeActivity home = driver.start();
        ImageView mark = followMark(recommendedArtists(home, "Aarav Kelkarni"), "Aarav Kelkarni");
        mark.performClick();
        await(() -> "You now follow Aarav Kelkarni".equals(ShadowToast.getTextOfLatestToast()), "the follow's answer");
        // The two-second wait gives any repeated follow time to reach the call log before the
        // count.
        mark.performClick(); // followed now: no second follow
        advance(2000);
        assertEquals(1, follows("101"));
        // back on the feed, its artist row: Harjot Sidhwal's tile and its follow button
        home.onBackPressed();
        advance(1000);
        RecyclerView feed = home.findViewById(R.id.recyclerView);
        // Scrolls on every pass, because the artist row lies further down the feed and arrives
        // with later pages.
        await(() -> {
            feed.smoothScrollBy(0, 300);
            advance(500);
            return find(feed, "Harjot Sidhwal") != null;
        }, "the feed's artist tile");
        ImageView button = followMark(feed, "Harjot Sidhwal");
        button.performClick();
        await(() -> "You now follow Harjot Sidhwal".equals(ShadowToast.getTextOfLatestToast()), "the tile's follow");
        // The tile's follow must send a call naming artist 104 with operation=set, and its mark
        // must switch to the followed icon.
        assertTrue(driver.server.calls.stream().anyMatch(call -> call.contains("artist_id=104") && call.contains("operation=set")));
        assertEquals(R.drawable.ic_artist_followed, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /** The follow mark of the artist's tile or row on the screen. */
    private static ImageView followMark(View screen, String artist) {
        View tile = find(screen, artist);
        // Climbs to the nearest ancestor containing a follow mark, which is the artist's own tile
        // or row provided each tile holds one mark.
        while (tile.findViewById(R.id.iv_follow_state) == null) {
            tile = (View) tile.getParent();
        }
        return tile.findViewById(R.id.iv_follow_state);
    }

    @Test
    public void anArtistUnfollowedOnItsPageReadsNotFollowedBackInMyMusic() {
        HomeActivity home = driver.start();
        followMark(recommendedArtists(home, "Aarav Kelkarni"), "Aarav Kelkarni").performClick();
        await(() -> "You now follow Aarav Kelkarni".equals(ShadowToast.getTextOfLatestToast()), "the follow's answer");
        home.onBackPressed();
        advance(1000);
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        await(() -> shows(home, MyMusicFragment.class, "Aarav Kelkarni"), "My Music's artists");
        tap(screen(home, MyMusicFragment.class), "Aarav Kelkarni");
        await(() -> shows(home, ArtistDetailFragment.class, "Unfollow"), "the artist's page");
        tap(screen(home, ArtistDetailFragment.class), "Unfollow");
        // showedToast matches any toast shown so far, not only the latest one.
        await(() -> ShadowToast.showedToast("You no longer follow Aarav Kelkarni"), "the unfollow's answer");
        home.onBackPressed();
        advance(1000);
        // After going back, My Music's mark for the artist must carry the not-followed drawable.
        assertEquals(R.drawable.widget_follow_off, shadowOf(followMark(screen(home, MyMusicFragment.class), "Aarav Kelkarni").getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAlbumsDetailsOfferItsVideos() {
        HomeActivity home = driver.start();
        RecyclerView feed = home.findViewById(R.id.recyclerView);
        // The feed scrolls each pass until the album tile is bound by a later page.
        await(() -> {
            feed.smoothScrollBy(0, 300);
            advance(500);
            return find(feed, "Mustard Fields at Dusk") != null;
        }, "the album's tile");
        tap(feed, "Mustard Fields at Dusk");
        await(() -> shows(home, MediaDetailsFragment.class, "Tractor Disco"), "the album's songs");
        RecyclerView page = screen(home, MediaDetailsFragment.class).findViewById(R.id.text_view_media_details_list);
        // The videos section sits below the songs, so the details list is scrolled until its
        // heading binds. The official video must then be listed.
        await(() -> {
            page.scrollBy(0, 300);
            return find(page, "Music Videos") != null;
        }, "the album's music videos");
        assertNotNull(find(page, "Tractor Disco (Official Video)"));
    }
}
