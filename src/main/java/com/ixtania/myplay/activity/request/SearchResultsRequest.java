/*
 * Fetches one page of search results for a single media type and tags the parsed results with the
 * query and type. Unlike SearchRequest, it takes the raw query and encodes it itself, and it sends
 * page and size rather than start and length. parseResponse decodes the body and reports a non-200
 * reply as ApiException with the server's message. It maps a 200 body to SearchResponse, writes
 * the original query and the media type name onto it, and returns it under one key.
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
 * One page of search results of one media type, from the social server. The section names the
 * search section the settings give for that type.
 */
public class SearchResultsRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String authKey;
    private final String query;
    private final MediaType mediaType;
    private final String section;
    private final String densityParam;
    private final String page;
    private final String size;

    /**
     * The Context argument is not stored.
     */
    public SearchResultsRequest(Context context, String serverUrl, String authKey, String query,
                                MediaType mediaType, String section, String densityParam,
                                String page, String size) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.query = query;
        this.mediaType = mediaType;
        this.section = section;
        this.densityParam = densityParam;
        this.page = page;
        this.size = size;
    }

    @Override
    public int getRequestId() {
        return 200024;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The type sent is mediaType.toString() lower-cased, while parseResponse stores toString()
        // unchanged, so the same type appears in two cases. A null mediaType makes buildUrl throw
        // NullPointerException. page and size are inserted raw.
        return serverUrl
                + "search/results?query=" + encode(query)
                + "&type=" + encode(mediaType.toString().toLowerCase())
                + "&section=" + encode(section)
                + "&page=" + page
                + "&size=" + size
                + "&auth_key=" + encode(authKey)
                + "&images=" + encode(densityParam)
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
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                // A non-200 body is read only for its message. An empty body parses to null,
                // giving an ApiException with an empty message.
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            SearchResponse searchResponse = gson.fromJson(response.body, SearchResponse.class);
            // An empty body parses to null and is reported as an unreadable reply.
            if (searchResponse == null) {
                throw new ApiTimeoutException();
            }
            // The query written back is the unencoded text passed to the constructor, not its
            // encoded URL form.
            searchResponse.setQuery(query);
            // The type keeps toString's own case, unlike the lower-cased value sent in the URL.
            searchResponse.setType(mediaType.toString());
            // This interrupt check comes after the result is tagged, so an interrupt at that point
            // still keeps it from being returned.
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
     * A null value is sent empty: a null section gives section=. Spaces become +.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
