/*
 * ApiClient throws it when the HTTP call fails with an IOException while not cancelled.
 */
package com.ixtania.myplay.activity.api.exception;

/**
 * The server could not be reached.
 */
public class NetworkException extends Exception {

    public NetworkException() {
        super();
    }

    public NetworkException(String message) {
        super(message);
    }
}
