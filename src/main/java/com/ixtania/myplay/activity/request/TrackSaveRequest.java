/*
 * Saves a track with a POST to media/track_save and returns the user's saved tracks as a list of
 * Track. The URL carries no query and no device parameters; the track id, title and user id go in
 * the form body. parseResponse decodes the body, has MediaResponseReader.read give back its data
 * element, and reads that element with Gson.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves a track to the user's saved tracks; the answer lists them all.
 */
public class TrackSaveRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final Track track;
    private final String userId;

    public TrackSaveRequest(String serverUrl, String authKey, Track track, String userId) {
        this.serverUrl = serverUrl;
        this.track = track;
        this.userId = userId;
    }

    @Override
    public int getRequestId() {
        return 200072;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // No device parameters are added here, unlike the GET requests in this package.
        return serverUrl + "media/track_save";
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // A Gson parse failure becomes ApiTimeoutException; a null or JSON null data element
            // gives a null list.
            List<Track> tracks = gson.fromJson(data, new TypeToken<List<Track>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            // Uses the same key as TrackInfoRequest and TrackUpdateRequest, so their track lists
            // are read alike.
            map.put("result_key_object_tracks", tracks);
            return map;
        } catch (JsonParseException e) {
            throw new ApiTimeoutException();
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // The id is written as is, while the title and user id are encoded, so an ampersand inside
        // a title can't start a new field.
        return "content_id=" + track.getId()
                + "&title=" + MediaResponseReader.encode(track.getTitle())
                + "&user_id=" + MediaResponseReader.encode(userId);
    }
}
