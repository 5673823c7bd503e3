/*
 * Checks that AppConfig and AppPreferences build every URL from the server_base_url value in the
 * "app_config" preferences, apart from the collector URL and any URL stored under its own key in
 * "app_preferences". The public, no-argument getters ending in "Url" are found by reflection, so a
 * new getter is covered without changing the test.
 */
package com.ixtania.myplay.activity.data.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * Every URL comes from the one server base setting. The two tests write different bases, so
 * whichever runs second also shows that a new application's settings are the ones read.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void everyUrlGetterFollowsTheServerBase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig config = AppConfig.getInstance(context);
        AppPreferences preferences = AppPreferences.getInstance(context);
        // The config and preferences objects exist before the base is written, so their getters
        // must read the base when they are called, not when the objects were made.
        setBase(context, "http://10.0.0.7:4321/");

        // Getters from both classes are counted together.
        int count = assertUrlsStartWith("http://10.0.0.7:4321/", config)
                + assertUrlsStartWith("http://10.0.0.7:4321/", preferences);
        // A count above 30 keeps the check from passing with nothing checked if the getters' names
        // ever stop matching the filter.
        assertTrue(count > 30);
        // The API URL is the base followed by "api/".
        assertEquals("http://10.0.0.7:4321/api/", config.getServerUrl());
        // The home listing URL still holds the @USER_ID@ placeholder as returned.
        assertTrue(preferences.getHomeListingUrl().contains("@USER_ID@"));
    }

    @Test
    public void aUrlStoredUnderItsOwnKeyWins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        setBase(context, "http://127.0.0.1:9999/");
        // A URL stored under its own key in "app_preferences" overrides the one derived from the
        // base.
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("bucket_view_url", "http://elsewhere/b?id=@BUCKET_ID@").commit();

        // The instance is obtained only after both writes.
        AppPreferences preferences = AppPreferences.getInstance(context);
        assertEquals("http://elsewhere/b?id=@BUCKET_ID@", preferences.getBucketViewUrl());
        // Getters with no URL of their own still derive from the base.
        assertEquals("http://127.0.0.1:9999/api/home/sections", preferences.getHomeSectionsUrl());
        // The social URL is the base followed by "social/".
        assertEquals("http://127.0.0.1:9999/social/",
                AppConfig.getInstance(context).getSocialServerUrl());
    }

    private static void setBase(Context context, String base) {
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", base).commit();
    }

    /**
     * Only methods declared on the settings class itself are examined, not inherited ones; returns
     * how many getters it checked.
     */
    private static int assertUrlsStartWith(String base, Object settings) throws Exception {
        int count = 0;
        for (Method method : settings.getClass().getDeclaredMethods()) {
            // the analytics collector is another server, with a setting of its own
            if (method.getName().endsWith("Url") && method.getParameterCount() == 0
                    && java.lang.reflect.Modifier.isPublic(method.getModifiers())
                    && !method.getName().equals("getCollectorUrl")) {
                String url = (String) method.invoke(settings);
                // The failure message names the getter and the URL it returned.
                assertTrue(method.getName() + " = " + url, url.startsWith(base));
                count++;
            }
        }
        return count;
    }
}
