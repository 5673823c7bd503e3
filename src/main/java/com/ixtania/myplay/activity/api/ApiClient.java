/*
 * Turns a BaseRequest into an OkHttp call on one shared client, reads the whole reply into an
 * ApiResponse and lets the request parse it into a result map. The blocking execute does this on
 * the caller's thread and throws on failure. The listener form runs it on BackgroundExecutor and
 * maps each failure to an ErrorType. The running, cancelled, worker and call fields hold one
 * request at a time, so cancel() reaches the one most recently started on this instance.
 */
package com.ixtania.myplay.activity.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ixtania.myplay.activity.api.exception.ApiRequestException;
import com.ixtania.myplay.activity.api.exception.ApiResponseException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.request.CallbackRequest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends requests to the servers. A request runs on {@link BackgroundExecutor}; its listener hears
 * of the start at once and of the result on the main thread.
 */
public class ApiClient {

    /**
     * What onFailure receives: OPERATION_CANCELLED for any failure after cancel(), NO_CONNECTIVITY
     * for a failed call, and INTERNAL_SERVER_APPLICATION_ERROR for everything else, including
     * build and parse errors.
     */
    public enum ErrorType {
        NO_CONNECTIVITY, INTERNAL_SERVER_APPLICATION_ERROR, OPERATION_CANCELLED
    }

    /**
     * A server's answer as the request classes parse it.
     */
    public static class ApiResponse {
        /**
         * body is null when the reply has none; statusCode is kept as received, even 4xx or 5xx.
         */
        public String body;
        public int statusCode;
    }

    /**
     * send picks one of these by the body's first character.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built on first use and shared by every ApiClient, so all requests use the same connection
     * pool and timeouts.
     */
    private static OkHttpClient httpClient;

    /**
     * Volatile because execute, the worker thread and cancel() read and write these from different
     * threads.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    /**
     * Set while a request is in flight so that cancel() can interrupt the thread and abort the
     * OkHttp call.
     */
    private volatile Thread worker;
    private volatile Call call;

    /**
     * Synchronized so that two first callers cannot build two clients; connect and read each wait
     * up to 30 s.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    public static OkHttpClient getClient() {
        return getHttpClient();
    }

    /**
     * Starts a builder with only the URL; no headers are set here.
     */
    public static Request.Builder newRequestBuilder(Context context, String url) {
        return new Request.Builder().url(url);
    }

    /**
     * Sends the request and waits for the answer, whatever its status code. A
     * {@link CallbackRequest} is also parsed here, and its listener, if any, hears of the result.
     */
    public ApiResponse execute(BaseRequest request, Context context) throws ApiRequestException,
            ApiResponseException, ApiTimeoutException, NetworkException, NetworkRequestException {
        ApiResponse response = send(request, context);
        if (request instanceof CallbackRequest) {
            CallbackRequest callbackRequest = (CallbackRequest) request;
            Map<String, Object> result;
            try {
                result = callbackRequest.parseResponse(response);
            } catch (ApiTimeoutException | NetworkException | NetworkRequestException e) {
                throw e;
            } catch (Exception e) {
                throw new ApiResponseException(e.getMessage());
            }
            // The listener is called on this thread, not posted to the main thread as in the
            // listener form.
            if (callbackRequest.getListener() != null) {
                callbackRequest.getListener().onSuccess(callbackRequest.getRequestId(), result);
            }
        }
        return response;
    }

    private ApiResponse send(BaseRequest request, Context context) throws ApiRequestException,
            ApiResponseException, NetworkException, NetworkRequestException {
        Request httpRequest;
        try {
            Request.Builder builder = newRequestBuilder(context, request.buildUrl(context));
            // A request with no method goes as GET, and a GET never has a body, so getPostParams
            // is then ignored.
            HttpMethod method = request.getMethod() == null ? HttpMethod.GET : request.getMethod();
            String params = request.getPostParams();
            if (method == HttpMethod.GET) {
                builder.get();
            } else {
                String body = params == null ? "" : params;
                // Example: "id=5&x=1" goes as a form, {"id":5} or [1] as JSON, and a null body
                // becomes an empty form body.
                MediaType type = body.startsWith("{") || body.startsWith("[") ? JSON : FORM;
                builder.method(method.name(), RequestBody.create(type, body));
            }
            httpRequest = builder.build();
        } catch (RuntimeException e) {
            throw new ApiRequestException(e.getMessage());
        }
        // Stored before executing so that cancel() can abort the call while execute blocks.
        call = getHttpClient().newCall(httpRequest);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            // The cancelled flag tells an IOException caused by cancel() apart from a real network
            // failure.
            if (cancelled) {
                throw new NetworkRequestException();
            }
            throw new NetworkException(e.getMessage());
        }
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.statusCode = response.code();
            ResponseBody responseBody = response.body();
            // string() reads the whole body into memory; closing the response below releases the
            // connection even when reading fails.
            apiResponse.body = responseBody == null ? null : responseBody.string();
            return apiResponse;
        } catch (IOException e) {
            if (cancelled) {
                throw new NetworkRequestException();
            }
            throw new ApiResponseException(e.getMessage());
        } finally {
            response.close();
        }
    }

    /**
     * Runs the request in the background; nobody is told the result.
     */
    public void executeWithoutListener(BaseRequest request, Context context) {
        execute(request, null, context);
    }

    public void execute(final BaseRequest request, final ResponseListener listener,
                        final Context context) {
        final int requestId = request.getRequestId();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Reset on each call, so an earlier cancel() does not mark this request as cancelled.
        running = true;
        cancelled = false;
        if (listener != null) {
            listener.onStart(requestId);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Recorded so that cancel() can interrupt this pool thread while send blocks.
                worker = Thread.currentThread();
                ErrorType errorType = null;
                String message = null;
                Map<String, Object> result = null;
                try {
                    result = request.parseResponse(send(request, context));
                } catch (NetworkRequestException e) {
                    errorType = ErrorType.OPERATION_CANCELLED;
                } catch (NetworkException e) {
                    errorType = cancelled ? ErrorType.OPERATION_CANCELLED : ErrorType.NO_CONNECTIVITY;
                    message = e.getMessage();
                } catch (Exception e) {
                    errorType = cancelled ? ErrorType.OPERATION_CANCELLED
                            : ErrorType.INTERNAL_SERVER_APPLICATION_ERROR;
                    message = e.getMessage();
                } finally {
                    worker = null;
                    // Clears any interrupt left by cancel(), so the pooled thread does not start
                    // its next task interrupted.
                    Thread.interrupted();
                }
                // running turns false before the listener hears anything, since that call is only
                // posted.
                running = false;
                if (listener == null) {
                    return;
                }
                final ErrorType error = errorType;
                // A null or empty message reaches onFailure as an empty string, never null.
                final String errorMessage = TextUtils.isEmpty(message) ? "" : message;
                final Map<String, Object> responseObjects = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a fragment whose activity is gone (destroyed, detached) is no longer told
                        if (listener instanceof Fragment && ((Fragment) listener).getActivity() == null) {
                            return;
                        }
                        if (error == null) {
                            listener.onSuccess(requestId, responseObjects);
                        } else {
                            listener.onFailure(requestId, error, errorMessage);
                        }
                    }
                });
            }
        });
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Stops the running request; its listener hears {@link ErrorType#OPERATION_CANCELLED}.
     */
    public void cancel() {
        // Set before aborting, so the failure the abort causes is classed as cancelled, not as a
        // network error.
        cancelled = true;
        Call current = call;
        // Cancelling a call that has already finished does nothing.
        if (current != null) {
            current.cancel();
        }
        Thread thread = worker;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
