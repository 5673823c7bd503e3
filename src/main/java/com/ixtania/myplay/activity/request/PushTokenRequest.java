/*
 * Registers a push token. buildUrl sends the user id and the token, each through
 * MediaResponseReader.encode, along with the device parameters. parseResponse takes the data
 * element from MediaResponseReader.read, accepts it only if it is a JSON primitive, and returns it
 * as a string under "response".
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device's push token for the user. The map holds "response" (the token the
 * server keeps).
 */
public class PushTokenRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final String token;

    public PushTokenRequest(String serverUrl, String userId, String token) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public int getRequestId() {
        return 200216;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The user id and the token both go through encode before the device parameters are
        // appended.
        return serverUrl
                + "account/push_token?user_id=" + MediaResponseReader.encode(userId)
                + "&token=" + MediaResponseReader.encode(token)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        // Objects, arrays and JSON null fail isJsonPrimitive and become ApiTimeoutException. Any
        // primitive passes: a number 42 or a boolean true comes back as "42" or "true" through
        // getAsString.
        if (!data.isJsonPrimitive()) {
            throw new ApiTimeoutException();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("response", data.getAsString());
        return map;
    }

    @Override
    public HttpMethod getMethod() {
        // Both values travel in the URL; getPostParams returns null.
        return HttpMethod.GET;
    }

    @Override
    public String getPostParams() {
        return null;
    }
}
