/*
 * Loads the user's past search terms as a plain list of strings. buildUrl adds the user id, the
 * from offset and the count to the given URL. from and number are inserted unencoded, so callers
 * pass numeric strings. parseResponse decodes the body, then turns a non-200 reply into
 * ApiException carrying the server's message, or parses a 200 reply as a JSON array of strings.
 * Malformed JSON becomes ApiTimeoutException, and thread interruption is checked before and after
 * parsing.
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
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's past search terms, newest first: {@code number} of them from position {@code from}
 * (0 = the newest).
 */
public class SearchHistoryRequest extends IxtaniaRequestBase {

    private final String userId;
    private final String url;
    private final String from;
    private final String number;

    /**
     * The Context argument is not stored.
     */
    public SearchHistoryRequest(Context context, String userId, String url, String from,
                                String number) {
        this.userId = userId;
        this.url = url;
        this.from = from;
        this.number = number;
    }

    @Override
    public int getRequestId() {
        return 200028;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The ? is added here, so url must have no query of its own. from and number go in as
        // given and number is sent as count: from "0" and number "20" give from=0&count=20.
        return url
                + "?user_id=" + encode(userId)
                + "&from=" + from
                + "&count=" + number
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
            // A non-200 body is read as BaseIxtaniaResponse only for its message. An empty body
            // parses to null, giving an ApiException with an empty message.
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            // An empty array gives an empty list, which is returned normally. An empty body parses
            // to null and is reported as ApiTimeoutException.
            List<String> history = gson.fromJson(response.body, new TypeToken<List<String>>() {
            }.getType());
            if (history == null) {
                throw new ApiTimeoutException();
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_search_history", history);
            return dataSet;
        } catch (JsonParseException e) {
            // The stack trace is printed before the parse error is rethrown as
            // ApiTimeoutException.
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
     * A null value becomes an empty string, so user_id= is still sent. Every Java platform must
     * support UTF-8, so the branch that returns the raw value does not run in practice.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
