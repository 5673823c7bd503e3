/*
 * Posts ContentQuery objects as a JSON array to the same continue-listening save endpoint used by
 * ContinueListeningRequest, with an optional extra query string. It decodes the answer with the
 * shared ContinueListeningRequest.parseContinueListening. The result key, the newest-first list
 * and the timeout-on-bad-answer behaviour are therefore identical to that request.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.content.ContentQuery;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.List;
import java.util.Map;

/**
 * Saves playlists (as ContentQuery) to the user's continue-listening list; the answer is the
 * whole list, newest first.
 */
public class ContinueListeningSaveRequest extends IxtaniaRequestBase {

    private final List<ContentQuery> queries;
    private final String serverUrl;
    private final String userId;
    /**
     * Appended verbatim to the URL, so its values must already be encoded.
     */
    private final String filter;

    /**
     * @param filter further query parameters ("&name=value…"), or "".
     */
    public ContinueListeningSaveRequest(List<ContentQuery> queries, String serverUrl, String userId,
                                        String filter) {
        this.queries = queries;
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.filter = filter;
    }

    @Override
    public int getRequestId() {
        return 200467;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // filter follows the user id with no encoding or separator added, e.g. "&source=home"
        // yields "...save?user_id=42&source=home".
        return serverUrl + "user/continue_listening/save?user_id=" + Uri.encode(userId) + filter;
    }

    /**
     * The map holds "result_key_continue_listening": the user's list (List of
     * ContinueListeningItem), newest first.
     */
    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException,
            NetworkException, ApiException, NetworkRequestException {
        // Shared parsing, so an empty body or missing "items" ends as ApiTimeoutException here
        // too.
        return ContinueListeningRequest.parseContinueListening(decodeBody(response.body));
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    /**
     * The queries as a JSON array.
     */
    @Override
    public String getPostParams() {
        // The caller's list is serialized as it stands when the request is sent.
        return GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).toJson(queries);
    }
}
