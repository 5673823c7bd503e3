/*
 * Turns a RecyclerView into a pager. A PagerSnapHelper, attached at construction, settles every
 * scroll on the child nearest the centre, and the same helper answers which adapter position is
 * current. onScrollStateChanged records that position when a scroll begins and compares it with
 * the position once the list is idle, calling every listener with both when they differ.
 * smoothScrollToPosition replaces the layout manager's usual animation with one whose speed comes
 * from millisecondsPerInch.
 */
package com.ixtania.myplay.activity.util.carousal;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that moves one page at a time: it settles on the page at its centre, tells its
 * listeners when a scroll ends on another page, and scrolls to a page at a set speed.
 */
public class RecyclerViewPager extends RecyclerView {

    /** Told when a scroll ends on another page. */
    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    /**
     * Does both the snapping and the lookup of the centred child, so getCurrentPosition agrees
     * with where a fling comes to rest.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> pageChangedListeners = new ArrayList<OnPageChangedListener>();
    private float millisecondsPerInch = 100;
    /**
     * The page showing when the current scroll began; it is NO_POSITION between scrolls, and that
     * is how the first non-idle state is told apart from later ones.
     */
    private int scrollStartPosition = NO_POSITION;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching here means every constructor gets snapping before any layout manager or
        // adapter is set.
        snapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageChangedListeners.add(listener);
    }

    /** Time a scroll to a page takes per inch; smaller is faster. */
    public void setMillisecondsPerInch(float millisecondsPerInch) {
        this.millisecondsPerInch = millisecondsPerInch;
    }

    /** The adapter position of the page at the centre, or NO_POSITION when there is none. */
    public int getCurrentPosition() {
        if (getLayoutManager() == null) {
            return NO_POSITION;
        }
        // The snap view is the child closest to the centre. It is null when there are no children,
        // as with an empty adapter.
        View page = snapHelper.findSnapView(getLayoutManager());
        return page == null ? NO_POSITION : getChildAdapterPosition(page);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (getLayoutManager() == null) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller asks for milliseconds per pixel, so the per-inch figure is
                // divided by the screen density. For example, 100 ms per inch at 400 dpi gives
                // 0.25 ms per pixel.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            // A drag usually passes through dragging and then settling. Only the first non-idle
            // state records the page, so the start is the page before the finger moved.
            if (scrollStartPosition == NO_POSITION) {
                scrollStartPosition = getCurrentPosition();
            }
        } else {
            int position = getCurrentPosition();
            int oldPosition = scrollStartPosition;
            // Cleared before the listeners run, so a scroll a listener starts records its own
            // start page.
            scrollStartPosition = NO_POSITION;
            // oldPosition can be NO_POSITION when nothing was centred as the scroll began;
            // listeners still get the call, as long as a page is centred now.
            if (position != NO_POSITION && position != oldPosition) {
                // The copy lets a listener add listeners from inside onPageChanged without
                // disturbing this loop.
                for (OnPageChangedListener listener : new ArrayList<OnPageChangedListener>(pageChangedListeners)) {
                    listener.onPageChanged(oldPosition, position);
                }
            }
        }
    }
}
