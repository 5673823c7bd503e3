/*
 * Posts the e-mail for an order to the payment server, with the order id in the query. The reply
 * is read by AccountReplies.parse as a BaseIxtaniaResponse and returned under
 * "response_key_payment".
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the payment server whether an order is paid. Status 1 = paid.
 */
public class PaymentRequest extends IxtaniaRequestBase {

    private final String paymentUrl;
    private final String orderId;
    private final String email;

    public PaymentRequest(Context context, String paymentUrl, String orderId, String email) {
        this.paymentUrl = paymentUrl;
        this.orderId = orderId;
        this.email = email;
    }

    @Override
    public int getRequestId() {
        return 200084;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // paymentUrl is a prefix that the "order" path follows. order_id is the only query value
        // besides the device parameters.
        return paymentUrl + "order?" + AccountReplies.form("order_id", orderId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        response.body = decodeBody(response.body);
        Map<String, Object> result = new HashMap<String, Object>();
        // Only ApiTimeoutException and NetworkRequestException are declared, so
        // AccountReplies.parse can raise no other checked exception here.
        result.put("response_key_payment",
                AccountReplies.parse(response, BaseIxtaniaResponse.class));
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // The e-mail travels in the POST body, not in the URL.
        return AccountReplies.form("email", email);
    }
}
