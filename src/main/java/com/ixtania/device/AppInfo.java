/*
 * Holds the identifiers the client was set up with and the app's version, which is read once from
 * the package manager at construction. Every field but affId is fixed after that, and setAffId
 * lets that one change later.
 */
package com.ixtania.device;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtania.analytics.session.logging.ErrorLogger;

/**
 * AppInfo is a collection of information about the client application
 */
final class AppInfo {

    private String appKey;
    private String serviceId;
    private String affId;
    private String baseUrl;
    private String versionName;
    private int versionCode;

    AppInfo(Context context, String appKey, String serviceId, String affId, String baseUrl) {

        this.appKey = appKey;
        this.serviceId = serviceId;
        this.affId = affId;
        this.baseUrl = baseUrl;

        String packageName = context.getPackageName();

		/* Get application version data */
        try {
            // Both reads query package info for this app's own package. If it is not found, the
            // version falls back to "0.0" and code 0, and the error is logged rather than thrown,
            // so a missing package does not stop construction.
            versionName = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0.0";
            versionCode = 0;
            ErrorLogger.getInstance().logError(e);
        }

    }

    String getAppKey() {
        return appKey;
    }

    void setAffId(String affId) {
        this.affId = affId;
    }

    String getServiceId() {
        return serviceId;
    }

    String getAffId() {
        return affId;
    }

    String getVersionName() {
        return versionName;
    }

    int getVersionCode() {
        return versionCode;
    }

    String getBaseUrl() {
        return baseUrl;
    }

}
