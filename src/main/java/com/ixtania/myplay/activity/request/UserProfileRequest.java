/*
 * Fetches a user's profile by user id, parses the nested "response" object into a
 * UserProfileResponse and returns it under "response_key_user_detail". Names, email and phone are
 * sanitized and written back into the response. The same values feed two property sets: a map for
 * ProfileTracker and a JSON object for AmplitudeTracker. Both are sent only while the
 * profile-synced preference is false, and the flag is then set so later loads skip them. buildUrl
 * stores the context that parsing and the trackers use, so it must be called before parseResponse.
 */
package com.ixtania.myplay.activity.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.HttpMethod;
import com.ixtania.myplay.activity.api.exception.ApiException;
import com.ixtania.myplay.activity.api.exception.ApiTimeoutException;
import com.ixtania.myplay.activity.api.exception.NetworkException;
import com.ixtania.myplay.activity.api.exception.NetworkRequestException;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.UserProfileResponse;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.preferences.DeviceInfo;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppboyTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.analytics.AmplitudeTracker;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.ixtania.myplay.activity.util.analytics.ProfileTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

    /**
     * Loads the user's profile and, once, pushes its details to the analytics trackers.
     */
    public class UserProfileRequest extends IxtaniaRequestBase {

        // constants
        private final String baseUrl;
        private final String userId;

        // member variables
        protected DataManager dataManager;
        /**
         * Taken from DataManager when the request is created; holds the profile-synced flag
         * checked during parsing.
         */
        protected AppPreferences preferences;
        private Context context;

        public UserProfileRequest(String baseUrl, String userId) {
            this.baseUrl = baseUrl;
            this.userId = userId;

            dataManager = DataManager.getInstance(this.context);
            preferences = dataManager.getAppPreferences();
        }

        @Override
        public int getRequestId() {
            return 200077;
        }

        @Override
        public String getCacheKey() {
            return null;
        }

        @Override
        public String buildUrl(Context context) {
            // baseUrl is joined straight to "user_id=", so it must already end with "?" or "&".
            // The device parameters follow the id.
            String query = "user_id=" + userId + DeviceInfo.getDeviceParams(context);
            this.context = context;
            return baseUrl + query;
        }

        @Override
        public Map<String, Object> parseResponse(ApiClient.ApiResponse response)
                throws ApiTimeoutException, NetworkException, ApiException,
                NetworkRequestException {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT);

            Map<String, Object> dataSet = new HashMap<String, Object>();

            // An interrupted thread stops before parsing starts.
            if (Thread.currentThread().isInterrupted()) {
                throw new NetworkRequestException();
            }

            try {
                // An empty body skips parsing and returns an empty map. A null body throws here
                // and is reported as ApiTimeoutException.
                if (!response.body.equalsIgnoreCase("")) {

                    // The profile sits inside a "response" object, which is re-serialized to text
                    // so Gson can map it to UserProfileResponse.
                    String responseBody = new JSONObject(response.body).getJSONObject("response")
                            .toString();
                    UserProfileResponse userProfileResponse = null;
                    userProfileResponse = gson.fromJson(responseBody, UserProfileResponse.class);
                    // A status other than 200 makes the method return null instead of a map, so
                    // callers must check for null.
                    if (userProfileResponse.getStatus() != 200) {
                        dataSet = null;
                    } else {
                        // The analytics work runs in its own try, so a failure here is only
                        // printed and the profile is still returned.
                        try {
                                HashMap<String, Object> properties = new HashMap<String, Object>();

                                JSONObject amplitudeProperties = new JSONObject();
                                String firstName = "";
                                String lastName = "";
                                String firstNametemp = userProfileResponse.getFirstName();
                                // First and last names are checked for emptiness before
                                // sanitizing, whereas the email below is sanitized first and then
                                // checked.
                                if (!TextUtils.isEmpty(firstNametemp)) {
                                    userProfileResponse.setFirstName(DeviceInfo.sanitize(firstNametemp));
                                    firstName = DeviceInfo.sanitize(firstNametemp);
                                    amplitudeProperties.put(AppboyTracker.FirstName, firstName);
                                }

                                String LastNametemp = userProfileResponse.getLastName();
                                if (!TextUtils.isEmpty(LastNametemp)) {
                                    userProfileResponse.setLastName(DeviceInfo.sanitize(LastNametemp));
                                    lastName = DeviceInfo.sanitize(LastNametemp);
                                    amplitudeProperties.put(AppboyTracker.LastName, lastName);
                                }

                                String eMail = DeviceInfo.sanitize(userProfileResponse.getEmail());
                                if (!TextUtils.isEmpty(eMail)) {
                                    userProfileResponse.setEmail(eMail);
                                    // The email is written back once it is non-empty, but it
                                    // reaches the trackers only when it passes the format check.
                                    if (AppUtils.isValidEmail(eMail)) {
                                        properties.put(ProfileTracker.emailKey, eMail);
                                        amplitudeProperties.put(AppboyTracker.Email, eMail);
                                    }
                                }
                                String phone = userProfileResponse.getPhone();
                                if (!TextUtils.isEmpty(phone)) {
                                    userProfileResponse.setPhone(DeviceInfo.sanitize(phone));
                                    // Both trackers get the sanitized and formatted phone, while
                                    // the response keeps the sanitized but unformatted value.
                                    properties.put(ProfileTracker.phoneKey, AppUtils.formatPhone(DeviceInfo.sanitize(phone)));
                                    amplitudeProperties.put(AppboyTracker.Phone, AppUtils.formatPhone(DeviceInfo.sanitize(phone)));
                                }

                                long identityId = userProfileResponse.getIdentityId();
                                // An identity id of 0 is treated as absent and left out of the
                                // profile map.
                                if (identityId != 0) {
                                    properties.put(ProfileTracker.identityKey, identityId);
                                }

                                // The joined name always contains at least the space, so the name
                                // key is always set. With both names missing it is a single space.
                                String name = firstName + " " + lastName;
                                if (!TextUtils.isEmpty(name)) {
                                    properties.put(ProfileTracker.nameKey, name);
                                }

                                String addedOn = userProfileResponse.getAddedOn();
                                if (!TextUtils.isEmpty(addedOn)) {
                                    // The added-on date is sent on every load, not only before the
                                    // first sync.
                                    CommonAnalytics.setAttribute(context, AppboyTracker.AddedOn, AppUtils.formatDate(addedOn));
                                }

                                // The first load that reaches this point sends both property sets
                                // and sets the flag, so later loads skip them until the flag is
                                // cleared.
                                if (!preferences.isProfileSynced()) {
                                    ProfileTracker.sendProfileMap(this.context, properties);
                                    AmplitudeTracker.logJsonEvent(amplitudeProperties);
                                    preferences.setProfileSynced(true);
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The response is added only on the 200 path, after the sanitized values
                        // were written back into it.
                        dataSet.put("response_key_user_detail", userProfileResponse);
                    }
                }
            } catch (JsonSyntaxException e) {
                // Parse errors of any kind, including org.json errors caught by the last branch,
                // become ApiTimeoutException.
                throw new ApiTimeoutException();
            } catch (JsonParseException e) {
                throw new ApiTimeoutException();
            } catch (Exception e) {
                throw new ApiTimeoutException();
            }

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

    }
