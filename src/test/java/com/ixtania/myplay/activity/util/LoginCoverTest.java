/*
 * Drives an AutoScrollViewPager and a LoginPageIndicator inside a Robolectric activity, with an
 * adapter of three pages. Time is never waited for: the tests advance the main looper's clock by
 * whole multiples of AutoScrollViewPager.INTERVAL_MS and then read the current item. The first
 * test starts the timer, lets it run, then stops it. The second binds the indicator to the pager
 * and reads the selected state of the indicator's dot children.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The login screen's cover: the pager turns itself on a timer, from the last page back to the
 * first, and stops when told; the dots follow the page shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCoverTest {

    @Test
    public void pagerTurnsOnItsTimerAndWrapsUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollViewPager pager = new AutoScrollViewPager(activity);
        pager.setAdapter(new Pages(3));

        pager.startAutoScroll();
        pager.startAutoScroll();
        // Start was called twice, yet one interval must move page 0 only to 1. If each call
        // scheduled its own step, the pager would already be further on.
        ShadowLooper.idleMainLooper(AutoScrollViewPager.INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        // Two more intervals pass: 1 goes to 2, then 2 wraps back to 0.
        ShadowLooper.idleMainLooper(2 * AutoScrollViewPager.INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());

        pager.stopAutoScroll();
        // After stopping, three full intervals pass and the item must stay at 0.
        ShadowLooper.idleMainLooper(3 * AutoScrollViewPager.INTERVAL_MS, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void dotsFollowThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoScrollViewPager pager = new AutoScrollViewPager(activity);
        pager.setAdapter(new Pages(3));
        LoginPageIndicator indicator = new LoginPageIndicator(activity);

        indicator.setViewPager(pager);
        // Binding makes one dot child per adapter page, 3 here, and selects the dot of the current
        // item 0.
        assertEquals(3, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());

        // The page is changed directly, without the timer, and the selection must still move from
        // dot 0 to dot 2.
        pager.setCurrentItem(2);
        assertFalse(indicator.getChildAt(0).isSelected());
        assertTrue(indicator.getChildAt(2).isSelected());
    }

    /**
     * Gives each position a new empty View added to the container and uses that view as its own
     * key. That is why isViewFromObject compares by identity and destroyItem casts the key back to
     * a View.
     */
    private static class Pages extends PagerAdapter {
        private final int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
