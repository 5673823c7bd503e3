/*
 * Requests keyword suggestions for a partly typed search term and returns them with the term that
 * produced them. buildUrl encodes every parameter and sends both the density and the image density
 * parameter. parseResponse decodes the body and reports a non-200 reply as ApiException with the
 * server's message. It parses a 200 body as a JSON array of SearchSuggestion. Thread interruption
 * is checked before and after parsing, and malformed JSON becomes ApiTimeoutException.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchSuggestion;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suggestions, with images, for a partial search term.
 */
public class SearchSuggestRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String authKey;
    private final String userId;
    private final String query;
    private final String density;
    private final String densityParam;

    public SearchSuggestRequest(String serverUrl, String authKey, String userId, String query,
                                String density, String densityParam) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.query = query;
        this.density = density;
        this.densityParam = densityParam;
    }

    @Override
    public int getRequestId() {
        return 200027;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Every parameter is encoded, so a partial term such as "rock &" is sent as rock+%26 and
        // cannot split the query. A null value is sent empty.
        return serverUrl
                + "search/suggest?query=" + encode(query)
                + "&density=" + encode(density)
                + "&images=" + encode(densityParam)
                + "&user_id=" + encode(userId)
                + "&auth_key=" + encode(authKey)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // A non-200 body is read only for its message. An empty body parses to null, giving an
            // ApiException with an empty message.
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            // An empty array gives an empty list, which is returned normally. An empty body gives
            // null, reported as ApiTimeoutException.
            List<SearchSuggestion> suggestions = gson.fromJson(response.body,
                    new TypeToken<List<SearchSuggestion>>() {
                    }.getType());
            if (suggestions == null) {
                throw new ApiTimeoutException();
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_list_suggested_keywords", suggestions);
            // The unencoded term is returned beside the suggestions, so a caller can tell which
            // typed term a given reply belongs to.
            dataSet.put("query", query);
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
     * A null value becomes an empty string. UTF-8 is required on every Java platform, so the
     * raw-value fallback does not run in practice.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
