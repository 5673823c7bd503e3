package com.ixtania.myplay.activity.ui.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.BannerManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.DataUtils;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.effects.AudioEffectsManager;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.CustomDialog;
import com.ixtania.myplay.activity.ui.dialog.EqualiserAlertDialog;
import com.ixtania.myplay.activity.ui.dialog.PlaylistDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.util.AdManager;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtilsHost;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.vvproduction.jiosaavn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullMusicPlayerFragment extends BaseFragment implements ServiceConnection, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
															ResponseListener, PlayerService.PlayerEventListener, PlayerService.PlayerStateListener, PlayerService.PlayerProgressListener, PlayerGymModeFragment.GymModeListener,
															AppUtilsHost.ActivityListener, MediaOptionsPopup.OptionSelectionListener, PlayerSettingsPopup.MenuListener,
															FullPlayerOptionsPopup2.OnOptionSelectedListener {

	public static boolean isDragging;
	private static boolean isLyricsVisible;
	static int createCount = 0;
	public static boolean isFullPlayerShown = false;
	/**
	 * Static, so the equalizer toggle state is shared by all instances and kept across recreation.
	 */
	private static TwoStatesActiveButton.State currentButtonState = TwoStatesActiveButton.State.ACTIVE;
	PlayerGymModeFragment gymModeFragment;
	LiveStationDetails liveStationDetails;
	String mSearchTerm;
	private ImageView favoriteImage;
	private RelativeLayout cacheContainer;
	private LinearLayout controlsLayout;
	private Button gymModeCloseButton;
	private RelativeLayout bannerAdLayout;
	private RelativeLayout bannerAdLayoutSecondary;
	private TwoStatesActiveButton shuffleButton;
	LiveStationDetails liveStationDetails2;
	private EqualiserAlertDialog dialogHelper;
	private View rootView;
	private FragmentActivity activity;
	private DataManager dataManager;
	private AppPreferences appSettings;
	private FragmentManager fragmentManager;
	private AppUtilsHost bannerHelper;
	private SeekBar mSeekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ActiveButton playButton;
	private ActiveButton previousButton;
	private ActiveButton nextButton;
	private ViewPager viewPager;
	private PlayerPagerAdapter pagerAdapter;
	private RelativeLayout playerContainer;
	protected Bitmap albumBitmap;
	private RelativeLayout adBannerLayout;
	protected boolean isAdPlaying;
	private TwoStatesActiveButton equalizerToggle;
	private long lastTrackId2;
	private Object mediaRouter;
	boolean isFirstLoad;
	CustomCacheStateProgressBar cacheProgressBar;
	CustomDialog customDialog;
	private boolean mHoldingSeekBar;
	Handler handler;
	private AudioEffectsManager mPlayerListener;
	public PlayerService playerService;
	private MediaTrackDetails mediaTrackDetails;
	private String lastTrackTitle;
	int currentPage;
	Handler adRefreshHandler;
	Runnable cacheTask;
	boolean isPaused;
	boolean isDownloadable;
	boolean isAddToPlaylistAllowed;
	boolean isLyricsShown;
	boolean isVideoAvailable;
	boolean isFavorite;
	boolean isTriviaShown;
	long gymModeStartTime;
	float lastSlideOffset;
	boolean isCollapsed;
	Runnable hideRunnable;
	boolean isAnimating;
	Runnable animateRunnable;

	private static final int DIALOG_NO_NETWORK = 1018;

	/**
	 * Reacts to headset plug changes and refreshes the play/pause icon when the headset is
	 * unplugged.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.HEADSET_PLUG")){
			// The sticky broadcast delivered at registration only reports the current plug state,
			// so it is skipped; otherwise every registration would show an "unplugged" toast.
			if (!isInitialStickyBroadcast()) {
			    // A missing "state" extra gives -1. Only 0 (unplugged) and 1 (plugged) are
			    // handled; any other value falls through the switch.
			    int headSetState = intent.getIntExtra("state", -1);
			    switch (headSetState) {
			    case 0:
			        Logger.logSevere("PlayerBarFragment", "Headset unplugged");
			        // A failure while refreshing the icon or toasting is logged so the receiver
			        // never throws.
			        try {
			        	updatePlayPauseIcon();
			        Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Logger.logException(e);
					}
			        break;
			    case 1:
			        Logger.logSevere("PlayerBarFragment", "Headset plugged");
			        break;
			    }
			  }
			}
		 }

	 }

    /**
     * The gym-mode callbacks are cleared before removal so the fragment cannot call back into this
     * one while it animates out. The analytics event is sent whenever a start time is recorded,
     * even if the fragment is no longer visible.
     */
    private void closeGymMode() {
		Fragment fragment = fragmentManager.findFragmentByTag("PlayerGymModeFragment");
		if (null != fragment && fragment.isVisible()) {
			gymModeFragment = (PlayerGymModeFragment) fragment;
			gymModeFragment.setGymModeCallback((PlayerGymModeFragment.GymModeCallback) null);
			gymModeFragment.setGymModeListener((PlayerGymModeFragment.GymModeListener) null);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit, R.anim.slide_and_show_bottom_enter,
					R.anim.slide_and_show_bottom_exit);
			transaction.a(fragment);
			transaction.d();
			gymModeCloseButton.setClickable(true);
		}
		if (gymModeStartTime != 0){
			// Whole minutes, truncated: 150,000 ms elapsed gives 2, and anything under 60,000 ms
			// gives 0.
			int durationInMinutes = (int) ((System.currentTimeMillis() - gymModeStartTime) / 1000 / 60);
			Map <String, String> analyticsInfo = new HashMap<String, String>();
			analyticsInfo.put(AnalyticsKeys.AnalyticsKey.TimeOfDay.toString(), AppUtils.getTimeOfDay());
			analyticsInfo.put(AnalyticsKeys.AnalyticsKey.Duration.toString(), durationInMinutes + "");
			AnalyticsTracker.trackEvent(AnalyticsKeys.AnalyticsKey.GymModeUsed.toString(), analyticsInfo);
		}
	}
	
	/**
	 * Logged-out users get the login dialog instead. The "extra_screen_source" argument tells the
	 * dialog which screen opened it.
	 */
	private void showPlaylistDialog() {
		try {
			if (dataManager.isUserLoggedIn()) {
				List<Track> tracks = new ArrayList<Track>();
				tracks.add(playerService.getCurrentPlayingTrack());
				PlaylistDialog playlistDialog = PlaylistDialog.newInstance(tracks, false, AnalyticsKeys.AnalyticsSource.FullPlayer.toString());
				String sourceScreen = null;
				Track track = playerService.getCurrentPlayingTrack();
				if (track != null) {
					// getSource() must be non-null here; a null source throws and is only logged,
					// and no dialog is shown.
					if (track.getSource().equals("mood_radio")) {
						sourceScreen = "radio_mood";
					} else if (track.getSource().equals("radio")) {
						MediaItem item = (MediaItem) track.getTag();
						if (item != null && item.isEra()){
							sourceScreen = "radio_era";
						} else if (item != null && item.getMediaType() == MediaType.ARTIST_OLD) {
							sourceScreen = "radio_artist";
						}
					} else if (track.getTag() != null
							&& track.getSource().equals("Recently Played")) {
						MediaItem item = (MediaItem) track
								.getTag();
						if (item != null && item.isEra()) {
							sourceScreen = "radio_era";
						} else if (item != null && item.getMediaType() == MediaType.ARTIST_OLD) {
							sourceScreen = "radio_artist";
						}
					}
				}
				
				// Any track that matched none of the radio cases above is reported as coming from
				// the full player.
				if (TextUtils.isEmpty(sourceScreen)) {
					sourceScreen = "full_player";
				}
				// The arguments created by newInstance are extended in place and set again, so the
				// values it put there are kept.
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
				playlistDialog.show(fragmentManager, "PlaylistDialogFragment");
				// Every close path (success, cancel) resets this flag through the listener.
				setDialogOpen(true);
			} else {
				((MainActivity) activity)
						.showLoginDialog(new MainActivity.LoginCallback() {
						});
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Returns true only on API 9+ when some installed activity can handle the audio-effect control
	 * panel intent; any exception gives false.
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
					// The cancel listener is attached after show(); cancelling is the only dialog
					// path here that resets the open flag.
					dialogHelper.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							setDialogOpen(false);
						}
					});
					setDialogOpen(true);
				}
			} else {
				AdManager.getInstance(getActivity()).markExternalLaunch();
				launchEqualizer();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Passes the player's audio session id so the effects panel applies to this player's output.
	 * The static toggle state outlives this fragment instance, so it carries over when the
	 * fragment is recreated.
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
	 * The seek bar is enabled even when no service is bound, whereas stopProgressUpdater disables
	 * it only when one is.
	 */
	private void startProgressUpdater() {
	    	Logger.logWarning("PlayerBarFragment", "startProgressUpdater");
			if (playerService != null) {
				playerService.startProgressUpdater();
			}
			mSeekBar.setEnabled(true);
		}

		private void stopProgressUpdater() {
		    if (playerService != null) {
		    	playerService.stopProgressUpdater();
		    	mSeekBar.setEnabled(false);
		    }
		}
		
		private void dimControlsIfUnavailable() {
			float alpha = 1.0f;
			// && binds tighter than ||, so controls dim while an audio ad plays, or while a
			// non-null current track is local.
			if(playerService != null && controlsLayout != null && (playerService.isAudioAdPlaying() || playerService.getCurrentPlayingTrack() != null && playerService.getCurrentPlayingTrack().isLocal() )) {
				alpha = 0.3f;
			}
			setViewAlpha(controlsLayout, alpha);
			setViewAlpha(cacheContainer, alpha);
			setViewAlpha(favoriteImage, alpha);
		}
		
		/**
		 * The localized "plays" label is looked up once and cached in mSearchTerm. With a current
		 * track and a visible title, both the title handle and the info bar are hidden, and the
		 * counts are written only when details are loaded.
		 */
		private void updatePlayCountInfo() {
			try {
				if (mSearchTerm == null) {
					mSearchTerm = AppUtils.getLocalizedText(activity, getResources().getString(R.string.media_details_no_of_play));
				}
				int mCurrentTrackIndex = getCurrentTrackIndex();
				RelativeLayout mContentInfoBar = (RelativeLayout) rootView.findViewById(R.id.rlExpandHandleFavorite);
				RelativeLayout rlExpandHandleTitle = (RelativeLayout) rootView.findViewById(R.id.rlExpandHandleTitle);
				if (mCurrentTrackIndex != -1) {
					if (rlExpandHandleTitle.getVisibility() == View.VISIBLE) {
						if (mediaTrackDetails != null) {
							rlExpandHandleTitle.setVisibility(View.INVISIBLE);
							mContentInfoBar.setVisibility(View.INVISIBLE);
							if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO
									|| lastTrackId2 != mediaTrackDetails.getId()) {
								lastTrackId2 = mediaTrackDetails.getId();
								String totalPlayed = "" + mediaTrackDetails.getNumOfPlays();
								String totalLiked = "" + mediaTrackDetails.getNumOfFav();
								TextView totalPlayedTextView = (TextView) rootView
										.findViewById(R.id.main_player_content_info_bar_text_played);
								TextView totalPlayedTextView1 = (TextView) rootView
										.findViewById(R.id.main_player_content_info_bar_text_played1);
								TextView totalLikedTextView = (TextView) rootView
										.findViewById(R.id.main_player_content_info_bar_text_favorite);
								Logger.logWarning("value", "totalPlayed value:" + totalPlayed);
								// Counts longer than 3 characters (1000 and above) go through
								// AppUtils.formatCount, e.g. "12345"; shorter ones are shown as
								// is.
								if (totalLiked.length() > 3) {
									totalLiked = AppUtils.formatCount(totalLiked, 0);
								}
								if (totalPlayed.length() > 3) {
									totalPlayed = AppUtils.formatCount(totalPlayed, 0);
									Logger.logWarning("value", "totalPlayed value new:" + totalPlayed);
								}
								totalPlayedTextView1.setText(mSearchTerm);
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
		 * The player bar and the rl3Dot container get the same height from
		 * AppUtils.getPlayerBarHeight; failures are swallowed.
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
		
		/**
		 * mediaRouter is held as Object; a null field returns null, and a non-MediaRouter value
		 * throws ClassCastException.
		 */
		private MediaRouter getMediaRouter() {
	        return (MediaRouter)mediaRouter;
	    }
				
	/**
	 * The anchor stays disabled while the popup is open so a second tap cannot open another one;
	 * dismissing re-enables it. "View video" is offered only when loaded details have video, and
	 * "view artist" only in discovery mode.
	 */
	private void showThreeDotsTopMenu(final View anchor) {

		try {
			
			boolean showViewVideo = (mediaTrackDetails != null && mediaTrackDetails.hasVideo());
			
			boolean showViewArtist = (getPlaybackMode() != null && getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC);
			
			PlayerSettingsPopup popup = new PlayerSettingsPopup(activity, anchor, showViewVideo, showViewArtist);
			popup.setListener(this);
			popup.show(anchor);
			anchor.setEnabled(false);
			popup.setDismissListener(new PlayerSettingsPopup.DismissListener() {
				@Override
				public void onDismiss() {
					anchor.setEnabled(true);
					setDialogOpen(false);
				}
			});
			setDialogOpen(true);
			
			AnalyticsTracker.trackAction(AnalyticsKeys.AnalyticsScreen.Player.toString(),
					AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(), "", 0L);

		} catch (Exception e) {
			Logger.logException(e);
		}

	}
	
	@SuppressLint("NewApi")
	private void onAdLoaded(AdData ad) {
		
	}

	/**
	 * A null handler throws inside the try and is only logged; isCollapsed is still cleared first.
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
	 * Snapshots the player bar's current live station and schedules animateRunnable once, 10 s
	 * (10,000 ms) from now.
	 */
	private void startPeriodicUpdate() {
		try {
			MainActivity mainActivity = (MainActivity) getActivity();
			liveStationDetails = mainActivity.getPlayerBar().currentLiveStation;
			if (liveStationDetails != null) {
				// The result of copy() is kept apart from liveStationDetails; with no live station
				// it keeps its previous value.
				liveStationDetails2 = liveStationDetails.copy();
			}
			// cancelPendingUpdate resets isCollapsed to false, so isCollapsed must be set to true
			// after this call, not before.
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
	 * Returns null while there is no adapter or current page holder.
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
	 * Popup options come from the flags currently held by this fragment; the anchor is disabled
	 * while the popup is open, as in the top menu.
	 */
	private void showThreeDotsBottomMenu(final View anchor) {

		try {

			MediaOptionsPopup popup = new MediaOptionsPopup(activity, isDownloadable, isAddToPlaylistAllowed, isLyricsShown, isTriviaShown, isVideoAvailable, isFavorite);
			popup.setListener(this);
			popup.show(anchor);
			anchor.setEnabled(false);
			popup.setDismissListener(new MediaOptionsPopup.DismissListener() {
				@Override
				public void onDismiss() {
					anchor.setEnabled(true);
					setDialogOpen(false);
				}
			});
			setDialogOpen(true);
			
			AnalyticsTracker.trackAction(AnalyticsKeys.AnalyticsScreen.Player.toString(),
					AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(), "", 0L);

		} catch (Exception e) {
			Logger.logException(e);
		}

	}
	
	private void showOverflowMenu(final View anchor) {

		try {
			FullPlayerOptionsPopup2 popup = new FullPlayerOptionsPopup2(activity);
			popup.setListener(this);
			popup.show(anchor);
			anchor.setEnabled(false);
			popup.setDismissListener(new FullPlayerOptionsPopup2.DismissListener() {
				@Override
				public void onDismiss() {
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
	 * Both banner layouts are hidden first, so every path that does not reach loadBanner leaves
	 * them hidden. The mini-player banner is only shown when no ad or load is in progress, the
	 * mode is not live, top-artist or discovery radio, caching is neither full nor running, and
	 * the app is online.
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
			if (!isAdPlaying && !playerService.isLoading() && !isActionButtonFragmentShown() && !playerService.isAudioAdPlaying()) {
				// check if ad display is allowed
				BannerManager bannerManager = BannerManager.getInstance(activity);
				if ((playerService == null || (playerService.getPlayMode() != PlayerMode.LIVE_STATION_RADIO && playerService.getPlayMode() != PlayerMode.TOP_ARTISTS_RADIO
						&& playerService.getPlayMode() != PlayerMode.DISCOVERY_MUSIC))
						&& !AudioCacheHelper.isCachingFull(getActivity()) && !AudioCacheHelper.isCachingInProgress(getActivity()) && !appSettings.isOfflineMode()) {
					// If the fragment is hidden, detached or showing lyrics, the check is retried
					// through cacheTask 5 s (5,000 ms) later instead of loading now.
					if (this.isVisible() && !this.isDetached() && !isLyricsVisible && (playerService == null || !playerService.isAudioAdPlaying())) {
						if (adBannerLayout == null) {
							adBannerLayout = getMiniPlayerLayout();
						}
						adBannerLayout.setVisibility(View.VISIBLE);
						// The banner's grandparent is cast to RelativeLayout and made visible too,
						// otherwise the banner would stay inside a hidden container.
						RelativeLayout parent = (RelativeLayout) adBannerLayout.getParent().getParent();
						parent.setVisibility(View.VISIBLE);
						bannerManager.loadBanner(getActivity(), adBannerLayout, AdUnits.Placement.Music_Player);
						final View dividerMini = getMiniPlayerDivider();
						if (dividerMini != null) {
							dividerMini.setVisibility(View.VISIBLE);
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
			Logger.logException(e);
		}
	}
	
	/**
	 * The second block below runs after the mode-specific one and can override it. While playing
	 * or paused, "previous" is only active in MUSIC mode, and "next" stays off only for live
	 * radio.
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
				// Shuffling needs at least two queued tracks, so an empty or single-track queue
				// disables it.
				if (playerService.getPlayingQueue().size() <= 1) {
					shuffleButton.setEnabled(false);
				} else {
					shuffleButton.setEnabled(true);
				}
			}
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
			// Other components learn of queue changes only through this broadcast, so callers pass
			// true only when the queue changed.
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
	 * Passing cachingPassed = true always takes the play path, even while playing. Offline, only a
	 * cached or local track is played; otherwise the no-network dialog is shown. isPlayAllowed
	 * stays false so play() is not called a second time.
	 */
	private void togglePlayPause(boolean cachingPassed) {

		if (!cachingPassed && playerService != null && playerService.isPlaying()) {
			playerService.pause();
		} else {
			boolean isPlayAllowed = true;
			if (appSettings.isOfflineMode()) {
				
				isPlayAllowed = false;
				Track track =playerService.getCurrentPlayingTrack();
				if (track != null) 
				{
					if (AudioCacheManager.getTrackCacheState(activity, "" + track.getId()) == CacheStatus.State.CACHED) {
					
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

	/**
	 * Falls back to the track's own album name unless loaded details match this track's id and the
	 * track has no album info.
	 */
	private String getTrackSubtitle(Track track) {
		// Prefer the loaded details' album name when they belong to this track
		return (mediaTrackDetails != null && track.getId() == mediaTrackDetails.getId() && track.getAlbumInfo() == null)
				? DataUtils.decodeText(mediaTrackDetails.getAlbumName()) : track.getAlbumName();
	}

	/**
	 * Removes the action-button fragment if an audio ad plays, the state is not INTIALIZED, or the
	 * tagged fragment is not one of the two action-button types, and then hides the additional
	 * container. Nothing happens when no fragment has the tag.
	 */
	private void removeActionButtonFragment(boolean animated) {
		try {
			FragmentTransaction tx = fragmentManager.beginTransaction();
			Fragment fragment = fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag");
			if (playerService.isAudioAdPlaying() || (playerService.getState() != PlayerService.PlaybackState.INTIALIZED) || fragment == null || (!(fragment instanceof ActionButtonFragment) && !(fragment instanceof ActionButtonFragment2))) {
				if (fragment != null) {
					tx.a(fragment);
					tx.e();
					rootView.findViewById(R.id.full_player_container_addtional).setVisibility(View.GONE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
