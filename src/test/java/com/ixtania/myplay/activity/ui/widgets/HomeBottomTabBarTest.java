/*
 * Checks HomeBottomTabBar's selection reports: a tap on another tab reports it selected, a tap on
 * the current tab reports it reselected, selectTab with false changes the selection without
 * reporting it, and selectHomeTab reports the given tab as selected. Each test gets a fresh bar
 * whose listener records every report in order.
 */
package com.ixtania.myplay.activity.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import com.vvproduction.jiosaavn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeBottomTabBarTest {

    private final List<String> events = new ArrayList<>();
    private HomeBottomTabBar bar;

    @Before
    public void setUp() {
        // The bar's views need an AppCompat theme, so the application is wrapped in one.
        bar = new HomeBottomTabBar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light));
        bar.setOnTabChangeListener(new HomeBottomTabBar.OnTabChangeListener() {
            @Override
            public void onTabSelected(int id) {
                events.add("selected " + id);
            }

            @Override
            public void onTabReselected(int id) {
                events.add("reselected " + id);
            }
        });
    }

    @Test
    public void aTapOnAnotherTabSelectsItAndATapOnTheSameTabReselectsIt() {
        // Music is the selected tab on a new bar.
        assertEquals(R.id.home_bottom_tab_music, bar.getSelectedTabId());
        bar.findViewById(R.id.home_bottom_tab_search).performClick();
        // The second tap on the same tab is a reselection.
        bar.findViewById(R.id.home_bottom_tab_search).performClick();
        assertEquals(R.id.home_bottom_tab_search, bar.getSelectedTabId());
        assertEquals(List.of("selected " + R.id.home_bottom_tab_search,
                "reselected " + R.id.home_bottom_tab_search), events);
    }

    @Test
    public void aScreenWithoutATabIsSelectedSilentlyAndTheCheckedTabThenSelectsAgain() {
        // false keeps the listener silent, so radio becomes the selection with no report.
        bar.selectTab(R.id.home_bottom_tab_radio, false);
        assertEquals(R.id.home_bottom_tab_radio, bar.getSelectedTabId());
        assertTrue(events.isEmpty());
        // Music still shows as checked, yet a tap on it leaves the radio screen.
        bar.findViewById(R.id.home_bottom_tab_music).performClick();
        // Because the selection is radio, a tap on music is a new selection rather than a
        // reselection.
        assertEquals(List.of("selected " + R.id.home_bottom_tab_music), events);
    }

    @Test
    public void selectHomeTabOpensTheCurrentTabAfresh() {
        // music is the current tab
        bar.selectHomeTab(R.id.home_bottom_tab_music);
        // Even for the current tab selectHomeTab reports a selection, not a reselection.
        assertEquals(List.of("selected " + R.id.home_bottom_tab_music), events);
    }
}
