/*
 * Loads one page of a profile's favourites for a single media type. buildUrl sends the profile id,
 * the type name from MediaResponseReader.typeName, and the start and length window. parseResponse
 * maps the data element picked out by MediaResponseReader.read into ProfileFavoriteMediaItems and
 * accepts it only when both it and its mediaItems list are non-null. The requested MediaType is
 * returned beside the page. Start and length are final, so each further page needs a new instance.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of a profile's favourites of one media type. The map holds
 * "result_key_profile_favorite_media_items" (ProfileFavoriteMediaItems: the page and the total)
 * and "result_key_profile_leaderboard" (the MediaType asked for).
 */
public class ProfileFavoritesRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    /**
     * This is sent through typeName in the URL and is also put back unchanged into the result map.
     */
    private final MediaType mediaType;
    private final String profileId;
    /**
     * Start and length go into the query as plain integers with no range check. For example, start
     * 21 and length 20 ask for favourites 21 to 40.
     */
    private final int start;
    private final int length;

    /**
     * @param start the 1-based index of the first favourite.
     */
    public ProfileFavoritesRequest(Context context, String serverUrl, MediaType mediaType,
                                   String profileId, int start, int length) {
        this.serverUrl = serverUrl;
        this.mediaType = mediaType;
        this.profileId = profileId;
        this.start = start;
        this.length = length;
    }

    @Override
    public int getRequestId() {
        return 200097;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The profile id goes through encode, but the MediaType goes through typeName, so the enum
        // is sent as the string typeName returns.
        return serverUrl
                + "user/profile_favorites?user_id=" + MediaResponseReader.encode(profileId)
                + "&type=" + MediaResponseReader.typeName(mediaType)
                + "&start=" + start
                + "&length=" + length
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            ProfileFavoriteMediaItems items = gson.fromJson(data, ProfileFavoriteMediaItems.class);
            // A reply whose page has no mediaItems list is treated as a failure, so callers can
            // read items.mediaItems without a null check. A null data element also lands here,
            // because Gson maps it to null.
            if (items == null || items.mediaItems == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("result_key_profile_favorite_media_items", items);
            // The requested type travels with the page, so the result identifies its own media
            // type.
            map.put("result_key_profile_leaderboard", mediaType);
            return map;
        } catch (JsonParseException e) {
            // Gson mapping errors, such as a field of the wrong JSON type, become
            // ApiTimeoutException. The ApiTimeoutException thrown inside the try is not a
            // JsonParseException, so it passes this catch unchanged.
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
