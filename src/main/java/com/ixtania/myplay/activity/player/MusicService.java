/*
 * Runs the media session side of playback as a MediaBrowserServiceCompat. onCreate builds a
 * MediaSessionCompat whose SessionCallback routes play, pause, skip and seek to
 * PlayerService.instance or the ExoPlayerController, and it attaches a MediaPlaybackListener so
 * player metadata and state changes flow back into the session and the notification. The service
 * also connects to PlayerService as a browser client: on connect it seeds the session queue from
 * PlayerService's tracks, and ControllerCallback.onQueueChanged reports to the PlayCallback left
 * pending by the last queue call. Track metadata is published first without artwork, then again
 * once the album art bitmap loads, but only if the session still shows the same media id. Playing
 * promotes the service to the foreground, pausing demotes it while keeping the notification, and
 * stopping resets the foreground flag.
 */
package com.ixtania.myplay.activity.player;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.notification.MusicNotificationManager;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.media.MediaBrowserConnection;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicService extends MediaBrowserServiceCompat {

    private static final String       TAG                   = MusicService.class.getSimpleName();
    /**
     * Either the controller returned by PlayerService.attachMusicService or a new
     * ExoPlayerController made in onCreate; ServiceNotifier reads the metadata stored here through
     * getMetadata() when it builds notifications.
     */
    public ExoPlayerController playbackManager;
    /**
     * Read only by ControllerCallback.onQueueChanged, which calls its onFailure and clears it when
     * the session queue turns empty; this class never assigns it.
     */
    public PlayCallback queueListener;
    private       MediaSessionCompat      mediaSession;
    private       SessionCallback         sessionCallback;
    private       MusicNotificationManager notificationManager;
    /**
     * True once startForegroundService has been called for this service; reset when playback
     * stops, so the start call is made once per playing stretch.
     */
    private boolean isForegroundStarted;
    private MediaPlaybackListener.ServiceNotifier notifier;
    private MediaBrowserConnection browserConnection;
    /**
     * Callback from the latest setQueue, setQueueAt or appendQueue call; each call overwrites it,
     * so only the latest caller hears of success, and it is fired and cleared on the first
     * non-empty queue change.
     */
    private PlayCallback pendingQueueListener;
    private String cachedSetting = "";
    /**
     * The queue last handed to the session; it starts empty, so SessionCallback.onPlay does
     * nothing until a queue has been set.
     */
    private List<MediaSessionCompat.QueueItem> queue         = new ArrayList<>();
    /**
     * While true, onSkipToNext and onSkipToPrevious ignore further skips. It is set by a skip and
     * cleared when the next track's metadata arrives.
     */
    public  boolean         skipRequested = false;


    /**
     * Connects this service to PlayerService as a browser client, with ControllerCallback set
     * before connecting so the queue changes that follow the connection reach it.
     */
    private void initConnection() {
        browserConnection = new PlayerServiceConnection(this);
        browserConnection.setControllerCallback(new ControllerCallback());
        connectBrowser();
    }

    private void connectBrowser() {
        browserConnection.connect();
    }

    private void disconnectBrowser() {
        browserConnection.disconnect();
    }

    /**
     * The field is cleared before onSuccess runs, so a listener that starts another queue call
     * from inside onSuccess can store a new pending listener without it being wiped afterwards.
     */
    private void notifyPendingQueueListener() {
        if (pendingQueueListener != null) {
            PlayCallback listener = pendingQueueListener;
            pendingQueueListener = null;
            listener.onSuccess();
        }
    }

    /**
     * Publishes the current track with duration 0 and rating -1. Any failure, such as
     * PlayerService.instance or its current track being null, is logged rather than thrown.
     */
    private void updateMetadata() {
        try {
            Track track = PlayerService.instance.getCurrentTrack();
            String contentId = track.getId() + "";
            String title = TextUtils.isEmpty("") ? track.getTitle() : "";
            String artist = TextUtils.isEmpty("") ? track.getArtistName() : "";
            String album = "Genre";
            String albumArt = track.getArtworkUrl();
            String mediaUri = "";
            long duration = 0;
            int rating = -1;

            // Only the artwork URL goes in here; the bitmap itself is attached later by
            // MediaPlaybackListener's load callbacks.
            MediaMetadataCompat metadata = MetadataFactory.createMetadata(
                    contentId, title, "", artist, album, duration, TimeUnit.SECONDS, mediaUri, rating, albumArt);
            mediaSession.setMetadata(metadata);
            // The session is activated on the first publish so controllers can see it; later calls
            // leave it active, and SessionCallback.onStop is what turns it off again.
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }
            // The player keeps the same metadata, which the foreground and paused notifications
            // are built from.
            playbackManager.setMetadata(metadata);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Every client gets the same root id "root" with no extras, and onLoadChildren answers any
     * parent id with an empty list, so browsing shows no items.
     */
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {

        return new MediaBrowserServiceCompat.BrowserRoot("root", null);

    }

    /**
     * Publishes an advertisement placeholder in place of the track: title "Advertisement", no
     * artist, duration 0, keeping only the track's id and artwork URL.
     */
    protected void showAdvertisement(Track track) {
        if (sessionCallback != null) {
            sessionCallback.currentMetadata = null;
        }
        try {
            String contentId = track.getId() + "";
            String title = "Advertisement";
            String artist = "";
            String mediaAlbum = "Genre";
            String albumArt = track.getArtworkUrl();
            String mediaUri = "";
            long duration = 0;
            int rating = -1;

            MediaMetadataCompat metadata = MetadataFactory.createMetadata(
                    contentId, title, "", artist, mediaAlbum, duration, TimeUnit.SECONDS, mediaUri, rating, albumArt);
            mediaSession.setMetadata(metadata);
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }
            playbackManager.setMetadata(metadata);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> list = new ArrayList<>();
        result.sendResult(list);
    }

    /**
     * Builds items from the given tracks and then prepends whatever queue the session already
     * holds, so the new tracks land after the existing ones. Example: a session with 3 items plus
     * 2 new tracks gives a 5-item queue with the new ones at indices 3 and 4.
     */
    public void setQueueAt(List<Track> queue, int position, PlayCallback listener) {
        pendingQueueListener = listener;
        this.queue = browserConnection.buildQueueItems(queue);
        // When no items are built the session queue is left as it was, so this call triggers no
        // onQueueChanged and the listener stays pending.
        if (this.queue.size() > 0) {
            if (mediaSession != null && mediaSession.getController() != null) {
                List<MediaSessionCompat.QueueItem> queueItems = mediaSession.getController().getQueue();
                if (queueItems != null && queueItems.size() > 0) {
                    this.queue.addAll(0, queueItems);
                }
            }
            mediaSession.setQueue(this.queue);
        }
    }


    /**
     * Replaces the session queue outright with items built from the tracks; unlike setQueueAt it
     * keeps nothing already queued.
     */
    public void setQueue(List<Track> queue, PlayCallback listener) {
        pendingQueueListener = listener;
        this.queue = browserConnection.buildQueueItems(queue);
        if (this.queue.size() > 0) {
            mediaSession.setQueue(this.queue);
        }
    }

    /**
     * Inserts new items right after the current track. Example: with a 5-item session queue and
     * current index 1, the new items go in at index 2 and the old items 2 to 4 move behind them.
     * With no session queue yet, the new items become the whole queue.
     */
    public void appendQueue(List<Track> queue, PlayCallback listener) {
        pendingQueueListener = listener;
        this.queue = browserConnection.buildSubsequentQueueItems(queue);
        if (this.queue.size() > 0) {
            if (mediaSession != null && mediaSession.getController() != null) {
                List<MediaSessionCompat.QueueItem> queueItems = mediaSession.getController().getQueue();
                if (queueItems != null && queueItems.size() > 0) {
                    // List.addAll needs the index within 0 and the list size, so PlayerService's
                    // current index must lie between -1 and the queue size minus one or this
                    // throws.
                    queueItems.addAll(PlayerService.instance.getCurrentIndex() + 1, this.queue);
                    this.queue = queueItems;
                }
            }
            mediaSession.setQueue(this.queue);
        }
    }

    /**
     * Returns true only when the session controller exists and its queue is already null or empty.
     * A non-empty queue is emptied and false is returned; false is also returned when no
     * controller is available.
     */
    public boolean clearQueue() {
        boolean canAdd = false;
        if (mediaSession != null && mediaSession.getController() != null) {
            List<MediaSessionCompat.QueueItem> list = mediaSession.getController().getQueue();
            if (list != null && list.size() > 0) {
                mediaSession.setQueue(new ArrayList<>());
            } else {
                canAdd = true;
            }
        }
        return canAdd;
    }

    /**
     * Drops the callback's cached metadata before republishing the current track.
     */
    protected void refreshMetadata() {
        if (sessionCallback != null) {
            sessionCallback.currentMetadata = null;
        }
        updateMetadata();
    }

    /**
     * Takes the service out of the foreground and removes its notification; before onCreate has
     * built the listener the notifier is null and this does nothing.
     */
    public void hideNotification() {
        if (notifier != null) {
            notifier.stopForeground();
        }
    }

    /**
     * Null-checked because the notification manager exists only after onCreate; the same holds for
     * stopNotifications.
     */
    public void startNotifications() {
        if (notificationManager != null) {
            notificationManager.setEnabled(true);
        }
    }

    public void stopNotifications() {
        if (notificationManager != null) {
            notificationManager.setEnabled(false);
        }
    }

    public void dismissNotification() {
        hideNotification();
    }

    // Service lifecycle methods.
    @Override
    public void onCreate() {
        super.onCreate();

        // Start a new MediaSession.
        mediaSession         = new MediaSessionCompat(this, PlayerService.class.getSimpleName());
        sessionCallback      = new SessionCallback();
        mediaSession.setCallback(sessionCallback);
        // With these flags the session hands media buttons, transport controls and queue commands
        // to SessionCallback.
        mediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishing the token lets browser clients connect to this session; the notifications are
        // built with the same token.
        setSessionToken(mediaSession.getSessionToken());

        cachedSetting = AppPreferences.getInstance(getApplicationContext()).getCachedSetting();
        notificationManager = new MusicNotificationManager(this);
        // The MediaPlaybackListener constructor creates notifier, so notifier stays null until
        // this line has run. While PlayerService runs, this service follows its player, the one
        // that plays the music.
        MediaPlaybackListener listener = new MediaPlaybackListener();
        playbackManager = PlayerService.instance != null ? PlayerService.instance.attachMusicService(this, listener)
                : new ExoPlayerController(this, listener);

        Log.d(TAG, "onCreate: MusicService creating MediaSession, and MediaNotificationManager");

        AudioFocusManager.getInstance(this);
        MediaSessionHelper.setup();
        // The browser connection is opened only after the session exists, because its onConnected
        // calls setQueue, which writes to mediaSession.
        initConnection();
        // Started while a track plays (or loads), the session and notification take it up.
        refreshMetadata();
        playbackManager.refreshPlaybackState();
    }

    @Override
    public void onDestroy() {
        // The browser link is closed and PlayerService is handed no service or listener before the
        // player is stopped and the session released.
        disconnectBrowser();
        if (PlayerService.instance != null) {
            PlayerService.instance.attachMusicService(null, null);
        }
        notificationManager.onDestroy();
        playbackManager.stop();
        mediaSession.release();
        Log.d(TAG, "onDestroy: MediaPlayerAdapter stopped, and MediaSession released");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // stopSelf asks the system to stop this service once the app's task has been removed from
        // recents.
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Listens on the controller of the PlayerService browser connection; of its callbacks only
     * onQueueChanged acts.
     */
    private class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
            Logger.logWarning("Music Service", "MusicService onQueueChanged:" + queue.size());
            // A non-empty queue counts as success for the pending call, an empty one as failure
            // for queueListener; an empty queue leaves the pending listener in place.
            if (queue.size() > 0) {
                notifyPendingQueueListener();
            } else {
                if (queueListener != null) {
                    queueListener.onFailure();
                }
                queueListener = null;
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }
    }

    private class PlayerServiceConnection extends MediaBrowserConnection {
        private PlayerServiceConnection(Context context) {
            super(context, PlayerService.class);
        }

        /**
         * Seeds the session queue from PlayerService.instance's tracks. Nothing happens if
         * PlayerService.instance is null or has no tracks.
         */
        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
            Logger.logMessage("MusicService MediaBrowserConnection ::::::::::: onConnected");
            if (PlayerService.instance != null) {
                List<Track> tracks = PlayerService.instance.getQueue();
                if (tracks != null && tracks.size() > 0) {
                    // This callback only logs; as the pending listener it is replaced if another
                    // queue call comes before the session reports the change.
                    setQueue(tracks, new PlayCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.logWarning(PlayerService.class.getSimpleName(), "OnQueueAddUpdateSuccessfully FirstTime");
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
        }
    }

    /**
     * Receives player callbacks and turns them into session metadata, session playback state and
     * notification changes.
     */
    public class MediaPlaybackListener extends PlaybackCallback {
        MediaPlaybackListener() {
            notifier = new ServiceNotifier();
        }

        /**
         * Loads artwork through Glide; when the bitmap arrives it goes into a copy of the given
         * metadata, which is published only if the session still shows that media id.
         */
        private void loadAlbumArtGlide(String artworkUrl, final MediaMetadataCompat metadata) {
            Glide.with(MusicService.this.getApplicationContext())
                    .asBitmap()
                    .load(artworkUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            try {
                                MediaMetadataCompat current = mediaSession.getController().getMetadata();
                                // Example: if the user moved from track 12 to track 13 before the
                                // art for 12 loaded, the session's id "13" differs from "12" and
                                // the bitmap is dropped rather than shown on the wrong track.
                                if (current == null || !TextUtils.equals(
                                        current.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                                        metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                                    return;
                                }
                                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
                                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                                mediaSession.setMetadata(builder.build());
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            } catch (Error ex) {
                                Logger.logError(ex);
                            }
                        }
                    });
        }

        /**
         * Same media-id check and merge as the Glide path, but through ImageLoader; it serves
         * local tracks, and a failed load leaves the session metadata without art.
         */
        private void loadAlbumArtLegacy(String artworkUrl, final MediaMetadataCompat metadata) {
            ImageLoader.getInstance(MusicService.this.getApplicationContext()).loadBitmap(artworkUrl, new ImageLoader.ImageLoadCallback2() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    try {
                        MediaMetadataCompat current = mediaSession.getController().getMetadata();
                        if (current == null || !TextUtils.equals(
                                current.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                                metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))) {
                            return;
                        }
                        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                        mediaSession.setMetadata(builder.build());
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    } catch (Error ex) {
                        Logger.logError(ex);
                    }
                }

                @Override
                public void onFailed(Drawable drawable) {

                }
            }, MusicService.this.getApplicationContext());
        }

        @Override
        public void onPlayerReleased() {
            super.onPlayerReleased();

        }

        /**
         * Runs for each new track: it releases the skip guard, publishes the metadata without art,
         * then starts the art load. Local tracks use their own artwork URL; other tracks use the
         * helper's primary URL for the image id, then its fallback URL, and no load starts if both
         * are empty.
         */
        @Override
        public void onMetadataChanged2(MediaMetadataCompat metadata, long duration) {
            skipRequested = false;
            // Update the media session metadata.
            try {
                mediaSession.setMetadata(metadata);
            } catch (Exception ex) {
                Logger.logException(ex);
            }

            // If PlayerService.instance or its current track is null, the exception is logged and
            // the art-less metadata stays published.
            try {

                Track track = PlayerService.instance.getCurrentTrack();
                if (track.isLocal()) {
                    String mArtworkUrl = track.getArtworkUrl();
                    loadAlbumArtLegacy(mArtworkUrl, metadata);
                } else {
                    String mArtworkUrl = null;
                    if (TextUtils.isEmpty(mArtworkUrl)) {
                        if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null) {
                            mArtworkUrl = ImageUrlHelper.getPrimaryImageUrl(track.getImageId());
                            if (TextUtils.isEmpty(mArtworkUrl)) {
                                mArtworkUrl = ImageUrlHelper.getFallbackImageUrl(track.getImageId());
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(mArtworkUrl)) {
                        loadAlbumArtGlide(mArtworkUrl, metadata);
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onPlaybackStateChanged2(PlaybackStateCompat state) {
            // Update the media session's playback state.
            mediaSession.setPlaybackState(state);

            // Based on the state, make the right changes to the notification.
            switch (state.getState()) {
                // Stopping only resets the foreground flag; the notification is left as it was.
                case PlaybackStateCompat.STATE_STOPPED:
                    notifier.clearForegroundFlag(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    notifier.updateBackgroundNotification(state);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    notifier.startForegroundNotification(state);
                    break;
                // Other states, such as buffering, leave the notification unchanged.
                default:
                    break;
            }
        }

        /**
         * Drives the foreground transitions; both notification paths use id 412, so the playing
         * and paused notifications replace each other.
         */
        class ServiceNotifier {
            private void stopForeground() {
                MusicService.this.stopForeground(true);
            }

            private void startForegroundNotification(PlaybackStateCompat state) {
                try {
                    Notification notification = notificationManager.createNotification(
                            playbackManager.getMetadata(),
                            state,
                            MusicService.this.getSessionToken());
                    // startForegroundService is called once per playing stretch so the service
                    // stays started if clients unbind; startForeground follows on every call,
                    // which also refreshes the notification.
                    if (!isForegroundStarted) {
                        ContextCompat.startForegroundService(
                                MusicService.this,
                                new Intent(MusicService.this, MusicService.class));
                        isForegroundStarted = true;
                    }
                    MusicService.this.startForeground(412,
                            notification);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            private void updateBackgroundNotification(PlaybackStateCompat state) {
                try {
                    // stopForeground(false) drops foreground status but keeps the notification,
                    // which notify then redraws with the paused state.
                    MusicService.this.stopForeground(false);
                    Notification notification = notificationManager.createNotification(playbackManager.getMetadata(), state, MusicService.this.getSessionToken());
                    notificationManager.getNotificationManager().notify(
                            412, notification);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }

            /**
             * Resetting the flag makes the next playing state call startForegroundService again.
             */
            private void clearForegroundFlag(PlaybackStateCompat state) {
                isForegroundStarted = false;
            }
        }

    }

    /**
     * Handles commands arriving through the session. Play, pause and skips go to
     * PlayerService.instance and seeks to playbackManager; play and skips are ignored while
     * HomeActivity reports a player type other than AppConstants.firstType.
     */
    public class SessionCallback extends MediaSessionCompat.Callback {
        /**
         * Set to null on each skip and before metadata is republished.
         */
        private MediaMetadataCompat currentMetadata;

        /**
         * Reads the service's own queue field, the list kept by the set and append calls, rather
         * than asking the session controller.
         */
        private boolean hasQueueItems() {
            return !queue.isEmpty();
        }

        @Override
        public void onPrepare() {
            if (queue.isEmpty()) {
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat mediaDescription, int index) {
        }

        @Override
        public void onSetRating(RatingCompat rating) {
            Logger.logWarning("onSetRating", "onSetRating::: ");
        }

        @Override
        public void onSetRating(RatingCompat rating, Bundle extras) {
            Logger.logWarning("onSetRating", "onSetRating::: 1: ");
        }

        /**
         * Ignored when the queue is empty, when HomeActivity's current player type is not
         * AppConstants.firstType, or when PlayerService.instance is null or stopped.
         */
        @Override
        public void onPlay() {
            if (hasQueueItems()) {
                // If HomeActivity.instance is null the player-type check is skipped and play goes
                // ahead.
                if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() != AppConstants.firstType) {
                    return;
                }
                // A stopped PlayerService is not restarted from here; only one that is not stopped
                // is told to play.
                if (PlayerService.instance != null && !PlayerService.instance.isStopped()) {
                    PlayerService.instance.play();
                }
                Log.d(TAG, "onPlayFromMediaId: MediaSession active");
            }
        }

        /**
         * Seeks go straight to playbackManager, without the player-type and stopped checks the
         * other commands make.
         */
        @Override
        public void onSeekTo(long position) {
            playbackManager.seekTo(position);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // Removes only the first item whose media id matches; with no match the list is
            // unchanged but is still pushed to the session.
            for (int i = 0; i < queue.size(); i++) {
                if (TextUtils.equals(queue.get(i).getDescription().getMediaId(), description.getMediaId())) {
                    queue.remove(i);
                    break;
                }
            }
            mediaSession.setQueue(queue);
        }

        @Override
        public void onPause() {
            // Unlike onPlay, pause is passed on whatever the queue or player type.
            if (PlayerService.instance != null && !PlayerService.instance.isStopped()) {
                PlayerService.instance.pause();
            }
        }

        /**
         * Refused in live station radio mode, at the end of the queue, while PlayerService is in
         * the INTIALIZED state, or while an earlier skip still awaits metadata. When allowed it
         * sets skipRequested, moves to the next track and starts playback.
         */
        @Override
        public void onSkipToNext() {
            currentMetadata = null;

            if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() != AppConstants.firstType) {
                return;
            }

            if (PlayerService.instance != null && !PlayerService.instance.isStopped()) {
                if (PlayerService.instance.getPlayMode() != PlayerMode.LIVE_STATION_RADIO) {
                    if (PlayerService.instance.hasNext()) {
                        Logger.logWarning("onSkipToNext", "onSkipTo :::: Next1 :::: " + skipRequested);
                        // Example: two quick taps on next; the first sets skipRequested and skips,
                        // the second finds it true and only logs, until onMetadataChanged2 clears
                        // it for the new track.
                        if (PlayerService.instance != null && PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED || skipRequested) {
                            Logger.logWarning("onSkipToNext", "onSkipTo :::: Next :::: " + PlayerService.instance.getState() + " " + skipRequested);
                        } else {
                            Logger.logWarning("onSkipToNext", "onSkipTo :::: Next :::: Next");
                            skipRequested = true;
                            PlayerService.instance.skipToNext();
                            PlayerService.instance.play();
                        }
                    }
                }
            }
        }

        /**
         * Stricter than onSkipToNext: only MUSIC mode allows it, not every mode but live radio;
         * the guard and the play call after the skip work the same way.
         */
        @Override
        public void onSkipToPrevious() {
            currentMetadata = null;

            if (HomeActivity.instance != null && HomeActivity.getCurrentPlayerType() != AppConstants.firstType) {
                return;
            }

            if (PlayerService.instance != null && !PlayerService.instance.isStopped()) {
                if (PlayerService.instance.getPlayMode() == PlayerMode.MUSIC) {
                    if (PlayerService.instance.hasPrevious()) {
                        Logger.logWarning("onSkipToNext", "onSkipTo :::: Previous :::: " + skipRequested);
                        if (PlayerService.instance != null && PlayerService.instance.getState() == PlayerService.PlaybackState.INTIALIZED || skipRequested) {
                            Logger.logWarning("onSkipToNext", "onSkipTo :::: Previous :::: " + PlayerService.instance.getState() + " " + skipRequested);
                        } else {
                            Logger.logWarning("onSkipToNext", "onSkipTo :::: Previous :::: Prev");
                            skipRequested = true;
                            PlayerService.instance.skipToPrevious();
                            PlayerService.instance.play();
                        }
                    }

                }
            }
        }

        @Override
        public void onFastForward() {
            // Only logs, then leaves the handling to the base callback.
            Logger.logWarning("onFastForward", "onFastForward::: 1: ");
            super.onFastForward();
        }

        @Override
        public void onStop() {
            // Only deactivates the session; the player is not stopped here, and the next
            // updateMetadata or showAdvertisement call activates the session again.
            mediaSession.setActive(false);
        }
    }

}
