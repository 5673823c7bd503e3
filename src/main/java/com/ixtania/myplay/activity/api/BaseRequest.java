/*
 * ApiClient calls buildUrl, getMethod and getPostParams to send the request, then calls
 * parseResponse with the reply, whatever its status.
 */
package com.ixtania.myplay.activity.api;

import android.content.Context;

import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.DataUnavailableException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.api.exception.RetryableException;

import java.util.Map;

/**
 * One call to a server: where it goes, how it is sent and how its answer becomes the result map
 * that a {@link ResponseListener} receives.
 */
public abstract class BaseRequest {

    /**
     * Passed back with every listener call.
     */
    public abstract int getRequestId();

    public abstract String getCacheKey();

    /**
     * In the listener form of execute, this is called on the worker thread.
     */
    public abstract String buildUrl(Context context);

    /**
     * Gets every reply, including 4xx and 5xx, so it must check statusCode itself; what it throws
     * decides the listener's error type.
     */
    public abstract Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException,
            RetryableException, DataUnavailableException;

    /**
     * Null is sent as GET.
     */
    public abstract HttpMethod getMethod();

    /**
     * The body of a POST request: form fields ("a=1&b=2") or a JSON text, or null.
     */
    public abstract String getPostParams();
}
