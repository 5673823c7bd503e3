/*
 * The base WebviewNativeActivity takes its page address and title from this class, and this class
 * overrides its closePage hook. closePage runs one subscription check, and finishWithResult then
 * compares the plan before and after. The result and the broadcast therefore depend only on the
 * stored plan, never on what the page reported.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtania.myplay.activity.api.ApiClient;
import com.ixtania.myplay.activity.api.ResponseListener;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.vvproduction.jiosaavn.R;

import java.util.Map;

/**
 * The payment server's subscription page (DataManager.buildSubscriptionUrl). The extras "Source"
 * (the screen the user came from) and "is_trial" (a free trial is offered) go to the page. This
 * screen never marks the user paid: on leaving it asks the server for the user's subscription,
 * saves it (DataManager.applySubscriptionStatus), tells the open screens when the plan changed
 * ("notify_adapter" with is_subscription_change) and finishes with RESULT_OK when the user now
 * has a plan, else RESULT_CANCELED. Callers start it with request code 1001.
 */
public class IxtaniaPayActivity extends WebviewNativeActivity {

    protected DataManager dataManager;

    /**
     * Set once closing starts and never cleared, since the screen then finishes.
     */
    private boolean closing;

    /** Whether the user had a plan when the page opened. */
    private boolean wasPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they are ready if the base screen builds
        // the page while it is created; wasPro is the baseline that finishWithResult compares
        // with.
        dataManager = DataManager.getInstance(getApplicationContext());
        wasPro = AudioCacheHelper.isProUser(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getPageUrl() {
        String url = dataManager.buildSubscriptionUrl();
        if (getIntent().getBooleanExtra("is_trial", false)) {
            url = url + "&trial=1";
        }
        String source = getIntent().getStringExtra("Source");
        if (!TextUtils.isEmpty(source)) {
            // Uri.encode escapes the source: "Download Page" becomes "&from=Download%20Page".
            url = url + "&from=" + Uri.encode(source);
        }
        return url;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.pay_title_upgrade);
    }

    /**
     * Reads the subscription from the server before finishing; a second close while it is read
     * does nothing.
     */
    @Override
    protected void closePage() {
        if (closing) {
            return;
        }
        closing = true;
        dataManager.getSubscriptionStatus(new ResponseListener() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(int requestId, Map<String, Object> responseObjects) {
                // The answer is saved before the result is worked out, so isProUser in
                // finishWithResult already reads the new plan.
                dataManager.applySubscriptionStatus((SubscriptionStatusResponse) responseObjects
                        .get("response_key_subscription_check"));
                finishWithResult();
            }

            @Override
            public void onFailure(int requestId, ApiClient.ErrorType errorType, String errorMessage) {
                // A failed check still closes the page, judging the plan from what was stored
                // before.
                finishWithResult();
            }
        }, false, null, null);
    }

    private void finishWithResult() {
        boolean pro = AudioCacheHelper.isProUser(this);
        if (pro != wasPro) {
            // The open screens follow the new plan (HomeActivity and the pages' "notify_adapter"
            // receivers: is_subscription_change), e.g. the download pages' upgrade footers.
            Intent changed = new Intent("notify_adapter");
            changed.putExtra("is_subscription_change", true);
            // setPackage keeps this broadcast inside the app.
            changed.setPackage(getPackageName());
            sendBroadcast(changed);
        }
        // RESULT_OK reflects the plan now, not a change: a user who already had a plan also gets
        // RESULT_OK.
        setResult(pro ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
