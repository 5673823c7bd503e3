/*
 * Asks for a rating through a three-button dialog. Rate and No, thanks both set KEY_RATING_DONE,
 * which stops the prompt for good. Later stores the current time, and the prompt then stays quiet
 * for two days. Unless forced, it also waits until the second-run tip has been recorded and until
 * no other prompt has shown in this run.
 */
package com.ixtania.myplay.activity.ui.inappprompts;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixtania.myplay.activity.util.AppRater;
import com.vvproduction.jiosaavn.R;

/**
 * Asks the user to rate the app. "Rate now" opens the store page (AppRater); "No, thanks" and
 * rating end the asking; "Later" asks again after two days.
 */
public class RatingPrompt extends InAppPrompt {

    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, which is two days.
     */
    private static final long LATER_DELAY_MILLIS = 2L * 24 * 60 * 60 * 1000;

    public RatingPrompt(Activity activity) {
        super(activity);
    }

    /**
     * Shows the prompt when asked to (show), the user has neither rated nor declined, and "Later"
     * is at least two days old. Unless forced it also waits for a run after both tips, and for a
     * run in which no other prompt showed. True when it showed.
     */
    public boolean showIfNeeded(boolean show, boolean force) {
        // With Later never pressed, the stored time defaults to 0, so the difference is the
        // current epoch time and far exceeds the delay. If Later was pressed one day ago, the
        // difference is 86,400,000 ms, which is below 172,800,000, so the method returns false.
        if (!show || prefs.getBoolean(KEY_RATING_DONE, false)
                || System.currentTimeMillis() - prefs.getLong(KEY_RATING_LATER_AT, 0) < LATER_DELAY_MILLIS) {
            return false;
        }
        // force skips only the per-run check and the second-tip check; the done flag and the Later
        // delay above still apply.
        if (!force && (shownThisRun || !prefs.getBoolean(KEY_SECOND_RUN_SHOWN, false))) {
            return false;
        }
        showDialog(R.string.prompt_rating_title, R.string.prompt_rating_message,
                R.string.prompt_rating_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Done is recorded before the store opens, so the prompt does not return
                        // even if the store cannot be opened.
                        prefs.edit().putBoolean(KEY_RATING_DONE, true).apply();
                        new AppRater(activity).openAppStore(activity);
                    }
                },
                R.string.prompt_rating_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_RATING_DONE, true).apply();
                    }
                },
                R.string.prompt_rating_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing Later restarts the two-day wait from now. KEY_RATING_DONE stays
                        // false, so the prompt can show again.
                        prefs.edit().putLong(KEY_RATING_LATER_AT, System.currentTimeMillis()).apply();
                    }
                });
        return true;
    }
}
