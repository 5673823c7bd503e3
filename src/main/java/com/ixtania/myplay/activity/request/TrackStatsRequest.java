/*
 * Reads an item's play and favourite counts with a GET to media/track_stats and returns both as
 * ints. Every query value is passed through MediaResponseReader.encode, and then the device
 * parameters are added. parseResponse decodes the body, takes the data element from
 * MediaResponseReader.read, and reads its plays and favorites fields.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * How often an item was played and how many made it a favourite.
 */
public class TrackStatsRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String contentId;
    private final String mediaType;
    /**
     * page and size are strings sent as given; no number check is made here.
     */
    private final String page;
    private final String size;
    private final String userId;

    public TrackStatsRequest(String serverUrl, String authKey, String contentId, String mediaType,
                             String page, String size, String userId) {
        this.serverUrl = serverUrl;
        this.contentId = contentId;
        this.mediaType = mediaType;
        this.page = page;
        this.size = size;
        this.userId = userId;
    }

    @Override
    public int getRequestId() {
        return 200066;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        return serverUrl
                + "media/track_stats?content_id=" + MediaResponseReader.encode(contentId)
                + "&type=" + MediaResponseReader.encode(mediaType)
                + "&page=" + MediaResponseReader.encode(page)
                + "&size=" + MediaResponseReader.encode(size)
                + "&user_id=" + MediaResponseReader.encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            // Both fields are required: a missing one, a non-number, or data that isn't an object
            // throws a runtime exception that becomes ApiTimeoutException, so a map with one count
            // is never returned. For example, {"plays": 7, "favorites": 2} gives 7 and 2 under the
            // two keys. The play key is the one TrackPlayRequest uses.
            map.put("result_key_play_count", data.getAsJsonObject().get("plays").getAsInt());
            map.put("result_key_favorite_count", data.getAsJsonObject().get("favorites").getAsInt());
            return map;
        } catch (RuntimeException e) {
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
