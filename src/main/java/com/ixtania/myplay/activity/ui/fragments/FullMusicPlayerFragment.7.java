package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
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
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStatus;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.request.MediaDetailsParser;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.dialog.TrendNowDialog;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.ActiveButton;
import com.ixtania.myplay.activity.ui.widgets.CustomCacheStateProgressBar;
import com.ixtania.myplay.activity.ui.widgets.CustomMediaRouteButton;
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
import java.util.HashMap;
import java.util.Map;

public class FullMusicPlayerFragment extends BaseFragment implements ServiceConnection, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ResponseListener,
        PlayerService.PlayerEventListener, PlayerService.PlaybackListener, PlayerService.PlayerProgressListener,
        GymModeFragment.GymModeListener, AppUtilsHost.ActivityListener, MediaOptionsPopup.OptionSelectionListener,
        PlayerSettingsPopup.MenuListener, FullPlayerOptionsPopup2.OnOptionSelectedListener {

    /**
     * These static fields are shared by every instance of the player fragment and keep their
     * values after it is destroyed.
     */
    public static boolean isPlayerOpen;
    static int clickedButton = 0;
    /**
     * Set from the track id on every refresh, so only the most recently refreshed track is
     * recorded.
     */
    private static long currentTrackId = 0L;
    private static long lastProgressTime = 0L;
    private static long lastCacheTime = 0L;
    public static boolean isFullPlayerShown = false;
    /**
     * updatePageVisuals compares the pager's current item with this page index to decide whether
     * the lyrics look applies.
     */
    public static int lyricsPageIndex = 1;
    GymModeFragment gymModeFragment;
    LiveStationDetails liveStationDetails;
    ProgressBar progressBar;
    private ActiveButton optionMenuButton;
    private ImageView favoriteImage;
    private RelativeLayout cacheContainer;
    private LinearLayout infoLayout;
    private TextView titleText;
    private TextView artistText;
    private TextView albumText;
    private Button closeButton;
    private ImageView blurredBackgroundImage;
    private TwoStatesButton favoriteButton;
    private TwoStatesActiveButton shuffleButton;
    private ThreeStatesActiveButton favoriteButton2;
    private TwoStatesButton lyricsOptionButton;
    private android.support.v4.content.c_2 broadcastManager;
    private View rootView;
    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    private TextView totalTimeText;
    private ActiveButton rewindButton;
    private ActiveButton playButton;
    private ActiveButton nextButton;
    //for chromecast
    private Object mediaRouteSelector;
    private Object mediaRouterCallback;
    private Object mediaRouteButton;
    private ImageView backgroundImage;
    private int currentPosition;
    private ViewGroup bottomPanel;
    private View bottomShadow;
    private ViewPager viewPager;
    private PlayerPagerAdapter pagerAdapter;
    private RelativeLayout additionalContainer;
    private Bitmap albumBitmap;
    private InfoFragment detailsListener;
    private Object mediaRouter;
    boolean isPaused;
    CustomCacheStateProgressBar cacheProgressBar;
    TrendNowDialog bottomSheet;
    private boolean isFirstLoad;
    Handler handler;
    public PlayerService playerService;
    private MediaTrackDetails trackDetails;
    private String backgroundText;
    Runnable progressRunnable;
    boolean isAdShowing;
    boolean isExpandHandleHidden;
    boolean isAddToPlaylistAllowed;
    boolean isLyricsShown;
    boolean isAdded;
    boolean isSeeking;
    boolean isBuffering;
    private MediaItemOptionListener mMediaItemOptionListener;
    private MediaItemOptionListener mVideoOptionListener;
    public MediaItem currentMediaItem;
    Runnable hideControlsRunnable;
    PlayerMode currentPlayerType;
    private boolean isAnyDialogOpen;
    Runnable animateRunnable;

    private MediaTrackDetails fetchTrackDetails(Track track) {
        MediaTrackDetails details = null;
        String tempTrackDetails = "";
        try {
            if (!track.isLocal()) {
                boolean isParsed = false;
                tempTrackDetails = AudioCacheManager.getTrackDetails(activity, "" + track.getId(), MediaType.TRACK);
                // The cached copy is used only when the track is marked CACHED and the stored
                // details are non-empty. Otherwise the same string, possibly empty or null, goes
                // to parseCached below.
                if (AudioCacheManager.getTrackCacheState(getActivity(), ("" + track.getId())) == CacheStatus.CacheState.CACHED
                        && tempTrackDetails != null && tempTrackDetails.length() > 0) {
                    MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null,
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    mediaItem.setAlbumId(track.getAlbumId());
                    MediaDetailsParser parser = new MediaDetailsParser("", "", "", mediaItem,
                            null, null);
                    // the cached details are parsed as if they were a successful server response
                    ApiClient.ApiResponse response = new ApiClient.ApiResponse();
                    response.response = tempTrackDetails;
                    response.responseCode = 200;
                    details = (MediaTrackDetails) parser.parseResponse(response).get("response_key_media_details");
                    isParsed = true;
                }
                if (!isParsed) {
                    MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null,
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    mediaItem.setAlbumId(track.getAlbumId());
                    MediaDetailsParser request = new MediaDetailsParser(mediaItem,
                            null, false);
                    details = (MediaTrackDetails) request.parseCached(tempTrackDetails).get("response_key_media_details");
                }
            }
        } catch (Exception ex) {
            // Any parse failure, including a result that is not a MediaTrackDetails, leaves
            // details null. Local tracks also always return null, because both branches sit inside
            // the non-local check.
            details = null;
            ex.printStackTrace();
        }
        return details;
    }

    /**
     * The flag is inverted: true makes the favorite and shuffle buttons unclickable, and false
     * makes them clickable again. Buttons not yet created are skipped.
     */
    private void setNavButtonsClickable(boolean value) {
        if (!value) {
            if (favoriteButton2 != null)
                favoriteButton2.setClickable(true);
            if (shuffleButton != null)
                shuffleButton.setClickable(true);
        } else {
            if (favoriteButton2 != null)
                favoriteButton2.setClickable(false);
            if (shuffleButton != null)
                shuffleButton.setClickable(false);
        }
    }

    /**
     * The value is a createFragment code; unknown codes do nothing.
     */
    private void showFragment(int value) {
        try {
            Logger.debug("openConentFor", "Info call: openConentFor");
            Fragment fragment = createFragment(value);
            if (fragment != null) {
                // The container is made visible before the fragment is placed in it under the
                // drawer tag. Any exception here is logged, and the container may then stay
                // visible with no fragment in it.
                rootView.findViewById(R.id.full_player_container_addtional).setVisibility(View.VISIBLE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.a(R.id.full_player_container_addtional, fragment,
                        "drawer_content_action_button_fragment_tag");
                Logger.debug("openConentFor", "Info call: openConentFor");
                transaction.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    private void updateForTrack(Track track) {
        // A null track leaves the screen as it is, mini player included.
        if (track != null) {
            if (HomeActivity.instance != null) {
                HomeActivity.instance.hideMiniPlayer();
            }
            updatePlayPauseIcon();
            updateTrackViews();
            updateCacheState();
            // This local copy shadows the currentPlayerType field, which stays unchanged by this
            // method.
            PlayerMode currentPlayerType = this.getPlaybackMode();
            updateAlbumArt(false);
            if (currentPlayerType == PlayerMode.MUSIC) {
                totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
                totalTimeText.setText(AppUtils.formatTime(playerService.getDuration() / 1000));
                dimControlsIfUnavailable();
            } else if (currentPlayerType == PlayerMode.DISCOVERY_MUSIC) {
                showProgressDialog();
            }
        }
    }

    /**
     * Records whether any dialog is open over the player. It only stores the flag, and nothing in
     * this method acts on it.
     */
    private void setDialogOpen(boolean isOpen) {
        this.isAnyDialogOpen = isOpen;
        Logger.debug("FullMusicPlayer", "AutoLyrics:::isAnyDialogOpen : " + this.isAnyDialogOpen);
    }

    private Fragment createFragment(int value) {
        Fragment fragment = null;
        // Each code builds one panel: 1000 info, 1001 similar songs, 1005 album, 1002 related
        // videos, 1003 lyrics, 1004 trivia. Any other code, or a code whose local-track or network
        // check fails, returns null, and showFragment then does nothing.
        if (value == 1000) {
            if (!handleNoNetwork(1015)) {
                detailsListener = new InfoFragment();
                Bundle args = new Bundle();
                args.putSerializable("fragment_argument_media_track_details", trackDetails);
                args.putSerializable("fragment_argument_track", playerService.getCurrentTrack());
                detailsListener.setArguments(args);
                // The search handler is tied to this InfoFragment instance through
                // detailsListener. Opening info again replaces the field, so later callbacks reach
                // the newest fragment.
                detailsListener.setInfoListener(new InfoFragment.InfoListener() {

                    @Override
                    public void onSearchRequested(String Text, String radio) {
                        try {

                            ScreenTracker.reset();
                            refreshPlayerState();
                            if (Text.contains("(")) {
                                int startIndexOfSearchText = Text.indexOf("(");
                                int lastIndexOfSearchText = Text.indexOf(")");
                                if (lastIndexOfSearchText > startIndexOfSearchText) {
                                    // Worked example: "Song (12)" holds only digits between the
                                    // brackets, so the search runs on "Song " (text before the
                                    // opening bracket, trailing space kept). "Song (Live)" runs on
                                    // "Song (Live", everything up to but not including the closing
                                    // bracket. If there is no closing bracket, or it comes before
                                    // the opening one, nothing is searched and setSearchStarted is
                                    // not called.
                                    String cText = Text.substring(0, startIndexOfSearchText);
                                    String sText = Text.substring(startIndexOfSearchText + 1, lastIndexOfSearchText);
                                    detailsListener.setSearchStarted(true);
                                    if (android.text.TextUtils.isDigitsOnly(sText)) {
                                        performSearch(cText);
                                    } else {
                                        performSearch(Text.substring(0, Text.indexOf(")")));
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
                    AnalyticsTracker.logEvent(
                            AnalyticsKeys.AnalyticsEvent.InfoTab.toString(),
                            optionalParam);
                } catch (Exception e) {
                    Logger.info(getClass().getName() + ":3275", e.toString());
                }
                fragment = detailsListener;
                detailsListener.setBackButton(null);
            }

        } else if (value == 1001) {
            // Similar songs, album and related videos are offered only for non-local tracks. The
            // three calls to getCurrentTrack can each see a different track if playback moves on
            // between them.
            if (playerService == null || playerService.getCurrentTrack() == null
                    || !playerService.getCurrentTrack().isLocal()) {
                SimilarSongsFragment similarSongs = new SimilarSongsFragment();
                similarSongs.setMediaItemOptionListener(mMediaItemOptionListener);
                fragment = similarSongs;
                Track track = playerService.getCurrentTrack();
                Bundle args = new Bundle();
                args.putSerializable("fragment_argument_track", AudioCacheHelper.toSerializableTrack(track));
                args.putString("flurry_sub_section_description", AnalyticsKeys.PlayerSection.FullPlayerSimilarSongs.toString());
                similarSongs.setArguments(args);
                try {
                    Map<String, String> optionalParam = new HashMap<String, String>();
                    optionalParam.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                            track.getTitle());
                    AnalyticsTracker.logEvent(
                            AnalyticsKeys.AnalyticsEvent.SimilarSongs.toString(),
                            optionalParam);
                } catch (Exception e) {
                    Logger.info(getClass().getName() + ":3298", e.toString());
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
                args.putSerializable("fragment_argument_track", AudioCacheHelper.toSerializableTrack(playerService.getCurrentTrack()));
                args.putString("flurry_sub_section_description", AnalyticsKeys.AnalyticsKey2.AlbumFullPlayer.toString());
                fragmentSub.setArguments(args);

                try {
                    Map<String, String> optionalParam = new HashMap<String, String>();
                    optionalParam.put(AnalyticsKeys.AnalyticsKey2.TitleOfTheSong.toString(),
                            trackDetails.getTitle());
                    AnalyticsTracker.logEvent(
                            AnalyticsKeys.AnalyticsEvent.AlbumSongs.toString(),
                            optionalParam);
                } catch (Exception e) {
                    Logger.info(getClass().getName() + ":3298", e.toString());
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
                    AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsEvent.RelatedVideos.toString(), optionalParam);
                } catch (Exception e) {
                    Logger.info(getClass().getName() + ":3322", e.toString());
                }
            }
        }
        else if (value == 1003) {

            try {
                Map<String, String> optionalParam = new HashMap<String, String>();
                optionalParam.put(AnalyticsKeys.AnalyticsType.Title.toString(), playerService.getCurrentTrack().getTitle());
                AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsEvent.FullPlayerLyrics.toString(), optionalParam);

            } catch (Exception e) {
                Logger.info(getClass().getName() + ":3334", e.toString());
            }
            // Lyrics and trivia have no local-track or network check and pass the track object
            // directly, unlike the similar-songs and album panels, which pass a serializable copy.
            LyricsFragment lyrics = new LyricsFragment();
            fragment = lyrics;
            Track track = playerService.getCurrentTrack();
            Bundle args = new Bundle();
            args.putSerializable("fragment_argument_track", track);

            lyrics.setLyricsButton(lyricsOptionButton);
            lyrics.setArguments(args);
        } else if (value == 1004) {
            try {
                Map<String, String> optionalParam = new HashMap<String, String>();
                optionalParam.put(AnalyticsKeys.AnalyticsType.Title.toString(), playerService.getCurrentTrack().getTitle());
                AnalyticsTracker.logEvent(AnalyticsKeys.AnalyticsEvent.FullPlayerTrivia.toString(), optionalParam);

            } catch (Exception e) {
                Logger.info(getClass().getName() + ":3354", e.toString());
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

    private void refreshForTrack(Track track) {
        if (HomeActivity.instance != null) {
            HomeActivity.instance.hideMiniPlayer();
        }
        // Track state is reset first so the view updates that follow read cleared details and the
        // new static track id, not the previous track's.
        resetTrackState(track);
        updateComponentsVisibility();
        updateProgressBars();
        updatePlayPauseIcon();
        updateCacheState();
        updateCloseButton();
        resetArtwork();
        updateControlButtons(false);
        // The field is refreshed here. updateForTrack only reads a local copy and never changes
        // this field.
        currentPlayerType = this.getPlaybackMode();
        disableArtClick(track);
        resetLyricsView();
    }

    private void selectPagerPage(boolean canAnimate) {
        if (pagerAdapter != null) {
            int newPosition = pagerAdapter.getInitialPosition();
            viewPager.setCurrentItem(newPosition, canAnimate);
        }
    }

    private void setShadowColor(int color) {
        // Despite the names, topDrawable (transparent at the top, colour at the bottom) goes
        // behind the bottom shadow, and bottomDrawable (colour fading downward) goes behind the
        // top shadow. This darkens both screen edges.
        GradientDrawable bottomDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color,
                Color.TRANSPARENT});
        GradientDrawable topDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT,
                color});
        topDrawable.setCornerRadius(0f);
        // Before the view exists, the drawables are built and then dropped.
        if (rootView != null) {
            View bottomShadow = (View) rootView.findViewById(R.id.ivBottomShadow);
            View topShadow = (View) rootView.findViewById(R.id.ivTopShadow);
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                bottomShadow.setBackground(topDrawable);
                topShadow.setBackground(bottomDrawable);
            } else {
                bottomShadow.setBackgroundDrawable(topDrawable);
                topShadow.setBackgroundDrawable(bottomDrawable);
            }
        }
    }

    private void disableArtClick(Track track) {
        // The art is made unclickable in both music modes or when the track asks for it. Nothing
        // here turns it back on, so it stays off until some other code enables it.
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

    private void updatePageVisuals(boolean otherView) {
        try {
            ViewGroup rl3Dot = (ViewGroup) rootView.findViewById(R.id.rl3Dot);
            if (pagerAdapter.isPage(viewPager.getCurrentItem(), lyricsPageIndex)) {
                // The update runs only when a caller forces it with otherView, or the background
                // is still showing. This skips repeated scroll callbacks once the lyrics look is
                // already in place.
                if (otherView || backgroundImage.getAlpha() != 0) {
                    // Worked example: with currentPosition at 200 on the lyrics page, the bottom
                    // panel moves up by 100 and the dots row by the full 200, so the two drift
                    // apart while the background art fades out.
                    int bottomPanelPosition = -(currentPosition / 2);
                    bottomPanel.setTranslationY(bottomPanelPosition);
                    rl3Dot.setTranslationY(-currentPosition);
                    backgroundImage.setAlpha(0F);
                    bottomShadow.setAlpha(0F);
                    Logger.debug("onPageScrolled", "ViewPager onPageScrolled: 4");
                    setPlayerAlpha(1);

                }

            } else if (otherView || bottomPanel.getAlpha() != 0) {
                bottomPanel.setTranslationY(0);
                rl3Dot.setTranslationY(0);
                backgroundImage.setAlpha(1F);
                bottomShadow.setAlpha(1F);
                Logger.debug("onPageScrolled", "ViewPager onPageScrolled: 5");
                setPlayerAlpha(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Precondition: track is non-null, since getId is read directly. Details from the previous
     * track are dropped so nothing shows stale info, album or video data. The progress clock
     * restarts from now and the cache clock from zero.
     */
    private void resetTrackState(Track track) {
        trackDetails = null;
        liveStationDetails = null;
        // Ad state starts as showing for every new track until later updates say otherwise.
        isAdShowing = true;
        currentTrackId = track.getId();
        lastCacheTime = 0;
        lastProgressTime = System.currentTimeMillis();
    }

    public void showTrivia() {
        favoriteButton.performClick();
        Map<String, String> params = new HashMap<String, String>();
        params.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(),
                AnalyticsKeys.AnalyticsType.Trivia.toString());
        AnalyticsTracker.logEvent(
                AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), params);
        AnalyticsTracker.logCategoryEvent(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsKeys.AnalyticsAction2.Trivia.toString(), 0L);
    }

    public void showLyrics() {
        lyricsOptionButton.performClick();
        Map<String, String> params = new HashMap<String, String>();
        params.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(),
                AnalyticsKeys.AnalyticsType.Lyrics.toString());
        AnalyticsTracker.logEvent(
                AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), params);
    }

    public void showInfo() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(),
                    AnalyticsKeys.AnalyticsType.Info.toString());
            AnalyticsTracker.logEvent(
                    AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), params);
            showFragment(1000);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void showAlbum() {
        showFragment(1005);
        AnalyticsTracker.logCategoryEvent(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsKeys.AnalyticsAction2.Album.toString(), 0L);
    }

    public void showVideo() {
        showFragment(1002);
        AnalyticsTracker.logCategoryEvent(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsKeys.AnalyticsAction2.Video.toString(), 0L);
    }

    /**
     * Opens the comments sublist.
     */
    public void showComments() {
        // With no network the method returns before the analytics events, so only opened attempts
        // are counted.
        if (handleNoNetwork(1011)) {
            return;
        }
        // Analytics below are still sent when there is no player service and no comments screen
        // opened.
        if (playerService != null) {
            Track track = playerService.getCurrentTrack();
            if (track != null) {

                openComments(new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(),
                        track.getArtistName(), getTrackDisplayName(track), track.getImageUrl(), MediaType.TRACK.name().toLowerCase(), 0, 0,
                        track.getBigImageUrl(), track.getAlbumId(), track.getSource()));

            }

            refreshButtonState();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(AnalyticsKeys.AnalyticsType.OptionSelected.toString(),
                AnalyticsKeys.AnalyticsType.Comment.toString());
        AnalyticsTracker.logEvent(
                AnalyticsKeys.AnalyticsType.FullPlayerMore.toString(), params);
        AnalyticsTracker.logCategoryEvent(AnalyticsKeys.AnalyticsScreen.Player.toString(),
                AnalyticsKeys.AnalyticsAction.ThreeDotsBottom.toString(),
                AnalyticsKeys.AnalyticsAction2.Comments.toString(), 0L);
    }

    void scheduleHide() {
        if (this.getPlaybackMode() == PlayerMode.MUSIC || this.getPlaybackMode() == PlayerMode.DISCOVERY_MUSIC) {
            // Controls hide six seconds after this call, and only in MUSIC or DISCOVERY_MUSIC
            // modes. Each call posts another delayed run without clearing earlier ones.
            handler.postDelayed(hideControlsRunnable, 6000);
        }
    }

    public void setupCastButton() {
        //chromecast

        if(!AppUtils.isCastSupported(activity)) {
            rootView.findViewById(R.id.media_route_button).setVisibility(View.GONE);
        }else{
            try {
                mediaRouteButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
                ((CustomMediaRouteButton) getMediaRouteButton()).setColor(R.color.white);
                CastButtonFactory.setUpMediaRouteButton(activity, getMediaRouteButton());
                mediaRouter = MediaRouter.getInstance(getActivity());
                mediaRouteSelector = new MediaRouteSelector.Builder()
                        .addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.crome_cast_app_id))).build();

                // Exceptions during setup are only logged, so the button can be left partly set up
                // if a later step fails.
                mediaRouterCallback = new FullMusicPlayerFragment.MediaRouterCallback();

                getMediaRouteButton().setRouteSelector(getMediaRouteSelector());

                getMediaRouteButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the cast button stops lyrics auto-rotation first, so the lyrics
                        // page does not move while the route chooser is in use.
                        disableLyricsAutoRotate();
                    }
                });
            }catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // ACTION_HEADSET_PLUG is sticky, so registering the receiver replays the current
                // state at once. Skipping that replay keeps a plug state that existed before
                // registration from showing an "unplugged" toast.
                if (!isInitialStickyBroadcast()) {

                    // A missing state extra reads as -1 and falls to the default case, which does
                    // nothing.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {

                        case 0:
                            Logger.error("PlayerBarFragment", "Headset unplugged");
                            try {
                                updatePlayPauseIcon();

                                Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            break;
                        case 1:
                            Logger.error("PlayerBarFragment", "Headset plugged");

                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
