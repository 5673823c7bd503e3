/*
 * A checked error parseResponse may throw; the listener form reports it as
 * INTERNAL_SERVER_APPLICATION_ERROR.
 */
package com.ixtania.myplay.activity.api.exception;

/**
 * The server answered with an error.
 */
public class ApiException extends Exception {

    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }
}
