package com.ixtania.myplay.activity.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Toast;

import com.appboy.Appboy;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.prefs.AppPreferences;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeTabFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.ui.fragments.MainSearchResultsFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.ContinueListeningActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ConnectivityCallbacks;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends MainActivity implements ResponseListener, AdManager.AdListener, ContentClickListener, MediaItemOptionListener, ContinueListeningActionListener, MainSearchResultsFragment.SearchItemListener, HomeTabFragment.FragmentListener, ConnectivityCallbacks.ConnectivityListener
{
	public static HomeActivity instance = null;
	private DiscoverSearchResultIndexer  searchResultIndexer;
	public int selectedIndex;
private Context               		appContext;
	private AppPreferences 				preferences;
	private HomeBottomTabBar 			bottomTabBar;
	private View       overlayView;
	private PlayerBarFragment playerBar;
	public HomeTabFragment currentFragment;
	private CacheStore		dataManager;
	public static com.github.a.a.a_2	imageLoader;
	private static boolean			isActive;
	private PromoUnit promoUnit;
	private BroadcastReceiver  		logoutReceiver;
	private ResumeReceiver			resumeReceiver;
	private HomeCallback			homeListener;
	ViewPager viewPager;
	public Video			currentVideo;
	private final int 				initialTab;
	private int 	openedTabPosition;
	private boolean 				contentChanged;
	private int currentTabId;
	private MediaContentType contentType;
	private boolean dataLoaded;
	private boolean isLoading;
	private PlaylistUpdateReceiver playlistUpdateReceiver;
	Runnable longPressRunnable;
	Runnable delayedRunnable;
	private List<Integer> failedCodes;
	private PublisherInterstitialAd interstitialAd;

	private AlertReceiver connectionReceiver;
	private CacheStateReceiver cacheStateReceiver;
	private VideoActivityView videoView;
	private boolean alertHandled, fromAlert;
	private boolean castReady;
	private final Handler handler;
	public boolean isMenuOpen;
	String alertCode;
	MediaContentType alertContentType;

	private enum OrientationState
	{
		WATCH_FOR_LANDSCAPE_CHANGES , SWITCH_FROM_LANDSCAPE_TO_STANDARD , WATCH_FOR_POTRAIT_CHANGES , SWITCH_FROM_POTRAIT_TO_STANDARD
	}

	public interface HomeCallback
	{
		public void onActionStarted();
		public void	onActionFinished();
	}

	/**
	 * This only marks content as changed. The refresh itself runs 1 s into the next onResume.
	 */
	private class ResumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			contentChanged = true;
		}
	}

	private class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Playback stops and the three session flags are cleared before the activity finishes.
			playerBar.stopPlayback();
			preferences.setAppSessionActive(false);
			preferences.setPlayerSessionActive(false);
			preferences.setVideoSessionActive(false);
			HomeActivity.super.onBackPressed();
			HomeActivity.this.finish();
			hideLoadingDialog();
		}
	}

	private class RestartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Drop the cached content so it is loaded again after the restart
			preferences.setCachedMusicResponse(null);
			preferences.setCachedVideoResponse(null);
			preferences.setCachedRadioResponse(null);
			preferences.setCachedDiscoverResponse(null);
			preferences.setCachedPlaylistResponse(null);
			preferences.setCachedCategoryResponse(null);
			// The reload service starts before the restart intent, which reaches onNewIntent
			// through CLEAR_TOP.
			startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
			Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			restartIntent.putExtra("finish_restart", true);
			startActivity(restartIntent);
			hideLoadingDialog();
		}
	}

	private class PlaylistUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
			// These are the two actions the onResume filter registers, and any other action is
			// ignored.
			if (intent.getAction().equals("action_user_playlist_update")
					|| intent.getAction().equals("action_playlist_edited")) {
				List<HomeContentFragment> fragments = getHomeContentFragments();
				if (fragments != null) {
					for (HomeContentFragment fragment : fragments) {
						fragment.onPlaylistUpdated();
					}
				}
			}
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
				Logger.logDebug("HomeActivity", "back stack name " + backStackName);
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackName);
				if (fragment instanceof MainSearchResultsFragment) {
					((MainSearchResultsFragment) fragment).search(query, "", null);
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
			// The finish flags are checked in this order and the first match wins. Each returns
			// before the video panel handling and before super.onNewIntent.
			if (intent.getBooleanExtra("finish_all", false)) {
				super.finish();
				return;
			}
			if (intent.getBooleanExtra("finish_restart", false)) {
				// RestartReceiver sends "finish_restart" with FLAG_ACTIVITY_CLEAR_TOP, so it
				// arrives here on the existing instance.
				restartApp();
				return;
			}
			if (intent.getBooleanExtra("finish_app", false)) {
				playerBar.stopPlayback();
				preferences.setAppSessionActive(false);
				preferences.setPlayerSessionActive(false);
				preferences.setVideoSessionActive(false);
				super.onBackPressed();
				finish();
				return;
			}
			if (intent != null) {
				Bundle extras = intent.getExtras();
				// alertCode and alertContentType are overwritten by every intent that has extras
				// and become null when the keys are absent. The video panel checks below depend on
				// that.
				alertCode = extras.getString("code");
				alertContentType = (MediaContentType) extras.getSerializable("activity_extra_media_content_type");
				Logger.logError("Alert Code", alertCode + " + " + alertContentType);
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
						Logger.logDebug("HomeActivity", "TabSelected onNewIntent: " + openedTabPosition);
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
		if (alertContentType != null && alertCode != null) {
			if (alertContentType != MediaContentType.VIDEO && !alertCode.equalsIgnoreCase("8")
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
						if (AppUtils.isMarshMallow()) {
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
			if (isVideoViewOpen() || isFullPlayerOpen()) {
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
					refreshPendingContent();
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
								playerBar.refreshPlayerBar();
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
					registerReceiver(playlistUpdateReceiver, filter);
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
					registerReceiver(cacheStateReceiver, filter);
				}

				if (connectionReceiver == null) {
					connectionReceiver = new HomeActivity.AlertReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.ixtania.myplay.activity.intent.action.mode_changed");
					registerReceiver(connectionReceiver, filter);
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
				AnalyticsTracker.startSession();
				// The user status event is sent with 1 or 0 for registration and paid state, and
				// only when progressBarLayout is false.
				if(!this.progressBarLayout)
				{
					boolean isRegistred = preferences.isUserRegistered();
					boolean isPaid = preferences.isUserPaid();
					int isRegistrationStatus = isRegistred ? 1 : 0;
					int isPaidStatus = isPaid ? 1 : 0;
					Map<String, String> eventDataMap = new HashMap<String,String>();
					eventDataMap.put(AnalyticsKeys.UserStatusKey.RegistrationStatus.toString(), String.valueOf(isRegistrationStatus));
					eventDataMap.put(AnalyticsKeys.UserStatusKey.PaidStatus.toString(), String.valueOf(isPaidStatus));

					AnalyticsTracker.logEventData(AnalyticsKeys.UserStatusKey.Status.toString(), eventDataMap);

					String gcmToken = Appboy.getInstance(this).h();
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
				// Only this group also passes the loading string resource to setTabIndex.
				setTabIndex(R.string.application_dialog_loading_content);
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

}
