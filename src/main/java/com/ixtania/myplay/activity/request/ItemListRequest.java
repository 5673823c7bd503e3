/*
 * One request class serves three playlist operations, and the constructor that is used fixes which
 * one through the method field. A null method means the user's playlist list. TRACKLIST means a
 * page of one playlist's tracks. Any other RequestMethod means a create, update or delete posted
 * to a path named after the constant. buildUrl, parseResponse, getMethod and getPostParams all
 * branch on that field, so the URL, HTTP verb, form body and result keys always agree with each
 * other.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.operations.request.RequestMethod;
import com.ixtania.myplay.activity.playlist.Playlist;
import com.ixtania.myplay.activity.playlist.PlaylistResponse;
import com.ixtania.myplay.activity.playlist.TrackListResponse;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The user's playlists: the list of them, a create, update or delete of one, or a page of one's
 * tracks, by constructor.
 */
public class ItemListRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;

    // item list
    private int itemCode;
    /**
     * Read only while method is null, and then only in the list URL.
     */
    private int categoryId;

    // create, update or delete
    private RequestMethod method;
    private long playlistId;
    private String playlistName;
    private String trackIds;

    // track list
    private Playlist playlist;
    /**
     * Never sent to the server; parseResponse copies it into the result under
     * "response_key_action".
     */
    private int action;
    private int start;
    private int length;

    /**
     * The user's playlists.
     */
    public ItemListRequest(String serverUrl, int itemCode, int categoryId, String userId) {
        this.serverUrl = serverUrl;
        this.itemCode = itemCode;
        this.categoryId = categoryId;
        this.userId = userId;
    }

    /**
     * CREATE (id 0), UPDATE (rename to the name, add the tracks) or DELETE (the tracks, or the
     * playlist itself when no track is given) of a playlist; track ids are joined with commas.
     */
    public ItemListRequest(String serverUrl, long playlistId, String playlistName, String trackIds,
                           RequestMethod method, String userId) {
        this.serverUrl = serverUrl;
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.trackIds = trackIds;
        this.method = method;
        this.userId = userId;
    }

    /**
     * The page of the playlist's tracks that starts at position start (from 1); action is handed
     * back as it came.
     */
    public ItemListRequest(String serverUrl, Playlist playlist, String userId, int action, int start,
                           int length) {
        this.serverUrl = serverUrl;
        this.playlist = playlist;
        this.userId = userId;
        this.action = action;
        this.start = start;
        this.length = length;
        this.method = RequestMethod.TRACKLIST;
    }

    @Override
    public int getRequestId() {
        return 200400;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // There are three URL shapes: list mode sends user, item code and category in the query,
        // track mode sends the playlist id and the page window, and the remaining modes put
        // nothing in the query because their values go in the POST body.
        if (method == null) {
            return serverUrl + "user/playlist/list?user_id=" + Uri.encode(userId)
                    + "&item_code=" + itemCode + "&category_id=" + categoryId;
        }
        if (method == RequestMethod.TRACKLIST) {
            return serverUrl + "user/playlist/tracks?playlist_id=" + playlist.getId()
                    + "&user_id=" + Uri.encode(userId) + "&start=" + start + "&length=" + length;
        }
        // The path ends in the constant's name in lower case, so UPDATE posts to serverUrl +
        // "user/playlist/update"; Locale.ROOT keeps the lowercasing the same whatever the device
        // language.
        return serverUrl + "user/playlist/" + method.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            if (method == null) {
                // List mode hands the body to UserPlaylistRequest.parsePlaylists and returns
                // early, without the "method" key that the other modes add.
                map.put("response_key_user_playlists", UserPlaylistRequest.parsePlaylists(gson, response.body));
                return map;
            }
            map.put("method", method);
            if (method == RequestMethod.TRACKLIST) {
                TrackListResponse trackList = gson.fromJson(response.body, TrackListResponse.class);
                if (trackList == null) {
                    throw new ApiTimeoutException();
                }
                // The Playlist passed to the constructor is put back as the same instance rather
                // than one read from the answer.
                map.put("response_key_playist", playlist);
                map.put("response_key_track_list", trackList);
                map.put("response_key_action", action);
            } else {
                PlaylistResponse playlistResponse = gson.fromJson(response.body, PlaylistResponse.class);
                if (playlistResponse == null) {
                    throw new ApiTimeoutException();
                }
                // In create, update and delete modes the same "response_key_playist" key holds a
                // PlaylistResponse instead of a Playlist, so a reader must check "method" before
                // casting.
                map.put("response_key_playist", playlistResponse);
                map.put("response_key_playistname", playlistName);
            }
        } catch (RuntimeException e) {
            // Bad JSON or a missing part.
            throw new ApiTimeoutException();
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        return map;
    }

    @Override
    public HttpMethod getMethod() {
        return method == null || method == RequestMethod.TRACKLIST ? HttpMethod.GET : HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        if (method == null || method == RequestMethod.TRACKLIST) {
            return null;
        }
        // A null name or empty track ids become empty values; for user "u 1", playlist 0, a null
        // name and tracks "5,7" the body is "user_id=u%201&playlist_id=0&name=&track_ids=5%2C7".
        return "user_id=" + Uri.encode(userId)
                + "&playlist_id=" + playlistId
                + "&name=" + Uri.encode(playlistName == null ? "" : playlistName)
                + "&track_ids=" + Uri.encode(TextUtils.isEmpty(trackIds) ? "" : trackIds);
    }
}
