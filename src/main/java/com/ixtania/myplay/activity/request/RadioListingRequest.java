/*
 * Fetches one page of the radio listing through the same two ListingReader calls as the playlist
 * listing. fill turns the template into the URL for pageNumber, using the Context given to
 * buildUrl. read turns the decoded body into the result map for that page. The two listing
 * requests differ only in their template and request id, so a change to ListingReader affects
 * both.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;

import java.util.Map;

/**
 * The radio listing: the live radio bucket (type "live_radio") and the other radio buckets, a page at a time; further pages of a bucket are asked for with the answer's next page key as section. The map holds "response" (HomeListingResponse) and "page_number".
 */
public class RadioListingRequest extends IxtaniaRequestBase {

    private final String urlTemplate;
    /**
     * This is final: one instance always loads one page, so a further page needs a new request.
     */
    private final int pageNumber;

    /**
     * @param template the URL template; tokens @USER_ID@ @LANGUAGE_ID@ @PAGE@.
     */
    public RadioListingRequest(String template, int pageNumber) {
        this.urlTemplate = template;
        this.pageNumber = pageNumber;
    }

    @Override
    public int getRequestId() {
        return 200410;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        // The page number given here is the same one passed to read, so the URL and the result map
        // always name the same page.
        return ListingReader.fill(urlTemplate, context, pageNumber);
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
        // The body is replaced by its decodeBody result before ListingReader.read reads it.
        response.body = decodeBody(response.body);
        return ListingReader.read(response, pageNumber);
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
