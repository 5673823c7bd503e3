/*
 * Holds one lazily created Handler bound to the main looper. postAd queues a Runnable on that
 * looper, so the step runs only after the main-thread work that is executing now has returned, and
 * never on the caller's thread even when called off the main thread.
 */
package com.ixtania.myplay.activity.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs deferred start-up steps on the main thread once the current one (the home screen's set-up)
 * has finished.
 */
public class CacheCallbacks {

    private static CacheCallbacks instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized CacheCallbacks getInstance() {
        if (instance == null) {
            instance = new CacheCallbacks();
        }
        return instance;
    }

    /** Posts the ad step to the main thread, to run after the step that posts it. */
    public void postAd(Runnable adStep) {
        handler.post(adStep);
    }
}
