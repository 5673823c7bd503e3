/*
 * Drives the shared AdManager while no ad ever fills. A recorder listener logs "complete" or
 * "fail" for each slot, together with whether the ad layout got children. Tests idle the main
 * looper so that load outcomes arrive before the assertions, and tearDown destroys the manager
 * after each test. The splash test reads the private interstitialLoading flag by reflection to see
 * whether OnApplicationStartsActivity started an interstitial load.
 */
package com.ixtania.myplay.activity.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ixtania.myplay.activity.data.dao.ads.AdUnits.AdSlot;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<String>();

    /**
     * Each outcome is logged as a string, for example a failed sticky banner with no children
     * becomes "fail Home_Sticky_Banner empty".
     */
    private final AdManager.AdLoadListener recorder = new AdManager.AdLoadListener() {
        @Override
        public void onloadcomplete(AdSlot slot, RelativeLayout adLayout) {
            calls.add("complete " + slot);
        }

        @Override
        public void onloadfail(AdSlot slot, RelativeLayout adLayout) {
            calls.add("fail " + slot + (adLayout.getChildCount() == 0 ? " empty" : " filled"));
        }
    };

    @After
    public void tearDown() {
        // Every test uses the same AdManager.getInstance(context), so it is destroyed after each
        // test to keep one test's listeners from reaching the next.
        AdManager.getInstance(context).destroy();
    }

    @Test
    public void slotLoadsThatNeverFillReachOnloadfail() {
        AdManager manager = AdManager.getInstance(context);
        manager.loadAd(context, new RelativeLayout(context), AdSlot.Home_Sticky_Banner, recorder);
        // A load without its own listener reports to the one set on the manager, read at the end.
        manager.setAdLoadListener(recorder);
        manager.loadAd(context, new RelativeLayout(context), AdSlot.My_Playlist_Spot1);
        shadowOf(Looper.getMainLooper()).idle();
        // There are two loads and two failures: one goes to the listener passed to loadAd, the
        // other to the manager's listener.
        assertEquals(2, calls.size());
        assertTrue(calls.contains("fail Home_Sticky_Banner empty"));
        assertTrue(calls.contains("fail My_Playlist_Spot1 empty"));

        calls.clear();
        manager.loadAd(context, new RelativeLayout(context), AdSlot.My_Playlist_Spot2);
        manager.setAdLoadListener(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The My_Playlist_Spot2 failure is delivered after the listener was cleared, so nothing is
        // recorded.
        assertEquals(0, calls.size());
    }

    @Test
    public void interstitialThatNeverFillsIsNeverHandedOver() {
        AdManager manager = AdManager.getInstance(context);
        manager.setAdListener(new AdManager.AdListener() {
            @Override
            public void onInterstitialAdLoaded(PublisherInterstitialAd ad) {
                calls.add("interstitial");
            }
        });
        // prepareAd starts the interstitial load, and idling lets it end unfilled.
        // showInterstitial must then not pass any ad to onInterstitialAdLoaded.
        manager.prepareAd();
        shadowOf(Looper.getMainLooper()).idle();
        manager.showInterstitial();
        assertEquals(0, calls.size());
    }

    @Test
    public void proUserAndNoNetworkMakeNoRequest() {
        AdManager manager = AdManager.getInstance(context);
        // The subscription flag alone stops the request, so the listener hears neither complete
        // nor fail.
        AppPreferences.getInstance(context).setIsUserHasSubscriptionPlan(true);
        manager.loadAd(context, new RelativeLayout(context), AdSlot.Music_Home_Top_Banner, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls.size());

        // The subscription is turned off again so that the missing network is the only reason the
        // second load makes no request.
        AppPreferences.getInstance(context).setIsUserHasSubscriptionPlan(false);
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        manager.loadAd(context, new RelativeLayout(context), AdSlot.Music_Home_Top_Banner, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls.size());
    }

    @Test
    public void startScreenAsksForTheSplashInterstitialExceptOnARestartWithoutIt() throws Exception {
        // With skip_ad set, creating the screen leaves interstitialLoading false.
        Intent restart = new Intent(context, OnApplicationStartsActivity.class).putExtra("skip_ad", true);
        Robolectric.buildActivity(OnApplicationStartsActivity.class, restart).create();
        assertFalse(splashLoading());

        Intent start = new Intent(context, OnApplicationStartsActivity.class).putExtra("isFromTerms", true);
        Robolectric.buildActivity(OnApplicationStartsActivity.class, start).create();
        // With isFromTerms set, creating the screen starts the splash interstitial and sets the
        // flag.
        assertTrue(splashLoading());
        // the stand-in's load ends unfilled
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splashLoading());
    }

    private boolean splashLoading() throws Exception {
        // The flag is private, so it is read by reflection from the shared instance.
        Field loading = AdManager.class.getDeclaredField("interstitialLoading");
        loading.setAccessible(true);
        return loading.getBoolean(AdManager.getInstance(context));
    }
}
