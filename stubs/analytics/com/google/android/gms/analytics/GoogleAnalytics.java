// Stands in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics; the SDK is not served. It accepts the calls and sends nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * One instance per process. Activity reports and auto activity reports are accepted and dropped.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void enableAutoActivityReports(Application application) {
    }

    /**
     * A new tracker each call; the configuration resource (R.xml.global_tracker) is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
