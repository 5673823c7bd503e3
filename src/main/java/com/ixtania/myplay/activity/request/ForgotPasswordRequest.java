/*
 * Posts an e-mail address and a key to the forgot-password endpoint and returns the server's
 * message. The address is built when buildUrl runs, from the configured API server plus the path
 * given to the constructor. So a change in the server setting applies to any request whose URL is
 * built afterwards. The form body comes from AccountReplies.form. The answer is read by
 * AccountReplies.parseDone, and its exceptions pass straight to the caller.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a password reset to the account's e-mail.
 */
public class ForgotPasswordRequest extends IxtaniaRequestBase {

    private final String path;
    private final String key;
    private final String mail;

    /**
     * @param path the forgot-password address below the API server, from the resources
     */
    public ForgotPasswordRequest(String path, String key, String mail) {
        this.path = path;
        this.key = key;
        this.mail = mail;
    }

    @Override
    public int getRequestId() {
        return 200092;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // A resource string can't follow the server setting, so it holds the path only.
        return AppConfig.getInstance(context).getServerUrl() + path;
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException, ApiException {
        response.body = decodeBody(response.body);
        BaseIxtaniaResponse reply = AccountReplies.parseDone(response, BaseIxtaniaResponse.class);
        Map<String, Object> result = new HashMap<String, Object>();
        // The map holds only the "message" key, taken from the typed reply.
        result.put("message", reply.getMessage());
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // Pairs are given name first, then value: "email" with the address, then "key" with the
        // key.
        return AccountReplies.form("email", mail, "key", key);
    }
}
