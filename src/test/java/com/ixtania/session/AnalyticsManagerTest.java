/*
 * Runs the analytics manager end to end under Robolectric against a local collector that records
 * each JSON body it receives. Before each test, setUp clears the manager and database singletons,
 * points UrlBuilder at the collector and fixes the device's ANDROID_ID. Each test then initializes
 * the manager, drives the SessionTracker's resume and pause callbacks and sends events. Sending
 * finishes asynchronously, so every check goes through events(n), which waits while idling the
 * main looper and then compares event names in the order they arrived.
 */
package com.ixtania.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.ixtania.analytics.session.event.SessionEvent;
import com.ixtania.analytics.session.util.UrlBuilder;
import com.ixtania.session.database.DatabaseManager;
import com.ixtania.stubs.collector.Collector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Collector collector;

    @Before
    public void setUp() throws Exception {
        collector = new Collector();
        UrlBuilder.collectorUrl = collector.getUrl();
        // Both singletons are cleared so that initialize builds new ones on this test's
        // application instead of reusing the previous test's.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
        // Every sent event must carry this value as did, which the first test asserts.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    // The names of the events the collector got, once it has n; the main looper runs meanwhile.
    private List<String> events(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (collector.events.size() < n) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // These are the names of all bodies received so far, which can be more than n. An extra
        // event that arrives early therefore fails the exact-list assertions.
        List<String> names = new ArrayList<>();
        for (String body : collector.events) names.add(new JSONObject(body).getString("event"));
        return names;
    }

    @Test
    public void sessionAndTrackedEventsReachTheCollector() throws Exception {
        // The final true enables session tracking, so the resume below emits APP_LAUNCHED and
        // SESSION_STARTED ahead of anything sent.
        AnalyticsManager.initialize(ctx, "key", "MUSIC", "aff", "musicapp", true);
        AnalyticsManager manager = AnalyticsManager.getInstance();
        SessionTracker tracker = manager.getSessionTracker();

        tracker.onActivityResumed(null);
        SessionEvent search = new SessionEvent("SEARCH_CLICK");
        search.put("keyword", "rain");
        manager.sendEvent(search);
        manager.trackLogin("u1", "Ann", "EMAIL");
        tracker.onActivityPaused(null);

        assertEquals(Arrays.asList("APP_LAUNCHED", "SESSION_STARTED", "SEARCH_CLICK", "USER_LOGGED_IN", "SESSION_ENDED"), events(5));
        JSONObject sent = new JSONObject(collector.events.get(2));
        assertEquals("rain", sent.getJSONObject("attrs").getString("keyword"));
        assertEquals("dev-1", sent.getString("did"));
        // The id given to trackLogin is carried by the events sent after it, here the closing
        // SESSION_ENDED.
        assertEquals("u1", new JSONObject(collector.events.get(4)).getString("uid"));
    }

    // Rules: tracking off (IxtaniaTracker's 5-arg call), a resume within the gap, a secondary process.
    @Test
    public void withoutSessionTrackingOnlySentEventsGoOut() throws Exception {
        AnalyticsManager.initialize(ctx, "key", "MUSIC", "aff", "musicapp");
        AnalyticsManager.getInstance().getSessionTracker().onActivityResumed(null);
        AnalyticsManager.getInstance().sendEvent(new SessionEvent("SEARCH_CLICK"));
        // Without tracking, the resume sends nothing, so the only body is the explicit event.
        assertEquals(Arrays.asList("SEARCH_CLICK"), events(1));
    }

    @Test
    public void aResumeWithinTheGapKeepsTheSession() throws Exception {
        AnalyticsManager.initialize(ctx, "key", "MUSIC", "aff", "musicapp", true);
        SessionTracker tracker = AnalyticsManager.getInstance().getSessionTracker();
        tracker.onActivityResumed(null);
        tracker.onActivityPaused(null);
        // Resuming straight after the pause falls within the gap, so neither SESSION_ENDED nor a
        // second SESSION_STARTED appears before MARK.
        tracker.onActivityResumed(null);
        AnalyticsManager.getInstance().sendEvent(new SessionEvent("MARK"));
        assertEquals(Arrays.asList("APP_LAUNCHED", "SESSION_STARTED", "MARK"), events(3));
    }

    @Test
    public void aSecondaryProcessSendsOnlyMediaEventsAndSyncsNoDevice() throws Exception {
        // Robolectric reports one running process with this pid but named after the package plus
        // :player, so the manager finds itself in a secondary process.
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(ctx.getPackageName() + ":player", Process.myPid(), null)));
        AnalyticsManager.initialize(ctx, "key", "MUSIC", "aff", "musicapp", true);
        AnalyticsManager.getInstance().sendEvent(new SessionEvent("SEARCH_CLICK"));
        AnalyticsManager.getInstance().sendEvent(new SessionEvent("MediaPlay"));
        // SEARCH_CLICK goes first, yet only MediaPlay may arrive, and no device record may reach
        // the collector.
        assertEquals(Arrays.asList("MediaPlay"), events(1));
        assertTrue(collector.devices.isEmpty());
    }
}
