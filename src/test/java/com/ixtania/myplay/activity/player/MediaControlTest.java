/*
 * Checks playback control: AudioFocusManager's focus requests and their release on pause, the
 * pauses sent when focus is lost, MediaBrowserConnection's numbering of queue ids, and a full path
 * from PlayerService through MusicService's browser connection and the notification's favourite
 * action to a stub ApiServer. setUp clears the private static "instance" fields of the two
 * singletons, so each test gets fresh ones bound to its own application and shadow AudioManager.
 * Pauses are counted as media-button broadcasts sent by the application, not read from the
 * player's state.
 */
package com.ixtania.myplay.activity.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.notification.MusicNotificationManager;
import com.ixtania.myplay.activity.ui.media.MediaBrowserConnection;
import com.ixtania.myplay.activity.util.AppConstants;
import com.ixtania.stubs.server.ApiServer;
import com.vvproduction.jiosaavn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaControlTest {

    private Application app;
    /**
     * The shadow AudioManager records focus requests and abandoned listeners for the asserts.
     */
    private ShadowAudioManager audio;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Without this reset, a singleton left by an earlier test would keep that test's
        // application and focus state, and its requests would not show up on this test's shadow.
        for (Class<?> type : new Class<?>[]{AudioFocusManager.class, MediaSessionHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The pause key events sent to the app's media button receiver. */
    static int pausesSent(Application app) {
        // Counts every broadcast the application sent that is a media-button intent addressed to
        // MediaButtonReceiver and carries a KEYCODE_MEDIA_PAUSE key event.
        int pauses = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // The action is checked first, so other broadcasts are skipped before their component
            // is read.
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                    && MediaButtonReceiver.class.getName().equals(intent.getComponent().getClassName())
                    && key != null && key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                pauses++;
            }
        }
        return pauses;
    }

    @Test
    public void playingTakesFocusAndLosingItPausesPlayback() {
        AudioFocusManager focus = AudioFocusManager.getInstance(app);
        MediaSessionHelper.setup();
        // Reporting a playing state is what makes the manager ask for focus.
        MediaSessionHelper.getInstance().updatePlaybackState(AppConstants.firstType, true);

        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        // The manager is itself the focus listener, and it asks for AUDIOFOCUS_GAIN.
        assertSame(focus, request.listener);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);

        // Another app ducks us: playback goes on. Another app takes the focus: playback pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0, pausesSent(app));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(1, pausesSent(app));
    }

    @Test
    public void pauseGivesFocusBackOnlyWhenHeld() {
        AudioFocusManager focus = AudioFocusManager.getInstance(app);
        MediaSessionHelper.setup();
        // Clearing the session before any play abandons nothing, because no focus was held.
        MediaSessionHelper.getInstance().clearSession();
        assertNull(audio.getLastAbandonedAudioFocusListener());

        MediaSessionHelper.getInstance().updatePlaybackState(AppConstants.firstType, true);
        MediaSessionHelper.getInstance().clearSession();
        // After a play, clearing the session gives the focus back with the manager as the
        // listener.
        assertSame(focus, audio.getLastAbandonedAudioFocusListener());
        // A transient loss pauses too, and after it focus is asked for again on the next play.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(1, pausesSent(app));
        // After the transient loss, requestFocus succeeds again.
        assertTrue(focus.requestFocus());
    }

    @Test
    public void appendedQueueItemsGoOnFromTheLastIds() {
        // The connection is used only to build queue items; it is never connected.
        MediaBrowserConnection connection = new MediaBrowserConnection(app, Object.class);
        List<Track> tracks = Arrays.asList(new Track(1, "A", "Album", "Artist", null, null, null, 9, "src"),
                new Track(2, "B", "Album", "Artist", null, null, null, 9, "src"));
        // Queue ids follow position from 0, so tracks 1 and 2 get ids 0 and 1, and the media id is
        // the track id as text.
        List<MediaSessionCompat.QueueItem> queue = connection.buildQueueItems(tracks);
        // Appended items go on from the last id given: after 1 comes 2.
        List<MediaSessionCompat.QueueItem> next = connection.buildSubsequentQueueItems(tracks.subList(0, 1));
        assertEquals(1, queue.get(1).getQueueId());
        assertEquals("2", queue.get(1).getDescription().getMediaId());
        assertEquals(2, next.get(0).getQueueId());
        assertNotNull(next.get(0).getDescription().getTitle());
        // A fresh buildQueueItems call numbers from 0 again.
        assertEquals(0, connection.buildQueueItems(tracks).get(0).getQueueId());
    }
    @Test
    public void browserSessionTakesThePlayersQueueAndTheNotificationFavourites() throws Exception {
        // Stands in for the server the favourite request reaches.
        ApiServer server = new ApiServer(0).start();
        ServiceController<PlayerService> player = null;
        // a DataManager made in an earlier test holds that test's application and server
        Field dataManager = DataManager.class.getDeclaredField("instance");
        dataManager.setAccessible(true);
        // A null instance makes the next DataManager user build a new one against this test's
        // application and server.
        dataManager.set(null, null);
        try {
            // The config base points at the stub server, and the user id "u1" is the one the
            // favourite is checked under.
            app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                    .putString("server_base_url", server.getBaseUrl()).commit();
            app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                    .putString("user_id", "u1").commit();
            // The player service is created and its queue set before MusicService connects, so
            // there is a queue to seed from.
            player = Robolectric.buildService(PlayerService.class).create();
            player.get().setPlayingQueue(Arrays.asList(new Track(301, "Song", "Album", "Artist", null, null, null, 9, "src")),
                    PlayerMode.MUSIC);
            // MusicService's connection binds the player as a media browser service and seeds
            // its own session's queue (lock screen, car and watch clients) from the player's.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                    player.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
            MusicService music = Robolectric.buildService(MusicService.class).create().get();
            // Idling delivers the connection callbacks that seed the queue.
            shadowOf(Looper.getMainLooper()).idle();
            Field queueField = MusicService.class.getDeclaredField("queue");
            queueField.setAccessible(true);
            // The queue is a private field read by reflection; the cast is unchecked.
            List<MediaSessionCompat.QueueItem> seeded = (List<MediaSessionCompat.QueueItem>) queueField.get(music);
            assertEquals("Song", seeded.get(0).getDescription().getTitle().toString());
            // Built from empty metadata, a playing state and a new session's token, which is
            // enough for the notification to carry its actions.
            Notification notification = new MusicNotificationManager(music).createNotification(
                    new MediaMetadataCompat.Builder().build(),
                    new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1).build(),
                    new MediaSessionCompat(app, "test").getSessionToken());
            PendingIntent favourite = null;
            // The favourite action is found by its label; if none matches, favourite stays null
            // and the send below fails the test.
            for (Notification.Action action : notification.actions) {
                if (app.getString(R.string.label_favorite).contentEquals(action.title)) {
                    favourite = action.actionIntent;
                }
            }
            favourite.send();
            // The request completes in the background, so the test polls for up to 15 seconds,
            // idling the main looper so posted callbacks can run.
            long end = System.currentTimeMillis() + 15000;
            while (!server.users.isFavourite("u1", "track", "301") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Checked once more after the wait, so a timeout fails here.
            assertTrue(server.users.isFavourite("u1", "track", "301"));
        } finally {
            // The player is destroyed only if it was created, and the server is always stopped,
            // even when an assert fails.
            if (player != null) {
                player.destroy();
            }
            server.stop();
        }
    }
}
