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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.vvproduction.jiosaavn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The home screen's shell as a user works it from the start: tabs, the side menu and the screens
 * it opens, links, settings (theme, log out), the toolbar and the cast bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ShellJobsTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    private static boolean shows(HomeActivity home, Class<? extends Fragment> type) {
        Fragment fragment = findFragment(home.getSupportFragmentManager(), type);
        return fragment != null && fragment.getView() != null && fragment.getView().isShown();
    }

    /** The Profile tab opens the side menu; the entry with this title is picked. */
    private static void pick(HomeActivity home, String title) {
        home.findViewById(R.id.home_bottom_tab_profile).performClick();
        ListView list = home.findViewById(R.id.menu_list);
        await(() -> find(home.findViewById(R.id.right_drawer), title) != null || list.getCount() > 0, "the menu");
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                advance(1000);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    /** The home started itself (a menu entry's route or a link): the system hands it the intent. */
    private static void deliver(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController.of(home).pause().newIntent(next).resume();
        advance(2000);
    }

    @Test
    public void thePlaylistsShortcutOpensThePlaylistsPage() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Playlists");
        await(() -> shows(home, PlaylistListingFragment.class), "the playlists page");
    }

    @Test
    public void myMusicAgainAfterAnAlbumOpensMyMusic() {
        HomeActivity home = driver.start();
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        home.findViewById(R.id.home_bottom_tab_music).performClick();
        advance(1000);
        tap(home.getWindow().getDecorView(), "Mustard Fields at Dusk");
        home.findViewById(R.id.home_bottom_tab_download).performClick();
        advance(1000);
        assertTrue(shows(home, MyMusicFragment.class));
    }

    @Test
    public void theCastBarHoldsTheMiniController() {
        HomeActivity home = driver.start();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.llMiniCastPlayerBar)).getChildCount());
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.miniVideo));
    }

    @Test
    public void withNoCastRouteTheToolbarShowsSearch() {
        HomeActivity home = driver.start();
        assertFalse(home.getMenu().findItem(R.id.media_route_menu_item).isVisible());
        View search = home.findViewById(R.id.menu_item_search);
        assertTrue(search.isShown() && search.getWidth() > 0);
    }
}
