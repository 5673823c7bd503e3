/*
 * Posts a social-network login or sign-up and returns the server's LoginResponse under
 * "response_key_login", the same key SilentUserRequest uses. The user id goes in the URL with the
 * device parameters, while the provider and a login flag go in the body. Reading the answer is
 * left to AccountReplies.parseDone, and unlike SilentUserRequest, nothing is stored.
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
 * Logs the user in, or signs them up, through a social network.
 */
public class SocialLoginRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final String type;
    private final boolean isLogin;

    public SocialLoginRequest(String serverUrl, String userId, String type, boolean isLogin) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        // The social network, e.g. "facebook".
        this.type = type;
        this.isLogin = isLogin;
    }

    @Override
    public int getRequestId() {
        return 200089;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        return serverUrl + "account/social_login?" + AccountReplies.form("user_id", userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException, ApiException {
        response.body = decodeBody(response.body);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("response_key_login", AccountReplies.parseDone(response, LoginResponse.class));
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // isLogin is sent as is_login=1 for a login and is_login=0 for a sign-up; the provider is
        // the type given to the constructor.
        return AccountReplies.form("provider", type,
                "is_login", isLogin ? 1 : 0);
    }
}
