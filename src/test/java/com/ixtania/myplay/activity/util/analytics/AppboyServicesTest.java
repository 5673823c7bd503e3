/*
 * Tests two routes into the Appboy and AppsFlyer SDKs. First, Appboyservice runs as an intent
 * service with a list of MediaItems and an attribute name. The test polls the current Appboy
 * user's custom attribute arrays until the named array holds two titles. Second, registering the
 * device must copy Appboy's install tracking id into AppsFlyer's additional data under
 * "customData".
 */
package com.ixtania.myplay.activity.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.appboy.Appboy;
import com.appsflyer.AppsFlyerLib;
import com.ixtania.myplay.activity.AppboyFirebaseInstanceIdService;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.services.Appboyservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppboyServicesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a track-typed MediaItem with only an id and a title; every other field is null or
     * zero.
     */
    private static MediaItem item(long id, String title) {
        return new MediaItem(id, title, null, null, null, null, "track", 0, 0, null);
    }

    @Test
    public void syncServiceAddsTheTitledItemsToTheNamedAttribute() throws Exception {
        // The middle item has no title, so only "Rain" and "Sun" are expected, in list order.
        ArrayList<MediaItem> songs = new ArrayList<>(Arrays.asList(item(1, "Rain"), item(2, null), item(3, "Sun")));
        Intent intent = new Intent(ctx, Appboyservice.class)
                .putExtra(Appboyservice.INTENT_EXTRA_SYNC_LIST_KEY, songs)
                .putExtra(Appboyservice.INTENT_EXTRA_SYNC_ACTION, "Favourited_Song");

        // create then startCommand delivers one start, as the system would. The results are read
        // by polling below, because they may arrive later.
        Robolectric.buildIntentService(Appboyservice.class, intent).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        List<String> titles;
        // Waits until the attribute exists with at least two entries, idling the main looper every
        // 20 ms, and fails after 10 seconds.
        while ((titles = Appboy.getInstance(ctx).getCurrentUser().customAttributeArrays.get("Favourited_Song")) == null
                || titles.size() < 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("Rain", "Sun"), titles);
    }

    @Test
    public void registeringTheDeviceHandsTheAppboyIdToAppsFlyer() {
        AppboyFirebaseInstanceIdService.registerDeviceId(ctx);
        assertEquals(Appboy.getInstance(ctx).getInstallTrackingId(),
                AppsFlyerLib.getInstance().getAdditionalData().get("customData"));
    }
}
