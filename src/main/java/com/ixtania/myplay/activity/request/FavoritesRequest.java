/*
 * Loads the user's favourite artists either from the server, page by page, or from a JSON copy
 * kept in the preferences. Both sources give the same map shape under one result key. The server
 * path is the usual cycle: buildUrl names the page and limit, and parseResponse decodes the body
 * and reads its "items" array into MediaItems. The stored path needs no network.
 * parseCachedFavorites builds MediaItems from the copy's followed and unfollowed arrays and marks
 * each by the array it came from.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.GsonProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of the user's favourite (followed) artists, from the server or from the copy My Music
 * stores in the preferences.
 */
public class FavoritesRequest extends IxtaniaRequestBase {

    /** Key of the stored copy's root object. */
    public static final String KEY_ROOT = "favorite_artists";
    /** Key of the stored copy's array of followed artists. */
    public static final String KEY_FOLLOWED = "followed";
    /** Key of the stored copy's array of artists shown but no longer followed. */
    public static final String KEY_UNFOLLOWED = "unfollowed";

    /**
     * Used by both the server and the stored path, so either result is read from the same key.
     */
    private static final String RESULT_KEY = "result_key_profile_favorite_media_items";

    private String serverUrl;
    private String userId;
    private int page;
    private int size;

    /**
     * For reading the stored copy ({@link #parseCachedFavorites(String)}).
     */
    public FavoritesRequest(Context context) {
    }

    /**
     * @param page the page, from 1.
     */
    public FavoritesRequest(Context context, String serverUrl, String userId, int page, int size) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.page = page;
        this.size = size;
    }

    @Override
    public int getRequestId() {
        return 200456;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Page 2 with size 20 for user "u1" gives
        // "user/favorite/list?user_id=u1&type=artist&page=2&limit=20" after serverUrl. The type is
        // fixed, so the list always holds artists.
        return serverUrl + "user/favorite/list?user_id=" + Uri.encode(userId)
                + "&type=artist&page=" + page + "&limit=" + size;
    }

    /**
     * The map holds "result_key_profile_favorite_media_items": the artists (List of MediaItem,
     * each marked favourite).
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            JsonObject answer = gson.fromJson(response.body, JsonObject.class);
            // An empty body leaves answer null, and the get then throws. An answer without "items"
            // makes Gson return null. Both end as ApiTimeoutException, so a missing list is never
            // shown as an empty page.
            List<MediaItem> items = gson.fromJson(answer.get("items"),
                    new TypeToken<List<MediaItem>>() {
                    }.getType());
            if (items == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(RESULT_KEY, items);
            return map;
        } catch (RuntimeException e) {
            // Bad JSON or a missing part.
            throw new ApiTimeoutException();
        }
    }

    /**
     * The stored copy ({KEY_ROOT: {KEY_FOLLOWED: [...], KEY_UNFOLLOWED: [...]}}, items {id, name,
     * content_title, image}) as the map a server answer gives: followed artists first, marked
     * favourite, then the others. Null when nothing is stored or the copy cannot be read.
     */
    public Map<String, Object> parseCachedFavorites(String json) {
        // TextUtils.isEmpty treats null and empty text alike, and both mean nothing is stored.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A copy without the root object throws JSONException and yields null. A root that
            // lacks one of the two arrays simply contributes nothing from that array.
            JSONObject root = new JSONObject(json).getJSONObject(KEY_ROOT);
            List<MediaItem> items = new ArrayList<MediaItem>();
            // Followed artists are added first so they lead the list. For example, followed [A, B]
            // and unfollowed [C] give A and B, marked favourite, then C, not marked.
            addCachedItems(root.optJSONArray(KEY_FOLLOWED), true, items);
            addCachedItems(root.optJSONArray(KEY_UNFOLLOWED), false, items);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(RESULT_KEY, items);
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Appends the entries in array order; a null array, which optJSONArray returns when the key is
     * absent, adds nothing.
     */
    private static void addCachedItems(JSONArray array, boolean followed, List<MediaItem> items)
            throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject cached = array.getJSONObject(i);
            // The title falls back from "content_title" to "name", and to empty text when neither
            // member is present.
            String title = cached.optString("content_title", cached.optString("name"));
            // A null default keeps a missing image as null rather than empty text. The same
            // address fills both image arguments of the MediaItem.
            String image = cached.optString("image", null);
            // "id" is required: getLong throws when it is missing or not numeric, and that one
            // failure makes parseCachedFavorites return null for the whole copy.
            MediaItem item = new MediaItem(cached.getLong("id"), title, null, null, image, image,
                    "artist", 0, 0, null);
            item.setFavorite(followed);
            items.add(item);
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
