/*
 * Checks the registration prompt built on its own layout: the title lands in the layout's title
 * text, the positive label on the right-hand button, and a tap on that button reports
 * BUTTON_POSITIVE to its listener and closes the prompt.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.vvproduction.jiosaavn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The registration prompt: its own layout carries the title and buttons; the positive button
 * sits on the right, tells its listener and closes the prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationPromptBuilderTest {

    /**
     * -1 is no DialogInterface button value, so the assertion can tell the listener was never
     * called.
     */
    private int clicked = -1;

    @Test
    public void positiveButtonTellsItsListenerAndCloses() {
        // An AppCompatActivity through setup gives the builder a resumed activity with an
        // AppCompat theme to show on.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RegistrationPromptBuilder builder = new RegistrationPromptBuilder(activity);
        builder.setTitle("Register");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked = which;
            }
        });
        AlertDialog dialog = builder.show();
        assertTrue(dialog.isShowing());

        TextView title = (TextView) dialog.findViewById(R.id.download_custom_dialog_title_text);
        assertEquals("Register", title.getText().toString());
        // The positive label sits on the view with id button_custom_alert_negative, the right-hand
        // button in the prompt's layout.
        TextView right = (TextView) dialog.findViewById(R.id.button_custom_alert_negative);
        assertEquals("Ok", right.getText().toString());

        right.performClick();
        // The listener and dismissal may be posted by the click, so the main looper is run before
        // checking.
        ShadowLooper.idleMainLooper();
        // The listener receives BUTTON_POSITIVE, though the tapped view carries the negative id.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked);
        assertFalse(dialog.isShowing());
    }
}
