/*
 * Fetches one page of an artist's items of a single kind through media/artist_items, paged by
 * start and length. MediaResponseReader.read extracts the payload, which is bound to a
 * SearchResponse. That response is then stamped with this request's type and type id, overwriting
 * whatever the reply carried, so a follow-up page can be built from the result alone. An empty
 * payload or a shape mismatch is reported as ApiTimeoutException.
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
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of one kind of an artist's items: songs ("Song", type id 21), albums ("Album", 1),
 * videos ("Videos", 22), playlists ("Playlist", 55555) or similar artists ("Artist", 0). The
 * map holds "response_key_search" (SearchResponse carrying the type and type id asked for, so
 * the next page can be asked for alike) and "response_key_type" (the type).
 */
public class ArtistItemsRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    /**
     * type is never sent to the server: only typeId goes into the URL. type is only written back
     * into the result.
     */
    private final String type;
    /**
     * Paging values stay strings and are sent as given. Under the 1-based count, start "21" with
     * length "20" asks for items 21 to 40.
     */
    private final String start;
    private final String length;
    private final String typeId;
    private final String artistId;

    /**
     * @param start the 1-based index of the first item.
     */
    public ArtistItemsRequest(String serverUrl, String userId, String type, String start,
                              String length, String typeId, String artistId) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.type = type;
        this.start = start;
        this.length = length;
        this.typeId = typeId;
        this.artistId = artistId;
    }

    @Override
    public int getRequestId() {
        return 200415;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Every value passes through MediaResponseReader.encode, and the device parameters close
        // the query. serverUrl must end with a slash.
        return serverUrl
                + "media/artist_items?artist_id=" + MediaResponseReader.encode(artistId)
                + "&type_id=" + MediaResponseReader.encode(typeId)
                + "&start=" + MediaResponseReader.encode(start)
                + "&length=" + MediaResponseReader.encode(length)
                + "&user_id=" + MediaResponseReader.encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        // read is called outside the try, so whatever it throws reaches the caller unchanged.
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            SearchResponse searchResponse = gson.fromJson(data, SearchResponse.class);
            // A null or JSON-null payload binds to null. It is rejected here so that setType below
            // never runs on null.
            if (searchResponse == null) {
                throw new ApiTimeoutException();
            }
            // Both values are overwritten on the bound object, so the server's own type fields
            // never reach the caller.
            searchResponse.setType(type);
            searchResponse.setTypeId(typeId);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response_key_search", searchResponse);
            // The type is also stored on its own, letting a listener choose the list to fill
            // without opening the SearchResponse.
            map.put("response_key_type", type);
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
