/*
 * ApiClient throws it, with the original message, when building the request fails with a runtime
 * exception.
 */
package com.ixtania.myplay.activity.api.exception;

/**
 * The request could not be built or sent.
 */
public class ApiRequestException extends Exception {

    public ApiRequestException() {
        super();
    }

    public ApiRequestException(String message) {
        super(message);
    }
}
