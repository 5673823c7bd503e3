/*
 * Fetches one page of media items filtered by type, language and genre with a GET, and turns the
 * JSON array in the answer into a list. buildUrl appends each filter, the page and the user id,
 * all form-encoded, to the given URL, followed by the device parameters. parseResponse decodes the
 * body and checks for thread interruption both before and after parsing. A non-200 status becomes
 * ApiException carrying the server's message. The list is returned in a map under
 * "result_key_media_items".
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of items of a type in a language and a genre.
 */
public class DiscoverSearchRequest extends IxtaniaRequestBase {

    private final String url;
    private final String type;
    private final String language;
    private final String genre;
    private final String userId;
    private final String page;

    public DiscoverSearchRequest(String url, String type, String language, String genre,
                                 String userId, String page) {
        this.url = url;
        this.type = type;
        this.language = language;
        this.genre = genre;
        this.userId = userId;
        this.page = page;
    }

    @Override
    public int getRequestId() {
        return 200030;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Every value passes through encode, so a null filter is sent as an empty parameter: a
        // null genre gives "&genre=".
        return url
                + "?type=" + encode(type)
                + "&language=" + encode(language)
                + "&genre=" + encode(genre)
                + "&page=" + encode(page)
                + "&user_id=" + encode(userId)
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
            // An error answer is read as a BaseIxtaniaResponse only for its message. If that error
            // body is not JSON, the JsonParseException is caught below and the failure surfaces as
            // ApiTimeoutException instead of ApiException.
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            List<MediaItem> items = gson.fromJson(response.body, new TypeToken<List<MediaItem>>() {
            }.getType());
            // Gson yields null for an empty body, and that is treated as a failed read rather than
            // an empty page; a body of "[]" gives an empty list and succeeds.
            if (items == null) {
                throw new ApiTimeoutException();
            }
            // Checked again because parsing a long list takes time; an interruption during it
            // still ends the call without a result.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_media_items", items);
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

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
