/*
 * Builds a GET URL for one page of a bucket by filling placeholders in a template from the stored
 * preferences, the language id and the bucket id. It then parses the reply into a
 * BucketViewResponse and hands back only its bucket. The section placeholder uses "home" unless
 * setSection is called before the URL is built.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.DataUnavailableException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.api.exception.RetryableException;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BucketViewRequest extends IxtaniaRequestBase {

    // constants
    private final String urlTemplate;
    private final int pageNumber;

    // member variables
    private String bucketId;
    /**
     * Read only by buildUrl, so setSection has effect only when called before the URL is built.
     */
    private String section = "home";

    public BucketViewRequest(String template, int pageNumber, String bucketId) {
        this.urlTemplate = template;
        this.pageNumber = pageNumber;
        this.bucketId = bucketId;
    }

    @Override
    public int getRequestId() {
        return 200405;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public String buildUrl(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String languageId = DataManager.getInstance(context).getLanguageId();
        int userPersonalisation = appPreferences.getUserPersonalisation();
        // Each literal placeholder is swapped by String.replace. One that is missing from the
        // template is left alone, and a null value such as a null bucketId or user id makes
        // replace throw. Example: "...&bucket=@BUCKET_ID@&page=@PAGE@" with bucket "12" and page 3
        // gives "...&bucket=12&page=3".
        String url = urlTemplate
                .replace("@SECTION@", section)
                .replace("@USER_ID@", appPreferences.getUserId())
                .replace("@LANGUAGE_ID@", languageId)
                .replace("@USER_PERSONALISATION@", "" + userPersonalisation)
                .replace("@STORE_ID@", "" + appPreferences.getStoreId())
                .replace("@BUCKET_ID@", bucketId)
                .replace("@COUNTRY_ID@", appPreferences.getCountryId())
                .replace("@PAGE@", "" + pageNumber);

        return url;
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException,
            RetryableException, DataUnavailableException {
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            // Gson returns null for an empty string, so an empty body ends in an empty map rather
            // than an exception.
            if (TextUtils.isEmpty(response.body))
                response.body = "";

            Type type = new TypeToken<BucketViewResponse>() {
            }.getType();

            BucketViewResponse bucketViewResponse = (BucketViewResponse) gson.fromJson(
                    response.body, type);

            Map<String, Object> map = new HashMap<String, Object>();

            // The "response" key is set only when a bucket was parsed, so callers must handle a
            // map without it.
            if (bucketViewResponse != null && bucketViewResponse.getBucket() != null) {
                map.put("response",
                        bucketViewResponse.getBucket());
            }

            return map;

        } catch (Exception e) {
            // Any failure, including malformed JSON, is logged and reported as
            // ApiTimeoutException.
            Logger.logException(e);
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

    public void setSection(String section) {
        this.section = section;
    }
}
