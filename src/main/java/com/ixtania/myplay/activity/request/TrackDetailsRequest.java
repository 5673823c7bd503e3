/*
 * Fetches related videos with a GET to media/related_videos and returns them as a list of
 * MediaItem. The query is built from the parent id, content type, media type, user id and images
 * setting, plus the device parameters. parseResponse decodes the body and lets
 * MediaResponseReader.read check the reply and give back its data element. It then maps that
 * element with Gson; only a Gson parse failure becomes ApiTimeoutException here, and other
 * failures come from read.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The videos related to an item: those of its album (the parent id), or else of its artists.
 */
public class TrackDetailsRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String parentId;
    /**
     * Sent as its constant name in lower case, so a constant named FOO_BAR is sent as foo_bar; a
     * null contentType throws in buildUrl.
     */
    private final MediaContentType contentType;
    /**
     * Turned into its query value by MediaResponseReader.typeName, not by name() as contentType
     * is.
     */
    private final MediaType mediaType;
    private final String images;
    private final String userId;

    public TrackDetailsRequest(String serverUrl, String parentId, MediaContentType contentType,
                               MediaType mediaType, String authKey, String images, String userId) {
        this.serverUrl = serverUrl;
        this.parentId = parentId;
        this.contentType = contentType;
        this.mediaType = mediaType;
        this.images = images;
        this.userId = userId;
    }

    @Override
    public int getRequestId() {
        return 200042;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // parentId, userId and images go through MediaResponseReader.encode, while the two type
        // values are appended as they are produced.
        return serverUrl
                + "media/related_videos?content_id=" + MediaResponseReader.encode(parentId)
                + "&content_type=" + contentType.name().toLowerCase()
                + "&type=" + MediaResponseReader.typeName(mediaType)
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
            // The anonymous TypeToken subclass keeps the List<MediaItem> element type, which
            // List.class would lose; a null or JSON null data element gives a null list, not an
            // empty one.
            List<MediaItem> items = gson.fromJson(data, new TypeToken<List<MediaItem>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            // The list is the map's only entry.
            map.put("response_key_related_video", items);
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
