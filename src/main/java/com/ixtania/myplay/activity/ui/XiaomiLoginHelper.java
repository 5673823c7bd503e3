/*
 * Runs a three-step OAuth sign-in through XiaomiOAuthorize and hands the result to a
 * LoginCallback. startLogin requests an access token. executeRequest resolves each OAuth future on
 * an AsyncTask, and its onPostExecute chains the steps: a token result triggers requestProfile;
 * the profile reply (requestType 1) is parsed and triggers requestPhoneAndEmail; that reply
 * (requestType 2) is parsed and completeLogin runs. The steps share state through instance fields,
 * so one helper serves one sign-in at a time, and requestType must be set before each call so its
 * reply is routed correctly.
 */
package com.ixtania.myplay.activity.ui;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.Logger;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiLoginHelper {
    /**
     * Passed as the OAuth app id, and as text as login_provider_uid in the user map.
     */
    public static final Long APP_ID = 0L;
    private static final String APP_ID_STRING = String.valueOf(APP_ID);
    /**
     * Set by the token step. Its access token, MAC key and MAC algorithm sign both Open API calls.
     */
    XiaomiOAuthResults authToken;
    String accessToken;
    String phoneNumber;
    String userId;
    /**
     * email and lastName start empty, so completeLogin gets empty strings rather than null when
     * the replies leave them out.
     */
    String email = "";
    String lastName = "";
    String nickName;
    /**
     * 1 while the profile call is running, 2 (1 << 1) while the phone and email call is running.
     * onPostExecute reads it to route any non-token reply.
     */
    int requestType;
    Activity activity;
    LoginCallback loginCallback;
    private DataManager dataManager;
    private AppPreferences accountManager;

    /**
     * Any exception while getting the DataManager is ignored, so dataManager and accountManager
     * can stay null.
     */
    XiaomiLoginHelper(Activity c, LoginCallback callback) {
        this.activity = c;
        this.loginCallback = callback;
        try {
            dataManager = DataManager.getInstance(activity.getApplicationContext());
            accountManager = dataManager.getAppPreferences();
        } catch (Exception e) {
        }

    }

    /**
     * getResult blocks, so it runs in doInBackground. An exception is stored in the field e and
     * leaves the result null, which onPostExecute reports as a failure. A null result with no
     * exception is only logged, and the callback is not called.
     */
    private <V> void executeRequest(final XiaomiOAuthFuture<V> future) {
        new AsyncTask<Void, Void, V>() {
            Exception e;

            @Override
            protected V doInBackground(Void... params) {
                V result = null;
                try {
                    result = future.getResult();
                } catch (IOException e) {
                    this.e = e;
                } catch (OperationCanceledException e) {
                    this.e = e;
                } catch (Exception e) {
                    this.e = e;
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                logResult("waiting for Future result...");
            }

            @Override
            protected void onPostExecute(V result) {
                // The type check comes first, so a token result is never routed by requestType.
                if (result != null) {
                    // The token result is not written to the log
                    logResult(result instanceof XiaomiOAuthResults ? "access token received" : result.toString());
                    if (result instanceof XiaomiOAuthResults) {
                        authToken = (XiaomiOAuthResults) result;
                        requestProfile();
                    } else if (requestType == 1) {
                        parseProfile(result.toString());
                        requestPhoneAndEmail();
                    } else if (requestType == 1 << 1) {
                        parsePhoneAndEmail(result.toString());

                        completeLogin();
                    }
                } else if (e != null) {
                    logResult(e.toString());
                    if (loginCallback != null)
                        loginCallback.onLoginFailed();
                } else {
                    logResult("done and ... get no result :(");
                }
            }
        }.execute();
    }

    private void logResult(String text) {
        Logger.logFine("OAuthDemoActivity", "result:" + text);
    }

    /**
     * optString keeps the current value when a key is missing. A JSON error is printed and leaves
     * phoneNumber and email unchanged.
     */
    private void parsePhoneAndEmail(String phone_mail_json) {
        try {
            JSONObject jsonObject = new JSONObject(phone_mail_json);
            String result = jsonObject.getString("result");
            JSONObject data = jsonObject.getJSONObject("data");
            phoneNumber = data.optString("phone", phoneNumber);
            email = data.optString("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the nickname at its first space. "Ana Maria Lopez" gives nickName "Ana" and lastName
     * "Maria Lopez"; a name with no space becomes nickName whole and leaves lastName as it was.
     * getString throws on a missing key, so a reply without miliaoNick also leaves userId unset.
     */
    private void parseProfile(String profile_json) {
        try {
            JSONObject jsonObject = new JSONObject(profile_json);
            String result = jsonObject.getString("result");
            JSONObject data = jsonObject.getJSONObject("data");
            String name = data.getString("miliaoNick");
            userId = data.getString("userId");
            String imageUrl = data.getString("miliaoIcon");
            if (name.contains(" ")) {
                int firstSpaceIndex = name.indexOf(' ');
                if (firstSpaceIndex >= 0) {
                    nickName = name.substring(0, firstSpaceIndex);
                    lastName = name.substring(firstSpaceIndex + 1, name.length());
                }
            } else {
                nickName = name;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Keeps lastName non-null, so the combined name never contains "null" for it.
        if (TextUtils.isEmpty(lastName))
            lastName = "";
    }

    /**
     * Fails when the replies gave neither email nor phone. Otherwise it saves the names and email
     * to preferences and builds the user map. For example, email "" and phone "+15550100" give
     * phone_number "+15550100" and gigya_email "15550100".
     */
    private void completeLogin() {

        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(activity.getApplicationContext(), "Problem while login with Xiaomi account. Please try again.", Toast.LENGTH_SHORT).show();
            loginCallback.onLoginFailed();
        } else {
            Map<String, Object> userDataMap = new HashMap<>();
            accountManager.setUserFirstName(nickName);
            accountManager.setUserLastName(lastName);
            accountManager.setUserEmail(email);

            try {
                // An empty last name leaves a trailing space, as in "Ana ".
                userDataMap.put("name", nickName + " " + lastName);
                userDataMap.put("uid", userId);
                userDataMap.put("login_provider_uid", APP_ID_STRING);
                userDataMap.put("is_site_uid", false);
                userDataMap.put("login_provider", "mi_login");
                if (TextUtils.isEmpty(phoneNumber))
                    userDataMap.put("phone_number", "");
                else
                    userDataMap.put("phone_number", phoneNumber);
                if (TextUtils.isEmpty(email) && !TextUtils.isEmpty(phoneNumber))
                    userDataMap.put("gigya_email", phoneNumber.replace("+", ""));
                else
                    userDataMap.put("gigya_email", email);

            } catch (Exception e) {
            }

            loginCallback.onLoginSuccess(userDataMap);

        }

    }

    private boolean shouldSkipPhoneCheck() {
        return false;
    }

    private boolean shouldSkipProfileCheck() {
        return false;
    }

    private String getHomepageUrl() {
        return "http://www.musicservice.example/";
    }

    private Long getAppId() {
        return APP_ID;
    }

    private int[] getScopes() {
        int[] scopes = {1, 4, 6};
        return Arrays.copyOf(scopes, scopes.length);
    }

    /**
     * Starts the chain. The token future resolves in executeRequest, whose handler then calls
     * requestProfile.
     */
    public void startLogin() {
        if (authToken != null) accessToken = this.authToken.getAccessToken();
        // Both helpers return false, so false is passed to setKeepCookies and setNoMiui.
        boolean skipPhoneCheck = shouldSkipPhoneCheck();
        boolean skipProfileCheck = shouldSkipProfileCheck();
        executeRequest(new XiaomiOAuthorize().setAppId(getAppId()).setRedirectUrl(getHomepageUrl()).setScope(getScopes()).setKeepCookies(skipPhoneCheck).setNoMiui(skipProfileCheck).setSkipConfirm(false).startGetAccessToken(activity));
    }

    /**
     * requestType is set before the call so its reply is parsed as phone and email. Without a
     * token, only a toast is shown and the callback is not called.
     */
    public void requestPhoneAndEmail() {
        if (authToken != null) {
            requestType = 1 << 1;
            executeRequest(new XiaomiOAuthorize().callOpenApi(activity.getApplicationContext(), getAppId(), "/user/phoneAndEmail", authToken.getAccessToken(), authToken.getMacKey(), authToken.getMacAlgorithm()));
        } else {
            Toast.makeText(activity, "Please doLoginForToken", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets requestType to 1 so the reply goes to parseProfile. Without a token, this method
     * behaves the same way as requestPhoneAndEmail.
     */
    public void requestProfile() {
        if (authToken != null) {
            requestType = 1;
            executeRequest(new XiaomiOAuthorize().callOpenApi(activity.getApplicationContext(), getAppId(), "/user/profile", authToken.getAccessToken(), authToken.getMacKey(), authToken.getMacAlgorithm()));
        } else {
            Toast.makeText(activity, "Please doLoginForToken", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onLoginSuccess receives the map built in completeLogin. onLoginFailed is called on a request
     * error or when neither email nor phone came back.
     */
    public interface LoginCallback {
        void onLoginSuccess(Map<String, Object> userDataMap);

        void onLoginFailed();

    }
}
