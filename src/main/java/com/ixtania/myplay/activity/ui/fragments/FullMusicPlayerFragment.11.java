package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.PlayerServiceHelper;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.ThreeStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtilsHost;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;

/**
 * Full-screen music player. It binds to PlayerService for the current track, playback state and
 * progress, and listens through local and system broadcasts for favorite changes, track reloads,
 * play state and headset plugging.
 */
public class FullMusicPlayerFragment extends BaseFragment
		implements ServiceConnection, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ResponseListener,
		PlayerService.PlayerEventListener, PlayerService.PlayerStateListener, PlayerService.PlayerProgressListener,
		PlayerControlHost.PlayerStateListener, AppUtilsHost.ActivityListener, MediaOptionsPopup.OptionSelectionListener,
		PlayerSettingsPopup.MenuListener, FullPlayerOptionsPopup2.OnOptionSelectedListener {

	/**
	 * When set, the next foreground onResume reloads the player and then clears the flag.
	 */
	public static boolean reloadOnResume;
	/**
	 * This drawable is static and shared by every instance; it is recycled in onDestroyView only
	 * after the last instance is gone.
	 */
	private static BitmapDrawable albumArtDrawable;
	private static boolean reloadPending;
	static int instanceCount = 0;
	ProgressBar albumProgressBar;
	ProgressBar loadingProgressBar;
	private ActiveButton queueButton;
	private ImageView favoriteImage;
	private RelativeLayout headerLayout;
	private RelativeLayout albumArtLayout;
	private LinearLayout infoLayout;
	private TextView titleText;
	private TextView albumText;
	private TextView artistText;
	private Button favoriteButton;
	private ImageView albumArtImage;
	private ImageView blurBackgroundImage;
	private LinearLayout optionsLayout;
	private TwoStatesButton downloadButton;
	private TwoStatesActiveButton lyricsButton;
	private ThreeStatesActiveButton repeatButton;
	private LinearLayout actionsLayout;
	private TwoStatesButton saveOfflineButton;
	private String albumArtUrl;
	private String lastTrackTitle;
	private LocalBroadcastManager localBroadcastManager;
	private FullMusicPlayerFragment.FavoriteStateReceiver favoriteStateReceiver;
	private TrackReloadReceiver trackReloadReceiver;
	private PlayStateReceiver playStateReceiver;
	private View rootView;
	private FragmentActivity activity;
	private DataManager dataManager;
	private AppPreferences appPreferences;
	private android.support.v4.app.i fragmentManager;
	private AppUtilsHost utilsHost;
	private RelativeLayout seekBarLayout;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ActiveButton playButton;
	private ActiveButton previousButton;
	private ActiveButton nextButton;
	private Object settingsPopup;
	private Object fullPlayerOptionsPopup;
	private ImageView backgroundImage;
	private ImageView overlayImage;
	private ViewGroup contentContainer;
	private View dividerView;
	private ViewPager viewPager;
	private PlayerPagerAdapter pagerAdapter;
	private RelativeLayout playerLayout;
	private Bitmap albumBitmap;
	private RelativeLayout adBannerLayout;
	private boolean isPaused;
	private PendingTrackAction pendingTrackAction;
	private Discover discover;
	private TwoStatesActiveButton shuffleToggleButton;
	private FullMusicPlayerFragment.HeadsetPlugReceiver headsetPlugReceiver;
	private Object mediaOptionsPopup;
	boolean viewCreated;
	CustomCacheStateProgressBar cacheStateProgressBar;
	TrendNowDialog trendNowDialog;
	private boolean isOptionsVisible;
	private boolean isQueueVisible;
	Handler handler;
	private PlayerServiceHelper.ServiceToken serviceToken;
	public PlayerService playerService;
	private MediaTrackDetails trackDetails;
	private String screenName;
	private String trackCoverUrl;
	public boolean isViewActive;
	boolean isInitialized;
	Runnable progressRunnable;
	Handler uiHandler;
	boolean pendingUpdate;
	boolean isSeekPending;
	boolean isTrackingTouch;
	boolean isUpdating;
	boolean isBuffering;
	long lastUpdateTime;
	float lastSlideOffset;
	String albumUrl;
	boolean isOfflineMode;
	boolean isCastingActive;

	/**
	 * Reacts to headset plug events; on unplug it refreshes the play/pause icon and shows a toast.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The headset plug action is sticky, so registering delivers the last known state
				// at once; skipping that replay keeps registration from showing an unplug toast.
				if (isInitialStickyBroadcast()) {
					return;
				}
				// The state extra is 0 for unplugged and 1 for plugged; a missing extra yields -1
				// and falls through to the default case with no effect.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						Logger.e("PlayerBarFragment", "Headset unplugged");
						try {
							updatePlayPauseIcon();
							Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Logger.logException(e);
						}
						break;
					case 1:
						Logger.e("PlayerBarFragment", "Headset plugged");
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Updates the play / pause icon when the play state changes.
	 */
	class PlayStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
				updatePlayPauseIcon();
			} else if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_player_start")) {
			} else if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_player_end")) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		// Garbage collection is run before inflating the bitmap-heavy player layout.
		AppUtils.runGarbageCollector();
		isViewActive = true;
		((MainActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(true);
		appPreferences = AppPreferences.getInstance(getActivity());
		rootView = inflater.inflate(R.layout.fragment_full_music_player, group, false);
		initializeManagers();
		viewCreated = true;
		if (PlayerService.instance != null) {
			playerService = PlayerService.instance;
			if (playerService.getPlayerMode() == PlayerMode.MUSIC) {
				bindView(rootView);
				isInitialized = true;
			} else {
				bindView(rootView);
				isInitialized = true;
			}
		} else {
			bindView(rootView);
			isInitialized = true;
		}
		updateOptions();
		ScreenTracker.onScreenStart("full_player");
		return rootView;
	}

	@Override
	public void onDestroy() {
		// The status bar is reset to the app's dark primary color when the player goes away.
		super.onDestroy();
		if (getActivity() != null) {
			setStatusBarColor(getActivity().getResources().getColor(R.color.myPrimaryDarkColornew));
		}
		if (rootView != null && adBannerLayout != null) {
			AdManager.destroyBanner(FullMusicPlayerFragment.class, adBannerLayout);
		}
		if (rootView != null) {
			try {
				int sdkVersion = Integer.parseInt("" + Build.VERSION.SDK_INT);
				AppUtils.unbindDrawables(rootView, sdkVersion);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		// Views and helpers are set to null so the destroyed fragment no longer keeps them
		// reachable.
		albumBitmap = null;
		playerLayout = null;
		playerService = null;
		albumArtLayout = null;
		loadingProgressBar = null;
		albumProgressBar = null;
		backgroundImage = null;
		overlayImage = null;
		dividerView = null;
		albumUrl = null;
		repeatButton = null;
		lyricsButton = null;
		contentContainer = null;
		activity = null;
		activity = null;
		rootView = null;
		dataManager = null;
		cacheStateProgressBar = null;
		favoriteButton = null;
		downloadButton = null;
		saveOfflineButton = null;
		seekBar = null;
		localBroadcastManager = null;
		seekBarLayout = null;
		currentTimeText = null;
		totalTimeText = null;
		albumText = null;
		headerLayout = null;
		titleText = null;
		artistText = null;
		albumArtImage = null;
		infoLayout = null;
		playButton = null;
		trackDetails = null;
		mediaOptionsPopup = null;
		optionsLayout = null;
		actionsLayout = null;
		favoriteImage = null;
		blurBackgroundImage = null;
		fullPlayerOptionsPopup = null;
		fragmentManager = null;
		nextButton = null;
		shuffleToggleButton = null;
		previousButton = null;
		discover = null;
		settingsPopup = null;
		queueButton = null;
		headsetPlugReceiver = null;
		trendNowDialog = null;
		trackCoverUrl = null;
		favoriteStateReceiver = null;
		albumArtUrl = null;
		lastTrackTitle = null;
		uiHandler = null;
	}

	@Override
	public void onDestroyView() {
		if (!TextUtils.isEmpty(screenName)) {
			ScreenTracker.onScreenEnd(screenName);
			screenName = null;
		}
		ScreenTracker.clear();
		Logger.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onDestoryView");
		stopProgressUpdates();
		dismissPopups();
		clearAlbumArt();
		isViewActive = false;
		// The adapter is detached from the pager before it is released, so the pager no longer
		// holds the released adapter.
		if (pagerAdapter != null) {
			viewPager.setAdapter(null);
			pagerAdapter.release();
			pagerAdapter = null;
			viewPager = null;
		}
		releaseViews();
		// This static count is shared by all instances, and the shared album art below is recycled
		// only when it reaches 0.
		instanceCount--;
		// The state listener has to be removed before the call below, because that call sets
		// playerService to null.
		if (playerService != null) {
			playerService.unregisterPlayerStateListener((PlayerService.PlayerStateListener) this);
		}
		// This is called directly to drop the event listener and clear playerService; its own
		// try/catch covers a service that is already null.
		onServiceDisconnected(null);
		// The shared album art is recycled once the last instance goes away.
		if (instanceCount == 0 && albumArtDrawable != null && albumArtDrawable.getBitmap() != null
				&& !albumArtDrawable.getBitmap().isRecycled()) {
			albumArtDrawable.getBitmap().recycle();
			albumArtDrawable = null;
		}
		clearCaches();
		super.onDestroyView();
	}

	@Override
	public void onFailure(int operationId, ApiClient.ErrorType errorType, String errorMessage) {
		// The whole handler is wrapped because it can run after onDestroy has set the views to
		// null.
		try {
			// Operation 200015 is logged as media details loading. On failure, any pending track
			// action is cleared.
			if (operationId == 200015) {
				Logger.e("PlayerBarFragment",
						"Failed loading media details: " + errorType.toString() + " " + errorMessage);
				updateMediaDetailsState();
				if (pendingTrackAction != null) {
					clearPendingTrackAction();
					pendingTrackAction = null;
				}
			} else if (operationId != 200201 && operationId != 200414) {
				if (operationId != 200202 && operationId != 200417) {
					if (operationId == 200014) {
						hideLoadingDialog();
					} else if (operationId == 200423) {
						favoriteImage.setClickable(true);
					}
				} else {
					Logger.e("PlayerBarFragment", "Failed Removing from favorites");
					favoriteButton.setClickable(true);
					favoriteImage.setClickable(true);
					hideLoadingDialog();
				}
			} else {
				Logger.e("PlayerBarFragment", "Failed Adding to Favorites");
				favoriteButton.setClickable(true);
				favoriteImage.setClickable(true);
				hideLoadingDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// If the view was never initialized, only the base class is paused.
		if (!isInitialized) {
			super.onPause();
		} else {
			if (rootView != null && adBannerLayout != null) {
				AdManager.pauseBanner(FullMusicPlayerFragment.class, adBannerLayout);
			}
			isPaused = true;
			viewCreated = false;
			pendingUpdate = false;
			if (utilsHost != null) {
				// The listener is cleared before the host is stopped, so a late callback cannot
				// reach this fragment.
				utilsHost.setListener(null);
				utilsHost.stop();
			}
			utilsHost = null;
			if (playerService != null) {
				playerService.unregisterPlayerEventListener((PlayerService.PlayerEventListener) this);
			}
			super.onPause();
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// User changes are applied only while no drag is in progress; during a drag,
		// onStopTrackingTouch applies the final position.
		if (fromUser && !isTrackingTouch) {
			bindView(bar);
			AnalyticsTracker.trackEvent(AnalyticsKeys.EventCategory.Player.toString(),
					AnalyticsKeys.EventAction.Seekbar.toString(), "", 0L);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isInitialized) {
			if (rootView != null && adBannerLayout != null) {
				AdManager.resumeBanner(FullMusicPlayerFragment.class, adBannerLayout);
			}
			isPaused = false;
			isUpdating = false;
			isBuffering = false;
			// A new host is created on each resume; onPause clears its listener, stops it and
			// drops it.
			utilsHost = new AppUtilsHost(200);
			utilsHost.setListener(this);
			try {
				// The receiver is registered only while the field is null; onStop unregisters it
				// and sets it to null, so no second registration piles up.
				if (playStateReceiver == null) {
					playStateReceiver = new PlayStateReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.ixtania.myplay.activity.intent.action.play_state_changed");
					filter.addAction("com.ixtania.myplay.activity.intent.action.video_player_start");
					filter.addAction("com.ixtania.myplay.activity.intent.action.video_player_end");
					activity.registerReceiver(playStateReceiver, filter);
				}
			} catch (Exception e) {
			} catch (Error e) {
				AppUtils.runGarbageCollector();
			}
			if (playerService != null) {
				playerService.registerPlayerEventListener((PlayerService.PlayerEventListener) this);
			}
			// The reload and state refresh run only when the activity is in the foreground or
			// unknown. reloadOnResume is a static flag and is consumed here once.
			if (activity == null || !((MainActivity) activity).isInBackground) {
				try {
					if (reloadOnResume) {
						reloadPlayer(false);
						reloadOnResume = false;
						reloadPending = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				refreshPlayerState();
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The service comes from the static instance, not the binder, so this works for both the
		// real callback and the direct call from onStart.
		playerService = PlayerService.instance;
		playerService.registerPlayerStateListener((PlayerService.PlayerStateListener) this);
		playerService.registerPlayerEventListener((PlayerService.PlayerEventListener) this);
		Logger.e("PlayerBarFragment", "Player bar connected to service.");
		if (playerService.getPlayerMode() != PlayerMode.TOP_ARTISTS_RADIO
				&& playerService.getPlayerMode() == PlayerMode.DISCOVERY_MUSIC) {
		}
		// viewCreated is cleared in onPause, so after a pause the current track is reloaded here.
		if (!viewCreated) {
			loadCurrentTrack();
			setLoadingIndicator(false);
		}
		updateOptions();
		onPlayerServiceReady();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.e("PlayerBarFragment", "Player bar disconnected from service.");
		try {
			playerService.unregisterPlayerEventListener((PlayerService.PlayerEventListener) this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		playerService = null;
	}

	@Override
	public void onStart() {
		if (!isInitialized) {
			super.onStart();
		} else {
			try {
				super.onStart();
				pendingUpdate = false;
				// The service is bound only once; onStop unbinds it and clears the token so the
				// next start binds again.
				if (serviceToken == null) {
					serviceToken = PlayerServiceHelper.bindToService(activity, this);
				}
				IntentFilter favoriteFilter = new IntentFilter("action_media_item__favorite_state_changed");
				localBroadcastManager.registerReceiver(favoriteStateReceiver, favoriteFilter);
				IntentFilter reloadFilter = new IntentFilter("action_media_detail_reloaded");
				localBroadcastManager.registerReceiver(trackReloadReceiver, reloadFilter);
				// This is called directly so the listeners are registered at once without waiting
				// for the binding callback; it reads PlayerService.instance, so the null arguments
				// are not used.
				onServiceConnected(null, null);
			} catch (Exception e) {
			} catch (Error e) {
				AppUtils.runGarbageCollector();
			}
		}
	}

	@Override
	public void onStart(int operationId) {
		// Callbacks are ignored once the fragment is detached or removing, or its activity is
		// finishing.
		if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {
			if (operationId == 200015) {
				Logger.e("PlayerBarFragment", "Loading media details");
				updateMediaDetailsState();
			} else if (operationId == 200201) {
				Logger.e("PlayerBarFragment", "Adding to Favorites");
			} else if (operationId == 200202) {
				Logger.e("PlayerBarFragment", "Removing from favorites");
			} else if (operationId == 200014) {
				showLoadingDialog(R.string.application_dialog_loading_content);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		isTrackingTouch = true;
	}

	@Override
	public void onStop() {
		Logger.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onStop");
		// The service is unbound and the token cleared so that onStart binds again.
		PlayerServiceHelper.unbindFromService(serviceToken);
		serviceToken = null;
		localBroadcastManager.unregisterReceiver(favoriteStateReceiver);
		localBroadcastManager.unregisterReceiver(trackReloadReceiver);
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is ignored here.
			activity.unregisterReceiver(headsetPlugReceiver);
		} catch (Exception e) {
		}
		try {
			if (playStateReceiver != null) {
				activity.unregisterReceiver(playStateReceiver);
				playStateReceiver = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		releaseResources(true);
		super.onStop();
		AnalyticsTracker.onActivityStop(activity);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		isTrackingTouch = false;
		bindView(bar);
	}
}
