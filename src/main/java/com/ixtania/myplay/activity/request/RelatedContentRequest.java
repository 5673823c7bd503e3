/*
 * Fetches items related to one content item, filtered by media type, language and genre, and
 * returns them as a list of media items. buildUrl puts every filter into the query string, each
 * passed through MediaResponseReader.encode. parseResponse decodes the body, extracts the data
 * element with MediaResponseReader.read and maps it to List<MediaItem>. Malformed JSON surfaces as
 * ApiTimeoutException, and nothing is cached.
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
 * Items of a type related to one item by language or genre, from the social server.
 */
public class RelatedContentRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String contentId;
    private final String mediaType;
    private final String userId;
    private final String language;
    private final String genre;

    /**
     * Neither context nor authKey is stored, so the URL this request builds carries no auth key.
     */
    public RelatedContentRequest(Context context, String serverUrl, String authKey,
                                 String contentId, String mediaType, String userId, String language,
                                 String genre) {
        this.serverUrl = serverUrl;
        this.contentId = contentId;
        this.mediaType = mediaType;
        this.userId = userId;
        this.language = language;
        this.genre = genre;
    }

    @Override
    public int getRequestId() {
        return 200069;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The parameter order is fixed: content_id, type, language, genre, user_id, then the
        // device parameters appended straight after user_id. A null language or genre is handed to
        // MediaResponseReader.encode as it is.
        return serverUrl
                + "media/related?content_id=" + MediaResponseReader.encode(contentId)
                + "&type=" + MediaResponseReader.encode(mediaType)
                + "&language=" + MediaResponseReader.encode(language)
                + "&genre=" + MediaResponseReader.encode(genre)
                + "&user_id=" + MediaResponseReader.encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // The body is decoded first, so MediaResponseReader.read works on the decoded text.
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // Gson returns null for a null or JSON-null element, so a reply without data stores a
            // null list rather than throwing.
            List<MediaItem> items = gson.fromJson(data, new TypeToken<List<MediaItem>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            // The key is the same whatever media type was asked for; consumers look the list up by
            // this exact string.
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
