/*
 * Reports one play of a track with a GET to media/track_play and returns the play count from the
 * reply. The track id, user id and device parameters go in the query. parseResponse decodes the
 * body, takes the data element from MediaResponseReader.read, and reads its plays field as an int.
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
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts one play of a track for the user; the answer is the new play count.
 */
public class TrackPlayRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final Track track;
    private final String userId;

    public TrackPlayRequest(String serverUrl, String authKey, Track track, String userId) {
        this.serverUrl = serverUrl;
        this.track = track;
        this.userId = userId;
    }

    @Override
    public int getRequestId() {
        return 200071;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The track id is appended without encoding; a null track throws here.
        return serverUrl
                + "media/track_play?content_id=" + track.getId()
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
            // Any shape problem ends as ApiTimeoutException: data that isn't an object, no plays
            // field (get returns null, so getAsInt throws), or a value that isn't a number. For
            // example, {"plays": 12} gives 12.
            map.put("result_key_play_count", data.getAsJsonObject().get("plays").getAsInt());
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
