/*
 * ApiClient throws it when the reply body cannot be read, or when blocking parsing fails
 * otherwise.
 */
package com.ixtania.myplay.activity.api.exception;

/**
 * The server's answer could not be used.
 */
public class ApiResponseException extends Exception {

    public ApiResponseException() {
        super();
    }

    public ApiResponseException(String message) {
        super(message);
    }
}
