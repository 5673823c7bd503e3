// Stands in for Google Analytics' com.google.android.gms.analytics.CampaignTrackingReceiver (install referrer); the SDK is not served.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Accepts the referrer broadcast and records nothing.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
