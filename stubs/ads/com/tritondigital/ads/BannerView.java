/** Stand-in for the Triton Digital ads SDK's BannerView (no ad network on this machine: banners never fill). */
package com.tritondigital.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A view showing the banner of an ad. Every load ends in onBannerLoadFailed. */
public class BannerView extends FrameLayout {

    /** Error code of a load that found no banner (this stand-in's value). */
    private static final int NO_FILL = 3;

    /** Told how a banner load ended. */
    public interface BannerViewListener {

        void onBannerLoaded(BannerView bannerView);

        void onBannerLoadFailed(BannerView bannerView, int errorCode);

        /** The listener's third callback; its real name is not known (the code calls it b). */
        void b(BannerView bannerView);
    }

    private BannerViewListener listener;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BannerViewListener listener) {
        this.listener = listener;
    }

    /** Ends a load: tells the listener, on the main thread, that no banner was found. */
    void reportNoFill() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerLoadFailed(BannerView.this, NO_FILL);
                }
            }
        });
    }
}
