/*
 * Helpers that keep org.json's checked JSONException and the clock out of callers' code.
 */
package com.ixtania.analytics.session.util;

import com.ixtania.analytics.session.logging.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Like JSONObject.put, so a null value removes the key; a failure is logged, not thrown.
     */
    public static void put(JSONObject jsonObject, String key, Object value) {
        try {
            // org.json throws for a null key or for a NaN or infinite number; such a value is then
            // left out and logged.
            jsonObject.put(key, value);
        } catch (JSONException e) {
            ErrorLogger.getInstance().logError(e);
        }
    }

    public static final class Timestamps {

        /**
         * The current time as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
         */
        public String getUpdateDate() {
            // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps
            // the digits ASCII.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }

        /**
         * Milliseconds since the epoch.
         */
        public static long now() {
            // Wall-clock time, so it jumps when the device's clock is changed.
            return System.currentTimeMillis();
        }
    }
}
