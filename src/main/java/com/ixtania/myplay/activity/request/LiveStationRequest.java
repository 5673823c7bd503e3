/*
 * Fetches one live station. buildUrl adds the station id, the user id and the device parameters to
 * the server base. parseResponse decodes the body, takes its "response" member through
 * MediaResponseReader and maps it onto a LiveStation. Cancellation, error statuses and unreadable
 * bodies come out as the exceptions MediaResponseReader.read throws, and a reply that can't be
 * mapped is reported as ApiTimeoutException.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A live radio station to play. The map holds "result_key_object_media_item" (LiveStation).
 */
public class LiveStationRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final String stationId;

    public LiveStationRequest(String serverUrl, String userId, String stationId) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.stationId = stationId;
    }

    @Override
    public int getRequestId() {
        return 200064;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // serverUrl is used as a plain prefix, so it must end where a path can follow. A null id
        // is sent as an empty value: station "12 a" with no user gives
        // "media/live_station?station_id=12%20a&user_id=" followed by the device parameters.
        return serverUrl
                + "media/live_station?station_id=" + MediaResponseReader.encode(stationId)
                + "&user_id=" + MediaResponseReader.encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // The body is replaced by its decoded form before reading, because MediaResponseReader
        // parses response.body as JSON.
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // If "response" has the wrong shape, such as a string where an object is expected,
            // Gson throws JsonParseException. That ends as ApiTimeoutException, the same as a null
            // result.
            LiveStation station = gson.fromJson(data, LiveStation.class);
            if (station == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_object_media_item", station);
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
