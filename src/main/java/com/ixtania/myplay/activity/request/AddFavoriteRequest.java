/*
 * Builds a GET request that marks one item as a favorite for a user. On an HTTP 200 reply it flags
 * the favorites as changed and starts caching the item's audio when the item is a track, album or
 * playlist. The media type is lowercased in the constructor and carried into both the URL and the
 * caching decision. parseResponse checks for thread interruption between steps, so a cancelled
 * call stops with NetworkRequestException.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.ui.FragmentHost;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

public class AddFavoriteRequest extends IxtaniaRequestBase {

    private final String baseUrl;
    private final String authToken;
    private final String userId;
    private final String mediaType;
    private final String contentId;

    public AddFavoriteRequest(String baseUrl,
                              String authToken,
                              String userId,
                              String mediaType,
                              String contentId) {
        this.baseUrl = baseUrl;
        this.authToken = authToken;
        this.userId = userId;
        // The type is lowercased here, so a null type fails at construction. It also means the
        // switch in parseResponse only has to match the lowercase "song".
        this.mediaType = mediaType.toLowerCase();
        this.contentId = contentId;
    }

    @Override
    public int getRequestId() {

        return 200201;
    }

    @Override
    public String getCacheKey() {

        return null;
    }

    @Override
    public String buildUrl(Context context) {

        // baseUrl is joined with no separator of its own, so it must already end with the path
        // separator. The device parameters are appended directly after the type value.
        return baseUrl
                + "user/favorite/add_favorite?"
                + "content_id="
                + contentId
                + "&user_id="
                + userId
                + "&type="
                + mediaType
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        // decodeBody in the base class hands the body back unchanged.
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }

        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);

        try {
            BaseIxtaniaResponse ixtaniaResponse;
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }

            ixtaniaResponse = gson.fromJson(response.body, BaseIxtaniaResponse.class);
            // On 200 the status is forced to 1 whatever the body says, and FragmentHost is told
            // that the favorites changed.
            if (response.statusCode == 200) {
                ixtaniaResponse.setStatus(1);
                FragmentHost.setFavoriteChanged(true);
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }

            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_add_to_favorite", ixtaniaResponse);

            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            } else {
                // Runs only on HTTP 200, as long as parsing succeeded and the thread is
                // not interrupted.
                if (response.statusCode == 200 && !TextUtils.isEmpty(mediaType)) {
                    String type = mediaType;
                    // Only "song" is renamed, to the string form of TRACK. Every other value keeps
                    // its lowercase text and is compared upper-cased below.
                    switch (type) {
                        case "song":
                            type = MediaType.TRACK.toString();
                            break;
                    }
                    // Example: "album" is upper-cased to "ALBUM" for this check and passes only if
                    // that equals the string form of MediaType.ALBUM. Any type outside the three
                    // listed is not cached.
                    if (type.toUpperCase().equals(MediaType.TRACK.toString()) ||
                            type.toUpperCase().equals(MediaType.ALBUM.toString()) ||
                            type.toUpperCase().equals(MediaType.PLAYLIST.toString())) {
                        // The application context is used because parseResponse receives none. The
                        // type is passed as it stands after the rename: "album" stays lowercase,
                        // while "song" arrives as TRACK's string form.
                        AudioCacheManager.cacheContent(IxtaniaApplication.getAppContext(), contentId, "1", type);
                    }
                }
            }

            return dataSet;


        } catch (JsonSyntaxException e) {
            // Malformed JSON is printed and then reported to callers as ApiTimeoutException.
            e.printStackTrace();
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
