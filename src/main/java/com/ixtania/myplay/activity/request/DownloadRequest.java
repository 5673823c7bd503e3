/*
 * Requests the address of a file to download for one content item, using a GET built in one of two
 * shapes. The constructor used decides the shape. The media-type form sends type and page and
 * leaves fileQuality null; the quality form sends quality and leaves mediaType null and page 0.
 * buildUrl picks the shape by whether fileQuality is null. parseResponse decodes the body, reads
 * it as a JSON object and returns its "url" member under "result_key_download_url". A non-200
 * status or an answer without "url" becomes ApiException with the server's "message", or with
 * empty text if there is none.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the URL to download an item from: by media type and page, or by file quality. A
 * refusal (for example an unpaid user) fails with the server's message.
 */
public class DownloadRequest extends IxtaniaRequestBase {

    private final String contentId;
    private final String userId;
    private final String url;
    private final String mediaType;
    private final int page;
    private final String fileQuality;

    public DownloadRequest(Context context, String mediaType, String contentId, String userId,
                           String url, MediaItem mediaItem, int page) {
        this.mediaType = mediaType;
        this.contentId = contentId;
        this.userId = userId;
        this.url = url;
        this.page = page;
        this.fileQuality = null;
    }

    public DownloadRequest(Context context, String fileQuality, String contentId, String userId,
                           String url) {
        this.fileQuality = fileQuality;
        this.contentId = contentId;
        this.userId = userId;
        this.url = url;
        this.mediaType = null;
        this.page = 0;
    }

    @Override
    public int getRequestId() {
        return 200037;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // Quality "high" gives "&quality=high"; a null quality with type "song" and page 2 gives
        // "&type=song&page=2". The page is an int, so it is appended without encoding.
        String params = fileQuality != null
                ? "&quality=" + encode(fileQuality)
                : "&type=" + encode(mediaType) + "&page=" + page;
        return url
                + "?content_id=" + encode(contentId)
                + "&user_id=" + encode(userId)
                + params
                + DeviceInfo.getDeviceParams(context);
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
            JsonObject json = gson.fromJson(response.body, JsonObject.class);
            // An empty body parses to null and counts as a failed read, reported as
            // ApiTimeoutException.
            if (json == null) {
                throw new ApiTimeoutException();
            }
            // A 200 answer that lacks "url" is still a refusal. The message comes from "message"
            // when present, so an object with neither member yields ApiException with an empty
            // message.
            if (response.statusCode != 200 || !json.has("url")) {
                throw new ApiException(json.has("message") ? json.get("message").getAsString() : "");
            }
            // Interruption is checked again after parsing, so an interrupted thread never receives
            // a URL.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_download_url", json.get("url").getAsString());
            return dataSet;
        } catch (JsonParseException e) {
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

    /**
     * A null value is sent as an empty parameter; other values are form-encoded, so "a b" becomes
     * "a+b".
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
