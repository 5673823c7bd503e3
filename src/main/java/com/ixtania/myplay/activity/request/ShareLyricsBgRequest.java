/*
 * Fetches the list of share backgrounds for the user's language with a GET. Once the answer checks
 * out as JSON with a "response" array, it hands back the whole decoded text rather than parsed
 * objects. The network path decodes the body and checks for interruption, then delegates to the
 * String overload, so live answers and kept copies go through the same check.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the backgrounds offered for sharing lyrics as an image. The answer's text is handed back
 * whole under "response" (callers keep it to reuse), so a kept copy parses the same way through
 * {@link #parseResponse(String)}.
 */
public class ShareLyricsBgRequest extends IxtaniaRequestBase {

    @Override
    public int getRequestId() {
        return 200454;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The language comes from AppPreferences each time the URL is built; it is encoded with
        // Uri.encode and appended to the configured server URL.
        return AppConfig.getInstance(context).getServerUrl()
                + "home/share_backgrounds?language="
                + Uri.encode(AppPreferences.getInstance(context).getLanguage());
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // The decoded text replaces the raw body, so it is the decoded form that is validated and
        // handed back.
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        return parseResponse(response.body);
    }

    /**
     * The map of an answer's text; text that is not an object with a "response" list throws
     * ApiTimeoutException.
     */
    public Map<String, Object> parseResponse(String body) throws ApiTimeoutException {
        try {
            // Null or empty text is parsed as "", which cannot pass the object check below, so it
            // too ends in ApiTimeoutException.
            JsonElement root = new JsonParser().parse(TextUtils.isEmpty(body) ? "" : body);
            // Only the shape is checked. An object whose "response" member is an array, even an
            // empty one, passes; a member that is JSON null, an object or a string fails.
            if (!root.isJsonObject() || root.getAsJsonObject().get("response") == null
                    || !root.getAsJsonObject().get("response").isJsonArray()) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // The text itself is stored, not the parsed tree, so callers get a string they can
            // keep and later pass back through this method.
            map.put("response", body);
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
