/*
 * Records the wall-clock time of the last call that sent the app to the background from the home
 * screen.
 */
package com.ixtania.myplay.activity.util;

/**
 * The app's foreground session as the home screen ends it: sending the app to the background from
 * the home screen ends the session (the next start in front begins a new one).
 */
public class SessionTracker {

    /**
     * Milliseconds since the epoch; 0 until the first onAppBackground call.
     */
    private static long backgroundSince;

    /** The app went to the background from the home screen: the session ends now. */
    public static void onAppBackground() {
        backgroundSince = System.currentTimeMillis();
    }
}
