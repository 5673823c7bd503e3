/*
 * Fetches the languages offered to the user with a GET and returns them as a list of Language
 * objects. buildUrl joins the server URL, the encoded user id and the device parameters.
 * parseResponse decodes the body, gets the JSON element from MediaResponseReader.read, and maps
 * that element with the default Gson.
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
import com.ixtania.myplay.activity.data.dao.ixtania.Language;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The languages the user can choose. The map holds "result_key_object_language_items"
 * (List of Language).
 */
public class LanguagesRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;

    public LanguagesRequest(String serverUrl, String userId) {
        this.serverUrl = serverUrl;
        this.userId = userId;
    }

    @Override
    public int getRequestId() {
        return 200214;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // serverUrl must end in a slash, because "account/languages" is appended with no separator
        // between them.
        return serverUrl
                + "account/languages?user_id=" + MediaResponseReader.encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // The anonymous TypeToken keeps the element type, so Gson builds Language objects
            // rather than generic maps; a null element gives a null list under the key.
            List<Language> languages = gson.fromJson(data, new TypeToken<List<Language>>() {
            }.getType());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_object_language_items", languages);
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
