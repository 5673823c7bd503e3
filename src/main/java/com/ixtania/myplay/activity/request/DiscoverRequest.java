/*
 * Pages through tracks for a discover mood. buildUrl sends the mood id plus the choices and start
 * position built by discoverParams. parseResponse decodes the body, checks for interruption, and
 * lets parseDiscoverResult read the items and the next indexer. It then adds the request's own
 * Discover to the result. Both static helpers are package-visible so other requests can build the
 * same parameters and read the same answer. The indexer in one result is meant to be passed into
 * the next request to continue where it ended.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Tempo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks for a discover mood (the query is the mood id) and the other discover choices, from
 * where the indexer of the previous answer left off. The result carries the discover it answers
 * and the indexer for the next call.
 */
public class DiscoverRequest extends IxtaniaRequestBase {

    private final String url;
    private final String query;
    private final DiscoverSearchResultIndexer indexer;
    private final Discover discover;

    public DiscoverRequest(String url, String query, DiscoverSearchResultIndexer indexer,
                           Discover discover) {
        this.url = url;
        this.query = query;
        this.indexer = indexer;
        this.discover = discover;
    }

    @Override
    public int getRequestId() {
        return 200421;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // A null query gives an empty "mood_id=".
        return url + "?mood_id=" + encode(query) + discoverParams(discover, indexer);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        // parseDiscoverResult returns a fresh HashMap, so adding a key to it here is fine.
        Map<String, Object> dataSet = parseDiscoverResult(response);
        // The Discover this request was built with, not one read from the answer, so the caller
        // can tell which choices the tracks answer.
        dataSet.put("result_key_discover_items", discover);
        return dataSet;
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
     * The discover choices as query parameters: era years, tempos ("auto" when none), genre,
     * language, and the start position from the indexer (0 without one).
     */
    static String discoverParams(Discover discover, DiscoverSearchResultIndexer indexer) {
        StringBuilder params = new StringBuilder();
        // Both era bounds are sent together, and only when an era is set.
        if (discover != null && discover.getEra() != null) {
            params.append("&era_start=").append(discover.getEra().getStart())
                    .append("&era_end=").append(discover.getEra().getEnd());
        }
        // Default when no tempos are chosen: the lowercased AUTO name.
        String tempo = Tempo.AUTO.toString().toLowerCase();
        if (discover != null && discover.getTempos() != null && !discover.getTempos().isEmpty()) {
            StringBuilder tempos = new StringBuilder();
            for (Tempo t : discover.getTempos()) {
                // A comma goes only between names, so two tempos give "a,b", which encode sends as
                // "a%2Cb".
                if (tempos.length() > 0) {
                    tempos.append(",");
                }
                tempos.append(t.toString().toLowerCase());
            }
            tempo = tempos.toString();
        }
        // Tempo is always sent, unlike genre and language, which are left out when null.
        params.append("&tempo=").append(encode(tempo));
        if (discover != null && discover.getGenre() != null) {
            params.append("&genre=").append(encode(discover.getGenre()));
        }
        if (discover != null && discover.getLanguage() != null) {
            params.append("&language=").append(encode(discover.getLanguage()));
        }
        // 0 starts from the beginning; otherwise the start position of the previous answer's
        // indexer.
        params.append("&start=").append(indexer == null ? 0 : indexer.getStart());
        return params.toString();
    }

    /**
     * The answer's tracks and the indexer of the next call; a non-200 answer fails with the
     * server's message, bad JSON as a timeout.
     */
    static Map<String, Object> parseDiscoverResult(ApiClient.ApiResponse response)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            // A non-200 answer is read as an error body; if it parses to null (e.g. an empty
            // body), the message is "". Malformed error JSON falls to the catch and becomes a
            // timeout.
            if (response.statusCode != 200) {
                BaseIxtaniaResponse error = gson.fromJson(response.body, BaseIxtaniaResponse.class);
                throw new ApiException(error == null ? "" : error.getMessage());
            }
            JsonObject json = gson.fromJson(response.body, JsonObject.class);
            // An empty 200 body parses to null and is reported as a timeout.
            if (json == null) {
                throw new ApiTimeoutException();
            }
            // A missing "items" or "indexer" key leaves null under the matching result key;
            // neither is checked.
            List<MediaItem> items = gson.fromJson(json.get("items"),
                    new TypeToken<List<MediaItem>>() {
                    }.getType());
            DiscoverSearchResultIndexer nextIndexer = gson.fromJson(json.get("indexer"),
                    DiscoverSearchResultIndexer.class);
            // Checked after the parsing work so a cancelled worker does not deliver a result.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            Map<String, Object> dataSet = new HashMap<String, Object>();
            dataSet.put("result_key_discover_search_result_indexer", nextIndexer);
            dataSet.put("result_key_media_items", items);
            return dataSet;
        } catch (JsonParseException e) {
            e.printStackTrace();
            throw new ApiTimeoutException();
        }
    }

    /**
     * A null value becomes ""; otherwise the value is form-encoded, e.g. "a b" becomes "a+b".
     * UTF-8 is always supported, so the fallback only satisfies the checked exception.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
