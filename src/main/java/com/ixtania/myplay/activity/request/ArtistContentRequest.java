/*
 * Fetches the content of an artist's page with a GET to media/artist_content, keyed by artist id
 * and user id plus the device parameters. The body is decoded, MediaResponseReader.read extracts
 * the JSON payload, and the default Gson binds that payload to one ArtistBucket. Results are never
 * cached.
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
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistBucket;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The content of an artist's page: top songs, playlists, albums and similar artists. The map
 * holds "result_key_object_media_items" (ArtistBucket).
 */
public class ArtistContentRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final String artistId;

    public ArtistContentRequest(String serverUrl, String userId, String artistId) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.artistId = artistId;
    }

    @Override
    public int getRequestId() {
        return 200413;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The ids pass through MediaResponseReader.encode. serverUrl is joined as is and must end
        // with a slash.
        return serverUrl
                + "media/artist_content?artist_id=" + MediaResponseReader.encode(artistId)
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
            Map<String, Object> map = new HashMap<String, Object>();
            // Gson returns null for a null or JSON-null payload, so the map can hold a null bucket
            // under this key.
            map.put("result_key_object_media_items", gson.fromJson(data, ArtistBucket.class));
            return map;
        } catch (JsonParseException e) {
            // A payload that does not fit ArtistBucket's shape is reported as a timeout, as in the
            // other artist requests.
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
