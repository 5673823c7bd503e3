package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.effects.AudioEffectsManager;
import com.ixtania.myplay.activity.ui.dialog.EqualiserAlertDialog;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.ThreeStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.AppUtilsHost;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.constants.TrackSource;
import com.vvproduction.jiosaavn.R;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.graphics.Palette;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.ixtania.myplay.activity.IxtaniaApplication;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.MotionEvent;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.ScreenTracker;
import java.util.HashMap;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTransaction;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.ui.DownloadConnectingActivity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import android.graphics.drawable.GradientDrawable;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import com.ixtania.myplay.activity.util.MediaActionHandler;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.PlayerInfoDialog;
import com.ixtania.myplay.activity.ui.dialog.SleepTimerDialog;
import com.ixtania.myplay.activity.util.ImageLoader;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import com.ixtania.myplay.activity.util.AppRater;
import android.content.ComponentName;
import android.os.IBinder;
import android.view.LayoutInflater;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.player.PlayerServiceHelper;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.util.AppboyTracker;
import java.util.Set;
import android.support.v4.view.PagerAdapter;
import com.google.android.gms.cast.CastDevice;
import com.ixtania.myplay.activity.dialogs.ShareDialog;
import com.ixtania.myplay.activity.player.PlayQueue;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import java.lang.ref.WeakReference;
import org.json.JSONObject;

/**
 * The fragment is its own service connection, click listener, seek bar listener, network reply
 * listener and player event listener. The service, DataManager and the views therefore call
 * straight back into this instance. Which registration is active depends on the lifecycle: the
 * event listener is added in onResume and onServiceConnected and removed in onPause and
 * onServiceDisconnected, while the playback listener is added on connection and removed in
 * onDestroyView.
 */
