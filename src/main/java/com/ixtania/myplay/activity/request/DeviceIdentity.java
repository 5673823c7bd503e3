/*
 * Registers the hardware id with the server and stores the device id it returns. buildUrl builds
 * the query from the hardware id and device parameters, and also keeps the Context. parseResponse
 * later needs that Context to write the id into AppPreferences, so buildUrl must run first on the
 * same instance. Any answer without a readable "device_id" ends as ApiTimeoutException.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for this device's id and keeps it in the preferences. The result map stays
 * empty.
 */
public class DeviceIdentity extends IxtaniaRequestBase {

    private final String url;
    /**
     * Null until buildUrl runs.
     */
    private Context context;

    public DeviceIdentity(String url) {
        this.url = url;
    }

    @Override
    public int getRequestId() {
        return 200088;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Kept for parseResponse, which stores the id.
        this.context = context;
        // The pair is built by AccountReplies.form; device parameters follow after it.
        return url + "?" + AccountReplies.form("hardware_id",
                DeviceInfo.getInstance(context).getHardwareId())
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            // A body that is not a JSON object or lacks "device_id" throws JSONException, which is
            // caught below.
            String deviceId = new JSONObject(response.body).getString("device_id");
            // The id is saved before the result returns, so callers read it from the preferences,
            // not from the map.
            AppPreferences.getInstance(context).setDeviceId(deviceId);
        } catch (JSONException | RuntimeException e) {
            throw new ApiTimeoutException();
        }
        return new HashMap<String, Object>();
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
