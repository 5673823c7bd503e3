package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateInfo;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.EqualiserAlertDialog;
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
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import java.util.HashMap;
import java.util.Map;

/**
 * Full screen player with playback controls, a lyrics page and radio details.
 */
public class FullMusicPlayerFragment extends BaseFragment implements ServiceConnection, View.OnClickListener,
SeekBar.OnSeekBarChangeListener, ResponseListener, PlayerService.PlayerEventListener, PlayerService.PlaybackListener,
PlayerService.PlayerProgressListener, GymModeFragment.GymModeListener, AppUtilsHost.ActivityListener,
PlayerOptionsPopup.OptionSelectionListener, MediaOptionsPopup.MenuListener, PlayerSettingsPopup.OnOptionSelectedListener {

	public static boolean isFullPlayerShown;
	private static BitmapDrawable albumArtDrawable;
	private static boolean isLyricsVisible;
	private static int currentPageIndex = 0;
	static int createCount = 0;
	public static boolean isDragging = false;
	public static int PAGE_NOW_PLAYING = 0;
	public static int PAGE_LYRICS = 1;
	GymModeFragment gymModeFragment;
	ProgressBar progressBar;
	private ImageView favoriteImage;
	private RelativeLayout cacheContainer;
	private RelativeLayout actionContainer;
	private LinearLayout controlsLayout;
	private TextView titleText;
	private TextView artistText;
	private TextView albumText;
	private Button favoriteButton;
	private ImageView threeDotIcon;
	private RelativeLayout bannerAdLayout;
	private TwoStatesActiveButton shuffleButton;
	private ThreeStatesActiveButton repeatButton;
	private LinearLayout actionsLayout;
	private TwoStatesButton lyricsOptionButton;
	private String currentSongTitle;
	private String currentSongId;

	// Receivers
	private android.support.v4.content.c_2 localBroadcastManager;
	private FullMusicPlayerFragment.FavoriteStateReceiver broadcastReceiver;
	private TrackReloadReceiver trackReloadReceiver;
	private PlayStateReceiver playStateReceiver;

	LiveStationDetails liveStationDetails;
	private EqualiserAlertDialog dialogHelper;
	private View rootView;
	private FragmentActivity activity;
	private DataManager dataManager;
	private AppPreferences appSettings;
	private FragmentManager fragmentManager;
	private SeekBar seekBar;
	private TextView elapsedTimeText;
	private TextView totalTimeText;
	private ActiveButton previousButton;
	private ActiveButton playPauseButton;
	private ActiveButton nextButton;
	private DiscoverSearchResultIndexer searchIndexer;
	private ViewPager viewPager;
	private PlayerPagerAdapter pagerAdapter;
	private RelativeLayout connectDeviceContainer;
	private long lastRefreshTime;
	private Discover discover;
	boolean isPanelOpen;
	CustomCacheStateProgressBar cacheProgressBar;
	TrendNowDialog bottomSheet;
	private final long createdAt;
	private boolean queueButtonClicked;
	private boolean textButtonClicked;
	Handler handler;

	// Services
	public PlayerService playerService;

	private MediaTrackDetails trackDetails;
	private String savedTrackKey;
	Runnable autoRotateRunnable;
	int autoRotateDelay;
	Handler autoRotateHandler;
	Handler adRefreshHandler;
	Runnable adRefreshRunnable;
	boolean isFirstLoad;
	boolean isPlayerOpen;
	boolean isInfoShown;
	boolean isLyricsShown;
	boolean isQueueShown;
	boolean isDetailsShown;
	boolean isOptionsShown;
	public MediaItem mediaItem;
	long gymModeStartTime;
	float panelOffset;
	private Runnable lyricsAutoRotateRunnable;
	private boolean lyricsAutoRotateEnabled;
	Runnable lyricsRefreshRunnable;
	boolean lyricsLoaded;
	boolean isTimerRunning;
	Runnable trackInfoRunnable;
	boolean isGymModeShown;
	Runnable hideControlsRunnable;

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The headset plug broadcast is sticky, so registering the receiver delivers the
				// last known state at once. Returning here keeps that replay from showing a false
				// "Headset unplugged" toast.
				if (isInitialStickyBroadcast()) {
					return;
				}
				// 0 means unplugged and 1 means plugged. A missing extra gives -1, which falls to
				// the default branch and does nothing.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
					Logger.logSevere("PlayerBarFragment", "Headset unplugged");
					try{
						updatePlayPauseIcon();
						Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
					}catch(Exception e){
						Logger.logException(e);
					}
					break;
				case 1:
					Logger.logSevere("PlayerBarFragment", "Headset plugged");
					break;
				default:

				}
			}
		}

	}

	class PlayStateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed")){
				updatePlayPauseIcon();

			}else if(intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_player_start")){

			}else if(intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_player_end")){

			}
		}
	}

	private void disableLyricsAutoRotate(){
		try{
			handler.removeCallbacks(lyricsAutoRotateRunnable);
		}catch(Exception e){
			e.printStackTrace();
		}
		Logger.logWarning("FullMusicPlayer", "AutoLyrics::: disableLyricsAutoRotate " + lyricsAutoRotateEnabled);
	}

	private void sendDiscoverRequest(){
		// The category is cleared before every search. This fragment receives the result as the
		// response listener.
		discover.setCategory(null);
		((MainActivity)getActivity()).showLoadingDialog();
		dataManager.getDiscoverSearchResult(discover, searchIndexer, this);
	}

	private void scheduleUpdate() {
		// Removing the pending runnable before posting keeps at most one refresh queued. Calls
		// made within 500 ms of each other push the refresh back.
		handler.removeCallbacks(lyricsRefreshRunnable);
		handler.postDelayed(lyricsRefreshRunnable, 500);
	}


	private void updateControlButtons() {
		// Shuffle and repeat apply only in music mode. Shuffle on maps to SECOND; repeat maps
		// REAPLAY_SONG to SECOND, ON to THIRD and anything else to ACTIVE.
		if (getPlaybackMode() == PlayerMode.MUSIC) {
			if (this.playerService.isShuffleOn()) {
				this.shuffleButton.setState(TwoStatesActiveButton.State.SECOND);
			} else {
				this.shuffleButton.setState(TwoStatesActiveButton.State.ACTIVE);
			}
			if (this.playerService.getRepeatMode() == PlayerService.RepeatMode.REAPLAY_SONG) {
				this.repeatButton.setState(ThreeStatesActiveButton.State.SECOND);
			} else if (this.playerService.getRepeatMode() == PlayerService.RepeatMode.ON) {
				this.repeatButton.setState(ThreeStatesActiveButton.State.THIRD);
			} else {
				this.repeatButton.setState(ThreeStatesActiveButton.State.ACTIVE);
			}

		} else {
			this.shuffleButton.deactivate();
			this.repeatButton.deactivate();
		}
	}

	private void stopLyricsSync() {
		// Lyrics sync is touched only when page 0 is the now-playing page.
		if (this.pagerAdapter != null && this.pagerAdapter.isPageOfType(0, PAGE_NOW_PLAYING)) {
			LyricsFragment lyricsFragment = this.pagerAdapter.getLyricsFragment();
			if (lyricsFragment != null) {
				lyricsFragment.stopLrcPlay();
			}
		}
	}

	private void registerLyricsListener() {
		// Live radio and local music tracks never request lyrics. Returning this early leaves the
		// pager's lyrics state as it is, rather than forcing the no-lyrics view.
		if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO 
				|| (getPlaybackMode() == PlayerMode.MUSIC && 
				this.playerService != null && this.playerService.getCurrentTrack() != null
				&& this.playerService.getCurrentTrack().isLocal())) {
			return;
		}

		// Lyrics are requested only with an adapter, track details holding a lyrics URL, and
		// lyrics enabled in the app. Otherwise the no-lyrics view is shown when an adapter exists.
		if(this.pagerAdapter==null || trackDetails == null || TextUtils.isEmpty(trackDetails.getLyricsUrl()) || !AppUtils.isLyricsEnabled()){
			if (this.pagerAdapter != null) {
				this.pagerAdapter.showNoLyrics(true);
			}
			return;
		}


		// The current track id is passed with the request, so onLyricsLoaded can compare it with
		// whatever track is playing when the response arrives.
		this.playerService.loadLyrics(new PlayerService.LyricsCallback() {

			@Override
			public void onLyricsError(final String url) {
				pagerAdapter.showNoLyrics(true);
			}

			@Override
			public void onLyricsLoaded(final String url, final PlayerService.LyricsInfo lyricsInfo, final long songId) {

				// Ignore lyrics that arrive for a track that is no longer playing
				if (playerService.getCurrentTrack() == null 
						|| songId != playerService.getCurrentTrack().getId()) {
					return;
				}
				lyricsLoaded = true;
				// The lyrics must belong to the current track details. A URL that differs from
				// trackDetails' lyrics URL, such as a response for earlier details of the same
				// song, shows the no-lyrics state instead.
				if(pagerAdapter==null || trackDetails == null || TextUtils.isEmpty(trackDetails.getLyricsUrl()) || !trackDetails.getLyricsUrl().equals(url)){
					pagerAdapter.showNoLyrics(true);
					return;
				}

				LyricsFragment lyricsFragment = pagerAdapter.getLyricsFragment();
				if(lyricsFragment==null){
					pagerAdapter.showLyrics(true);
				}else{
					lyricsFragment.refreshLyrics();
				}

				scheduleUpdate();
			}
		}, playerService.getCurrentTrack().getId());

	}

	private void resetLyricsView(){
		if(pagerAdapter != null && pagerAdapter.isPageOfType(0, PAGE_NOW_PLAYING) ){

			stopLyricsSync();

			pagerAdapter.showNoLyrics(true);

			// The pager is reselected only when the current page is the now-playing or lyrics
			// page.
			if(pagerAdapter.getPageType(viewPager.getCurrentItem()) == PAGE_NOW_PLAYING || pagerAdapter.getPageType(viewPager.getCurrentItem()) == PAGE_LYRICS){
				selectPagerPage(false);
				updatePageVisuals(true);
			}
		}
	}

	private void resumeLyrics() {
		if (this.pagerAdapter != null && this.pagerAdapter.isPageOfType(0, PAGE_NOW_PLAYING)) {
			LyricsFragment lyricsFragment = this.pagerAdapter.getLyricsFragment();
			if (lyricsFragment != null) {
				lyricsFragment.startLrcPlay();
			}
		}
	}



	private void cancelTimer() {
		try{
			isTimerRunning = false;
			handler.removeCallbacks(trackInfoRunnable);
		}catch(Exception e){
			Logger.logException(e);
		}

	}

	private void startTimer() {
		try{
			// Cancelling first means a repeat call never leaves two posts queued. While an ad
			// plays, the timer stays stopped and isTimerRunning stays false.
			cancelTimer();
			if(!playerService.isAdPlaying()){
				isTimerRunning = true;
				handler.removeCallbacks(trackInfoRunnable);
				// Track info is refreshed right away, and the runnable's first run follows 10000
				// ms (10 s) later.
				updateTrackInfo(playerService.getCurrentTrack(), true);

				handler.postDelayed(trackInfoRunnable, 10000);
			}
		}catch(Exception e){
			Logger.logException(e);
		}

	}
	private void scheduleAutoRotate(){
		autoRotateDelay = AppUtils.getLyricsRotateSeconds(getActivity());
		// The setting is in seconds, so 5 becomes 5000 ms. Earlier posts are not removed here, so
		// each call adds another pending run.
		autoRotateHandler.postDelayed(autoRotateRunnable, autoRotateDelay * 1000);
	}

	private void onDownloadClick() {
		// The download starts only when handleNoNetwork returns false and a player service is
		// bound.
		if ((!handleNoNetwork(1012)) && playerService != null) {
			try {
				startDownload();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	private void showTrendDialog() {
		try{
			// The dialog needs a live activity and both trend preferences to be set.
			if (!getActivity().isFinishing() && appSettings.isTrendDialogEnabled() && appSettings.shouldShowTrendDialog()) {

				// Dialogs must be created on the UI thread, so the work is posted there.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							if (discover != null && !TextUtils.isEmpty(discover.getTrendMessage())) {
								// Any dialog already showing is dismissed, so only one is ever on
								// screen.
								if(bottomSheet != null && bottomSheet.isShowing())
									bottomSheet.dismiss();

								bottomSheet = new TrendNowDialog(activity, playerService.getCurrentTrack());
								bottomSheet.setCancelable(true);
								bottomSheet.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
								// The preference is cleared before showing, so the dialog appears
								// only once until the preference is set again.
								appSettings.setShowTrendDialog(false);
								bottomSheet.show();
								setDialogOpen(true);
								bottomSheet.setOnCancelListener(new DialogInterface.OnCancelListener(){
									@Override
									public void onCancel(DialogInterface dialog) {
										setDialogOpen(false);
									}
								});
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}catch(Exception e){}
	}


	private void startDownload() {
		Track currentTrack = playerService.getCurrentTrack();
		if (currentTrack != null) {
			refreshButtonState();

			MediaItem mediaItem = new MediaItem(currentTrack.getId(),
					currentTrack.getTitle(), currentTrack.getAlbumName(), currentTrack.getArtistName(),
					getTrackDisplayName(currentTrack), currentTrack.getImageUrl(),
					MediaType.TRACK.toString(), 0, 0,
					currentTrack.getAlbumId(), currentTrack.getSource(), currentTrack.getPlaylistId());

			// open the dialog in connection
			Intent intent = new Intent(activity, DownloadConnectingActivity.class);
			// CLEAR_TOP makes an instance of this activity already in the task come to the front.
			// Activities above it are finished instead of a second copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("extra_media_item", mediaItem);

			startActivity(intent);

			// log event to Analytics.
			Map<String, String> data = new HashMap<String, String>();
			data.put(AnalyticsKeys.SongKey.TitleOfTheSong.toString(), currentTrack.getTitle());
			data.put(AnalyticsKeys.SongKey.SourceSection.toString(), AnalyticsKeys.SongKey.Fullplayer.toString());
			AnalyticsTracker.logEventData(AnalyticsKeys.Event.Download.toString(), data);
		}

	}

	private void updateRefreshHandler() {
		// 30 seconds is the fallback when the fragment has no activity. Either value is turned
		// into milliseconds below, e.g. 30 becomes 30000.
		int seconds = 30;
		if(getActivity() != null)
			seconds = AppUtils.getAdRefreshSeconds(getActivity());

		// Any pending ad refresh is cancelled in every mode. Only music mode posts a new one.
		adRefreshHandler.removeCallbacks(adRefreshRunnable);
		if (getPlaybackMode() == PlayerMode.MUSIC ) {
			adRefreshHandler.postDelayed(adRefreshRunnable, seconds * 1000);
			scheduleHide();
		}else if(getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC ){
			scheduleHide();
		}else if(getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO || getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO){
			showExpandHandleTitle(true);
			RadioDetailsFragment fragment = (RadioDetailsFragment)fragmentManager.findFragmentByTag("RadioDetailsFragment");
			if(fragment != null){
				fragment.onPlaybackStarted();
			}
		}
	}

	private void onPlaybackPaused(){
		if (getPlaybackMode() == PlayerMode.MUSIC) {
			onMusicPaused();
		}else if(getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC ){
		}else{
			RadioDetailsFragment fragment = (RadioDetailsFragment)fragmentManager.findFragmentByTag("RadioDetailsFragment");
			if(fragment != null){
				fragment.onPlaybackPaused();
			}
		}
	}

	/**
	 * Brings every part of the full player up to date with the current
	 * playback state when the panel gets expanded.
	 */
	private void onPanelExpanded() {
		updateControlsVisibility();
		if (playerService.getPlayMode() != PlayerMode.LIVE_STATION_RADIO) {
			updateProgressViews();
		}
		if (playerService != null && playerService.isPlaying() && playerService.getPlayMode() == PlayerMode.MUSIC) {
			enableSeekBar();
			// The duration is in milliseconds and formatTime takes seconds, e.g. 215000 becomes
			// 215.
			totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
			try {
				int position = playerService.getCurrentPosition();
				// At position 0 the elapsed text and seek bar are left unchanged.
				if (position > 0) {
					elapsedTimeText.setText(AppUtils.formatTime(position / 1000));
					// The float cast keeps integer division from turning every position below the
					// duration into 0. For example, 45000 ms of 180000 ms gives 25 on a 0 to 100
					// scale.
					int progress = (int) ((float) position / playerService.getDuration() * 100.0F);
					seekBar.setProgress(progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			resetSeekBar();
		}
		if (playerService != null && playerService.getPlayMode() == PlayerMode.MUSIC
				&& playerService.getCurrentTrack() != null && playerService.getCurrentTrack().details != null) {
			trackDetails = playerService.getCurrentTrack().details;
			showTrackDetails(trackDetails);
		}
		updateTrackInfoViews();
		if (playerService != null) {
			if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
				startTimer();
			} else if (playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
				startLiveStationTimer();
			}
		}
		updateCacheState();
		// These three updates run half a second after the rest of the expansion, not in this pass.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateQueueButton();
				updateLyricsButton();
				refreshAdLayout();
			}
		}, 500L);
		updateTitleViews();
		updatePlayPauseIcon();
		updateCacheViews();
		setLoadingVisible(false);
		if (playerService.isAdPlaying()) {
			AdData adData = playerService.getCurrentAd();
			if (adData != null && getPlaybackMode() != PlayerMode.LIVE_STATION_RADIO) {
				showExpandHandleTitle(true);
				showAd(adData);
				refreshAdLayout();
			}
		} else if (getPlaybackMode() == PlayerMode.MUSIC) {
			scheduleHide();
		}
		updateBackground();
		if (playerService != null && !playerService.isAdPlaying()) {
			// The refresh time is reset and ads are rescheduled only when no ad is playing. During
			// an ad, the ad views set up above are left alone.
			lastRefreshTime = 0L;
			updateRefreshHandler();
		}
		if (getPlaybackMode() != PlayerMode.TOP_ARTISTS_RADIO
				&& getPlaybackMode() != PlayerMode.LIVE_STATION_RADIO) {
			if (getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC) {}
		} else {
			// In radio modes, an existing details fragment is found by its tag and refreshed
			// rather than added again.
			RadioDetailsFragment fragment = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");
			if (fragment != null) {
				fragment.refreshDetails();
			} else {
				openRadioDetails();
			}
		}
		// The broadcast goes through the activity's sendBroadcast, not the local broadcast
		// manager. Listeners for "playerdraweropen" learn the drawer is open.
		Intent intent = new Intent();
		intent.setAction("playerdraweropen");
		intent.putExtra("isDrawerOpen", true);
		activity.sendBroadcast(intent);

		// log event to Analytics.
		String type = "No type";
		// The type stays "No type" when the service is null or the mode is none of music,
		// discovery or radio.
		if (playerService != null) {
			PlayerMode playerMode = playerService.getPlayMode();
			if (playerMode == PlayerMode.MUSIC) {
				type = AnalyticsKeys.PlayerKey.Music.toString();
			} else if (playerMode != PlayerMode.LIVE_STATION_RADIO
					&& playerMode != PlayerMode.TOP_ARTISTS_RADIO) {
				if (playerMode == PlayerMode.DISCOVERY_MUSIC) {
					type = AnalyticsKeys.PlayerKey.DiscoveryMusic.toString();
				}
			} else {
				type = AnalyticsKeys.PlayerKey.Radio.toString();
			}
		}
		Logger.logWarning("onPanelExpand", "onPanelExpand: 4");
		Map<String, String> data = new HashMap<String, String>();
		data.put(AnalyticsKeys.PlayerKey.Type.toString(), type.toString());
		// A queue click takes precedence over a text click, and either one beats a drag. Each flag
		// is cleared once reported, so a later expansion by drag logs Drag.
		if (queueButtonClicked) {
			queueButtonClicked = false;
			data.put(AnalyticsKeys.PlayerKey.ActionDone.toString(),
					AnalyticsKeys.PlayerKey.QueueButtonClicked.toString());
		} else if (textButtonClicked) {
			textButtonClicked = false;
			data.put(AnalyticsKeys.PlayerKey.ActionDone.toString(),
					AnalyticsKeys.PlayerKey.TextButtonClicked.toString());
		} else {
			data.put(AnalyticsKeys.PlayerKey.ActionDone.toString(),
					AnalyticsKeys.PlayerKey.Drag.toString());
		}
		AnalyticsTracker.logEventData(AnalyticsKeys.Event.FullPlayer.toString(), data);
		Logger.logWarning("onPanelExpand", "onPanelExpand: 5");
		Logger.logWarning("onPanelExpand", "onPanelExpand: 13");
		refreshVisibleFragments();
		registerLyricsListener();
	}

	/**
	 * update user curently what is song playing, cached queued etc
	 */
	private void updateCacheState() {

		Track currentTrack = playerService.getCurrentTrack();

		if (currentTrack != null) {
			updateFavoriteIcon();
			// The cache manager looks tracks up by their id as a decimal string.
			CacheStateInfo.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity, ""
					+ currentTrack.getId());
			// Only these three modes show cache state. Live radio leaves the cache bar untouched.
			if (playerService.getPlayMode() == PlayerMode.MUSIC
					|| playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC
					|| playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
				cacheProgressBar.setNotCachedStateVisibility(true);
				if (cacheState == CacheStateInfo.CacheState.CACHED) {
					// The container tag records TRUE for cached, null while queued or caching, and
					// FALSE otherwise.
					cacheContainer.setTag(true);
				} else if (cacheState == CacheStateInfo.CacheState.QUEUED) {
					// Only the queued state switches to progress-only display. The caching state
					// keeps whatever display it already has.
					cacheProgressBar.showProgressOnly(true);
					cacheContainer.setTag(null);
					cacheProgressBar.setProgress((AudioCacheManager.getTrackCacheProgress(activity, "" + currentTrack.getId())));
				} else if(cacheState == CacheStateInfo.CacheState.CACHING){
					cacheContainer.setTag(null);
					cacheProgressBar.setProgress((AudioCacheManager.getTrackCacheProgress(activity, "" + currentTrack.getId())));
				}else {
					cacheProgressBar.showProgressOnly(false);
					cacheContainer.setTag(false);
				}

				cacheProgressBar.setCacheState(cacheState);
			}

		}
	}

	private void releaseDataManager() {
		dataManager.cancelRequests();
	}

	/**
	 * Stores the current track details as JSON while top artists radio plays,
	 * otherwise clears them.
	 */
	private void saveRadioTrackDetails() {
		if (trackDetails != null && getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
			// While top artists radio plays, details are stored as JSON from the DEFAULT Gson. Any
			// other mode, or missing details, stores an empty string.
			appSettings.setRadioTrackDetails(GsonProvider.getInstance().getGson(GsonProvider.DEFAULT).toJson(trackDetails));
		} else {
			appSettings.setRadioTrackDetails("");
		}
	}

	private void resetPanelFlags() {
		setOptionsVisible(false);
		isQueueShown = false;
		isDetailsShown = false;
		isLyricsShown = false;
		isInfoShown = false;
	}

	private void openRadioDetails() {}

	private void updateFavoriteButton() {
		try {
			if (trackDetails.isFavorite()) {
				favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(com.vvproduction.jiosaavn.R.drawable.icon_media_details_fav_blue),
						null, null);
				favoriteButton.setSelected(true);
			} else {
				favoriteButton.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(com.vvproduction.jiosaavn.R.drawable.icon_media_details_fav_white),
						null, null);
				favoriteButton.setSelected(false);
			}
			if (trackDetails != null) {
				favoriteButton.setText(AppUtils.formatCount(trackDetails.getFavoritesCount()));
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void updateFavoriteIcon() {
		// A blank track stands in when the service has no current track, so hasFavoriteInfo can
		// still be called.
		Track currentTrack = new Track("");
		if(PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null)
			currentTrack = PlayerService.instance.getCurrentTrack();
		if (getPlaybackMode() == PlayerMode.MUSIC
				|| getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC
				|| getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO
				|| currentTrack.hasFavoriteInfo()) {

			boolean isFavorite = false;

			if(playerService != null){
				if(playerService.getCurrentTrack().isFavorite()){
					isFavorite = true;
				}
			}

			if (isFavorite) {
				favoriteImage.setImageDrawable(getResources().getDrawable(
						com.vvproduction.jiosaavn.R.drawable.icon_main_player_favorites_blue));
				favoriteImage.setSelected(true);
			} else {
				favoriteImage.setImageDrawable(getResources().getDrawable(
						com.vvproduction.jiosaavn.R.drawable.icon_main_player_favorites_white));
				favoriteImage.setSelected(false);
			}
		} else {
			// Outside the listed modes the icon turns blue on page index 1. Once it is selected,
			// it stays blue.
			if (currentPageIndex == 1 || favoriteImage.isSelected()) {
				favoriteImage.setImageDrawable(getResources().getDrawable(
						com.vvproduction.jiosaavn.R.drawable.icon_main_player_favorites_blue));
				favoriteImage.setSelected(true);
			} else {
				favoriteImage.setImageDrawable(getResources().getDrawable(
						com.vvproduction.jiosaavn.R.drawable.icon_main_player_favorites_white));
				favoriteImage.setSelected(false);
			}
		}
	}

	private void showGymModeFragment() {
		gymModeStartTime = System.currentTimeMillis();
		// The favorite button is made unclickable when gym mode opens.
		favoriteButton.setClickable(false);
		gymModeFragment = new GymModeFragment();
		gymModeFragment.setCallback(new GymModeFragment.GymModeCallback() {

			@Override
			public void onPrevious() {
			}

			@Override
			public void onNext() {
			}

			@Override
			public void onPause() {
				updatePlayPauseIcon();
			}

			@Override
			public void onPlay() {
				updatePlayPauseIcon();
			}
		});
		gymModeFragment.setListener(this);
		// The container is made visible before the fragment is added into it. The tag
		// "PlayerGymModeFragment" lets the fragment be looked up later.
		rootView.findViewById(com.vvproduction.jiosaavn.R.id.full_player_container_addtional).setVisibility(View.VISIBLE);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.a(com.vvproduction.jiosaavn.R.id.full_player_container_addtional, gymModeFragment, "PlayerGymModeFragment");
		fragmentTransaction.a(4097);
		fragmentTransaction.d();
	}
}
