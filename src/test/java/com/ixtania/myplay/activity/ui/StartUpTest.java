/*
 * Checks the app's start-up path against a local stub API server: a first start stores the
 * device's silent user and opens the home screen, a start with no reachable server still opens
 * home, and home runs the language onboarding until its dialog ends it. setUp resets the
 * DataManager singleton, gives the device an Android id and points the app_config base URL at a
 * fresh server, and tearDown stops that server. startAndAwaitNext drives the start screen and
 * polls until it launches its next screen.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.request.SilentUserRequest;
import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * The start screen: a first start keeps the device's silent user and then opens the home screen,
 * which a failed request does not stop; the home screen runs the language onboarding once.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // a DataManager made in an earlier test holds that test's application and server
        Field instance = DataManager.class.getDeclaredField("instance");
        // setAccessible lets the test write the field whatever its declared access, and the null
        // target is how reflection addresses a static field.
        instance.setAccessible(true);
        instance.set(null, null);
        // a device has an Android id; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-1");
        // Port 0 goes to ApiServer and the test then reads the real address back from getBaseUrl,
        // so nothing here depends on a fixed port.
        server = new ApiServer(0).start();
        // The URL must be stored before any screen starts, because the start screen's user request
        // reads it from app_config.
        setServer(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commit writes synchronously, so a screen started on the next line already reads the new
     * server_base_url.
     */
    private void setServer(String url) {
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", url).commit();
    }

    /** Starts the start screen as the terms screen does and waits for the screen it opens. */
    private Intent startAndAwaitNext() throws InterruptedException {
        // Passing isFromTerms true starts the screen the way the terms screen does, and setup
        // drives it through create, start and resume.
        Activity start = Robolectric.buildActivity(OnApplicationStartsActivity.class,
                new Intent(app, OnApplicationStartsActivity.class).putExtra("isFromTerms", true)).setup().get();
        Intent next = null;
        // Gives the start screen up to 10000 ms: each pass runs the main looper's queued work,
        // checks whether a screen was launched, then sleeps 10 ms so work off the main thread can
        // move on.
        long end = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(start).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("the start screen opens a screen", next);
        // Besides launching the next screen, the start screen finishes itself.
        assertTrue(start.isFinishing());
        return next;
    }

    @Test
    public void firstStartKeepsTheSilentUserThenOpensHome() throws Exception {
        Intent home = startAndAwaitNext();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The isFromTerms flag the start screen received is passed on to home.
        assertTrue(home.getBooleanExtra("isFromTerms", false));
        String userId = AppPreferences.getInstance(app).getUserId();
        // The stub server keys users by "hardware:" plus the Android id, so the "hw-1" set in
        // setUp gives "hardware:hw-1".
        assertEquals(server.users.userIdFor("hardware:hw-1"), userId);
        // The stored silent-user request must hold the same id as the preferences.
        assertEquals(userId, SilentUserRequest.getStored(app).getUserId());
    }

    @Test
    public void withoutTheServerTheStartStillOpensHome() throws Exception {
        // Points the app at port 1 on the loopback address, where the test's server does not
        // listen, so the user request fails.
        setServer("http://127.0.0.1:1/");
        Intent home = startAndAwaitNext();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // After the failed request the stored user id stays empty, yet home still opened.
        assertEquals("", AppPreferences.getInstance(app).getUserId());
    }

    @Test
    public void homeRunsTheLanguageOnboardingUntilItsDialogIsTapped() {
        // Home starts with a user id already in app_preferences, as it would after a completed
        // start screen.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_id", "u1").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        try {
            ShadowActivity.IntentForResult onboarding = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(LanguageSelectionActiviy.class.getName(), onboarding.intent.getComponent().getClassName());
            assertEquals("onapp", onboarding.intent.getStringExtra(LanguageSelectionActiviy.screenExtraKey));
            // The canceled result below is delivered against this request, under request code 102.
            assertEquals(102, onboarding.requestCode);
            // back on the language screen answers RESULT_CANCELED; the home's dialog ends the onboarding
            shadowOf(home).receiveResult(onboarding.intent, Activity.RESULT_CANCELED, null);
            // A canceled language screen leaves the onboarding pending until home's dialog is
            // answered.
            assertTrue(AppPreferences.getInstance(app).isOnBoardingPending());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Idling runs any work the dialog's click posted before the flag is read.
            assertFalse(AppPreferences.getInstance(app).isOnBoardingPending());
        } finally {
            AppDriver.closeWindows(); // the feed's answer may come after the test
            // HomeActivity keeps a static instance, and clearing it keeps this home out of later
            // tests.
            HomeActivity.instance = null;
        }
    }
}
