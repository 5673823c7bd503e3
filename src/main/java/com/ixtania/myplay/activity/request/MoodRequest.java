/*
 * Fetches the mood list for a numeric media type, a language and an optional query. The answer is
 * read with the expose-aware Gson as an IxtaniaResponse wrapping a list of moods, and only that
 * list is returned under "response". No device parameters are added to this URL.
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
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the moods offered for a media type in the content languages given, optionally narrowed
 * by a search text.
 */
public class MoodRequest extends IxtaniaRequestBase {

    private final String moodUrl;
    /**
     * This is sent as a number, not as a type name.
     */
    private final int mediaType;
    private final String contentLanguage;
    private final String query;

    public MoodRequest(String moodUrl, int mediaType, String contentLanguage, String query) {
        this.moodUrl = moodUrl;
        this.mediaType = mediaType;
        this.contentLanguage = contentLanguage;
        this.query = query;
    }

    @Override
    public int getRequestId() {
        return 200411;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // A null language or query is sent as an empty value. For example, media type 1 with no
        // query gives "?media_type=1&language=…&query=".
        return moodUrl
                + "?media_type=" + mediaType
                + "&language=" + Uri.encode(contentLanguage == null ? "" : contentLanguage)
                + "&query=" + Uri.encode(query == null ? "" : query);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // Cancellation is checked before any parsing work.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            // The anonymous TypeToken subclass keeps the full generic type; a class literal would
            // erase it to IxtaniaResponse without the List<Mood>.
            Type type = new TypeToken<IxtaniaResponse<List<Mood>>>() {
            }.getType();
            // A null or empty body becomes "", for which Gson returns null, so it fails as
            // ApiTimeoutException below.
            IxtaniaResponse<List<Mood>> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            // The status code is never checked. An error answer without data fails here, while an
            // empty list is a valid result.
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response", ixtaniaResponse.getData());
            return map;
        } catch (JsonParseException e) {
            // Malformed JSON, or JSON of a shape that doesn't match, is reported the same way.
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
