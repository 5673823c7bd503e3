/*
 * Hosts the downloads screen as a four-page ViewPager of songs, playlists, albums and videos, with
 * a status-bar-padded header, an optional dismissible banner and toolbar back handling. onCreate
 * loads preferences, onCreateView builds the pager through initViews and setupPager, and 100 ms
 * later selectTabFromArguments may jump to a tab named in the arguments. The inner adapter records
 * each page fragment by position in fragmentCache, and the page-change listener,
 * dispatchToCurrentTab and the refresh methods reach the pages through that cache. Screen tracking
 * keeps one screen open at a time: beginTracking closes the previous name before opening the next,
 * and onDestroyView closes the last.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.PageIndicator.MagicIndicator;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IndicatorController;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsAction2;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsScreen;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

public class DownloadSwipeFragment extends BaseFragment2 implements View.OnClickListener {
	View rootView;
	private DownloadPagerAdapter pagerAdapter;
	private ViewPager pager;
	private com.PageIndicator.MagicIndicator indicator;
	private IndicatorController pagerIndicatorHelper;
	private DataManager dataManager;
	/**
	 * Mode of the last selected page; getItem gives each page its position as mode, so this
	 * matches the pager index, and initViews also passes it to setupPager as the first page.
	 */
	private int selectedTab = 0;
	private boolean cachingEnabled = false;
	private String screenName = null;
	public static String argumentTypeId = "fragment_argument_type_id";
	private int pendingTab = 0;
	View swipeView;
	private AppPreferences settings;

	/**
	 * Ends the current screen before starting the new one, so at most one tracked screen is open;
	 * a null or empty name ends tracking without starting another.
	 */
	private void beginTracking(String name) {
		endTracking();
		screenName = name;
		if (!TextUtils.isEmpty(screenName)) ScreenTracker.startScreen(screenName);
	}

	/**
	 * Builds the adapter on the child fragment manager so the pages are nested in this fragment,
	 * then logs the songs tab and starts songs tracking whatever initTab is.
	 */
	private void setupPager(int initTab) {
		try {
			pagerAdapter = new DownloadPagerAdapter(getChildFragmentManager());
			pager.setAdapter(pagerAdapter);

			AnalyticsTracker.logEventWithValue(AnalyticsScreen.Offline.toString(), AnalyticsAction.TabTapped.toString(), AnalyticsAction2.SongsTab.toString(), 0);
			beginTracking("download_songs");

			// A limit of 3 keeps all four pages alive at once: with pages 0 to 3, every page is
			// within three of the current one, so no tab fragment is torn down while swiping.
			pager.setOffscreenPageLimit(3);
			pager.setCurrentItem(initTab);

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {

					// A page not yet instantiated is absent from the cache and gives null, which
					// skips the analytics and refresh block below.
					Fragment fragment = pagerAdapter.getExistingFragment(position);
					if (fragment instanceof OfflineMediaFragment) {
						String tab = "";
						// Positions follow TAB_TITLES order: 0 songs, 1 playlists, 2 albums, 3
						// videos, each with its own tracking screen name.
						if (position == 0) {
							tab = AnalyticsAction2.SongsTab.toString();
							beginTracking("download_songs");
						} else if (position == 3) {
							tab = AnalyticsAction2.VideoTab.toString();
							beginTracking("download_video");
						} else if (position == 1) {
							tab = AnalyticsAction2.PlaylistTab.toString();
							beginTracking("download_playlists");
						} else if (position == 2) {
							tab = AnalyticsAction2.AlbumTab.toString();
							beginTracking("download_albums");
						}
						AnalyticsTracker.logEventWithValue(AnalyticsScreen.Offline.toString(), AnalyticsAction.TabTapped.toString(), tab, 0);

						// getMode returns the position set in getItem, so selecting the albums
						// page sets selectedTab to 2.
						selectedTab = ((OfflineMediaFragment) fragment).getMode();
						((OfflineMediaFragment) fragment).refreshData();
					}

					
					// Puts the swipe view back at translation 0 and then clears every cached
					// page's header translation, so no page keeps an offset from earlier
					// scrolling.
					HomeActivity.refreshHome(getActivity());
					View selectedView = onSelected();
					if(selectedView != null)selectedView.setTranslationY(0);
					
					SparseArray<Fragment> cache = pagerAdapter.fragmentCache;
					// Cache keys are pager positions, so with all four pages cached this visits
					// positions 0 to 3.
					for(int i = 0, j = 0; i < cache.size(); i++){
						Fragment fr = cache.get(i);
						if(fr instanceof OfflineMediaFragment){
							((OfflineMediaFragment)fr).resetHeaderTranslation();
						}
					}
					
					// The new page is scrolled to its top only after the header resets.
					if(fragment instanceof OfflineMediaFragment)((OfflineMediaFragment)fragment).scrollToTop();
				}
			});
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Must run after onCreate has set settings, because the banner check reads it.
	 */
	private void initViews(final View rootView) {
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		
		swipeView = rootView.findViewById(R.id.llMainDownloadSwipeView);

		// Pads the top of the swipe view by the status bar height so the header starts below the
		// status bar.
		int statusBarSize = AppUtils.getStatusBarHeight(getActivity());
		swipeView.setPadding(swipeView.getPaddingLeft(), statusBarSize, swipeView.getPaddingRight(), swipeView.getPaddingBottom());
		
		// The close button listener is attached only when the banner is shown; onClick then turns
		// the banner off for good.
		if(settings.isOfflineTabMessageEnabled()){
			rootView.findViewById(R.id.offline_tab_message).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btn_help_close).setOnClickListener(this);
		}else{
			rootView.findViewById(R.id.offline_tab_message).setVisibility(View.GONE);
		}
		
		try {
			setupPager(selectedTab);
		} catch (Exception e) {
			e.printStackTrace();
		}
		indicator = (com.PageIndicator.MagicIndicator) rootView.findViewById(R.id.indicator);
		pagerIndicatorHelper = new IndicatorController(getActivity());
		pagerIndicatorHelper.bindViewPager(pager, indicator);
		
		// Waits 500 ms because the banner's height is 0 until it has been laid out; the pager's
		// top padding then offsets its content by that height, or is reset to 0 when the banner is
		// off.
		pager.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(settings.isOfflineTabMessageEnabled()){
					pager.setPadding(pager.getPaddingLeft(),
							rootView.findViewById(R.id.offline_tab_message).getHeight(), pager.getPaddingRight(), pager.getPaddingBottom());
				}else{
					pager.setPadding(pager.getPaddingLeft(), 0, pager.getPaddingRight(), pager.getPaddingBottom());
				}
			}
		}, 500);
	}

	/**
	 * Read arguments and select target tab.
	 */
	private void selectTabFromArguments() {
		// The flags are checked in a fixed order and the first true one wins, so a bundle with
		// both download_videos and download_album opens videos (page 3). With no arguments or no
		// flag set, the pager stays on the page chosen in setupPager.
		Bundle args = getArguments();
		if (args != null && args.getBoolean("download_songs", false)) {
			pager.setCurrentItem(0);
		} else if (args != null && args.getBoolean("download_videos", false)) {
			pager.setCurrentItem(3);
		} else if (args != null && args.getBoolean("download_playlist", false)) {
			pager.setCurrentItem(1);
		} else if (args != null && args.getBoolean("download_album", false)) {
			pager.setCurrentItem(2);
		}
	}


	private void endTracking() {
		if (!TextUtils.isEmpty(screenName)) ScreenTracker.endScreen(screenName);
	}

	/**
	 * Adapter showing the downloaded songs, playlists, albums and videos
	 * within this fragment as tab view pages.
	 */
	private class DownloadPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Maps pager position to page fragment; filled both when getItem creates a page and when
		 * instantiateItem returns one, so fragments that FragmentPagerAdapter reattaches from the
		 * fragment manager without calling getItem are recorded too.
		 */
		SparseArray<Fragment> fragmentCache;
		/**
		 * The tab view pages titles.
		 */
		private final String[] TAB_TITLES = { getString(R.string.favorite_title_songs), getString(R.string.favorite_title_playlists), getString(R.string.favorite_title_albums), getString(R.string.favorite_title_videos) };

		public DownloadPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentCache = new SparseArray<Fragment>();

		}

		private Fragment getExistingFragment(int position) {
			return fragmentCache.get(position, null);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragmentCache.put(position, fragment);
			return fragment;
		}

		/**
		 * Picks the fragment class by comparing the page's title with string resources, not by
		 * position, and hands the new page its position as mode or tab type before caching it.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (getPageTitle(position).equals(getString(R.string.favorite_title_songs))) {
				fragment = new DownloadsMusicFragment();

				((OfflineMediaFragment) fragment).setMode(position);
				fragmentCache.put(position, fragment);
			} else if (getPageTitle(position).equals(getString(R.string.favorite_title_videos))) {
				fragment = new DownloadsVideoFragment();
				((OfflineMediaFragment) fragment).setMode(position);
				fragmentCache.put(position, fragment);
			}
			else if (getPageTitle(position).equals(getString(R.string.downloads_tab_tile_on_device))) {
				DownloadsOnDeviceFragment sp = new DownloadsOnDeviceFragment();
				((DownloadsOnDeviceFragment)sp).setTabType(position);
				fragment = sp;
				fragmentCache.put(position, fragment);
			}
			else if (getPageTitle(position).equals(getString(R.string.favorite_title_playlists))) {
				fragment = new DownloadsPlaylistsFragment();
				((OfflineMediaFragment) fragment).setMode(position);
				fragmentCache.put(position, fragment);
			} 
			else if (getPageTitle(position).equals(getString(R.string.favorite_title_albums))) {
				fragment = new DownloadAlbumsFragment();
				((OfflineMediaFragment) fragment).setMode(position);
				fragmentCache.put(position, fragment);
			}
			else {
				fragment = new DownloadsPlaylistsFragment2();
				((OfflineMediaFragment) fragment).setMode(position);
				fragmentCache.put(position, fragment);
			}
			
			return fragment;
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TAB_TITLES[position];
		}
	}

	/**
	 * Only resets header translation on each cached OfflineMediaFragment, reloading nothing; does
	 * nothing before the adapter exists or while the cache is empty.
	 */
	private void refreshVisibleFragments(){
		if (pagerAdapter != null && pagerAdapter.fragmentCache != null && pagerAdapter.fragmentCache.size() > 0) {
			SparseArray<Fragment> cache = pagerAdapter.fragmentCache;
			for(int j = 0; j < cache.size(); j++){
				Fragment fr = cache.get(j);
				if(fr instanceof OfflineMediaFragment){
					((OfflineMediaFragment)fr).resetHeaderTranslation();
				}
			}
		}
	}

	/**
	 * Asks each cached page to rebuild its list, testing the two specific page types before the
	 * general OfflineMediaFragment case; each call has its own try, so one failing page does not
	 * stop the rest.
	 */
	private void refreshAllFragments() {
		if (pagerAdapter != null && pagerAdapter.fragmentCache != null) {
			for (int i = 0; i < pagerAdapter.fragmentCache.size(); i++) {
				Fragment fragment = pagerAdapter.fragmentCache.get(i);

				if (fragment instanceof DownloadsPlaylistsFragment) {
					try {
						((DownloadsPlaylistsFragment) fragment).refreshAdapter();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}else if (fragment instanceof DownloadsVideoFragment) {
					try {
						((DownloadsVideoFragment) fragment).refreshAdapter();
					} catch (Exception e) {
						Logger.logException(e);
					}
				} else if (fragment instanceof OfflineMediaFragment) {
					try {
						((OfflineMediaFragment) fragment).refreshAdapter();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}

			}

		}
	}


	/**
	 * The swipe view whose translation the page-change listener and resetPageView reset to 0.
	 */
	public View onSelected() {
		return swipeView;
	}

	public void onSizeChanged(int width, int height) {
	}

	/**
	 * Forwards the sort-menu anchor to the current page; if that page is not cached or is none of
	 * the listed types, nothing happens.
	 */
	public void dispatchToCurrentTab(View v){
		int item = pager.getCurrentItem();
		Fragment fm = pagerAdapter.getExistingFragment(item);
		if(fm instanceof DownloadsMusicFragment){
			((DownloadsMusicFragment)fm).showSortOptions(v);
		}else if(fm instanceof DownloadsVideoFragment){
			((DownloadsVideoFragment)fm).showSortOptions(v);
		}else if(fm instanceof DownloadsPlaylistsFragment){
			((DownloadsPlaylistsFragment)fm).showSortOptions(v);
		}else if(fm instanceof DownloadAlbumsFragment){
			((DownloadAlbumsFragment)fm).showSortOptions(v);
		}else if(fm instanceof DownloadsPlaylistsFragment2){
			((DownloadsPlaylistsFragment2)fm).showSortOptions(v);
		}else if(fm instanceof DownloadsOnDeviceFragment){
			((DownloadsOnDeviceFragment)fm).showSortOptions(v);
		}
	}
	
	/**
	 * Sets this screen's toolbar: no divider or shadow, the collections title with an empty
	 * subtitle, and back navigation routed through handleBackPress. The host activity must be a
	 * MainActivity.
	 */
	public void showCollectionsTitle(boolean animateTransition, boolean showMyDownloadSubTitle) {
		hideToolbarDividerAndShadow();
		((MainActivity) getActivity()).setToolbarTitle(getString(R.string.main_actionbar_settings_menu_item_my_collections), "");
		((MainActivity) getActivity()).updateToolbar();
		setupToolbarBack();
	}

	Handler handler = new Handler();
	boolean backPressed = false;
	/**
	 * Clears the back-press guard; posted 700 ms after each handled press.
	 */
	Runnable resetBackGuard = new Runnable() {
		@Override
		public void run() {
			backPressed = false;
		}
	};
	/**
	 * Ignores repeat presses within 700 ms: the first press sets backPressed and schedules
	 * resetBackGuard, so a second press 300 ms later returns true without acting. After forwarding
	 * to the activity's onBackPressed, it collapses an expanded player bar (unless it is
	 * animating) and returns true, or pops the activity's fragment back stack when the player bar
	 * is showing and returns true; otherwise it returns false, as it does after any logged
	 * exception.
	 */
	@Override
	public boolean handleBackPress() {
		try {
			if(backPressed)return true;
			
			backPressed = true;
			try {
				((MainActivity) getActivity()).onBackPressed();

			} catch (Exception e) {
				Logger.logException(e);
			}
			handler.postDelayed(resetBackGuard, 700);

			if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isExpanded() == true) {
				if (((MainActivity) getActivity()).playerBar.isAnimating() == false) {
					((MainActivity) getActivity()).playerBar.collapse();
				}
				return true;
			}
			if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isHidden() == false) {
				getActivity().getSupportFragmentManager().popBackStack();
				return true;
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	/**
	 * Catches and prints any failure, such as a host that is not a HomeActivity, so the rest of
	 * the toolbar setup still runs.
	 */
	public void hideToolbarDividerAndShadow() {
		try {
			((HomeActivity) getActivity()).updateToolbarDividerAndShadow(false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	/**
	 * Replaces the toolbar's navigation click with one that goes through handleBackPress, and only
	 * while the fragment is still attached to an activity.
	 */
	public void setupToolbarBack() {

		((MainActivity) getActivity()).toolbar
				.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getActivity() != null) {
							handleBackPress();
						}
					}
				});
	}

	/**
	 * The same header reset as on page selection, without analytics or scrolling;
	 * refreshVisibleFragments runs only when the swipe view exists.
	 */
	public void resetPageView() {
		HomeActivity.refreshHome(getActivity());
		View selectedView = onSelected();
		if(selectedView != null){
			selectedView.setTranslationY(0);
			refreshVisibleFragments();
		}
	}

	/**
	 * Rebuilds every page's list before the base class reacts to the subscription change.
	 */
	@Override
	protected void onSubscriptionChanged() {
		refreshAllFragments();
		super.onSubscriptionChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showCollectionsTitle(false, false);
	}

	/**
	 * Dismissing the banner stores the choice in preferences, so later views skip it in initViews,
	 * and removes the pager padding that made room for it.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_help_close){
			settings.setOfflineTabMessageEnabled(false);
			rootView.findViewById(R.id.offline_tab_message).setVisibility(View.GONE);
			pager.setPadding(pager.getPaddingLeft(), 0, pager.getPaddingRight(), pager.getPaddingBottom());
		}
	}

	/**
	 * Settings are loaded here because initViews, called from onCreateView, reads them, and
	 * onCreate runs before onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((MainActivity) getActivity()).updateToolbar();
		dataManager = DataManager.getInstance(getActivity());
		settings = dataManager.getAppPreferences();
		cachingEnabled = AudioCacheHelper.isCachingEnabled(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_download_swipefragment, container, false);
		initViews(rootView);

		// Runs 100 ms after the view is returned, so a tab named in the arguments overrides the
		// first page set in setupPager.
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				selectTabFromArguments();
			}
		}, 100);
		return rootView;
	}
	/**
	 * Closes the open tracked screen so it does not stay open once the view is gone.
	 */
	@Override
	public void onDestroyView() {
		endTracking();
		super.onDestroyView();
	}

	/**
	 * The home (up) item goes through the same guarded back handling as the toolbar button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		if (menuItem.getItemId() == android.R.id.home) {
			handleBackPress();
			result = true;
		} else {
			result = super.onOptionsItemSelected(menuItem);
		}

		return result;
	}

	/**
	 * Reinstalls the navigation listener each time the fragment resumes, since it lives on the
	 * activity's toolbar.
	 */
	@Override
	public void onResume() {
		super.onResume();

		setupToolbarBack();

	}


	@Override
	protected void onLogin() {
		super.onLogin();
	}

	@Override
	protected void onLogout() {
		super.onLogout();
	}
}
