/*
 * Gives subclasses helpers for an up arrow and a title on the support action bar, and makes that
 * arrow finish the activity.
 */
package com.ixtania.myplay.activity.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the screens opened on top of the home screen (help, offline playlist creation): a
 * titled action bar whose home button goes back.
 */
public class SecondaryActivity extends AppCompatActivity {

    /**
     * Shows the action bar's back arrow, which closes the screen.
     */
    public void setUpActionBar() {
        // Null when the theme provides no action bar, in which case both helpers do nothing.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; finishing pops this screen, and returning true marks
        // the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
