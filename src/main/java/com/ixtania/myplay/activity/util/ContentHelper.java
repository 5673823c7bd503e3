/*
 * Keeps a toast visible for a chosen time by showing it again on a one-second timer, and cancels
 * it when the time is up.
 */
package com.ixtania.myplay.activity.util;

import android.os.CountDownTimer;
import android.widget.Toast;

/**
 * Helpers for showing content to the user.
 */
public class ContentHelper {

    /**
     * Shows the toast and keeps it up for the given time, showing it again each second, then
     * cancels it.
     */
    public static void showForDuration(final Toast toast, long durationMillis) {
        toast.show();
        // For 5000 ms this shows the toast at once, then again about once a second, and cancels it
        // after about 5 seconds.
        new CountDownTimer(durationMillis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }
}
