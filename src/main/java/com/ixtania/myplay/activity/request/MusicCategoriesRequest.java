/*
 * Fetches the music categories for a content type, a user and an optional filter. The answer is
 * read with the expose-aware Gson as an IxtaniaResponse wrapping one MusicCategoriesResponse. Only
 * the wrapped data is returned, under "result_key_object_categories". Cancellation, an empty body,
 * missing data or malformed JSON all stop the request with an exception.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the music categories: the content languages and the genres offered in each.
 */
public class MusicCategoriesRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String authKey;
    /**
     * This must be non-null, since buildUrl calls toString on it.
     */
    private final MediaContentType contentType;
    private final String userId;
    private final String filter;

    public MusicCategoriesRequest(Context context, String serverUrl, String authKey,
                                  MediaContentType contentType, String userId, String filter) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.contentType = contentType;
        this.userId = userId;
        this.filter = filter;
    }

    @Override
    public int getRequestId() {
        return 200017;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Locale.ROOT keeps the lower-casing independent of the device language. Only the filter
        // is null-checked before encoding; a null filter gives "&filter=" followed by the device
        // parameters.
        return serverUrl
                + "home/music_categories?content_type="
                + contentType.toString().toLowerCase(Locale.ROOT)
                + "&auth_key=" + Uri.encode(authKey)
                + "&user_id=" + Uri.encode(userId)
                + "&filter=" + Uri.encode(filter == null ? "" : filter)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // Cancellation is checked before parsing, so a cancelled load does no JSON work.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            // The TypeToken subclass keeps the generic argument, so Gson knows to build a
            // MusicCategoriesResponse inside the wrapper.
            Type type = new TypeToken<IxtaniaResponse<MusicCategoriesResponse>>() {
            }.getType();
            // A null or empty body becomes "", which Gson reads as null, and that then fails the
            // check below.
            IxtaniaResponse<MusicCategoriesResponse> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            // There is no status check: an answer without data ends as ApiTimeoutException,
            // whatever its status.
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_object_categories", ixtaniaResponse.getData());
            return map;
        } catch (JsonParseException e) {
            // JsonParseException covers malformed JSON and values that don't fit the declared
            // types.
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
