/*
 * Posts an operator-billed subscription: the user id and device parameters go in the URL, and the
 * key, PIN, album id, msisdn and IMSI go in the form body. The msisdn and IMSI arrive as plain
 * strings at construction, and no check on them is made here. parseResponse decodes the body and
 * stores the SubscriptionStatusResponse from AccountReplies.parse. It uses the same key as
 * SubscribeRequest and SubscriptionStatusRequest, so all three replies are read alike.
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
 * Subscribes through the mobile operator's billing, which answers the subscription as it then
 * stands. Its id is the subscription status's, as is the id its failures are reported with.
 */
public class TelcoSubscribeRequest extends IxtaniaRequestBase {

    /**
     * Must end with a separator, since 'telco/subscribe?' is appended to it directly.
     */
    private final String paymentUrl;
    private final String userId;
    private final String authKey;
    private final String pin;
    private final String albumId;
    private final String msisdn;
    private final String imsi;

    public TelcoSubscribeRequest(Context context, String paymentUrl, String userId,
                                 String authKey, String pin, String albumId, String msisdn,
                                 String imsi) {
        this.paymentUrl = paymentUrl;
        this.userId = userId;
        this.authKey = authKey;
        this.pin = pin;
        this.albumId = albumId;
        this.msisdn = msisdn;
        this.imsi = imsi;
    }

    @Override
    public int getRequestId() {
        return 200073;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Only user_id is in the query; the PIN and phone details travel in the POST body.
        return paymentUrl + "telco/subscribe?" + AccountReplies.form("user_id", userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        // Decoded in place first, because AccountReplies.parse reads response.body as it then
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
        // msisdn and imsi are null when the operator API did not give them; they are sent empty.
        return AccountReplies.form("key", authKey, "pin", pin, "album_id", albumId,
                "msisdn", msisdn, "imsi", imsi);
    }
}
