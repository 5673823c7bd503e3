/*
 * Checks that starting the home screen queues FavoriteArtistService, and that handling that
 * request leaves the followed set holding exactly what the server reports for user u1. Setup
 * points the app at a new ApiServer and stores the user id in shared preferences before any
 * activity is built. The service's requests therefore go to that server, on behalf of that user.
 * Teardown stops the server after every test, even a failing one.
 */
package com.ixtania.myplay.activity.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The artist tiles show an artist as followed when FavoriteArtistService last loaded it among
 * the user's followed artists; the home screen's start loads them.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowedArtistsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0).start();
        // commit() writes synchronously, so both preference values are stored before the home
        // activity is built.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_id", "u1").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeStartLoadsTheArtistsTheUserFollows() {
        // Only artist 101 is followed, so 102 serves as the negative case.
        server.users.follow("u1", "101");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            Intent started;
            // Robolectric records started services in order. This drains them up to the
            // FavoriteArtistService intent. If none was queued, started ends as null, which the
            // next assert reports.
            do {
                started = shadowOf(app).getNextStartedService();
            } while (started != null && !FavoriteArtistService.class.getName()
                    .equals(started.getComponent().getClassName()));
            assertNotNull("service not started", started);

            // The handler is invoked directly on the captured intent, so the load runs inside the
            // test before the assertions.
            Robolectric.buildIntentService(FavoriteArtistService.class, started).create().get()
                    .onHandleIntent(started);
            assertTrue(FavoriteArtistService.isFollowing("101"));
            assertFalse(FavoriteArtistService.isFollowing("102"));
        } finally {
            AppDriver.closeWindows(); // the feed's answer may come after the test
            // HomeActivity keeps a static instance. Clearing it stops a later test from seeing
            // this activity.
            HomeActivity.instance = null;
        }
    }
}
