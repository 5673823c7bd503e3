/*
 * Pairs a request with the ResponseListener that should hear its outcome and forwards every
 * request method to the wrapped request unchanged. The one behaviour of its own is in buildUrl,
 * which uses the stored context when none is given. Id, cache key, method and body all come from
 * the wrapped request, so caching and listeners treat the wrapper and the request as one.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.BaseRequest;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.DataUnavailableException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.api.exception.RetryableException;

import java.util.Map;

/**
 * A request together with the listener that hears of its result; everything else is the wrapped
 * request's.
 */
public class CallbackRequest extends BaseRequest {

    /**
     * Only held and handed out by getListener; nothing in this class calls it.
     */
    private final ResponseListener listener;
    private final Context context;
    /**
     * Every overriding method dereferences this, so it must not be null.
     */
    private final BaseRequest request;

    public CallbackRequest(ResponseListener listener, Context context, BaseRequest request) {
        this.listener = listener;
        this.context = context;
        this.request = request;
    }

    public ResponseListener getListener() {
        return listener;
    }

    @Override
    public int getRequestId() {
        return request.getRequestId();
    }

    @Override
    public String getCacheKey() {
        return request.getCacheKey();
    }

    @Override
    public String buildUrl(Context context) {
        // A null context falls back to the one given at construction; a non-null one always takes
        // precedence.
        return request.buildUrl(context != null ? context : this.context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException,
            RetryableException, DataUnavailableException {
        // Parsing is the wrapped request's own, and any exception it throws passes through
        // unchanged.
        return request.parseResponse(response);
    }

    @Override
    public HttpMethod getMethod() {
        return request.getMethod();
    }

    @Override
    public String getPostParams() {
        return request.getPostParams();
    }
}
