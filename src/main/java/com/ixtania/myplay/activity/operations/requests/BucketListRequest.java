/*
 * Requests one page of the buckets under a bucket id over GET. The request can be narrowed to a
 * section set through setMethod before the URL is built. parseResponse decodes the body, parses it
 * as a wrapped HomeListingResponse and returns its data together with the requested bucket id.
 * Empty, malformed and data-less replies surface as ApiTimeoutException, and an interrupted thread
 * as NetworkRequestException.
 */
package com.ixtania.myplay.activity.operations.requests;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.IxtaniaRequestBase;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the buckets listed under one bucket id (e.g. the For You page), one page at a time.
 */
public class BucketListRequest extends IxtaniaRequestBase {

    private final String baseUrl;
    private final int pageNumber;
    private final String bucketId;

    /**
     * The section the buckets are asked for; none is sent while it is empty.
     */
    private String method;

    public BucketListRequest(String baseUrl, int pageNumber, String bucketId) {
        this.baseUrl = baseUrl;
        this.pageNumber = pageNumber;
        this.bucketId = bucketId;
    }

    /**
     * Only has an effect if called before buildUrl, because the URL is assembled from the value at
     * that moment.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public int getRequestId() {
        return 200409;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Example: bucket "for you" on page 1 gives "?bucket_id=for%20you&page=1&user_id=...".
        // baseUrl must have no query of its own.
        String url = baseUrl
                + "?bucket_id=" + Uri.encode(bucketId)
                + "&page=" + pageNumber
                + "&user_id=" + Uri.encode(AppPreferences.getInstance(context).getUserId());
        // A null or empty section leaves the parameter out entirely rather than sending it blank.
        if (!TextUtils.isEmpty(method)) {
            url += "&section=" + Uri.encode(method);
        }
        return url;
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // Decoded in place before parsing, so the response carries the decoded text afterwards.
        response.body = decodeBody(response.body);
        // Checked both before and after parsing, so a cancelled worker thread gives up without
        // returning data.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            Type type = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
            }.getType();
            // An empty body becomes "", which Gson parses to null, and that leads to the timeout
            // exception below.
            IxtaniaResponse<HomeListingResponse> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response", ixtaniaResponse.getData());
            // Callers match the answer to the bucket they asked for.
            map.put("bucket_id", bucketId);
            return map;
        } catch (JsonParseException e) {
            // Malformed JSON is treated the same as a missing reply.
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
