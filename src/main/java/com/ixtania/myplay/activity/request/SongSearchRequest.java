/*
 * Runs a GET song search and returns the server's SearchResponse under "response_key_search".
 * buildUrl places the query and discover type in the URL as given. The other values (media item
 * type, content type, user id and auth key) pass through the private encode helper before the
 * device parameters are appended. parseResponse checks the status first: a non-200 answer is read
 * only as a BaseIxtaniaResponse for its message and raised as ApiException, and only a 200 answer
 * is parsed as a SearchResponse.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches songs. The query and the discover type come already URL-encoded.
 */
public class SongSearchRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String authKey;
    private final String userId;
    private final String mediaItemType;
    private final MediaContentType contentType;
    private final String query;
    private final String discoverType;

    public SongSearchRequest(String serverUrl, String authKey, String userId,
                             String mediaItemType, MediaContentType contentType, String query,
                             String discoverType) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.mediaItemType = mediaItemType;
        this.contentType = contentType;
        this.query = query;
        this.discoverType = discoverType;
    }

    @Override
    public int getRequestId() {
        return 200026;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // query and discoverType are appended raw; encoding them here would encode them twice. For
        // example, a query "a%20b" would reach the server as "a%2520b". The content type is its
        // toString in lower case.
        return serverUrl
                + "search/songs?query=" + query
                + "&type=" + encode(mediaItemType)
                + "&content_type=" + encode(contentType.toString().toLowerCase())
                + "&discover_type=" + discoverType
                + "&user_id=" + encode(userId)
                + "&auth_key=" + encode(authKey)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // Checked before and after parsing, so a thread cancelled at either point gets
        // NetworkRequestException instead of a result.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // Unlike the share requests, the status decides which type the body is read as, so a
            // 200 body never has to fit BaseIxtaniaResponse. A non-JSON error body still ends in
            // ApiTimeoutException through the catch.
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            SearchResponse searchResponse = gson.fromJson(response.body, SearchResponse.class);
            // An empty or null body with status 200 parses to null and is treated as a failed
            // answer.
            if (searchResponse == null) {
                throw new ApiTimeoutException();
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("response_key_search", searchResponse);
            return dataSet;
        } catch (JsonParseException e) {
            e.printStackTrace();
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

    /**
     * null becomes "", and other values are UTF-8 form-encoded, so "rock & roll" becomes
     * "rock+%26+roll". The catch does not fire, since UTF-8 is always available.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
