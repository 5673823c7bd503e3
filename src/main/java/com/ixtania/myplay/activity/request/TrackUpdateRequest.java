/*
 * Changes a saved track's title and album with a POST to media/track_update and returns the user's
 * saved tracks as a list of Track. The URL carries nothing but the path. The track id, new title,
 * album, original title, images setting and user id form the body. parseResponse decodes the body,
 * takes the data element from MediaResponseReader.read, and reads it with Gson under the same
 * result key as TrackSaveRequest.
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
 * Changes the title and album name of one of the user's saved tracks; the answer lists the saved tracks.
 */
public class TrackUpdateRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    /**
     * Only its id is used; the new titles come from trackTitle and albumTitle, not from this
     * object.
     */
    private final Track track;
    private final String trackTitle;
    private final String albumTitle;
    private final String images;
    /**
     * Sent as original_title beside the new title; this class never compares the two.
     */
    private final String originalTitle;

    public TrackUpdateRequest(String serverUrl, String authKey, String userId, Track track,
                              String trackTitle, String albumTitle, String images,
                              String originalTitle) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.track = track;
        this.trackTitle = trackTitle;
        this.albumTitle = albumTitle;
        this.images = images;
        this.originalTitle = originalTitle;
    }

    @Override
    public int getRequestId() {
        return 200074;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // No query or device parameters are added, unlike the GET requests.
        return serverUrl + "media/track_update";
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // Gson parse errors become ApiTimeoutException; other failures come from
            // MediaResponseReader.read.
            List<Track> tracks = gson.fromJson(data, new TypeToken<List<Track>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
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
        // The id is written without encoding and a null track throws here, while every text value
        // is passed through MediaResponseReader.encode.
        return "content_id=" + track.getId()
                + "&title=" + MediaResponseReader.encode(trackTitle)
                + "&album=" + MediaResponseReader.encode(albumTitle)
                + "&original_title=" + MediaResponseReader.encode(originalTitle)
                + "&images=" + MediaResponseReader.encode(images)
                + "&user_id=" + MediaResponseReader.encode(userId);
    }
}
