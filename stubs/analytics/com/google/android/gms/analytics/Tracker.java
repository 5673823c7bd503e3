// Stands in for Google Analytics' com.google.android.gms.analytics.Tracker; the SDK is not served. Hits are accepted and dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
