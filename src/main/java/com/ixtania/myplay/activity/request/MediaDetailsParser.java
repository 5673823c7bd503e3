/*
 * Builds the details query for a media item or for a track's details, and turns the answer into a
 * Video, a MediaTrackDetails or a MediaSetDetails, chosen by the item's content type and media
 * type. Answers arrive three ways: a live response; a stored body, run through the same path with
 * status 200; and stored details JSON, parsed directly without the "response" wrapper. All three
 * end in toResult. The result map also returns the media item, when there is one, and the player
 * option, so the caller gets back what it asked with.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The details of an album, playlist, track or video. Albums and playlists give their set details
 * with the tracks, tracks their track details, videos their stream. The player option the
 * request was made for comes back with the result, so the listener knows what to do with it.
 */
public class MediaDetailsParser extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String authKey;
    private final String userId;
    /**
     * Each public constructor sets exactly one of mediaItem and trackDetails and leaves the other
     * null. Which one is null decides the id, the type and the class that is parsed.
     */
    private final MediaItem mediaItem;
    private final MediaTrackDetails trackDetails;
    private final PlayerOption playerOption;
    private final boolean isSubscribed;
    private final String images;

    public MediaDetailsParser(String serverUrl, String authKey, String userId,
                              MediaItem mediaItem, PlayerOption playerOption, String images) {
        this(serverUrl, authKey, userId, mediaItem, null, playerOption, false, images);
    }

    public MediaDetailsParser(String serverUrl, String authKey, String userId,
                              MediaTrackDetails trackDetails, PlayerOption playerOption,
                              boolean isSubscribed, String images) {
        this(serverUrl, authKey, userId, null, trackDetails, playerOption, isSubscribed, images);
    }

    /**
     * For parsing a stored answer or stored details only (see parseOfflineResponse); it sends
     * nothing.
     */
    public MediaDetailsParser(MediaItem mediaItem, PlayerOption playerOption, boolean isSubscribed) {
        this(null, null, null, mediaItem, null, playerOption, isSubscribed, null);
    }

    private MediaDetailsParser(String serverUrl, String authKey, String userId,
                               MediaItem mediaItem, MediaTrackDetails trackDetails,
                               PlayerOption playerOption, boolean isSubscribed, String images) {
        this.serverUrl = serverUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.mediaItem = mediaItem;
        this.trackDetails = trackDetails;
        this.playerOption = playerOption;
        this.isSubscribed = isSubscribed;
        this.images = images;
    }

    private boolean isVideo() {
        // This is false whenever there is no mediaItem, so a request built from trackDetails is
        // never treated as video.
        return mediaItem != null && mediaItem.getMediaContentType() == MediaContentType.VIDEO;
    }

    /**
     * 200041 for a video, the id the details page reads a video stream under; 200015 otherwise.
     */
    @Override
    public int getRequestId() {
        // mediaItem is final, so an instance always reports the same id.
        return isVideo() ? 200041 : 200015;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    /**
     * The server URL for music is a base the details path is added to; the video details URL
     * names its endpoint in full.
     */
    @Override
    public String buildUrl(Context context) {
        // Example: track details with id 42 and no subscription give serverUrl +
        // "media/details?content_id=42&type=song&user_id=…&key=…&images=…" plus the device
        // parameters. A video item leaves out "media/details", so "?content_id=" follows serverUrl
        // directly.
        long id = mediaItem != null ? mediaItem.getId() : trackDetails.getId();
        MediaType type = mediaItem != null ? mediaItem.getMediaType() : MediaType.TRACK;
        // A null user id, key or images value is sent empty. "&subscribed=1" appears only when
        // isSubscribed is true, and the first constructor always passes false.
        return serverUrl
                + (isVideo() ? "" : "media/details")
                + "?content_id=" + id
                + "&type=" + MediaResponseReader.typeName(type)
                + "&user_id=" + MediaResponseReader.encode(userId)
                + "&key=" + MediaResponseReader.encode(authKey)
                + "&images=" + MediaResponseReader.encode(images)
                + (isSubscribed ? "&subscribed=1" : "")
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // decodeBody runs first because MediaResponseReader.read parses response.body. read also
        // checks cancellation, the status and the "response" member before toResult maps the data.
        response.body = decodeBody(response.body);
        return toResult(MediaResponseReader.read(response));
    }

    /**
     * A stored server answer, parsed as if it had just arrived with status 200.
     */
    public Map<String, Object> parseResponse(String body)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // The stored text goes through decodeBody and read like a live answer. It must therefore
        // be saved as it was received, with the "response" member still around the data. Status
        // 200 skips the error branch of read.
        ApiClient.ApiResponse response = new ApiClient.ApiResponse();
        response.body = body;
        response.statusCode = 200;
        return parseResponse(response);
    }

    /**
     * Details stored on the device (the details object itself, as saved when it was played or
     * cached), giving the same result as the server's answer.
     */
    public Map<String, Object> parseOfflineResponse(String json)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // Cancellation is checked once, before parsing. Unlike read, there is no status check and
        // no "response" member: the whole text is the details object.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            // Text that isn't JSON throws JsonParseException, which is reported as
            // ApiTimeoutException like a bad server answer.
            return toResult(new JsonParser().parse(json));
        } catch (JsonParseException e) {
            throw new ApiTimeoutException();
        }
    }

    private Map<String, Object> toResult(JsonElement data) throws ApiTimeoutException {
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // The order matters. Video is tested first. Then a missing item or a TRACK item gives
            // MediaTrackDetails, and an item of any other media type gives MediaSetDetails. Both
            // details classes share one key, so which class is stored there follows from the item
            // the request was built with.
            if (isVideo()) {
                map.put("response_key_video_streaming", gson.fromJson(data, Video.class));
            } else if (mediaItem == null || mediaItem.getMediaType() == MediaType.TRACK) {
                map.put("response_key_media_details", gson.fromJson(data, MediaTrackDetails.class));
            } else {
                map.put("response_key_media_details", gson.fromJson(data, MediaSetDetails.class));
            }
        } catch (JsonParseException e) {
            // Data that doesn't fit the chosen class makes Gson throw JsonParseException, which
            // becomes ApiTimeoutException.
            throw new ApiTimeoutException();
        }
        // Only item-based requests return the item; a request built from trackDetails has none to
        // add.
        if (mediaItem != null) {
            map.put("response_key_media_item", mediaItem);
        }
        // The option is always put, even when null (HashMap allows that), so the key is present in
        // every result.
        map.put("response_key_player_option", playerOption);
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
