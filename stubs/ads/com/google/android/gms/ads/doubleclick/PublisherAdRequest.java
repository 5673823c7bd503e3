/** Stand-in for Google Mobile Ads' PublisherAdRequest (no ad network on this machine: loads never fill). */
package com.google.android.gms.ads.doubleclick;

/** One ad request of an ad view or interstitial. */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
