/*
 * Builds AboutActivity through its full lifecycle and checks that the about_version text reads
 * exactly Version 1.0.
 */
package com.ixtania.myplay.activity.ui;

import android.widget.TextView;

import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The about page names the version installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheInstalledVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("Version 1.0",
                ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
    }
}
