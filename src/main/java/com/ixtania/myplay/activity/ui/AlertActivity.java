/*
 * A screen with no layout: onCreate copies its extras into an intent for HomeActivity, adds
 * "from_alert", raises the static flags that HomeActivity reads, and finishes at once. The static
 * fields are how the two activities share state, so they hold their values for the life of the
 * process until something resets them.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the player notification (or a push) while the home screen is not in front: brings
 * HomeActivity forward with this intent's extras and "from_alert", then closes.
 */
public class AlertActivity extends Activity {

    /** True from this screen's start until it closes. */
    public static boolean isAlertShown;

    /**
     * True when the intent carried a song or live TV link ("audio_content_id",
     * "live_tv_content_id") for HomeActivity to open; HomeActivity clears it once handled.
     */
    public static boolean pendingDeepLink;

    /** True once this screen has handed over to HomeActivity; HomeActivity clears it. */
    public static boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are raised before HomeActivity is started.
        isAlertShown = true;
        isActive = true;
        Intent intent = new Intent(this, HomeActivity.class);
        // Copying the extras passes on whatever the notification or push carried, such as
        // "audio_content_id", to HomeActivity.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // Either id is enough to raise the flag; with neither, the flag is not cleared here and
        // keeps its earlier value.
        if (getIntent().getStringExtra("audio_content_id") != null
                || getIntent().getStringExtra("live_tv_content_id") != null) {
            pendingDeepLink = true;
        }
        intent.putExtra("from_alert", true);
        // CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity, delivering this intent to its
        // onNewIntent, and closes screens above it instead of stacking a new home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing right after the start keeps this screen off the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only isAlertShown is cleared here; isActive stays set for HomeActivity to clear.
        isAlertShown = false;
        super.onDestroy();
    }
}
