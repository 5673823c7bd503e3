/*
 * Turns RecyclerView scroll events into a collapse percentage that it hands to a subclass through
 * onOffsetChanged, and logs a page-scrolled analytics event when a user drag ends on a new
 * position. Each onScrolled call first clamps hiddenOffset into the range 0 to maxOffset, then
 * reports it as a percentage, and only after that adds the new dy. As a result, each report
 * reflects the offset built up before the current event.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.ixtania.myplay.activity.ui.LinearTvActivity;
import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;
import com.vvproduction.jiosaavn.R;

public abstract class HidingScrollListener2 extends RecyclerView.OnScrollListener {

    /**
     * Running sum of every dy received, so it returns to 0 only when the list is back where it
     * started.
     */
    int verticalOffset = 0;
    private int hiddenOffset = 0;
    private int extraOffset;
    private boolean visibleFlag = true;

    private int totalScrolled;
    private int maxOffset;
    boolean dragging = false;
    private int lastHidePosition;

    private boolean isEnabled = true;

    /**
     * Sets maxOffset to toolbarOffset minus twice the player margin minus the status bar height.
     * For example, with toolbarOffset 300, a margin of 16 px and a status bar of 24 px, that gives
     * 300 - 32 - 24 = 244. The cast applies to the margin before doubling. The result must not be
     * zero, because onScrolled divides by it.
     */
    public HidingScrollListener2(Context context, int toolbarOffset, int extraOffset) {
        this.extraOffset = extraOffset;
        maxOffset = toolbarOffset - (int) context.getResources().getDimension(R.dimen.player_margin) * 2 - AppUtils.getStatusBarHeight(context);
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        Log.i("onScrolled::", "onScrolled:::::::: newState:" + newState + " :: dy:" + newState);

        // Analytics tracking on state changes happens only while isEnabled is true.
        if (isEnabled) {

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    System.out.println(ScreenTracker.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_IDLE ::::" + dragging);
                    if (dragging) {
                        // Takes the index one before the last visible item. Tracking then fires
                        // only for a valid ChannelAdapter position above 0 that differs from the
                        // last one reported, and it reports the position plus one.
                        int pos = RecyclerScrollListener.lastVisibleIndex(recyclerView.getLayoutManager()) - 1;
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter instanceof LinearTvActivity.ChannelAdapter && ((LinearTvActivity.ChannelAdapter) adapter).isValidPosition(pos) && lastHidePosition != pos && pos > 0) {
                            CommonAnalytics.trackPageScrolled(ScreenTracker.getCurrentScreen(), pos + 1);
                            lastHidePosition = pos;
                        }
                    }

                    // Settling after a fling leaves dragging set, so a drag followed by a fling
                    // still counts when the list finally goes idle.
                    dragging = false;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    dragging = true;
                    System.out.println(ScreenTracker.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_DRAGGING ::::" + dragging);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    System.out.println(ScreenTracker.getCurrentScreen() + " HidingScrollListenerTab SCROLL_STATE_SETTLING ::::" + dragging);
                    break;
            }

        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        clampOffset();
        // hiddenOffset has just been clamped into 0..maxOffset, so this is 0 to 100. With
        // hiddenOffset 122 and maxOffset 244 it gives 50.
        int partialOffsetPincentage = hiddenOffset * 100 / maxOffset;
        verticalOffset += dy;
        if(verticalOffset==0)
            onOffsetChanged(0);
        else
            onOffsetChanged(partialOffsetPincentage);

        // While scrolling down, hiddenOffset grows until it reaches maxOffset. Otherwise dy, which
        // may be negative, is added only while the total scroll is still below maxOffset; the next
        // call clamps any overshoot.
        if (hiddenOffset < maxOffset && dy > 0) {
            hiddenOffset += dy;
        } else if (verticalOffset < maxOffset) {
            hiddenOffset += dy;
        }
        if (totalScrolled < 0)
            totalScrolled = 0;
        else
            totalScrolled += dy;
    }

    private void clampOffset() {
        if (hiddenOffset > maxOffset) hiddenOffset = maxOffset;
        else if (hiddenOffset < 0) hiddenOffset = 0;
    }

    // Receives the hidden offset as a percentage (0 to 100) of the maximum offset
    public abstract void onOffsetChanged(int fractionCollapsed);
}
