/*
 * Posts one entry to the user's activity log and reads back the log's new state. The URL is fixed
 * under the server root, and the body is form-encoded from the user id followed by the caller's
 * parameters. The answer is decoded and handed to the parser in ActivityDeleteRequest, so adding
 * and deleting yield maps of the same shape. getCacheKey always gives null, so nothing is cached.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;

import java.util.Map;

/**
 * Appends one entry, made of the given parameters, to the user's activity log.
 */
public class ActivityLogRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final Map<String, String> params;

    /**
     * params may be null. The map is kept by reference and only read when getPostParams runs, so
     * changes made to it before then show in the body.
     */
    public ActivityLogRequest(String serverUrl, String userId, Map<String, String> params) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.params = params;
    }

    @Override
    public int getRequestId() {
        return 200468;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // serverUrl is joined as is, so it must end with a slash: a root of "api/" gives
        // "api/library/activity".
        return serverUrl + "library/activity";
    }

    /**
     * The map holds "response_key_activity_count": the number of entries the log now holds.
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        // The body is decoded before the shared reader sees it.
        return ActivityDeleteRequest.parseActivityAnswer(decodeBody(response.body));
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // user_id always comes first, and each extra pair follows after '&' with key and value
        // percent-encoded by Uri.encode: {"a b": "x&y"} adds "&a%20b=x%26y".
        StringBuilder body = new StringBuilder("user_id=").append(Uri.encode(userId));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.append('&').append(Uri.encode(param.getKey())).append('=')
                        .append(Uri.encode(param.getValue()));
            }
        }
        return body.toString();
    }
}
