/*
 * Runs one page of the main search and returns the parsed results together with the query, type
 * and type id that produced them. The short constructor asks for 30 results starting at position
 * 1. buildUrl inserts the query as given, since callers have already encoded it, and encodes every
 * other text parameter. parseResponse turns a non-200 reply into ApiException. If the server sends
 * a toast, that message alone is returned; otherwise the body is mapped to SearchResponse. The
 * query is decoded on the way back, so callers get readable text.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One page of the main search: results of one type ("Song", "Album", "Playlist", "Videos"; empty
 * for every type) for a query the caller has already URL-encoded.
 */
public class SearchRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String authKey;
    private final String userId;
    private final String query;
    private final String densityParam;
    private final String type;
    private final String typeId;
    private final String start;
    private final String length;

    public SearchRequest(String serverUrl, String authKey, String userId, String query,
                         String densityParam, String type, String typeId) {
        // The defaults are start "1" and length "30", that is, positions 1 to 30.
        this(serverUrl, authKey, userId, query, densityParam, type, typeId, "1", "30");
    }

    /**
     * @param start  the 1-based position of the first result asked for
     * @param length the number of results asked for
     */
    public SearchRequest(String serverUrl, String authKey, String userId, String query,
                         String densityParam, String type, String typeId, String start,
                         String length) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.query = query;
        this.densityParam = densityParam;
        this.type = type;
        this.typeId = typeId;
        this.start = start;
        this.length = length;
    }

    @Override
    public int getRequestId() {
        return 200023;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // query is not encoded again here; encoding it twice would turn %20 into %2520, and the
        // server would search for the literal escape. start and length go in raw. A null type,
        // typeId, user id, auth key or density is sent as an empty value through encode.
        return serverUrl
                + "search/search?query=" + query
                + "&type=" + encode(type)
                + "&type_id=" + encode(typeId)
                + "&start=" + start
                + "&length=" + length
                + "&user_id=" + encode(userId)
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
            // A non-200 body is read only for its message. An empty body parses to null, giving an
            // ApiException with an empty message.
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            // The body is parsed first as a generic JsonObject, so the toast field can be checked
            // before converting to SearchResponse. An empty body gives null and
            // ApiTimeoutException.
            JsonObject json = gson.fromJson(response.body, JsonObject.class);
            if (json == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            // A toast is a message from the server in place of results.
            if (json.has("toast")) {
                // When a toast is present, the map holds only response_key_toast, with no search,
                // query or type keys. Callers must therefore check for the toast first.
                dataSet.put("response_key_toast", json.get("toast").getAsString());
                return dataSet;
            }
            // The already parsed tree is converted, so the body is not parsed a second time.
            SearchResponse searchResponse = gson.fromJson(json, SearchResponse.class);
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            // The query goes back decoded: the next page and the recent searches use it as text.
            dataSet.put("response_key_search", searchResponse);
            dataSet.put("response_key_query", decode(query));
            // type and typeId are returned exactly as they were passed in, not in their encoded
            // URL form.
            dataSet.put("response_key_type", type);
            dataSet.put("response_key_type_id", typeId);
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
     * A null value becomes empty: a null type sends type=. URLEncoder writes a space as +.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Null stays null. URLDecoder turns + into a space, so "love+song" becomes "love song". An
     * invalid escape such as "100%" throws IllegalArgumentException, which is caught so the raw
     * text comes back.
     */
    private static String decode(String value) {
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
