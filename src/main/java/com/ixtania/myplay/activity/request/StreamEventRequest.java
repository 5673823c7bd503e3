/*
 * Builds a POST that reports a stream event: the user id and device parameters go in the URL, and
 * the content id and type go in the form body. For a media item, the body also carries the package
 * type and position. The constructor chosen decides the body's shape: the first sets packageType,
 * which makes getPostParams add the last two fields, while the second leaves it null so only
 * content_id and type are sent. parseResponse decodes the body and reads it with Gson as a
 * BaseIxtaniaResponse. It returns that object under one key, and turns a bad status, an empty or
 * malformed body, or thread interruption into the api exceptions.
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
 * Tells the server that the user streamed an item: either a media item with its package type
 * and the position reached, or an item id of a given type.
 */
public class StreamEventRequest extends IxtaniaRequestBase {

    private final String contentId;
    private final String userId;
    private final String url;
    private final String mediaType;
    private final String packageType;
    /**
     * Written to the body only when packageType is non-null; the second constructor sets it to 0,
     * but then it is never sent.
     */
    private final int streamPosition;

    public StreamEventRequest(Context context, String packageType, String contentId,
                              String userId, String url, MediaItem mediaItem, int streamPosition) {
        this.packageType = packageType;
        this.contentId = contentId;
        this.userId = userId;
        this.url = url;
        // The type is the item's media type text in lower case, so a value printing as VIDEO is
        // sent as video; a null mediaItem or media type throws NullPointerException here.
        this.mediaType = mediaItem.getMediaType().toString().toLowerCase();
        this.streamPosition = streamPosition;
    }

    public StreamEventRequest(Context context, String mediaType, String contentId, String userId,
                              String url) {
        // A null packageType is the marker getPostParams tests to leave out package_type and
        // position.
        this.packageType = null;
        this.contentId = contentId;
        this.userId = userId;
        this.url = url;
        this.mediaType = mediaType;
        this.streamPosition = 0;
    }

    @Override
    public int getRequestId() {
        return 200033;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The query is started here with '?user_id=', so url is expected to carry no query of its
        // own; the user id is encoded, and a null id gives an empty value.
        return url + "?user_id=" + encode(userId) + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        // The body is replaced in place, so everything after this reads the decoded text.
        response.body = decodeBody(response.body);
        // An interrupted thread ends parsing before any JSON work is done.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            BaseIxtaniaResponse ixtaniaResponse = gson.fromJson(response.body,
                    BaseIxtaniaResponse.class);
            // A non-200 status is an ApiException even when the JSON parsed; it carries the
            // server's message, or an empty one when an empty body made Gson return null.
            if (response.statusCode != 200) {
                throw new ApiException(ixtaniaResponse == null ? "" : ixtaniaResponse.getMessage());
            }
            // A 200 with an empty body parses to null and is reported as a timeout, like malformed
            // JSON below.
            if (ixtaniaResponse == null) {
                throw new ApiTimeoutException();
            }
            // Checked again after parsing, so an interrupt that arrives during Gson's work is also
            // caught.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_stream_event", ixtaniaResponse);
            return dataSet;
        } catch (JsonParseException e) {
            e.printStackTrace();
            // Malformed JSON is thrown as a plain ApiTimeoutException with no cause attached, so
            // it reaches the caller looking like a timeout.
            throw new ApiTimeoutException();
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPostParams() {
        String params = "content_id=" + encode(contentId)
                + "&type=" + encode(mediaType);
        if (packageType != null) {
            // Example: packageType album and position 42 give
            // content_id=...&type=video&package_type=album&position=42; the position is an int and
            // needs no encoding.
            params = params + "&package_type=" + encode(packageType)
                    + "&position=" + streamPosition;
        }
        return params;
    }

    /**
     * Percent-encodes with UTF-8, so 'a b&c' becomes 'a+b%26c'; null gives an empty string, and
     * the catch branch returns the raw value.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
