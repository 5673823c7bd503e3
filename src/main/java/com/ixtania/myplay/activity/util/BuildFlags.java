package com.ixtania.myplay.activity.util;

/**
 * Flags of the build that runs.
 */
public class BuildFlags {

    /** This build is a release build. */
    private static final boolean DEBUG_BUILD = false;

    public static boolean isDebugBuild() {
        return DEBUG_BUILD;
    }
}
