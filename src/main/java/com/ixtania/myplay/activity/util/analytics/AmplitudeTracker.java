/*
 * Wraps the shared Amplitude SDK instance in static helpers for setup, event logging and
 * user-property updates. initialize gives that instance the API key read from string resources and
 * turns on foreground session tracking. The string and boolean property setters compare each value
 * with the copy last stored in AnalyticsPrefs under an "Amplitude_" prefix, so an unchanged value
 * is neither resent nor logged. The unset, set-once and counter helpers call identify on every
 * call. Event properties arrive as a HashMap and are converted to a JSONObject, with
 * comma-separated strings turned into JSON arrays.
 */
package com.ixtania.myplay.activity.util.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.ixtania.myplay.activity.AppboyFirebaseInstanceIdService;
import com.ixtania.myplay.activity.util.Logger;
import com.vvproduction.jiosaavn.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeTracker {

    public static final String getDeviceId() {
        return Amplitude.getInstance().getDeviceId();
    }

    public static final void initialize(Activity activity) {

        // enableForegroundTracking takes the Application, so session start and end follow the
        // whole app moving in and out of the foreground rather than one activity.
        Amplitude.getInstance()
                .initialize(activity, activity.getString(R.string.amplitude_api_key))
                .enableForegroundTracking(activity.getApplication());

        // The SDK's own log output is switched off once setup is done.
        Amplitude.getInstance().enableLogging(false);
    }

    public static final void setUserId(Context context, String value) {
        // An empty, null or "0" id counts as no user and is not stored as an attribute, but the
        // device id is registered in every case.
        if (!TextUtils.isEmpty(value) && !value.equals("0")) {
            CommonAnalytics.setAttribute(context, "Ixtania_Id", value);
        }
        AppboyFirebaseInstanceIdService.registerDeviceId(context);
    }

    // Sends the property only when it differs from the last value stored locally.
    public static final void setStringUserProperty(Context context, String key, String value) {

        AnalyticsPrefs prefs = AnalyticsPrefs.getInstance(context);
        // A missing or empty cached value counts as not yet sent, so the first call for a key
        // always reaches Amplitude. A null value never equals the cached string, so it is sent on
        // every call.
        if (TextUtils.isEmpty(prefs.getValue("Amplitude_" + key)) || !prefs.getValue("Amplitude_" + key).equals(value)) {
            Identify identify = new Identify().set(key, value);

            Amplitude.getInstance().identify(identify);

            Logger.logMessage("Amplitude Attribute :::::" + " " + key + " :: " + value);

            // The cache is written only after identify has been called, so the next call with the
            // same value returns without sending.
            prefs.putValue("Amplitude_" + key, value);
        }

    }

    public static final void setBooleanUserProperty(Context context, String key, boolean value) {

        AnalyticsPrefs prefs = AnalyticsPrefs.getInstance(context);
        // The boolean is compared in its string form, "true" or "false", which matches what is
        // stored below. For example, a cached "true" with value true skips the update.
        if (TextUtils.isEmpty(prefs.getValue("Amplitude_" + key)) || !prefs.getValue("Amplitude_" + key).equals(String.valueOf(value))) {
            Identify identify = new Identify().set(key, value);

            Amplitude.getInstance().identify(identify);

            Logger.logMessage("Amplitude Attribute :::::" + " " + key + " :: " + value);

            prefs.putValue("Amplitude_" + key, String.valueOf(value));
        }

    }

    public static final void logEvent(String event) {
        Amplitude.getInstance().logEvent(event);
    }

    public static final void logEventWithProperties(String event, HashMap<String, Object> attributeMap) {

        // A null map logs the bare event with no properties.
        if (attributeMap == null) {
            logEvent(event);
            return;
        }

        JSONObject eventProperties = new JSONObject();

        try {
            // A String containing ", " is split on that pair, and otherwise on a bare comma, into
            // a JSON array. For example, "pop, rock" becomes ["pop","rock"], and "a,b," becomes
            // ["a","b"] because split drops trailing empty strings. "a, b,c" becomes ["a","b,c"]
            // because the ", " check runs first.
            for (String key : attributeMap.keySet()) {

                if (attributeMap.get(key) instanceof String) {
                    String value = (String) attributeMap.get(key);
                    if (value.contains(", ")) {
                        try {
                            String[] valueList = value.split(", ");
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < valueList.length; i++) {
                                jsonArray.put(valueList[i]);
                            }
                            eventProperties.put(key, jsonArray);
                        } catch (JSONException e) {
                            Logger.logException(e);
                            eventProperties.put(key, value);
                        }
                    } else if (value.contains(",")) {
                        try {
                            String[] valueList = value.split(",");
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < valueList.length; i++) {
                                jsonArray.put(valueList[i]);
                            }
                            eventProperties.put(key, jsonArray);
                        } catch (JSONException e) {
                            Logger.logException(e);
                            eventProperties.put(key, value);
                        }
                    } else {
                        eventProperties.put(key, attributeMap.get(key));
                    }
                } else {
                    eventProperties.put(key, attributeMap.get(key));
                }
            }
        } catch (JSONException e) {
        }

        // A JSONException in the outer loop is ignored, so the event is still sent with whatever
        // properties were added before the failure.
        Amplitude.getInstance().logEvent(event, eventProperties);
    }

    public static final void logJsonEvent(JSONObject event) {
        if (event != null) {
            // Despite its name, this applies the object's entries as user properties and logs no
            // event. A null object is ignored.
            Amplitude.getInstance().setUserProperties(event);
        }
    }

    public static void logAttribute(Context context, String key, String value) {
    }

    public static void unsetUserProperty(Context context, String key, String value) {
        // Only the key is used; the context and value arguments play no part in removing the
        // property.
        Identify identify = new Identify().unset(key);

        Amplitude.getInstance().identify(identify);
    }

    public static final void setUserPropertyOnce(Context context, String key, String value) {

        // setOnce leaves an existing value on the user unchanged. Nothing is cached locally, so
        // each call sends its own identify.
        Identify identify = new Identify().setOnce(key, value);

        Amplitude.getInstance().identify(identify);

        Logger.logMessage("Amplitude Attribute :::::" + " " + key + " :: " + value);

    }

    public static final void incrementCounter(String key) {

        // Adds 1 to the numeric user property named by key on each call.
        Identify identify = new Identify().add(key, 1);

        Amplitude.getInstance().identify(identify);

    }

}
