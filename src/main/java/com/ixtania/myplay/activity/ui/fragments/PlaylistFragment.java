/*
 * Forwards both calls to CollectionFragment unchanged: getCurrentFragment to getFragment and
 * reloadContent to refresh. It adds no state, checks or order of its own.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * A playlist screen: a host of one child screen, as {@link CollectionFragment}, under the names
 * HomeActivity calls on it.
 */
public class PlaylistFragment extends CollectionFragment {

    /** The child screen in the container, or null when none is there. */
    public Fragment getCurrentFragment() {
        return getFragment();
    }

    /** Re-creates the child's views, so that it loads its content again. */
    public void reloadContent() {
        refresh();
    }
}
