/*
 * Drives BasePopup directly against an inflated popup_vertical layout, reaching its popupWindow,
 * dialog and isVisible fields from the same package. line() turns a header TextView into its text,
 * or null when the view is not visible, so a hidden line and its content can both be checked.
 * setRootView runs in setUp because preShow is expected to put that same root into popupWindow.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.vvproduction.jiosaavn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The base of the option popups: the header line under the title, showing the popup a second
 * time, and closing it.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePopupTest {

    private Activity activity;
    private BasePopup popup;
    private View root;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        activity.setTheme(R.style.Theme_AppCompat_Light);
        popup = new BasePopup(activity);
        root = LayoutInflater.from(activity).inflate(R.layout.popup_vertical, null);
        popup.setRootView(root);
    }

    private String line(int id) {
        TextView view = (TextView) root.findViewById(id);
        // Only View.VISIBLE counts, so a header line that is GONE or INVISIBLE reads as null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void headerShowsTheSubtitleOrElseTheAlbum() {
        // The third constructor argument is what the subtitle line shows.
        popup.setHeader(root, new MediaItem(1, "Song", "Album", "Artist", null, null, "track", 0, 2, "search"));
        assertEquals("Song", line(R.id.tv_popup_header_title));
        assertEquals("Album", line(R.id.tv_popup_header_subtitle));

        popup.setHeader(root, new MediaItem(1, "Song", "", "Artist", null, null, "track", 0, 2, "search"));
        // An empty value hides the subtitle line rather than leaving it blank.
        assertNull(line(R.id.tv_popup_header_subtitle));
    }

    @Test
    public void aPopupShownBeforeCanBeShownAgainAndClosesItsDialog() {
        popup.preShow();
        // Gives the root a parent, as it would have after the popup was shown once.
        new FrameLayout(activity).addView(popup.popupWindow.getContentView());

        popup.popupWindow = null; // what a cancelled dialog leaves behind
        // preShow must reuse the same root and detach it from its old parent. Android will not add
        // a view that already has a parent, so the popup could not be shown again.
        popup.preShow();
        assertSame(root, popup.popupWindow.getContentView());
        assertNull(root.getParent());

        popup.dialog = new Dialog(activity);
        popup.dialog.setContentView(root);
        popup.dialog.show();
        // isVisible is expected to follow the dialog even though the test put the dialog into the
        // field itself.
        assertTrue(popup.isVisible);
        popup.dismissPopup();
        assertFalse(popup.dialog.isShowing());
        assertFalse(popup.isVisible);
    }
}
