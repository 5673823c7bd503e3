/*
 * Drives AppRater on a plain Robolectric Activity whose shared preferences are seeded before each
 * test, then reads back the dialog that ShadowDialog last recorded. Each test goes through ask():
 * it resets ShadowDialog, fires a significant event and idles the main looper. A null result means
 * no dialog is showing. AsyncTask work is forced onto the calling thread, so each check has
 * finished before the looper is idled.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vvproduction.jiosaavn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * The rate-the-app dialog: a user of some days is asked; rating opens the store page and ends the
 * asking; "later" holds it back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // Set before the first ask(), so every dialog is inflated under an AppCompat theme.
        activity.setTheme(R.style.Theme_AppCompat_Light);
        // first used six days ago, by this version (versionCode 1)
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000)
                .putInt("APPIRATER_CURRENT_VERSION", 1)
                .commit();
    }

    @Before
    public void runTasksAtOnce() {
        // Runs every AsyncTask command inline on the calling thread. The work then finishes inside
        // onSignificantEvent or checkInBackground, and only the results posted to the main looper
        // are left for idle() to deliver.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private Dialog ask() {
        // Cleared first, so a dialog left over from an earlier ask() in the same test cannot pass
        // for a new one.
        ShadowDialog.reset();
        new AppRater(activity).onSignificantEvent(true);
        // Delivers whatever was posted to the main thread, including the dialog's show.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was created but is no longer showing counts as no dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void rateOpensTheStorePageAndEndsTheAsking() {
        Dialog dialog = ask();
        assertEquals("Rate MyPlay", ((TextView) dialog.findViewById(R.id.appirater_title)).getText().toString());
        dialog.findViewById(R.id.appirater_rate_button).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertFalse(dialog.isShowing());
        // Rating must be remembered, so a fresh AppRater on the same preferences shows nothing on
        // the next significant event.
        assertNull(ask());
    }

    @Test
    public void laterHoldsTheDialogBack() {
        // The later click and the second ask() happen at once, with the six-day first use still in
        // place, yet no dialog may appear.
        ask().findViewById(R.id.appirater_rate_later_button).performClick();
        assertNull(ask());
    }

    @Test
    public void aNewUserIsNotAskedBeforeFourLaunches() {
        // Moving the first use to now removes the six-day condition, so the launch count alone has
        // to bring the dialog back.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("APPIRATER_FIRST_USE_DATE", System.currentTimeMillis()).commit();
        assertNull(ask());
        for (int i = 0; i < 4; i++) {
            // Each call counts as one launch; the looper is idled so its main-thread part lands
            // before the next launch.
            new AppRater(activity).checkInBackground(false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ask() != null);
    }
}
