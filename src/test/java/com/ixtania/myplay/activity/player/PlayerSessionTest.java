/*
 * Drives the app from a home screen tap until a song plays, then checks the player from the
 * system's side. That covers the MusicService session and notification, notification buttons and
 * seeks replayed into the session, headphone and audio focus events, the mini and full player
 * views, and the audio ad slot. Every test starts through playing, which waits for
 * PlayerService.instance to report the song as PLAYING and then lets the driver create the music
 * service. Media keys reach the session only when deliverMediaButtons hands over the broadcasts
 * sent so far. advance moves time on so the player's pending work runs before an assertion.
 */
package com.ixtania.myplay.activity.player;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.findFragment;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits;
import com.ixtania.myplay.activity.ui.AdvertisingActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.FullMusicPlayerFragment;
import com.ixtania.stubs.server.Media;
import com.vvproduction.jiosaavn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The player's session, notification, media keys, headphones and audio focus, and the mini and
 * full player's reactions, from the start with a song tile of the home played (queue: Mustard
 * Fields, Rooftop Kites, Godavari Letters, Neon Chai, Static Harbour, Tractor Disco, ...).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PlayerSessionTest {

    /**
     * Set up per test; its app, music (the MusicService instance) and server fields are what these
     * tests reach into.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Counts broadcast intents already examined, so each deliverMediaButtons call handles only the
     * ones sent since. Without it an earlier key would be replayed and toggle play and pause
     * again.
     */
    private int mediaButtonsDelivered;

    /**
     * Taps the home tile showing the title and returns the home activity once that song plays and
     * the music service exists.
     */
    private HomeActivity playing(String title) {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), title);
        awaitPlaying(title);
        // the system creates the MusicService the player started, here once the song plays
        driver.runServices();
        return home;
    }

    /**
     * Polls until the player service's current track has this title and its state is PLAYING; the
     * second argument labels the wait.
     */
    private static void awaitPlaying(String title) {
        await(() -> PlayerService.instance.getCurrentTrack() != null
                && title.equals(PlayerService.instance.getCurrentTrack().getTitle())
                && PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "playing " + title);
    }

    /**
     * Reads the notification the player posted under id 412 from the shadow NotificationManager.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(412);
    }

    /**
     * The system's part: hands the media keys sent to the app's MediaButtonReceiver (notification
     * buttons, a lost focus) to the session of the app's media browser service.
     */
    private void deliverMediaButtons() throws Exception {
        // The full list of broadcasts sent by the app; the loop resumes at the saved count and
        // passes over any intent that is not a media button.
        List<Intent> sent = shadowOf(driver.app).getBroadcastIntents();
        for (; mediaButtonsDelivered < sent.size(); mediaButtonsDelivered++) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(sent.get(mediaButtonsDelivered).getAction())) {
                session().onMediaButtonEvent(sent.get(mediaButtonsDelivered));
            }
        }
        // Lets the session's handling of the delivered keys run before the caller asserts.
        advance(100);
    }

    /** The system's side of MusicService's session. */
    private MediaSession.Callback session() throws Exception {
        // Reads MusicService's private sessionCallback, then the framework callback that
        // MediaSessionCompat.Callback keeps in mCallbackObj, so calls take the same route as calls
        // from the system. Both fields are found by name through reflection, so renaming either
        // breaks every test that uses this.
        Field callback = MusicService.class.getDeclaredField("sessionCallback");
        callback.setAccessible(true);
        Field system = MediaSessionCompat.Callback.class.getDeclaredField("mCallbackObj");
        system.setAccessible(true);
        return (MediaSession.Callback) system.get(callback.get(driver.music));
    }

    private void press(int action) throws Exception {
        // Fires the pending intent behind the notification action at this index, then delivers the
        // media key it broadcasts. In these tests index 1 toggles play and pause and index 2 skips
        // to the next song.
        notification().actions[action].actionIntent.send();
        deliverMediaButtons();
    }

    @Test
    public void aPlayingSongRunsTheSessionAndPostsItsNotification() throws Exception {
        playing("Rooftop Kites");
        // A controller built from the service's token reads the state the session publishes,
        // rather than the player service's own state.
        MediaControllerCompat session = new MediaControllerCompat(driver.app, driver.music.getSessionToken());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());
        Notification notification = notification();
        assertEquals("Rooftop Kites", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification carries the framework token held inside the compat token, which ties it
        // to this session.
        assertEquals(driver.music.getSessionToken().getToken(), notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
    }

    @Test
    public void theNotificationsButtonsAndTheLockScreensSeekActOnThePlayingSong() throws Exception {
        playing("Rooftop Kites");
        // Each press of action 1 pauses or resumes the same song; each press of action 2 moves one
        // place down the queue.
        press(1);
        assertEquals(PlayerService.PlaybackState.PAUSED, PlayerService.instance.getState());
        press(1);
        awaitPlaying("Rooftop Kites");
        press(2);
        awaitPlaying("Godavari Letters");
        press(2);
        awaitPlaying("Neon Chai");
        // A seek to 60000 ms sent through the session reaches the player once time advances.
        session().onSeekTo(60000);
        advance(100);
        assertTrue(PlayerService.instance.getCurrentPosition() >= 60000);
    }

    @Test
    public void theMiniPlayersSongShowsTheRadialMenusTouchLayer() {
        HomeActivity home = playing("Rooftop Kites");
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlTouchView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.radialButtonLayout).getVisibility());
    }

    @Test
    public void everyFailedStreamMovesTheFullPlayerOnToTheNextSong() {
        HomeActivity home = playing("Rooftop Kites");
        // Makes the streams for two track ids fail with an IOException before the full player
        // opens.
        for (String id : new String[]{"325", "314"}) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(Media.audioUrl(driver.server.getBaseUrl(), id)),
                    new IOException("no stream"));
        }
        // Tapping the mini player bar opens FullMusicPlayerFragment; its next button drives the
        // rest of the test.
        home.findViewById(R.id.player_bar_mini).performClick();
        await(() -> findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class) != null, "the full player");
        View next = findFragment(home.getSupportFragmentManager(), FullMusicPlayerFragment.class).getView()
                .findViewById(R.id.main_player_bar_button_next);
        // The first next reaches Godavari Letters directly; each later next lands two songs
        // further on because the song in between fails to stream.
        next.performClick();
        awaitPlaying("Godavari Letters");
        next.performClick();
        awaitPlaying("Static Harbour");
        next.performClick();
        awaitPlaying("Second Monsoon");
    }

    @Test
    public void unpluggedHeadphonesAndALostFocusPauseTheMusic() throws Exception {
        HomeActivity home = playing("Rooftop Kites");
        // The noisy broadcast, as sent when headphones are unplugged, pauses playback once time
        // advances.
        driver.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        advance(100);
        assertEquals(PlayerService.PlaybackState.PAUSED, PlayerService.instance.getState());
        // The mini player's play and pause button resumes the song, so the focus loss below has
        // something to pause.
        home.findViewById(R.id.player_bar_play_pause).performClick();
        awaitPlaying("Rooftop Kites");
        AudioManager audio = (AudioManager) driver.app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener of the last focus request directly with a permanent loss; the pause
        // is asserted only after the resulting media key broadcasts are delivered.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        deliverMediaButtons();
        assertEquals(PlayerService.PlaybackState.PAUSED, PlayerService.instance.getState());
    }

    @Test
    public void theAudioPlayersAdPlaysWithItsSongWhenItsSlotFills() throws Exception {
        // Marks the audio player's splash ad unit as one that fills; the finally clears this
        // static set so later tests get no filled ads.
        PublisherAdView.fillingUnits.add(AdUnits.AdSlot.Splash_Ad_Audio_Player.get_ad_unit_id());
        try {
            playing("Rooftop Kites");
            // With the slot filled, the ad plays before the song.
            assertTrue(PlayerService.instance.isAdPlaying());
            Intent started;
            // Drains started activities until the AdvertisingActivity launch; the condition both
            // takes the next intent and tests it, so the loop body is empty.
            while ((started = shadowOf(driver.app).getNextStartedActivity()) != null
                    && !AdvertisingActivity.class.getName().equals(started.getComponent().getClassName())) {
            }
            // Builds that activity from the captured intent to read its countdown text.
            AdvertisingActivity countdown = Robolectric.buildActivity(AdvertisingActivity.class, started).setup().get();
            assertTrue(((TextView) countdown.findViewById(R.id.tv_ad_time_count)).getText().toString()
                    .startsWith("Your music starts in"));
            // While the ad plays, the notification shows the ad's title instead of the song's.
            assertEquals("Advertisement", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // Next during the ad leads to the following song, and the ad no longer plays.
            press(2);
            awaitPlaying("Godavari Letters");
            assertFalse(PlayerService.instance.isAdPlaying());
        } finally {
            PublisherAdView.fillingUnits.clear();
        }
    }
}
