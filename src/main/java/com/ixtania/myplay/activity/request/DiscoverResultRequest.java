/*
 * Builds a GET for the discover search results and hands the answer to DiscoverRequest's shared
 * parser. buildUrl joins the server URL, the mood id, and the parameters
 * DiscoverRequest.discoverParams derives from the discover choices and the indexer. It then adds
 * the form-encoded user id, auth key and image density, followed by the device parameters.
 * parseResponse decodes the body first and stops with NetworkRequestException if its thread was
 * interrupted. Otherwise it returns whatever map parseDiscoverResult builds.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Tracks for the discover choices (mood, era, tempos, genre), from where the indexer of the
 * previous answer left off; the result carries the indexer for the next call.
 */
public class DiscoverResultRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String authKey;
    private final String userId;
    private final Discover discover;
    private final DiscoverSearchResultIndexer indexer;
    private final String densityParam;

    public DiscoverResultRequest(String serverUrl, String authKey, String userId,
                                 Discover discover, DiscoverSearchResultIndexer indexer,
                                 String densityParam) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.discover = discover;
        this.indexer = indexer;
        this.densityParam = densityParam;
    }

    @Override
    public int getRequestId() {
        return 200032;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // With no discover object or no mood the id is empty, so the query starts "mood_id=" with
        // nothing after it; a mood whose id is 7 gives "mood_id=7".
        String moodId = discover != null && discover.getMood() != null
                ? String.valueOf(discover.getMood().getId()) : "";
        return serverUrl
                + "search/discover_result?mood_id=" + moodId
                + DiscoverRequest.discoverParams(discover, indexer)
                + "&user_id=" + encode(userId)
                + "&auth_key=" + encode(authKey)
                + "&images=" + encode(densityParam)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        // The decoded text replaces the raw body in the response object, so parseDiscoverResult
        // below only ever sees the decoded form.
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        return DiscoverRequest.parseDiscoverResult(response);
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
     * Null becomes an empty value instead of the text "null"; anything else is form-encoded, so "a
     * b&c" gives "a+b%26c". Every Java platform must support UTF-8, so the fallback to the raw
     * value is not reached in practice.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
