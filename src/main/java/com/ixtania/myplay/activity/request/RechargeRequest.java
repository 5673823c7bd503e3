/*
 * Loads the recharge plans on offer. buildUrl appends the user id from AppPreferences and the
 * language straight onto rechargeListUrl, with no DeviceInfo parameters. parseResponse maps the
 * decoded body with the TYPE_EXPOSE Gson into IxtaniaResponse<List<RechargePlan>> and returns the
 * list under "response". It makes the same interruption, empty-body and null-data checks as the
 * recently played request.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.RechargePlan;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the recharge plans on offer, named in the language given.
 */
public class RechargeRequest extends IxtaniaRequestBase {

    /**
     * This is a full endpoint, not a base URL. buildUrl starts the query with "?", so this value
     * must carry no query string of its own; a value ending in "/plans" gives
     * "/plans?user_id=...&language=...".
     */
    private final String rechargeListUrl;
    private final String language;

    public RechargeRequest(String rechargeListUrl, String language) {
        this.rechargeListUrl = rechargeListUrl;
        this.language = language;
    }

    @Override
    public int getRequestId() {
        return 200424;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Unlike the requests built on serverUrl, no device parameters are appended. A null
        // language is sent as an empty value.
        return rechargeListUrl
                + "?user_id=" + Uri.encode(AppPreferences.getInstance(context).getUserId())
                + "&language=" + Uri.encode(language == null ? "" : language);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // The thread is checked before parsing, so a cancelled request skips the Gson work and
        // reports NetworkRequestException.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            Type type = new TypeToken<IxtaniaResponse<List<RechargePlan>>>() {
            }.getType();
            IxtaniaResponse<List<RechargePlan>> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            // An empty body maps to null and fails here. An empty plan list passes, because only
            // null data is rejected.
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response", ixtaniaResponse.getData());
            return map;
        } catch (JsonParseException e) {
            // Malformed JSON, or JSON of the wrong shape for the plan list, is reported as
            // ApiTimeoutException.
            throw new ApiTimeoutException();
        }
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
