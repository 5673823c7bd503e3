/*
 * Turns event parameters into a JSON object and sends them to the Amplitude client under a fixed
 * or given event name, and sets single user properties. Bundle and map parameters both go through
 * one converter, and every send is also written to the app log. putSources expands a
 * comma-separated source path into numbered source parameters before such a send.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Play and stream events with their parameters, and user properties, sent to the Amplitude
 * client (com.amplitude.api.Amplitude.getInstance()). Play and stream parameters come as a Bundle
 * or a map; each key goes in as an event property.
 */
public class Analytics {

    public static final String EVENT_PLAY = "play";
    public static final String EVENT_STREAM = "stream";
    public static final String EVENT_STREAM_START = "stream_start";

    public static void logPlayEvent(Context context, Bundle params) {
        // The Context argument is not used for sending; the event goes to the Amplitude client's
        // shared instance.
        logEvent(EVENT_PLAY, toJson(params));
    }

    public static void logStreamEvent(Context context, Bundle params) {
        logEvent(EVENT_STREAM, toJson(params));
    }

    public static void logStreamEvent(Context context, Map<String, ?> params) {
        logEvent(EVENT_STREAM, toJson(params));
    }

    public static void logStreamStartEvent(Context context, Map<String, ?> params) {
        logEvent(EVENT_STREAM_START, toJson(params));
    }

    /**
     * An empty name sends nothing; a null map sends the event with no properties.
     */
    public static void logEvent(String eventName, Map<String, ?> params) {
        // The map is converted here, and the private overload drops the event when the name is
        // empty.
        logEvent(eventName, toJson(params));
    }

    public static void setUserProperty(Context context, String key, String value) {
        // An empty key sets nothing; the value is passed as given, null included.
        if (!TextUtils.isEmpty(key)) {
            Amplitude.getInstance().identify(new Identify().set(key, value));
        }
    }

    /**
     * Puts the entries of a comma-separated source path as "source1", "source2", … in order,
     * then lastSource under the next number when it is given and differs from the path's last
     * entry. An empty path puts only lastSource, as "source1".
     * Example: ("home, search", "radio_live") gives source1 home, source2 search, source3
     * radio_live.
     */
    public static void putSources(Bundle params, String sourcePath, String lastSource) {
        // index counts the entries written, so numbering stays gapless when empty entries are
        // skipped: "home,,search" gives only source1 home and source2 search.
        int index = 0;
        String last = null;
        if (!TextUtils.isEmpty(sourcePath)) {
            for (String source : sourcePath.split(",")) {
                source = source.trim();
                if (!source.isEmpty()) {
                    params.putString("source" + (++index), source);
                    last = source;
                }
            }
        }
        // lastSource is skipped when it equals the path's last kept entry, so ("home,radio",
        // "radio") gives source1 home and source2 radio, with no source3.
        if (!TextUtils.isEmpty(lastSource) && !lastSource.equals(last)) {
            params.putString("source" + (++index), lastSource);
        }
    }

    private static void logEvent(String eventName, JSONObject properties) {
        // An empty name sends nothing and logs nothing; null properties are passed on as they are.
        if (!TextUtils.isEmpty(eventName)) {
            Amplitude.getInstance().logEvent(eventName, properties);
            Logger.logMessage("Analytics :: Event = [" + eventName + "] " + properties);
        }
    }

    private static JSONObject toJson(Bundle params) {
        if (params == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String key : params.keySet()) {
            // Each value goes through JSONObject.wrap, which turns collections, arrays and maps
            // into JSON arrays and objects.
            put(json, key, params.get(key));
        }
        return json;
    }

    private static JSONObject toJson(Map<String, ?> params) {
        if (params == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            put(json, entry.getKey(), entry.getValue());
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        // A value put refuses, such as a non-finite double, is logged and its key left out; the
        // other keys are still sent.
        try {
            json.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }
}
