/*
 * Asks a version-check endpoint whether a build newer than the installed one exists. The query
 * carries the package and version names, joined by AccountReplies.form, followed by the device
 * parameters. The reply is a JSON object whose optional "update" member is bound to a
 * NewVersionCheckResponse with the default Gson and stored under "response_key_version_check". Any
 * parse failure surfaces as ApiTimeoutException. A thread interrupted while the body was decoded
 * ends with NetworkRequestException.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the installed version to the version check, which answers an update when a newer one
 * exists.
 */
public class AppUpdateRequest extends IxtaniaRequestBase {

    private final String versionCheckUrl;
    private final String packageName;
    private final String versionName;

    public AppUpdateRequest(String versionCheckUrl, String packageName, String versionName) {
        this.versionCheckUrl = versionCheckUrl;
        this.packageName = packageName;
        this.versionName = versionName;
    }

    @Override
    public int getRequestId() {
        return 200076;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The '?' is added here, so versionCheckUrl must carry no query of its own. The device
        // parameters are appended straight after the form pairs with no separator added.
        return versionCheckUrl + "?" + AccountReplies.form("package", packageName,
                "version", versionName) + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        // The decoded text replaces the raw body on the shared response object, so anything
        // reading it later sees the decoded form.
        response.body = decodeBody(response.body);
        // Checked after decoding, so a cancelled request is dropped before any JSON work is done.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // Without an "update" the installed version is the latest: the result stays empty,
            // and the listener offers no update.
            JSONObject reply = new JSONObject(response.body);
            if (reply.has("update")) {
                result.put("response_key_version_check", GsonProvider.getInstance()
                        .getGson(GsonProvider.TYPE_DEFAULT)
                        .fromJson(reply.getJSONObject("update").toString(),
                                NewVersionCheckResponse.class));
            }
        } catch (JSONException | RuntimeException e) {
            // Malformed JSON and a Gson failure on the "update" object both end here, so callers
            // see one error type for any unreadable reply.
            throw new ApiTimeoutException();
        }
        return result;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPostParams() {
        return null;
    }
}
