/*
 * Requests the user's saved content preferences and stores them. buildUrl fills the user, store
 * and country placeholders, and parseResponse reads the returned codes into the app preferences.
 * buildUrl must run first, since it keeps the context that parseResponse uses for the preferences
 * and the tracker. The returned map is always empty; the results live in the preferences.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppboyTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreferencesSaveRequest extends IxtaniaRequestBase {

        private final String urlTemplate;
        private final String userId;
        /**
         * Assigned by buildUrl; parseResponse relies on it being set.
         */
        private Context context;

        public PreferencesSaveRequest(String template, String userId) {
            this.urlTemplate = template;
            this.userId = userId;
        }

        @Override
        public int getRequestId() {
            return 200408;
        }

        @Override
        public String getCacheKey() {
            return null;
        }

        @Override
        public String buildUrl(Context context) {
            this.context = context;
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            // replaceAll treats "@USER_ID@" as a regular expression and the user id as a
            // replacement string, so a '$' or '\' in the id has special meaning there. The store
            // and country placeholders use literal replace.
            String url = urlTemplate
                    .replaceAll("@USER_ID@", userId)
                    .replace("@STORE_ID@", "" + appPreferences.getStoreId())
                    .replace("@COUNTRY_ID@", appPreferences.getCountryId());
            return url;
        }

        @Override
        public Map<String, Object> parseResponse(ApiClient.ApiResponse response) throws ApiTimeoutException, NetworkException, ApiException, NetworkRequestException {
            Map<String, Object> map = new HashMap<String, Object>();
            // An interrupted thread stops here, before any preference is written.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }
            try {
                // Nothing is stored unless the HTTP status is 200 and the body is not empty.
                if (!TextUtils.isEmpty(response.body) && response.statusCode == 200) {
                    AppPreferences appPreferences = AppPreferences.getInstance(context);
                    String prefCodes = "";
                    JSONObject jsonObject = new JSONObject(response.body);
                    // The JSON's own status must also be 200 for the codes to be read. Otherwise
                    // prefCodes stays empty, and that empty string is still saved below.
                    if (jsonObject.getInt("status") == 200) {
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
                                    // Codes are joined with commas in array order: data [{code
                                    // "a"}, {code "b"}] gives "a,b".
                                    if (TextUtils.isEmpty(prefCodes))
                                        prefCodes = jsonObjectChild.getString("code");
                                    else
                                        prefCodes = prefCodes + "," + jsonObjectChild.getString("code");
                                    // Only the first entry's language is sent to the tracker as
                                    // the selected category.
                                    if(i == 0) {
                                        AppboyTracker.setAttribute(context,AppboyTracker.CategorySelected,jsonObjectChild.getString("language"));
                                    }
                                }
                            }
                        }
                    }
                    // pref_status is saved whenever it is present, even when the JSON status is
                    // not 200.
                    if(jsonObject.has("pref_status")) {
                        appPreferences.setPrefStatus(jsonObject.getInt("pref_status"));
                    }
                    appPreferences.setPreferenceCodes(prefCodes);
                    // The save date is the device's current date, written as day, month and
                    // four-digit year with no separators.
                    appPreferences.setPreferencesSavedDate(new SimpleDateFormat(
                            "ddMMyyyy").format(new Date()));
                }
            } catch (JsonSyntaxException e) {
                // Any parse error, including one from org.json caught by the last branch, becomes
                // ApiTimeoutException. Preferences written before the failure are kept.
                throw new ApiTimeoutException();
            } catch (JsonParseException e) {
                throw new ApiTimeoutException();
            } catch (Exception e) {
                throw new ApiTimeoutException();
            }
            return map;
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
