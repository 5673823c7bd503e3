/*
 * Fetches a list of media items for one content type and category type, optionally narrowed by
 * category id, artist and a since-timestamp. The request id depends on the category type. buildUrl
 * picks its URL form from the content type: a video endpoint is used as given, while music takes
 * the server base plus the content-list path. All filters then follow as query parameters.
 * parseResponse decodes, checks for interruption and reads an IxtaniaResponse holding a list of
 * MediaItem. The list goes under "result_key_media_items".
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.Category;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads a list of songs or videos of one category type (latest, popular, ...), optionally of one
 * category or artist.
 */
public class ContentListRequest extends IxtaniaRequestBase {

    /**
     * A full URL for VIDEO, a server base for other types; buildUrl relies on this difference.
     */
    private final String endpointUrl;
    private final String authKey;
    private final MediaContentType contentType;
    private final MediaCategoryType categoryType;
    private final String userId;
    private final String categoryId;
    /**
     * Sent as the "since" parameter.
     */
    private final String lastUpdateTimestamp;
    private final String artistId;
    private final String imageRule;

    /**
     * For music the endpoint is the server base; for video it is the video content list URL
     * itself. The category object is not sent: its id comes in categoryId.
     */
    public ContentListRequest(Context context, String endpointUrl, String authKey,
                              MediaContentType contentType, MediaCategoryType categoryType,
                              Category category, String userId, String categoryId,
                              String lastUpdateTimestamp, String artistId, String imageRule) {
        // context and category are accepted but not stored; only the scalar ids reach the URL.
        this.endpointUrl = endpointUrl;
        this.authKey = authKey;
        this.contentType = contentType;
        this.categoryType = categoryType;
        this.userId = userId;
        this.categoryId = categoryId;
        this.lastUpdateTimestamp = lastUpdateTimestamp;
        this.artistId = artistId;
        this.imageRule = imageRule;
    }

    /**
     * The id DataManager.getCategoryId gives for the category type.
     */
    @Override
    public int getRequestId() {
        // LATEST gives 200012, POPULAR gives 200014, and any other value, including null, gives
        // 200013.
        return categoryType == MediaCategoryType.LATEST ? 200012
                : categoryType == MediaCategoryType.POPULAR ? 200014 : 200013;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // A VIDEO endpoint gets only "?" after it; any other content type gets
        // "home/content_list?" after the base, so the base must end with its separator.
        String url = contentType == MediaContentType.VIDEO ? endpointUrl + "?"
                : endpointUrl + "home/content_list?";
        return url
                + "content_type=" + contentType.toString().toLowerCase(Locale.ROOT)
                + "&category=" + categoryType.toString().toLowerCase(Locale.ROOT)
                + "&category_id=" + Uri.encode(categoryId == null ? "" : categoryId)
                + "&artist_id=" + Uri.encode(artistId == null ? "" : artistId)
                + "&since=" + Uri.encode(lastUpdateTimestamp == null ? "" : lastUpdateTimestamp)
                + "&image_rule=" + Uri.encode(imageRule == null ? "" : imageRule)
                + "&auth_key=" + Uri.encode(authKey)
                + "&user_id=" + Uri.encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        if (Thread.currentThread().isInterrupted()) {
            throw new NetworkRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            Type type = new TypeToken<IxtaniaResponse<List<MediaItem>>>() {
            }.getType();
            IxtaniaResponse<List<MediaItem>> ixtaniaResponse = gson.fromJson(
                    TextUtils.isEmpty(response.body) ? "" : response.body, type);
            // An empty list passes; only a missing list or missing wrapper is reported as a
            // timeout.
            if (ixtaniaResponse == null || ixtaniaResponse.getData() == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // The value is a List of MediaItem, ready to cast by the caller.
            map.put("result_key_media_items", ixtaniaResponse.getData());
            return map;
        } catch (JsonParseException e) {
            // Malformed JSON of any kind becomes ApiTimeoutException.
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
