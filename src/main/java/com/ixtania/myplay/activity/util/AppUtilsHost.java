/*
 * Delays each action by a fixed time and hands it, on the main thread, to the listener set when
 * that delay ends. Every handleAction call posts its own runnable on one shared handler, so
 * several actions can wait at once and arrive in the order they were raised; stop drops all that
 * are still waiting.
 */
package com.ixtania.myplay.activity.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands an action code to the screen that created it, on the main thread, a fixed delay after the
 * action was raised. The full player makes a new one on each resume and stops it on pause.
 */
public class AppUtilsHost {

    /**
     * The screen that receives the delayed actions.
     */
    public interface ActivityListener {
        void onHostAction(int action);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int delayMillis;
    private ActivityListener listener;

    public AppUtilsHost(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    /**
     * The listener set when the delay ends gets the action; none is sent after stop().
     */
    public void handleAction(final int action) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the delay ends, not when the action is raised; if it
                // is null then, the action is dropped and not kept for later.
                if (listener != null) {
                    listener.onHostAction(action);
                }
            }
        }, delayMillis);
    }

    public void stop() {
        // A null token removes every pending callback on this private handler, so every waiting
        // action is dropped at once.
        handler.removeCallbacksAndMessages(null);
    }
}
