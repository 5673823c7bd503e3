/*
 * Advances the pager one page per interval on the main thread until it is stopped or detached. One
 * runnable reposts itself each time it runs. The autoScrolling flag keeps start from posting a
 * second copy, and stop clears the flag so a later start works again.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that turns to its next page every {@link #INTERVAL_MS} ms while auto-scroll is on,
 * from the last page back to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScrolling;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Example: with 4 pages at index 3, (3 + 1) % 4 gives 0, so it smooth-scrolls back
                // to the first page; with no adapter or one page nothing moves.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // The repost happens even when no page turned, so a pager whose adapter gains pages
            // later starts turning without another start call.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts turning the pages; a second call while running changes nothing. */
    public void startAutoScroll() {
        if (!autoScrolling) {
            autoScrolling = true;
            handler.postDelayed(nextPage, INTERVAL_MS);
        }
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending post here stops the loop from running on a pager that is no longer
        // on screen.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
