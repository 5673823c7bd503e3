/*
 * Loads the promo unit for the current user. buildUrl reads the user id from AppPreferences when
 * it runs and appends the device parameters. parseResponse maps the whole decoded body, envelope
 * included, with the TYPE_EXPOSE Gson into IxtaniaResponse<PromoUnit>; it does not go through
 * MediaResponseReader. A missing envelope or malformed JSON becomes ApiTimeoutException, while an
 * envelope without data is returned as a normal answer.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the promo unit (the banner the home and radio tabs show to the users it targets). The map
 * holds "response_key_user_detail": the PromoUnit, null when none is served.
 */
public class PromoUnitRequest extends IxtaniaRequestBase {

    /**
     * This is the base URL: "home/promo_unit" is appended directly, so it must end with a slash.
     */
    private final String serverUrl;

    public PromoUnitRequest(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public int getRequestId() {
        return 200019;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The user id is read each time buildUrl runs, so it is the id stored when the request is
        // sent, not when it was constructed.
        return serverUrl
                + "home/promo_unit?user_id="
                + Uri.encode(AppPreferences.getInstance(context).getUserId())
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // This check runs after decoding and before parsing, so a cancelled request skips the Gson
        // work and reports NetworkRequestException.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            // An empty body is replaced by "", which Gson maps to null instead of throwing; the
            // null check that follows turns that into ApiTimeoutException.
            IxtaniaResponse<PromoUnit> ixtaniaResponse = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE)
                    .fromJson(TextUtils.isEmpty(response.body) ? "" : response.body,
                            new TypeToken<IxtaniaResponse<PromoUnit>>() {
                            }.getType());
            if (ixtaniaResponse == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // getData is stored without a null check here, unlike RecentlyPlayedRequest and
            // RechargeRequest, so the value in the map may be null.
            map.put("response_key_user_detail", ixtaniaResponse.getData());
            return map;
        } catch (JsonParseException e) {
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
