/*
 * Fetches the home sections for the stored user from a sections URL the caller supplies, and
 * returns the parsed data under "response". The user id is taken from AppPreferences when the
 * object is built. buildUrl appends it as the only query parameter. parseResponse decodes,
 * deserializes and checks the answer with the same steps and exceptions as the home-page request.
 */
package com.ixtania.myplay.activity.request;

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
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the home sections: the buckets of every section, each with its first items.
 */
public class HomeSectionRequest extends IxtaniaRequestBase {

    private final String sectionsUrl;
    private final String userId;

    public HomeSectionRequest(Context context, String sectionsUrl) {
        this.sectionsUrl = sectionsUrl;
        this.userId = AppPreferences.getInstance(context).getUserId();
    }

    @Override
    public int getRequestId() {
        return 200401;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // sectionsUrl must carry no query string of its own, because "?user_id=" is appended
        // directly; no device parameters are added to this URL.
        return sectionsUrl
                + "?user_id="
                + Uri.encode(userId);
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
            Type type = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
            }.getType();
            // An empty or null body is passed to Gson as "", which yields null, so it fails the
            // null test as ApiTimeoutException; an answer whose data is absent or null fails in
            // the same way.
            IxtaniaResponse<HomeListingResponse> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
            }
            // A second check, so a cancellation that arrives while the body is being parsed still
            // keeps the map from being returned.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response", ixtaniaResponse.getData());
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
