/*
 * Holds the state and the dialog code that the prompt classes share. All prompts read and write
 * the same private preferences file under the keys below, so each can check what the others
 * recorded. The static shownThisRun flag, set by showDialog, lets each prompt refuse to show once
 * any prompt has shown in the same process.
 */
package com.ixtania.myplay.activity.ui.inappprompts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixtania.myplay.activity.util.AppUtils;

/**
 * What the in-app prompts share: at most one of them shows in a run of the app, and what each
 * has shown is kept in the "inapp_prompts" preferences.
 */
abstract class InAppPrompt {

    /**
     * These keys are package-wide on purpose: SecondRunPrompt reads the first-run key and
     * RatingPrompt reads the second-run key.
     */
    static final String KEY_FIRST_RUN_SHOWN = "first_run_shown";
    static final String KEY_SECOND_RUN_SHOWN = "second_run_shown";
    static final String KEY_RATING_DONE = "rating_done";
    static final String KEY_RATING_LATER_AT = "rating_later_at";

    /** True once a prompt has shown in this run (process) of the app. */
    static boolean shownThisRun;

    final Activity activity;
    final SharedPreferences prefs;

    InAppPrompt(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("inapp_prompts", Context.MODE_PRIVATE);
    }

    /** Shows a prompt in the app's language; a negative or neutral text id of 0 leaves that button out. */
    void showDialog(int titleId, int messageId, int positiveId, DialogInterface.OnClickListener positive,
                    int negativeId, DialogInterface.OnClickListener negative,
                    int neutralId, DialogInterface.OnClickListener neutral) {
        // The positive button is always added, and a null listener just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(text(titleId))
                .setMessage(text(messageId))
                .setPositiveButton(text(positiveId), positive);
        if (negativeId != 0) {
            builder.setNegativeButton(text(negativeId), negative);
        }
        if (neutralId != 0) {
            builder.setNeutralButton(text(neutralId), neutral);
        }
        builder.show();
        // The flag is set only after show() is called, so a prompt that returns early leaves other
        // prompts free to show.
        shownThisRun = true;
    }

    private String text(int id) {
        // The resource string is fetched first and then passed through AppUtils.getLocalizedText
        // with the activity.
        return AppUtils.getLocalizedText(activity, activity.getString(id));
    }
}
