/*
 * Shows OptionsPopup and UndoPopup over a RecyclerView that fills a Robolectric activity, and
 * checks what each popup reports to its listener. The listeners write into Object arrays, so the
 * test methods can read what was delivered and what was not. The undo tests advance the main
 * looper's clock to let the popup's delayed commit run or be skipped. The undo button is private,
 * so it is reached by reflection on UndoPopup's undoButton field.
 */
package com.ixtania.myplay.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.vvproduction.jiosaavn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The sort menu's choice, and the queue's undo bar: undo restores, silence commits after three
 * seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionPopupsTest {

    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // The theme is set on the activity before any popup is built from it.
        activity.setTheme(R.style.Theme_AppCompat_Light);
        list = new RecyclerView(activity);
        activity.setContentView(list);
    }

    @Test
    public void sortMenuReportsTheChosenOption() {
        // Slot 0 receives the label and slot 1 the index, so one click checks both callbacks.
        final Object[] chosen = new Object[2];
        OptionsPopup popup = new OptionsPopup(activity, new String[]{"Latest", "A-Z", "Album"}, null, true);
        popup.setOptionListener(new OptionsPopup.OptionSelectionListener() {
            @Override
            public void onOptionSelected(String selection) {
                chosen[0] = selection;
            }

            @Override
            public void onOptionIndexSelected(int index) {
                chosen[1] = index;
            }
        });
        popup.showAt(list);
        // Clicks position 1 of the popup's list, with no row view, and expects the label "A-Z" and
        // the index 1.
        popup.listView.performItemClick(null, 1, 1);
        assertEquals("A-Z", chosen[0]);
        assertEquals(1, chosen[1]);
    }

    /**
     * Slots 0 and 1 hold the track and position given to onRemove, the undo path. Slot 2 holds the
     * track given to onRemoveConfirmed. A null slot means that callback never ran, and JUnit's new
     * instance per test starts every slot at null.
     */
    private final Object[] undoCalls = new Object[3];

    /**
     * Builds a fresh UndoPopup whose callbacks record into undoCalls.
     */
    private UndoPopup undoBar() {
        return new UndoPopup(activity, new UndoPopup.UndoCallback() {
            @Override
            public void onRemove(Track track, int position) {
                undoCalls[0] = track;
                undoCalls[1] = position;
            }

            @Override
            public void onRemoveConfirmed(Track track, int position, boolean onLastPos) {
                undoCalls[2] = track;
            }
        });
    }

    @Test
    public void undoRestoresTheRemovedSong() {
        Track track = new Track("Song");
        UndoPopup bar = undoBar();
        bar.show(list, track, 2);
        // Undo is pressed before any time passes. Idling four seconds, beyond the three-second
        // commit, then shows that onRemove got the track and position 2 and the confirm never ran.
        getUndoButton(bar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(track, undoCalls[0]);
        assertEquals(2, undoCalls[1]);
        assertNull(undoCalls[2]);
    }

    @Test
    public void removalIsCommittedAfterThreeSeconds() {
        Track track = new Track("Song");
        undoBar().show(list, track, 0);
        // With no undo, exactly three seconds must be enough to deliver onRemoveConfirmed with the
        // same track, and onRemove must stay unused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(track, undoCalls[2]);
        assertNull(undoCalls[0]);
    }

    /**
     * Any reflection failure is rethrown as an AssertionError, so the calling test fails at this
     * point.
     */
    private static View getUndoButton(UndoPopup bar) {
        try {
            java.lang.reflect.Field field = UndoPopup.class.getDeclaredField("undoButton");
            field.setAccessible(true);
            return (View) field.get(bar);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
