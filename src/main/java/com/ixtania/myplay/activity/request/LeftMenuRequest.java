/*
 * Fetches the drawer menu with a GET, checks that it parses into a LeftMenuResponse that has
 * items, then stores the raw body and returns it. The Context kept from the constructor is needed
 * because parseResponse receives none and must open a CacheStore. Parsing serves only as
 * validation: the stored copy and the "response" entry are both the decoded string, not the parsed
 * object.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the drawer menu the server supplies for the user (a LeftMenuResponse) and stores it as it
 * came where CacheStore.getLeftMenuCache reads it (MenuFragment shows it from there).
 */
public class LeftMenuRequest extends IxtaniaRequestBase {

    /**
     * Kept so that parseResponse can build the CacheStore it writes to.
     */
    private final Context context;
    private final String serverUrl;
    private final String authKey;
    private final String userId;

    public LeftMenuRequest(Context context, String serverUrl, String authKey, String userId) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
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
        // authKey and userId are both encoded and sent in the query, and the device parameters
        // follow them directly.
        return serverUrl + "home/left_menu?auth_key=" + Uri.encode(authKey)
                + "&user_id=" + Uri.encode(userId) + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // Checked before parsing, so a cancelled load neither parses the body nor writes to the
        // store.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            LeftMenuResponse menu = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT)
                    .fromJson(TextUtils.isEmpty(response.body) ? "" : response.body, LeftMenuResponse.class);
            // A body that parses but has no items list counts as a failed load.
            if (menu == null || menu.getItems() == null) {
                throw new ApiTimeoutException();
            }
            // The store happens only after validation, so an empty, malformed or itemless answer
            // throws first and never replaces the menu already stored.
            new CacheStore(context).storeLeftMenu(response.body);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response", response.body);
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
