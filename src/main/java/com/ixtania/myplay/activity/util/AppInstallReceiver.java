/*
 * Receives the install-referrer broadcast, passes its "referrer" extra to AnalyticsTracker, and
 * then hands the same intent to the Google Analytics CampaignTrackingReceiver so that both record
 * the referrer.
 */
package com.ixtania.myplay.activity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Class with referrer receiver
 */

public class AppInstallReceiver extends BroadcastReceiver {

    public void handleReferrer(Context context, Intent intent) {
        // handle the intent for UTM campaign parameters.
        String referrer = intent.getStringExtra("referrer");
        // The referrer is null when the extra is absent, and it is passed on without a check.
        AnalyticsTracker.logReferrerId(context, referrer);
        Logger.logWarning("YEES", "IT WORKS!!! " + referrer);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        handleReferrer(context, intent);
        Logger.logWarning("YES","IT WORKS!!");
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
