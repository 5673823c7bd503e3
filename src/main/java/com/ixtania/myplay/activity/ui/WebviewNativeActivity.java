package com.ixtania.myplay.activity.ui;

import android.os.Bundle;

/**
 * An in-app web page with a title: extras "url", "title_menu", "isTNC" and "is_inapp".
 */
public class WebviewNativeActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
