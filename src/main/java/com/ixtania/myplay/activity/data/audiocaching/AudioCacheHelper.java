package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;

/**
 * Helpers of the offline cache.
 */
public class AudioCacheHelper {

    public static boolean isOfflineMode(Context context) {
        return AppPreferences.getInstance(context).isOfflineMode();
    }

    /**
     * Offline mode is required when the device has no network connection.
     */
    public static boolean isOfflineModeRequired(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /** Whether the user has a subscription plan (the PRO user). */
    public static boolean isProUser(Context ctx) {
        return AppPreferences.getInstance(ctx).isUserHasSubscriptionPlan();
    }
}
