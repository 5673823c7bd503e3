// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.CastContext (no cast device on this machine).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The process-wide cast entry point. The first getSharedInstance reads the app's cast options
 * through the OptionsProvider the manifest names (meta-data
 * {@value #OPTIONS_PROVIDER_CLASS_NAME_KEY}) and throws IllegalStateException when it is missing
 * or cannot be made, as the framework does. Its session manager never has a session, since no
 * cast device exists on this machine.
 */
public class CastContext {

    static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    /**
     * Works from any thread and never calls getAdditionalSessionProviders, whereas the framework
     * throws IllegalStateException off the main thread and also takes the provider's additional
     * session providers.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context appContext = context.getApplicationContext();
            sharedInstance = new CastContext(loadOptionsProvider(appContext).getCastOptions(appContext));
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    private static OptionsProvider loadOptionsProvider(Context context) {
        String className = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                className = metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read the application's meta-data", e);
        }
        if (className == null) {
            throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
        }
        try {
            return (OptionsProvider) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to make the OptionsProvider " + className, e);
        }
    }
}
