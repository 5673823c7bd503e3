/** Stand-in for Google Mobile Ads' PublisherAdView (no ad network on this machine: loads fill only where a test asks). */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.HashSet;
import java.util.Set;

/**
 * A banner view of one ad unit. Every load ends on the main thread in onAdFailedToLoad(NO_FILL),
 * but for the units a test's own call puts in fillingUnits, whose loads end in onAdLoaded.
 */
public final class PublisherAdView extends FrameLayout {

    /** Ad units whose loads fill; only a test adds one (there is no ad network here). */
    public static final Set<String> fillingUnits = new HashSet<String>();

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the request and the sizes set; the SDK sends them to its ad server, while here only
     * fillingUnits decides, on a later main-looper pass.
     */
    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null && fillingUnits.contains(adUnitId)) {
                    adListener.onAdLoaded();
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
