/*
 * Sends a DELETE to the activity URL that clears the user's activity log of one type. The user id
 * and the lowercased type go in the query string. The decoded reply is passed to
 * parseActivityAnswer, which returns the log's new count in a map.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.MIActivityType;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Clears the user's activity log.
 */
public class ActivityDeleteRequest extends IxtaniaRequestBase {

    private final String activityUrl;
    private final String userId;
    private final MIActivityType activityType;

    public ActivityDeleteRequest(String activityUrl, String userId, MIActivityType activityType) {
        this.activityUrl = activityUrl;
        this.userId = userId;
        this.activityType = activityType;
    }

    @Override
    public int getRequestId() {
        // A fixed id that marks this request among the others.
        return 200469;
    }

    @Override
    public String getCacheKey() {
        // Null because there is no cache key for this request.
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The user id is URL-encoded. Locale.ROOT keeps the lowercasing independent of the device
        // language: a constant named FOO becomes "foo" under any locale.
        return activityUrl + "?user_id=" + Uri.encode(userId)
                + "&action=" + activityType.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The map holds "response_key_activity_count": the number of entries the log now holds.
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        return parseActivityAnswer(decodeBody(response.body));
    }

    /**
     * The "count" of an activity-log answer, under "response_key_activity_count".
     */
    static Map<String, Object> parseActivityAnswer(String body)
            throws ApiTimeoutException, NetworkRequestException {
        // The request is checked for cancellation only before the parse, so an interrupt that
        // comes later still returns a map.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            // An empty body gives a null answer. The NullPointerException that follows falls into
            // the catch below, just as a missing "count" or a value that is not a number does.
            JsonObject answer = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                    .fromJson(body, JsonObject.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response_key_activity_count", answer.get("count").getAsInt());
            return map;
        } catch (RuntimeException e) {
            // Bad JSON or no count.
            throw new ApiTimeoutException();
        }
    }

    @Override
    public HttpMethod getMethod() {
        // DELETE, so the request sends no body, and getPostParams returns null.
        return HttpMethod.DELETE;
    }

    @Override
    public String getPostParams() {
        return null;
    }
}
