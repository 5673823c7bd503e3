/*
 * Exposes the child screen that CollectionFragment holds through getContentFragment, so callers
 * need not use CollectionFragment's own accessor.
 */
package com.ixtania.myplay.activity.ui.fragments.social;

import android.support.v4.app.Fragment;

import com.ixtania.myplay.activity.ui.fragments.CollectionFragment;

/**
 * The friends screen: a host of one child screen, as {@link CollectionFragment}, under the names
 * HomeActivity calls on it.
 */
public class FriendsFragment extends CollectionFragment {

    /** The child screen in the container, or null when none is there. */
    public Fragment getContentFragment() {
        return getFragment();
    }
}
