package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.ads.InterstitialAdLoadListener;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.operations.OperationListener;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.ArtistMoreFragment;
import com.ixtania.myplay.activity.ui.fragments.BrowseFragment;
import com.ixtania.myplay.activity.ui.fragments.CollectionFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadSwipeFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadsOnDeviceFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeListFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaListFragment;
import com.ixtania.myplay.activity.ui.fragments.MenuFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.fragments.MoreVideoBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.NewsFeedFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.RecommendedArtistFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoAlbumFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoPlaylistDetailsFragment;
import com.ixtania.myplay.activity.ui.fragments.social.FriendsFragment;
import com.ixtania.myplay.activity.ui.fragments.social.LeaderboardFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AdManager;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityHelper;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.cast.CastEventTracker;
import com.vvproduction.jiosaavn.R;
import java.util.List;

/**
 * Home screen activity. Fragments opened from here go into home_browse_by_fragmant_container on
 * the back stack, and the many listener interfaces let those fragments and data operations call
 * back into this one activity.
 */
public class HomeActivity extends MainActivity implements OperationListener, InterstitialAdLoadListener,
		ContentClickListener, MediaItemOptionListener,
		ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener,
		BrowseFragment.FragmentListener, ConnectivityHelper.ConnectivityListener {

	public static HomeActivity instance = null;
	public int currentVideoPosition;
	String sourceTag;
	OrientationEventListener orientationListener;
	public int selectedIndex;
	private VideoActivityView videoView;
	private AppPreferences preferences;
	private PlayerBarFragment playerBar;
	public MediaItem currentMediaItem;
	private ResumeReceiver resumeReceiver;
	private HomeBottomTabBar bottomTabBar;
	private MyMusicFragment myMusicFragment;
	private android.support.v4.content.c_2 broadcastManager;
	private Bundle savedState;
	public Video currentVideo;
	public BrowseFragment browseFragment;
	public float dragOffset;
	ViewPager viewPager;
	HomePagerAdapter pagerAdapter;
	private boolean isFromNotification;
	private final Handler handler;
	private MediaContentType contentType;
	private int openedTabPosition;
	private List<ContinueListeningItem> continueListeningItems;
	Runnable pendingRunnable;
	public boolean playRequested;
	CastEventTracker adHelper;
	boolean adShown;
	private PublisherInterstitialAd interstitialAd;
	boolean castActive;
	private boolean castReady;
	float scrollOffset;
	float castButtonCenterY;
	private com.ixtania.myplay.activity.util.GooeyMenu.SwipeGestureListener.SwipeDirection gooeyMenuItem;

	private enum OrientationState {
		WATCH_FOR_LANDSCAPE_CHANGES,
		SWITCH_FROM_LANDSCAPE_TO_STANDARD,
		WATCH_FOR_POTRAIT_CHANGES,
		SWITCH_FROM_POTRAIT_TO_STANDARD,
	}

	public interface HomeCallback {
		void onActionStarted();

		void onActionFinished();
	}

	/**
	 * Marks the content as changed so it is reloaded later.
	 */
	private class ResumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets the flag; nothing is reloaded inside the receiver.
			contentChanged = true;
		}
	}

	/**
	 * Clears the login state and closes the activity after logout.
	 */
	private class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			playerBar.stopQueueUpdates();
			preferences.setLoggedIn(false);
			preferences.setRemembered(false);
			preferences.setSyncEnabled(false);

			// Calls the superclass back handling directly, skipping any override in this class,
			// before finishing. resetState runs after finish has been requested.
			HomeActivity.super.onBackPressed();
			finish();
			resetState();
		}
	}

	/**
	 * Clears the stored session data, reloads the tracks and restarts the activity.
	 */
	private class RestartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// All session fields are cleared before the reload service and the restart, so both
			// start from a logged-out state.
			preferences.setAccessToken(null);
			preferences.setUserId(null);
			preferences.setEmail(null);
			preferences.setSessionId(null);
			preferences.setRefreshToken(null);
			preferences.setPhoneNumber(null);

			startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
			Intent intent1 = new Intent(HomeActivity.this, HomeActivity.class);
			intent1.addFlags(67108864);
			// Lets the relaunched HomeActivity tell this restart apart from a normal launch.
			intent1.putExtra("finish_restart", true);
			startActivity(intent1);
			resetState();
		}
	}

	private class PlaylistUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
			// The action must be non-null, since equals is called on it. Only these two playlist
			// actions trigger a reload.
			if (intent.getAction().equals("action_user_playlist_update") || intent.getAction().equals("action_playlist_edited")) {
				List<HomeContentFragment> fragments = getPlaylistFragments();
				// A null list means there are no playlist fragments to reload.
				if (fragments != null) {
					for (HomeContentFragment fragment : fragments) {
						fragment.loadPlaylistContent();
					}
				}
			}
		}
	}

	/**
	 * Opens the video "more" list and returns it. With no network it shows the dialog and returns
	 * null, so callers must handle null. If showing the dialog throws, the exception is logged and
	 * the list is opened anyway.
	 */
	public MoreVideoBucketFragment showMoreBucket(HomeListingData data, String section, boolean recommended) {
		if (!AppUtils.isNetworkAvailable()) {
			try {
				showNoNetworkDialog(new MainActivity.NoNetworkCallback() {});
				return null;
			} catch (Exception e) {
				Logger.logException(e);
			}

		}
		// Recommended lists switch the pager to page 1 before the fragment is added.
		if (viewPager != null && recommended)
			viewPager.setCurrentItem(1);
		// data must be non-null. The analytics event is sent only for a non-empty title.
		if (!TextUtils.isEmpty(data.getTitle())) {
			AnalyticsTracker.logEventWithValue(
					AnalyticsKeys.AnalyticsScreen.MusicPage.toString(),
					AnalyticsKeys.AnalyticsAction.MoreButtonTapped.toString(),
					data.getTitle().toString(), 0L);
		}

		MoreVideoBucketFragment fragment = new MoreVideoBucketFragment();
		fragment.setListener(this);
		Bundle intent = new Bundle();
		intent.putSerializable("EXTRA_HOME_LISTING_DATA", data);
		intent.putSerializable("EXTRA_HOME_LISTING_SECTION", section);
		intent.putBoolean("EXTRA_IS_FROM_RECOMMENDED", recommended);
		fragment.setArguments(intent);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.a(R.id.home_browse_by_fragmant_container, fragment, "MoreVideoBucketFragment");
		fragmentTransaction.addToBackStack("MoreVideoBucketFragment");
		fragmentTransaction.e();
		// The fragment was added to this container, so the container is shown and the progress bar
		// hidden.
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
		notifyAllTabsRefresh();

		return fragment;
	}

	@Override
	public void setTabIndex(int indexReset) {
		super.setTabIndex(indexReset);
	}

	/**
	 * The queue id follows the contentType field, not the type argument, except for choosing
	 * between music latest and featured. For example, MUSIC with LATEST uses the music latest id
	 * and any other music category uses the featured id. VIDEO always uses the video latest id,
	 * and other content types pass null. Page values go as strings, e.g. page 2, size 30 become
	 * "2" and "30".
	 */
	public void loadMediaPage(int pageNumber, int pageSize,
							  MediaCategoryType type,
							  OperationListener listener) {

		String mostPopularQueueId;
		if (contentType == MediaContentType.MUSIC) {
			mostPopularQueueId = type == MediaCategoryType.LATEST
					? dataManager.getConfigurations().getMusicLatestId()
					: dataManager.getConfigurations().getMusicFeaturedId();
		} else if (contentType == MediaContentType.VIDEO) {
			mostPopularQueueId = dataManager.getConfigurations().getVideoLatestId();
		} else mostPopularQueueId = null;

		dataManager.getMediaItems(contentType, type, null, String.valueOf(pageNumber), String.valueOf(pageSize), listener, mostPopularQueueId);
	}

	/**
	 * Closes the full player if it is open, then waits 700 ms before opening details so the
	 * details screen is not shown under the closing player. Both recognised actions open the same
	 * details view; any other action does nothing.
	 */
	@Override
	public void handleItemMenuAction(int position, MediaItem item,
			final String action) {
		if (QUEUE_PAGE.getCurrentTrack() != null) {
			if (QUEUE_PAGE != null && QUEUE_PAGE.isPanelExpanded()) {
				// Collapses only when the full player shows without the queue. closeFullPlayer
				// runs whenever the panel is expanded.
				if (!QUEUE_PAGE.isQueueOpen() && QUEUE_PAGE.isFullPlayerVisible()) {
					QUEUE_PAGE.collapseFullPlayer();
				}
				QUEUE_PAGE.closeFullPlayer();
				// Consumes one back step for the player that was just closed.
				super.onBackPressed();
			}
		}
		// Open the details once the full player has been closed
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (action
						.equals(getString(R.string.media_details_custom_dialog_long_click_view_details))) {
					openDetails(item, false);

				} else if (action
						.equals(getString(R.string.music_detial_3dot_for_viewalbum))) {
					openDetails(item, false);
				}

			}
		}, 700L);
	}

	/**
	 * Acts only when the panel is expanded, otherwise does nothing. With the full player visible
	 * it collapses it and waits 500 ms before the back press; the search then opens another 500 ms
	 * later, so at most about 1000 ms in all.
	 */
	public void openSearchFromFullPlayer(final Bundle intent) {
		int timer = 0;
		if (QUEUE_PAGE.isPanelExpanded()) {
			if (playerBar.isFullPlayerVisible()) {
				playerBar.collapseFullPlayer();
				timer = 500;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						HomeActivity.this.onBackPressed();
						showSearchFragment(intent, 500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, timer);
		}
	}

	/**
	 * Opens the search screen after i milliseconds. The three flags are written into the bundle
	 * passed in, so the caller's bundle is changed too. An exception is printed and leaves the
	 * screen partly switched.
	 */
	public void showSearchFragment(final Bundle intent, int i) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
					HomeActivity.notifyAllTabsRefresh();

					SearchFragment mySearchFragment = new SearchFragment();
					intent.putBoolean("from_full_player", true);
					intent.putBoolean("from_full_player_search", true);
					intent.putBoolean("needToSearch", true);
					mySearchFragment.setArguments(intent);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.a(R.id.home_browse_by_fragmant_container, mySearchFragment, "MainSearchActivity");
					fragmentTransaction.addToBackStack("MainSearchActivity");
					fragmentTransaction.e();
					bottomTabBar.selectTab(R.id.home_bottom_tab_search);
					selectBottomTab(R.id.home_bottom_tab_search);
					showSearchActionBar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, i);
	}

	/**
	 * Restores toolbar, menu, player bar and current-fragment state for a fragment that comes back
	 * to the front. Only the first matching instanceof branch runs, so the order of the checks
	 * decides which setup a fragment gets. Any exception is logged, which can leave the switch
	 * half applied.
	 */
	public void showFragment(final Fragment fragment) {
		try {
			// The player panel is collapsed first for every fragment type.
			collapsePlayerPanel();
			if (fragment instanceof MediaDetailsActivity) {
				// These detail screens are set up from the handler 50 ms later rather than inside
				// this call.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Goes through the static instance field, so that field must be set
							// when the task runs; otherwise the exception is only printed.
							HomeActivity.instance.selectFirstTab();
							MediaDetailsActivity fragmentFrom = (MediaDetailsActivity) fragment;
							if (fragmentFrom != null
									&& !fragmentFrom
											.handleBackStackChange(true)) {
								setCurrentFragment(fragmentFrom);
								fragmentFrom.refreshMainActivity(true, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 50L);

			} else if (fragment instanceof MediaDetailsFragment) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							MediaDetailsFragment fragmentFrom = (MediaDetailsFragment) fragment;
							setCurrentFragment(fragmentFrom.listener);
							fragmentFrom.listener.setupToolbar(true, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 50L);

			} else if (fragment instanceof ArtistDetailFragment) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							HomeActivity.instance.selectFirstTab();
							ArtistDetailFragment fragmentFrom = (ArtistDetailFragment) fragment;
							if (fragmentFrom != null) {
								setCurrentFragment(fragmentFrom);
								fragmentFrom.refreshToolbarState(true, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 50L);

			} else if (fragment instanceof MoreBucketFragment) {
				// List-type screens disable the player bar, left menu and search while they are in
				// front.
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				MoreBucketFragment fragmentFrom = (MoreBucketFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupToolbar(false, true);
			} else if (fragment instanceof RecommendedArtistFragment) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				RecommendedArtistFragment fragmentFrom = (RecommendedArtistFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupToolbar(false, true);
			} else if (fragment instanceof PlaylistListingFragment) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				PlaylistListingFragment fragmentFrom = (PlaylistListingFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupToolbar(false, true);
			} else if (fragment instanceof MoreBucketFragment2) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				MoreBucketFragment2 fragmentFrom = (MoreBucketFragment2) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupToolbar(false, true);
			} else if (fragment instanceof MoreVideoBucketFragment) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				MoreVideoBucketFragment activityFragment = (MoreVideoBucketFragment) fragment;
				setCurrentFragment(activityFragment);
				activityFragment.setupActionBar(false, true);
			} else if (fragment instanceof MyMusicActivity) {
				prepareFragmentSwitch();
				MyMusicActivity activityFragment = (MyMusicActivity) fragment;
				setCurrentFragment(activityFragment);
				activityFragment.setBottomBarVisible(true);
				activityFragment.refreshContent();
				// A logged-out user is popped back out of My Music right after it is restored.
				if (!preferences.isUserLoggedIn()) {
					popBackStackRecursively();
				}
			} else if (fragment instanceof SearchActivity) {
				prepareFragmentSwitch();
				SearchActivity activityFragment = (SearchActivity) fragment;
				setCurrentFragment(activityFragment);
				activityFragment.setupToolbar(false, true);
			} else if (fragment instanceof ArtistMoreFragment) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				ArtistMoreFragment fragmentFrom = (ArtistMoreFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupHeader(false, true);
			} else if (fragment instanceof PlaylistsActivity) {
				prepareFragmentSwitch();
				PlaylistsActivity fragmentFrom = (PlaylistsActivity) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupToolbar(false, true);
			} else if (fragment instanceof FavoritesActivity) {
				prepareFragmentSwitch();
				FavoritesActivity fragmentFrom = (FavoritesActivity) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupToolbar(false, true);
			} else if (fragment instanceof ContentsListActivity) {
				prepareFragmentSwitch();
				ContentsListActivity fragmentFrom = (ContentsListActivity) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupToolbar(false, true);
			} else if (fragment instanceof PlaylistFragment) {
				prepareFragmentSwitch();
				PlaylistFragment fragm = (PlaylistFragment) fragment;
				// The content is reloaded even when there is no inner fragment to make current.
				if (fragm.getCurrentFragment() != null) {
					setCurrentFragment(fragm.getCurrentFragment());
				}
				fragm.reloadContent();
			} else if (fragment instanceof FriendsFragment) {
				prepareFragmentSwitch();
				FriendsFragment fragmentFrom = (FriendsFragment) fragment;
				setCurrentFragment(fragmentFrom.getContentFragment());
				fragmentFrom.refresh();
			} else if (fragment instanceof LeaderboardFragment) {
				prepareFragmentSwitch();
				LeaderboardFragment fragmentFrom = (LeaderboardFragment) fragment;
				setCurrentFragment(fragmentFrom.getNavigator());
				fragmentFrom.refresh();
			} else if (fragment instanceof CollectionFragment) {
				prepareFragmentSwitch();
				CollectionFragment fragmentFrom = (CollectionFragment) fragment;
				setCurrentFragment(fragmentFrom.getFragment());
				fragmentFrom.refresh();
			} else if (fragment instanceof MediaListFragment) {
				prepareFragmentSwitch();
				MediaListFragment fragmentFrom = (MediaListFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupToolbar(false, true);
			} else if (fragment instanceof SearchFragment) {
				// The search action bar and player navigation are set up before the common switch
				// preparation. The fragment then re-applies its own search type, menu and results.
				showSearchActionBar();
				setupPlayerNavigation(this);
				setupToolbar(false, true);
				prepareFragmentSwitch();

				SearchFragment fragmentFrom = (SearchFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setSearchType(fragmentFrom.searchType);
				fragmentFrom.setupToolbar(false, true);
				fragmentFrom.onCreateOptionsMenu(fragmentFrom.menu, null);
				fragmentFrom.refreshResults();
				fragmentFrom.setSearchResults(fragmentFrom.searchResults);
			} else if (fragment instanceof MainSearchResultsFragment) {
				setupPlayerNavigation(this);
				prepareFragmentSwitch();
				MainSearchResultsFragment fragmentFrom = (MainSearchResultsFragment) fragment;
				setCurrentFragment(fragmentFrom.searchFragment);
				fragmentFrom.searchFragment.setSearchType(fragmentFrom.searchFragment.searchType);
				fragmentFrom.refreshSearchMenu();
			} else if (fragment instanceof MainSearchResultsFragment) {
				prepareFragmentSwitch();
				MainSearchResultsFragment fragmentFrom = (MainSearchResultsFragment) fragment;
				setCurrentFragment(fragmentFrom.searchFragment);
				fragmentFrom.searchFragment.setSearchType(fragmentFrom.searchFragment.searchType);
			} else if (fragment instanceof VideoAlbumFragment) {
				prepareFragmentSwitch();
				VideoAlbumFragment fragmentFrom = (VideoAlbumFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.updateActionBar(false, true);
			} else if (fragment instanceof DownloadSwipeFragment) {
				prepareFragmentSwitch();
				DownloadSwipeFragment frg = (DownloadSwipeFragment) fragment;
				frg.showCollectionsTitle(false, true);
				setCurrentFragment(frg);
				frg.resetPageView();
			} else if (fragment instanceof DownloadsOnDeviceFragment) {
				prepareFragmentSwitch();
				DownloadsOnDeviceFragment frg = (DownloadsOnDeviceFragment) fragment;
				frg.setupToolbar(false, true);
				setCurrentFragment(frg);
			} else if (fragment instanceof ArtistDetailFragment) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				setupToolbar(false, true);
				ArtistDetailFragment fragmentFrom = (ArtistDetailFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.refreshToolbarState(false, true);
			} else if (fragment instanceof RadioListingFragment) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				RadioListingFragment frg = (RadioListingFragment) fragment;
				setCurrentFragment(frg);
				frg.setupToolbar(false, true);
			} else if (fragment instanceof HomeListFragment) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				HomeListFragment frg = (HomeListFragment) fragment;
				setCurrentFragment(frg);
				frg.setupToolbar(false, true);
			} else if (fragment instanceof MyMusicFragment) {
				prepareFragmentSwitch();
				MyMusicFragment frg = (MyMusicFragment) fragment;
				frg.onOptionsChanged(false, true);
				setCurrentFragment(frg);
				resetHome();
			} else if (!(fragment instanceof HomeContentFragment)
					&& !(fragment instanceof MenuFragment)) {
				if (fragment instanceof NewsFeedFragment) {
					prepareFragmentSwitch();
					AppUtils.setPlayerBarEnabled(false);
					setLeftMenuEnabled(false);
					setSearchEnabled(false);
					resetFragmentState();
					NewsFeedFragment frg = (NewsFeedFragment) fragment;
					setCurrentFragment(frg);
					frg.updateActionBar(false, true);
				}
			} else {
				// After the home reset the video panel is toggled: collapsed if it is open,
				// expanded otherwise.
				resetHomeScreen();
				if (videoView != null && videoView.isDraggablePanelOpen())
					collapsePlayerPanel();
				else
					expandPlayerPanel();
			}

		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	@Override
	public void onInterstitialAdLoaded(PublisherInterstitialAd ad) {
		// Nothing is done once the activity is finishing.
		if (!isFinishing()) {
			try {
				AdManager.getInstance(this).prepareAd();
				Logger.logWarning("Placement", "2 Splash DFP:: " + System.currentTimeMillis());
				if (!isVideoViewOpen()) {
					// The load is counted only while no video view is open.
					IxtaniaApplication.adLoadCount++;
				}
				Logger.logMessage(" :::::::::::::::: onAdLoaded :::::::::::::::::1 " + IxtaniaApplication.isAdReady());
				if (IxtaniaApplication.isAdReady()) {
					if (!isVideoViewOpen()) {
						ad.show();
					}
				} else if (!isVideoViewOpen()) {
					this.interstitialAd = ad;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	public void onItemChanged(ContentQuery query, int position) {

	}

	@Override
	public void onContentClicked(HomeListingContent content, HomeListingContent parentContent, int row, int position) {
		// Without a network the dialog is shown and the click is ignored. If the dialog throws,
		// the click goes through.
		if (!AppUtils.isNetworkAvailable()) {
			try {
				showNoNetworkDialog(new MainActivity.NoNetworkCallback() {});
				return;
			} catch (Exception e) {
				Logger.logException(e);
			}

		}
		// Ids are passed as strings, e.g. 42 becomes "42". With no parent content the parent id is
		// empty.
		String parentId = parentContent != null ? "" + parentContent.getId() : "";
		dataManager.openContentDetails(this, "" + content.getId(), parentId, position);
	}

	/**
	 * The item falls back to one built from content. The source section is added only when an item
	 * is available.
	 */
	public void showVideoPlaylistDetails(HomeListingContent content, MediaItem item, boolean recommended) {
		VideoPlaylistDetailsFragment fragment = new VideoPlaylistDetailsFragment();
		fragment.setListener(this);
		Bundle intent = new Bundle();
		intent.putSerializable("EXTRA_HOME_LISTING_DATA", content);
		if (item == null) {
			item = AppUtils.toMediaItem(content);
		}
		if (item != null) {
			intent.putString("flurry_source_section", item.getSourceSection());
		}
		intent.putBoolean("isnotification", isFromNotification);
		fragment.setArguments(intent);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.a(R.id.home_browse_by_fragmant_container, fragment, "VideoPlaylistDetailsFragment");
		fragmentTransaction.addToBackStack("VideoPlaylistDetailsFragment");
		fragmentTransaction.e();
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
		notifyAllTabsRefresh();
		// The notification flag is consumed here, so only the first details screen opened after a
		// notification carries it.
		isFromNotification = false;
	}

	@Override
	public void onListingClicked(HomeListingData data) {
		openHomeListing(data, false);
	}
}
