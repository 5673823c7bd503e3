/*
 * Sends a search text to the given URL in one of two forms, chosen by the constructor, and reads
 * the whole body as a SearchResponse tagged with the text it answers. The media-type form always
 * asks for page 1; the type-id form carries its own page and sub type. A non-200 answer becomes
 * ApiException with the server's message, and an unreadable body becomes ApiTimeoutException.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches the media of one type by name: by media type, or by type id with a page and a sub
 * type.
 */
public class MediaSearchRequest extends IxtaniaRequestBase {

    private final String userId;
    private final String url;
    private final String name;
    /**
     * This is null exactly when the type-id constructor was used, and buildUrl switches on it.
     */
    private final MediaType mediaType;
    private final int typeId;
    private final int page;
    private final String subType;

    public MediaSearchRequest(Context context, String userId, String url, MediaType mediaType,
                              String name) {
        this.userId = userId;
        this.url = url;
        this.mediaType = mediaType;
        this.name = name;
        this.typeId = 0;
        this.page = 1;
        this.subType = null;
    }

    public MediaSearchRequest(Context context, String userId, String url, String name, int type,
                              int page, String subType) {
        this.userId = userId;
        this.url = url;
        this.name = name;
        this.mediaType = null;
        this.typeId = type;
        this.page = page;
        this.subType = subType;
    }

    @Override
    public int getRequestId() {
        return 200025;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // With a media type, only "&type=" is sent. Otherwise both parameters are sent: type id 3
        // with no sub type gives "&type_id=3&sub_type=".
        String typeParam = mediaType != null
                ? "&type=" + encode(mediaType.toString().toLowerCase())
                : "&type_id=" + typeId + "&sub_type=" + encode(subType);
        // The query starts right after url, so url must be the bare endpoint without a query
        // string of its own.
        return url
                + "?query=" + encode(name)
                + typeParam
                + "&page=" + page
                + "&user_id=" + encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        // The body is decoded before parsing, since Gson reads response.body directly.
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // The error check sits inside the try, so a non-JSON error body ends as
            // ApiTimeoutException. ApiException is not caught and leaves as thrown. Gson gives
            // null for an empty body, which produces an empty message.
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            // The body is mapped whole; there is no "response" envelope to unwrap here, unlike in
            // MediaResponseReader.
            SearchResponse searchResponse = gson.fromJson(response.body, SearchResponse.class);
            if (searchResponse == null) {
                throw new ApiTimeoutException();
            }
            // The query is set on the response so that the result carries the text it answers.
            searchResponse.setQuery(name);
            // A second cancellation check, after parsing, keeps a cancelled search from returning
            // its result.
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
     * URLEncoder sends a space as "+", unlike the Uri.encode used elsewhere: "love song" becomes
     * "love+song". A null value is sent empty.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
