/*
 * Static helpers that pass messages to Android's Log at debug, info, warning or error level. The
 * one-argument forms use the fixed SDK tag.
 */
package com.ixtania.myplay.xender_encryption;

import android.util.Log;

/**
 * The SDK's log, written to {@link Log}.
 */
public final class DebugLog {

    private static final String TAG = "IxtaniaSDK";

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Identical to debug(tag, message); both log at debug level.
     */
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * Logs at error level under the SDK tag with the stack trace attached.
     */
    public static void logException(Exception e) {
        Log.e(TAG, e.toString(), e);
    }
}
