/*
 * Tracks the foreground activity in one static weak reference. Only the resume and pause callbacks
 * update it; every other lifecycle callback does nothing.
 */
package com.ixtania.myplay.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front: the last one resumed and not yet paused. It learns this as the
 * application's activity lifecycle callbacks, so it knows nothing until an instance is registered
 * with Application.registerActivityLifecycleCallbacks.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so all instances share it; weak, so it does not keep a finished activity from being
     * collected, and get may then return null.
     */
    private static WeakReference<Activity> current;

    /**
     * The activity in front, or null when none is (all paused, or the tracker is not registered).
     */
    public static Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause of an activity that is no longer current leaves the newer one in place: if B
        // resumed before A's pause arrives, current stays B.
        if (getCurrentActivity() == activity) {
            current = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
