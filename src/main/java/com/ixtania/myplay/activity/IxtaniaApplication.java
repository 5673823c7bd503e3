/*
 * Sets up the app at launch. It remembers the application context and starts activity tracking,
 * the analytics trackers and the periodic store-check job. While the migration state is not 2, it
 * also starts the track restore service. Its static members hold state the rest of the app shares:
 * the foreground flag behind isAdReady and the count of interstitials loaded.
 */
package com.ixtania.myplay.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.JobManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.RestoreDeletedTracksToDB;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.jobs.StoreCheckJob;
import com.ixtania.myplay.activity.jobs.StoreJobCreator;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.ixtania.myplay.activity.util.analytics.IxtaniaTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The application: sets up the trackers and the periodic store check, and keeps the app context
 * and whether one of the app's screens is in the foreground.
 */
public class IxtaniaApplication extends Application {

    private static Context appContext;
    /**
     * Changed only by activityPaused and activityResumed; false until a screen first resumes.
     */
    private static boolean activityVisible;

    /** Interstitial ads loaded since the home screen last came back to its first page. */
    public static int adLoadCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so everything started below can already use getAppContext.
        appContext = getApplicationContext();
        // Registered before the trackers start, so ActivityTracker sees every screen from the
        // first one.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // Remembers the context in AppUtils for its context-free helpers.
        AppUtils.isOnline(this);

        IxtaniaTracker.register(this);
        AnalyticsTracker.initTracker(this);
        AnalyticsHelper2.initAnalytics(this);
        AppsFlyerTracker.initialize(this);
        CommonAnalytics.initialize(this);

        // The creator is added before the job is scheduled, so the job manager can build
        // StoreCheckJob when it runs.
        JobManager.create(this).addJobCreator(new StoreJobCreator());
        StoreCheckJob.scheduleJob();

        // The tracks of an earlier cache database are restored until that has been done once.
        if (AppPreferences.getInstance(this).getMigrationState() != 2) {
            startService(new Intent(this, RestoreDeletedTracksToDB.class));
        }
    }

    /** The application context; null before onCreate. */
    public static Context getAppContext() {
        return appContext;
    }

    /** Sets up the audio cache's storage folders with the application context. */
    public static void ensureInitialized() {
        // Reads appContext, so a call before onCreate passes null.
        AudioCacheHelper.initialize(appContext);
    }

    /** A screen of the app went to the background. */
    public static void activityPaused() {
        activityVisible = false;
    }

    /** A screen of the app came to the foreground. */
    public static void activityResumed() {
        activityVisible = true;
    }

    /** Whether a loaded interstitial can be shown now: a screen of the app is in the foreground. */
    public static boolean isAdReady() {
        return activityVisible;
    }

    /** The home screen is back on its first page: the ad load count starts again. */
    public static void refreshState() {
        adLoadCount = 0;
    }

    /** The text URL-encoded as UTF-8. */
    public static String encode(String text) {
        try {
            // Spaces become "+" and reserved characters are percent-encoded: "a b&c" gives
            // "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback, which returns the text
            // unencoded, is not expected to run.
            Logger.logException(e);
            return text;
        }
    }
}
