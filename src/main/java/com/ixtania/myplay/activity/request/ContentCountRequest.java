/*
 * Asks the server how much content of a given type, language and content value exists, and returns
 * the number. buildUrl joins the base, the count path, auth key, user id, the three filters and
 * device parameters. parseResponse decodes the body, stops on interruption, then reads it as an
 * IxtaniaResponse of Integer with the default Gson. The count goes under "response". Empty bodies,
 * missing data and bad JSON all end as ApiTimeoutException.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts the server's content of a type (e.g. "track") in a language.
 */
public class ContentCountRequest extends IxtaniaRequestBase {

    /**
     * Joined directly to "home/content_count", so it must already end with its separator.
     */
    private final String serverUrl;
    private final String authKey;
    private final String userId;
    private final String type;
    private final String language;
    private final String content;

    public ContentCountRequest(String serverUrl, String authKey, String userId, String type,
                               String language, String content) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.type = type;
        this.language = language;
        this.content = content;
    }

    @Override
    public int getRequestId() {
        return 200416;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Null type, language or content become empty values, so every parameter name is always
        // present, e.g. type "track", language "en" and no content give
        // "&type=track&language=en&content=".
        return serverUrl
                + "home/content_count?auth_key=" + Uri.encode(authKey)
                + "&user_id=" + Uri.encode(userId)
                + "&type=" + Uri.encode(type == null ? "" : type)
                + "&language=" + Uri.encode(language == null ? "" : language)
                + "&content=" + Uri.encode(content == null ? "" : content)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            // The default Gson, unlike the category and content-list requests, which use the
            // TYPE_EXPOSE variant.
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
            Type type = new TypeToken<IxtaniaResponse<Integer>>() {
            }.getType();
            IxtaniaResponse<Integer> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            // Only null fails here; a count of 0 is a valid answer and is returned.
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // The value is an Integer, so readers of "response" must cast to Integer.
            map.put("response", ixtaniaResponse.getData());
            return map;
        } catch (JsonParseException e) {
            // Any JsonParseException from Gson is reported as ApiTimeoutException.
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
