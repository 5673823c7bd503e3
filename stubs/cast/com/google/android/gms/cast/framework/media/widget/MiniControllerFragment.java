// Stands in for the Google Cast framework's com.google.android.gms.cast.framework.media.widget.MiniControllerFragment (no cast device on this machine).
package com.google.android.gms.cast.framework.media.widget;

import android.support.v4.app.Fragment;

/**
 * The cast mini controller. Without a cast session it has nothing to control and shows nothing.
 */
public class MiniControllerFragment extends Fragment {
}
