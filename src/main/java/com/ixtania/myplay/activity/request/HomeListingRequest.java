/*
 * Fetches one page of the home screen listings. buildUrl fills a URL template from the stored
 * preferences and appends the API version and the app version code; parseResponse turns the reply
 * into listing data. For page 1, a 200 reply is saved to CacheStore, and an empty or error reply
 * is replaced by that cached copy. Listings without content are pruned, and a positive total count
 * is stored in the preferences. buildUrl must run before parseResponse, because it stores the
 * context that parsing, the cache and the preferences use.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.content.pm.PackageInfo;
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
import com.ixtania.myplay.activity.data.CacheStore;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeListingRequest extends IxtaniaRequestBase {

    // constants
    private final String urlTemplate;
    private final int pageNumber;
    private final String cacheKey;
    /**
     * Set by buildUrl and used by parseResponse; it is null until the URL has been built.
     */
    private Context context;

    public HomeListingRequest(String template, int pageNumber, String cacheKey) {
        this.urlTemplate = template;
        this.pageNumber = pageNumber;
        this.cacheKey = cacheKey;
    }

    @Override
    public int getRequestId() {
        return 200403;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public String buildUrl(Context context) {
        // Stays 0 when the package lookup fails, so the URL then carries apivc=0.
        int versionCode = 0;
        this.context=context;
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String languageId = DataManager.getInstance(context).getLanguageId();
        int userPersonalisation = appPreferences.getUserPersonalisation();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The version pair is appended after the placeholders, so the template must already
        // contain a query string. Example: with page 2 and version code 57, "...page=@PAGE@" ends
        // as "...page=2&api_version=1&apivc=57".
        String url = urlTemplate
                .replace("@SECTION@", "home")
                .replace("@USER_ID@", appPreferences.getUserId())
                .replace("@LANGUAGE_ID@", languageId)
                .replace("@USER_PERSONALISATION@", "" + userPersonalisation)
                .replace("@STORE_ID@", "" + appPreferences.getStoreId())
                .replace("@COUNTRY_ID@", appPreferences.getCountryId())
                .replace("@PAGE@", "" + pageNumber)
                +"&api_version=1&apivc="+versionCode;

        return url;
    }

    @Override
    public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
            throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException,
            RetryableException, DataUnavailableException {
        try {

            // the first page falls back to the cached listing when the server gives nothing usable
            if ((TextUtils.isEmpty(response.body) || response.statusCode == 304 ||
                    response.statusCode == 403 || response.statusCode == 500 || response.statusCode == 400)
                    && pageNumber == 1) {
                // Other pages keep the failed body. If the cache yields nothing, the empty body is
                // turned into an empty string just below.
                CacheStore cacheStore = new CacheStore(context);
                response.body = cacheStore.getCachedHomeListing();
            }

            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_EXPOSE);
            if (TextUtils.isEmpty(response.body))
                response.body = "";

            Type type = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {
            }.getType();

            IxtaniaResponse<HomeListingResponse> ixtaniaResponse = (IxtaniaResponse<HomeListingResponse>) gson.fromJson(
                    response.body, type);

            if (ixtaniaResponse != null && ixtaniaResponse.getData() != null) {
                List<HomeListingData> homeListingData = ixtaniaResponse.getData().getListings();
                if (homeListingData!=null &&homeListingData.size()>0) {
                    // Worked example: take listings [A with content, B without content of type
                    // "x", C of type "rec_user"]. B is removed and i steps back, so C is seen next
                    // at index 1. C is then removed by the rec_user check, leaving [A]. Each entry
                    // without content also calls resetHomeListing.
                    for (int i = 0; i < homeListingData.size(); i++) {
                        if (homeListingData.get(i).getContent() == null) {
                            AppPreferences.getInstance(context).resetHomeListing();
                            // buckets without content are dropped, except the user's own ones
                            if (!homeListingData.get(i).getType().equals("rec_user")
                                    && !homeListingData.get(i).getType().equals("userMydownload")
                                    && !homeListingData.get(i).getType().equals("userMyplaylist")) {
                                homeListingData.remove(i);
                                i--;
                                continue;
                            }
                        }

                        // A "rec_user" entry kept by the content check is still removed here
                        // through getListings(). The post-decrement keeps the index on the element
                        // that shifts in.
                        if (homeListingData.get(i).getType().equals("rec_user"))
                            ixtaniaResponse.getData().getListings().remove(i--);
                    }
                }
                // The count is written only when positive, so a zero total leaves the previously
                // stored value.
                if(ixtaniaResponse.getData().getTotalCount()>0)
                AppPreferences.getInstance(context).setHomeListingCount(String.valueOf(ixtaniaResponse.getData().getTotalCount()));
            }

            Map<String, Object> map = new HashMap<String, Object>();
            // If the body parsed to null this line throws, and the catch reports
            // ApiTimeoutException.
            map.put("response", ixtaniaResponse.getData());
            map.put("page_number", pageNumber);


            // custom caching
            if (response.statusCode == 200) {
                if (!TextUtils.isEmpty(response.body)) {
                    if (pageNumber == 1) {
                        // The raw body is cached as received, before the pruning above, and only
                        // once it has parsed. A body served from the cache keeps its non-200
                        // status and so is never written back.
                        new CacheStore(context).saveHomeListing(response.body, null);
                    }
                }
            }

            return map;

        } catch (Exception e) {
            // Any failure, including malformed JSON, is logged and surfaces as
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

}
