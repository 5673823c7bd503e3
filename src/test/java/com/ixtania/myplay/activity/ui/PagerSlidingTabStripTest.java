/*
 * Checks that a tab strip bound to a ViewPager builds one text tab per page from the adapter's
 * titles, and that tapping a tab moves the pager and reports the tap. The adapter is a minimal
 * four-page one whose pages are plain views, which is enough for the strip to read the count and
 * titles. The strip's tab listener and its page-change listener each record into a list. The final
 * assertions can then check that one tap fired each listener exactly once, with the matching page.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void searchTabsFollowThePagerTitlesAndATapOpensItsPage() {
        final String[] titles = {"Playlists", "Songs", "Albums", "Videos"};
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the view itself, so instantiateItem returns the view it added and
                // identity decides the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // The strip is bound only after the adapter is set, so it can read four titles when it
        // builds its tabs.
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(context);
        strip.setViewPager(pager);
        final List<String> tapped = new ArrayList<String>();
        final List<Integer> selected = new ArrayList<Integer>();
        strip.setTabListener(new PagerSlidingTabStrip.TabClickListener() {
            @Override
            public void onTabSelected(String tabName) {
                tapped.add(tabName);
            }
        });
        // set after the pager is bound, as the search results do
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        // The strip's first child is expected to be the row of tabs in page order, so child 2
        // holds the third title, Albums.
        LinearLayout tabs = (LinearLayout) strip.getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("Albums", ((TextView) tabs.getChildAt(2)).getText().toString());

        // A tap on index 2 must set the pager to item 2, deliver position 2 once to the page
        // listener set after binding, and pass the tab's title to the tab listener.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList(2), selected);
        assertEquals(Arrays.asList("Albums"), tapped);
    }
}
