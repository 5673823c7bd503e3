/*
 * Shared reading and query helpers for the media requests. read unwraps the standard answer
 * envelope and maps every failure onto one of three exceptions. typeName and encode format query
 * values the same way for each request.
 */
package com.ixtania.myplay.activity.request;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;

/**
 * Reads the answers of the media and player requests: a JSON object whose "response" member
 * holds the data, or, with a status other than 200, a "message" telling what went wrong.
 */
final class MediaResponseReader {

    private MediaResponseReader() {
    }

    /**
     * The "response" member of the body. A cancelled request throws NetworkRequestException, an
     * error status ApiException with the server's message, a body that is not such JSON
     * ApiTimeoutException.
     */
    static JsonElement read(ApiClient.ApiResponse response)
            throws NetworkRequestException, ApiException, ApiTimeoutException {
        // Cancellation is checked both before and after parsing, so a cancelled thread stops
        // before the work and again before its data is handed on.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        JsonObject root;
        try {
            // An empty or null body throws here. ApiTimeoutException is not among the caught
            // types, so it passes straight out.
            if (TextUtils.isEmpty(response.body)) {
                throw new ApiTimeoutException();
            }
            // getAsJsonObject throws IllegalStateException when the JSON is an array, a primitive
            // or null, which is why that type is caught too.
            root = new JsonParser().parse(response.body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiTimeoutException();
        }
        // Parsing comes before the status check. An error page that isn't JSON therefore gives
        // ApiTimeoutException, not ApiException. A JSON error without a string "message" and with
        // status 500 gives ApiException("HTTP 500").
        if (response.statusCode != 200) {
            JsonElement message = root.get("message");
            throw new ApiException(message != null && message.isJsonPrimitive()
                    ? message.getAsString() : "HTTP " + response.statusCode);
        }
        JsonElement data = root.get("response");
        if (data == null || data.isJsonNull()) {
            throw new ApiTimeoutException();
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        return data;
    }

    /**
     * The type as the server names it: "song" for tracks, else the lower-case type name.
     */
    static String typeName(MediaType type) {
        // type must not be null, since name() is called on it.
        return type == MediaType.TRACK ? "song" : type.name().toLowerCase();
    }

    /**
     * The value URL-encoded for a query; null is sent as "".
     */
    static String encode(String value) {
        // Uri.encode turns a space into "%20", so "a b" is sent as "a%20b".
        return value == null ? "" : Uri.encode(value);
    }
}
