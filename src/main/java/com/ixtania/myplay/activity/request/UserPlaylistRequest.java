/*
 * Describes one GET call that lists a user's playlists. The URL carries the percent-encoded user
 * id plus a filter string that is appended as given, and parseResponse turns the reply into a map
 * under "response_key_user_playlists". The static parsePlaylists does the JSON work and
 * UserPlaylistsRequest calls it too, so changing its rules changes both requests. Any parse
 * failure, including a missing "playlists" array, comes out as ApiTimeoutException.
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
import com.ixtania.myplay.activity.playlist.PlaylistData;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current user's playlists.
 */
public class UserPlaylistRequest extends IxtaniaRequestBase {

    /**
     * buildUrl appends the path directly to this base, so it must end with a slash.
     */
    private final String serverUrl;
    private final String userId;
    private final String filter;

    /**
     * @param filter further query parameters ("&name=value…"), or "".
     */
    public UserPlaylistRequest(Context context, String serverUrl, String userId, String filter) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.filter = filter;
    }

    @Override
    public int getRequestId() {
        // Fixed id reported for this request, one below UserPlaylistsRequest's 200464 so the two
        // can be told apart.
        return 200463;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        return serverUrl + "user/playlist/list?user_id=" + Uri.encode(userId) + filter;
    }

    /**
     * The map holds "response_key_user_playlists": the playlists (List of PlaylistData).
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        // The body is replaced in place, so anything reading response afterwards sees the decoded
        // text.
        response.body = decodeBody(response.body);
        // Checked after decoding and before the JSON parse, so a cancelled worker thread ends here
        // with NetworkRequestException and skips the parse.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("response_key_user_playlists",
                parsePlaylists(GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT), response.body));
        return map;
    }

    /**
     * The "playlists" array of a playlist-list answer.
     */
    static List<PlaylistData> parsePlaylists(Gson gson, String body) throws ApiTimeoutException {
        try {
            // If the body parses to null, answer.get below throws NullPointerException, which the
            // catch turns into ApiTimeoutException.
            JsonObject answer = gson.fromJson(body, JsonObject.class);
            // A missing "playlists" member makes get return null, and Gson's fromJson of a null
            // element returns null, which the check below catches.
            List<PlaylistData> playlists = gson.fromJson(answer.get("playlists"),
                    new TypeToken<List<PlaylistData>>() {
                    }.getType());
            // An empty array passes and yields an empty list; only an absent or JSON-null array
            // fails here.
            if (playlists == null) {
                throw new ApiTimeoutException();
            }
            return playlists;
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
