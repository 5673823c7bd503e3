/*
 * Drives the mini player bar at the bottom of the screen and gives other screens one place to send
 * tracks to PlayerService. PlayerService.instance is the shared state. While it is null, queue
 * requests wait in pendingActions, the service is started, and servicePoll checks every
 * SERVICE_POLL_MS until an instance appears; it then attaches and runs the waiting actions in
 * order. attachToService registers this fragment as a playback and player-event listener, and
 * those callbacks plus the play-state broadcast redraw the bar through showTrack and showState. A
 * tap on the bar adds FullMusicPlayerFragment as a child and slides it up over the screen. Back
 * presses close its pages first, then slide it down.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The mini player at the bottom of the home screen and the helper the screens play through.
 * The bar shows the current track's title, artist and artwork and whether it plays, as the
 * PlayerService tells its listeners; its buttons play/pause and skip, a tap on it expands the
 * panel with the full player. The queue helpers hand the tracks to the PlayerService, starting
 * it first when it does not run.
 */
public class PlayerBarFragment extends Fragment implements PlayerService.PlaybackListener,
        PlayerService.PlayerEventListener {

    private static final String TAG = "PlayerBarFragment";
    private static final String FULL_PLAYER_TAG = "full_player";
    /**
     * Delay between checks in servicePoll. The number of checks has no limit: polling stops only
     * when the instance appears or the callback is removed.
     */
    private static final long SERVICE_POLL_MS = 100;
    /**
     * Duration of the slide up in expand and the slide down in collapse.
     */
    private static final long PANEL_ANIMATION_MS = 300;
    /**
     * Passed to AppUtils.blurBitmap each time getBlurredBitmap is called.
     */
    private static final int BLUR_RADIUS = 20;

    /** States of a play button (the tag the button shows). */
    public static final int STATE_PLAY = 0;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_STOP = 2;
    public static final int STATE_REPEAT = 3;

    /** The artist and favourite state of the artist radio playing. */
    private static long radioArtistId;
    private static boolean radioFavorite;

    /** The player service the bar listens to, once it runs. */
    public PlayerService playerService;
    /** The track waiting for the service to start before it plays. */
    public Track pendingTrack;
    /** What the live station plays now, as the service last told. */
    public LiveStationDetails currentLiveStation;

    /**
     * servicePoll and the actions it runs use this main-thread handler, so the waiting actions can
     * touch views and service state on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pendingActions = new ArrayList<Runnable>();
    /**
     * Reposts itself until the service exists. The waiting actions are copied and the list is
     * cleared before any of them runs, so anything added while they run is neither iterated here
     * nor lost.
     */
    private final Runnable servicePoll = new Runnable() {
        @Override
        public void run() {
            if (PlayerService.instance == null) {
                handler.postDelayed(this, SERVICE_POLL_MS);
                return;
            }
            // Attaching comes first because every waiting action uses the playerService field.
            attachToService();
            List<Runnable> actions = new ArrayList<Runnable>(pendingActions);
            pendingActions.clear();
            for (Runnable action : actions) {
                action.run();
            }
        }
    };

    /** The service sends a play-state broadcast on every change: a service started since is taken up. */
    private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a service instance different from the one held is attached, so the listeners
            // move to it; for the same instance the receiver only redraws the button.
            if (PlayerService.instance != null && PlayerService.instance != playerService) {
                attachToService();
            }
            showState();
        }
    };

    private View miniPlayer;
    private ImageView artworkView;
    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private View fullPlayerContainer;

    /**
     * URL of the artwork showing or loading. showTrack compares it to skip reloading the same
     * image, and loadArtwork compares it to drop images for a URL that is no longer current.
     */
    private String artworkUrl;
    /**
     * Kept so getBlurredBitmap can blur the current track's image; null while none has loaded.
     */
    private Bitmap artwork;
    /**
     * While true, showTrack leaves the mini player hidden and back presses go to this fragment.
     */
    private boolean expanded;
    /**
     * True during the slide in expand or collapse; handleBackPress ignores presses then.
     */
    private boolean animating;
    /**
     * Set by endSession before it asks the session to end. It is cleared when that call throws or
     * when hasActiveSession finds no connected session.
     */
    private boolean sessionEnding;

    /**
     * Reloads the bar when a track's details were reloaded ("action_media_detail_reloaded").
     */
    public class TrackReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws from the service's current track, so a reloaded title or artwork shows in
            // the bar.
            refreshQueue();
        }
    }

    // ---------------------------------------------------------------- static

    public static void setRadioArtistId(long artistId) {
        radioArtistId = artistId;
    }

    /** The radio artist's favourite state as the server gives it (1 = favourite). */
    public static void setRadioFavorite(int favorite) {
        // Any value other than 1, including 0 or a negative one, stores false.
        radioFavorite = favorite == 1;
    }

    /**
     * How long (ms) the current track has played: its position, 0 while no service runs.
     */
    public static long getPlayDuration() {
        // Read straight from PlayerService.instance, so it works without an attached fragment.
        return PlayerService.instance != null ? PlayerService.instance.getCurrentPosition() : 0L;
    }

    // ---------------------------------------------------------------- life

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_player_bar, container, false);
        miniPlayer = root.findViewById(R.id.player_bar_mini);
        artworkView = (ImageView) root.findViewById(R.id.player_bar_artwork);
        titleView = (TextView) root.findViewById(R.id.player_bar_title);
        artistView = (TextView) root.findViewById(R.id.player_bar_artist);
        playPauseButton = (ImageView) root.findViewById(R.id.player_bar_play_pause);
        nextButton = (ImageView) root.findViewById(R.id.player_bar_next);
        fullPlayerContainer = root.findViewById(R.id.player_bar_full_player_container);

        // The bar and its buttons call the same public helpers other screens use.
        miniPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(true);
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToNext();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 33 a receiver can be registered with an export flag; RECEIVER_NOT_EXPORTED
        // keeps out broadcasts sent by other apps.
        IntentFilter filter = new IntentFilter(PlayerService.ACTION_PLAY_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(playStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(playStateReceiver, filter);
        }
        // The screens reach PlayerService.instance directly: the service runs while the bar shows.
        if (PlayerService.instance == null) {
            // Starts the service and polls for it; unlike whenServiceReady, no action waits here.
            getActivity().startService(new Intent(getActivity(), PlayerService.class));
            handler.post(servicePoll);
        }
        // With no service yet this shows no track; once the poll attaches, attachToService shows
        // the current one.
        refreshQueue();
    }

    @Override
    public void onStop() {
        // Paired with the registration in onStart. The playback listeners stay registered until
        // onDestroyView.
        getActivity().unregisterReceiver(playStateReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Stops the poll chain; actions still waiting stay in pendingActions until a later poll
        // runs them.
        handler.removeCallbacks(servicePoll);
        if (playerService != null) {
            playerService.removePlaybackListener(this);
            playerService.unregisterPlayerEventListener(this);
        }
        // Nulling the views makes later showTrack, showState and artwork callbacks return early
        // instead of touching a destroyed layout.
        miniPlayer = null;
        artworkView = null;
        titleView = null;
        artistView = null;
        playPauseButton = null;
        nextButton = null;
        fullPlayerContainer = null;
        super.onDestroyView();
    }

    // ---------------------------------------------------------------- queue helpers

    /**
     * Plays the tracks from the first; source and section are set on the tracks that have none.
     */
    public void playNow(List<Track> tracks, String source, String section) {
        // Always starts from the first track.
        playNow(tracks, source, section, 0);
    }

    /**
     * Replaces the queue with the tracks and plays the one at the index; source and section are
     * set on the tracks that have none.
     */
    public void playNow(final List<Track> tracks, String source, String section, final int index) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        applySource(tracks, source, section);
        // An index outside the list falls back to 0. With 3 tracks, index 2 plays the third track,
        // while 5 or -1 play the first.
        final int position = index >= 0 && index < tracks.size() ? index : 0;
        // Lets screens see which track is about to play while the service starts; the action
        // clears it once the queue is set.
        pendingTrack = tracks.get(position);
        whenServiceReady(new Runnable() {
            @Override
            public void run() {
                pendingTrack = null;
                // The service gets its own list, so later changes to the caller's list do not
                // change the queue; the Track objects themselves are shared.
                playerService.setPlayingQueue(new ArrayList<Track>(tracks), PlayerMode.MUSIC);
                playerService.playFromPosition(position);
            }
        });
    }

    /**
     * Adds the tracks at the end of the queue; with nothing queued before, the first of them plays.
     */
    public void addToQueue(final List<Track> tracks, String source, String section) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        applySource(tracks, source, section);
        whenServiceReady(new Runnable() {
            @Override
            public void run() {
                // Checked before adding, so playback starts only when the queue had nothing before
                // these tracks.
                boolean wasEmpty = playerService.getQueueSize() == 0;
                playerService.getPlayQueue().addTracks(new ArrayList<Track>(tracks));
                if (wasEmpty) {
                    playerService.playFromPosition(0);
                } else {
                    // With a track already playing nothing new plays; the bar is redrawn so the
                    // next button reflects the longer queue.
                    showTrack(playerService.getCurrentTrack());
                }
            }
        });
    }

    /**
     * Puts the tracks right after the current one; with nothing queued before, the first of them
     * plays.
     */
    public void playNext(final List<Track> tracks, String section) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        // No source is passed, so tracks without one get "" from applySource.
        applySource(tracks, null, section);
        whenServiceReady(new Runnable() {
            @Override
            public void run() {
                boolean wasEmpty = playerService.getQueueSize() == 0;
                playerService.getPlayQueue().insertNext(new ArrayList<Track>(tracks));
                if (wasEmpty) {
                    playerService.playFromPosition(0);
                } else {
                    showTrack(playerService.getCurrentTrack());
                }
            }
        });
    }

    /**
     * Replaces the queue with the tracks in the mode (artist radio, discover) and plays the first.
     */
    public void playListWithMode(final List<Track> tracks, final PlayerMode mode) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        // Unlike playNow, no source or section is applied, and the first track always plays.
        pendingTrack = tracks.get(0);
        whenServiceReady(new Runnable() {
            @Override
            public void run() {
                pendingTrack = null;
                playerService.setPlayingQueue(new ArrayList<Track>(tracks), mode);
                playerService.playFromPosition(0);
            }
        });
    }

    /**
     * The discover choices the next discover tracks play with.
     */
    public void setDiscover(final Discover discover) {
        whenServiceReady(new Runnable() {
            @Override
            public void run() {
                // Stored on the service, which is started first if it does not run.
                playerService.discover = discover;
            }
        });
    }

    /**
     * Removes the tracks with the ids from the queue.
     */
    public void removeTracks(final List<Long> trackIds) {
        // Without a running service there is no queue, so nothing is started and the call does
        // nothing.
        if (trackIds == null || trackIds.isEmpty() || PlayerService.instance == null) {
            return;
        }
        attachToService();
        playerService.removeTracks(trackIds);
        showTrack(playerService.getCurrentTrack());
    }

    /**
     * Plays the queued track at the position.
     */
    public void skipToIndex(final int index) {
        whenServiceReady(new Runnable() {
            @Override
            public void run() {
                playerService.playFromPosition(index);
            }
        });
    }

    public void skipToNext() {
        // With no service running, the tap does nothing and no service is started.
        if (PlayerService.instance != null) {
            attachToService();
            playerService.skipToNext();
        }
    }

    /**
     * Pauses the playing track, else plays (a stopped queue from its current track).
     */
    public void togglePlayPause() {
        whenServiceReady(new Runnable() {
            @Override
            public void run() {
                // showState runs right after the toggle, so the icon changes without waiting for a
                // listener callback.
                playerService.togglePlayback();
                showState();
            }
        });
    }

    public boolean isPlaying() {
        // These getters read PlayerService.instance directly, so they answer before this fragment
        // has attached.
        return PlayerService.instance != null && PlayerService.instance.isPlaying();
    }

    public int getQueueSize() {
        return PlayerService.instance != null ? PlayerService.instance.getQueueSize() : 0;
    }

    public Track getCurrentTrack() {
        return PlayerService.instance != null ? PlayerService.instance.getCurrentTrack() : null;
    }

    /**
     * The player service runs, so tracks handed on are taken at once.
     */
    public boolean isPlayerReady() {
        return PlayerService.instance != null;
    }

    /**
     * Shows the queue's current track and the play state again.
     */
    public void refreshQueue() {
        if (PlayerService.instance != null) {
            attachToService();
            showTrack(playerService.getCurrentTrack());
        } else {
            showTrack(null);
        }
    }

    /**
     * The app closes: the playback stops and the player service ends.
     */
    public void stopQueueUpdates() {
        // Stops polling and drops waiting actions first, so nothing restarts the service once it
        // is stopped.
        handler.removeCallbacks(servicePoll);
        pendingActions.clear();
        pendingTrack = null;
        PlayerService service = PlayerService.instance;
        if (service != null) {
            // Listeners are removed before stopPlayback, so the stop does not redraw this bar.
            service.removePlaybackListener(this);
            service.unregisterPlayerEventListener(this);
            service.stopPlayback();
            // When the fragment is detached, the service itself serves as the context for
            // stopService.
            Context context = getContext() != null ? getContext() : service;
            context.stopService(new Intent(context, PlayerService.class));
        }
        // Cleared, so the next attach treats any new instance as different and registers afresh.
        playerService = null;
    }

    /**
     * The app leaves the screen: the track and position are kept, to go on there later.
     */
    public void onAppExit() {
        if (PlayerService.instance != null) {
            // Nothing is saved when no service runs.
            PlayerService.instance.savePlaybackPosition();
        }
    }

    /**
     * Opens the login screen when no user is logged in.
     *
     * @param requestCode the caller's code for the login (the login screen is opened plainly)
     * @return true when the login screen was opened (the action waits for the login)
     */
    public boolean showLoginIfNeeded(int requestCode) {
        // Also returns false when the fragment is detached, so the caller goes on as if a user
        // were logged in.
        if (getActivity() == null || AppPreferences.getInstance(getActivity()).isUserLoggedIn()) {
            return false;
        }
        AppUtils.openLoginScreen(getActivity());
        return true;
    }

    // ---------------------------------------------------------------- panel

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Expands the panel over the screen with the full player.
     */
    public void expand(boolean animate) {
        // Does nothing if already expanded, after the view is destroyed, or when the fragment is
        // not added, since the child fragment manager needs an added fragment.
        if (expanded || fullPlayerContainer == null || !isAdded()) {
            return;
        }
        expanded = true;
        FragmentManager manager = getChildFragmentManager();
        // The full player is added only once and is reused on later expands.
        // commitAllowingStateLoss lets this run even after the state was saved.
        if (manager.findFragmentByTag(FULL_PLAYER_TAG) == null) {
            manager.beginTransaction()
                    .replace(R.id.player_bar_full_player_container, new FullMusicPlayerFragment(), FULL_PLAYER_TAG)
                    .commitAllowingStateLoss();
        }
        fullPlayerContainer.setVisibility(View.VISIBLE);
        if (miniPlayer != null) {
            // The mini player stays hidden while expanded; showTrack shows it again only when
            // expanded is false.
            miniPlayer.setVisibility(View.GONE);
        }
        if (!animate) {
            // The translation is reset because a collapse slide may have left the container off
            // screen.
            fullPlayerContainer.setTranslationY(0);
            return;
        }
        animating = true;
        // Starts one display height below its place and slides up to 0.
        fullPlayerContainer.setTranslationY(getPanelHeight());
        fullPlayerContainer.animate().translationY(0).setDuration(PANEL_ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                animating = false;
            }
        });
    }

    /**
     * Collapses the panel back to the mini player.
     */
    public void collapse() {
        // Does nothing when not expanded or after the view is destroyed.
        if (!expanded || fullPlayerContainer == null) {
            return;
        }
        expanded = false;
        // animating stays true until the slide down ends, and back presses are ignored meanwhile.
        animating = true;
        fullPlayerContainer.animate().translationY(getPanelHeight()).setDuration(PANEL_ANIMATION_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        // If expand ran during the slide down, expanded is true again and the
                        // container is left visible.
                        if (fullPlayerContainer != null && !expanded) {
                            fullPlayerContainer.setVisibility(View.GONE);
                        }
                    }
                });
        // Runs after expanded is cleared, so showTrack makes the mini player visible again while
        // the panel slides away.
        refreshQueue();
    }

    /**
     * A page of the full player (queue, lyrics) or one of its panels (info, similar songs, album,
     * trivia, related videos) shows over it.
     */
    public boolean isSecondaryViewOpen() {
        Fragment fullPlayer = getFullPlayer();
        // Open means a page is on the full player's child back stack or a panel is showing over
        // it.
        return expanded && fullPlayer != null && fullPlayer.isAdded()
                && (fullPlayer.getChildFragmentManager().getBackStackEntryCount() > 0 || getPanel() != null);
    }

    /**
     * Closes the panel or the page that shows over the full player.
     */
    public void closeSecondaryView() {
        // A panel is closed before any page, matching the order the back press takes them.
        if (getPanel() != null) {
            getPanel().close();
        } else if (isSecondaryViewOpen()) {
            getFullPlayer().getChildFragmentManager().popBackStack();
        }
    }

    /** The panel the full player laid over itself (added under its action-button tag), or null. */
    private ActionButtonFragment getPanel() {
        Fragment fullPlayer = getFullPlayer();
        // The panel is looked up by the tag the full player uses for it; anything else under that
        // tag is not treated as a panel.
        Fragment panel = fullPlayer != null && fullPlayer.isAdded() ? fullPlayer.getChildFragmentManager()
                .findFragmentByTag("drawer_content_action_button_fragment_tag") : null;
        return panel instanceof ActionButtonFragment ? (ActionButtonFragment) panel : null;
    }

    /**
     * Takes a back press: closes a page over the full player, else collapses the panel.
     *
     * @return true when the press was taken
     */
    public boolean handleBackPress() {
        // When collapsed the press is left for the activity.
        if (!expanded) {
            return false;
        }
        // During a slide the press is still taken but nothing happens, so a second press cannot
        // start a collapse halfway through an animation.
        if (!animating) {
            if (isSecondaryViewOpen()) {
                closeSecondaryView();
            } else {
                collapse();
            }
        }
        return true;
    }

    /**
     * A blurred copy of the current track's artwork, or null while none is loaded.
     */
    public Bitmap getBlurredBitmap() {
        // A new blurred copy is made on every call.
        return artwork != null ? AppUtils.blurBitmap(artwork, BLUR_RADIUS) : null;
    }

    // ---------------------------------------------------------------- cast session

    /**
     * A cast session is connected.
     */
    public boolean hasActiveSession() {
        // Finding no connected session also clears sessionEnding, so a finished end no longer
        // reports as ending.
        CastSession session = getCastSession();
        boolean active = session != null && session.isConnected();
        if (!active) {
            sessionEnding = false;
        }
        return active;
    }

    public boolean isSessionEnding() {
        return sessionEnding;
    }

    /**
     * Ends the cast session (casting stops).
     */
    public void endSession() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Set before the call, so callers see the session as ending while it closes; the true
        // argument asks that casting stop.
        sessionEnding = true;
        try {
            CastContext.getSharedInstance(context).getSessionManager().endCurrentSession(true);
        } catch (Exception e) {
            sessionEnding = false;
            Logger.logException(e);
        }
    }

    // ---------------------------------------------------------------- PlaybackListener

    @Override
    public void onTrackChanged(Track track) {
        showTrack(track);
    }

    @Override
    public void onStartLoadingTrack(Track track) {
        // Like the callbacks below, this redraws the button from the service's current state, not
        // from the argument.
        showState();
    }

    @Override
    public void onStartPlayingTrack(Track track) {
        showState();
    }

    @Override
    public void onPlaybackPaused() {
        showState();
    }

    @Override
    public void onPlaybackResumed() {
        showState();
    }

    @Override
    public void onFinishPlayingQueue() {
        showState();
    }

    @Override
    public void onPlaybackError(PlayerService.PlaybackError error) {
        showState();
    }

    // ---------------------------------------------------------------- PlayerEventListener

    @Override
    public void onLiveStationDetailsChanged(LiveStationDetails details) {
        // Kept for other screens; the bar itself shows nothing from it.
        currentLiveStation = details;
    }

    // ---------------------------------------------------------------- helpers

    private static void applySource(List<Track> tracks, String source, String section) {
        // A track that already has a source keeps it. Otherwise it gets the given source, or ""
        // when that is null or empty. A section is set only when one is given and the track has
        // none.
        for (Track track : tracks) {
            if (TextUtils.isEmpty(track.getSource())) {
                // the player compares the source with equals: a track given none has ""
                track.setSource(TextUtils.isEmpty(source) ? "" : source);
            }
            if (!TextUtils.isEmpty(section) && TextUtils.isEmpty(track.sourcesection)) {
                track.sourcesection = section;
            }
        }
    }

    /**
     * Runs the action once the player service runs, starting the service when it does not.
     */
    private void whenServiceReady(Runnable action) {
        // With a running service the action runs at once, on the caller's thread.
        if (PlayerService.instance != null) {
            attachToService();
            action.run();
            return;
        }
        pendingActions.add(action);
        // The action is still queued when there is no context to start the service; it runs once
        // some later start makes the instance appear.
        Context context = getContext() != null ? getContext() : getActivity();
        if (context != null) {
            context.startService(new Intent(context, PlayerService.class));
        }
        // Removing before posting keeps a single poll chain, however often this is called.
        handler.removeCallbacks(servicePoll);
        handler.post(servicePoll);
    }

    /**
     * Listens to the running service and shows its current track.
     */
    private void attachToService() {
        PlayerService service = PlayerService.instance;
        if (service == null) {
            return;
        }
        // Only a new instance moves the listeners from the old one, reloads the live station and
        // redraws the track.
        if (playerService != service) {
            if (playerService != null) {
                playerService.removePlaybackListener(this);
                playerService.unregisterPlayerEventListener(this);
            }
            playerService = service;
            currentLiveStation = service.getLiveRadioSong();
            showTrack(service.getCurrentTrack());
        }
        // Listeners are added only while the view exists, so a service attached from onStart or a
        // queue helper before the view exists does not call back into this fragment.
        if (getView() != null) {
            service.addPlaybackListener(this);
            service.registerPlayerEventListener(this);
        }
    }

    private CastSession getCastSession() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        try {
            // The shared CastContext can throw, for example when the Cast framework is unavailable
            // on the device; that is logged and treated as no session.
            return CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    private Fragment getFullPlayer() {
        return isAdded() ? getChildFragmentManager().findFragmentByTag(FULL_PLAYER_TAG) : null;
    }

    private float getPanelHeight() {
        // Uses the full display height in pixels, not the container's height, so the panel starts
        // and ends fully off screen.
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Shows the track's title, artist and artwork, or hides the mini player when there is none.
     */
    private void showTrack(Track track) {
        // Does nothing once the view is destroyed.
        if (miniPlayer == null) {
            return;
        }
        // The touch layer exists only on HomeActivity, and other hosts skip this step.
        View touchLayer = getActivity() instanceof HomeActivity ? getActivity().findViewById(R.id.rlTouchView) : null;
        if (touchLayer != null && (touchLayer.getVisibility() == View.VISIBLE) != (track != null)) {
            // the radial menu's touch layer and buttons show as the mini player gets a track and hide
            // as it loses it; not on each refresh of the same track, as the call closes an open menu
            ((HomeActivity) getActivity()).setBottomViewVisible(track != null);
        }
        // With no track the artwork and its URL are cleared, so the next track always loads its
        // image.
        if (track == null) {
            miniPlayer.setVisibility(View.GONE);
            artworkUrl = null;
            artwork = null;
            artworkView.setImageResource(R.drawable.background_home_tile_album_default);
            return;
        }
        // While expanded the mini player stays hidden even though its texts are updated.
        if (!expanded) {
            miniPlayer.setVisibility(View.VISIBLE);
        }
        titleView.setText(track.getTitle());
        artistView.setText(track.getArtistName());
        String url = track.getArtworkUrl();
        // The image reloads only when the URL changes; a null or empty URL leaves the default
        // image.
        if (!TextUtils.equals(url, artworkUrl)) {
            artworkUrl = url;
            artwork = null;
            artworkView.setImageResource(R.drawable.background_home_tile_album_default);
            if (!TextUtils.isEmpty(url)) {
                loadArtwork(url);
            }
        }
        showState();
    }

    private void loadArtwork(final String url) {
        ImageLoader.getInstance(getContext()).loadBitmap(url, new ImageLoader.ImageLoadCallback2() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // Drops the image if the view is gone or another track's URL took over while it
                // loaded.
                if (artworkView != null && TextUtils.equals(url, artworkUrl)) {
                    artwork = bitmap;
                    artworkView.setImageBitmap(bitmap);
                }
            }

            // On failure the default image set in showTrack stays.
            @Override
            public void onFailed(Drawable placeholder) {
            }
        });
    }

    /**
     * Shows pause while the track plays or loads, play otherwise.
     */
    private void showState() {
        if (playPauseButton == null) {
            return;
        }
        PlayerService service = PlayerService.instance;
        // A service in the INTIALIZED state counts as playing, so pause shows while a track loads.
        boolean playing = service != null && (service.isPlaying()
                || service.getState() == PlayerService.PlaybackState.INTIALIZED);
        playPauseButton.setImageResource(playing ? R.drawable.icon_widget_player_pause_white
                : R.drawable.icon_widget_player_play_white);
        // Only STATE_PAUSE or STATE_PLAY is set as the tag, matching the icon shown.
        playPauseButton.setTag(playing ? STATE_PAUSE : STATE_PLAY);
        playPauseButton.setContentDescription(getString(playing ? R.string.label_pause : R.string.label_play));
        // Next is disabled with no service or when the queue has nothing after the current track.
        nextButton.setEnabled(service != null && service.hasNext());
    }
}
