/*
 * Requests Google Ad Manager banners and one interstitial through a single shared instance, and
 * skips every request when canRequestAds fails. A banner load builds a PublisherAdView sized from
 * the slot's size list and puts it into the caller's layout only on success. It then tells the
 * per-call listener, or else the one set with setAdLoadListener. Static loadAd(AdSlot) keeps
 * banners in a per-slot map that release and destroy empty. The interstitial cycles through
 * prepareAd, the AdListener callback and showInterstitial, which uses the ad up and asks for the
 * next; markExternalLaunch turns the next show into a no-op.
 */
package com.ixtania.myplay.activity.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits.AdSlot;
import com.ixtania.myplay.activity.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the app's ads from Google Ad Manager: the banner of an ad slot into the layout that shows
 * it (one ad unit per {@link AdSlot}) and the splash interstitial. No ad is requested for a PRO user
 * or while the network may not be used ({@link Logger#canUseNetwork}).
 */
public class AdManager {

    private static final String TAG = "AdManager";

    /** Told when the splash interstitial has loaded. */
    public interface AdListener {
        void onInterstitialAdLoaded(PublisherInterstitialAd ad);
    }

    /** Told how the banner load of a slot ended; the layout is the one the banner was asked for. */
    public interface AdLoadListener {
        void onloadcomplete(AdSlot slot, RelativeLayout adLayout);

        void onloadfail(AdSlot slot, RelativeLayout adLayout);
    }

    /**
     * The one shared manager; set by getInstance and cleared by destroy, and read directly by the
     * static loadAd.
     */
    private static AdManager instance;

    /**
     * The application context, so the long-lived singleton holds no reference to the activity that
     * first asked for it.
     */
    private final Context context;
    private AdListener adListener;
    private AdLoadListener adLoadListener;
    private PublisherInterstitialAd interstitialAd;
    /**
     * True from the interstitial request until either callback fires, so prepareAd never starts a
     * second request while one is out.
     */
    private boolean interstitialLoading;
    /**
     * A one-shot mark: showInterstitial clears it on the first call after markExternalLaunch.
     */
    private boolean externalLaunch;
    /** Banners asked for ahead of showing, by slot (see {@link #loadAd(AdSlot)}). */
    private final Map<AdSlot, PublisherAdView> preloadedAds = new HashMap<AdSlot, PublisherAdView>();

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /** Sets the listener of the splash interstitial; null clears it. */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Sets the listener told about banners loaded with {@link #loadAd(Context, RelativeLayout, AdSlot)}; null clears it. */
    public void setAdLoadListener(AdLoadListener listener) {
        adLoadListener = listener;
    }

    /**
     * Loads the slot's banner into adLayout. The outcome goes to the listener set with
     * setAdLoadListener when the load ends.
     */
    public void loadAd(Context context, RelativeLayout adLayout, AdSlot slot) {
        // With a null per-call listener, the callbacks fall back to the adLoadListener field as it
        // is when the load ends, not as it was when the load was asked for.
        loadAd(context, adLayout, slot, null);
    }

    /**
     * Loads the slot's banner into adLayout: a loaded banner replaces what the layout holds, so a
     * layout with children has an ad. Without a request (PRO user, no network) no listener is
     * told anything.
     */
    public void loadAd(Context context, final RelativeLayout adLayout, final AdSlot slot,
                       final AdLoadListener listener) {
        // Returns before any listener is attached, so a caller waiting for onloadfail hears
        // nothing here.
        if (!canRequestAds()) {
            Logger.logInfo(TAG, "no ad request for " + slot);
            return;
        }
        final PublisherAdView adView = createAdView(context, slot);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Every child goes first, so after a load the layout holds only this banner,
                // whatever it showed before.
                adLayout.removeAllViews();
                adLayout.addView(adView);
                AdLoadListener target = listener != null ? listener : adLoadListener;
                if (target != null) {
                    target.onloadcomplete(slot, adLayout);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.logInfo(TAG, slot + " failed to load: " + errorCode);
                // The failed view was never added to the layout, so destroying it leaves the
                // layout's children as they were.
                adView.destroy();
                AdLoadListener target = listener != null ? listener : adLoadListener;
                if (target != null) {
                    target.onloadfail(slot, adLayout);
                }
            }
        });
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /**
     * Asks for the slot's banner ahead of showing it; the banner is kept until {@link #release()}.
     * Nothing is asked before the first getInstance.
     */
    public static void loadAd(final AdSlot slot) {
        // Reads the field instead of calling getInstance, so with no manager yet (or after
        // destroy) nothing is created and the call returns.
        final AdManager manager = instance;
        if (manager == null || !manager.canRequestAds()) {
            return;
        }
        final PublisherAdView adView = manager.createAdView(manager.context, slot);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.logInfo(TAG, slot + " failed to load: " + errorCode);
                // A later preload of the same slot may already have replaced this view in the map;
                // only this view's own entry is removed.
                if (manager.preloadedAds.get(slot) == adView) {
                    manager.preloadedAds.remove(slot);
                }
                adView.destroy();
            }
        });
        // put hands back the slot's earlier banner, which is destroyed, so each slot keeps at most
        // one preloaded banner.
        PublisherAdView previous = manager.preloadedAds.put(slot, adView);
        if (previous != null) {
            previous.destroy();
        }
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }

    /** Destroys the banners asked for with {@link #loadAd(AdSlot)}. */
    public void release() {
        for (PublisherAdView adView : preloadedAds.values()) {
            adView.destroy();
        }
        preloadedAds.clear();
    }

    /**
     * Asks for the splash interstitial unless one is loaded or loading. Once it has loaded, the
     * AdListener is handed the ad.
     */
    public void prepareAd() {
        // A non-null interstitialAd means loaded and not yet shown, because showInterstitial
        // clears the field when it shows.
        if (interstitialLoading || interstitialAd != null || !canRequestAds()) {
            return;
        }
        final PublisherInterstitialAd ad = new PublisherInterstitialAd(context);
        ad.setAdUnitId(AdSlot.SPLASH_AD.get_ad_unit_id());
        ad.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // Both callbacks clear the flag, so after a failure the next prepareAd may try
                // again.
                interstitialLoading = false;
                interstitialAd = ad;
                if (adListener != null) {
                    adListener.onInterstitialAdLoaded(ad);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialLoading = false;
                Logger.logInfo(TAG, "interstitial failed to load: " + errorCode);
            }
        });
        // Set before loadAd starts the request, so a callback that fires during the request clears
        // it and does not leave it stuck.
        interstitialLoading = true;
        ad.loadAd(new PublisherAdRequest.Builder().build());
    }

    /** Notes that the app is opening a screen of another app: the next showInterstitial shows nothing. */
    public void markExternalLaunch() {
        externalLaunch = true;
    }

    /**
     * Shows the loaded interstitial, unless an external launch was marked since the last call (the
     * mark is then cleared). A shown ad is used up and the next one is asked for.
     */
    public void showInterstitial() {
        // The mark is used up even when no interstitial is loaded, so it only ever skips one call.
        if (externalLaunch) {
            externalLaunch = false;
            return;
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The field is cleared before show and prepareAd, because prepareAd returns early
            // while interstitialAd is non-null and would not ask for the next ad.
            PublisherInterstitialAd ad = interstitialAd;
            interstitialAd = null;
            ad.show();
            prepareAd();
        }
    }

    /** Ends the ads at app exit: banners asked ahead, the interstitial and the listeners go; the next getInstance makes a new manager. */
    public void destroy() {
        release();
        interstitialAd = null;
        adListener = null;
        adLoadListener = null;
        // getInstance is static synchronized and so locks the class too; taking the same lock
        // keeps the reset from racing a getInstance.
        synchronized (AdManager.class) {
            // Only the current instance clears the field, so destroying an older manager never
            // drops a newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Pauses the banners in adLayout while the owner screen is paused. */
    public static void pauseAd(Class<?> owner, RelativeLayout adLayout) {
        Logger.logInfo(TAG, owner.getSimpleName() + " pauses its banner");
        // findAdViews searches nested groups, so banners placed inside child containers of
        // adLayout are paused too.
        for (PublisherAdView adView : findAdViews(adLayout, new ArrayList<PublisherAdView>())) {
            adView.pause();
        }
    }

    /** Resumes the banners in adLayout when the owner screen is back. */
    public static void resumeAd(Class<?> owner, RelativeLayout adLayout) {
        Logger.logInfo(TAG, owner.getSimpleName() + " resumes its banner");
        for (PublisherAdView adView : findAdViews(adLayout, new ArrayList<PublisherAdView>())) {
            adView.resume();
        }
    }

    /** Destroys the banners in adLayout and takes them out of it, as the owner screen goes. */
    public static void destroyAd(Class<?> owner, RelativeLayout adLayout) {
        Logger.logInfo(TAG, owner.getSimpleName() + " destroys its banner");
        // The ad views are gathered before any is removed, so the removals cannot shift children
        // under the search; each view is taken out of its own parent, which may be a nested group
        // rather than adLayout.
        for (PublisherAdView adView : findAdViews(adLayout, new ArrayList<PublisherAdView>())) {
            adView.destroy();
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    /** Not for a PRO user, and only while the network may be used. */
    private boolean canRequestAds() {
        // Both checks run on every request, so a user who becomes PRO or loses the network stops
        // getting requests at once.
        return !AudioCacheHelper.isProUser(context) && Logger.canUseNetwork(context);
    }

    /** An ad view of the slot's ad unit, asking for the sizes the slot names ("FLUID,LARGE_BANNER"). */
    private PublisherAdView createAdView(Context context, AdSlot slot) {
        List<AdSize> sizes = new ArrayList<AdSize>();
        // The slot's type is a comma list: for example "FLUID, LARGE_BANNER" trims to FLUID and
        // LARGE_BANNER, and a name toAdSize does not know is skipped.
        for (String name : slot.get_ad_type().split(",")) {
            AdSize size = toAdSize(name.trim());
            if (size != null) {
                sizes.add(size);
            }
        }
        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(slot.get_ad_unit_id());
        adView.setAdSizes(sizes.toArray(new AdSize[sizes.size()]));
        return adView;
    }

    /**
     * Only these four exact, case-sensitive names map to a size; any other name gives null.
     */
    private static AdSize toAdSize(String name) {
        if (name.equals("FLUID")) {
            return AdSize.FLUID;
        } else if (name.equals("SMART_BANNER")) {
            return AdSize.SMART_BANNER;
        } else if (name.equals("LARGE_BANNER")) {
            return AdSize.LARGE_BANNER;
        } else if (name.equals("MEDIUM_RECTANGLE")) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        return null;
    }

    /**
     * Walks the tree depth first in child order and appends to found; it does not look inside an
     * ad view.
     */
    private static List<PublisherAdView> findAdViews(ViewGroup group, List<PublisherAdView> found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof PublisherAdView) {
                found.add((PublisherAdView) child);
            } else if (child instanceof ViewGroup) {
                findAdViews((ViewGroup) child, found);
            }
        }
        return found;
    }
}
