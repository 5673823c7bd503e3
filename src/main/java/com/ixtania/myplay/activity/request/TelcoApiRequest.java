/*
 * Fetches the SIM's number and IMSI with a GET to a path on the configured payment server, and
 * returns them as two strings. buildUrl joins the server address from AppConfig with the given
 * path and adds no device parameters or user id. parseResponse decodes the body and reads the
 * msisdn and imsi fields of its JSON object.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.preferences.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the mobile operator's API for the SIM's phone number (msisdn) and IMSI.
 */
public class TelcoApiRequest extends IxtaniaRequestBase {

    /**
     * Appended as is, with no separator added or removed between it and the server address.
     */
    private final String path;

    /**
     * @param path the operator API's address below the payment server, from the resources
     */
    public TelcoApiRequest(Context context, String path) {
        this.path = path;
    }

    @Override
    public int getRequestId() {
        return 200086;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // A resource string can't follow the server setting, so it holds the path only.
        return AppConfig.getInstance(context).getPaymentServerUrl() + path;
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // An interrupted thread stops here, before the JSON is read.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            // Both fields are required: a missing msisdn or imsi, a body that isn't a JSON object,
            // or a null body makes the constructor or getString throw. All of these are reported
            // as ApiTimeoutException, so a map with only one value is never returned.
            JSONObject telco = new JSONObject(response.body);
            result.put("response_key_msisdn", telco.getString("msisdn"));
            result.put("response_key_imsi", telco.getString("imsi"));
        } catch (JSONException | RuntimeException e) {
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
