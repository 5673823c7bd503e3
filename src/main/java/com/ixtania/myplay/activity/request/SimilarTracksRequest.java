/*
 * Fetches, with a GET, items similar to a given MediaItem and returns them as a list under
 * "result_key_object_media_items". SimilarContentRequest uses the same key, so both results can be
 * read the same way. The item supplies the content id and type for the query. Parsing hands the
 * decoded answer to MediaResponseReader.read and maps the returned element with Gson.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items like the given one: albums or playlists for a set, songs for a song, sharing its genre or language.
 */
public class SimilarTracksRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final MediaItem mediaItem;
    private final String images;

    public SimilarTracksRequest(String serverUrl, String authKey, String userId,
                                MediaItem mediaItem, String images) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.mediaItem = mediaItem;
        this.images = images;
    }

    @Override
    public int getRequestId() {
        return 200067;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The item's id goes in as it is, without encoding, and its media type is named by
        // MediaResponseReader.typeName. The user id and images value are encoded, and the device
        // parameters follow.
        return serverUrl
                + "media/similar_tracks?content_id=" + mediaItem.getId()
                + "&type=" + MediaResponseReader.typeName(mediaItem.getMediaType())
                + "&user_id=" + MediaResponseReader.encode(userId)
                + "&images=" + MediaResponseReader.encode(images)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // Answer checks are left to MediaResponseReader.read; this method only turns its element
        // into items.
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // TypeToken keeps the element type at run time, so each entry becomes a MediaItem.
            List<MediaItem> items = gson.fromJson(data, new TypeToken<List<MediaItem>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_object_media_items", items);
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
