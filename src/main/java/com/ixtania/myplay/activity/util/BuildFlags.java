/*
 * Answers build and device questions from fixed constants and from the running device's model
 * string; nothing here reads settings or changes state.
 */
package com.ixtania.myplay.activity.util;

import android.net.Uri;
import android.os.Build;

/**
 * Flags of the build that runs.
 */
public class BuildFlags {

    /** This build is a release build. */
    private static final boolean DEBUG_BUILD = false;

    /**
     * DEBUG_BUILD is a compile-time false, so this always returns false.
     */
    public static boolean isDebugBuild() {
        return DEBUG_BUILD;
    }

    /** This build is the one preloaded by a device maker. */
    private static final boolean OEM_BUILD = false;

    /** The device models the app treats apart. */
    public enum DeviceModel {
        MOTOE4PLUS,
        OTHER
    }

    public static boolean isOemDevice() {
        return OEM_BUILD;
    }

    /**
     * Query parameters naming the app's package, starting with "&", for appending to a URL.
     */
    public static String getPackageParams(String packageName) {
        // Uri.encode escapes what is not URL-safe, so "a.b_c" stays as it is and a space becomes
        // "%20".
        return "&package=" + Uri.encode(packageName);
    }

    /** The model of the device that runs the app. */
    public static DeviceModel getDeviceModel() {
        // The whole model string must match, ignoring case: "MOTO E (4) PLUS" counts, "Moto E (4)"
        // does not.
        return "Moto E (4) Plus".equalsIgnoreCase(Build.MODEL) ? DeviceModel.MOTOE4PLUS : DeviceModel.OTHER;
    }
}
