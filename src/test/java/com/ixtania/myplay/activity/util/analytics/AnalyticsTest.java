/*
 * Tests Analytics, which sends stream events and spreads a comma-separated source path over
 * numbered source keys of a Bundle. The first test points the Amplitude client at a local
 * Collector and logs one event. It then forces an upload and polls the collector until a request
 * arrives. The second test calls putSources directly and reads the Bundle. A new Collector is
 * created before each test and stopped after it.
 */
package com.ixtania.myplay.activity.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.stubs.collector.Collector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Collector collector;

    @Before
    public void setUp() throws Exception {
        collector = new Collector();
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void streamEventWithItsSourcesReachesAmplitude() throws Exception {
        // The served Amplitude client uploads to the local collector, never to the internet.
        Amplitude.getInstance().initialize(ctx, "test-key").setServerUrl(collector.getUrl() + "/event");
        Bundle params = new Bundle();
        params.putString("content_id", "42");
        // The path "home, search" has a space after the comma, yet the event shows "search"
        // without it. Each entry is thus trimmed into source1 and source2, and the last source
        // takes the next slot, source3.
        Analytics.putSources(params, "home, search", "radio_live");

        Analytics.logStreamEvent(ctx, params);
        // Asks the client to send the queued events now.
        Amplitude.getInstance().uploadEvents();

        long end = System.currentTimeMillis() + 10000;
        // The upload does not happen on the test thread. The loop idles the main looper so posted
        // work runs, sleeps 20 ms between checks and fails after 10 seconds.
        while (collector.events.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Each collected request is URL-encoded text. Prefixing "/?" lets Uri parse it as a query
        // and read the "e" parameter, a JSON array of events. The stream event is taken as the
        // last one.
        JSONArray events = new JSONArray(Uri.parse("/?" + collector.events.get(0)).getQueryParameter("e"));
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("stream", event.getString("event_type"));
        JSONObject properties = event.getJSONObject("event_properties");
        assertEquals("42", properties.getString("content_id"));
        assertEquals("home", properties.getString("source1"));
        assertEquals("search", properties.getString("source2"));
        assertEquals("radio_live", properties.getString("source3"));
    }

    @Test
    public void sourcesFollowThePathAndAddTheLastSourceOnce() {
        Bundle params = new Bundle();
        // This source1 is set beforehand and then replaced: the path "Recently_played, radio_live"
        // fills source1 and source2. The last source equals the path's final entry, so no source3
        // is added.
        params.putString("source1", "radio_live");
        // A path ending in the last source does not repeat it.
        Analytics.putSources(params, "Recently_played, radio_live", "radio_live");
        assertEquals("Recently_played", params.getString("source1"));
        assertEquals("radio_live", params.getString("source2"));
        assertFalse(params.containsKey("source3"));

        // An empty path keeps what the caller put and adds the last source as source1.
        Bundle empty = new Bundle();
        Analytics.putSources(empty, "", "radio_live");
        assertEquals("radio_live", empty.getString("source1"));
        // A size of 1 proves that the empty path added no key of its own.
        assertEquals(1, empty.size());

        // No last source: only the path, skipping empty entries.
        Bundle noLast = new Bundle();
        Analytics.putSources(noLast, "home,,player_queue", null);
        assertEquals("player_queue", noLast.getString("source2"));
        // In "home,,player_queue" the empty middle entry is skipped, so player_queue becomes
        // source2, not source3, and only two keys exist.
        assertEquals(2, noLast.size());
    }
}
