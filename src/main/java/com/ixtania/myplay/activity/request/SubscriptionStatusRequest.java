/*
 * Reads subscription status with a GET and has no body. The query carries the user id, key, cache
 * flag, token and type, followed by the device parameters. parseResponse decodes the reply in
 * place and hands it to AccountReplies.parse as a SubscriptionStatusResponse. The result is stored
 * under the key the two subscribe requests also use, so their replies can be read the same way.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the user's subscription: plan and auto-renewal.
 */
public class SubscriptionStatusRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String authKey;
    private final String userId;
    /**
     * Sent as use_cache 1 or 0; getCacheKey stays null whatever its value.
     */
    private final boolean useCache;
    private final String token;
    /**
     * Boxed, so a caller may pass null instead of a number.
     */
    private final Integer type;

    public SubscriptionStatusRequest(String serverUrl, String authKey, String userId,
                                     boolean useCache, String token, Integer type) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.useCache = useCache;
        this.token = token;
        this.type = type;
    }

    @Override
    public int getRequestId() {
        // TelcoSubscribeRequest returns the same id, so the id alone does not tell the two replies
        // apart.
        return 200073;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // A null token or type is sent empty.
        return serverUrl + "account/subscription/status?" + AccountReplies.form("user_id", userId,
                "key", authKey, "use_cache", useCache ? 1 : 0, "token", token, "type", type)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        response.body = decodeBody(response.body);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("response_key_subscription_check",
                AccountReplies.parse(response, SubscriptionStatusResponse.class));
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        // GET, so all inputs ride in the query, and getPostParams returns null.
        return HttpMethod.GET;
    }

    @Override
    public String getPostParams() {
        return null;
    }
}
