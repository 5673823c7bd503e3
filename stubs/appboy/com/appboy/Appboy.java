// Stands in for the Appboy SDK's com.appboy.Appboy (user engagement and push); the SDK is not served. It reaches no server.
package com.appboy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One instance per process, on the application context. Its install tracking id is made once per
 * install (a random UUID kept in its own SharedPreferences) and stays the same afterwards, as the
 * SDK's device id does. It reaches no server.
 */
public class Appboy {

    private static final String PREFS = "com.appboy.stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private static Appboy instance;

    private final Context context;

    /**
     * One user for the instance's life: changeUser leaves it, whereas the SDK then gives the new
     * id's user from getCurrentUser, so attributes set around a change share one map here.
     */
    private final AppboyUser currentUser = new AppboyUser();

    private Appboy(Context context) {
        this.context = context;
    }

    public static synchronized Appboy getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application (as each Robolectric test has) gets a new instance.
        if (instance == null || instance.context != appContext) {
            instance = new Appboy(appContext);
        }
        return instance;
    }

    public String getInstallTrackingId() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Accepted and dropped: no server keeps users.
     */
    public void changeUser(String userId) {
    }

    /**
     * Accepted and dropped: no server receives it.
     */
    public void logCustomEvent(String eventName, com.appboy.models.outgoing.AppboyProperties properties) {
    }

    /**
     * No push registration on this machine, so there is no token.
     */
    public String getAppboyPushMessageRegistrationId() {
        return null;
    }
}
