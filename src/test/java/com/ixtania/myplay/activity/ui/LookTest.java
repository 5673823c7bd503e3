/*
 * Starts the app through AppDriver on a 360×740 dp screen and checks what a user sees and can
 * touch. The checks cover the full player's controls, the mini player's radial menu, the mood
 * options after a swipe, the bottom tab words, the album page's artwork and bar, and the contrast
 * of the leaderboard's empty message. hit() finds the topmost shown view at a point in dispatch
 * order, and takesATouch() sends a real down event and checks that the target shows pressed, so a
 * view lying over it makes the check fail. Gestures are MotionEvents sent to the decor view, with
 * AppDriver.advance moving the clock between them.
 */
package com.ixtania.myplay.activity.ui;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.findFragment;
import static com.ixtania.myplay.activity.AppDriver.scrolledTo;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static com.ixtania.myplay.activity.AppDriver.texts;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.DiscoverOptionsFragment;
import com.ixtania.myplay.activity.ui.fragments.FullMusicPlayerFragment;
import com.ixtania.myplay.activity.ui.fragments.social.LeaderboardFragment;
import com.vvproduction.jiosaavn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** What the screens show a user: controls on screen and not covered, words on the tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class LookTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    /** The topmost shown view under the point (screen coordinates), as a touch would find it. */
    private static View hit(View view, int x, int y) {
        Rect rect = new Rect();
        // A view that is not shown, is clipped away entirely, or does not hold the point yields
        // null, and its children are not searched.
        if (!view.isShown() || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Goes from the last child to the first, because later children draw on top and get
            // touches first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // No child holds the point, so the view itself is the topmost.
        return view;
    }

    @Test
    public void theFullPlayersControlsAreOnScreenAndNothingCoversThem() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Rooftop Kites");
        driver.runServices();
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "playing");
        home.findViewById(R.id.player_bar_mini).performClick();
        await(() -> findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class) != null
                && find(findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class).getView(), "3:00") != null,
                "the full player with the song's length");
        advance(2000);
        View player = findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class).getView();
        Rect screen = new Rect();
        player.getGlobalVisibleRect(screen);
        // The player's visible bottom must equal the decor view's height in pixels.
        assertEquals("the full player reaches the screen's foot", home.getWindow().getDecorView().getHeight(), screen.bottom);
        // the artwork lies under the pager's clear now-playing page; the controls lie on top
        for (int id : new int[] {R.id.ivArtwork, R.id.main_player_content_actions_bar_button_playlist,
                R.id.main_player_bar_button_rl_save_offline, R.id.main_player_content_actions_bar_button_more,
                R.id.main_player_bar_progress_bar_seek_bar, R.id.main_player_bar_progress_bar_scale_text_current,
                R.id.main_player_bar_progress_bar_scale_text_length, R.id.main_player_bar_button_play,
                R.id.main_player_bar_button_previous, R.id.main_player_bar_button_next,
                R.id.main_player_bar_button_loop, R.id.main_player_bar_button_shuffle}) {
            View control = player.findViewById(id);
            String name = control.getResources().getResourceEntryName(id);
            Rect rect = new Rect();
            assertTrue(name + " shown", control.isShown() && control.getGlobalVisibleRect(rect));
            // Each control must lie wholly inside the player's visible rect and be at least 12 px
            // tall, so a squashed or half-cut control fails.
            assertTrue(name + " " + rect + " whole on " + screen, screen.contains(rect) && rect.height() >= 12);
            // The artwork is exempt from the hit test because the pager's clear page lies over it.
            View top = id == R.id.ivArtwork ? control : hit(player, rect.centerX(), rect.centerY());
            // Climbs from the hit view towards the root. Reaching the control means the touch
            // lands in it or in one of its children, and anything else ends at null.
            while (top != null && top != control) {
                top = top.getParent() instanceof View ? (View) top.getParent() : null;
            }
            assertEquals(name + " on top", control, top);
        }
        // the home's toolbar (SEARCH at its right) lies under the player, which takes the touches there
        View screenView = home.getWindow().getDecorView();
        assertTrue(takesATouch(screenView, player.findViewById(R.id.ivDownArrow)));
        assertTrue(takesATouch(screenView, player.findViewById(R.id.main_player_bar_button_add_to_favorites_)));
        // SEARCH must not show pressed, because the player covers it and takes the touch.
        assertFalse(takesATouch(screenView, home.findViewById(R.id.menu_item_search)));
    }

    /** Puts a finger on the view's centre: true when the view itself takes the touch (shows pressed). */
    private static boolean takesATouch(View screen, View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        long down = SystemClock.uptimeMillis();
        // The 200 ms advance passes the tap timeout, after which a view inside a scrolling
        // container shows pressed.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        advance(200);
        boolean pressed = view.isPressed();
        // CANCEL rather than UP ends the touch without firing a click.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_CANCEL, rect.centerX(), rect.centerY(), 0));
        return pressed;
    }

    /** Holds the mini player's menu hub (a long press), moves to the button and lets go there. */
    private static void pickFromTheRadialMenu(HomeActivity home, int button) {
        View screen = home.getWindow().getDecorView();
        Rect hub = new Rect();
        Rect rect = new Rect();
        assertTrue("the menu's hub on screen", home.findViewById(R.id.btn_main).getGlobalVisibleRect(hub));
        long down = SystemClock.uptimeMillis();
        // Holding the down for 1000 ms, past the long-press timeout, opens the menu.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, hub.centerX(), hub.centerY(), 0));
        advance(1000);
        for (int id : new int[] {R.id.btn_favorite, R.id.btn_play_pause, R.id.btn_next}) {
            View shown = home.findViewById(id);
            shown.getGlobalVisibleRect(rect);
            // Each of the three buttons must be the topmost view at its own centre once the menu
            // has spread out.
            assertEquals(shown.getContentDescription() + " spread out on top", shown, hit(screen, rect.centerX(), rect.centerY()));
        }
        home.findViewById(button).getGlobalVisibleRect(rect);
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A move to the button and a lift there pick it, all as part of the one gesture begun
            // at the hub.
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rect.centerX(), rect.centerY(), 0));
            advance(100);
        }
        advance(1000);
    }

    @Test
    public void theMiniPlayersRadialMenuOpensAboveItAndItsButtonsAct() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Rooftop Kites");
        driver.runServices();
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "playing");
        // Picking play/pause from the menu must pause the song that is playing.
        pickFromTheRadialMenu(home, R.id.btn_play_pause);
        assertEquals(PlayerService.PlaybackState.PAUSED, PlayerService.instance.getState());
        // the favourite asks a user who has not signed in to log in
        pickFromTheRadialMenu(home, R.id.btn_favorite);
        // The only check is that some activity was started.
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theMoodOptionsShowWholeAfterASwipeAndThePlayersControlsComeBackAfterApply() {
        driver.launchExtras.putString("mood_id", "1");
        HomeActivity home = driver.start();
        View screen = home.getWindow().getDecorView();
        tap(screen, "Radio");
        driver.runServices();
        await(() -> PlayerService.instance.getPlayMode() == PlayerMode.DISCOVERY_MUSIC
                && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "the mood radio playing");
        home.findViewById(R.id.player_bar_mini).performClick();
        await(() -> findFragment(home.getSupportFragmentManager(), DiscoverOptionsFragment.class) != null, "the mood options");
        advance(1000);
        // a finger swipes the player's pages on to the options; the pager settles frame by frame
        ViewPager pager = home.findViewById(R.id.viewpager);
        long down = SystemClock.uptimeMillis();
        // The finger goes down at x 320 and moves left in 20 px steps 10 ms apart, to 20, so the
        // pager sees a fast swipe.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 320, 300, 0));
        for (int x = 300; x >= 20; x -= 20) {
            advance(10);
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 300, 0));
        // Sixty 16 ms frames make about a second, with computeScroll called each frame because
        // nothing is drawn to drive the pager's scroller.
        for (int frame = 0; frame < 60; frame++) {
            advance(16);
            pager.computeScroll();
        }
        View options = findFragment(home.getSupportFragmentManager(), DiscoverOptionsFragment.class).getView();
        assertTrue(takesATouch(screen, find(options, "High")));
        assertTrue(takesATouch(screen, find(options, "Energetic")));
        find(options, "Energetic").performClick();
        // Scrolling by the page's height brings Apply into view before its touch is checked.
        options.scrollBy(0, options.getHeight()); // the page scrolls down to Apply
        assertTrue(takesATouch(screen, options.findViewById(R.id.btnApply)));
        // the actions slid into the faded bar's place take their own touches
        assertTrue(takesATouch(screen, home.findViewById(R.id.main_player_bar_button_rl_save_offline)));
        options.findViewById(R.id.btnApply).performClick();
        await(() -> "Rickshaw Racing".equals(PlayerService.instance.getCurrentTrack().getTitle())
                && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "the energetic mix playing");
        advance(1000);
        // back on the now-playing page with the new mix: its controls show and take touches again
        assertEquals(1f, home.findViewById(R.id.main_player_bar).getAlpha(), 0f);
        assertTrue(takesATouch(screen, home.findViewById(R.id.main_player_bar_button_play)));
    }

    @Test
    public void everyBottomTabShowsItsWord() {
        HomeActivity home = driver.start();
        View tabs = home.findViewById(R.id.home_bottom_tab_bar);
        // The message lists the words actually found, so a failure shows which tab word is
        // missing.
        assertTrue(texts(tabs).toString(), texts(tabs).containsAll(Arrays.asList("Music", "Search", "My Music", "Profile")));
    }

    @Test
    public void theAlbumPagesArtworkIsCentred() {
        HomeActivity home = driver.start();
        tap(scrolledTo(home, "Mustard Fields at Dusk"), "Mustard Fields at Dusk");
        await(() -> findFragment(home.getSupportFragmentManager(), MediaDetailsFragment.class) != null
                && find(findFragment(home.getSupportFragmentManager(), MediaDetailsFragment.class).getView(), "Tractor Disco") != null,
                "the album's songs");
        View page = findFragment(home.getSupportFragmentManager(), MediaDetailsFragment.class).getView();
        Rect art = new Rect();
        page.findViewById(R.id.image).getGlobalVisibleRect(art);
        // The gap on the right must equal the left edge within 1 px, which centres the artwork
        // across the page.
        assertEquals(art.toString(), page.getWidth() - art.right, art.left, 1);
        // the page's own bar, not the home's toolbar, takes the touches at the top
        for (int id : new int[] {R.id.ivBackBtn, R.id.iv_item_main_actionbar_share, R.id.iv_item_main_actionbar_menu}) {
            // Each of the page's bar buttons must show pressed under a real touch, not the home
            // toolbar lying beneath it.
            assertTrue(page.getResources().getResourceEntryName(id), takesATouch(home.getWindow().getDecorView(), page.findViewById(id)));
        }
    }

    @Test
    public void theLeaderboardsEmptyMessageReadsOnItsDarkPage() {
        HomeActivity home = driver.start();
        home.findViewById(R.id.home_bottom_tab_profile).performClick();
        ListView menu = home.findViewById(R.id.menu_list);
        // The menu counts as loaded once it has more than six items.
        await(() -> menu.getCount() > 6, "the menu");
        for (int i = 0; i < menu.getCount(); i++) {
            if ("Leaderboard".equals(menu.getItemAtPosition(i).toString())) {
                // Every row whose label reads Leaderboard is clicked, using the row's view,
                // position and id.
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        String empty = "No one is on the all-time leaderboard yet.";
        await(() -> findFragment(home.getSupportFragmentManager(), LeaderboardFragment.class) != null
                && find(findFragment(home.getSupportFragmentManager(), LeaderboardFragment.class).getView(), empty) != null, "the message");
        TextView message = find(findFragment(home.getSupportFragmentManager(), LeaderboardFragment.class).getView(), empty);
        // Color.luminance gives relative luminance from 0 for black to 1 for white.
        double text = Color.luminance(message.getCurrentTextColor());
        double page = Color.luminance(home.getResources().getColor(R.color.leaderboard_background));
        // The ratio takes the text as the lighter colour. For example, white text (1.0) on a page
        // of luminance 0.18 gives 1.05 / 0.23 ≈ 4.57, which just passes.
        assertTrue("contrast " + (text + 0.05) / (page + 0.05), (text + 0.05) / (page + 0.05) >= 4.5);
    }
}
