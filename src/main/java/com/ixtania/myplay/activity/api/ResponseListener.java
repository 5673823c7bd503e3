/*
 * execute calls onStart directly, on its caller's thread, before the work is queued; at most one
 * of the other two calls follows.
 */
package com.ixtania.myplay.activity.api;

import java.util.Map;

/**
 * Receives the outcome of a request run by {@link ApiClient}, on the main thread.
 */
public interface ResponseListener {

    void onStart(int requestId);

    void onSuccess(int requestId, Map<String, Object> responseObjects);

    void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage);
}
