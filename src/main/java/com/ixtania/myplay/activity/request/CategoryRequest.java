/*
 * Builds a GET request for one category by name and turns the answer into a result map. buildUrl
 * joins the server base, the category path, the name, auth key, user id and device parameters.
 * parseResponse first swaps the body for its decoded text, stops if the worker thread was
 * interrupted, then reads the JSON as an IxtaniaResponse of Category. It puts the data under
 * "response". An empty body, missing data and bad JSON all end as ApiTimeoutException.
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
import com.ixtania.myplay.activity.data.dao.ixtania.Category;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads one category (a group of genres) by its name.
 */
public class CategoryRequest extends IxtaniaRequestBase {

    /**
     * Joined directly to "home/category", so any "/" separator must already end this value.
     */
    private final String serverUrl;
    private final String authKey;
    private final String userId;
    private final String category;

    public CategoryRequest(String serverUrl, String authKey, String userId, String category) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.category = category;
    }

    @Override
    public int getRequestId() {
        return 200419;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // A null category becomes an empty name; otherwise the name is percent-encoded, e.g. "Hip
        // Hop" is sent as "name=Hip%20Hop".
        return serverUrl
                + "home/category?name=" + Uri.encode(category == null ? "" : category)
                + "&auth_key=" + Uri.encode(authKey)
                + "&user_id=" + Uri.encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // The body is replaced in place, so anything reading response afterwards sees the decoded
        // text.
        response.body = decodeBody(response.body);
        // Checked after decoding so that a cancelled worker gives up before the JSON work.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            Type type = new TypeToken<IxtaniaResponse<Category>>() {
            }.getType();
            IxtaniaResponse<Category> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            // Data that is present but absent in the answer is reported the same way as unreadable
            // JSON.
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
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
