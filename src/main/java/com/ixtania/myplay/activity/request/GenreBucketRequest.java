/*
 * Fetches one page of a genre bucket with a GET and returns the bucket from the answer. buildUrl
 * adds the genre, the page number, and the user id read from AppPreferences at the moment the URL
 * is built. parseResponse decodes the body and parses it with the TYPE_EXPOSE Gson into a
 * BucketViewResponse, then puts its bucket under "response". An interrupted thread ends the call
 * with NetworkRequestException, before or after parsing.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one page of a genre or browse bucket: the items of the genre (or browse group) given.
 */
public class GenreBucketRequest extends IxtaniaRequestBase {

    private final String baseUrl;
    private final int pageNumber;
    private final String genre;

    public GenreBucketRequest(String baseUrl, int pageNumber, String genre) {
        this.baseUrl = baseUrl;
        this.pageNumber = pageNumber;
        this.genre = genre;
    }

    @Override
    public int getRequestId() {
        return 200405;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        return baseUrl
                + "?genre=" + Uri.encode(genre == null ? "" : genre)
                + "&page=" + pageNumber
                + "&user_id=" + Uri.encode(AppPreferences.getInstance(context).getUserId());
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            BucketViewResponse bucketViewResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, BucketViewResponse.class);
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // As for a home bucket: no "response" key when the bucket is absent.
            if (bucketViewResponse != null && bucketViewResponse.getBucket() != null) {
                map.put("response", bucketViewResponse.getBucket());
            }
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
