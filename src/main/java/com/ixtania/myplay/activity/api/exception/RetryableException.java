/*
 * A checked exception with an optional message, built the same way as NetworkRequestException.
 */
package com.ixtania.myplay.activity.api.exception;

/**
 * The request failed and may be sent again.
 */
public class RetryableException extends Exception {

    public RetryableException() {
        super();
    }

    public RetryableException(String message) {
        super(message);
    }
}
