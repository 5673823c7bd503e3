package com.ixtania.myplay.activity.ui;

import android.support.v4.app.Fragment;

/**
 * A screen that hosts other screens (the leaderboard's navigator); HomeActivity pops such
 * screens off the back stack one after another.
 */
public class FragmentHost extends Fragment {

    /** A favourite was added since this was last cleared. */
    private static boolean favoriteChanged;

    /** Records that a favourite was added (or clears the record). */
    public static void setFavoriteChanged(boolean changed) {
        favoriteChanged = changed;
    }
}
