/*
 * Shared helpers for the listing requests. fill turns a URL template into a concrete URL using
 * AppPreferences values and a page number. read turns an answer into a HomeListingResponse plus
 * the page it belongs to. Callers use fill when they build the URL and pass the same page to read
 * when they parse, so the result reports the page that was requested.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the listing URL templates and reads the listing answers of the radio, playlist and
 * media listings: "response" (HomeListingResponse) and "page_number".
 */
final class ListingReader {

    private ListingReader() {
    }

    /** The template with @USER_ID@, @LANGUAGE_ID@ and @PAGE@ filled in. */
    static String fill(String template, Context context, int page) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        // String.replace swaps every occurrence and leaves any missing placeholder alone; for page
        // 3, "list?p=@PAGE@" becomes "list?p=3". Only the user id is encoded.
        return template
                .replace("@USER_ID@", MediaResponseReader.encode(preferences.getUserId()))
                .replace("@LANGUAGE_ID@", "" + preferences.getLanguageId())
                .replace("@PAGE@", "" + page);
    }

    static Map<String, Object> read(ApiClient.ApiResponse response, int page)
            throws ApiTimeoutException, ApiException, NetworkRequestException {
        JsonElement data = MediaResponseReader.read(response);
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);
        try {
            HomeListingResponse listing = gson.fromJson(data, HomeListingResponse.class);
            // A null element gives a null listing, and an object without listings fails the same
            // test; both end as ApiTimeoutException.
            if (listing == null || listing.getListings() == null) {
                throw new ApiTimeoutException();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("response", listing);
            map.put("page_number", page);
            return map;
        } catch (JsonParseException e) {
            throw new ApiTimeoutException();
        }
    }
}
