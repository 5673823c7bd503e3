/*
 * Checks that a positive button on CustomAlertDialog runs its listener and closes the dialog.
 */
package com.ixtania.myplay.activity.ui.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    @Test
    public void aButtonRunsItsListenerAndClosesTheDialog() {
        final boolean[] clicked = {false};
        // The dialog is built on the application context, not an activity.
        CustomAlertDialog dialog = new CustomAlertDialog(RuntimeEnvironment.getApplication());
        dialog.setTitle("Title").setMessage(R.string.offline_alert_message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                clicked[0] = true;
            }
        });
        dialog.show();
        // The shown dialog is reached through Robolectric's latest-dialog record.
        AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listener and the dismissal may be posted by the click, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
        assertFalse(shown.isShowing());
    }
}
