/*
 * Asks for search suggestions for a typed term with a GET to search/auto_suggest. Three setters,
 * used before the call runs, turn off auto-follow, append raw query text, and allow caching under
 * a key built from the term. A reply whose status is not 200 is read as an error object whose
 * message becomes an ApiException. A 200 body is bound to a list of SearchSuggestion. The map
 * carries that list together with the term it answers.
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
 * Keywords suggested for what the user has typed so far, grouped by category. The result names
 * the term it answers, so that a late answer to an older term can be told apart.
 */
public class AutoSuggestRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String searchTerm;
    private final String fullCategoryId;
    private final String authKey;
    private final String userId;
    /**
     * Sent as stop_auto_follow: "1" when true and "0" otherwise. It stays false until set.
     */
    private boolean stopAutoFollowCall;
    /**
     * Starts empty, so the URL is unchanged unless this is set. It is appended raw after auth_key,
     * so it must begin with its own '&' or it merges into the auth_key value.
     */
    private String extraParam = "";
    /**
     * False by default, so suggestions are not cached unless asked for.
     */
    private boolean cacheable;

    public AutoSuggestRequest(String serverUrl, String searchTerm, String fullCategoryId,
                              String authKey, String userId) {
        this.serverUrl = serverUrl;
        this.searchTerm = searchTerm;
        this.fullCategoryId = fullCategoryId;
        this.authKey = authKey;
        this.userId = userId;
    }

    public void setStopAutoFollowCall(boolean stopAutoFollowCall) {
        this.stopAutoFollowCall = stopAutoFollowCall;
    }

    /**
     * Text appended to the query string as it is.
     */
    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    @Override
    public int getRequestId() {
        return 200022;
    }

    @Override
    public String getCacheKey() {
        // The key holds only the raw term, so "rock" caches as "auto_suggest_rock". Two cacheable
        // requests for the same term share an entry whatever their category or user.
        return cacheable ? "auto_suggest_" + searchTerm : null;
    }

    @Override
    public String buildUrl(Context context) {
        // Every value goes through the local encode, which turns null into an empty value.
        // extraParam is inserted unencoded just before the device parameters.
        return serverUrl
                + "search/auto_suggest?query=" + encode(searchTerm)
                + "&category_id=" + encode(fullCategoryId)
                + "&stop_auto_follow=" + (stopAutoFollowCall ? "1" : "0")
                + "&user_id=" + encode(userId)
                + "&auth_key=" + encode(authKey)
                + extraParam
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
            // The status is checked before binding a list. If the error body itself is not valid
            // JSON, the catch below turns it into ApiTimeoutException instead of ApiException.
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            List<SearchSuggestion> suggestions = gson.fromJson(response.body,
                    new TypeToken<List<SearchSuggestion>>() {
                    }.getType());
            // An empty 200 body binds to null and is treated as unreadable.
            if (suggestions == null) {
                throw new ApiTimeoutException();
            }
            // Checked again after binding, so an answer interrupted while it was parsed is never
            // delivered.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_list_suggested_keywords", suggestions);
            // The term is echoed under "query" so that a late reply can be matched against what is
            // typed now.
            dataSet.put("query", searchTerm);
            return dataSet;
        } catch (JsonParseException e) {
            // The stack trace is printed before the parse error is turned into a timeout, since
            // the exception itself is not kept.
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
     * URLEncoder uses form encoding, so a space becomes '+' and "a&b" becomes "a%26b". Java
     * guarantees UTF-8 support, so the fallback to the raw value is not reached in practice.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
