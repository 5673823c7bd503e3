package com.ixtania.myplay.activity.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens opened on top of the home screen (help, offline playlist creation): a
 * titled action bar whose home button goes back.
 */
public class SecondaryActivity extends AppCompatActivity {

    /**
     * Shows the action bar's back arrow; the screen handles its android.R.id.home item.
     */
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
