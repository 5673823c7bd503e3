package com.ixtania.myplay.activity.ui.fragments;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.graphics.Palette;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.AudioEffectsHelper;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.TwoStatesButton;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtilsHost;
import com.ixtania.myplay.activity.util.FullPlayerOptionsPopup2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.MediaOptionsPopup;
import com.ixtania.myplay.activity.util.PlayerSettingsPopup;
import com.vvproduction.jiosaavn.R;

public class FullMusicPlayerFragment extends BaseFragment implements
        ServiceConnection,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        ResponseListener,
        PlayerService.PlayerEventListener,
        PlayerService.PlayerStateListener,
        PlayerService.PlayerProgressListener,
        GymModeFragment.GymModeListener,
        AppUtilsHost.ActivityListener,
        MediaOptionsPopup.OptionSelectionListener,
        PlayerSettingsPopup.MenuListener,
        FullPlayerOptionsPopup2.OnOptionSelectedListener
{
    public static boolean isFullPlayerShown;
    /**
     * This is static, so it outlives and is shared by all instances of the fragment.
     */
    private static BitmapDrawable albumArtDrawable;
    private static long lastUpdateTime = 0;
    private static int currentPageIndex = 0;
    LiveStationDetails liveStationDetails;
    ProgressBar pbPlayHorizontal;
    ProgressBar pbPlayHorizontal1;
    int barHeight;
    private ActiveButton nextButton;
    private ImageView favoriteImage;
    private RelativeLayout cacheContainer;
    private RelativeLayout actionContainer;
    private LinearLayout controlsLayout;
    private TextView titleText;
    private TextView artistText;
    private TextView albumText;
    private ImageView artworkImage;
    private ImageView lyricsImage;
    private LinearLayout bottomControls;
    private TwoStatesButton favoriteButton;
    private LinearLayout actionsLayout;
    private TwoStatesButton lyricsOptionButton;
    private View rootView;
    private FragmentActivity activity;
    private AppPreferences appSettings;
    private RelativeLayout seekBarContainer;
    private SeekBar seekBar;
    private TextView titleView;
    private TextView timeView;
    private ActiveButton playButton;
    private ActiveButton previousButton;
    /**
     * Held as Object and cast by getMediaRouteSelector, getMediaRouterCallback and
     * getMediaRouteButton.
     */
    private Object mediaRouteSelector; // MediaRouteSelector
    private Object mediaRouterCallback; // MediaRouter.Callback
    private Object mediaRouteButton; // MediaRouteButton
    private ViewPager viewPager;
    private RelativeLayout additionalContainer;
    private Discover discover;
    boolean isPaused;
    CustomCacheStateProgressBar cacheStateBar;
    TrendNowDialog bottomSheet;
    private boolean isFirstLoad;
    Handler handler;
    private AudioEffectsHelper.AudioEffectsManager mPlayerListener;
    public PlayerService playerService;
    private MediaTrackDetails trackDetails;
    private String backgroundText;
    Runnable progressRunnable;
    Handler adRefreshHandler;
    boolean isAdShowing;
    boolean isExpandHandleHidden;
    boolean isDownloadable;
    boolean isAddToPlaylistAllowed;
    boolean isLyricsShown;
    boolean isAdded;
    boolean isFavorite;
    String currentAlbumUrl;
    /**
     * A value of 0 means no colour has been applied yet, see applyPaletteColor.
     */
    private int dominantColor;
    PlayerMode currentPlayerType;
    boolean isInitialized;
    Runnable updateRunnable;

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG:
                    // ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver
                    // replays the last known state at once. That replay is skipped here so no
                    // toast appears just for registering.
                    if (!isInitialStickyBroadcast()) {
                        // A "state" of 0 means unplugged and 1 means plugged. A missing extra
                        // reads as -1 and is ignored.
                        switch (intent.getIntExtra("state", -1)) {
                            case 0:
                                Logger.logSevere("PlayerBarFragment",
                                        "Headset unplugged");
                                try {
                                    // Refreshes the button so it matches the service state after
                                    // the unplug. Failures are logged and the toast is skipped.
                                    updatePlayPauseIcon();
                                    Toast  toast =   Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT);
                                    toast.show();
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                                break;
                            case 1:
                                Logger.logSevere("PlayerBarFragment",
                                        "Headset plugged");
                                break;
                            default:

                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only Top Artists radio restores details from preferences. An empty string or a parse failure
     * leaves trackDetails as it was.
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

    private void scheduleAdRefresh() {
        Logger.logMessage("adRefreshInterval ::::::: " + 0);

        try {
            // Removing before posting ensures only one copy of the runnable is ever queued. It
            // runs immediately, with no delay.
            adRefreshHandler.removeCallbacks(progressRunnable);
            adRefreshHandler.post(progressRunnable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setPlayerAlpha(float alpha) {
        try{
            Logger.logWarning("onPageScrolled", "ViewPager onPageScrolled: 6::::: " + alpha);
            if (timeView != null) {
                timeView.setAlpha(alpha);
            }
            titleView.setAlpha(alpha);
            seekBar.setAlpha(alpha);
            // These are exact float comparisons. The bar is hidden only at exactly 0 and shown
            // only at exactly 1. Values in between change its alpha but keep its current
            // visibility.
            if (alpha == 0) {
                seekBar.setVisibility(View.GONE);
            }
            else if (alpha == 1) {
                seekBar.setVisibility(View.VISIBLE);
            }

            additionalContainer.setAlpha(alpha);
            // A barHeight of 0 means the dimension has not been read yet. It is loaded once and
            // reused after that.
            if (barHeight == 0) {
                barHeight = (int) activity.getResources().getDimension(R.dimen.main_player_bar_height);
            }
            // The 100s cancel out, so this is (1 - alpha) * barHeight. For example, alpha 0.25
            // with a 160 px bar lifts the container by 120 px. At alpha 1 it sits in place.
            float value = (100 * (1 - alpha)) * barHeight / 100;
            additionalContainer.setTranslationY(-value);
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
     * This is static, so every instance shares it. It is also saved to preferences so the page
     * index survives a restart.
     */
    public static void setDisplayMode(int currentPageIndex) {
        FullMusicPlayerFragment.currentPageIndex = currentPageIndex;
        AppPreferences.getInstance(IxtaniaApplication.getContext()).saveDisplayMode(FullMusicPlayerFragment.currentPageIndex);
    }

    /**
     * This is static and shared across instances. It only records the time and does not seek.
     */
    public static void setSeekPosition(long time) {
        lastUpdateTime = time;
    }

    public static void fadeInBitmap(final Context context, final ImageView imageView, final Bitmap bitmap) {
        try {
            final Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            fadeOut.setDuration(50);
            final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fadeIn.setDuration(2000);
            // The new bitmap is swapped in only after the 50 ms fade-out ends. The 2000 ms fade-in
            // then starts on the already replaced image.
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

    private void applyPaletteColor(Bitmap bitmap) {
        try {
            android.support.v7.graphics.Palette palette = android.support.v7.graphics.Palette.from(bitmap).generate();
            // Fallback order for the swatch is dark vibrant, dark muted, muted, then light muted.
            // If none exists, the dark player background resource is used.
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
            // A colour of 0 leaves the background and shadow untouched. dominantColor is still set
            // to 0 below, so the next colour is applied directly instead of animated.
            if (rgb != 0) {
                // With no previous colour there is nothing to animate from, so the colour is set
                // at once.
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
            // On any failure the shadow colour is reset to 0.
            setShadowColor(0);
        }
    }

    private void setupPlayerView(View root) {
        try {
            onSlideOffset(false, 0);
            AppUtils.applyIconTint(((ImageView) root.findViewById(R.id.ivDownArrow)), getActivity());
            // Audio effects are created 500 ms later, only once per fragment, and only if the
            // activity is still set when the delay ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (activity != null) {
                            if (mPlayerListener == null)
                                mPlayerListener = AudioEffectsHelper.create(activity, FullMusicPlayerFragment.this);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 500);
            // take the player service from its static instance
            if (PlayerService.instance != null)
                playerService = PlayerService.instance;
            if (isPaused) {
                updateAlbumArt(true);
            }

            // Keeps the discover item in step with the service. The fragment's own value wins, and
            // it is only taken from the service when the fragment has none.
            if(PlayerService.instance !=null && discover!=null)
                PlayerService.instance.currentDiscover =discover;
            else if(PlayerService.instance !=null && discover==null)
                discover =PlayerService.instance.currentDiscover;

            Track track = playerService.getCurrentTrack();
            MediaTrackDetails details = null;
            if (track != null && track.details != null)
            {
                details = track.details;
            }

            // Falls back to fetchTrackDetails when the track carries no details. If both give
            // null, the previous trackDetails stays in use.
            if (details == null) {
                details = fetchTrackDetails(track);
            }

            if (details != null) {
                trackDetails = details;
            }
            updateFullPlayer();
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

    private void animateBackgroundColor(final View view, int from, int to) {
        // Equal colours start no animation.
        if (from != to) {
            try {
                ValueAnimator anim = ValueAnimator.ofObject(new android.support.c.a.f_2(), from, to);
                anim.setDuration(250);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        view.setBackgroundColor((int) animator.getAnimatedValue());
                        // checkSdkVersion is called on every frame, so whatever it colours follows
                        // the animated value rather than jumping to the end colour.
                        checkSdkVersion((int) animator.getAnimatedValue());
                    }
                });
                anim.start();
            } catch (Exception ex) {
                // If the animator cannot be built or started, the view jumps straight to the
                // target colour.
                view.setBackgroundColor(to);
            }
        }
    }

    private void seekToProgress(SeekBar seekBar) {
        // Ads cannot be scrubbed, so the seek request is dropped while one plays.
        if (playerService != null && playerService.isAdPlaying())
            return;

        Logger.logSevere("PlayerBarFragment",
                "Seek bar Alpha:" + this.seekBar.getAlpha());

        // Seeking only happens while the seek bar is fully opaque. setPlayerAlpha fades it while
        // the pager scrolls, and touches on a partly faded bar are dropped.
        if (this.seekBar.getAlpha() == 1) {
            Logger.logSevere("PlayerBarFragment",
                    "Seek bar touched.");

            try {
                if (playerService != null && playerService.isPrepared()) {
                    // Integer arithmetic that treats the bar position as a percentage of the
                    // duration. Dividing before multiplying keeps the product small. For example,
                    // with a duration of 245678 ms and progress 50, this gives 2456 * 50 = 122800
                    // ms. The division drops up to 99 ms per percentage step.
                    int progress = (playerService.getDuration() / 100) * seekBar.getProgress();
                    playerService.seekTo(progress);
                    // Shows the total duration in seconds, not the new position.
                    timeView.setText(AppUtils.formatTime((playerService.getDuration() / 1000)));
                    // Seeking to or past 120000 ms reports the play threshold to the service as if
                    // the track had played that far.
                    if (progress >= 120000) {
                        playerService.onPlayThresholdReached();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Flags are reset to defaults first so values from the previous track do not carry over.
     * Offline mode is applied last and overrides everything else. If anything throws, the flags
     * keep whatever was assigned up to that point.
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
            if (trackDetails.isPlaylistAllowed()) {
                isAddToPlaylistAllowed = true;
                lyricsOptionButton.setVisibility(View.GONE);

            } else {
                isAddToPlaylistAllowed = false;
                lyricsOptionButton.setVisibility(View.GONE);
            }
            if (trackDetails.hasLyrics()) {
                isLyricsShown = true;
                favoriteButton.setVisibility(View.GONE);

            } else {
                isLyricsShown = false;
                favoriteButton.setVisibility(View.GONE);
            }
            // In offline mode add, lyrics, playlist and download are all turned off, whatever the
            // track allows.
            if (appSettings.isOfflineMode()) {
                isLyricsShown = false;
                isAdded = false;
                isAddToPlaylistAllowed = false;
                isDownloadable = false;
                favoriteButton.setVisibility(View.GONE);
                lyricsOptionButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.logInfo(getClass().getName() + ":3191", ex.toString());
        }
    }

    private void updateTrackInfo(Track track, boolean showNowPlaying) {
        if (track != null) {
            try {
                String songName = track.getTitle();
                String artistName = track.getArtistName();
                String groupInfo;
                // Without an artist the line shows only the album. Otherwise it reads "Artist |
                // Album", for example "A | B".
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

    private void onSlideOffset(boolean isCollapsed, float value) {
        Logger.logWarning("slideOffset",
                "slideOffset:" + value);

        // Only positions strictly between 0 and 1, that is mid-slide, can reveal the expand handle
        // title. Fully open or closed does nothing.
        if (value != 1 && value != 0) {
            if (isExpandHandleHidden) {
                showExpandHandleTitle(false);
            }
        }
    }

    private void playTrack(boolean isRadio, Track track) {
        playerService.play(isRadio, track.getId());

    }

    /**
     * The route fields are held as Object. These getters are their only typed access, and they
     * throw ClassCastException if a field holds another type.
     */
    private MediaRouteSelector getMediaRouteSelector() {
        return (MediaRouteSelector) mediaRouteSelector;
    }

    private MediaRouter.Callback getMediaRouterCallback() {
        return (MediaRouter.Callback) mediaRouterCallback;
    }

    private MediaRouteButton getMediaRouteButton() {
        return (MediaRouteButton) mediaRouteButton;
    }

    private void selectRouteOutput() {
        // The route button is shown only when cast is enabled, no ad plays, the app is not in
        // offline mode, a matching route is available and the device is online. Otherwise it is
        // hidden.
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

    private void updateComponentsVisibility() {
        // When the recorded player type already matches the service mode, no visibility is
        // changed.
        if (currentPlayerType == playerService.getPlayMode()) {
            if (getPlaybackMode() == PlayerMode.MUSIC) {
            }
            Logger.logWarning("FullMusicPlayerFragment", "updateComponentsVisibility:: UI aleady updated for " + currentPlayerType.name());
        } else if (playerService.getPlayMode() == PlayerMode.MUSIC) {
            // Each setVisibility call is guarded by a check of the current value, so views already
            // in the wanted state are not touched.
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
            if(lyricsImage.getVisibility()!=View.GONE)
                lyricsImage.setVisibility(View.GONE);
            if(seekBarContainer.getVisibility()!=View.VISIBLE)
                seekBarContainer.setVisibility(View.VISIBLE);
            if(titleView.getVisibility()!=View.VISIBLE)
                titleView.setVisibility(View.VISIBLE);
            if(timeView.getVisibility()!=View.VISIBLE)
                timeView.setVisibility(View.VISIBLE);
            if(bottomControls.getVisibility()!=View.VISIBLE)
                 bottomControls.setVisibility(View.VISIBLE);
            if(actionsLayout.getVisibility()!=View.VISIBLE)
                 actionsLayout.setVisibility(View.VISIBLE);
            if(controlsLayout.getVisibility()!=View.VISIBLE)
                controlsLayout.setVisibility(View.VISIBLE);
            updateControlButtons();
        } else {
            if(seekBar.getVisibility()!=View.INVISIBLE)
            seekBar.setVisibility(View.INVISIBLE);
            if(seekBarContainer.getVisibility()!=View.GONE)
                seekBarContainer.setVisibility(View.GONE);
            if(titleView.getVisibility()!=View.GONE)
                titleView.setVisibility(View.GONE);
            if(timeView.getVisibility()!=View.GONE)
                timeView.setVisibility(View.GONE);
            if(controlsLayout.getVisibility()!=View.VISIBLE)
                 controlsLayout.setVisibility(View.VISIBLE);
            if(actionsLayout.getVisibility()!=View.GONE)
                actionsLayout.setVisibility(View.GONE);
            // Control buttons are refreshed before the mode-specific visibility below, so those
            // settings take the final say.
            updateControlButtons();
            // Live station radio hides the artwork, favourite, bottom bar and controls, and shows
            // the album text line instead.
            if (getPlaybackMode() == PlayerMode.LIVE_STATION_RADIO) {

                if(playButton.getVisibility()!=View.VISIBLE)
                    playButton.setVisibility(View.VISIBLE);
                if(lyricsImage.getVisibility()!=View.GONE)
                    lyricsImage.setVisibility(View.GONE);
                if(((View)favoriteImage.getParent()).getVisibility()!=View.GONE)
                    ((View)favoriteImage.getParent()).setVisibility(View.GONE);
                if(artworkImage.getVisibility()!=View.GONE)
                    artworkImage.setVisibility(View.GONE);
                if(controlsLayout.getVisibility()!=View.GONE)
                    controlsLayout.setVisibility(View.GONE);
                if(albumText.getVisibility()!=View.VISIBLE)
                    albumText.setVisibility(View.VISIBLE);
                if(bottomControls.getVisibility()!=View.GONE)
                    bottomControls.setVisibility(View.GONE);
            } else {
                if(controlsLayout.getVisibility()!=View.VISIBLE)
                    controlsLayout.setVisibility(View.VISIBLE);
                if(playButton.getVisibility()!=View.VISIBLE)
                    playButton.setVisibility(View.VISIBLE);
                if(lyricsImage.getVisibility()!=View.VISIBLE)
                    lyricsImage.setVisibility(View.VISIBLE);
                if(bottomControls.getVisibility()!=View.VISIBLE)
                    bottomControls.setVisibility(View.VISIBLE);
                if(actionContainer.getVisibility()!=View.VISIBLE)
                    actionContainer.setVisibility(View.VISIBLE);
                if(cacheContainer.getVisibility()!=View.VISIBLE)
                    cacheContainer.setVisibility(View.VISIBLE);
                if(((View)favoriteImage.getParent()).getVisibility()!=View.VISIBLE)
                    ((View)favoriteImage.getParent()).setVisibility(View.VISIBLE);
            }

            // These checks run after the live/other split, so Top Artists radio and discovery
            // override the artwork and album text set above.
            if (getPlaybackMode() == PlayerMode.TOP_ARTISTS_RADIO) {
                if(artworkImage.getVisibility()!=View.GONE)
                    artworkImage.setVisibility(View.GONE);
                if(albumText.getVisibility()!=View.VISIBLE)
                    albumText.setVisibility(View.VISIBLE);
            }

            if (getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC) {
                if(albumText.getVisibility()!=View.GONE)
                    albumText.setVisibility(View.GONE);
                if(artworkImage.getVisibility()!=View.VISIBLE)
                    artworkImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets both time labels and the seek bar to zero and re-enables seeking.
     */
    private void clearPlayer() {
        Logger.logWarning("PlayerBarFragment", "CLEAR PLAYER");
        try {


            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setEnabled(true);
            timeView.setText("00:00");
            titleView.setText("00:00");
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    private void updateProgressBars() {
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pbPlayHorizontal);
        ProgressBar progressBar1 = (ProgressBar) rootView.findViewById(R.id.pbPlayHorizontal1);

        // Before Lollipop the indeterminate drawable is tinted by hand. Only the music bar is
        // tinted here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.player_progress_bar_color), PorterDuff.Mode.SRC_IN);
        }

        ProgressBar mProgressBar;

        PlayerMode playbackMode = getPlaybackMode();
        // Music uses pbPlayHorizontal and every other mode uses pbPlayHorizontal1. The unused bar
        // is made INVISIBLE, not GONE, so the layout keeps its space.
        if (playbackMode == PlayerMode.MUSIC) {
            mProgressBar = progressBar;
            if (progressBar1.getVisibility() != View.INVISIBLE)
                progressBar1.setVisibility(View.INVISIBLE);
        } else {
            if (progressBar.getVisibility() != View.INVISIBLE)
                progressBar.setVisibility(View.INVISIBLE);
            mProgressBar = progressBar1;
        }
        if (playerService != null && playerService.isAdPlaying()) {

            mProgressBar.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            // While the player is initialising, the spinner replaces the seek bar. The state is
            // read from the static instance, so that instance must be set whenever playerService
            // is.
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

    private void updatePlayPauseIcon() {
        if (playerService != null) {

            Track track = playerService.getCurrentTrack();
            if (track != null) {

                ActiveButton imageView = playButton;
                PlayerMode mode = getPlaybackMode();
                Logger.logWarning("PlayerbarFragment", "PlayerbarFragment updatePlayPauseIcon::::" + mode.name() + " State::" + playerService.getState());
                if (appSettings.isOfflineMode() || track.isLocal()) {
                    if (playerService.getState() == PlayerService.PlaybackState.PLAYING) {
                        // Live station radio cannot pause, so while playing it shows a stop icon
                        // instead.
                        if (mode == PlayerMode.LIVE_STATION_RADIO) {
                            setButtonImage(activity, imageView, R.drawable.icon_main_player_stop_white, PlayerBarFragment.STATE_STOP);
                        } else {
                            setButtonImage(activity, imageView, R.drawable.icon_pause_new, PlayerBarFragment.STATE_PAUSE);
                        }
                        // The selected state is false while playing and true in every stopped,
                        // paused or completed state.
                        imageView.setSelected(false);
                    } else if (playerService.getState() == PlayerService.PlaybackState.COMPLETED && !playerService.isRepeatEnabled() ||
                            (playerService.getState() == PlayerService.PlaybackState.COMPLETED_QUEUE)) {
                        setButtonImage(activity, imageView, R.drawable.icon_main_player_repeat_white, PlayerBarFragment.STATE_REPEAT);
                        imageView.setSelected(true);
                    } else {

                        setButtonImage(activity, imageView, R.drawable.icon_play_new, PlayerBarFragment.STATE_PLAY);
                        imageView.setSelected(true);
                    }
                } else {
                    if (playerService.getState() == PlayerService.PlaybackState.PLAYING) {
                        if (mode == PlayerMode.LIVE_STATION_RADIO) {
                            setButtonImage(activity, imageView, R.drawable.icon_main_player_stop_white, PlayerBarFragment.STATE_STOP);
                        } else {
                            setButtonImage(activity, imageView, R.drawable.icon_pause_new, PlayerBarFragment.STATE_PAUSE);
                        }
                        imageView.setSelected(false);
                    } else {
                        if (playerService.getState() == PlayerService.PlaybackState.COMPLETED && !playerService.isRepeatEnabled() ||
                                (playerService.getState() == PlayerService.PlaybackState.COMPLETED_QUEUE)) {
                            setButtonImage(activity, imageView, R.drawable.icon_main_player_repeat_white, PlayerBarFragment.STATE_REPEAT);
                        } else {
                            setButtonImage(activity, imageView, R.drawable.icon_play_new, PlayerBarFragment.STATE_PLAY);
                        }
                        imageView.setSelected(true);
                    }
                }
            }
        }
    }
}
