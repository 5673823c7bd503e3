/*
 * A service plus a static helper that pass Appboy's device id and push token to AppsFlyerTracker;
 * registerDeviceId can be called without starting the service.
 */
package com.ixtania.myplay.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.appboy.Appboy;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerTracker;

/**
 * Registers this device's ids with AppsFlyer: the Appboy device id as additional data and, when
 * Appboy has a push registration token (from the sender id AppsFlyer's uninstall tracking is
 * enabled with), that token for uninstall tracking. Started, it registers and stops.
 */
public class AppboyFirebaseInstanceIdService extends Service {

    public static void registerDeviceId(Context context) {
        AppsFlyerTracker.addAppboyDeviceId(context);
        String token = Appboy.getInstance(context).getAppboyPushMessageRegistrationId();
        // isEmpty is true for null as well, so without a token only the device id is registered.
        if (!TextUtils.isEmpty(token)) {
            AppsFlyerTracker.updateUninstallToken(context, token);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        registerDeviceId(this);
        // Stops only if no newer start request has come in; START_NOT_STICKY keeps the system from
        // restarting the service after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
