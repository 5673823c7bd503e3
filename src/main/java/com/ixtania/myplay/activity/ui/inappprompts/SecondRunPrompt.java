/*
 * Shows the second tip once, in a run after the welcome tip. FirstRunPrompt sets shownThisRun in
 * the run where it shows, so both tips cannot show in the same run.
 */
package com.ixtania.myplay.activity.ui.inappprompts;

import android.app.Activity;

import com.vvproduction.jiosaavn.R;

/**
 * The second tip, shown once, in a run after the one that showed the welcome tip.
 */
public class SecondRunPrompt extends InAppPrompt {

    public SecondRunPrompt(Activity activity) {
        super(activity);
    }

    /**
     * Shows the tip when asked to (show), the welcome tip showed in an earlier run and this one
     * never showed; true when it showed.
     */
    public boolean showIfNeeded(boolean show) {
        // If the welcome tip was never recorded, this returns false. For example, a first run with
        // show=false for FirstRunPrompt leaves this tip blocked.
        if (!show || shownThisRun || !prefs.getBoolean(KEY_FIRST_RUN_SHOWN, false)
                || prefs.getBoolean(KEY_SECOND_RUN_SHOWN, false)) {
            return false;
        }
        // This flag is stored before showing. RatingPrompt, unless forced, waits for it.
        prefs.edit().putBoolean(KEY_SECOND_RUN_SHOWN, true).apply();
        showDialog(R.string.prompt_second_run_title, R.string.prompt_second_run_message,
                R.string.prompt_got_it, null, 0, null, 0, null);
        return true;
    }
}
