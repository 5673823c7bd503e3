/*
 * A single timer counts down the chosen minutes and redraws the registered TextView each second.
 * When it ends, it sends a pause key to the player through AudioFocusManager and closes the
 * registered dialogs. startTimer clears the view and the dialogs first, so callers must register
 * them after starting.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixtania.myplay.activity.player.AudioFocusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sleep timer: after the chosen minutes playback is paused (a media-button pause to the
 * player's media session). While it runs, a view shows the time left and the dialogs that
 * showed the timer are closed when it ends.
 */
public class SleepTimerManager {

    /**
     * Created on first use and kept, with the application context, for the whole process.
     */
    private static SleepTimerManager instance;

    private final Context context;
    private CountDownTimer timer;
    private long remainingMillis;
    private TextView remainingTimeView;
    private final List<DialogFragment> listeners = new ArrayList<>();

    private SleepTimerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SleepTimerManager getInstance(Context context) {
        if (instance == null) {
            instance = new SleepTimerManager(context);
        }
        return instance;
    }

    public boolean isTimerRunning() {
        // A finished timer sets this to null, so the result is false at the end as well as after
        // cancelTimer.
        return timer != null;
    }

    /**
     * Starts a timer of the given minutes, replacing a running one.
     */
    public void startTimer(int minutes) {
        cancelTimer();
        // The long factor keeps the product from overflowing int; 15 minutes gives 900000 ms.
        remainingMillis = minutes * 60000L;
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                if (remainingTimeView != null) {
                    // The first tick comes at once, so a 15-minute timer shows about "15:00" and
                    // then "14:59".
                    remainingTimeView.setText(getRemainingTime());
                }
            }

            @Override
            public void onFinish() {
                // Cleared first so isTimerRunning is already false for anything the pause or the
                // dismissals set off.
                timer = null;
                remainingMillis = 0;
                AudioFocusManager.sendMediaButton(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
                for (DialogFragment dialog : listeners) {
                    if (dialog.isAdded()) {
                        // Allowing state loss lets a dialog close even after its activity has
                        // saved its state; dialogs that are no longer added are skipped.
                        dialog.dismissAllowingStateLoss();
                    }
                }
                listeners.clear();
                remainingTimeView = null;
            }
        }.start();
    }

    /**
     * Stops a running timer without pausing playback.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        remainingMillis = 0;
        remainingTimeView = null;
        // Dropping the view and the dialogs means a cancelled timer leaves its dialogs open and no
        // longer updates the view.
        listeners.clear();
    }

    /**
     * The time left as minutes and seconds, e.g. "14:59".
     */
    public String getRemainingTime() {
        long seconds = remainingMillis / 1000;
        // Seconds are truncated: 899500 ms is 899 s, shown as "14:59". Above 99 minutes the minute
        // field simply widens, as in "120:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The view that shows the time left on every tick of the running timer.
     */
    public void setRemainingTimeView(TextView view) {
        remainingTimeView = view;
    }

    /**
     * A dialog to close when the timer ends.
     */
    public void addListener(DialogFragment dialog) {
        if (!listeners.contains(dialog)) {
            listeners.add(dialog);
        }
    }
}
