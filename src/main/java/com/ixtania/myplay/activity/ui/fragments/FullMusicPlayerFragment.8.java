package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.EqualiserAlertDialog;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaActionHandler;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.ixtania.myplay.activity.util.ScreenTracker;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen player page. It listens to PlayerService for track, progress and error events,
 * mirrors them into its views and the pager pages, and forwards queue actions to the
 * PlayerBarFragment of the hosting MainActivity.
 */
public class FullMusicPlayerFragment extends BaseFragment
		implements
			ServiceConnection,
			View.OnClickListener,
			SeekBar.OnSeekBarChangeListener,
			ResponseListener,
			PlayerService.PlayerEventListener,
			PlayerService.PlaybackListener,
			PlayerService.PlayerProgressListener,
			GymModeFragment.GymModeListener,
			ActivityHelper.ActivityListener,
			FullPlayerOptionsPopup.OptionSelectionListener, MediaOptionsPopup.MenuListener, PlayerSettingsPopup.OnOptionSelectedListener {
	
	public static boolean isFullPlayerShown;

	/**
	 * Static, so shared by every instance. onTrackPlaybackStarted logs play time only when the
	 * started track's id equals this value, then resets it and lastProgressTime to 0.
	 */
	private static long currentTrackId = 0;
	private static long lastProgressTime = 0;

	private static long lastCacheTime = 0;
	public static boolean hasPlaybackError = false;
	public static boolean isDragging = false;
	/**
	 * Page type ids; pagerAdapter.isPageOfType and getPageType compare page positions against
	 * these values.
	 */
	public static int PAGE_NOW_PLAYING = 0;
	public static int PAGE_LYRICS = 1;
	public static int PAGE_ARTIST = 2;
	public static int PAGE_RADIO = 3;
	
	Handler handler;
	Runnable hideRunnable;
	Runnable hideControlsRunnable;

	GymModeFragment gymModeFragment;
	private FragmentActivity activity;
	private EqualiserAlertDialog dialogHelper;
	private AppPreferences appSettings;
	boolean isPaused;	
	public PlayerService playerService;
	int currentTrackIndex;	
	boolean isGymMode;	
	boolean isAdShowing;
	boolean isCollapsed;
	String mSearchTerm;
	int autoRotateDelay;
	public Track currentTrack;
	public MediaItem currentMediaItem;
	boolean isAdded;
	PlayerMode currentPlayerType;
	boolean isDownloadable;
	long gymModeStartTime;
	ProgressBar horizontalProgress;
	ProgressBar spinnerProgress;
	private boolean isPrepared;
	private boolean isAddToPlaylistAllowed;
	LiveStationDetails liveStationDetails;
	LiveStationDetails liveStationDetails2;
	
	private TrackReloadReceiver trackReloadReceiver;
	private PlayerStateReceiver playerStateReceiver;
	private boolean isTrackLoaded;
	boolean isShuffled;
	boolean isFirstLoad;
	private final long createdAt;
	int bufferPercent;
	float progressFraction;
	String currentAlbumUrl;
	TrendNowDialog bottomSheet;
	boolean isFavorite;
	boolean isLyricsShown;
	boolean isDragging2;
	private String backgroundText;
	boolean isExpandHandleHidden;
	
	private TextView totalTimeText;
	private TextView titleView;
	private ImageView backgroundImage;
	private ImageView artworkImage;
	private TextView titleText;
	private TextView artistText;
	private TextView albumText;
	private Button closeButton;
	private RelativeLayout bottomShadowLayout;
	private SeekBar seekBar;
	private LinearLayout bottomControls, actionsLayout;
	private RelativeLayout cacheContainer;
	private ActiveButton nextButton;
	private ActiveButton playButton;
	private ActiveButton likeButton;
	private ActiveButton likeButton2;
	private ImageView favoriteImage;
	private RelativeLayout actionContainer;
	private MusicCategoriesResponse categoriesResponse;
	private ViewPager viewPager;
	private PlayerPagerAdapter pagerAdapter;
	private Bitmap albumBitmap;
	private Object mediaRouter;
	private Object mediaRouteButton;
	private Discover discover;
	private View rootView;

	/**
	 * Receives ACTION_HEADSET_PLUG broadcasts, ignoring the initial sticky one.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// Registering for ACTION_HEADSET_PLUG immediately delivers the last sticky
				// broadcast. Returning here keeps registration from showing an "unplugged" toast.
				if (isInitialStickyBroadcast()) {
					return;
				}
				// A missing "state" extra gives -1, which falls to the default branch and is
				// ignored.
				int state = intent.getIntExtra("state", -1);				
				switch (state) {
					case 0: // Headset unplugged
						Logger.logSevere("PlayerBarFragment", "Headset unplugged");
						try {
							updatePlayPauseIcon();
							Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Logger.logException(e);
						}
						break;
					case 1: // Headset plugged in
						Logger.logSevere("PlayerBarFragment", "Headset plugged");
						break;
					default:

				}
			}
		}
	}

	public void registerMediaRouter() {
		if (AppUtils.isCastEnabled(activity)) {
			// 4: MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
			getMediaRouter().addCallback(getMediaRouteSelector(), getMediaRouterCallback(), 4);
		}
	}

	public void unregisterMediaRouter() {
		if (AppUtils.isCastEnabled(activity)) {
			if (mediaRouter != null) {
				getMediaRouter().removeCallback(getMediaRouterCallback());
			}
		}
		// This calls super.onPause() directly, so calling this method also runs the base
		// fragment's pause logic.
		super.onPause();
	}

	public void hideMediaRouteButton() {
		if (AppUtils.isCastEnabled(activity)) {
			try {
				// The route button is looked up lazily from rootView the first time. Any failure
				// in the lookup or cast is logged, and the visibility is left unchanged.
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

	public void resetPlayer() {
		updateControlButtons(false); 

		resetArtwork();

		if (gymModeFragment != null) {
			gymModeFragment.reset();
		}

	}

	public void refreshTrackInfoSafely() {
		try {
			refreshTrackInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void clearBackground() {
		try {
			albumBitmap = null;
			ColorDrawable drawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.white_transparant_artist));
			backgroundImage.setImageDrawable(drawable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playMoodRadio() {
		try {
			// The mood options page is expected to be the adapter's last page. A different page
			// type throws ClassCastException, which is caught and logged.
			MoodOptionsFragment moodOptionsFragment = (MoodOptionsFragment) pagerAdapter.getPage(pagerAdapter.getCount() - 1);
			if (moodOptionsFragment.isMoodSelected()) { 
				discover = moodOptionsFragment.getSelectedDiscover();
				AppUtils.makeToast(activity, activity.getResources().getString(R.string.please_wait), Toast.LENGTH_LONG).show();
				if(discover != null && discover.getMood() != null) {
					AnalyticsTracker.logEventWithValue(AnalyticsKeys.AnalyticsScreen.MoodRadio.toString(), AnalyticsKeys.AnalyticsAction.Mood.toString(), discover.getMood().getName(), 0L);
				}
				// The request is sent only when a mood is selected. The pager then returns to its
				// main page.
				sendDiscoverRequest();
				selectPagerPage(true);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public boolean isOnFirstPage() {
		boolean isOnFirstPage = false;
		try {
			if (viewPager != null && pagerAdapter != null) {
				// Both conditions are required: index 0 must be current, and the page at index 0
				// must be of the now-playing type.
				if(viewPager.getCurrentItem() == 0 && pagerAdapter.isPageOfType(0, PAGE_NOW_PLAYING)) {
					isOnFirstPage = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOnFirstPage;
	}

	public boolean isOnRadioPage() {
		try {
			if (viewPager != null && pagerAdapter != null && pagerAdapter.isPageOfType(viewPager.getCurrentItem(), PAGE_RADIO)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public PlayerQueueFragment getCurrentPageFragment() {
		try {
			// The queue fragment is returned only while the current page's type is PAGE_ARTIST;
			// otherwise this returns null.
			if (viewPager != null && pagerAdapter != null && pagerAdapter.getPageType(viewPager.getCurrentItem()) == PAGE_ARTIST) {
				return pagerAdapter.getQueueFragment();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void goBack() {
		if (activity != null) {
			activity.onBackPressed();
		}
	}

	/**
	 * Returns true only when the radio page was open and the pager was moved back; callers use
	 * false to fall through to normal back handling.
	 */
	public boolean closeSecondaryPage() {
		if (isOnRadioPage()) {
			selectPagerPage(true);
		} else {
			return false;
		}
		return true;
	}

	public boolean dismissCurrentPage() {
		PlayerQueueFragment playerQueueFragment = getCurrentPageFragment();
		if (playerQueueFragment != null) {
			playerQueueFragment.handleBackPressed();
			return true;
		} else {
			return false;
		}
	}

	public MusicCategoriesResponse getMusicCategories() {
		return categoriesResponse;
	}

	@Override
	public void updatePlaybackProgress(final int progress, final String timeText) {
		if (activity != null) {
			// Progress callbacks are posted to the UI thread because they touch views. Any
			// exception inside is swallowed, so a single bad update is simply dropped.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Duration is in milliseconds and formatTime takes seconds, so 215000 ms
						// is shown as 215 s.
						if (playerService.getDuration() >= 0 && playerService.isReadyToPlay()) {
							totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
						}
						// Every "/" is removed, so "1:05/" becomes "1:05".
						String finalText = timeText.replace("/", "");
						titleView.setText(finalText);

						// While the user is dragging, the thumb is not moved, so it is not pulled
						// away from the finger.
						if (isDragging2 == false && seekBar != null) {
							seekBar.setProgress(progress);
						}

					} catch (Exception e) {
					}
				}
			});
		}
	}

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

	public void crossfadeImage(final Context context, final ImageView view, final int resId, final int stateId) {


		// The playing_state tag records the last state applied to this view. A repeated call for
		// the same state returns without replaying the fade.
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

		Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		fadeOut.setDuration(200);
		final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeIn.setDuration(200);

		Logger.logWarning("ImageViewAnimatedChange", "ImageViewAnimatedChange:" + stateId + " changed");
		if (PlayerService.instance != null) {
			Logger.logWarning("ImageViewAnimatedChange", "   : Player state:" + PlayerService.instance.getState());
		}

		// The tag is set before the animation starts, so a second call with the same state during
		// the fade is also ignored.
		view.setTag(R.id.playing_state, stateId);

		// The new bitmap is decoded up front and swapped in only when the 200 ms fade-out ends,
		// followed by a 200 ms fade-in, for about 400 ms in total.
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

	public void applyArtworkBackground(Bitmap bitmap, String url) {
		// A null bitmap leaves the current background untouched.
		if(bitmap != null) {
			try {
				albumBitmap = AppUtils.applyColorOverlay(getActivity(), bitmap, getActivity().getResources().getColor(R.color.white_transparant_artist));
				refreshBlurredBackground();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onTrackLoaded(AdData ad) {
		AppUtils.setPlayerLoaded(true);
		if(HomeActivity.instance!=null)
		{
			HomeActivity.instance.hideMiniPlayer();
		}
		startProgressUpdater();
		updatePlayPauseIcon();
		clearPlayer();
		// For MUSIC, controls are dimmed right after clearPlayer resets them. Every mode except
		// live radio is dimmed again below, after the cache state is applied.
		if(getPlaybackMode()==PlayerMode.MUSIC) {
			dimControlsIfUnavailable();
		}
		setNavButtonsClickable(true);//Nav Buttons enabled back
		onPlaybackReady();
		
		showExpandHandleTitle(true);
		updateProgressBars();	
		// playerService is dereferenced without a null check, so this callback assumes the service
		// is bound.
		totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
		// Cache state is applied only to non-live playback.
		if(getPlaybackMode()!=PlayerMode.LIVE_STATION_RADIO) {
			onCacheStateChanged(ad);
			dimControlsIfUnavailable();
		}
		selectRouteOutput();
	}
	
	public void setDiscover(Discover discover) {
		this.discover = discover;
	}

	@Override
	public void onLiveStationDetailsChanged(LiveStationDetails details) {
		try {
			liveStationDetails = details;

			// A null details value clears liveStationDetails2 but keeps the last texts on screen.
			if (details != null) {

				if(getPlaybackMode()==PlayerMode.LIVE_STATION_RADIO && playerService !=null)
				{
					prepareLiveStation();

					// When collapsed, the current item is shown as "now playing". When expanded,
					// the next item is shown as "coming up next", and only if one exists.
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
				liveStationDetails2 = null;
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	void updateLiveStationInfo(LiveStationDetails details, boolean nowPlaying) {
	
		if (nowPlaying) {
			albumText.setText(R.string.text_now_playling);
		} else {
			albumText.setText(R.string.text_coming_up_next);
		}
		try {
			// A title of "no" in any letter case means no info is available, and the current texts
			// are kept.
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
	
	protected void openComments(MediaItem mediaItem) {
		Intent intent = new Intent(activity.getApplicationContext(), CommentsActivity.class);
		// SINGLE_TOP reuses an existing CommentsActivity at the top of the stack instead of
		// stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Bundle planetData = new Bundle();
		planetData.putSerializable("extra_data_media_item", mediaItem);
		planetData.putBoolean("extra_data_do_show_title", true);
		planetData.putString("flurry_source_section", AnalyticsKeys.AnalyticsSection.FullPlayer.toString());
		intent.putExtras(planetData);
		activity.startActivity(intent);
	}

	public void setMusicCategories(MusicCategoriesResponse categories) {
		this.categoriesResponse = categories;
	}
	
	@Override
	public void onTrackPrepared(Track track)  {
		// A null track is ignored, leaving all player state as it was.
		if(track==null)
			return;
			
		try {
			refreshForTrack(track);
		} catch (Exception e) {
			Logger.logException(e);
		}
		try {
			// A track prepared but not yet playing is treated as an ad being shown. The flag is
			// cleared on playback start, on error and on queue finish.
			if(!playerService.isPlaying()) {
				isAdShowing = true;
			}

			resetFlags();
			
			// Timer and periodic update are chosen per mode. Only live radio runs the periodic
			// update, and only top-artists radio runs the timer. Every other mode cancels both.
			if (playerService.getPlayMode() == PlayerMode.MUSIC) {
				showExpandHandleTitle(true);
				refreshTrackInfo();
				
				cancelTimer();
			} else if (playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
				startPeriodicUpdate();
				cancelTimer();
			}
			else if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {
				startTimer();
				cancelPendingUpdate();
			}
			else {
				cancelTimer();
				refreshTrackInfo();
				cancelTimer();
				cancelPendingUpdate();
			}
			if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
				pagerAdapter.getQueueFragment().onTrackPrepared(track);
			}
		} catch (Exception e) {
				Logger.logException(e);
		}
		// With caching off, the download indicator is reset to 0 for each prepared track.
		if(!appSettings.isCacheEnabled()) {
			onDownloadProgress(0);
		}
	}

	@Override
	public void onSecondaryProgress(Track currentTrack, int progress) {
		if (seekBar != null) {
			seekBar.setSecondaryProgress(progress);
		}
	}
	
	@Override
	public void onPlaybackError(PlayerService.PlaybackError error) {
		Logger.logWarning("PlayerBarFragment", "An Error occured while playing: " + error.toString() + " :: " + hasPlaybackError);
		isAdShowing = false;
		if (error == PlayerService.PlaybackError.NO_CONNECTIVITY) {
			// On tablets, no dialog is shown for lost connectivity.
			if(HomeActivity.sIsTablet) {
			} else {
				((MainActivity)activity).showNoConnectionDialog(new MainActivity.ConnectionCallback() {});
			}
		} else if (error == PlayerService.PlaybackError.DATA_ERROR) {	
		} else if (error == PlayerService.PlaybackError.SERVER_ERROR) {
		}
		// hasPlaybackError is static. The automatic skip to the next track happens only while it
		// is still false, so repeated server errors do not chain skips.
		if (error == PlayerService.PlaybackError.SERVER_ERROR) {
			if (hasPlaybackError == false) {
				hasPlaybackError = true;

				if(nextButton != null) {
					nextButton.performClick();
				}
				Logger.logWarning("PlayerBarFragment", "An Error occured while playing: 1");

			}
		}
		updateProgressBars();
		updatePlayPauseIcon();
		if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
			pagerAdapter.getQueueFragment().onPlaybackError(error);
		}
	}


	
	protected void performSearch(String searchTerm) {
		Bundle bundle = new Bundle();
		bundle.putString("fragment_argument_query", searchTerm);
		bundle.putString("fragment_argument_type", "");
		bundle.putString("fragment_argument_type_id", "0");
		bundle.putString("flurry_search_action_selected", backgroundText);
		bundle.putBoolean("from_full_player", true);

		// Any host other than HomeActivity is cast to MainActivity.
		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).openSearchFromFullPlayer(bundle);
		} else {
			((MainActivity) activity).openSearch(searchTerm, AnalyticsKeys.SearchKeys.ActionBarSearch.toString(), false);
		}
	}

	public void addTracksToQueue(List<Track> tracks, String source) {
		// Offline mode allows enqueuing without connectivity.
		if (!AppUtils.isDeviceOnline() && !appSettings.isOfflineModeEnabled()) {
			((MainActivity)activity).showNoConnectionDialog(new MainActivity.ConnectionCallback() {});
		} else {
			try {
				((MainActivity) activity).getPlayerBarFragment().enqueueTracks(tracks, source);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void playTracks(List<Track> tracks, String source, String section) {

		// When a non-music queue is loaded, the queue is replaced outright and playback starts.
		// The duplicate filtering below is skipped.
		if(playerService!=null && playerService.isQueueLoaded() && playerService.getPlayMode()!=PlayerMode.MUSIC) {
			playerService.setPlayingQueue(tracks, PlayerMode.MUSIC);
			playerService.startPlayback(source, section);
			return;
		}
		// The list is copied so the caller's list is not changed. Only the first track matching
		// the current track's id is dropped, so it is not queued twice.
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

			// currentTrack is cleared whether or not a match was found.
			currentTrack = null;
		}

		if (!AppUtils.isDeviceOnline() && !appSettings.isOfflineModeEnabled()) {
			((MainActivity) activity).showNoConnectionDialog(new MainActivity.ConnectionCallback() {});
		} else {
			try {
				PlayerBarFragment f = ((MainActivity) activity).getPlayerBarFragment();
				if (f != null) {
					f.addToQueue(toQueue, source, section, false, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void playTracksFrom(List<Track> tracks, String source, String section, int position) {
		currentTrackIndex = position;

		PlayerBarFragment f = ((MainActivity) activity).getPlayerBarFragment();
		if (f != null) {
			f.playTracksAtIndex(tracks, source, section, currentTrackIndex);
		}
		// The index is kept only for this call and is always reset to 0 afterwards.
		currentTrackIndex = 0;

	}

	public void setPlayOnLoad(boolean playOnLoad) {
		this.isTrackLoaded = playOnLoad;
	}

	@Override
	public void onQueueFinished() {
		isAdShowing = false;
		Logger.logWarning("PlayerBarFragment", "Done with the party, finished playing the queue.");
		if (playerService != null) {
			playerService.setActive(false);
		}

		clearPlayer();

		showExpandHandleTitle(true);
		if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
			pagerAdapter.getQueueFragment().onQueueFinished();
		}
	}

	@Override
	public void onTrackSkipped(int numberOfTracksSkipped) {
		playerService.onTracksSkipped();
	}


	@Override
	public void onTrackPlaybackStarted(Track currentTrack) {

		Logger.logWarning("PlayerBarFragment", "Starts playing track: " + currentTrack.getId());

		// Source precedence: live radio, then local, then an mp3 URL, then offline, with HLS
		// otherwise. Elapsed time is now minus lastProgressTime. For example, 125000 − 5000 gives
		// 120000 ms.
		if (currentTrackId == currentTrack.getId()) {

			String source = "HLS";
			if (playerService != null && playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
				source = "Live Radio";
			} else if (currentTrack.isLocal()) {
				source = "Local";
			} else if (!TextUtils.isEmpty(currentTrack.getMediaUrl()) && currentTrack.getMediaUrl().contains("mp3")) {
				source = "MP3";
			} else if (currentTrack.isOffline()) {
				source = "Offline";
			}
			lastCacheTime = (System.currentTimeMillis() - lastProgressTime);

			AnalyticsTracker.logSongPlayTime(getActivity(), source, lastCacheTime, currentTrack.getTitle());

		}
		// Both values are reset, so a later start logs nothing unless they are set again.
		currentTrackId = 0;
		lastProgressTime = 0;

		if (HomeActivity.instance != null) {
			HomeActivity.instance.hideMiniPlayer();
		}

		isExpandHandleHidden = false;


		isAdShowing = false;

		updateForTrack(currentTrack);
		scheduleHide();
		updateRefreshHandler();

		if (pagerAdapter != null && pagerAdapter.getQueueFragment() != null) {
			pagerAdapter.getQueueFragment().onTrackPlaybackStarted(currentTrack);
		}

		updatePageVisuals(false);
	}

	@Override
	public void onOptionSelected3(String text) {

		try {
			if (text.equals("Share")) {
				share();
			} else if (text.equals("Similar")) {
				showSimilar();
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


				// Requires a live HomeActivity instance and an attached activity. The details item
				// is built from the service's current track, and ScreenTracker is cleared before
				// the action is handled.
				if (HomeActivity.instance != null && getActivity() != null) {
					Track track = playerService.getCurrentTrack();
					
					MediaItem data = new MediaItem(track.getId(),
							track.getTitle(), track.getAlbumName(), track.getArtistName(),
							track.getImageUrl(), track.getBigImageUrl(),
							MediaType.TRACK.toString().toLowerCase(), 0, 0,
							track.getImages(), track.getAlbumId(),track.getTags());
					data.setMediaContentType(MediaContentType.MUSIC);
					data.setMediaType(MediaType.TRACK);
					ScreenTracker.clearScreens();

					// The hosting activity handles the action when it implements
					// MenuActionListener; otherwise HomeActivity.instance handles it.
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

}
