/*
 * Holds static analytics and preference helpers; the working parts sign the user out of
 * AccountKit, fill a caller's parameter map with user properties read from AudioCacheHelper,
 * AppUtils and AppPreferences, and route language and id values through savePref and removePref
 * under fixed keys. The parameter map belongs to the caller and is changed in place.
 */
package com.ixtania.myplay.activity.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.accountkit.AccountKit;
import com.ixtania.myplay.activity.model.ContentType;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;

import java.util.HashMap;

public class AnalyticsHelper2 {

    public static void logTimedEvent(long duration, ContentType event) {
    }

    /**
     * Calls logOut only when AccountKit reports a current access token.
     */
    public static void logOutAccountKit() {
        if (AccountKit.getCurrentAccessToken() != null) {
            AccountKit.logOut();
        }
    }

    public static void logCountedEvent(long duration, ContentType event, String param, int count) {
    }

    public static void logMediaEvent(long duration, ContentType event, String label, HashMap<String, String> params, long start, boolean ended) {
    }

    public static void initAnalytics(Application app) {
    }


    /**
     * Overwrites any existing entries under the same keys, and throws if params is null.
     */
    public static void addUserProperties(Context ctx, HashMap<String, String> params) {
        params.put("user_type", AudioCacheHelper.isProUser(ctx) ? "subscribed" : "free");
        String networkType = AppUtils.getNetworkType(ctx);
        // Network type, hub mean and phone are each added only when non-empty, so consumers must
        // treat these keys as optional.
        if (!TextUtils.isEmpty(networkType)) {
            params.put("network_type", networkType);
        }
        AppPreferences appPreferences = AppPreferences.getInstance(ctx);
        if (!TextUtils.isEmpty(appPreferences.getHubMean())) {
            params.put("hub_mean", appPreferences.getHubMean());
        }

        // Hub type "free" maps to "fta", "renew" or "new" map to "r", and any other value,
        // including null, leaves hub_type_active unset.
        if (appPreferences.getHubType() != null && appPreferences.getHubType().equals("free")) {
            params.put("hub_type_active", "fta");
        } else if (appPreferences.getHubType() != null && (appPreferences.getHubType().equals("renew") || appPreferences.getHubType().equals("new"))) {
            params.put("hub_type_active", "r");
        }

        String phone = appPreferences.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            params.put("hun_phone", phone);
        }
    }

    public static void logEvent(String label) {

    }

    public static void logEventWithType(String label, ContentType type) {

    }

    public static void setProperty(String key, String value) {

    }

    public static void logEventWithParams(String label, HashMap<String, String> params) {

    }


    public static void logDelayedEvent(long duration, ContentType event) {

    }

    private static void removePref(String key) {

    }


    public static void setUserId(String uid) {
    }

    private static void savePref(String key, String value) {

    }


    /**
     * Keeps up to three comma-separated entries in slots 1 to 3 and clears unused slots: "en,hi"
     * saves slot 1 "en" and slot 2 "hi" and removes slot 3, while entries past the third are
     * dropped. A null str throws.
     */
    public static void saveLanguagePrefs(String str) {
        String[] splittedArray = str.split(",");
        if (splittedArray.length > 0) {
            savePref("language_pref1", splittedArray[0]);
        } else {
            removePref("language_pref1");
        }

        if (splittedArray.length > 1) {
            savePref("language_pref2", splittedArray[1]);
        } else {
            removePref("language_pref2");
        }

        if (splittedArray.length > 2) {
            savePref("language_pref3", splittedArray[2]);
        } else {
            removePref("language_pref3");
        }

    }

    public static void saveApsalarAndroidId(String id) {
        savePref("music-Apsalar_andi", id);
    }

    public static void saveApsalarAifa(String id) {
        savePref("music-Apsalar_aifa", id);
    }
}
