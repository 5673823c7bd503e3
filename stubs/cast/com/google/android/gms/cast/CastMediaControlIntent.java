// Stands in for the Google Cast framework's com.google.android.gms.cast.CastMediaControlIntent (no cast device on this machine).
package com.google.android.gms.cast;

/**
 * Media route control categories for cast receivers.
 */
public final class CastMediaControlIntent {

    private CastMediaControlIntent() {
    }

    /** The route category of cast devices that can run the receiver app with this id. */
    public static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
