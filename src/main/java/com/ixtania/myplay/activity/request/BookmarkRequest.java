/*
 * Saves a bookmark for one content item with a GET to a caller-given endpoint. The user id is not
 * passed in; it is read from AppPreferences each time the URL is built, so it reflects the id
 * stored at that moment. The whole body binds to BaseIxtaniaResponse and is returned as is,
 * leaving the check of its code to the caller. Nothing is cached.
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
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Bookmarks an item for the current user.
 */
public class BookmarkRequest extends IxtaniaRequestBase {

    private final String url;
    private final String contentId;
    private final String mediaType;

    public BookmarkRequest(String url, String contentId, String mediaType) {
        this.url = url;
        this.contentId = contentId;
        this.mediaType = mediaType;
    }

    @Override
    public int getRequestId() {
        return 200461;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // url is a full endpoint, and the query starts here. Values pass through Uri.encode, so a
        // space becomes %20, not '+'.
        return url + "?content_id=" + Uri.encode(contentId)
                + "&type=" + Uri.encode(mediaType)
                + "&user_id=" + Uri.encode(AppPreferences.getInstance(context).getUserId());
    }

    /**
     * The map holds "result_key_bookmark": the server's answer (code 1 when saved).
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // Checked after decoding, so a cancelled bookmark call stops before any parsing.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            BaseIxtaniaResponse answer = gson.fromJson(response.body, BaseIxtaniaResponse.class);
            // Gson gives null for an empty body, and that case is reported like a parse failure.
            if (answer == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_bookmark", answer);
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
