/*
 * The static browserIntent carries the link between runs. onCreate either stores a new link and
 * sends the user through ActivityTermsOfUse, or, when started without data while a link waits,
 * calls proceed itself. proceed takes the link, turns its scheme, host and path segments into a
 * list that AppboyTracker.createDeeplinkIntent maps onto a HomeActivity intent, and adds the
 * extras HomeActivity reads for a content link. Every branch ends with this or the given activity
 * finishing.
 */
package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtania.myplay.activity.util.AppboyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives a web or app link opened from outside (VIEW). The link waits in {@link #browserIntent}
 * while the app's start screens run (ActivityTermsOfUse with "is_deeplink", which calls
 * {@link #proceed(Activity)} once the start is done); HomeActivity starts this screen again on
 * resume while a link still waits. The link's path becomes the home screen's launch extras.
 */
public class BrowserIntentReceiverActivity extends Activity {

    /** The link intent waiting to be opened; null when there is none. */
    public static Intent browserIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getData() != null) {
            // A new link from outside: it goes through the app's start screens first.
            browserIntent = getIntent();
            Intent intent = new Intent(this, ActivityTermsOfUse.class);
            intent.putExtra("is_deeplink", true);
            startActivity(intent);
            finish();
        } else if (browserIntent != null) {
            // Started by HomeActivity while a link still waits.
            proceed(this);
        } else {
            finish();
        }
    }

    /**
     * Opens the waiting link on the home screen (launch extras from the link's path, "from_alert"),
     * forgets it and closes the given activity. Uses only the given activity, so it also works on
     * an instance made with new.
     */
    public void proceed(Activity activity) {
        Intent link = browserIntent;
        // Cleared before routing, so the link is opened at most once.
        browserIntent = null;
        Intent intent = new Intent(activity, HomeActivity.class);
        // With no waiting link, the home screen opens without routing extras.
        Uri data = link == null ? null : link.getData();
        if (data != null) {
            List<String> path = new ArrayList<>();
            String scheme = data.getScheme();
            // Web links are read from their path; the app's own scheme also names scheme and host.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                path.add(String.valueOf(scheme));
                path.add(String.valueOf(data.getHost()));
            }
            path.addAll(data.getPathSegments());
            // A link without a page (the site itself) opens the home screen as it is.
            int first = path.size() > 1 && "ixtania".equalsIgnoreCase(path.get(0))
                    && "www.ixtania.com".equalsIgnoreCase(path.get(1)) ? 2 : 0;
            if (path.size() > first) {
                Intent routed = AppboyTracker.createDeeplinkIntent(intent, path, data, activity);
                // When the router returns null, the plain home intent is used, without
                // "from_alert".
                if (routed != null) {
                    intent = routed;
                    intent.putExtra("from_alert", true);
                    // A song, album or playlist link (code 7) opens its details: HomeActivity
                    // reads its id as "audio_content_id" (the type from "content_type") while
                    // AlertActivity.pendingDeepLink is set; its empty artist id would open an
                    // artist page instead.
                    if ("7".equals(intent.getStringExtra("code"))
                            && !TextUtils.isEmpty(intent.getStringExtra("content_id"))) {
                        intent.putExtra("audio_content_id", intent.getStringExtra("content_id"));
                        intent.removeExtra("artist_id");
                        AlertActivity.pendingDeepLink = true;
                    }
                }
            }
        }
        // Same flags as AlertActivity: a running HomeActivity is reused and screens above it are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
