/*
 * Asks the server, with a GET query, to add a content item of a given type to the user's
 * playlists, and returns the reply mapped whole onto a PlaylistResponse. The user id is read from
 * AppPreferences each time the URL is built, not when the request is constructed. Cancellation, an
 * empty reply or any runtime failure while mapping stops the request with an exception.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds an album, playlist or song to the current user's playlist library, as a playlist of the
 * user's own.
 */
public class PlaylistAddRequest extends IxtaniaRequestBase {

    private final String url;
    private final String contentId;
    /**
     * This is sent unchanged as "type", so it must already be in the form the server uses.
     */
    private final String mediaType;

    public PlaylistAddRequest(String url, String contentId, String mediaType) {
        this.url = url;
        this.contentId = contentId;
        this.mediaType = mediaType;
    }

    @Override
    public int getRequestId() {
        return 200462;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // For example, contentId "12" gives "?content_id=12&type=…&user_id=…". No device
        // parameters are added.
        return url + "?content_id=" + Uri.encode(contentId)
                + "&type=" + Uri.encode(mediaType)
                + "&user_id=" + Uri.encode(AppPreferences.getInstance(context).getUserId());
    }

    /**
     * The map holds "response_key_playist": the new playlist as the server gives it.
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // Cancellation is checked before parsing, so a cancelled add returns nothing.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // The status code is not looked at; whatever the server sends is mapped. Gson returns
            // null for an empty body, which is rejected below.
            PlaylistResponse answer = gson.fromJson(response.body, PlaylistResponse.class);
            if (answer == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // The key is spelled "response_key_playist", and readers of the map must use exactly
            // that spelling.
            map.put("response_key_playist", answer);
            return map;
        } catch (RuntimeException e) {
            // Bad JSON or a missing part.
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
