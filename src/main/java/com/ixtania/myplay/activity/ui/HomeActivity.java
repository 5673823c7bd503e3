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
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.player.PlayerManager;
import com.ixtania.myplay.activity.player.PlayerService.PlaybackState;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment2;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeGestureListener.SwipeDirection;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;
import org.json.JSONObject;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import java.io.Serializable;
import org.json.JSONException;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.google.gson.Gson;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.ui.dialog.MiLoginDialog;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuItem;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuResponse;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.ixtania.myplay.activity.ui.inappprompts.FirstRunPrompt;
import com.ixtania.myplay.activity.ui.inappprompts.RatingPrompt;
import com.ixtania.myplay.activity.ui.inappprompts.SecondRunPrompt;
import android.widget.Toast;
import com.appboy.Appboy;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.util.BuildFlags;
import com.ixtania.myplay.activity.util.ContentHelper;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import android.Manifest;
import android.annotation.TargetApi;
import android.support.v4.app.FragmentManager;
import android.view.ViewConfiguration;
import com.ixtania.myplay.activity.ui.fragments.DownloadSwipeFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadsOnDeviceFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreVideoBucketFragment;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.ArtistMoreFragment;
import com.ixtania.myplay.activity.ui.fragments.CollectionFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaListFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.NewsFeedFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistFragment;
import com.ixtania.myplay.activity.ui.fragments.RecommendedArtistFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoAlbumFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoPlaylistFragment;
import com.ixtania.myplay.activity.ui.fragments.social.FriendsFragment;
import com.ixtania.myplay.activity.ui.fragments.social.LeaderboardFragment;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import android.media.AudioManager;
import android.support.v7.widget.SearchView;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.ixtania.myplay.activity.playlist.Playlist;
import android.content.res.ColorStateList;
import android.os.Trace;
import android.view.Gravity;
import com.ixtania.myplay.activity.core.CacheCallbacks;
import com.ixtania.myplay.activity.player.AudioFocusManager;
import com.ixtania.myplay.activity.player.FocusAwarePlayer;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKeys.AnalyticsParam;
import com.ixtania.myplay.activity.util.AnalyticsKeys.PlayerSection;
import com.ixtania.myplay.activity.util.ScreenTracker;
import android.view.Menu;
import android.view.MenuItem;
import com.ixtania.myplay.activity.ActivityTracker;
import android.content.res.Configuration;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import com.ixtania.myplay.activity.ui.fragments.ForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeScreenFragment;
import com.ixtania.myplay.activity.util.AppStateManager;
import com.ixtania.myplay.activity.util.SessionTracker;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemPlaylist;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import com.google.android.gms.cast.MediaQueueItem;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.VersionCheckResponse;
import com.ixtania.myplay.activity.player.VideoQueueManager;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AppboyTracker;
import android.content.ComponentCallbacks2;
import android.support.v7.widget.Toolbar;
import com.google.android.gms.cast.MediaStatus;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerTracker;
import android.support.v4.app.FragmentPagerAdapter;
import com.google.android.gms.cast.framework.CastContext;
import android.app.Dialog;
import com.ixtania.myplay.activity.AppboyFirebaseInstanceIdService;
import com.ixtania.myplay.activity.util.AppRater;

