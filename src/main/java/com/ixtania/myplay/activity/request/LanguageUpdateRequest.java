/*
 * Sends the user's chosen language ids to the server with a GET and returns the ids found in the
 * answer. buildUrl builds every query parameter from the constructor's values and passes the
 * strings through MediaResponseReader.encode. parseResponse decodes the body, lets
 * MediaResponseReader.read supply the JSON element to use, and turns that element into a list of
 * strings.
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
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves the languages the user chose, their ids joined with commas, and whether any of them is
 * new to the user. The map holds "response" (the ids the server keeps, List of String).
 */
public class LanguageUpdateRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final String languageIds;
    private final boolean newLanguagesAdded;

    public LanguageUpdateRequest(String serverUrl, String userId, String languageIds,
                                 boolean newLanguagesAdded) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.languageIds = languageIds;
        this.newLanguagesAdded = newLanguagesAdded;
    }

    @Override
    public int getRequestId() {
        return 200458;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // languageIds goes out as one encoded string, so a joined value such as "1,4" is a single
        // parameter, not repeated ones; the flag becomes 1 or 0.
        return serverUrl
                + "account/languages/update?user_id=" + MediaResponseReader.encode(userId)
                + "&language_ids=" + MediaResponseReader.encode(languageIds)
                + "&new_languages=" + (newLanguagesAdded ? 1 : 0)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // Gson returns null for a null or JSON-null element, so the map may hold null under
            // its key without any exception.
            List<String> ids = gson.fromJson(data, new TypeToken<List<String>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response", ids);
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
