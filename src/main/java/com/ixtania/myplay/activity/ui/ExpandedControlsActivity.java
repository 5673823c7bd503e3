package com.ixtania.myplay.activity.ui;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The full-screen cast controls that CastOptionsProvider names for the cast framework.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
