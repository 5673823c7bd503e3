/*
 * Keeps one process-wide SharedPreferences file, "application_analytics_configurations", in which
 * analytics code remembers string values between launches. getInstance creates the single instance
 * lazily from the first non-null context it receives. It returns that instance to every later
 * caller, whatever context they pass. AmplitudeTracker uses it to remember the last user-property
 * values it sent.
 */
package com.ixtania.myplay.activity.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyticsPrefs {

    private static AnalyticsPrefs instance;
    private SharedPreferences prefs;
    private Context context;

    private AnalyticsPrefs(Context context) {
        this.context = context;
        try {
            this.prefs = this.context.getSharedPreferences(
                    "application_analytics_configurations", Context.MODE_PRIVATE);
        } catch (java.lang.Exception io) {
            try {
                this.prefs = this.context.getSharedPreferences(
                        "application_analytics_configurations", Context.MODE_PRIVATE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Error e) {
            // After an Error, garbage collection and finalization run before one more attempt, in
            // case memory had run short.
            try {
                // Free memory before retrying after an Error
                System.gc();
                System.runFinalization();
                System.gc();
                this.prefs = this.context.getSharedPreferences(
                        "application_analytics_configurations", Context.MODE_PRIVATE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so two threads racing on first use cannot build two instances. If no instance
     * exists yet and the context is null, it returns null. The application context is preferred so
     * the cached instance does not keep a reference to the calling activity.
     */
    public synchronized static final AnalyticsPrefs getInstance(Context context) {
        if (instance == null) {
            if (context != null && context.getApplicationContext() != null) {
                instance = new AnalyticsPrefs(context.getApplicationContext());
            } else if (context != null) {
                instance = new AnalyticsPrefs(context);
            }
        }
        return instance;
    }

    public String getValue(String key) {
        // Returns null when the key was never stored.
        return prefs.getString(key, null);
    }

    public void putValue(String key, String value) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getValue right afterwards already sees the new value.
        editor.apply();

    }
}
