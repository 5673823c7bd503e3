package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;

import java.util.Map;

/**
 * The user's listing of one media type (the bucket recommended to the user, the user's own
 * favourites first), or a page of a recommended bucket by its id and type. The map holds
 * "response" (HomeListingResponse, one bucket) and "page_number".
 */
public class MediaListingRequest extends IxtaniaRequestBase {

    private final String serverUrl;
    private final String userId;
    private final String mediaType;
    private final String recommendedId;
    private final int page;
    private final int size;

    /**
     * @param mediaType the type of the items; null to take the recommended type.
     * @param recommendedId the id of the recommended bucket; null for the user's listing.
     * @param recommendedType the type of the recommended bucket, when mediaType is null.
     */
    public MediaListingRequest(String serverUrl, String userId, MediaType mediaType,
                               String recommendedId, int page, int size, String recommendedType) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.mediaType = mediaType != null ? MediaResponseReader.typeName(mediaType) : recommendedType;
        this.recommendedId = recommendedId;
        this.page = page;
        this.size = size;
    }

    @Override
    public int getRequestId() {
        return 200457;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        return serverUrl
                + "listing/media?type=" + MediaResponseReader.encode(mediaType)
                + "&id=" + MediaResponseReader.encode(recommendedId)
                + "&page=" + page
                + "&size=" + size
                + "&user_id=" + MediaResponseReader.encode(userId)
                + DeviceInfo.getDeviceParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        response.body = decodeBody(response.body);
        return ListingReader.read(response, page);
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
