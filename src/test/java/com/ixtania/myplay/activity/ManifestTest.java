/*
 * Asks the package manager which activities answer each entry intent, and checks that the home
 * activity declares it handles orientation and screen-size changes itself. Each query goes through
 * only(), which limits it to this app's package so handlers in other apps don't count. only()
 * fails unless exactly one activity remains.
 */
package com.ixtania.myplay.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixtania.myplay.activity.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * How the system enters the app: the launcher, web links to the service's site, local audio
 * files and the login action (AppUtils.openLoginScreen) each reach their screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    /**
     * Joined with a simple class name, this gives the fully qualified name that activityInfo.name
     * reports.
     */
    private static final String UI = "com.ixtania.myplay.activity.ui.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachEntryReachesItsScreen() {
        // The launcher query passes flags 0, so the DEFAULT category is not required here. The
        // other three pass MATCH_DEFAULT_ONLY.
        assertEquals(UI + "ActivityTermsOfUse",
                only(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        assertEquals(UI + "BrowserIntentReceiverActivity",
                only(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.musicservice.example/song/301"))
                        .addCategory(Intent.CATEGORY_BROWSABLE), PackageManager.MATCH_DEFAULT_ONLY));
        // The intent resolves only if a filter accepts both the file scheme and the audio/mpeg
        // type. setDataAndType is needed because setData alone would clear the type.
        assertEquals(UI + "LocalBrowserIntentReceiverActivity",
                only(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Music/a.mp3"), "audio/mpeg"), PackageManager.MATCH_DEFAULT_ONLY));
        assertEquals(UI + "LoginActivity",
                only(new Intent(AppUtils.ACTION_LOGIN), PackageManager.MATCH_DEFAULT_ONLY));
    }

    /** A turn of the phone reaches the running home (its onConfigurationChanged resizes the video panel), not a new one. */
    @Test
    public void theHomeTakesATurnOfThePhoneItself() throws Exception {
        // Both bits must be declared. Masking configChanges with turn leaves a value equal to turn
        // only if orientation and screen size are both present, so declaring orientation alone
        // fails.
        int turn = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        ActivityInfo home = app.getPackageManager().getActivityInfo(new ComponentName(app, UI + "HomeActivity"), 0);
        assertEquals(turn, home.configChanges & turn);
    }

    /** The one activity of the app that answers the intent (a link or file opened by another app must also match DEFAULT). */
    private String only(Intent intent, int flags) {
        intent.setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, flags);
        // Zero matches means no filter answers the intent, and two means filters overlap. Either
        // case fails here.
        assertEquals(1, found.size());
        return found.get(0).activityInfo.name;
    }
}
