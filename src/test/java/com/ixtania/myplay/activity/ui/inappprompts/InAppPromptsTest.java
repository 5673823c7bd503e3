/*
 * Checks the home screen's prompt sequence as showPrompts runs it: first-run tip, second-run tip,
 * then rating, at most one per run, each tip only once. The static InAppPrompt.shownThisRun marks
 * a run, so newRun clears it to start the next run; the prompts' progress is stored in the
 * inapp_prompts preferences.
 */
package com.ixtania.myplay.activity.ui.inappprompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.vvproduction.jiosaavn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home screen's prompts, tried in its order (first-run tip, second-run tip, rating): one per
 * run, the tips once each in successive runs, then the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPromptsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        activity.setTheme(R.style.Theme_AppCompat_Light);
        // shownThisRun is static, so it is cleared before each test.
        InAppPrompt.shownThisRun = false;
    }

    /** The home screen's showInAppPrompts in a new run: the first prompt that shows, or null. */
    private String newRun() {
        // Clearing the flag stands for a new app run.
        InAppPrompt.shownThisRun = false;
        return showPrompts();
    }

    private String showPrompts() {
        // Resetting the shadow forgets earlier dialogs, so getLatestAlertDialog can only return
        // one shown by this call.
        ShadowAlertDialog.reset();
        // The || stops at the first prompt that shows, keeping the screen's order and the
        // one-per-run rule.
        if (new FirstRunPrompt(activity).showIfNeeded(true)
                || new SecondRunPrompt(activity).showIfNeeded(true)
                || new RatingPrompt(activity).showIfNeeded(true, false)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The shown prompt is identified by its dialog title.
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
        }
        return null;
    }

    private void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipsComeInSuccessiveRunsThenTheRatingPrompt() {
        assertEquals("Welcome", newRun());
        // A second try in the same run shows nothing, since a prompt has already shown.
        assertEquals(null, showPrompts());
        assertEquals("Did you know?", newRun());
        assertEquals(null, showPrompts());
        assertEquals("Enjoying the app?", newRun());
        click(DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // After that answer the rating prompt does not come back.
        assertEquals(null, newRun());
    }

    @Test
    public void ratingLaterWaitsAndNoThanksEndsIt() {
        newRun();
        newRun();
        assertEquals("Enjoying the app?", newRun());
        click(DialogInterface.BUTTON_NEUTRAL);
        // Later keeps the rating prompt quiet in the next run.
        assertEquals(null, newRun());

        // two days on, it asks again
        activity.getSharedPreferences("inapp_prompts", 0).edit()
                .putLong(InAppPrompt.KEY_RATING_LATER_AT, System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000 - 1).commit();
        // The later time written above is 172,800,000 ms (2 × 24 × 60 × 60 × 1000) plus 1 ms back,
        // just past two days, so the prompt shows again.
        assertEquals("Enjoying the app?", newRun());
        click(DialogInterface.BUTTON_NEGATIVE);
        // No thanks ends it, so even a call with the flag still set returns false.
        assertFalse(new RatingPrompt(activity).showIfNeeded(true, false));
        InAppPrompt.shownThisRun = false;
        // It stays off even with the flag cleared and the second argument true.
        assertFalse(new RatingPrompt(activity).showIfNeeded(true, true));
    }
}
