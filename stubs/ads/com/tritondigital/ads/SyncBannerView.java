/** Stand-in for the Triton Digital ads SDK's SyncBannerView (no ad network on this machine: banners never fill). */
package com.tritondigital.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

/** A banner shown in step with an audio ad's cue point. */
public class SyncBannerView extends BannerView {

    public SyncBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The banner size asked for, and the size used when the ad has no banner of that size. */
    public void setBannerSize(int width, int height, int fallbackWidth, int fallbackHeight) {
    }

    /** Loads the banner of the given cue point, which never fills here. */
    public void loadCuePoint(Bundle cuePoint) {
        reportNoFill();
    }
}
