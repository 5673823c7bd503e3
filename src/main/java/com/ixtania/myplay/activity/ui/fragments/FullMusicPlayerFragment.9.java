package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheDatabase;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.ui.TrendNowActivity;
import com.ixtania.myplay.activity.ui.dialog.EqualiserAlertDialog;
import com.ixtania.myplay.activity.ui.dialog.PlayerInfoDialog;
import com.ixtania.myplay.activity.ui.dialog.SleepTimerDialog;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesActiveButton;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsKeys;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerOptionsMenu;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.vvproduction.jiosaavn.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The full-screen player receives player service events, seek bar, menu and popup callbacks, and
 * keeps its UI in step with the service's current track and mode.
 */
public class FullMusicPlayerFragment extends BaseFragment implements ServiceConnection,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ResponseListener,
        PlayerService.PlayerEventListener, PlayerService.PlayerStateListener, PlayerService.PlayerProgressListener,
        PlayerControlHost.PlayerStateListener, ActivityHelper.Listener, MediaOptionsPopup.OptionSelectionListener,
        PlayerSettingsPopup.MenuListener, PlayerOptionsMenu.OnOptionSelectedListener {

    /**
     * Static, so the flag is shared by every instance and outlives this one.
     */
    public static boolean isFullPlayerShown;

    private static long lastTrackId = 0L;
    private static TwoStatesActiveButton.State currentButtonState = TwoStatesActiveButton.State.ACTIVE;
    private FragmentActivity activity;
    private DataManager dataManager;
    private AppPreferences appSettings;
    private android.support.v4.app.i fragmentManager;
    public PlayerService playerService;
    private MediaTrackDetails trackDetails;
    private ViewPager viewPager;
    private TextView titleView;
    private TextView albumText;
    private String backgroundText;
    private PlayerPagerAdapter pagerAdapter;
    private TwoStatesButton favoriteButton;
    private ActiveButton likeButton;
    private TwoStatesActiveButton equalizerToggle;
    private ImageView albumArtView;
    private RelativeLayout actionContainer;
    private RelativeLayout adBannerLayout;
    private View rootView;
    private Discover discover;
    private EqualiserAlertDialog dialogHelper;
    private TextView totalTimeText;
    private ActiveButton nextButton;
    private MusicCategoriesResponse categoriesResponse;
    LiveStationDetails liveStationDetails;
    private boolean isFirstLoad;
    Runnable updateRunnable;
    CustomCacheStateProgressBar cacheProgressBar;
    Runnable progressRunnable;

    Handler handler;
    ProgressBar progressBar;

    public static boolean isDragging = false;
    int autoRotateDelay;
    boolean isAnimating;
    boolean isAdShowing;
    private Runnable pendingRunnable;

    boolean isPaused;
    float progressFraction;
    TrendNowDialog bottomSheet;
    Runnable hideControlsRunnable;
    boolean isFavorite;
    static int createCount =0;
    boolean isExpandHandleHidden;
    String currentAlbumUrl;

    boolean isAdded;

    boolean isGymMode;

    /**
     * Updates the album art of the correspondent track.
     */
    public void updateAlbumArt(final boolean skipFade){
        // Nothing is updated until the service is bound and has a playlist.
        if (playerService == null || playerService.getPlaylist() == null){
            return;
        }

        final int currentPosition = playerService.getPlaylistPosition();

        try{
            // Art is loaded only for positions above zero. At position 0 the view keeps whatever
            // it already shows.
            if (currentPosition > 0){
                final Track track = playerService.getCurrentTrack();
                String imageUrl = getAlbumArtUrl(track);
                if (track.isLocal()){
                    try {
                        // currentAlbumUrl is set before the load finishes, so a second call for
                        // the same path does not reload or fade again. It also means a failed load
                        // for that path is not retried until the path changes.
                        if(!currentAlbumUrl.equals(track.getLocalImagePath())) {
                            currentAlbumUrl = track.getLocalImagePath();
                            ImageLoader.getInstance(activity).loadImage(track.getLocalImagePath(), new ImageLoader.LoadCallback() {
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
                            },getContext());
                        }
                    }catch (OutOfMemoryError e){
                        AppUtils.onOutOfMemory();
                    }
                } else if(imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    try {
                        if(!currentAlbumUrl.equals(imageUrl)) {
                            currentAlbumUrl = imageUrl;
                            ImageLoader.getInstance(activity).loadImage(imageUrl, new ImageLoader.LoadCallback() {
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
                        AppUtils.onOutOfMemory();
                    }
                } else {
                    // With no local image and no URL, the default tile and default artwork are
                    // shown instead.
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
    @Override
    public void onAdComplete() {
        Logger.logMessage("-------------onAdCompletion--------------");

        try {
            updatePlayPauseIcon();
            setNavButtonsClickable(false);
            if(playerService!=null) {

                // A new ad refresh is scheduled only when no ad is still playing, so back-to-back
                // ads do not stack refreshes.
                if (!playerService.isAdPlaying()) {
                    scheduleAdRefresh();
                }
            }

            if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
                RadioDetailsFragment radioDetailsFragment = (RadioDetailsFragment) fragmentManager.a("RadioDetailsFragment");
                if (radioDetailsFragment != null) {
                    radioDetailsFragment.onAdFinished();
                }
            } else if (getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC) {
            }
            dimControlsIfUnavailable();
            // lastTrackId is static, so this reset is seen by every instance of the fragment. It
            // goes back to its initial value of 0.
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
        // The service is not null-checked here, so this must only be called while bound. Only a
        // PAUSED state is resumed; other states keep their current state after the seek.
        playerService.seekTo(position);
        if (playerService.getState() == PlayerService.PlaybackState.PAUSED) {
            playerService.play();
        }
    }

    @Override
    public void onTrackFinished(Track track) {
        isAdShowing = false;
        Logger.logWarning("PlayerBarFragment", "Finished playing track: " + track.getId());
        if (playerService != null) {

            // The progress updater is stopped only in MUSIC mode. Radio modes instead notify the
            // radio fragment when it is present.
            if (playerService.getPlayMode() == PlayerMode.MUSIC) {
                stopProgressUpdater();
            } else if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO) {

                RadioDetailsFragment radioDetailsFragment = (RadioDetailsFragment) fragmentManager.a("RadioDetailsFragment");
                if (radioDetailsFragment != null) {
                    radioDetailsFragment.onTrackFinished();
                }
            }
            updatePlayPauseIcon();

            onPlaybackPaused();
            scheduleAdRefresh();
            // Clearing the stored details makes the next loadTrackDetails call skip reuse for this
            // track.
            this.liveStationDetails = null;
            this.trackDetails = null;
            liveStationDetails = null;
            if (pagerAdapter != null && pagerAdapter.getCurrentPage() != null) {
                pagerAdapter.getCurrentPage().onTrackFinished(track);
            }
        }
    }


    /**
     * Handles the choices of the player's settings menu.
     */
    @Override
    public void onSettingsMenuItemSelected(String selectedOption) {
        try{
        String optionAudio = activity.getString(R.string.full_player_setting_menu_Audio_Settings);
        String optionEqualize = activity.getString(R.string.full_player_setting_menu_Equalizer_Settings);
        String optionSleepMode = activity.getString(R.string.full_player_setting_menu_Sleep_Mode);
        String optionGymMode = activity.getString(R.string.full_player_setting_menu_Gym_Mode);
        String optionDownload = activity.getString(R.string.full_player_setting_menu_Download_Mp3);
        String optionTrendThis = activity.getString(R.string.full_player_setting_menu_Trend_This);


            // Options are matched by their localized resource text. The menu must pass exactly
            // these strings, or nothing happens.
            if(selectedOption.equals(optionAudio)){

                // The 1015 and 1017 codes do not change the result of handleNoNetwork. It checks
                // only network availability.
                if(!handleNoNetwork(1015)){
                    openAudioSettings();
                    AnalyticsTracker.logEventWithValue(
                            AnalyticsKeys.AnalyticsScreen.Player.toString(),
                            AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(),
                            AnalyticsKeys.AnalyticsLabel.AudioSettings.toString(),
                            0L);

            }
            }else if(selectedOption.equals(optionEqualize)){

                triggerToggleButton();
                AnalyticsTracker.logEventWithValue(
                        AnalyticsKeys.AnalyticsScreen.Player.toString(),
                        AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(),
                        AnalyticsKeys.AnalyticsLabel.EqualizerSettings.toString(),
                        0L);


            }else if(selectedOption.equals(optionSleepMode)){
                SleepTimerDialog sleepTimerDialog = SleepTimerDialog.newInstance();
                sleepTimerDialog.show(getFragmentManager(), "ShareDialogFragment");
                // getDialog() can still be null right after show(), because show() commits a
                // fragment transaction. The cancel listener is attached only when the dialog
                // already exists.
                Dialog dialog = sleepTimerDialog.getDialog();
                if(dialog != null){
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setDialogOpen(false);
                        }
                    });
                    setDialogOpen(false);
                }

                reportSleepMode();
                AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.SleepModeUsed.toString());
                AnalyticsTracker.logEventWithValue(
                        AnalyticsKeys.AnalyticsScreen.Player.toString(),
                        AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(),
                        AnalyticsKeys.AnalyticsLabel.SleepMode.toString(),
                        0L);

            }else if(selectedOption.equals(optionGymMode)){

                AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsKey.GymModeUsed.toString());
                reportGymMode();
                AnalyticsTracker.logEventWithValue(
                        AnalyticsKeys.AnalyticsScreen.Player.toString(),
                        AnalyticsKeys.AnalyticsAction.ThreeDotsTop.toString(),
                        AnalyticsKeys.AnalyticsLabel.GymMode.toString(),
                        0L);



            }else if(selectedOption.equals(optionDownload)){
                if (!isDownloadBlocked()) {
                    onDownloadClick();
                }
            }else if(selectedOption.equals(optionTrendThis)){
                if(!isDownloadBlocked()) {
                    if(!handleNoNetwork(1017)) {
                        Track track = playerService.getCurrentTrack();
                        if (track != null) {

                            MediaItem trendItem = new MediaItem(track.getId(), track.getTitle(),
                                    track.getAlbumName(), track.getArtistName(), getTrackDisplayName(track), track.getImageUrl(),
                                    MediaType.TRACK.name().toLowerCase(), 0, 0,
                                    track.getTrackCount(), track.getAlbumId(), track.getSource());

                            Intent intent = new Intent(getActivity(), TrendNowActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("extra_data_media_item", trendItem);
                            intent.putExtras(bundle);
                            // The hashtag is added only in discovery mode with a non-empty tag.
                            // Otherwise TrendNowActivity gets just the media item.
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

    void showExpandHandleTitle(boolean show){
        // A pending hide is cancelled first, so a delayed hide cannot undo the title shown here.
        // isExpandHandleHidden is cleared even when show is false.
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

    @Override
    public void onPlayerIdle() {
    }


    /**
     * Updates the play/pause button and passes the started track to the current page.
     */
    @Override
    public void onTrackStarted(Track track) {
        updatePlayPauseIcon();

        if(pagerAdapter != null && pagerAdapter.getCurrentPage() != null) {
            pagerAdapter.getCurrentPage().onTrackStarted(track);
        }
    }


    /**
     * Loads the details of the given track, from the audio cache when the track is cached.
     */
    public void loadTrackDetails(Track track) {
        // Check if the track is cached.
        try {
            boolean isCached = false;
            if (!track.isLocal()) {
                // Pending requests are cancelled first, so replies for an earlier track do not
                // reach onSuccess after this one.
                dataManager.cancelPendingRequests();

                // This runs only for non-local tracks, so a local track loads no details and skips
                // updateAlbumArt.
                String cachedURL = AudioCacheManager
                        .getCachedTrackPath(activity, String.valueOf(track.getId()));
                // The track counts as cached only when the database reports CACHED and a non-empty
                // path exists. Either one alone falls through to the uncached branch.
                if ((AudioCacheManager.getTrackCacheState(getActivity(), String.valueOf(track.getId())) == CacheDatabase.CacheState.CACHED)
                        && cachedURL != null && cachedURL.length() > 0) {
                    // If the track is fully cached:
                    isCached = true;
                    MediaItem item = new MediaItem(track.getId(), null,
                            null, null, null, null,
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    item.setAlbumId(track.getAlbumId());
                    MediaDetailsParser detailsParser = new MediaDetailsParser("", "", "", item, null, null);
                    ApiClient.ApiResponse apiResponse = new ApiClient.ApiResponse();
                    // The cached path string is handed to the parser as the response body with
                    // code 200. The result is delivered through the same onSuccess used for
                    // network replies.
                    apiResponse.response = cachedURL;
                    apiResponse.responseCode = 200;
                    Map<String, Object> map = detailsParser.parseResponse(apiResponse);
                    onSuccess(detailsParser.getOperationId(), map);
                }

                if (!isCached) {
                    MediaItem item = new MediaItem(track.getId(), null,
                            null, null, null, null,
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    item.setAlbumId(track.getAlbumId());
                    // Check if the details of the track already exist.
                    if (trackDetails != null && trackDetails.getId() == track.getId()) {
                        // The details of the track exist locally.
                        MediaDetailsParser detailsParser = new MediaDetailsParser("", "", "", item, null, null);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("response_key_media_details", trackDetails);
                        onSuccess(detailsParser.getOperationId(), map);
                    } else {
                        if (track.details != null) {
                            MediaDetailsParser detailsParser = new MediaDetailsParser("", "", "", item, null, null);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("response_key_media_details", track.details);
                            onSuccess(detailsParser.getOperationId(), map);
                        } else {
                            MediaDetailsParser detailsParser = new MediaDetailsParser("", "", "", item, null, null);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("response_key_media_details", track.details);
                            onSuccess(detailsParser.getOperationId(), map);
                            // A null handler returns before updateAlbumArt, so the art is not
                            // refreshed on this path.
                            if (handler == null) {
                                return;
                            }
                        }

                    }
                }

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
            // Only LiveStation tags have a description to show. Other media and an empty or null
            // description show nothing.
            if (item instanceof LiveStation) {
                String message = ((LiveStation) item).getDescription();
                if (message != null && !message.equals("")) {
                    try {
                        // Showing a dialog on a finishing activity fails, so the dialog is skipped
                        // then. It is not cancelable, so the user must close it explicitly.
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
        boolean noNetwork = false;
        // When there is no network, the dialog is shown and true is returned. Callers use a false
        // result to go ahead with the action.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showNoNetworkDialog(getActivity());
            noNetwork = true;
        }
        return noNetwork;
    }

    /**
     * Refresh the button's states to default
     */

    public void refreshPlayerState() {
        try {
            // Resets the equalizer toggle to the shared static state. Unlike refreshButtonState,
            // it tolerates a null toggle.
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

    public void onCacheStateChanged(int state) {
    }

    public void loadTrackDetailsPlaceholderGuard() {
    }

    @Override
    public void onDownloadProgress(int progress) {
    }

    public void refreshButtonState() {
        // equalizerToggle must be non-null here. There is no guard or catch in this method.
        equalizerToggle.setState(currentButtonState);
        closeGymMode();
    }

    public PlayerMode getPlaybackMode(){
        // When the fragment is not bound, the static PlayerService.instance is asked instead.
        // MUSIC is returned only when neither is available.
        return playerService!=null?playerService.getPlayMode(): PlayerService.instance!=null?PlayerService.instance.getPlayMode(): PlayerMode.MUSIC;
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    public boolean isServicePlaying() {
        return playerService!=null?playerService.isPlaying():false;
    }

    public List<Track> getTrackList() {
        return playerService!=null?playerService.getPlaylist():null;
    }

    public int getPlaylistPosition() {
        // 0 is returned when unbound, which cannot be told apart from the first playlist position.
        return playerService!=null?playerService.getPlaylistPosition():0;
    }

    /**
     * Returns the index of the current playing track in the playlist.
     */
    public int getCurrentTrackIndex() {
        // -1 means the fragment is not bound to the service.
        return playerService!=null?playerService.getCurrentTrackIndex():-1;
    }

    public void restartPlayerService() {
        if (playerService != null) {
            // The service is stopped and then started again; nothing happens when unbound.
            playerService.stop();
            playerService.start();
        }
    }

    public boolean isActionButtonFragmentShown() {
        boolean isShown = false;
        try {
            if (fragmentManager.a("drawer_content_action_button_fragment_tag") != null) {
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

    public void schedulePendingUpdate() {
        try {
            if (pendingRunnable != null)
                handler.postDelayed(pendingRunnable, 2000L);
        }catch (Exception e){}
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        this.dataManager = DataManager.getInstance(this.activity);
        try {
            // Categories are read from the cache only once per fragment instance. A failed read
            // leaves them null.
            if (categoriesResponse == null) {
                CacheStore cacheStore = new CacheStore(getActivity());
                categoriesResponse  = cacheStore.getMusicCategories();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // dataManager is set earlier in this method, so appSettings can be read from it here.
        appSettings = dataManager.getAppPreferences();
    }


    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver replays
                // the last headset state at once. Skipping that replay keeps a stale "unplugged"
                // from updating the icon and showing a toast when the screen opens.
                if(!isInitialStickyBroadcast()) {
                    // Defaults to -1 when the extra is missing, which falls to the default branch
                    // and does nothing. Only 0 (unplugged) and 1 (plugged) are handled.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            Logger.logSevere("PlayerBarFragment", "Headset unplugged");
                            try {

                                updatePlayPauseIcon();
                                Toast.makeText(context, "Headset unplugged",Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                Logger.logException(e);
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
    }

}
