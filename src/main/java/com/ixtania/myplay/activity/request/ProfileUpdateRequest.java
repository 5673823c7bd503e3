/*
 * Sends a profile update for one user as a POST whose parameters all sit in the URL: the pair from
 * AccountReplies.form and the device parameters. parseResponse decodes the body and stops with
 * NetworkRequestException if the thread has been interrupted. Otherwise it reads the "response"
 * object with org.json and maps it with Gson to UserProfileResponse, stored under
 * "response_key_user_detail".
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.UserProfileResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to update the user's profile and answers the profile it then holds.
 */
public class ProfileUpdateRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;

    public ProfileUpdateRequest(String serverUrl, String userId) {
        this.serverUrl = serverUrl;
        this.userId = userId;
    }

    @Override
    public int getRequestId() {
        return 200082;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The query string starts right after the "?" with the text AccountReplies.form returns
        // for user_id, and DeviceInfo's parameters follow it.
        return serverUrl + "account/profile/update?" + AccountReplies.form("user_id", userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // isInterrupted leaves the flag set, so callers further up still see the cancellation
        // after this throws.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        // The inner object is turned back into a string so that Gson maps only the profile, not
        // the surrounding reply.
        try {
            // As for the profile read, the profile sits under the "response" key.
            String profile = new JSONObject(response.body).getJSONObject("response").toString();
            result.put("response_key_user_detail", GsonProvider.getInstance()
                    .getGson(GsonProvider.TYPE_DEFAULT).fromJson(profile, UserProfileResponse.class));
        } catch (JSONException | RuntimeException e) {
            // JSONException covers a body that is not a JSON object or that has no "response"
            // object. RuntimeException also catches Gson's JsonParseException while the profile is
            // mapped. Both become ApiTimeoutException.
            throw new ApiTimeoutException();
        }
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        // It is a POST, but getPostParams returns null, so the user id and device parameters reach
        // the server only through the query string.
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        return null;
    }
}
