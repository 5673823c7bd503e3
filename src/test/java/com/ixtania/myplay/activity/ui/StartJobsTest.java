/*
 * Exercises what the app does at start through Robolectric. It checks web pages built from the
 * server setting, toasts and dialogs driven by the stub's start-up answers, analytics and ping
 * delivery, started services, and a device-specific promo. The AppDriver rule owns the stub
 * server, the event collector and the application. Most tests either open the home screen through
 * the start activity or run the fuller driver.start(), then poll with await until an asynchronous
 * effect appears.
 */
package com.ixtania.myplay.activity.ui;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.appsflyer.AppsFlyerLib;
import com.ixtania.myplay.activity.AppDriver;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheHelper;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.ImagePrefetchingService;
import com.ixtania.myplay.activity.services.Stream_History_Service;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.analytics.AmplitudeTracker;
import com.vvproduction.jiosaavn.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the app's start sets going: server addresses from the server setting, the analytics
 * collector, the start-up answers, the home's start-up requests and services, plays and pings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class StartJobsTest {

    /**
     * A JUnit rule, so each test gets a fresh server, collector and application from the driver.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    /** The start screen, as the terms screen opens it, and the home screen it opens. */
    private HomeActivity home() {
        // The isFromTerms extra makes the start activity behave as if the terms screen opened it.
        // setup() runs its lifecycle, and follow then returns the HomeActivity it launched.
        return AppDriver.follow(Robolectric.buildActivity(OnApplicationStartsActivity.class,
                new Intent(driver.app, OnApplicationStartsActivity.class).putExtra("isFromTerms", true)).setup().get(),
                HomeActivity.class);
    }

    private String catalogue(String kind, String id, String field) {
        // Expected texts are read from the stub's catalog, so they always match what the server
        // actually sends.
        return driver.server.catalog.byId(kind, id).get(field).getAsString();
    }

    @Test
    public void theTermsLinkOpensTheTermsPageOfTheServerSetting() {
        ActivityTermsOfUse terms = Robolectric.buildActivity(ActivityTermsOfUse.class).setup().get();
        Spanned text = (Spanned) ((TextView) terms.findViewById(R.id.text_check_terms)).getText();
        // Clicks the first clickable span in the terms text directly; the click handler is called
        // with a null view.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(null);
        // The expectation concatenates "web/terms_of_use" straight onto the base URL, so it relies
        // on getBaseUrl ending with a separator.
        assertEquals(driver.server.getBaseUrl() + "web/terms_of_use",
                shadowOf(terms).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void helpOnTheWebOpensTheHelpPageOfTheServerSetting() {
        HelpAndFAQActivity help = Robolectric.buildActivity(HelpAndFAQActivity.class).setup().get();
        ListView topics = help.findViewById(R.id.help_topic_list);
        // Position 1 is the second help topic, the one that opens the web page.
        topics.performItemClick(topics.getChildAt(1), 1, 1);
        // The time advance lets the web view fragment be added before it is looked up by tag.
        advance(500);
        assertEquals(driver.server.getBaseUrl() + "web/help", help.getSupportFragmentManager()
                .findFragmentByTag("fragment_webview").getArguments().getString("fragment_argument_url"));
    }

    @Test
    public void theHomeShowsTheServersDeviceOfferAsAToast() {
        home();
        String offer = catalogue("start_messages", "offer_app", "message");
        // Polls the latest toast until its text equals the offer message from the catalog.
        await(() -> offer.equals(ShadowToast.getTextOfLatestToast()), "the offer's toast");
    }

    @Test
    public void theStartRegistersTheDeviceWithTheCollectorOfTheSetting() throws Exception {
        await(() -> driver.collector.devices.size() == 1, "the device's registration");
        // The collector stores each registration as a JSON string; its "did" must be the device id
        // the driver sets up.
        assertEquals("start-device", new JSONObject(driver.collector.devices.get(0)).getString("did"));
    }

    @Test
    public void theFirstActivityStartsProductAnalytics() {
        // Clears the library's static instance map so an instance left by an earlier test cannot
        // already supply a device id.
        ReflectionHelpers.<Map<?, ?>>getStaticField(Amplitude.class, "instances").clear();
        Robolectric.buildActivity(ActivityTermsOfUse.class).setup();
        await(() -> AmplitudeTracker.getDeviceId() != null, "the product analytics' device id");
    }

    @Test
    public void aNewerVersionOffersTheUpdateAtTheHomesStart() {
        // The stub reports a newer version than the app's own, which should trigger the update
        // dialog.
        driver.server.latestVersion = "1.1";
        home();
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && "New version available".equals(shadowOf(dialog).getTitle().toString())), "the update dialog");
    }

    @Test
    public void theHomesStartStartsTheImagePrefetchAndTheStreamHistory() {
        home();
        List<String> started = new ArrayList<>();
        // Each call takes the next recorded service start, so the loop drains all the starts the
        // home made.
        for (Intent intent; (intent = shadowOf(driver.app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        // The list is used as the failure message, so a failure shows every service that did
        // start.
        assertTrue(started.toString(), started.contains(ImagePrefetchingService.class.getName()));
        assertTrue(started.toString(), started.contains(Stream_History_Service.class.getName()));
    }

    @Test
    public void aPlanBoughtElsewhereIsTheAppsFromTheHomesStart() {
        // The stub reports an active subscription; the home's start should adopt it as the app's
        // plan.
        driver.server.subscriptionActive = true;
        home();
        await(() -> AudioCacheHelper.isProUser(driver.app), "the plan");
    }

    @Test
    public void aPlayIsReportedOnceTheNextSongPlays() {
        // Reads the analytics library's recorded event list by reflection and clears it, so only
        // this test's events count.
        List<Object[]> events = ReflectionHelpers.getField(AppsFlyerLib.getInstance(), "events");
        events.clear();
        HomeActivity home = driver.start();
        // The stored user id must be the one the stub assigned to this hardware id.
        assertEquals(driver.server.users.userIdFor("hardware:start-device"), AppPreferences.getInstance(driver.app).getUserId());
        tap(home.getWindow().getDecorView(), "Rooftop Kites");
        driver.runServices();
        await(() -> PlayerService.instance.getState() == PlayerService.PlaybackState.PLAYING, "the song");
        // Twelve one-second steps play the first song for twelve seconds before the next song is
        // tapped.
        for (int i = 0; i < 12; i++) {
            advance(1000);
        }
        tap(home.getWindow().getDecorView(), "Godavari Letters");
        await(() -> !events.isEmpty(), "the AppsFlyer event");
        // Each recorded event is an array holding the event name and then a parameter map.
        assertEquals("media_play", events.get(events.size() - 1)[0]);
        assertEquals("301", ((Map<?, ?>) events.get(events.size() - 1)[1]).get("af_content_id"));
        // Exactly one play event must also reach the collector.
        await(() -> driver.collector.events.size() == 1, "the play's event");
    }

    @Test
    public void anEarlierRunsPendingPlayIsPingedAtTheHomesStart() {
        // Stores a pending play event from an earlier run. The JSON uses unquoted names and single
        // quotes, which Gson's lenient parsing accepts.
        AudioCacheManager.savePendingEvent(driver.app, GsonProvider.getInstance().getGson(GsonProvider.TYPE_DEFAULT).fromJson(
                "{event_id:7,content_id:'305',content_type:'demand_radio',stream_type:'stream',duration:40}", ContentPingIxtania.class));
        home();
        // The ping is done only when the stub has received exactly one ping and the pending store
        // is empty.
        await(() -> driver.server.pings.size() == 1 && AudioCacheManager.getNextPendingEvent(driver.app) == null, "the ping");
        assertEquals(AppPreferences.getInstance(driver.app).getUserId(), driver.server.pings.get(0).get("uid"));
    }

    @Test
    public void aWatchedVideoIsPingedAtTheNextStart() {
        HomeActivity home = driver.start();
        tap(home.getWindow().getDecorView(), "Videos");
        await(() -> find(home.getWindow().getDecorView(), "Mustard Fields (Dance Video)") != null, "the videos");
        tap(home.getWindow().getDecorView(), "Mustard Fields (Dance Video)");
        driver.runServices();
        await(() -> home.getVideoView().isVideoPlaying(), "the video");
        // Plays the video for twenty seconds before the panel is closed.
        advance(20000);
        home.findViewById(R.id.video_panel_close).performClick();
        // A second start through the start activity sends the watched video's ping.
        home();
        await(() -> driver.server.pings.size() == 1, "the video's ping");
        assertTrue(driver.server.pings.get(0).get("ctype").startsWith("video"));
    }

    @Test
    public void aDevicesFirstStartShowsTheRegistrationMessage() {
        home();
        // the home shows it once its feed's first page has come (handleIntentExtras2), after the
        // onboarding's welcome dialog
        String message = catalogue("start_messages", "registration", "message");
        // Waits until the latest alert dialog carries the registration message from the catalog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())),
                "the registration message");
    }

    @Test
    public void aMiDeviceShowsTheMiPromoOfItsStartUpAnswer() {
        // The device reports this manufacturer, and the home should then show the promo from its
        // start-up answer.
        ShadowBuild.setManufacturer("Xiaomi");
        HomeActivity home = home();
        // Gives the delayed promo time to be added before it is looked up by tag.
        advance(2500);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("MiLoginDialog"));
    }
}
