/*
 * Deletes an item for the current user with a GET whose query carries the item id and the user id,
 * then wraps the server's BaseIxtaniaResponse in a result map. The server URL and the user id are
 * read in buildUrl from AppConfig and AppPreferences, not when the request is constructed. The
 * cacheable flag alone decides whether getCacheKey yields a key.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes one of the current user's items (a playlist of the user's own).
 */
public class ItemDeleteRequest extends IxtaniaRequestBase {

    private final String itemId;
    private final boolean cacheable;

    /**
     * @param cacheable whether the answer may be cached under {@link #getCacheKey()}.
     */
    public ItemDeleteRequest(String itemId, boolean cacheable) {
        this.itemId = itemId;
        this.cacheable = cacheable;
    }

    @Override
    public int getRequestId() {
        return 200465;
    }

    @Override
    public String getCacheKey() {
        // For itemId "42" with cacheable true the key is "item_delete_42"; with cacheable false
        // there is no key.
        return cacheable ? "item_delete_" + itemId : null;
    }

    @Override
    public String buildUrl(Context context) {
        // Both ids go through Uri.encode, so spaces or ampersands inside them cannot split or
        // break the query.
        return AppConfig.getInstance(context).getServerUrl() + "user/item/delete?item_id="
                + Uri.encode(itemId)
                + "&user_id=" + Uri.encode(AppPreferences.getInstance(context).getUserId());
    }

    /**
     * The map holds "result_key_item_delete": the server's answer (code 1 when deleted).
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // Gson returns null for a null or empty body, and that null is reported below as
            // ApiTimeoutException.
            BaseIxtaniaResponse answer = gson.fromJson(response.body, BaseIxtaniaResponse.class);
            if (answer == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_item_delete", answer);
            return map;
        } catch (RuntimeException e) {
            // Bad JSON or a missing part.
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
