/*
 * A checked exception with an optional message; both constructors pass straight to Exception.
 */
package com.ixtania.myplay.activity.api.exception;

/**
 * The request was cancelled before it ended.
 */
public class NetworkRequestException extends Exception {

    public NetworkRequestException() {
        super();
    }

    public NetworkRequestException(String message) {
        super(message);
    }
}
