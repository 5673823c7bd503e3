/*
 * Follows or unfollows one artist with a GET that carries the operation in the query string, then
 * binds the whole body to ArtistFollow. Only when the answer's code is 200 is
 * FavoriteArtistService told the new state, and this happens before the map is returned. Local
 * state therefore changes only on a confirmed answer. The caller's item and list position are
 * passed through untouched. The request id differs by operation, so listeners can tell a follow
 * from an unfollow.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Follows ("set") or unfollows ("del") an artist for the user. The map holds "key_follow" (the
 * answer, code 200 on success), "key_operation", and the item and list position the caller
 * passed ("key_media_item", "key_position"), so a list can redraw the row.
 */
public class ArtistFollowRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final String artistId;
    private final String operation;
    private final MediaItem mediaItem;
    private final int position;

    public ArtistFollowRequest(String serverUrl, String userId, String artistId, String operation,
                               MediaItem mediaItem, int position) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.artistId = artistId;
        this.operation = operation;
        this.mediaItem = mediaItem;
        this.position = position;
    }

    @Override
    public int getRequestId() {
        // Only the exact string "del" selects the unfollow id. Any other operation, null included,
        // counts as a follow.
        return "del".equals(operation) ? 200417 : 200414;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The operation is sent as given, so the server sees the same "set" or "del" that chooses
        // the request id.
        return serverUrl
                + "user/artist/follow?artist_id=" + MediaResponseReader.encode(artistId)
                + "&user_id=" + MediaResponseReader.encode(userId)
                + "&operation=" + MediaResponseReader.encode(operation)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // The interrupt check comes after decoding, so a cancelled follow never reaches the local
        // state update below.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // An answer with another code (e.g. an unknown artist) is passed on: callers check it.
            ArtistFollow follow = gson.fromJson(response.body, ArtistFollow.class);
            // Gson gives null for an empty body. That case is treated like a parse failure rather
            // than passed on as a null answer.
            if (follow == null) {
                throw new ApiTimeoutException();
            }
            // Any operation other than "del" stores the artist as followed: "set" with code 200
            // calls setFollowing(artistId, true), while "del" with code 200 calls
            // setFollowing(artistId, false).
            if (follow.getCode() == 200) {
                // the artist tiles read the followed artists: a confirmed change shows at once
                FavoriteArtistService.setFollowing(artistId, !"del".equals(operation));
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("key_follow", follow);
            map.put("key_operation", operation);
            map.put("key_media_item", mediaItem);
            // The int position is boxed to Integer in the map, so readers must cast to Integer,
            // not int.
            map.put("key_position", position);
            return map;
        } catch (JsonParseException e) {
            // Reached only when the body is not valid JSON for ArtistFollow. In that case
            // FavoriteArtistService is never touched.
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
