/*
 * onCreate takes one of three routes: it returns a deep-link result at once, opens home directly
 * for a known user, or starts the silent-user request with this activity as listener. Both
 * callbacks of that request end in openHome, which passes the launch extras on and finishes. The
 * public static fields are shared state that the home screen reads later, after this activity is
 * gone.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ixtania.myplay.activity.api.ApiClient.ErrorType;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.dao.ixtania.LoginResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start of the app after the terms screen (extra isFromTerms) or a restart (extra skip_ad):
 * asks for the splash interstitial (not on a restart with skip_ad), which the home screen shows
 * once it has loaded. Without a user yet, it asks for the device's silent user and keeps its id,
 * the id every request sends, and the start-up answer (keepStartUpAnswer); then, or at once when there is a user, it opens the home screen
 * with every extra it was started with, and finishes. A failed request opens the home screen too.
 * Started for a deep link (extra is_deeplink), it answers RESULT_OK instead, and the terms screen
 * routes the link.
 */
public class OnApplicationStartsActivity extends AppCompatActivity implements ResponseListener {

    /** The start-up answer {"response":{pro_redirect, code, display, message, signup, msisdn}} the home screen reads once; null when there is none. */
    public static String jsonResponse;
    /** Categories picked before the home screen was ready. */
    public static List<String> pendingCategories = new ArrayList<>();
    /** Items picked before the home screen was ready. */
    public static List<MediaItem> pendingMedia = new ArrayList<>();

    private DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The deep-link check comes first, so neither the ad request nor the user lookup runs for
        // a deep link.
        if (extras != null && extras.getBoolean("is_deeplink", false)) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        // Missing extras count as no skip_ad, so a plain launch still prepares the interstitial.
        if (extras == null || !extras.getBoolean("skip_ad", false)) {
            AdManager.getInstance(this).prepareAd();
        }
        dataManager = DataManager.getInstance(this);
        // TextUtils.isEmpty treats both a null and an empty stored id as having no user yet.
        if (TextUtils.isEmpty(dataManager.getAppPreferences().getUserId())) {
            // The user id is stored from onSuccess, so home opens only after the answer arrives.
            dataManager.silentUser(this);
        } else {
            openHome();
        }
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Copying every extra passes flags such as isFromTerms and skip_ad on to the home screen.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from home does not return
        // here.
        finish();
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        LoginResponse user = (LoginResponse) response.get("response_key_login");
        // The id is stored before home opens, so requests made from home already send it.
        dataManager.getAppPreferences().setUserId(user.getUserId());
        keepStartUpAnswer((String) response.get("response_key_json"));
        openHome();
    }

    /**
     * Keeps the start-up answer for the home screen: whole in jsonResponse (its "response", the
     * registration popup), and on a Mi device its "MI" promo in the preferences "oem" (key "MI").
     */
    private void keepStartUpAnswer(String json) {
        // The raw text is stored before parsing, so the home screen still gets it when the JSON is
        // malformed.
        jsonResponse = json;
        try {
            // optJSONObject gives null when "MI" is absent or is not an object, and nothing is
            // written in that case.
            JSONObject mi = new JSONObject(json).optJSONObject("MI");
            if (mi != null && AppUtils.isMiLoginSupported()) {
                // apply() writes the preferences in the background without blocking the start-up
                // path.
                getSharedPreferences("oem", MODE_PRIVATE).edit().putString("MI", mi.toString()).apply();
            }
        } catch (JSONException e) {
            // A parse error is only logged, and onSuccess still goes on to open home.
            Logger.logException(e);
        }
    }

    @Override
    public void onFailure(int requestId, ErrorType errorType, String message) {
        // On failure no user id is stored, so the next launch takes the silent-user route again.
        openHome();
    }
}
