/*
 * Runs the music queue from end to end. Transport calls pick a track in PlayQueue, and playCurrent
 * works out where its audio comes from. The ExoPlayerController's start, completion, error and
 * buffering callbacks then drive a state machine that the listeners and the play-state broadcast
 * report. Every load takes a new loadCount number, and each asynchronous answer compares it, so a
 * reply that arrives after another track was chosen is dropped. The loading, preparing and
 * prepared flags, together with state, show how far the current load has got, and queue edits come
 * back through onQueueChanged to be saved and handed to MusicService.
 */
package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BackgroundExecutor;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.StreamEncryptor;
import com.ixtania.myplay.activity.data.dao.ads.AdData;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.AdvertisingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.search.LyricsFetcher;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Callbacks;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music player behind every play, pause, seek, skip, repeat, shuffle and queue action of the
 * app. It keeps the queue (PlayQueue), plays its current track through an ExoPlayerController
 * (a track saved offline from its decrypted cache file, any other from its stream URL, which is
 * asked of the server when the track has none), reports state, progress and errors to its
 * listeners and keeps the queue in the preferences. Videos are handed to the home screen's
 * video player; while one plays, the music is paused. It is also the media browser service that
 * MusicService's connection (PlayerServiceConnection) binds to: it hands that browser a session
 * and an empty root. MusicService, started with the first track, follows the player: its session
 * (the system's media buttons, lock screen and car clients) and notification show the track, queue
 * and state, and its commands act on this player.
 */
public class PlayerService extends MediaBrowserServiceCompat implements PlayQueue.QueueListener {

    /**
     * Used as the log tag, the browser session's tag and the browser root id.
     */
    private static final String TAG = "PlayerService";

    /** The running service, or null. */
    public static PlayerService instance;

    /** Action of the intent startWithIntent sends: play the video of the intent. */
    public static final String ACTION_PLAY_VIDEO = "com.ixtania.myplay.activity.player.action.play_video";

    /** Sent whenever the player's state changes. */
    public static final String ACTION_PLAY_STATE_CHANGED = "com.ixtania.myplay.activity.intent.action.play_state_changed";

    /** Played time after which a play is reported to the server. */
    private static final int PLAY_THRESHOLD_MS = 120000;

    /** Key of the stream encryption of cache files (see EncryptRunnable). */
    private static final String CACHE_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    /**
     * INTIALIZED means a track is loading and will start when ready; pausing then makes it start
     * paused (see onTrackStarted). COMPLETED covers the gap between a track's end and the next
     * load, and COMPLETED_QUEUE follows the last track.
     */
    public enum PlaybackState {
        INTIALIZED, PLAYING, PAUSED, STOPPED, COMPLETED, COMPLETED_QUEUE
    }

    /** OFF plays the queue once, ON starts it again after the last track, REAPLAY_SONG repeats the track. */
    public enum RepeatMode {
        OFF, ON, REAPLAY_SONG
    }

    /**
     * NO_CONNECTIVITY is given when offline, DATA_ERROR when no cache copy or stream URL can be
     * had, and SERVER_ERROR for failed requests and for player errors while online.
     */
    public enum PlaybackError {
        NO_CONNECTIVITY, DATA_ERROR, SERVER_ERROR
    }

    /**
     * Told of the tracks the player loads, plays and finishes, of pauses, progress and errors.
     */
    public interface PlaybackListener {
        /**
         * Every method has an empty default, so a listener overrides only the events it needs.
         */
        default void onStartLoadingTrack(Track track) {
        }

        default void onStartPlayingTrack(Track track) {
        }

        default void onTrackChanged(Track track) {
        }

        /** The position (ms) of the playing track, about once a second. */
        default void onTrackPositionChanged(Track track, int position) {
        }

        default void onPlaybackPaused() {
        }

        default void onPlaybackResumed() {
        }

        default void onBufferingStarted() {
        }

        default void onFinishPlayingTrack(Track track) {
        }

        /** The player moves on from the played track to the track at nextPosition. */
        default void onPlayNextTrack(Track playedTrack, int nextPosition) {
        }

        default void onFinishPlayingQueue() {
        }

        default void onPlaybackError(PlaybackError error) {
        }

        default void onAdEvent(AdData ad) {
        }
    }

    /**
     * Told of player events besides playback: skipped tracks and the live station's song.
     */
    public interface PlayerEventListener {
        /** Tracks were skipped since the count was last taken (onTracksSkipped). */
        default void onTrackSkipped(int numberOfTracksSkipped) {
        }

        default void onLiveStationDetailsChanged(LiveStationDetails details) {
        }
    }

    /**
     * Told how much of the playing track is buffered, in percent. Playback and event listeners
     * that implement it are told.
     */
    public interface PlayerProgressListener {
        default void onSecondaryProgress(Track track, int progress) {
        }
    }

    /**
     * Receives the lyrics of a track.
     */
    public interface LyricsCallback {
        void onLyricsLoaded(String lyricsUrl, LyricsInfo lyricsInfo, long trackId);

        void onLyricsFailed(String songName);
    }

    /**
     * The lyrics of a track: their text (timed LRC lines or plain text) and whether they are
     * plain, i.e. carry no time tags.
     */
    public static class LyricsInfo {
        public String id;
        public boolean plain;

        public LyricsInfo(String id, boolean plain) {
            this.id = id;
            this.plain = plain;
        }
    }

    /** The main thread's handler; callbacks of the player arrive on it. */
    public Handler handler;
    /** The station playing in LIVE_STATION_RADIO mode. */
    public LiveStation liveStation;
    /** What the live station plays now, when known. */
    public LiveStationDetails liveRadioInfo;
    /** The tag of the discover mix playing, and the one it was started from. */
    public Mood currentHashTag;
    /**
     * Unlike currentHashTag, setPlayMode never clears this one or the discover choices.
     */
    public Mood discoverHashTag;
    /** The choices of the discover mix playing, and of the one before. */
    public Discover discover;
    public Discover previousDiscover;
    /** Track and position (ms) to start at when that track plays next; -1 when none. */
    public long resumeTrackId = -1;
    /**
     * resumePosition is applied only when above 0, and onTrackStarted resets both fields to -1
     * after every start, whatever track it was.
     */
    public int resumePosition = -1;

    /** Lets screens bind (PlayerServiceHelper); they reach the service through instance. */
    private final IBinder binder = new Binder();
    /** The session handed to media browsers (MusicService's connection). */
    private MediaSessionCompat browserSession;
    /** MusicService while it runs (the system's session, the notification), and its listener to the player. */
    private MusicService musicService;
    /**
     * Receives the controller's metadata and state through SessionCallback; null while
     * MusicService is not attached.
     */
    private PlaybackCallback musicListener;
    /**
     * Copy-on-write lists iterate over a snapshot, so a listener can remove itself while it is
     * being told.
     */
    private final List<PlaybackListener> playbackListeners = new CopyOnWriteArrayList<PlaybackListener>();
    private final List<PlayerEventListener> eventListeners = new CopyOnWriteArrayList<PlayerEventListener>();
    /**
     * Holds callbacks that are waiting for a lyrics reply; taking one out on the reply is what
     * makes each callback hear at most once.
     */
    private final List<LyricsCallback> lyricsCallbacks = new CopyOnWriteArrayList<LyricsCallback>();

    /**
     * Created in onCreate and handed to MusicService through attachMusicService, so both services
     * drive the same player.
     */
    private ExoPlayerController player;
    /**
     * This service is the listener, so edits are saved through onQueueChanged; onCreate replaces
     * this empty queue through restoreQueue.
     */
    private PlayQueue playQueue = new PlayQueue(null, 0, this);
    private PlayerMode playMode = PlayerMode.MUSIC;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Starts STOPPED and changes only through setState, which broadcasts
     * ACTION_PLAY_STATE_CHANGED.
     */
    private PlaybackState state = PlaybackState.STOPPED;

    /** The queue has been played from since it was set, and has not finished. */
    private boolean queueActive;
    /** A track is being loaded: its stream URL or cache file is looked up, or the player prepares. */
    private boolean loading;
    /** The player prepares the track's source. */
    private boolean preparing;
    /** The player holds the current track's source, ready to play or seek. */
    private boolean prepared;
    /** A video plays, so music stays paused. */
    private boolean videoPlaying;
    /** Counts loads, so that a load's late answer is dropped once another load has started. */
    private int loadCount;
    /** The play of the current track has been reported. */
    private boolean playReported;
    /**
     * Counts skips since onTracksSkipped last reset it; each skip reports the running total.
     */
    private int skippedTracks;
    /**
     * The track of the latest playCurrent. Progress, play reporting and resume compare against it
     * rather than against the queue's current track, which edits and navigation can change without
     * a new load.
     */
    private Track playingTrack;
    /** The audio ad that plays with the current track, or null; the audio player's ad is asked for once a run. */
    private AdData adData;
    private boolean adRequested;
    /** The plain copy of a cache file the player holds, or null; deleted once the player lets go of it. */
    private File decryptedFile;

    /** The favourite button of the player notification (MusicNotificationManager) favourites the current track. */
    private final BroadcastReceiver favoriteClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver runs on the main thread and favourites whatever track is current when
            // the click arrives.
            addToFavorites();
        }
    };

    /**
     * Reposts itself every second while state is PLAYING and a track is loaded; the first check
     * ends the loop after a pause, stop or completion even if one post was still pending.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            Track track = playingTrack;
            if (track == null || state != PlaybackState.PLAYING) {
                return;
            }
            int position = getCurrentPosition();
            for (PlaybackListener listener : playbackListeners) {
                listener.onTrackPositionChanged(track, position);
            }
            // The last-played record is rewritten on every tick, so its duration follows the
            // seconds played; for example, 37000 ms stores 37.
            recordPlay(track, position);
            // Called on every tick past 120000 ms; playReported keeps the report to one per load.
            if (position >= PLAY_THRESHOLD_MS) {
                onPlayThresholdReached();
            }
            handler.postDelayed(this, 1000);
        }
    };

    // ---------------------------------------------------------------- static entry points

    /**
     * Starts the service with the intent: an intent carrying "extra_media_item_video" (a video
     * MediaItem) plays that video, with "play_from_position" the current video of the video queue,
     * with "extra_media_list_video" / "extra_media_pos_video" that list from the position.
     */
    public static void startWithIntent(Context context, Intent intent) {
        // The class and action are overwritten, so the caller's intent always reaches
        // onStartCommand's video branch.
        intent.setClass(context, PlayerService.class);
        intent.setAction(ACTION_PLAY_VIDEO);
        context.startService(intent);
    }

    /**
     * Forgets where playback was to resume.
     */
    public static void clearState() {
        // Without a running service there is nothing to clear.
        if (instance != null) {
            instance.resumeTrackId = -1;
            instance.resumePosition = -1;
        }
    }

    /**
     * The source a play of the track is reported with: artist or era radio and discover name the
     * mode; other plays keep the given source.
     */
    public static String getPlaybackSource(Track track, String source) {
        if (instance != null && track != null) {
            // The current mode decides, not the mode the track was queued in; for example, any
            // track reported during DISCOVERY_MUSIC gives "discover" whatever source is passed.
            if (instance.playMode == PlayerMode.TOP_ARTISTS_RADIO) {
                return track.isEraRadio() ? "radio_era" : "radio_artist";
            } else if (instance.playMode == PlayerMode.DISCOVERY_MUSIC) {
                return "discover";
            }
        }
        return source;
    }

    // ---------------------------------------------------------------- service life

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is made first, because the completion listener and progressUpdater post to
        // it.
        handler = new Handler(Looper.getMainLooper());
        // The controller reports session metadata and state to SessionCallback, which passes them
        // on to MusicService once it is attached.
        player = new ExoPlayerController(this, new SessionCallback());
        player.setStartListener(new Callbacks.CompletionCallback() {
            @Override
            public void onComplete(Object result) {
                onTrackStarted();
            }
        });
        player.setCompletionListener(new Callbacks.ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The controller releases its player right after telling of the end, so the next
                // track is loaded once that is done.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTrackCompleted();
                    }
                });
            }
        });
        player.setErrorListener(new Callbacks.ItemCheckCallback() {
            @Override
            public boolean check(Object result, int index, int count) {
                // Every player error goes to onPlayerError, which releases the player and tells
                // the listeners.
                onPlayerError();
                return true;
            }
        });
        player.setProgressListener(new Callbacks.ProgressCallback() {
            @Override
            public void onProgress(Object result, int progress) {
                onBuffered(progress);
            }
        });
        instance = this;
        // MediaBrowserServiceCompat needs a session token before browsers connect; this session
        // serves only that purpose, while the system's controls go through MusicService's session.
        browserSession = new MediaSessionCompat(this, TAG);
        setSessionToken(browserSession.getSessionToken());
        IntentFilter favoriteFilter = new IntentFilter("com.ixtania.myplay.activity.intent.action.play_fav_clicked");
        // RECEIVER_NOT_EXPORTED exists from API 33 on and keeps broadcasts from other apps out of
        // the favourite receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(favoriteClickReceiver, favoriteFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(favoriteClickReceiver, favoriteFilter);
        }
        // Restoring last lets the stored queue replace the empty one from the field initialiser,
        // with its first track current and nothing playing.
        restoreQueue();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the video action is handled; any other start command just keeps the service
        // started.
        if (intent != null && ACTION_PLAY_VIDEO.equals(intent.getAction())) {
            playVideo(intent);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started or bound again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Media browsers bind with SERVICE_INTERFACE and get the browser service's binder; other
        // binds, such as screens, get the plain Binder and reach the service through instance.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client is accepted with the same root, and onLoadChildren lists nothing under it.
        return new BrowserRoot(TAG, null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressUpdater);
        unregisterReceiver(favoriteClickReceiver);
        // MusicService follows this player, so it is stopped along with it.
        stopService(new Intent(this, MusicService.class));
        // Bumping loadCount first makes any decryption or server reply still in flight drop its
        // result instead of starting the stopped player.
        loadCount++;
        player.stop();
        // The plain copy is deleted after the stop, once the player no longer reads it.
        deleteDecryptedFile();
        browserSession.release();
        // A newer service may already have replaced instance, and then it is left alone.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * MusicService follows this player while it runs (null, null when it ends): its listener hears
     * the player's metadata and state, its session gets the queue and the track, and the player it
     * gets back is the one that plays the music.
     */
    ExoPlayerController attachMusicService(MusicService service, PlaybackCallback listener) {
        // Called with nulls when MusicService ends; saveQueue then skips it, and the next
        // playCurrent starts it again.
        musicService = service;
        musicListener = listener;
        return player;
    }

    // ---------------------------------------------------------------- queue

    @Override
    public void onQueueChanged(PlayQueue queue) {
        // Queues the service no longer holds are ignored, so an older PlayQueue edited later
        // cannot overwrite the saved one.
        if (queue == playQueue) {
            saveQueue();
        }
    }

    public PlayQueue getPlayQueue() {
        return playQueue;
    }

    /**
     * Replaces the queue (nothing plays until asked).
     */
    public void setQueue(PlayQueue queue) {
        // A null queue becomes an empty one, so playQueue is never null. The queue is saved at
        // once because building a PlayQueue does not notify.
        playQueue = queue != null ? queue : new PlayQueue(null, 0, this);
        saveQueue();
    }

    /**
     * Replaces the queue with the tracks, from the first, in the mode (nothing plays until asked).
     */
    public void setPlayingQueue(List<Track> tracks, PlayerMode mode) {
        // A live station's play is sent while the station is still the current track, which its event reads.
        ContentPingIxtania last = AppPreferences.getInstance(getApplicationContext()).getLastPlayedStream();
        if (playMode == PlayerMode.LIVE_STATION_RADIO && last != null && "radio".equals(last.getContentType())) {
            DataManager.getInstance(getApplicationContext()).sendLiveRadioPlayedEvent();
        }
        // setPlayMode clears the live station data and the discover tag unless the new mode uses
        // them.
        setPlayMode(mode);
        // The new queue starts at its first track and is not shuffled.
        setQueue(new PlayQueue(tracks, 0, this));
    }

    /**
     * The tracks in playing order.
     */
    public List<Track> getQueue() {
        return playQueue.getTracks();
    }

    public int getQueueSize() {
        return playQueue.size();
    }

    public boolean isQueueLoaded() {
        return !playQueue.isEmpty();
    }

    public Track getTrackAt(int index) {
        return playQueue.getTrack(index);
    }

    public int getCurrentIndex() {
        return playQueue.getCurrentIndex();
    }

    /**
     * The current track of the queue, or null.
     */
    public Track getCurrentTrack() {
        return playQueue.getCurrentTrack();
    }

    public boolean hasCurrentTrack() {
        return playQueue.getCurrentTrack() != null;
    }

    /**
     * The last track of the queue, or null.
     */
    public Track getLastTrack() {
        // On an empty queue size()-1 is -1, which getTrack turns into null.
        return playQueue.getTrack(playQueue.size() - 1);
    }

    /**
     * The track that plays after the current one (with repeat ON the first after the last), or
     * null.
     */
    public Track getNextTrack() {
        // Repeat ON wraps from the last track to the first; REAPLAY_SONG does not wrap here,
        // although onTrackCompleted replays the track in that mode.
        return playQueue.peekNext(repeatMode == RepeatMode.ON);
    }

    public boolean hasNext() {
        return playQueue.getNextIndex(repeatMode == RepeatMode.ON) >= 0;
    }

    public boolean hasPrevious() {
        // Never wraps, matching skipToPrevious.
        return playQueue.hasPrevious();
    }

    /**
     * Moves the track at from to the position to.
     */
    public void moveTrack(int from, int to) {
        playQueue.move(from, to);
    }

    /**
     * Removes the track at the position. Removing the playing track stops it and plays the one
     * that takes its place, when the queue was playing.
     */
    public void removeAt(int index) {
        // Both facts are taken before the removal, because afterwards the index points at the
        // following track.
        boolean current = index == playQueue.getCurrentIndex();
        // INTIALIZED counts as playing, so removing a track that is still loading starts the one
        // that follows it.
        boolean wasPlaying = state == PlaybackState.PLAYING || state == PlaybackState.INTIALIZED;
        playQueue.remove(index);
        if (current) {
            // Stopping bumps loadCount, so a pending load of the removed track is dropped.
            stopPlayback();
            // PlayQueue.remove has already made the following track current (or the previous one
            // when the last was removed), so playCurrent plays that track.
            if (wasPlaying && !playQueue.isEmpty()) {
                playCurrent();
            }
        }
    }

    /**
     * Removes the tracks with the ids. Removing the playing track stops it and plays the one
     * that takes its place, when the queue was playing.
     */
    public void removeTracks(List<Long> trackIds) {
        Track current = getCurrentTrack();
        boolean wasPlaying = state == PlaybackState.PLAYING || state == PlaybackState.INTIALIZED;
        playQueue.removeTracks(trackIds);
        // The current track is matched by id, because its position is gone after the removal.
        if (current != null && trackIds.contains(current.getId())) {
            stopPlayback();
            if (wasPlaying && !playQueue.isEmpty()) {
                playCurrent();
            }
        }
    }

    /**
     * Puts the details in the queued copies of the track.
     */
    public void updateTrackDetails(MediaTrackDetails details) {
        if (details == null) {
            return;
        }
        // getTracks copies the list but not the tracks in it, so setting details changes the
        // queued objects themselves.
        for (Track track : playQueue.getTracks()) {
            if (track.getId() == details.getId()) {
                track.details = details;
            }
        }
    }

    // ---------------------------------------------------------------- modes

    public PlayerMode getPlayMode() {
        return playMode;
    }

    private void setPlayMode(PlayerMode mode) {
        playMode = mode != null ? mode : PlayerMode.MUSIC;
        // Live station data belongs only to LIVE_STATION_RADIO, and the current discover tag only
        // to DISCOVERY_MUSIC.
        if (playMode != PlayerMode.LIVE_STATION_RADIO) {
            liveStation = null;
            liveRadioInfo = null;
        }
        if (playMode != PlayerMode.DISCOVERY_MUSIC) {
            currentHashTag = null;
        }
    }

    public boolean isRadioMode() {
        return playMode == PlayerMode.LIVE_STATION_RADIO || playMode == PlayerMode.TOP_ARTISTS_RADIO;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public boolean isRepeatEnabled() {
        return repeatMode != RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode != null ? mode : RepeatMode.OFF;
    }

    public boolean isShuffleOn() {
        return playQueue.isShuffled();
    }

    public void enableShuffle() {
        // Shuffling moves the current track to position 0, so getCurrentIndex changes while the
        // same track keeps playing.
        playQueue.shuffle();
    }

    public void disableShuffle() {
        playQueue.unshuffle();
    }

    // ---------------------------------------------------------------- state

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.PLAYING;
    }

    public boolean isPaused() {
        return state == PlaybackState.PAUSED;
    }

    public boolean isStopped() {
        return state == PlaybackState.STOPPED;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * The player prepares the track's source (fills its buffer before the track starts).
     */
    public boolean isBuffering() {
        // Returns preparing, which onTrackStarted clears, so stalls after the start do not count.
        return preparing;
    }

    public boolean isQueueActive() {
        return queueActive;
    }

    public void setActive(boolean active) {
        queueActive = active;
    }

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    /**
     * An audio ad plays (see requestAd).
     */
    public boolean isAdPlaying() {
        // Every playCurrent clears adData, so an ad counts as playing until the next track loads.
        return adData != null;
    }

    public boolean isAudioAdPlaying() {
        return isAdPlaying();
    }

    /**
     * The audio ad playing, or null.
     */
    public AdData getAdData() {
        return adData;
    }

    /**
     * What the live station plays now, or null when unknown.
     */
    public LiveStationDetails getLiveRadioSong() {
        return liveRadioInfo;
    }

    /**
     * Position (ms) in the current track; where it was stopped when no source is loaded.
     */
    public int getCurrentPosition() {
        return player.getPosition();
    }

    /**
     * Length (ms) of the current track; 0 while unknown.
     */
    public int getDuration() {
        // Before the source is ready the controller gives the unset time cut to an int (1), and
        // once its player is released the position it stopped at.
        return prepared ? Math.max(player.getDuration(), 0) : 0;
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * The media client of the cast session, or null while no cast session is connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        RemoteMediaClient client = null;
        // Each call also refreshes PlayerManager's queue controller, so a lost session clears it
        // the next time this is called.
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session != null && session.isConnected()) {
            client = session.getRemoteMediaClient();
        }
        PlayerManager.setQueueController(client);
        return client;
    }

    // ---------------------------------------------------------------- listeners

    public void addPlaybackListener(PlaybackListener listener) {
        // Adding the same listener twice is ignored, so it is told once per event.
        if (listener != null && !playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    public void removePlaybackListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    public void registerPlayerEventListener(PlayerEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void unregisterPlayerEventListener(PlayerEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Loads the lyrics of the track (its details from the server) for the callback, which hears
     * once: onLyricsLoaded with the details' lyrics URL and the track's id, or onLyricsFailed when it has none.
     */
    public void registerLyricsCallback(final LyricsCallback callback, final long trackId) {
        // Only queued tracks can be looked up; an unknown id fails at once with an empty song
        // name.
        Track track = findTrack(trackId);
        final String songName = track != null ? track.getTitle() : "";
        if (track == null) {
            callback.onLyricsFailed(songName);
            return;
        }
        // The callback stays listed until the reply, and whichever of onSuccess and onFailure
        // takes it out tells it.
        lyricsCallbacks.add(callback);
        DataManager.getInstance(getApplicationContext()).getMediaDetails(toMediaItem(track), null,
                new ResponseListener() {
                    @Override
                    public void onStart(int requestId) {
                    }

                    @Override
                    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
                        // remove returns false once the callback has already been taken out, so it
                        // is never told twice.
                        if (!lyricsCallbacks.remove(callback)) {
                            return;
                        }
                        Object details = responseObjects.get("response_key_media_details");
                        String lyrics = details instanceof MediaTrackDetails
                                ? ((MediaTrackDetails) details).getLyrics() : null;
                        if (TextUtils.isEmpty(lyrics)) {
                            callback.onLyricsFailed(songName);
                        } else {
                            // Lyrics without time tags (LyricsFetcher.isTimed false) are marked
                            // plain, and the LyricsInfo id carries the lyrics text itself.
                            callback.onLyricsLoaded(((MediaTrackDetails) details).getLyricsUrl(), new LyricsInfo(lyrics, !LyricsFetcher.isTimed(lyrics)), trackId);
                        }
                    }

                    @Override
                    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
                        if (lyricsCallbacks.remove(callback)) {
                            callback.onLyricsFailed(songName);
                        }
                    }
                });
    }

    // ---------------------------------------------------------------- transport

    /**
     * Plays: resumes a paused track, starts the current track when stopped, and the queue again
     * from its first track when it has finished.
     */
    public void play() {
        // PLAYING and INTIALIZED do nothing, since the track is already playing or about to start.
        if (state == PlaybackState.PAUSED) {
            resume();
        } else if (state == PlaybackState.COMPLETED_QUEUE) {
            replayQueue();
        } else if (state == PlaybackState.STOPPED || state == PlaybackState.COMPLETED) {
            playCurrent();
        }
    }

    /**
     * Plays the queued track with the id, radio or not (nothing when it is not queued).
     */
    public void play(boolean isRadio, long trackId) {
        int index = playQueue.indexOf(trackId);
        if (index >= 0) {
            playFromPosition(index);
        }
    }

    /**
     * Plays the track: from its place in the queue, or queued right after the current track.
     */
    public void playTrack(Track track) {
        if (track == null) {
            return;
        }
        int index = playQueue.indexOf(track.getId());
        // A track that is not yet queued is inserted after the current one; on an empty queue it
        // becomes the only track.
        if (index < 0) {
            List<Track> added = new ArrayList<Track>();
            added.add(track);
            playQueue.insertNext(added);
            // Works out where insertNext put it: 0 when it is the only track, else right after
            // current. For example, with current 2 of 5 it is inserted and played at 3.
            index = playQueue.isEmpty() || playQueue.size() == 1 ? 0 : playQueue.getCurrentIndex() + 1;
        }
        playFromPosition(index);
    }

    /**
     * Plays the queue's track at the position (nothing outside the queue).
     */
    public void playFromPosition(int index) {
        // setCurrentIndex rejects positions outside the queue, so then nothing stops or loads.
        if (playQueue.setCurrentIndex(index)) {
            playCurrent();
        }
    }

    /**
     * Plays the queue from its first track, with the source and section set on tracks that have
     * none.
     */
    public void startPlayback(String source, String section) {
        // Source and section are filled in only where missing, so tracks keep where they were
        // first played from; these are the queued objects, so they change in place.
        for (Track track : playQueue.getTracks()) {
            if (TextUtils.isEmpty(track.getSource())) {
                track.setSource(source);
            }
            if (TextUtils.isEmpty(track.sourcesection)) {
                track.sourcesection = section;
            }
        }
        playFromPosition(0);
    }

    /**
     * Plays the queue again from its first track.
     */
    public void replayQueue() {
        playFromPosition(0);
    }

    /**
     * Plays the next track (after the last the first, with repeat ON). A skip before the track
     * has finished is counted and reported to the event listeners.
     */
    public void skipToNext() {
        Track played = getCurrentTrack();
        // The queue moves first; with no next track (the end of the queue without repeat ON)
        // nothing changes and nothing is counted.
        Track next = playQueue.next(repeatMode == RepeatMode.ON);
        if (next == null) {
            return;
        }
        // A track that has ended (COMPLETED) is not a skip, while leaving a playing, paused or
        // loading track is. For example, three skips report 1, 2 and 3 until onTracksSkipped
        // resets the count.
        if (played != null && state != PlaybackState.COMPLETED) {
            skippedTracks++;
            for (PlayerEventListener listener : eventListeners) {
                listener.onTrackSkipped(skippedTracks);
            }
        }
        for (PlaybackListener listener : playbackListeners) {
            // The position given is already the new track's.
            listener.onPlayNextTrack(played, playQueue.getCurrentIndex());
        }
        playCurrent();
    }

    /**
     * Plays the previous track (nothing before the first).
     */
    public void skipToPrevious() {
        // previous never wraps here, so at the first track nothing happens.
        if (playQueue.previous(false) != null) {
            playCurrent();
        }
    }

    /**
     * The skips reported to the event listeners have been taken; counting starts again.
     */
    public void onTracksSkipped() {
        skippedTracks = 0;
    }

    public void togglePlayback() {
        // A loading track counts as playing, so toggling during a load pauses it.
        if (state == PlaybackState.PLAYING || state == PlaybackState.INTIALIZED) {
            pause();
        } else {
            play();
        }
    }

    public void pause() {
        if (state != PlaybackState.PLAYING && state != PlaybackState.INTIALIZED) {
            return;
        }
        if (state == PlaybackState.INTIALIZED) {
            // The load goes on, but the track starts paused.
            setState(PlaybackState.PAUSED);
            return;
        }
        // The state is set first: the controller's pause reaches the notification, which reads it.
        setState(PlaybackState.PAUSED);
        player.pause();
        // Stopping the ticks keeps the position reports and the play record from moving on while
        // paused.
        handler.removeCallbacks(progressUpdater);
        for (PlaybackListener listener : playbackListeners) {
            listener.onPlaybackPaused();
        }
    }

    /**
     * Goes on with the paused track: where it was paused, or (when its source was released)
     * loaded again at that position.
     */
    public void resume() {
        if (state != PlaybackState.PAUSED) {
            return;
        }
        // Resuming the music ends the video hold, so onTrackStarted will not pause the track
        // again.
        videoPlaying = false;
        Track track = getCurrentTrack();
        if (track == null) {
            return;
        }
        // Matched by id against the loaded track, because the queue's current track may have
        // changed while paused.
        boolean sameTrack = playingTrack != null && playingTrack.getId() == track.getId();
        if (sameTrack && loading) {
            // Paused while loading: the load goes on and the track starts when it is ready.
            setState(PlaybackState.INTIALIZED);
            return;
        }
        // Not prepared means the source was released (by a stop, an error or resetPlayer), or
        // another track is current; either way a fresh load is needed.
        if (!prepared || !sameTrack) {
            // A resume point already saved for this track is kept rather than overwritten.
            if (sameTrack && resumeTrackId != track.getId()) {
                // The released player kept the position it was paused at.
                resumeTrackId = track.getId();
                resumePosition = player.getPosition();
            }
            // The reload starts at the saved point through onTrackStarted's seek; for example, a
            // track paused at 65000 ms whose player was released reloads and seeks to 65000.
            playCurrent();
            return;
        }
        setState(PlaybackState.PLAYING);
        player.play();
        startProgressUpdater();
        for (PlaybackListener listener : playbackListeners) {
            listener.onPlaybackResumed();
        }
    }

    /**
     * Stops the track and releases the player; the queue stays.
     */
    public void stopPlayback() {
        // Bumping loadCount drops any load still in flight, so a late reply cannot start the
        // stopped track.
        loadCount++;
        loading = false;
        preparing = false;
        prepared = false;
        handler.removeCallbacks(progressUpdater);
        player.stop();
        // Deleted after the stop, once the player has let go of the file.
        deleteDecryptedFile();
        setState(PlaybackState.STOPPED);
    }

    /**
     * Releases the player and ends the queue's playing (the position is kept for a later resume).
     */
    public void resetPlayer() {
        handler.removeCallbacks(progressUpdater);
        // Unlike stopPlayback, this leaves loadCount, state and the decrypted file as they are, so
        // a load in flight still goes on.
        player.releasePlayer();
        prepared = false;
        preparing = false;
        queueActive = false;
    }

    /**
     * Seeks in the current track (ms).
     */
    public void seekTo(int position) {
        // Seeks before the track has started are dropped; a start point goes through resumeTrackId
        // and resumePosition instead.
        if (prepared) {
            player.seekTo(position);
        }
    }

    /**
     * Keeps the current track and position, to resume there when the track plays again.
     */
    public void savePlaybackPosition() {
        Track track = getCurrentTrack();
        if (track != null) {
            // onTrackStarted reads this back when the track next starts, then clears it.
            resumeTrackId = track.getId();
            resumePosition = player.getPosition();
        }
    }

    /**
     * A video takes over: the music's current item is no longer the one playing.
     */
    public void clearCurrentItem() {
        // Only the flag is set: a track loading now starts paused (see onTrackStarted), and the
        // next playCurrent or resume clears the flag.
        videoPlaying = true;
    }

    /**
     * Drops a load in progress: its answer is ignored and the track does not start.
     */
    public void resetPlaybackState() {
        loadCount++;
        loading = false;
        preparing = false;
        // A load cancelled part way through ends PAUSED if its source was already ready, else
        // STOPPED; PLAYING and PAUSED are left as they are.
        if (state == PlaybackState.INTIALIZED) {
            setState(prepared ? PlaybackState.PAUSED : PlaybackState.STOPPED);
        }
    }

    /**
     * Publishes the playback state again (the notification and the screens refresh).
     */
    public void refreshState() {
        player.refreshPlaybackState();
    }

    public void updateNotification() {
        player.refreshPlaybackState();
    }

    /**
     * The current track has played long enough: its play is reported to the server, once.
     */
    public void onPlayThresholdReached() {
        Track track = playingTrack;
        // Local tracks and live stations are never reported. playReported is cleared by every
        // playCurrent, so a track replayed under REAPLAY_SONG is reported again.
        if (track == null || playReported || track.isLocal() || playMode == PlayerMode.LIVE_STATION_RADIO) {
            return;
        }
        playReported = true;
        DataManager.getInstance(getApplicationContext()).trackPlay(track, new ResponseListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(int requestId, Map<String, Object> responseObjects) {
            }

            @Override
            public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
                Logger.logWarning(TAG, "track play not reported: " + errorMessage);
            }
        });
    }

    /**
     * Keeps the play of the playing track as the last played stream (AppPreferences), with the
     * seconds played. The play kept for another track is sent first by sendLastPlayedStreamEvent
     * (which the home screen's start also calls for an earlier run's play); a live station's, which
     * that does not send, went out as the station's queue was replaced (setPlayingQueue).
     */
    private void recordPlay(Track track, int position) {
        AppPreferences preferences = AppPreferences.getInstance(getApplicationContext());
        ContentPingIxtania last = preferences.getLastPlayedStream();
        String id = String.valueOf(track.getId());
        // When the stored record belongs to another track, it is sent first and a fresh record is
        // started for this one.
        if (last != null && !id.equals(last.getContentId())) {
            DataManager.getInstance(getApplicationContext()).sendLastPlayedStreamEvent();
            last = null;
        }
        JsonObject play = new JsonObject();
        // The event id and start time come from the stored record while it is this track's, so
        // repeated ticks update one event; a new track starts its event at the current time.
        long start = last != null ? last.getEventId() : System.currentTimeMillis();
        play.addProperty("event_id", start);
        play.addProperty("event_start_timestamp", String.valueOf(start));
        play.addProperty("content_id", id);
        // DISCOVERY_MUSIC and MUSIC are both recorded as "music".
        play.addProperty("content_type", playMode == PlayerMode.LIVE_STATION_RADIO ? "radio"
                : playMode == PlayerMode.TOP_ARTISTS_RADIO ? "demand_radio" : "music");
        // The stream type is fixed at the event's first tick: offline for local tracks or tracks
        // with a cache file, otherwise stream.
        play.addProperty("stream_type", last != null ? last.getStreamType()
                : track.isLocal() || new File(String.valueOf(AudioCacheManager.getTrackFilePath(
                        getApplicationContext(), id))).exists() ? "offline_stream" : "stream");
        play.addProperty("title", track.getTitle());
        play.addProperty("source_screen", track.getSource());
        // Whole seconds, so 125999 ms gives 125; total_duration is 0 until the source is prepared
        // (see getDuration).
        play.addProperty("duration", position / 1000);
        play.addProperty("total_duration", getDuration() / 1000);
        play.add("track", GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJsonTree(track));
        preferences.setLastPlayedStream(play.toString());
    }

    /**
     * Sends the position of the playing track to the playback listeners once a second.
     */
    public void startProgressUpdater() {
        // Removing first keeps a single ticking loop however often this is called.
        handler.removeCallbacks(progressUpdater);
        if (state == PlaybackState.PLAYING) {
            handler.post(progressUpdater);
        }
    }

    public void stopProgressUpdater() {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Marks the current track as a favourite on the server.
     */
    public void addToFavorites() {
        Track track = getCurrentTrack();
        if (track == null) {
            return;
        }
        // The id is sent as a string with the TRACK media type; nothing changes locally on
        // success.
        DataManager.getInstance(getApplicationContext()).addFavorite(String.valueOf(track.getId()),
                MediaType.TRACK.toString(), new ResponseListener() {
                    @Override
                    public void onStart(int requestId) {
                    }

                    @Override
                    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
                    }

                    @Override
                    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
                        Logger.logWarning(TAG, "favourite not added: " + errorMessage);
                    }
                });
    }

    /**
     * Audio focus changed: lost for good or for a while, the music pauses.
     */
    public void onAudioFocusChanged(int focusChange) {
        // Other changes, such as a ducking loss or a gain, do nothing, and playback does not
        // resume when focus returns.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        }
    }

    // ---------------------------------------------------------------- playing a track

    /**
     * Loads and plays the queue's current track: from its cache file when it is saved offline,
     * else from its stream URL, which is asked of the server when the track has none.
     */
    private void playCurrent() {
        final Track track = getCurrentTrack();
        if (track == null) {
            return;
        }
        // Each load gets a new number that every asynchronous step below carries along.
        // startSource and failLoad ignore it once loadCount has moved on, for example when load 7
        // replies after the user has already started load 8.
        final int load = ++loadCount;
        // Starting music ends any video hold and marks the queue as being played.
        videoPlaying = false;
        queueActive = true;
        loading = true;
        preparing = false;
        prepared = false;
        // Each load may report its play once it passes the threshold.
        playReported = false;
        playingTrack = track;
        handler.removeCallbacks(progressUpdater);
        // The previous source is stopped and its plain file deleted before the new track is looked
        // up.
        player.stop();
        deleteDecryptedFile();
        if (playMode == PlayerMode.LIVE_STATION_RADIO) {
            // In live-station mode the station comes from the track, so playing another queued
            // station switches liveStation.
            liveStation = track.getLiveStation();
        }
        // While INTIALIZED, a pause makes the track start paused instead of stopping the load.
        setState(PlaybackState.INTIALIZED);
        for (PlaybackListener listener : playbackListeners) {
            listener.onTrackChanged(track);
            listener.onStartLoadingTrack(track);
        }
        // MusicService (the system's session, the notification) shows the track; the first starts it.
        if (musicService != null) {
            musicService.refreshMetadata();
        } else {
            startService(new Intent(this, MusicService.class));
        }
        // An ad ends with its track; the first track of the run asks for the audio player's ad.
        adData = null;
        if (!adRequested) {
            adRequested = true;
            requestAd();
        }

        // Local tracks never use the cache; other tracks look for a cache file found by their id.
        final String cachePath = track.isLocal() ? null
                : AudioCacheManager.getTrackFilePath(getApplicationContext(), String.valueOf(track.getId()));
        if (!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
            // Decryption runs off the main thread, and its result comes back through handler so
            // the load check and the player calls run on the main thread.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The name carries the load number, so a copy an older load is still writing
                    // never shares a file with the current one.
                    final File plain = decryptCacheFile(cachePath, track.getId() + "_" + load);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the load that is still current keeps its plain copy, which
                            // decryptedFile then holds until deleteDecryptedFile; a copy that
                            // finishes after the load was replaced is deleted at once.
                            if (plain != null && load == loadCount) {
                                decryptedFile = plain;
                                startSource(load, "file://" + plain.getAbsolutePath());
                            } else if (plain != null) {
                                plain.delete();
                            } else {
                                // A failed decryption reports DATA_ERROR, which failLoad also
                                // drops if the load is out of date.
                                failLoad(load, PlaybackError.DATA_ERROR);
                            }
                        }
                    });
                }
            });
        } else if (track.isLocal() && !TextUtils.isEmpty(track.getStreamUrl())) {
            String url = track.getStreamUrl();
            startSource(load, url.contains("://") ? url : "file://" + url);
        } else if (!AppUtils.isOnline(getApplicationContext())) {
            // Reached only for tracks that are neither cached nor local, so being offline fails at
            // once before any request.
            failLoad(load, PlaybackError.NO_CONNECTIVITY);
        } else if (!TextUtils.isEmpty(track.getStreamUrl())) {
            // A track that already has a stream URL skips both the info request and the details
            // request.
            startSource(load, track.getStreamUrl());
        } else {
            DataManager.getInstance(getApplicationContext()).getTrackInfo(toMediaItem(track), new ResponseListener() {
                @Override
                public void onStart(int requestId) {
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(int requestId, Map<String, Object> responseObjects) {
                    String url = null;
                    Object tracks = responseObjects.get("result_key_object_tracks");
                    if (tracks instanceof List) {
                        // The reply may list several tracks; the URL is taken from the first one
                        // with the same id and a non-empty URL.
                        for (Track info : (List<Track>) tracks) {
                            if (info.getId() == track.getId() && !TextUtils.isEmpty(info.getStreamUrl())) {
                                url = info.getStreamUrl();
                                break;
                            }
                        }
                    }
                    if (url == null) {
                        failLoad(load, PlaybackError.DATA_ERROR);
                    } else {
                        // The details are fetched before the stream starts, and the load number
                        // travels with them.
                        startWithDetails(load, track, url);
                    }
                }

                @Override
                public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
                    // Any failure other than a lack of connectivity is reported as SERVER_ERROR.
                    failLoad(load, errorType == ApiClient.ErrorType.NO_CONNECTIVITY
                            ? PlaybackError.NO_CONNECTIVITY : PlaybackError.SERVER_ERROR);
                }
            });
        }
    }

    /**
     * The plain copy of a cache file, written to the app's cache directory under a name of its
     * own (the track and the load), or null when it cannot be read.
     */
    private File decryptCacheFile(String path, String name) {
        // Named after the track and the load (for example playing_42_7.mp3), in the app's cache
        // directory.
        File plain = new File(getCacheDir(), "playing_" + name + ".mp3");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new StreamEncryptor(CACHE_KEY, true, true).decryptStream(new FileInputStream(path));
            out = new FileOutputStream(plain);
            // Copied in 64 KiB blocks; the whole track is written before playback can start.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return plain;
        } catch (Exception e) {
            Logger.logException(e);
            plain.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Deletes the plain copy of a cache file the player held, if any.
     */
    private void deleteDecryptedFile() {
        if (decryptedFile != null) {
            decryptedFile.delete();
            decryptedFile = null;
        }
    }

    /**
     * Loads the track's details (favourite state and count, lyrics, plays: what the full player
     * reads from Track.details) before its stream starts; the stream starts whatever the reply.
     */
    private void startWithDetails(final int load, final Track track, final String url) {
        // Details that are already present skip the request.
        if (track.details != null) {
            startSource(load, url);
            return;
        }
        DataManager.getInstance(getApplicationContext()).getMediaDetails(toMediaItem(track), null,
                new ResponseListener() {
                    @Override
                    public void onStart(int requestId) {
                    }

                    @Override
                    public void onSuccess(int requestId, Map<String, Object> responseObjects) {
                        Object details = responseObjects.get("response_key_media_details");
                        if (details instanceof MediaTrackDetails) {
                            track.details = (MediaTrackDetails) details;
                            // The details are also set on every queued track with the same id, so
                            // all copies share them.
                            updateTrackDetails((MediaTrackDetails) details);
                        }
                        startSource(load, url);
                    }

                    @Override
                    public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
                        // A failed details request still starts the stream, just without details.
                        startSource(load, url);
                    }
                });
    }

    private void startSource(int load, String url) {
        // The load check is the last step before the player, so an out-of-date load never touches
        // it.
        if (load != loadCount) {
            return;
        }
        preparing = true;
        for (PlaybackListener listener : playbackListeners) {
            listener.onBufferingStarted();
        }
        // The controller adds the duration to the session metadata once the source is ready, so
        // the metadata must exist before it is.
        player.getMetadata();
        player.loadAndPlay(url, true);
    }

    /**
     * Asks for the audio player's ad (its ad slot). An ad that fills plays with the current track:
     * the screens hear of it, MusicService's session and notification show it and its countdown
     * screen opens. The ad stand-in fills nothing unless a test asks, so no ad plays.
     */
    private void requestAd() {
        AdManager.getInstance(this).loadAd(this, new RelativeLayout(this), AdUnits.AdSlot.Splash_Ad_Audio_Player,
                new AdManager.AdLoadListener() {
                    @Override
                    public void onloadcomplete(AdUnits.AdSlot slot, RelativeLayout adLayout) {
                        // The AdData carries nothing; its presence alone makes isAdPlaying true
                        // until the next playCurrent clears it.
                        adData = new AdData();
                        for (PlaybackListener listener : playbackListeners) {
                            listener.onAdEvent(adData);
                        }
                        if (musicService != null) {
                            // The ad is shown against whatever track is current when it arrives,
                            // which may no longer be the track that asked for it.
                            musicService.showAdvertisement(getCurrentTrack());
                        }
                        player.refreshPlaybackState();
                        // NEW_TASK is needed to start an activity from a service's context.
                        startActivity(new Intent(PlayerService.this, AdvertisingActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                    @Override
                    public void onloadfail(AdUnits.AdSlot slot, RelativeLayout adLayout) {
                    }
                });
    }

    private void failLoad(int load, PlaybackError error) {
        // Only the current load may change the state and report; an out-of-date one is dropped
        // without a word.
        if (load != loadCount) {
            return;
        }
        loading = false;
        preparing = false;
        // STOPPED lets play() load the current track again.
        setState(PlaybackState.STOPPED);
        for (PlaybackListener listener : playbackListeners) {
            listener.onPlaybackError(error);
        }
    }

    /**
     * The player has started the track.
     */
    private void onTrackStarted() {
        loading = false;
        preparing = false;
        // The start ends the loading; from now on seekTo and resume work on the loaded source.
        prepared = true;
        Track track = playingTrack;
        // A saved resume point is applied only when its id matches the started track. For example,
        // resumeTrackId 42 with 65000 ms seeks only when track 42 starts, and the point is cleared
        // whichever track started.
        if (track != null && resumeTrackId == track.getId() && resumePosition > 0) {
            player.seekTo(resumePosition);
        }
        resumeTrackId = -1;
        resumePosition = -1;
        if (state == PlaybackState.PAUSED || videoPlaying) {
            // Paused (or a video started) while the track loaded.
            player.pause();
            setState(PlaybackState.PAUSED);
            return;
        }
        setState(PlaybackState.PLAYING);
        // The controller tells of PLAYING only when it resumes a paused player: the session and
        // the notification hear of the start here.
        player.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        startProgressUpdater();
        for (PlaybackListener listener : playbackListeners) {
            listener.onStartPlayingTrack(track);
        }
    }

    /**
     * The player has played the track to its end: the track is played again (REAPLAY_SONG), the
     * next one plays, or the queue has finished.
     */
    private void onTrackCompleted() {
        // playingTrack is read before the next load replaces it.
        Track played = playingTrack;
        handler.removeCallbacks(progressUpdater);
        // The finished source no longer counts as prepared, so getDuration gives 0 and seekTo is
        // ignored until the next start.
        prepared = false;
        setState(PlaybackState.COMPLETED);
        for (PlaybackListener listener : playbackListeners) {
            listener.onFinishPlayingTrack(played);
        }
        // REAPLAY_SONG reloads the same track without moving; ON wraps from the last track to the
        // first; OFF ends after the last track.
        if (repeatMode == RepeatMode.REAPLAY_SONG) {
            playCurrent();
        } else if (playQueue.next(repeatMode == RepeatMode.ON) != null) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPlayNextTrack(played, playQueue.getCurrentIndex());
            }
            playCurrent();
        } else {
            // With queueActive false and COMPLETED_QUEUE, play() starts the queue again from its
            // first track.
            queueActive = false;
            setState(PlaybackState.COMPLETED_QUEUE);
            for (PlaybackListener listener : playbackListeners) {
                listener.onFinishPlayingQueue();
            }
        }
    }

    private void onPlayerError() {
        handler.removeCallbacks(progressUpdater);
        loading = false;
        preparing = false;
        prepared = false;
        // The source is released, so both resume and play must load the track again.
        player.releasePlayer();
        setState(PlaybackState.STOPPED);
        // The error is classified by the connectivity at this moment: offline gives
        // NO_CONNECTIVITY, anything else SERVER_ERROR.
        PlaybackError error = AppUtils.isOnline(getApplicationContext())
                ? PlaybackError.SERVER_ERROR : PlaybackError.NO_CONNECTIVITY;
        for (PlaybackListener listener : playbackListeners) {
            listener.onPlaybackError(error);
        }
    }

    private void onBuffered(int percent) {
        // The percentage is passed on as given, together with the track of the latest load.
        Track track = playingTrack;
        for (PlaybackListener listener : playbackListeners) {
            if (listener instanceof PlayerProgressListener) {
                ((PlayerProgressListener) listener).onSecondaryProgress(track, percent);
            }
        }
        for (PlayerEventListener listener : eventListeners) {
            // A listener registered both ways is told only once, through the playback list.
            if (listener instanceof PlayerProgressListener && !playbackListeners.contains(listener)) {
                ((PlayerProgressListener) listener).onSecondaryProgress(track, percent);
            }
        }
    }

    private void setState(PlaybackState newState) {
        // A repeated state sends nothing; the controller's own state changes broadcast separately
        // through SessionCallback, so receivers can hear about one change twice.
        if (state == newState) {
            return;
        }
        state = newState;
        sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
    }

    // ---------------------------------------------------------------- video

    /**
     * Pauses the music and hands the video of the intent to the home screen's video player.
     */
    private void playVideo(Intent intent) {
        // Without the video extra the intent is ignored and the music is left untouched.
        MediaItem video = (MediaItem) intent.getSerializableExtra("extra_media_item_video");
        if (video == null) {
            return;
        }
        if (state == PlaybackState.PLAYING) {
            // The position is saved before pausing, so that a later reload of a released source
            // starts from there.
            savePlaybackPosition();
            pause();
        }
        // Set even when the music was not playing, so a track that is still loading starts paused.
        videoPlaying = true;
        // Without the home screen nothing plays the video, but the music stays paused.
        if (HomeActivity.instance == null) {
            return;
        }
        if (intent.getBooleanExtra("play_from_position", false)) {
            HomeActivity.instance.playVideo(video);
            return;
        }
        @SuppressWarnings("unchecked")
        List<MediaItem> list = (List<MediaItem>) intent.getSerializableExtra("extra_media_list_video");
        int position = intent.getIntExtra("extra_media_pos_video", 0);
        if (list != null && !list.isEmpty()) {
            PlayerManager.setQueue(list);
            // The larger of the found index and the given position is used. For example, found at
            // 1 with position 0 gives 1, and not found (-1) with position 2 gives 2.
            PlayerManager.getInstance().setCurrentIndex(Math.max(PlayerManager.indexOfVideo(video), position));
            HomeActivity.instance.playVideo(video);
        } else {
            // With no list, the home screen plays the single video directly.
            HomeActivity.instance.playItemNow(video);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Track findTrack(long trackId) {
        int index = playQueue.indexOf(trackId);
        return index >= 0 ? playQueue.getTrack(index) : null;
    }

    private static MediaItem toMediaItem(Track track) {
        // Only the id, title, album name and album id are carried over, with the type "song".
        return new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), null, null, null,
                "song", 0, track.getAlbumId(), null);
    }

    /**
     * Keeps the queue in the preferences (a JSON array of track JSON strings), and hands it to
     * MusicService's session.
     */
    private void saveQueue() {
        // MusicService's session queue is cleared and refilled from a copy, so it follows the new
        // order.
        if (musicService != null) {
            musicService.clearQueue();
            musicService.setQueue(playQueue.getTracks(), null);
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        JSONArray array = new JSONArray();
        for (Track track : playQueue.getTracks()) {
            // Each track goes into the array as its own JSON string.
            array.put(gson.toJson(track));
        }
        AppPreferences.getInstance(getApplicationContext()).saveQueueState(array.toString());
    }

    /**
     * Takes up the queue kept in the preferences, with nothing playing.
     */
    private void restoreQueue() {
        PlayQueue stored = DataManager.getInstance(getApplicationContext())
                .getStoredPlayingQueue(AppPreferences.getInstance(getApplicationContext()));
        // Only the stored tracks are taken: the restored queue starts at the first track, is not
        // shuffled and has this service as its listener.
        playQueue = stored != null ? new PlayQueue(stored.getTracks(), 0, this) : new PlayQueue(null, 0, this);
    }

    /**
     * Publishes the player's session state as a play-state broadcast, and hands the player's
     * metadata and state to MusicService while it runs.
     */
    private class SessionCallback extends PlaybackCallback {
        @Override
        public void onMetadataChanged2(MediaMetadataCompat metadata, long duration) {
            // Metadata reaches MusicService only while it is attached; earlier changes are not
            // kept for later.
            if (musicListener != null) {
                musicListener.onMetadataChanged2(metadata, duration);
            }
        }

        @Override
        public void onPlaybackStateChanged2(PlaybackStateCompat state) {
            // Every controller state change broadcasts, on top of the broadcasts that setState
            // sends.
            sendBroadcast(new Intent(ACTION_PLAY_STATE_CHANGED));
            if (musicListener != null) {
                musicListener.onPlaybackStateChanged2(state);
            }
        }
    }
}
