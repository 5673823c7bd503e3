/*
 * Sets up the about screen once in onCreate: the layout, the action bar title, and the version
 * text read from the package manager for this app's own package.
 */
package com.ixtania.myplay.activity.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.vvproduction.jiosaavn.R;

/**
 * The about page: the app's name and the version installed.
 */
public class AboutActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setUpActionBar();
        setActionBarTitle(getString(R.string.about_title));
        // Default kept when the package lookup fails; the label is then filled without a version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
