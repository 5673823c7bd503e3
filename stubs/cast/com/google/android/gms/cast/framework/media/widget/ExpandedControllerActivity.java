// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity (no cast device on this machine).
package com.google.android.gms.cast.framework.media.widget;

import android.support.v7.app.AppCompatActivity;

/**
 * The full-screen cast controller. Without a cast session it has nothing to control and shows
 * nothing.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
}
