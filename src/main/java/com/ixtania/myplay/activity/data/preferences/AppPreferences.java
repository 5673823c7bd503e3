package com.ixtania.myplay.activity.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in shared preferences.
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";

    private static final String KEY_NETWORK_ALLOWED = "network_allowed";

    private static final String KEY_OFFLINE_MODE = "offline_mode";

    private static AppPreferences instance;

    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public boolean isNetworkAllowed() {
        return preferences.getBoolean(KEY_NETWORK_ALLOWED, false);
    }

    public boolean isOfflineMode() {
        return preferences.getBoolean(KEY_OFFLINE_MODE, false);
    }
}
