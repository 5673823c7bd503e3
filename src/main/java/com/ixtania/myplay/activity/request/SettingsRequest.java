/*
 * Builds a GET for the server's settings of one media type and turns the answer's data object into
 * a map of setting names to values. buildUrl supplies the address, and parseResponse returns a map
 * whose "response" entry holds those names and values in the order the answer lists them.
 * getCacheKey and getPostParams return null, so the request has no cache key and no body.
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
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the application settings the server keeps for a media type, as names and values.
 */
public class SettingsRequest extends IxtaniaRequestBase {

    private final String settingsUrl;
    private final int mediaType;
    private final String settingsParam;

    public SettingsRequest(String settingsUrl, int mediaType, String settingsParam) {
        this.settingsUrl = settingsUrl;
        this.mediaType = mediaType;
        this.settingsParam = settingsParam;
    }

    @Override
    public int getRequestId() {
        return 200406;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The user id is read from AppPreferences when the URL is built, not in the constructor,
        // and a null settingsParam is sent as an empty param. For example, settingsUrl
        // ".../settings", mediaType 3 and param "a b" give
        // ".../settings?media_type=3&user_id=<id>&param=a%20b".
        return settingsUrl
                + "?media_type=" + mediaType
                + "&user_id=" + Uri.encode(AppPreferences.getInstance(context).getUserId())
                + "&param=" + Uri.encode(settingsParam == null ? "" : settingsParam);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // Checked after decoding, so a thread interrupted in the meantime ends with
        // NetworkRequestException rather than a parsed result.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
            // LinkedHashMap keeps the settings in the order the answer lists them, and each value
            // is read as a string.
            Type type = new TypeToken<IxtaniaResponse<LinkedHashMap<String, String>>>() {
            }.getType();
            // Empty or null text is passed as "", for which Gson returns null, so it ends in the
            // ApiTimeoutException below rather than a parse error.
            IxtaniaResponse<LinkedHashMap<String, String>> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response", ixtaniaResponse.getData());
            return map;
        } catch (JsonParseException e) {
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
