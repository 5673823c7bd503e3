/*
 * Helps the account requests read replies and build request bodies. parse turns a response body
 * into a model and turns cancellation or bad input into the API's exceptions. parseDone builds on
 * parse and also rejects refused actions. form builds a URL-encoded body from names and values
 * given in turn.
 */
package com.ixtania.myplay.activity.request;

import android.net.Uri;

import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.util.GsonProvider;

/**
 * Parsing and form building shared by the account, login and payment requests.
 */
public final class AccountReplies {

    /**
     * A private constructor, so the class holds only static helpers.
     */
    private AccountReplies() {
    }

    /**
     * The body as the given model. A cancelled request ends as NetworkRequestException; an empty
     * body or bad JSON as ApiTimeoutException.
     */
    public static <T> T parse(ApiClient.ApiResponse response, Class<T> type)
            throws ApiTimeoutException, NetworkRequestException {
        // isInterrupted does not clear the flag. Checking before and after the parse lets a
        // cancelled request stop without its result being used.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        T value;
        try {
            // A null or empty body makes fromJson return null, which the check below turns into
            // ApiTimeoutException.
            value = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                    .fromJson(response.body, type);
        } catch (JsonParseException e) {
            throw new ApiTimeoutException();
        }
        if (value == null) {
            throw new ApiTimeoutException();
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        return value;
    }

    /**
     * The reply of an action, such as a login. A refused action (HTTP status other than 200, or
     * status other than 1) ends as ApiException carrying the server's message.
     */
    public static <T extends BaseIxtaniaResponse> T parseDone(ApiClient.ApiResponse response,
                                                            Class<T> type)
            throws ApiTimeoutException, NetworkRequestException, ApiException {
        T reply = parse(response, type);
        // The reply is parsed first, so an error reply can still carry the server's message into
        // the exception.
        if (response.statusCode != 200 || reply.getStatus() != 1) {
            throw new ApiException(reply.getMessage());
        }
        return reply;
    }

    /**
     * Form fields from names and values given in turn: "a=1&b=2", values URL-encoded, null
     * values sent empty.
     */
    public static String form(Object... namesAndValues) {
        StringBuilder form = new StringBuilder();
        // The loop needs both a name and a value, so an odd trailing name is dropped. An empty
        // array gives "".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Example: form("a", 1, "b", null) gives "a=1&b=". Only the values are encoded: "x y"
            // becomes "x%20y", while the names are added as they are.
            Object value = namesAndValues[i + 1];
            form.append(namesAndValues[i]).append('=')
                    .append(Uri.encode(value == null ? "" : String.valueOf(value)));
        }
        return form.toString();
    }
}
