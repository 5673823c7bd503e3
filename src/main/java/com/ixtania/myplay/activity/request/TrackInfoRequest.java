/*
 * Asks media/track_info for the tracks of a media item with a GET. It returns both the item that
 * was asked about and the parsed track list. The query uses the item's id and media type, the user
 * id and the images setting, then the device parameters. parseResponse decodes the body in place
 * and has MediaResponseReader.read check it and give back its data element, which Gson reads as a
 * list of Track.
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
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The playable tracks of an item, with their stream URLs: the track itself, or the tracks of an
 * album or playlist.
 */
public class TrackInfoRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    /**
     * Kept so parseResponse can hand the same item back beside its tracks, letting the caller
     * match the reply to what it asked for.
     */
    private final MediaItem mediaItem;
    private final String images;

    public TrackInfoRequest(String serverUrl, String userId, MediaItem mediaItem, String images) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.mediaItem = mediaItem;
        this.images = images;
    }

    @Override
    public int getRequestId() {
        return 200016;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The item id is appended without encoding, unlike userId and images; a null mediaItem
        // throws here.
        return serverUrl
                + "media/track_info?content_id=" + mediaItem.getId()
                + "&type=" + MediaResponseReader.typeName(mediaItem.getMediaType())
                + "&user_id=" + MediaResponseReader.encode(userId)
                + "&images=" + MediaResponseReader.encode(images)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // A JSON parse failure becomes ApiTimeoutException; a null or JSON null data element
            // yields a null list rather than an empty one.
            List<Track> tracks = gson.fromJson(data, new TypeToken<List<Track>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            // The returned item is the same object that was passed to the constructor, not one
            // rebuilt from the reply.
            map.put("response_key_media_item", mediaItem);
            map.put("result_key_object_tracks", tracks);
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
