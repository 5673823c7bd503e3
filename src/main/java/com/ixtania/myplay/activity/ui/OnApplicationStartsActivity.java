package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixtania.myplay.activity.data.AdManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The start of the app after the terms screen (extra isFromTerms) or a restart (extra skip_ad):
 * asks for the splash interstitial (not on a restart with skip_ad), which the home screen shows
 * once it has loaded, opens the home screen with every extra it was started with, then finishes.
 * Started for a deep link (extra is_deeplink), it answers RESULT_OK instead, and the terms screen
 * routes the link.
 */
public class OnApplicationStartsActivity extends AppCompatActivity {

    /** The start-up answer {"response":{pro_redirect, code, display, message, signup, msisdn}} the home screen reads once; null when there is none. */
    public static String jsonResponse;
    /** Categories picked before the home screen was ready. */
    public static List<String> pendingCategories = new ArrayList<>();
    /** Items picked before the home screen was ready. */
    public static List<MediaItem> pendingMedia = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("is_deeplink", false)) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        Intent intent = new Intent(this, HomeActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (extras == null || !extras.getBoolean("skip_ad", false)) {
            AdManager.getInstance(this).prepareAd();
        }
        startActivity(intent);
        finish();
    }
}
