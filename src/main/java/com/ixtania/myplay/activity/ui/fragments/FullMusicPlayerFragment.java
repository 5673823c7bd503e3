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

/**
 * Full-screen player fragment. It binds to the player service through ServiceConnection and
 * receives the player's event, state and progress callbacks, along with clicks, seek bar changes,
 * popup selections and gym mode callbacks.
 */
public class FullMusicPlayerFragment extends BaseFragment
		implements ServiceConnection,
		View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,
		ResponseListener,
		PlayerService.PlayerEventListener,
		PlayerService.PlayerStateListener,
		PlayerService.PlayerProgressListener,
		GymModeFragment.GymModeListener,
		AppUtilsHost.ActivityListener,
		MediaOptionsPopup.OptionSelectionListener, PlayerSettingsPopup.MenuListener,
		FullPlayerOptionsPopup2.OnOptionSelectedListener {

	/**
	 * Static fields are shared by every instance of this fragment and outlive any one of them, so
	 * a newly created fragment starts with the values the last one left behind.
	 */
	public static boolean isFullPlayerShown;
	private static BitmapDrawable albumArtDrawable;
	private static boolean isLyricsVisible;
	private static long lastUpdateTime = 0L;
	private static int currentPageIndex = 0;
	static int openCount = 0;
	private static long currentTrackId = 0L;
	private static long lastProgressTime = 0L;
	private static long lastCacheTime = 0L;
	public static boolean isQueueChanged = false;
	public static boolean isRefreshNeeded = false;
	private static TwoStatesActiveButton.State currentButtonState
			= TwoStatesActiveButton.State.ACTIVE;
	private static long lastTrackId = 0L;
	/**
	 * Page indices 0 to 3. They are public and non-final, so any class can reassign them.
	 */
	public static int PAGE_NOW_PLAYING = 0;
	public static int PAGE_LYRICS = 1;
	public static int PAGE_ARTIST = 2;
	public static int PAGE_RADIO = 3;
	GymModeFragment gymModeFragment;
	LiveStationDetails liveStationDetails;
	String mtvAd;
	ProgressBar loadingProgressBar;
	ProgressBar bufferingProgressBar;
	int selectedPageIndex;
	private ActiveButton likeButton2;
	private ImageView artworkImage;
	private RelativeLayout seekBarContainer;
	private RelativeLayout actionContainer;
	private LinearLayout controlsLayout;
	private TextView titleView;
	private TextView artistText;
	private TextView albumText;
	private Button closeButton;
	private ImageView backgroundImage;
	private RelativeLayout bannerAdLayout;
	private RelativeLayout bannerAdLayoutSecondary;
	private ImageView lyricsImage;
	private LinearLayout bottomControls;
	private TwoStatesButton favoriteButton;
	private TwoStatesActiveButton favoriteButton2;
	private ThreeStatesActiveButton repeatButton;
	private LinearLayout actionsLayout;
	private TwoStatesButton lyricsOptionButton;
	private String currentSongTitle;
	private String currentSongId;
	private android.support.v4.content.c_2 localBroadcastManager;
	private FavoriteStateReceiver broadcastReceiver;
	private TrackReloadReceiver trackReloadReceiver;
	private PlayStateReceiver playStateReceiver;
	LiveStationDetails liveStationDetails2;
	private EqualiserAlertDialog dialogHelper;
	private View rootView;
	private FragmentActivity activity;
	private DataManager dataManager;
	private AppPreferences appSettings;
	private android.support.v4.app.i fragmentManager;
	private AppUtilsHost bannerHelper;
	private RelativeLayout additionalContainer;
	private SeekBar seekBar;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private ActiveButton playButton;
	private ActiveButton nextButton;
	private ActiveButton likeButton;
	private Object mediaRouter;
	private Object mediaRouterCallback;
	private Object mediaRouteSelector;
	private Object mediaRouteButton;
	private ImageView artistImageView;
	private ImageView albumArtView;
	private int dominantColor;
	private ViewGroup bottomPanel;
	private View bottomShadow;
	private DiscoverSearchResultIndexer searchIndexer;
	private ViewPager viewPager;
	private PlayerPagerAdapter pagerAdapter;
	private RelativeLayout cacheContainer;
	private Bitmap albumBitmap;
	private MusicCategoriesResponse categoriesResponse;
	private RelativeLayout adBannerLayout;
	private long lastRefreshTime;
	private boolean isTrackLoaded;
	private DetailsListener detailsListener;
	private Discover discover;
	private TwoStatesActiveButton shuffleButton;
	private long lastSeekTime;
	private HeadsetPlugReceiver headsetPlugReceiver;
	private Object pendingTaskD;
	boolean isGymMode;
	CustomCacheStateProgressBar cacheProgressBar;
	TrendNowDialog bottomSheet;
	/**
	 * Final, so every constructor must assign these two exactly once.
	 */
	private final boolean isFirstLaunch;
	private final long createdAt;
	private boolean isShuffled;
	private boolean isDragging2;
	Handler adRefreshHandler;
	private AudioEffectsManager mPlayerListener;
	public PlayerService playerService;
	private MediaTrackDetails trackDetails;
	private String backgroundText;
	public Track currentTrack;
	int currentPosition;
	Track mPendingTrack;
	private String artistBannerImageUrl;
	public boolean isPlayerReady;
	boolean isSeeking;
	Runnable hideRunnable;
	int autoRotateDelay;
	Handler autoRotateHandler;
	Handler uiHandler;
	Runnable updateRunnable;
	boolean isExpandHandleHidden;
	boolean isBuffering;
	boolean isPrepared;
	boolean isPaused;
	boolean isCompleted;
	boolean isRadioPlaying;
	boolean isCasting;
	boolean isOfflineMode;
	boolean isVideoPlaying;
	boolean isAnimating;
	boolean isLyricsLoaded;
	boolean isAdShown;
	boolean isQueueUpdated;
	private View.OnClickListener clickListener;
	private MediaItemOptionListener mediaItemOptionListener;
	private MediaItemOptionListener secondaryOptionListener;
	public MediaItem mediaItem;
	private boolean isAdPlaying;
	long playbackPosition;
	float progressRatio;
	String mSearchTerm;
	private int bufferedPercent;
	Runnable animateRunnable;
	private int bottomPanelHeight;
	PlayerMode currentPlayerType;
	private Runnable refreshRunnable;
	private boolean isReceiverRegistered;
	Runnable hideControlsRunnable;
	boolean isAutoRotateEnabled;
	boolean isFirstTrack;
	Runnable seekRunnable;
	boolean isAdRequested;
	Runnable adRunnable;

	/**
	 * Refreshes the play/pause icon when the play state changes.
	 */
	class PlayStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared with equals() on the action itself, so an intent with no
			// action throws a NullPointerException here.
			String action = intent.getAction();
			// Only the play state action changes the UI. The video player start and end actions
			// fall through with no effect.
			if (action.equals("com.ixtania.myplay.activity.intent.action.play_state_changed")) {
				FullMusicPlayerFragment.this.updatePlayPauseIcon();
			} else if (!action.equals("com.ixtania.myplay.activity.intent.action.video_player_start")
					&& action.equals("com.ixtania.myplay.activity.intent.action.video_player_end")) {
			}
		}
	}

	/**
	 * Reacts to the system headset plug broadcast. Only an unplug event updates the UI.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// HEADSET_PLUG is sticky, so registering the receiver immediately redelivers the last
			// plug state. Skipping that initial broadcast keeps registration from showing an
			// "unplugged" toast for an old event.
			if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")
					&& !this.isInitialStickyBroadcast()) {
				// A missing extra reads as -1 and lands in the default branch, which does nothing.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						Logger.logSevere("PlayerBarFragment", "Headset unplugged");

						// The icon update and toast are wrapped so that any exception they throw
						// is only logged and never escapes onReceive.
						try {
							FullMusicPlayerFragment.this.updatePlayPauseIcon();
							Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
						} catch (Exception exception) {
							Logger.logException(exception);
						}
						break;
					// Plugging a headset in is only logged. The play/pause icon is refreshed only
					// on unplug.
					case 1:
						Logger.logSevere("PlayerBarFragment", "Headset plugged");
						break;
					default:
						break;
				}
			}

		}
	}

}
