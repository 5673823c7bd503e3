/*
 * Sends one account request by POST. The constructor fixes the server URL, the parameters and the
 * login type. buildUrl puts the login type and the device into the query, and getPostParams turns
 * the parameters into a form body. parseResponse returns the parsed LoginResponse, its message and
 * the login type under fixed keys.
 */
package com.ixtania.myplay.activity.operations.requests;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.LoginResponse;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.request.AccountReplies;
import com.ixtania.myplay.activity.request.IxtaniaRequestBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in, signs up or asks for a PIN, as the login type says, sending the given parameters.
 */
public class LoginRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final Map<String, Object> params;
    private final IxtaniaLoginType loginType;

    public LoginRequest(Context context, Map<String, Object> params,
                        IxtaniaLoginType loginType) {
        // The server URL is read once here, so a later configuration change does not alter a
        // request already built.
        this.serverUrl = AppConfig.getInstance(context).getServerUrl();
        // null for the sign-up form request, which sends no parameters.
        this.params = params;
        this.loginType = loginType;
    }

    @Override
    public int getRequestId() {
        return 200451;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // serverUrl must end with "/", because "account/login" is appended directly. The query
        // then gets the login type's constant name and the device parameters, which start with
        // "&".
        return serverUrl + "account/login?login_type=" + loginType.name()
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException, ApiException {
        response.body = decodeBody(response.body);
        // Parsing of account replies and handling of their failures are left to
        // AccountReplies.parseDone.
        LoginResponse loginResponse = AccountReplies.parseDone(response, LoginResponse.class);
        Map<String, Object> result = new HashMap<String, Object>();
        // The type tells a PIN resend apart from a completed login.
        result.put("response_key_object_login_type", loginType);
        result.put("message", loginResponse.getMessage());
        result.put("response_key_login", loginResponse);
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        if (params == null) {
            return "";
        }
        // Flattens the map into alternating key and value slots in the map's iteration order, so
        // {"a"=1, "b"=2} gives ["a", 1, "b", 2], twice the map's size.
        Object[] form = new Object[params.size() * 2];
        int i = 0;
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form[i++] = param.getKey();
            form[i++] = param.getValue();
        }
        return AccountReplies.form(form);
    }
}
