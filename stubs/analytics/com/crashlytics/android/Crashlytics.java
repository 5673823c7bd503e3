// Stands in for Crashlytics' com.crashlytics.android.Crashlytics (crash reports and breadcrumbs); the SDK is not served. It accepts the calls and sends nothing.
package com.crashlytics.android;

public class Crashlytics {

    public static void log(String message) {
    }

    public static void setString(String key, String value) {
    }
}
