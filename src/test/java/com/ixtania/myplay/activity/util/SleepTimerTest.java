/*
 * Tests SleepTimerManager, a singleton, on Robolectric's main looper, whose clock is advanced by
 * set durations instead of real waiting. Before each test the private static instance is reset, so
 * a timer from one test cannot reach the next. A pause of playback is observed as broadcast
 * MEDIA_BUTTON intents addressed to MediaButtonReceiver with a KEYCODE_MEDIA_PAUSE key event.
 * pausesSent counts those intents.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaButtonReceiver;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the cached singleton by reflection. Without this, getInstance would hand back an
        // earlier test's instance together with its running timer.
        Field instance = SleepTimerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No MusicService runs here: the media button receiver's connection to it fails.
        shadowOf(app).declareComponentUnbindable(
                new ComponentName(app, "com.ixtania.myplay.activity.player.MusicService"));
    }

    /**
     * Scans every broadcast recorded for the application and counts only media-button intents with
     * a pause key sent to MediaButtonReceiver. An intent without a key event fails the key != null
     * check.
     */
    private int pausesSent() {
        int pauses = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())
                    && MediaButtonReceiver.class.getName().equals(intent.getComponent().getClassName())
                    && key != null && key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                pauses++;
            }
        }
        return pauses;
    }

    @Test
    public void timerShowsTimeLeftAndPausesPlaybackWhenItEnds() {
        SleepTimerManager timer = SleepTimerManager.getInstance(app);
        TextView view = new TextView(app);
        timer.startTimer(15);
        // The view is handed over after the timer has started, and it must still show the
        // countdown below.
        timer.setRemainingTimeView(view);
        assertTrue(timer.isTimerRunning());

        // 15 minutes minus 61 seconds leaves 13:59, shown as mm:ss by both the getter and the
        // view. No pause has been sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("13:59", timer.getRemainingTime());
        assertEquals("13:59", view.getText().toString());
        assertEquals(0, pausesSent());

        // 61 seconds plus 14 minutes passes the 15-minute mark, so the timer stops and exactly one
        // pause has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertFalse(timer.isTimerRunning());
        assertEquals(1, pausesSent());
    }

    @Test
    public void cancelledOrRestartedTimerDoesNotPauseEarly() {
        SleepTimerManager timer = SleepTimerManager.getInstance(app);
        timer.startTimer(15);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Restarting replaces the running timer: the first one's end passes without a pause.
        timer.startTimer(30);
        // This reaches minute 20 overall, past the first timer's end at minute 15, so a pause here
        // would come from the replaced timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0, pausesSent());
        timer.cancelTimer();
        assertFalse(timer.isTimerRunning());
        // Minute 50 lies past the cancelled timer's end at 40, and still no pause may be sent. The
        // remaining time then reads 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(0, pausesSent());
        assertEquals("00:00", timer.getRemainingTime());
    }
}
