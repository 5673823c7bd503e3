/*
 * Checks with a GET whether a user has marked one content item as a favourite, and returns the
 * three fields of the answer in a map. buildUrl appends the "user/favorite/status" path to baseUrl
 * and adds the content id, type, user id and auth key, each escaped with Uri.encode. parseResponse
 * decodes the body and stops with NetworkRequestException if its thread was interrupted. It then
 * reads "success", "content_id" and "user_fav" as Boolean, Long and Integer.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether the user has favourited an item (for an artist: follows it).
 */
public class FavoriteStatusRequest extends IxtaniaRequestBase {

    private final String baseUrl;
    private final String authKey;
    private final String userId;
    private final String contentId;
    private final String mediaType;

    public FavoriteStatusRequest(String baseUrl, String authKey, String userId, String contentId,
                                 String mediaType) {
        this.baseUrl = baseUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.contentId = contentId;
        this.mediaType = mediaType;
    }

    @Override
    public int getRequestId() {
        return 200423;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Uri.encode escapes a space as "%20", unlike the "+" that URLEncoder writes. The path is
        // appended directly, so baseUrl must end with a slash.
        return baseUrl
                + "user/favorite/status?"
                + "content_id=" + Uri.encode(contentId)
                + "&type=" + Uri.encode(mediaType)
                + "&user_id=" + Uri.encode(userId)
                + "&auth_key=" + Uri.encode(authKey);
    }

    /**
     * The map holds "success" (Boolean), "content_id" (Long) and "user_fav" (Integer, 1 when
     * favourited).
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // An empty body gives a null object, and the first get then throws; that failure lands
            // in the catch below like bad JSON does.
            JsonObject status = gson.fromJson(response.body, JsonObject.class);
            Map<String, Object> map = new HashMap<String, Object>();
            // All three members are required. A missing one makes get return null, and the
            // conversion then throws, so a partial answer ends as ApiTimeoutException and never as
            // a partial map.
            map.put("success", status.get("success").getAsBoolean());
            map.put("content_id", status.get("content_id").getAsLong());
            map.put("user_fav", status.get("user_fav").getAsInt());
            return map;
        } catch (RuntimeException e) {
            // Bad JSON or a missing field.
            throw new ApiTimeoutException();
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPostParams() {
        return null;
    }
}
