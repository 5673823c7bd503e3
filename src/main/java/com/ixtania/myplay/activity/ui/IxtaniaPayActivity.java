package com.ixtania.myplay.activity.ui;

import android.os.Bundle;

/**
 * The payment pages (subscription, trial, recharge). Callers start it with the extras "Source" and
 * "is_trial" for request code 1001 and read the user's paid state afterwards.
 */
public class IxtaniaPayActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
