package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.DownloadStateManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseHomeFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeListFragment;
import com.ixtania.myplay.activity.ui.fragments.MenuFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.SearchResultsFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeGestureListener;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.cast.CastEventTracker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends MainActivity implements ResponseListener, AdManager.AdListener, ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener,
		SearchResultsFragment.OnSearchItemListener, BaseHomeFragment.FragmentListener, ConnectivityCallbacks.Listener {

	private enum OrientationState {
		WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD, WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD
	}

	public interface HomeCallback {
		void onActionStarted();

		void onActionFinished();
	}

	private class ResumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only marks the content as changed; this receiver does no refresh itself.
			contentChanged = true;
		}
	}

	private class LogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Queue updates are stopped and the login, subscription and cache flags are cleared
			// before the activity leaves. Resources are released last.
			playerBar.stopQueueUpdates();
			preferences.setLoggedIn(false);
			preferences.setSubscriptionActive(false);
			preferences.setCacheValid(false);
			HomeActivity.super.onBackPressed();
			finish();
			releaseResources();
		}
	}

	private class RestartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cached home, profile, queue, tab and playlist data are cleared so the relaunched
			// activity cannot reuse them.
			preferences.setHomeData(null);
			preferences.setUserProfile(null);
			preferences.setRecentQueue(null);
			preferences.setMusicTabData(null);
			preferences.setVideoTabData(null);
			preferences.setPlaylistData(null);
			startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
			Intent contentIntent = new Intent(HomeActivity.this, HomeActivity.class);
			// CLEAR_TOP brings an existing HomeActivity to the front and drops any activities
			// above it. The "finish_restart" extra marks the relaunch.
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent.putExtra("finish_restart", true);
			startActivity(contentIntent);
			releaseResources();
		}
	}

	private class PlaylistUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
			// Only these two actions reload playlist content; any other action is just logged.
			if (intent.getAction().equals("action_user_playlist_update")
					|| intent.getAction().equals("action_playlist_edited")) {
				List<HomeContentFragment> playlistFragments = getPlaylistFragments();
				if (playlistFragments != null) {
					for (HomeContentFragment fragment : playlistFragments) {
						fragment.loadPlaylistContent();
					}
				}
			}
		}
	}

	public static com.github.a.a.a_2 imageLoader;
	private static boolean isActive;
	public static boolean deepLinkOpened;
	public static boolean sIsVisible;
	public static DisplayMetrics displayMetrics;
	public static HomeActivity instance = null;
	public static boolean sIsLoggedIn = false;
	public static boolean appInForeground = false;
	public static boolean sIsTablet = false;

	/**
	 * Sensor-based portrait exists only from Gingerbread on; older releases fall back to fixed
	 * portrait. The SDK check guards the inlined constant, so the lint warning is suppressed.
	 */
	@SuppressLint("InlinedApi")
	private static final int SENSOR_PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
			: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

	@SuppressLint("InlinedApi")
	private static final int SENSOR_LANDSCAPE_ORIENTATION = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
			: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

	public MediaItem currentItem;
	public MediaItem currentItem2;
	public int currentPosition;
	String sourceTag;
	OrientationEventListener orientationListener;
	public int currentPage;
	private String subSectionDescription;
	private AlertReceiver alertReceiver;
	private MobileDataReceiver mobileDataReceiver;
	private PlaylistUpdateReceiver playlistUpdateReceiver;
	private RestartReceiver restartReceiver;
	private LogoutReceiver logoutReceiver;
	private PlayerBarFragment.TrackReloadReceiver trackReloadReceiver;
	private WifiReceiver wifiReceiver;
	private VideoActivityView videoView;
	private Context appContext;
	private AppPreferences preferences;
	private PlayerBarFragment playerBar;
	public MediaItem currentMediaItem;
	private DiscoverSearchResultIndexer searchResultIndexer;
	private String listingId;
	private String mediaLanguage;
	private String ixtaniaSource;
	private int mediaMode;
	private HomeCallback homeCallback;
	private OrientationState orientationState;
	private int lastTabId;
	private Runnable pendingAction;
	private RadialButtonLayout radialButtonLayout;
	private AdManager adManager;
	private ResumeReceiver resumeReceiver;
	private boolean dataLoaded;
	private HomeBottomTabBar bottomTabBar;
	private MyMusicFragment contentFragment;
	private View overlayView;
	private DataManager dataManager;
	private android.support.v4.content.c_2 broadcastManager;
	private Bundle savedState;
	private Fragment currentFragment;
	private PromoUnit promoUnit;
	private PromoUnit promoUnit2;
	public Video currentVideo;
	private int lastSubTabId;
	private int previousTabId;
	public Object pendingData;
	public BaseHomeFragment currentFragment2;
	public float lastTouchX;
	public float lastTouchY;
	ViewPager viewPager;
	HomePagerAdapter pagerAdapter;
	LinearLayout miniCastPlayerBar;
	private final int defaultDelayMs = 3000;
	private boolean fromAlert = false;
	private boolean alertHandled = false;
	/**
	 * Bound to the main looper, so runnables posted from background threads run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaContentType contentType = MediaContentType.MUSIC;
	private int openedTabPosition = com.vvproduction.jiosaavn.R.id.home_bottom_tab_music;
	private List<Integer> failedCodes = new ArrayList<Integer>();
	private boolean isLoading = false;
	private boolean isFirstLoad = true;
	private List<ContinueListeningItem> continueListeningItems = new ArrayList<ContinueListeningItem>();
	public int backStackCount = 0;

	Runnable serverMessageRunnable = new Runnable() {

		@Override
		public void run() {
			fetchServerMessage();
		}
	};

	public int loadedCount = 0;
	private boolean castMessageShown = false;
	String alertCode = "";
	MediaContentType alertMediaType = null;
	private boolean pendingExit = false;

	Runnable delayedRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// A failure to submit the cache check is logged rather than thrown, so the
				// runnable never throws on its caller's thread.
				BackgroundExecutor.execute(new CacheCheckTask(HomeActivity.this));
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	public boolean isMyMusic = false;
	private boolean isShowingDialog = false;
	boolean isRestarting = false;
	private boolean hasPendingUpdate = false;
	private boolean isContentLoaded = false;
	private boolean isQueueUpdated = false;
	private int orientationAngle = -5;
	private boolean contentChanged = false;

	private BroadcastReceiver recreateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logWarning("Refresh Content::", "" + intent.getBooleanExtra("is_from_ad", false));
			// The is_from_ad extra is only logged; any refresh broadcast rebuilds the activity.
			HomeActivity.this.recreate();
		}
	};

	private BroadcastReceiver pendingRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handlePendingRefresh();
		}
	};

	private boolean refreshFromAd = false;
	private boolean refreshFromLogin = false;
	private boolean subscriptionChanged = false;

	private BroadcastReceiver adapterNotifyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logMessage(" ::::::::::::::::::- - reciver_notify " + intent.getBooleanExtra("is_from_ad", false));
			Logger.logWarning("Refresh Content::", "" + intent.getBooleanExtra("is_from_ad", false));
			// Flags from the extras are only ever set here, never cleared. refreshFromAd is reset
			// at the end of each broadcast. subscriptionChanged stays set until the cache block
			// below consumes it.
			if (intent.getBooleanExtra("is_from_ad", false)) {
				refreshFromAd = true;
			}

			if (intent.getBooleanExtra("is_login", false)) {
				refreshFromLogin = true;
			}

			if (intent.getBooleanExtra("is_subscription_change", false)) {
				subscriptionChanged = true;
			}

			if (videoView != null) {
				videoView.updateUI();
			}

			applyPromoUnit(promoUnit2);

			if (subscriptionChanged) {
				// Download states are rebuilt before the content fragment is reselected, so it
				// reads the new subscription state.
				DownloadStateManager.getInstance().initDownloadStates(getApplicationContext());
				try {
					if (contentFragment != null) {
						contentFragment.onSelected();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				setupStickyBanner();
			}

			Logger.logWarning("Refresh Content::", "HomeContentAdapter :: is_from_logout : " + intent.getBooleanExtra("is_from_logout", false));
			// On logout, each playlist fragment gets an empty continue-listening list and a
			// refresh, and then the back stack is unwound.
			if (intent.getBooleanExtra("is_from_logout", false)) {
				List<HomeContentFragment> playlistFragments = getPlaylistFragments();
				if (playlistFragments != null) {
					Logger.logWarning("Refresh Content::", "HomeContentAdapter ::" + intent.getBooleanExtra("is_from_logout", false));
					for (HomeContentFragment fragment : playlistFragments) {
						cachedContinueItems = new ArrayList<>();
						fragment.setContinueListening(cachedContinueItems);
						fragment.refreshContent(false);
					}
				}
				popBackStackRecursively();
			}

			// A subscription change forces this refresh even when the audio cache is not ready,
			// and the flag is consumed here. Each fragment group has its own try, so a failure in
			// one group does not skip the others.
			if (AudioCacheHelper.isCacheReady(HomeActivity.this) || subscriptionChanged) {
				subscriptionChanged = false;
				try {
					List<HomeContentFragment> playlistFragments = getPlaylistFragments();
					if (playlistFragments != null) {
						for (HomeContentFragment fragment : playlistFragments) {
							fragment.setPromoUnit(promoUnit);
							fragment.flushAdapter();
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				try {
					List<HomeListFragment> musicFragments = getHomeListFragments();
					if (musicFragments != null) {
						for (HomeListFragment musicTab : musicFragments) {
							musicTab.setPromoUnit(promoUnit);
							musicTab.refreshList();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					List<RadioListingFragment> radioFragments = getRadioListingFragments();
					if (radioFragments != null) {
						for (RadioListingFragment radioPlaylistTab : radioFragments) {
							radioPlaylistTab.onSelected();
							radioPlaylistTab.setPromoUnit(promoUnit2);
						}
						Logger.logMessage(" ::::::::::::::::::- - reciver_notify 4");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				MenuFragment menu;
				// The menu fragment is created when none exists yet, so onResume always has a
				// target.
				if (menuFragment == null) {
					menu = createMenuFragment();
				} else {
					menu = menuFragment;
				}
				menu.onResume();
				if (intent.getBooleanExtra("is_from_logout", false)) {
					final MenuFragment menuToOpen = menu;
					// After logout the menu opens 500 ms later on the main handler; a failure
					// there is only logged.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								menuToOpen.open();
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					}, 500L);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			// Only the ad flag is reset per broadcast; refreshFromLogin stays set.
			refreshFromAd = false;
		}
	};

	private BroadcastReceiver browseByReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String selectedItem = intent.getStringExtra("selectedLanguage");
			// Null or empty selections skip the language update, but the refresh below still runs.
			if (!TextUtils.isEmpty(selectedItem)) {
				Map<String, String> values = new HashMap<String, String>();
				values.put(AnalyticsKeys.AnalyticsKey2.LanguageSelected.toString(), selectedItem);
				AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.BrowseBy.toString(), values);
				// The language is stored upper-cased, under video or music depending on the tab's
				// current content type.
				if (contentType == MediaContentType.VIDEO)
					preferences.setVideoLanguage(selectedItem.toUpperCase());
				else
					preferences.setMusicLanguage(selectedItem.toUpperCase());

				Logger.logMessage("PREFERENCES_SAVE onBrowseByCategoryItemSelected:" + selectedItem);
			}

			handleDeepLinkContent();
			refreshFromLogin = true;
			applyPromoUnit(promoUnit2);
			// Pending categories and media are replaced with new empty lists. Profile and browse
			// category are cleared so the refreshes below reload them.
			OnApplicationStartsActivity.pendingCategories = new ArrayList<>();
			OnApplicationStartsActivity.pendingMedia = new ArrayList<>();
			preferences.setUserProfile(null);
			preferences.setBrowseByCategory("");
			try {
				List<HomeContentFragment> playlistFragments = getPlaylistFragments();
				if (playlistFragments != null) {
					for (HomeContentFragment fragment : playlistFragments) {
						fragment.onRefresh();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				List<HomeListFragment> musicFragments = getHomeListFragments();
				if (musicFragments != null) {
					for (HomeListFragment musicTab : musicFragments) {
						musicTab.onRefresh();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				List<RadioListingFragment> radioFragments = getRadioListingFragments();
				if (radioFragments != null) {
					for (RadioListingFragment radioPlaylistTab : radioFragments) {
						radioPlaylistTab.unregisterReceiver2();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A failure to refresh the mini controller is ignored on purpose.
			try {
				if (miniController != null)
					miniController.refresh();
			} catch (Exception e) {
			}
			try {
				createMenuFragment().refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public boolean isMenuButtonPressed = false;
	public boolean isMenuClicked = false;
	public List<MediaItem> mediaQueue = new ArrayList<MediaItem>();
	CastEventTracker castEventTracker = null;
	public int tabIndex = 0;
	boolean castActive = false;
	private PublisherInterstitialAd interstitialAd = null;
	boolean adRequested = false;
	boolean adShown = false;
	private boolean castReady = false;
	private List<ContinueListeningItem> cachedContinueItems = new ArrayList<ContinueListeningItem>();

	private BroadcastReceiver continueListeningReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 0" + intent.getAction());
			// Updates flagged as coming from the service are not reloaded here. Reading the items
			// runs on the background executor, and fragment updates are posted back to the main
			// handler because views must be touched on the UI thread.
			if (intent.getAction().equals("action_continue_listening_updated") && !intent.getBooleanExtra("is_from_service", false)) {
				BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						Logger.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 1");
						// This field is written on the background thread and then read inside the
						// runnable posted below.
						cachedContinueItems = AudioCacheManager.getContinueListeningItems();
						Logger.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 2");
						if (cachedContinueItems.size() > 0) {
							if (instance != null) {
								instance.setContinueListeningItems(cachedContinueItems);
							}
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										List<HomeContentFragment> playlistFragments = getPlaylistFragments();
										if (playlistFragments != null) {
											for (HomeContentFragment fragment : playlistFragments) {
												fragment.setContinueListening(cachedContinueItems);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							// With no items, the cast controller is reattached only when an update
							// is still marked pending.
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										if (castController != null && preferences != null
												&& preferences.isContinueListeningUpdatePending()) {
											castController.attach(HomeActivity.this);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				});
			} else {
				preferences.setContinueListeningUpdatePending(false);
				if (preferences != null && preferences.isContinueListeningUpdatePending()) {
					castController.attach(HomeActivity.this);
				}
			}
		}
	};

	int playerType = AppConstants.firstType;
	private boolean isShowAd = false;
	private boolean isCastDialogShown = false;
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	float scrollOffset = -1f;
	float castButtonCenterY = -1f;
	private SwipeGestureListener.SwipeDirection gooeyMenuItem = null;
	private float dragStartX = 0.5f;
	private float dragStartY = 2f;
	private boolean isTouch = false;

	Runnable longPressRunnable = new Runnable() {

		@Override
		public void run() {
			Logger.logWarning("SWIPE", "onTouch::::::  Open From LongPress: isTouch " + isTouch);
			expandRadialMenu();
		}
	};

	/**
	 * Does nothing when no HomeActivity instance exists.
	 */
	public static void notifyAllTabsRefresh() {
		if (instance != null) {
			List<HomeContentFragment> playlistFragments = instance.getPlaylistFragments();
			if (playlistFragments != null) {
				for (HomeContentFragment fragment : playlistFragments) {
					fragment.stopAdapter();
				}
			}
		}
	}

	/**
	 * Falls back to AppConstants.firstType when no HomeActivity instance exists.
	 */
	public static int getCurrentPlayerType() {
		int playerType;
		if (instance != null) {
			Logger.logWarning("Casting Player Type", "getCurrentPlayerType: " + instance.playerType);
			playerType = instance.playerType;
		} else {
			playerType = AppConstants.firstType;
		}
		return playerType;
	}

	/**
	 * Returns the view's bounds in screen coordinates. Example: a 50x30 view at (100, 200) gives
	 * left 100, top 200, right 150, bottom 230.
	 */
	private Rect getViewScreenRect(View child) {
		Rect childRect = new Rect();

		int childLocation[] = new int[2];

		child.getLocationOnScreen(childLocation);
		childRect.left = childLocation[0];
		childRect.top = childLocation[1];
		childRect.right = childLocation[0] + child.getWidth();
		childRect.bottom = childLocation[1] + child.getHeight();

		return childRect;
	}

	/**
	 * The queue keeps the order of items, so selectedIndex indexes both lists. Only TRACK items
	 * are handled; other media types do nothing. Any exception is logged and swallowed.
	 */
	private void playHomeListingItem(final int selectedIndex, List<HomeListingContent> items, MediaItem mediaItem) {
		try {
			List<MediaItem> queue = new ArrayList<MediaItem>();
			for (HomeListingContent item : items) {
				queue.add(AppUtils.toMediaItem(item));
			}
			Logger.logMessage("handlePlayClick :::::::: " + selectedIndex + " :::::: " + mediaItem.getMediaType());
			if (mediaItem.getMediaType() == MediaType.TRACK) {
				Track currentTrack = PlayerService.instance.getCurrentTrack();
				// Tapping the track that is already current toggles play or pause in either state
				// and broadcasts the state change. It does not restart the queue.
				if (currentTrack != null && currentTrack.getId() == mediaItem.getId()) {
					if (PlayerService.instance.isPlaying()) {
						PlayerService.instance.togglePlayback();
						Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed");
						sendBroadcast(intent);
					} else {
						PlayerService.instance.togglePlayback();
						Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed");
						sendBroadcast(intent);
					}
				} else {
					List<Track> tracks = convertToTracks(queue);
					if (PlayerService.instance.getQueue() != null) {
					}
					// Otherwise the whole listing plays as a new queue, starting at selectedIndex.
					playerController.playTracks(tracks, null, AnalyticsKeys.PlayerSection.OfflineMusic.toString(), selectedIndex);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
