/*
 * Posts a subscription order to the payment server's subscribe endpoint and returns the reply as a
 * SubscriptionStatusResponse. All fourteen values are fixed at construction. buildUrl puts only
 * the user id and device parameters in the URL, and getPostParams sends the order, payment and
 * account fields as a form through AccountReplies.form. parseResponse decodes the body in place
 * and leaves the parsing and error checks to AccountReplies.parse. It stores the result under the
 * key that SubscriptionStatusRequest and TelcoSubscribeRequest also use, so the three replies
 * share one key.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionType;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a subscription order to the payment server, which answers the subscription as it then
 * stands.
 */
public class SubscribeRequest extends IxtaniaRequestBase {

    /**
     * Must end with a separator, since 'subscribe?' is appended to it directly.
     */
    private final String paymentUrl;
    private final String orderId;
    private final String email;
    private final String userId;
    private final SubscriptionType type;
    private final String authKey;
    private final String subscriptionOptions;
    private final String autoRenewal;
    private final String amount;
    /**
     * Sent as 1 or 0 rather than true or false.
     */
    private final boolean freeTrial;
    private final String paymentModeId;
    private final String payMode;
    private final String paymentToken;
    private final String gtl;

    public SubscribeRequest(Context context, String paymentUrl, String orderId, String email,
                            String userId, SubscriptionType type, String authKey,
                            String subscriptionOptions, String autoRenewal, String amount,
                            boolean freeTrial, String paymentModeId, String payMode,
                            String paymentToken, String gtl) {
        this.paymentUrl = paymentUrl;
        this.orderId = orderId;
        this.email = email;
        this.userId = userId;
        this.type = type;
        this.authKey = authKey;
        this.subscriptionOptions = subscriptionOptions;
        this.autoRenewal = autoRenewal;
        this.amount = amount;
        this.freeTrial = freeTrial;
        this.paymentModeId = paymentModeId;
        this.payMode = payMode;
        this.paymentToken = paymentToken;
        this.gtl = gtl;
    }

    @Override
    public int getRequestId() {
        return 200083;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Only user_id travels in the query; the order and payment details stay in the POST body
        // built below.
        return paymentUrl + "subscribe?" + AccountReplies.form("user_id", userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        // Decoding must come first, because AccountReplies.parse reads response.body as it then
        // stands.
        response.body = decodeBody(response.body);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("response_key_subscription_check",
                AccountReplies.parse(response, SubscriptionStatusResponse.class));
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // The arguments alternate name and value, in fourteen pairs, so fields must be added or
        // removed two at a time to keep names and values lined up; freeTrial is turned into 1 or 0
        // here.
        return AccountReplies.form("order_id", orderId, "email", email,
                "type", type, "key", authKey,
                "options", subscriptionOptions, "auto_renewal", autoRenewal, "amount", amount,
                "free_trial", freeTrial ? 1 : 0, "payment_mode_id", paymentModeId,
                "pay_mode", payMode, "payment_token", paymentToken, "gtl", gtl);
    }
}
