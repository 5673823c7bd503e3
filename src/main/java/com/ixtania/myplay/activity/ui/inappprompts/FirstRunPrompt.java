/*
 * Shows the welcome tip at most once per install. The stored flag blocks it for good, and the
 * shared per-run flag blocks it after any other prompt has shown.
 */
package com.ixtania.myplay.activity.ui.inappprompts;

import android.app.Activity;

import com.vvproduction.jiosaavn.R;

/**
 * The welcome tip, shown once, in the first run of the home screen.
 */
public class FirstRunPrompt extends InAppPrompt {

    public FirstRunPrompt(Activity activity) {
        super(activity);
    }

    /**
     * Shows the tip when asked to (show) and it has never shown, unless another prompt showed in
     * this run; true when it showed.
     */
    public boolean showIfNeeded(boolean show) {
        // All three checks must pass; for example, show=true with another prompt already shown in
        // this run returns false.
        if (!show || shownThisRun || prefs.getBoolean(KEY_FIRST_RUN_SHOWN, false)) {
            return false;
        }
        // The flag is stored before the dialog opens, so the tip counts as shown even if it is
        // dismissed. SecondRunPrompt reads this flag in later runs.
        prefs.edit().putBoolean(KEY_FIRST_RUN_SHOWN, true).apply();
        showDialog(R.string.prompt_first_run_title, R.string.prompt_first_run_message,
                R.string.prompt_got_it, null, 0, null, 0, null);
        return true;
    }
}
