/*
 * Posts the SIM's IMSI and operator, with a login flag, for a user. The reply from
 * AccountReplies.parseDone is returned as a LoginResponse under "response_key_login". The user id
 * goes in the query and everything else in the form body.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.LoginResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the user in by the SIM: its IMSI and the mobile operator.
 */
public class PhoneLoginRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    /**
     * This is sent as is_login=1 when true and 0 when false.
     */
    private final boolean isLogin;
    private final String imsi;
    private final Integer operator;

    public PhoneLoginRequest(String serverUrl, String userId, boolean isLogin, String imsi,
                             Integer operator) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.isLogin = isLogin;
        this.imsi = imsi;
        this.operator = operator;
    }

    @Override
    public int getRequestId() {
        return 200090;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // serverUrl is a prefix that the account path follows. Only user_id and the device
        // parameters go in the URL.
        return serverUrl + "account/phone_login?" + AccountReplies.form("user_id", userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException, ApiException {
        response.body = decodeBody(response.body);
        Map<String, Object> result = new HashMap<String, Object>();
        // ApiException is declared here, unlike in PaymentRequest, which reads its reply with
        // parse instead of parseDone.
        result.put("response_key_login", AccountReplies.parseDone(response, LoginResponse.class));
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // A null operator is sent empty.
        return AccountReplies.form("is_login", isLogin ? 1 : 0,
                "imsi", imsi, "operator", operator);
    }
}
