/*
 * Builds the GET for one page of recommended artists and turns the reply into a list of media
 * items. The constructor fixes the server URL, user id, page and size. buildUrl, getMethod and
 * parseResponse supply the URL, verb and reply mapping that IxtaniaRequestBase declares.
 * parseResponse decodes the body, hands it to MediaResponseReader.read to get the data element,
 * and maps that element to a list stored under one key. getCacheKey returns null, so nothing is
 * cached.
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
 * A page of the artists recommended to the user (those the user does not follow yet).
 */
public class RecommendedArtistsRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final int page;
    private final int size;

    /**
     * @param page the page, from 1.
     */
    public RecommendedArtistsRequest(String serverUrl, String userId, int page, int size) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.page = page;
        this.size = size;
    }

    @Override
    public int getRequestId() {
        return 200456;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // page and size are ints, so they need no encoding; size is sent under the name limit. The
        // device parameters string is appended straight after the limit value, so any parameters
        // it holds need their own leading &.
        return serverUrl
                + "media/recommended_artists?user_id=" + MediaResponseReader.encode(userId)
                + "&page=" + page + "&limit=" + size
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // The body is replaced by its decoded form before reading, so every later use of
        // response.body sees the decoded text.
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // Gson returns null for a null or JSON-null element, so a reply without data stores a
            // null list under the key rather than throwing.
            List<MediaItem> items = gson.fromJson(data, new TypeToken<List<MediaItem>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_profile_favorite_media_items", items);
            return map;
        } catch (JsonParseException e) {
            // Malformed items surface as ApiTimeoutException, so a caller sees them the same way
            // as an unreadable reply.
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
