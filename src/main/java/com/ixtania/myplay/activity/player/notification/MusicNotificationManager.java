/*
 * Builds and posts the media-style player notification for a music service, with previous,
 * play-or-pause and next buttons, an optional favourite button, and large artwork.
 * createNotification stores the metadata, state and token it gets, works out whether playback is
 * running, and calls buildNotification, which reads the current track and mode from
 * PlayerService.instance and keeps the builder in a field. Artwork comes from a one-entry cache
 * keyed by track id; for a local track, or a remote track with no cached art, a background task
 * loads the image, caches it and reposts the notification under id 412. updateNotification
 * rebuilds from the stored inputs and posts after a delay, and setEnabled(false) stops posting and
 * removes the notification.
 */
package com.ixtania.myplay.activity.player.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LinearTvActivity;
import com.ixtania.myplay.activity.ui.AlertActivity;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class MusicNotificationManager {

    /**
     * The post most recently scheduled by updateNotification, kept so a newer update or
     * setEnabled(false) can remove it from the handler before it runs.
     */
    Runnable delayedUpdate;
    /**
     * Created in the constructor with new Handler(), so delayed posts run on the looper of the
     * thread that built this manager.
     */
    Handler handler;
    private static final String TAG = MusicNotificationManager.class.getSimpleName();
    private final MusicService service;
    /**
     * The four action fields are replaced on every buildNotification call; the constructor values
     * matter only for playAction, which keeps its initial value when PlayerService.instance is
     * null.
     */
    private NotificationCompat.Action playAction;
    private NotificationCompat.Action pauseAction;
    private NotificationCompat.Action nextAction;
    private NotificationCompat.Action previousAction;
    private final NotificationManager notificationManager;
    /**
     * The last inputs passed to createNotification; updateNotification reuses them to rebuild with
     * no arguments, and does nothing until all three are set.
     */
    private MediaMetadataCompat metadata;
    private PlaybackStateCompat playbackState;
    private MediaSessionCompat.Token sessionToken;
    /**
     * Set by each buildNotification call; the delayed runnable in updateNotification posts
     * whatever builder is in this field when it runs, not the one current at scheduling time.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * The single pending artwork load; buildNotification and loadArtAsync cancel it before
     * starting another, and a cancelled AsyncTask skips onPostExecute, so a slow load for an
     * earlier track does not post over a newer notification.
     */
    private AsyncTask artTask;
    /**
     * Keyed by track id. Entries are added only by cacheArt, which keeps only the latest entry.
     */
    private HashMap<Long, Bitmap> artCache;
    /**
     * While false, updateNotification posts nothing.
     */
    private boolean enabled = true;

    /**
     * Sets up the cache, the handler and default actions, then clears every notification posted by
     * this app so no stale player notification remains.
     */
    public MusicNotificationManager(MusicService service) {
        artCache = new HashMap<>();
        this.handler = new Handler();
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        playAction = new NotificationCompat.Action(R.drawable.icon_widget_player_play_white, service.getString(R.string.label_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, 4L));
        pauseAction = new NotificationCompat.Action(R.drawable.icon_widget_player_pause_white, service.getString(R.string.label_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, 2L));

        int previousIcon = R.drawable.icon_widget_prev_new_f;
        // With no player instance the previous icon stays active; here only a player reporting no
        // previous track greys it.
        if (PlayerService.instance != null) {
            if (!PlayerService.instance.hasPrevious()) {
                previousIcon = R.drawable.icon_widget_prev_new_gray;
            }
        }

        nextAction = new NotificationCompat.Action(R.drawable.icon_widget_next_new_f, service.getString(R.string.label_next),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, 32L));
        previousAction = new NotificationCompat.Action(previousIcon, service.getString(R.string.label_previous),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, 16L));


        // Cancel existing notifications to reset the state
        notificationManager.cancelAll();
    }

    /**
     * Picks a dark colour from the artwork, falling back to the player background colour.
     */
    private int extractColor(Bitmap bitmap) {
        // Tries dark vibrant, then dark muted, then muted, then light muted; the first swatch
        // found gives the colour, and if none exists or palette generation throws, the player
        // background colour resource is used, so the result is never left at 0.
        int color = 0;
        try {
            Palette palette = Palette.from(bitmap).generate();
            Palette.Swatch vibrantSwatch = palette.getDarkVibrantSwatch();
            if (vibrantSwatch == null) {
                vibrantSwatch = palette.getDarkMutedSwatch();
            }
            if (vibrantSwatch == null) {
                vibrantSwatch = palette.getMutedSwatch();
            }
            if (vibrantSwatch == null) {
                vibrantSwatch = palette.getLightMutedSwatch();
            }
            if (vibrantSwatch == null) {
                color = service.getResources().getColor(R.color.dark_full_player_bg);
            } else {
                color = vibrantSwatch.getRgb();
            }
        } catch (Exception e) {
            Logger.logException(e);
            color = service.getResources().getColor(R.color.dark_full_player_bg);
        }

        return color;
    }

    /**
     * Builds the full notification from the current player state and also stores the builder in
     * notificationBuilder; it may start a background artwork load that later reposts this same
     * builder with the loaded image.
     */
    private NotificationCompat.Builder buildNotification(PlaybackStateCompat state, MediaSessionCompat.Token token, boolean isPlaying, MediaDescriptionCompat description) {
        // Create the (mandatory) notification channel when running on Android Oreo.
        if (supportsNotificationChannels()) {
            // createChannel only creates the channel the first time; later calls find it and just
            // log.
            createChannel();
        }

        Logger.logFine("NotificationManager", "buildNotification:" + state.getState());

        // Keep the notification ongoing so it cannot be swiped away.
        boolean ongoing = true;

        // The cache holds at most one entry and is looked up by the current track id, so art
        // cached for a previous track is never shown for a new one; artMissing marks that the
        // default tile was used and later decides whether a remote load is started.
        Bitmap art = getCachedArt();
        boolean artMissing = false;
        if (art == null) {
            artMissing = true;
            art = BitmapFactory.decodeResource(service.getResources(), R.drawable.background_home_tile_album_default);
        }

        CharSequence title = "";
        CharSequence subTitle = "";
        // imgUrl is still null when the artwork block is reached, so that block runs whenever a
        // current track exists.
        String imgUrl = null;

        if (description.getTitle() != null) {
            title = description.getTitle().toString();
        }
        if (description.getSubtitle() != null) {
            subTitle = description.getSubtitle().toString();
        }

        boolean showFavorite = false;
        // In live station radio the station title and a fixed label are used; when a live song is
        // known, the subtitle becomes "label - station title" and the title becomes the song
        // title, e.g. station S and song T give title T and subtitle "label - S".
        if (PlayerService.instance != null && PlayerService.instance.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
            title = PlayerService.instance.getCurrentTrack().getTitle();
            subTitle = service.getResources().getString(R.string.live_radio_blue_title);
            if (PlayerService.instance.liveRadioInfo != null && PlayerService.instance.getLiveRadioSong() != null) {
                subTitle = subTitle + " - " + title;
                title = PlayerService.instance.getLiveRadioSong().getTitle();
            }
        } else if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null) {
            // For other modes the subtitle falls back from album name to artist name to the
            // description subtitle, each step taken only when the previous value is null or empty.
            Track track = PlayerService.instance.getCurrentTrack();
            title = track.getTitle();
            String trackSubTitle = track.getAlbumName();
            if (TextUtils.isEmpty(trackSubTitle))
                trackSubTitle = track.getArtistName();

            if (TextUtils.isEmpty(trackSubTitle))
                trackSubTitle = subTitle.toString();

            // Every non-radio track gets the favourite button; while an ad plays, both texts are
            // replaced but the favourite button is still added.
            showFavorite = true;
            if (PlayerService.instance.isAdPlaying()) {
                title = "Advertisement";
                subTitle = "Advertisement";
            } else {
                subTitle = trackSubTitle;
            }
        }

        // The channel id must match the one created in createChannel. Compact view shows actions
        // 0, 1 and 2, which are previous, play-or-pause and next in the order they are added
        // below; the favourite button, added fourth, appears only in the expanded view. Both the
        // cancel button and a swipe-away send the stop media button intent.
        notificationBuilder = new NotificationCompat.Builder(service, "com.ixtania.myplay.activity.player.channel")
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(0, 1, 2)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service,
                                PlaybackStateCompat.ACTION_STOP)))
                .setOngoing(ongoing)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(createContentIntent())
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) subTitle)
                .setLargeIcon(art)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Hides the timestamp, which would otherwise change meaning on every rebuild.
        notificationBuilder.setShowWhen(false);

        // Previous action
        int previousIcon = R.drawable.icon_widget_prev_new_gray;
        // Previous is shown active only when a previous track exists and the mode is MUSIC, so
        // radio modes and a null player get the grey icon; the intent is the same skip-to-previous
        // either way, only the icon changes.
        if (PlayerService.instance != null) {
            if (PlayerService.instance.hasPrevious() && PlayerService.instance.getPlayMode() == PlayerMode.MUSIC) {
                previousIcon = R.drawable.icon_widget_prev_new_f;
            }
        }

        previousAction = new NotificationCompat.Action(previousIcon,
                service.getString(R.string.label_previous), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        notificationBuilder.addAction(previousAction);

        // Play or pause action
        if (PlayerService.instance != null) {
            PlayerService.PlaybackState translatedState = PlayerService.instance.getState();
            Logger.logFine("PlayerService.State", "PlayerService.State Noti :::" + translatedState.toString());

            // The repeat icon marks playback that ended at the queue end: not playing, no next
            // track, repeat off, and not merely paused. It still sends the play intent, so tapping
            // it starts playback again.
            if (!isPlaying
                    && !PlayerService.instance.hasNext()
                    && PlayerService.instance.getRepeatMode() == PlayerService.RepeatMode.OFF
                    && translatedState != PlayerService.PlaybackState.PAUSED) {
                playAction = new NotificationCompat.Action(R.drawable.icon_widget_player_repeat_white,
                        service.getString(R.string.label_play), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
            } else {
                playAction = new NotificationCompat.Action(R.drawable.icon_widget_player_play_white,
                        service.getString(R.string.label_play), MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY));
            }
        }

        // In live radio the pause slot shows a stop icon but still sends the pause intent.
        if (PlayerService.instance != null && PlayerService.instance.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
            pauseAction = new NotificationCompat.Action(R.drawable.icon_widget_player_stop_white, service.getString(R.string.label_pause),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));
        } else {
            pauseAction = new NotificationCompat.Action(R.drawable.icon_widget_player_pause_white, service.getString(R.string.label_pause),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE));
        }
        // Slot 1 shows pause while playing and play otherwise, which keeps the three compact
        // actions fixed in position.
        notificationBuilder.addAction(isPlaying ? pauseAction : playAction);

        // Next action
        int nextIcon = R.drawable.icon_widget_next_new_f;
        if (PlayerService.instance != null) {

            // Next is greyed when there is no next track or in live radio; as with previous, only
            // the icon changes and the skip intent stays.
            if (!PlayerService.instance.hasNext()) {
                nextIcon = R.drawable.icon_widget_next_new_gray;
            } else if (PlayerService.instance.getPlayMode() == PlayerMode.LIVE_STATION_RADIO) {
                nextIcon = R.drawable.icon_widget_next_new_gray;
            }
        }

        nextAction = new NotificationCompat.Action(nextIcon, service.getString(R.string.label_next),
                MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        notificationBuilder.addAction(nextAction);

        if (showFavorite) {
            int favIcon;
            // Filled icon only when the current track exists and is marked favourite.
            if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null && PlayerService.instance.getCurrentTrack().isFavorite())
                favIcon = R.drawable.icon_widget_favorites_fill;
            else
                favIcon = R.drawable.icon_widget_favorites_blank;

            Intent i = new Intent();
            i.setAction("com.ixtania.myplay.activity.intent.action.play_fav_clicked");
            // The fixed request code with FLAG_UPDATE_CURRENT makes every rebuild reuse one
            // broadcast PendingIntent instead of creating a new one each time.
            PendingIntent favRequest =
                    PendingIntent.getBroadcast(service, 12345, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.addAction(favIcon, service.getString(R.string.label_favorite), favRequest);
        }

        // Any earlier load is cancelled before a new one may start, so only the load for this
        // build can post.
        if (artTask != null && !artTask.isCancelled()) {
            artTask.cancel(true);
        }
        // Local tracks always reload their art through loadArtFallback, even when cached art was
        // found; remote tracks load only when the default tile was used and a URL exists,
        // preferring the large image URL over the regular one.
        if (TextUtils.isEmpty(imgUrl) && PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null) {
            Track track = PlayerService.instance.getCurrentTrack();
            if (track.isLocal()) {
                loadArtFallback(track.getId(), track.getLocalImagePath(), isPlaying, notificationBuilder);
            } else {
                imgUrl = ImageUrlHelper.getLargeImageUrl(track.getImages());
                if (TextUtils.isEmpty(imgUrl))
                    imgUrl = ImageUrlHelper.getImageUrl(track.getImages());
                if (!TextUtils.isEmpty(imgUrl) && artMissing) {
                    Logger.logFine("Notification", "Notification Img Url:::::: " + imgUrl);
                    // The same builder is passed in, so the task updates and reposts the
                    // notification built here.
                    loadArtAsync(track.getId(), imgUrl, notificationBuilder, state, token, isPlaying, description);
                }
            }
        }
        return notificationBuilder;
    }

    private void cacheArt(long trackId, Bitmap bitmap) {
        try {
            // In effect caching needs a player instance, no ad playing, a current track, and a
            // bitmap with positive width; otherwise the cache is left as it was.
            if (PlayerService.instance == null || !((PlayerService.instance != null && PlayerService.instance.isAdPlaying()))) {
                if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null) {
                    if (bitmap != null && bitmap.getWidth() > 0) {
                        // Clearing before put keeps exactly one entry; the id stored is the one
                        // captured when the load started, which may differ from the track playing
                        // when it finishes.
                        artCache.clear();
                        artCache.put(trackId, bitmap);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any running load, then downloads the image on a background thread by blocking on
     * Glide's future. A failed download leaves the result null and nothing is posted.
     * onPostExecute runs on the main thread and posts only if updates are still enabled.
     */
    private void loadArtAsync(final long trackId, final String artUrl, final NotificationCompat.Builder builder, final PlaybackStateCompat state, final MediaSessionCompat.Token token, final boolean isPlaying, final MediaDescriptionCompat description) {
        if (artTask != null && !artTask.isCancelled()) {
            artTask.cancel(true);
        }
        artTask = new AsyncTask<Void, Void, Bitmap>() {
            int color;

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap art = null;
                FutureTarget<Bitmap> fb = Glide.with(service.getApplicationContext())
                        .asBitmap()
                        .load(artUrl).submit();
                try {
                    art = fb.get();
                    color = extractColor(art);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return art;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                if (bitmap != null && enabled) {
                    try {
                        cacheArt(trackId, bitmap);
                        builder.setLargeIcon(bitmap);
                        // isPlaying is the value captured when the notification was built, not the
                        // state at the time the image arrives.
                        if (isPlaying && PlayerService.instance != null) {
                            // startForeground is called on PlayerService.instance rather than on
                            // the service passed to the constructor; otherwise the notification is
                            // posted normally under the same id.
                            PlayerService.instance.startForeground(412, builder.build());
                        } else {
                            notificationManager.notify(412, builder.build());
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads the local image through ImageLoader and, when that yields null, loads the default
     * album tile through Glide, so the result is usually non-null and the default tile can end up
     * cached under the track id. It relies on buildNotification having cancelled the previous
     * task.
     */
    private void loadArtFallback(final long trackId, final String artUrl, final boolean isPlaying, final NotificationCompat.Builder builder) {
        // Stored in artTask, so a later load cancels it.
        artTask = new AsyncTask<Void, Void, Bitmap>() {
            int color;

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap art = null;
                try {
                    art = ImageLoader.getInstance(service.getApplicationContext()).loadBitmap(artUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (art != null) {
                    color = extractColor(art);
                } else {
                    try {
                        // Only ExecutionException and InterruptedException are caught here; in
                        // either case null is returned and onPostExecute posts nothing.
                        art = Glide
                                .with(service.getApplicationContext()).asBitmap()
                                .load(Integer.valueOf(R.drawable.background_home_tile_album_default))
                                .submit()
                                .get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return art;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                if (bitmap != null && enabled) {
                    try {
                        cacheArt(trackId, bitmap);
                        builder.setLargeIcon(bitmap);
                        if (isPlaying && PlayerService.instance != null) {
                            PlayerService.instance.startForeground(412, builder.build());
                        } else {
                            notificationManager.notify(412, builder.build());
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }.execute();
    }

    private void createChannel() {
        // Creates the low-importance channel only when it does not exist yet; an existing channel
        // is reused unchanged.
        if (notificationManager.getNotificationChannel("com.ixtania.myplay.activity.player.channel") == null) {

            NotificationChannel notificationChannel =
                    new NotificationChannel("com.ixtania.myplay.activity.player.channel", "MediaSession", NotificationManager.IMPORTANCE_LOW);


            // Configure the notification channel.
            notificationChannel.setDescription("MediaSession and MediaPlayer");

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationManager.createNotificationChannel(notificationChannel);

            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }
    }

    private boolean supportsNotificationChannels() {
        // Notification channels exist from Android 8.0 (API 26) onwards.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Tapping opens AlertActivity when no ad is playing and either HomeActivity has no instance,
     * the app is not visible, or linear TV is showing; in every other case the intent has no
     * target set. Request code 501 with FLAG_CANCEL_CURRENT replaces the previous PendingIntent on
     * each build.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, AlertActivity.class);

        if (PlayerService.instance == null || (PlayerService.instance != null && !PlayerService.instance.isAdPlaying())) {
            if (HomeActivity.instance == null) {
                Logger.logFine("Notification", "MusicNotification Intent: AlertActivity");
                return PendingIntent.getActivity(service, 501, openUI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (HomeActivity.getAppState() != AppConstants.APP_STATE_VISIBLE || isLinearTvShowing()) {
                Logger.logFine("Notification", "MusicNotification Intent: AlertActivity");
                return PendingIntent.getActivity(service, 501, openUI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }

        openUI = new Intent();
        Logger.logFine("Notification", "MusicNotification Intent: Blank");
        return PendingIntent.getActivity(service, 501, openUI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean isLinearTvShowing() {
        // Returns false when no LinearTvActivity instance exists.
        return LinearTvActivity.sInstance != null ? LinearTvActivity.sInstance.isVisible : false;
    }

    /**
     * Returns null when there is no player, no current track, or no cache entry for its id; any
     * exception is printed and also yields null.
     */
    private Bitmap getCachedArt() {
        Bitmap art = null;
        try {
            if (PlayerService.instance != null && PlayerService.instance.getCurrentTrack() != null)
                art = artCache.get(PlayerService.instance.getCurrentTrack().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return art;
    }

    /**
     * Creates the notification using {@link MediaMetadataCompat} object,
     * {@link NotificationCompat.Action} buttons and {@link PlaybackStateCompat}.
     */
    public Notification createNotification(MediaMetadataCompat metadata, PlaybackStateCompat state, MediaSessionCompat.Token token) {
        // Stored so updateNotification can rebuild later from the same inputs.
        this.metadata = metadata;
        this.playbackState = state;
        this.sessionToken = token;
        boolean isPlaying = (state.getState() == PlaybackStateCompat.STATE_PLAYING);

        if (PlayerService.instance != null) {
            // When the player exists, its own state overrides the session state, e.g. a session
            // reporting PLAYING with the player PAUSED gives isPlaying false.
            isPlaying = PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING;
        }

        NotificationCompat.Builder builder = buildNotification(state, token, isPlaying, metadata.getDescription());
        return builder.build();
    }

    public void onDestroy() {
        // Only logs; the notification, pending post and art task are left as they are.
        Log.d(TAG, "onDestroy: ");
    }

    /**
     * Turns notification updates on or off; turning them off removes the player notification.
     */
    public void setEnabled(boolean enabled) {
        // Turning updates back on posts nothing by itself; the next rebuild does.
        this.enabled = enabled;
        if (!enabled) {
            if (delayedUpdate != null) {
                handler.removeCallbacks(delayedUpdate);
            }
            notificationManager.cancel(412);
        }
    }

    /**
     * Does nothing until createNotification has run at least once. It rebuilds from the stored
     * inputs, which refreshes notificationBuilder and may start an art load, then schedules one
     * post. The parameter only sets the delay: 2000 ms while playing, 0 otherwise. A pending post
     * is removed first, so three calls within two seconds while playing produce a single post two
     * seconds after the last.
     */
    public void updateNotification(boolean isPlaying) {
        if (!enabled) {
            return;
        }
        try {
            if (notificationBuilder != null && notificationManager != null && metadata != null && playbackState != null && sessionToken != null) {

                if (delayedUpdate != null && handler != null) {
                    handler.removeCallbacks(delayedUpdate);
                }

                // Called for its side effect on notificationBuilder; the returned Notification is
                // discarded.
                createNotification(metadata, playbackState, sessionToken);

                handler.postDelayed(delayedUpdate = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The runnable rereads the player state when it runs, so a state
                            // change during the delay decides between startForeground and notify.
                            if (PlayerService.instance != null && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING) {
                                PlayerService.instance.startForeground(412, notificationBuilder.build());
                            } else {
                                notificationManager.notify(412, notificationBuilder.build());
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }, isPlaying ? 2000 : 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Exposes the system manager so callers can post or cancel notifications themselves.
     */
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
