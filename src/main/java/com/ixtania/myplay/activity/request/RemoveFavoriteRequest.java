/*
 * Sends a GET that removes one content item from the user's favourites and returns the server's
 * reply as a BaseIxtaniaResponse. The media type is lower-cased once at construction, and buildUrl
 * encodes content id, user id and type with Uri.encode. parseResponse decodes the body and checks
 * for thread interruption both before and after parsing. It forces status 1 when the HTTP status
 * is 200 and converts any runtime failure into ApiTimeoutException.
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
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Removes one of the user's favourites; the counterpart of {@link AddFavoriteRequest}.
 */
public class RemoveFavoriteRequest extends IxtaniaRequestBase {

    private final String baseUrl;
    private final String userId;
    private final String mediaType;
    private final String contentId;

    public RemoveFavoriteRequest(String baseUrl,
                                 String userId,
                                 String mediaType,
                                 String contentId) {
        this.baseUrl = baseUrl;
        this.userId = userId;
        // Lower-cased once here, so the type parameter is the same whatever case callers use:
        // "Song" becomes "song". A null mediaType throws NullPointerException at construction.
        this.mediaType = mediaType.toLowerCase();
        this.contentId = contentId;
    }

    @Override
    public int getRequestId() {
        return 200202;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // content_id, user_id and type each go through Uri.encode, so spaces or & inside an id
        // cannot split the query.
        return baseUrl
                + "user/favorite/remove_favorite?"
                + "content_id="
                + Uri.encode(contentId)
                + "&user_id="
                + Uri.encode(userId)
                + "&type="
                + Uri.encode(mediaType)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // If the thread has been interrupted, parsing is skipped and NetworkRequestException is
        // thrown. The check repeats after parsing, so an interrupt at either point keeps the
        // result from being returned.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            BaseIxtaniaResponse ixtaniaResponse = gson.fromJson(response.body, BaseIxtaniaResponse.class);
            // Gson returns null for an empty body, which is reported like an unreadable reply.
            if (ixtaniaResponse == null) {
                throw new ApiTimeoutException();
            }
            // As for adding: status 1 is set only on HTTP 200.
            if (response.statusCode == 200) {
                // For any other HTTP status, the status parsed from the body is kept as it is.
                ixtaniaResponse.setStatus(1);
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            // Callers read the reply under this exact key.
            dataSet.put("result_key_remove_from_favorite", ixtaniaResponse);
            return dataSet;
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