public class FullMusicPlayerFragment extends BaseFragment implements ServiceConnection, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ResponseListener, PlayerService.PlayerEventListener, PlayerService.PlaybackListener,
		PlayerService.PlayerProgressListener, GymModeFragment.GymModeListener, AppUtilsHost.ActivityListener,
		MediaOptionsPopup.OptionSelectionListener, PlayerSettingsPopup.MenuListener,
		FullPlayerOptionsPopup2.OnOptionSelectedListener {

	public static boolean isFullPlayerShown = false;

	/**
	 * Static, so it is shared by every instance. onDestroyView recycles its bitmap and clears it
	 * only once createCount falls back to zero, so an instance that is still alive never loses the
	 * art it is drawing.
	 */
	private static BitmapDrawable albumArtDrawable;

	/**
	 * Static flag. updateAdBanner loads a banner only while it is false, so a true value holds
	 * banner loading off for every instance.
	 */
	private static boolean isLyricsVisible;

	/**
	 * Static position value written through setSeekPosition, so callers can set it without holding
	 * an instance.
	 */
	private static long lastUpdateTime = 0L;

	/**
	 * Static page index. setDisplayMode stores it and also persists it in preferences.
	 * updateFavoriteIcon reads it outside the music modes, where a value of 1 shows the blue
	 * favourite icon even if the icon was not selected.
	 */
	private static int currentPageIndex = 0;

	/**
	 * Id of the track whose loading began in resetTrackState. onStartPlayingTrack times the start
	 * only when the starting track has this id, and then resets it to 0. A track that starts again
	 * without a new load is therefore not timed twice.
	 */
	private static long currentTrackId = 0L;

	/**
	 * Wall-clock time in ms at which the current track began loading, set in resetTrackState and
	 * cleared to 0 in onStartPlayingTrack.
	 */
	private static long lastProgressTime = 0L;

	/**
	 * Load-to-play delay sent to analytics. Example: loading began at 5000 ms and playback started
	 * at 7300 ms, so this becomes 2300.
	 */
	private static long lastCacheTime = 0L;

	/**
	 * Equalizer toggle state kept statically so it survives view recreation. launchEqualizer flips
	 * it each time the effects panel opens. refreshPlayerState and refreshButtonState write it
	 * back onto equalizerToggle, and bindViews restores it when the toggle is shown.
	 */
	private static TwoStatesActiveButton.State currentButtonState
			= TwoStatesActiveButton.State.ACTIVE;

	/**
	 * Static track id that onAdComplete resets to 0 after each ad.
	 */
	private static long lastTrackId = 0L;

    /**
     * Page type codes that the pager adapter derives from each page's fragment class. They are not
     * positions. Page 0 holds PAGE_LYRICS only while the lyrics page is present; otherwise the
     * now-playing page sits at index 0.
     */
    public static int PAGE_LYRICS = 0, PAGE_NOW_PLAYING = 1, PAGE_QUEUE = 2, PAGE_DISCOVER = 3;

	GymModeFragment gymModeFragment;

	/**
	 * Details of the live station being shown. The field is set by onLiveStationDetailsChanged or
	 * by startPeriodicUpdate, which copies it from the player bar, and it is cleared whenever a
	 * new track starts loading or a track finishes.
	 */
	LiveStationDetails liveStationDetails;

	ProgressBar loadingProgressBar;

	private ImageView artworkImage;

	private RelativeLayout seekBarContainer;

	private RelativeLayout actionContainer;

	private LinearLayout controlsLayout;

	private TextView artistText;

	private TextView albumText;

	private Button favoriteCountButton;

	private ImageView backgroundImage;

	private RelativeLayout bannerAdLayout;

	private RelativeLayout bannerAdLayoutSecondary;

	private ImageView infoButton;

	private LinearLayout playlistButton;

	private TwoStatesButton triviaButton;

	private ThreeStatesActiveButton repeatButton;

	private LinearLayout moreButton;

	private TwoStatesButton lyricsButton;

	/**
	 * Localized top-artists radio title. updateTitleText shows it as the first line in
	 * TOP_ARTISTS_RADIO mode, in place of the track title.
	 */
	private String currentSongTitle;

	/**
	 * Localized live radio label. In LIVE_STATION_RADIO mode updateTitleText uses it as the
	 * subtitle, or as the prefix in "label - track title" once station details are known.
	 */
	private String currentSongId;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Registered with the local broadcast manager in onStart and unregistered in onStop. It keeps
	 * the favourite count and icons in step with favourite changes sent from any screen, including
	 * this fragment's own.
	 */
	private FavoriteStateReceiver favoriteStateReceiver;

	/**
	 * Registered in onStart and unregistered in onStop. It swaps in reloaded track details and
	 * updates the matching queue entry.
	 */
	private TrackReloadReceiver trackReloadReceiver;

	/**
	 * Created and registered in onResume only while the field is null, and unregistered and
	 * cleared in onStop, so only one registration exists at a time.
	 */
	private PlayStateReceiver playStateReceiver;

	/**
	 * Latest station details handed to onLiveStationDetailsChanged, or a copy taken in
	 * startPeriodicUpdate. animateRunnable prefers its next details over those of
	 * liveStationDetails when it shows the coming-up-next text.
	 */
	LiveStationDetails liveStationDetails2;

	private EqualiserAlertDialog dialogHelper;

	private View rootView;

	private FragmentActivity activity;

	private DataManager dataManager;

	private AppPreferences appSettings;

	private FragmentManager fragmentManager;

	/**
	 * Created in onResume with a listener pointing back here, then stopped and set to null in
	 * onPause. The previous-track path calls handleAction on it, so that call only works while the
	 * fragment is resumed; a null helper throws inside a try that logs it.
	 */
	private AppUtilsHost bannerHelper;

	/**
	 * Header block that setPlayerAlpha fades and slides up together with the time texts and the
	 * seek bar.
	 */
	private RelativeLayout additionalContainer;

	private SeekBar seekBar;

	private TextView totalTimeText;

	private ActiveButton playButton;

	private ActiveButton nextButton;

	private ActiveButton settingsButton;

	/**
	 * The four cast fields hold MediaRouter objects typed as Object and are read through casting
	 * getters. They are filled only by setupCastButton when casting is enabled, so getters used
	 * without that setup return null.
	 */
	private Object mediaRouter;

	private Object mediaRouterCallback;

	private Object mediaRouteSelector;

	private Object mediaRouteButton;

	private ImageView albumArtView;

	/**
	 * Last background colour taken from the artwork palette. Zero means no colour has been applied
	 * yet, which makes applyPaletteColor set the first colour directly instead of animating from
	 * it.
	 */
	private int dominantColor = 0;

	private ViewGroup bottomPanel;

	private View bottomShadow;

	/**
	 * Indexer returned with a discover reply in onSuccess. sendDiscoverRequest passes it back with
	 * the next request.
	 */
	private DiscoverSearchResultIndexer searchIndexer;

	private ViewPager viewPager;

	private PlayerPagerAdapter pagerAdapter;

	private RelativeLayout cacheContainer;

	/**
	 * Artwork bitmap with the overlay colour applied, used as the blurred background. When it is
	 * null, updateBackgroundArt falls back to the player bar's blurred bitmap; clearBackground and
	 * onDestroy reset it.
	 */
	protected Bitmap albumBitmap;

	private MusicCategoriesResponse categoriesResponse;

	private RelativeLayout adBannerLayout;

	/**
	 * Reset to 0 in onPanelExpanded before the banner refresh timer is restarted.
	 */
	private long lastRefreshTime;

	/**
	 * Set through setPlayOnLoad. When setupPager finds it true, it clears it and, 500 ms later and
	 * only if no ad plays, moves the pager to its last page.
	 */
	private boolean isTrackLoaded = false;

	/**
	 * Discover settings shared with PlayerService.instance.discover. bindViews and setupPlayerView
	 * copy in whichever direction has a value: this field wins when set, otherwise it takes the
	 * service's.
	 */
	private Discover discover;

	private TwoStatesActiveButton shuffleButton;

	private FullMusicPlayerFragment.HeadsetPlugReceiver headsetPlugReceiver;

	private Object selectedCastDevice;

	/**
	 * True from a previous or next tap until the track change is settled. While true,
	 * clickListener refuses the action buttons with "Please wait...". onStartPlayingTrack,
	 * onPlaybackError and onFinishPlayingQueue clear it.
	 */
	boolean isSkipPending=false;

	CustomCacheStateProgressBar cacheProgressBar;

	TrendNowDialog bottomSheet;

	/**
	 * Handler reserved for banner timing (progressRunnable and cacheTask). Keeping these off the
	 * shared handler lets the banner timers be removed without touching the UI runnables.
	 */
	Handler adRefreshHandler = new Handler() {
    };

    /**
     * Audio effects manager, created once, 500 ms after setupPlayerView, and only while an
     * activity is attached.
     */
    private AudioEffectsManager mPlayerListener;

	/**
	 * The PlayerService running.
	 */
	public PlayerService playerService = null;

	/**
	 * Details of the playing track that the menus, the favourite views, the cache views and the
	 * lyrics page read. It is filled by onSuccess for operation 200015 or from track.details,
	 * cleared by resetTrackState when a new track loads and by onFinishPlayingTrack, and replaced
	 * by TrackReloadReceiver when the ids match.
	 */
	private MediaTrackDetails trackDetails = null;

	/**
	 * Sent as the search action label in every bundle that performSearch builds.
	 */
	private String backgroundText = "No search action selected";

	/**
	 * When set, playTracks drops the track with the same id from the list it queues and then
	 * clears this field, so it affects only one call.
	 */
	public Track currentTrack = null;

    /**
     * Vertical travel, in pixels, used for all page-scroll translations. setupPager computes it as
     * screen height minus artwork height minus player bar height. Example: 1920 - 1080 - 200 =
     * 640.
     */
    private int currentPosition;

	/**
	 * Lyrics rotation delay in seconds, loaded by scheduleAutoRotate; -1 until that method first
	 * runs.
	 */
	int autoRotateDelay = -1;

	Handler autoRotateHandler = new Handler();

	Handler uiHandler;

	/**
	 * Top-artists radio label rotation. It swaps the info lines between the current and the next
	 * track every 10 s and stops itself once the mode changes or the service is gone. startTimer
	 * starts it and cancelTimer stops it.
	 */
	Runnable updateRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				// A mode change or a released service ends the rotation here, so the runnable
				// never outlives TOP_ARTISTS_RADIO playback.
				if (playerService==null || playerService.getPlayMode()!=PlayerMode.TOP_ARTISTS_RADIO) {
					handler.removeCallbacks(updateRunnable);
					return;
				}
				
				// isCollapsed is shared with the live station rotation. From true it shows the
				// next track as "coming up next" and flips to false; from false it shows the
				// current track as "now playing" and flips to true.
				if (isCollapsed) {
					isCollapsed = false;
					updateTrackInfo(playerService.getNextTrack(), false);
				} else {
					isCollapsed = true;
					updateTrackInfo(playerService.getCurrentTrack(), true);
				}
				
				// Reposting from inside run keeps one 10 s cycle going. removeCallbacks in
				// cancelTimer or startTimer ends it.
				handler.postDelayed(updateRunnable,10000);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	};

	/**
	 * While true, onSlideOffset restores the title handle during a partial slide.
	 * showExpandHandleTitle and onStartPlayingTrack reset it to false.
	 */
	boolean isExpandHandleHidden = false;

	boolean isBuffering;

	private boolean isPrepared;

	private boolean isPaused;

	boolean isOfflineMode;

	boolean isAnimating = false;

	boolean isQueueUpdated;

	/**
	 * Shared click handler of the more, trivia and lyrics buttons; bindViews attaches it to those
	 * three buttons.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Logger.logWarning("openConentFor", "Info call: onCreateView");
			// The checks run in a fixed order: a playing ad, then an initializing player, an ad
			// showing or a pending skip, then a network check. Actions run only when the current track
			// is not a live stream.
			if(playerService!=null && playerService.isAdPlaying()){
				AppUtils.makeToast(getActivity(),getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
			}else if((PlayerService.instance!=null && PlayerService.instance.getState()==PlayerService.PlaybackState.INTIALIZED) || isAdShowing || isSkipPending ){
				AppUtils.makeToast(getActivity(),"Please wait...", Toast.LENGTH_SHORT).show();
			} else if((playerService==null || playerService.getCurrentTrack()==null || !playerService.getCurrentTrack().isLiveStream()) && !handleNoNetwork(1015)){
				isSkipPending=false;
				// The more button opens the bottom options menu. The trivia and lyrics buttons
				// carry an Integer tag (1004 and 1003, set in bindViews) that showFragment passes
				// to createFragment to build the panel.
				if (view.getId() == R.id.main_player_content_actions_bar_button_more) {
					if(!handleNoNetwork(1015)) showThreeDotsBottomMenu(view);
				} else {
					
					actionButtonClicked = true;
					
					if(dataManager.getAppPreferences().isUserLoggedIn()){
						actionButtonClicked = false;
						showFragment((Integer) view.getTag());
					} else {
						// A logged-out user is sent to log in first. The tapped view is captured
						// so its tag can still be read when the login callback arrives, and the
						// panel opens only if the login succeeded.
						final LinearLayout tappedButton = (LinearLayout) view;
						((MainActivity) activity).requestLogin(new MainActivity.ActivityCallback() {

							@Override
							public void onSuccessFullLoginLogoutPerformed(boolean isLoggedIn) {
								if (isLoggedIn) {
									showFragment((Integer) tappedButton.getTag());
								}
							}
						});
					}
					
					actionButtonClicked = true;
				}
			}
		}
		
	};

	public MediaItem mediaItem;

	protected boolean isAdPlaying;

	String playsLabel;

	/**
	 * Live station label rotation. Every 10 s it swaps the info lines between the station's
	 * current details and its next details, and it stops itself once the mode is not
	 * LIVE_STATION_RADIO. startPeriodicUpdate starts it and cancelPendingUpdate stops it.
	 */
	Runnable animateRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				if (playerService==null || playerService.getPlayMode()!=PlayerMode.LIVE_STATION_RADIO) {
					handler.removeCallbacks(animateRunnable);
				} else {
					
					// From isCollapsed true it shows "coming up next" and flips to false; from
					// false it shows "now playing" from liveStationDetails and flips to true. Each
					// branch catches its own errors so the repost below still happens.
					if (isCollapsed) {
						try {
							isCollapsed = false;
							isAnimating=false;
							
							// The next details come from liveStationDetails2 when it has them,
							// otherwise from liveStationDetails. With neither, the text shown last
							// stays on screen for this cycle.
							if(liveStationDetails2!=null && liveStationDetails2.getNextDetails()!=null ){
								updateLiveStationInfo(liveStationDetails2.getNextDetails(), false);
							}else{
								LiveStationDetails ch = liveStationDetails.getNextDetails();
								if(ch!=null){
									updateLiveStationInfo(ch, false);
								}
							}
						} catch (Exception e) {
							Logger.logException(e);
						}
						
					} else {
						try {
							isCollapsed = true;
							updateLiveStationInfo(liveStationDetails, true); 
						} catch (Exception e) {
							Logger.logException(e);
						}
						
					}
					
					// Only reached in live station mode, so the rotation ends on its own when the
					// mode changes.
					handler.postDelayed(animateRunnable,10000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	PlayerMode currentPlayerType = null;

	/**
	 * Refreshes the play-count and info bar. While music or discovery plays a non-empty queue, it
	 * reposts itself every 6 s; in any other state it runs once and stops.
	 */
	Runnable hideControlsRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				
				updatePlayCountInfo();
				
				// removeCallbacks(this) first clears every pending copy, so repeated scheduleHide
				// calls cannot leave several cycles running.
				handler.removeCallbacks(this);
				
				if(getPlaybackMode()==PlayerMode.MUSIC || getPlaybackMode()==PlayerMode.DISCOVERY_MUSIC){
					if (playerService != null && playerService.getQueueSize() > 0 && playerService.isPlaying()) {
						handler.postDelayed(this, 6000);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Static instance counter, raised in onCreate and lowered in onDestroyView. The shared album
	 * art is recycled only when it reaches zero.
	 */
	static int createCount=0;

	/**
	 * Main-thread handler for the UI timers: both label rotations, control hiding, the timed
	 * switch to the lyrics page, the lyrics refresh and the pager's delayed jumps.
	 */
	Handler handler = new Handler();

	/**
	 * Screen source waiting to be reported. Settling on the queue page sets and reports
	 * "player_queue"; the next settle on the now-playing page reports it again and clears it.
	 */
	private String pendingScreenSource = null;

	/**
	 * Holds the start position only while playTracksFrom runs; it is reset to 0 afterwards.
	 */
	int currentTrackIndex = 0;

	ProgressBar progressBar;

	boolean isLoading = false;

	/**
	 * Hides the banner, then schedules the next banner attempt through cacheTask after the
	 * configured refresh interval. scheduleAdRefresh posts it.
	 */
	Runnable progressRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The banner layout is looked up lazily, so before the first updateAdBanner there is
			// nothing to hide and only the rescheduling below runs.
			if (adBannerLayout != null) {
				try {
					if (rootView != null) {
						((RelativeLayout)adBannerLayout.getParent()).setVisibility(View.INVISIBLE);
					}				
					((RelativeLayout)adBannerLayout.getParent().getParent()).setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			
			// With no activity attached, no refresh is scheduled and the banner stays hidden until
			// something calls updateAdBanner again.
			if(getActivity()!=null){
				int adRefreshInterval = AppUtils.getAdRefreshInterval(getActivity());
				Logger.logMessage("adRefreshInterval ::::::: " + adRefreshInterval);
				// Removing a queued cacheTask first keeps at most one refresh pending. The
				// interval is in seconds: 30 gives a 30000 ms delay.
				adRefreshHandler.removeCallbacks(cacheTask);
				adRefreshHandler.postDelayed(cacheTask, adRefreshInterval * 1000);
			}
		}
	};

	/**
	 * Banner refresh step. It reloads the banner only while the fragment is visible and does not
	 * repost itself; updateAdBanner decides the next attempt (auto rotate, a 5 s retry or
	 * scheduleAdRefresh).
	 */
	Runnable cacheTask = new Runnable() {
		@Override
		public void run() {
			try {
				if(isVisible())updateAdBanner(true);
			} catch (Exception e) {
				// ignored
			}
		}
	};

	/**
	 * Gate for previous and next taps: while true they show "Please wait...". It is set when a
	 * track starts loading without playback or when a skip is issued, and cleared when a track
	 * starts, finishes or fails.
	 */
	private boolean isAdShowing;

	boolean isCached = false;

	boolean isDownloadable = true;

	/**
	 * These flags come from applyTrackFlags and go into MediaOptionsPopup to decide which
	 * bottom-menu entries appear; offline mode forces them off.
	 */
	private boolean isAddToPlaylistAllowed;

	/**
	 * Set by applyTrackFlags from the details' lyrics flag and passed to the bottom menu.
	 * resetPanelFlags clears it when a new track loads.
	 */
	boolean isLyricsShown = false;

	boolean actionButtonClicked = false;

	/**
	 * Time in ms at which gym mode opened. Zero means no session is open; closeGymMode logs the
	 * duration and resets it.
	 */
	long gymModeStartTime=0;

	/**
	 * Path or URL of the artwork last requested. updateAlbumArt skips the load when the new track
	 * has the same one, so tracks of one album do not reload the same art.
	 */
	String currentAlbumUrl = "";

	/**
	 * Option handler given to the similar-songs and album panels. Only details, save offline, play
	 * now, play next and add to queue act.
	 */
	private MediaItemOptionListener mMediaItemOptionListener = new MediaItemOptionListener() {
		
		@Override
		public void onMediaItemOptionViewAlubmSelected(MediaItem selectedItem, int position) {
		}

		@Override
		public void onMediaItemOptionShowVideoSelected(MediaItem selectedItem, int position) {
		}

		@Override
		public void onMediaItemOptionShowDetailsSelected(MediaItem selectedItem, int position) {
			try {
				if (HomeActivity.instance != null && getActivity() != null) {
					playerService.getCurrentTrack();
					
					// An activity implementing MenuActionListener shows the details itself; otherwise the
					// request goes through HomeActivity.instance. Both use -1 as the position.
					if (getActivity() instanceof MediaActionHandler.MenuActionListener) {
						((MediaActionHandler.MenuActionListener) getActivity()).handleItemMenuAction(-1, selectedItem, getString(R.string.media_details_custom_dialog_long_click_view_details));
					} else {
						HomeActivity.instance.handleItemMenuAction(-1, selectedItem, getString(R.string.media_details_custom_dialog_long_click_view_details));
					}

					AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
							AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
							AnalyticsKeys.AnalyticsAction2.ViewDetails.toString(), 0L);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		
		@Override
		public void onMediaItemOptionSaveOfflineSelected(MediaItem selectedItem, int position) {

			Logger.logWarning("PlayerBarFragment", "Save Offline: " + selectedItem.getId());

			// Music tracks are saved with a Track built from the item. Albums and playlists, and
			// any non-music item, are saved as a set with a null track. The long-press event
			// source differs per type.
			if (selectedItem.getMediaContentType() == MediaContentType.MUSIC) {
				if (selectedItem.getMediaType() == MediaType.TRACK) {
					Track track = new Track(selectedItem.getId(), selectedItem.getTitle(), selectedItem.getAlbumName(), selectedItem.getArtistName(), selectedItem.getImageUrl(), selectedItem.getBigImageUrl(), selectedItem.getImages(), selectedItem.getAlbumId(), selectedItem.getSource());
					AudioCacheHelper.saveOffline(activity, selectedItem, track);
					AppUtils.logLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuSong.toString(), selectedItem);
				} else if (selectedItem.getMediaType() == MediaType.ALBUM || selectedItem.getMediaType() == MediaType.PLAYLIST) {
					AudioCacheHelper.saveOffline(activity, selectedItem, null);
					
					if (selectedItem.getMediaType() == MediaType.ALBUM) {
						AppUtils.logLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuAlbum.toString(), selectedItem);
					} else {
						AppUtils.logLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuPlaylist.toString(), selectedItem);
					}
				}
			} else {
				AudioCacheHelper.saveOffline(activity, selectedItem, null);
				AppUtils.logLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), selectedItem);
			}

		}
		
		@Override
		public void onMediaItemOptionShareSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionRemoveSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionPlayNowSelected(final MediaItem selectedItem, int position) {
			if (selectedItem.getMediaType() == MediaType.TRACK) {
				// The fragment under this tag decides where the queue comes from. For
				// SimilarSongsFragment the album is fetched; for AlbumFragment its list is
				// reused. Under any other fragment nothing is played.
				Fragment lastVisibleFragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
				// For similar songs, the chosen song's album is fetched and played from that
				// song's position. For an album panel, its own list is turned into Tracks.
				if (lastVisibleFragment instanceof SimilarSongsFragment) {
					MediaType mediaType = MediaType.ALBUM;
					MediaItem albumItem = new MediaItem(selectedItem.getAlbumId(), "", "", "", "", "", mediaType.toString(), 0, 0L,
							AnalyticsKeys.ScreenSource.playersimilar.toString());
					albumItem.setSourceId("similar_player");
					albumItem.setMediaContentType(MediaContentType.MUSIC);
					if (TextUtils.isEmpty(null)) {
						dataManager.getMediaDetails(albumItem, null, new ResponseListener() {

							// Index of the track with the given id, or 0 when it is not in the list
							private int findTrackPosition(List<Track> tracks, long trackId) {
								int i;
								for (i = 0; i < tracks.size(); i++) {
									if (trackId == tracks.get(i).getId()) {
										return i;
									}
								}
								i = 0;
								return i;
							}

							@Override
							public void onFailure(int operationId, ApiClient.ErrorType errorType, String errorMessage) {
							}

							@Override
							public void onStart(int operationId) {
								if (isAdded()) {
									AppUtils.makeToast(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onSuccess(int operationId, Map<String, Object> responseObjects) {
								// The reply carries the media item and its set details under fixed
								// keys. Only album or playlist replies lead to playback; any other
								// type is ignored.
								MediaItem mediaItem = (MediaItem) responseObjects.get("response_key_media_item");
								String sourceSection = AnalyticsKeys.ScreenSource.playersimilar.toString();
								if (mediaItem != null && (mediaItem.getMediaType() == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST)) {
									try {
										MediaSetDetails setDetails = (MediaSetDetails) responseObjects.get("response_key_media_details");
										// Every track gets the similar-player source. Album tracks
										// also take the set's album id and the "similar_player"
										// section, while playlist tracks keep their own album ids.
										if (setDetails != null) {
											List<Track> tracks = setDetails.getTracks(sourceSection);
											if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
												for (Track track : tracks) {
													track.setMediaItem(mediaItem);
													track.setTrackSource(TrackSource.SIMILAR_PLAYER);
												}
											} else if (mediaItem.getMediaType() == MediaType.ALBUM) {
												for (Track track : tracks) {
													track.setMediaItem(mediaItem);
													track.setAlbumId(setDetails.getAlbumId());
													track.setTrackSource(TrackSource.SIMILAR_PLAYER);
													track.setSourceSection("similar_player");
												}
											}
											// Worked example: if the chosen song is the third
											// track of the album, findTrackPosition returns 2 and
											// playback starts there. A song that is not in the
											// list starts from 0.
											FullMusicPlayerFragment.this.playTracksFrom(tracks, null, sourceSection, findTrackPosition(tracks, selectedItem.getId()));
										}
									} catch (Exception e) {
										// A reply that fails while being turned into tracks shows
										// the offline message instead of playing.
										e.printStackTrace();
										AppUtils.showOfflineMessage(getActivity());
									}
								}
							}
						});
					}
				} else if (lastVisibleFragment instanceof AlbumFragment) {
					// Tracks are rebuilt from the album panel's media items, each keeping its
					// item's source id as its section. Playback starts at the tapped position.
					AlbumFragment albumTracksFragment = (AlbumFragment) lastVisibleFragment;
					List<MediaItem> mediaItems = albumTracksFragment.mediaItems;
					if (mediaItems != null && mediaItems.size() != 0) {
						List<Track> tracks = new ArrayList<Track>();
						for (int i = 0; i < mediaItems.size(); i++) {
							MediaItem mediaItem = mediaItems.get(i);
							Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
							track.setSourceSection(mediaItem.getSourceId());
							tracks.add(track);
						}
						if (tracks.size() > 0) {
							FullMusicPlayerFragment.this.playTracksFrom(tracks, null, AnalyticsKeys.SourceType.FullPlayer.toString(), position);
							// After playback starts, the album details are also stored as JSON
							// under the album id through AudioCacheManager.saveMediaDetails.
							if (albumTracksFragment.albumDetails != null) {
								AudioCacheManager.saveMediaDetails(getActivity(),
										"" + albumTracksFragment.albumDetails.getAlbumId(), MediaType.ALBUM.toString(),
										GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(albumTracksFragment.albumDetails));
							}
						}
					}
				}
			}
		}
		
		@Override
		public void onMediaItemOptionPlayNextSelected(MediaItem selectedItem, int position) {
			// Play next sends a one-track list to addTracksToQueue, which hands it to the player
			// bar's addToQueue.
			if (selectedItem.getMediaType() == MediaType.TRACK) {
				Track track = new Track(selectedItem.getId(), selectedItem.getTitle(), selectedItem.getAlbumName(), selectedItem.getArtistName(), selectedItem.getImageUrl(), selectedItem.getBigImageUrl(), selectedItem.getImages(), selectedItem.getAlbumId(), selectedItem.getSource());
				track.setSourceSection(selectedItem.getSourceId());
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);

				FullMusicPlayerFragment.this.addTracksToQueue(tracks, AnalyticsKeys.SourceType.FullPlayer.toString());
			}
		}
		
		@Override
		public void onMediaItemOptionAddToQueueSelected(MediaItem selectedItem, int position) {

			// Add to queue goes through playTracks with a one-track list. In a non-music mode with
			// a loaded queue, playTracks replaces the queue instead of appending.
			if (selectedItem.getMediaType() == MediaType.TRACK) {
				Track track = new Track(selectedItem.getId(), selectedItem.getTitle(), selectedItem.getAlbumName(), selectedItem.getArtistName(), selectedItem.getImageUrl(), selectedItem.getBigImageUrl(), selectedItem.getImages(), selectedItem.getAlbumId(), selectedItem.getSource());
				track.setSourceSection(selectedItem.getSourceId());
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(track);

				FullMusicPlayerFragment.this.playTracks(tracks, null, AnalyticsKeys.SourceType.FullPlayer.toString());
			}
		}
	};

	/**
	 * Option handler of the related-videos panel. Only show details (which plays the video) and
	 * save offline act for video items.
	 */
	private MediaItemOptionListener mVideoOptionListener = new MediaItemOptionListener() {
		
		@Override
		public void onMediaItemOptionViewAlubmSelected(MediaItem selectedItem, int position) {
		}

		@Override
		public void onMediaItemOptionShowVideoSelected(MediaItem selectedItem, int position) {
		}

		// SHOW VIDEOS
		@Override
		public void onMediaItemOptionShowDetailsSelected(MediaItem selectedItem, int position) {
			
			// The full player view is hidden and refreshPlayerState closes gym mode and the action
			// panel before the video list starts.
			if (selectedItem.getMediaContentType() == MediaContentType.VIDEO) {
				try {
					activity.findViewById(R.id.full_music_player).setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				refreshPlayerState();

				Fragment lastVisibleFragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
				List<MediaItem> allVideos = new ArrayList<MediaItem>();
				
				// allVideos stays empty unless the visible fragment is RelatedVideosFragment.
				if (lastVisibleFragment instanceof RelatedVideosFragment) {
					allVideos = ((RelatedVideosFragment) lastVisibleFragment).items;
				}
			
				if (Logger.canUseNetwork(getActivity())){
					position -= 1;
				}			

				// If HomeActivity's own player is visible, the list plays there. Otherwise the
				// item, the list, the position and the source sections go to PlayerService in an
				// intent.
				if (HomeActivity.instance != null && HomeActivity.instance.isPlayerVisible()) {
					HomeActivity.instance.playVideoList(allVideos, position);
				} else {
					Intent intent = new Intent();
					intent.putExtra("extra_media_item_video", selectedItem);
					intent.putExtra("extra_media_list_video", (Serializable) allVideos);
					intent.putExtra("ixtania_source_section", AnalyticsKeys.ScreenSource.playervideos.toString());
					intent.putExtra("flurry_source_section", AnalyticsKeys.ScreenSource.playervideos.toString());
					intent.putExtra("extra_media_pos_video", position);
					PlayerService.startWithIntent(activity, intent);
				}
			}
		}
		
		@Override
		public void onMediaItemOptionSaveOfflineSelected(MediaItem selectedItem, int position) {

			if (selectedItem.getMediaContentType() == MediaContentType.VIDEO) {
				AudioCacheHelper.saveOffline(activity, selectedItem, null);
				AppUtils.logLongPressEvent(activity, AnalyticsKeys.LongPressSource.LongPressMenuVideo.toString(), selectedItem);
			}

		}
		
		@Override
		public void onMediaItemOptionShareSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionRemoveSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionPlayNowSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionPlayNextSelected(MediaItem selectedItem, int position) {
		}
		
		@Override
		public void onMediaItemOptionAddToQueueSelected(MediaItem selectedItem, int position) {
		}
	};

	private boolean isTrackLoading = false;

	/**
	 * Timed switch to page 0 for lyrics. It is posted 6 s after setupPager and 2 s after
	 * schedulePendingUpdate, and disableLyricsAutoRotate cancels it.
	 */
	private Runnable showNowPlayingPageRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// The pager returns to page 0 only when all of these hold: playback is PLAYING,
				// page 0 is the lyrics page, the user is on page 1, and no track is loading.
				// A null playerService throws and is caught below.
				if (playerService.getState() == PlayerService.PlaybackState.PLAYING
						&& viewPager != null && pagerAdapter != null
						&& pagerAdapter.getPageType(0) == PAGE_LYRICS
						&& viewPager.getCurrentItem() == 1 && !isTrackLoading) {
					viewPager.setCurrentItem(0, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


	/**
	 * Shared toggle of both label rotations, telling which half (now playing or coming up next)
	 * shows. cancelPendingUpdate resets it to false.
	 */
	boolean isCollapsed = false;

    ProgressBar pbPlayHorizontal;

    ProgressBar pbPlayHorizontal1;

    /**
     * main_player_bar_height in pixels, read once by setPlayerAlpha and then reused for the header
     * slide.
     */
    int barHeight;

    private ImageView favoriteImage;

    private TextView titleText;

    private ActiveButton previousButton;

    boolean isAdded;

    boolean isFavorite;

    boolean isInitialized;

    private TwoStatesActiveButton equalizerToggle;

    /**
     * Caches main_player_bar_height in pixels on first use. The controls' slide during a
     * now-playing to discover scroll is measured in it.
     */
    int bufferPercent;

    /**
     * Read when the now-playing page settles: while false, the background and shadow are set to 0
     * and the controls to full alpha.
     */
    boolean isExpanded;

    private ImageView ivArtwork;

	private TextView elapsedTimeText;

	private boolean queueButtonClicked;

	private boolean textButtonClicked;

	Runnable autoRotateRunnable;

	boolean isInfoShown;

	boolean isOptionsShown;

	boolean isQueueShown;

	boolean isDetailsShown;

	/**
	 * Only logged by disableLyricsAutoRotate.
	 */
	private boolean lyricsAutoRotateEnabled;

	Runnable lyricsRefreshRunnable;

	boolean lyricsLoaded;

	boolean isTimerRunning;

	/**
	 * Id of the track whose counts the info bar shows. updatePlayCountInfo rewrites the texts only
	 * when this id changes, or always for live stations.
	 */
	private long infoBarTrackId;

	private String lastTrackTitle;

	boolean isVideoAvailable;

	boolean isTriviaShown;

	/**
	 * Passed by togglePlayPause when an offline track cannot play.
	 */
	private static final int DIALOG_NO_NETWORK = 1018;

    private LinearLayout infoLayout;

    /**
     * Info panel currently open. onSuccess pushes loaded details into it; when details come back
     * null it is dropped after refreshPlayerState.
     */
    private InfoFragment detailsListener;

    /**
     * Written only through setDialogOpen, which also logs it.
     */
    private boolean isAnyDialogOpen;

	/**
	 * Static guard for the automatic skip after a server error. onPlaybackError sets it and
	 * onStartPlayingTrack clears it.
	 */
	public static boolean hasPlaybackError = false;

	/**
	 * When another screen sets this, the next onResume with the activity in the foreground resets
	 * the player once and clears it.
	 */
	public static boolean reloadOnResume;

	private static boolean reloadPending;

	ProgressBar albumProgressBar;

	private ActiveButton queueButton;

	private RelativeLayout headerLayout;

	private RelativeLayout albumArtLayout;

	private ImageView albumArtImage;

	private LinearLayout optionsLayout;

	private String albumArtUrl;

	private RelativeLayout seekBarLayout;

	/**
	 * dismissPopups closes this only if it holds a PlayerSettingsPopup; a null value fails the
	 * instanceof test and is skipped. The two popup fields below behave the same way.
	 */
	private Object settingsPopup;

	private Object fullPlayerOptionsPopup;

	private ImageView overlayImage;

	private ViewGroup contentContainer;

	private View dividerView;

	private RelativeLayout playerLayout;


	private Object mediaOptionsPopup;

	boolean viewCreated;

	/**
	 * Service bind token. onStart binds only while it is null, and onStop unbinds and clears it,
	 * so at most one binding is held at a time.
	 */
	private PlayerServiceHelper.ServiceToken serviceToken;

	/**
	 * When set, onDestroyView ends screen tracking for it and clears it.
	 */
	private String screenName;

	private String trackCoverUrl;

	/**
	 * True from onCreateView until onDestroyView.
	 */
	public boolean isViewActive;

	boolean pendingUpdate;

	/**
	 * True while the seek bar thumb is held. Progress updates leave the thumb alone, and
	 * onProgressChanged holds the seek until onStopTrackingTouch.
	 */
	boolean isTrackingTouch;

	boolean isUpdating;

	String albumUrl;

	/**
	 * Content id used for top-artists radio favourite logging and for matching ARTIST_OLD
	 * favourite broadcasts; it stays at its initial value in this class.
	 */
	private static long radioContentId = 0L;

    // Number of media routes currently available for casting.
    private int routeCount;

    /**
     * In TOP_ARTISTS_RADIO mode only, it loads the details JSON saved in preferences into
     * trackDetails. An empty value or a parse error leaves trackDetails unchanged.
     */
    private void restoreCachedTrackDetails() {
        if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
            String json = AppPreferences.getInstance(getActivity()).getTopArtistsRadioDetails();
            if (!TextUtils.isEmpty(json)) {
                try {
                    trackDetails = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).fromJson(json, MediaTrackDetails.class);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Starts a banner refresh cycle now. It removes a queued progressRunnable, then posts it at
     * once; progressRunnable hides the banner and schedules the next load.
     */
    private void scheduleAdRefresh() {
        Logger.logMessage("adRefreshInterval ::::::: " + 0);

        try {
            adRefreshHandler.removeCallbacks(progressRunnable);
            adRefreshHandler.post(progressRunnable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fades the time texts, seek bar, header and both loading bars together while the pager
     * scrolls. The try ignores failures, so a call before the views exist leaves the rest
     * untouched.
     */
    private void setPlayerAlpha(float alpha) {
        try{
            Logger.logWarning("onPageScrolled", "ViewPager onPageScrolled: 6::::: " + alpha);
            if (totalTimeText != null) {
                totalTimeText.setAlpha(alpha);
            }
            elapsedTimeText.setAlpha(alpha);
            seekBar.setAlpha(alpha);
            // Only the ends change visibility: at 0 the seek bar is GONE and cannot be touched, at
            // 1 it is VISIBLE, and values in between keep whatever it had.
            if (alpha == 0) {
                seekBar.setVisibility(View.GONE);
            }
            else if (alpha == 1) {
                seekBar.setVisibility(View.VISIBLE);
            }

            additionalContainer.setAlpha(alpha);
            if (barHeight == 0) {
                barHeight = (int) activity.getResources().getDimension(R.dimen.main_player_bar_height);
            }
            // Header slide: value = (1 - alpha) x barHeight. Example: barHeight 160 and alpha 0.25
            // give 120, so the header moves up 120 px; at alpha 1 it sits in place.
            float value = (100 * (1 - alpha)) * barHeight / 100;
            additionalContainer.setTranslationY(-value);
            // The loading bars are looked up on first use and kept.
            if (pbPlayHorizontal == null) {
                pbPlayHorizontal = (ProgressBar) rootView.findViewById(R.id.pbPlayHorizontal);
            }
            if (pbPlayHorizontal1 == null) {
                pbPlayHorizontal1 = (ProgressBar) rootView.findViewById(R.id.pbPlayHorizontal1);
            }
            pbPlayHorizontal.setAlpha(alpha);
            pbPlayHorizontal1.setAlpha(alpha);
        }catch (Exception ex){
        }
    }

    /**
     * Static, and persists through the application context, so it works without an attached
     * fragment.
     */
    public static void setDisplayMode(int currentPageIndex) {
        FullMusicPlayerFragment.currentPageIndex = currentPageIndex;
        AppPreferences.getInstance(IxtaniaApplication.getAppContext()).saveDisplayMode(FullMusicPlayerFragment.currentPageIndex);
    }

    public static void setSeekPosition(long time) {
        lastUpdateTime = time;
    }

    /**
     * Swaps the image with a quick fade: 50 ms fade out, then the new bitmap set at its end, then
     * a 2 s fade in. Setting the bitmap in onAnimationEnd keeps the old art visible until it has
     * faded.
     */
    public static void fadeInBitmap(final Context context, final ImageView imageView, final Bitmap bitmap) {
        try {
            final Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            fadeOut.setDuration(50);
            final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fadeIn.setDuration(2000);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView.setImageBitmap(bitmap);
                    fadeIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    imageView.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            imageView.startAnimation(fadeOut);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Picks a background colour from the artwork. Swatches are tried in this order: dark vibrant,
     * dark muted, muted, light muted; the theme's dark player colour is used when none exists.
     */
    private void applyPaletteColor(Bitmap bitmap) {
        try {
            android.support.v7.graphics.Palette palette = android.support.v7.graphics.Palette.from(bitmap).generate();
            Palette.Swatch mutedSwatch = palette.getDarkVibrantSwatch();
            if (mutedSwatch == null) {
                mutedSwatch = palette.getDarkMutedSwatch();
            }
            if (mutedSwatch == null) {
                mutedSwatch = palette.getMutedSwatch();
            }
            if (mutedSwatch == null) {
                mutedSwatch = palette.getLightMutedSwatch();
            }
            int rgb;
            if (mutedSwatch == null) {
                rgb = getActivity().getResources().getColor(R.color.dark_full_player_bg);
            } else {
                rgb = mutedSwatch.getRgb();
            }

            View bgLayout = rootView.findViewById(R.id.main_player);
            // A result of 0 skips painting and shadows but is still stored, so the next colour is
            // set without animation.
            if (rgb != 0) {
                // With an earlier colour it animates from it; the first colour is set directly.
                if (dominantColor != 0) {
                    animateBackgroundColor(bgLayout, dominantColor, rgb);
                } else {
                    bgLayout.setBackgroundColor(rgb);
                    checkSdkVersion(rgb);
                }

                setShadowColor(rgb);
            }

            dominantColor = rgb;
        } catch (Exception e) {
            Logger.logException(e);
            setShadowColor(0);
        }
    }

    private void setupPlayerView(View root) {
        try {
            onSlideOffset(false, 0);
            AppUtils.applyIconTint(((ImageView) root.findViewById(R.id.ivDownArrow)), getActivity());
            // The effects manager is created 500 ms later and only once (the null check). A
            // detached fragment skips it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null) {
                            if (mPlayerListener == null)
                                mPlayerListener = AudioEffectsManager.create(activity, FullMusicPlayerFragment.this);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 500);
            // take the player service from its static instance
            if (PlayerService.instance != null)
                playerService = PlayerService.instance;
            // While paused, the art is set without the fade.
            if (isPaused) {
                updateAlbumArt(true);
            }

            // Discover settings are copied in whichever direction has a value, as in bindViews.
            if(PlayerService.instance !=null && discover!=null)
                PlayerService.instance.discover =discover;
            else if(PlayerService.instance !=null && discover==null)
                discover =PlayerService.instance.discover;

            // With no service yet, this call throws and the catch logs it, skipping the details
            // lookup and the refresh below.
            Track track = playerService.getCurrentTrack();
            MediaTrackDetails details = null;
            if (track != null && track.details != null)
            {
                details = track.details;
            }

            // Details come from the track first and then from the audio cache through
            // fetchTrackDetails; a local track yields none.
            if (details == null) {
                details = fetchTrackDetails(track);
            }

            // trackDetails keeps its earlier value when neither source has details.
            if (details != null) {
                trackDetails = details;
            }
            // onPanelExpanded draws the whole player from the service state, then the shuffle and
            // repeat buttons follow the service's modes.
            onPanelExpanded();
            updateControlButtons();

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Animates the background from one colour to another over 250 ms with an ARGB evaluator. Equal
     * colours do nothing, and if the animator cannot start the view jumps to the target colour.
     */
    private void animateBackgroundColor(final View view, int from, int to) {
        if (from != to) {
            try {
                ValueAnimator anim = ValueAnimator.ofObject(new android.animation.ArgbEvaluator(), from, to);
                anim.setDuration(250);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        view.setBackgroundColor((int) animator.getAnimatedValue());
                        checkSdkVersion((int) animator.getAnimatedValue());
                    }
                });
                anim.start();
            } catch (Exception ex) {
                view.setBackgroundColor(to);
            }
        }
    }

    /**
     * Seeks to the seek bar's percent position. Nothing happens during an ad, before the service
     * is prepared, or while the seek bar is faded, since setPlayerAlpha gives it alpha 1 only on
     * the settled now-playing page.
     */
    private void seekToProgress(SeekBar seekBar) {
        if (playerService != null && playerService.isAdPlaying())
            return;

        Logger.logSevere("PlayerBarFragment",
                "Seek bar Alpha:" + this.seekBar.getAlpha());

        if (this.seekBar.getAlpha() == 1) {
            Logger.logSevere("PlayerBarFragment",
                    "Seek bar touched.");

            try {
                if (playerService != null && playerService.isPrepared()) {
                    // The duration is split into 100 steps with integer division. Example: 240000
                    // ms gives 2400 ms per step, and progress 50 seeks to 120000 ms.
                    int progress = (playerService.getDuration() / 100) * seekBar.getProgress();
                    playerService.seekTo(progress);
                    totalTimeText.setText(AppUtils.formatTime((playerService.getDuration() / 1000)));
                    // A seek to 120000 ms or later counts as reaching the play threshold.
                    if (progress >= 120000) {
                        playerService.onPlayThresholdReached();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Resets the menu flags, then sets them from the trackDetails field (callers pass that same
     * object). A null field throws into the catch, leaving the flags as reset at the top.
     */
    private void applyTrackFlags(MediaTrackDetails details) {
        try {
            isDownloadable = true;
            isAddToPlaylistAllowed = false;
            isLyricsShown = false;
            isAdded = true;
            isFavorite = false;

            if (trackDetails.isFavorite()) {
                isFavorite = true;
            }
            // Both branches hide the lyrics button; only the playlist flag differs, and that flag
            // feeds the bottom menu.
            if (trackDetails.isPlaylistAllowed()) {
                isAddToPlaylistAllowed = true;
                lyricsButton.setVisibility(View.GONE);

            } else {
                isAddToPlaylistAllowed = false;
                lyricsButton.setVisibility(View.GONE);
            }
            // Both branches hide the trivia button; only the lyrics flag differs, and that flag
            // feeds the bottom menu.
            if (trackDetails.hasLyrics()) {
                isLyricsShown = true;
                triviaButton.setVisibility(View.GONE);

            } else {
                isLyricsShown = false;
                triviaButton.setVisibility(View.GONE);
            }
            // Offline mode overrides everything above, so no panel or download entry is offered.
            if (appSettings.isOfflineMode()) {
                isLyricsShown = false;
                isAdded = false;
                isAddToPlaylistAllowed = false;
                isDownloadable = false;
                triviaButton.setVisibility(View.GONE);
                lyricsButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.logInfo(getClass().getName() + ":3191", ex.toString());
        }
    }

    /**
     * Fills the three info lines for one track. Example: artist "A" and album "B" give "A | B" as
     * the second line; with an empty artist it is just "B". The third line says now playing or
     * coming up next.
     */
    private void updateTrackInfo(Track track, boolean showNowPlaying) {
        if (track != null) {
            try {
                String songName = track.getTitle();
                String artistName = track.getArtistName();
                String groupInfo;
                if (TextUtils.isEmpty(artistName)) {
                    groupInfo = track.getAlbumName();
                } else
                    groupInfo = artistName + " | " + track.getAlbumName();
                titleText.setText(songName);
                artistText.setText(groupInfo);
                if (showNowPlaying)
                    albumText.setText(R.string.text_now_playling);
                else
                    albumText.setText(R.string.text_coming_up_next);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Only a partial slide (offset strictly between 0 and 1) with a hidden handle brings the title
     * back; 0 and 1 do nothing.
     */
    private void onSlideOffset(boolean isCollapsed, float value) {
        Logger.logWarning("slideOffset",
                "slideOffset:" + value);

        if (value != 1 && value != 0) {
            if (isExpandHandleHidden) {
                showExpandHandleTitle(false);
            }
        }
    }

    private void playTrack(boolean isRadio, Track track) {
        playerService.play(isRadio, track.getId());

    }

    private MediaRouteSelector getMediaRouteSelector() {
        return (MediaRouteSelector) mediaRouteSelector;
    }

    private MediaRouter.Callback getMediaRouterCallback() {
        return (MediaRouter.Callback) mediaRouterCallback;
    }

    private MediaRouteButton getMediaRouteButton() {
        return (MediaRouteButton) mediaRouteButton;
    }

    /**
     * Shows the cast button only when casting is enabled, no ad plays, offline mode is off, the
     * route selector reports a route and the device is online; otherwise it is hidden. Errors are
     * logged and leave the button as it was.
     */
    private void selectRouteOutput() {
        if (AppUtils.isCastEnabled(activity)) {
            try {
                if (!playerService.isAdPlaying() && !appSettings.isOfflineMode()) {
                    if (getMediaRouter().isRouteAvailable(
                            getMediaRouteSelector(),
                            3) &&
                            AppUtils.isOnline(getActivity())) {
                        showMediaRouteButton();
                    } else
                        hideMediaRouteButton();
                } else {
                    hideMediaRouteButton();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Shows and hides the player's views per mode. Each change is made only when the visibility
     * differs.
     */
    private void updateComponentsVisibility() {
        // currentPlayerType is written by refreshForTrack after this call. A second call for the
        // same mode therefore only logs and keeps the layout as it is.
        if (currentPlayerType == playerService.getPlayMode()) {
            if (getPlaybackMode() == PlayerMode.MUSIC) {
            }
            Logger.logWarning("FullMusicPlayerFragment", "updateComponentsVisibility:: UI aleady updated for " + currentPlayerType.name());
        } else if (playerService.getPlayMode() == PlayerMode.MUSIC) {
            if(albumText.getVisibility()!=View.GONE)
                albumText.setVisibility(View.GONE);
            if(seekBar.getVisibility()!=View.VISIBLE)
                seekBar.setVisibility(View.VISIBLE);
            if(controlsLayout.getVisibility()!=View.VISIBLE)
                controlsLayout.setVisibility(View.VISIBLE);
            if(cacheContainer.getVisibility()!=View.VISIBLE)
                cacheContainer.setVisibility(View.VISIBLE);
            if(actionContainer.getVisibility()!=View.VISIBLE)
                 actionContainer.setVisibility(View.VISIBLE);
            if(playButton.getVisibility()!=View.VISIBLE)
                 playButton.setVisibility(View.VISIBLE);
            if(((View)favoriteImage.getParent()).getVisibility()!=View.VISIBLE)
                ((View)favoriteImage.getParent()).setVisibility(View.VISIBLE);
            if(infoButton.getVisibility()!=View.GONE)
                infoButton.setVisibility(View.GONE);
            if(seekBarContainer.getVisibility()!=View.VISIBLE)
                seekBarContainer.setVisibility(View.VISIBLE);
            if(elapsedTimeText.getVisibility()!=View.VISIBLE)
                elapsedTimeText.setVisibility(View.VISIBLE);
            if(totalTimeText.getVisibility()!=View.VISIBLE)
                totalTimeText.setVisibility(View.VISIBLE);
            if(playlistButton.getVisibility()!=View.VISIBLE)
                 playlistButton.setVisibility(View.VISIBLE);
            if(moreButton.getVisibility()!=View.VISIBLE)
                 moreButton.setVisibility(View.VISIBLE);
            if(controlsLayout.getVisibility()!=View.VISIBLE)
                controlsLayout.setVisibility(View.VISIBLE);
            updateControlButtons();
        } else {
            if(seekBar.getVisibility()!=View.INVISIBLE)
            seekBar.setVisibility(View.INVISIBLE);
            if(seekBarContainer.getVisibility()!=View.GONE)
                seekBarContainer.setVisibility(View.GONE);
            if(elapsedTimeText.getVisibility()!=View.GONE)
                elapsedTimeText.setVisibility(View.GONE);
            if(totalTimeText.getVisibility()!=View.GONE)
                totalTimeText.setVisibility(View.GONE);
            if(controlsLayout.getVisibility()!=View.VISIBLE)
                 controlsLayout.setVisibility(View.VISIBLE);
            if(moreButton.getVisibility()!=View.GONE)
                moreButton.setVisibility(View.GONE);
            updateControlButtons();
            // Live stations show only play and the mode label: favourite, artwork menu, playlist
            // and the action row are hidden.
            if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO) {

                if(playButton.getVisibility()!=View.VISIBLE)
                    playButton.setVisibility(View.VISIBLE);
                if(infoButton.getVisibility()!=View.GONE)
                    infoButton.setVisibility(View.GONE);
                if(((View)favoriteImage.getParent()).getVisibility()!=View.GONE)
                    ((View)favoriteImage.getParent()).setVisibility(View.GONE);
                if(artworkImage.getVisibility()!=View.GONE)
                    artworkImage.setVisibility(View.GONE);
                if(controlsLayout.getVisibility()!=View.GONE)
                    controlsLayout.setVisibility(View.GONE);
                if(albumText.getVisibility()!=View.VISIBLE)
                    albumText.setVisibility(View.VISIBLE);
                if(playlistButton.getVisibility()!=View.GONE)
                    playlistButton.setVisibility(View.GONE);
            } else {
                if(controlsLayout.getVisibility()!=View.VISIBLE)
                    controlsLayout.setVisibility(View.VISIBLE);
                if(playButton.getVisibility()!=View.VISIBLE)
                    playButton.setVisibility(View.VISIBLE);
                if(infoButton.getVisibility()!=View.VISIBLE)
                    infoButton.setVisibility(View.VISIBLE);
                if(playlistButton.getVisibility()!=View.VISIBLE)
                    playlistButton.setVisibility(View.VISIBLE);
                if(actionContainer.getVisibility()!=View.VISIBLE)
                    actionContainer.setVisibility(View.VISIBLE);
                if(cacheContainer.getVisibility()!=View.VISIBLE)
                    cacheContainer.setVisibility(View.VISIBLE);
                if(((View)favoriteImage.getParent()).getVisibility()!=View.VISIBLE)
                    ((View)favoriteImage.getParent()).setVisibility(View.VISIBLE);
            }

            // Top-artists radio hides the artwork menu button and shows the now playing / coming
            // up next label.
            if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
                if(artworkImage.getVisibility()!=View.GONE)
                    artworkImage.setVisibility(View.GONE);
                if(albumText.getVisibility()!=View.VISIBLE)
                    albumText.setVisibility(View.VISIBLE);
            }

            // Discovery shows the artwork menu button and hides the label.
            if (getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC) {
                if(albumText.getVisibility()!=View.GONE)
                    albumText.setVisibility(View.GONE);
                if(artworkImage.getVisibility()!=View.VISIBLE)
                    artworkImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets the seek bar and both time texts to "00:00" and re-enables the seek bar.
     */
    private void clearPlayer() {
        Logger.logWarning("PlayerBarFragment", "CLEAR PLAYER");
        try {


            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setEnabled(true);
            totalTimeText.setText("00:00");
            elapsedTimeText.setText("00:00");
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Switches between the loading bar and the seek bar. Music mode uses pbPlayHorizontal and
     * other modes pbPlayHorizontal1; the unused bar is hidden.
     */
    private void updateProgressBars() {
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pbPlayHorizontal);
        ProgressBar progressBar1 = (ProgressBar) rootView.findViewById(R.id.pbPlayHorizontal1);

        // Before Lollipop the indeterminate drawable is tinted by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.player_progress_bar_color), PorterDuff.Mode.SRC_IN);
        }

        ProgressBar mProgressBar;

        PlayerMode playbackMode = getPlaybackMode();
        if (playbackMode == PlayerMode.MUSIC) {
            mProgressBar = progressBar;
            if (progressBar1.getVisibility() != View.INVISIBLE)
                progressBar1.setVisibility(View.INVISIBLE);
        } else {
            if (progressBar.getVisibility() != View.INVISIBLE)
                progressBar.setVisibility(View.INVISIBLE);
            mProgressBar = progressBar1;
        }
        // The INTIALIZED state shows the loading bar in place of the seek bar; any other state
        // shows the seek bar. Without a service the seek bar shows.
        if (playerService != null && playerService.isAdPlaying()) {

            mProgressBar.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            if ( PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED) {
                mProgressBar.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (playerService != null) {
                if ( PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.INVISIBLE);
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                }

            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses the play button icon from the service state. PLAYING shows pause, or stop for live
     * stations. A finished track without repeat, or a finished queue, shows repeat. Anything else
     * shows play.
     */
    private void updatePlayPauseIcon() {
        if (playerService != null) {

            Track track = playerService.getCurrentTrack();
            if (track != null) {

                ActiveButton imageView = playButton;
                PlayerMode mode = getPlaybackMode();
                Logger.logWarning("PlayerbarFragment", "PlayerbarFragment updatePlayPauseIcon::::" + mode.name() + " State::" + playerService.getState());
                // Both branches choose the same icons; only the placement of setSelected differs.
                // The selected flag is true whenever the icon is not pause or stop, and onClick
                // passes it to togglePlayPause.
                if (appSettings.isOfflineMode() || track.isLocal()) {
                    if (playerService.getState() == PlayerService.PlaybackState.PLAYING) {
                        if (mode == PlayerMode.LIVE_STATION_RADIO) {
                            animateImageChange(activity, imageView, R.drawable.icon_main_player_stop_white, PlayerBarFragment.STATE_STOP);
                        } else {
                            animateImageChange(activity, imageView, R.drawable.icon_pause_new, PlayerBarFragment.STATE_PAUSE);
                        }
                        imageView.setSelected(false);
                    } else if (playerService.getState() == PlayerService.PlaybackState.COMPLETED && !playerService.isRepeatEnabled() ||
                            (playerService.getState() == PlayerService.PlaybackState.COMPLETED_QUEUE)) {
                        animateImageChange(activity, imageView, R.drawable.icon_main_player_repeat_white, PlayerBarFragment.STATE_REPEAT);
                        imageView.setSelected(true);
                    } else {

                        animateImageChange(activity, imageView, R.drawable.icon_play_new, PlayerBarFragment.STATE_PLAY);
                        imageView.setSelected(true);
                    }
                } else {
                    if (playerService.getState() == PlayerService.PlaybackState.PLAYING) {
                        if (mode == PlayerMode.LIVE_STATION_RADIO) {
                            animateImageChange(activity, imageView, R.drawable.icon_main_player_stop_white, PlayerBarFragment.STATE_STOP);
                        } else {
                            animateImageChange(activity, imageView, R.drawable.icon_pause_new, PlayerBarFragment.STATE_PAUSE);
                        }
                        imageView.setSelected(false);
                    } else {
                        if (playerService.getState() == PlayerService.PlaybackState.COMPLETED && !playerService.isRepeatEnabled() ||
                                (playerService.getState() == PlayerService.PlaybackState.COMPLETED_QUEUE)) {
                            animateImageChange(activity, imageView, R.drawable.icon_main_player_repeat_white, PlayerBarFragment.STATE_REPEAT);
                        } else {
                            animateImageChange(activity, imageView, R.drawable.icon_play_new, PlayerBarFragment.STATE_PLAY);
                        }
                        imageView.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Writes the title and subtitle per mode. It returns early when detached or with no current
     * track, and an empty title blanks both lines.
     */
    private void updateTitleText() {
        String title = "", subtitle = "";
        if (getActivity() == null) { return; }
        if (activity == null) { return; }
        final PlayerMode mode = getPlaybackMode();
        Track item = playerService.getCurrentTrack();
        if (item == null) {
            titleText.setText("");
            artistText.setText("");
            return;
        }
        if (mode == PlayerMode.MUSIC) {
            title = item.getTitle();
            subtitle = item.getArtistName();

        } else if (mode == PlayerMode.LIVE_STATION_RADIO) {
            // Live stations put the station name first. Example: station "X" and track "Y" give
            // title "X" and subtitle "label - Y"; before station details arrive it is title "Y"
            // and subtitle "label".
            title = item.getTitle();
            subtitle = currentSongId;
            if(liveStationDetails !=null){
                subtitle = currentSongId+" - "+ title;
                title = liveStationDetails.getStationName();
            }

        } else if (mode == PlayerMode.TOP_ARTISTS_RADIO) {
            // Top-artists radio uses the fixed localized title, with the album name as the
            // subtitle or the artist name when the album is empty.
            title = currentSongTitle;
            subtitle =item.getAlbumName();
            if (TextUtils.isEmpty(subtitle))
                subtitle = item.getArtistName();

        } else if (mode == PlayerMode.DISCOVERY_MUSIC) {
            title = item.getTitle();
            subtitle = item.getArtistName();
        }
        Logger.logWarning("updateTitleText","updateTitleText Called::::"+title);
        if (TextUtils.isEmpty(title)) {
            titleText.setText("");
            artistText.setText("");
            return;
        }
        titleText.setText(title);
        if (!TextUtils.isEmpty(subtitle)) {
            artistText.setText(subtitle);
        } else {
            artistText.setText("");
        }
    }

    private void clearPlaybackState() {
    }

    private void resetAdapterState() {
    }

    private void releaseViews() {
    }

    /**
     * Looks up the views and wires their listeners. Order matters: setupPager runs last because
     * its initial updatePageVisuals calls setPlayerAlpha on views bound here.
     */
    private void bindViews() {
        additionalContainer = (RelativeLayout) rootView.findViewById(R.id.main_player_drawer_header_new);
        // init shared fields
        seekBarContainer = (RelativeLayout) rootView.findViewById(R.id.main_player_bar_progress_bar);
        seekBar = (SeekBar) rootView.findViewById(R.id.main_player_bar_progress_bar_seek_bar);
        elapsedTimeText = (TextView) rootView.findViewById(R.id.main_player_bar_progress_bar_scale_text_current);
        totalTimeText = (TextView) rootView.findViewById(R.id.main_player_bar_progress_bar_scale_text_length);
        shuffleButton = (TwoStatesActiveButton) rootView.findViewById(R.id.main_player_bar_button_shuffle);
        repeatButton = (ThreeStatesActiveButton) rootView.findViewById(R.id.main_player_bar_button_loop);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        playButton = (ActiveButton) rootView.findViewById(R.id.main_player_bar_button_play);
        previousButton = (ActiveButton) rootView.findViewById(R.id.main_player_bar_button_previous);
        nextButton = (ActiveButton) rootView.findViewById(R.id.main_player_bar_button_next);

        favoriteImage = (ImageView) rootView.findViewById(R.id.main_player_bar_button_add_to_favorites);
        favoriteImage.setOnClickListener(this);

        rootView.findViewById(R.id.main_player_bar_button_add_to_favorites_parent).setOnClickListener(this);

        rootView.findViewById(R.id.main_player_bar_button_add_to_favorites_).setOnClickListener(this);

        settingsButton = (ActiveButton) rootView.findViewById(R.id.main_player_bar_button_settings);
        equalizerToggle = (TwoStatesActiveButton) rootView.findViewById(R.id.main_player_bar_button_audio_effects);

        RelativeLayout downArraow = (RelativeLayout) rootView.findViewById(R.id.rlExpandHandle);
        downArraow.setOnClickListener(this);

        ImageView ivDownArrow = (ImageView) rootView.findViewById(R.id.ivDownArrow);
        ivDownArrow.setOnClickListener(this);

        // setup listeners
        seekBar.setMax(99);
        // The seek bar range set just above is 0 to 99, in percent of the track. Progress and seek
        // code all work on this scale, and SeekBar clamps 100 to 99.
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        playButton.setSelected(false);
        equalizerToggle.setOnClickListener(this);

        // The equalizer toggle is shown only when some activity handles the audio effect panel
        // intent; it then takes the static state.
        if (!isEqualizerAvailable()) {
            equalizerToggle.setVisibility(View.GONE);
        } else {
            equalizerToggle.setState(currentButtonState);
        }

        // init and set properties for cache-state progress-bar
        cacheProgressBar = (CustomCacheStateProgressBar) rootView.findViewById(R.id.main_player_bar_progress_cache_state);
        // The cache indicator starts as not cached with 0 progress, and updateCacheState replaces
        // this state once a track is known.
        cacheProgressBar.setWhiteIconOnly(true);
        cacheProgressBar.setNotCachedStateVisibility(true);
        cacheProgressBar.setCacheState(CacheStatus.CacheState.NOT_CACHED);
        cacheProgressBar.setProgress(0);

        // Init player fragments fields
        controlsLayout = (LinearLayout) rootView.findViewById(R.id.main_player_content_actions);
        // The action row stays invisible until updateComponentsVisibility picks the layout for the
        // mode.
        controlsLayout.setVisibility(View.INVISIBLE);
        titleText = (TextView) rootView.findViewById(R.id.main_player_content_info_bar_text_title_handle);
        albumText = (TextView) rootView.findViewById(R.id.tvComingUpNextLbl);
        artistText = (TextView) rootView.findViewById(R.id.main_player_content_info_bar_text_additional_handle);
        artworkImage = (ImageView) rootView.findViewById(R.id.main_player_content_info_bar_button_view_settings);
        AppUtils.applyIconTint(artworkImage, activity);
        favoriteCountButton = (Button) rootView.findViewById(R.id.main_player_content_info_bar_button_favorite);

        artworkImage.setOnClickListener(this);
        favoriteCountButton.setOnClickListener(this);

        infoButton = (ImageView) rootView.findViewById(R.id.main_player_content_actions_bar_button_header_info);
        triviaButton = (TwoStatesButton) rootView.findViewById(R.id.main_player_content_actions_bar_button_trivia);

        moreButton = (LinearLayout) rootView.findViewById(R.id.main_player_content_actions_bar_button_more);

        playlistButton = (LinearLayout) rootView.findViewById(R.id.main_player_content_actions_bar_button_playlist);
        lyricsButton = (TwoStatesButton) rootView.findViewById(R.id.main_player_content_actions_bar_button_lyrics);
        cacheContainer = (RelativeLayout) rootView.findViewById(R.id.main_player_bar_button_rl_save_offline);
        cacheContainer.setVisibility(View.VISIBLE);
        actionContainer = (RelativeLayout) rootView.findViewById(R.id.rl_progress_cache_state);
        actionContainer.setVisibility(View.VISIBLE);

        infoButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        cacheContainer.setOnClickListener(this);

        infoButton.setVisibility(View.GONE);
        playlistButton.setVisibility(View.VISIBLE);
        triviaButton.setVisibility(View.GONE);
        lyricsButton.setVisibility(View.GONE);

        // These tags are the panel codes: clickListener passes them to showFragment, and
        // createFragment builds trivia for 1004 and lyrics for 1003.
        triviaButton.setTag(Integer.valueOf(1004));
        lyricsButton.setTag(Integer.valueOf(1003));

        moreButton.setOnClickListener(clickListener);
        triviaButton.setOnClickListener(clickListener);
        lyricsButton.setOnClickListener(clickListener);

        // Cast setup runs before the pager, then discover settings are synced as in
        // setupPlayerView.
        setupCastButton();
        if(PlayerService.instance!=null && discover!=null){
            PlayerService.instance.discover = discover;
        }else if(PlayerService.instance!=null &&discover==null)
            discover = PlayerService.instance.discover;

        setupPager();
    }

    /**
     * Draws the blurred background. Without albumBitmap it borrows the player bar's blurred bitmap
     * with the overlay colour and keeps it. With no player bar it shows the default art. A player
     * bar with no bitmap leaves the view as it is.
     */
    private void updateBackgroundArt() {
        try {
            // Without a background view there is nothing to update.
            if (backgroundImage == null) { return; }
            if (albumBitmap == null) {
                if (HomeActivity.instance.playerBar != null) {
                    Bitmap thumbnail = HomeActivity.instance.playerBar.getBlurredBitmap();
                    if (thumbnail != null) {
                        albumBitmap = AppUtils.overlayBitmap(getActivity(), thumbnail, getActivity().getResources().getColor(R.color.white_transparant_artist));
                        backgroundImage.setImageBitmap(albumBitmap);
                    }
                } else {
                    showDefaultArtwork();
                }
            } else {

                // The stored bitmap is set through runOnUiThread, so callers off the UI thread can
                // use this too.
                if (getActivity() == null) { return; }
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try{
                            backgroundImage.setImageBitmap(albumBitmap);
                        }catch (Exception e){
                            Logger.logException(e);
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showDefaultArtwork() {
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.ic_default_blur_music);
        }
    }

    /**
     * Builds the page pager and its scroll effects. setPages(false) starts without lyrics: now
     * playing plus the queue in music mode, or discover options in discovery mode without a
     * hashtag. The lyrics page is added later by registerLyricsListener.
     */
    private void setupPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side alive, so with at most four pages none are rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new PlayerPagerAdapter(getChildFragmentManager());
        pagerAdapter.setPages(false);
        pagerAdapter.setTabsEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        // A pending play-on-load request moves the pager to its last page after 500 ms, unless an
        // ad plays.
        if(isTrackLoaded){
            isTrackLoaded = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(playerService==null || !playerService.isAdPlaying() ){
                        try {
                            viewPager.setCurrentItem(pagerAdapter.getCount() - 1, true);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            },500);
        }
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager,true);
        final ViewGroup rl3Dot = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
        // currentPosition is the travel left above the player bar. Example: 1920 px screen, 1080
        // px artwork and 200 px bar give 640.
        int screenHeight = AppUtils.getScreenHeight(getActivity());
        int imageWidth = AppUtils.getArtworkHeight(getActivity());
        // updateAlbumArt draws the track's picture into albumArtView: that is the artwork view
        ivArtwork = albumArtView = (ImageView) rootView.findViewById(R.id.ivArtwork);
        ViewGroup rlArtwork = (ViewGroup) rootView.findViewById(R.id.rlArtwork);
        rlArtwork.getLayoutParams().height = imageWidth;
        backgroundImage = (ImageView) rootView.findViewById(R.id.ivDark);
        bottomShadow = (View) rootView.findViewById(R.id.ivBottomShadow);
        currentPosition = screenHeight - imageWidth -AppUtils.getPlayerBarHeight(getActivity());

        bottomPanel = (ViewGroup) rootView.findViewById(R.id.main_player_bar);
        // The bottom bar and the dots row both get the player bar height so their translations
        // line up.
        bottomPanel.getLayoutParams().height = AppUtils.getPlayerBarHeight(getActivity());
        rl3Dot.getLayoutParams().height= AppUtils.getPlayerBarHeight(getActivity());
        final RelativeLayout playerBarLayout = (RelativeLayout) rootView.findViewById(R.id.main_player_bar);
        // While an ad plays every touch is consumed, so the pages cannot be swiped, and a toast
        // explains why.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (playerService != null && playerService.isAdPlaying()) {
                    String message = getContext().getString(R.string.txt_playing_advertisement);
                    AppUtils.makeToast(getContext(), message, Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
                // Scroll callbacks before setPages fills the list are ignored.
                if(pagerAdapter == null || !pagerAdapter.isReady()) return;
                // realOffset is the scroll in pages and value is that scroll in pixels. transValue
                // runs from 1 down to 0 while the next page comes in.
                float realOffset = position + positionOffset;
                int value = (int) (realOffset * currentPosition);
                float transValue = 1- Math.abs(positionOffset);
                // From lyrics toward now playing, the controls fade in with alpha = offset and the
                // background fades out. Example: offset 0.25 gives controls alpha 0.25 and
                // background alpha 1.125.
                if(positionOffset>0 ){
                    if( pagerAdapter.isPageOfType(position,PAGE_LYRICS)){
                        backgroundImage.setAlpha((float)(1.5*transValue));
                        bottomShadow.setAlpha((float)(1.5*transValue));

                        Logger.logWarning("onPageScrolled","ViewPager onPageScrolled: 1");
                        setPlayerAlpha(1-transValue);
                    }
                    else if( pagerAdapter.isPageOfType(position,PAGE_NOW_PLAYING)){

                        // Leaving now playing toward discover also fades the player bar and the
                        // dots row out.
                        if( pagerAdapter.isPageOfType(position+1,PAGE_DISCOVER)) {
                            playerBarLayout.setAlpha(transValue );
                            rl3Dot.setAlpha(transValue);
                        }

                        backgroundImage.setAlpha((float)(1.5*(1-transValue)));
                        bottomShadow.setAlpha((float)(1.5*(1-transValue)));

                        Logger.logWarning("onPageScrolled","ViewPager onPageScrolled: 2");
                        setPlayerAlpha(transValue);
                    }

                    Log.i("Demo", "onPageScrolled:: position " + position + " :: positionOffset:"+positionOffset + " :: transValue:"+transValue);
                }

                // Now playing settled: value is only negated and unused, since translations below
                // apply only while offset is above 0. The alphas reset unless expanded, and a
                // pending screen source is reported once.
                if(pagerAdapter.isPageOfType(position,PAGE_NOW_PLAYING)){
                    if(positionOffset==0) {
                        if(!isExpanded){
                            value = value*-1;
                            backgroundImage.setAlpha(0);
                            bottomShadow.setAlpha(0);
                            Logger.logWarning("onPageScrolled","ViewPager onPageScrolled: 3"+" :: CurrentPOs:"+viewPager.getCurrentItem());

                            setPlayerAlpha(1);
                        }

                        if (!TextUtils.isEmpty(pendingScreenSource)) {
                            ScreenTracker.trackSource(pendingScreenSource);
                            pendingScreenSource = null;
                        }
                    }else if(positionOffset>0.0){
                        // Worked example: leaving now playing gives value = (offset - 1) x
                        // currentPosition. With 600 and offset 0.25 that is -450, and it reaches 0
                        // as the next page settles.
                        value = value - (position * currentPosition) - currentPosition;
                    }
                }else if(pagerAdapter.isPageOfType(position,PAGE_QUEUE) || pagerAdapter.isPageOfType(position,PAGE_DISCOVER)){
                        // Queue or discover settled: no translation. The queue page reports
                        // "player_queue" once while nothing is pending.
                        if(positionOffset==0){
                            value = 0;
                            if(pagerAdapter.isPageOfType(position,PAGE_QUEUE) &&TextUtils.isEmpty(pendingScreenSource)) {
                                pendingScreenSource = "player_queue";
                                ScreenTracker.trackSource(pendingScreenSource);
                            }

                        }
                }else{
                    // Lyrics page: value = -(offset) x currentPosition. Example: 600 and offset
                    // 0.5 give -300; at offset 1 it reaches -600, the now-playing rest position
                    // set by updatePageVisuals.
                    value =-value ;
                }

                Logger.logMessage("FullPlayer Source :::::::: " + pendingScreenSource);
                Log.i("Demo", "onPageScrolled:: position " + position + " :: positionOffset:"+positionOffset + " :: value:"+value);

                // the bottom panel moves at half the speed of the 3-dot bar
                int halfValue = value != 0 ? value / 2 : value;
                // Translations move only during a scroll. Example: value -300 moves the dots row
                // up 300 px and the bottom panel 150 px.
                if(positionOffset>0.0) {
                    rl3Dot.setTranslationY(value);
                    bottomPanel.setTranslationY(halfValue);

                    // From now playing to discover, the action row also slides down by offset x
                    // bar height. Example: bar 160 and offset 0.5 give 80 px.
                    if (pagerAdapter.getPageType(position) == PAGE_NOW_PLAYING && pagerAdapter.getPageType(position + 1) == PAGE_DISCOVER) {

                        if (bufferPercent == 0)
                            bufferPercent = (int) (activity.getResources().getDimension(R.dimen.main_player_bar_height));
                        float trnsY = 100.0F * (1.0F - transValue) * bufferPercent / 100.0F;
                        controlsLayout.setTranslationY(trnsY);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.i("Demo", "onPageSelected :: position "+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                Log.i("Demo", "onPageScrollStateChanged :: state "+state);
                // State 0 is SCROLL_STATE_IDLE: the page has settled, so each page gets its
                // one-time work and updatePageVisuals fixes the resting layout.
                if (state == 0) {
                    try{
                        int pageIndex = viewPager.getCurrentItem();

                        // Queue settled: the list scrolls to the playing track.
                        if (pagerAdapter.getPageType(pageIndex) == PAGE_QUEUE) {
                            updatePageVisuals(false);
                            ((PlayerQueueFragment)pagerAdapter.getItem(pageIndex)).scrollToCurrentTrack();
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                                    AnalyticsKeys.AnalyticsAction.SwipeToPlayerQueue.toString(), "", 0);
                        } else if (pagerAdapter.getPageType(pageIndex) == PAGE_LYRICS ) {
                            // Lyrics settled: the timed switch is cancelled and lyric sync
                            // resumes.
                            disableLyricsAutoRotate();

                            updatePageVisuals(false);
                            AnalyticsHelper2.logEventWithParams("dynamic_lyrics", (HashMap) null);

                            resumeLyrics();

                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                                    AnalyticsKeys.AnalyticsAction.SwipeToDynamicLyrics.toString(), "", 0);
                        } else if (pagerAdapter.getPageType(pageIndex) == PAGE_DISCOVER ) {
                            // Discover settled: the options are refreshed.
                            updatePageVisuals(false);
                            ((DiscoverOptionsFragment)pagerAdapter.getItem(pageIndex)).refresh();
                            AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                                    AnalyticsKeys.AnalyticsAction.SwipeToMoodOptions.toString(), "", 0);
                        }
                        else {
                            // Now playing settled: lyric sync stops.
                            updatePageVisuals(false);

                            stopLyricsSync();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
           }});
        // The pager opens on now playing, its layout is applied, the background is drawn, and
        // after 6 s the timed switch to lyrics may run.
        selectPagerPage(false);
        updatePageVisuals(false);
        updateBackgroundArt();
        handler.postDelayed(showNowPlayingPageRunnable, 6000);
    }

	/**
	 * Cancels the pending timed switch to the lyrics page. It runs when the user reaches lyrics or
	 * taps the cast button.
	 */
	private void disableLyricsAutoRotate(){
		try{
			handler.removeCallbacks(showNowPlayingPageRunnable);
		}catch(Exception e){
			e.printStackTrace();
		}
		Logger.logWarning("FullMusicPlayer", "AutoLyrics::: disableLyricsAutoRotate " + lyricsAutoRotateEnabled);
	}

	/**
	 * Sends the discover request with the category cleared and the last result indexer.
	 * MainActivity shows a loading dialog, and the reply is handled by onSuccess under response
	 * code 200032.
	 */
	private void sendDiscoverRequest(){
		discover.setCategory(null);
		((MainActivity)getActivity()).showLoadingDialog();
		dataManager.sendDiscoverResult(discover, searchIndexer, this);
	}

	/**
	 * Restarts the lyrics refresh 500 ms from now; a call inside that window pushes the refresh
	 * back again.
	 */
	private void scheduleUpdate() {
		handler.removeCallbacks(lyricsRefreshRunnable);
		handler.postDelayed(lyricsRefreshRunnable, 500);
	}

	/**
	 * Maps the service's shuffle and repeat modes onto the buttons in music mode. Shuffle on gives
	 * SECOND; REAPLAY_SONG gives SECOND and ON gives THIRD. The loop branch of onClick maps these
	 * states back: ACTIVE to OFF, SECOND to REAPLAY_SONG, any other to ON.
	 */
	private void updateControlButtons() {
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
			// Outside music mode both buttons are deactivated.
			this.shuffleButton.deactivate();
			this.repeatButton.deactivate();
		}
	}

	private void stopLyricsSync() {
		// Lyrics sync is touched only when page 0 is the lyrics page.
		if (this.pagerAdapter != null && this.pagerAdapter.isPageOfType(0, PAGE_LYRICS)) {
			LyricsFragment lyricsFragment = this.pagerAdapter.getLyricsFragment();
			if (lyricsFragment != null) {
				lyricsFragment.stopLrcPlay();
			}
		}
	}

	/**
	 * Registers for the current track's lyrics. Live stations and local music tracks never get a
	 * lyrics page.
	 */
	private void registerLyricsListener() {
		if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO 
				|| (getPlaybackMode() == PlayerMode.MUSIC && 
				this.playerService != null && this.playerService.getCurrentTrack() != null
				&& this.playerService.getCurrentTrack().isLocal())) {
			return;
		}

		// Without details, without a lyrics URL or with lyrics turned off, any lyrics page is
		// removed instead.
		if(this.pagerAdapter==null || trackDetails == null || TextUtils.isEmpty(trackDetails.getLyricsUrl()) || !AppUtils.isLyricsEnabled()){
			if (this.pagerAdapter != null) {
				this.pagerAdapter.removeLyricsPage(true);
			}
			return;
		}


		// The callback is keyed by the current track id. A null current track throws here, back to
		// the caller.
		this.playerService.registerLyricsCallback(new PlayerService.LyricsCallback() {

			@Override
			public void onLyricsFailed(final String url) {
				// A failed download removes the lyrics page.
				pagerAdapter.removeLyricsPage(true);
			}

			@Override
			public void onLyricsLoaded(final String url, final PlayerService.LyricsInfo lyricsInfo, final long songId) {

				// Ignore lyrics that arrive for a track that is no longer playing
				if (playerService.getCurrentTrack() == null 
						|| songId != playerService.getCurrentTrack().getId()) {
					return;
				}
				// Details may have changed since the request. The page stays only when the
				// details' lyrics URL equals the one that loaded.
				lyricsLoaded = true;
				if(pagerAdapter==null || trackDetails == null || TextUtils.isEmpty(trackDetails.getLyricsUrl()) || !trackDetails.getLyricsUrl().equals(url)){
					pagerAdapter.removeLyricsPage(true);
					return;
				}

				LyricsFragment lyricsFragment = pagerAdapter.getLyricsFragment();
				// The page is added at index 0 (the pager shifts its position so the visible page
				// stays), or an existing page refreshes.
				if(lyricsFragment==null){
					pagerAdapter.addLyricsPage(true);
				}else{
					lyricsFragment.refreshLyrics();
				}

				// The lyrics refresh runs 500 ms after the page is ready.
				scheduleUpdate();
			}
		}, playerService.getCurrentTrack().getId());

	}

	/**
	 * Called when a new track loads. It stops lyric sync and removes the lyrics page, then returns
	 * to now playing if the user was on lyrics or now playing.
	 */
	private void resetLyricsView(){
		if(pagerAdapter != null && pagerAdapter.isPageOfType(0, PAGE_LYRICS) ){

			stopLyricsSync();

			pagerAdapter.removeLyricsPage(true);

			// The queue and discover pages keep the user's place; only lyrics and now playing are
			// reset.
			if(pagerAdapter.getPageType(viewPager.getCurrentItem()) == PAGE_LYRICS || pagerAdapter.getPageType(viewPager.getCurrentItem()) == PAGE_NOW_PLAYING){
				selectPagerPage(false);
				updatePageVisuals(true);
			}
		}
	}

	/**
	 * Restarts lyric sync only while page 0 is lyrics.
	 */
	private void resumeLyrics() {
		if (this.pagerAdapter != null && this.pagerAdapter.isPageOfType(0, PAGE_LYRICS)) {
			LyricsFragment lyricsFragment = this.pagerAdapter.getLyricsFragment();
			if (lyricsFragment != null) {
				lyricsFragment.startLrcPlay();
			}
		}
	}

	/**
	 * Stops the top-artists label rotation.
	 */
	private void cancelTimer() {
		try{
			isTimerRunning = false;
			handler.removeCallbacks(updateRunnable);
		}catch(Exception e){
			Logger.logException(e);
		}

	}

	/**
	 * Restarts the top-artists rotation: the current track shows now, and the first swap comes
	 * after 10 s. Nothing starts while an ad plays.
	 */
	private void startTimer() {
		try{
			cancelTimer();
			if(!playerService.isAdPlaying()){
				isTimerRunning = true;
				handler.removeCallbacks(updateRunnable);
				updateTrackInfo(playerService.getCurrentTrack(), true);

				handler.postDelayed(updateRunnable, 10000);
			}
		}catch(Exception e){
			Logger.logException(e);
		}

	}

	/**
	 * Schedules autoRotateRunnable after the lyrics rotate time. Example: 8 s gives an 8000 ms
	 * delay. updateAdBanner calls this after each banner load.
	 */
	private void scheduleAutoRotate(){
		autoRotateDelay = AppUtils.getLyricsRotateSeconds(getActivity());
		autoRotateHandler.postDelayed(autoRotateRunnable, autoRotateDelay * 1000);
	}

	/**
	 * Starts a download only online and with a service; startDownload failures are logged.
	 */
	private void onDownloadClick() {
		if ((!handleNoNetwork(1012)) && playerService != null) {
			try {
				startDownload();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Shows the trend sheet once. It is gated by two preferences, and the show-flag is cleared
	 * before showing, so it appears at most once until something sets the flag again. A discover
	 * item with a trend message is required.
	 */
	private void showTrendDialog() {
		try{
			if (!getActivity().isFinishing() && appSettings.isTrendDialogEnabled() && appSettings.shouldShowTrendDialog()) {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							if (discover != null && !TextUtils.isEmpty(discover.getTrendMessage())) {
								if(bottomSheet != null && bottomSheet.isShowing())
									bottomSheet.dismiss();

								// An open sheet is dismissed first, so only one is ever on screen.
								bottomSheet = new TrendNowDialog(activity, playerService.getCurrentTrack());
								bottomSheet.setCancelable(true);
								bottomSheet.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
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

	/**
	 * Opens the download screen for the current track. refreshButtonState first resets the
	 * equalizer toggle and closes gym mode.
	 */
	private void startDownload() {
		Track currentTrack = playerService.getCurrentTrack();
		if (currentTrack != null) {
			refreshButtonState();

			MediaItem mediaItem = new MediaItem(currentTrack.getId(),
					currentTrack.getTitle(), currentTrack.getAlbumName(), currentTrack.getArtistName(),
					currentTrack.getImageUrl(), currentTrack.getBigImageUrl(),
					MediaType.TRACK.toString(), 0,
					currentTrack.getAlbumId(), currentTrack.getSource());

			// open the dialog in connection
			Intent intent = new Intent(activity, DownloadConnectingActivity.class);
			// CLEAR_TOP reuses an existing download screen in the task instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("extra_media_item", mediaItem);

			startActivity(intent);

			// log event to Analytics.
			Map<String, String> data = new HashMap<String, String>();
			data.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(), currentTrack.getTitle());
			data.put(AnalyticsKeys.AnalyticsKey2.SourceSection.toString(), AnalyticsKeys.AnalyticsKey2.Fullplayer.toString());
			AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.Download.toString(), data);
		}

	}

	/**
	 * Restarts the mode's timers after playback starts. Music schedules the next banner load and
	 * the hide cycle; discovery only the hide cycle; radio modes show the title handle and notify
	 * the radio panel.
	 */
	private void updateRefreshHandler() {
		// 30 s is the default when no activity is attached. Example: an interval of 45 gives 45000
		// ms.
		int seconds = 30;
		if(getActivity() != null)
			seconds = AppUtils.getAdRefreshInterval(getActivity());

		adRefreshHandler.removeCallbacks(cacheTask);
		if (getPlaybackMode() == PlayerMode.MUSIC ) {
			adRefreshHandler.postDelayed(cacheTask, seconds * 1000);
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

	@Override
	public void onPlaybackPaused(){
		// Music updates the play icon; discovery does nothing; other modes notify the radio
		// details panel.
		if (getPlaybackMode() == PlayerMode.MUSIC) {
			updatePlayPauseIcon();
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
		updateComponentsVisibility();
		// Live stations have no progress bars.
		if (playerService.getPlayMode() != PlayerMode.LIVE_STATION_RADIO) {
			updateProgressBars();
		}
		// Only music that is playing starts the progress updater and shows the times. Example:
		// 90000 ms of 180000 ms gives seek progress 50. Any other case resets the bar and times.
		if (playerService != null && playerService.isPlaying() && playerService.getPlayMode() == PlayerMode.MUSIC) {
			startProgressUpdater();
			totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
			try {
				int position = playerService.getCurrentPosition();
				if (position > 0) {
					elapsedTimeText.setText(AppUtils.formatTime(position / 1000));
					int progress = (int) ((float) position / playerService.getDuration() * 100.0F);
					seekBar.setProgress(progress);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			clearPlayer();
		}
		// Music details already attached to the track are reused for the menu flags.
		if (playerService != null && playerService.getPlayMode() == PlayerMode.MUSIC
				&& playerService.getCurrentTrack() != null && playerService.getCurrentTrack().details != null) {
			trackDetails = playerService.getCurrentTrack().details;
			applyTrackFlags(trackDetails);
		}
		updateTitleText();
		// Each radio mode starts its own label rotation.
		if (playerService != null) {
			if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
				startTimer();
			} else if (playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
				startPeriodicUpdate();
			}
		}
		updateCacheState();
		// The remaining refresh waits 500 ms: transport buttons, lyric sync and the banner.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateControlButtons(false);
				resumeLyrics();
				updateAdBanner(false);
			}
		}, 500L);
		updateTitleText();
		updatePlayPauseIcon();
		refreshCacheState();
		setLoadingVisible(false);
		// During an ad, outside live stations, the title handle and banner are brought back;
		// otherwise music starts the hide cycle.
		if (playerService.isAdPlaying()) {
			AdData adData = playerService.getAdData();
			if (adData != null && getPlaybackMode() != PlayerMode.LIVE_STATION_RADIO) {
				showExpandHandleTitle(true);
				onAdLoaded(adData);
				updateAdBanner(false);
			}
		} else if (getPlaybackMode() == PlayerMode.MUSIC) {
			scheduleHide();
		}
		updateBackgroundArt();
		// The banner timer restarts only when no ad plays.
		if (playerService != null && !playerService.isAdPlaying()) {
			lastRefreshTime = 0L;
			updateRefreshHandler();
		}
		// Both radio modes refresh their details panel when one is attached.
		if (getPlaybackMode() != PlayerMode.TOP_ARTISTS_RADIO
				&& getPlaybackMode() != PlayerMode.LIVE_STATION_RADIO) {
			if (getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC) {}
		} else {
			RadioDetailsFragment fragment = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");
			if (fragment != null) {
				fragment.refreshDetails();
			} else {
				openRadioDetails();
			}
		}
		// A system-wide broadcast ("playerdraweropen" with isDrawerOpen true) tells other
		// components that the full player opened.
		Intent intent = new Intent();
		intent.setAction("playerdraweropen");
		intent.putExtra("isDrawerOpen", true);
		activity.sendBroadcast(intent);

		// log event to Analytics.
		String type = "No type";
		// Analytics type: Music, DiscoveryMusic or Radio, else "No type".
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
		// The queue or text flag names the action that opened the player, and each is consumed
		// once; otherwise the open counts as a drag.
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
		AnalyticsTracker.logEventData(AnalyticsKeys.SourceType.FullPlayer.toString(), data);
		Logger.logWarning("onPanelExpand", "onPanelExpand: 5");
		Logger.logWarning("onPanelExpand", "onPanelExpand: 13");
		refreshVisibleFragments();
		registerLyricsListener();
	}

	/**
	 * update user curently what is song playing, cached queued etc
	 */
	private void updateCacheState() {

		// The cache indicator and save button tag are set per cache state. The tag is read by the
		// save-offline click: true means already saved, false starts a save, and null makes the
		// click do nothing.
		Track currentTrack = playerService.getCurrentTrack();

		if (currentTrack != null) {
			updateFavoriteIcon();
			CacheStatus.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity, ""
					+ currentTrack.getId());
			// Only music, discovery and top-artists radio show a cache state.
			if (playerService.getPlayMode() == PlayerMode.MUSIC
					|| playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC
					|| playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
				cacheProgressBar.setNotCachedStateVisibility(true);
				if (cacheState == CacheStatus.CacheState.CACHED) {
					cacheContainer.setTag(true);
				} else if (cacheState == CacheStatus.CacheState.QUEUED) {
					// A queued track shows only its progress and has a null tag, so a tap does
					// nothing.
					cacheProgressBar.showProgressOnly(true);
					cacheContainer.setTag(null);
					cacheProgressBar.setProgress((AudioCacheManager.getTrackCacheProgress(activity, "" + currentTrack.getId())));
				} else if(cacheState == CacheStatus.CacheState.CACHING){
					cacheContainer.setTag(null);
					cacheProgressBar.setProgress((AudioCacheManager.getTrackCacheProgress(activity, "" + currentTrack.getId())));
				}else {
					// Any other state, such as not cached, tags false, so the next tap saves the
					// track.
					cacheProgressBar.showProgressOnly(false);
					cacheContainer.setTag(false);
				}

				cacheProgressBar.setCacheState(cacheState);
			}

		}
	}

	/**
	 * Cancels the track and info requests still open in DataManager.
	 */
	private void releaseDataManager() {
		dataManager.cancelTrackRequest();
		dataManager.cancelInfoRequest();
	}

	/**
	 * Stores the current track details as JSON while top artists radio plays,
	 * otherwise clears them.
	 */
	private void saveRadioTrackDetails() {
		if (trackDetails != null && getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
			appSettings.setRadioTrackDetails(GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(trackDetails));
		} else {
			appSettings.setRadioTrackDetails("");
		}
	}

	/**
	 * Clears the panel flags when a new track starts loading.
	 */
	private void resetPanelFlags() {
		isOptionsShown = false;
		isQueueShown = false;
		isDetailsShown = false;
		isLyricsShown = false;
		isInfoShown = false;
	}

	private void openRadioDetails() {}

	/**
	 * Draws the favourite count button from trackDetails. A null trackDetails throws into the
	 * catch and leaves the button as it was.
	 */
	private void updateFavoriteButton() {
		try {
			if (trackDetails.isFavorite()) {
				favoriteCountButton.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(com.vvproduction.jiosaavn.R.drawable.icon_media_details_fav_blue),
						null, null);
				favoriteCountButton.setSelected(true);
			} else {
				favoriteCountButton.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(com.vvproduction.jiosaavn.R.drawable.icon_media_details_fav_white),
						null, null);
				favoriteCountButton.setSelected(false);
			}
			if (trackDetails != null) {
				favoriteCountButton.setText(AppUtils.formatCount(trackDetails.getFavoriteCount()));
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Draws the player's favourite icon. The empty Track stands in when no service track exists.
	 */
	private void updateFavoriteIcon() {
		Track currentTrack = new Track("");
		if(PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null)
			currentTrack = PlayerService.instance.getCurrentTrack();
		// In the three content modes, or for any track that carries favourite info, the icon
		// follows the current track's favourite flag.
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
			// In other modes it shows blue when the saved page index is 1 or the icon is already
			// selected.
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

	/**
	 * Opens gym mode over the player. The start time is kept for closeGymMode and the favourite
	 * count button is locked meanwhile. Pause and play from gym mode redraw the play icon here.
	 */
	private void showGymModeFragment() {
		gymModeStartTime = System.currentTimeMillis();
		favoriteCountButton.setClickable(false);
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
		// The extra container is made visible before the gym panel is added to it.
		rootView.findViewById(com.vvproduction.jiosaavn.R.id.full_player_container_addtional).setVisibility(View.VISIBLE);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(com.vvproduction.jiosaavn.R.id.full_player_container_addtional, gymModeFragment, "PlayerGymModeFragment");
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
	}

    /**
     * The gym-mode callbacks are cleared before removal so the fragment cannot call back into this
     * one while it animates out. The analytics event is sent once per gym session (the start time
     * is cleared after it), even if the fragment is no longer visible.
     */
    private void closeGymMode() {
		Fragment fragment = fragmentManager.findFragmentByTag("PlayerGymModeFragment");
		if (null != fragment && fragment.isVisible()) {
			gymModeFragment = (GymModeFragment) fragment;
			gymModeFragment.setCallback((GymModeFragment.GymModeCallback) null);
			gymModeFragment.setListener((GymModeFragment.GymModeListener) null);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit, R.anim.slide_and_show_bottom_enter,
					R.anim.slide_and_show_bottom_exit);
			transaction.remove(fragment);
			transaction.commit();
			favoriteCountButton.setClickable(true);
		}
		if (gymModeStartTime != 0){
			// Duration is in whole minutes by integer division. Example: 754000 ms gives 12.
			int durationInMinutes = (int) ((System.currentTimeMillis() - gymModeStartTime) / 1000 / 60);
			Map <String, String> analyticsInfo = new HashMap<String, String>();
			analyticsInfo.put(AnalyticsKeys.AnalyticsKey.TimeOfDay.toString(), AppUtils.getTimeOfDay());
			analyticsInfo.put(AnalyticsKeys.AnalyticsKey.Duration.toString(), durationInMinutes + "");
			AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsKey.GymModeUsed.toString(), analyticsInfo);
			gymModeStartTime = 0;
		}
	}

	/**
	 * Opens the add-to-playlist dialog for the current track when logged in. When logged out it
	 * asks for login with an empty callback, so nothing opens afterwards.
	 */
	private void showPlaylistDialog() {
		try {
			if (dataManager.getAppPreferences().isUserLoggedIn()) {
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(playerService.getCurrentTrack());
				PlaylistDialog playlistDialog = PlaylistDialog.newInstance(tracks, false, AnalyticsKeys.SourceType.FullPlayer.toString());
				String sourceScreen = null;
				Track track = playerService.getCurrentTrack();
				if (track != null) {
					// The screen source follows the track's source. "mood_radio" gives radio_mood;
					// "radio" and "Recently Played" give radio_era or radio_artist from the tagged
					// item; anything else gives full_player.
					if ("mood_radio".equals(track.getSource())) {
						sourceScreen = "radio_mood";
					} else if ("radio".equals(track.getSource())) {
						MediaItem item = (MediaItem) track.getTag();
						if (item != null && item.isEraRadio()){
							sourceScreen = "radio_era";
						} else if (item != null && item.getMediaType() == MediaType.ARTIST_OLD) {
							sourceScreen = "radio_artist";
						}
					} else if (track.getTag() != null
							&& "Recently Played".equals(track.getSource())) {
						MediaItem item = (MediaItem) track
								.getTag();
						if (item != null && item.isEraRadio()) {
							sourceScreen = "radio_era";
						} else if (item != null && item.getMediaType() == MediaType.ARTIST_OLD) {
							sourceScreen = "radio_artist";
						}
					}
				}
				
				if (TextUtils.isEmpty(sourceScreen)) {
					sourceScreen = "full_player";
				}
				Bundle bundle = playlistDialog.getArguments();
				bundle.putString("extra_screen_source", sourceScreen);
				playlistDialog.setArguments(bundle);
				playlistDialog.setListener(new PlaylistDialog.PlaylistDialogListener() {

					@Override
					public void onSuccess() {
						setDialogOpen(false);
					}

					@Override
					public void onCancel() {
						setDialogOpen(false);
					}

					@Override
					public void onCreatePlaylist() {
					}

				});
				// The dialog's success or cancel clears the dialog-open flag.
				playlistDialog.show(fragmentManager, "PlaylistDialogFragment");
				setDialogOpen(true);
			} else {
				((MainActivity) activity)
						.requestLogin(new MainActivity.ActivityCallback() {
						});
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * True when SDK 9 or later and some activity resolves the audio effect control panel intent.
	 * Errors are logged and count as unavailable.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean isEqualizerAvailable() {
		boolean available = false;
		try {
			if (Build.VERSION.SDK_INT >= 9) {
				Intent effects = new Intent(
						AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
				if (activity.getPackageManager().resolveActivity(
						effects, 0) != null) {
					available = true;
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return available;
	}

	/**
	 * Opens the effects panel, first through an alert when the preference asks for one. The
	 * positive button marks an external launch for the ad manager and opens the panel; the
	 * negative does nothing.
	 */
	private void showEqualizerDialog() {
		try {
			if (appSettings != null && appSettings.shouldShowEqualizerAlert()) {
				// Show Message
				if(!getActivity().isFinishing()) {
					dialogHelper = new EqualiserAlertDialog(getActivity());
					dialogHelper.setPositiveButton(
							"",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									AdManager.getInstance(getActivity()).markExternalLaunch();
									launchEqualizer();
								}
							});
					dialogHelper.setNegativeButton("",
							new DialogInterface.OnClickListener() {
	
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					dialogHelper.show();
					dialogHelper.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							setDialogOpen(false);
						}
					});
					setDialogOpen(true);
				}
			} else {
				// Without the alert, the launch is marked and the panel opens directly.
				AdManager.getInstance(getActivity()).markExternalLaunch();
				launchEqualizer();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Opens the system effects panel for the service's audio session with this package's name,
	 * using request code 1.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void launchEqualizer() {
		Logger.logMessage("------------------- "+Build.VERSION.SDK_INT );
		int versionCode = Build.VERSION.SDK_INT;
		try {
			if (versionCode >= 9) {
				Intent effects = new Intent(
						AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
				effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, playerService.getAudioSessionId());
				effects.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity
						.getPackageName());
				// The static toggle state flips only after the panel started, so a failed launch
				// leaves it unchanged.
				startActivityForResult(effects, 1);	
				Logger.logMessage("get ---------fxbuttonstate---------- " + equalizerToggle.getState());
				// Toggle the equalizer button between its two states
				if(currentButtonState == TwoStatesActiveButton.State.SECOND){
					currentButtonState = TwoStatesActiveButton.State.ACTIVE;
				}else{
					currentButtonState = TwoStatesActiveButton.State.SECOND;
				}
				equalizerToggle.setState(currentButtonState);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The seek bar is enabled together with the service's progress updates.
	 */
	private void startProgressUpdater() {
	    	Logger.logWarning("PlayerBarFragment", "startProgressUpdater");
			if (playerService != null) {
				playerService.startProgressUpdater();
			}
			seekBar.setEnabled(true);
		}

		/**
		 * Without a service the seek bar is left as it is.
		 */
		private void stopProgressUpdater() {
		    if (playerService != null) {
		    	playerService.stopProgressUpdater();
		    	seekBar.setEnabled(false);
		    }
		}

		/**
		 * Dims the controls, the save button and the favourite icon to 0.3 during an audio ad or
		 * for a local track; otherwise they show at full alpha.
		 */
		private void dimControlsIfUnavailable() {
			float alpha = 1.0f;
			if(playerService != null && controlsLayout != null && (playerService.isAudioAdPlaying() || playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal() )) {
				alpha = 0.3f;
			}
			setViewAlpha(controlsLayout, alpha);
			setViewAlpha(cacheContainer, alpha);
			setViewAlpha(favoriteImage, alpha);
		}

		/**
		 * The localized "plays" label is looked up once and cached in playsLabel. With a current
		 * track and a visible title, both the title handle and the info bar are hidden, and the
		 * counts are written only when details are loaded.
		 */
		private void updatePlayCountInfo() {
			try {
				if (playsLabel == null) {
					playsLabel = AppUtils.getLocalizedText(activity, getResources().getString(R.string.media_details_no_of_play));
				}
				// An index of -1 means no service, which keeps the title handle showing.
				int mCurrentTrackIndex = getCurrentTrackIndex();
				RelativeLayout mContentInfoBar = (RelativeLayout) rootView.findViewById(R.id.rlExpandHandleFavorite);
				RelativeLayout rlExpandHandleTitle = (RelativeLayout) rootView.findViewById(R.id.rlExpandHandleTitle);
				if (mCurrentTrackIndex != -1) {
					// Each call flips the handle. A visible title becomes hidden together with the
					// info bar, and a hidden title is shown again.
					if (rlExpandHandleTitle.getVisibility() == View.VISIBLE) {
						if (trackDetails != null) {
							rlExpandHandleTitle.setVisibility(View.INVISIBLE);
							mContentInfoBar.setVisibility(View.INVISIBLE);
							if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO
									|| infoBarTrackId != trackDetails.getId()) {
								infoBarTrackId = trackDetails.getId();
								String totalPlayed = "" + trackDetails.getNumOfPlays();
								String totalLiked = "" + trackDetails.getFavoriteCount();
								TextView totalPlayedTextView = (TextView) rootView
										.findViewById(R.id.main_player_content_info_bar_text_played);
								TextView totalPlayedTextView1 = (TextView) rootView
										.findViewById(R.id.main_player_content_info_bar_text_played1);
								TextView totalLikedTextView = (TextView) rootView
										.findViewById(R.id.main_player_content_info_bar_text_favorite);
								Logger.logWarning("value", "totalPlayed value:" + totalPlayed);
								// Counts longer than three digits go through formatCount. Example:
								// "12345" is shortened, while "987" stays as it is.
								if (totalLiked.length() > 3) {
									totalLiked = AppUtils.formatCount(totalLiked, 0);
								}
								if (totalPlayed.length() > 3) {
									totalPlayed = AppUtils.formatCount(totalPlayed, 0);
									Logger.logWarning("value", "totalPlayed value new:" + totalPlayed);
								}
								totalPlayedTextView1.setText(playsLabel);
								totalPlayedTextView.setText(totalPlayed);
								totalLikedTextView.setText("" + totalLiked);
								mContentInfoBar.invalidate();
								rlExpandHandleTitle.invalidate();
							}
						}
					} else {
						rlExpandHandleTitle.setVisibility(View.VISIBLE);
						mContentInfoBar.setVisibility(View.INVISIBLE);
					}
				} else {
					if (rlExpandHandleTitle.getVisibility() != View.VISIBLE) {
						rlExpandHandleTitle.setVisibility(View.VISIBLE);
						mContentInfoBar.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sets the player bar and the dots row to AppUtils.getPlayerBarHeight. Errors are ignored.
		 */
		private void updatePlayerBarHeight() {
			try {
				if (activity != null && rootView != null) {
					activity.getResources().getDimensionPixelSize(R.dimen.main_player_bar_height);
					int screenHeight = AppUtils.getPlayerBarHeight(getActivity());
					RelativeLayout mPlayerBar = (RelativeLayout) rootView.findViewById(R.id.main_player_bar);
					ViewGroup.LayoutParams playerBarLP = mPlayerBar.getLayoutParams();
					playerBarLP.height = screenHeight;
					
					ViewGroup mContentInfoBar = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
					ViewGroup.LayoutParams infoBarLP = mContentInfoBar.getLayoutParams();
					infoBarLP.height = screenHeight;
				}
			} catch (Exception e) {
			}
		}

		private MediaRouter getMediaRouter() {
	        return (MediaRouter)mediaRouter;
	    }

	/**
	 * Opens the settings menu. The video entry appears when details have a video, and the artist
	 * entry in discovery. The anchor stays disabled until the popup closes, blocking a second
	 * open.
	 */
	private void showThreeDotsTopMenu(final View anchor) {

		try {
			
			boolean showViewVideo = (trackDetails != null && trackDetails.hasVideo());
			
			boolean showViewArtist = (getPlaybackMode() != null && getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC);
			
			PlayerSettingsPopup popup = new PlayerSettingsPopup(activity, anchor, showViewVideo, showViewArtist);
			popup.setListener(this);
			popup.showAsDialog(anchor);
			anchor.setEnabled(false);
			popup.setDismissListener(new PlayerSettingsPopup.DismissListener() {
				@Override
				public void onDismissed() {
					anchor.setEnabled(true);
					setDialogOpen(false);
				}
			});
			setDialogOpen(true);
			
			AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
					AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(), "", 0L);

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	@SuppressLint("NewApi")
	private void onAdLoaded(AdData ad) {
		
	}

	/**
	 * Stops the live station rotation and resets the shared flag.
	 */
	private void cancelPendingUpdate() {
		try {
			isCollapsed = false;
			handler.removeCallbacks(animateRunnable);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Restarts the live station rotation with the player bar's current station, keeping a copy in
	 * liveStationDetails2. Now playing shows at once and the first swap comes after 10 s. Outside
	 * live mode the first tick stops itself.
	 */
	private void startPeriodicUpdate() {
		try {
			MainActivity mainActivity = (MainActivity) getActivity();
			liveStationDetails = mainActivity.getPlayerBarFragment().currentLiveStation;
			if (liveStationDetails != null) {
				liveStationDetails2 = liveStationDetails.copy();
			}
			cancelPendingUpdate();
			isCollapsed = true;
			isAnimating = true;
			handler.removeCallbacks(animateRunnable);
			updateLiveStationInfo(liveStationDetails, true);
			handler.postDelayed(animateRunnable, 10 * 1000L);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The current page's banner layout, or null when the visible page is not the now-playing page.
	 */
	private RelativeLayout getMiniPlayerLayout() {
		if (pagerAdapter != null) {
			PlayerPageHolder pageHolder = pagerAdapter.getCurrentHolder();
			if (pageHolder != null) {
				return pageHolder.getAdLayout();
			}
		}
		return null;
	}

	private View getMiniPlayerDivider() {
		if (pagerAdapter != null) {
			PlayerPageHolder pageHolder = pagerAdapter.getCurrentHolder();
			if (pageHolder != null) {
				return pageHolder.getAdDivider();
			}
		}
		return null;
	}

	/**
	 * Opens the bottom options menu with the flags from applyTrackFlags. The album entry needs a
	 * non-zero album id. The anchor stays disabled until dismissal.
	 */
	private void showThreeDotsBottomMenu(final View anchor) {

		try {

			MediaOptionsPopup popup = new MediaOptionsPopup(activity, isDownloadable, isAddToPlaylistAllowed, isLyricsShown, isTriviaShown, isVideoAvailable,
					playerService.getCurrentTrack() != null && playerService.getCurrentTrack().getAlbumId() != 0);
			popup.setOptionListener(this);
			popup.showAt(anchor);
			anchor.setEnabled(false);
			popup.setDismissListener(new MediaOptionsPopup.DismissListener() {
				@Override
				public void onDismissed() {
					anchor.setEnabled(true);
					setDialogOpen(false);
				}
			});
			setDialogOpen(true);
			
			AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
					AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(), "", 0L);

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Overflow menu of the radio modes; its choice arrives in onOptionSelected.
	 */
	private void showOverflowMenu(final View anchor) {

		try {
			FullPlayerOptionsPopup2 popup = new FullPlayerOptionsPopup2(activity);
			popup.setOptionListener(this);
			popup.showAsDialog(anchor);
			anchor.setEnabled(false);
			popup.setDismissListener(new FullPlayerOptionsPopup2.OnOptionsDismissListener() {
				@Override
				public void onDismissed() {
					anchor.setEnabled(true);
					setDialogOpen(false);
				}
			});
			setDialogOpen(true);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Loads the banner on the now-playing page when allowed. All banner layouts are hidden first,
	 * so a refused load leaves none showing.
	 */
	private void updateAdBanner(boolean isAdded) {
		
		if (adBannerLayout == null) {
			adBannerLayout = getMiniPlayerLayout();
		}
		AppUtils.refreshAdState();
		try {
			if (bannerAdLayout != null) {
				 bannerAdLayout.setVisibility(View.INVISIBLE);
			}
			if(bannerAdLayoutSecondary!=null){
				bannerAdLayoutSecondary.setVisibility(View.INVISIBLE);
			}
			// An ad, a loading track, an open action panel or an audio ad moves the attempt to the
			// next refresh cycle instead.
			if (!isAdPlaying && !playerService.isLoading() && !isActionButtonFragmentShown() && !playerService.isAudioAdPlaying()) {
				// check if ad display is allowed
				AdManager bannerManager = AdManager.getInstance(activity);
				// Music only, with caching neither full nor running, and offline mode off. When
				// this fails no retry is scheduled, so the banner waits for the next call from
				// elsewhere.
				if ((playerService == null || (playerService.getPlayMode() != PlayerMode.LIVE_STATION_RADIO && playerService.getPlayMode() != PlayerMode.TOP_ARTISTS_RADIO
						&& playerService.getPlayMode() != PlayerMode.DISCOVERY_MUSIC))
						&& !AudioCacheHelper.isCachingFull(getActivity()) && !AudioCacheHelper.isCachingInProgress(getActivity()) && !appSettings.isOfflineMode()) {
					// Visible, attached and lyrics not shown: the slot is shown and loaded.
					// Otherwise a new attempt runs in 5 s.
					if (this.isVisible() && !this.isDetached() && !isLyricsVisible && (playerService == null || !playerService.isAudioAdPlaying())) {
						if (adBannerLayout == null) {
							adBannerLayout = getMiniPlayerLayout();
						}
						adBannerLayout.setVisibility(View.VISIBLE);
						RelativeLayout parent = (RelativeLayout) adBannerLayout.getParent().getParent();
						parent.setVisibility(View.VISIBLE);
						bannerManager.loadAd(getActivity(), adBannerLayout, AdUnits.AdSlot.Music_Player);
						final View dividerMini = getMiniPlayerDivider();
						if (dividerMini != null) {
							dividerMini.setVisibility(View.VISIBLE);
							// Tapping the divider starts a refresh cycle, which hides the banner
							// and schedules the next load.
							dividerMini.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									scheduleAdRefresh();
								}
							});
						}
						scheduleAutoRotate();
					} else {
						// Not shown right now, try again later
						adRefreshHandler.postDelayed(cacheTask, 5 * 1000L);
					}
				}
			} else {
				scheduleAdRefresh();
			}
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error e) {
			Logger.logError(e);
		}
	}

	/**
	 * Sets previous and next per mode. Live stations get neither, discovery and top-artists radio
	 * only next, and music follows hasPrevious and hasNext.
	 */
	private void updateControlButtons(boolean isQueueUpdated) {
		if (playerService != null) {
			if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO) {
				nextButton.deactivate();
				previousButton.deactivate();
			} else if (getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC
					|| getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
				if (nextButton.getVisibility() != View.VISIBLE) {
					nextButton.setVisibility(View.VISIBLE);
				}
				nextButton.activate();
				previousButton.deactivate();
			} else {
				if (nextButton.getVisibility() != View.VISIBLE) {
					nextButton.setVisibility(View.VISIBLE);
				}
				if (previousButton.getVisibility() != View.VISIBLE) {
					previousButton.setVisibility(View.VISIBLE);
				}
				if (playerService.hasPrevious()) {
					previousButton.activate();
				} else {
					previousButton.deactivate();
				}
				if (playerService.hasNext()) {
					nextButton.activate();
				} else {
					nextButton.deactivate();
				}
				// With one track or none, shuffle is disabled.
				if (playerService.getQueue().size() <= 1) {
					shuffleButton.setEnabled(false);
				} else {
					shuffleButton.setEnabled(true);
				}
			}
			// While playing or paused this block wins: previous only in music with a previous
			// track, next in any non-live mode with a next track.
			if (playerService.isPlaying() || playerService.isPaused()) {
				if (getPlaybackMode() == PlayerMode.MUSIC && playerService.hasPrevious()) {
					previousButton.activate();
				} else {
					previousButton.deactivate();
				}

				if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO) {
					nextButton.deactivate();
				} else {
					if (playerService.hasNext()) {
						nextButton.activate();
					} else {
						nextButton.deactivate();
					}
				}
			}
			// True sends a system-wide "player_queue_updated" broadcast.
			if (isQueueUpdated) {
				activity.sendBroadcast(new Intent("com.ixtania.myplay.activity.player.player_queue_updated"));
			}
		}
	}

	/**
	 * Returns the text needed to display for the given track.
	 * @param track the currently displayed track.
	 * @return the display name.
	 */
	private String getTrackDisplayName(Track track) {
		return getTrackSubtitle(track);
	}

	/**
	 * cachingPassed is the play button's selected flag, true while it shows play or repeat. An
	 * unselected button with playback running pauses; everything else tries to play.
	 */
	private void togglePlayPause(boolean cachingPassed) {

		if (!cachingPassed && playerService != null && playerService.isPlaying()) {
			playerService.pause();
		} else {
			boolean isPlayAllowed = true;
			// Offline, only a cached or local track plays; any other track shows the no-network
			// message. isPlayAllowed stays false so play is not called twice.
			if (appSettings.isOfflineMode()) {
				
				isPlayAllowed = false;
				Track track =playerService.getCurrentTrack();
				if (track != null) 
				{
					if (AudioCacheManager.getTrackCacheState(activity, "" + track.getId()) == CacheStatus.CacheState.CACHED) {
					
						playerService.play();
					} else if (track.isLocal()) {
						
						playerService.play();
					} else {
						handleNoNetwork(DIALOG_NO_NETWORK);
					}
				} 
			}
			if (isPlayAllowed) {
				playerService.play();
			}
		}
	}

	private String getTrackSubtitle(Track track) {
		// Prefer the loaded details' album name when they belong to this track
		return (trackDetails != null && track.getId() == trackDetails.getId() && track.getAlbumInfo() == null)
				? trackDetails.getAlbumName() : track.getAlbumName();
	}

	/**
	 * Removes the fragment under the action-button tag if an audio ad plays, the state is not
	 * INTIALIZED, or it is neither an action-button panel nor the lyrics panel, and then hides the
	 * additional container. Nothing happens when no fragment has the tag.
	 */
	private void removeActionButtonFragment(boolean animated) {
		try {
			FragmentTransaction tx = fragmentManager.beginTransaction();
			Fragment fragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
			if (playerService.isAudioAdPlaying() || (playerService.getState() != PlayerService.PlaybackState.INTIALIZED) || fragment == null || (!(fragment instanceof ActionButtonFragment) && !(fragment instanceof LyricsFragment))) {
				if (fragment != null) {
					tx.remove(fragment);
					// commitAllowingStateLoss lets the removal run even after the activity saved
					// its state, where commit would throw.
					tx.commitAllowingStateLoss();
					rootView.findViewById(R.id.full_player_container_addtional).setVisibility(View.GONE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Reads a track's details from the audio cache. Local tracks and any error give null.
     */
    private MediaTrackDetails fetchTrackDetails(Track track) {
        MediaTrackDetails details = null;
        String tempTrackDetails = "";
        try {
            if (!track.isLocal()) {
                boolean isParsed = false;
                tempTrackDetails = AudioCacheManager.getTrackDetails(activity, "" + track.getId(), MediaType.TRACK);
                // A cached track with stored details is parsed as a server reply. Otherwise the
                // stored string, which may be empty, goes through parseOfflineResponse.
                if (AudioCacheManager.getTrackCacheState(getActivity(), ("" + track.getId())) == CacheStatus.CacheState.CACHED
                        && tempTrackDetails != null && tempTrackDetails.length() > 0) {
                    MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null,
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    mediaItem.setAlbumId(track.getAlbumId());
                    MediaDetailsParser parser = new MediaDetailsParser("", "", "", mediaItem,
                            null, null);
                    // the cached details are parsed as if they were a successful server response
                    ApiClient.ApiResponse response = new ApiClient.ApiResponse();
                    response.body = tempTrackDetails;
                    response.statusCode = 200;
                    details = (MediaTrackDetails) parser.parseResponse(response).get("response_key_media_details");
                    isParsed = true;
                }
                if (!isParsed) {
                    MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null,
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    mediaItem.setAlbumId(track.getAlbumId());
                    MediaDetailsParser request = new MediaDetailsParser(mediaItem,
                            null, false);
                    details = (MediaTrackDetails) request.parseOfflineResponse(tempTrackDetails).get("response_key_media_details");
                }
            }
        } catch (Exception ex) {
            details = null;
            ex.printStackTrace();
        }
        return details;
    }

    private void setNavButtonsClickable(boolean value) {
        if (!value) {
            if (repeatButton != null)
                repeatButton.setClickable(true);
            if (shuffleButton != null)
                shuffleButton.setClickable(true);
        } else {
            if (repeatButton != null)
                repeatButton.setClickable(false);
            if (shuffleButton != null)
                shuffleButton.setClickable(false);
        }
    }

    /**
     * Adds the panel for a code into the extra container under the shared action-button tag, which
     * isActionButtonFragmentShown and removeActionButtonFragment look up. Codes without a panel do
     * nothing.
     */
    private void showFragment(int value) {
        try {
            Logger.logFine("openConentFor", "Info call: openConentFor");
            Fragment fragment = createFragment(value);
            if (fragment != null) {
                rootView.findViewById(R.id.full_player_container_addtional).setVisibility(View.VISIBLE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.full_player_container_addtional, fragment,
                        "drawer_content_action_button_fragment_tag");
                Logger.logFine("openConentFor", "Info call: openConentFor");
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * Refreshes the player when a track starts playing: title, cache, art and play icon. Music
     * also gets the total time and the dim state; discovery shows a loading dialog.
     */
    private void updateForTrack(Track track) {
        if (track != null) {
            if (HomeActivity.instance != null) {
                HomeActivity.instance.hideMiniPlayer();
            }
            updatePlayPauseIcon();
            updateTitleText();
            updateCacheState();
            PlayerMode currentPlayerType = this.getPlaybackMode();
            updateAlbumArt(false);
            if (currentPlayerType == PlayerMode.MUSIC) {
                totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
                totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
                dimControlsIfUnavailable();
            } else if (currentPlayerType == PlayerMode.DISCOVERY_MUSIC) {
                showProgressDialog(R.string.application_dialog_loading_content);
            }
        }
    }

    /**
     * Records whether a dialog or popup is open; the value is only logged.
     */
    private void setDialogOpen(boolean isOpen) {
        this.isAnyDialogOpen = isOpen;
        Logger.logFine("FullMusicPlayer", "AutoLyrics:::isAnyDialogOpen : " + this.isAnyDialogOpen);
    }

    /**
     * Builds the panel for a code: 1000 info, 1001 similar songs, 1005 album, 1002 related videos,
     * 1003 lyrics, 1004 trivia. Any other code, or a refused check, returns null.
     */
    private Fragment createFragment(int value) {
        Fragment fragment = null;
        if (value == 1000) {
            if (!handleNoNetwork(1015)) {
                // Info needs network. The panel is kept in detailsListener so onSuccess can pass
                // it details later.
                detailsListener = new InfoFragment();
                Bundle args = new Bundle();
                args.putSerializable("fragment_argument_media_track_details", trackDetails);
                args.putSerializable("fragment_argument_track", playerService.getCurrentTrack());
                detailsListener.setArguments(args);
                detailsListener.setInfoListener(new InfoFragment.InfoListener() {

                    @Override
                    public void onSearchRequested(String Text, String radio) {
                        try {

                            ScreenTracker.clear();
                            refreshPlayerState();
                            if (Text.contains("(")) {
                                int startIndexOfSearchText = Text.indexOf("(");
                                int lastIndexOfSearchText = Text.indexOf(")");
                                if (lastIndexOfSearchText > startIndexOfSearchText) {
                                    // Worked example: "Song (12)" holds only digits between the
                                    // brackets, so the search runs on "Song " (text before the
                                    // opening bracket, trailing space kept). "Song (Live)" runs on
                                    // "Song (Live)", everything up to and including the closing
                                    // bracket. If there is no closing bracket, or it comes before
                                    // the opening one, nothing is searched and setSearchStarted is
                                    // not called.
                                    String cText = Text.substring(0, startIndexOfSearchText);
                                    String sText = Text.substring(startIndexOfSearchText + 1, lastIndexOfSearchText);
                                    detailsListener.setSearchStarted(true);
                                    if (android.text.TextUtils.isDigitsOnly(sText)) {
                                        performSearch(cText);
                                    } else {
                                        performSearch(Text.substring(0, Text.indexOf(")") + 1));
                                    }
                                }
                            } else {
                                detailsListener.setSearchStarted(true);
                                performSearch(Text);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }
                });
                try {
                    Map<String, String> optionalParam = new HashMap<String, String>();
                    optionalParam.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                            playerService.getCurrentTrack().getTitle());
                    AnalyticsTracker.logEventData(
                            AnalyticsKeys.AnalyticsEvent.InfoTab.toString(),
                            optionalParam);
                } catch (Exception e) {
                    Logger.logInfo(getClass().getName() + ":3275", e.toString());
                }
                fragment = detailsListener;
                detailsListener.setBackButton(null);
            }

        } else if (value == 1001) {
            // Similar songs, album and related videos are not offered for local tracks; album also
            // needs network.
            if (playerService == null || playerService.getCurrentTrack() == null
                    || !playerService.getCurrentTrack().isLocal()) {
                // The similar and album panels report option taps to mMediaItemOptionListener and
                // get a copy of the track.
                SimilarSongsFragment similarSongs = new SimilarSongsFragment();
                similarSongs.setMediaItemOptionListener(mMediaItemOptionListener);
                fragment = similarSongs;
                Track track = playerService.getCurrentTrack();
                Bundle args = new Bundle();
                args.putSerializable("fragment_argument_track", track.copy());
                args.putString("flurry_sub_section_description", AnalyticsKeys.PlayerSection.FullPlayerSimilarSongs.toString());
                similarSongs.setArguments(args);
                try {
                    Map<String, String> optionalParam = new HashMap<String, String>();
                    optionalParam.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                            track.getTitle());
                    AnalyticsTracker.logEventData(
                            AnalyticsKeys.AnalyticsEvent.SimilarSongs.toString(),
                            optionalParam);
                } catch (Exception e) {
                    Logger.logInfo(getClass().getName() + ":3298", e.toString());
                }
            }
        } else if (value == 1005) {
            if ((playerService == null || playerService.getCurrentTrack() == null
                    || !playerService.getCurrentTrack().isLocal()) && !handleNoNetwork(1015)) {
                AlbumFragment fragmentSub = new AlbumFragment();
                fragmentSub.setMediaItemOptionListener(mMediaItemOptionListener);
                fragment = fragmentSub;
                Bundle args = new Bundle();
                args.putSerializable("fragment_argument_media_track_details", trackDetails);
                args.putSerializable("fragment_argument_track", playerService.getCurrentTrack().copy());
                args.putString("flurry_sub_section_description", AnalyticsKeys.AnalyticsKey2.AlbumFullPlayer.toString());
                fragmentSub.setArguments(args);

                try {
                    Map<String, String> optionalParam = new HashMap<String, String>();
                    optionalParam.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                            trackDetails.getTitle());
                    AnalyticsTracker.logEventData(
                            AnalyticsKeys.AnalyticsEvent.AlbumSongs.toString(),
                            optionalParam);
                } catch (Exception e) {
                    Logger.logInfo(getClass().getName() + ":3298", e.toString());
                }
            }
        } else if (value == 1002) {
            if (playerService == null || playerService.getCurrentTrack() == null
                    || !playerService.getCurrentTrack().isLocal()) {
                RelatedVideosFragment relatedVideoFragment = new RelatedVideosFragment();
                fragment = relatedVideoFragment;
                relatedVideoFragment.setMediaItemOptionListener(mVideoOptionListener);
                relatedVideoFragment.setShowInPlayer(true);
                Bundle args = new Bundle();
                args.putSerializable("fragment_argument_track_details", trackDetails);
                args.putString("fragment_argument_track_title", playerService.getCurrentTrack().getTitle());
                args.putString("flurry_sub_section_description", AnalyticsKeys.PlayerSection.VideoRelatedAudio.toString());
                relatedVideoFragment.setArguments(args);
                try {
                    Map<String, String> optionalParam = new HashMap<String, String>();
                    optionalParam.put(AnalyticsKeys.AnalyticsType.Title
                            .toString(), playerService.getCurrentTrack().getTitle());
                    optionalParam
                            .put(AnalyticsKeys.AnalyticsType.Type
                                    .toString(),
                                    AnalyticsKeys.AnalyticsType.Music
                                            .toString());
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.RelatedVideos.toString(), optionalParam);
                } catch (Exception e) {
                    Logger.logInfo(getClass().getName() + ":3322", e.toString());
                }
            }
        }
        else if (value == 1003) {

            try {
                Map<String, String> optionalParam = new HashMap<String, String>();
                optionalParam.put(AnalyticsKeys.AnalyticsType.Title.toString(), playerService.getCurrentTrack().getTitle());
                AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.FullPlayerLyrics.toString(), optionalParam);

            } catch (Exception e) {
                Logger.logInfo(getClass().getName() + ":3334", e.toString());
            }
            LyricsFragment lyrics = new LyricsFragment();
            fragment = lyrics;
            Track track = playerService.getCurrentTrack();
            Bundle args = new Bundle();
            args.putSerializable("fragment_argument_track", track);

            // The lyrics panel gets the lyrics button to drive its state.
            lyrics.setLyricsButton(lyricsButton);
            lyrics.setArguments(args);
        } else if (value == 1004) {
            try {
                Map<String, String> optionalParam = new HashMap<String, String>();
                optionalParam.put(AnalyticsKeys.AnalyticsType.Title.toString(), playerService.getCurrentTrack().getTitle());
                AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.FullPlayerTrivia.toString(), optionalParam);

            } catch (Exception e) {
                Logger.logInfo(getClass().getName() + ":3354", e.toString());
            }
            TriviaFragment trivia = new TriviaFragment();
            fragment = trivia;
            Track track = playerService.getCurrentTrack();
            Bundle args = new Bundle();
            args.putSerializable("fragment_argument_track", track);
            trivia.setArguments(args);
        }
        return fragment;
    }

    /**
     * Resets the player for a track that started loading. currentPlayerType is written after
     * updateComponentsVisibility, so the next call with the same mode skips the visibility work.
     */
    private void refreshForTrack(Track track) {
        if (HomeActivity.instance != null) {
            HomeActivity.instance.hideMiniPlayer();
        }
        resetTrackState(track);
        updateComponentsVisibility();
        updateProgressBars();
        updatePlayPauseIcon();
        updateCacheState();
        updateFavoriteButton();
        showDefaultArtwork();
        updateControlButtons(false);
        currentPlayerType = this.getPlaybackMode();
        disableArtClick(track);
        resetLyricsView();
    }

    /**
     * Shows the now-playing page, or page 0 when the list has no such page.
     */
    private void selectPagerPage(boolean canAnimate) {
        if (pagerAdapter != null) {
            int newPosition = pagerAdapter.findNowPlayingIndex();
            viewPager.setCurrentItem(newPosition, canAnimate);
        }
    }

    /**
     * Colours the top and bottom artwork shadows as gradients to transparent. Colour 0 makes both
     * fully transparent.
     */
    private void setShadowColor(int color) {
        GradientDrawable bottomDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color,
                Color.TRANSPARENT});
        GradientDrawable topDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT,
                color});
        topDrawable.setCornerRadius(0f);
        if (rootView != null) {
            View bottomShadow = (View) rootView.findViewById(R.id.ivBottomShadow);
            View topShadow = (View) rootView.findViewById(R.id.ivTopShadow);
            // setBackground needs API 16; older versions use the deprecated setter.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                bottomShadow.setBackground(topDrawable);
                topShadow.setBackground(bottomDrawable);
            } else {
                bottomShadow.setBackgroundDrawable(topDrawable);
                topShadow.setBackgroundDrawable(bottomDrawable);
            }
        }
    }

    /**
     * In music and discovery, or when the track disables art clicks, the favourite image stops
     * taking clicks; previous and next taps enable it again.
     */
    private void disableArtClick(Track track) {
        if (this.getPlaybackMode() == PlayerMode.MUSIC || this.getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC || track.isArtClickDisabled()) {
            if (favoriteImage != null) {
                favoriteImage.setClickable(false);
            }
        }
    }

    private void checkSdkVersion(int value) {
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the resting layout of the settled page. otherView forces it; otherwise it runs only
     * when the current alphas show the other layout.
     */
    private void updatePageVisuals(boolean otherView) {
        try {
            ViewGroup rl3Dot = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
            if (pagerAdapter.isPageOfType(viewPager.getCurrentItem(), PAGE_NOW_PLAYING)) {
                if (otherView || backgroundImage.getAlpha() != 0) {
                    // Worked example: with currentPosition at 200 on the now-playing page, the bottom
                    // panel moves up by 100 and the dots row by the full 200, so the two drift
                    // apart while the background art fades out.
                    int bottomPanelPosition = -(currentPosition / 2);
                    // Now-playing rest: the panel sits up half the travel and the dots row the
                    // whole of it, matching the end points of the scroll math.
                    bottomPanel.setTranslationY(bottomPanelPosition);
                    rl3Dot.setTranslationY(-currentPosition);
                    // A swipe to discover faded the bar and the dots out and slid the actions down;
                    // back here without the swipe back (a new mix applied), they come back
                    bottomPanel.setAlpha(1F);
                    rl3Dot.setAlpha(1F);
                    controlsLayout.setTranslationY(0);
                    backgroundImage.setAlpha(0F);
                    bottomShadow.setAlpha(0F);
                    Logger.logFine("onPageScrolled", "ViewPager onPageScrolled: 4");
                    setPlayerAlpha(1);

                }

            } else if (otherView || bottomPanel.getAlpha() != 0) {
                // Lyrics, queue or discover rest: no translation, full background, and the
                // controls faded to 0 (the seek bar GONE).
                bottomPanel.setTranslationY(0);
                rl3Dot.setTranslationY(0);
                backgroundImage.setAlpha(1F);
                bottomShadow.setAlpha(1F);
                Logger.logFine("onPageScrolled", "ViewPager onPageScrolled: 5");
                setPlayerAlpha(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks a new track load: details cleared, the skip gate set, and the id and start time kept
     * for onStartPlayingTrack's timing.
     */
    private void resetTrackState(Track track) {
        trackDetails = null;
        liveStationDetails = null;
        isAdShowing = true;
        currentTrackId = track.getId();
        lastCacheTime = 0;
        lastProgressTime = System.currentTimeMillis();
    }

    /**
     * performClick runs clickListener, so trivia gets the same ad, wait, network and login checks
     * as a tap.
     */
    public void showTrivia() {
        triviaButton.performClick();
        Map<String, String> params = new HashMap<String, String>();
        params.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(),
                AnalyticsKeys.AnalyticsType.Trivia.toString());
        AnalyticsTracker.logEventData(
                AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), params);
        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsKeys.AnalyticsAction2.Trivia.toString(), 0L);
    }

    /**
     * Goes through clickListener like a tap on the lyrics button.
     */
    public void showLyrics() {
        lyricsButton.performClick();
        Map<String, String> params = new HashMap<String, String>();
        params.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(),
                AnalyticsKeys.AnalyticsType.Lyrics.toString());
        AnalyticsTracker.logEventData(
                AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), params);
    }

    /**
     * Opens info, which needs network.
     */
    public void showInfo() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(),
                    AnalyticsKeys.AnalyticsType.Info.toString());
            AnalyticsTracker.logEventData(
                    AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), params);
            showFragment(1000);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void showAlbum() {
        showFragment(1005);
        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsKeys.AnalyticsAction2.Album.toString(), 0L);
    }

    public void showVideo() {
        showFragment(1002);
        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsKeys.AnalyticsAction2.Video.toString(), 0L);
    }

    /**
     * Opens the comments sublist.
     */
    public void showComments() {
        // Without network it returns before any analytics is logged.
        if (handleNoNetwork(1011)) {
            return;
        }
        if (playerService != null) {
            Track track = playerService.getCurrentTrack();
            if (track != null) {

                openComments(new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(),
                        track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.name().toLowerCase(), 0,
                        track.getAlbumId(), track.getSource()));

            }

            refreshButtonState();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(),
                AnalyticsKeys.AnalyticsType.Comment.toString());
        AnalyticsTracker.logEventData(
                AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), params);
        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsKeys.AnalyticsAction2.Comments.toString(), 0L);
    }

    /**
     * Starts the 6 s hide cycle in music and discovery. Repeated calls can queue several copies,
     * but the first to run removes the others.
     */
    void scheduleHide() {
        if (this.getPlaybackMode() == PlayerMode.MUSIC || this.getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC) {
            handler.postDelayed(hideControlsRunnable, 6000);
        }
    }

    /**
     * Sets up the cast button, router and selector for the app's cast id when casting is enabled;
     * otherwise it hides the button. The route callback is created here and registered by
     * registerMediaRouter.
     */
    public void setupCastButton() {
        //chromecast

        if(!AppUtils.isCastEnabled(activity)) {
            rootView.findViewById(R.id.media_route_button).setVisibility(View.GONE);
        }else{
            try {
                mediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
                ((CustomMediaRouteButton) getMediaRouteButton()).setColor(R.color.white);
                CastButtonFactory.setUpMediaRouteButton(activity, getMediaRouteButton());
                mediaRouter = MediaRouter.getInstance(getActivity());
                mediaRouteSelector = new MediaRouteSelector.Builder()
                        .addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.crome_cast_app_id))).build();

                mediaRouterCallback = new FullMusicPlayerFragment.MediaRouterCallback();

                getMediaRouteButton().setRouteSelector(getMediaRouteSelector());

                // Tapping cast cancels the timed switch to lyrics.
                getMediaRouteButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disableLyricsAutoRotate();
                    }
                });
            }catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Shows or hides the loading bar of the current mode: pbPlayHorizontal in MUSIC mode,
     * pbPlayHorizontal1 otherwise (as updateProgressBars picks them).
     */
    private void setLoadingVisible(boolean visible) {
        View bar = rootView.findViewById(getPlaybackMode() == PlayerMode.MUSIC ? R.id.pbPlayHorizontal : R.id.pbPlayHorizontal1);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Brings the radio details panel up to date when it is shown.
     */
    private void refreshVisibleFragments() {
        RadioDetailsFragment fragment = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");
        if (fragment != null) {
            fragment.refreshDetails();
        }
    }

    /**
     * The skip buttons hand 100002 to the host once a track changed; the skip has already updated
     * the player by then, so the action needs no further step here.
     */
    @Override
    public void onHostAction(int action) {
    }

    /**
     * The bottom menu also reports the label through onOptionSelected3, which does the work.
     */
    @Override
    public void onOptionIndexSelected(int index) {
    }

    /**
     * The settings menu also reports the label through onOptionSelected2, which does the work.
     */
    @Override
    public void onPositionSelected(int position) {
    }


	/**
	 * Called from onCreateView and every onServiceConnected. Registering the same callback object
	 * again updates that registration rather than adding a second.
	 */
	public void registerMediaRouter() {
		if (AppUtils.isCastEnabled(activity)) {
			// 4: MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
			getMediaRouter().addCallback(getMediaRouteSelector(), getMediaRouterCallback(), 4);
		}
	}

	/**
	 * Called from onStop. The null check covers a fragment whose cast setup never ran.
	 */
	public void unregisterMediaRouter() {
		if (AppUtils.isCastEnabled(activity)) {
			if (mediaRouter != null) {
				getMediaRouter().removeCallback(getMediaRouterCallback());
			}
		}
		super.onPause();
	}

	/**
	 * The button is looked up on demand when no setup stored it.
	 */
	public void hideMediaRouteButton() {
		if (AppUtils.isCastEnabled(activity)) {
			try {
				if (mediaRouteButton == null && rootView != null) {
					mediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
				}
				getMediaRouteButton().setVisibility(View.GONE);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	public void showMediaRouteButton() {
		if (AppUtils.isCastEnabled(activity)) {
			try {
				if (mediaRouteButton == null && rootView != null) {
					mediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
				}
				getMediaRouteButton().setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Clears the transport state and the background, and resets gym mode if open. onResume runs it
	 * once when reloadOnResume is set.
	 */
	public void resetPlayer() {
		updateControlButtons(false); 

		showDefaultArtwork();

		if (gymModeFragment != null) {
			gymModeFragment.reset();
		}

	}

	/**
	 * Redraws the title lines, logging errors.
	 */
	public void refreshTrackInfoSafely() {
		try {
			updateTitleText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the artwork bitmap so the next updateBackgroundArt falls back to the blurred one, and
	 * shows the overlay colour meanwhile.
	 */
	public void clearBackground() {
		try {
			albumBitmap = null;
			ColorDrawable drawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.white_transparant_artist));
			backgroundImage.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies changed mood options from the discover page (the last page) and returns to now
	 * playing. The reply plays the new list through onSuccess under 200032.
	 */
	public void playMoodRadio() {
		try {
			DiscoverOptionsFragment moodOptionsFragment = (DiscoverOptionsFragment) pagerAdapter.getItem(pagerAdapter.getCount() - 1);
			// Without changes nothing is sent.
			if (moodOptionsFragment.hasChanges()) { 
				discover = moodOptionsFragment.getDiscover();
				AppUtils.makeToast(activity, activity.getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
				if(discover != null && discover.getMood() != null) {
					AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MoodRadio.toString(), AnalyticsKeys.AnalyticsAction.Mood.toString(), discover.getMood().getName(), 0L);
				}
				sendDiscoverRequest();
				selectPagerPage(true);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * True only on page 0 while it is the lyrics page.
	 */
	public boolean isOnFirstPage() {
		boolean isOnFirstPage = false;
		try {
			if (viewPager != null && pagerAdapter != null) {
				if(viewPager.getCurrentItem() == 0 && pagerAdapter.isPageOfType(0, PAGE_LYRICS)) {
					isOnFirstPage = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOnFirstPage;
	}

	/**
	 * True while the discover page shows.
	 */
	public boolean isOnRadioPage() {
		try {
			if (viewPager != null && pagerAdapter != null && pagerAdapter.isPageOfType(viewPager.getCurrentItem(), PAGE_DISCOVER)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public PlayerQueueFragment getCurrentPageFragment() {
		try {
			// The queue fragment is returned only while the current page's type is PAGE_QUEUE;
			// otherwise this returns null.
			if (viewPager != null && pagerAdapter != null && pagerAdapter.getPageType(viewPager.getCurrentItem()) == PAGE_QUEUE) {
				return pagerAdapter.getQueueFragment();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Delegates back to the activity.
	 */
	public void goBack() {
		if (activity != null) {
			activity.onBackPressed();
		}
	}

	/**
	 * Returns true after moving from discover to now playing; false on any other page.
	 */
	public boolean closeSecondaryPage() {
		if (isOnRadioPage()) {
			selectPagerPage(true);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Minimizes from the queue page and returns true; false on any other page.
	 */
	public boolean dismissCurrentPage() {
		PlayerQueueFragment playerQueueFragment = getCurrentPageFragment();
		if (playerQueueFragment != null) {
			playerQueueFragment.minimizePlayer();
			return true;
		} else {
			return false;
		}
	}

	public MusicCategoriesResponse getMusicCategories() {
		return categoriesResponse;
	}

	/**
	 * The service reports the playing position (ms) about once a second: shown as the seek bar's
	 * percent and the elapsed time.
	 */
	@Override
	public void onTrackPositionChanged(Track track, int position) {
		// Worked example: 45000 ms of 180000 ms gives 25. The long cast keeps position x 100 from
		// overflowing an int past about six hours, and a zero duration shows 0.
		int duration = playerService != null ? playerService.getDuration() : 0;
		updatePlaybackProgress(duration > 0 ? (int) ((long) position * 100 / duration) : 0,
				AppUtils.formatTime(position / 1000));
	}

	/**
	 * Writes progress and time on the UI thread, since the service calls in from its updater.
	 */
	public void updatePlaybackProgress(final int progress, final String timeText) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (playerService.getDuration() >= 0 && playerService.isPrepared()) {
							totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
						}
						// Any "/" in the time text is removed before display.
						String finalText = timeText.replace("/", "");
						elapsedTimeText.setText(finalText);

						// The thumb stays under the user's finger during a drag.
						if (isTrackingTouch == false && seekBar != null) {
							seekBar.setProgress(progress);
						}

					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Logs the change and hands it to crossfadeImage, catching its errors.
	 */
	public void animateImageChange(final Context context, final ImageView view, final int resId, final int stateId) {
		try {
			Logger.logWarning("ImageViewAnimatedChange", "Full ImageViewAnimatedChange:" + stateId + " changed");
			if(PlayerService.instance!=null) {
				Logger.logWarning("ImageViewAnimatedChange", "   : Player state:" + PlayerService.instance.getState());
			}
			crossfadeImage(context, view, resId, stateId);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Cross-fades an image to a drawable resource and records the state in the playing_state tag.
	 * A repeat of the shown state returns early, so repeated calls cost nothing.
	 */
	public void crossfadeImage(final Context context, final ImageView view, final int resId, final int stateId) {


		if (view.getTag(R.id.playing_state) != null) {
			int viewState = (Integer) view.getTag(R.id.playing_state);
			if (viewState == stateId) {
				Logger.logWarning("ImageViewAnimatedChange", "ImageViewAnimatedChange:" + viewState + "   ::: Already changed");
				if (PlayerService.instance != null) {
					Logger.logWarning("ImageViewAnimatedChange", "   : Player state:" + PlayerService.instance.getState());
				}
				return; // Already showing required image
			}
		}

		// 200 ms out, swap on end, 200 ms in.
		Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		fadeOut.setDuration(200);
		final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeIn.setDuration(200);

		Logger.logWarning("ImageViewAnimatedChange", "ImageViewAnimatedChange:" + stateId + " changed");
		if (PlayerService.instance != null) {
			Logger.logWarning("ImageViewAnimatedChange", "   : Player state:" + PlayerService.instance.getState());
		}

		// The tag is set before the animation so a call during it sees the new state; stateId must
		// index player_play_state_words.
		view.setTag(R.id.playing_state, stateId);
		// the placeholder art tells the states by colour; the button's word names the state
		view.setContentDescription(context.getResources().getStringArray(R.array.player_play_state_words)[stateId]);

		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId);

		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				view.setImageBitmap(bitmap);
				fadeIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				view.startAnimation(fadeIn);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		view.startAnimation(fadeOut);
	}

	/**
	 * Overlays the artwork with the background colour, keeps it and redraws the background. A null
	 * bitmap changes nothing.
	 */
	public void applyArtworkBackground(Bitmap bitmap, String url) {
		if(bitmap != null) {
			try {
				albumBitmap = AppUtils.overlayBitmap(getActivity(), bitmap, getActivity().getResources().getColor(R.color.white_transparant_artist));
				updateBackgroundArt();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An ad started: the player shows an ad layout with the timers reset, the controls dimmed, the
	 * title handle shown and the total time of the ad.
	 */
	@Override
	public void onAdEvent(AdData ad) {
		AppUtils.setPlayerLoaded(true);
		if(HomeActivity.instance!=null)
		{
			HomeActivity.instance.hideMiniPlayer();
		}
		startProgressUpdater();
		updatePlayPauseIcon();
		clearPlayer();
		if(getPlaybackMode()==PlayerMode.MUSIC) {
			dimControlsIfUnavailable();
		}
		setNavButtonsClickable(true);//Nav Buttons enabled back
		updatePlayCountInfo();
		
		showExpandHandleTitle(true);
		updateProgressBars();	
		totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
		if(getPlaybackMode()!=PlayerMode.LIVE_STATION_RADIO) {
			updateCacheState();
			dimControlsIfUnavailable();
		}
		// During the ad selectRouteOutput hides the cast button.
		selectRouteOutput();
	}

	public void setDiscover(Discover discover) {
		this.discover = discover;
	}

	/**
	 * Takes new live station details. In live mode with a service it restarts the rotation and
	 * shows the new details.
	 */
	@Override
	public void onLiveStationDetailsChanged(LiveStationDetails details) {
		try {
			liveStationDetails = details;

			if (details != null) {

				if(getPlaybackMode()==PlayerMode.LIVE_STATION_RADIO && playerService !=null)
				{
					startPeriodicUpdate();

					// A completed startPeriodicUpdate leaves isCollapsed true, so this branch
					// shows the new now-playing details.
					if(isCollapsed) {
						try {
							updateLiveStationInfo(details, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						liveStationDetails2 = details;
					} else {
						liveStationDetails2 = details;
						if (details.getNextDetails() != null) {
							updateLiveStationInfo(details.getNextDetails(), false);
						}
					}
				}

			} else {
				// Null details clear the copy so the rotation falls back to liveStationDetails.
				liveStationDetails2 = null;
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Writes the live station lines. The label line always changes; the title and subtitle change
	 * only when the title is not "no" in any case.
	 */
	void updateLiveStationInfo(LiveStationDetails details, boolean nowPlaying) {
	
		if (nowPlaying) {
			albumText.setText(R.string.text_now_playling);
		} else {
			albumText.setText(R.string.text_coming_up_next);
		}
		try {
			// A null title throws into the catch and leaves the lines as they were.
			if(details != null && !details.getTitle().equalsIgnoreCase("no")) {
				playerService.getCurrentTrack();					
				String title = details.getTitle();
				String subtitle = details.getSubtitle();
				if (TextUtils.isEmpty(subtitle)) {
					subtitle = details.getSubtitle();
				}
				titleText.setText((title));
				artistText.setText((subtitle));						
			}								
		} catch (Exception e) {
			Logger.logException(e);
		}		
	}

	/**
	 * Opens the comments screen for an item, reusing an existing screen on top (SINGLE_TOP)
	 * without an animation.
	 */
	protected void openComments(MediaItem mediaItem) {
		Intent intent = new Intent(activity.getApplicationContext(), CommentsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Bundle planetData = new Bundle();
		planetData.putSerializable("extra_data_media_item", mediaItem);
		planetData.putBoolean("extra_data_do_show_title", true);
		planetData.putString("flurry_source_section", AnalyticsKeys.SourceType.FullPlayer.toString());
		intent.putExtras(planetData);
		activity.startActivity(intent);
	}

	public void setMusicCategories(MusicCategoriesResponse categories) {
		this.categoriesResponse = categories;
	}

	/**
	 * A track is loading. The player is reset for it, the panel flags are cleared and the label
	 * rotation matching the mode starts.
	 */
	@Override
	public void onStartLoadingTrack(Track track)  {
		if(track==null)
			return;
			
		try {
			refreshForTrack(track);
		} catch (Exception e) {
			Logger.logException(e);
		}
		try {
			// The skip gate is set only when nothing plays yet.
			if(!playerService.isPlaying()) {
				isAdShowing = true;
			}

			resetPanelFlags();
			
			if (playerService.getPlayMode() == PlayerMode.MUSIC) {
				showExpandHandleTitle(true);
				updateTitleText();
				
				cancelTimer();
			} else if (playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
				// Live stations start their rotation and stop the top-artists one.
				startPeriodicUpdate();
				cancelTimer();
			}
			else if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
				// Top-artists radio starts its rotation and stops the live one.
				startTimer();
				cancelPendingUpdate();
			}
			else {
				// Other modes stop both rotations.
				cancelTimer();
				updateTitleText();
				cancelTimer();
				cancelPendingUpdate();
			}
			// The queue page marks the new track.
			if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
				pagerAdapter.getQueueFragment().refreshForTrack(track);
			}
		} catch (Exception e) {
				Logger.logException(e);
		}
		// With caching off, download progress 0 is reported.
		if(!appSettings.isCachingEnabled()) {
			onDownloadProgress(0);
		}
	}

	/**
	 * Buffer progress on the same 0 to 99 scale as playback.
	 */
	@Override
	public void onSecondaryProgress(Track currentTrack, int progress) {
		if (seekBar != null) {
			seekBar.setSecondaryProgress(progress);
		}
	}

	@Override
	public void onPlaybackError(PlayerService.PlaybackError error) {
		Logger.logWarning("PlayerBarFragment", "An Error occured while playing: " + error.toString() + " :: " + hasPlaybackError);
		// Clearing the gates lets the next tap through after any error.
		isAdShowing = false;
		isSkipPending = false;
		// No connectivity shows the offline alert on phones; tablets show nothing here.
		if (error == PlayerService.PlaybackError.NO_CONNECTIVITY) {
			if(HomeActivity.sIsTablet) {
			} else {
				((MainActivity)activity).showOfflineAlert(new MainActivity.ActivityCallback() {});
			}
		} else if (error == PlayerService.PlaybackError.DATA_ERROR) {	
		} else if (error == PlayerService.PlaybackError.SERVER_ERROR) {
		}
		// hasPlaybackError is static. The automatic skip to the next track happens only while it
		// is still false, so repeated server errors do not chain skips; a track that starts
		// playing clears it.
		if (error == PlayerService.PlaybackError.SERVER_ERROR) {
			if (hasPlaybackError == false) {
				hasPlaybackError = true;

				if(nextButton != null) {
					// performClick runs onClick's next branch, which respects the gates just
					// cleared.
					nextButton.performClick();
				}
				Logger.logWarning("PlayerBarFragment", "An Error occured while playing: 1");

			}
		}
		// The loading bar and icon are redrawn, and the queue page learns of the error.
		updateProgressBars();
		updatePlayPauseIcon();
		if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
			pagerAdapter.getQueueFragment().onPlayerEvent(error);
		}
	}

	/**
	 * Opens search from the player. HomeActivity gets the query bundle; the MainActivity path
	 * opens search without it.
	 */
	protected void performSearch(String searchTerm) {
		Bundle bundle = new Bundle();
		bundle.putString("fragment_argument_query", searchTerm);
		bundle.putString("fragment_argument_type", "");
		bundle.putString("fragment_argument_type_id", "0");
		bundle.putString("flurry_search_action_selected", backgroundText);
		bundle.putBoolean("from_full_player", true);

		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).openSearchFromFullPlayer(bundle);
		} else {
			((MainActivity) activity).openSearch(false, false);
		}
	}

	public void addTracksToQueue(List<Track> tracks, String source) {
		// Offline without offline mode shows the alert instead of queuing.
		if (!AppUtils.isOnline() && !appSettings.isOfflineMode()) {
			((MainActivity)activity).showOfflineAlert(new MainActivity.ActivityCallback() {});
		} else {
			try {
				((MainActivity) activity).getPlayerBarFragment().addToQueue(tracks, null, source);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queues tracks for playback. A loaded queue in a non-music mode is replaced and started in
	 * MUSIC mode. Otherwise the current track is removed from the list and the rest go to the
	 * player bar.
	 */
	public void playTracks(List<Track> tracks, String source, String section) {

		if(playerService!=null && playerService.isQueueLoaded() && playerService.getPlayMode()!=PlayerMode.MUSIC) {
			playerService.setPlayingQueue(tracks, PlayerMode.MUSIC);
			playerService.startPlayback(source, section);
			return;
		}
		// Worked example: tracks [A, B, C] with currentTrack B queue [A, C]; currentTrack is then
		// cleared.
		List<Track> toQueue = new ArrayList<Track>(tracks);
		if (currentTrack != null) {
			Track removeTrack = null;
			for (Track track : toQueue) {
				if (track.getId() == currentTrack.getId()) {
					removeTrack = track;
					break;
				}
			}

			if (removeTrack != null) {
				toQueue.remove(removeTrack);
			}

			currentTrack = null;
		}

		// Offline without offline mode shows the alert instead.
		if (!AppUtils.isOnline() && !appSettings.isOfflineMode()) {
			((MainActivity) activity).showOfflineAlert(new MainActivity.ActivityCallback() {});
		} else {
			try {
				PlayerBarFragment f = ((MainActivity) activity).getPlayerBarFragment();
				if (f != null) {
					f.addToQueue(toQueue, source, section);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Starts the player bar on the list at a position. The index is only held during the call.
	 */
	public void playTracksFrom(List<Track> tracks, String source, String section, int position) {
		currentTrackIndex = position;

		PlayerBarFragment f = ((MainActivity) activity).getPlayerBarFragment();
		if (f != null) {
			f.playNow(tracks, source, section, currentTrackIndex);
		}
		currentTrackIndex = 0;

	}

	public void setPlayOnLoad(boolean playOnLoad) {
		this.isTrackLoaded = playOnLoad;
	}

	/**
	 * The queue ended: the service goes inactive and the seek bar, times and gates reset.
	 */
	@Override
	public void onFinishPlayingQueue() {
		isAdShowing = false;
		isSkipPending = false;
		Logger.logWarning("PlayerBarFragment", "Done with the party, finished playing the queue.");
		if (playerService != null) {
			playerService.setActive(false);
		}

		clearPlayer();

		showExpandHandleTitle(true);
		if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
			pagerAdapter.getQueueFragment().refreshCurrentItem();
		}
	}

	/**
	 * Forwards skipped tracks to the service.
	 */
	@Override
	public void onTrackSkipped(int numberOfTracksSkipped) {
		playerService.onTracksSkipped();
	}

	@Override
	public void onStartPlayingTrack(Track currentTrack) {

		Logger.logWarning("PlayerBarFragment", "Starts playing track: " + currentTrack.getId());

		// Only the track whose load was timed is reported. The source label is tested in order:
		// live radio, local, an mp3 URL, cached, else HLS.
		if (currentTrackId == currentTrack.getId()) {

			String source = "HLS";
			if (playerService != null && playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
				source = "Live Radio";
			} else if (currentTrack.isLocal()) {
				source = "Local";
			} else if (!TextUtils.isEmpty(currentTrack.getStreamUrl()) && currentTrack.getStreamUrl().contains("mp3")) {
				source = "MP3";
			} else if (currentTrack.isCached()) {
				source = "Offline";
			}
			lastCacheTime = (System.currentTimeMillis() - lastProgressTime);

			AnalyticsTracker.logSongPlayTime(getActivity(), source, lastCacheTime, currentTrack.getTitle());

		}
		// The load markers reset, so a replay without a new load is not timed.
		currentTrackId = 0;
		lastProgressTime = 0;

		if (HomeActivity.instance != null) {
			HomeActivity.instance.hideMiniPlayer();
		}

		isExpandHandleHidden = false;


		isAdShowing = false;
		isSkipPending = false;
		// a track plays again: the next server error moves on once more
		hasPlaybackError = false;

		// The UI shows the new track; loadTrackDetails fetches its details; then the hide cycle
		// and banner timer restart.
		updateForTrack(currentTrack);
		// the started track's details (favourite state, lyrics page) reach the player as at its creation
		loadTrackDetails(currentTrack);
		scheduleHide();
		updateRefreshHandler();

		if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
			pagerAdapter.getQueueFragment().onTrackChanged(currentTrack);
		}

		// Page layout, play icon and the page hook follow the new track.
		updatePageVisuals(false);

		updatePlayPauseIcon();
		if (pagerAdapter != null && pagerAdapter.getCurrentHolder() != null) {
			pagerAdapter.getCurrentHolder().onTrackStarted(currentTrack);
		}
	}

	/**
	 * Acts on the bottom menu's labels, matched as fixed English strings. Only "video" matches in
	 * any case.
	 */
	@Override
	public void onOptionSelected3(String text) {

		try {
			if (text.equals("Share")) {
				shareCurrentTrack();
			} else if (text.equals("Similar")) {
				openSimilarTracks();
			} else if (text.equals("Trivia")) {
				showTrivia();
			} else if (text.equals("Lyrics")) {
				showLyrics();
			} else if (text.equals("Info")) {
				showInfo();
			} else if (text.equals("Comments")) {
				showComments();
			} else if (text.toLowerCase().equals("video")) {
				showVideo();
			} else if (text.equals("Album")) {
				showAlbum();
			} else if (text.equals("Info")) {
				showFragment(1000);
			} else if (text.equals(getString(R.string.media_details_custom_dialog_long_click_view_details))) {


				// View details builds an item for the current track and routes it like the options
				// handler, through the activity or HomeActivity.instance.
				if (HomeActivity.instance != null && getActivity() != null) {
					Track track = playerService.getCurrentTrack();
					
					MediaItem data = new MediaItem(track.getId(),
							track.getTitle(), track.getAlbumName(), track.getArtistName(),
							track.getImageUrl(), track.getBigImageUrl(),
							MediaType.TRACK.toString().toLowerCase(), 0, 0,
							track.getImages(), track.getAlbumId(), track.getSource());
					data.setMediaContentType(MediaContentType.MUSIC);
					data.setMediaType(MediaType.TRACK);
					ScreenTracker.clear();

					if (getActivity() instanceof MediaActionHandler.MenuActionListener) {
						((MediaActionHandler.MenuActionListener) getActivity()).handleItemMenuAction(-1, data,
								getString(R.string.media_details_custom_dialog_long_click_view_details));
					} else {
						HomeActivity.instance.handleItemMenuAction(-1, data,
								getString(R.string.media_details_custom_dialog_long_click_view_details));
					}

					AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
							AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
							AnalyticsKeys.AnalyticsAction2.ViewDetails.toString(), 0L);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

    /**
     * Updates the album art of the correspondent track.
     */
    public void updateAlbumArt(final boolean skipFade){
        // Without a service or queue nothing is loaded.
        if (playerService == null || playerService.getQueue() == null){
            return;
        }

        final int currentPosition = playerService.getCurrentIndex();

        try{
            // Art is loaded for any track of the queue (positions count from 0).
            if (currentPosition >= 0){
                final Track track = playerService.getCurrentTrack();
                String imageUrl = ImageUrlHelper.getImageUrl(track.getImages());
                // Local tracks load art from their image path, others from the largest image URL.
                // The same path or URL as last time skips the load.
                if (track.isLocal()){
                    try {
                        if(!currentAlbumUrl.equals(track.getLocalImagePath())) {
                            currentAlbumUrl = track.getLocalImagePath();
                            ImageLoader.getInstance(activity).loadBitmap(track.getLocalImagePath(), new ImageLoader.ImageLoadCallback2() {
                                @Override
                                public void onLoaded(Bitmap aBitmap) {
                                    if (albumArtView != null) {
                                        // skipFade sets the art at once; otherwise it fades in.
                                        // Either way the background colour follows the new art.
                                        if (skipFade) {
                                            albumArtView.setImageBitmap(aBitmap);
                                        } else {
                                            fadeInBitmap(getActivity(), albumArtView, aBitmap);
                                        }
                                    }
                                    applyPaletteColor(aBitmap);

                                }

                                @Override
                                public void onFailed(Drawable defaultDrawable) {
                                    // A failed load shows the default tile and the default
                                    // background.
                                    if (albumArtView != null) {
                                        albumArtView.setImageResource(R.drawable.background_home_tile_album_default);
                                    }
                                    showDefaultArtwork();
                                }
                            },getContext());
                        }
                    }catch (OutOfMemoryError e){
                        AppUtils.handleOutOfMemory();
                    }
                } else if(imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    try {
                        if(!currentAlbumUrl.equals(imageUrl)) {
                            currentAlbumUrl = imageUrl;
                            ImageLoader.getInstance(activity).loadBitmap(imageUrl, new ImageLoader.ImageLoadCallback2() {
                                @Override
                                public void onLoaded(Bitmap aBitmap) {
                                    if (albumArtView != null) {
                                        if (skipFade) {
                                            albumArtView.setImageBitmap(aBitmap);
                                        } else {
                                            fadeInBitmap(getActivity(), albumArtView, aBitmap);
                                        }
                                    }
                                    applyPaletteColor(aBitmap);

                                }

                                @Override
                                public void onFailed(Drawable defaultDrawable) {
                                    if (albumArtView != null) {
                                        albumArtView.setImageResource(R.drawable.background_home_tile_album_default);
                                    }
                                    showDefaultArtwork();
                                }
                            });
                        }
                    }catch (OutOfMemoryError e){
                        AppUtils.handleOutOfMemory();
                    }
                } else {
                    // A track without any image gets the default tile and background.
                    albumArtView.setImageResource(R.drawable.background_home_tile_album_default);
                    showDefaultArtwork();
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Called when an ad has finished playing.
     */
    public void onAdComplete() {
        Logger.logMessage("-------------onAdCompletion--------------");

        try {
            updatePlayPauseIcon();
            // Ad finished: nav buttons, the banner cycle, the top-artists panel, the dim state and
            // the cast button are brought back for normal playback.
            setNavButtonsClickable(false);
            if(playerService!=null) {

                // The banner cycle restarts only when no ad plays now.
                if (!playerService.isAdPlaying()) {
                    scheduleAdRefresh();
                }
            }

            if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
                RadioDetailsFragment radioDetailsFragment = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");
                if (radioDetailsFragment != null) {
                    radioDetailsFragment.onAdFinished();
                }
            } else if (getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC) {
            }
            dimControlsIfUnavailable();
            lastTrackId = 0L;

            selectRouteOutput();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Seek playback to the given position, resuming it if it was paused.
     *
     * @param position the position to seek playback to.
     */
    public void seekToPosition(int position) {
        playerService.seekTo(position);
        if (playerService.getState() == PlayerService.PlaybackState.PAUSED) {
            playerService.play();
        }
    }

    @Override
    public void onFinishPlayingTrack(Track track) {
        // A track ended. Music stops its progress updates and top-artists radio tells its panel.
        // The icon and pause handling follow, the banner cycle restarts, and the details are
        // cleared for the next track.
        isAdShowing = false;
        Logger.logWarning("PlayerBarFragment", "Finished playing track: " + track.getId());
        if (playerService != null) {

            if (playerService.getPlayMode() == PlayerMode.MUSIC) {
                stopProgressUpdater();
            } else if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {

                RadioDetailsFragment radioDetailsFragment = (RadioDetailsFragment) fragmentManager.findFragmentByTag("RadioDetailsFragment");
                if (radioDetailsFragment != null) {
                    radioDetailsFragment.onTrackFinished();
                }
            }
            updatePlayPauseIcon();

            onPlaybackPaused();
            scheduleAdRefresh();
            this.liveStationDetails = null;
            this.trackDetails = null;
            liveStationDetails = null;
            if (pagerAdapter != null && pagerAdapter.getCurrentHolder() != null) {
                pagerAdapter.getCurrentHolder().onTrackFinished(track);
            }
        }
    }

    /**
     * Handles the choices of the player's settings menu.
     */
    @Override
    public void onOptionSelected2(String selectedOption) {
        try{
        // Labels are compared with the localized strings, so the menu and this handler must use
        // the same resources.
        String optionAudio = activity.getString(R.string.full_player_setting_menu_Audio_Settings);
        String optionEqualize = activity.getString(R.string.full_player_setting_menu_Equalizer_Settings);
        String optionSleepMode = activity.getString(R.string.full_player_setting_menu_Sleep_Mode);
        String optionGymMode = activity.getString(R.string.full_player_setting_menu_Gym_Mode);
        String optionDownload = activity.getString(R.string.full_player_setting_menu_Download_Mp3);
        String optionTrendThis = activity.getString(R.string.full_player_setting_menu_Trend_This);


            if(selectedOption.equals(optionAudio)){

                // Audio settings need network.
                if(!handleNoNetwork(1015)){
                    openAudioSettings();
                    AnalyticsTracker.logEventWithValue(
                            AnalyticsKeys.AnalyticsScreen.Player.toString(),
                            AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(),
                            AnalyticsKeys.AnalyticsAction2.AudioSettings.toString(),
                            0L);

            }
            }else if(selectedOption.equals(optionEqualize)){

                // The equalizer entry acts as a tap on the toggle, so it goes through
                // showEqualizerDialog.
                triggerToggleButton();
                AnalyticsTracker.logEventWithValue(
                        AnalyticsKeys.AnalyticsScreen.Player.toString(),
                        AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(),
                        AnalyticsKeys.AnalyticsAction2.EqualizerSettings.toString(),
                        0L);


            }else if(selectedOption.equals(optionSleepMode)){
                SleepTimerDialog sleepTimerDialog = SleepTimerDialog.newInstance();
                sleepTimerDialog.show(getFragmentManager(), "ShareDialogFragment");
                Dialog dialog = sleepTimerDialog.getDialog();
                if(dialog != null){
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });
                    setDialogOpen(true);
                }

                reportSleepMode();
                AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.SleepModeUsed.toString());
                AnalyticsTracker.logEventWithValue(
                        AnalyticsKeys.AnalyticsScreen.Player.toString(),
                        AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(),
                        AnalyticsKeys.AnalyticsAction2.SleepMode.toString(),
                        0L);

            }else if(selectedOption.equals(optionGymMode)){

                AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.GymModeUsed.toString());
                reportGymMode();
                AnalyticsTracker.logEventWithValue(
                        AnalyticsKeys.AnalyticsScreen.Player.toString(),
                        AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(),
                        AnalyticsKeys.AnalyticsAction2.GymMode.toString(),
                        0L);



            }else if(selectedOption.equals(optionDownload)){
                // Local songs get an alert instead of a download.
                if (!showLocalSongAlert()) {
                    onDownloadClick();
                }
            }else if(selectedOption.equals(optionTrendThis)){
                if(!showLocalSongAlert()) {
                    if(!handleNoNetwork(1017)) {
                        Track track = playerService.getCurrentTrack();
                        if (track != null) {

                            MediaItem trendItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
								track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.name().toLowerCase(), 0, track.getAlbumId(), track.getSource());

                            Intent intent = new Intent(getActivity(), TrendNowActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("extra_data_media_item", trendItem);
                            intent.putExtras(bundle);
                            // In discovery mode the trend screen also gets the discover hashtag.
                            if (playerService != null && playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC) {
                                if (discover != null && !TextUtils.isEmpty(discover.getHashTag())) {
                                    intent.putExtra("hashTag", discover.getHashTag());
                                }
                            }
                            startActivity(intent);
                        }
                    }
                }


            }

        }catch (Exception e){
            Logger.logException(e);
        }

    }

    /**
     * Cancels the hide cycle and clears the hidden flag. true also shows the title handle over the
     * info bar.
     */
    void showExpandHandleTitle(boolean show){
        handler.removeCallbacks(hideControlsRunnable);
        isExpandHandleHidden = false;
        if(show) {
            try {
                RelativeLayout rlRxpandHandleFavorite = (RelativeLayout) rootView.findViewById(R.id.rlExpandHandleFavorite);
                RelativeLayout rlExpandHandleTitle = (RelativeLayout) rootView.findViewById(R.id.rlExpandHandleTitle);
                rlExpandHandleTitle.setVisibility(View.VISIBLE);
                rlRxpandHandleFavorite.setVisibility(View.INVISIBLE);
            } catch (Exception e) {

            }
        }
    }

    public void onPlayerIdle() {
    }


    /**
     * Loads the details of the given track, from the audio cache when the track is cached.
     */
    public void loadTrackDetails(Track track) {
        // Check if the track is cached.
        try {
            boolean isCached = false;
            if (!track.isLocal()) {
                // Open requests are cancelled first, so an earlier track's request is dropped
                // before the new details are delivered.
                dataManager.cancelPendingRequests();

                String cachedURL = AudioCacheManager
                        .getTrackFilePath(activity, String.valueOf(track.getId()));
                // A fully cached track has its stored details parsed as a 200 reply and passed to
                // onSuccess.
                if ((AudioCacheManager.getTrackCacheState(getActivity(), String.valueOf(track.getId())) == CacheStatus.CacheState.CACHED)
                        && cachedURL != null && cachedURL.length() > 0) {
                    // If the track is fully cached:
                    isCached = true;
                    MediaItem item = new MediaItem(track.getId(), null,
                            null, null, null, null,
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    item.setAlbumId(track.getAlbumId());
                    MediaDetailsParser detailsParser = new MediaDetailsParser("", "", "", item, null, null);
                    ApiClient.ApiResponse apiResponse = new ApiClient.ApiResponse();
                    // The cached details JSON is handed to the parser as the response body with
                    // code 200. The result is delivered through the same onSuccess used for
                    // network replies.
                    apiResponse.body = AudioCacheManager.getTrackDetails(activity, String.valueOf(track.getId()), MediaType.TRACK);
                    apiResponse.statusCode = 200;
                    Map<String, Object> map = detailsParser.parseResponse(apiResponse);
                    onSuccess(detailsParser.getRequestId(), map);
                }

                if (!isCached) {
                    MediaItem item = new MediaItem(track.getId(), null,
                            null, null, null, null,
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    // Otherwise details already held for this id are reused, then the track's own
                    // details; with neither, a null result is passed on.
                    item.setAlbumId(track.getAlbumId());
                    // Check if the details of the track already exist.
                    if (trackDetails != null && trackDetails.getId() == track.getId()) {
                        // The details of the track exist locally.
                        MediaDetailsParser detailsParser = new MediaDetailsParser("", "", "", item, null, null);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("response_key_media_details", trackDetails);
                        onSuccess(detailsParser.getRequestId(), map);
                    } else {
                        if (track.details != null) {
                            MediaDetailsParser detailsParser = new MediaDetailsParser("", "", "", item, null, null);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("response_key_media_details", track.details);
                            onSuccess(detailsParser.getRequestId(), map);
                        } else {
                            MediaDetailsParser detailsParser = new MediaDetailsParser("", "", "", item, null, null);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("response_key_media_details", track.details);
                            onSuccess(detailsParser.getRequestId(), map);
                            if (handler == null) {
                                return;
                            }
                        }

                    }
                }

                // The art is refreshed for every non-local track; local tracks skip it here.
                updateAlbumArt(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the description of the playing live station when "Info" is selected.
     */
    @Override
    public void onOptionSelected(String selectedOption) {
        if (selectedOption.equals("Info")) {
            MediaItem item = (MediaItem) playerService.getCurrentTrack().getTag();
            // Only live stations carry a description; other tags do nothing.
            if (item instanceof LiveStation) {
                String message = ((LiveStation) item).getDescription();
                if (message != null && !message.equals("")) {
                    try {
                        if (!activity.isFinishing()) {
                            PlayerInfoDialog mPlayerInfoDialog = new PlayerInfoDialog(activity, message);
                            mPlayerInfoDialog.setCancelable(false);
                            mPlayerInfoDialog.show();
                        }
                    } catch (Exception e) {
                    }


                }
            }
        }
    }

    /**
     * Displays the no network dialog if no network is available.
     * @param actionMenuIndex the action menu index.
     * @return true if there is no network, false otherwise.
     */
    public boolean handleNoNetwork(int actionMenuIndex) {
        // The index is not read, so every caller gets the same check and message.
        boolean noNetwork = false;
        if (!AppUtils.isOnline()) {
            AppUtils.showOfflineMessage(getActivity());
            noNetwork = true;
        }
        return noNetwork;
    }

    /**
     * Refresh the button's states to default
     */

    public void refreshPlayerState() {
        // Also closes gym mode and removes any action panel.
        try {
            if (equalizerToggle != null)
                equalizerToggle.setState(currentButtonState);
            closeGymMode();
            if(isActionButtonFragmentShown()){
                removeActionButtonFragment(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadTrackDetailsPlaceholderGuard() {
    }

    public void onDownloadProgress(int progress) {
    }

    public void refreshButtonState() {
        equalizerToggle.setState(currentButtonState);
        closeGymMode();
    }

    /**
     * Falls back to the static instance, then to MUSIC, so the music layout is the default without
     * a service.
     */
    public PlayerMode getPlaybackMode(){
        return playerService!=null?playerService.getPlayMode(): PlayerService.instance!=null?PlayerService.instance.getPlayMode(): PlayerMode.MUSIC;
    }

    public boolean isServicePlaying() {
        return playerService!=null?playerService.isPlaying():false;
    }

    public List<Track> getTrackList() {
        return playerService!=null?playerService.getQueue():null;
    }

    /**
     * Without a service this returns 0, while getCurrentTrackIndex returns -1.
     */
    public int getPlaylistPosition() {
        return playerService!=null?playerService.getCurrentIndex():0;
    }

    /**
     * Returns the index of the current playing track in the playlist.
     */
    public int getCurrentTrackIndex() {
        return playerService!=null?playerService.getCurrentIndex():-1;
    }

    /**
     * Stops and restarts playback.
     */
    public void restartPlayerService() {
        if (playerService != null) {
            playerService.stopPlayback();
            playerService.play();
        }
    }

    /**
     * True while a panel is attached under the action-button tag.
     */
    public boolean isActionButtonFragmentShown() {
        boolean isShown = false;
        try {
            if (fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag") != null) {
                isShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShown;
    }

    public Discover getDiscoverItem(){
        return discover;
    }

    /**
     * Posts the timed switch to lyrics 2 s from now.
     */
    public void schedulePendingUpdate() {
        try {
            if (showNowPlayingPageRunnable != null)
                handler.postDelayed(showNowPlayingPageRunnable, 2000L);
        }catch (Exception e){}
    }

    /**
     * Caches the activity, the data manager and the preferences. Music categories are read from
     * the cache store once.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        this.dataManager = DataManager.getInstance(this.activity);
        try {
            if (categoriesResponse == null) {
                CacheStore cacheStore = new CacheStore(getActivity());
                categoriesResponse  = cacheStore.getMusicCategories();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        appSettings = dataManager.getAppPreferences();
    }

    /**
     * One-time setup. Child fragments go through the child manager; the volume keys drive the
     * music stream. The receivers are created here for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createCount++;
        Logger.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onCreateView");
        fragmentManager = getChildFragmentManager();
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        favoriteStateReceiver = new FavoriteStateReceiver(this);
        trackReloadReceiver = new TrackReloadReceiver();
        Resources resources = getResources();
        currentSongId = AppUtils.getLocalizedText(activity,
                resources.getString(R.string.live_radio_blue_title));
        currentSongTitle = AppUtils.getLocalizedText(activity,
                resources.getString(R.string.radio_top_artist_radio));
        // The headset receiver is registered here and removed in onDestroy, so it lives for the
        // whole fragment and not just while started.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        activity.registerReceiver(headsetPlugReceiver, filter);

        }

    @Override
    public void onClick(View v) {
        // During an ad only two actions work: play (when the ad is paused) and the collapse
        // handles. Other taps show a toast.
        if (playerService != null && playerService.isAdPlaying()) {
            int viewId = v.getId();
            if (viewId == R.id.main_player_bar_button_play || viewId == R.id.main_player_bar_button_play_handle) {
                try {
                    if (playerService != null && !playerService.isLoading()) {
                        if (playerService.getState() == PlayerService.PlaybackState.PAUSED)
                        {
                            togglePlayPause(v.isSelected());
                            activity.sendBroadcast(new Intent(
                                    PlayerService.ACTION_PLAY_STATE_CHANGED));
                        } else {
                            AppUtils.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (viewId == R.id.rlExpandHandle || viewId == R.id.main_player_bar_text_container_handle || viewId == R.id.main_player_bar_handle) {
                if (activity != null && !isBackPressBlocked())
                    activity.onBackPressed();
            } else {
                AppUtils.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
            }
        } else {
            int viewId = v.getId();
            // The collapse handles go back unless the player bar is still sliding.
            if (viewId == R.id.ivDownArrow) {
                if (activity != null && !isBackPressBlocked()) {
                    activity.onBackPressed();
                    AnalyticsTracker.logEventWithValue(
                            AnalyticsKeys.AnalyticsScreen.Player.toString(),
                            AnalyticsKeys.AnalyticsAction.Minimize.toString(),
                            "", 0);
                }
            } else if (viewId == R.id.main_player_bar_text_container_handle || viewId == R.id.rlExpandHandle || viewId == R.id.main_player_bar_handle) {
                if (activity != null && !isBackPressBlocked())
                    activity.onBackPressed();
            } else if (viewId == R.id.main_player_bar_button_play || viewId == R.id.main_player_bar_button_play_handle) {
                try {
                    // Taps are ignored while loading or preparing. A finished queue replays;
                    // otherwise play or pause follows the button state.
                    if (playerService != null && !playerService.isLoading() && !playerService.isPreparing()) {
                        if (playerService.getState() == PlayerService.PlaybackState.COMPLETED_QUEUE) {
                            playerService.replayQueue();
                        } else {
                            togglePlayPause(v.isSelected());
                        }
                        activity.sendBroadcast(new Intent(
                                PlayerService.ACTION_PLAY_STATE_CHANGED));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (viewId == R.id.main_player_bar_button_previous) {
                // Previous waits while initializing or while the gate is set.
                if ((PlayerService.instance != null && PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED) || isAdShowing) {
                    AppUtils.makeToast(activity, "Please wait...", Toast.LENGTH_SHORT).show();
                } else {
                    Track track = null;
                    // Set on every unblocked previous tap; kept only while a track change is pending.
                    isSkipPending = true;
                    if (playerService != null && !playerService.isLoading() && playerService.hasPrevious()) {
                        // Offline, it steps back to the nearest earlier local or cached track.
                        // Example: at index 5 with track 4 uncached and track 3 cached, it plays
                        // 3.
                        if (appSettings.isOfflineMode()) {
                            // step back to the nearest earlier track that can play offline
                            List<Track> trackList = getTrackList();
                            int currentTrackIndex = getCurrentTrackIndex();
                            currentTrackIndex = currentTrackIndex - 1;
                            int indexObj = -1;
                            for (int i = currentTrackIndex; i >= 0; i--) {
                                Track track2 = trackList.get(i);
                                if (track2 != null) {
                                    String trackId = track2.getId() + "";
                                    CacheStatus.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity.getApplicationContext(), trackId);
                                    if (track2.isLocal()) {
                                        indexObj = i;
                                        break;
                                    }
                                    if (cacheState == CacheStatus.CacheState.CACHED) {
                                        indexObj = i;
                                        break;
                                    }
                                }
                            }
                            if (indexObj != -1) {
                                playerService.playFromPosition(indexObj);
                                isAdShowing = true;
                            } else {
                                if (playerService != null && isServicePlaying()) {
                                    AppUtils.showNoOfflineSongsMessage(getActivity());
                                }
                            }
                        } else {
                            // Online it skips back and reads the new track for the host action
                            // below.
                            playerService.skipToPrevious();
                            track = playerService.getCurrentTrack();
                        }
                        if (track != null) {
                            try {
                                isAdShowing = true;
                                favoriteCountButton.setClickable(true);
                                favoriteImage.setClickable(true);
                                bannerHelper.handleAction(100002);
                            } catch (Exception e) {
                                Logger.logSevere(FullMusicPlayerFragment.this
                                                .getClass().getName() + ":1139",
                                        e.toString());
                            }
                        }
                    }
                    // The gate stays set only when a skip was issued.
                    isSkipPending = isAdShowing;
                    AnalyticsTracker
                            .logEvent(AnalyticsKeys.AnalyticsKey.PrevFromFullPlayer.toString());
                    AnalyticsTracker
                            .logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player
                                            .toString(),
                                    AnalyticsKeys.AnalyticsAction.SkipToPrevious
                                            .toString(), "", 0);
                }
            } else if (viewId == R.id.main_player_bar_button_next || viewId == R.id.main_player_bar_button_next_handle) {
                // Next waits under the same conditions as previous.
                if ((PlayerService.instance != null && PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED) || isAdShowing) {
                    AppUtils.makeToast(activity, "Please wait...", Toast.LENGTH_SHORT).show();
                } else {
                    isSkipPending = true;
                    if (playerService != null && !playerService.isLoading()) {
                        if (playerService.hasNext()) {
                            // Offline, it steps forward to the nearest local or cached track.
                            // Example: at index 2 with track 3 uncached and track 4 local, it
                            // plays 4.
                            if (appSettings.isOfflineMode())
                            {
                                // step forward to the nearest later track that can play offline
                                List<Track> trackList = getTrackList();
                                int currentTrackIndex = getCurrentTrackIndex();
                                int indexObj = -1;
                                for (int i = currentTrackIndex + 1; i < trackList.size(); i++) {
                                    Track track2 = trackList.get(i);
                                    if (track2 == null) {
                                        continue;
                                    }
                                    String trackId = track2.getId() + "";
                                    CacheStatus.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity.getApplicationContext(),
                                            trackId);
                                    if (track2.isLocal()) {
                                        indexObj = i;
                                        break;
                                    }
                                    if (cacheState == CacheStatus.CacheState.CACHED) {
                                        indexObj = i;
                                        break;
                                    }
                                }
                                if (indexObj != -1) {
                                    playerService.playFromPosition(indexObj);
                                    isAdShowing = true;
                                } else {
                                    if (playerService != null && isServicePlaying()) {
                                        AppUtils.showNoOfflineSongsMessage(getActivity());
                                    }
                                }
                            } else {
                                // In online mode skipToNext() is called only when the service
                                // reports a next track.
                                if (playerService.getNextTrack() != null) {
                                    playerService.skipToNext();
                                    isAdShowing = true;
                                }
                            }
                            favoriteCountButton.setClickable(true);
                            favoriteImage.setClickable(true);
                        }

                    }
                    // As for previous, the gate stays set only when a skip was issued.
                    isSkipPending = isAdShowing;
                    AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.NextFromFullPlayer.toString());
                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(), AnalyticsKeys.AnalyticsAction.SkipToNext.toString(), "", 0);
                }
            } else if (viewId == R.id.main_player_bar_button_loop) {
                try {
                    AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.OnLoop.toString());
                    ThreeStatesActiveButton loopButton = (ThreeStatesActiveButton) v;
                    ThreeStatesActiveButton.State loopState = loopButton.getState();
                    String toastMessage;
                    // The button state read here maps to a repeat mode: ACTIVE to OFF, SECOND to
                    // REAPLAY_SONG, else ON.
                    if (loopState == ThreeStatesActiveButton.State.ACTIVE) {
                        toastMessage = AppUtils.getLocalizedText(activity, getResources()
                                .getString(R.string.player_loop_mode_off));
                        playerService.setRepeatMode(PlayerService.RepeatMode.OFF);
                    } else if (loopState == ThreeStatesActiveButton.State.SECOND) {
                        toastMessage = AppUtils.getLocalizedText(activity, getResources()
                                .getString(R.string.player_loop_mode_replay_song));
                        playerService.setRepeatMode(PlayerService.RepeatMode.REAPLAY_SONG);
                    } else {
                        toastMessage = getResources().getString(
                                R.string.player_loop_mode_on);
                        playerService.setRepeatMode(PlayerService.RepeatMode.ON);
                    }
                    AppUtils.makeToast(activity, toastMessage, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (viewId == R.id.main_player_bar_button_shuffle) {
                try {
                    AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.Shuffle.toString());
                    TwoStatesActiveButton shuffleButton = (TwoStatesActiveButton) v;
                    TwoStatesActiveButton.State shuffleState = shuffleButton.getState();
                    String toastMessage;
                    // ACTIVE turns shuffle off and SECOND turns it on.
                    if (shuffleState == TwoStatesActiveButton.State.ACTIVE) {
                        toastMessage = AppUtils.getLocalizedText(activity, getResources()
                                .getString(R.string.player_shuffle_mode_off));
                        playerService.disableShuffle();
                        AnalyticsTracker.logEventWithValue(
                                AnalyticsKeys.AnalyticsScreen.Player
                                        .toString(),
                                AnalyticsKeys.AnalyticsAction.Shuffle
                                        .toString(), "", 0);
                    } else if (shuffleState == TwoStatesActiveButton.State.SECOND) {
                        toastMessage = AppUtils.getLocalizedText(activity, getResources()
                                .getString(R.string.player_shuffle_mode_on));
                        playerService.enableShuffle();
                        AnalyticsTracker.logEventWithValue(
                                AnalyticsKeys.AnalyticsScreen.Player
                                        .toString(),
                                AnalyticsKeys.AnalyticsAction.Shuffle
                                        .toString(), "", 0);
                    } else {
                        toastMessage = getResources().getString(
                                R.string.player_loop_mode_on);
                        playerService.setRepeatMode(PlayerService.RepeatMode.ON);
                    }
                    AppUtils.makeToast(activity, toastMessage, Toast.LENGTH_SHORT).show();
                    // The controls are redrawn with the queue-updated broadcast, and the queue
                    // page reloads.
                    updateControlButtons(true);
                    if (pagerAdapter != null) {
                        // The queue is expected on the last pager page. With 3 pages it checks
                        // index 2. The page is cast to PlayerQueueFragment only when its type
                        // equals PAGE_QUEUE.
                        int playlistIndex = pagerAdapter.getCount() - 1;
                        if (pagerAdapter.getPageType(playlistIndex) == PAGE_QUEUE) {
                            PlayerQueueFragment playerArtistFragment = (PlayerQueueFragment) pagerAdapter.getItem(playlistIndex);
                            playerArtistFragment.reloadQueue();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (viewId == R.id.main_player_content_actions_bar_button_playlist) {
                // Local tracks, or no network, stop the playlist action.
                if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal() || handleNoNetwork(1014))
                    return;


                AnalyticsTracker.logEventWithValue(
                        AnalyticsKeys.AnalyticsScreen.Player.toString(),
                        AnalyticsKeys.AnalyticsAction.AddToPlaylist
                                .toString(), "", 0);
                showPlaylistDialog();
            } else if (viewId == R.id.main_player_content_info_bar_button_view_settings) {
                // The live rotation restarts, then radio modes open the overflow menu and other
                // modes the settings menu.
                startPeriodicUpdate();
                if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO || getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
                    showOverflowMenu(v);
                } else showThreeDotsTopMenu(v);
            } else if (viewId == R.id.main_player_bar_button_add_to_favorites_parent || viewId == R.id.main_player_content_info_bar_button_favorite || viewId == R.id.main_player_bar_button_add_to_favorites_ || viewId == R.id.main_player_bar_button_add_to_favorites) {
                // Local tracks cannot be favourited, and logged-out users are sent to log in.
                if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal())
                    return;

                if (!appSettings.isUserLoggedIn()) {
                    ((MainActivity) activity).requestLogin(
                            new MainActivity.ActivityCallback() {
                            });
                    return;
                }

                // A request in flight leaves the favourite image unclickable, so further taps do
                // nothing until the reply.
                if (!favoriteImage.isClickable()) {
                    return;
                }

                View selectedIcon = v;

                // The parent and the alternative favourite ids act on the favourite image itself.
                if (v.getId() == R.id.main_player_bar_button_add_to_favorites_parent) {
                    selectedIcon = favoriteImage;
                } else if (v.getId() == R.id.main_player_bar_button_add_to_favorites_) {
                    selectedIcon = favoriteImage;
                }

                if (handleNoNetwork(1010)) {
                    return;
                }

                if (appSettings.isUserLoggedIn()) {

                    try {
                        if (playerService != null) {
                            // The tapped icon stays locked until onSuccess or onFailure unlocks
                            // it.
                            selectedIcon.setClickable(false);
                            Track track = playerService.getCurrentTrack();
                            // A selected icon means remove. The icons turn white at once and the
                            // count drops by one. Example: 10 shows 9.
                            if (selectedIcon.isSelected()) {
                                favoriteCountButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_media_details_fav_white), null, null);
                                favoriteImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_main_player_favorites_white));
                                if (trackDetails == null && track != null) {
                                    trackDetails = PlayerService.instance.getCurrentTrack().details;
                                }

                                if (trackDetails != null) {
                                    favoriteCountButton.setText(AppUtils.formatCount(trackDetails.getFavoriteCount() - 1));
                                    playerService.getCurrentTrack().setFavorite(false);
                                    PlayerService.instance.getCurrentTrack().setFavorite(false);
                                }
                                AnalyticsTracker
                                        .logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player
                                                        .toString(),
                                                AnalyticsKeys.AnalyticsAction.Favorite
                                                        .toString(), "", 0);
                                playerService.getCurrentTrack();
                                dataManager
                                        .removeFavorite(String
                                                        .valueOf(track.getId()),
                                                "song", this);
                            } else {
                                // Adding turns the icons blue and adds one to the count before the
                                // reply, and counts as a significant event for the rating prompt.
                                favoriteCountButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_media_details_fav_blue), null, null);
                                favoriteImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_main_player_favorites_blue));
                                if (trackDetails == null && track != null) {
                                    trackDetails = PlayerService.instance.getCurrentTrack().details;
                                }
                                if (trackDetails != null) {
                                    favoriteCountButton.setText(AppUtils.formatCount(trackDetails.getFavoriteCount() + 1));
                                    playerService.getCurrentTrack().setFavorite(true);
                                    PlayerService.instance.getCurrentTrack().setFavorite(true);
                                }

                                playerService.getCurrentTrack();
                                dataManager
                                        .addFavorite(String
                                                        .valueOf(track.getId()),
                                                "song", this);
                                new AppRater(activity)
                                        .onSignificantEvent(true);
                            }

                            // The event records "title_id", the mode and, for two of the buttons,
                            // the source.
                            Map<String, String> datas = new HashMap<String, String>();
                            PlayerMode mediaSource = playerService.getPlayMode();
                            datas.put(
                                    AnalyticsKeys.AnalyticsKey2.TitleContentID
                                            .toString(),
                                    playerService.getCurrentTrack().getTitle()
                                            + "_"
                                            + playerService.getCurrentTrack().getId());
                            datas.put(
                                    AnalyticsKeys.AnalyticsKey2.Type
                                            .toString(),
                                    mediaSource.toString());
                            if (v.getId() == R.id.main_player_content_info_bar_button_favorite) {
                                datas.put(
                                        AnalyticsKeys.AnalyticsKey2.Source
                                                .toString(),
                                        AnalyticsKeys.SourceType.FullPlayer
                                                .toString());
                            } else if (v.getId() == R.id.main_player_bar_button_add_to_favorites) {
                                datas.put(
                                        AnalyticsKeys.AnalyticsKey2.Source
                                                .toString(),
                                        AnalyticsKeys.PlayerSection.MiniPlayer
                                                .toString());
                            }
                            AnalyticsTracker
                                    .logEventData(AnalyticsKeys.AnalyticsEvent.FavoriteButton
                                            .toString(), datas);
                        }
                    } catch (Exception e) {
                        Logger.logSevere(FullMusicPlayerFragment.this
                                        .getClass().getName() + ":1345",
                                e.toString());
                    }
                } else {
                    ((MainActivity) activity).requestLogin(
                            new MainActivity.ActivityCallback() {
                            });
                }
            } else if (viewId == R.id.player_gym_mode_exit_button) {
                closeGymMode();
            } else if (viewId == R.id.main_player_bar_button_settings) {
                showThreeDotsTopMenu(v);
            } else if (viewId == R.id.main_player_bar_button_audio_effects) {

                showEqualizerDialog();
            } else if (viewId == R.id.main_player_bar_button_rl_save_offline || viewId == R.id.main_player_bar_button_rl_save_offline_handle) {
                // Saving offline is skipped for local tracks.
                if ((playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal())) {
                    return;
                }
                Logger.logFine("Offline Tag", "view.getTag():" + v.getTag());

                View handleOfflineView = activity.findViewById(R.id.main_player_bar_button_rl_save_offline_handle);


                // The tag comes from the tapped view, or from the handle's view. A null tag, as
                // for queued or caching tracks, returns.
                Object obj = v.getTag();
                if (obj == null)
                    obj = handleOfflineView.getTag();

                if (playerService == null || obj == null) {
                    return;
                }

                // The tag is a Boolean set by the cache state code.
                final boolean isOfflineMode = (boolean) obj;

                if (isOfflineMode) {
                    // an already saved track needs no action
                    playerService.getCurrentTrack();
                } else {

                    // Saving needs network.
                    if (handleNoNetwork(1016)) {
                        return;
                    }

                    Track track = playerService.getCurrentTrack();
                    if (track != null) {
                        // The screen source follows the track source as in showPlaylistDialog.
                        String screen = null;
                        Track track1 = track.copy();
                        if (track.getSource().equals(
                                "mood_radio")) {
                            screen = "radio_mood";
                        } else if (track.getSource()
                                .equals("radio")) {
                            MediaItem mediaItem = (MediaItem) track
                                    .getTag();
                            if (mediaItem != null) {
                                if (mediaItem.isEraRadio()) {
                                    screen = "radio_era";
                                } else if (mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                    screen = "radio_artist";
                                }
                            }
                        } else if (track.getTag() != null
                                && track.getSource().equals(
                                "Recently Played")) {
                            MediaItem mediaItem = (MediaItem) track
                                    .getTag();
                            if (mediaItem != null) {
                                if (mediaItem.isEraRadio()) {
                                    screen = "radio_era";
                                } else if (mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
                                    screen = "radio_artist";
                                }
                            }
                        }
                        track1.setScreenSource(screen);
                        // Any section but discovery becomes fullplayer. Example: "search" is
                        // replaced, "discovery" is kept.
                        if ((track1.sourcesection != null && !track1.sourcesection
                                .equals(AnalyticsKeys.ScreenSource.discovery
                                        .toString()))
                                || track1.sourcesection == null) {
                            track1.sourcesection = AnalyticsKeys.ScreenSource.fullplayer
                                    .toString();
                        }
                        MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
								track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.name().toLowerCase(), 0, track.getAlbumId(), track.getSource());
                        AudioCacheHelper.saveOffline(
                                activity,
                                item,
                                track1);
                        // The progress shows at once until the cache state catches up.
                        cacheProgressBar.showProgressOnly(true);
                        AppUtils.logLongPressEvent(activity, AnalyticsKeys.LongPressSource.FullPlayer.toString(), item);
                        AnalyticsTracker
                                .logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player
                                                .toString(),
                                        AnalyticsKeys.AnalyticsAction.Downloads
                                                .toString(), "", 0);
                    }

                }
            } else if (viewId == R.id.main_player_content_actions_bar_button_header_info) {
                // Info opens only while playing or paused, and only when no panel is open.
                if ((playerService.getState() != PlayerService.PlaybackState.PLAYING && playerService.getState() != PlayerService.PlaybackState.PAUSED) || isActionButtonFragmentShown())
                    return;

                showFragment(1000);
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		// Inflates the layout and binds the views before setupPlayerView reads them, then
		// registers the cast callback and starts screen tracking.
		AppUtils.runGarbageCollector();
		isViewActive = true;
		((MainActivity) activity).getSupportActionBar().setShowHideAnimationEnabled(true);
		appSettings = AppPreferences.getInstance(getActivity());
		rootView = inflater.inflate(R.layout.fragment_full_music_player, group, false);
		bindViews();
		viewCreated = true;
		if (PlayerService.instance != null) {
			playerService = PlayerService.instance;
			if (playerService.getPlayMode() == PlayerMode.MUSIC) {
				setupPlayerView(rootView);
				isInitialized = true;
			} else {
				setupPlayerView(rootView);
				isInitialized = true;
			}
		} else {
			setupPlayerView(rootView);
			isInitialized = true;
		}
		registerMediaRouter();
		ScreenTracker.startScreen("full_player");
		return rootView;
	}

	/**
	 * Final teardown: the headset receiver, the status bar colour, the banner, the drawables, and
	 * the references held by the fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The headset receiver lives from onCreate to here. Unregistering a receiver that was
			// never registered throws IllegalArgumentException, which is ignored here.
			activity.unregisterReceiver(headsetPlugReceiver);
		} catch (Exception e) {
		}
		// The status bar gets the app's dark colour back.
		if (getActivity() != null) {
			setStatusBarColor(getActivity().getResources().getColor(R.color.myPrimaryDarkColornew));
		}
		if (rootView != null && adBannerLayout != null) {
			AdManager.destroyAd(FullMusicPlayerFragment.class, adBannerLayout);
		}
		if (rootView != null) {
			try {
				// Drawables are unbound for this SDK version.
				int sdkVersion = Integer.parseInt("" + Build.VERSION.SDK_INT);
				AppUtils.unbindDrawables(rootView, sdkVersion);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		// References are cleared so the views and the activity are not held after destruction.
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
		cacheProgressBar = null;
		favoriteCountButton = null;
		triviaButton = null;
		lyricsButton = null;
		seekBar = null;
		localBroadcastManager = null;
		seekBarLayout = null;
		elapsedTimeText = null;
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
		moreButton = null;
		favoriteImage = null;
		backgroundImage = null;
		fullPlayerOptionsPopup = null;
		fragmentManager = null;
		nextButton = null;
		shuffleButton = null;
		previousButton = null;
		discover = null;
		settingsPopup = null;
		queueButton = null;
		headsetPlugReceiver = null;
		bottomSheet = null;
		trackCoverUrl = null;
		favoriteStateReceiver = null;
		albumArtUrl = null;
		lastTrackTitle = null;
		uiHandler = null;
	}

	/**
	 * View teardown: screen tracking, the progress updater, popups, background and pager pages.
	 * Then listeners and the shared art.
	 */
	@Override
	public void onDestroyView() {
		if (!TextUtils.isEmpty(screenName)) {
			ScreenTracker.endScreen(screenName);
			screenName = null;
		}
		ScreenTracker.clear();
		Logger.logMessage("FullMusicPlayerFragment :::::::::::::::::::::::::::: onDestoryView");
		stopProgressUpdater();
		dismissPopups();
		clearBackground();
		isViewActive = false;
		// The adapter is detached before its pages are released.
		if (pagerAdapter != null) {
			viewPager.setAdapter(null);
			pagerAdapter.releaseAll();
			pagerAdapter = null;
			viewPager = null;
		}
		releaseViews();
		createCount--;
		// The playback listener is removed before onServiceDisconnected clears playerService.
		if (playerService != null) {
			playerService.removePlaybackListener((PlayerService.PlaybackListener) this);
		}
		onServiceDisconnected(null);
		// The shared album art is recycled once the last instance goes away.
		if (createCount == 0 && albumArtDrawable != null && albumArtDrawable.getBitmap() != null
				&& !albumArtDrawable.getBitmap().isRecycled()) {
			albumArtDrawable.getBitmap().recycle();
			albumArtDrawable = null;
		}
		AppUtils.runGarbageCollector();
		super.onDestroyView();
	}

	@Override
	public void onFailure(int operationId, ApiClient.ErrorType errorType, String errorMessage) {
		// Failures re-enable what the request locked.
		try {
			// Operation 200015 is logged as media details loading. On failure, the details spinner
			// is hidden.
			if (operationId == 200015) {
				Logger.logSevere("PlayerBarFragment",
						"Failed loading media details: " + errorType.toString() + " " + errorMessage);
				showDetailsProgress(false);
			} else if (operationId != 200201 && operationId != 200414) {
				// Remove and unfollow failures unlock both favourite views.
				if (operationId != 200202 && operationId != 200417) {
					// The 200014 failure dismisses its progress dialog, and 200423 unlocks the
					// favourite image.
					if (operationId == 200014) {
						dismissProgressDialog();
					} else if (operationId == 200423) {
						favoriteImage.setClickable(true);
					}
				} else {
					Logger.logSevere("PlayerBarFragment", "Failed Removing from favorites");
					favoriteCountButton.setClickable(true);
					favoriteImage.setClickable(true);
					dismissProgressDialog();
				}
			} else {
				// Add and follow failures unlock both favourite views.
				Logger.logSevere("PlayerBarFragment", "Failed Adding to Favorites");
				favoriteCountButton.setClickable(true);
				favoriteImage.setClickable(true);
				dismissProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Before initialization only the superclass runs.
	 */
	@Override
	public void onPause() {
		if (!isInitialized) {
			super.onPause();
		} else {
			// The banner pauses, the banner helper stops, and the event listener is removed until
			// onResume.
			if (rootView != null && adBannerLayout != null) {
				AdManager.pauseAd(FullMusicPlayerFragment.class, adBannerLayout);
			}
			isPaused = true;
			viewCreated = false;
			pendingUpdate = false;
			if (bannerHelper != null) {
				bannerHelper.setListener(null);
				bannerHelper.stop();
			}
			bannerHelper = null;
			if (playerService != null) {
				playerService.unregisterPlayerEventListener((PlayerService.PlayerEventListener) this);
			}
			super.onPause();
		}
	}

	/**
	 * A user change outside a drag seeks at once; a drag seeks in onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if (fromUser && !isTrackingTouch) {
			seekToProgress(bar);
			AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(),
					AnalyticsKeys.EventAction.Seekbar.toString(), "", 0L);
		}
	}

	/**
	 * After initialization the banner resumes, a new banner helper starts and the play-state
	 * receiver registers once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isInitialized) {
			if (rootView != null && adBannerLayout != null) {
				AdManager.resumeAd(FullMusicPlayerFragment.class, adBannerLayout);
			}
			isPaused = false;
			isUpdating = false;
			isBuffering = false;
			bannerHelper = new AppUtilsHost(200);
			bannerHelper.setListener(this);
			try {
				if (playStateReceiver == null) {
					playStateReceiver = new PlayStateReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction(PlayerService.ACTION_PLAY_STATE_CHANGED);
					filter.addAction("com.ixtania.myplay.activity.intent.action.video_player_start");
					filter.addAction("com.ixtania.myplay.activity.intent.action.video_player_end");
					// RECEIVER_NOT_EXPORTED, available from API 33, keeps other apps from sending
					// to this receiver.
					if (Build.VERSION.SDK_INT >= 33) {
						activity.registerReceiver(playStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						activity.registerReceiver(playStateReceiver, filter);
					}
				}
			} catch (Exception e) {
			} catch (Error e) {
				AppUtils.runGarbageCollector();
			}
			if (playerService != null) {
				playerService.registerPlayerEventListener((PlayerService.PlayerEventListener) this);
			}
			// Reload and refresh run only when MainActivity is in the foreground.
			if (activity == null || !((MainActivity) activity).isInBackground) {
				try {
					if (reloadOnResume) {
						resetPlayer();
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

	/**
	 * Also called directly from onStart. The service is taken from its static instance, not from
	 * the binder.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		playerService = PlayerService.instance;
		playerService.addPlaybackListener((PlayerService.PlaybackListener) this);
		playerService.registerPlayerEventListener((PlayerService.PlayerEventListener) this);
		Logger.logSevere("PlayerBarFragment", "Player bar connected to service.");
		if (playerService.getPlayMode() != PlayerMode.TOP_ARTISTS_RADIO
				&& playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC) {
		}
		// After onPause, details are loaded again for the current track.
		if (!viewCreated) {
			loadTrackDetails(playerService.getCurrentTrack());
			setLoadingVisible(false);
		}
		// The cast callback is registered and the whole player is redrawn.
		registerMediaRouter();
		onPanelExpanded();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.logSevere("PlayerBarFragment", "Player bar disconnected from service.");
		// Also called from onDestroyView with no name. Errors, as with no service, are printed.
		try {
			playerService.unregisterPlayerEventListener((PlayerService.PlayerEventListener) this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		playerService = null;
	}

	@Override
	public void onStart() {
		// Before initialization only the superclass runs.
		if (!isInitialized) {
			super.onStart();
		} else {
			try {
				super.onStart();
				pendingUpdate = false;
				// Binds once per start; onStop releases it.
				if (serviceToken == null) {
					serviceToken = PlayerServiceHelper.bindToService(activity, this);
				}
				IntentFilter favoriteFilter = new IntentFilter("action_media_item__favorite_state_changed");
				localBroadcastManager.registerReceiver(favoriteStateReceiver, favoriteFilter);
				IntentFilter reloadFilter = new IntentFilter("action_media_detail_reloaded");
				localBroadcastManager.registerReceiver(trackReloadReceiver, reloadFilter);
				// Calling the connection handler here refreshes the player without waiting for the
				// bind.
				onServiceConnected(null, null);
			} catch (Exception e) {
			} catch (Error e) {
				AppUtils.runGarbageCollector();
			}
		}
	}

	@Override
	public void onStart(int operationId) {
		// Request-start feedback shows only while attached: details show a spinner and 200014 a
		// loading dialog.
		if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {
			if (operationId == 200015) {
				Logger.logSevere("PlayerBarFragment", "Loading media details");
				showDetailsProgress(true);
			} else if (operationId == 200201) {
				Logger.logSevere("PlayerBarFragment", "Adding to Favorites");
			} else if (operationId == 200202) {
				Logger.logSevere("PlayerBarFragment", "Removing from favorites");
			} else if (operationId == 200014) {
				showProgressDialog(R.string.application_dialog_loading_content);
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
		// Releases what onStart and onResume set up: the bind, the receivers and the cast
		// callback.
		PlayerServiceHelper.unbindFromService(serviceToken);
		serviceToken = null;
		localBroadcastManager.unregisterReceiver(favoriteStateReceiver);
		localBroadcastManager.unregisterReceiver(trackReloadReceiver);
		try {
			if (playStateReceiver != null) {
				activity.unregisterReceiver(playStateReceiver);
				playStateReceiver = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		unregisterMediaRouter();
		super.onStop();
		AnalyticsTracker.endActivityTracking(activity);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		isTrackingTouch = false;
		// The seek happens when the finger lifts.
		seekToProgress(bar);
	}

	@Override
	@SuppressLint("NewApi")
	public void onSuccess(int responseCode, Map<String, Object> map) {
		// The activity's progress bar is hidden on every reply.
		try {
			activity.findViewById(R.id.progressbar).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (responseCode == 200015) {
				Logger.logSevere("PlayerBarFragment", "Success loading media details");
				try {
					// The details reply stores the details and, for top-artists radio, saves them
					// to preferences.
					trackDetails = (MediaTrackDetails) map.get("response_key_media_details");

					saveRadioTrackDetails();


					// Details are attached to the current track only when its own are missing and
					// the ids match.
					if (playerService.getCurrentTrack() != null && playerService.getCurrentTrack().details == null
							&& playerService.getCurrentTrack().getId() == trackDetails.getId()) {
						playerService.getCurrentTrack().details = trackDetails;
					}

					if (trackDetails != null) {
						// A track without images takes those of the details, and the art reloads.
						if (TextUtils.isEmpty(ImageUrlHelper.getImageUrl(playerService.getCurrentTrack().getImages()))) {
							if (!TextUtils.isEmpty(ImageUrlHelper.getImageUrl(trackDetails.getImageSource()))) {
								playerService.getCurrentTrack().setImages(trackDetails.getImageSource());
								updateAlbumArt(false);
							}
						}
						if (detailsListener != null) {
							detailsListener.onDetailsLoaded(trackDetails);
						}
					} else {
						// A null reply removes the open info panel.
						if (detailsListener != null) {
							refreshPlayerState();
							detailsListener = null;
						}
					}
					if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {

						if (playerService.getPlayMode() == PlayerMode.MUSIC) {
							applyTrackFlags(trackDetails);
						}
						// In music the menu flags follow, then the count button and the cache
						// view.
						updateFavoriteButton();
						// queued shows the queued clock, caching shows the progress, cached shows the cached mark
						CacheStatus.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity, "" + trackDetails.getId());

						if (playerService.getPlayMode() == PlayerMode.MUSIC || playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC) {
							cacheProgressBar.setNotCachedStateVisibility(true);
							if (cacheState == CacheStatus.CacheState.CACHED) {
								cacheContainer.setTag(true);
							} else if (cacheState == CacheStatus.CacheState.QUEUED) {
								cacheProgressBar.showProgressOnly(true);
								cacheContainer.setTag(null);
								cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + trackDetails.getId()));
							} else if (cacheState == CacheStatus.CacheState.CACHING) {
								cacheContainer.setTag(null);
								cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + trackDetails.getId()));
							} else {
								// Here a not-cached track gets a null tag; refreshCacheState at
								// the end of this method sets false.
								cacheProgressBar.showProgressOnly(false);
								cacheContainer.setTag(null);
							}
							cacheProgressBar.setCacheState(cacheState);
						}
					}
					// The lyrics page follows the new details.
					registerLyricsListener();
				} catch (Exception e) {
					Logger.logInfo("PlayerBarFragment:2955", e.toString());
				} catch (Error e) {
					Logger.logInfo("PlayerBarFragment:2955", e.toString());
				}
			} else if (responseCode == 200201) {
				try {
					BaseIxtaniaResponse addtoFavoritesResponse = (BaseIxtaniaResponse) map.get("result_key_add_to_favorite");
					Track track = playerService.getCurrentTrack();

					if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {
						// Code 1 is success: a toast, the event, a count update and a broadcast.
						if (addtoFavoritesResponse.getCode() == 1) {
							AppUtils.makeToast(activity, addtoFavoritesResponse.getMessage(), Toast.LENGTH_LONG).show();

							String sourceType = null;
							if (track.getSource().equals("mood_radio")) {
								sourceType = "radio_mood";
							} else if (track.getSource().equals("radio")) {
								MediaItem m = (MediaItem) track.getTag();
								if (m != null && m.isEraRadio()) {
									sourceType = "radio_era";
								} else if (m != null && m.getMediaType() == MediaType.ARTIST_OLD) {
									sourceType = "radio_artist";
								}
							} else if (track.getTag() != null && track.getSource().equals("Recently Played")) {
								MediaItem m = (MediaItem) track.getTag();
								if (m != null && m.isEraRadio()) {
									sourceType = "radio_era";
								} else if (m != null && m.getMediaType() == MediaType.ARTIST_OLD) {
									sourceType = "radio_artist";
								}
							}
							if (track.isLocal()) {
								if (trackDetails != null)
									AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, MediaType.TRACK, trackDetails, track.getTag(), sourceType);
							} else {
								if (trackDetails != null)
									AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited,
											(track.getMediaType() == MediaType.ARTIST_OLD || track.getMediaType() == MediaType.ALBUM || track.getMediaType() == MediaType.PLAYLIST) ? MediaType.TRACK : track.getMediaType(), trackDetails, track.getTag(), sourceType);
							}
							// The count goes up and a local broadcast tells other screens.
							// FavoriteStateReceiver applies the same new count.
							if (trackDetails != null && trackDetails.getId() == track.getId()) {
								MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
								track.getImageUrl(), track.getBigImageUrl(), ""+MediaType.TRACK.toString().toLowerCase(), 0, track.getAlbumId(), track.getSource());
								mediaItem.setLocal(track.isLocal());
								try {
									trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() + 1);
									trackDetails.setFavorite(true);
									playerService.getCurrentTrack().setFavorite(true);
									updateFavoriteIcon();
								} catch (Exception e) {
									Logger.logInfo(getClass().getName() + ":3029", e.toString());
								}

								Intent broadcastIntent = new Intent("action_media_item__favorite_state_changed");
								Bundle broadcastExtras = new Bundle();
								broadcastExtras.putSerializable("extra_media_item", mediaItem);
								broadcastExtras.putBoolean("extra_media_item_favorite_is_favorite", true);
								if (trackDetails != null)
									broadcastExtras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
								broadcastIntent.putExtras(broadcastExtras);
								localBroadcastManager.sendBroadcast(broadcastIntent);
								if (playerService != null)
									playerService.refreshState();
							}
							// Top-artists radio logs the favourite under its content id, other
							// modes under the track id.
							if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
								dataManager.logFavorite("" + radioContentId, "ondemandradio", "favorite", this);
							} else {
								dataManager.logFavorite("" + track.getId(), "song", "favorite", this);
							}
						} else {
							if (track != null && track.getTitle() != null)
								AppUtils.makeToast(
										activity, getResources().getString(R.string.favorite_error_saving, track.getTitle()), Toast.LENGTH_LONG)
										.show();
						}
					}
				} catch (Exception e) {
				}
				// Both favourite views unlock after the reply, whatever the result.
				favoriteCountButton.setClickable(true);
				favoriteImage.setClickable(true);
			} else if (responseCode == 200202) {

				BaseIxtaniaResponse removefromFavoritesResponse = (BaseIxtaniaResponse) map
						.get("result_key_remove_from_favorite");
				Track track = playerService.getCurrentTrack();
				if (!isRemoving() && activity != null && !activity.isFinishing()) {
					// A successful removal mirrors the add: the count goes down and a broadcast is
					// sent.
					if (removefromFavoritesResponse.getCode() == 1) {
						AppUtils.makeToast(activity, removefromFavoritesResponse.getMessage(), Toast.LENGTH_LONG)
								.show();
						MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
								track.getImageUrl(), track.getBigImageUrl(), ""+MediaType.TRACK.toString().toLowerCase(), 0, track.getAlbumId(), track.sourcesection);
						mediaItem.setLocal(track.isLocal());

						if (track.isLocal()) {
							if (trackDetails != null)
								AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, MediaType.TRACK, trackDetails, track.getTag(), null);
						} else {
							if (trackDetails != null)
								AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited,
										(track.getMediaType() == MediaType.ALBUM || track.getMediaType() == MediaType.PLAYLIST) ? MediaType.TRACK : track.getMediaType(), trackDetails, track.getTag(), null);
						}
						if (trackDetails != null) {
							trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() - 1);
						}
						playerService.getCurrentTrack().setFavorite(false);
						updateFavoriteIcon();
						Intent broadcastIntent = new Intent("action_media_item__favorite_state_changed");
						Bundle broadcastExtras = new Bundle();
						broadcastExtras.putSerializable("extra_media_item", mediaItem);
						broadcastExtras.putBoolean("extra_media_item_favorite_is_favorite", false);
						if (trackDetails != null)
							broadcastExtras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
						broadcastIntent.putExtras(broadcastExtras);
						localBroadcastManager.sendBroadcast(broadcastIntent);
						if (playerService != null)
							playerService.refreshState();

					} else {
						if (track != null && track.getTitle() != null)
							AppUtils.makeToast(
									activity, getResources().getString(R.string.favorite_error_removing, track.getTitle()),
									Toast.LENGTH_LONG).show();
					}
				}
				favoriteCountButton.setClickable(true);
				favoriteImage.setClickable(true);
			} else if (responseCode == 200414) {
				// A follow reply: code 200 is success and updates the count as an add does. It
				// also carries the artist item when the track is an ARTIST_OLD.
				try {
					ArtistFollow aFollow = (ArtistFollow) map.get("key_follow");
					Track track = playerService.getCurrentTrack();

					if (!isDetached() && !isRemoving() && activity != null && !activity.isFinishing()) {
						if (aFollow != null && aFollow.getCode() == 200) {
							AppUtils.makeToast(
									activity,
									getResources().getString(R.string.follow_artist_toast_new) + " " + track.getArtistName(),
									Toast.LENGTH_LONG).show();

							AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, MediaType.ARTIST_OLD,
									null, track.getTag(), null);

							if (trackDetails != null && trackDetails.getId() == track.getId()) {
								MediaItem artistMediaItem = null;
								if (track.getMediaType() == MediaType.ARTIST_OLD && track.getTag() != null && track.getTag() instanceof MediaItem) {
									artistMediaItem = (MediaItem) track.getTag();
								}

								MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
								track.getImageUrl(), track.getBigImageUrl(), ""+MediaType.TRACK.toString().toLowerCase(), 0, track.getAlbumId(), track.getSource());
								try {
									trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() + 1);
									trackDetails.setFavorite(true);
									playerService.getCurrentTrack().setFavorite(true);
									updateFavoriteIcon();
								} catch (Exception e) {
									Logger.logInfo(getClass().getName() + ":3029", e.toString());
								}

								Intent broadcastIntent = new Intent("action_media_item__favorite_state_changed");
								Bundle broadcastExtras = new Bundle();
								broadcastExtras.putSerializable("extra_media_item", mediaItem);
								if (artistMediaItem != null) {
									broadcastExtras.putSerializable("extra_media_item_artist", artistMediaItem);
								}
								broadcastExtras.putBoolean("extra_media_item_favorite_is_favorite", true);
								if (trackDetails != null)
									broadcastExtras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
								broadcastIntent.putExtras(broadcastExtras);
								localBroadcastManager.sendBroadcast(broadcastIntent);

								if (artistMediaItem != null) {
									HashMap<String, String> eventvalue = new HashMap<>();
									eventvalue.put("artist_name", artistMediaItem.getTitle());
									AnalyticsHelper2.logEventWithParams(
											"follow_artist", eventvalue);
								}
							}

							if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
								dataManager.logFavorite("" + radioContentId, "ondemandradio", "favorite", this);
							} else {
								dataManager.logFavorite("" + track.getId(), "song", "favorite", this);
							}
						} else if (track != null && track.getTitle() != null) {
							AppUtils.makeToast(
									activity, getResources().getString(R.string.follow_error_saving), Toast.LENGTH_LONG)
									.show();
						}
					}
				} catch (Exception e) {
				}
				favoriteCountButton.setClickable(true);
				favoriteImage.setClickable(true);
			} else if (responseCode == 200417) {

				// An unfollow reply with code 200 mirrors the follow.
				try {
					ArtistFollow removefromFavoritesResponse = (ArtistFollow) map.get("key_follow");
					Track track = playerService.getCurrentTrack();
					if (!isRemoving() && activity != null && !activity.isFinishing()) {
						if (removefromFavoritesResponse != null && removefromFavoritesResponse.getCode() == 200) {
							AppUtils.makeToast(
									activity,
									getResources().getString(R.string.unfollow_artist_toast_new) + " " + track.getArtistName(),
									Toast.LENGTH_LONG).show();

							MediaItem artistMediaItem = null;
							if (track.getMediaType() == MediaType.ARTIST_OLD && track.getTag() != null && track.getTag() instanceof MediaItem) {
								artistMediaItem = (MediaItem) track.getTag();
							}

							MediaItem mediaItem = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
								track.getImageUrl(), track.getBigImageUrl(), ""+MediaType.TRACK.toString().toLowerCase(), 0, track.getAlbumId(), track.sourcesection);

							AppboyTracker.logMediaEvent(getActivity(), AppboyTracker.Favourited, MediaType.ARTIST_OLD,
									null, track.getTag(), null);

							if (trackDetails != null) {
								trackDetails.setFavoriteCount(trackDetails.getFavoriteCount() - 1);
							}
							playerService.getCurrentTrack().setFavorite(false);
							updateFavoriteIcon();
							Intent broadcastIntent = new Intent("action_media_item__favorite_state_changed");
							Bundle broadcastExtras = new Bundle();
							broadcastExtras.putSerializable("extra_media_item", mediaItem);
							if (artistMediaItem != null) {
								broadcastExtras.putSerializable("extra_media_item_artist", artistMediaItem);
							}
							broadcastExtras.putBoolean("extra_media_item_favorite_is_favorite", false);
							if (trackDetails != null)
								broadcastExtras.putInt("extra_media_item_favorite_count", trackDetails.getFavoriteCount());
							broadcastIntent.putExtras(broadcastExtras);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						} else {

							if (track != null && track.getTitle() != null)
								AppUtils.makeToast(
										activity, getResources().getString(R.string.follow_error_removing),
										Toast.LENGTH_LONG).show();

						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				favoriteCountButton.setClickable(true);
				favoriteImage.setClickable(true);
			} else if (responseCode == 200032) {
				// A discover reply records the feature as used, keeps the previous settings in the
				// service and plays the list in discovery mode.
				try {
					searchIndexer = (DiscoverSearchResultIndexer) map
							.get("result_key_discover_search_result_indexer");

					List listMediaItem = (List) map.get("result_key_media_items");
					Set<String> storedSet = AppUtils.getUsedFeatures();
					if (!storedSet.contains("discover_used")) {
						storedSet.add("discover_used");
						AppUtils.saveUsedFeatures(storedSet);
					}

					if (PlayerService.instance != null && PlayerService.instance.discover != null) {
						PlayerService.instance.previousDiscover = PlayerService.instance.discover.copy();
					}
					if (PlayerService.instance != null) {
						PlayerService.instance.discover = discover.copy();
					}
					PlayerBarFragment playerBarFragment = ((MainActivity)activity).getPlayerBarFragment();
					if (playerBarFragment != null) {
						playerBarFragment.setDiscover(discover);
						playerBarFragment.playListWithMode(AppUtils.getItemsForSection(listMediaItem, "discover_player_right"), PlayerMode.DISCOVERY_MUSIC);
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			} else if (responseCode == 200423) {
				// A like-state reply: user_fav 1 means liked; 0 or any other value means not
				// liked. It applies only when content_id matches the current track.
				try {
					favoriteImage.setClickable(true);
					boolean success = (Boolean) map.get("success");
					long content_id = (Long) map.get("content_id");
					if (success) {
						int userFav = (Integer) map.get("user_fav");
						boolean isLiked;
						if (userFav == 0) {
							isLiked = false;
						} else if (userFav == 1) {
							isLiked = true;
						} else {
							isLiked = false;
						}
						if (playerService.getCurrentTrack().getId() == content_id){
							playerService.getCurrentTrack().setFavorite(isLiked);
							updateFavoriteIcon();
							updateFavoriteIcon();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Every reply ends with a cache view refresh.
			refreshCacheState();
		} catch (Exception exception) {
			// failures while handling a response are ignored
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Opens the settings menu from its button.
	 */
	public void bindSettingsButton() {
		try {
			View view = rootView.findViewById(R.id.main_player_bar_button_settings);
			showThreeDotsTopMenu(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reportSleepMode() {
		Map<String, String> sleepModeEvent = new HashMap<>();
		sleepModeEvent.put(AnalyticsKeys.AnalyticsType.SleepMode.toString(), "Sleep Mode");
		AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsType.SleepMode.toString(), sleepModeEvent);
	}

	/**
	 * Logs the event, then opens gym mode.
	 */
	public void reportGymMode() {
		Map<String, String> gymModeEvent = new HashMap<>();
		gymModeEvent.put(AnalyticsKeys.AnalyticsType.SleepMode.toString(), "Gym Mode");
		AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsEvent.FullPlayerTrivia.toString(), gymModeEvent);
		showGymModeFragment();
	}

	/**
	 * Opens settings on the audio page.
	 */
	public void openAudioSettings() {
		Intent i = new Intent(activity, SettingsActivity.class);
		i.putExtra("isAudioSetting", true);
		startActivity(i);
	}

	/**
	 * Acts as a tap on the toggle.
	 */
	public void triggerToggleButton() {
		equalizerToggle.performClick();
	}

	@Override
	public void onGymModeExit() {
		closeGymMode();
	}

	public void pausePlayback() {
		if (playerService != null) {
			playerService.pause();
		}
	}

	/**
	 * Updates the cache view from the trackDetails id, in the three content modes. It sets the
	 * state first, then the tags as in updateCacheState.
	 */
	public void refreshCacheState() {
		try {
			if (trackDetails != null && (
					getPlaybackMode() == PlayerMode.MUSIC ||
							getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC ||
							getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO)) {
				CacheStatus.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity, "" + trackDetails.getId());
				Logger.logMessage("-------SaveOffline-------- " + cacheState);
				if (cacheState != null) {
					cacheProgressBar.setCacheState(cacheState);
					if (cacheState == CacheStatus.CacheState.CACHED) {
						cacheContainer.setTag(true);
					} else if (cacheState == CacheStatus.CacheState.QUEUED) {
						cacheProgressBar.showProgressOnly(true);
						cacheContainer.setTag(null);
						cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + trackDetails.getId()));
					} else if (cacheState == CacheStatus.CacheState.CACHING) {
						cacheContainer.setTag(null);
						cacheProgressBar.setProgress(AudioCacheManager.getTrackCacheProgress(activity, "" + trackDetails.getId()));
					} else {
						cacheProgressBar.showProgressOnly(false);
						cacheContainer.setTag(false);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

    /**
     * True for local songs after showing the alert; callers skip their action then.
     */
    public boolean showLocalSongAlert() {
        boolean isLocalSong = true;
        if (playerService != null && playerService.getCurrentTrack() != null
                && playerService.getCurrentTrack().isLocal()) {
            try {
                if (!getActivity().isFinishing()) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(activity);
                    String title = getResources().getString(R.string.local_song_message);
                    alertDialog.setMessage(AppUtils.getLocalizedText(activity, title));
                    alertDialog.setNegativeButton(AppUtils.getLocalizedText(activity, getResources().getString(R.string.ok)), null);
                    alertDialog.show();
                    setDialogOpen(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });
                }
            }catch(Exception e){
                Logger.logException(e);
            }
        } else {
            isLocalSong = false;
        }
        return isLocalSong;
    }

    public void shareCurrentTrack(){
        // Needs both the network check and DataManager's connectivity; without connectivity only a
        // toast shows.
        if(!handleNoNetwork(1013) && playerService!=null){
            boolean hasConnectivity = dataManager.isNetworkConnected();
            if (hasConnectivity) {
                try {
                    Track currentTrack = playerService.getCurrentTrack();
                    //show share dialog
                    Map<String, Object> shareData = new HashMap<String, Object>();
                    // The share dialog gets the title, album, image, type and id under these keys.
                    shareData.put("title_data", currentTrack.getTitle());
                    shareData.put("sub_title_data", currentTrack.getAlbumName());
                    shareData.put("thumb_url_data", ImageUrlHelper.getImageUrl(currentTrack.getImages()));
                    shareData.put("media_type_data", MediaType.TRACK);
                    shareData.put("content_id_data", currentTrack.getId());
                    ShareDialog shareDialog = ShareDialog.newInstance(shareData,AnalyticsKeys.SourceType.FullPlayer.toString());
                    shareDialog.show(fragmentManager, "ShareDialogFragment");

                    //track analytics
                    Map<String, String> sheetOptionData = new HashMap<String, String>();
                    sheetOptionData.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(), AnalyticsKeys.AnalyticsType.Share.toString());
                    AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), sheetOptionData);
                    AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(), AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(), AnalyticsKeys.AnalyticsAction2.Share.toString(), 0l);
                } catch (Exception e) {

                }
            } else {

                AppUtils.makeToast(activity, getResources().getString(R.string.player_error_no_connectivity), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Logs the option and opens the similar songs panel.
     */
    public void openSimilarTracks(){
        Map<String, String> sheetOptionData = new HashMap<String, String>();
        sheetOptionData.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(), AnalyticsKeys.AnalyticsType.Similar.toString());
        AnalyticsTracker.logEventData(AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), sheetOptionData);
        AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.Player.toString(), AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(), AnalyticsKeys.AnalyticsAction2.Similar.toString(), 0l);
        showFragment(1001);
    }


    /**
     * Back is held off while the player panel is still sliding.
     */
    private boolean isBackPressBlocked() {
        PlayerBarFragment playerBar = activity instanceof MainActivity
                ? ((MainActivity) activity).getPlayerBarFragment() : null;
        return playerBar != null && playerBar.isAnimating();
    }

    /**
     * Colours the window's status bar (Lollipop and later).
     */
    private void setStatusBarColor(int color) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Shows or hides the spinner of the details request.
     */
    private void showDetailsProgress(boolean visible) {
        if (rootView != null) {
            View progress = rootView.findViewById(R.id.progressbar);
            if (progress != null) {
                progress.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Closes the option popups still open when the view goes.
     */
    private void dismissPopups() {
        if (settingsPopup instanceof PlayerSettingsPopup) {
            ((PlayerSettingsPopup) settingsPopup).onDismiss();
        }
        if (fullPlayerOptionsPopup instanceof FullPlayerOptionsPopup2) {
            ((FullPlayerOptionsPopup2) fullPlayerOptionsPopup).onDismiss();
        }
        if (mediaOptionsPopup instanceof MediaOptionsPopup) {
            ((MediaOptionsPopup) mediaOptionsPopup).onDismiss();
        }
    }

	/**
	 * Redraws the play icon on play-state broadcasts. The video start and end actions are received
	 * but do nothing.
	 */
	class PlayStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(PlayerService.ACTION_PLAY_STATE_CHANGED)) {
				FullMusicPlayerFragment.this.updatePlayPauseIcon();
			} else if (!action.equals("com.ixtania.myplay.activity.intent.action.video_player_start")
					&& action.equals("com.ixtania.myplay.activity.intent.action.video_player_end")) {
			}
		}
	}

	/**
	 * Logs headset changes; on unplug it also redraws the play icon and shows a toast.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky broadcast delivered at registration is ignored, so only real plug changes
			// act.
			if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")
					&& !this.isInitialStickyBroadcast()) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						Logger.logSevere("PlayerBarFragment", "Headset unplugged");

						try {
							FullMusicPlayerFragment.this.updatePlayPauseIcon();
							Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
						} catch (Exception exception) {
							Logger.logException(exception);
						}
						break;
					case 1:
						Logger.logSevere("PlayerBarFragment", "Headset plugged");
						break;
					default:
						break;
				}
			}

		}
	}

    /**
     * Pager adapter over an explicit page list. The order is an optional lyrics page, then now
     * playing, then the queue or discover options.
     */
    class PlayerPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * This list decides the pages; the typed fields below point into it for direct access.
         */
        private List<Fragment> pages = new ArrayList<Fragment>();
        private LyricsFragment lyricsFragment;
        private NowPlayingFragment nowPlayingFragment;
        private PlayerQueueFragment queueFragment;
        private DiscoverOptionsFragment discoverOptionsFragment;

        public PlayerPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        private void addPage(Fragment fragment) {
            pages.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }


        /**
         * Lyrics can only be at index 0. An empty list is caught and returns null.
         */
        public LyricsFragment getLyricsFragment(){
            try{
                if(pages.get(0) instanceof LyricsFragment){
                    return (LyricsFragment) pages.get(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Rebuilds the list. The old fragments are released first, and the third page depends on
         * the mode.
         */
        public void setPages(boolean showLyricsFragment) {
            releaseDiscoverOptions();
            removeLyricsPage(false);
            releaseQueue();
            releaseNowPlaying();
            pages.clear();
            if (showLyricsFragment) {
                lyricsFragment = new LyricsFragment();
                addPage(lyricsFragment);
            }
            nowPlayingFragment = new NowPlayingFragment();
            addPage(nowPlayingFragment);
            if (getPlaybackMode() == PlayerMode.MUSIC) {
                queueFragment = new PlayerQueueFragment();
                addPage(queueFragment);
            }else if(getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC){
                //discover music
                if(discover!=null && discover.getHashTag()==null){
                    // Discover options appear only when the discover item has no hashtag.
                    discoverOptionsFragment = new DiscoverOptionsFragment();
                    addPage(discoverOptionsFragment);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * An index outside the list is caught and gives false.
         */
        public boolean isPageOfType(int pagePosition, int pageType) {
            boolean isPageOfType = false;
            try {
                if(pageType == PAGE_LYRICS){
                    isPageOfType = pages.get(pagePosition) instanceof LyricsFragment;
                } else if(pageType == PAGE_NOW_PLAYING){
                    isPageOfType = pages.get(pagePosition) instanceof NowPlayingFragment;
                } else if(pageType == PAGE_QUEUE){
                    isPageOfType = pages.get(pagePosition) instanceof PlayerQueueFragment;
                }else if(pageType == PAGE_DISCOVER){
                    isPageOfType = pages.get(pagePosition) instanceof DiscoverOptionsFragment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isPageOfType;
        }

        /**
         * Returns 0 when no now-playing page exists.
         */
        public int findNowPlayingIndex() {
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i) instanceof NowPlayingFragment) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * Example: for [lyrics, now playing, queue], index 1 gives PAGE_NOW_PLAYING and index 5
         * gives -1.
         */
        public int getPageType(int pagePosition) {
            if (pages.size() > pagePosition) {
                if (pages.get(pagePosition) instanceof LyricsFragment) {
                    return PAGE_LYRICS;
                } else if (pages.get(pagePosition) instanceof NowPlayingFragment) {
                    return PAGE_NOW_PLAYING;
                } else if (pages.get(pagePosition) instanceof PlayerQueueFragment) {
                    return PAGE_QUEUE;
                }else if (pages.get(pagePosition) instanceof DiscoverOptionsFragment) {
                    return PAGE_DISCOVER;
                }
            }
            return -1;
        }

        /**
         * Prepends lyrics. The current position moves up by one so the same page stays on screen.
         * Example: now playing at 0 becomes 1.
         */
        public void addLyricsPage(boolean shouldSetDisplayedChild) {
            if (!isPageOfType(0, PAGE_LYRICS)) {
                if (pages.size() > 0) {
                    lyricsFragment = new LyricsFragment();
                    pages.add(0, lyricsFragment);
                    if (shouldSetDisplayedChild) {
                        int position = viewPager.getCurrentItem();
                        notifyDataSetChanged();
                        viewPager.setCurrentItem(position + 1, false);
                    }
                }
            }
        }

        /**
         * Removes lyrics at 0. The current position moves down by one. Example: the queue at 2
         * becomes 1; from lyrics at 0 the pager clamps to 0.
         */
        public void removeLyricsPage(boolean shouldSetDisplayedChild) {
            try {
                if (isPageOfType(0, PAGE_LYRICS)) {
                    if (lyricsFragment != null) {
                        lyricsFragment.onDestroyView();
                        lyricsFragment = null;
                    }
                    pages.remove(0);


                    if (shouldSetDisplayedChild) {
                        int position = viewPager.getCurrentItem();
                        notifyDataSetChanged();
                        viewPager.setCurrentItem(position - 1, false);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Checks if there are multiple pages in the ViewPager.
         */
        public boolean hasMultiplePages() {
            boolean hasMultiplePages = false;
            if (pages != null) {
                hasMultiplePages = pages.size() > 1;
            }
            return hasMultiplePages;
        }

        /**
         * Destroys the kept now-playing fragment before the list is rebuilt.
         */
        public void releaseNowPlaying() {
            if (nowPlayingFragment != null) {
                nowPlayingFragment.onDestroy();
                nowPlayingFragment = null;
            }
        }

        public void releaseDiscoverOptions() {
            if (discoverOptionsFragment != null) {
                discoverOptionsFragment.onDestroy();
                discoverOptionsFragment = null;
            }
        }

        public void releaseQueue() {
            if (queueFragment != null) {
                queueFragment.onDestroy();
                queueFragment = null;
            }
        }

        /**
         * Releases the views of every page and empties the list; onDestroyView calls it after
         * detaching the adapter.
         */
        public void releaseAll() {
            if (pages != null) {
                for (int i = 0; i < pages.size(); i++) {
                    Fragment f = pages.get(i);
                    if (f instanceof LyricsFragment) {
                        ((LyricsFragment) f).onDestroyView();
                    } else if (f instanceof PlayerQueueFragment) {
                        ((PlayerQueueFragment) f).onDestroyView();
                    } else if (f instanceof DiscoverOptionsFragment) {
                        ((DiscoverOptionsFragment) f).onDestroyView();
                    }
                }
                pages.clear();
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged rebuild all pages from the list.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Null when there is no queue page, which happens outside music mode.
         */
        public PlayerQueueFragment getQueueFragment() {
            return queueFragment != null ? queueFragment : null;
        }

        public NowPlayingFragment getNowPlayingFragment() {
            return nowPlayingFragment != null ? nowPlayingFragment : null;
        }

        /**
         * The page on screen when it holds the banner (the now-playing page), else null.
         */
        public PlayerPageHolder getCurrentHolder() {
            if (viewPager != null && viewPager.getCurrentItem() < pages.size()
                    && pages.get(viewPager.getCurrentItem()) instanceof PlayerPageHolder) {
                return (PlayerPageHolder) pages.get(viewPager.getCurrentItem());
            }
            return null;
        }

        /**
         * True once setPages has put the pages in; scroll callbacks before that are ignored.
         */
        public boolean isReady() {
            return !pages.isEmpty();
        }

        /**
         * Lets the page dots of the tab strip switch pages on a tap, or not.
         */
        public void setTabsEnabled(boolean enabled) {
            if (rootView != null) {
                View tabs = rootView.findViewById(R.id.tab_layout);
                if (tabs != null) {
                    tabs.setEnabled(enabled);
                }
            }
        }



        /**
         * Tab dots show only with two or more pages. The left and right edge hints follow the
         * first and last page types.
         */
        @Override
        public void notifyDataSetChanged() {
            if (rootView != null) {
                if (pages.size() > 1) {
                    rootView.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
                    if (getPageType(0) == PAGE_LYRICS) {
                        rootView.findViewById(R.id.viewLeft).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.viewLeft).setVisibility(View.INVISIBLE);
                    }
                    if (getPageType(getCount() - 1) == PAGE_DISCOVER || getPageType(getCount() - 1) == PAGE_QUEUE) {
                        rootView.findViewById(R.id.viewRight).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.viewRight).setVisibility(View.INVISIBLE);
                    }
                } else {
                    rootView.findViewById(R.id.tab_layout).setVisibility(View.GONE);
                    rootView.findViewById(R.id.viewRight).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.viewLeft).setVisibility(View.INVISIBLE);
                }
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * Shows the cast button when a route appears and hides it when one goes.
     */
    private class MediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Logger.logSevere("PlayerBarFragment", "MyMediaRouterCallback onRouteAdded");
            if (++routeCount != 1) {

            }
            showMediaRouteButton();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            Logger.logSevere("PlayerBarFragment", "MyMediaRouterCallback onRouteRemoved");
            if (--routeCount != 0) {

            }
            hideMediaRouteButton();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            Logger.logSevere("PlayerBarFragment", "MyMediaRouterCallback onRouteSelected");
            // The selected route's cast device is kept in selectedCastDevice until the route is
            // unselected.
            selectedCastDevice = CastDevice.getFromBundle(route.getExtras());
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Logger.logSevere("PlayerBarFragment", "MyMediaRouterCallback onRouteUnselected: info=" + info);
            selectedCastDevice = null;
        }

    }

    /**
     * Swaps in reloaded details. It updates the matching queue entry and, when the ids match, the
     * held details and counts.
     */
    public class TrackReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                MediaTrackDetails updatedTrackDetails = (MediaTrackDetails)intent.getSerializableExtra("response_key_media_details");
                if(updatedTrackDetails != null){
                    Track track = new Track(updatedTrackDetails.getId(), updatedTrackDetails.getTitle(), updatedTrackDetails.getAlbumName(), updatedTrackDetails.getSingers(), ImageUrlHelper.getImageUrl(updatedTrackDetails.getImageSource()), ImageUrlHelper.getLargeImageUrl(updatedTrackDetails.getImageSource()), updatedTrackDetails.getImageSource(), updatedTrackDetails.getAlbumId(), updatedTrackDetails.source);
                    try{
                    if(PlayerService.instance != null){
                        PlayQueue playQueue = PlayerService.instance.getPlayQueue();
                        playQueue.updateTrack(track);
                    }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if(trackDetails!=null && updatedTrackDetails.getId() == trackDetails.getId()){
                        trackDetails = updatedTrackDetails;
                        updatePlayCountInfo();
                    }
                }
            }catch(Exception e){
                Logger.logException(e);
            }
        }

    }

    /**
     * Static receiver that holds the fragment weakly, so a registration left behind does not keep
     * a destroyed fragment reachable.
     */
    private static final class FavoriteStateReceiver extends BroadcastReceiver {

        private final WeakReference<FullMusicPlayerFragment> fragmentRef;

        FavoriteStateReceiver(FullMusicPlayerFragment fragment) {
            fragmentRef = new WeakReference<FullMusicPlayerFragment>(fragment);
        }

        /**
         * Rewrites user_fav in the cached details JSON. The field sits under catalog.content or
         * response, and only an existing field changes. Example: favouriting changes 0 to 1.
         */
        private void updateCachedFavorite(Context context,MediaItem mediaItem,boolean value){
            try{
                String cacheString = AudioCacheManager.getTrackDetails(context, "" + mediaItem.getId(), MediaType.TRACK);
                JSONObject cacheObject = new JSONObject(cacheString);
                JSONObject response;
                if(cacheObject.has("catalog")){
                    response = cacheObject.getJSONObject("catalog").getJSONObject("content");
                } else{
                    response =cacheObject.getJSONObject("response");
                }
                if(response.has("user_fav")){
                    response.put("user_fav",value?1:0);
                }
                //save to cache
                AudioCacheManager.saveMediaDetails(context, "" + mediaItem.getId(), MediaType.TRACK.toString(), cacheObject.toString());
            }catch(Exception e){
                e.printStackTrace();
            }

        }

        /**
         * The cache is updated even when the fragment is gone.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    MediaItem item = (MediaItem) extras.getSerializable("extra_media_item");
                    boolean isFavorite = extras.getBoolean("extra_media_item_favorite_is_favorite");
                    int count = extras.getInt("extra_media_item_favorite_count");
                    //save into cache
                    updateCachedFavorite(context,item,isFavorite);
                    //update ui
                    FullMusicPlayerFragment fragment = fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }
                    // ARTIST_OLD items match radioContentId, and other items match the details id.
                    long playerTrackId = 0;
                    // Items of type ARTIST_OLD are matched against radioContentId rather than
                    // against the current track id.
                    if(item!=null && item.getMediaType() == MediaType.ARTIST_OLD){
                        playerTrackId = radioContentId;
                    }else
                        playerTrackId = fragment.trackDetails != null ? fragment.trackDetails.getId() : 0;
                    if(fragment.trackDetails!=null && playerTrackId == item.getId()){
                        Resources resources = fragment.getResources();
                        // A count of 0 is treated as missing and worked out as the current count
                        // plus or minus one. Example: 10 becomes 11 when favouriting.
                        if(count==0){
                            //means this fav not retrieved from fav/appearences
                            count = isFavorite?fragment.trackDetails.getFavoriteCount()+1:fragment.trackDetails.getFavoriteCount()-1;
                        }
                        fragment.trackDetails.setFavoriteCount(count);
                        if(isFavorite){
                            Drawable drawableFav = resources.getDrawable(R.drawable.icon_media_details_fav_blue);
                            fragment.favoriteCountButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableFav, null, null);
                            fragment.favoriteCountButton.setSelected(true);
                            fragment.favoriteCountButton.setText(AppUtils.formatCount(count));
                            fragment.favoriteImage.setSelected(true);
                            fragment.favoriteImage.setImageDrawable(resources.getDrawable(R.drawable.icon_main_player_favorites_blue));
                            fragment.trackDetails.setFavorite(true);
                            // Outside music, non-external items also set the player bar's radio
                            // favourite.
                            if(fragment.getPlaybackMode() != PlayerMode.MUSIC && !item.isExternalItem()){
                                PlayerBarFragment.setRadioFavorite(1);
                            }
                            try{
                                if (PlayerService.instance != null) {
                                    PlayerService.instance.getCurrentTrack().setFavorite(true);
                                    if(PlayerService.instance.getCurrentTrack().details!=null){
                                        PlayerService.instance.getCurrentTrack().details.setFavorite(true);
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            Drawable drawableFav = resources.getDrawable(R.drawable.icon_media_details_fav_white);
                            fragment.favoriteCountButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableFav, null, null);
                            fragment.favoriteCountButton.setText(AppUtils.formatCount(count));
                            fragment.favoriteCountButton.setSelected(false);
                            fragment.favoriteImage.setImageDrawable(resources.getDrawable(R.drawable.icon_main_player_favorites_white));
                            fragment.favoriteImage.setSelected(false);
                            fragment.trackDetails.setFavorite(false);
                            if(fragment.getPlaybackMode() != PlayerMode.MUSIC && !item.isExternalItem()){
                                PlayerBarFragment.setRadioFavorite(0);
                            }
                            try{
                                if (PlayerService.instance != null) {
                                    PlayerService.instance.getCurrentTrack().setFavorite(false);
                                    if(PlayerService.instance.getCurrentTrack().details!=null){
                                        PlayerService.instance.getCurrentTrack().details.setFavorite(false);
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        fragment.favoriteCountButton.setClickable(true);
                        fragment.favoriteImage.setClickable(true);
                    }

                    // The queue's copy of the track gets the new favourite flag too.
                    Track track = null;
                    track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getSource());
                    PlayQueue queue = fragment.playerService.getPlayQueue();
                    List<Track> trackList = fragment.getTrackList();
                    if(trackList!=null && trackList.indexOf(track)!=-1){
                        track = queue.getTrack(trackList.indexOf(track));
                        if(isFavorite){
                            track.setFavorite(true);
                            if(track.details!=null){
                                track.details.setFavorite(true);
                            }
                        } else{
                            track.setFavorite(false);
                            if(track.details!=null){
                                track.details.setFavorite(false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * A pager page that holds the player's banner: the now-playing page.
     */
    interface PlayerPageHolder {
        RelativeLayout getAdLayout();

        View getAdDivider();

        /** The page has nothing of its own to update when a track starts. */
        default void onTrackStarted(Track track) {
        }

        /** The page has nothing of its own to update when a track ends. */
        default void onTrackFinished(Track track) {
        }
    }

    /**
     * The now-playing page: see-through over the artwork, with the banner slot at its foot.
     */
    public static class NowPlayingFragment extends Fragment implements PlayerPageHolder {
        private RelativeLayout adLayout;
        private View adDivider;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout page = new RelativeLayout(inflater.getContext());
            // updateAdBanner shows the banner's grandparent as a RelativeLayout: the banner sits in a slot of the page
            RelativeLayout adSlot = new RelativeLayout(inflater.getContext());
            // The slot needs an id so the divider can be placed above it.
            adSlot.setId(View.generateViewId());
            adLayout = new RelativeLayout(inflater.getContext());
            adSlot.addView(adLayout, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            page.addView(adSlot, adParams);
            // The divider stays hidden until updateAdBanner shows it.
            adDivider = new View(inflater.getContext());
            adDivider.setVisibility(View.GONE);
            // The divider is one pixel high, spans the page width and sits directly above the
            // banner slot.
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            dividerParams.addRule(RelativeLayout.ABOVE, adSlot.getId());
            page.addView(adDivider, dividerParams);
            return page;
        }

        @Override
        public RelativeLayout getAdLayout() {
            return adLayout;
        }

        @Override
        public View getAdDivider() {
            return adDivider;
        }
    }
}
