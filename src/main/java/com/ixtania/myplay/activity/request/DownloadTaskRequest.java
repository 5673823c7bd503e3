/*
 * Asks a download server for a download task on one content item and returns the address to fetch.
 * buildUrl puts the user, content, operation, file type and quality, all form-encoded, into the
 * query of the "download_task" path under serverUrl, with no device parameters added.
 * parseResponse decodes the body, reads it as a JSON object and returns its "url" under
 * "result_key_download_url". A non-200 status or a missing "url" becomes ApiException with the
 * server's "message" or empty text. An empty or non-object body becomes ApiTimeoutException.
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
import com.ixtania.myplay.activity.data.dao.ixtania.DownloadOperationType;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the download server (the payment server for content delivery) for a download of an item
 * in a file type and quality. The answer is the URL to fetch; a refusal (for example an unpaid
 * user) fails with the server's message.
 */
public class DownloadTaskRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final String contentId;
    private final DownloadOperationType operationType;
    private final String fileType;
    private final String fileQuality;

    public DownloadTaskRequest(String serverUrl, String userId, String contentId,
                               DownloadOperationType operationType, String fileType,
                               String fileQuality) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.contentId = contentId;
        this.operationType = operationType;
        this.fileType = fileType;
        this.fileQuality = fileQuality;
    }

    @Override
    public int getRequestId() {
        return 200038;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The path is appended with no separator, so serverUrl must already end with a slash. The
        // operation is sent as its toString in lower case: a value printing as "FETCH" becomes
        // "operation=fetch".
        return serverUrl
                + "download_task?user_id=" + encode(userId)
                + "&content_id=" + encode(contentId)
                + "&operation=" + encode(operationType.toString().toLowerCase())
                + "&file_type=" + encode(fileType)
                + "&quality=" + encode(fileQuality);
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
            // An empty body gives a null object, which is treated as a failed read rather than a
            // refusal.
            if (json == null) {
                throw new ApiTimeoutException();
            }
            // A 200 answer without "url" is handled like an error status, taking the text from
            // "message" when that member exists.
            if (response.statusCode != 200 || !json.has("url")) {
                throw new ApiException(json.has("message") ? json.get("message").getAsString() : "");
            }
            // Checked again after parsing, so an interrupted thread ends without receiving a URL.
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
     * A null value is sent as an empty parameter rather than the text "null"; other values are
     * form-encoded, with spaces written as "+".
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
