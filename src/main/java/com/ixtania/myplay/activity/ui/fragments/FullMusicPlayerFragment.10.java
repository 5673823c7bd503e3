package com.ixtania.myplay.activity.ui.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStore;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.ThreeStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppRater;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtilsHost;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullMusicPlayerFragment extends BaseFragment implements ServiceConnection, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ResponseListener, PlayerService.PlayerEventListener, PlayerService.PlayerStateListener, PlayerService.PlayerProgressListener,
        PlayerDetailsFragment.Listener, AppUtilsHost.ActivityListener, MediaOptionsPopup.OptionSelectionListener, PlayerSettingsPopup.MenuListener, FullPlayerOptionsPopup2.OnOptionSelectedListener {

    /**
     * Static, so the value is shared by every instance and visible to other classes.
     */
    public static boolean isFullPlayerShown = false;

    /**
     * The page type is compared against the last pager page before that page is cast to
     * PlayerQueueFragment. The field is public, static and non-final, so changing it anywhere
     * changes which page gets reloaded.
     */
    public static int PAGE_ARTIST = 2;

    private FragmentActivity activity;
    private DataManager dataManager;
    private AppPreferences appSettings;
    private FragmentManager fragmentManager;
    TrendNowDialog bottomSheet;
    private FavoriteStateReceiver broadcastReceiver;
    /**
     * Counts onCreate calls across all instances for the life of the process. No shown code resets
     * it.
     */
    static int createCount = 0;
    private TrackReloadReceiver trackReloadReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private MediaTrackDetails trackDetails;
    private PlayerPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    public PlayerService playerService;
    ProgressBar loadingProgressBar;
    private String currentSongId;
    private String currentSongTitle;
    private Button closeButton;
    private ImageView favoriteImage;
    private String backgroundText;
    private boolean isFirstLoad;
    private HeadsetPlugReceiver headsetPlugReceiver;
    boolean isPaused;
    private ActiveButton likeButton;
    private ActiveButton nextButton;
    boolean isGymMode;
    boolean isAdShowing;
    CustomCacheStateProgressBar cacheProgressBar;
    boolean isExpandHandleHidden;
    private AppUtilsHost bannerHelper;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createCount++;
        Logger.log("FullMusicPlayerFragment :::::::::::::::::::::::::::: onCreateView");
        fragmentManager = getChildFragmentManager();
        // While this activity is in front, the hardware volume keys adjust the music stream.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        broadcastReceiver = new FavoriteStateReceiver(this);
        trackReloadReceiver = new TrackReloadReceiver();
        Resources resources = getResources();
        // The id and title start from localized resource text rather than from a track.
        currentSongId = AppUtils.getLocalizedText(activity,
                resources.getString(R.string.live_radio_blue_title));
        currentSongTitle = AppUtils.getLocalizedText(activity,
                resources.getString(R.string.radio_top_artist_radio));
        headsetPlugReceiver = new HeadsetPlugReceiver();
        // Headset plug changes are system broadcasts, so the receiver is registered on the
        // activity, not on localBroadcastManager. Unregistering must use that same activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        activity.registerReceiver(headsetPlugReceiver, filter);

        }

    @Override
    public void onClick(View v) {
        // While an ad plays, only play/pause and the minimize handles act. Every other button only
        // shows the "playing advertisement" toast.
        if (playerService != null && playerService.isPlayingAd()) {
            switch (v.getId()) {
                case R.id.main_player_bar_button_play:
                case R.id.main_player_bar_button_play_handle:
                    try {
                        if (playerService != null && !playerService.isLoading()) {
                            // During an ad the play button can only resume a paused ad. Tapping it
                            // while the ad runs shows the toast instead of pausing.
                            if (playerService.getPlayState() == PlayerService.PlaybackState.PAUSED)
                            {
                                togglePlayPause(v.isSelected());
                                // This goes out through Context.sendBroadcast, so receivers
                                // registered only with localBroadcastManager never see this
                                // action.
                                activity.sendBroadcast(new Intent(
                                        "com.ixtania.myplay.activity.intent.action.play_state_changed"));
                            } else {
                                AppUtils.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                    break;
                case R.id.rlExpandHandle:
                case R.id.main_player_bar_text_container_handle:
                case R.id.main_player_bar_handle:
                    // Minimizing goes through the activity's back handling, the same path as the
                    // system back key. Nothing happens while isBackPressBlocked() is true.
                    if (activity != null && !isBackPressBlocked())
                        activity.onBackPressed();
                    break;
                default:
                    AppUtils.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.ivDownArrow:
                    if (activity != null && !isBackPressBlocked()) {
                        activity.onBackPressed();
                        // The minimize action is logged only when the back press actually ran.
                        AnalyticsTracker.logScreenAction(
                                AnalyticsKeys.AnalyticsScreen.Player.toString(),
                                AnalyticsKeys.AnalyticsAction.Minimize.toString(),
                                "", 0);
                    }
                    break;

                case R.id.main_player_bar_text_container_handle:
                case R.id.rlExpandHandle:
                case R.id.main_player_bar_handle:
                    if (activity != null && !isBackPressBlocked())
                        activity.onBackPressed();
                    break;

                case R.id.main_player_bar_button_play:
                case R.id.main_player_bar_button_play_handle:
                    try {
                        // Outside an ad, taps are also ignored while the service is preparing, not
                        // only while it is loading.
                        if (playerService != null && !playerService.isLoading() && !playerService.isPreparing()) {
                            // Once the whole queue has completed, play replays the queue instead
                            // of toggling. The state-change broadcast is sent in both cases.
                            if (playerService.getPlayState() == PlayerService.PlaybackState.COMPLETED_QUEUE) {
                                playerService.replayQueue();
                            } else {
                                togglePlayPause(v.isSelected());
                            }
                            activity.sendBroadcast(new Intent(
                                    "com.ixtania.myplay.activity.intent.action.play_state_changed"));
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                    break;

                case R.id.main_player_bar_button_previous:
                    // The wait guard reads the static PlayerService.instance, not the bound
                    // playerService field. It therefore applies even before this fragment is
                    // bound. isAdShowing also blocks skipping, and both skip paths below set it to
                    // true.
                    if ((PlayerService.instance != null && PlayerService.instance.getPlayState() == PlayerService.PlaybackState.INTIALIZED) || isAdShowing) {
                        AppUtils.makeToast(activity, "Please wait...", Toast.LENGTH_SHORT).show();
                    } else {
                        Track track = null;
                        // Set on every unblocked previous tap, whether or not the track changes.
                        isGymMode = true;
                        if (playerService != null && !playerService.isLoading() && playerService.hasPrevious()) {
                            if (appSettings.isSaveOfflineMode()) {
                                // step back to the nearest earlier track that can play offline
                                List<Track> trackList = getTrackList();
                                // The scan starts one below the current index and walks down to 0.
                                // With current index 5 it checks 4, 3, 2, 1, 0. With current index
                                // 0 the loop never runs and indexObj stays -1.
                                int currentTrackIndex = getCurrentTrackIndex();
                                currentTrackIndex = currentTrackIndex - 1;
                                int indexObj = -1;
                                for (int i = currentTrackIndex; i >= 0; i--) {
                                    Track track2 = trackList.get(i);
                                    if (track2 != null) {
                                        String trackId = track2.getId() + "";
                                        CacheStore.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity.getApplicationContext(), trackId);
                                        // A local track is accepted before its cache state
                                        // matters. Otherwise only CACHED is accepted, so partly
                                        // cached tracks are passed over.
                                        if (track2.isLocal()) {
                                            indexObj = i;
                                            break;
                                        }
                                        if (cacheState == CacheStore.CacheState.CACHED) {
                                            indexObj = i;
                                            break;
                                        }
                                    }
                                }
                                if (indexObj != -1) {
                                    playerService.playFromPosition(indexObj);
                                    isAdShowing = true;
                                } else {
                                    // When no earlier offline track exists, the message appears
                                    // only if the service is playing. Otherwise the tap silently
                                    // does nothing.
                                    if (playerService != null && isServicePlaying()) {
                                        AppUtils.showNoOfflineSongsMessage(getActivity());
                                    }
                                }
                            } else {
                                track = playerService.playPrevious();
                            }
                            // track is assigned only on the online path, so this block never runs
                            // after an offline-mode previous.
                            if (track != null) {
                                try {
                                    isAdShowing = true;
                                    closeButton.setClickable(true);
                                    favoriteImage.setClickable(true);
                                    bannerHelper.handleAction(100002);
                                } catch (Exception e) {
                                    Logger.error(FullMusicPlayerFragment.this
                                                    .getClass().getName() + ":1139",
                                            e.toString());
                                }
                            }
                        }
                        // The skip events are logged whenever the tap is not blocked, even when no
                        // track changed.
                        AnalyticsTracker
                                .logEvent(AnalyticsKeys.AnalyticsKey.PrevFromFullPlayer.toString());
                        AnalyticsTracker
                                .logScreenAction(AnalyticsKeys.AnalyticsScreen.Player
                                                .toString(),
                                        AnalyticsKeys.AnalyticsAction.SkipToPrevious
                                                .toString(), "", 0);
                    }
                    break;

                case R.id.main_player_bar_button_next:
                case R.id.main_player_bar_button_next_handle:
                    if ((PlayerService.instance != null && PlayerService.instance.getPlayState() == PlayerService.PlaybackState.INTIALIZED) || isAdShowing) {
                        AppUtils.makeToast(activity, "Please wait...", Toast.LENGTH_SHORT).show();
                    } else {
                        isGymMode = true;
                        if (playerService != null && !playerService.isLoading()) {
                            if (playerService.hasNext()) {
                                if (appSettings.isSaveOfflineMode())
                                {
                                    // step forward to the nearest later track that can play offline
                                    List<Track> trackList = getTrackList();
                                    int currentTrackIndex = getCurrentTrackIndex();
                                    int indexObj = -1;
                                    // The scan covers current+1 up to the last index. In a
                                    // 10-track list with current index 7 it checks 8 and 9 only.
                                    // Null entries are skipped.
                                    for (int i = currentTrackIndex + 1; i < trackList.size(); i++) {
                                        Track track2 = trackList.get(i);
                                        if (track2 == null) {
                                            continue;
                                        }
                                        String trackId = track2.getId() + "";
                                        CacheStore.CacheState cacheState = AudioCacheManager.getTrackCacheState(activity.getApplicationContext(),
                                                trackId);
                                        if (track2.isLocal()) {
                                            indexObj = i;
                                            break;
                                        }
                                        if (cacheState == CacheStore.CacheState.CACHED) {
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
                                    // In online mode playNext() is called only when the service
                                    // reports a next track.
                                    if (playerService.getNextTrack() != null) {
                                        playerService.playNext();
                                        isAdShowing = true;
                                    }
                                }
                                // Re-enabled whenever hasNext() is true, even if no skip happened.
                                // This is what lets a pending favorite tap be retried.
                                closeButton.setClickable(true);
                                favoriteImage.setClickable(true);
                            }

                        }
                        AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.NextFromFullPlayer.toString());
                        AnalyticsTracker.logScreenAction(AnalyticsKeys.AnalyticsScreen.Player.toString(), AnalyticsKeys.AnalyticsAction.SkipToNext.toString(), "", 0);
                    }
                    break;
                case R.id.main_player_bar_button_loop:
                    try {
                        AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.OnLoop.toString());
                        // The state the button reports at click time maps to a repeat mode: ACTIVE
                        // turns looping off, SECOND replays the song, and anything else turns
                        // looping on. If setRepeatMode throws, the catch below logs it and no
                        // toast appears.
                        ThreeStatesActiveButton loopButton = (ThreeStatesActiveButton) v;
                        ThreeStatesActiveButton.State loopState = loopButton.getState();
                        String toastMessage;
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
                        Logger.printStackTrace(e);
                    }
                    break;

                case R.id.main_player_bar_button_shuffle:
                    try {
                        AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.Shuffle.toString());
                        TwoStatesActiveButton shuffleButton = (TwoStatesActiveButton) v;
                        TwoStatesActiveButton.State shuffleState = shuffleButton.getState();
                        String toastMessage;
                        if (shuffleState == TwoStatesActiveButton.State.ACTIVE) {
                            toastMessage = AppUtils.getLocalizedText(activity, getResources()
                                    .getString(R.string.player_shuffle_mode_off));
                            playerService.disableShuffle();
                            AnalyticsTracker.logScreenAction(
                                    AnalyticsKeys.AnalyticsScreen.Player
                                            .toString(),
                                    AnalyticsKeys.AnalyticsAction.Shuffle
                                            .toString(), "", 0);
                        } else if (shuffleState == TwoStatesActiveButton.State.SECOND) {
                            toastMessage = AppUtils.getLocalizedText(activity, getResources()
                                    .getString(R.string.player_shuffle_mode_on));
                            playerService.enableShuffle();
                            AnalyticsTracker.logScreenAction(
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
                        // After shuffle changes, the queue page is reloaded so it reflects the new
                        // order.
                        updateControlButtons(true);
                        if (pagerAdapter != null) {
                            // The queue is expected on the last pager page. With 3 pages it checks
                            // index 2. The page is cast to PlayerQueueFragment only when its type
                            // equals PAGE_ARTIST.
                            int playlistIndex = pagerAdapter.getCount() - 1;
                            if (pagerAdapter.getPageType(playlistIndex) == PAGE_ARTIST) {
                                PlayerQueueFragment playerArtistFragment = (PlayerQueueFragment) pagerAdapter
                                        .getFragment(playlistIndex);
                                playerArtistFragment.reloadQueue();
                            }
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                    break;

                case R.id.main_player_content_actions_bar_button_playlist:
                    // && binds tighter than ||, so handleNoNetwork(1014) is only evaluated when
                    // the current track is not local. For a local track the tap returns without
                    // any no-network handling.
                    if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal() || handleNoNetwork(1014))
                        return;


                    AnalyticsTracker.logScreenAction(
                            AnalyticsKeys.AnalyticsScreen.Player.toString(),
                            AnalyticsKeys.AnalyticsAction.AddToPlaylist
                                    .toString(), "", 0);
                    showPlaylistDialog();
                    break;

                case R.id.main_player_content_info_bar_button_view_settings:
                    startPeriodicUpdate();
                    // Periodic updates are started before either menu opens. Live station and
                    // top-artist radio get the overflow menu; every other mode gets the three-dots
                    // menu.
                    if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO || getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
                        showOverflowMenu(v);
                    } else showThreeDotsTopMenu(v);
                    break;

                case R.id.main_player_bar_button_add_to_favorites_parent:
                case R.id.main_player_content_info_bar_button_favorite:
                case R.id.main_player_bar_button_add_to_favorites_:
                case R.id.main_player_bar_button_add_to_favorites:
                    if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal())
                        return;

                    // A login request ends the tap; after login, the favorite has to be tapped
                    // again.
                    if (!dataManager.isLoggedIn()) {
                        ((MainActivity) activity).requestLogin(
                                new MainActivity.ActivityCallback() {
                                });
                        return;
                    }

                    // The favorite icon is made unclickable when a request is sent below, and is
                    // made clickable again when the user skips tracks. While it is unclickable,
                    // further taps are dropped, so only one add or remove is in flight at a time.
                    if (!favoriteImage.isClickable()) {
                        return;
                    }

                    View selectedIcon = v;

                    // The parent and "_" variants take their selected state from favoriteImage.
                    // Every other favorite id reads the selected state of the tapped view itself.
                    if (v.getId() == R.id.main_player_bar_button_add_to_favorites_parent) {
                        selectedIcon = favoriteImage;
                    } else if (v.getId() == R.id.main_player_bar_button_add_to_favorites_) {
                        selectedIcon = favoriteImage;
                    }

                    if (handleNoNetwork(1010)) {
                        return;
                    }

                    if (dataManager.isLoggedIn()) {

                        try {
                            if (playerService != null) {
                                selectedIcon.setClickable(false);
                                Track track = playerService.getCurrentTrack();
                                // A selected icon means the track is already a favorite, so this
                                // removes it. Icons, count and track flags change before the
                                // server answers. The count is derived from trackDetails, which is
                                // not itself updated: a stored 120 shows formatCount(119) here and
                                // formatCount(121) on the add path.
                                if (selectedIcon.isSelected()) {
                                    closeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_media_details_fav_white), null, null);
                                    favoriteImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_main_player_favorites_white));
                                    // trackDetails is filled lazily from the static
                                    // PlayerService.instance rather than from the bound
                                    // playerService.
                                    if (trackDetails == null && track != null) {
                                        trackDetails = PlayerService.instance.getCurrentTrack().details;
                                    }

                                    if (trackDetails != null) {
                                        closeButton.setText(AppUtils.formatCount(trackDetails.getFavoriteCount() - 1));
                                        playerService.getCurrentTrack().setFavorite(false);
                                        PlayerService.instance.getCurrentTrack().setFavorite(false);
                                    }
                                    AnalyticsTracker
                                            .logScreenAction(AnalyticsKeys.AnalyticsScreen.Player
                                                            .toString(),
                                                    AnalyticsKeys.AnalyticsAction.Favorite
                                                            .toString(), "", 0);
                                    playerService.getCurrentTrack();
                                    // The result arrives through this fragment's ResponseListener
                                    // methods.
                                    dataManager
                                            .removeFromFavorites(String
                                                            .valueOf(track.getId()),
                                                    "song", this);
                                } else {
                                    closeButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_media_details_fav_blue), null, null);
                                    favoriteImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_main_player_favorites_blue));
                                    if (trackDetails == null && track != null) {
                                        trackDetails = PlayerService.instance.getCurrentTrack().details;
                                    }
                                    if (trackDetails != null) {
                                        closeButton.setText(AppUtils.formatCount(trackDetails.getFavoriteCount() + 1));
                                        playerService.getCurrentTrack().setFavorite(true);
                                        PlayerService.instance.getCurrentTrack().setFavorite(true);
                                    }

                                    playerService.getCurrentTrack();
                                    dataManager
                                            .addToFavorites(String
                                                            .valueOf(track.getId()),
                                                    "song", this);
                                    // Only adding a favorite counts as a significant event for the
                                    // rating prompt; removing one does not.
                                    new AppRater(activity)
                                            .recordSignificantEvent(true);
                                }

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
                                // Source is recorded only for the full-player and mini-player
                                // favorite ids. The other ids log without a Source key.
                                if (v.getId() == R.id.main_player_content_info_bar_button_favorite) {
                                    datas.put(
                                            AnalyticsKeys.AnalyticsKey2.Source
                                                    .toString(),
                                            AnalyticsKeys.PlayerSection.FullPlayer
                                                    .toString());
                                } else if (v.getId() == R.id.main_player_bar_button_add_to_favorites) {
                                    datas.put(
                                            AnalyticsKeys.AnalyticsKey2.Source
                                                    .toString(),
                                            AnalyticsKeys.PlayerSection.MiniPlayer
                                                    .toString());
                                }
                                AnalyticsTracker
                                        .logEventWithParams(AnalyticsKeys.AnalyticsEvent.FavoriteButton
                                                .toString(), datas);
                            }
                        } catch (Exception e) {
                            Logger.error(FullMusicPlayerFragment.this
                                            .getClass().getName() + ":1345",
                                    e.toString());
                        }
                    } else {
                        ((MainActivity) activity).requestLogin(
                                new MainActivity.ActivityCallback() {
                                });
                    }
                    break;

                case R.id.player_gym_mode_exit_button:
                    closeGymMode();
                    break;

                case R.id.main_player_bar_button_settings:
                    showThreeDotsTopMenu(v);
                    break;

                case R.id.main_player_bar_button_audio_effects:

                    showEqualizerDialog();

                    break;

                case R.id.main_player_bar_button_rl_save_offline:
                case R.id.main_player_bar_button_rl_save_offline_handle:
                    if ((playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal())) {
                        return;
                    }
                    Logger.debug("Offline Tag", "view.getTag():" + v.getTag());

                    View handleOfflineView = activity.findViewById(R.id.main_player_bar_button_rl_save_offline_handle);


                    // The tapped view's tag is used first. When it has none, the tag on the handle
                    // variant of the button is used, so both save-offline buttons share one state.
                    Object obj = v.getTag();
                    if (obj == null)
                        obj = handleOfflineView.getTag();

                    if (playerService == null || obj == null) {
                        return;
                    }

                    // The tag must be a Boolean. Unboxing any other type throws
                    // ClassCastException, and nothing in this case catches it. True means the
                    // track is already saved offline.
                    final boolean isOfflineMode = (boolean) obj;

                    if (isOfflineMode) {
                        // an already saved track needs no action
                        playerService.getCurrentTrack();
                    } else {

                        if (handleNoNetwork(1016)) {
                            return;
                        }

                        Track track = playerService.getCurrentTrack();
                        if (track != null) {
                            String screen = null;
                            // The source screen and section are written to track1. The track in
                            // the queue keeps its own values.
                            Track track1 = track.newCopy();
                            // "mood_radio" maps to radio_mood. "radio" and "Recently Played" map
                            // to radio_era for era radio and radio_artist for ARTIST_OLD items.
                            // Every other source leaves screen null.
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
                            track1.setSourceScreen(screen);
                            // The whole condition means: unless the section is already discovery,
                            // it becomes fullplayer, including when it is null.
                            if ((track1.sourcesection != null && !track1.sourcesection
                                    .equals(AnalyticsKeys.ScreenSource.discovery
                                            .toString()))
                                    || track1.sourcesection == null) {
                                track1.sourcesection = AnalyticsKeys.ScreenSource.fullplayer
                                        .toString();
                            }
                            MediaItem item = new MediaItem(
                                    track.getId(),
                                    track.getTitle(),
                                    track.getAlbumName(),
                                    track.getArtistName(),
                                    getTrackDisplayName(track),
                                    track.getImageUrl(),
                                    MediaType.TRACK
                                            .name()
                                            .toLowerCase(),
                                    0,
                                    0,
                                    track.getBigImageUrl(),
                                    track.getAlbumId(),
                                    track.getSource());
                            AudioCacheHelper.saveOffline(
                                    activity,
                                    item,
                                    track1);
                            // Progress is shown as soon as the save is requested, before any cache
                            // state arrives.
                            cacheProgressBar.showProgressOnly(true);
                            AppUtils.logDownloadSource(activity, AnalyticsKeys.LongPressSource.FullPlayer.toString(), item);
                            AnalyticsTracker
                                    .logScreenAction(AnalyticsKeys.AnalyticsScreen.Player
                                                    .toString(),
                                            AnalyticsKeys.AnalyticsAction.Downloads
                                                    .toString(), "", 0);
                        }

                    }

                    break;
                case R.id.main_player_content_actions_bar_button_header_info:
                    // The info page opens only while a track is playing or paused, and never a
                    // second time while it is already open.
                    if ((playerService.getPlayState() != PlayerService.PlaybackState.PLAYING && playerService.getPlayState() != PlayerService.PlaybackState.PAUSED) || isInfoPageOpen())
                        return;

                    showFragment(1000);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives headset plug changes for as long as it stays registered on the activity.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver at once
                // replays the last plug state. Skipping that first delivery keeps a "Headset
                // unplugged" toast from showing each time the fragment is created.
                if (isInitialStickyBroadcast())
                    return;

                // The platform sends 0 for unplugged and 1 for plugged. A missing extra gives -1,
                // which falls through to default and is ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Logger.info("PlayerBarFragment", "Headset unplugged");
                        try {
                            // On unplug, only the play/pause icon is refreshed and a toast shown;
                            // this receiver does not change playback itself.
                            updatePlayPauseIcon();
                            Toast.makeText(context, "Headset unplugged",
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                        break;
                    case 1:
                        Logger.info("PlayerBarFragment", "Headset plugged");
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
