/*
 * A JUnit rule that runs the app under Robolectric against local servers and gives tests the steps
 * a user and the system would take. before resets the app's static singletons and flags, starts
 * ApiServer and Collector, and writes their URLs into the app_config preferences. It also
 * recreates DataManager, FavoritesCache and the analytics stack, and tells ShadowMediaPlayer which
 * sources play; after removes the windows and stops both servers. start walks the launcher from
 * the terms screen to the home feed, while runServices and finishDownloads do the work Android
 * would do for started services and the DownloadManager. The static helpers move time through the
 * main looper, and find, texts and tap only see views that are shown and have a visible area.
 */
package com.ixtania.myplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.DataManager;
import com.ixtania.myplay.activity.data.FavoritesCache;
import com.ixtania.myplay.activity.data.audiocaching.DownloaderService;
import com.ixtania.myplay.activity.data.audiocaching.DownloaderServiceNew;
import com.ixtania.myplay.activity.player.AudioFocusManager;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.ui.ActivityTermsOfUse;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.LanguageSelectionActiviy;
import com.ixtania.myplay.activity.ui.LinearTvActivity;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.EncryptRunnable;
import com.ixtania.myplay.activity.util.analytics.IxtaniaTracker;
import com.ixtania.session.AnalyticsManager;
import com.ixtania.session.database.DatabaseManager;
import com.ixtania.stubs.collector.Collector;
import com.ixtania.stubs.server.ApiServer;
import com.vvproduction.jiosaavn.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The app under Robolectric against the API server stand-in and the analytics collector stand-in on
 * 127.0.0.1: the app's settings point at them, the device has an Android id, the player can play
 * the server's streams and the device's files, and the statics one run leaves behind are cleared.
 * Plays the system's part too: it creates the services the app starts and does the downloads it
 * hands to the DownloadManager.
 */
public class AppDriver extends ExternalResource {

    /**
     * The application of the current test, set in before; the servers and collector are created
     * there too.
     */
    public Application app;
    public ApiServer server;
    public Collector collector;
    /** The MusicService the app started, once runServices has created it. */
    public MusicService music;
    /** Extras the launcher is started with (a push's link); the start hands them on to the home. */
    public final Bundle launchExtras = new Bundle();

