/*
 * Builds a ViewPager over four titled blank pages, binds a MagicIndicator to it through
 * IndicatorController, and checks that the two stay in step both ways. The indicator's children
 * must be the tabs in title order, a tab's click must turn the pager, and a page change made on
 * the pager must move the indicator's selected index. The activity only supplies a Context, and
 * the adapter's sole state is the shared TITLES array.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PageIndicator.MagicIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The downloads and playlists screens' tabs: one tab per page title, a tapped tab turns the pager,
 * and the page shown is the tab marked.
 */
@RunWith(RobolectricTestRunner.class)
public class IndicatorControllerTest {

    /**
     * The adapter's count and titles both come from this array, so the four-tab check and the
     * "Albums" at index 2 check rest on its length and order.
     */
    private static final String[] TITLES = {"Songs", "Playlists", "Albums", "Videos"};

    @Test
    public void tabsFollowThePagerBothWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new TitledPages());
        MagicIndicator indicator = new MagicIndicator(activity);

        // The binding comes after setAdapter, so the tabs checked below are the ones made from the
        // adapter's four titles.
        new IndicatorController(activity).bindViewPager(pager, indicator);

        assertEquals(4, indicator.getChildCount());
        assertEquals("Albums", ((TextView) indicator.getChildAt(2)).getText().toString());
        assertEquals(0, indicator.getSelectedIndex());

        // Index 3 is the last tab. Its click must move the pager to 3, and the indicator's mark
        // must follow to 3 as well.
        indicator.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, indicator.getSelectedIndex());

        // This is the other direction: a page change made in code, with no tab tapped, must still
        // move the mark to 1.
        pager.setCurrentItem(1);
        assertEquals(1, indicator.getSelectedIndex());
    }

    private static class TitledPages extends PagerAdapter {
        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a blank View added to the container and returned as its own key, which
            // isViewFromObject then matches by identity.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
