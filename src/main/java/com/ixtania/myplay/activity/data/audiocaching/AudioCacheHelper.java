package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;

import java.io.File;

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

    private static Context appContext;
    private static File primaryRoot;
    private static File secondaryRoot;

    /** Remembers the app context and the roots of both storages. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        primaryRoot = appContext.getExternalFilesDir(null);
        secondaryRoot = appContext.getFilesDir();
    }

    /** The primary (external storage) cache folder; create makes it. */
    public static String getPrimaryPath(boolean create) {
        File folder = new File(primaryRoot, "audio_cache");
        if (create) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** The secondary (internal storage) cache folder; create makes it. */
    public static String getSecondaryPath(boolean create) {
        File folder = new File(secondaryRoot, "audio_cache");
        if (create) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /** Whether external storage is mounted and the app has a folder on it. */
    public static boolean isExternalStorageEnabled(Context context) {
        return StorageUtils.isExternalStorageMounted() && context.getExternalFilesDir(null) != null;
    }
}
