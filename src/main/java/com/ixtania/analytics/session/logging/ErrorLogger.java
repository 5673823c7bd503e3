/*
 * An eagerly created singleton that writes each error, with its stack trace, to the Android log
 * under the tag ErrorLogger.
 */
package com.ixtania.analytics.session.logging;

import android.util.Log;

/**
 * The SDK's errors are caught where they happen and reported here, to the log; none is thrown on.
 */
public final class ErrorLogger {

    private static final ErrorLogger instance = new ErrorLogger();

    private ErrorLogger() {
    }

    public static ErrorLogger getInstance() {
        return instance;
    }

    public void logError(Throwable e) {
        // String.valueOf turns a null message into the text null.
        Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
    }
}
