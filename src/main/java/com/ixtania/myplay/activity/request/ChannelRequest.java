/*
 * Loads a channel's details and videos from a channel URL that already names the endpoint, so
 * buildUrl adds only content id, language and image rule (no auth or device parameters).
 * parseResponse decodes the body and checks for interruption both before and after parsing. In
 * between it delegates to parse, which writes into a map the caller supplies. parse looks for a
 * "response" object holding a "videos" array and a "content" object. An instance made with no
 * arguments has null fields except action, which setAction can change before parse.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a channel (a video playlist): its details and its videos. The same parsing serves the
 * copy of the answer kept offline, through the no-argument constructor and {@link #parse}.
 */
public class ChannelRequest extends IxtaniaRequestBase {

    /**
     * The full channel endpoint; buildUrl appends "?" straight after it.
     */
    private String channelUrl;
    private String contentId;
    private String imageRule;
    private String language;

    /**
     * What the caller does with the videos, handed back under "action" (3: show the playlist).
     */
    private int action;

    public ChannelRequest() {
    }

    public ChannelRequest(String channelUrl, String contentId, String imageRule, String language,
                          int action) {
        this.channelUrl = channelUrl;
        this.contentId = contentId;
        this.imageRule = imageRule;
        this.language = language;
        this.action = action;
    }

    /**
     * Lets an instance built with no arguments report the right action from parse; otherwise
     * "action" is 0.
     */
    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public int getRequestId() {
        return 200422;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // language and imageRule fall back to empty values when null; contentId is encoded as
        // given.
        return channelUrl
                + "?content_id=" + Uri.encode(contentId)
                + "&language=" + Uri.encode(language == null ? "" : language)
                + "&image_rule=" + Uri.encode(imageRule == null ? "" : imageRule);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        // parse fills the map instead of returning one, so the offline path can pass in its own
        // map.
        parse(response.body, map);
        // A second check, so that a cancellation that arrives while parsing is still reported.
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        return map;
    }

    /**
     * Fills the map from a channel answer: "success", "video_list" (the videos), "contentDetails"
     * (the channel), "action", "content_id" and "response" (the answer's text, kept for saving
     * offline).
     */
    public void parse(String json, Map<String, Object> map) throws ApiTimeoutException {
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            // An empty or null json is parsed as "", which gives a JSON null; root is then not an
            // object, channel stays null and "success" ends false.
            JsonElement root = new JsonParser().parse(TextUtils.isEmpty(json) ? "" : json);
            // channel is set only when "response" is itself an object, e.g. {"response":[]} or
            // {"response":"x"} both leave it null.
            JsonObject channel = root.isJsonObject() && root.getAsJsonObject().has("response")
                    && root.getAsJsonObject().get("response").isJsonObject()
                    ? root.getAsJsonObject().getAsJsonObject("response") : null;
            ArrayList<MediaItem> videos = null;
            HomeListingContent details = null;
            if (channel != null) {
                // When "videos" is absent, channel.get gives null and Gson returns null for it, so
                // the answer counts as unsuccessful.
                videos = gson.fromJson(channel.get("videos"),
                        new TypeToken<ArrayList<MediaItem>>() {
                        }.getType());
                details = gson.fromJson(channel.get("content"), HomeListingContent.class);
            }
            // "success" depends only on the videos; "contentDetails" can be null even when it is
            // true.
            map.put("success", videos != null);
            map.put("video_list", videos);
            map.put("contentDetails", details);
            map.put("action", action);
            map.put("content_id", contentId);
            // The text passed in, which from parseResponse is already the decoded body.
            map.put("response", json);
        } catch (JsonParseException e) {
            // JsonParser throws JsonSyntaxException, a JsonParseException, so unreadable text is
            // reported as a timeout.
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