    @Override
    protected void before() throws Exception {
        // Every static cleared here would otherwise carry objects from a previous test, tied to an
        // application that is gone, into this one.
        clear(AudioFocusManager.class, "instance");
        HomeActivity.instance = null;
        HomeActivity.deepLinkOpened = false;
        PlayerService.instance = null;
        OnApplicationStartsActivity.jsonResponse = null;
        LinearTvActivity.sInstance = null;
        AppUtils.setLowMemory(false);
        // The followed-artists set is static and lives across tests; it is emptied in place rather
        // than replaced.
        Field followed = FavoriteArtistService.class.getDeclaredField("followedArtists");
        followed.setAccessible(true);
        ((Set<?>) followed.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        server = new ApiServer(0).start();
        collector = new Collector();
        // commit writes synchronously, so the URLs are stored before any code below reads the
        // settings.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.getBaseUrl())
                .putString("collector_url", collector.getUrl()).commit();
        // a device has an Android id; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        // a past test's threads may still ask for these with that test's app: each is made for
        // this app at once, so that none of them gets the old one
        synchronized (DataManager.class) {
            clear(DataManager.class, "instance");
            DataManager.getInstance(app);
        }
        synchronized (FavoritesCache.class) {
            clear(FavoritesCache.class, "instance");
            FavoritesCache.getInstance(app);
        }
        // Robolectric made the application before this: its analytics start again as at a process
        // start, with the device's id and the collector setting
        IxtaniaTracker.unregister(app);
        // Order matters: unregister runs while the old instances still exist, and register runs
        // only after both are cleared.
        clear(AnalyticsManager.class, "instance");
        clear(DatabaseManager.class, "instance");
        IxtaniaTracker.register(app);
        // the host plays what a phone could: each stream the stand-in serves, each file on the device
        ShadowMediaPlayer.setMediaInfoProvider(source -> playable(source) ? new ShadowMediaPlayer.MediaInfo(180000, 0) : null);
    }

    /** A stream the stand-in answers, or a file on the device (a DataSource keeps its URI in a private field). */
    private boolean playable(DataSource source) {
        try {
            // Reflection is needed because DataSource exposes no getter for its URI string.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            Uri uri = Uri.parse((String) field.get(source));
            if ("file".equals(uri.getScheme())) {
                return new File(uri.getPath()).isFile();
            }
            // Only URLs under the test server are probed; everything else counts as unplayable
            // without touching the network.
            if (!uri.toString().startsWith(server.getBaseUrl())) {
                return false;
            }
            HttpURLConnection stream = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // HEAD asks for the status only, so a stream is judged playable without downloading
            // it.
            stream.setRequestMethod("HEAD");
            return stream.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void after() {
        // Windows go first, so no late answer lays out a screen after the servers have stopped.
        closeWindows();
        server.stop();
        collector.stop();
    }

    /**
     * Takes the test's windows off the screen: an answer the app gets after the test (a request or
     * an image still under way) would lay its screen out again while the next test sets up, before
     * that test's app exists, and fail there.
     */
    public static void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            // The true argument removes each view at once rather than at a later traversal.
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /**
     * Only static fields can be cleared this way; the null target would fail for an instance
     * field.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Launches the manifest's launcher as a user would: the terms screen, its box ticked and
     * Accept pressed, then the start screen and the home screen it leads to, with the feed shown.
     */
    public HomeActivity start() {
        // The launch extras travel on the launcher intent, as a push's link would.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName())
                .putExtras(launchExtras);
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        // Fails early if the manifest's launcher is no longer the terms screen, since the rest of
        // the walk depends on it.
        assertEquals(ActivityTermsOfUse.class.getName(), launcher.activityInfo.name);
        Activity terms = Robolectric.buildActivity(ActivityTermsOfUse.class,
                main.setClassName(app, launcher.activityInfo.name)).setup().get();
        // The box is ticked first; performClick on Accept returns true only when a click listener
        // ran.
        terms.findViewById(R.id.check_terms).performClick();
        assertTrue(terms.findViewById(R.id.btnAccept).performClick());
        Activity start = follow(terms, OnApplicationStartsActivity.class);
        HomeActivity home = follow(start, HomeActivity.class);
        // the first run's language onboarding: a language picked, Done, then the welcome dialog
        ShadowActivity.IntentForResult onboarding = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LanguageSelectionActiviy.class.getName(), onboarding.intent.getComponent().getClassName());
        // This takes the same start off the plain started list, so a later follow from home does
        // not see it.
        shadowOf(home).getNextStartedActivity(); // the same start, kept in the plain list too
        LanguageSelectionActiviy languages = Robolectric.buildActivity(LanguageSelectionActiviy.class, onboarding.intent).setup().get();
        RecyclerView grid = languages.findViewById(R.id.language_recyclerview);
        // The first language tile exists only once the grid has laid out and bound position 0.
        await(() -> grid.findViewHolderForAdapterPosition(0) != null, "the languages");
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_img).performClick();
        languages.findViewById(R.id.btnAccept).performClick();
        // Gives the delayed work after Done time to run before the result is handed to home.
        advance(500);
        // Each activity is a separate Robolectric build, so the language result is delivered to
        // home by hand.
        shadowOf(home).receiveResult(onboarding.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        // The negative button dismisses the welcome dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Services started during the launch are created now, before waiting for the feed.
        runServices();
        await(() -> find(home.getWindow().getDecorView(), "Trending Now") != null, "the home feed");
        return home;
    }

    /** Builds the activity the given one started, which must be of this type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        // The intent goes in an array so the lambda can keep it. Once found, it is not asked for
        // again, so a second start is not consumed.
        await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null,
                from.getClass().getSimpleName() + " starting " + type.getSimpleName());
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Creates the services the app started, as the system would, and hands a running one its start intent. */
    public void runServices() {
        Intent intent;
        // Drains the started-services queue in order; starts of any service not named below are
        // taken off and ignored.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // The first PlayerService start creates it and delivers the intent; later starts go to
            // the existing instance through onStartCommand.
            if (name.equals(PlayerService.class.getName()) && PlayerService.instance == null) {
                Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
            } else if (name.equals(MusicService.class.getName()) && music == null) {
                // its browser connection binds the player, and media buttons bind it, as media browser services
                bindable(PlayerService.instance);
                music = Robolectric.buildService(MusicService.class, intent).create().get();
                bindable(music);
            } else if (name.equals(PlayerService.class.getName())) {
                PlayerService.instance.onStartCommand(intent, 0, 1);
            } else if (name.equals(DownloaderServiceNew.class.getName())) {
                // Intent services run their work on the calling thread here, so the download
                // handling finishes before the loop goes on.
                Robolectric.buildIntentService(DownloaderServiceNew.class, intent).create().handleIntent();
            } else if (name.equals(DownloaderService.class.getName())) {
                Robolectric.buildIntentService(DownloaderService.class, intent).create().handleIntent();
            }
        }
    }

    private void bindable(MediaBrowserServiceCompat service) {
        // After this, bindService to that component connects to the given instance's binder
        // instead of finding nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    /**
     * Does the downloads handed to the DownloadManager: fetches each from the stand-in into its
     * destination, marks it done, sends DOWNLOAD_COMPLETE and waits for the app's encryption.
     */
    public void finishDownloads() throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Every queued download is handled one after another, and the cursor closes when the loop
        // ends.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
                File part = new File(request.getDestination().getPath());
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    // The whole body is read into memory and written to the request's destination
                    // file.
                    Files.write(part.toPath(), in.readAllBytes());
                }
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                // The broadcast carries the id, as the platform's completion notice does, so the
                // app can match it to its own request.
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                // the app encrypts it off the main thread, then frees its one encryption slot
                await(() -> !part.exists() && !EncryptRunnable.isEncrypting, "the download encrypted");
            }
        }
    }

    /** Runs the main looper, its clock moving, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10000;
        boolean held;
        // The last value is kept for the assertion, so a condition that holds at the deadline
        // still passes. Each round moves the looper clock 20 ms and sleeps 10 ms so background
        // threads can progress.
        while (!(held = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            advance(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the assertion below then decides the
                // outcome.
                break;
            }
        }
        assertTrue("waited for " + what, held);
    }

    /** Scrolls the home feed as a fling does (its next page loads at the end) until the text shows. */
    public static View scrolledTo(HomeActivity home, String text) {
        RecyclerView feed = home.findViewById(R.id.recyclerView);
        await(() -> {
            // Scrolls 300 px only when the text is still missing, then gives the animation and any
            // next-page load 500 ms of looper time.
            if (find(feed, text) == null) {
                feed.smoothScrollBy(0, 300);
                advance(500);
            }
            return find(feed, text) != null;
        }, text + " in the feed");
        return feed;
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(int ms) {
        // idleFor runs every task that falls due within the span, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean onScreen(View view) {
        // isShown also checks the ancestors' visibility; getGlobalVisibleRect is false when the
        // view is clipped out entirely.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The texts of the TextViews on screen under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or clipped view skips its whole subtree.
        if (!onScreen(view)) {
            return;
        }
        // Empty texts are left out, so blank labels do not pad the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first TextView on screen under the view that shows exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (!onScreen(view)) {
            return null;
        }
        // Depth-first and exact, so a TextView reading "Trending Now Today" does not match
        // "Trending Now".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first fragment of this type under the manager, its children's managers included, or null. */
    public static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // Only added fragments have their child managers searched.
            T child = fragment.isAdded() ? findFragment(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Clicks the view showing this text, or the nearest ancestor that takes clicks. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        // On failure, the message lists every visible text under root, to show what was there
        // instead.
        assertNotNull("no " + text + " in " + texts(root), view);
        // Climbs to the first ancestor with a click listener. If none has one, the root's
        // performClick returns false and the assertion fails.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(text + " takes the click", view.performClick());
        // A second of looper time lets the click's navigation or loading run before the test
        // continues.
        advance(1000);
    }
}
