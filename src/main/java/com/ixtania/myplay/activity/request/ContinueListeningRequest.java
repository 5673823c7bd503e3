/*
 * Posts the user's continue-listening items as a JSON array to the save endpoint and reads back
 * the stored list. buildUrl puts only the user id in the query, and getPostParams serializes the
 * items with the default Gson. parseResponse hands the decoded body to the static
 * parseContinueListening, which ContinueListeningSaveRequest also uses. Both requests therefore
 * share one result key and one set of failure rules.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves items to the user's continue-listening list; the answer is the whole list, newest first.
 */
public class ContinueListeningRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    /**
     * The caller's list is kept, not copied, so it is serialized as it stands when getPostParams
     * runs.
     */
    private final ArrayList<ContinueListeningItem> items;

    /**
     * The item given by id, query, type and options is already among items (DataManager puts it
     * there when no items are given), so only items is sent.
     */
    public ContinueListeningRequest(String serverUrl, String userId, long mediaId, String query,
                                    String mediaType, Map<String, List<String>> options,
                                    ArrayList<ContinueListeningItem> items) {
        // mediaId, query, mediaType and options are not stored; nothing but items reaches the
        // server.
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.items = items;
    }

    @Override
    public int getRequestId() {
        return 200466;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Unlike the home requests, no auth key or device parameters are added.
        return serverUrl + "user/continue_listening/save?user_id=" + Uri.encode(userId);
    }

    /**
     * The map holds "result_key_continue_listening": the user's list (List of
     * ContinueListeningItem), newest first.
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        // The decoded text is passed on directly; response.body itself is left as received.
        return parseContinueListening(decodeBody(response.body));
    }

    /**
     * The "items" of a continue-listening answer, under "result_key_continue_listening".
     */
    static Map<String, Object> parseContinueListening(String body)
            throws ApiTimeoutException, NetworkRequestException {
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        // Default Gson, also used to serialize the items in getPostParams.
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // A null or empty body makes Gson return null, so answer.get throws
            // NullPointerException; a body that is not an object throws JsonSyntaxException. Both
            // are caught below.
            JsonObject answer = gson.fromJson(body, JsonObject.class);
            // A missing "items" key gives a null element, for which Gson returns null and the
            // check below fails.
            List<ContinueListeningItem> items = gson.fromJson(answer.get("items"),
                    new TypeToken<List<ContinueListeningItem>>() {
                    }.getType());
            if (items == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_continue_listening", items);
            return map;
        } catch (RuntimeException e) {
            // Bad JSON or a missing part.
            throw new ApiTimeoutException();
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    /**
     * The items as a JSON array.
     */
    @Override
    public String getPostParams() {
        // A null list serializes as "null".
        return GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(items);
    }
}
