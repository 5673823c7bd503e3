/** Stand-in for Google Mobile Ads' AdListener (no ad network on this machine: loads never fill). */
package com.google.android.gms.ads;

/** Told how a request of an ad view or interstitial ended. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
