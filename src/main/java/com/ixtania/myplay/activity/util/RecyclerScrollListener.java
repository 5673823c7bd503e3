/*
 * Reports how far the user has scrolled a RecyclerView to analytics. attachTo installs one
 * listener per RecyclerView and keeps it in the view's tag, so a later call can remove the
 * previous one. When scrolling stops, onScrollStateChanged asks lastVisibleIndex for the last
 * visible row. If that row changed since the last report, reportIdlePosition sends it to
 * CommonAnalytics, with the current screen as the bucket name. Other scroll states and scroll
 * deltas are only printed.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.ixtania.myplay.activity.util.analytics.CommonAnalytics;

public class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Last index stored after an idle check. It starts at -1, so the first time the list comes to
     * rest is always checked.
     */
    private int lastPosition = -1;
    private String screenName;
    private Context appContext;

    /**
     * Removes any listener stored in the view's tag, then stores the new one there, replacing
     * whatever tag was set. The layout manager is read now, so it must be set on the list first,
     * and a later swap is not seen.
     */
    public static void attachTo(Context context, RecyclerView rvList, String screenName) {
        try {
            Object tag = rvList.getTag();
            if (tag != null && (tag instanceof RecyclerScrollListener)) {
                RecyclerScrollListener recyclerScrollListener = (RecyclerScrollListener) tag;
                rvList.removeOnScrollListener(recyclerScrollListener);
                Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Remove Listner :: " + recyclerScrollListener.getScreenName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerScrollListener recyclerScrollListener1 = new RecyclerScrollListener(context, rvList.getLayoutManager(), screenName);
        Logger.logWarning("HomeContentListingAdapter", "HomeContentListingAdapter: Add Listner :: " + recyclerScrollListener1.getScreenName());
        rvList.setTag(recyclerScrollListener1);
        rvList.addOnScrollListener(recyclerScrollListener1);
    }

    /**
     * Returns the last visible position for linear lists and the row index for grids. For example,
     * 3 columns with position 7 visible gives 7 / 3 = 2, and a null manager gives 0. Any other
     * manager type must extend LinearLayoutManager or the cast throws.
     */
    public static int lastVisibleIndex(RecyclerView.LayoutManager layoutManager) {
        int lastPosition = 0;
        if (layoutManager != null) {
            if (layoutManager instanceof GridLayoutManager) {
                int columns = ((GridLayoutManager) layoutManager).getSpanCount();
                if (columns == 0) {
                    columns = 1;
                }
                lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition() / columns;
            } else {
                lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }
        return lastPosition;
    }

    /**
     * Returns -1 without reporting for a null manager or an empty screen name. Otherwise it
     * returns the index and reports it as a 1-based count only when above 0, so index 4 is sent as
     * 5, while index 0 is returned but not sent.
     */
    public static int reportIdlePosition(RecyclerView.LayoutManager layoutManager, String screenName, String bucketName) {
        int lastPosition = -1;
        if (layoutManager != null && !TextUtils.isEmpty(screenName)) {
            lastPosition = lastVisibleIndex(layoutManager);
            if (lastPosition > 0) {
                System.out.println("::::RvScroll The RecyclerView is not scrolling:" + screenName + " :: " + lastPosition);
                CommonAnalytics.trackBucketSwiped(bucketName, screenName, lastPosition + 1);
            }
        }
        return lastPosition;
    }

    /**
     * Reports an index supplied by the caller instead of reading the layout. Here index 0 is
     * reported as 1, unlike in reportIdlePosition, and the result is -1 when there is no manager
     * or screen name.
     */
    public static int reportPosition(RecyclerView.LayoutManager layoutManager, String screenName, String bucketName, int lastPosition) {
        if (layoutManager == null) {
            lastPosition = -1;
        } else if (TextUtils.isEmpty(screenName)) {
            lastPosition = -1;
        } else {
            if (lastPosition >= 0) {
                System.out.println("::::RvScroll The RecyclerView is not scrolling:" + screenName + " :: " + lastPosition);
                CommonAnalytics.trackBucketSwiped(bucketName, screenName, lastPosition + 1);
            }
        }
        return lastPosition;
    }

    public String getScreenName() {
        return screenName;
    }

    public RecyclerScrollListener(Context context, RecyclerView.LayoutManager layoutManager, String screenName) {
        this.appContext = context;
        this.layoutManager = layoutManager;
        this.screenName = screenName;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        switch (i) {
            case RecyclerView.SCROLL_STATE_IDLE:
                int lastPosition = lastVisibleIndex(layoutManager);
                // Skips the report when the list comes to rest at the same index as last time.
                if (this.lastPosition != lastPosition) {
                    this.lastPosition = reportIdlePosition(layoutManager, screenName, ScreenTracker.getCurrentScreen());
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                System.out.println("::::RvScroll Scrolling now:" + screenName);
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                System.out.println("::::RvScroll Scroll Settling:" + screenName);
                break;
        }

    }

    /**
     * Only logs the direction: i is the horizontal change and i1 the vertical change.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int i, int i1) {
        if (i > 0) {
            System.out.println("::::RvScroll Scrolled Right:" + screenName);
        } else if (i < 0) {
            System.out.println("::::RvScroll Scrolled Left:" + screenName);
        } else {
            System.out.println("::::RvScroll No Horizontal Scrolled:" + screenName);
        }

        if (i1 > 0) {
            System.out.println("::::RvScroll Scrolled Downwards:" + screenName);
        } else if (i1 < 0) {
            System.out.println("::::RvScroll Scrolled Upwards:" + screenName);
        } else {
            System.out.println("::::RvScroll No Vertical Scrolled:" + screenName);
        }
    }
}
