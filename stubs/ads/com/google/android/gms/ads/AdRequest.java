/** Stand-in for Google Mobile Ads' AdRequest (no ad network on this machine: loads never fill). */
package com.google.android.gms.ads;

/** Holds the error code a request that finds no ad ends with. */
public final class AdRequest {

    /** The request went through but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
