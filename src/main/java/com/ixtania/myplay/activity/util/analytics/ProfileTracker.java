/*
 * Holds the field-name keys used for user profile data and parses profile date strings into Date
 * values. setProfileValue and setProfileMapValue forward to setProfileAttribute and
 * setProfileMapFor, passing a null context.
 */
package com.ixtania.myplay.activity.util.analytics;

import android.app.Application;
import android.content.Context;

import com.ixtania.myplay.activity.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ProfileTracker {


    /**
     * These keys are public and not final, so reassigning one changes the field name for every
     * caller that reads it.
     */
    public static String nameKey = "Name";
    public static String emailKey = "Email";
    public static String genderKey = "Gender";
    public static String dobKey = "DOB";
    public static String phoneKey = "Phone";
    public static String identityKey = "Identity";
    private static boolean initialized = false;


    static final void initializeWith(Application application) {

    }

    public static void resetProfile(Context context) {
    }

    public static void setProfileField(Context context, String key, String value) {
    }

    public static void setProfileValue(String nameKey, Object value) {
        // The parameter nameKey hides the static field of the same name, so the caller's key is
        // passed on, not "Name".
        setProfileAttribute(null, nameKey, value);
    }

    public static void setProfileMapValue(HashMap<String, Object> value, String key) {
        // Forwards the map and key with a null context.
        setProfileMapFor(null, value, key);
    }

    public static void setProfileMap(Context context, HashMap<String, Object> value) {
    }

    public static void setProfileMapFor(Context context, HashMap<String, Object> value, String key) {
    }

    public static void setProfileAttribute(Context context, String nameKey, Object attributeValue) {
    }


    // Parses "yyyy-MM-dd'T'HH:mm"; a plain date gets "T00:00" appended. Returns null on failure.
    public static Date parseDate(String dateString) {

        Date date = null;
        try {
            // A string without a time part gets midnight appended, so "2020-05-01" parses as
            // 2020-05-01T00:00 in the device's default time zone.
            if (!dateString.contains("T")) {
                dateString = dateString + "T00:00";
            }

            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

            // A null input fails inside the try because contains is called on it, so it is logged
            // and yields null like any other parse failure.
            date = parser.parse(dateString);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return date;

    }



    public static void sendProfileMap(Context context, HashMap<String, Object> value) {
    }

    public static void sendProfileField(Context context, String key, String value) {
    }

    public static void clearProfileKey(String key) {
    }


    public static void setProfileString(Context context, String value) {
    }

    public static void setProfileLong(Context context, long value) {
    }
}
