/*
 * Describes the GET call that lists a given user's playlists on the social server, authenticated
 * by an auth key in the query. It differs from UserPlaylistRequest only in its base URL, the
 * identity sent as user_id and the added auth_key parameter. Parsing goes through
 * UserPlaylistRequest.parsePlaylists, so the reply must have the same "playlists" shape and the
 * result lands under the same map key.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The playlists of a given user, from the social server.
 */
public class UserPlaylistsRequest extends IxtaniaRequestBase {

    /**
     * The path is joined directly to this base, so it needs a trailing slash.
     */
    private final String socialServerUrl;
    private final String authKey;
    /**
     * Sent as the user_id query value.
     */
    private final String platformIdentity;
    private final String filter;

    /**
     * @param filter further query parameters ("&name=value…"), or "".
     */
    public UserPlaylistsRequest(Context context, String socialServerUrl, String authKey,
                                String platformIdentity, String filter) {
        this.socialServerUrl = socialServerUrl;
        this.authKey = authKey;
        this.platformIdentity = platformIdentity;
        this.filter = filter;
    }

    @Override
    public int getRequestId() {
        // One above UserPlaylistRequest's id, so listeners can tell the two calls apart even
        // though both return the same result key.
        return 200464;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Identity and auth key are percent-encoded, filter is appended as given; e.g. identity
        // "x", key "k+1" and filter "&n=5" give "...list?user_id=x&auth_key=k%2B1&n=5".
        return socialServerUrl + "user/playlist/list?user_id=" + Uri.encode(platformIdentity)
                + "&auth_key=" + Uri.encode(authKey) + filter;
    }

    /**
     * The map holds "response_key_user_playlists": the playlists (List of PlaylistData).
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        // Same order as UserPlaylistRequest: decode in place, then stop with
        // NetworkRequestException if the thread was interrupted, then parse.
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("response_key_user_playlists", UserPlaylistRequest.parsePlaylists(
                GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT), response.body));
        return map;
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
