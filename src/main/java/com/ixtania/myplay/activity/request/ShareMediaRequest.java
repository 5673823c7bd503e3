/*
 * Sends a POST reporting that a media item was shared. The user id and device parameters go in the
 * URL, and the item's id, type and title go in the body. parseResponse reads the answer as a
 * BaseIxtaniaResponse and returns it under "result_key_share_media", turning a non-200 status into
 * ApiException with the server's message. A private encode helper does the form encoding for both
 * the URL and the body.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server that the user shared a media item.
 */
public class ShareMediaRequest extends IxtaniaRequestBase {

    private final MediaItem mediaItem;
    private final String userId;
    private final String url;

    public ShareMediaRequest(Context context, MediaItem mediaItem, String userId, String url) {
        this.mediaItem = mediaItem;
        this.userId = userId;
        this.url = url;
    }

    @Override
    public int getRequestId() {
        return 200035;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // userId is form-encoded, with null becoming empty; the output of
        // DeviceInfo.getDeviceParams is appended as it comes.
        return url + "?user_id=" + encode(userId) + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // The body is parsed before the status is checked so that an error answer's message
            // can go into the ApiException. If an error body is not JSON, the parse fails first
            // and the caller sees ApiTimeoutException instead.
            BaseIxtaniaResponse ixtaniaResponse = gson.fromJson(response.body,
                    BaseIxtaniaResponse.class);
            if (response.statusCode != 200) {
                throw new ApiException(ixtaniaResponse == null ? "" : ixtaniaResponse.getMessage());
            }
            if (ixtaniaResponse == null) {
                throw new ApiTimeoutException();
            }
            // A second interruption check after parsing, so a cancelled thread still gets
            // NetworkRequestException rather than a result.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_share_media", ixtaniaResponse);
            return dataSet;
        } catch (JsonParseException e) {
            e.printStackTrace();
            throw new ApiTimeoutException();
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        // content_id is sent unencoded. The type is the media type's toString in lower case, so
        // "Album" would become "album", and a null title is sent as empty.
        return "content_id=" + mediaItem.getId()
                + "&type=" + encode(mediaItem.getMediaType().toString().toLowerCase())
                + "&title=" + encode(mediaItem.getTitle());
    }

    /**
     * Form-encodes a value as UTF-8, so spaces become "+" and "&" becomes "%26"; null becomes an
     * empty string. UTF-8 is a charset every Java platform must support, so the catch branch that
     * returns the raw value is not reached.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