public class HomeActivity extends MainActivity implements ResponseListener, AdManager.AdListener, ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener, BaseFragment2.FragmentListener, ConnectivityCallbacks.ConnectivityListener, com.ixtania.myplay.activity.util.MediaActionHandler.MenuActionListener {

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,

        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD,

    }

    /**
     * Start and finish notifications for an action run from the home screen.
     */
    public static interface HomeCallback {
        public void onActionStarted();

        public void onActionFinished();
    }

    /**
     * Only sets a flag; the resume work is left for later rather than done inside the broadcast
     * callback.
     */
    private class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity.this.contentChanged = true;
        }

    }

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback is stopped and the three session flags cleared before the activity finishes;
            // the loading dialog is hidden last.
            HomeActivity.this.playerBar.stopQueueUpdates();
            HomeActivity.this.preferences.setAppSessionActive(false);
            HomeActivity.this.preferences.setPlayerSessionActive(false);
            HomeActivity.this.preferences.setVideoSessionActive(false);
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            HomeActivity.this.hideLoadingDialog();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All cached listings are cleared before the restart so the new home screen fetches
            // them again.
            HomeActivity.this.preferences.setCachedMusicResponse(null);
            HomeActivity.this.preferences.setCachedVideoResponse(null);
            HomeActivity.this.preferences.setCachedRadioResponse(null);
            HomeActivity.this.preferences.setCachedDiscoverResponse(null);
            HomeActivity.this.preferences.setCachedPlaylistResponse(null);
            HomeActivity.this.preferences.setCachedCategoryResponse(null);
            HomeActivity.this.startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            // CLEAR_TOP with the finish_restart extra delivers the restart to the existing home
            // instance instead of stacking a new one.
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.putExtra("finish_restart", true);
            HomeActivity.this.startActivity(restartIntent);
            HomeActivity.this.hideLoadingDialog();
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            // Only the two playlist actions refresh the fragments; the list from
            // getPlaylistFragments may be null.
            if (intent.getAction().equals("action_user_playlist_update") || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> homeContentFragmentList = getPlaylistFragments();
                if (homeContentFragmentList != null) {
                    for (HomeContentFragment homeContentFragment : homeContentFragmentList) {
                        homeContentFragment.loadPlaylistContent();
                    }

                }
            }
        }
    }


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

    /**
     * Sensor landscape likewise allows both landscape directions where available.
     */
    @SuppressLint("InlinedApi")
    private static final int SENSOR_LANDSCAPE_ORIENTATION = (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

	public MediaItem currentItem;

	public MediaItem currentItem2;

	public int currentPosition;

	String sourceTag;

	OrientationEventListener orientationListener;

	public int currentPage;

	private String subSectionDescription;

	private AlertReceiver alertReceiver;


	private PlaylistUpdateReceiver playlistUpdateReceiver;

	private RestartReceiver restartReceiver;

    private HomeActivity.LogoutReceiver logoutReceiver;

	private PlayerBarFragment.TrackReloadReceiver trackReloadReceiver;

	private WifiReceiver wifiReceiver;

	private VideoActivityView videoView;

	private Context appContext;



	public MediaItem currentMediaItem;

	private DiscoverSearchResultIndexer searchResultIndexer;

	private String listingId;

	private String mediaLanguage;

	private String ixtaniaSource;

	private int mediaMode;


    private HomeActivity.OrientationState orientationState;

	private int lastTabId;

	private Runnable pendingAction;

	private RadialButtonLayout radialButtonLayout;

	private AdManager adManager;

    private HomeActivity.ResumeReceiver resumeReceiver;

    private boolean dataLoaded = false;

	private HomeBottomTabBar bottomTabBar;

	private MyMusicFragment contentFragment;

	private View overlayView;



	private Bundle savedState;

	private Fragment currentFragment;

	private PromoUnit promoUnit;

	private PromoUnit promoUnit2;

	public Video currentVideo;

	private int lastSubTabId;

	private int previousTabId;



    private float lastTouchX;

    private float lastTouchY;

	ViewPager viewPager;

    HomeActivity.HomePagerAdapter pagerAdapter;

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

	private boolean isFirstLaunch = true;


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
			contentChanged = true;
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
						radioPlaylistTab.onRefresh();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A failure to refresh the mini player is ignored on purpose.
			try {
				if (playerBar != null)
					playerBar.refreshQueue();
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
							// With no items, the history is asked of the server only when an update
							// is still marked pending.
							handler.post(new Runnable() {

								@Override
								public void run() {
									try {
										if (dataManager != null && preferences != null
												&& preferences.isContinueListeningUpdatePending()) {
											dataManager.getRecentlyPlayed(HomeActivity.this);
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
				if (preferences != null && preferences.isContinueListeningUpdatePending()) {
					dataManager.getRecentlyPlayed(HomeActivity.this);
				}
				preferences.setContinueListeningUpdatePending(false);
			}
		}
	};

	int playerType = AppConstants.firstType;

	private boolean isShowAd = false;

	private boolean isCastDialogShown = false;

	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    public float scrollOffset;

	float castButtonCenterY = -1f;

	private com.ixtania.myplay.activity.util.GooeyMenu.SwipeGestureListener.SwipeDirection gooeyMenuItem;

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

    public int currentVideoPosition;

	private int selectedIndex;

    public Object currentItemHolder;

    public BaseFragment2 currentFragment2;

    private boolean cacheChecked;

    private boolean flagC;

    private boolean flagD;



    private String trackSourceSection;


    private HomeActivity.HomeCallback homeListener;

    private int currentTabId;

    private int initialTab;





    private boolean videoStateSaved;

    private boolean isPaused;

    public boolean playRequested;



    public int currentTab;



    public float dragOffset;

    private boolean hasPendingSync;



    private BroadcastReceiver appReceiver;




    private boolean isCastActive = false;

    private CacheStore cacheStore;

    private boolean isBackStackReset;

    private boolean isTabRestored;



    /**
     * Both fragment tag and back stack name for the music home fragment.
     */
    private static final String TAG_MUSIC = "tab_music";

    private boolean awaitingQueueAdd = false;

    boolean isDragging;




    private class CacheStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.cache_state_updated") || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached") || intent.getAction().equals("action_local_song_deleted")) {
                try {
                    playerBar.refreshQueue();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                    List<HomeContentFragment> homeContentFragmentList = getPlaylistFragments();
                    if (homeContentFragmentList != null) {
                        for (HomeContentFragment homeContentFragment : homeContentFragmentList) {
                            homeContentFragment.refreshCacheState();
                        }

                    }
                }
                if (intent.getAction().equals("action_local_song_deleted")) {

                    List<HomeContentFragment> homeContentFragmentList = getPlaylistFragments();
                    if (homeContentFragmentList != null) {
                        for (HomeContentFragment homeContentFragment : homeContentFragmentList) {
                            homeContentFragment.refreshCacheState();
                        }

                    }
                }

                try {
                    // The prompt appears only when both the cached-track count and the stored
                    // free-cached count equal the free limit exactly. With a limit of 20, both at
                    // 20 prompts, while 21 does not. The tracking event is sent once and the flag
                    // blocks repeats, but the prompt shows every time the condition holds.
                    if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached") && AudioCacheManager.getCachedTracks(appContext).size() == AudioCacheHelper.getFreeCacheLimit(appContext) && preferences.getFreeCachedSongsCount() == AudioCacheHelper.getFreeCacheLimit(appContext)) {
                        if (!preferences.isFreeDownloadsEventSent()) {

                            AppsFlyerTracker.trackSimpleEvent(getApplicationContext(), "completed_20_free_downloads");
                            preferences.setFreeDownloadsEventSent(true);
                        }

                        AppUtils.showInAppPrompt(context, getString(R.string.inapp_prompt_action_apppromptofflinecaching3rdsong));

                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        }
    }


    String savedText;

    int savedPosition;

    private boolean castButtonTouched;


    private BroadcastReceiver registeredReceiver;




    float touchStartX;

    private float touchStartY;

    public static Runnable backPressHandler;

    private LocalBroadcastManager broadcastManager;

    private CacheStateReceiver cacheStateReceiver;



    private int selectedTabIndex;




    public int itemPosition;

    public boolean needsRefresh;

    public boolean restartPending;





	public boolean isMenuOpen;


	public int selectedPosition;





	boolean promoLoaded;




    private String source;

    private String lastSource;

    /**
     * The view pager adapter holding the "For you" and "Home" pages.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            titles.add("For you");
            titles.add("Home");
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 builds a ForYouFragment and any other position a new HomeScreenFragment,
            // which replaces the homeScreenFragment field. Each call appends to fragments.
            if (position == 0) {
                ForYouFragment forYouFragment = new ForYouFragment();
                forYouFragment.setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The back item only closes an open drawer, but it consumes the click
                        // either way. (R ids are not constants in this build, so no switch.)
                        if (item.getItemId() == R.id.menu_item_for_you_back) {
                            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                                drawerLayout.closeDrawers();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                addFragment(forYouFragment, "");
                return forYouFragment;
            } else {
                homeScreenFragment = new HomeScreenFragment();
                addFragment(homeScreenFragment, "");
                return homeScreenFragment;
            }

        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            // Both callers pass an empty title, so titles keeps just the two from the constructor.
            if (!TextUtils.isEmpty(title)) {
                titles.add(title);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is "For you" and position 1 is "Home".
            return titles.get(position);
        }

    }

    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // With stream-on-Wi-Fi-only set, being online over a non-Wi-Fi network turns the
                // cast state off.
                if (preferences.isStreamOnWifiOnly() && !AppUtils.isWifiConnected(context) && AppUtils.isOnline()) {
                    endCastSession();
                }
                if (!AppUtils.isOnline()) {
                    preferences.setOfflineMode(true);
                    preferences.setOnlineMode(false);

                    // The offline dialog is skipped while the download tab is selected, since
                    // downloads stay usable offline.
                    if (bottomTabBar.getSelectedTabId() != (R.id.home_bottom_tab_download)) {
                        Activity activity = ActivityTracker.getCurrentActivity();
                        if (activity != null)
                            AppUtils.showOfflineMessage(activity, false);

                    }
                    if (LinearTvActivity.sInstance != null) {
                        LinearTvActivity.sInstance.togglePlayPauseIfPlaying();
                    }
                } else {
                    String connectionName = AppUtils.getNetworkType(context);

                    if (!TextUtils.isEmpty(connectionName)) {
                        CommonAnalytics.setAttribute(context, AppboyTracker.CurrentConnectivity, connectionName);
                    }

                    preferences.setOfflineMode(false);
                    preferences.setOnlineMode(true);
                    AppUtils.tagConnectivity();

                    // Check the cached songs once the connection is back.
                    try {
                        // The sticky broadcast delivered at registration does not start the cache
                        // check; only later connectivity changes do.
                        if (!isInitialStickyBroadcast())
                            BackgroundExecutor.execute(new CacheCheckTask(HomeActivity.this));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    if (LinearTvActivity.sInstance != null) {
                        LinearTvActivity.sInstance.clickPlayPause();
                    }
                }
                // The player bar is told about the change on both the offline and the online path.
                if (playerBar != null) {
                    playerBar.refreshQueue();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private class AlertReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing happens unless the preferences ask to open downloads.
            if (AppPreferences.getInstance(getApplicationContext()).shouldOpenDownloads()) {
                try {
                    // The progress bar is shown only when the activity was not launched from a
                    // notification; a failure here is ignored.
                    if (!getIntent().getBooleanExtra("from_notification", false))
                        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                if (castContext != null && isCastConnected())
                    try {
                        getRemoteClient().play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                // An expanded player bar is collapsed through onBackPressed before the relaunch.
                if (playerBar.isExpanded()) {
                    onBackPressed();
                }
                Intent startIntent = new Intent(HomeActivity.this, HomeActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // from_alert carries this activity's own from_notification extra, defaulting to
                // false.
                startIntent.putExtra("from_alert", getIntent().getBooleanExtra("from_notification", false));
                startIntent.putExtra("activity_extra_media_content_type", MediaContentType.MUSIC);
                startIntent.putExtra("activity_extra_default_opened_tab_position", R.id.home_bottom_tab_download);
                startIntent.putExtra("activity_extra_default_media_category_type", 1000001);
                startActivity(startIntent);
                playerBar.refreshQueue();
                hideLoadingDialog();
            }
        }

    }

    /**
     * This runs off the main thread. Audio availability is checked before video, then the
     * downloader is started if idle. The count is refreshed before the cache_state_updated
     * broadcast so receivers see the new count.
     */
    private class CacheCheckTask implements Runnable {
        private Context context;

        public CacheCheckTask(Context ctx) {
            this.context = ctx;
        }

        @Override
        public void run() {
            try {
                IxtaniaApplication.ensureInitialized();
                Logger.logMessage("CM ---------- 2");

                Logger.logMessage(" :::::::::::::checkTracksAvailability:::::::::::::::  started");
                AudioCacheManager.checkTracksAvailability(context);
                Logger.logMessage(" :::::::::::::checkVideoTracksAvailability:::::::::::::::  started");
                AudioCacheManager.checkVideoTracksAvailability(context);
                startDownloaderIfIdle();

                AudioCacheHelper.refreshCacheCount(context);
                Intent audioIntent = new Intent("com.ixtania.myplay.activity.intent.action.cache_state_updated");
                IxtaniaApplication.getAppContext().sendBroadcast(audioIntent);
                Logger.logMessage("CM ---------- 3");
            } catch (Exception e) {
                Logger.logException(e);
            } catch (Error e) {
                e.printStackTrace();
            }

        }
    }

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
	 * AppConstants.APP_STATE_VISIBLE while a home screen is in the foreground, else 0 (the music
	 * notification then opens the alert screen instead).
	 */
	public static int getAppState() {
		return instance != null && instance.isInForeground() ? AppConstants.APP_STATE_VISIBLE : 0;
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
						Intent intent = new Intent(PlayerService.ACTION_PLAY_STATE_CHANGED);
						sendBroadcast(intent);
					} else {
						PlayerService.instance.togglePlayback();
						Intent intent = new Intent(PlayerService.ACTION_PLAY_STATE_CHANGED);
						sendBroadcast(intent);
					}
				} else {
					List<Track> tracks = convertToTracks(queue);
					if (PlayerService.instance.getQueue() != null) {
					}
					// Otherwise the whole listing plays as a new queue, starting at selectedIndex.
					playerBar.playNow(tracks, null, AnalyticsKeys.PlayerSection.OfflineMusic.toString(), selectedIndex);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

    /**
     * Music that is playing is paused, and a play-state change is broadcast, before the video is
     * sent to the cast device.
     */
    private void playVideoCast(int position, boolean fromQueue, MediaInfo item) {
        if (PlayerService.instance != null && PlayerService.instance.isQueueActive()
                && PlayerService.instance.getState() == PlaybackState.PLAYING) {
            PlayerService.instance.pause();
            PlayerService.instance.sendBroadcast(new Intent(
                    PlayerService.ACTION_PLAY_STATE_CHANGED));
        }
        // The custom data sent with the cast load marks the item as a video. Any exception from
        // building it or from loading is only printed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemId", 1);
            jsonObject.put("isVideo", "1");
            if (item != null) {
                jsonObject.put("videoPos", mediaQueue.indexOf(item));
            }
            // setCurrentPlayerType does nothing when no HomeActivity instance is set.
            setCurrentPlayerType(AppConstants.secondType);
            getRemoteClient().load(item, fromQueue, 0L, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An id of -1 opens live TV without a content_id extra.
     */
    private void openLiveTvDeeplink(long id) {
        Logger.logMessage("Live TV Deeplink :::::::::::::::::: 0");
        Logger.logMessage("Live TV Deeplink :::::::::::::::::: 2");
        Intent detailsActivityIntent = new Intent(this, LinearTvActivity.class);
        if (id != -1) {
            detailsActivityIntent.putExtra("content_id", id);
        }
        HomeActivity.this.startActivity(detailsActivityIntent);
    }

    /**
     * Metrics are first read from the default display of the window service. For an Activity they
     * are overwritten from its own window manager's display, so any Context is accepted.
     */
    public static void loadDisplayMetrics(Context context) {
    	Logger.logMessage("4 HomeTime:" + System.currentTimeMillis());
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        if (context instanceof Activity) {
            Display display2 = ((Activity) context).getWindowManager().getDefaultDisplay();
            display2.getMetrics(displayMetrics);
        }
    }

    /**
     * Does nothing unless the context is a HomeActivity.
     */
    public static void updateIndex(Context context, int range) {
        if (context != null && context instanceof HomeActivity) {
            ((HomeActivity) context).setTranslationOffset(range);
        }
    }

    private void castNextVideo(MediaInfo item) {
        Logger.logWarning("NextVideoAdd", "NextVideoCast::::::::" + castActive);
        // castActive stops a second related-video request from starting while one is in flight; it
        // is cleared on failure and at the end of onSuccess.
        if (!castActive) {
            castActive = true;
            Logger.logWarning("NextVideoAdd", "NextVideoCast::::::::" + castActive + " ::: mCurruntVideoPosition:"
                    + currentVideoPosition + " :: loadedCount:" + loadedCount);
            dataManager.getTrackDetails(null, currentItem, new ResponseListener() {

                        @Override
                        public void onFailure(int requestId, ApiClient.ErrorType errorType, String message) {
                            castActive = false;
                        }

                        @Override
                        public void onStart(int requestId) {
                            castActive = true;
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(int requestId, Map<String, Object> responseObjects) {
                            List<MediaItem> data = (List<MediaItem>) responseObjects
                                    .get("response_key_related_video");
                            if (data != null && data.size() > 0) {
                                // Only the first related video whose id differs from the current
                                // item is queued. The local mediaQueue is then rebuilt from the
                                // PlayerManager video queue so the two lists match.
                                for (int i = 0; i < data.size(); i++) {
                                    MediaItem item = (MediaItem) data.get(i);
                                    item.setScreenSource("video_similar");
                                    if (item.getId() == currentItem.getId()) {
                                        continue;
                                    }
                                    Logger.logWarning("NextVideoAdd", "NextVideoCast::::::::" + castActive + " ::: mCurruntVideoPosition:"
                                            + currentVideoPosition + " :: New Added :" + item.getTitle());
                                    PlayerManager.addToQueue(item);
                                    mediaQueue.clear();
                                    mediaQueue.addAll(PlayerManager.getInstance().getPlayingQueue());
                                    break;
                                }
                                // The next item sits one past the current position. For example,
                                // at position 2 details for index 3 are requested, or for index 4
                                // when index 3 is unplayable.
                                loadedCount = currentVideoPosition + 1;
                                if (loadedCount < mediaQueue.size()) {
                                    currentMediaItem = mediaQueue.get(loadedCount);
                                    // Skip an unplayable item and take the one after it
                                    if(AppUtils.isUnplayable(currentMediaItem)){
                                    	currentVideoPosition++;
                                    	loadedCount = currentVideoPosition + 1;
                                    	currentMediaItem = loadedCount < mediaQueue.size() ? mediaQueue.get(loadedCount) : null;
                                    }
                                    if (currentMediaItem != null && !AppUtils.isUnplayable(currentMediaItem)) {
                                        Logger.logWarning("NextVideoAdd", "NextVideoCast::" + currentMediaItem.getTitle());
                                        dataManager.getVideoDetails(currentMediaItem, mediaMode, listingId, mediaLanguage, HomeActivity.this, ixtaniaSource);
                                    }
                                }
                            }
                            castActive = false;
                        }

                    });
        }
    }

    /**
     * Opens the bucket for the given listing in the browse container with this activity as
     * callback, under a tag that is also passed as the transaction name. The progress bar is then
     * hidden and the container shown.
     */
    private void showCategoryBucket(HomeListingContent mHomeListingContent) {
        MoreBucketFragment2 newFragment = new MoreBucketFragment2();
        newFragment.setCallback(this);
        Bundle bundl = new Bundle();
        bundl.putSerializable("EXTRA_HOME_LISTING_DATA", (HomeListingContent) mHomeListingContent);
        newFragment.setArguments(bundl);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.home_browse_by_fragmant_container, newFragment, "CategoryPlaylistBucketFragment");
        trans.addToBackStack("CategoryPlaylistBucketFragment");
        trans.commitAllowingStateLoss();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
    }

    /**
     * A mandatory update makes the dialog non-cancelable, omits the "remind me later" button and
     * finishes the activity after the upgrade tap.
     */
    private void showNewVersionDialog(final NewVersionCheckResponse response) {
        // Any Exception or Error while building or showing the dialog is swallowed; the button
        // handlers run later, outside this try.
        try {
            if (!isFinishing()) {
                CustomAlertDialog dialog = new CustomAlertDialog(this);
                dialog.setTitle(AppUtils.getLocalizedText(appContext,
                        getResources().getString(R.string.new_version_title)));
                dialog.setMessage(AppUtils.getLocalizedText(appContext,
                        getResources().getString(R.string.new_version_message)));
                if (response.isMandatory()) {
                    dialog.setCancelable(false);
                } else {
                    dialog.setCancelable(true);
                }
                dialog.setPositiveButton(AppUtils.getLocalizedText(appContext,
                        getResources().getString(R.string.upgrade_now_button)),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A URL that does not start with "http" falls back to the store URL from
                        // resources.
                        if (!response.getUrl().startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getResources().getString(R.string.google_play_url)));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUrl()));
                            startActivity(intent);
                        }
                        if (response.isMandatory()) {
                            finish();
                        }
                    }
                });
                if (!response.isMandatory()) {
                    dialog.setNegativeButton(AppUtils.getLocalizedText(appContext,
                            getResources().getString(R.string.remind_me_later_button)),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.cancel();
                        }
                    });
                }
                dialog.show();
            }
        } catch (Exception | Error e) {
        }
    }

    private void applyPromoUnit(final PromoUnit promo) {
    	try {
    		// Cleared first so that a null promo, or an exception while matching, counts as no
    		// match.
    		hasPendingUpdate = false;
    		if (promo != null){
    			try {
    				boolean isApplyForPlan = false, isApplyForLanguage = false;
    				
    				// Audience matching: "All Users" matches anyone. A logged-in user needs
    				// "Logged in User" plus the entry for their tier, checked as Pro, then trial,
    				// then free. A logged-out user needs "Non Logged Users", and a Pro user who is
    				// logged out also needs "Pro User".
    				if (promo.getTargetUsers().contains("All Users")) {
    					isApplyForPlan = true;
    				} else if (preferences.isUserLoggedIn()) {
    					if (promo.getTargetUsers().contains("Logged in User")) {
    						if(AudioCacheHelper.isProUser(this)){
    							if (promo.getTargetUsers().contains("Pro User")) {
    								isApplyForPlan = true;
    							} else {
    								isApplyForPlan = false;
    							}
    						}else if(AudioCacheHelper.isTrialUser(this)){
    							if (promo.getTargetUsers().contains("Free Trial Users")) {
    								isApplyForPlan = true;
    							} else {
    								isApplyForPlan = false;
    							}
    						}else{
    							if (promo.getTargetUsers().contains("FREE Users")) {
    								isApplyForPlan = true;
    							} else {
    								isApplyForPlan = false;
    							}
    						}
    					}
    				} else {
    					if (promo.getTargetUsers().contains("Non Logged Users")){
    						if (!AudioCacheHelper.isProUser(this)) {
    							isApplyForPlan = true;
    						} else {
    							if (promo.getTargetUsers().contains("Pro User")) {
    								isApplyForPlan = true;
    							} else {
    								isApplyForPlan = false;
    							}
    						}
    					}else{
    						isApplyForPlan = false;
    					}
    				}
    				
    				// Audience, language and segment must all match before the promo counts; a
    				// miss at any stage leaves hasPendingUpdate false.
    				if (isApplyForPlan && promo.getTargetLanguages().contains(preferences.getLanguage())) {
    					isApplyForLanguage = true;
    				} else {
    					isApplyForLanguage = false;
    				}
    				if(isApplyForLanguage && promo.getTargetSegments().contains(preferences.getUserSegment())){
    					hasPendingUpdate = true;
    				}else{
    					hasPendingUpdate = false;
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		// The && binds before ||, so when Logger.canUseNetwork reports no network this branch
    		// is taken even for a null or unmatched promo, and the stored placeholder is kept.
    		if (promo != null && hasPendingUpdate || !Logger.canUseNetwork(this)) {
    			// A matched promo replaces the stored one only while a placeholder with id -1 is
    			// stored, so the first matched promo stays until the placeholder is set again
    			// below.
    			if(this.promoUnit != null && promo != null && this.promoUnit.getId() == -1 && hasPendingUpdate){
    				this.promoUnit = promo;
    			}
    		} else {
    			// Id -1 marks that no promo applies; the stored unit is this placeholder rather
    			// than null.
    			this.promoUnit = new PromoUnit(-1, null, null, null, null, null, null);
    			// With no promo, the tabs are still refreshed when flagC, isRestarting or flagD is
    			// set.
    			if(flagC || isRestarting || flagD){
    				hasPendingUpdate = true;
    			}else{
    				hasPendingUpdate = false;
    			}
    		}
    		// A refresh clears flagC and isRestarting but leaves flagD set. When nothing is
    		// pending, the tabs are still refreshed once cacheChecked is true.
    		if(hasPendingUpdate){
    			Logger.logWarning("Refresh Content::", "1");
    			applyPromoUnitToTabs();
    			flagC = false;
    			isRestarting = false;
    		}else if(cacheChecked){
    			applyPromoUnitToTabs();
    		}
    		Logger.logWarning("Refresh Content::", "2");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Actions run 300 ms after the swipe, on the activity handler. The left and right actions run
     * only while the radial layout reports that button active.
     */
    private void handleGooeyAction(final SwipeDirection action){
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(action == SwipeDirection.up){
                    CommonAnalytics.trackMiniPlayerLongPress("play_pause");
                    playerBar.togglePlayPause();
                }
                else if(action == SwipeDirection.up_left && radialButtonLayout != null
                        && radialButtonLayout.isFavoriteEnabled()){
                    // The favourite is added only when showLoginIfNeeded returns false and the
                    // player service exists.
                    if(!playerBar.showLoginIfNeeded(1010) && PlayerService.instance != null){
                        PlayerService.instance.addToFavorites();
                        CommonAnalytics.trackMiniPlayerLongPress("favorite");
                    }
                }
                else if(action == SwipeDirection.up_right && radialButtonLayout != null
                        && radialButtonLayout.isNextEnabled() && playerBar != null){
                    playerBar.skipToNext();
                    CommonAnalytics.trackMiniPlayerLongPress("next");
                }
            }
        }, 300);
    }

    /**
     * Offline without offline mode, or offline with offline playback blocked, defers to
     * showOfflineAlert instead of playing.
     */
    private void playMediaItem(String otherData, final MediaItem item, boolean isOpen, boolean playNow) {
        boolean isPlayerStarted = false;
        if (!AppUtils.isOnline() && !preferences.isOfflineMode()) {
            showOfflineAlert(new MainActivity.ActivityCallback() {});
        } else if (!AppUtils.isOnline() && preferences.isOfflineAlertEnabled()) {
            try {
                showOfflineAlert(new MainActivity.ActivityCallback() {});
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            // Non-empty otherData is parsed locally as a 200 response and passed to onSuccess, so
            // no details request is made. isPlayerStarted is set even when parsing throws, so the
            // network request below is skipped in that case too.
            if (otherData != null && otherData.length() > 0) {
                MediaDetailsParser mediaParser1 = null;
                // isOpen selects the opening form of play-now; when playNow is false the item is
                // only added to the queue either way.
                if (isOpen) {
                    mediaParser1 = new MediaDetailsParser("", "", "", item,
                            playNow ? PlayerOption.OPTION_PLAY_NOW_AND_OPEN
                                    : PlayerOption.OPTION_ADD_TO_QUEUE, null);
                } else {
                    mediaParser1 = new MediaDetailsParser("", "", "", item,
                            playNow ? PlayerOption.OPTION_PLAY_NOW
                                    : PlayerOption.OPTION_ADD_TO_QUEUE, null);
                }
                try {
                    ApiClient.ApiResponse resp = new ApiClient.ApiResponse();
                    resp.body = otherData;
                    resp.statusCode = 200;
                    onSuccess(mediaParser1.getRequestId(), mediaParser1.parseResponse(resp));
                } catch (NetworkException e) {
                    e.printStackTrace();
                } catch (ApiException e) {
                    e.printStackTrace();
                } catch (ApiTimeoutException e) {
                    e.printStackTrace();
                } catch (NetworkRequestException e) {
                    e.printStackTrace();
                }
                isPlayerStarted = true;
            }
            Logger.logWarning("MediaTilesAdapter", "Play button click: showMediaDetails OnSuccess 3");
            if (!isPlayerStarted) {
                if (isOpen) {
                    dataManager.getMediaDetails(item, playNow ? PlayerOption.OPTION_PLAY_NOW_AND_OPEN
                            : PlayerOption.OPTION_ADD_TO_QUEUE, this);
                } else {
                    dataManager.getMediaDetails(item, playNow ? PlayerOption.OPTION_PLAY_NOW
                            : PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        }
    }

    // Tests the touch point's screen coordinates against the view's bounds on screen (the home page
    // starts below the toolbar, so its own offsets are not the screen's)
    private boolean isTouchInsideView(View view, MotionEvent event, View parent) {
        float x = event.getRawX();
        float y = event.getRawY();
        return getViewScreenRect(view).contains((int) x, (int) y);
    }

    /**
     * Returns null, not an empty list, when AppUtils.isListEmpty reports the input empty. Every track
     * is tagged with the mood_radio screen source.
     */
    public static List<Track> toTracks(List<MediaItem> mediaItems) {
        List<Track> tracks = null;
        if (!AppUtils.isListEmpty(mediaItems)) {
            tracks = new ArrayList<Track>();
            for (MediaItem mediaItem : mediaItems) {
                // An item is dropped only when title, album and artist are all "no", ignoring
                // case; one other value in any field keeps it.
                if ((!TextUtils.isEmpty(mediaItem.getTitle()) && mediaItem.getTitle().equalsIgnoreCase("no"))
                        && (!TextUtils.isEmpty(mediaItem.getAlbumName()) && mediaItem.getAlbumName().equalsIgnoreCase("no"))
                        && (!TextUtils.isEmpty(mediaItem.getArtistName()) && mediaItem.getArtistName().equalsIgnoreCase("no"))) {
                    continue;
                }
                Track track = new Track(mediaItem.getId(), mediaItem.getTitle(),
                        mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(),
                        mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(),
                        AnalyticsKeys.ScreenSource.mood_radio.toString());
                tracks.add(track);
            }
        }
        return tracks;
    }

    /**
     * Ignored when no HomeActivity instance is set.
     */
    public static void setCurrentPlayerType(int type) {
        if (instance != null) {
            instance.playerType = type;
            Logger.logMessage("CurrentPlayerType :::::::::: " + instance.playerType);
        }
    }

    /**
     * Only a HomeActivity context is refreshed; player state is refreshed before the views.
     */
    public static void refreshPlayer(Context context) {
        if (context != null && context instanceof HomeActivity) {
            HomeActivity home = (HomeActivity) context;
            if (home.playerBar != null) {
                home.playerBar.refreshQueue();
            }
            home.updateCastViews();
        }
    }

    private void castNextFromQueue(MediaInfo item) {
        Logger.logWarning("NextVideoAdd", "FromQueueNextVideoCast::::::::" + castActive);
        MediaItem mediaItem = null;
        try {
            mediaItem = PlayerManager.getNextVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When PlayerManager has no next video, related videos are fetched to extend the queue
        // instead.
        if (mediaItem == null) {
            castNextVideo(item);
        } else {
            // Here castActive is set and cleared within the same call, so it only blocks this path
            // while a castNextVideo request is pending.
            if (!castActive) {
                Logger.logWarning("NextVideoAdd", "NextVideoCast::::::::" + castActive + " ::: mCurruntVideoPosition:"
                        + currentVideoPosition + " :: New Added1 :" + mediaItem.getTitle());
                castActive = true;
                Logger.logWarning("NextVideoAdd",
                        "FromQueueNextVideoCast::::::::" + castActive + " ::: mCurruntVideoPosition:"
                                + currentVideoPosition + " :: loadedCount:" + loadedCount);
                loadedCount = currentVideoPosition + 1;
                // Unlike castNextVideo, this path does not skip ahead past an unplayable next
                // item; no details request is made for it.
                if (loadedCount < mediaQueue.size()) {
                    currentMediaItem = mediaQueue.get(loadedCount);
                    Logger.logWarning("NextVideoAdd", "FromQueueNextVideoCast::" + currentMediaItem.getTitle());
                    if (!AppUtils.isUnplayable(currentMediaItem) && currentMediaItem != null)
                        dataManager.getVideoDetails(currentMediaItem, mediaMode, listingId, mediaLanguage, HomeActivity.this, ixtaniaSource);
                }
                castActive = false;
            }
        }
    }

    /**
     * Opens a music item as a details fragment or hands a video to playback. A position of -1 adds
     * the fragment after a delay, and -2 with a TRACK plays the track straight away. Both
     * Exception and Error are caught at the end, so nothing thrown here reaches the caller.
     */
    private void openMediaItem(MediaItem mediaItem, int position) {
        try {
            // Preferences can still be null when this is called, so they are fetched from
            // DataManager first.
            if (preferences == null) {
                dataManager = DataManager.getInstance((Context) this);
                preferences = dataManager.getAppPreferences();
            }

            // Offline mode is checked before the offline alert, and only one prompt is shown per
            // call. When a prompt is shown, the item is not opened and the progress bar is left as it is.
            if (!AppUtils.isOnline() && !preferences.isOfflineMode()) {
                try {
                    showOfflineAlert(new MainActivity.ActivityCallback() {});
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (!AppUtils.isOnline() && preferences.isOfflineAlertEnabled()) {
                try {
                    showOfflineAlert(new MainActivity.ActivityCallback() {});
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                MediaDetailsFragment detailsFragment;
                if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                    detailsFragment = new MediaDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
                    // The notification source is used for the first open only. The flag is then
                    // cleared so later opens report the item's own source.
                    if (alertHandled) {
                        bundle.putString("flurry_source_section", AnalyticsKeys.SourceSection.notification.toString());
                        alertHandled = false;
                    } else {
                        bundle.putString("flurry_source_section", mediaItem.getScreenSource());
                    }
                    if (getIntent().getStringExtra("video_in_audio_content_id") != null) {
                        bundle.putString("video_in_audio_content_id",
                                getIntent().getStringExtra("video_in_audio_content_id"));
                        // The extra is removed once it is used, so a later open from the same
                        // intent does not add the video again.
                        getIntent().removeExtra("video_in_audio_content_id");
                        bundle.putBoolean("add_to_queue", true);
                        detailsFragment.setArguments(bundle);
                    } else if (!AlertActivity.isAlertShown && position != -1) {
                        if (position == -2 && mediaItem.getMediaType() == MediaType.TRACK) {
                            Logger.logWarning("HomeActivity",
                                    "Show Details MediaType.TRACK: " + mediaItem.getId());
                            Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                                    mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                                    mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getScreenSource());
                            List<Track> list = new ArrayList<>();
                            list.add(track);
                            playerBar.playNow(list, null, trackSourceSection);
                        } else {
                            detailsFragment.setArguments(bundle);
                        }
                    } else {
                        bundle.putBoolean("add_to_queue", true);
                        String defaultCode = getIntent().getStringExtra("activity_extra_default_code");
                        String extra = getIntent().getStringExtra("extra");
                        if (defaultCode != null) {
                            bundle.putString("code", defaultCode);
                        }
                        if (extra != null) {
                            bundle.putString("extra", extra);
                        }
                        detailsFragment.setArguments(bundle);
                    }
                } else {
                    ArrayList list = new ArrayList<>();
                    if (isCastConnected()) {
                        prepareCastSession();
                        if (mediaQueue != null) {
                            mediaQueue.clear();
                        } else {
                            mediaQueue = new ArrayList<>();
                        }
                        mediaQueue.addAll(list);
                        if (!isItemPlaying(mediaItem)) {
                            if (playerBar.isExpanded()) {
                                playerBar.collapse();
                            }
                            if (PlayerService.instance != null) {
                                removeNextVideoItems();
                                PlayerService.instance.clearCurrentItem();
                                PlayerService.instance.resetPlaybackState();
                            }
                            // The position is saved before pause(), and only when the queue is
                            // active and actually playing.
                            if (PlayerService.instance != null && PlayerService.instance.isQueueActive()
                                    && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                                PlayerService.instance.savePlaybackPosition();
                                PlayerService.instance.pause();
                                PlayerService.instance.sendBroadcast(new Intent(PlayerService.ACTION_PLAY_STATE_CHANGED));
                            }
                            AppUtils.makeToast(this, "Please wait..", 0).show();
                            playRequested = true;
                            isPaused = true;
                            currentVideoPosition = mediaQueue.indexOf(mediaItem);
                            loadedCount = mediaQueue.indexOf(mediaItem);
                            currentMediaItem = mediaItem;
                            showMiniPlayer();
                            setProgressVisible(true);
                            dataManager.getVideoDetails(mediaItem, mediaMode, listingId, mediaLanguage, this, ixtaniaSource);
                            detailsFragment = null;
                        } else {
                            AppUtils.makeToast(this, "Video already playing", 0).show();
                            detailsFragment = null;
                        }
                    } else {
                        boolean fromNotification = false;
                        try {
                            // getExtras() can be null. The exception is swallowed and
                            // fromNotification stays false.
                            fromNotification = getIntent().getExtras().getBoolean("from_notification", false);
                        } catch (Exception e) {}
                        final Intent intent = new Intent();
                        intent.putExtra("extra_media_item_video", mediaItem);
                        intent.putExtra("extra_media_list_video", (Serializable) list);
                        intent.putExtra("extra_media_pos_video", position);
                        if (alertHandled) {
                            intent.putExtra("ixtania_source_section", AnalyticsKeys.SourceSection.notification.toString());
                            intent.putExtra("flurry_source_section", AnalyticsKeys.SourceSection.notification.toString());
                            alertHandled = false;
                        } else {
                            intent.putExtra("flurry_source_section", AnalyticsKeys.SourceSection.video.toString());
                            intent.putExtra("ixtania_source_section", AnalyticsKeys.SourceSection.video.toString());
                        }
                        // Both extras are consumed here, so reopening from the same intent is not
                        // treated as a notification launch again.
                        getIntent().removeExtra("video_content_id");
                        getIntent().removeExtra("from_notification");
                        if (fromNotification) {
                            // When launched from a notification, playback starts one second later.
                            // Errors there are only printed, not sent to Logger.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        PlayerService.startWithIntent(HomeActivity.this, intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000L);
                            detailsFragment = null;
                        } else {
                            PlayerService.startWithIntent(this, intent);
                            detailsFragment = null;
                        }
                    }
                }
                if (detailsFragment != null) {
                    // For -1 the transaction runs 500 ms later, so isFinishing() is checked again
                    // at run time. The "from_alert" extra is removed at once, not after the delay.
                    if (position == -1) {
                        final MediaDetailsFragment fragment = detailsFragment;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!HomeActivity.this.isFinishing() && this != null) {
                                        FragmentTransaction transaction = HomeActivity.this.getSupportFragmentManager().beginTransaction();
                                        transaction.add(com.vvproduction.jiosaavn.R.id.home_browse_by_fragmant_container, fragment,
                                                "MediaDetailsActivity");
                                        transaction.addToBackStack("MediaDetailsActivity");
                                        transaction.commitAllowingStateLoss();
                                        HomeActivity.this.notifyAllTabsRefresh();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);
                        getIntent().removeExtra("from_alert");
                    } else {
                        try {
                            if (!isFinishing() && this != null) {
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(com.vvproduction.jiosaavn.R.anim.fadein_long_full_player,
                                        com.vvproduction.jiosaavn.R.anim.fadeout_long_full_player,
                                        com.vvproduction.jiosaavn.R.anim.fadein_long_full_player,
                                        com.vvproduction.jiosaavn.R.anim.fadeout_long_full_player);
                                transaction.add(com.vvproduction.jiosaavn.R.id.home_browse_by_fragmant_container, detailsFragment,
                                        "MediaDetailsActivity");
                                transaction.addToBackStack("MediaDetailsActivity");
                                transaction.commitAllowingStateLoss();
                                notifyAllTabsRefresh();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The progress bar is hidden and notifyAllTabsRefresh() is called on every path that
                // got past the prompts, including the video paths that add no fragment.
                findViewById(com.vvproduction.jiosaavn.R.id.progressbar).setVisibility(View.GONE);
                notifyAllTabsRefresh();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {
            Logger.logError(e);
        }
    }

    private void restartWithSkipAd() {
        // Cleared so the restarted launch does not start with the deep-link flag still set.
        deepLinkOpened = false;
        Intent restartIntent = new Intent(this, OnApplicationStartsActivity.class);
        restartIntent.putExtra("skip_ad", true);

        // The fixed request code and FLAG_CANCEL_CURRENT replace any earlier restart PendingIntent
        // with code 123456. The alarm fires 300 ms after this activity finishes. RTC does not wake
        // a sleeping device.
        PendingIntent intent = PendingIntent.getActivity(this, 123456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300L, intent);
        super.finish();
    }

    /**
     * Starts the audio downloader only if no service with this package and DownloaderService class
     * name is running. A failure to start is logged, not thrown.
     */
    private void startDownloaderIfIdle() {
        boolean downloaderRunning = false;
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < services.size(); i++) {
            if ("com.ixtania.myplay.activity".equals(services.get(i).service.getPackageName())
                    && "com.ixtania.myplay.activity.data.audiocaching.DownloaderService"
                    .equals(services.get(i).service.getClassName())) {
                downloaderRunning = true;
                break;
            }
        }
        if (!downloaderRunning) {
            try {
                AudioCacheHelper.startDownloader(this);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The restart and logout receivers are created and registered only once, guarded by null
     * checks. Every other receiver is registered again on each call, and the track-reload and wifi
     * receivers get new instances each time. playerBar must be non-null before this runs.
     */
    private void registerReceivers() {
        Logger.logMessage(" ::::::::::::::::::- - registerReceivers");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("preference_change");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(browseByReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(browseByReceiver, intentFilter);
        }

        IntentFilter adapterFilter = new IntentFilter();
        adapterFilter.addAction("notify_adapter");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(adapterNotifyReceiver, adapterFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(adapterNotifyReceiver, adapterFilter);
        }

        IntentFilter themeFilter = new IntentFilter();
        themeFilter.addAction("notify_theme_change");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(recreateReceiver, themeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(recreateReceiver, themeFilter);
        }

        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(continueListeningReceiver, new IntentFilter("action_continue_listening_updated"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(continueListeningReceiver, new IntentFilter("action_continue_listening_updated"));
        }

        IntentFilter listenerFilter = new IntentFilter();
        listenerFilter.addAction("listener");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(pendingRefreshReceiver, listenerFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pendingRefreshReceiver, listenerFilter);
        }

        // Listens for the language-changed action.
        if (restartReceiver == null) {
            restartReceiver = new RestartReceiver();
            IntentFilter restartFilter = new IntentFilter();
            restartFilter.addAction("com.ixtania.myplay.activity.intent.action.language_changed");
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(restartReceiver, restartFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(restartReceiver, restartFilter);
            }
        }

        // Listens for "action_close_app".
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver();
            IntentFilter logoutFilter = new IntentFilter();
            logoutFilter.addAction("action_close_app");
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(logoutReceiver, logoutFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(logoutReceiver, logoutFilter);
            }
        }

        trackReloadReceiver = playerBar.new TrackReloadReceiver();
        IntentFilter reloadFilter = new IntentFilter();
        reloadFilter.addAction("action_media_detail_reloaded");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(trackReloadReceiver, reloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(trackReloadReceiver, reloadFilter);
        }

        wifiReceiver = new WifiReceiver();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(wifiReceiver, wifiFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, wifiFilter);
        }

        // Headphones unplugged: the video and the cast player pause (the music player pauses itself).
        if (appReceiver == null) {
            appReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBroadcastAction(intent.getAction());
                }
            };
            registerReceiver(appReceiver, FocusAwarePlayer.becomingNoisyFilter);
        }

        releaseLayoutHooks();
    }

    private void initButtons() {}

    private void showProRedirectDialog() {
        try {
            String proRedirStatus = dataManager.getAppPreferences().getProRedirectStatus();
            Boolean loginStatus = dataManager.getAppPreferences().isUserLoggedIn();

            // Runs only while a start-up response is pending, and only when no pro-redirect status
            // is stored or the user is not logged in. The response is cleared at the end, so it is
            // handled at most once. If a required key such as "response" or "code" is missing, the
            // exception skips the clearing and the next call tries again.
            if ((TextUtils.isEmpty(proRedirStatus) || !loginStatus) && OnApplicationStartsActivity.jsonResponse != null) {

                JSONObject response = new JSONObject(OnApplicationStartsActivity.jsonResponse)
                        .getJSONObject("response");

                // A missing or bad "pro_redirect" is caught here on its own, so it does not stop
                // the message dialog below.
                try {
                    if (response.getInt("pro_redirect") == 1) {
                        AppPreferences preferences = dataManager.getAppPreferences();
                        int ignored = 5 << 1;
                        preferences.setProRedirect(true);
                    } else {
                        dataManager.getAppPreferences().setProRedirect(false);
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

                // The dialog is shown only when both "code" and "display" are 1, the message is
                // non-empty and the activity is not finishing.
                if (response.getInt("code") == 1 && response.getInt("display") == 1) {
                    String regText = response.getString("message");

                    if (regText != null && regText.length() > 0 && !isFinishing()) {
                        CustomAlertDialog dialog = new CustomAlertDialog(this);
                        dialog.setMessage(AppUtils.getLocalizedText(appContext, regText));

                        //sign up Status
                        if (response.getInt("signup") == 1) {
                            String msisdnNumber = response.getString("msisdn");

                            if (msisdnNumber != null) {
                                preferences.setMsisdn(msisdnNumber);
                            } else {
                                preferences.setMsisdn("");
                            }

                            dialog.setPositiveButton(
                                    AppUtils.getLocalizedText(appContext, "Ok"), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            Intent loginIntent = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class);
                                            loginIntent.putExtra("login_source", "Registration Pop Up");
                                            loginIntent.putExtra("argument_home_activity", "home_activity");
                                            loginIntent.putExtra("flurry_source", AnalyticsKeys.FlurrySection.Home.toString());
                                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            // 1002 is the request code the login result comes back
                                            // with.
                                            HomeActivity.this.startActivityForResult(loginIntent, 1002);
                                        }
                                    });
                        } else {
                            dialog.setPositiveButton(
                                    AppUtils.getLocalizedText(appContext, "Ok"), null);
                        }
                        dialog.show();
                    }
                }
                OnApplicationStartsActivity.jsonResponse = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void initExtraViews() {}

    private void launchBrowserIntent() {
        if (BrowserIntentReceiverActivity.browserIntent != null) {
            startActivity(new Intent(this, BrowserIntentReceiverActivity.class));
        }
    }

    private MediaItem getCastMediaItem() {
        try {
            String castItemId = getCastMediaInfo().getCustomData().get("itemId").toString();
            for (int i = 0; i < mediaQueue.size(); i++) {
                MediaItem mediaItem = mediaQueue.get(i);
                // A non-numeric cast item id throws, and like no match it falls back to
                // currentMediaItem.
                if (mediaItem.getId() == Long.parseLong(castItemId)) {
                    return mediaItem.copy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentMediaItem.copy();
    }

    private void loadDeliveryTracker() {
        if (castEventTracker == null) {
            try {
                JSONObject customData = getCastMediaInfo().getCustomData();
                String itemId = customData.get("itemId").toString();
                String title = customData.get("title").toString();
                String deliveryId = customData.get("DeliveryId").toString();
                // Runs only while castEventTracker is null. A missing key in the cast custom data is
                // swallowed, leaving castEventTracker null for the next call.
                if (!TextUtils.isEmpty(itemId)) {
                    castEventTracker = CastEventTracker.getInstance(this);
                    castEventTracker.startTracking(itemId, title, Long.parseLong(deliveryId));
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Returns null when there is no cast manager or remote media, or on any exception. Callers
     * read it inside their own try blocks.
     */
    private MediaInfo getCastMediaInfo() {
        MediaInfo castInfo = null;
        try {
            castInfo = getRemoteClient().getCurrentItem().getMedia();
        } catch (Exception e) {}
        return castInfo;
    }

    private void updateCastItemId() {
        try {
            MediaInfo mediaInfo = getRemoteClient().getMediaInfo();
            if (mediaInfo != null) {
                JSONObject obj = mediaInfo.getCustomData();
                if (obj != null && obj.has("itemId")) {
                    String newItemId = obj.getString("itemId");
                    // sourceTag changes only when the cast media carries an "itemId". Otherwise
                    // the previous value stays.
                    if (!TextUtils.equals(sourceTag, newItemId)) {
                        sourceTag = newItemId;
                    }
                }
            }
        } catch (JSONException e) {
            Logger.logSevere("HomeActivity", "Exception processing update metadata");
        }
    }

    private void clearCastMetadata() {}

    private boolean isCastPlayingCurrent() {
        boolean isCastPlay = false;
        try {
            MediaInfo castInfo = getRemoteClient().getCurrentItem().getMedia();
            if (castInfo != null) {
                String currentItemString = AppUtils.getCurrentItemId((Context) this);
                // Returns false when nothing is on the cast device or on any exception, including
                // a null current item id.
                isCastPlay = currentItemString.equals(AppUtils.getCastItemId(castInfo));
            }
        } catch (Exception e) {}
        return isCastPlay;
    }

    /**
     * Does nothing unless casting is enabled, titleText is set, a cast session is connected and
     * remote media is loaded. Any exception inside leaves both positions as they were.
     */
    private void setCastCurrentIndex() {
        // set current video position
        if (AppUtils.isCastEnabled(this) && castContext != null && isCastConnected() && isRemoteMediaLoaded()) {
            resetMediaQueue();

            if (mediaQueue != null && mediaQueue.size() > 0) {
                try {
                    MediaInfo currentInfo = getRemoteClient().getCurrentItem().getMedia();
                    if (currentInfo != null) {
                        String currentItemId = currentInfo.getCustomData().get("itemId").toString();
                        for (int p = 0; p < mediaQueue.size(); p++) {
                            MediaItem mediaItem = mediaQueue.get(p);
                            if (!TextUtils.isEmpty(currentItemId) && currentItemId.equals("" + mediaItem.getId())) {
                                Logger.logWarning("setCastCurrentIndex ", "setCastCurrentIndex mCurruntVideoPosition :" + p);
                                currentVideoPosition = p;
                                // On a match, loadedCount runs one past the current item, except
                                // at the end of the queue where it stays on it. With 4 items, a
                                // match at index 1 gives position 1 and loadedCount 2, and a match
                                // at index 3 gives 3 and 3.
                                if (currentVideoPosition == mediaQueue.size() - 1) {
                                    loadedCount = p;
                                    return;
                                }
                                loadedCount = p + 1;
                                return;
                            }
                        }
                        return;
                    }
                } catch (Exception e) {}
            }
        }
    }

    private void resetMediaQueue() {
        mediaQueue = new ArrayList<>();
    }

    private int getCurrentVideoCastPos() {
        int i = currentVideoPosition;

        if (mediaQueue != null && mediaQueue.size() > 0) {
            try {
                Logger.logWarning("getCurrentVideoCastPos", "getCurrentVideoCastPos:::::::::::1 " + mediaQueue.indexOf(currentItem));

                MediaInfo currentInfo = getRemoteClient().getCurrentItem().getMedia();
                if (currentInfo != null) {
                    JSONObject currentJsonObject = currentInfo.getCustomData();
                    String currentItemId = currentJsonObject.get("itemId").toString();

                    Logger.logWarning("getCurrentVideoCastPos", "getCurrentVideoCastPos:::::::::::videoPos: " + currentJsonObject.get("videoPos").toString());

                    // The loop does not break, so if the queue holds the same id twice, the last
                    // match wins. If there is no cast info, no "itemId" or "videoPos" key, or the
                    // queue is null or empty, the stored currentVideoPosition is returned.
                    // JSONObject.get throws on a missing key, and the catch skips the search.
                    for (int p = 0; p < mediaQueue.size(); p++) {
                        MediaItem mediaItem = mediaQueue.get(p);
                        if (!TextUtils.isEmpty(currentItemId) && currentItemId.equals("" + mediaItem.getId())) {
                            Logger.logWarning("setCastCurrentIndex ", "getCurrentVideoCastPos:::::::::::2 " + p);
                            i = p;
                        }
                    }
                }
            } catch (Exception e) {}
        }

        return i;
    }

    private void clearVideoQueueState() {}

    /**
     * Returns false when there is no video view or when asking it throws.
     */
    private boolean isVideoViewOpen() {
        try {
            if (videoView != null) {
                return videoView.isDraggableOpened();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void refreshTabs() {
        // This is a no-op while instance is null.
        if (instance == null) {
            return;
        }
        List<HomeContentFragment> list = getPlaylistFragments();
        if (list != null) {
            for (HomeContentFragment fragment : list) {
                fragment.startAdapter();
            }
        }
    }

    private void loadCachedItems() {
        // The swipe flag is read once and cleared straight away, so the reload path is taken for
        // only one load per swipe.
        boolean isSwipeRefreging = preferences.isSwipeRefreshing();
        if (isSwipeRefreging) {
            preferences.setSwipeRefreshing(false);
        }
        // Only a logged-in user after a swipe reloads through dataManager. Every other case
        // reads the cached items on a background thread.
        if (isSwipeRefreging && preferences.isUserLoggedIn()) {
            dataManager.getRecentlyPlayed(this);
        } else {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<ContinueListeningItem> stored = AudioCacheManager.getContinueListeningItems();
                    // As in continueListeningReceiver, an empty store leaves the row as it is (the
                    // server's answer, 200070, may have filled it meanwhile).
                    if (stored.isEmpty()) {
                        return;
                    }
                    cachedContinueItems = stored;
                    // The cached items are handed to the fragments through the handler, on the
                    // thread that owns it, not on the background thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<HomeContentFragment> list = getPlaylistFragments();
                            if (list != null) {
                                for (HomeContentFragment fragment : list) {
                                    fragment.setContinueListening(cachedContinueItems);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void handleHomeMoreIntent() {
        // The 1000 ms delay runs the check after the activity has finished setting up.
        bottomTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getIntent().getBooleanExtra("home_more", false)) {
                    String contentType = "";
                    String bucketId = "";
                    String bucketTitle = "";
                    // getExtras() is non-null here because the boolean extra was just found. A
                    // missing title stays empty and does not stop the listing.
                    if (getIntent().getExtras().containsKey("content_type")) {
                        contentType = getIntent().getStringExtra("content_type");
                    }
                    if (getIntent().getExtras().containsKey("bucket_id")) {
                        bucketId = getIntent().getStringExtra("bucket_id");
                    }
                    if (getIntent().getExtras().containsKey("bucket_title")) {
                        bucketTitle = getIntent().getStringExtra("bucket_title");
                    }
                    // An empty content type or bucket id opens nothing, but the flag is still
                    // removed below.
                    if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(bucketId)) {
                        // no-op.
                    } else {
                        HomeListingData listing = new HomeListingData();
                        listing.setBucketId(bucketId);
                        listing.setTitle(bucketTitle);
                        listing.setContentType(contentType);

                        showMoreBucket(listing, false);
                    }
                    // The flag is removed so that a later pass over the same intent does nothing.
                    getIntent().removeExtra("home_more");
                    alertHandled = false;
                }
            }
        }, 1000L);
    }

    private void handleVideoMoreIntent() {
        bottomTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the same flow as the home variant, but it opens the listing as "video".
                if (getIntent().getBooleanExtra("video_more", false)) {
                    String contentType = "";
                    String bucketId = "";
                    String bucketTitle = "";
                    if (getIntent().getExtras().containsKey("content_type")) {
                        contentType = getIntent().getStringExtra("content_type");
                    }
                    if (getIntent().getExtras().containsKey("bucket_id")) {
                        bucketId = getIntent().getStringExtra("bucket_id");
                    }
                    if (getIntent().getExtras().containsKey("bucket_title")) {
                        bucketTitle = getIntent().getStringExtra("bucket_title");
                    }
                    if (TextUtils.isEmpty(contentType) || TextUtils.isEmpty(bucketId)) {
                        // no-op.
                    } else {
                        HomeListingData listing = new HomeListingData();
                        listing.setBucketId(bucketId);
                        listing.setTitle(bucketTitle);
                        listing.setContentType(contentType);

                        showMoreBucket(listing, "video");
                    }
                    getIntent().removeExtra("video_more");
                    alertHandled = false;
                }
            }
        }, 1000L);
    }

    private void releaseLayoutHooks() {
    }

    private void releaseListeners() {
    }

    private void popBackStackRecursively() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                Logger.logWarning("HomeActivity", "back stack name " + tag);
                // Only an entry whose tag resolves to a FragmentHost schedules a pop. The first
                // entry that is not one ends the walk, so entries below it are left alone.
                if (getSupportFragmentManager().findFragmentByTag(tag) instanceof FragmentHost) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs later, outside the outer try, so it needs its own catch.
                            // Each step waits 200 ms before popBackStack() and 500 ms before checking again,
                            // so a step takes at least 700 ms.
                            try {
                                getSupportFragmentManager().popBackStack();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popBackStackRecursively();
                                    }
                                }, 500);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }, 200);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void captureCastButtonPosition() {
        final View touchView = homeScreenFragment.findChildView(R.id.rlTouchView);
        final View bottomView = homeScreenFragment.findChildView(R.id.ivBottom);
        bottomView.post(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                bottomView.getLocationOnScreen(loc);
                // Posting makes this run after layout, so the sizes are real. The centre is in
                // screen coordinates: x 100 and width 41 give 100 + 20 = 120, since integer
                // division drops the half.
                scrollOffset = loc[0] + bottomView.getWidth() / 2;
                castButtonCenterY = loc[1] + bottomView.getHeight() / 2;
                lastSubTabId = touchView.getLeft();
                // The view is hidden only after it has been measured. Hiding it first would lose
                // its size and position.
                bottomView.setVisibility(View.GONE);
            }
        });
        touchView.post(new Runnable() {
            @Override
            public void run() {
                // lastTabId is captured once, from the first positive top while it is still 0.
                // Later layouts never overwrite it.
                if (touchView.getTop() > 0 && lastTabId == 0) {
                    lastTabId = touchView.getTop();
                }
            }
        });
    }

    private void setupStickyBanner() {
        try {
            RelativeLayout rlBanner = (RelativeLayout) homeScreenFragment.findChildView(R.id.rl_ad_banner_sticky);
            AdManager adManager = AdManager.getInstance((Context) this);
            // With ads off the banner is hidden. Either way the video view's bottom margin is
            // recomputed, because the banner changes the space below it.
            if (Logger.canUseNetwork(this)) {
                rlBanner.setVisibility(View.VISIBLE);
                adManager.loadAd(this, rlBanner, AdUnits.AdSlot.Home_Sticky_Banner, new AdManager.AdLoadListener() {
                    @Override
                    public void onloadcomplete(AdUnits.AdSlot slot, RelativeLayout bannerView) {
                        // The margin is refreshed on success and on failure, since either outcome
                        // can change the banner's height.
                        if (videoView != null) {
                            videoView.updateDragableViewBottomMargin();
                        }
                    }

                    @Override
                    public void onloadfail(AdUnits.AdSlot slot, RelativeLayout bannerView) {
                        if (videoView != null) {
                            videoView.updateDragableViewBottomMargin();
                        }
                    }
                });
            } else {
                rlBanner.setVisibility(View.GONE);
            }

            if (videoView != null) {
                videoView.updateDragableViewBottomMargin();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Set the theme background image using the saved theme
     */
    private void loadThemeBackground() {
        try {
            final ImageView imgTheme = (ImageView) homeScreenFragment.findChildView(R.id.img_theme);
            String json = dataManager.getAppPreferences().getThemeJson();
            // Without a saved theme the image is hidden. Any parse or load exception is printed
            // and leaves the view as laid out.
            if (!TextUtils.isEmpty(json)) {
                Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
                AppTheme theme = gson.fromJson(json, AppTheme.class);

                // The dark or light choice is read through dataManager, and the placeholder
                // through the preferences field.
                String imgUrl;
                if (dataManager.getAppPreferences().isDarkTheme())
                    imgUrl = theme.getDarkImageUrl(); // Dark Theme
                else
                    imgUrl = theme.getLightImageUrl(); // Light Theme
                int resId = preferences.isDarkTheme()?
                        R.drawable.bg_home_default_dark : R.drawable.bg_home_default;
                ImageLoader.getInstance(this).loadImage(null, imgUrl, imgTheme, resId, ImageLoader.TAG_THEME);
            } else {
                imgTheme.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCastPlayerBar() {
        boolean isSupported=false;
        try {
             miniCastPlayerBar = (LinearLayout) findViewById(R.id.llMiniCastPlayerBar);
            // The bar gets its mini controller once (onCreate and initializeHome both call this):
            // inflating its <fragment> again would fail on the duplicate id.
            if (miniCastPlayerBar.getChildCount() == 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.include_mini_video_cast_player, miniCastPlayerBar, false);
                miniCastPlayerBar.addView(view);
            }
            tintMiniPlayerText();
            isSupported=true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // Support is recorded only when nothing is saved yet. Later results never overwrite it.
        if(!preferences.isCastingSupportSaved()) {
            preferences.setCastingSupported(isSupported);
        }
        updateCastViews();
        Logger.logWarning("isCastingSupport","IxtaniaApplication isCastingSupport:"+isSupported);

    }

    private void tintMiniPlayerText() {
        currentFragment = getMiniControllerFragment();
        // Text is tinted only when the fragment is a MiniControllerFragment. A missing view throws
        // and is logged.
        if(currentFragment instanceof MiniControllerFragment) {
            try {
             ImageView iconView = (ImageView) currentFragment.getView().findViewById(R.id.icon_view);
            AppCompatTextView titleView = (AppCompatTextView) currentFragment.getView().findViewById(R.id.title_view);
            AppCompatTextView subtitleView = (AppCompatTextView) currentFragment.getView().findViewById(R.id.subtitle_view);
            titleView.setTextColor(Color.BLACK);
            subtitleView.setTextColor(Color.GRAY);
            Logger.logWarning("MiniPlayerArtwork","Image not already available");
        }catch(Exception e){
            Logger.logException(e);
        }
        }
    }

    private void showMiLoginDialog() {
        String singinResponseJson = getSharedPreferences("oem", Context.MODE_PRIVATE)
                .getString("MI", "");
        // An empty stored string skips the dialog entirely.
        boolean isSigninSuccess = TextUtils.isEmpty(singinResponseJson);
        if (!isSigninSuccess) {
            try {
                JSONObject miJsonObject = new JSONObject(singinResponseJson);
                // getString throws when a key is absent, so all eight keys must exist or no dialog
                // is shown.
                String silentUser = miJsonObject.getString("silent_user");
                String popup = miJsonObject.getString("popup");
                String topText = miJsonObject.getString("top_text");
                String bottomText = miJsonObject.getString("bottom_text");
                String buttonColor = miJsonObject.getString("button_color");
                String type = miJsonObject.getString("type");
                String buttonText = miJsonObject.getString("button_text");
                String miIcon = miJsonObject.getString("mi_icon");

                // The dialog is suppressed only when silent_user is "true" and the stored
                // silent-user flag is also set.
                if (TextUtils.isEmpty(silentUser) || (!silentUser.equalsIgnoreCase("true") || !preferences.isSilentUser())) {
                    // popup must be "true", and the dialog shows at most once because of the shown
                    // flag.
                    if (!TextUtils.isEmpty(popup) && popup.equalsIgnoreCase("true") && !preferences.isMiPopupShown()) {
                        // A user who is already logged in sees it only when type is not "0".
                        if (!preferences.isMiLoggedIn() || (!type.equalsIgnoreCase("0"))) {
                            MiLoginDialog miLoginDialog = MiLoginDialog.newInstance();
                            miLoginDialog.setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            miLoginDialog.setParams(this, topText, bottomText, buttonColor, type, buttonText, miIcon);
                            miLoginDialog.show(getSupportFragmentManager(), "MiLoginDialog");
                            // The shown flag is set right after show(), so the dialog is never
                            // offered twice.
                            preferences.setMiPopupShown(true);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void resetHomeScreen() {
        resetToolbar();
        AppUtils.setInnerScreenOpen(false);
        setToolbarTitle("", "");
        resetSearchView();
        resetBottomBar();
        resetNavigationState();
        resetHome();
        showBackButton(false);

        // The broadcast is sent after all resets, so receivers observe the reset state.
        sendBroadcast(new Intent("com.ixtania.myplay.activity.HOME_TAB_CHANGE"));
        Logger.logWarning("HomeActivity", "back stack resetHomeScreen");
    }

    private void popAllBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();

        // The loop runs count - 1 times and stops once loop reaches 1; with a count of 0 or 1 the
        // body never runs. For example, a count of 4 gives loop values 4, 3 and 2, so getBackStackEntryAt() receives
        // 3, 2 and 1.
        for (int loop = count; loop > 1; loop--) {
            // This logs the count taken before the loop, not the value left after each pass.
            Logger.logInfo("backCount", count + "");
            try {
                int id = getSupportFragmentManager().getBackStackEntryAt(loop - 1).getId();
                // 1 = POP_BACK_STACK_INCLUSIVE
                getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A tab is about to show its root screen: the screens stacked above the first one are popped.
     */
    private void resetTabContent() {
        // The pages over the first entry are popped at once, so the tab history is back in step
        // with the back stack before the tab opened next joins it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            popAllBackStack();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * The toolbar's state for the screen in front: true shows the back arrow of a sub-screen,
     * false the plain toolbar of a tab's root screen.
     */
    private void setBottomBarEnabled(boolean enabled) {
        showBackButton(enabled);
    }

    /**
     * Brings a home screen to its plain state before it shows another screen or its home page:
     * the full player collapsed and the menu drawer closed. Other contexts are left alone.
     */
    public static void refreshHome(Context context) {
        if (context instanceof HomeActivity) {
            HomeActivity home = (HomeActivity) context;
            if (home.playerBar != null && home.playerBar.isExpanded()) {
                home.playerBar.collapse();
            }
            if (home.drawerLayout != null && home.drawerLayout.isDrawerOpen(Gravity.END)) {
                home.drawerLayout.closeDrawer(Gravity.END);
            }
        }
    }

    /**
     * Routes a launch that came from an alert to the screen named by its boolean or string extras.
     * Each handled extra is removed so the same intent does not open it twice.
     */
    private void handleLaunchIntent() {
        // A new Handler binds to the calling thread's looper, so the whole body runs 500 ms later
        // on that thread. It is not the `handler` field, so removing callbacks from `handler` does
        // not cancel it. Nested 200 ms tasks therefore run about 700 ms after this call, and the
        // 400 ms ones about 900 ms after.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int backCount = getSupportFragmentManager().getBackStackEntryCount();
                    if (getIntent().getBooleanExtra("from_alert", false)) {
                        // The loop counts down from backCount and stops above 1. For a backCount
                        // of 4 it passes 3, 2 and 1 to getBackStackEntryAt, and never passes 0. Each pass has its
                        // own try, so one failing entry does not stop the remaining ones.
                        for (int index = backCount; index > 1; --index) {
                            com.ixtania.myplay.activity.util.Logger.logInfo("backCount", backCount + "");
                            try {
                                int id = getSupportFragmentManager().getBackStackEntryAt(index - 1).getId();
                                // flag 1 pops the entry with this id as well
                                getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only the first matching extra in this else-if chain is handled per launch,
                    // so branch order decides priority when several extras are present. Once
                    // deepLinkOpened is true, the whole chain is skipped. Because the flag is
                    // static, it is shared by every HomeActivity instance in the process.
                    if (!deepLinkOpened && getIntent().getBooleanExtra("from_alert", false)) {
                        if (getIntent().getBooleanExtra("rate", false)) {
                            new RatingPrompt(HomeActivity.this).showIfNeeded(true, false);
                            deepLinkOpened = true;
                            getIntent().removeExtra("rate");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("faq", false)) {
                            Intent intent = new Intent(getApplicationContext(), HelpAndFAQActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("faq");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("container1", false)
                                || getIntent().getBooleanExtra("container2", false)) {
                            Intent intent = new Intent(getApplicationContext(), WebviewNativeActivity.class);
                            intent.putExtra("is_inapp", false);
                            intent.putExtra("title_menu", "Melodia");
                            // weburl is forwarded as-is, so it may be null if the extra is
                            // missing.
                            intent.putExtra("url", getIntent().getStringExtra("weburl"));
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("container1");
                            getIntent().removeExtra("container2");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("feedback", false)) {
                            Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("feedback");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("about", false)) {
                            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("about");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("Promo_Code", false)) {
                            Intent intent = new Intent(getApplicationContext(), PromoCodeActivity.class);
                            intent.putExtra("coupon_code",
                                    getIntent().getExtras().getString("coupon_code", ""));
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("Promo_Code");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("invite", false)) {
                            // Only marks the link as handled and consumes the extra; no screen is
                            // opened.
                            deepLinkOpened = true;
                            getIntent().removeExtra("invite");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("rewards", false)) {
                            Intent intent = new Intent(getApplicationContext(), RedeemActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("rewards");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_profile", false)) {
                            selectHomePage();
                            createMenuFragment().open();
                            deepLinkOpened = true;
                            getIntent().removeExtra("my_profile");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_stream", false)) {
                            deepLinkOpened = true;
                            getIntent().removeExtra("my_stream");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("login", false)) {
                            selectHomePage();
                            // The login screen opens only for a logged-out user. Either way the
                            // extra is consumed.
                            if (!preferences.isUserLoggedIn()) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.putExtra("login_source", "Notification");
                                intent.putExtra("argument_home_activity", "home_activity");
                                intent.putExtra("flurry_source",
                                        AnalyticsKeys.FlurrySection.Home.toString());
                                intent.putExtra("activity_extra_openned_from_push", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // The result comes back to this activity with request code 1002.
                                startActivityForResult(intent, 1002);
                            }
                            deepLinkOpened = true;
                            getIntent().removeExtra("login");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_collection", false)) {
                            deepLinkOpened = true;
                            getIntent().removeExtra("my_collection");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_favourites", false)) {
                            selectHomePage();
                            showFavorites();
                            deepLinkOpened = true;
                            getIntent().removeExtra("my_favourites");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("my_playlists", false)) {
                            selectHomePage();
                            openedTabPosition = R.id.home_bottom_tab_download;
                            bottomTabBar.selectTab(openedTabPosition, false);
                            // deepLinkOpened and the extra are only updated inside this delayed
                            // task. For those 200 ms the extra is still present and the flag is
                            // still false.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The default is ALL_TAB. A missing, empty or unrecognised
                                    // content_type keeps it.
                                    int selectedTabPos = PlaylistsFragment.ALL_TAB;
                                    if (getIntent().getExtras().containsKey("content_type")) {
                                        String contentType = getIntent().getExtras().getString(
                                                "content_type");
                                        if (!TextUtils.isEmpty(contentType)) {
                                            if (contentType.equals("all")) {
                                                selectedTabPos = PlaylistsFragment.ALL_TAB;
                                            }
                                            else if (contentType.equals("byme")) {
                                                selectedTabPos = PlaylistsFragment.BY_ME_TAB;
                                            }
                                            else if (contentType.equals("favorite")) {
                                                selectedTabPos = PlaylistsFragment.FAVORITES_TAB;
                                            }
                                            else if (contentType.equals("download")) {
                                                selectedTabPos = PlaylistsFragment.DOWNLOADS_TAB;
                                            }
                                        }
                                    }
                                    openPlaylistFragment(selectedTabPos);
                                    deepLinkOpened = true;
                                    getIntent().removeExtra("my_playlists");
                                    alertHandled = false;
                                }
                            }, 200);
                        }
                        else if (getIntent().getBooleanExtra("audio_latest", false)) {
                            selectHomePage();
                            openedTabPosition = R.id.home_bottom_tab_music;
                            deepLinkOpened = true;
                            getIntent().removeExtra("audio_latest");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("discover", false)) {
                            // handleDeepLinkDelayed runs only when data is already loaded. The
                            // extra is removed either way.
                            if (!deepLinkOpened) {
                                if (dataLoaded) {
                                    handleDeepLinkDelayed();
                                }
                                deepLinkOpened = true;
                                getIntent().removeExtra("discover");
                                alertHandled = false;
                            }
                        }
                        else if (getIntent().getBooleanExtra("discover_hash", false)) {
                            if (!deepLinkOpened) {
                                if (dataLoaded) {
                                    handleDeepLinkDelayed();
                                }
                                deepLinkOpened = true;
                                getIntent().removeExtra("discover_hash");
                                alertHandled = false;
                            }
                        }
                        else if (getIntent().getBooleanExtra("live_radio", false)
                                || getIntent().getStringExtra("radio_id") != null
                                || getIntent().getStringExtra("mood_id") != null
                                || getIntent().getStringExtra("era_id") != null) {
                            selectHomePage();
                            // No extra is removed in this branch, so radio_id, mood_id, era_id and
                            // live_radio stay on the intent.
                            if (!deepLinkOpened) {
                                if (dataLoaded) {
                                    handleDeepLinkDelayed();
                                }
                                openedTabPosition = R.id.home_bottom_tab_radio;
                                selectBottomTab(openedTabPosition);
                                deepLinkOpened = true;
                                alertHandled = false;
                            }
                        }
                        else if (getIntent().getStringExtra("artist_id") != null
                                || getIntent().getBooleanExtra("top_celebs", false)
                                || getIntent().getStringExtra("Station_ID") != null ) {
                            selectHomePage();
                            openedTabPosition = R.id.home_bottom_tab_radio;
                            selectBottomTab(openedTabPosition);
                            deepLinkOpened = true;
                            // If parsing fails, or only top_celebs is present, the item keeps id 0
                            // with ARTIST_OLD.
                            long mediaId = 0;
                            MediaType mediaType = MediaType.ARTIST_OLD;
                            // artist_id takes precedence over Station_ID when both are present.
                            // Each one maps to a different MediaType.
                            if (getIntent().getStringExtra("artist_id") != null) {

                                try {
                                    mediaId = Long.parseLong(getIntent().getStringExtra("artist_id"));
                                    mediaType = MediaType.ARTIST_OLD;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            else if (getIntent().getStringExtra("Station_ID") != null) {

                                try {
                                    mediaId = Long.parseLong(getIntent().getStringExtra("Station_ID"));
                                    mediaType = MediaType.ARTIST;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            // Only the id, type and screen source are meaningful. The text fields
                            // are empty and the numeric fields are 0.
                            MediaItem item = new MediaItem(mediaId, "", "", "", "", "",
                                    mediaType.toString(), 0, 0,
                                    AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                            item.setMediaContentType(MediaContentType.RADIO);
                            openArtistDetail(item);
                            // All three triggering extras are removed, whichever one matched.
                            getIntent().removeExtra("top_celebs");
                            getIntent().removeExtra("artist_id");
                            getIntent().removeExtra("Station_ID");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("download_songs", false)
                                || getIntent().getBooleanExtra("download_videos", false)
                                || getIntent().getBooleanExtra("download_playlist", false)
                                || getIntent().getBooleanExtra("download_album", false)) {
                            selectHomePage();
                            if (!deepLinkOpened) {
                                openedTabPosition = R.id.home_bottom_tab_download;
                                bottomTabBar.selectTab(openedTabPosition, false);
                                // The extras are removed only when the 200 ms task runs, not when
                                // this branch is entered.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showOfflineFragment();
                                        deepLinkOpened = true;
                                        alertHandled = false;
                                        getIntent().removeExtra("download_songs");
                                        getIntent().removeExtra("download_videos");
                                        getIntent().removeExtra("download_playlist");
                                        getIntent().removeExtra("download_album");
                                    }
                                }, 200);
                            }
                        }
                        else if (getIntent().getBooleanExtra("download_ondevice", false)) {
                            selectHomePage();
                            if (!deepLinkOpened) {
                                openedTabPosition = R.id.home_bottom_tab_download;
                                bottomTabBar.selectTab(openedTabPosition, false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showOfflineMusicOrRequestPermission();
                                        deepLinkOpened = true;
                                        alertHandled = false;
                                        getIntent().removeExtra("download_ondevice");
                                    }
                                }, 200);
                            }
                        }
                        else if (getIntent().getBooleanExtra("home_more", false)) {
                            selectHomePage();
                            // When the music tab is already selected, the link is handled
                            // immediately. Otherwise the tab is switched and the delayed handler
                            // is used only if data is loaded.
                            if (bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_music) {
                                handleHomeMoreIntent();
                            }
                            else {
                                if (!deepLinkOpened) {
                                    if (dataLoaded) {
                                        handleDeepLinkDelayed();
                                    }
                                    openedTabPosition = R.id.home_bottom_tab_music;
                                    selectBottomTab(openedTabPosition);
                                    deepLinkOpened = true;
                                    alertHandled = false;
                                }
                            }
                        }
                        else if (getIntent().getBooleanExtra("video_more", false)) {
                            selectHomePage();
                            // Same split as the music branch, but for the video tab.
                            if (bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_video) {
                                handleVideoMoreIntent();
                            }
                            else {
                                if (!deepLinkOpened) {
                                    if (dataLoaded) {
                                        handleDeepLinkDelayed();
                                    }
                                    openedTabPosition = R.id.home_bottom_tab_video;
                                    selectBottomTab(openedTabPosition);
                                    deepLinkOpened = true;
                                    alertHandled = false;
                                }
                            }
                        }
                        else if (getIntent().getBooleanExtra("settings", false)) {
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("settings");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("app_tour", false)) {
                            deepLinkOpened = true;
                            getIntent().removeExtra("app_tour");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("search", false)
                                || getIntent().getBooleanExtra("song_catcher", false)) {
                            selectHomePage();
                            if (dataLoaded) {
                                handleDeepLinkDelayed();
                            }
                            updateToolbar();
                            deepLinkOpened = true;
                            getIntent().removeExtra("search");
                            getIntent().removeExtra("song_catcher");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("show_languages", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("show_languages", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("show_languages");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("show_membership", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("show_membership", true);
                            intent.putExtra("deeplink", true);
                            intent.putExtra("weburl", getIntent().getStringExtra("weburl"));
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("show_membership");
                            getIntent().removeExtra("weburl");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("audio_download_quality", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("audio_download_quality", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("audio_download_quality");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("lang_selection", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("lang_selection", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("lang_selection");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("video_download_quality", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("video_download_quality", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("video_download_quality");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("download_setting", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("download_setting", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("download_setting");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("audio_quality", false)) {
                            selectHomePage();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("isAudioSetting", true);
                            startActivity(intent);
                            deepLinkOpened = true;
                            getIntent().removeExtra("audio_quality");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("video_latest", false)) {
                            selectHomePage();
                            if (!deepLinkOpened) {
                                if (dataLoaded) {
                                    handleDeepLinkDelayed();
                                }
                                openedTabPosition = R.id.home_bottom_tab_video;
                                selectBottomTab(openedTabPosition);
                                deepLinkOpened = true;
                                getIntent().removeExtra("video_latest");
                            }
                        }
                        else if (getIntent().getBooleanExtra("audio_featured", false)) {
                            // nothing to open for featured audio
                        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("Subscription_Plans"))) {
                            selectHomePage();
                            String pendingSubscriptionPlan = getIntent().getStringExtra("Subscription_Plans");
                            com.ixtania.myplay.activity.util.Logger.logMessage(pendingSubscriptionPlan + " key ::::::::::::::::::::::: "+pendingSubscriptionPlan);
                            try {
                                CacheStore cache = new CacheStore(HomeActivity.this);
                                String sMenuCacheData = cache.getLeftMenuCache();
                                LeftMenuResponse cachedData = GsonProvider
                                        .getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                                        .fromJson(sMenuCacheData, LeftMenuResponse.class);

                                // A null cache or a failed parse leaves the loop unrun. In that
                                // case deepLinkOpened stays false and Subscription_Plans is kept
                                // on the intent.
                                if (cachedData != null) {
                                    // open the first cached menu entry whose title matches the requested plan
                                    for(LeftMenuItem subScriptionItem : cachedData.getItems()){
                                        // Title and name are compared ignoring case. The first
                                        // entry that matches on either one wins because of the
                                        // break.
                                        if ((!TextUtils.isEmpty(subScriptionItem.getTitle()) && subScriptionItem.getTitle().equalsIgnoreCase(pendingSubscriptionPlan)) || (!TextUtils.isEmpty(subScriptionItem.getName()) && subScriptionItem.getName().equalsIgnoreCase(pendingSubscriptionPlan))) {
                                            MenuFragment menu;
                                            // The existing menuFragment is reused when present;
                                            // otherwise one is created only to build the item
                                            // data.
                                            if(menuFragment == null)
                                                menu = createMenuFragment();
                                            else
                                                menu = menuFragment;
                                            MenuFragment.MenuItemData menuData = null;
                                            // Title is preferred over name for the label. If both
                                            // are null or empty, menuData stays null and no item
                                            // is selected, but the link still counts as opened.
                                            if (subScriptionItem.getTitle() != null && !subScriptionItem.getTitle().equals("")) {
                                                menuData = menu.new MenuItemData(subScriptionItem.getTitle(), "",
                                                        subScriptionItem.getIcon(), subScriptionItem.getActiveIcon(),
                                                        subScriptionItem.getNavigation(), subScriptionItem.getWebUrl(),
                                                        subScriptionItem.getGroupType());
                                            }
                                            else if (subScriptionItem.getName() != null && !subScriptionItem.getName().equals("")) {
                                                menuData = menu.new MenuItemData(subScriptionItem.getName(), "",
                                                        subScriptionItem.getIcon(), subScriptionItem.getActiveIcon(),
                                                        subScriptionItem.getNavigation(), subScriptionItem.getWebUrl(),
                                                        subScriptionItem.getGroupType());
                                            }

                                            if(menuData != null)
                                                onMenuItemSelected(menuData, null);

                                            deepLinkOpened = true;
                                            getIntent().removeExtra("Subscription_Plans");
                                            break;
                                        }

                                    }
                                }
                            } catch (Exception exception) {
                                com.ixtania.myplay.activity.util.Logger.logException(exception);
                            }
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("playlist_page", false)) {
                            selectHomePage();
                            showCategoryPlaylist();
                            deepLinkOpened = true;
                            getIntent().removeExtra("playlist_page");
                            alertHandled = false;
                        }
                        else if(getIntent().getBooleanExtra("playlist_genre_page", false)){
                            selectHomePage();
                            showCategoryPlaylist();
                            String title = getIntent().getStringExtra("playlist_title");
                            String key = getIntent().getStringExtra("playlist_value");
                            // Both title and value are required. Without them only the category
                            // playlist page is shown, and the link still counts as opened.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
                                HomeListingContent genreItem = new HomeListingContent();
                                genreItem.setName(title);
                                genreItem.setGenreId(key);
                                // The genre link sets genreId and "genreBucketList". The browse
                                // branch below sets browseId and "browseBucketList" instead.
                                genreItem.setTypeId("genreBucketList");

                                showCategoryBucket(genreItem);
                            }
                            deepLinkOpened = true;
                            getIntent().removeExtra("playlist_genre_page");
                            alertHandled = false;
                        }

                        else if(getIntent().getBooleanExtra("playlist_browse_page", false)){
                            selectHomePage();
                            showCategoryPlaylist();
                            String title = getIntent().getStringExtra("playlist_title");
                            String key = getIntent().getStringExtra("playlist_value");
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(title)) {
                                HomeListingContent genreItem = new HomeListingContent();
                                genreItem.setName(title);
                                genreItem.setBrowseId(key);
                                genreItem.setTypeId("browseBucketList");

                                showCategoryBucket(genreItem);
                            }
                            deepLinkOpened = true;
                            getIntent().removeExtra("playlist_browse_page");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("mymusic", false)) {
                            selectHomePage();
                            // deepLinkOpened is set right away, but the tab switch only happens
                            // 400 ms later.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openedTabPosition = R.id.home_bottom_tab_download;
                                    bottomTabBar.selectTab(openedTabPosition, true);
                                }
                            }, 400);
                            deepLinkOpened = true;
                            getIntent().removeExtra("mymusic");
                            alertHandled = false;
                        }
                        else if (getIntent().getBooleanExtra("foryou", false)) {
                            selectHomePage();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // viewPager may be null here, in which case the 400 ms task
                                    // does nothing.
                                    if (viewPager != null)
                                        viewPager.setCurrentItem(0, true);
                                }
                            }, 400);
                            deepLinkOpened = true;
                            getIntent().removeExtra("foryou");
                            alertHandled = false;
                        }
                        // This runs after whichever branch matched, including when none did.
                        // alertHandled ends up false whenever "code" is missing or empty.
                        if (!getIntent().hasExtra("code")
                                || TextUtils.isEmpty(getIntent().getStringExtra("code"))) {
                            alertHandled = false;
                        }
                        com.ixtania.myplay.activity.util.Logger.logMessage(String.valueOf(contentType)
                                + " wasInBackground ::::::::::::::::::::::: " + isActive);
                        // Coming from an alert while not in the foreground counts as a resume from
                        // background. isActive is static, so the flag is shared across instances.
                        if (!isInForeground()) {
                            isActive = true;
                            IxtaniaApplication.activityResumed();
                        }
                    }
                    // This runs outside the from_alert check, so the flag is always cleared and a
                    // later call does not process the same alert again.
                    getIntent().removeExtra("from_alert");
                    // drawerToggle may not exist yet. State is synced only when it does.
                    if (drawerToggle != null) {
                        drawerToggle.syncState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);


    }

    /**
     * Resets the UI to the primary home page.
     */
    private void resetHome() {
        fromAlert = false;
        if (bottomTabBar != null && bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_download) {
            updateToolbarDividerAndShadow(false, true);
        } else {
            updateToolbarDividerAndShadow(false, true);
        }
        AppUtils.resetScreenState(this);
        notifyAllTabsRefresh();
        homeScreenFragment.findChildView(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        updateToolbar();
        refreshTabs();
        // Goes through the static instance, so the call is skipped when it is null.
        if (instance != null) {
            instance.onMiniPlayerToggled(true);
        }
        // Cleared before updateToolbar so the toolbar reflects the home page rather than the last
        // sub-fragment.
        currentFragment2 = null;
        updateToolbar();

        refreshHome(this);
        IxtaniaApplication.refreshState();

        // Runs 700 ms after the reset. Exceptions are caught so the delayed check cannot crash the
        // activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.runDelayedChecks(HomeActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 700);

    }

    private void showInAppPrompts() {
        // Prompts are skipped entirely when the launch intent carries skip_ad or show_toast.
        boolean showToast = getIntent().getBooleanExtra("skip_ad", false) || getIntent().getBooleanExtra("show_toast", false);
        if (showToast) {
            return;
        }
        FirstRunPrompt firstRunPrompt = new FirstRunPrompt(HomeActivity.this);
        boolean firstPromptShown = firstRunPrompt.showIfNeeded(true);
        // At most one prompt is shown. Each later prompt is tried only when the earlier call
        // returned false.
        if (!firstPromptShown) {
            SecondRunPrompt secondRunPrompt = new SecondRunPrompt(HomeActivity.this);
            firstPromptShown = secondRunPrompt.showIfNeeded(true);
        }
        if(!firstPromptShown){
            RatingPrompt ratingPrompt = new RatingPrompt(HomeActivity.this);
            ratingPrompt.showIfNeeded(true, false);
        }
    }

    /**
     * Returns a reference to the current Chromecast Mini-player fragment
     */
    private Fragment getMiniControllerFragment() {
        // The lookup result is cached. A null result is not cached, so the lookup repeats on the
        // next call.
        if (currentFragment != null) {
            return currentFragment;
        } else {
            // The cast throws if the fragment with this id is of another type.
            currentFragment = (MiniControllerFragment) getSupportFragmentManager().findFragmentById(R.id.miniVideo);
            return currentFragment;
        }

    }

    /**
     * Displays the Favorites page.
     */
    private void showFavorites() {
        FavoritesFragment favActivityFragment = new FavoritesFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Four animations: enter and exit for this transaction, and the two slide-right ones when
        // it is popped.
        fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);

        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, favActivityFragment, "FavoritesActivity");
        // Added to the back stack so Back returns to the previous page. The same tag is used by
        // the favourites deep link path.
        fragmentTransaction.addToBackStack("FavoritesActivity");
        fragmentTransaction.commitAllowingStateLoss();
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

        notifyAllTabsRefresh();

        HomeActivity.notifyAllTabsRefresh();
    }

    /**
     * Switches UI to primary home page.
     */
    private void selectHomePage() {
        // Page 1 is the home page. setCurrentItem is called only when the pager is on another
        // page.
        if (viewPager != null && viewPager.getCurrentItem() != 1)
            viewPager.setCurrentItem(1);
    }

    /**
     * Open Category playlist listing
     */
    private void showCategoryPlaylist() {
        PlaylistListingFragment categoryPlaylistFragment = new PlaylistListingFragment();
        categoryPlaylistFragment.setClickListener(this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, categoryPlaylistFragment, "CategoryPlaylistFragment");
        fragmentTransaction.addToBackStack("CategoryPlaylistFragment");
        fragmentTransaction.commitAllowingStateLoss();

        // The progress bar is hidden once the listing fragment has been queued.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        HomeActivity.notifyAllTabsRefresh();

    }

    /**
     * Handles the deep link extras of the launching intent.
     */
    private boolean handleIntentExtras() {
        // Each flag is checked on its own, not as else-if. An intent carrying several flags calls
        // handleDeepLinkContent once per matching flag.
        boolean isOpened = false;
        if (getIntent().getBooleanExtra("video_featured", false)) {
            // video_featured
            handleDeepLinkContent();
            Logger.logWarning("Failure", "video featured should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("video_latest", false)) {
            // video_latest

            handleDeepLinkContent();
            Logger.logWarning("Failure", "Video latest should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("audio_featured", false)) {
            // audio_featured

            handleDeepLinkContent();
            Logger.logWarning("Failure", "Audio featured should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("audio_latest", false)) {
            // audio_latest

            handleDeepLinkContent();
            Logger.logWarning("Failure", "Audio latest should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("Video_Playlist", false)) {
            // Video_Playlist

            handleDeepLinkContent();
            Logger.logWarning("Failure", "Video Playlist more should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        if (getIntent().getBooleanExtra("Video_Playlist_Detail", false)) {
            handleDeepLinkContent();
            Logger.logWarning("Failure", "Video Playlist detail should open");
            deepLinkOpened = true;
            isOpened = true;
        }
        // Any one favourites flag selects the download tab first. The Favorites page is added 100
        // ms later, once the tab switch has been posted.
        if (getIntent().getBooleanExtra("fav_songs", false) || getIntent().getBooleanExtra("fav_albums", false) || getIntent().getBooleanExtra("fav_playlists", false)
                || getIntent().getBooleanExtra("fav_videos", false) || getIntent().getBooleanExtra("fav_artists", false) || getIntent().getBooleanExtra("fav_video_playlist", false)) {
            openedTabPosition = R.id.home_bottom_tab_download;
            selectBottomTab(openedTabPosition);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FavoritesFragment favoritesFragment = new FavoritesFragment();

                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit);
                    // The whole extras bundle is passed as arguments, so the fragment can read
                    // which fav_* flag was set.
                    favoritesFragment.setArguments(getIntent().getExtras());
                    fragmentTransaction.add(R.id.home_browse_by_fragmant_container, favoritesFragment, "FavoritesActivity");
                    fragmentTransaction.addToBackStack("FavoritesActivity");
                    fragmentTransaction.commitAllowingStateLoss();
                    findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

                    notifyAllTabsRefresh();

                    HomeActivity.notifyAllTabsRefresh();
                    deepLinkOpened = true;
                    alertHandled = false;
                }
            }, 100);
            isOpened = true;

        }
        // When none of the five id extras is present, alert code "76" opens live TV with id -1.
        // That path leaves the return value false.
        if (getIntent().getStringExtra("video_content_id") != null || getIntent().getStringExtra("audio_content_id") != null || getIntent().getStringExtra("video_in_audio_content_id") != null
                || getIntent().getStringExtra("video_album_content_id") != null || getIntent().getStringExtra("live_tv_content_id") != null) {
            handleDeepLinkContent();
            deepLinkOpened = true;
            isOpened = true;
        }else if("76".equals(alertCode)) {
            openLiveTvDeeplink(-1L);
        }

        // True when any branch above opened or scheduled content.
        return isOpened;

    }

    private void openMusicTab() {
        AppUtils.setFlag(false);
        String screenCode = null;
        subSectionDescription = "No sub section description";
        currentTabId = R.id.home_bottom_tab_music;
        contentType = MediaContentType.MUSIC;
        updateToolbarDividerAndShadow(false, true);
        setBottomBarEnabled(false);
        if (contentType == MediaContentType.VIDEO) {
            try {
                screenCode = AnalyticsKeys.AnalyticsEvent.VideoSection.toString();
            } catch (Exception e) {

            }
        } else {
            // If an analytics key throws, the exception is swallowed. screenCode then stays null
            // and is still passed to logEventData.
            try {
                subSectionDescription = AnalyticsKeys.PlayerSection.MusicNew.toString();
                screenCode = AnalyticsKeys.AnalyticsEvent.MusicSection.toString();
            } catch (Exception e) {

            }
        }
        resetTabContent();
        HomeContentFragment fragment = new HomeContentFragment();
        // The cached continue-listening list is handed over before the fragment is attached.
        fragment.setContinueListening(cachedContinueItems);
        fragment.setSliderListener(this);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // On first launch the home fragment is added without a back stack entry, so it stays as
        // the base screen. Later openings are pushed under TAG_MUSIC.
        if (isFirstLaunch) {
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, TAG_MUSIC);
            isFirstLaunch = false;
        } else {
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, TAG_MUSIC);
            fragmentTransaction.addToBackStack(TAG_MUSIC);
        }
        fragmentTransaction.commitAllowingStateLoss();

        applyPromoUnitToTabs();
        resetToolbar();
        // The pending download prompt is cleared only when its state is 2.
        if (preferences.getDownloadPromptState() == 2) {
            if (preferences.isDownloadPromptPending()) {
                preferences.clearDownloadPrompt();
            }
        }

        // Analytics
        String tab = MediaCategoryType.NEW.toString();

        Map<String, String> dataMap = new HashMap<String, String>();
        Logger.logWarning("HomeActivity", "TabSelected: " + tab);
        dataMap.put(AnalyticsKeys.AnalyticsKey2.TabSelected.toString(), tab);

        AnalyticsTracker.logEventData(screenCode, dataMap);

        handleHomeMoreIntent();

    }

    private void updateTabForBackStack() {
        // A single entry is a page opened over the feed (which has no entry): the toolbar is set
        // up for it and it stays the current fragment, so Back closes it. The home content on top
        // gets the home toolbar.
        int bakcStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (bakcStackCount == 1) {
            updateToolbar();
        } else {
            String name = getSupportFragmentManager().getBackStackEntryAt(bakcStackCount - 1).getName();
            Logger.logWarning("HomeActivity", "back stack name " + name);
            // This lookup relies on each transaction using the same string as fragment tag and
            // back stack name, as every transaction in this class does.
            if (getSupportFragmentManager().findFragmentByTag(name) instanceof HomeContentFragment)
                resetToolbar();
        }
    }

    /**
     * Does nothing until data has loaded. No retry is scheduled here.
     */
    private void handleDeepLinkDelayed() {
        if (dataLoaded) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleDeepLinkContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * Same as handleDeepLinkDelayed but runs at once.
     */
    private void handleDeepLink() {
        if (dataLoaded) {
            handleDeepLinkContent();
        }
    }

    /**
     * Opens the content named by the launch intent's extras. Content id 0 means nothing is opened,
     * whether no id extra is present or parsing fails.
     */
    private void handleDeepLinkContent() {

        MediaType media_type = null;
        if (getIntent().getStringExtra("content_type") != null) {
            if (getIntent().getStringExtra("content_type").equals("0"))
                media_type = MediaType.TRACK;
            else if (getIntent().getStringExtra("content_type").equals("1"))
                media_type = MediaType.ALBUM;
            else if (getIntent().getStringExtra("content_type").equals("2"))
                media_type = MediaType.PLAYLIST;
            Logger.logMessage(" :::::: content_type :::::::::::::: " + getIntent().getStringExtra("content_type"));
        }
        // "Category" is read after "content_type", so when both hold "0", "1" or "2", "Category"
        // decides the type. Any other value leaves the type unchanged, which is null if neither
        // set it.
        if (getIntent().getStringExtra("Category") != null) {
            if (getIntent().getStringExtra("Category").equals("0"))
                media_type = MediaType.TRACK;
            else if (getIntent().getStringExtra("Category").equals("1"))
                media_type = MediaType.ALBUM;
            else if (getIntent().getStringExtra("Category").equals("2"))
                media_type = MediaType.PLAYLIST;
        }
        long content_id = 0;
        // The id comes from the first present extra in this order, even when a later branch below
        // is the one that runs. A non-numeric value is logged and leaves the id at 0.
        try {
            if (getIntent().getStringExtra("video_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("video_content_id"));
            } else if (getIntent().getStringExtra("audio_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("audio_content_id"));
            } else if (getIntent().getStringExtra("video_in_audio_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("video_in_audio_content_id"));
            } else if (getIntent().getStringExtra("video_album_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("video_album_content_id"));
            } else if (getIntent().getStringExtra("live_tv_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("live_tv_content_id"));
            } else if (getIntent().getStringExtra("activity_extra_default_media_content_id") != null) {
                content_id = Long.parseLong(getIntent().getStringExtra("activity_extra_default_media_content_id"));
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        }
        if (content_id != 0) {
            selectHomePage();
            if (getIntent().getStringExtra("video_content_id") != null) {

                final long mediaId = content_id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            MediaItem mediaItem = new MediaItem(mediaId, "", "", "", "", "", "video", 0, 0, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                            mediaItem.setMediaContentType(MediaContentType.VIDEO);

                            onMediaItemOptionShowDetailsSelected(mediaItem, -1);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, 200);
            } else if (getIntent().getStringExtra("audio_content_id") != null && AlertActivity.pendingDeepLink) {
                MediaType mediaType = media_type;
                // With no recognised content type, the item is opened as a track.
                if (mediaType == null) {
                    mediaType = MediaType.TRACK;
                }
                // Copied into finals so the anonymous Runnable can capture them.
                final MediaType finalType = mediaType;
                final long mediaId = content_id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The flag is checked again when the Runnable runs because it may have
                            // been cleared during the 200 ms wait. It is cleared afterwards
                            // whether or not opening succeeded, so one link opens at most once.
                            if (AlertActivity.pendingDeepLink) {
                                MediaItem mediaItem = new MediaItem(mediaId, "", "", "", "", "", finalType.toString(), 0, 0, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                                mediaItem.setMediaContentType(MediaContentType.MUSIC);
                                onMediaItemOptionShowDetailsSelected(mediaItem, -1);
                            }
                        } catch (Exception exception) {
                        }
                        AlertActivity.pendingDeepLink = false;
                    }
                }, 200);
            } else if (getIntent().getStringExtra("live_tv_content_id") != null && AlertActivity.pendingDeepLink) {
                final long mediaId = content_id;
                // Waits 500 ms here, against 200 ms for the other media branches.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AlertActivity.pendingDeepLink) {
                                openLiveTvDeeplink(mediaId);
                            }
                        } catch (Exception exception) {
                        }
                        AlertActivity.pendingDeepLink = false;
                    }
                }, 500);
            } else if (getIntent().getStringExtra("video_in_audio_content_id") != null && !sIsVisible) {
                MediaType mediaType = media_type;
                if (mediaType == null) {
                    mediaType = MediaType.TRACK;
                }
                final MediaType finalType = mediaType;
                final long mediaId = content_id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaItem mediaItem = new MediaItem(mediaId, "", "", "", "", "", finalType.toString(), -1, 0, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                            mediaItem.setMediaContentType(MediaContentType.MUSIC);
                            onMediaItemOptionShowDetailsSelected(mediaItem, -1);

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, 200);
            } else if (getIntent().getStringExtra("video_album_content_id") != null) {
                final long mediaId = content_id;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // The id is passed both as the item id and as the ninth argument, and
                            // the item is opened through the album view rather than the details
                            // view.
                            MediaItem mediaItem = new MediaItem(mediaId, "", "", "", "", "", "video", 0, mediaId, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                            mediaItem.setMediaContentType(MediaContentType.VIDEO);

                            onMediaItemOptionViewAlubmSelected(mediaItem, -1);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }, 200);
            } else if ("62".equals(alertCode)) {
                try {
                    String mediaId = getIntent().getExtras().getString("activity_extra_default_media_content_id");
                    if (!TextUtils.isEmpty(mediaId)) {
                        final HomeListingData homeListingData = new HomeListingData();
                        homeListingData.setId(mediaId);
                        homeListingData.setTitle("");
                        homeListingData.setType("video_pl");

                        // A 1000 ms delay, longer than the media branches, before the bucket
                        // opens.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMoreBucket(homeListingData, "video");
                            }
                        }, 1000);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Only the "62" path resets alertHandled here.
                alertHandled = false;
            } else if ("63".equals(alertCode)) {
                try {
                    String mediaId = getIntent().getExtras().getString("activity_extra_default_media_content_id");
                    if (!TextUtils.isEmpty(mediaId)) {
                        final HomeListingContent category = new HomeListingContent();
                        category.setId(content_id);
                        category.setName("");
                        category.setScreenSource(AnalyticsKeys.ScreenSource.notification.toString());
                        category.setSource("notification");
                        category.setTypeId("video_pl");

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showVideoPlaylistDetails(category, null,false);
                            }
                        }, 1000);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Show upgrade application dialog.
     */
    public void showUpgradeDialog() {
        try {
            // Not shown once the activity is finishing.
            if (!isFinishing()) {
                CustomAlertDialog adb = new CustomAlertDialog(HomeActivity.this);
                adb.setTitle(AppUtils.getLocalizedText(HomeActivity.this.appContext, HomeActivity.this.getResources().getString(R.string.new_version_title)));
                // Cancelable, and "remind me later" only cancels, so the dialog can return on a
                // later launch.
                adb.setMessage(AppUtils.getLocalizedText(HomeActivity.this.appContext, HomeActivity.this.getResources().getString(R.string.new_version_message))).setCancelable(true).setPositiveButton(AppUtils.getLocalizedText(HomeActivity.this.appContext, getResources().getString(R.string.upgrade_now_button)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The Play Store link comes from a string resource.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HomeActivity.this.getResources().getString(R.string.google_play_url)));
                        HomeActivity.this.startActivity(intent);
                    }

                }).setNegativeButton(AppUtils.getLocalizedText(HomeActivity.this.appContext, HomeActivity.this.getResources().getString(R.string.remind_me_later_button)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                adb.show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Playlist fragments always receive the current promo unit. List and radio fragments receive
     * it only while cacheChecked is still false.
     */
    private void applyPromoUnitToTabs() {
        List<HomeContentFragment> fragments = getPlaylistFragments();
        if (fragments != null) {
            for (HomeContentFragment fragment : fragments) {
                fragment.setPromoUnit(promoUnit);
            }
        }
        if (!cacheChecked) {
            List<HomeListFragment> fragments1 = getHomeListFragments();
            if (fragments1 != null) {
                for (HomeListFragment f : fragments1) {
                    f.setPromoUnit(promoUnit);
                }
            }

            // A failure while looking up the radio fragments is printed and swallowed, so it does
            // not stop the caller.
            try {
                List<RadioListingFragment> fragments2 = getRadioListingFragments();
                if (fragments2 != null) {
                    for (RadioListingFragment f : fragments2) {
                        f.setPromoUnit(promoUnit);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchServerMessage() {
        HomeActivity activity = this;
        // The request runs on the background executor because OkHttp's execute() blocks until the
        // response arrives. The toast is then sent back to the UI thread.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    DeviceInfo deviceInfo = dataManager.getDeviceInfo();
                    AppPreferences preferences = AppPreferences
                            .getInstance(getBaseContext());
                    String deviceModel = deviceInfo.getUserAgent(
                            HomeActivity.this, handler);
                    String mac_add = deviceInfo.getMacAddress(HomeActivity.this);
                    Logger.logWarning("", "SecuredThread");
                    String deviceToken = Appboy.getInstance((Context) HomeActivity.this).getAppboyPushMessageRegistrationId();
                    // A null token becomes "". Without this, string concatenation would put the
                    // literal "null" into the dt parameter.
                    deviceToken = TextUtils.isEmpty(deviceToken) ? "" : deviceToken;
                    String url = AppConfig.getInstance(HomeActivity.this).getServerBaseUrl()
                            + (BuildFlags.isOemDevice() ? getString(R.string.ixtania_server_url_oem_device_offer_dev)
                            : getString(R.string.ixtania_server_url_device_offer_dev));
                    String params = BuildFlags.getPackageParams(getPackageName());
                    // The optional parameters are appended only when they are non-empty. For
                    // example, source "abc" and language "hi" add "&source=abc&dlang=hi" after the
                    // package parameters.
                    if (!TextUtils.isEmpty(preferences.getInstallSource())) {
                        params = params + "&source=" + preferences.getInstallSource();
                    }
                    if (!TextUtils.isEmpty(preferences.getDisplayLanguage())) {
                        params = params + "&dlang=" + preferences.getDisplayLanguage();
                    }
                    URL serverURL = new URL(url + DeviceInfo.getDeviceParams(getApplicationContext())
                            + "&mac=" + IxtaniaApplication.encode(mac_add)
                            + "&user_agent=" + IxtaniaApplication.encode(deviceModel)
                            + "&login=" + (preferences.isUserLoggedIn() ? "1" : "0")
                            + "&app=music&os=android&dt="
                            + deviceToken + "&dtype="
                            + (AppUtils.isTablet((Activity) HomeActivity.this) ? "tab" : "phone") + params);

                    Logger.logWarning("HomeActivity", "URL fetched-" + serverURL.toString());

                    OkHttpClient client = ApiClient.getClient();
                    Request.Builder builder = ApiClient.newRequestBuilder(HomeActivity.this, serverURL.toString());
                    // These two headers are sent only on this one device model.
                    if (BuildFlags.getDeviceModel() == BuildFlags.DeviceModel.MOTOE4PLUS) {
                        /*Affiliate ID*/
                        builder.addHeader("aff_id", "1198");
                        builder.addHeader("pre_burn", "1");
                    }
                    Response response = client.newCall(builder.build()).execute();
                    // Only an HTTP 200 response is parsed. Any other status is dropped without a
                    // message.
                    if (response.code() == 200) {
                        String msg = AppConfig.getInstance(HomeActivity.this)
                                .parseServerMessage(response.body().string(), HomeActivity.this);
                        final String finalMsg = msg;
                        // A null message is passed along unchanged, and showToast ignores it.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showToast(finalMsg);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Logger.logWarning("Error-response-", "" + e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logWarning("Error-response-", "" + e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logWarning("Error-response-", "" + e);
                } catch (Error e) {
                    System.gc();

                    System.runFinalization();
                    System.gc();
                }
            }
        });
    }

    /**
     * Each item is copied into a new Track through the nine-field constructor, plus its source and
     * category. An empty list gives an empty list, and the order of items is kept.
     */
    private List<Track> convertToTracks(List<MediaItem> items) {
        List<Track> tracks = new ArrayList<Track>();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            Track track = new Track(
                    item.getId(),
                    item.getTitle(),
                    item.getAlbumName(),
                    item.getArtistName(),
                    item.getImageUrl(),
                    item.getBigImageUrl(),
                    item.getImages(),
                    item.getAlbumId(),
                    item.getScreenSource()
            );
            track.setSource(item.getSource());
            track.setCategory(item.getCategory());
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * This runs only while the mini player is held down (isTouch). Because onMainClick() flips the
     * state, the isExpanded() check stops a second call from closing the menu again. The reveal is
     * prepared before the toggle.
     */
    private void expandRadialMenu() {
        if (isTouch) {
            if (!radialButtonLayout.isExpanded()) {
                radialButtonLayout.onMainClick();
                homeScreenFragment.findChildView(R.id.viewMiniPlayerShadow)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This is the reverse of expandRadialMenu: onMainClick first, then finish the reveal, then hide the
     * shadow. Nothing happens when the menu is already collapsed.
     */
    private void collapseRadialMenu() {
        if (radialButtonLayout.isExpanded()) {
            radialButtonLayout.onMainClick();
            homeScreenFragment.findChildView(R.id.viewMiniPlayerShadow)
                    .setVisibility(View.GONE);
        }
    }

    private void checkTabState() {
        if (appInForeground) {
        }
    }

    /**
     * A null message shows nothing. The toast stays up for 5000 ms, which ContentHelper applies
     * instead of the LENGTH_LONG duration.
     */
    private void showToast(String msg) {
        if (msg != null) {
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            ContentHelper.showForDuration(toast, 5000L);

        }

    }

    /**
     * openTabFragment handles only the radio and video tabs. For any other id it returns false,
     * and the tab bar then selects the tab itself. Nothing happens while isBusy() is true.
     */
    private void selectBottomTab(int tabId) {
        try {
            if (!isBusy()) {
                if (!openTabFragment(tabId)) {
                    bottomTabBar.selectTab(tabId);

                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The token is registered off the UI thread. This is skipped when a token is already
     * registered, or when the given token is null or empty. dataManager is created from appContext
     * when it is still null.
     */
    private void registerGcmToken(final String token) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!preferences.isGcmTokenRegistered()) {
                        if (token != null && !TextUtils.isEmpty(token)) {
                            if (dataManager == null) {
                                dataManager = DataManager
                                        .getInstance(appContext);
                            }
                            dataManager.registerPushToken(token);
                        }
                    }
                } catch (Exception e1) {
                    Logger.logMessage("gcmtoken::2");
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Select tab fragment
     *
     * @param tabId
     */
    private void selectHomeSection(int tabId) {
        // This has the same flow as selectBottomTab, except that it falls back to selectHomeTab
        // for tabs that openTabFragment does not handle.
        try {
            if (!isBusy()) {

                if (!openTabFragment(tabId)) {

                    bottomTabBar.selectHomeTab(tabId);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens a fragment that represents a tab.
     *
     * @param tabId ID for the tab to open.
     */
    private boolean openTabFragment(int tabId) {

        // This returns true only for the radio and video tabs. The default description is reset on
        // every call, and only the video case replaces it.
        Logger.logMessage("showNoDataDialog ::::::::::::::::: onTabSelected " + tabId);
        boolean openedTabFragment = false;
        String currentFragmentTag = null;
        AppUtils.setFlag(false);
        subSectionDescription = "No sub section description";
        // R ids are not constants in this build, so the tabs are told apart with if/else.
        if (tabId == R.id.home_bottom_tab_radio) {
            {
                updateToolbarDividerAndShadow(false, true);

                resetTabContent();
                setProgressVisible(false);
                RadioListingFragment radioFragment = new RadioListingFragment();
                radioFragment.setClickListener(HomeActivity.this);
                // The fragment tag and the back-stack name are both "tab_radio".
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.add(R.id.home_browse_by_fragmant_container,
                        radioFragment, "tab_radio");
                transaction2.addToBackStack("tab_radio");
                transaction2.commitAllowingStateLoss();
                findViewById(R.id.home_browse_by_fragmant_container)
                        .setVisibility(View.VISIBLE);
                notifyAllTabsRefresh();
                if (!cacheChecked) {
                    radioFragment.setPromoUnit(promoUnit);
                }
                // Handles deep links that open a radio station, mood or era
                bottomTabBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getIntent().getBooleanExtra("live_radio", false) ||
                                    getIntent().getStringExtra("radio_id") != null ||
                                    getIntent().getStringExtra("mood_id") != null ||
                                    getIntent().getStringExtra("era_id") != null) {
                                try {
                                    if (getIntent().getStringExtra("radio_id") != null
                                    ) {
                                        // A non-numeric id throws NumberFormatException. The inner
                                        // catch absorbs it, so the extras are still removed below.
                                        // An id of 0 starts nothing.
                                        long radioId = Long.parseLong(getIntent().getStringExtra("radio_id"));
                                        if (radioId != 0) {
                                            MediaItem mediaItem = new MediaItem(radioId, "Live Radio", "", "", "", "", MediaType.LIVE.toString(), 0, 0L,
                                                    AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                                            mediaItem.setMediaContentType(MediaContentType.RADIO);
                                            MediaCategoryType categoryType = MediaCategoryType.LIVE_STATIONS;
                                            startRadio(mediaItem, categoryType);
                                        }

                                    } else if (getIntent().getStringExtra("mood_id") != null
                                    ) {
                                        long moodId = Long.parseLong(getIntent().getStringExtra("mood_id"));
                                        if (moodId != 0) {
                                            MediaItem moodMediaItem = new MediaItem(moodId, "",
                                                    "", "", "",
                                                    "", MediaType.DISCOVER.toString(), 0, 0L, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                                            //Opening Mood using Deeplink
                                            openDiscoverMood(moodMediaItem);
                                        }
                                    } else if (getIntent().getStringExtra("era_id") != null) {
                                        long eraId = Long.parseLong(getIntent().getStringExtra("era_id"));
                                        if (eraId != 0) {
                                            // An era link is played as an artist-type radio item
                                            // under the top-artists radio category.
                                            MediaItem mediaItem = new MediaItem(eraId, "",
                                                    "", "", "",
                                                    "", MediaType.ARTIST.toString(), 0, 0L, AnalyticsKeys.ScreenSource.ad_deeplink.toString());
                                            mediaItem.setArtistRadio(true);
                                            MediaCategoryType categoryType = MediaCategoryType.TOP_ARTISTS_RADIO;
                                            startRadio(mediaItem, categoryType);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // All four extras are removed, even when nothing was started, so
                                // that reopening the tab does not replay the deep link. A bare
                                // live_radio flag with no id only reaches this cleanup.
                                getIntent().removeExtra("radio_id");
                                getIntent().removeExtra("mood_id");
                                getIntent().removeExtra("era_id");
                                getIntent().removeExtra("live_radio");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
                openedTabFragment = true;

            }
        } else if (tabId == R.id.home_bottom_tab_video) {
            {
                // The video tab opens a list of the LATEST video category, and the description is
                // passed in its arguments.
                contentType = MediaContentType.VIDEO;
                updateToolbarDividerAndShadow(false, true);
                setProgressVisible(false);
                try {
                    subSectionDescription = AnalyticsKeys.PlayerSection.Video.toString();
                    currentFragmentTag = AnalyticsKeys.AnalyticsEvent.VideoSection.toString();
                } catch (Exception ex) {
                    // ignore
                }
                resetTabContent();
                HomeListFragment homeContentTabMusicVideo = new HomeListFragment();
                homeContentTabMusicVideo.setListener(HomeActivity.this);
                Bundle bundle = new Bundle();
                bundle.putSerializable(
                        "fragment_argument_media_content_type",
                        MediaContentType.VIDEO);
                bundle.putSerializable(
                        "fragment_argument_media_category_type",
                        MediaCategoryType.LATEST);
                bundle.putString("flurry_sub_section_description", subSectionDescription);
                homeContentTabMusicVideo.setArguments(bundle);
                homeContentTabMusicVideo.setPromoUnit(promoUnit);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.home_browse_by_fragmant_container,
                        homeContentTabMusicVideo, "tab_video");
                transaction.addToBackStack("tab_video");
                transaction.commitAllowingStateLoss();
                findViewById(R.id.home_browse_by_fragmant_container)
                        .setVisibility(View.VISIBLE);
                notifyAllTabsRefresh();
                if (!cacheChecked) {
                    homeContentTabMusicVideo.setPromoUnit(promoUnit);
                }
                // The hint is marked as shown only when the open count is exactly 2 and the hint
                // is still due.
                if (preferences.getVideoTabOpenCount() == 2 && preferences.shouldShowVideoHint()) {
                    preferences.markVideoHintShown();
                }
                String tabName = MediaCategoryType.NEW.toString();
                Map<String, String> flurryKeys_HomeMusic = new HashMap<String, String>();
                Logger.logWarning("HomeActivity", "TabSelected: " + tabName);
                flurryKeys_HomeMusic
                        .put(AnalyticsKeys.AnalyticsKey2.TabSelected.toString(),
                                tabName);
                AnalyticsTracker.logEventData(currentFragmentTag, flurryKeys_HomeMusic);
                handleVideoMoreIntent();
                openedTabFragment = true;
            }
        } else {
            openedTabFragment = false;
        }
        return openedTabFragment;
    }

    private void setTranslationOffset(int distance) {

        // While a search fragment is current, only distance 0 is applied, which resets the offset.
        // Any non-zero distance is ignored.
        if (currentFragment2 != null && currentFragment2 instanceof SearchFragment) {
            if (distance != 0) {
                return;
            }
        }
        View content = findViewById(R.id.home_viewpager);
        Logger.logWarning("Distance", "Distance:::" + distance);
        if (content != null) {
            // The content moves up by the distance. For example, a distance of 120 gives a
            // translationY of -120. The overlay follows only while it is visible.
            content.setTranslationY(-distance);
            if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setTranslationY(-distance);
            }
        }
        if (distance == 0) {
            isDragging = false;
        } else {
            isDragging = false;
        }
    }

    private void openDiscoverMood(MediaItem item) {
        MusicCategoriesResponse response = cacheStore.getMusicCategories();
        Mood mood = new Mood((int) item.getId(), item.getTitle(), "", "");
        Discover discover = Discover.newInstance();
        discover.setMood(mood);
        discover.setTitle(getResources().getString(R.string.editore_categories_title));
        // Results are loaded only when the device is online or offline mode is off. Otherwise the
        // offline dialog is shown with an empty callback.
        if (!AppUtils.isOnline() && preferences.isOfflineAlertEnabled()) {
            try {
                showOfflineAlert(new MainActivity.ActivityCallback() {});
            } catch (Exception e1) {
                Logger.logException(e1);
            }
        } else {
            dataManager.getDiscoverResults(String.valueOf(item.getId()), searchResultIndexer, this, discover);
            // Music categories are requested only when none are cached. The cache is read before
            // the discover request is made.
            if (response == null) {
                dataManager.getMusicCategories((ResponseListener) this);
            }
            // The moods the player's mood options offer, likewise (stored as they arrive, 200411).
            if (dataManager.getMoods() == null) {
                dataManager.getMood(this, MediaContentType.MUSIC.ordinal(), "", "");
            }
        }
    }

    private void playLiveStation(MediaItem item) {
        // Any pending item is dropped before live playback starts.
        if (playerBar != null) {
            playerBar.pendingTrack = null;
        }
        // The item must be a LiveStation, otherwise this cast throws ClassCastException.
        LiveStation liveStation = (LiveStation) item;
        // The artist is null, and the station's image URL fills both the image and the big image
        // fields.
        Track track = new Track(
                liveStation.getId(),
                liveStation.getTitle(),
                liveStation.getDescription(),
                null,
                liveStation.getImageUrl(),
                liveStation.getImageUrl(),
                item.getImages(),
                item.getAlbumId(),
                item.getScreenSource()
        );
        track.setSource(item.getSource());

        track.setArtworkUrl(liveStation.getArtworkUrl());
        // Extreme quality is used first, then high quality, and both only when high bandwidth is
        // available. Medium quality is the fallback, which also covers high bandwidth when both
        // higher URLs are empty.
        if (AudioCacheHelper.isHighBandwidthAvailable(appContext)
                && !TextUtils.isEmpty(liveStation.getExtremeQualityUrl())) {
            track.setMediaHandle(liveStation.getExtremeQualityUrl());
        } else if (AudioCacheHelper.isHighBandwidthAvailable(appContext)
                && !TextUtils.isEmpty(liveStation.getHighQualityUrl())) {
            track.setMediaHandle(liveStation.getHighQualityUrl());
        } else {
            /* by default medium quality */
            track.setMediaHandle(liveStation.getMediumQualityUrl());
        }

        List<Track> tracks = new ArrayList<Track>();
        tracks.add(track);
        for (Track i : tracks) {
            i.setLiveStation(liveStation);
        }
        // Playback starts first. The station is then stored in the audio cache, keyed by its id as
        // a string and the LIVE media type.
        playerBar.playListWithMode(tracks, PlayerMode.LIVE_STATION_RADIO);
        AudioCacheManager.saveMediaDetails(
                HomeActivity.this,
                "" + liveStation.getId(),
                MediaType.LIVE.toString(),
                GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(liveStation));
        AudioCacheManager.updateCachedMedia(HomeActivity.this,
                "" + liveStation.getId(), MediaType.LIVE.toString(),
                liveStation.getTitle(),
                liveStation.getImages(),
                null, null);
    }

    public boolean isBottomPanelShown() {
        // The panel counts as shown at translation 0 or below its resting position. Any negative
        // offset counts as hidden.
        return toolbar.getTranslationY() >= 0;
    }

    public void resetVideoTransit() {
        Logger.logWarning("resetVideoTransit", "resetVideoTransit:::" + isVideoTransitDone());
    }

    public void selectFirstTab() {
        setTranslationOffset(0);
    }

    public void onHomeReset() {

    }

    public void dismissTransition() {
        updateTabForBackStack();
    }

    public void refreshCurrentFragment() {
        // Failures while updating padding are printed and swallowed so a refresh never crashes the
        // screen.
        try {
            if (currentFragment2 != null && currentFragment2 instanceof SearchFragment) {
                ((SearchFragment) currentFragment2).updatePadding();
            } else if (currentFragment2 != null && currentFragment2 instanceof SearchResultsFragment) {
                ((SearchResultsFragment) currentFragment2).updatePadding();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearPendingItem() {
        this.currentItem = null;
    }

    public void checkVideoTransit() {
        if (isDragging) return;
    }

    public boolean isVideoTransitDone() {
        return adShown;
    }

    public void clearTransitFlag() {
        if (isDragging)
            isDragging = false;
    }

    public int getDefaultIndex() {
        return 0;
    }

    /** The permission that lets the app read the device's songs: from Android 13 on, the audio one. */
    private static final String AUDIO_PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public void showOfflineMusicOrRequestPermission() {
        if (AppUtils.isMarshmallowOrAbove() && !AppUtils.hasPermission(this, AUDIO_PERMISSION)) {

            // castReady prevents a second explanation dialog while one is showing. Only cancelling
            // the dialog resets it here.
            if (!castReady) {
                try {
                    // The explanation is shown once. After the flag is stored, later calls go
                    // straight to the system request with code 10001.
                    if (preferences.isStoragePermissionExplained()) {
                        requestPermissions(new String[]{AUDIO_PERMISSION}, 10001);

                    } else {
                        if (!isFinishing()) {
                            CustomAlertDialog mCustomAlertDialog = new CustomAlertDialog(HomeActivity.this);
                            mCustomAlertDialog.setTitle(R.string.text_permission_required);
                            mCustomAlertDialog.setMessage(getString(R.string.permission_storage_title) + ": "
                                    + getString(R.string.permission_storage_message));
                            mCustomAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                @TargetApi(Build.VERSION_CODES.M)
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{AUDIO_PERMISSION},
                                            10001);
                                }
                            });
                            mCustomAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    // Cancelling reselects the tab that was current, since the
                                    // offline tab was not opened.
                                    bottomTabBar.selectTab(currentTabId);
                                    castReady = false;
                                }
                            });
                            mCustomAlertDialog.show();
                            // The flag is stored as soon as the dialog is shown, whatever button
                            // the user picks.
                            preferences.setStoragePermissionExplained(true);
                            castReady = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else {
            if (!isFinishing()) {
                // Without a runtime permission check (below Marshmallow) or once the permission is
                // granted, the container is shown and the on-device downloads fragment is placed
                // with selected tab 4.
                findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                notifyAllTabsRefresh();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DownloadsOnDeviceFragment swipeFragment = new DownloadsOnDeviceFragment();
                swipeFragment.setTabType(4);
                Bundle bundle = new Bundle();
                bundle.putString("flurry_source_section", AnalyticsKeys.PlayerSection.OfflineMusic.toString());
                swipeFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.home_browse_by_fragmant_container, swipeFragment, "on_device");
                fragmentTransaction.addToBackStack("on_device");
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    public void showOfflineFragment() {
        refreshHome(this);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        notifyAllTabsRefresh();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DownloadSwipeFragment swipeFragment = new DownloadSwipeFragment();
        // The fragment receives this activity's launching extras as its arguments.
        swipeFragment.setArguments(getIntent().getExtras());
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, swipeFragment, "Offline");
        fragmentTransaction.addToBackStack("Offline");
        showFragment(swipeFragment);
        fragmentTransaction.commitAllowingStateLoss();
        notifyAllTabsRefresh();
    }

    void popBottomTab() {
        int tabIndex = getSupportFragmentManager().getBackStackEntryCount() - 1;
        Logger.logMessage("BottomNavigation Set ::::::: 0 " + tabIndex);
        // The tab at the last back-stack index is reselected and the entry after it is dropped.
        // For example, 3 entries select position 2 and remove position 3.
        if (tabIndex >= 0 && selectedPositions.size() > tabIndex) {
            bottomTabBar.selectTab(selectedPositions.get(tabIndex));
            selectedPositions.remove(tabIndex + 1);
        }
        Logger.logMessage("BottomNavigation Set ::::::: 1 " + selectedPositions.size());
    }

    void restoreLastTab() {
        if (!AppUtils.isListEmpty(selectedPositions)) {
            bottomTabBar.selectTab(selectedPositions.get(selectedPositions.size() - 1));
        }

        Logger.logMessage("BottomNavigation Set ::::::: 1 " + selectedPositions.size());
    }

    /**
     * The result is never null. It is empty when no fragment of this type is attached. The same
     * holds for the two lookups below.
     */
    List<HomeContentFragment> getPlaylistFragments() {
        List<HomeContentFragment> result = new ArrayList<>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!AppUtils.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HomeContentFragment) {
                    result.add((HomeContentFragment) fragment);
                }
            }
        }
        return result;
    }

    List<HomeListFragment> getHomeListFragments() {
        List<HomeListFragment> result = new ArrayList<>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!AppUtils.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HomeListFragment) {
                    result.add((HomeListFragment) fragment);
                }
            }
        }
        return result;
    }

    List<RadioListingFragment> getRadioListingFragments() {
        List<RadioListingFragment> result = new ArrayList<>();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!AppUtils.isListEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof RadioListingFragment) {
                    result.add((RadioListingFragment) fragment);
                }
            }
        }
        return result;
    }

    public void openUpgrade() {
        // Without a connection only the no-connection dialog is shown and nothing is logged.
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(this);
        } else {
            Boolean loggedIn = AppPreferences.getInstance(this).isUserLoggedIn();
            Map<String, String> params = new HashMap<>();
            params.put(AnalyticsKeys.AnalyticsParam.SourcePage.toString(), AnalyticsKeys.SourceSection.OfflineMusic.toString());
            params.put(AnalyticsKeys.AnalyticsParam.LoggedIn.toString(), loggedIn.toString());
            Analytics.logEvent(AnalyticsKeys.AnalyticsParam.TapsOnUpgrade.toString(), params);
            Intent intent = new Intent(this, IxtaniaPayActivity.class);
            intent.putExtra("Source", "Download Page");
            int flags = 0 | 1;
            intent.putExtra("is_trial", true);
            // Result comes back with request code 1001.
            startActivityForResult(intent, 1001);
        }
    }

    private void initOrientationListener(boolean enabled) {

        // Rate 3 is the sensor delay passed through to the sensor framework. The listener is
        // always built but only enabled when asked, so callers can enable it later.
        orientationListener = new OrientationEventListener(this, 3) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Two-step state machine. After the screen is forced to one orientation, the lock
                // is released only once the device has been physically turned to match it and then
                // turned back. A single reading cannot undo the forced rotation.
                if (orientationState != null && (orientationState == OrientationState.WATCH_FOR_LANDSCAPE_CHANGES)
                        && ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300))) {
                    orientationState = OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (orientationState != null
                        && orientationState == OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD
                        && (orientation <= 40 || orientation >= 320)) {
                    // With system auto-rotate off, the state stays at
                    // SWITCH_FROM_LANDSCAPE_TO_STANDARD and the listener keeps running. It
                    // releases on a later upright reading if auto-rotate has been turned on by
                    // then.
                    if (AppUtils.isAutoRotateEnabled(HomeActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // Clearing the state and disabling the listener makes the release
                        // one-shot. A new lock needs orientationState set again and the listener
                        // re-enabled.
                        orientationState = null;
                        orientationListener.disable();
                    }
                } else if (orientationState != null && (orientationState == OrientationState.WATCH_FOR_POTRAIT_CHANGES)
                        && ((orientation >= 300 && orientation <= 359) || (orientation >= 0 && orientation <= 45))) {
                    orientationState = OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD;
                } else if (orientationState != null && (orientationState == OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD)) {
                    if (AppUtils.isAutoRotateEnabled(HomeActivity.this)) {
                        // Sideways again. The upper band reaches 130 here, wider than the 120 used
                        // for landscape detection.
                        if ((orientation <= 300 && orientation >= 240) || (orientation <= 130 && orientation >= 60)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            orientationState = null;
                            orientationListener.disable();
                        }
                    }
                }
            }
        };

        if (enabled)
            orientationListener.enable();
    }

    public void unlockOrientationForPanel() {
        // Rotation is freed only while the draggable video panel is open. Otherwise any lock
        // already in place is kept.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && videoView != null && videoView.isDraggablePanelOpen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void lockPortraitOrientation() {
        // The listener is disabled so a pending state-machine step cannot switch the orientation
        // back to unspecified after this lock.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (orientationListener != null)
                orientationListener.disable();
        }
    }

    public void setupRadialMenuTouch() {
        lastTabId = 0;
        radialButtonLayout = (RadialButtonLayout) homeScreenFragment.findChildView(R.id.radialButtonLayout);
        final View rlMain = homeScreenFragment.findChildView(R.id.rlTouchView);
        final View ivBottom = homeScreenFragment.findChildView(R.id.ivBottom);

        captureCastButtonPosition();
        final int distanceMini = radialButtonLayout.getDistanceBetweenButtons1();
        final int distanceEdge = getResources().getDimensionPixelSize(R.dimen.mini_player_menu_detect1);
        // Diagonal of a square with side distanceMini, e.g. 100 px gives 141 px.
        final int distCornerMini = (int) Math.sqrt((distanceMini * distanceMini) + (distanceMini * distanceMini));
        // Horizontal reach allowed for the diagonal swipes, e.g. 300 px gives 200 px.
        final int distCornerEdge = (int) (distanceEdge / 1.5);

        rlMain.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                boolean isTouch = true;
                Logger.logWarning("SWIPE", "onTouch:::::: " + event.getAction()
                        + " " + radialButtonLayout.isExpanded() + " isTouch: " + HomeActivity.this.isTouch);
                // Three cases. A touch on ivBottom while the menu is collapsed handles tap and
                // long press. Other touches while collapsed are passed through. Any touch while
                // expanded drives the radial menu.
                if (!radialButtonLayout.isExpanded()
                        && isTouchInsideView(ivBottom, event, rlMain)) {
                    Logger.logWarning("SWIPE", "onTouch:::: ivBottom");
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            HomeActivity.this.isTouch = true;
                            // Long-press detection uses the system timeout. ACTION_UP removes the
                            // pending runnable, so a release before the timeout is a plain tap.
                            handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP: {

                            HomeActivity.this.isTouch = false;
                            Logger.logWarning("SWIPE", "onTouch:::::: 1 " + event.getAction() + " " + radialButtonLayout.isExpanded() + " isTouch: " + HomeActivity.this.isTouch);
                            // A tap opens the player panel only while the radial menu is still
                            // collapsed.
                            if (!radialButtonLayout.isExpanded())
                                if (playerBar != null) {
                                    playerBar.expand(false);
                                }

                            handler.removeCallbacks(longPressRunnable);
                            break;
                        }
                        // Unhandled actions return false so the event is not consumed.
                        default:
                            isTouch = false;
                            break;

                    }

                } else if (!radialButtonLayout.isExpanded()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        HomeActivity.this.isTouch = false;
                    }
                    Logger.logWarning("SWIPE", "onTouch:::::: 2 " + event.getAction() + "  isTouch: " + HomeActivity.this.isTouch);
                    // Returning false lets touches outside ivBottom reach the views underneath.
                    isTouch = false;
                } else {
                    Logger.logWarning("SWIPE", "onTouch:::: rlMain");
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            HomeActivity.this.isTouch = true;
                            Logger.logWarning("SWIPE", "onTouch:::::: " + event.getAction() + " Open From Down");
                            expandRadialMenu();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // Both origin coordinates at -1 mean no origin was captured, so moves
                            // are ignored and not consumed.
                            if (scrollOffset == -1 && castButtonCenterY == -1) {
                                isTouch = false;
                                break;
                            }
                            // The touch point on screen is compared with the origin (scrollOffset,
                            // castButtonCenterY), which is on screen too.
                            float x1 = event.getRawX();
                            float y1 = event.getRawY();
                            SwipeDirection swipeDirection = SwipeGestureListener
                                    .directionFromPoints(scrollOffset,
                                            castButtonCenterY, x1,
                                            y1);

                            boolean swipePerformed = false;
                            // A swipe counts only inside a band. Straight up needs a vertical
                            // distance above distanceMini and below distanceEdge. The diagonals
                            // need a horizontal distance above distanceMini and below
                            // distCornerEdge. Too short or too far selects nothing.
                            if (swipeDirection == SwipeDirection.up) {
                                swipePerformed = castButtonCenterY - y1 > distanceMini
                                        && (castButtonCenterY - y1) < distanceEdge;
                            } else if (swipeDirection == SwipeDirection.up_left) {
                                swipePerformed = (scrollOffset - x1) > distanceMini
                                        && (scrollOffset - x1) < distCornerEdge;
                            } else if (swipeDirection == SwipeDirection.up_right) {
                                swipePerformed = (x1 - scrollOffset) > distanceMini
                                        && (x1 - scrollOffset) < distCornerEdge;
                            }

                            // Leaving the band drops the current selection and resets button
                            // scale. Returning to the same direction then selects it again.
                            if (!swipePerformed) {
                                gooeyMenuItem = null;
                                radialButtonLayout.resetScale();
                                Logger.logWarning("SWIPE",
                                        "onSwipe:::: R x1 : " + scrollOffset + " :: x2 :" + x1
                                                + " y1 : " + castButtonCenterY + " :: y2 :"
                                                + y1 + " :: " + (distanceEdge));
                                isTouch = false;
                                break;
                            }
                            if (swipeDirection == SwipeDirection.up) {
                                // A select call fires only when the direction changes, not on
                                // every move event in the same direction.
                                if (gooeyMenuItem != null && gooeyMenuItem == swipeDirection) {
                                    Logger.logWarning("SWIPE", "onSwipe: up");
                                } else {
                                    Logger.logWarning("SWIPE", "onSwipe: Selected : up");
                                    gooeyMenuItem = swipeDirection;
                                    radialButtonLayout.selectPlayPause();
                                }

                            } else if (swipeDirection == SwipeDirection.up_left) {
                                if (gooeyMenuItem != null && gooeyMenuItem == swipeDirection) {
                                    Logger.logWarning("SWIPE", "onSwipe: up_left");
                                } else {
                                    Logger.logWarning("SWIPE", "onSwipe: Selected : up_left");
                                    gooeyMenuItem = swipeDirection;
                                    radialButtonLayout.selectFavorite();
                                }

                            } else if (swipeDirection == SwipeDirection.up_right) {
                                if (gooeyMenuItem != null && gooeyMenuItem == swipeDirection) {
                                    Logger.logWarning("SWIPE", "onSwipe: up_right");
                                } else {
                                    Logger.logWarning("SWIPE", "onSwipe: Selected : up_right");
                                    gooeyMenuItem = swipeDirection;
                                    radialButtonLayout.selectNext();
                                }

                            } else {
                                // Any other direction inside the band is logged only and keeps the
                                // previous selection.
                                Logger.logWarning("SWIPE", "onSwipe: " + swipeDirection.name());
                            }

                            Logger.logWarning("SWIPE",
                                    "onSwipe:::: x1 : " + scrollOffset + " :: x2 :" + x1
                                            + " y1 : " + castButtonCenterY + " :: y2 :"
                                            + y1 + " :: " + swipeDirection.name());
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            HomeActivity.this.isTouch = false;
                            Logger.logWarning("SWIPE", "onTouch:::::: 3 " + event.getAction() + "  isTouch: " + HomeActivity.this.isTouch);
                            if (radialButtonLayout.isExpanded()) {
                                // The action runs for the last selected direction, which is null
                                // when the finger ended outside every band. The selection is
                                // cleared afterwards so it never carries into the next gesture.
                                handleGooeyAction(gooeyMenuItem);
                            }
                            gooeyMenuItem = null;
                            collapseRadialMenu();
                            break;
                        }
                        default:
                            break;

                    }
                }

                // true consumes the event, false hands it on to the views below.
                return isTouch;
            }

        });
    }

    public void closeRadialMenu() {
        this.collapseRadialMenu();
    }

    public void openRadialMenu() {
        this.expandRadialMenu();
    }

    @Override
    protected MainActivity.ContentCategory getContentCategory() {
        // Any content type other than MUSIC, including null, maps to VIDEOS.
        return contentType == MediaContentType.MUSIC ? MainActivity.ContentCategory.MUSIC : MainActivity.ContentCategory.VIDEOS;
    }

    @Override
    public MoreVideoBucketFragment showMoreBucket(HomeListingData bucketData, String title) {
        // Same as the three-argument overload with its flag set to false.
        return showMoreBucket(bucketData, title, false);
    }

	/**
	 * Opens the video "more" list and returns it. With no network it shows the dialog and returns
	 * null, so callers must handle null. If showing the dialog throws, the exception is logged and
	 * the list is opened anyway.
	 */
	public MoreVideoBucketFragment showMoreBucket(HomeListingData data, String section, boolean recommended) {
		if (!AppUtils.isOnline()) {
			try {
				showOfflineAlert(new MainActivity.ActivityCallback() {});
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
		fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "MoreVideoBucketFragment");
		fragmentTransaction.addToBackStack("MoreVideoBucketFragment");
		fragmentTransaction.commitAllowingStateLoss();
		// The fragment was added to this container, so the container is shown and the progress bar
		// hidden.
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
		notifyAllTabsRefresh();

		return fragment;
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
							  ResponseListener listener) {

		String mostPopularQueueId;
		if (contentType == MediaContentType.MUSIC) {
			mostPopularQueueId = type == MediaCategoryType.LATEST
					? dataManager.getAppConfig().getMusicLatestId()
					: dataManager.getAppConfig().getMusicFeaturedId();
		} else if (contentType == MediaContentType.VIDEO) {
			mostPopularQueueId = dataManager.getAppConfig().getVideoLatestId();
		} else mostPopularQueueId = null;

		dataManager.getContentList(contentType, type, null, String.valueOf(pageNumber), String.valueOf(pageSize), listener, mostPopularQueueId);
	}

	/**
	 * Closes the full player if it is open, then waits 700 ms before opening details so the
	 * details screen is not shown under the closing player. Both recognised actions open the same
	 * details view; any other action does nothing.
	 */
	@Override
	public void handleItemMenuAction(int position, MediaItem item,
			final String action) {
		if (playerBar.getCurrentTrack() != null) {
			if (playerBar != null && playerBar.isExpanded()) {
				// Collapses only when the full player shows without the queue. The second collapse()
				// runs whenever the panel is expanded.
				if (!playerBar.isSecondaryViewOpen() && playerBar.isExpanded()) {
					playerBar.collapse();
				}
				playerBar.collapse();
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
	 * it collapses it and waits 500 ms; then the player is closed (a panel open over it too) and
	 * the search opens another 500 ms later, so at most about 1000 ms in all.
	 */
	public void openSearchFromFullPlayer(final Bundle intent) {
		int timer = 0;
		if (playerBar.isExpanded()) {
			if (playerBar.isExpanded() && !playerBar.isSecondaryViewOpen()) {
				playerBar.collapse();
				timer = 500;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						playerBar.collapse();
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
					fragmentTransaction.add(R.id.home_browse_by_fragmant_container, mySearchFragment, "MainSearchActivity");
					fragmentTransaction.addToBackStack("MainSearchActivity");
					fragmentTransaction.commitAllowingStateLoss();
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
			playerBar.collapse();
			if (fragment instanceof MediaDetailsFragment) {
				// These detail screens are set up from the handler 50 ms later rather than inside
				// this call.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Goes through the static instance field, so that field must be set
							// when the task runs; otherwise the exception is only printed.
							HomeActivity.instance.selectFirstTab();
							MediaDetailsFragment fragmentFrom = (MediaDetailsFragment) fragment;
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

			} else if (fragment instanceof com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment fragmentFrom = (com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment) fragment;
							setCurrentFragment(fragmentFrom.listener);
							fragmentFrom.listener.refreshMainActivity(true, false);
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
								fragmentFrom.refreshActionBar(true, true);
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
			} else if (fragment instanceof ArtistMoreFragment) {
				prepareFragmentSwitch();
				AppUtils.setPlayerBarEnabled(false);
				setLeftMenuEnabled(false);
				setSearchEnabled(false);
				ArtistMoreFragment fragmentFrom = (ArtistMoreFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setupHeader(false, true);
			} else if (fragment instanceof PlaylistsFragment) {
				prepareFragmentSwitch();
				PlaylistsFragment fragmentFrom = (PlaylistsFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.refreshMainActivity(false, true);
			} else if (fragment instanceof FavoritesFragment) {
				prepareFragmentSwitch();
				FavoritesFragment fragmentFrom = (FavoritesFragment) fragment;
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
				// The search action bar and the mini player's off flag are set up before the common switch
				// preparation. The fragment then re-applies its own search type, menu and results.
				showSearchActionBar();
				AppUtils.setPlayerBarEnabled(false);
				updateToolbar();
				prepareFragmentSwitch();

				SearchFragment fragmentFrom = (SearchFragment) fragment;
				setCurrentFragment(fragmentFrom);
				fragmentFrom.setSearchType(fragmentFrom.searchType);
				fragmentFrom.setupToolbar(false, true);
				fragmentFrom.onCreateOptionsMenu(fragmentFrom.menu, null);
				fragmentFrom.refreshResults();
				fragmentFrom.setSearchResults(fragmentFrom.searchResults);
			} else if (fragment instanceof MainSearchResultsFragment) {
				AppUtils.setPlayerBarEnabled(false);
				prepareFragmentSwitch();
				MainSearchResultsFragment fragmentFrom = (MainSearchResultsFragment) fragment;
				setCurrentFragment(fragmentFrom.searchController);
				fragmentFrom.searchController.setSearchType(fragmentFrom.searchController.searchType);
				fragmentFrom.refreshSearchMenu();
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
				frg.configureToolbar(false, true);
				setCurrentFragment(frg);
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
					updateToolbar();
					NewsFeedFragment frg = (NewsFeedFragment) fragment;
					setCurrentFragment(frg);
					frg.updateActionBar(false, true);
				}
			} else {
				// After the home reset the player panel is collapsed while the video panel is open,
				// expanded otherwise.
				resetHomeScreen();
				if (videoView != null && videoView.isDraggablePanelOpen())
					playerBar.collapse();
				else
					playerBar.expand(true);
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

	/**
	 * The "details" option of a continue-listening playlist opens it as a tap on it does.
	 */
	@Override
	public void onDetailsRequested(ContentQuery query, int position) {
		onPlaylistOpened(query, position);
	}

	/**
	 * The "save offline" option of a continue-listening playlist saves it as the long-press
	 * option of any playlist does.
	 */
	@Override
	public void onSaveOfflineSelected(ContentQuery query, int position) {
		Playlist playlist = query.getPlaylist();
		MediaItem item = new MediaItem(playlist.getId(), playlist.getName(), null, null, null, playlist.getImageUrl(),
				MediaType.PLAYLIST.toString().toLowerCase(), 0, 0L, AnalyticsKeys.ScreenSource.myplaylist.toString());
		item.setMediaType(MediaType.PLAYLIST);
		item.setMediaContentType(MediaContentType.MUSIC);
		onMediaItemOptionSaveOfflineSelected(item, position);
	}

	@Override
	public void onContentClicked(HomeListingContent content, HomeListingContent parentContent, int row, int position) {
		// Without a network the dialog is shown and the click is ignored. If the dialog throws,
		// the click goes through.
		if (!AppUtils.isOnline()) {
			try {
				showOfflineAlert(new MainActivity.ActivityCallback() {});
				return;
			} catch (Exception e) {
				Logger.logException(e);
			}

		}
		// The tapped content goes through the same dispatch as any other content tap.
		handleContentClick(content);
	}

	/**
	 * The item falls back to one built from content. The source section is added only when an item
	 * is available.
	 */
	public void showVideoPlaylistDetails(HomeListingContent content, MediaItem item, boolean recommended) {
		VideoPlaylistFragment fragment = new VideoPlaylistFragment();
		fragment.setPlaylistListener(this);
		Bundle intent = new Bundle();
		intent.putSerializable("EXTRA_HOME_LISTING_DATA", content);
		if (item == null) {
			item = AppUtils.toMediaItem(content);
		}
		if (item != null) {
			intent.putString("flurry_source_section", item.getSourceSection());
		}
		intent.putBoolean("isnotification", alertHandled);
		fragment.setArguments(intent);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "VideoPlaylistDetailsFragment");
		fragmentTransaction.addToBackStack("VideoPlaylistDetailsFragment");
		fragmentTransaction.commitAllowingStateLoss();
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
		notifyAllTabsRefresh();
		// The notification flag is consumed here, so only the first details screen opened after a
		// notification carries it.
		alertHandled = false;
	}

	@Override
	public void onListingClicked(HomeListingData data) {
		showMoreBucket(data, false);
	}

    @Override
    public void handleContentClick(Object object) {
        try {
            // This offline check ignores the offline-alert preference, unlike openDetails. If
            // showing the alert throws, the exception is logged and the tap is handled as though
            // online.
            if (!AppUtils.isOnline()) {
                try {
                    showOfflineAlert(new ActivityCallback() {});
                    return;
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            if (object instanceof HomeListingContent) {
                boolean shouldOpen = true;
                HomeListingContent content = (HomeListingContent) object;
                if (content != null) {

                    if (!TextUtils.isEmpty(content.getBucketTitle())) {
                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MusicPage.toString(), AnalyticsKeys.AnalyticsAction.BucketTapped.toString(), content.getBucketTitle().toString(), 0);
                    }

                    String id = content.getTypeId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("section_playlists")) {
                            shouldOpen = false;
                            CommonAnalytics.trackPageView(this, "playlists");
                            showCategoryPlaylist();
                        } else if (id.equals("section_videos")) {
                            shouldOpen = false;
                            CommonAnalytics.trackPageView(this, "videos");
                            openedTabPosition = R.id.home_bottom_tab_video;
                            selectBottomTab(openedTabPosition);
                        } else if (id.equals("section_radio")) {
                            shouldOpen = false;
                            CommonAnalytics.trackPageView(this, "Radio");
                            openedTabPosition = R.id.home_bottom_tab_radio;
                            selectBottomTab(openedTabPosition);
                        } else if (id.equals("section_linear_tv")) {
                            shouldOpen = false;
                            CommonAnalytics.trackPageView(this, "music_tv");
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.LinearTV.toString(), AnalyticsKeys.AnalyticsAction.HomeTopNavigation.toString(), null, 0);
                            Intent intent = new Intent(this, LinearTvActivity.class);
                            startActivity(intent);
                        }

                        if (shouldOpen) {
                            MediaItem mediaItem = AppUtils.toMediaItem(content);

                            // For "21" and "userMydownload", an empty bucket goes to openDetails
                            // with fromListing true, which plays the item. Otherwise the bucket is
                            // played from the tapped item's position in its own bucket; indexOf
                            // gives -1 when the content is not an element of that bucket.
                            if (id.equals("21")) {
                                if (AppUtils.isListEmpty(content.getBucketItems())) {
                                    openDetails(mediaItem, true);
                                } else {
                                    playHomeListingItem(content.getBucketItems().indexOf(content), content.getBucketItems(), mediaItem);
                                }
                            } else if (id.equals("userMydownload")) {
                                if (AppUtils.isListEmpty(content.getBucketItems())) {
                                    openDetails(mediaItem, true);
                                } else {
                                    playHomeListingItem(content.getBucketItems().indexOf(content), content.getBucketItems(), mediaItem);
                                }
                            } else if (id.equals("1")) {
                                openDetails(mediaItem, false);
                            } else if (id.equals("live_radio")) {
                                AppUtils.trackLiveRadio(content);
                                startRadio(mediaItem, MediaCategoryType.LIVE_STATIONS);
                            } else if (id.equals("artist_detail")) {
                                openArtistDetail(mediaItem);
                            } else if (id.equals("playlist") || id.equals("userMyplaylist")) {
                                openDetails(mediaItem, false);
                            } else if (id.equals("22")) {
                                openDetails(mediaItem, false);
                            } else if (id.equals("tp_link")) {
                                AppUtils.openLink(this , content.getLinkUrl());
                            } else if (id.equals("genreBucketList")) {
                                showCategoryBucket(content);
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Playlists.toString(), AnalyticsKeys.AnalyticsAction.Genre.toString(), content.getName(), 0);
                            } else if (id.equals("browseBucketList")) {
                                showCategoryBucket(content);
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Playlists.toString(), AnalyticsKeys.AnalyticsAction.Browse.toString(), content.getName(), 0);
                            } else if (id.equals("radio")) {
                                // Forcing the type to ARTIST makes startRadio take the
                                // artist-radio branch instead of opening the artist detail.
                                mediaItem.setMediaType(MediaType.ARTIST);
                                mediaItem.setArtistRadio(true);
                                startRadio(mediaItem, MediaCategoryType.TOP_ARTISTS_RADIO);
                            } else if (id.equals("mood")) {
                                openDiscoverMood(mediaItem);
                            } else if (id.equals("video_pl")) {
                                showVideoPlaylistDetails(content, mediaItem, false);
                            }
                        }
                    }
                }

            } else if (object instanceof MediaItem) {
                openDetails((MediaItem) object, false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handles the click on a content item.
     *
     * @param index Item position
     */
    public void handleContentClickInList(Object object, List<HomeListingContent> contentList, int index) {
        try {

            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }

            if (!AppUtils.isOnline()) {
                try {
                    showOfflineAlert(new ActivityCallback() {});
                    return;
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            if (object instanceof HomeListingContent) {
                boolean shouldOpen = true;
                HomeListingContent content = (HomeListingContent) object;
                if (content != null) {

                    if (!TextUtils.isEmpty(content.getBucketTitle())) {
                        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MusicPage.toString(), AnalyticsKeys.AnalyticsAction.BucketTapped.toString(), content.getBucketTitle().toString(), 0);
                    }

                    String id = content.getTypeId();
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals("section_playlists")) {
                            shouldOpen = false;
                            showCategoryPlaylist();
                        } else if (id.equals("section_videos")) {
                            shouldOpen = false;
                            openedTabPosition = R.id.home_bottom_tab_video;
                            selectBottomTab(openedTabPosition);
                        } else if (id.equals("section_radio")) {
                            shouldOpen = false;
                            openedTabPosition = R.id.home_bottom_tab_radio;
                            selectBottomTab(openedTabPosition);
                        } else if (id.equals("section_linear_tv")) {
                            shouldOpen = false;
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.LinearTV.toString(), AnalyticsKeys.AnalyticsAction.HomeTopNavigation.toString(), null, 0);
                            Intent intent = new Intent(this, LinearTvActivity.class);
                            startActivity(intent);
                        }

                        if (shouldOpen) {
                            // Every entry is converted in order, so mediaItems lines up position
                            // by position with contentList, and index refers to that list. A null
                            // contentList gives an empty list.
                            ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
                            if (contentList != null) {
                                for (int i = 0; i < contentList.size(); i++) {
                                    mediaItems.add(AppUtils.toMediaItem(contentList.get(i)));
                                }
                            }

                            MediaItem mediaItem = AppUtils.toMediaItem(content);

                            if (id.equals("21")) {
                                if (AppUtils.isListEmpty(content.getBucketItems())) {
                                    openDetails(mediaItem, true);
                                } else {
                                    playHomeListingItem(content.getBucketItems().indexOf(content), content.getBucketItems(), mediaItem);
                                }
                            } else if (id.equals("userMydownload")) {
                                if (AppUtils.isListEmpty(content.getBucketItems())) {
                                    openDetails(mediaItem, true);
                                } else {
                                    playHomeListingItem(content.getBucketItems().indexOf(content), content.getBucketItems(), mediaItem);
                                }
                            } else if (id.equals("1")) {
                                openMediaItemInList(mediaItem, false, mediaItems, index);

                            } else if (id.equals("live_radio")) {
                                AppUtils.trackLiveRadio(content); //Analytics.
                                startRadio(mediaItem, MediaCategoryType.LIVE_STATIONS);
                            } else if (id.equals("artist_detail")) {
                                openArtistDetail(mediaItem);
                            } else if (id.equals("playlist") || id.equals("userMyplaylist")) {
                                openMediaItemInList(mediaItem, false, mediaItems, index);
                            } else if (id.equals("22")) {
                                openDetails(mediaItem, false);
                            } else if (id.equals("tp_link")) {
                                AppUtils.openLink(this, content.getLinkUrl());
                            } else if (id.equals("genreBucketList")) {
                                showCategoryBucket(content);
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Playlists.toString(), AnalyticsKeys.AnalyticsAction.Genre.toString(), content.getName(), 0);
                            } else if (id.equals("browseBucketList")) {
                                showCategoryBucket(content);
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Playlists.toString(), AnalyticsKeys.AnalyticsAction.Browse.toString(), content.getName(), 0);
                            } else if (id.equals("radio")) {
                                mediaItem.setMediaType(MediaType.ARTIST);
                                mediaItem.setArtistRadio(true);
                                startRadio(mediaItem, MediaCategoryType.TOP_ARTISTS_RADIO);
                            } else if (id.equals("mood")) {
                                openDiscoverMood(mediaItem);
                            } else if (id.equals("video_pl")) {
                                showVideoPlaylistDetails(content, mediaItem, false);
                            }
                        }
                    }
                }
            } else if (object instanceof MediaItem) {
                openDetails((MediaItem) object, false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Radio starts when online or when offline alerts are disabled. Only TOP_ARTISTS_RADIO and
     * LIVE_STATIONS are handled, so any other category does nothing.
     */
    public void startRadio(MediaItem mediaItem, MediaCategoryType mediaCategoryType) {
            if (AppUtils.isOnline() || !preferences.isOfflineAlertEnabled()) {
                if (mediaCategoryType == MediaCategoryType.TOP_ARTISTS_RADIO) {

                    Map<String, String> params = new HashMap<>();
                    params.put(AnalyticsKeys.AnalyticsAttributeKey.ArtistName.toString(), mediaItem.getTitle());
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.TopArtistRadio.toString(), params);

                    // An artist-radio item not typed ARTIST opens the artist detail instead of the
                    // radio.
                    if (mediaItem.getMediaType() == MediaType.ARTIST) {
                        mediaItem.setArtistRadio(true);
                        openCategoryItem(mediaItem, mediaCategoryType);
                    } else {
                        openArtistDetail(mediaItem);
                    }

                } else if (mediaCategoryType == MediaCategoryType.LIVE_STATIONS) {

                    Map<String, String> params = new HashMap<>();
                    params.put(AnalyticsKeys.AnalyticsAttributeKey.Title.toString(), mediaItem.getTitle());
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.LiveRadio.toString(), params);

                    openCategoryItem(mediaItem, mediaCategoryType);
                }

            }else{
                try {
                    showOfflineAlert(new ActivityCallback() {});
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

    }

    @Override
    public void playMediaWithQueue(MediaItem mediaItem, List<MediaItem> queue, boolean fromTopTracks) {
        // As openDetails plays a video, with the list as the video queue from the item's place.
        Intent intent = new Intent();
        intent.putExtra("extra_media_item_video", mediaItem);
        intent.putExtra("extra_media_list_video", new ArrayList<MediaItem>(queue));
        intent.putExtra("extra_media_pos_video", queue.indexOf(mediaItem));
        intent.putExtra("flurry_source_section", mediaItem.getSourceSection());
        intent.putExtra("ixtania_source_section", AnalyticsKeys.ScreenSource.video.toString());
        PlayerService.startWithIntent(this, intent);
    }

    @Override
    public void openDetails(MediaItem item, boolean fromListing) {
        if (!AppUtils.isOnline() && preferences.isOfflineAlertEnabled()) {
            try {
                showOfflineAlert(new ActivityCallback() {});
                return;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (item.getMediaContentType() == MediaContentType.VIDEO) {
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", item);
            if (alertHandled) {
                intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.notification.toString());
                alertHandled = false;
            } else {
                intent.putExtra("flurry_source_section",
                        item.getSourceSection());
            }
            intent.putExtra("ixtania_source_section",
                    AnalyticsKeys.ScreenSource.video.toString());
            PlayerService.startWithIntent(this, intent);
        } else {
            // If showing the offline alert throws, the exception is logged and the open continues
            // as though online.
            if(fromListing && item.getMediaType() == MediaType.TRACK){
                Logger.logTagged("Track Click","Just Play Song");

            }else {
                MediaDetailsFragment detailsFragment = new MediaDetailsFragment();
                Bundle args = new Bundle();
                args.putSerializable("EXTRA_MEDIA_ITEM", item);
                if (alertHandled) {
                    args.putString("flurry_source_section",
                            AnalyticsKeys.ScreenSource.notification.toString());
                    alertHandled = false;
                } else {
                    args.putString("flurry_source_section",
                            item.getSourceSection());
                }
                detailsFragment.setArguments(args);
                FragmentTransaction editor = getSupportFragmentManager().beginTransaction();
                editor.add(
                        R.id.home_browse_by_fragmant_container,
                        detailsFragment, "MediaDetailsActivity");
                // alertHandled is consumed by the first details or video open after it is set.
                // Only that one open reports the notification as its source section; later opens
                // fall back to the item's own section.
                editor.addToBackStack("MediaDetailsActivity");
                editor.commitAllowingStateLoss();
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                notifyAllTabsRefresh();
            }
            if(fromListing) {
                playItem(item);
                // hide the progress bar once the track is played.
                try {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Same flow as openDetails, but the details screen also receives the sibling list and the
     * tapped position.
     */
    public void openMediaItemInList(MediaItem item ,boolean fromListing ,  ArrayList<MediaItem> mediaItems , int index) {
        if (!AppUtils.isOnline() && preferences.isOfflineAlertEnabled()) {
            try {
                showOfflineAlert(new ActivityCallback() {});
                return;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
        if (item.getMediaContentType() == MediaContentType.VIDEO) {
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", item);
            if (alertHandled) {
                intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.notification.toString());
                alertHandled = false;
            } else {
                intent.putExtra("flurry_source_section",
                        item.getSourceSection());
            }
            intent.putExtra("ixtania_source_section",
                    AnalyticsKeys.ScreenSource.video.toString());
            PlayerService.startWithIntent(this, intent);
        } else {
            if(fromListing && item.getMediaType() == MediaType.TRACK){
                Logger.logTagged("Track Click","Just Play Song");

            }else {
                MediaDetailsFragment detailsFragment = new MediaDetailsFragment();
                Bundle args = new Bundle();
                args.putSerializable("EXTRA_MEDIA_ITEM", item);
                args.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItems);
                // The index is autoboxed to an Integer and stored as a Serializable, not as an int
                // extra, so the details screen has to read it back with getSerializable rather
                // than getInt.
                args.putSerializable("EXTRA_MEDIA_ITEM_POS", index);
                if (alertHandled) {
                    args.putString("flurry_source_section",
                            AnalyticsKeys.ScreenSource.notification.toString());
                    alertHandled = false;
                } else {
                    args.putString("flurry_source_section",
                            item.getSourceSection());
                }
                detailsFragment.setArguments(args);
                FragmentTransaction editor = getSupportFragmentManager().beginTransaction();
                editor.add(
                        R.id.home_browse_by_fragmant_container,
                        detailsFragment, "MediaDetailsActivity");
                editor.addToBackStack("MediaDetailsActivity");
                editor.commitAllowingStateLoss();
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                notifyAllTabsRefresh();
            }
            if(fromListing) {
                playItem(item);
                // hide the progress bar once the track is played.
                try {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

        }
    }

    @Override
    public void onFragmentAttached(BaseFragment2 fragment) {
        // The most recently attached fragment replaces any earlier one.
        currentFragment2 = fragment;
    }

    public void setContinueListeningItems(List<ContinueListeningItem> items) {
        this.continueListeningItems = items;
    }

    /**
     * Offline, playback is blocked only when the checked track is not CACHED. A position above 0
     * checks that item, and 0 or below checks the first item. For example, position 3 offline with
     * item 3 uncached shows the alert and returns, leaving the queue untouched. Exceptions from
     * the check are printed and the queue is still replaced.
     */
    public void playTrackList(ArrayList<MediaItem> queue,int position) {
        try {
            MediaItem item = null;
            if (position > 0) {
                item = queue.get(position);
            } else {
                item = queue.get(0);
            }
            if (item != null && !AppUtils.isOnline()) {
                if (AudioCacheManager.getTrackCacheState(getApplicationContext(),
                        item.getId() + "") != CacheStatus.CacheState.CACHED) {
                    try {
                        showOfflineAlert(new ActivityCallback() {});
                        return;
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlayerManager.clearQueue();
        PlayerManager.setQueue(queue);

        // A negative position still replaces the queue but sends no play command.
        if (position >= 0) {
            PlayerManager.getInstance().setCurrentIndex(position);

            // Send command to the player service to start the media play.
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", PlayerManager.getCurrentItem());
            intent.putExtra("play_from_position", true);
            // Both source sections come from the first queue item, not from the item being played.
            intent.putExtra("flurry_source_section",
                    queue.get(0).getSourceSection());
            intent.putExtra("ixtania_source_section",
                    queue.get(0).getSourceSection());
            PlayerService.startWithIntent(this, intent);
        }
    }

    public void showMessage(String message) {

        // String concatenation makes a null message display as the text "null".
        AppUtils.makeToast(this, message + "", Toast.LENGTH_LONG).show();
    }

    /**
     * The offline check ignores the offline-alert preference. Opening from a recommended bucket
     * first smooth-scrolls the pager to page 1.
     */
    public void showMoreBucket(HomeListingData homeListingData , boolean isFromRecommended) {
        if (!AppUtils.isOnline()) {
            try {
                showOfflineAlert(new ActivityCallback() {});
                return;
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        if (isFromRecommended && viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }

        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MusicPage.toString(), AnalyticsKeys.AnalyticsAction.MoreButtonTapped.toString(), homeListingData.getTitle().toString(), 0);

        MoreBucketFragment frag = new MoreBucketFragment();
        frag.setListener(this);
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_HOME_LISTING_DATA", homeListingData);
        args.putBoolean("EXTRA_IS_FROM_RECOMMENDED", isFromRecommended);
        frag.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.home_browse_by_fragmant_container, frag, "MoreBucketFragment");
        ft.addToBackStack("MoreBucketFragment");
        ft.commitAllowingStateLoss();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        // The container is made visible only after the fragment is added to it.
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        notifyAllTabsRefresh();
    }

    @Override
    public void playItem(MediaItem mediaItem) {
        // Only MUSIC content is played, and anything else is ignored without notice. A single
        // track is wrapped in a one-item list and played at once, while other music types go
        // through the action helper with PLAY_NOW.
        try {
            if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

                if(mediaItem.getMediaType() == MediaType.TRACK){
                    Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                            mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                            mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection());
                    // The Track constructor takes no metadata, so it is copied separately.
                    track.setMetadata(mediaItem.getMetadata());
                    List<Track> trackList = new ArrayList<>();
                    trackList.add(track);
                    try {
                        // The progress bar shown here is hidden again by openDetails right after
                        // playItem returns.
                        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                    playerBar.playNow(trackList ,null, mediaItem.getSourceSection());
                }else {
                    dataManager.getMediaDetails(mediaItem, PlayerOption.OPTION_PLAY_NOW, HomeActivity.this);
                }
            }
        } catch (Exception e) {
            Logger.logInfo(this.getClass().getName() + ":1076", e.toString());
        }

    }

    /**
     * A true isFollowing sends "set" through followArtist and a false one sends "del" through
     * unfollowArtist. Only the follow path logs analytics.
     */
    public void toggleArtistFollow(MediaItem artist, int position) {
        if (artist.isFavorite()) {
            dataManager.followArtist(artist, position, "set",
                    this);
            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Artist.toString(), AnalyticsKeys.AnalyticsAction.FollowArtist.toString(), null, 0);
        } else {
            dataManager.unfollowArtist(artist, position,
                    "del", this);
        }
    }

    /**
     * A long-press source moves the pager to page 1 before the tap is routed exactly as a normal
     * tap.
     */
    public void openContentAndSelectTab(Object object, boolean isFromLong) {

        if(viewPager != null && isFromLong){
            viewPager.setCurrentItem(1);
        }
        handleContentClick(object);


    }

    /**
     * Replaces the queue contents with tracks. Playback starts only when position is in [0,
     * tracks.size()) and a cast session is connected. Otherwise only the queue changes.
     */
    public void playVideoList(List<MediaItem> tracks, int position) {
        if (mediaQueue != null) {
            mediaQueue.clear();
        } else {
            mediaQueue = new ArrayList<MediaItem>();
        }
        mediaQueue.addAll(tracks);
        if (position > -1 && tracks.size() > position) {
            final MediaItem mediaItem = tracks.get(position);
            if (isCastConnected()) {
                if (!isItemPlaying(mediaItem)) {
                    AppUtils.makeToast(this, "Please wait..", 0).show();
                    // The current player is prepared and released before new video details are
                    // requested, so two videos never play at once.
                    if (PlayerService.instance != null) {
                        removeNextVideoItems();
                        PlayerService.instance.clearCurrentItem();
                        PlayerService.instance.resetPlaybackState();
                    }
                    // The audio queue is paused only if it is actually playing. The broadcast lets
                    // play/pause controls and the notification pick up the new state.
                    if (PlayerService.instance != null && PlayerService.instance.isQueueActive() && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                        PlayerService.instance.pause();
                        PlayerService.instance.updateNotification();
                        PlayerService.instance.sendBroadcast(new Intent(PlayerService.ACTION_PLAY_STATE_CHANGED));
                    }
                    isPaused = true;
                    playRequested = true;
                    // indexOf finds the first equal item, so duplicates resolve to the earliest
                    // copy. For tracks [A, B, A] and position 2, both values become 0.
                    currentVideoPosition = mediaQueue.indexOf(mediaItem);
                    loadedCount = mediaQueue.indexOf(mediaItem);
                    currentMediaItem = mediaItem;
                    showMiniPlayer();
                    onPlaybackReset();
                    // Playback continues when the details arrive through this listener, so the
                    // state above must be set before the request.
                    dataManager.getVideoDetails(mediaItem, mediaMode, listingId, mediaLanguage, this, ixtaniaSource);
                } else {
                    AppUtils.makeToast(this, "Video already playing", 0).show();
                }
            }
        }
    }

    /**
     * The banner is shown only when it is asked for and the network can be used. Any failure, such
     * as a missing view, is logged, not thrown.
     */
    public void setAdBannerVisible(boolean isVisible) {
        try {
            RelativeLayout rlAd = (RelativeLayout) homeScreenFragment.findChildView(R.id.rl_ad_banner_sticky);
            if (isVisible && Logger.canUseNetwork(this)) {
                rlAd.setVisibility(View.VISIBLE);
            } else {
                rlAd.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void updateToolbarDividerAndShadow(boolean showDevider , boolean showShadow) {
        Logger.logWarning("HomeActivity","updateToolbarDeviderAndShadow::: showDevider:"+showDevider+" :: showShadow:"+showShadow);
        if(toolbar!=null) {
            // On Lollipop and later, the shadow comes from toolbar elevation. Below that, the
            // shadow request overrides showDevider, so the divider stands in for it. With no
            // toolbar, showDevider is used as passed.
            if (showShadow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setElevation(8.0F);
                } else {
                    showDevider = true;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setElevation(0);
                } else {
                    showDevider = false;
                }
            }
        }
        View devider = findViewById(R.id.toolbar_shadow);
        if (devider != null) {
            if (showDevider) {
                devider.setBackgroundColor(getResources().getColor(R.color.toolbar_devider_back));
            } else {
                devider.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }
    }

    public VideoActivityView getVideoView() {
        return videoView;
    }

    @Override
    public void onCollectionItemClick(ContentQuery query, int position) {
    }

    /**
     * Only MUSIC items are queued. A track is built locally from the item, while other media types
     * are fetched first with OPTION_ADD_TO_QUEUE. Failures are dropped silently.
     */
    @Override
    public void addToQueue(MediaItem item) {
        try {
            if (item.getMediaContentType() == MediaContentType.MUSIC) {

                if (item.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(item.getId(),
                            item.getTitle(),
                            item.getAlbumName(),
                            item.getArtistName(),
                            item.getImageUrl(),
                            item.getBigImageUrl(),
                            item.getImages(),
                            item.getAlbumId(),
                            item.getSourceSection());
                    List<Track> tracks = new ArrayList<Track>();
                    tracks.add(track);
                    playerBar.addToQueue(tracks, null, subSectionDescription);
                } else {
                    dataManager.getMediaDetails(item, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only artist radio and live stations are handled; other category types do nothing.
     */
    public void openCategoryItem(MediaItem mediaItem, MediaCategoryType mCategoryType) {
        try {
            if (mCategoryType == MediaCategoryType.TOP_ARTISTS_RADIO) {
                dataManager.getRadio(String.valueOf(mediaItem.getId()), MediaType.ARTIST.name().toLowerCase(), "", "", this, "1", false);
            } else if (mCategoryType == MediaCategoryType.LIVE_STATIONS) {
                playLiveStation(mediaItem);
            }
        } catch (Exception e) {
            //try to play the item
            if (mediaItem instanceof LiveStation) {
                playLiveStation(mediaItem);
            } else {
                if (mCategoryType == MediaCategoryType.LIVE_STATIONS) {
                    dataManager.requestLiveStation("" + mediaItem.getId(), mediaItem.getSourceSection(), mediaItem.getStreamingUrl(), this);
                }
            }
        }
    }

    @Override
    public void openAlbum(MediaItem item, boolean b) {

    }

    /**
     * Headphones being unplugged pause the cast player if it plays and any video that is playing, loading the
     * next item or showing an ad, unless the draggable player is closed. isCastActive is set even
     * if this throws.
     */
    public void handleBroadcastAction(String action) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            try {
                if (castContext != null && isCastPlaying()) {
                    handlePlaybackInterruption();
                }
                if (videoView != null) {
                    Logger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                }
                if (videoView != null && (videoView.isVideoPlaying() ||  videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                    Logger.logMessage("onPause HomeScreen ::::::::::::: 1");
                    videoView.onPause();
                    isBackStackReset = true;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            isCastActive = true;
        }
    }

    /**
     * Compares fragmentCount with backStackCount, the value stored by the previous call, and
     * stores the new count. For example, stored 2 and now 0 runs resetHomeScreen, gives the bar
     * the feed's tab back and stores 0.
     */
    public void handleBackStackChange(boolean isProcessResume) {
        try {
            int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
            Logger.logWarning("HomeActivity", "back stack changed " + fragmentCount);
            Logger.logWarning("HomeActivity", "back stack fragmentCount " + backStackCount);
            if (fragmentCount == 0 && backStackCount > 0) {
                resetHomeScreen();
                clearBackStackTabs();
                restoreLastTab();
                backStackCount = fragmentCount;
                Logger.logWarning("HomeActivity", "back stack resetHomeScreen");
            } else {

            // When one fragment is left after a previous non-zero count, the home screen and all
            // tabs are refreshed in addition to the comparison below.
            if(fragmentCount == 1 && backStackCount > 0){
                resetHomeScreen();
                refreshTabs();
            }

            // A smaller count (stored 3, now 2) or a resume restores the current fragment by name
            // and refreshes its tab. A larger count (stored 1, now 2) only resets the home screen,
            // and only when the current fragment is a MyMusicFragment.
            if (backStackCount > fragmentCount || isProcessResume) {
                String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                Logger.logWarning("HomeActivity", "back stack name " + name);
                setCurrentFragment(getSupportFragmentManager().findFragmentByTag(name));
                updateTabForBackStack();
                // After a pop the tab history keeps the feed's tab and one per entry left, and the
                // bar shows the last of them: the tab of the page in front.
                if (backStackCount > fragmentCount) {
                    while (selectedPositions.size() > fragmentCount + 1) {
                        selectedPositions.remove(selectedPositions.size() - 1);
                    }
                    restoreLastTab();
                }
            } else if (backStackCount < fragmentCount) {
                if (currentFragment2 != null && currentFragment2 instanceof MyMusicFragment) {
                    resetHomeScreen();
                }
            }
            backStackCount = fragmentCount;
            // Sent on every non-zero back-stack change so receivers can update tab state.
            sendBroadcast(new Intent("com.ixtania.myplay.activity.HOME_TAB_CHANGE"));
  }
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    public BaseFragment2 getCurrentFragment() {
        return currentFragment2;
    }

    public void handleAudioFocusChange(int focusChange) {
        try {
            Logger.logMessage(" ::::::::::::: onAudioFocusChange ::::::::::::::::::: " + focusChange);
            // Full and transient focus loss run the same pause as the noisy broadcast. Gain and
            // ducking leave playback as it is.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pause playback
                    try {
                        if (castContext != null && isCastPlaying()) {
                            handlePlaybackInterruption();
                        }
                        if (videoView != null) {
                            Logger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                        }
                        if (videoView != null && (videoView.isVideoPlaying() ||  videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                            Logger.logMessage("onPause HomeScreen ::::::::::::: 1");
                            videoView.onPause();
                            isBackStackReset = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    isCastActive = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Pause playback
                    try {
                        if (castContext != null && isCastPlaying()) {
                            handlePlaybackInterruption();
                        }
                        if (videoView != null) {
                            Logger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                        }
                        if (videoView != null && (videoView.isVideoPlaying() ||  videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                            Logger.logMessage("onPause HomeScreen ::::::::::::: 1");
                            videoView.onPause();
                            isBackStackReset = true;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    isCastActive = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        } catch (Exception e) {
            Logger.logInfo(getClass().getName() + ":605", e.toString());
        }

    }

    @Override
    public void onPlaylistOpened(ContentQuery query, int itemIndex) {
        // Without a connection this returns before the query or playlist is touched.
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(this);
            return;
        }
        Playlist playlist = query.getPlaylist();
        Map<String, List<String>> images = null;
        // The images map is built only when images exist, so the item gets null rather than an
        // empty list.
        if (playlist.getImages(6).size() > 0) {
            images = new HashMap<String, List<String>>();
            images.put("image_500x500", playlist.getImages(6));
        }
        MediaItem mediaItem = new MediaItem(playlist.getId(), playlist.getName(), null, null, null, playlist.getImageUrl(),
                MediaType.PLAYLIST.toString().toLowerCase(), 0, 0L, AnalyticsKeys.ScreenSource.myplaylist.toString());
        mediaItem.setScreenSource("my_playlist");
        mediaItem.setMediaType(MediaType.PLAYLIST);
        mediaItem.setImages(images);
        // The track count is narrowed to int.
        mediaItem.setTrackCount((int) playlist.getTrackCount());
        mediaItem.setMediaContentType(MediaContentType.MUSIC);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MediaDetailsFragment mediaDetailsFragment = new MediaDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        args.putString("flurry_source_section", AnalyticsKeys.ScreenSource.recently_played.toString());
        args.putBoolean("isfrom_user_playlist", true);
        mediaDetailsFragment.setArguments(args);
        // Added under the tag and back-stack name "MediaDetailsActivity", which
        // handleBackStackChange uses to restore the current fragment.
        transaction.add(R.id.home_browse_by_fragmant_container, mediaDetailsFragment, "MediaDetailsActivity");
        transaction.addToBackStack("MediaDetailsActivity");
        transaction.commitAllowingStateLoss();
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        notifyAllTabsRefresh();
    }

    @Override
    public void onMediaSelected(MediaItem item) {
    }

    public void onMiniPlayerToggled(boolean isVisible) {
    }

    public void clearContinueListening() {
        if (continueListeningItems != null) {
            continueListeningItems.clear();
        }
    }

    public void openPlaylistFragment(int index) {
        HomeActivity.refreshHome(HomeActivity.this);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        HomeActivity.notifyAllTabsRefresh();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PlaylistsFragment playlistFragment = new PlaylistsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("flurry_source_section", AnalyticsKeys.ScreenSource.myplaylist.toString());
        arguments.putInt(PlaylistsFragment.REDIRECT_KEY, index);
        playlistFragment.setArguments(arguments);
        transaction.add(R.id.home_browse_by_fragmant_container, playlistFragment, "PlayListActivity");
        transaction.addToBackStack("PlayListActivity");
        // The current fragment is set before the transaction commits, so back-stack handling sees
        // the playlist screen.
        setCurrentFragment(playlistFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called by any of the components which need to add item to save offline list.
     * 
     * @param mediaItem
     */
    @Override
    public void saveOffline(MediaItem mediaItem) {
        Logger.logWarning("HomeActivity","Save Offline: "+mediaItem.getId());
        if(mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            if(mediaItem.getMediaType() == MediaType.TRACK) {
                AudioCacheHelper.saveOffline(this,mediaItem,
                        new Track(mediaItem.getId(),
                                mediaItem.getTitle(),
                                mediaItem.getAlbumName(),
                                mediaItem.getArtistName(),
                                mediaItem.getImageUrl(),
                                mediaItem.getBigImageUrl(),
                                mediaItem.getImages(),
                                mediaItem.getAlbumId(),
                                mediaItem.getSourceSection()));
                AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuSong.toString(), mediaItem);
            }
            else if(mediaItem.getMediaType() == MediaType.ALBUM
                    || mediaItem.getMediaType() == MediaType.PLAYLIST) {
                dataManager.getMediaDetails(mediaItem, PlayerOption.OPTION_SAVE_OFFLINE,this);
                if(mediaItem.getMediaType() == MediaType.ALBUM) {
                    AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), mediaItem);
                }
                else {
                    AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), mediaItem);
                }
            }
        }
        else {
            AudioCacheHelper.saveOffline(this,mediaItem, null);
            AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), mediaItem);
        }
    }

    /**
     * Runs only while castEventTracker is set. Afterwards it always clears cachedPosition and castEventTracker, so
     * each tracker reports at most once, even after a failure.
     */
    public void saveListeningProgress(boolean force) {
        if (castEventTracker != null) {
            try {
                String mediaId  = ""+currentItem.getId();
                if(!TextUtils.isEmpty(mediaId)) {
                    CastEventTracker.VideoPlayInfo trakingInfo = castEventTracker.trackingDetails.get(mediaId);
                    // Fallback position taken before the live player is asked, so it is still
                    // there if that call throws.
                    int  repeatedCurrentPos = (int) cachedPosition;
                    if(!TextUtils.isEmpty(trakingInfo.mediaId) && mediaId.equals(trakingInfo.mediaId)) {
                        try {
                                if(force) {
                                  // The live player position is preferred, and cachedPosition is
                                  // used only when the live value reads 0. For example, live 0 and
                                  // cached 45000 reports 45000. Nothing is reported when neither
                                  // is positive.
                                  long  pempliryRepeatedPostion = getRemoteClient().getApproximateStreamPosition();
                                        if (pempliryRepeatedPostion == 0L) {
                                            pempliryRepeatedPostion = repeatedCurrentPos;
                                        }
                                        if (pempliryRepeatedPostion > 0) {
                                            // The long position is narrowed to int here, and force
                                            // is passed through unchanged.
                                            castEventTracker.stopTracking(force, (int) pempliryRepeatedPostion, mediaId);
                                        }
                                }else {
                                    long  pempliryRepeatedPostion =  getRemoteClient().getApproximateStreamPosition();
                                        if (pempliryRepeatedPostion == 0L) {
                                            pempliryRepeatedPostion = repeatedCurrentPos;
                                        }
                                        if (pempliryRepeatedPostion > 0) {
                                            castEventTracker.stopTracking(force, (int) pempliryRepeatedPostion, mediaId);
                                        }
                                }
                        } catch (Exception e) {
                            // If reading the player position fails, the cached position is
                            // reported instead, but only when it is positive.
                            if (repeatedCurrentPos > 0) {
                                castEventTracker.stopTracking(force, repeatedCurrentPos, mediaId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            cachedPosition = 0L;
            castEventTracker = null;
        }
    }

    /**
     * On ACTION_UP in the search screen, the touch is dispatched first and then the soft keyboard
     * is hidden. This is skipped when the touch lands inside the search bar or the focused view,
     * or when focus moved to another EditText or SearchView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        boolean dispatched = false;
        try {
            if(event.getAction() == MotionEvent.ACTION_UP){
                if (currentFragment2 != null &&currentFragment2 instanceof SearchFragment) {
                    View v = getCurrentFocus();
                    if (v != null) {
                        // Each early return hands back this result, so super.dispatchTouchEvent is
                        // called only once per event.
                        handled = super.dispatchTouchEvent(event);
                        dispatched = true;
                        View newV = getCurrentFocus();
                        // If the touch cleared focus, the previously focused view stands in so the
                        // bounds check and keyboard hiding still have a view.
                        if(newV == null) {
                            newV = v;
                        }
                        if (newV.equals(v)) {
                            Rect outRect = new Rect();
                            int[] location = new int[2];
                            View view = ((SearchFragment) currentFragment2).getSearchBarView() ;
                            if(view!=null) {
                                view.getLocationOnScreen(location);
                                outRect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
                                if(outRect.contains((int) event.getX(), (int) event.getY()))
                                    return handled;
                            }

                            v.getLocationOnScreen(location);

                            outRect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());

                            if (outRect.contains((int)event.getX(), (int)event.getY()))
                                return handled;
                        }else {
                            if (newV instanceof EditText||newV instanceof SearchView) {
                                return handled;
                            }
                        }
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(newV .getWindowToken(), 0);
                        newV .clearFocus();
                        return handled;
                    }

                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Every other event, and any path that did not return above, is dispatched here, unless
        // the event was already dispatched before an exception cut the search-screen path short.
        // An exception is logged and reported as not handled.
        if (dispatched) {
            return handled;
        }
        try {
            handled = super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Logger.logException(e);
            handled = false;
        }
        return handled;
    }

    /**
     * The launch extras are checked in a fixed order (finish_all, finish_restart, finish_app), and
     * only the first one set is honoured. Full view setup runs only when none of them is set.
     */
    public void initializeHome() {
        int flags = 6 << 0;
        setupCastPlayerBar();
        AppUtils.setupStatusBar(this);
        loadThemeBackground();
        cacheStore = new CacheStore(this);
        setupDrawers();
        resetToolbar();

        Logger.logMessage("Track HomeActivity onCreate");
        Logger.logMessage("1 HomeTime:" + String.valueOf(System.currentTimeMillis()));
        HomeActivity.this.instance = null;
        HomeActivity.this.instance = this;
        Bundle extras = getIntent().getExtras();

        // fromAlert keeps its prior value unless the extra is present.
        if (extras != null && extras.containsKey("from_alert")) {
            fromAlert = extras.getBoolean("from_alert");
        }

        alertHandled = fromAlert;

        if (this.getIntent().getBooleanExtra("finish_all", false)) {
            super.finish();
        } else if (this.getIntent().getBooleanExtra("finish_restart", false)) {
            restartWithSkipAd();
        } else if (this.getIntent().getBooleanExtra("finish_app", false)) {
            playerBar.stopQueueUpdates();
            preferences.setAppSessionActive(false);
            preferences.setPlayerSessionActive(false);
            preferences.setVideoSessionActive(false);
            super.onBackPressed();
            finish();
        } else {

            Logger.logMessage("2 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            FragmentManager.enableDebugLogging(false);

            Logger.logMessage("3 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // initialize views.
            setupRadialMenuTouch();
            Logger.logMessage("4 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // initialize display metrics.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Logger.logMessage("6 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // skip_ad is read when the posted task runs, not when it is posted.
            CacheCallbacks.getInstance().postAd(new Runnable() {
                @Override
                public void run() {
                    if (!getIntent().getBooleanExtra("skip_ad", false))
                        AdManager.getInstance(HomeActivity.this).showInterstitial();
                }
            });

            Logger.logMessage("7 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // The promo banner of the home and radio tabs: onSuccess 200019 applies it to its targets.
            dataManager.getPromoUnit(this);


            Logger.logMessage("8 HomeTime:" + String.valueOf(System.currentTimeMillis()));

            // The feature switch is a string resource; Boolean.parseBoolean treats anything but
            // "true" (any case) as off.
            if (Boolean.parseBoolean(appContext.getResources().getString(R.string.rate_app_on_off))) {
                new AppRater(HomeActivity.this).checkInBackground(true);
            }
            // Loads the followed artists the artist tiles read (FavoriteArtistService.isFollowing).
            dataManager.startFavoriteArtistService(appContext);
            // The day's image prefetch and the stream history; the version check (200076) and the
            // subscription status (200073) answer this screen.
            dataManager.startImagePrefetch();
            dataManager.startStreamHistoryService(appContext);
            dataManager.checkAppUpdate(this);
            dataManager.getSubscriptionStatus(this, false, null, null);
            // What an earlier run played: its pending pings, its last song and video.
            dataManager.notifyPingApplicationStarts();
            dataManager.sendLastPlayedStreamEvent();
            dataManager.sendLastVideoPlayedEvent();

            Logger.logMessage("9 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // initialize player bar.
            playerBar = createPlayerBarFragment();

            Logger.logMessage("10 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            Logger.logWarning("AudioFocusHelper", "AudioFocusManager Instance"
                    + (AudioFocusManager.getInstance() != null));

            overlayView = findViewById(R.id.toolbar_shadow);

            // A failed lookup leaves bottomTabBar null, and the tab listener setup below is then
            // skipped.
            try {
                bottomTabBar = (HomeBottomTabBar) homeScreenFragment.findChildView(R.id.home_bottom_tab_bar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (preferences.isDarkTheme()) {
                // ColorStateList uses the first row whose states match, so the row order decides
                // the color; each row pairs with the color at the same index.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                };
                int[] colors = new int[]{getResources().getColor(R.color.white),
                        getResources().getColor(R.color.home_bottom_tab_color_gray),
                        getResources().getColor(R.color.home_bottom_tab_color_gray),
                        getResources().getColor(R.color.white)
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                bottomTabBar.setItemIconTintList(colorStateList);
                bottomTabBar.setItemTextColor(colorStateList);
            }
            if (bottomTabBar != null) {
                bottomTabBar.setOnTabChangeListener(new HomeBottomTabBar.OnTabChangeListener() {

                    @Override
                    public void onTabSelected(int id) {
                        // Each selection hides the status bar and resets subSectionDescription to
                        // its default before the tab sets its own.
                        Logger.logMessage("showNoDataDialog ::::::::::::::::: onTabSelected " + id);
                        AppUtils.setStatusBarVisible(false);
                        String eventName = null;
                        subSectionDescription = "No sub section description";
                        if (id == R.id.home_bottom_tab_music) {
                                currentTabId = R.id.home_bottom_tab_music;
                                contentType = MediaContentType.MUSIC;
                                updateToolbarDividerAndShadow(false, true);
                                setBottomBarEnabled(false);
                                if (contentType == MediaContentType.VIDEO) {
                                    try {
                                        eventName = AnalyticsEvent.VideoSection.toString();
                                    } catch (Exception e) {
                                    }

                                } else {
                                    try {
                                        subSectionDescription = PlayerSection.MusicNew.toString();
                                        eventName = AnalyticsEvent.MusicSection.toString();
                                    } catch (Exception e) {
                                    }

                                }
                                if (drawerLayout != null) {
                                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                        drawerLayout.closeDrawers();
                                    }
                                }

                                resetTabContent();


                                HomeContentFragment fragment = new HomeContentFragment();
                                fragment.setContinueListening(cachedContinueItems);
                                fragment.setSliderListener(HomeActivity.this);

                                // begins a fragment transaction
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                                // On the first launch the music fragment is added without a back
                                // stack entry and without a page view. Every later selection
                                // records a tab_music entry and tracks music_home.
                                if (isFirstLaunch) {
                                    ft.add(R.id.home_browse_by_fragmant_container, fragment, "tab_music");
                                    isFirstLaunch = false;
                                } else {
                                    CommonAnalytics.trackPageView(HomeActivity.this, "music_home");
                                    ft.add(R.id.home_browse_by_fragmant_container, fragment, "tab_music");
                                    // adds the transaction to the back stack
                                    ft.addToBackStack("tab_music");
                                }

                                ft.commitAllowingStateLoss();
                                applyPromoUnitToTabs();
                                selectBottomTab(R.id.home_bottom_tab_music);
                                resetHomeScreen();
                                resetToolbar();

                                // The ad shows only when the music tab state is 2 and the tab
                                // reports ready.
                                if (preferences.getMusicTabState() == 2
                                        && preferences.isMusicTabReady())
                                    AdManager.getInstance(HomeActivity.this).showInterstitial();

                                String tabName = MediaCategoryType.NEW.toString();
                                Map<String, String> eventMap2 = new HashMap<String, String>();
                                Logger.logWarning("HomeActivity", "TabSelected: " + tabName);
                                eventMap2.put(AnalyticsKeys.AnalyticsKey2.TabSelected.toString(), tabName);
                                // eventName stays null if building the name threw above.
                                AnalyticsTracker.logEventData(eventName, eventMap2);

                                handleHomeMoreIntent();
                                syncTabState();

                        }
                            // Unlike music, search neither changes contentType nor closes the
                            // drawer.
                        else if (id == R.id.home_bottom_tab_search) {
                                currentTabId = R.id.home_bottom_tab_search;
                                updateToolbarDividerAndShadow(false, true);
                                resetTabContent();
                                setBottomBarEnabled(false);
                                CommonAnalytics.trackPageView(HomeActivity.this, "search");
                                showSearchTab(false, false);
                                selectBottomTab(R.id.home_bottom_tab_search);
                                syncTabState();
                        }
                            // openedTabPosition is updated only by this tab, and initializeHome
                            // passes it to selectHomeSection.
                        else if (id == R.id.home_bottom_tab_download) {
                                AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Offline.toString(), AnalyticsKeys.AnalyticsAction.open.toString(), "", 0);
                                currentTabId = R.id.home_bottom_tab_download;
                                updateToolbarDividerAndShadow(false, true);
                                resetTabContent();
                                contentFragment = new MyMusicFragment();
                                openedTabPosition = R.id.home_bottom_tab_download;
                                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                                ft2.add(R.id.home_browse_by_fragmant_container, contentFragment, "tab_download");
                                ft2.addToBackStack("tab_download");
                                ft2.commitAllowingStateLoss();
                                selectBottomTab(R.id.home_bottom_tab_download);
                                CommonAnalytics.trackPageView(HomeActivity.this, "my music");
                                if (preferences.isOfflineMode()) {
                                }
                                syncTabState();
                        }
                            // The profile tab only toggles the end drawer. currentTabId and the
                            // fragment container stay as they were.
                        else if (id == R.id.home_bottom_tab_profile) {
                                if (drawerLayout != null) {
                                    if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                        drawerLayout.closeDrawers();
                                    } else {
                                        CommonAnalytics.trackPageView(HomeActivity.this, "profile");
                                        drawerLayout.openDrawer(Gravity.END);
                                    }
                                }
                        }
                    }

                    @Override
                    public void onTabReselected(int id) {
                        if (id == R.id.home_bottom_tab_music) {
                            try {
                                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                    // name of the top back stack entry
                                    String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                                    Logger.logWarning("HomeActivity", "back stack name " + tag);
                                    if (!(getSupportFragmentManager().findFragmentByTag(tag) instanceof HomeContentFragment)) {
                                        // Music reopens through openMusicTab and resetHomeScreen
                                        // instead of onTabSelected.
                                        openMusicTab();
                                        resetHomeScreen();
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        } else if (id == R.id.home_bottom_tab_search) {
                            try {
                                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                    String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                                    Logger.logWarning("HomeActivity", "back stack name " + tag);
                                    if (!(getSupportFragmentManager().findFragmentByTag(tag) instanceof SearchFragment)) {
                                        onTabSelected(R.id.home_bottom_tab_search);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        } else if (id == R.id.home_bottom_tab_download) {
                            try {
                                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                    String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                                    Logger.logWarning("HomeActivity", "back stack name " + tag);
                                    if (!(getSupportFragmentManager().findFragmentByTag(tag) instanceof MyMusicFragment)) {
                                        onTabSelected(R.id.home_bottom_tab_download);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        } else if (id == R.id.home_bottom_tab_profile) {
                            if (drawerLayout != null) {
                                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                    drawerLayout.closeDrawers();
                                } else {
                                    drawerLayout.openDrawer(Gravity.END);
                                }
                            }
                        }
                        else {
                            resetTabContent();
                            ScreenTracker.trackCurrentScreen();

                        }
                    }

                });
            }

            Logger.logMessage("14 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // The launch intent is routed through onNewIntent only when no deep link was opened,
            // and dataLoaded is set only in that case.
            if (!deepLinkOpened) {
                onNewIntent(getIntent());
                dataLoaded = true;
            }

            Logger.logMessage("15 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // serverMessageRunnable runs 3 seconds after setup.
            handler.postDelayed(serverMessageRunnable, 3000);

            Logger.logMessage("16 HomeTime:" + String.valueOf(System.currentTimeMillis()));
            // The null check keeps the receiver from being registered twice on the same instance.
            if (resumeReceiver == null) {
                resumeReceiver = new ResumeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.ixtania.myplay.activity.intent.action.ualink");
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(resumeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(resumeReceiver, filter);
                }
            }
            Logger.logMessage("Track HomeActivity onCreate finish");

            preferences.setFirstRunDone(false);
            preferences.setSplashShown(true);
            preferences.setHomeReady(true);
            registerReceivers();
            preferences.setAppSessionActive(true);

            // Only users who are not logged in get this listener.
            if (!preferences.isUserLoggedIn()) {
                notificationRegistrar.registerListener((MainSearchResultsFragment.SearchItemListener) this);

            }

            String deviceToken = preferences.getPushToken();

            // The session is refreshed before the guest check. Device registration needs a
            // non-guest user and a non-empty push token.
            preferences.refreshSession();
            if (!preferences.isGuestSession() && !TextUtils.isEmpty(deviceToken)) {
                hasPendingSync = preferences.isSyncPending();
                String deviceID = AppUtils.getDeviceId(getApplicationContext());

                notificationRegistrar.registerDevice(this, deviceID);
            }

            selectHomeSection(openedTabPosition);

            // The back stack listener is added after the first tab selection, so
            // handleBackStackChange sees only later changes.
            getSupportFragmentManager().addOnBackStackChangedListener(
                    new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged() {
                            Logger.logMessage(" ::::::::::::::::::: addOnBackStackChangedListener");
                            handleBackStackChange(false);
                        }
                    });
            setCastCurrentIndex();

            if (AppUtils.shouldShowLoginPrompt()) {
                // The delayed UI tasks catch their own exceptions, so a failure after a delay does
                // not crash the screen. The login prompt runs after 2 seconds and the tab state
                // check after 4.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showMiLoginDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkTabState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 4000);

            // When state was saved, every back stack entry above the first is popped from the top
            // down by its id with flag 1. For example, a count of 4 pops the entries at indices 3,
            // 2 and 1 and keeps index 0. The saved tabs are then rebuilt.
            if (savedState != null) {
                try {
                    int backCount = getSupportFragmentManager().getBackStackEntryCount();
                    final int count = backCount;
                    // pops the back stack entries above the first one
                    for (int i = backCount; i > 1; i--) {
                        Logger.logInfo("backCount", count + "");
                        int id = getSupportFragmentManager().getBackStackEntryAt(i - 1).getId();
                        getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    clearBackStackTabs();
                    restoreBottomTab();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshMiniPlayer();


            adManager = AdManager.getInstance((Context) this);
            // The splash interstitial is handed to onInterstitialAdLoaded; clearAdListener drops it.
            adManager.setAdListener(this);
            // The language onboarding answers request 102, whose dialog ends it.
            if (preferences.isOnBoardingPending()) {
                startActivityForResult(new Intent(this, LanguageSelectionActiviy.class)
                        .putExtra(LanguageSelectionActiviy.screenExtraKey, "onapp"), 102);
            }

            videoView = new VideoActivityView();
            try {
                videoView.initialize(this, homeScreenFragment.findChildView(R.id.rlVideoViewMain));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // android.os.Trace exists only from API 18, so the call is guarded.
            if (Build.VERSION.SDK_INT >= 18) {
                Trace.endSection();
            }
            Logger.logWarning("Time Diff Test", "End Time ::::::::::::::::" + AppUtils.getTimestamp());

            setupStickyBanner();
        }
    }

    void addBackStackTab(int selectedId) {

        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        Logger.logMessage("BottomNavigation Add ::::::: 0 " + stackCount);
        // Pad the tab history so it lines up with the back stack entries: the feed's tab first,
        // then one per entry, the pages opened without a tab taking the tab under them
        if (stackCount >= selectedPositions.size() && selectedPositions.size() > 0) {
            int tabIndex = selectedPositions.get(selectedPositions.size() - 1);
            for (int i = selectedPositions.size(); i <= stackCount; i++) {
                selectedPositions.add(tabIndex);
            }
        }

        selectedPositions.add(selectedId);

        Logger.logMessage("BottomNavigation Add ::::::: 1 " + selectedPositions.size());
    }

    public void openArtistDetail(MediaItem ai) {
        // Offline with login required, the detail page is not opened and the callback path runs
        // instead.
        if (!AppUtils.isOnline() && preferences.isOfflineAlertEnabled()) {
            try {
                showOfflineAlert(new ActivityCallback() {});
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            ArtistDetailFragment fragment = new ArtistDetailFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIAITEM_DATA", ai);
            bundle.putString("flurry_source_section", ai.getSourceSection());
            bundle.putBoolean("isnotification", alertHandled);
            // Playback is requested when "artistpage" is set, or when "artistpagemore" comes with
            // a "content_type" extra, which is also passed on.
            boolean isNeedToPlaySong = getIntent().getBooleanExtra("artistpage", false);
            if (getIntent().getBooleanExtra("artistpagemore", false)) {
                if (getIntent().getExtras().containsKey("content_type")) {
                    bundle.putString("moreContnetType", getIntent().getStringExtra("content_type"));
                    isNeedToPlaySong = true;
                }
            }
            bundle.putBoolean("isneedtoplay", isNeedToPlaySong);

            fragment.setArguments(bundle);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add(R.id.home_browse_by_fragmant_container, fragment, "ArtistDetailFragment");

            ft.addToBackStack("ArtistDetailFragment");

            ft.commit();

            findViewById(R.id.progressbar).setVisibility(View.GONE);
            findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            notifyAllTabsRefresh();

            // The notification flag applies to one detail page only; it is reset after being
            // passed on.
            alertHandled = false;
        }
    }

    public void hideCastMenuItem(boolean flag) {
        // Runs after 500 ms. If the options menu has not been created or has no route item,
        // nothing happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (menu != null) {
                    MenuItem item = menu.findItem(R.id.media_route_menu_item);
                    if (item != null) {
                        updateCastViews();
                        item.setVisible(false);
                        onVideoCleared();
                    }
                }
            }
        }, 500);
    }

    public void playVideo(MediaItem item) {
        // The item started below is the queue entry at the player's current index, not the
        // argument. The argument is only compared against what the cast session reports. The
        // current index must fall inside the player's queue, or get(pos) throws.
        int pos = PlayerManager.getInstance().getCurrentIndex();
        resetPlaybackUi();
        if (mediaQueue != null) {
            mediaQueue.clear();
        } else {
            mediaQueue = new ArrayList<>();
        }
        mediaQueue.addAll(PlayerManager.getInstance().getPlayingQueue());
        if (!isItemPlaying(item)) {
            if (isVideoPlaying()) {
                // Progress is saved here, while the service still holds its current item; the next
                // block clears it.
                saveListeningProgress(false);
            }
            if (PlayerService.instance != null) {
                removeNextVideoItems();
                PlayerService.instance.clearCurrentItem();
                PlayerService.instance.resetPlaybackState();
            }
            // Only an active service that is currently PLAYING gets paused and reset. An idle or
            // paused service is left as the block above put it.
            if (PlayerService.instance != null && PlayerService.instance.isQueueActive()
                    && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                PlayerService.instance.pause();
                PlayerService.instance.resetPlayer();
                // Updating UI elements of audio players.
                Intent intent = new Intent(PlayerService.ACTION_PLAY_STATE_CHANGED);
                PlayerService.instance.sendBroadcast(intent);
            }
            AppUtils.makeToast(this, "Please wait..", Toast.LENGTH_SHORT).show();
            // Both flags are raised before the mini player and the load call below run, so code
            // reading them sees a request in progress.
            isPaused = true;
            playRequested = true;
            currentVideoPosition = pos;
            loadedCount = pos;
            currentMediaItem = mediaQueue.get(pos);
            onPlaybackReset();
            showMiniPlayer();
            dataManager.getVideoDetails(currentMediaItem, mediaMode, listingId, mediaLanguage, this, ixtaniaSource);
        } else {
            AppUtils.makeToast(this, "Video already playing", Toast.LENGTH_SHORT).show();
        }

    }

    public void setLoadingState(boolean isLoading) {

    }

    public boolean hasAdBanner() {
        boolean hasAdBanner = false;
        try {
            // True only when the network check passes and the sticky ad container holds a child
            // view. Any exception, such as a missing view, gives false.
            if (Logger.canUseNetwork(this)) {
                RelativeLayout adLayout = (RelativeLayout) homeScreenFragment.findChildView(R.id.rl_ad_banner_sticky);
                hasAdBanner = adLayout.getChildCount() > 0;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return hasAdBanner;
    }

    @Override
    public void clearAdListener() {
        if (adManager != null) {
            adManager.setAdListener((AdManager.AdListener) null);
        }
    }

    @Override
    public void finish() {
        Logger.logMessage("::::::::::::::::: finish ::::::::::::;; home");
        // The cast session is disconnected before the activity finishes. A failing disconnect is
        // printed and finishing still goes ahead.
        if (castContext != null && isCastConnected()) {
            onPlaybackIdle();
            try {
                CastContext.getSharedInstance(this).getSessionManager().endCurrentSession(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    public void playItemNow(MediaItem item) {
        resetPlaybackUi();
        // Replaces the whole player queue with the single item before any playback checks. This
        // happens even when the item turns out to be playing already.
        PlayerManager.getInstance().clearQueue();
        if (mediaQueue != null) {
            mediaQueue.clear();
        } else {
            mediaQueue = new ArrayList<>();
        }
        mediaQueue.add(item);
        PlayerManager.addToQueue(item);
        if (!isItemPlaying(item)) {
            if (isVideoPlaying()) {
                saveListeningProgress(false);
            }
            if (PlayerService.instance != null) {
                removeNextVideoItems();
                PlayerService.instance.clearCurrentItem();
                PlayerService.instance.resetPlaybackState();
            }
            if (PlayerService.instance != null && PlayerService.instance.isQueueActive()
                    && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                PlayerService.instance.pause();
                PlayerService.instance.resetPlayer();
                // Updating UI elements of audio players.
                Intent intent = new Intent(PlayerService.ACTION_PLAY_STATE_CHANGED);
                PlayerService.instance.sendBroadcast(intent);
                PlayerService.instance.resetPlayer();
            }

            AppUtils.makeToast(this, "Please wait..", Toast.LENGTH_SHORT).show();
            isPaused = true;
            playRequested = true;
            // The queue was just reduced to this one item, so both indexes come out as 0.
            currentVideoPosition = mediaQueue.indexOf(item);
            loadedCount = mediaQueue.indexOf(item);
            currentMediaItem = item;
            onPlaybackReset();
            showMiniPlayer();
            dataManager.getVideoDetails(item, mediaMode, listingId, mediaLanguage, this, ixtaniaSource);
        } else {
            AppUtils.makeToast(this, "Video already playing", Toast.LENGTH_SHORT).show();
        }
    }

    public void setPendingFlag(boolean pending) {
        adShown = pending;
    }

    public void showMiniPlayer() {
        // The bar view is looked up lazily on first use and then kept.
        if (miniCastPlayerBar == null) {
            miniCastPlayerBar = (LinearLayout)findViewById(R.id.llMiniCastPlayerBar);
        }
        // The mini player is shown only when casting is available and a cast player is there.
        if (castContext != null && isPlayerReady()) {
            castMessageShown = true;
            onPlaybackIdle();

            currentFragment = getMiniControllerFragment();
            // Artwork is loaded only for the cast player type, and only when the current item has
            // a non-empty artwork URL.
            if (currentFragment instanceof MiniControllerFragment && playerType == AppConstants.secondType) {
                try {
                    ImageView iconView = (ImageView) ((MiniControllerFragment) currentFragment).getView()
                            .findViewById(R.id.icon_view);
                    if (iconView != null) {
                        Logger.logWarning("MiniPlayerArtwork", "Image not already available");
                        if (instance != null && instance.currentItem2 != null) {

                            String imageUrl = instance.currentItem2.getArtworkUrl();
                            Logger.logWarning("MiniPlayerArtwork", "Image not already available :: " + imageUrl);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                ImageLoader.getInstance(this).loadImage(null, imageUrl,
                                        iconView, R.drawable.ic_default_blur_music, null);
                            }
                        }
                    } else {
                        Logger.logWarning("MiniPlayerArtwork", "Image already available");
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            // The visibility check avoids redundant layout changes when the bar is already shown.
            if (miniCastPlayerBar.getVisibility() != LinearLayout.VISIBLE) {
                miniCastPlayerBar.setVisibility(View.VISIBLE);
            }
            if (homeListener != null) {
                homeListener.onActionStarted();
            }
        }

    }

    public void restoreBottomTab() {
        try {
            // Returns to the first recorded tab and then drops the whole history. On an empty
            // history get(0) throws, the catch logs it, and no tab is selected.
            bottomTabBar
                    .selectTab(selectedPositions.get(0));
            selectedPositions.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBottomViewVisible(boolean isVisible) {
        try {
            final View touchViewHandler = findViewById(R.id.rlTouchView);
            if (isVisible) {
                collapseRadialMenu();
                touchViewHandler.setVisibility(View.VISIBLE);
                radialButtonLayout.setVisibility(View.VISIBLE);
                homeScreenFragment.findChildView(R.id.view_mini_music_player_back).setVisibility(View.VISIBLE);
                if (lastTabId <= 0) {
                    captureCastButtonPosition();
                }
            } else {
                collapseRadialMenu();
                touchViewHandler.setVisibility(View.GONE);
                radialButtonLayout.setVisibility(View.GONE);
                homeScreenFragment.findChildView(R.id.view_mini_music_player_back).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // PlayerService.instance may be null here. This separate catch keeps that from skipping
        // the tab update below.
        try {
            Logger.logWarning("BottomView", "BottomView isVisible : " + isVisible + " ::Loading " + PlayerService.instance.isLoading());
            Logger.logWarning("BottomView", "BottomView isVisible : " + isVisible + " ::Size " + PlayerService.instance.getQueueSize());
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            boolean isQueueOrPlayerVisible = isVisible;
            // When the bottom views are hidden but the player bar still has queued items, the
            // player tab stays visible.
            if (playerBar != null && !isVisible && playerBar.getQueueSize() > 0) {
                isQueueOrPlayerVisible = true;
            }

            if (bottomTabBar != null) {
                Menu menu = bottomTabBar.getMenu();
                if (menu != null) {
                    final MenuItem playerItem = menu.findItem(R.id.home_bottom_tab_player);
                    if (playerItem != null) {
                        // Cancels the previous pending update, so only the most recent call
                        // changes the player tab after the 1500 ms delay. The item is always
                        // disabled, whether shown or hidden.
                        if (pendingAction != null) {
                            handler.removeCallbacks(pendingAction);
                        }
                        final boolean shown = isQueueOrPlayerVisible;
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    playerItem.setVisible(shown);
                                    playerItem.setEnabled(false);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        };
                        handler.postDelayed(pendingAction, 1500);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean isItemPlaying(MediaItem m) {
        boolean playing = false;
        try {
            // Any failure, such as no cast session, no media info or no "itemId" in the custom
            // data, leaves the result false. Ids are compared as strings.
            MediaInfo mediaInfo = getRemoteClient().getMediaInfo();
            if (mediaInfo != null) {
                String itemId = mediaInfo.getCustomData().get("itemId").toString();
                if (!TextUtils.isEmpty(itemId)) {
                    playing = itemId.equals(m.getId() + "");
                }
            }
        } catch (Exception e) {
        }
        return playing;
    }

    public void refreshMiniPlayer() {
        currentFragment = getMiniControllerFragment();
        if (castContext != null) {
            onPlaybackIdle();
        }
    }

    public void hideMiniPlayer() {
        // Hiding needs both casting available and a bar that was looked up earlier. Listeners are
        // told the action finished only in that case.
        if (castContext != null && miniCastPlayerBar != null) {
            onPlaybackIdle();
            currentFragment = getMiniControllerFragment();

            if (miniCastPlayerBar.getVisibility() != LinearLayout.GONE) {
                miniCastPlayerBar.setVisibility(View.GONE);
            }
            if(homeListener!=null){
                homeListener.onActionFinished();
            }
        }
    }

    public void hideMiniPlayerIfShown() {
        try {
            // currentFragment marks that the mini player was set up before. Without it, or without
            // the bar, nothing is hidden. Exceptions here are ignored.
            if (currentFragment != null && miniCastPlayerBar != null) {
                onPlaybackIdle();
                currentFragment = getMiniControllerFragment();
                miniCastPlayerBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public void showDownloadTab() {
        openedTabPosition = R.id.home_bottom_tab_download;
        // The tab is selected immediately. The offline fragment is shown 200 ms later, from the
        // handler.
        bottomTabBar.selectTab(openedTabPosition, false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOfflineFragment();
            }
        }, 200);
    }

    public boolean isSuspended() {
        return hasPendingUpdate;
    }

    @Override
    public void restartApp() {
        super.restartApp();
    }

    public void handleIntentExtras2() {
        Logger.logMessage("isOnCreate ::::::::::::::: " + dataLoaded);
        // The flag is cleared first, so the delayed block runs once per time dataLoaded is set,
        // however often this method is called.
        if (dataLoaded) {
            dataLoaded = false;
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The launch intent's content link (song, album, playlist or video id,
                        // featured and latest pages), unless a link was opened already.
                        if (!deepLinkOpened) {
                            handleIntentExtras();
                        }
                        Logger.logMessage("isOnCreate ::::::::::::::: " + getIntent().getStringExtra("global_menu_id"));
                        if (getIntent().getStringExtra("global_menu_link_type") != null) {
                            MenuFragment menuFragment = HomeActivity.this.menuFragment == null ? createMenuFragment() : HomeActivity.this.menuFragment;
                            MenuFragment.GlobalMenuItem item = menuFragment.new GlobalMenuItem("",
                                    null, "", getIntent().getStringExtra("global_menu_id"),
                                    getIntent().getStringExtra("global_menu_link_type"),
                                    getIntent().getStringExtra("global_menu_html_url")
                                    , getIntent().getStringExtra("global_menu_popup_msg"), null);
                            openGlobalMenu(item, null);
                            // The global menu extras are removed after opening, so a later call
                            // with the same intent does not open the menu again.
                            getIntent().removeExtra("global_menu_id");
                            getIntent().removeExtra("global_menu_html_url");
                            getIntent().removeExtra("global_menu_popup_msg");
                            getIntent().removeExtra("global_menu_link_type");
                        }
                        if (getIntent().getBooleanExtra("selected_search_option", false)) {
                            openSearch(true, true);
                        }
                        if (getIntent().getBooleanExtra("from_player_queqe", false)) {
                            // The extra is removed before acting, so the queue action runs once.
                            // Action 0 skips to "play_from_position" (default 0); any other value
                            // refreshes the queue and ignores the action id.
                            getIntent().removeExtra("from_player_queqe");
                            int actionId = getIntent().getIntExtra("player_queue_action", 0);
                            if (actionId == 0) {
                                playerBar.skipToIndex(getIntent().getIntExtra("play_from_position", 0));
                            } else {
                                playerBar.refreshQueue();
                            }
                        }
                        if (getIntent().getBooleanExtra("from_player_bar", false)) {
                            getIntent().removeExtra("from_player_bar");
                            int actionId = getIntent().getIntExtra("player_bar_action", 0);
                            playerBar.refreshQueue();
                        }

                        showInAppPrompts();
                        dataManager.getRecentlyPlayed(HomeActivity.this);
                        loadCachedItems();
                        refreshTabs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This runs after the try block, so the offline settings are applied even when
                    // one of the steps above throws.
                    if (!AppUtils.isOnline()) {
                        preferences.setShowSplash(true);
                        preferences.setNotificationsEnabled(false);
                        if (bottomTabBar != null && bottomTabBar.getSelectedTabId() != R.id.home_bottom_tab_download) {
                            Activity activity = ActivityTracker
                                    .getCurrentActivity();
                            if (activity != null) {
                                AppUtils.setLoadingVisible(activity, false);
                            }
                        }
                    }
                }
            }, 100);
        }

        // These search extras are not removed, so every call with this intent opens search again.
        if (getIntent().getBooleanExtra("search", false)) {
            openSearch(true, true);
            deepLinkOpened = true;
        }

        if (getIntent().getBooleanExtra("song_catcher", false)) {
            openSearch(true, true);
            deepLinkOpened = true;
        }

        // isContentLoaded limits the queue reload to once per activity instance, and only when
        // cached audio exists and a sync is pending.
        if (!isContentLoaded && AudioCacheHelper.isCacheAvailable(appContext) && preferences.hasPendingSync()) {
            isContentLoaded = true;
            playerBar.refreshQueue();
        }

        showProRedirectDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch needs RESULT_OK and non-null data; any other result for request 101 is
        // ignored.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            // A changed preference relaunches this activity with CLEAR_TOP, so the existing
            // instance is reused and reloads with the new settings.
            if (extras.getBoolean("my_preferences_is_changed")) {
                String lang = String.valueOf(preferences.getLanguageId());
                // The language is reported to analytics only when one is set; the relaunch happens
                // either way.
                if (!TextUtils.isEmpty(lang)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(AnalyticsKeys.AnalyticsKey2.LanguageSelected.toString(), lang);
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.BrowseBy.toString(), map);
                }
                Intent languageChangeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                languageChangeIntent.putExtra("activity_extra_media_content_type", MediaContentType.MUSIC);
                languageChangeIntent.putExtra("activity_extra_default_opened_tab_position", 1000001);
                languageChangeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(languageChangeIntent);
            }
        } else if (requestCode == 102) {
            try {
                // No dialog is shown while the activity is finishing, since it would have no live
                // window.
                if (!this.isFinishing()) {
                    CustomAlertDialog alertDailog = new CustomAlertDialog(HomeActivity.this);
                    // The dialog cannot be cancelled, so it closes only through its button.
                    alertDailog.setCancelable(false);
                    alertDailog.setTitle(AppUtils.getLocalizedText(appContext, getResources().getString(R.string.on_boarding_title)));
                    alertDailog.setMessage(AppUtils.getLocalizedText(appContext, getResources().getString(R.string.on_boarding_message)));
                    alertDailog.setNegativeButton(AppUtils.getLocalizedText(appContext, getResources().getString(R.string.on_boarding_button_text)), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (HomeActivity.this.preferences.isOnBoardingPending())
                                HomeActivity.this.preferences.setOnBoardingComplete(false);

                        }
                    });
                    alertDailog.show();
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            String login_token = dataManager.getAppPreferences().getUserId();
            Boolean is_Profile_Completed = dataManager.getAppPreferences().isProfileSynced();
            // Without a user token a centred toast is shown and the login id is not updated.
            if (!TextUtils.isEmpty(login_token)) {
                if (!is_Profile_Completed) {

                }
                String deviceId = AppUtils.getDeviceId(getApplicationContext());
                AnalyticsTracker.setLoginId(this, deviceId);
            } else {
                Toast toast = AppUtils.makeToast(this, getResources().getString(R.string.before_upgrade_login), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("isChangeGenre")) {

            }

        } else if (requestCode != 1003) {
            if (requestCode == 1001) {
                if (getVideoView() != null) {
                    getVideoView().onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 3000 && resultCode == RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The recogniser returns its guesses ordered by confidence, so the first is used
                // as the query; an empty list does nothing.
                if (!results.isEmpty()) {
                    // An open video panel is minimised first so the search results are not hidden
                    // behind it.
                    if (videoView != null && videoView.isDraggablePanelOpen()) {
                        videoView.minimizeDragabblePanel();
                    }
                    String query = results.get(0);
                    Bundle arguments = new Bundle();
                    arguments.putString("fragment_argument_query", query);
                    arguments.putString("fragment_argument_type", "");
                    arguments.putString("fragment_argument_type_id", "0");
                    showSearchFragment(arguments, 0);
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        Logger.logMessage("onAttachedToWindow HomeScreen");
        super.onAttachedToWindow();
    }

    @Override
    @TargetApi(16)
    public void onBackPressed() {
        AppUtils.clearPendingActions();
        try {
            // Back is handled in a fixed order: the first pager page returns to page 1, then the
            // one-shot handler, then drawers, the expanded player, the video panel, a visible
            // progress bar, and only then the fragment back stack or leaving the app.
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The handler runs at most once: it is cleared after use, so the next back press falls
            // through to the normal chain.
            if (backPressHandler != null) {
                backPressHandler.run();
                backPressHandler = null;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else if (playerBar != null && playerBar.isExpanded()) {
            if (!playerBar.isAnimating()) {
                if (playerBar.isSecondaryViewOpen()) {
                    playerBar.closeSecondaryView();
                } else {
                    playerBar.collapse();
                    Intent drawerIntent = new Intent();
                    drawerIntent.setAction("playerdraweropen");
                    drawerIntent.putExtra("isDrawerOpen", false);
                    drawerToggle.syncState();
                }
            }
        } else if (videoView != null && videoView.isDraggablePanelOpen()) {
            if (videoView.isLandScapeModeOpen()) {
                watchPortraitChanges();
            } else {
                videoView.minimizeDragabblePanel();
                lockPortraitOrientation();
            }
        } else {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            Logger.logInfo("count:*", "count**" + backStackCount);
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawers();
            } else {
                try {
                    // A visible progress bar is hidden and consumes the back press; the empty
                    // catch lets back carry on normally if the view lookup throws.
                    if (findViewById(R.id.progressbar) != null
                            && findViewById(R.id.progressbar).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                        return;
                    }
                } catch (Exception e) {
                }
                deepLinkOpened = false;
                // A back stack of one entry or fewer with no sub-screen open counts as the root
                // screen, so back leaves the app instead of popping a fragment.
                if (!isSubScreenOpen() && backStackCount <= 1) {
                    if (videoView != null && !videoView.isDraggableClosed()) {
                        videoView.closeDraggablePanal();
                    }
                    // With an active player session, back only asks the session to end and keeps
                    // the activity; a session already ending is left alone so it is not ended
                    // twice.
                    if (playerBar != null && playerBar.hasActiveSession()) {
                        if (!playerBar.isSessionEnding()) {
                            playerBar.endSession();
                        }
                    } else if (playerBar != null && !playerBar.isPlaying()) {
                        Logger.logFine("HomeActivity",
                                "################# explicit stopping the service, Ahhhhhhhhhhhhhhhhhhh #################");
                        // The service is stopped before the playing flags are cleared, so the
                        // saved state matches a stopped player.
                        playerBar.stopQueueUpdates();
                        preferences.setAppSessionActive(false);
                        preferences.setPlayerSessionActive(false);
                        preferences.setVideoSessionActive(false);
                        preferences.setSessionActive(false);
                        if (dataManager != null) {
                            dataManager.notifyApplicationExits();
                        }
                        playerBar.onAppExit();
                        AudioCacheManager.stopCaching();
                        // A failure while releasing data resources is logged and does not stop the
                        // rest of the shutdown.
                        try {
                            DataManager.getInstance(getApplicationContext()).notifyApplicationExits();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        AudioCacheManager.release(this);
                        AppStateManager.getInstance(getBaseContext()).onAppClosed();
                        // Sends SIGQUIT (3) to this process
                        android.os.Process.sendSignal(android.os.Process.myPid(), 3);
                        try {
                            if (PlayerService.instance != null && playerBar.hasActiveSession()) {
                                playerBar.endSession();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {
                        // Playback keeps running here; the app is only moved behind other tasks
                        // and marked as being in the background.
                        AppStateManager.getInstance(getBaseContext()).onAppMinimized(true, this);
                        if (playerBar != null) {
                            playerBar.onAppExit();
                        }
                        moveTaskToBack(true);
                        SessionTracker.onAppBackground();
                        AppUtils.setAppInBackground(true);
                    }
                } else if (currentFragment2 == null || !currentFragment2.handleBackPress()) {
                    // Leaving search results also resets the search state, so the next search does
                    // not start from the old one.
                    if (currentFragment2 != null && ((Fragment) currentFragment2) instanceof MainSearchResultsFragment) {
                        resetSearchView();
                    }
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logMessage("onConfigurationChanged :::::::::::::::::::::: " + newConfig.orientation);
        // In landscape the player is resized only if it is not already in full landscape mode; in
        // portrait it is always resized.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (videoView != null) {
                if (!videoView.isLandScapeModeOpen()) {
                    videoView.updateVideoPlayerResize();
                }
            }
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {

            }
            if (videoView != null) {
                videoView.updateVideoPlayerResize();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection("HomeActivity.onCreate");
        }
        Logger.logWarning("Time Diff Test", "Time Diff Test2:" + AppUtils.elapsedTime());
        Logger.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup::::::::::::: " + this.getClass().getName());
        setupDrawers();
        Logger.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup::::::::::::: 21 " + this.getClass().getName());
        Logger.logMessage(System.currentTimeMillis() + " :::::::::::::SetContentView::::::::::::: " + "Start");
        // A failure in the parent onCreate is logged and setup continues.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Logger.logException(e);

        }
        // If the activity is already finishing, all setup is skipped and no fields are
        // initialised.
        if (!this.isFinishing()) {
            savedState = savedInstanceState;
        /* Initialize the Application Context and util */
            appContext = getApplicationContext();
            dataManager = DataManager.getInstance(appContext);

            Logger.logMessage("5 HomeTime:" + System.currentTimeMillis());

            preferences = dataManager.getAppPreferences();
            // After recreation the fragment manager has already restored the fragments, so the
            // existing home and for-you fragments are reused rather than created again.
            if (savedInstanceState != null) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                Logger.logInfo("Fragment_size", fragments.size() + "");
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof HomeScreenFragment) {
                        homeScreenFragment = (HomeScreenFragment) fragments.get(i);
                    } else if (fragments.get(i) instanceof ForYouFragment) {
                        forYouFragment = (ForYouFragment) fragments.get(i);
                    } else if (fragments.get(i) instanceof HomeContentFragment) {
                        // the music tab opens its feed afresh (initializeHome): a restored one would show under it
                        getSupportFragmentManager().beginTransaction().remove(fragments.get(i)).commitNow();
                    }
                }
            }
            broadcastManager = LocalBroadcastManager.getInstance(this);

            setContentView(R.layout.activity_home);
            setupCastPlayerBar();

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            viewPager = (ViewPager) findViewById(R.id.home_viewpager);
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Page 1 is the start page; page 0 is only reached by swiping, and back returns from
            // it to page 1.
            viewPager.setCurrentItem(1, true);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Page 0 starts the for-you refresh and every other page stops it, so the
                    // refresh runs only while that page is shown.
                    if (position == 0) {
                        CommonAnalytics.trackPageView(HomeActivity.this, "for you");
                        HomeActivity.this.selectFirstTab();
                        HomeActivity.this.startForYouRefresh();
                        HomeActivity.this.trackForYouView();
                    } else {
                        HomeActivity.this.stopForYouRefresh();
                        HomeActivity.this.onOtherTabSelected();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (GsonProvider.peekInstance() != null) {
            GsonProvider.peekInstance().reset();
        }

        try {
            // Pending callbacks are removed first so none runs on this activity after its fields
            // are cleared below.
            handler.removeCallbacks(delayedRunnable);
            delayedRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (PlayerService.instance != null) {
                if (playerBar != null && playerBar.hasActiveSession()) {
                    // The cast session is ended on destroy unless skipPlayerStop is set; the
                    // flag is reset at the end so it applies to one destroy only.
                    if (!skipPlayerStop) {
                        playerBar.endSession();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            handler.removeCallbacks(serverMessageRunnable);
            serverMessageRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logMessage("::::::::::::::::: onDestroy ::::::::::::;; home");
        AppUtils.releaseBackground((RelativeLayout) findViewById(R.id.homeScreenMain));
        // The static references are cleared so nothing keeps reaching this destroyed instance.
        isActive = false;
        instance = null;
        // An open video panel is closed before the video view is destroyed and dropped.
        if (videoView != null && !videoView.isDraggableClosed()) {
            videoView.closeDraggablePanal();
        }
        if (null != videoView) {
            videoView.onDestroy();
            videoView = null;
        }
        // Each receiver is unregistered in its own try block, so one that was never registered
        // cannot stop the others from being removed.
        try {
            if (cacheStateReceiver != null)
                unregisterReceiver(cacheStateReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        cacheStateReceiver = null;
        try {
            if (recreateReceiver != null)
                unregisterReceiver(recreateReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        recreateReceiver = null;
        try {
            if (playlistUpdateReceiver != null)
                unregisterReceiver(playlistUpdateReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        playlistUpdateReceiver = null;
        try {
            if (alertReceiver != null)
                unregisterReceiver(alertReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        alertReceiver = null;
        try {
            if (restartReceiver != null)
                unregisterReceiver(restartReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        restartReceiver = null;
        try {
            if (logoutReceiver != null)
                unregisterReceiver(logoutReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        logoutReceiver = null;
        try {
            if (resumeReceiver != null)
                unregisterReceiver(resumeReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (browseByReceiver != null) {
                unregisterReceiver(browseByReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (continueListeningReceiver != null) {
                unregisterReceiver(continueListeningReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (adapterNotifyReceiver != null) {
                unregisterReceiver(adapterNotifyReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (pendingRefreshReceiver != null) {
                unregisterReceiver(pendingRefreshReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        releaseListeners();

        try {
            if (trackReloadReceiver != null) {
                unregisterReceiver(trackReloadReceiver);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        trackReloadReceiver = null;
        try {
            if (wifiReceiver != null)
                unregisterReceiver(wifiReceiver);
            if (appReceiver != null)
                unregisterReceiver(appReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        resumeReceiver = null;
        hideMiniPlayerIfShown();
        if (playerBar != null && playerBar.hasActiveSession()) {
            // The cast session is ended only while video or cast playback is active.
            if (isVideoPlaying() || isCastPlaying()) {
                try {
                    playerBar.endSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Views, fragments and managers are dropped so the finished activity does not keep them
        // alive.
        bottomTabBar = null;
        mainFragment = null;
        dataManager = null;
        queueFragment = null;
        homeContentFragment = null;
        mediaListFragment = null;
        drawerLayout = null;
        contentFragment = null;
        secondaryFragment = null;
        playerBar = null;
        currentFragment = null;
        pendingMediaCallback = null;
        wifiReceiver = null;
        appContext = null;
        dataManager = null;
        currentFragment2 = null;
        skipPlayerStop = false;
    }

    @Override
    public void onDetachedFromWindow() {
        Logger.logMessage("onDetachedFromWindow HomeScreen");
        super.onDetachedFromWindow();
    }

    @Override
    public void onFailure(int request_status, ApiClient.ErrorType errorType, String message) {
        try {
            // The empty catch keeps a missing progress bar from stopping the failure handling
            // below.
            findViewById(R.id.progressbar).setVisibility(View.GONE);
        } catch (Exception e) {
        }
        Logger.logInfo("HomeActivity", "Failed to load media content " + message);
        if (request_status == 200015
                || request_status == 200063
                || request_status == 200064) {
            Logger.logWarning("HomeActivity", "Failed loading media details");
            // Only the first of these three codes clears the pending track and the queue-add flag;
            // the second only shows its message when one is non-empty.
            if (request_status == 200015) {
                playerBar.pendingTrack = null;
                awaitingQueueAdd = false;
            } else if (request_status == 200063
                    && !TextUtils.isEmpty(message)) {
                Toast toast = AppUtils.makeToast(this, message,
                        Toast.LENGTH_SHORT);
                toast.show();
            }
            showOfflineAlert(new ActivityCallback() {
            });
        }
        if (request_status == 200019) {
            try {
                isRestarting = true;
                applyPromoUnit(promoUnit2);
            } catch (Exception e) {
            }
        }
        // Integer.valueOf makes this remove the matching code by value; a plain int would remove
        // by list index instead.
        failedCodes.remove(Integer.valueOf(request_status));
        // The home screen is restarted only when no load is in progress, so a failure arriving
        // mid-load does not restart it.
        if (!isLoading) {
            hideLoadingDialog();
        }
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(final MediaItem item, int position) {
        Logger.logWarning("HomeActivity", "Add to queue: " + item.getId());
        // offline, with the offline alert on, nothing is played or queued
        if ((!AppUtils.isOnline()) && preferences.isOfflineAlertEnabled()) {
            // Any exception from the login prompt is logged, and the method still returns without
            // queueing anything.
            try {
                showOfflineAlert(new ActivityCallback() {
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
            return;
        }

        if (item.getMediaContentType() == MediaContentType.MUSIC) {
            if (item.getMediaType() == MediaType.TRACK) {
                final Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                        item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
                List<Track> tracks = new ArrayList<>();
                tracks.add(track);
                playerBar.addToQueue(tracks, null, item.getScreenSource());
            } else {
                // check cache
                String id = null;
                // The id stays null for types other than ALBUM and PLAYLIST, so those types skip
                // the cache branch and go to DataManager.
                if (item.getMediaType() == MediaType.ALBUM) {
                    id = AudioCacheManager.getAlbumCacheId(appContext, item.getId() + "");
                } else if (item.getMediaType() == MediaType.PLAYLIST) {
                    id = AudioCacheManager.getPlaylistCacheId(appContext, item.getId() + "");
                }

                boolean cacheMatched = false;
                // A non-empty cache entry (the stored details JSON) is parsed locally. onSuccess
                // then gets the same request code and result shape as a network reply, without
                // any network call.
                if (id != null && id.length() > 0) {
                    MediaDetailsParser parser = new MediaDetailsParser("", "", "", item, PlayerOption.OPTION_ADD_TO_QUEUE, null);
                    try {
                        onSuccess(parser.getRequestId(), parser.parseOfflineResponse(id));
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } catch (ApiTimeoutException e) {
                        e.printStackTrace();
                    } catch (NetworkRequestException e) {
                        e.printStackTrace();
                    }
                    // Once a cache id exists, the network request is skipped, even if parsing
                    // threw one of the exceptions above.
                    cacheMatched = true;
                }
                if (!cacheMatched) {
                    dataManager.getMediaDetails(item, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem item, int position) {
        Logger.logWarning("HomeActivity", "Play Next: " + item.getId());
        if (item.getMediaContentType() == MediaContentType.MUSIC) {
            if (item.getMediaType() == MediaType.TRACK) {
                Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                        item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
                List<Track> tracks = new ArrayList<>();
                tracks.add(track);
                playerBar.playNext(tracks, item.getScreenSource());
            } else {
                // check cache
                String id = null;
                if (item.getMediaType() == MediaType.ALBUM) {
                    id = AudioCacheManager.getAlbumCacheId(appContext, item.getId() + "");
                } else if (item.getMediaType() == MediaType.PLAYLIST) {
                    id = AudioCacheManager.getPlaylistCacheId(appContext, item.getId() + "");
                }

                boolean cacheMatched = false;
                if (id != null && id.length() > 0) {
                    MediaDetailsParser parser = new MediaDetailsParser("", "", "", item, PlayerOption.OPTION_PLAY_NEXT, null);
                    try {
                        onSuccess(parser.getRequestId(), parser.parseOfflineResponse(id));
                    } catch (NetworkException e) {
                        e.printStackTrace();
                    } catch (ApiException e) {
                        e.printStackTrace();
                    } catch (ApiTimeoutException e) {
                        e.printStackTrace();
                    } catch (NetworkRequestException e) {
                        e.printStackTrace();
                    }
                    cacheMatched = true;
                }
                if (!cacheMatched) {
                    dataManager.getMediaDetails(item, PlayerOption.OPTION_PLAY_NEXT, this);
                }
            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(final MediaItem item, final int position) {
        Logger.logWarning("HomeActivity", "Play Now: " + item.getId());

        // Play now is blocked only when the service is actually playing in one of these two modes.
        // A paused radio session does not block it.
        if (playerBar != null && playerBar.playerService != null && playerBar.playerService.isPlaying()) {
            if (playerBar.playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO
                    || playerBar.playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC) {
                AppUtils.makeToast(this, "You are playing On Demand Radio/Discovery Songs.", 0).show();
                return;
            }
        }
        // offline, with the offline alert on, nothing is played or queued
        if ((!AppUtils.isOnline()) && preferences.isOfflineAlertEnabled()) {
            showOfflineAlert(new ActivityCallback() {
            });
            // findViewById can return null when the layout has no progress bar, so any failure
            // while toggling it is ignored.
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            return;
        }

        if (item.getMediaContentType() == MediaContentType.MUSIC) {
            if (item.getMediaType() == MediaType.TRACK) {
                try {
                    findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
                List<Track> tracks = new ArrayList<>();
                tracks.add(track);
                playerBar.playNow(tracks, null, item.getScreenSource());
            } else { // If file is album / playlist
                Logger.logWarning("MediaTilesAdapter", "Play button click: Media detail OnSuccess 2");
                // This stays true unless the first playlist entry converts to a non-null track and
                // is started below. The delayed lookup receives it as its last argument.
                boolean isEmptyListForSongId = true;
                if (item.getPlaylistItems() != null && item.getPlaylistItems().size() > 0) {

                    Logger.logMessage("Song ids ::::: " + item.getPlaylistItems().size());

                    List<Track> tracks = new ArrayList<>();

                    // Only the first playlist entry is started right away. The cast assumes
                    // playlist items are MediaItemPlaylist instances.
                    Track track = AppUtils.toTrack((MediaItemPlaylist) item.getPlaylistItems().get(0));
                    if (track != null) {
                        isEmptyListForSongId = false;
                        Logger.logMessage("SongIds ::: Play " + track.getId());
                        String imgUrlLocal = "";
                        // Image URL order: the details image is used when the track has no own
                        // URL, then the track's own URL is tried.
                        if (track.details != null && track.getImages() == null) {
                            imgUrlLocal = ImageUrlHelper.getImageUrl(track.details.getImageSource());
                        }
                        if (TextUtils.isEmpty(imgUrlLocal)) {
                            imgUrlLocal = ImageUrlHelper.getImageUrl(track.getImages());
                        }

                        Logger.logMessage("Cast Image :::::::::::::::::::::::: Home :: " + imgUrlLocal);

                        // When no image URL was found anywhere, the item's source is copied onto
                        // the track before it is played.
                        if (TextUtils.isEmpty(imgUrlLocal) && (track.details == null || track.details.getImageSource() == null)) {
                            track.setSource(item.getSource());
                            imgUrlLocal = TextUtils.isEmpty(imgUrlLocal) ? ImageUrlHelper.getImageUrl(track.getImages()) : imgUrlLocal;
                            Logger.logMessage("Cast Image :::::::::::::::::::::::: Home1 :: " + imgUrlLocal);
                        }

                        tracks.add(track);

                        playerBar.playNow(tracks, null, item.getScreenSource());
                    }
                }

                final boolean finalIsEmptyListForSingleTrack = isEmptyListForSongId;
                // look up the cached list and start playing it after a short delay
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String listId = null;
                            if (item.getMediaType() == MediaType.ALBUM) {
                                listId = AudioCacheManager.getAlbumCacheId(appContext, item.getId() + "");
                            } else if (item.getMediaType() == MediaType.PLAYLIST) {
                                listId = AudioCacheManager.getPlaylistCacheId(appContext, item.getId() + "");
                            }

                            // This is checked when the runnable executes, not when the option was
                            // picked, so it reflects playback started by the first track above.
                            if (PlayerService.instance != null && PlayerService.instance.isPlaying())
                                awaitingQueueAdd = true;

                            playMediaItem(listId, item, false, finalIsEmptyListForSingleTrack);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 500L);
            }
        }
    }

    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem item, int position) {
        Logger.logWarning("HomeActivity", "Remove item: " + item.getId());
    }

    @Override
    public void onMediaItemOptionSaveOfflineSelected(MediaItem item, int position) {
        Logger.logWarning("HomeActivity", "Save Offline: " + item.getId());
        if (item.getMediaContentType() == MediaContentType.MUSIC) {
            if (item.getMediaType() == MediaType.TRACK) {
                Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                        item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getScreenSource());
                AudioCacheHelper.saveOffline(this, item, track);
                AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuSong.toString(), item);
            } else if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
                dataManager.getMediaDetails(item, PlayerOption.OPTION_SAVE_OFFLINE, this);

                if (item.getMediaType() == MediaType.ALBUM) {
                    AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), item);
                } else {
                    AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), item);
                }
            }
        } else {
            // The long-press video event is not logged when the item comes from the similar-videos
            // list of the video player. A null screen source still logs.
            if (item.getScreenSource() == null || !item.getScreenSource().equals(AnalyticsKeys.AnalyticsScreen.VideoPlayerSimilar.toString())) {
                AppUtils.logLongPressEvent(this, AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), item);
            }
            // A null or empty screen source defaults to the video source before saving.
            if (TextUtils.isEmpty(item.screensource))
                item.screensource = AnalyticsKeys.ScreenSource.video.toString();
            AudioCacheHelper.saveOffline(this, item, null);
        }
    }

    @Override
    public void onMediaItemOptionShareSelected(MediaItem item, int position) {
        if (item != null && item.getMediaType() == MediaType.VIDEO) {
            // While the video panel is open, sharing goes through the video view instead of a new
            // ShareDialog.
            if (videoView != null && videoView.isDraggablePanelOpen()) {
                videoView.openShareDialog(item);
            } else {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("title_data", item.getTitle());
                data.put("sub_title_data", item.getSubtitle());
                data.put("thumb_url_data", item.getImageUrl());
                data.put("media_type_data", MediaType.VIDEO);
                data.put("content_id_data", item.getId());
                data.put("flurry_source_section", AnalyticsKeys.AnalyticsScreen.VideoPlayer.toString());
                ShareDialog dialog = ShareDialog.newInstance(data, AnalyticsKeys.AnalyticsScreen.VideoPlayer.toString());
                FragmentManager fm = getSupportFragmentManager();
                dialog.show(fm, "ShareDialogFragment");
            }
        } else if (item != null && item.getMediaType() == MediaType.VIDEO_PLAYLIST) {
            // For video playlists the share dialog is shown only while online. Offline, the
            // upgrade dialog is shown instead.
            if (!AppUtils.isOnline()) {
                AppUtils.showUpgradeDialog(this);
            } else {

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("title_data", item.getTitle());
                data.put("sub_title_data", item.getSubtitle());
                String[] imageUrls = ImageUrlHelper.getImageUrls(item.getImages(), 0, DataManager.getScreenClass());
                // The thumbnail is the first URL built from the track ids, and is added only when
                // at least one URL comes back.
                if (imageUrls != null && imageUrls.length > 0)
                    data.put("thumb_url_data", imageUrls[0]);
                data.put("media_type_data", item.getMediaType());
                data.put("track_number_data", item.getTrackCount());
                data.put("content_id_data", item.getId());
                FragmentManager fm = getSupportFragmentManager();
                ShareDialog dialog = ShareDialog.newInstance(data, "");
                dialog.show(fm, "ShareDialogFragment");
            }
        }
    }

    @Override
    public void onMediaItemOptionShowDetailsSelected(final MediaItem item, final int position) {
        Logger.logWarning("HomeActivity", "Show Details first: " + (item != null ? "" + item.getId() : ""));
        AlertActivity.isActive = false;
        if (preferences == null) {
            appContext = getApplicationContext();
            if (dataManager == null) {
                dataManager = DataManager.getInstance(appContext);
            }
            preferences = dataManager.getAppPreferences();
        }
        if (!AppUtils.isOnline() && !preferences.isUserLoggedIn()) {
            showOfflineAlert(new ActivityCallback() {
            });
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else {
            if ((!AppUtils.isOnline()) && preferences.isOfflineAlertEnabled()) {
                showOfflineAlert(new ActivityCallback() {
                });
                try {
                    findViewById(R.id.progressbar).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            } else {
                try {
                    findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
                openMediaItem(item, position);
            }
        }
    }

    @Override
    public void onMediaItemOptionShowVideoSelected(MediaItem item, int position) {
    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem item, int position) {
        VideoAlbumFragment fragment = new VideoAlbumFragment();
        // This is a placeholder item with id 0 and empty strings, typed TRACK but with VIDEO
        // content type. It carries only the source item's parent (album) id, position and screen source, and the
        // title comes from the source item's subtitle.
        MediaItem videoAlbumItem = new MediaItem(0, "", "", "", "", "", MediaType.TRACK.toString(), 0, item.getParentId(), item.getScreenSource());
        videoAlbumItem.setPosition(item.getPosition());
        videoAlbumItem.setMediaContentType(MediaContentType.VIDEO);
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putSerializable("EXTRA_MEDIA_ITEM", videoAlbumItem);
        fragmentArguments.putString("title", item.getSubtitle());
        fragmentArguments.putString("flurry_source_section", "");
        try {
            fragment.setArguments(fragmentArguments);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "VideoAlbumFragment");
            fragmentTransaction.addToBackStack("VideoAlbumFragment");
            fragmentTransaction.commitAllowingStateLoss();
            // The container is made visible after the transaction, then the layout and tabs are
            // refreshed. Any failure along the way is only logged.
            findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
            notifyAllTabsRefresh();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.logMessage("---------------onNewIntent---------------");
		try {
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				String query = intent.getStringExtra("query");
				// The name of the topmost back stack entry is used as a fragment tag. A search
				// therefore reaches a fragment only if it was added with a tag equal to its back
				// stack name.
				String backStackName = getSupportFragmentManager().getBackStackEntryAt(
						getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
				Logger.logFine("HomeActivity", "back stack name " + backStackName);
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackName);
				if (fragment instanceof MainSearchResultsFragment) {
					((MainSearchResultsFragment) fragment).setSearchQuery(query, "", null);
					return;
				}
				if (fragment instanceof SearchFragment) {
					((SearchFragment) fragment).search(query, true);
				}
				// A search aimed at any other fragment is dropped, and the intent is not stored.
				// If the lookup throws, the catch below falls through to the regular handling.
				return;
			}
		} catch (Exception e) {
			// falls back to the regular intent handling below
		}
		// Storing the intent lets later getIntent() reads in onResume see these extras
		// ("from_alert", "mail", "show_toast", "activity_extra_from_go_offline").
		setIntent(intent);
		if (getIntent().getExtras() != null) {
			fromAlert = getIntent().getExtras().getBoolean("from_alert", false);
			alertHandled = fromAlert;
			if (fromAlert) {
				// A new push or link opens its screen, even after an earlier one in this run.
				deepLinkOpened = false;
			}
			// The finish flags are checked in this order and the first match wins. Each returns
			// before the video panel handling and before super.onNewIntent.
			if (intent.getBooleanExtra("finish_all", false)) {
				super.finish();
				return;
			}
			if (intent.getBooleanExtra("finish_restart", false)) {
				// RestartReceiver sends "finish_restart" with FLAG_ACTIVITY_CLEAR_TOP, so it
				// arrives here on the existing instance; it restarts as initializeHome does for the
				// same extra.
				restartWithSkipAd();
				return;
			}
			if (intent.getBooleanExtra("finish_app", false)) {
				playerBar.stopQueueUpdates();
				preferences.setAppSessionActive(false);
				preferences.setPlayerSessionActive(false);
				preferences.setVideoSessionActive(false);
				super.onBackPressed();
				finish();
				return;
			}
			if (intent != null) {
				Bundle extras = intent.getExtras();
				// alertCode and alertMediaType are overwritten by every intent that has extras
				// and become null when the keys are absent. The video panel checks below depend on
				// that.
				alertCode = extras.getString("code");
				// A link's code (AppboyTracker.createDeeplinkIntent) names the screen that the launch
				// route of this extra opens (handleLaunchIntent).
				int route = java.util.Arrays.asList("48", "28", "31", "32", "33", "17", "79", "80").indexOf(alertCode);
				if (route >= 0) {
					getIntent().putExtra(new String[] {"Promo_Code", "rewards", "feedback", "faq", "about",
							"my_profile", "mymusic", "foryou"}[route], true);
				}
				alertMediaType = (MediaContentType) extras.getSerializable("activity_extra_media_content_type");
				Logger.logSevere("Alert Code", alertCode + " + " + alertMediaType);
				if (extras != null) {
					// "donothing" returns before any tab selection, video panel change or
					// super.onNewIntent.
					if (extras.containsKey("donothing")) {
						return;
					}
					if (extras.containsKey("activity_extra_media_content_type")) {
						contentType = (MediaContentType) extras.getSerializable("activity_extra_media_content_type");
					}
					if (extras.containsKey("activity_extra_default_opened_tab_position")) {
						getIntent().putExtra("activity_extra_default_opened_tab_position",
								extras.getInt("activity_extra_default_opened_tab_position"));
						// openedTabPosition also gates failure tracking in onStart(int).
						openedTabPosition = extras.getInt("activity_extra_default_opened_tab_position");
						Logger.logFine("HomeActivity", "TabSelected onNewIntent: " + openedTabPosition);
						bottomTabBar.selectTab(openedTabPosition, false);
					}
					if (extras.getBoolean("activity_extra_open_browse_by", false)) {
						getIntent().putExtra("activity_extra_open_browse_by", true);
					} else if (extras.getString("browse_by_content_type") != null
							&& extras.getString("browse_by_content_type").equals("1")) {
						extras.remove("browse_by_content_type");
						getIntent().putExtra("activity_extra_open_browse_by", true);
					}
					if (extras.getBoolean("show_languages", false)) {
						getIntent().putExtra("show_languages", true);
					}
					Logger.logMessage("arguments AlertActivity.ALERT_MARK ::::::::: " + extras.getBoolean("from_alert", false));
					// An alert launch forces the full onResume path and a content refresh.
					if (extras.getBoolean("from_alert", false)) {
						this.progressBarLayout = false;
						contentChanged = true;
						getIntent().removeExtra("mail");
						// A content link reaching a home whose first page has loaded (its
						// handleIntentExtras2 has run) opens now.
						if (!dataLoaded && !isFirstLaunch) {
							handleIntentExtras();
						}
					}
					Logger.logMessage("NOTIFICATION_MAIL ::::::::: " + extras.getBoolean("mail", false));
					if (extras.getBoolean("mail", false)) {
						getIntent().putExtra("mail", extras.getBoolean("mail", false));
					}
				}
			}
			Logger.logMessage("NOTIFICATION_MAIL ::::::::: " + getIntent().getBooleanExtra("mail", false));
		}
		// Code "8" never minimizes the panel. An alert with a non-video type minimizes at once,
		// and a code without a type minimizes after 500 ms.
		if (alertMediaType != null && alertCode != null) {
			if (alertMediaType != MediaContentType.VIDEO && !alertCode.equalsIgnoreCase("8")
					&& videoView != null && videoView.isDraggablePanelOpen()) {
				videoView.minimizeDragabblePanel();
			}
		} else if (alertCode != null) {
			if (!alertCode.equalsIgnoreCase("8") && videoView != null && videoView.isDraggablePanelOpen()) {
				videoView.minimizeDragabblePanelWithDelay(500);
			}
		} else if (videoView != null && videoView.isDraggablePanelOpen()) {
			if (AppUtils.shouldMinimizeVideoPanel()) {
				videoView.minimizeDragabblePanelWithDelay(500);
			} else if (!videoView.isDraggableClosed()) {
				videoView.closeDraggablePanal();
			}
		}
		ActionBar supportActionBar = getSupportActionBar();
		AppUtils.setActionBarTitle(appContext, supportActionBar, "");
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		isMenuOpen = true;
		Logger.logMessage("onPause HomeScreen");
		IxtaniaApplication.activityPaused();
		hideLoadingDialog();
		super.onPause();

		if(dialog != null && isPopAlert())
			clearPlaceholderA();

		if(videoView != null)
			Logger.logMessage("onPause HomeScreen ::::::::::::: 0 "+videoView.isVideoPlaying() +" ::: "+videoView.adHandler.isAdPlaying +" ::: "+ videoView.isDraggableClosed());
		// This condition mirrors the resume check in onResume: the player is paused only if video,
		// an ad or the next video is active and the panel is not closed.
		if (videoView != null && (videoView.isVideoPlaying() || videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo())
				&& !videoView.isDraggableClosed()) {

			Logger.logMessage("onPause HomeScreen ::::::::::::: 1");
			videoView.onPause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 10001){
			// Each result is handled separately. Two granted permissions call
			// showOfflineMusicOrRequestPermission twice, and each denial moves the tab bar back to
			// currentTabId.
			for(int i=0;i<grantResults.length;i++){
				Logger.logMessage(" :::>>>> "+grantResults[i]);
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					showOfflineMusicOrRequestPermission();
				} else {
					bottomTabBar.selectTab(currentTabId);
					try {
						if (AppUtils.isMarshmallowOrAbove()) {
							if ( !shouldShowRequestPermissionRationale(permissions[i])) {
								if ( !isFinishing() ) {
									// user has checked the never ask again
									CustomAlertDialog alertBuilder = new CustomAlertDialog(this);
									alertBuilder.setTitle(R.string.text_permission_required);
									alertBuilder.setMessage(getString(R.string.permission_storage_message_settings));
									alertBuilder.setPositiveButton(R.string.btn_app_settings,
											new DialogInterface.OnClickListener() {
												@TargetApi(Build.VERSION_CODES.M)
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent();
													intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
													Uri uri = Uri.fromParts("package", getPackageName(), null);
													intent.setData(uri);
													startActivity(intent);
												}
											});

									alertBuilder.show();
								}
							} else if ( castReady && !isFinishing()) {
								CustomAlertDialog alertBuilder = new CustomAlertDialog(this);
								alertBuilder.setTitle(R.string.text_permission_required);
								alertBuilder.setMessage(getString(R.string.permission_storage_title) + ": " + getString(R.string.permission_storage_message));
								alertBuilder.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											@TargetApi(Build.VERSION_CODES.M)
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});

									alertBuilder.show();
							}
						}
					} catch (Exception e ) {
						Logger.logException(e);
					}
				}
			}
			// This reset happens even when no dialog was shown.
			this.castReady = false;
		}
	}

	@Override
	protected void onResume() {
		// onPause always sets isMenuOpen to true and this line clears it, so lastState is 0 only
		// on the first resume or when isMenuOpen was cleared elsewhere. Only then is
		// delayedRunnable posted.
		int lastState = isMenuOpen ? 1:0;
		isMenuOpen = false;
		IxtaniaApplication.activityResumed();
		Logger.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup:::::::::::::1 " +  getClass().getName());
		AppUtils.prepareActivity(this);
		super.onResume();

		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

		if (videoView != null && (videoView.isPaused() || videoView.adHandler.isAdPlaying || videoView.isPausedForDownload)
				&& !videoView.isDraggableClosed()) {
			videoView.onResume();
		}

		if (!isFinishing()) {
			if (isVideoViewOpen() || (playerBar != null && playerBar.isExpanded())) {
				showMiniPlayer();

			} else {
				hideMiniPlayer();

			}

			if(!dataLoaded){
				try{
					findViewById(R.id.progressbar).setVisibility(View.GONE);
				}catch(Exception e){}
				hideLoadingDialog();
			}
			IxtaniaApplication.activityResumed();
			// A "from_alert" intent keeps the full path. For any other intent, alertHandled is
			// reset.
			if (getIntent().getBooleanExtra("from_alert", false)) {
				this.progressBarLayout = false;
			}else{
				alertHandled = false;
			}

			// progressBarLayout is consumed once. That resume only syncs the drawer after 200 ms
			// and skips receivers, refresh and launch handling, which then run on the next resume.
			if (this.progressBarLayout) {
				this.progressBarLayout = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (drawerToggle != null) {
							drawerToggle.syncState();
						}
					}
				}, 200);
			} else {

				if (preferences.isRefreshPending()) {
					refreshContent();
				}
				Logger.logMessage("onResume HomeScreen");
				// The flag is cleared before posting, so several resumes after one change queue a
				// single refresh 1 s later.
				if (contentChanged) {
					contentChanged = false;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								playerBar.refreshQueue();
								refreshContent();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 1000);
				}

				// Each receiver is registered only while its field is null, so repeated resumes
				// never register it twice.
				if (playlistUpdateReceiver == null) {
					playlistUpdateReceiver = new PlaylistUpdateReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("action_user_playlist_update");
					filter.addAction("action_playlist_edited");
					if (Build.VERSION.SDK_INT >= 33) {
						registerReceiver(playlistUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						registerReceiver(playlistUpdateReceiver, filter);
					}
				}

				if (cacheStateReceiver == null) {
					cacheStateReceiver = new CacheStateReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
					filter.addAction("action_local_song_deleted");
					filter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
					filter.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");

					filter.addAction("com.ixtania.myplay.activity.intent.action.video_cache_state_updated");
					filter.addAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
					filter.addAction("com.ixtania.myplay.activity.intent.action.updated_video_cache");
					if (Build.VERSION.SDK_INT >= 33) {
						registerReceiver(cacheStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						registerReceiver(cacheStateReceiver, filter);
					}
				}

				if (alertReceiver == null) {
					alertReceiver = new HomeActivity.AlertReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.ixtania.myplay.activity.intent.action.mode_changed");
					if (Build.VERSION.SDK_INT >= 33) {
						registerReceiver(alertReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						registerReceiver(alertReceiver, filter);
					}
				}

				Logger.logMessage("---------------onResume---------------"+ getIntent().getBooleanExtra("mail", false));
				if(getIntent().getExtras() != null) {
					// Going offline pops the whole back stack after 500 ms and removes the extra
					// so this runs once. "from_alert" is handled only when this branch is not
					// taken.
					if (getIntent().getExtras().containsKey("activity_extra_from_go_offline") && getIntent().getBooleanExtra("activity_extra_from_go_offline", false)) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									popAllBackStack();
									getIntent().removeExtra("activity_extra_from_go_offline");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}else if (getIntent().getBooleanExtra("from_alert", false)) {
						handleLaunchIntent();
					}
					if (getIntent().getBooleanExtra("show_toast", false)) {
						// The extra is removed before the toast so it shows only once per intent.
						getIntent().removeExtra("show_toast");
						AppUtils.makeToast(this,
								getString(R.string.toast_online), Toast.LENGTH_SHORT).show();
					}

					if (getIntent().getBooleanExtra("show_onboarding", false)) {
						getIntent().removeExtra("show_onboarding");
					}
				} else {
					isActive = true;
					handleDeepLinkDelayed();
				}

				launchBrowserIntent();

				// With lastState 1 (a normal pause and resume), delayedRunnable is not posted
				// again, so it runs at most once per cleared flag.
				if(lastState == 0)
					handler.postDelayed(delayedRunnable, 5000);

				// The interstitial step needs a loaded ad, a usable network and no block.
				if (interstitialAd != null && Logger.canUseNetwork(this)
						&& !isInterstitialBlocked()) {
					PublisherInterstitialAd ad = this.interstitialAd;
					ad.show();
				}
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!isFinishing())
		{
			try
			{
				// isLoading is false between onStart and onStop, which sets it back to true.
				isLoading = false;
				AnalyticsTracker.startContextSession(this);
				AnalyticsTracker.release();
				// The user status event is sent with 1 or 0 for registration and paid state, and
				// only when progressBarLayout is false.
				if(!this.progressBarLayout)
				{
					boolean isRegistred = preferences.isUserLoggedIn();
					boolean isPaid = preferences.isUserHasSubscriptionPlan();
					int isRegistrationStatus = isRegistred ? 1 : 0;
					int isPaidStatus = isPaid ? 1 : 0;
					Map<String, String> eventDataMap = new HashMap<String,String>();
					eventDataMap.put(AnalyticsKeys.UserStatusKey.RegistrationStatus.toString(), String.valueOf(isRegistrationStatus));
					eventDataMap.put(AnalyticsKeys.UserStatusKey.PaidStatus.toString(), String.valueOf(isPaidStatus));

					AnalyticsTracker.logEventData(AnalyticsKeys.UserStatusKey.Status.toString(), eventDataMap);

					String gcmToken = Appboy.getInstance(this).getAppboyPushMessageRegistrationId();
					Logger.logMessage("GCM TOKEN: >>>>>>>>>>>>>>>>>" + gcmToken);
					registerGcmToken(gcmToken);

					Logger.logMessage("4 HomeTime:onStart"+System.currentTimeMillis());
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * This ResponseListener callback adds the listed request ids to failedCodes as they start,
	 * unless openedTabPosition is one of the two excluded values.
	 */
	@Override
	public void onStart(int requestId)
	{
		if(openedTabPosition != 1000006 && openedTabPosition != 1000005)
		{
			if(requestId == 200015)
			{
				failedCodes.add(requestId);
			}
			else if(requestId == 200016)
			{
				failedCodes.add(requestId);
			}
			else if(requestId == 200063 || requestId == 200064 || requestId == 200421 || requestId == 200422)
			{
				// Only this group also shows the loading dialog.
				showLoadingDialog(R.string.application_dialog_loading_content);
				failedCodes.add(requestId);
			}
		}
	}

	@Override
	protected void onStop() {
		Logger.logMessage("onStop HomeScreen");
		isLoading = true;
		super.onStop();
		// The analytics session is stopped after super.onStop and started again in onStart.
		AnalyticsTracker.stopSession(this);
	}

	/**
	 * This dispatches on the API action code. Each branch catches its own errors, and an outer
	 * catch protects the rest. Afterwards the action is always removed from failedCodes.
	 */
	@Override
	public void onSuccess(final int action, final Map<String, Object> data) {
		try {
			Logger.logMessage("1 HomeTime:   onSuccess" + action);
			// Action 200075 is the version check answered by a plain version string.
			if (action == 200075) {
				VersionCheckResponse mResponse = (VersionCheckResponse) data
						.get("response_key_version_check");
				if (mResponse != null) {
					preferences.setVersionChecked(true);
					// The upgrade dialog is offered only when the server version differs from the
					// installed one, ignoring case, and the activity wasn't started with the
					// "mail" extra.
					if (!mResponse.getVersion().equalsIgnoreCase(DataManager.getAppVersion(this))
							&& !getIntent().getBooleanExtra(
									"mail", false)) {
						if (AppUtils.canShowDialog()) {
							showUpgradeDialog();
						}
					}
				}
			} else if (action == 200076) {
				NewVersionCheckResponse mResponse = (NewVersionCheckResponse) data.get("response_key_version_check");
				if (mResponse != null) {
					// Only a non-mandatory update marks the version as checked. A mandatory one
					// leaves the flag unset, but the dialog is still offered.
					if (mResponse.isMandatory() == false) {
						preferences.setVersionChecked(true);
					}
					if (!getIntent().getBooleanExtra("mail", false)) {
						if (AppUtils.canShowDialog()) {
							showNewVersionDialog(mResponse);
						}
					}
				}
			} else if (action == 200015) {
				try {
					// 8 is View.GONE. The progress bar may be absent from the current layout, so
					// the lookup failure is ignored.
					findViewById(com.vvproduction.jiosaavn.R.id.progressbar)
							.setVisibility(8);
				} catch (Exception e) {
				}

				try {
					Logger.logWarning("MediaTilesAdapter",
							"Play button click: Media detail OnSuccess 4");
					MediaItem mediaItem = (MediaItem) data
							.get("response_key_media_item");
					if (mediaItem != null) {
						if (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST) {
							MediaSetDetails mediaDetails = (MediaSetDetails) data.get("response_key_media_details");
							PlayerOption playerOption = (PlayerOption) data.get("response_key_player_option");
							List<Track> tracks = null;
							Logger.logWarning("MediaTilesAdapter",
									"Play button click: Media detail OnSuccess 5");
							// Tracks opened from Recently Played are read under that section key.
							// All others are read under the music key.
							if (!TextUtils.isEmpty(mediaItem.getSourceSection()) && mediaItem.getSourceSection().equals(AnalyticsKeys.AnalyticsScreen.RecentlyPlayed.toString())) {
								tracks = mediaDetails.getTracks(AnalyticsKeys.AnalyticsScreen.RecentlyPlayed.toString());
							} else {
								tracks = mediaDetails
										.getTracks(AnalyticsKeys.ScreenSource.music.toString());
							}

							// Playlists take their image from the details. Albums stamp the album
							// id on each track.
							if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
								mediaItem.setPlaylistImage(mediaDetails.getPlaylistImage());
								for (Track track : tracks) {
									track.setMediaItem(mediaItem);
									track.setSubSection("music_home");
									track.setParentTitle(mediaDetails.getTitle());
								}
							} else if (mediaItem.getMediaType() == MediaType.ALBUM) {

								for (Track track : tracks) {
									track.setMediaItem(mediaItem);
									track.setAlbumId(mediaDetails.getAlbumId());
									track.setSubSection("music_home");
									track.setParentTitle(mediaDetails.getTitle());
								}
							}

							Logger.logWarning("MediaTilesAdapter",
									"Play button click: Media detail OnSuccess 6");
							String playerManagerType = AnalyticsKeys.PlayerSection.MusicNew
									.toString();
							if (!TextUtils.isEmpty(mediaItem.getSourceSection()) && mediaItem.getSourceSection().equals(AnalyticsKeys.AnalyticsScreen.RecentlyPlayed.toString())) {
								playerManagerType = AnalyticsKeys.AnalyticsScreen.RecentlyPlayed
										.toString();
							}

							if (playerOption == PlayerOption.OPTION_PLAY_NOW) {
								Logger.logWarning(
										"MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_PLAY_NOW");
								playerBar.playNow(tracks, null,
										playerManagerType);
								// The details JSON is saved after playback is handed to the player
								// bar, for every play option.
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaDetails));
							} else if (playerOption == PlayerOption.OPTION_PLAY_NOW_AND_OPEN) {
								Logger.logWarning(
										"MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_PLAY_NOW_AND_OPEN");
								playerBar.playNow(tracks, null,
										playerManagerType);
								// -5 means no details screen is waiting to open. It is reset after
								// use so the details screen opens only once per request.
								if (selectedIndex != -5) {
									onMediaItemOptionShowDetailsSelected(mediaItem,
											selectedIndex);
									selectedIndex = -5;
								}
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaDetails));
							} else if (playerOption == PlayerOption.OPTION_PLAY_NEXT) {
								Logger.logWarning(
										"MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_PLAY_NEXT");
								playerBar.playNext(tracks,
										subSectionDescription);
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaDetails));
							} else if (playerOption == PlayerOption.OPTION_ADD_TO_QUEUE) {
								Logger.logWarning(
										"MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_ADD_TO_QUEUE");
								// When set, the tracks are added and the first one starts at once.
								// The flag is then cleared so later adds only append.
								if (awaitingQueueAdd) {
									Logger.logWarning(
											"MediaTilesAdapter",
											"Play button click: Media detail OnSuccess "
													+ PlayerService.instance
															.getQueueSize());
									playerBar.playNext(tracks,
											playerManagerType);
									PlayerService.instance.playTrack(tracks.get(0));
									Logger.logWarning(
											"MediaTilesAdapter",
											"Play button click: Media detail OnSuccess "
													+ PlayerService.instance
															.getQueueSize());

									awaitingQueueAdd = false;
								} else {
									playerBar.addToQueue(tracks, null,
											playerManagerType);
								}
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(mediaDetails));
							} else if (playerOption == PlayerOption.OPTION_SAVE_OFFLINE) {

								// Offline saving goes ahead only if at least one track is
								// NOT_CACHED. An empty track list or a fully cached one leads to
								// the "already offline" toast and nothing is saved.
								boolean hasRight = false;
								for (Track track : tracks) {
									CacheStatus.CacheState state = DownloadStateManager
											.getDownloadState("" + track.getId());
									if (state == CacheStatus.CacheState.NOT_CACHED) {
										hasRight = true;
										break;
									}
								}
								if (!hasRight) {
									if (mediaItem.getMediaType() == MediaType.ALBUM)
										AppUtils.makeToast(appContext, getResources().getString(
														com.vvproduction.jiosaavn.R.string.already_offline_message_album), 0).show();
									else if (mediaItem.getMediaType() == MediaType.PLAYLIST)
										AppUtils.makeToast(appContext,
														getResources().getString(com.vvproduction.jiosaavn.R.string.already_offline_message_playlist),
														0).show();
								} else {

									if (mediaItem.getMediaType() == MediaType.ALBUM) {
										for (Track track : tracks) {
											track.setMediaItem(mediaItem);
										}
									}
									// A source id on the item is copied to every track only when
									// it's non-empty.
									if (!TextUtils.isEmpty(mediaItem.getSourceId())) {
										for (Track track : tracks) {
											track.setSourceId(mediaItem.getSourceId());
										}
									}
									// The media type is set on the details before saving, so the
									// offline record matches the item.
									mediaDetails.setMediaType(mediaItem.getMediaType());

									AudioCacheHelper.cacheTracks(HomeActivity.this, tracks,
											mediaDetails);

								}
							}

						}
					}
				} catch (Exception e) {
					Logger.logInfo(this.getClass().getName() + ":438",
							e.toString());
				}

				// A load still in progress keeps the spinner visible.
				if (!isLoading)
					hideLoadingDialog();

			} else if (action == 200073) {

				final SubscriptionStatusResponse response = (SubscriptionStatusResponse) data
						.get("response_key_subscription_check");
				// The plan the server knows (bought or ended elsewhere) is the app's from now on.
				if (response != null) {
					dataManager.applySubscriptionStatus(response);
				}
				// Only a real user with subscription status 1 sets the pending sync, and the flag
				// is never cleared here.
				if (response != null && response.getPlan() != null
						&& response.getPlan().getStatus() == 1 && !hasPendingSync
						&& preferences.isUserLoggedIn()) {
					hasPendingSync = true;
				}
			} else if (action == 200063) {
				try {
					List<Track> tracks = (List<Track>) data
							.get("result_key_object_tracks");
					MediaItem newArtistItem = (MediaItem) data
							.get("result_key_object_media_item");
					// The (int) cast unboxes the value. A missing key throws NullPointerException,
					// which the catch below absorbs, so no radio starts, but the progress is still
					// hidden.
					int is_favorite = (int) data.get("result_key_object_user_favorite");
					Map<String, List<String>> mImageMap = newArtistItem.getImages();
					// A missing image map is rebuilt from the image URL, or failing that from the
					// thumbnail, under "image_100x100". If both are empty the map stays null.
					if (mImageMap == null) {
						if (mImageMap == null
								&& !TextUtils.isEmpty(newArtistItem.getImageUrl())) {
							List<String> mImages = new ArrayList<String>();
							mImages.add(newArtistItem.getImageUrl());
							mImageMap = new HashMap<String, List<String>>();
							mImageMap.put("image_100x100",
											mImages);
							newArtistItem.setImages(mImageMap);
						} else if (mImageMap == null
								&& !TextUtils.isEmpty(newArtistItem.getThumbnailUrl())) {
							List<String> mImages = new ArrayList<String>();
							mImages.add(newArtistItem.getThumbnailUrl());
							mImageMap = new HashMap<String, List<String>>();
							mImageMap.put("image_100x100",
											mImages);
							newArtistItem.setImages(mImageMap);
						}
					}
					String sourc_secion = newArtistItem.getSourceSection();
					for (Track track : tracks) {
						track.setMediaItem(newArtistItem);
						track.sourcesection = sourc_secion;
						track.setSubSection(newArtistItem.getSubSection());
					}
					// The radio artist and favourite state are set before playRadioTracks, so the
					// player starts with them in place.
					PlayerBarFragment.setRadioArtistId(newArtistItem.getId());
					PlayerBarFragment.setRadioFavorite(is_favorite);
					getPlayerBarFragment().playListWithMode(tracks, PlayerMode.TOP_ARTISTS_RADIO);
					openedTabPosition = com.vvproduction.jiosaavn.R.id.home_bottom_tab_radio;
					AudioCacheManager.saveMediaDetails(this, "" + newArtistItem.getId(), newArtistItem.getMediaType().toString(), GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(newArtistItem));
					AudioCacheManager
							.updateCachedMedia(this, "" + newArtistItem.getId(),
									newArtistItem.getMediaType().toString(),
									newArtistItem.getTitle(), mImageMap, null, null);

				} catch (Exception e) {
				}
				hideLoadingDialog();
			} else if (action == 200064) {
				try {
					MediaItem newArtistItem = (MediaItem) data
							.get("result_key_object_media_item");
					if (newArtistItem != null)
						playLiveStation(newArtistItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoadingDialog();
			} else if (action == 200019) {
				// This is set before parsing, so the promo counts as loaded even if the cast or
				// applyPromoUnit throws.
				promoLoaded = true;
				try {
					promoUnit = (PromoUnit) data.get("response_key_user_detail");
					promoUnit2 = (PromoUnit) data.get("response_key_user_detail");
					applyPromoUnit(promoUnit);
				} catch (Exception e) {
				}

			}

			else if (action == 200041 && !isCastConnected()) {
				// Without a cast session the video plays in the home's video panel from its stream URL.
				hideLoadingDialog();
				playRequested = false;
				videoView.playVideo(((Video) data.get("response_key_video_streaming")).getUrl());
			}

			else if (action == 200043 || action == 200041) {
				Logger.logWarning("API Call", "API call3");
				Video vitem = (Video) data
						.get(action == 200041 ? "response_key_video_streaming" : "response_key_video_streaming_adp");
				// The image is picked in order: the first sized image URL, then the item's image
				// URL, then its thumbnail.
				String[] images = ImageUrlHelper.getImageUrls(currentMediaItem.getImages(), 1, DataManager.getScreenClass());
				String image = "";
				if (images != null && images.length > 0) {
					image = images[0];
				}
				if (TextUtils.isEmpty(image)) {
					image = currentMediaItem.getImageUrl();
				}
				if (TextUtils.isEmpty(image)) {
					image = currentMediaItem.getThumbnailUrl();
				}
				// The queue position comes from indexOf, which gives -1 when the current item
				// isn't in mediaQueue.
				MediaInfo media = AppUtils.buildMediaInfo(mediaQueue.indexOf(currentMediaItem), currentMediaItem.getTitle(), currentMediaItem.getAlbumName(), 0, vitem.getUrl(), AppUtils.getUserId(), image, currentMediaItem.getId(), this,
						vitem.getContentType());
				hideLoadingDialog();
				// A pending play request starts the video on the cast device right away and is
				// then consumed. Otherwise the item is appended to the cast queue.
				if (playRequested) {
					playVideoCast(0, true, media);
					playRequested = false;
				} else {
					try {
						JSONObject dObj = new JSONObject();
						dObj.put("itemId", "" + currentMediaItem.getId());
						dObj.put("isVideo", "1");
						dObj.put("videoPos", mediaQueue.indexOf(currentMediaItem));
						MediaQueueItem.Builder item = new MediaQueueItem.Builder(media).setCustomData(dObj);
						MediaQueueItem qItem = item.build();
						getRemoteClient().queueAppendItem(qItem, null);
						setCurrentPlayerType(AppConstants.secondType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The local queue takes PlayerManager's order again whether the item was played or queued.
				syncQueueFromPlayer();
			}

			else if (action == 200068) {
				Logger.logWarning("API Call", "API call3");
				Video vitem = (Video) data
						.get("response_key_video_streaming_adp_ixtania");
				String[] images = ImageUrlHelper.getImageUrls(currentMediaItem.getImages(), 1, DataManager.getScreenClass());
				String image = "";
				if (images != null && images.length > 0) {
					image = images[0];
				}
				if (TextUtils.isEmpty(image)) {
					image = currentMediaItem.getImageUrl();
				}
				if (TextUtils.isEmpty(image)) {
					image = currentMediaItem.getThumbnailUrl();
				}
				MediaInfo media = AppUtils.buildMediaInfo(mediaQueue.indexOf(currentMediaItem), currentMediaItem.getTitle(), currentMediaItem.getAlbumName(), 0, vitem.getUrl(), AppUtils.getUserId(), image, currentMediaItem.getId(), this,
						vitem.getContentType());
				hideLoadingDialog();
				if (playRequested) {
					playVideoCast(0, true, media);
					playRequested = false;
				} else {
					try {
						JSONObject dObj = new JSONObject();
						dObj.put("itemId", "" + currentMediaItem.getId());
						dObj.put("isVideo", "1");
						dObj.put("videoPos", mediaQueue.indexOf(currentMediaItem));
						MediaQueueItem.Builder item = new MediaQueueItem.Builder(media).setCustomData(dObj);
						MediaQueueItem qItem = item.build();
						getRemoteClient().queueAppendItem(qItem, null);
						setCurrentPlayerType(AppConstants.secondType);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				syncQueueFromPlayer();
			}

			else if (action == 200070) {
				// The history is stored so fragments created later can be given the same list.
				cachedContinueItems = (List<ContinueListeningItem>) data
						.get("result_key_stream_history");

				final List<HomeContentFragment> fragmentList = getPlaylistFragments();
				if (fragmentList != null) {
					for (HomeContentFragment fragment : fragmentList) {
						fragment.setContinueListening(cachedContinueItems);
					}
				}

			} else if (action == 200411) {
				dataManager.storeMoods((List<Mood>) data.get("response"));
			} else if (action == 200421) {
				try {
					searchResultIndexer = (DiscoverSearchResultIndexer) data
							.get("result_key_discover_search_result_indexer");
					Discover mDiscover = (Discover) data.get("result_key_discover_items");
					List<MediaItem> discoverList = (List<MediaItem>) data.get("result_key_media_items");
					if (!AppUtils.isListEmpty(discoverList)) {
						// The current discover state is kept as the previous one before it is
						// overwritten by the new result.
						if (PlayerService.instance != null && PlayerService.instance.discover != null) {
							PlayerService.instance.previousDiscover = PlayerService.instance.discover.copy();
						}

						if (PlayerService.instance != null) {
							PlayerService.instance.discover = mDiscover.copy();
						}

						playerBar.setDiscover(mDiscover);
						playerBar.playListWithMode(HomeActivity.toTracks(discoverList), PlayerMode.DISCOVERY_MUSIC);
					} else {
						AppUtils.makeToast(
								this,
								getString(com.vvproduction.jiosaavn.R.string.discovery_results_error_message_no_results),
								0).show();
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else if (action == 200422) {
				try {
					// A missing "success" entry unboxes null and throws. The outer catch logs it
					// and nothing in this branch runs.
					if ((Boolean) data.get("success")) {
						ArrayList<MediaItem> videoList = (ArrayList<MediaItem>) data.get("video_list");
						int videoAction = (Integer) data.get("action");
						String contentId = "";
						// A content_id that isn't a String fails the cast here. contentId then
						// stays empty and the items keep their own content id.
						try {
							contentId = (String) data.get("content_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (MediaItem videoItem : videoList) {
							if (!TextUtils.isEmpty(contentId)) {
								videoItem.setContentId(contentId);
							}
							videoItem.screensource = AnalyticsKeys.ScreenSource.video_playlist.toString();
							videoItem.setSource("video_playlist");
						}
						// Action 4 saves the videos offline, 1 replaces the queue and plays from
						// play_pos, and 2 appends to the queue and may resume the current
						// position.
						if (videoAction == 4) {
							String response = (String) data.get("response");
							if (!TextUtils.isEmpty(response)) {
								try {
									AudioCacheHelper.saveVideosOffline(this, videoList, response);
								} catch (Exception e) {
									Logger.logException(e);
								}
							}
						} else if (videoAction == 1) {
							int playPosition = (Integer) data.get("play_pos");
							// The queue is cleared first, so the new list fully replaces it.
							VideoQueueManager.clearQueue();
							VideoQueueManager.addVideos(videoList);
							// A negative play position only fills the queue and starts no
							// playback.
							if (playPosition >= 0) {
								VideoQueueManager.getInstance().setCurrentPosition(playPosition);
								Intent intent = new Intent();
								intent.putExtra("extra_media_item_video",
										VideoQueueManager.getVideo(playPosition));
								intent.putExtra("play_from_position", true);
								intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.video_playlist.toString());
								intent.putExtra("ixtania_source_section", AnalyticsKeys.ScreenSource.video_playlist.toString());
								PlayerService.startWithIntent(this, intent);
							}
						} else if (videoAction == 2) {
							VideoQueueManager.addVideos(videoList);
							AppUtils.makeToast(this, getString(com.vvproduction.jiosaavn.R.string.video_add_to_queue_msg), 0)
									.show();
							int position = VideoQueueManager.getInstance().getCurrentPosition();
							// Playback resumes only when there is a valid current position and the
							// video view exists but isn't opened.
							if (position >= 0 && instance != null && instance.getVideoView() != null
									&& !instance.getVideoView().isDraggableOpened()) {
								// Casting takes over the playback, so nothing is started here.
								if (isCastAvailable() && isCastSessionActive()) {
									return;
								}
								VideoQueueManager.getInstance().setCurrentPosition(position);
								Intent intent = new Intent();
								intent.putExtra("extra_media_item_video",
										VideoQueueManager.getVideo(position));
								intent.putExtra("play_from_position", true);
								intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.video_playlist.toString());
								intent.putExtra("ixtania_source_section", AnalyticsKeys.ScreenSource.video_playlist.toString());
								PlayerService.startWithIntent(this, intent);
							}
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else if (200414 == action) {
				try {
					ArtistFollow follow = (ArtistFollow) data.get("key_follow");
					String operation = (String) data.get("key_operation");
					MediaItem mediaItem = (MediaItem) data.get("key_media_item");
					int position = (int) data.get("key_position");
					// Code 200 confirms the follow. Any other result reverts the flag and shows
					// the save error.
					if (follow != null && follow.getCode() == 200) {
						mediaItem.setFavorite(true);

						AppboyTracker.logMediaEvent(this, AppboyTracker.Favourited, mediaItem.getMediaType(), null, mediaItem, null);
						String artistName = mediaItem.getArtistName();
						if (TextUtils.isEmpty(artistName))
							artistName = mediaItem.getTitle();
						// The artist name falls back to the title when it is empty.
						AppUtils.makeToast(
								this,
								this.getResources().getString(com.vvproduction.jiosaavn.R.string.follow_artist_toast_new)
										+ " " + artistName, 1).show();
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle extras = new Bundle();
						extras.putSerializable("extra_media_item", mediaItem);
						extras.putSerializable("extra_media_item_artist", mediaItem);
						extras.putBoolean("extra_media_item_favorite_is_favorite", true);
						// The count is sent as 0, and only the favourite state is meaningful to
						// receivers.
						extras.putInt("extra_media_item_favorite_count", 0);
						intent.putExtras(extras);
						broadcastManager.sendBroadcast(intent);

						// A confirmed follow also adds the artist to favourites as
						// "ondemandradio".
						dataManager.addFavorite("" + mediaItem.getId(), "ondemandradio", this);

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("artist_name", mediaItem.getTitle());
						AnalyticsHelper2.logEventWithParams("follow_artist", params);
					} else {
						mediaItem.setFavorite(false);
						AppUtils.makeToast(
								this,
								getResources().getString(
										com.vvproduction.jiosaavn.R.string.follow_error_saving),
								1).show();
					}
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			} else if (200417 == action) {
				try {
					ArtistFollow follow = (ArtistFollow) data
							.get("key_follow");
					String operation = (String) data
							.get("key_operation");
					MediaItem mediaItem = (MediaItem) data
							.get("key_media_item");
					int position = (int) data.get("key_position");
					if (follow != null && follow.getCode() == 200) {
						// Code 200 confirms the unfollow. Any other result restores the following
						// flag.
						mediaItem.setFavorite(false);
						AppboyTracker.logMediaEvent(this, AppboyTracker.Favourited,
								mediaItem.getMediaType(), null, mediaItem, null);
						String artistName = mediaItem.getArtistName();
						if (TextUtils.isEmpty(artistName)) {
							artistName = mediaItem.getTitle();
						}
						AppUtils.makeToast(
								this,
								this.getResources().getString(com.vvproduction.jiosaavn.R.string.unfollow_artist_toast_new) + " "
										+ artistName, 1).show();
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle extras = new Bundle();
						extras.putSerializable("extra_media_item", mediaItem);
						extras.putSerializable("extra_media_item_artist", mediaItem);
						extras.putBoolean("extra_media_item_favorite_is_favorite", false);
						extras.putInt("extra_media_item_favorite_count", 0);
						intent.putExtras(extras);
						broadcastManager.sendBroadcast(intent);
					} else {
						mediaItem.setFavorite(true);
						AppUtils.makeToast(
								this,
								getResources().getString(
										com.vvproduction.jiosaavn.R.string.follow_error_removing),
								1).show();
					}
				} catch (Exception ex) {
					Logger.logException(ex);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);

		}

		if (failedCodes != null) {
			// Integer.valueOf makes this call List.remove(Object), which removes the action code
			// itself. With a bare int it would call remove(int) and drop whatever entry sits at
			// that index.
			failedCodes.remove(Integer.valueOf(action));
			// The spinner is hidden only once every failed request code has been answered and no
			// load is still running.
			if (failedCodes.isEmpty() && !isLoading) {
				hideLoadingDialog();
			}
		}
	}

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.logInfo("onTrimMemory", "onTrimMemory" + level);
        // Low memory is flagged for every trim level except TRIM_MEMORY_RUNNING_MODERATE,
        // TRIM_MEMORY_MODERATE and TRIM_MEMORY_UI_HIDDEN (the app merely left the screen); it is
        // never cleared here.
        if (level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE && level != ComponentCallbacks2.TRIM_MEMORY_MODERATE
                && level != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            AppUtils.setLowMemory(true);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        // Any exception in this callback is logged and swallowed, so a bad cast update never
        // propagates.
        try {
            if (AppUtils.isCastEnabled(this)) {
                // The status read here is only logged and falls back to 0 if the read throws; the
                // mini player is hidden either way.
                if (!isCastPlayingCurrent() && !castMessageShown) {
                    int status;
                    try {
                        status = getRemoteClient().getPlayerState();
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 0;
                    }
                    Logger.logSevere("HomeActivity", "onRemoteMediaPlayerStatusUpdated isRealUserCasting ::::::::::: " + status);
                    hideMiniPlayer();
                }
                boolean videoPlaying = isVideoPlaying();
                boolean isTvPlaying = isLinearTvPlaying();
                // When local PlayerService audio is playing or buffering and no video or linear TV
                // is active, the cast status is ignored entirely.
                if (PlayerService.instance != null && (PlayerService.instance.isPlaying() || PlayerService.instance.isBuffering()) && !videoPlaying && !isTvPlaying) {
                    return;
                }
                // The mini player is shown only if it is hidden and video or TV is playing.
                // Resetting castMessageShown lets the hide step above run again on a later update.
                if ((miniCastPlayerBar != null && miniCastPlayerBar.getVisibility() != View.VISIBLE) && (videoPlaying || isTvPlaying)) {
                    showMiniPlayer();
                    castMessageShown = false;
                } else {
                    // While a play request is pending, cast status updates are dropped.
                    if (playRequested) {
                        return;
                    }
                    long status = getRemoteClient().getPlayerState();
                    int idleReason = getRemoteClient().getIdleReason();

                    Logger.logSevere("HomeActivity", "onRemoteMediaPlayerStatusUpdated ::::::::::: " + status);
                    Logger.logWarning("HomeActivity", "updatePlaybackState PLAYER_STATE_IDLE :::::::: " + currentVideoPosition);
                    if (status == MediaStatus.PLAYER_STATE_IDLE) {

                        // Only a finished or interrupted idle that was not a user pause moves on
                        // by one item. A cast position of 3 gives currentVideoPosition 4,
                        // loadedCount 4, and PlayerManager position 4.
                        if (idleReason == MediaStatus.IDLE_REASON_FINISHED || idleReason == MediaStatus.IDLE_REASON_INTERRUPTED) {
                            if (!isPaused) {
                                currentVideoPosition = getCurrentVideoCastPos();
                                currentVideoPosition++;
                                loadedCount = currentVideoPosition;
                                PlayerManager.getInstance().setCurrentIndex(currentVideoPosition);
                            }
                        }
                        onPlaybackIdle();
                        // Progress is saved with true only for IDLE_REASON_FINISHED; every other
                        // idle reason saves with false.
                        if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                            saveListeningProgress(true);
                        } else {

                            saveListeningProgress(false);
                        }

                    } else if (status == 16L) {
                        Logger.logWarning("status", "SKIP Forward");
                    } else if (status == MediaStatus.PLAYER_STATE_BUFFERING) {
                        // By operator precedence this reads (!video && !tv) ||
                        // !castPlayingCurrent, so during buffering the mini player shows only when
                        // the cast plays the current item and video or TV is active.
                        if (!isVideoPlaying() && !isLinearTvPlaying() || !isCastPlayingCurrent()) {
                            hideMiniPlayer();
                        } else {
                            showMiniPlayer();
                        }
                    } else if (status == MediaStatus.PLAYER_STATE_PLAYING) {

                        try {
                            String msg = "VideoPosition ::: ";
                            Logger.logWarning("", msg + "mCurruntVideoPosition:" + currentVideoPosition);
                            Logger.logWarning("", msg + "loadedCount:" + loadedCount);
                            Logger.logWarning("", msg + "isRealUserCasting:" + isCastPlayingCurrent());
                            Logger.logWarning("", msg + "isVideoPlaying:" + isVideoPlaying());
                            Logger.logWarning("", msg + "isLinearTvPlaying:" + isLinearTvPlaying());
                            isPaused = false;

                            // While the cast device plays the current video, the local position is
                            // synced from the cast side. The queue is rebuilt unless the next item
                            // is already loaded and the cast queue is active. For example,
                            // position 2 with loadedCount 3 leaves the queue alone, but
                            // loadedCount 2 drops the items after the current one, reloads it and
                            // queues the next.
                            if (isCastPlayingCurrent() && isVideoPlaying() && !isLinearTvPlaying()) {
                                currentVideoPosition = getCurrentVideoCastPos();

                                PlayerManager.getInstance().setCurrentIndex(currentVideoPosition);
                                if (!(currentVideoPosition + 1 == loadedCount && PlayerManager.isCastQueueActive())) {
                                    removeNextVideoItems();
                                    Logger.logWarning("", "VideoPosition :::1 mCurruntVideoPosition:" + currentVideoPosition);
                                    Logger.logWarning("", "VideoPosition :::1 loadedCount:" + loadedCount);

                                    currentItem = getCastMediaItem();
                                    // The type is forced to VIDEO because this branch runs only
                                    // while a video is playing.
                                    currentItem.setMediaContentType(MediaContentType.VIDEO);
                                    updateCastItemId();
                                    onPlaybackIdle();
                                    loadDeliveryTracker();

                                    MediaInfo mediaInfo = getRemoteClient().getMediaInfo();
                                    if (mediaInfo != null) {
                                        castNextFromQueue(mediaInfo);
                                    }
                                }
                            }
                            // An open queue page is closed once playback is playing.
                            if (playerBar != null && playerBar.isExpanded()) {
                                onBackPressed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == MediaStatus.PLAYER_STATE_PAUSED) {
                        updateCastItemId();
                    } else {
                        Logger.logSevere("HomeActivity", "State default : " + status);
                    }
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * This runs only when cast is connected and mediaQueue already holds items; an empty queue is
     * never refilled here. The contents are replaced wholesale in PlayerManager's order.
     */
    public void syncQueueFromPlayer() {
        if (isCastConnected() && mediaQueue.size() > 0) {
            mediaQueue.clear();
            mediaQueue.addAll(PlayerManager.getInstance().getPlayingQueue());
        }
    }

    /**
     * This runs only when cast is connected and the local queue is non-empty. loadedCount is reset
     * to the current position, so the delayed check casts the next item unless a status callback
     * has set loadedCount to position + 1 in the meantime. For example, position 5 with
     * loadedCount still 5 after 500 ms casts the next item.
     */
    public void reloadPlayerQueue() {
        if (isCastConnected() && mediaQueue.size() > 0) {
            mediaQueue.clear();
            mediaQueue.addAll(PlayerManager.getInstance().getPlayingQueue());
            if (PlayerManager.getQueueController() != null) {
                currentVideoPosition = PlayerManager.getInstance().getCurrentIndex();
                loadedCount = currentVideoPosition;
                removeNextVideoItems();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The cast queue still differs from the local one after the removal.
                        if (loadedCount != (currentVideoPosition + 1)) {
                            castNextFromQueue(null);
                        }
                    }
                }, 500);
            }
        }
    }

    public void onPlaybackIdle() {

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    public void onPlaybackReset() {

    }

    public void removeNextVideoItems() {
        if (AppUtils.isCastEnabled(this) && isCastConnected()) {
            try {
                MediaStatus mediaStatus = getRemoteClient().getMediaStatus();
                List<MediaQueueItem> mediaQueueItems = mediaStatus == null ? null : mediaStatus.getQueueItems();

                // The walk starts one past the index of getRemoteClient().getCurrentItem() in the list. If that
                // item is absent, indexOf gives -1 and the walk starts at 0, covering the whole
                // queue.
                for (int i = mediaQueueItems.indexOf(getRemoteClient().getCurrentItem()) + 1; i < mediaQueueItems.size(); i++) {
                    MediaQueueItem queueItem = mediaQueueItems.get(i);
                    MediaInfo mediaInfo = queueItem.getMedia();

                    if (mediaInfo != null) {
                        JSONObject customData = mediaInfo.getCustomData();

                        customData.get("itemId").toString();
                        // Only items whose customData has a non-empty "isVideo" value are removed
                        // from the cast queue.
                        if (!TextUtils.isEmpty(customData.get("isVideo").toString())) {
                            getRemoteClient().queueRemoveItem(queueItem.getItemId(), queueItem.getCustomData());
                            Logger.logWarning("removeNextSongs", "removeNextSongs: Removed Track:::");
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    public void onVideoCleared() {

    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    protected void onHomeReady() {

    }

    /**
     * The screen is locked to sensor landscape, and the orientation listener is created on first
     * use and re-enabled afterwards.
     */
    public void watchLandscapeChanges() {
        setRequestedOrientation(SENSOR_LANDSCAPE_ORIENTATION);
        orientationState = OrientationState.WATCH_FOR_LANDSCAPE_CHANGES;
        if (orientationListener == null) {
            initOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    /**
     * The screen is locked to portrait, and the same listener is created lazily or re-enabled.
     */
    public void watchPortraitChanges() {
        setRequestedOrientation(SENSOR_PORTRAIT_ORIENTATION);
        orientationState = OrientationState.WATCH_FOR_POTRAIT_CHANGES;
        if (orientationListener == null) {
            initOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    /** The cast position last known, reported when the cast player cannot be asked. */
    private long cachedPosition;

    /** A popup alert over home; the screen closes it when it pauses. */
    private Dialog dialog;

    /** Fragments the screen lets go of when it is destroyed. */
    private Fragment mainFragment;
    private Fragment queueFragment;
    private Fragment mediaListFragment;
    private Fragment secondaryFragment;
    private Object pendingMediaCallback;

    /** Registers this device for push messages when home starts. */
    private final NotificationRegistrar notificationRegistrar = new NotificationRegistrar();

    private static class NotificationRegistrar {

        /**
         * A signed-out user's search host. Push messages open their content through the launch
         * intent, so there is nothing to hand to it.
         */
        void registerListener(MainSearchResultsFragment.SearchItemListener listener) {
        }

        /** Registers the device's ids (Appboy id, push token) for attribution and push. */
        void registerDevice(Activity activity, String deviceId) {
            AppboyFirebaseInstanceIdService.registerDeviceId(activity);
        }
    }

    private boolean isPopAlert() {
        return dialog.isShowing();
    }

    private void clearPlaceholderA() {
        dialog.dismiss();
        dialog = null;
    }

    /** The tab just opened joins the tab history, in step with the back stack. */
    private void syncTabState() {
        addBackStackTab(currentTabId);
    }

    /** The search tab's screen: the search fragment over home, with the search toolbar. */
    private void showSearchTab(boolean fromFullPlayer, boolean needToSearch) {
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        HomeActivity.notifyAllTabsRefresh();
        SearchFragment searchFragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_full_player", fromFullPlayer);
        args.putBoolean("needToSearch", needToSearch);
        searchFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.home_browse_by_fragmant_container, searchFragment, "MainSearchActivity");
        transaction.addToBackStack("MainSearchActivity");
        transaction.commitAllowingStateLoss();
        showSearchActionBar();
    }

    /** The tab history above the first back-stack entry goes with the entries popped above it. */
    private void clearBackStackTabs() {
        while (selectedPositions.size() > 1) {
            selectedPositions.remove(selectedPositions.size() - 1);
        }
    }

    /** A video goes to the cast device: the full music player gives way to the mini players. */
    private void resetPlaybackUi() {
        if (playerBar != null && playerBar.isExpanded()) {
            playerBar.collapse();
        }
    }

    /** The for-you page shows: its banners load afresh and the home carousels stop turning. */
    private void startForYouRefresh() {
        if (forYouFragment != null) {
            forYouFragment.refresh();
        }
        notifyAllTabsRefresh();
    }

    /** The for-you page is left: the home carousels turn again. */
    private void stopForYouRefresh() {
        refreshTabs();
    }

    private void trackForYouView() {
        ScreenTracker.startScreen("for you");
    }

    private void onOtherTabSelected() {
        ScreenTracker.endScreen("for you");
    }

    /** The home tabs load their playlists again. */
    private void refreshContent() {
        List<HomeContentFragment> fragments = getPlaylistFragments();
        if (fragments != null) {
            for (HomeContentFragment fragment : fragments) {
                fragment.loadPlaylistContent();
            }
        }
    }

    /** Interstitials are not shown to paying users. */
    private boolean isInterstitialBlocked() {
        return AudioCacheHelper.isProUser(this);
    }

    /** True while the TV channel screen is in front. */
    private boolean isLinearTvPlaying() {
        return LinearTvActivity.sInstance != null && LinearTvActivity.sInstance.isVisible;
    }

    /** Where the last horizontal swipe on the home screen started (x, px). */
    public float swipeStartX;
    /** True while the video panel is showing a video (the full player hands videos to it then). */
    public boolean isPlayerVisible() {
        return isVideoPlaying();
    }

    /** A list scrolled back up: the bottom tab bar comes back into view. */
    public void handleScrollUp() {
        resetBottomBar();
    }

    /** A list scrolled down: the bottom tab bar slides out of view. */
    public void handleScrollDown() {
        View bar = findViewById(R.id.home_bottom_tab_bar);
        if (bar != null) {
            bar.setTranslationY(bar.getHeight());
        }
    }

    /** Whether playVideoList can play a video from here: it plays only on a connected cast session. */
    public boolean canPlayVideoInline() {
        return isCastConnected();
    }

    /** The activity's own search action on the search screens: its field expanded or collapsed, the action shown or hidden. */
    public void setSearchMenuState(boolean expanded, boolean enabled) {
        Menu menu = getMenu();
        MenuItem search = menu == null ? null : menu.findItem(R.id.menu_item_search);
        if (search != null && search.isActionViewExpanded() != expanded) {
            if (expanded) {
                search.expandActionView();
            } else {
                search.collapseActionView();
            }
        }
        setSearchEnabled(enabled);
    }

    /** The home background other screens show behind their own (the share-lyrics screen). */
    public final BackgroundHelper backgroundHelper = new BackgroundHelper();

    /** Hands out the theme picture the home tab shows behind its content. */
    public class BackgroundHelper {
        /** A copy of the home tab's theme picture; null while the tab shows none. */
        public android.graphics.drawable.Drawable getBackgroundDrawable() {
            ImageView theme = homeScreenFragment == null ? null
                    : (ImageView) homeScreenFragment.findChildView(R.id.img_theme);
            if (theme == null || theme.getVisibility() != View.VISIBLE || theme.getDrawable() == null
                    || theme.getDrawable().getConstantState() == null) {
                return null;
            }
            // A copy, so the other screen's bounds never change the picture shown here
            return theme.getDrawable().getConstantState().newDrawable(getResources()).mutate();
        }
    }
}
