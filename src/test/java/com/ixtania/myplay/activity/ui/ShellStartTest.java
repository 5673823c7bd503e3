/*
 * Checks two things the shell's start and its home taps depend on: the job library can be created
 * from the application context, and home listing entries map to track and album items. Each test
 * runs against a local stub API server. Its base URL is written into the app's preferences before
 * the test body runs, so every request the app builds goes to that stub.
 */
package com.ixtania.myplay.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.ixtania.myplay.activity.api.RequestRunner;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.preferences.AppConfig;
import com.ixtania.myplay.activity.request.HomeRequest;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.stubs.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the shell's start and its home taps rest on: the job library the application sets up,
 * and the type codes of the home entries the taps dispatch on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

    private ApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The address is read only after start(), so the stored setting points at wherever the
        // stub actually listens.
        server = new ApiServer(0).start();
        context = RuntimeEnvironment.getApplication();
        // commit() writes the preference synchronously, so AppConfig already sees the stub's URL
        // when the tests read it.
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl()).commit();
    }

    @After
    public void tearDown() {
        // Stops the stub so its listener does not outlive the test.
        server.stop();
    }

    @Test
    public void jobLibraryFindsItsServicesInTheManifest() {
        assertNotNull(JobManager.create(context));
    }

    @Test
    public void homeSongAndAlbumEntriesBecomeTrackAndAlbumItems() {
        // The request's base URL comes from the preference set in setUp, not from a constant.
        HomeRequest request = new HomeRequest(context, AppConfig.getInstance(context).getServerUrl());
        // The request runs synchronously; its parsed body sits under the "response" key of the
        // result map and is cast to the home listing type.
        HomeListingResponse home = (HomeListingResponse) RequestRunner.run(context, request).result.get("response");
        // after the spotlight, "Trending Now" holds songs, "New Albums" albums
        assertEquals("21", home.getListings().get(1).getContent().get(0).getTypeId());
        assertEquals(MediaType.TRACK, AppUtils.toMediaItem(home.getListings().get(1).getContent().get(0)).getMediaType());
        assertEquals(MediaType.ALBUM, AppUtils.toMediaItem(home.getListings().get(2).getContent().get(0)).getMediaType());
    }
}
