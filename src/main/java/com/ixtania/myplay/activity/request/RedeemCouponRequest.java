/*
 * Posts a coupon code to the coupon URL and returns the server's reply wrapped in a map. The user
 * id travels in the query string built by AccountReplies.form. The type, code, plan id and order
 * id travel in the POST body from getPostParams. parseResponse decodes the body and hands it to
 * AccountReplies.parse as a BaseIxtaniaResponse, stored under a single key. Nothing is cached.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.RedeemCouponType;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a coupon code to the coupon server, which answers whether it holds. Status 1 = valid.
 */
public class RedeemCouponRequest extends IxtaniaRequestBase {

    private final String couponUrl;
    private final String userId;
    private final RedeemCouponType type;
    private final String couponCode;
    private final String planId;
    private final String orderId;

    /**
     * The Context argument is not kept; buildUrl receives its own Context when it is called.
     */
    public RedeemCouponRequest(Context context, String couponUrl, String userId,
                               RedeemCouponType type, String couponCode, String planId,
                               String orderId) {
        this.couponUrl = couponUrl;
        this.userId = userId;
        this.type = type;
        this.couponCode = couponCode;
        this.planId = planId;
        this.orderId = orderId;
    }

    @Override
    public int getRequestId() {
        return 200087;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The ? is added here, so couponUrl must carry no query string of its own. The device
        // parameters follow the user id directly.
        return couponUrl + "?" + AccountReplies.form("user_id", userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        response.body = decodeBody(response.body);
        Map<String, Object> result = new HashMap<String, Object>();
        // The parsed reply is stored unchanged. No status is checked here, so the caller reading
        // this key decides what the status means.
        result.put("response_key_coupon", AccountReplies.parse(response, BaseIxtaniaResponse.class));
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // The coupon type is passed as the enum object itself; AccountReplies.form decides how it
        // becomes text.
        return AccountReplies.form("type", type, "code", couponCode, "plan_id", planId,
                "order_id", orderId);
    }
}
