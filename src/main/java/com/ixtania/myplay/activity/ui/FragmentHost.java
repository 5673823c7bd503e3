/*
 * Holds a process-wide favourite-changed flag and reloads its child fragments on demand: refresh
 * detaches and re-attaches every child in one transaction.
 */
package com.ixtania.myplay.activity.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * A screen that hosts other screens (the leaderboard's navigator); HomeActivity pops such
 * screens off the back stack one after another.
 */
public class FragmentHost extends Fragment {

    /** A favourite was added since this was last cleared. */
    private static boolean favoriteChanged;

    /** Records that a favourite was added (or clears the record). */
    public static void setFavoriteChanged(boolean changed) {
        // The field is static, so one value is shared by every instance and lasts as long as the
        // process.
        favoriteChanged = changed;
    }

    /** Shows the hosted screen's title as the window title. */
    public void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /** With reload set, re-creates the views of the hosted screens so that they load again. */
    public void refresh(boolean reload) {
        // Does nothing unless reload is true and the fragment is added to its activity.
        if (!reload || !isAdded()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null) {
                // Detaching and re-attaching in one transaction destroys and re-creates each
                // child's view, which makes it load again.
                transaction.detach(fragment);
                transaction.attach(fragment);
            }
        }
        // commitAllowingStateLoss lets the refresh go through even after the activity has saved
        // its state.
        transaction.commitAllowingStateLoss();
    }
}
