/*
 * Posts an order ping to the account endpoint: the order id goes in the URL with the device
 * parameters, and the PIN and email go in the form body. The reply is only checked. parseResponse
 * decodes it and passes it to AccountReplies.parseDone as a BaseIxtaniaResponse. It then returns
 * an empty map, so callers get no data, only whatever exceptions parseDone throws.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server of a subscription order and the PIN sent for it. Sent without a listener.
 */
public class SubscriptionPingRequest extends IxtaniaRequestBase {

    /**
     * Must end with a separator, since the endpoint path is appended to it directly.
     */
    private final String serverUrl;
    private final String orderId;
    private final String pin;
    private final String email;

    public SubscriptionPingRequest(String serverUrl, String orderId, String pin, String email) {
        this.serverUrl = serverUrl;
        this.orderId = orderId;
        this.pin = pin;
        this.email = email;
    }

    @Override
    public int getRequestId() {
        return 200085;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        return serverUrl + "account/subscription/ping?" + AccountReplies.form("order_id", orderId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException, ApiException {
        response.body = decodeBody(response.body);
        // The parsed object is discarded; the call is made for the checks it runs and the
        // exceptions it may throw.
        AccountReplies.parseDone(response, BaseIxtaniaResponse.class);
        // Always empty: success shows only as no exception being thrown.
        return new HashMap<String, Object>();
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        return AccountReplies.form("pin", pin, "email", email);
    }
}
