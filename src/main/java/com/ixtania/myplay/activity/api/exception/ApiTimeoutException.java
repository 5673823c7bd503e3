/*
 * The blocking execute passes it through unchanged when parseResponse throws it.
 */
package com.ixtania.myplay.activity.api.exception;

/**
 * The answer did not arrive or could not be parsed.
 */
public class ApiTimeoutException extends Exception {

    public ApiTimeoutException() {
        super();
    }

    public ApiTimeoutException(String message) {
        super(message);
    }
}
