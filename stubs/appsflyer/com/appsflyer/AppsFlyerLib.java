// Stands in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (install attribution and event tracking); the SDK is not served.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance that keeps what the app hands it: the dev key and conversion listener, the
 * customer user id, the additional data, the uninstall sender id and token, and every tracked
 * event (name and values). It sends nothing: no attribution arrives, so the listener is never
 * called.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean waitForCustomerUserId;
    private boolean tracking;
    private String customerUserId;
    private HashMap<String, Object> additionalData;
    private String uninstallSenderId;
    private String uninstallToken;
    private final List<Object[]> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void enableUninstallTracking(String senderId) {
        uninstallSenderId = senderId;
    }

    public void startTracking(Application application) {
        tracking = true;
    }

    public void setAdditionalData(HashMap<String, Object> customData) {
        additionalData = customData;
    }

    /**
     * The additional data last handed to setAdditionalData (tests read it; the SDK has no getter).
     */
    public HashMap<String, Object> getAdditionalData() {
        return additionalData;
    }

    /**
     * Only stores the id and clears the wait flag; the SDK's call also starts the tracking held
     * back while waitForCustomerUserId was set.
     */
    public void setCustomerIdAndTrack(String id, Context context) {
        customerUserId = id;
        waitForCustomerUserId = false;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[]{eventName, eventValues});
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
