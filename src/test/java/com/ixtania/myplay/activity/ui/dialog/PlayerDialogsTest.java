/*
 * Checks the player's small dialogs on a plain Activity given an AppCompat theme: the equaliser
 * prompt stores "do not show again" only when confirmed, the info dialog shows its message until
 * its button, and the progress popup is visible from construction. Each dialog is driven through
 * its own layout's views, found by id, and the main looper is idled where a click's work may be
 * posted.
 */
package com.ixtania.myplay.activity.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.preferences.AppPreferences;
import com.vvproduction.jiosaavn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's small dialogs: the equaliser prompt and its "do not show again" box, the info
 * message, and the progress spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The dialogs' layouts are inflated with this activity's theme, and AppCompat widgets need
        // an AppCompat theme.
        activity.setTheme(R.style.Theme_AppCompat_Light);
    }

    @Test
    public void equaliserPromptRemembersTheTickedBoxOnContinue() {
        final int[] clicked = {0};
        EqualiserAlertDialog prompt = new EqualiserAlertDialog(activity);
        // An empty label is enough here because the test clicks the layout's own button and only
        // the listener's which value is checked.
        prompt.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked[0] = which;
            }
        });
        // show returns the AlertDialog it created, whose views the test then reaches by id.
        AlertDialog shown = prompt.show();
        ((CheckBox) shown.findViewById(R.id.check_box_remember)).setChecked(true);
        // The click goes to the layout's custom positive button, not to a standard AlertDialog
        // button.
        shown.findViewById(R.id.button_custom_alert_positive).performClick();
        // Idling runs whatever the click posted before the listener and preference are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        // A ticked box plus Continue turns the equaliser prompt off in AppPreferences.
        assertFalse(AppPreferences.getInstance(activity).shouldShowEqualizerAlert());
        assertFalse(shown.isShowing());
    }

    @Test
    public void equaliserPromptCancelLeavesThePromptOn() {
        EqualiserAlertDialog prompt = new EqualiserAlertDialog(activity);
        // A null listener is accepted, and the negative button still closes the prompt.
        prompt.setNegativeButton("", null);
        AlertDialog shown = prompt.show();
        ((CheckBox) shown.findViewById(R.id.check_box_remember)).setChecked(true);
        shown.findViewById(R.id.button_custom_alert_negative).performClick();

        // Cancel does not store the ticked box, so the prompt keeps showing in later plays.
        assertTrue(AppPreferences.getInstance(activity).shouldShowEqualizerAlert());
        assertFalse(shown.isShowing());
    }

    @Test
    public void infoDialogShowsItsMessageUntilItsButton() {
        // The second argument is the message the dialog puts in txt_subtitle.
        PlayerInfoDialog dialog = new PlayerInfoDialog(activity, "Radio plays songs picked for you");
        dialog.show();
        assertEquals("Radio plays songs picked for you",
                ((TextView) dialog.findViewById(R.id.txt_subtitle)).getText().toString());
        // btn_dismiss is the dialog's only way closed here, and a tap on it dismisses it.
        dialog.findViewById(R.id.btn_dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressPopupShowsOverTheActivity() {
        // The constructor itself shows the popup, with no show call.
        ProgressPopup popup = new ProgressPopup(activity);
        assertTrue(popup.isShowing());
        popup.dismiss();
        assertFalse(popup.isShowing());
    }
}
