/*
 * One of parseResponse's checked errors; unless the request was cancelled, the listener form
 * reports it as INTERNAL_SERVER_APPLICATION_ERROR.
 */
package com.ixtania.myplay.activity.api.exception;

/**
 * The data asked for is not available.
 */
public class DataUnavailableException extends Exception {

    public DataUnavailableException() {
        super();
    }

    public DataUnavailableException(String message) {
        super(message);
    }
}
