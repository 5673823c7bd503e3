/*
 * Lays out a RecyclerViewPager at 300×100 with five pages of 300×100 each, so one page fills the
 * view. It then smooth-scrolls from page 0 to page 2 and records every onPageChanged call as
 * "old>new". The looper is idled after setContentView, so the first layout places page 0 before
 * the listener is added. It is idled again for three seconds to let the scroll settle.
 */
package com.ixtania.myplay.activity.util.carousal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewPagerTest {

    /** The home carousel's auto-scroll re-arms itself on each page change, so a change must be told once. */
    @Test
    public void aScrollThatEndsOnAnotherPageIsToldOnceWithBothPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerViewPager pager = new RecyclerViewPager(activity);
        pager.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                // Each page is exactly as wide as the pager, so one page spans the whole view.
                page.setLayoutParams(new RecyclerView.LayoutParams(300, 100));
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(300, 100));
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> changes = new ArrayList<String>();
        pager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                changes.add(oldPosition + ">" + newPosition);
            }
        });

        // A speed of 25 milliseconds per inch keeps the scroll well within the three seconds idled
        // below.
        pager.setMillisecondsPerInch(25);
        pager.smoothScrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(2, pager.getCurrentPosition());
        // A single entry: page 1 is passed over without a 0>1 or 1>2 report.
        assertEquals("[0>2]", changes.toString());
    }
}
