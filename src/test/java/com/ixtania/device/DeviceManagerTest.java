/*
 * Checks how DeviceManager reports the device to a local Collector and mirrors it in the devices
 * table. setUp points UrlBuilder at the collector, resets the DatabaseManager singleton and fixes
 * the app version and Android id. The tests then call syncDevice, updateUser and updateToken and
 * read back both the request bodies the collector received and the stored row. DeviceManager works
 * on other threads, so every check waits through await.
 */
package com.ixtania.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import com.ixtania.analytics.session.util.UrlBuilder;
import com.ixtania.db.statement.CursorReader;
import com.ixtania.session.database.DatabaseManager;
import com.ixtania.stubs.collector.Collector;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Collector collector;

    @Before
    public void setUp() throws Exception {
        collector = new Collector();
        UrlBuilder.collectorUrl = collector.getUrl();
        // DatabaseManager keeps a static instance; clearing it lets init start over for this
        // test's application instead of keeping the previous test's.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.init(ctx);
        // Both the app version and the OS release go into the stored row. Changing them before a
        // new manager syncs is how the tests make the device look updated.
        setAppVersion("1.0");
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    private void setAppVersion(String name) {
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = name;
    }

    private DeviceManager newManager() {
        return new DeviceManager(ctx, "key", "MUSIC", "aff", "musicapp");
    }

    // The stored row as "osv|vn|uid|tkn", or "" without one.
    private static String row() {
        // A one-element array, because the anonymous reader can only write to effectively final
        // locals; only the first row is read.
        final String[] row = {""};
        DatabaseManager.getInstance().query("SELECT osv, vn, uid, tkn FROM devices", new CursorReader() {
            @Override
            public void readRow(Cursor c) {
                if (c.moveToFirst()) row[0] = c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3);
            }
        });
        return row[0];
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms. Past 10 s, the assertTrue fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void registrationAndUpdatesReachCollectorAndRow() throws Exception {
        final DeviceManager dm = newManager();
        dm.syncDevice();
        await(dm::isRegistered);
        assertTrue(dm.updateUser("u1", "Ann", "EMAIL"));

        // The token request is still sent, as the third body, but with the 500 answer the token is
        // not stored, which the "null" in the later row shows.
        collector.status = 500;
        dm.updateToken("t1");
        await(() -> collector.devices.size() == 3);
        collector.status = 200;
        ShadowBuild.setVersionRelease("99");
        // A new manager on the same database sees an OS release different from the stored one and
        // reports the device again.
        DeviceManager restarted = newManager();
        restarted.syncDevice();
        await(() -> row().startsWith("99|"));
        assertEquals("99|1.0|u1|null", row());

        // Sending t1 again is not skipped, because the failed send left no token in the row.
        restarted.updateToken("t1");
        await(() -> row().endsWith("|t1"));
        setAppVersion("2.0");
        newManager().syncDevice();
        await(() -> row().equals("99|2.0|u1|t1"));

        List<String> types = new ArrayList<>();
        for (String body : collector.devices) types.add(new JSONObject(body).optString("type"));
        // One type per body, in order: registration has none, the user update is 3, the failed
        // token 4, the OS change 1, the token retry 4 and the app version change 2.
        assertEquals(Arrays.asList("", "3", "4", "1", "4", "2"), types);
    }

    @Test
    public void withoutPlayServicesTheAdIdStaysUnknown() throws Exception {
        // The ad-id failure is only visible as text on standard error, so the stream is captured
        // to tell when the lookup has finished.
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stdErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            final DeviceManager dm = newManager();
            // Waiting for the failure means getAdId is checked after the lookup ends, not while it
            // is still running.
            await(() -> err.toString().contains("GooglePlayServicesNotAvailableException"));
            assertNull(dm.getAdId());
            dm.syncDevice();
            await(dm::isRegistered);
            // An unknown ad id is left out of both the registration body and the request
            // parameters, rather than sent empty.
            assertFalse(new JSONObject(collector.devices.get(0)).has("ad_id"));
            assertFalse(dm.getRequestParams().containsKey("ad_id"));
        } finally {
            System.setErr(stdErr);
        }
    }

    @Test
    public void anUnchangedUserOrTokenSendsNothing() throws Exception {
        final DeviceManager dm = newManager();
        dm.syncDevice();
        await(dm::isRegistered);
        dm.updateToken("t1");
        await(() -> row().endsWith("|t1"));
        // The same token as the one stored sends nothing.
        dm.updateToken("t1");
        assertTrue(dm.updateUser("u1", "Ann", "EMAIL"));
        // Returns false for "U1" right after "u1", so the user id comparison ignores case.
        assertFalse(dm.updateUser("U1", "Ann", "EMAIL"));
        assertTrue(dm.updateUser("u2", "Bob", "EMAIL"));
        // Four bodies: registration, t1, u1 and u2. The repeated t1 and the "U1" added none.
        await(() -> collector.devices.size() == 4);
        assertEquals("u2", new JSONObject(collector.devices.get(3)).getString("uid"));
    }
}
