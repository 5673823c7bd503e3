/*
 * Turns activity lifecycle callbacks into SESSION_STARTED and SESSION_ENDED events sent through
 * the AnalyticsManager singleton, which must already be initialized. A pause starts a 5-second
 * timer and a resume cancels it. The inSession flag records whether the next resume should report
 * a start.
 */
package com.ixtania.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Starts true so the first resume reports SESSION_STARTED.
     */
    private boolean inSession = true;

    SessionTracker() {
    }

    private void reportSessionEnded() {
        AnalyticsManager.getInstance().trackEvent("SESSION_ENDED");
    }

    private void reportSessionStarted() {
        AnalyticsManager.getInstance().trackEvent("SESSION_STARTED");
    }

    // The session ends if no activity is resumed within 5 seconds after a pause.
    private void scheduleSessionEnd() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                onSessionTimeout();
            }
        };
        timer.schedule(timerTask, 5000);
    }

    private void cancelSessionTimer() {
        if(timerTask != null)
            timerTask.cancel();
        if(timer != null)
            timer.cancel();
        inSession = false;
    }

    private void onSessionTimeout() {
        // The Timer fires on its own thread, and posting to the main looper moves the flag change
        // and the report onto the thread that runs lifecycle callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                inSession = true;
                reportSessionEnded();
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Example: pause at 0 s and resume at 3 s cancels the timer with no events. Pause at 0 s
        // and resume at 8 s gives SESSION_ENDED at 5 s and SESSION_STARTED at 8 s.
        if(inSession)
            reportSessionStarted();

        cancelSessionTimer();
    }

    @Override
    public void onActivityPaused(Activity activity) {

        scheduleSessionEnd();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
