/*
 * bindViewPager copies the pager's page titles into the indicator once. It then keeps the two in
 * step, with a tab-click listener in one direction and a page-change listener in the other.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.PageIndicator.MagicIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a ViewPager to a tab indicator: the indicator shows one tab per page title, a tapped tab
 * turns the pager to its page, and the page the pager shows is the tab marked selected.
 */
public class IndicatorController {

	/** The tabs live in the indicator's own view, so the activity is not kept. */
	public IndicatorController(Activity activity) {
	}

	/**
	 * Takes the titles from the pager's adapter as it is now, so the adapter must be set first.
	 */
	public void bindViewPager(final ViewPager pager, final MagicIndicator indicator) {
		PagerAdapter adapter = pager.getAdapter();
		List<CharSequence> titles = new ArrayList<CharSequence>();
		// A pager without an adapter gives an empty tab list.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			titles.add(adapter.getPageTitle(i));
		}
		// Titles added to the adapter later do not appear unless bindViewPager runs again.
		indicator.setTitles(titles);
		indicator.setOnTabClickListener(new MagicIndicator.OnTabClickListener() {
			@Override
			public void onTabClick(int index) {
				pager.setCurrentItem(index);
			}
		});
		indicator.setSelectedIndex(pager.getCurrentItem());
		// Each call adds another page-change listener, so binding the same pager twice updates the
		// indicator twice.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setSelectedIndex(position);
			}
		});
	}
}
